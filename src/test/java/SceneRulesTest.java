/*
 * Calls each scene's motion code directly, with no game screen involved, and reads its private
 * static state by reflection. The billiard test places two balls just past the left wall at
 * heights 20 and 21 pixels. The first is pocketed and the second bounces. The highway test runs
 * 2000 updates and checks that every lane offset and the road offset stay inside one ring. The
 * slot test runs until phase 7 and checks that every reel has stopped at offset 16 within each
 * 32-unit step.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The scenes' own motion rules at the play size: billiard balls are pocketed near the corners and
 * its square root is 8.8, the highway's lanes stay on their ring, and slot reels stop on whole
 * symbols.
 */
public class SceneRulesTest
{
	/**
	 * Runs before each test, because the scenes read Scene.width and Scene.height and this size
	 * has to be set before init.
	 */
	@Before
	public void playSize()
	{
		Scene.width = 170;
		Scene.height = 122;
	}

	/**
	 * Reads a static int array by name, which is why null is passed as the receiver.
	 */
	static int[] array(Class type, String name) throws Exception
	{
		return (int[]) GameDriver.get(type, null, name);
	}

	@Test
	public void billiardPocketsNearCornersAndBouncesElsewhere() throws Exception
	{
		final BilliardScene scene = new BilliardScene();
		scene.init();
		assertEquals(160, scene.sqrt(100));
		assertEquals(1, scene.sqrt(0));
		final boolean[] alive = (boolean[]) GameDriver.get(BilliardScene.class, null, "alive");
		final int[] x = array(BilliardScene.class, "ballX");
		final int[] y = array(BilliardScene.class, "ballY");
		final int[] velX = array(BilliardScene.class, "velX");
		alive[0] = alive[1] = true;
		// Shifting by 8 puts 20 px and 21 px into the scene's fixed-point units. Both balls start
		// at x -300, past the left wall.
		x[0] = -300;
		y[0] = 20 << 8;
		x[1] = -300;
		y[1] = 21 << 8;
		velX[1] = -700;
		for (int i = 0; i < 2; i++)
		{
			GameDriver.call(BilliardScene.class, null, "bounceWalls", new Class[] { int.class }, new Object[] { new Integer(i) });
		}
		assertFalse("within 20 px of a corner", alive[0]);
		assertTrue(alive[1]);
		// Ball 1, one pixel further from the corner, is not pocketed. It is put back at x 0 and
		// its x velocity goes from -700 to 700.
		assertEquals(0, x[1]);
		assertEquals(700, velX[1]);
	}

	@Test
	public void highwayLanesStayOnTheirRing() throws Exception
	{
		final HighwayScene scene = new HighwayScene();
		scene.init();
		// The ring is 36 * 28 * 1000 = 1008000. Each offset must stay in 0..1007999 after every
		// one of the 2000 updates.
		final int ring = 36 * 28 * 1000;
		for (int i = 0; i < 2000; i++)
		{
			scene.update();
			final int[] lanes = array(HighwayScene.class, "laneScroll");
			for (int lane = 0; lane < 3; lane++)
			{
				assertTrue(lanes[lane] >= 0 && lanes[lane] < ring);
			}
			final int road = ((Integer) GameDriver.get(HighwayScene.class, null, "roadOffset")).intValue();
			assertTrue(road >= 0 && road < ring);
		}
	}

	@Test
	public void slotReelsStopOnWholeSymbols() throws Exception
	{
		final SlotReels scene = new SlotReels();
		scene.init();
		// The loop stops at phase 7, or after 5000 updates so that it always ends.
		for (int i = 0; i < 5000 && SlotReels.phase < 7; i++)
		{
			scene.update();
			// every wait is over at once
			SlotReels.phaseStart = 0;
		}
		assertEquals(7, SlotReels.phase);
		for (int reel = 0; reel < 3; reel++)
		{
			assertEquals(0, SlotReels.spinSpeed[reel]);
			// A stopped reel has speed 0 and offset 16 modulo 32.
			assertEquals(16, SlotReels.spinOffset[reel] % 32);
		}
	}
}
