/**
 * Animates an underwater backdrop with a background colour cycling between two values, bubbles
 * wobbling upward and fish crossing the screen. update only spawns bubbles and fish into fixed
 * static pools and steps the colour. draw both renders and moves them, so motion advances once per
 * drawn frame. init clears every slot and sets the gradient, and it must run before the first
 * update.
 */
class FishingScene extends Scene {
	/**
	 * Each kind is a two-entry sequence whose first argument is read back as spriteIndex, closed
	 * by a (-1,-1) entry.
	 */
	static final Step[] fishTypeA = {
		new Step( 3, 4),
		new Step( 4, 4),
		new Step(-1,-1)
	};
	static final Step[] fishTypeB = {
		new Step( 5, 4),
		new Step( 6, 4),
		new Step(-1,-1)
	};
	static final Step[] fishTypeC = {
		new Step( 7, 4),
		new Step( 8, 4),
		new Step(-1,-1)
	};
	static final Step[] fishTypeD = {
		new Step( 9, 4),
		new Step(10, 4),
		new Step(-1,-1)
	};
	static final Step[] fishTypeE = {
		new Step( 11, 4),
		new Step( 12, 4),
		new Step(-1,-1)
	};
	static final Step[] fishTypeF = {
		new Step( 13, 4),
		new Step( 14, 4),
		new Step(-1,-1)
	};
	static final Step[] fishTypeG = {
		new Step( 15, 4),
		new Step( 16, 4),
		new Step(-1,-1)
	};
	static final Step[] fishTypeH = {
		new Step( 19, 4),
		new Step( 20, 4),
		new Step(-1,-1)
	};
	static final Step[] fishTypeI = {
		new Step( 17, 4),
		new Step( 18, 4),
		new Step(-1,-1)
	};
	static final Step[] fishTypeJ = {
		new Step( 21, 4),
		new Step( 22, 4),
		new Step(-1,-1)
	};
	static final Step[] fishTypeK = {
		new Step( 23, 4),
		new Step( 24, 4),
		new Step(-1,-1)
	};
	static final Step[] fishTypeL = {
		new Step( 25, 4),
		new Step( 26, 4),
		new Step(-1,-1)
	};
	static final Step[] fishTypeM = {
		new Step( 27, 4),
		new Step( 28, 4),
		new Step(-1,-1)
	};
	static final Step[] fishTypeN = {
		new Step( 29, 4),
		new Step( 30, 4),
		new Step(-1,-1)
	};
	int[]                parTimes = { 40, 135, 450 };
	/**
	 * Slots 0-2 hold current R, G and B in fixed point, 3-5 their per-step deltas, 6 the steps per
	 * leg, 7 the step counter and 8 the packed current colour.
	 */
	static int[]         gradient = new int[9];
	static short         spawnIndex;
	/**
	 * Each row holds fixed-point x and y, a sine phase of 0..255 and a sprite frame of 0 or 1,
	 * with -1 marking a free slot.
	 */
	static int[][]       bubbles = new int[20][4];
	static short         slotIndex;
	/**
	 * A fish with type -1 is free. Its frame field serves as fixed-point horizontal velocity,
	 * positive meaning rightward.
	 */
	static Particle2[]       fishes = new Particle2[30];

	FishingScene() {
		for (int i=29; 0<=i; i--) fishes[i] = new Particle2();
	}

	String getName() {
		return "水中游鱼";
	}
	
	int getParTime(int i) {return parTimes[i];}
	int getCode() {return 0x200006;}
	
	void init() {
		setGradient(0x001F43, 0x0250A7, 0xf0);
		setRects(SpriteTable.fishingRects);
		spawnIndex = 0;
		for (int i=19; 0<=i; i--) bubbles[i][3] = -1;
		slotIndex = 0;
		for (int i=29; 0<=i; i--) fishes[i].type = -1;
	}
	
