/*
 * Calls the private static formatTime and rankLabel through reflection on the running game and
 * checks their edges: the empty marks for -1, truncation to whole seconds, the time cap, and each
 * rank boundary from both sides.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * formatTime caps at 99:59, and rankLabel ranks whole seconds against the scene's getParTime: up
 * to 1x s, then A to 1.8x, B to 2.8x, C to 4x, D to 5.5x, E beyond.
 */
public class FormatRulesTest
{
	static String call(String name, Class[] parameters, Object[] arguments) throws Exception
	{
		// The target is null, since both methods are static.
		return (String) GameDriver.call(PuzzleCanvas.class, null, name, parameters, arguments);
	}

	static String formatTime(int millis) throws Exception
	{
		return call("formatTime", new Class[] { int.class }, new Object[] { new Integer(millis) });
	}

	/**
	 * Adds 999 ms to each whole second, so every case also checks that milliseconds are cut off
	 * rather than rounded; the last two arguments are 0.
	 */
	static String rank(int seconds) throws Exception
	{
		// scene 1 at 3x3 counts 31 s
		return call("rankLabel", new Class[] { int.class, int.class, int.class },
				new Object[] { new Integer(seconds * 1000 + 999), new Integer(0), new Integer(0) });
	}

	@Test
	public void timesAndRanks() throws Exception
	{
		GameDriver.start();
		assertEquals("--:--", formatTime(-1));
		// 125999 ms is 125 s once truncated, which is two minutes and five seconds.
		assertEquals("02:05", formatTime(125999));
		// 6000000 ms is 100 minutes, past the cap.
		assertEquals("99:59", formatTime(6000000));
		assertEquals("(-)", call("rankLabel", new Class[] { int.class, int.class, int.class },
				new Object[] { new Integer(-1), new Integer(0), new Integer(0) }));
		// With par 31: 31 is s and 32 is A; 1.8 x 31 = 55.8, so 55 is A and 56 B; 2.8 x 31 = 86.8,
		// so 86 is B and 87 C; 4 x 31 = 124 is C; 5.5 x 31 = 170.5, so 170 is D and 171 E.
		final int[] seconds = { 31, 32, 55, 56, 86, 87, 124, 125, 170, 171 };
		final String[] ranks = { "(s)", "(A)", "(A)", "(B)", "(B)", "(C)", "(C)", "(D)", "(D)", "(E)" };
		for (int i = 0; i < seconds.length; i++)
		{
			assertEquals(seconds[i] + " s", ranks[i], rank(seconds[i]));
		}
	}
}
