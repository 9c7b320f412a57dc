/**
 * Simulates seven billiard balls that roll, collide and drop into corner pockets, as a looping
 * animation. Positions and velocities are fixed point with 256 per pixel. They are kept in static
 * arrays indexed by ball and shared by update, bounceWalls, collides and draw. update runs a state
 * machine: 0 racks the balls, 1 strikes ball 6, and 2 moves them and resolves contacts each frame.
 * State 5 waits after all balls stop, then 3 strikes a random surviving ball and returns to 2.
 * State 4 waits after every ball is pocketed and then reracks. init must run before update,
 * because it sets the table bounds and resets the state.
 */
class BilliardScene extends Scene {
	int[]           parTimes = { 43, 134, 267 };
	private static int[] ballX = new int[7], ballY = new int[7];
	private static int[] velX  = new int[7], velY = new int[7];
	private static boolean[] alive = new boolean[7];
	/**
	 * These constants evaluate to friction 10, ballRadius and wallMargin 5120 (20 px), baseSpeed
	 * 1024 and maxSpeed 1536.
	 */
	private static final int friction = 5*200/100;
	private static final int ballRadius = 2560*200/100;	// 2560: 10 px
	private static final int wallMargin = 2560*200/100;//256 is 1 unit
	private static int tableWidth, tableHeight;
	private static int state;
	private static int stateTimer;
	private static int baseSpeed = 512*200/100;//256 is 1 unit
	private static int maxSpeed = 768*200/100;
	
	String getName() {
		return "台球";
	}
	
	int getParTime(int i) {return parTimes[i];}
	int getCode() {return 0x200005;}

	void init() {
		setRects(SpriteTable.ballRects);
		// bounceWalls clamps positions to 0..tableWidth, so the usable extent is one ballRadius
		// short of the scene size.
		tableWidth  = (width << 8) - ballRadius;
		tableHeight = (height << 8) - ballRadius;
		state = 0;
		stateTimer = 0;
	}
	
	int getColor() {return 0xB28C50;}
	int getCaptionColor() {return 0xFFD500;}
	