	int getColor() {return 0x90D0D0;}
	int getCaptionTextColor() {return 0xFFFFFF;}
	int getCaptionBorderColor() {return 0xFFFFFF;}
	int getCaptionColor() {return 0x000000;}
	
	void update() {
		// spawn bubbles
		if (3 == GraphicsUtil.random(10) && -1 == bubbles[spawnIndex][3]) {
			bubbles[spawnIndex][0] = GraphicsUtil.toFixed(GraphicsUtil.random(width ));
			bubbles[spawnIndex][1] = GraphicsUtil.toFixed(height);
			bubbles[spawnIndex][2] = GraphicsUtil.random(255);
			bubbles[spawnIndex][3] = GraphicsUtil.random(2);
			spawnIndex++;
			if (20 == spawnIndex) spawnIndex = 0;
		}

		// slotIndex stays on an occupied slot. Once the slot is free, a fish spawns on an even
		// roll, and the index moves on either way.
		if (-1 == fishes[slotIndex].type) {
			// spawn fishes
			if (0 == GraphicsUtil.random(2)) spawnFish();
			// update slot index
			slotIndex++;
			if (30 == slotIndex) slotIndex = 0;
		}
		
		stepGradient();
	}

	void draw(int frameCount) {

		fillRect(0, 0, width, height, gradient[8]);
		

		for (int i=19; 0<=i; i--) {
			if (-1 != bubbles[i][3]) {
				drawFrame(GraphicsUtil.toInt(bubbles[i][0]),
								GraphicsUtil.toInt(bubbles[i][1]),
								bubbles[i][3]);
				// Each frame a bubble drifts by the sine of its phase, rises 1024 and advances its
				// phase by 8, wrapped to 0..255. It is freed once it is a full sprite height above
				// the top.
				bubbles[i][0] += GraphicsUtil.sin(bubbles[i][2]);
				bubbles[i][1] -= ( 2*256)*200/100;
				bubbles[i][2] = (bubbles[i][2] + ( 4)*200/100) & 0xFF;
				if (GraphicsUtil.toInt(bubbles[i][1])
					 < -SpriteTable.fishingRects[bubbles[i][3]][3]) bubbles[i][3] = -1;
			}
		}
		for (int i=29; 0<=i; i--) {
			// draw fish
			if (-1 != fishes[i].type) {
				drawParticle(fishes[i]);
				fishes[i].x += fishes[i].frame;
				// A fish is freed after passing the edge it is heading toward; otherwise advance()
				// is called on it.
				if (0<fishes[i].frame) { // to right
					if (width<<8 < fishes[i].x) fishes[i].type = -1;
					else fishes[i].advance();
				} else  { // to left
					if (fishes[i].x < -GraphicsUtil.toFixed(SpriteTable.fishingRects[fishes[i].path[fishes[i].pathIndex].spriteIndex][2]))
					                 fishes[i].type = -1;
					else fishes[i].advance();
				}
			}
		}
		GraphicsUtil.endDraw(graphics);
	}

/**
 * One roll in 20 gives a rightward C, E or H that starts just off the left edge. Otherwise the
 * leftward tiers N, then K/L/M, then F/G/I/J are each tried with a fresh roll, falling back to A,
 * B or D at the right edge.
 */
void spawnFish() {
	if (3 == GraphicsUtil.random(20)) { // rare fish swimming to the right
		switch (GraphicsUtil.random(3)) {
		case 0: fishes[slotIndex].setPath(fishTypeC); break;
		case 1: fishes[slotIndex].setPath(fishTypeE); break;
		case 2: fishes[slotIndex].setPath(fishTypeH); break;
		}
		fishes[slotIndex].x = -(SpriteTable.fishingRects[fishes[slotIndex].path[fishes[slotIndex].pathIndex].spriteIndex][2] << 8);
		fishes[slotIndex].frame = (400 + GraphicsUtil.random(256))*200/100;		
	} else {
		if (3 == GraphicsUtil.random(80)) {
			fishes[slotIndex].setPath(fishTypeN);
			fishes[slotIndex].frame = -((256 + GraphicsUtil.random(256))*200/100);
		} else if (3 == GraphicsUtil.random(40)) {
			switch (GraphicsUtil.random(3)) {
			case 0: fishes[slotIndex].setPath(fishTypeK); break;
			case 1: fishes[slotIndex].setPath(fishTypeL); break;
			case 2: fishes[slotIndex].setPath(fishTypeM); break;
			}
			fishes[slotIndex].frame = -((160 + GraphicsUtil.random(128))*200/100);
		} else if (3 == GraphicsUtil.random(30)) {
			switch (GraphicsUtil.random(4)) {
			case 0: fishes[slotIndex].setPath(fishTypeF); break;
			case 1: fishes[slotIndex].setPath(fishTypeG); break;
			case 2: fishes[slotIndex].setPath(fishTypeI); break;
			case 3: fishes[slotIndex].setPath(fishTypeJ); break;
			}
			fishes[slotIndex].frame = -((200 + GraphicsUtil.random(200))*200/100);
		} else { // normal fish
			switch (GraphicsUtil.random(3)) {
			case 0: fishes[slotIndex].setPath(fishTypeA); break;
			case 1: fishes[slotIndex].setPath(fishTypeB); break;
			case 2: fishes[slotIndex].setPath(fishTypeD); break;
			}
			fishes[slotIndex].frame = -((256 + GraphicsUtil.random(256))*200/100);
		}
		fishes[slotIndex].x = width<<8;
	}
	fishes[slotIndex].type  = 1;
	// y subtracts half of the sprite's column-3 size from a random row before converting to fixed
	// point.
	fishes[slotIndex].y     = (GraphicsUtil.random(height)
	                      - SpriteTable.fishingRects[fishes[slotIndex].path[fishes[slotIndex].pathIndex].spriteIndex][3]/2)<<8;
}

