/*
 * Checks the two moving parts of the scenes: the path stepping of Particle2, by reading the
 * current step after each advance and the value advance returns at a path end, and the rise of
 * Particle from spawn until it frees itself.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Sprite paths and flames: a step lasts its duration in advance calls; -1 loops the path, -2 holds
 * the last step, -3 finishes it. A flame rises and is free again once off the top.
 */
public class ParticleRulesTest
{
	static Particle2 on(Step[] path)
	{
		final Particle2 particle = new Particle2();
		particle.setPath(path);
		return particle;
	}

	@Test
	public void pathEndsLoopHoldOrFinish() throws Exception
	{
		final Particle2 loop = on(new Step[] { new Step(5, 2), new Step(6, 1), new Step(-1, -1) });
		final int[] steps = new int[4];
		for (int i = 0; i < steps.length; i++)
		{
			loop.advance();
			steps[i] = loop.path[loop.pathIndex].spriteIndex;
		}
		// After looping, the first step is seen twice in a row, as its duration of 2 gives.
		assertArrayEquals(new int[] { 5, 6, 5, 5 }, steps);

		final Particle2 hold = on(new Step[] { new Step(5, 1), new Step(6, 1), new Step(-1, -2) });
		hold.advance();
		// Once held, advance returns 3 and the index stays on the last real step, 1.
		assertEquals(3, hold.advance());
		assertEquals(1, hold.pathIndex);
		assertEquals(3, hold.advance());
		assertEquals(1, hold.pathIndex);

		final Particle2 finish = on(new Step[] { new Step(5, 1), new Step(-1, -3) });
		// A finished path returns 4, and keeps doing so on later calls.
		assertEquals(4, finish.advance());
		assertEquals(4, finish.advance());
	}

	@Test
	public void flameRisesAndIsFreedOffTheTop() throws Exception
	{
		// Length 48 at 200 % is 96 pixels, and reset(0) gives a speed of 512, two pixels per
		// advance.
		final Particle flame = new Particle(48, 1, 200);
		flame.reset(0);
		assertEquals(0, flame.kind);
		flame.spawn(30, 128);
		// kind is variant 1 plus 1.
		assertEquals(2, flame.kind);
		int steps = 0;
		for (int y = flame.y; 0 != flame.kind; y = flame.y)
		{
			flame.advance();
			assertTrue(flame.y < y);
			steps++;
		}
		assertTrue(GraphicsUtil.toInt(flame.y) + 96 < 0);
		// The head starts at 128 and the trail clears once 128 - 2k + 96 < 0, which first holds at
		// k = 113.
		assertEquals("two pixels a step at 200 %", (128 + 96) / 2 + 1, steps);
	}
}