	void update() {
		switch (state) {
		case 0:
			// set balls
			for (int i=0; i<7; i++) {
				alive[i] = true;
				ballX[i] = SpriteTable.rackPositions[i*2] << 8;
				ballY[i] = SpriteTable.rackPositions[i*2+1] << 8;
				velX[i] = 0;velY[i] = 0;
			}
			// strike the ball
			state = 1;
			break;
			
		case 1:
			//set initial speed
			velX[6] = -(baseSpeed + maxSpeed);//ball #6
			if (GraphicsUtil.random(100) <50) {
				velY[6] = (baseSpeed + GraphicsUtil.random(maxSpeed));
			} else {
				velY[6] = -(baseSpeed + GraphicsUtil.random(maxSpeed));
			}
			state = 2;
			break;	
			
		case 2:
			//move
			for (int i=0; i<7; i++) {			
				if (alive[i]) {
					ballX[i] += velX[i];
					ballY[i] += velY[i];
					// Collide with walls
					bounceWalls(i);
				}
			}

			// Collide with each other - bounce the balls' velX and velY
			// elastic collision
			for (int i=0; i<7; i++) {
				for (int j=i+1; j<7; j++) {					
					if (collides(i,j)) {
						// sqrt returns sqrt(n*256), so shifting the squared distance down 8 bits
						// first keeps dist in position units: dx 2560 and dy 0 give n 25600 and
						// dist 2560.
						int dist = sqrt((ballX[i]-ballX[j])*(ballX[i]-ballX[j])+(ballY[i]-ballY[j])*(ballY[i]-ballY[j]) >> 8);
										
						// calculate unit normal vector
						int uny = (ballY[i]-ballY[j]<<8)/dist;
						int unx = (ballX[i]-ballX[j]<<8)/dist;
						
						// calculate velX in direction of normal and tanget after collision
						int vnj = (velX[j]*unx + velY[j]*uny)>>8;

						int vni = (velX[i]*unx + velY[i]*uny)>>8;
						int vti = (-velX[i]*uny + velY[i]*unx)>>8;
						int vtj = (-velX[j]*uny + velY[j]*unx)>>8;
						
						// assuming balls are equal mass, normal componentes are exchanged, tanget vectors are same						
						velX[i] = (vnj*unx - vti*uny)>>8;
						velY[i] = (vti*unx + vnj*uny)>>8;
						velX[j] = (vni*unx - vtj*uny)>>8;
						velY[j] = (vtj*unx + vni*uny)>>8;
					}
				}
			}
			// push overlapping balls apart, at most 100 passes
			for (int iter=0; iter<100; iter++) {
				boolean keepBreak = true;
				for (int i=0; i<7; i++) {
					for (int j=i+1; j<7; j++) {
						if (collides(i,j)) {
							keepBreak = false;
							int dist = sqrt((ballX[i]-ballX[j])*(ballX[i]-ballX[j])+(ballY[i]-ballY[j])*(ballY[i]-ballY[j]) >> 8);
											
							// calculate unit normal vector
							int uny = (ballY[i]-ballY[j]<<8)/dist;
							int unx = (ballX[i]-ballX[j]<<8)/dist;
							
							ballX[i] += ((ballRadius - dist) * unx + 256) >> 8;
							ballX[j] -= ((ballRadius - dist) * unx + 256) >> 8;
							ballY[i] += ((ballRadius - dist) * uny + 256) >> 8;
							ballY[j] -= ((ballRadius - dist) * uny + 256) >> 8;							
						}
					}
				}
				if (keepBreak) break;
			}
			
			// friction
			for (int i=0; i<7; i++) {			
				if (alive[i]) {
					// A zero component counts as positive and becomes -10. Both components are
					// cleared once each lies within 127 of zero.
					if (velX[i]>=0) velX[i] -= friction; else velX[i] += friction;
					if (velY[i]>=0) velY[i] -= friction; else velY[i] += friction;
					if (velX[i]<128 && velX[i]>-128
					 && velY[i]<128 && velY[i]>-128) {
						velX[i] = 0; velY[i] = 0;
					}
				}
			}
			// no balls in the table
			boolean allGone = true;
			for (int i=0; i<7; i++) if (alive[i]) allGone = false;
			if (allGone) {
				state = 4;
				stateTimer = 0;
				break;
			}
			// all balls stopped
			boolean stopped = true;
			for (int i=0; i<7; i++) {
				if (alive[i]) {
					if (velX[i] != 0) stopped = false;
					if (velY[i] != 0) stopped = false;
				}
			}
			if (stopped) {
				state = 5;
				stateTimer = 0;
			}
			break;

		case 3:
			// strike a random ball still on the table
			int number = 0;
			// This loop terminates because state 3 is reached only from state 5, and state 5 is
			// set only while some ball is alive.
			do {
				number = GraphicsUtil.random(7);
			} while (!alive[number]);
			if (GraphicsUtil.random(100) < 50) velX[number] = baseSpeed + GraphicsUtil.random(maxSpeed);
			else velX[number] = -(baseSpeed + GraphicsUtil.random(maxSpeed));
			if (GraphicsUtil.random(100) < 50) velY[number] = baseSpeed + GraphicsUtil.random(maxSpeed);
			else velY[number] = -(baseSpeed + GraphicsUtil.random(maxSpeed));
			
			state = 2;
			break;
			
		case 4:
			stateTimer++;
			if (stateTimer > 20) { // nothing on table here
				state = 0;
				stateTimer = 0;
			}
			break;
		case 5:		
			stateTimer++;
			if (stateTimer > 10) { // balls stopped, strike again
				state = 3;
				stateTimer = 0;
			}
			break;		
		}
	}
	/**
	 * A ball is clamped inside the table, and a velocity component is reflected only if it still
	 * points outward. A wall hit within wallMargin of a corner clears alive; for example, a
	 * left-wall hit at ballY 4000 pockets the ball.
	 */
	private static void bounceWalls(int i) {
		// Collide with walls; a ball hitting a wall near a corner is pocketed
		if (ballX[i] < 0) {
			ballX[i] = 0;
			if (ballY[i] <= wallMargin || ballY[i] >= tableHeight - wallMargin) alive[i] = false;
			if (velX[i] < 0) velX[i] = -velX[i];
		}
		if (ballX[i] > tableWidth) {
			ballX[i] = tableWidth;
			if (ballY[i] <= wallMargin || ballY[i] >= tableHeight - wallMargin) alive[i] = false;
			if (velX[i] > 0) velX[i] = -velX[i];
		}
		if (ballY[i] < 0) {
			ballY[i] = 0;
			if (ballX[i] <= wallMargin || ballX[i] >= tableWidth - wallMargin) alive[i] = false;
			if (velY[i] < 0) velY[i] = -velY[i];
		}
		if (ballY[i] > tableHeight) {
			ballY[i] = tableHeight;
			if (ballX[i] <= wallMargin || ballX[i] >= tableWidth - wallMargin) alive[i] = false;
			if (velY[i] > 0) velY[i] = -velY[i];
		}
	}
	/**
	 * Pocketed balls never collide, so they drop out of both collision response and separation.
	 */
	private static boolean collides(int a, int b) {
		if (a == b)			   return false; // same index
		if (alive[a] == false) return false;
		if (alive[b] == false) return false;
		int dx = ballX[a] - ballX[b];
		int dy = ballY[a] - ballY[b];
		if (dx*dx + dy*dy < ballRadius*ballRadius) return true;
		else                                               return false;
	}		
	
	// fixed-point square root (Newton's method), never returns 0
	public int sqrt(int n){
		int c=256, g=n;
		if (n==0) return 1;
		for(int count=0; c!=g && count<1000; count++){
			c=g;
			g=(c + (n<<8)/c)>>1;
		}
		if (g==0) g=1;
		return g;
	}
	
	void draw(int frameCount) {

		GraphicsUtil.endDraw(graphics);

		fillRect(0, 0, width, height, 0x339966);
		
		for (int i=0; i<7; i++){
			if (alive[i]){
				drawFrame(ballX[i]>>8, ballY[i]>>8, i);
			}
		}
	}

}