	/**
	 * Splits both colours into fixed-point channels, with per-step deltas of (dc-sc)/d; init
	 * passes d 0xf0, so each leg takes 240 steps.
	 */
	static void setGradient(int sc, int dc, int d){
		int rs = GraphicsUtil.toFixed( (sc & 0xFF0000 )>>>16 );
		int gs = GraphicsUtil.toFixed( (sc & 0x00FF00 )>>>8  );
		int bs = GraphicsUtil.toFixed(  sc & 0x0000FF );
		int rd = GraphicsUtil.toFixed( (dc & 0xFF0000 )>>>16 );
		int gd = GraphicsUtil.toFixed( (dc & 0x00FF00 )>>>8  );
		int bd = GraphicsUtil.toFixed(  dc & 0x0000FF );

		gradient[3] = (rd-rs)/d;
		gradient[4] = (gd-gs)/d;
		gradient[5] = (bd-bs)/d;
		gradient[0] = rs;
		gradient[1] = gs;
		gradient[2] = bs;
		gradient[6] = d;
		gradient[7] = 0;
		gradient[8] = sc;
	}

	/**
	 * After gradient[6] steps the deltas are negated, so the colour swings between sc and dc. The
	 * return leg reuses the same truncated deltas and therefore lands exactly on sc.
	 */
	static void stepGradient(){
		gradient[0] += gradient[3];
		gradient[1] += gradient[4];
		gradient[2] += gradient[5];
		gradient[8] = GraphicsUtil.toInt(gradient[0])<<16 | GraphicsUtil.toInt(gradient[1])<<8 | GraphicsUtil.toInt(gradient[2]);
		gradient[7]++;
		if(gradient[7] == gradient[6]){
			gradient[3] = -gradient[3];
			gradient[4] = -gradient[4];
			gradient[5] = -gradient[5];
			gradient[7] = 0;
		}
	}
}
