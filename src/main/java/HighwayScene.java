/**
 * Animates three lanes of sprites sliding sideways over a road with dashed markings. init fills a
 * 36-cell ring per lane with randomly spaced sprite types and seeds the scroll state. Each update
 * changes road speed through a cruise, speed-up, cruise and slow-down cycle, and adds each lane's
 * own random-walk drift. draw uses roadOffset to place the dashes and roadOffset plus laneScroll
 * to place the sprites; all of this state is static and shared by every instance.
 */
class HighwayScene extends Scene  {

	int[] parTimes = {55, 150, 310};

        //------------------------------------------------------------
private static final int[] laneY = { 17, 37, 57 };
private static final int laneSpacing = 14 * 200 / 100;	// spacing of the sprite cells, in pixels
private static int[][] laneCells = new int[3][36];
private static int[] laneScroll = new int[3];
private static int[] carX = new int[3];
private static int[] carSpeed = new int[3];
private static int roadOffset;		// road offset (1/1000 px)
private static int speed;			// road speed (1/1000 px per frame)
private static int accel;			// change of road speed per frame
private static int timer;
/**
 * Phase 0 cruises before speeding up, 1 speeds up, 2 cruises at top speed and 3 slows down; timer
 * counts the frames left in the current phase.
 */
private static int phase;

private static final int cellWidth = 24 * 200 / 100;
private static final int roadTop = 18 * 200 / 100;
private static final int rowStep = 20 * 200 / 100;
/**
 * carX is a lane's extra drift per frame in 1/1000 px, kept between carMin and carMax, which is 4
 * to 8 px per frame.
 */
private static final int carBase = 2000 * 200 / 100;
private static final int carMax  = 4000 * 200 / 100;
private static final int carMin  = 2000 * 200 / 100;
private static final int steerRange = 400 * 200 / 100;
private static final int maxSteer = 200 * 200 / 100;
private static final int shiftSpeed = 100 * 200 / 100;
        //------------------------------------------------------------

	String getName()
	{
		return "高速公路";
	}

	int getParTime(int level)
	{
		return parTimes[level];
	}

	int getCode()
	{
		return 2097157;
	}

	void init()
	{
		setRects(SpriteTable.highwayRects);
		roadOffset = GraphicsUtil.random(36 * laneSpacing);
		speed = 0;
		accel = 0;
		timer = 100 + GraphicsUtil.random(5) * 10;
		phase = 0;

		for (int i = 0; i < 3; i++) {
                        laneScroll[i] = GraphicsUtil.random(laneSpacing);
			carX[i] = carBase + GraphicsUtil.random(carBase);
			carSpeed[i] = GraphicsUtil.random(steerRange) - steerRange / 2;
		}
		for (int i = 0; i < 3; i++) {
                        laneScroll[i] = GraphicsUtil.random(laneSpacing);
			for (int j = 0; j < 36; j++) {
				laneCells[i][j] = -1;
			}

			// place random sprites with random gaps
			int k = 0;
			while (true) {
				k += 3 + GraphicsUtil.random(4) + GraphicsUtil.random(4);
				if (k >= 34) {
					break;
				} else {
					int t = GraphicsUtil.random(100);
					if (t < 35) {
						laneCells[i][k] = 0;
					} else if (t < 70) {
						laneCells[i][k] = 1;
					} else if (t < 90) {
						laneCells[i][k] = 2;
					} else if (t < 95) {
						laneCells[i][k] = 3;
					} else {
						laneCells[i][k] = 4;
					}
				}
			}
		}
	}

	int getColor()
	{
		return 0x809058;
	}

	int getCaptionColor()
	{
		return 0xF08000;
	}

	void update()
	{
		// update road
		speed += accel;
		roadOffset = (roadOffset + speed) % (36 * laneSpacing * 1000);

		// on accel/brake transition
		timer--;
		// A speed-up or slow-down phase lasts 50 frames at shiftSpeed 200, which changes speed by
		// 10000, or 10 px per frame, so slowing down returns speed to its value before the
		// speed-up.
		if (timer < 0) {
			switch (phase) {
			case 0:
				accel = shiftSpeed;
				timer = 50;
				phase = 1;
				break;
			case 1:
				accel = 0;
				timer = 100 + GraphicsUtil.random(5) * 10;
				phase = 2;
				break;
			case 2:
				accel = -shiftSpeed;
				timer = 50;
				phase = 3;
				break;
			case 3:
				accel = 0;
				timer = 100 + GraphicsUtil.random(5) * 10;
				phase = 0;
				break;
			}
		}
		// update lane scrolling
		for (int i = 0; i < 3; i++) {
			carSpeed[i] += GraphicsUtil.random(21)-10;
			if (carSpeed[i] > maxSteer) carSpeed[i] = maxSteer;
			if (carSpeed[i] < -maxSteer) carSpeed[i] = -maxSteer;
			carX[i] += carSpeed[i];
			if (carX[i] > carMax) { carX[i] = carMax; carSpeed[i] = 0; }
			if (carX[i] < carMin) { carX[i] = carMin; carSpeed[i] = 0; }
			// Adding the ring length before the modulo keeps the result non-negative, because carX
			// never exceeds 8000 while the ring is 1008000.
			laneScroll[i] = (laneScroll[i] - carX[i] + 36 * laneSpacing * 1000) % (36 * laneSpacing * 1000);
		}
		// sprite types 3 and 4 swap every frame
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 36; j++) {
				if (laneCells[i][j] == 3) {
					laneCells[i][j] = 4;
				} else if (laneCells[i][j] == 4) {
					laneCells[i][j] = 3;
				}
			}
		}
	}

	void draw(int phase)
	{
		fillRect(0, 0, width, height, 0xB4B4B4);

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 5; j++) {
                                // Five dashes 48 px apart and 45 px long shift left by roadOffset
                                // in whole pixels modulo 48, so the pattern repeats without a
                                // seam.
                                fillRect((j * cellWidth - roadOffset / 1000 % cellWidth), (roadTop + i * rowStep), (cellWidth - 3), 2, 0xFFFFFF);
			}
		}

		for (int i = 0; i < 3; i++) {
			int spriteOffset = (roadOffset / 1000 + laneScroll[i] / 1000);
                        int px = spriteOffset % laneSpacing;
			for (int j = -1; j < 9; j++) {
                                // Adding 36 keeps the index non-negative when j is -1, and the ten
                                // cells from -1 to 8 cover the partly visible cells at both edges.
                                int k = ((spriteOffset / laneSpacing + j + 36) % 36);
				int m = laneCells[i][k];
				if (m >= 0) {
                                        // Each sprite is shifted left by half of its rect's [2]
                                        // value and raised by its [3] value from the doubled
                                        // laneY, which is 34 for lane 0.
                                        drawFrame((j * laneSpacing - px) - SpriteTable.highwayRects[m][2] / 2,
                                                laneY[i]*200/100 - SpriteTable.highwayRects[m][3], m);
				}
			}
		}
		GraphicsUtil.endDraw(graphics);
	}

}
