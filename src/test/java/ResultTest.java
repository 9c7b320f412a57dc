/*
 * Checks the result screen after solving level 0. A first solve stores its time as the best time
 * and sets the new-record flag. A solve with ten minutes added keeps the old best time, and its
 * next command returns to level select. The first command sent straight after solving, before
 * confirming, still saves the time and opens the download screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 8: the result after solving, with the time, its rank and the best time; next goes to level
 * select, 首页 to the title, and the first command right after solving opens the download screen.
 */
public class ResultTest
{
	/**
	 * Starts level 0 from level select, solves it, and confirms with fire. It then waits for the
	 * result screen, so the caller must already be on level select.
	 */
	static void solveAndConfirm() throws Exception
	{
		GameDriver.startFromLevelSelect(0);
		GameDriver.solveBoard();
		GameDriver.fire();
		GameDriver.waitForState(GameDriver.RESULT);
	}

	@Test
	public void resultKeepsTheBestTimeAndGoesOn() throws Exception
	{
		GameDriver.toLevelSelect();
		solveAndConfirm();
		// vars[29] holds the solve time in milliseconds and, as the first time saved, it becomes
		// the best time.
		final int time = PuzzleCanvas.vars[29];
		assertTrue(time > 0);
		assertEquals(time, GameDriver.bestTimes()[0][0]);
		assertTrue("新记录!", PuzzleCanvas.flags[11]);
		assertEquals("下一步", GameDriver.commandLabel(1));
		assertEquals("首页", GameDriver.commandLabel(2));
		GameDriver.command(2);
		GameDriver.waitForState(GameDriver.TITLE);

		GameDriver.fire();
		GameDriver.waitForState(GameDriver.MAIN_MENU);
		GameDriver.choose("开始游戏");
		GameDriver.waitForState(GameDriver.LEVEL_SELECT);
		// a slower second time is no new record: ten minutes are put on the running timer
		GameDriver.startFromLevelSelect(0);
		// A null receiver works because elapsedMillis is static. Setting it to 600000 puts ten
		// minutes on the running timer, so this solve cannot beat the first one.
		final java.lang.reflect.Field elapsed = PuzzleCanvas.class.getDeclaredField("elapsedMillis");
		elapsed.setAccessible(true);
		elapsed.setLong(null, 600000);
		GameDriver.solveBoard();
		GameDriver.fire();
		GameDriver.waitForState(GameDriver.RESULT);
		assertTrue(PuzzleCanvas.vars[29] >= 600000);
		assertFalse(PuzzleCanvas.flags[11]);
		assertEquals(time, GameDriver.bestTimes()[0][0]);
		GameDriver.fire();
		GameDriver.waitForState(GameDriver.LEVEL_SELECT);

		// the first command right after solving saves the time and opens the download screen
		GameDriver.startFromLevelSelect(0);
		GameDriver.solveBoard();
		GameDriver.command(1);
		GameDriver.waitForState(GameDriver.DOWNLOAD);
		assertTrue(PuzzleCanvas.vars[29] > 0);
		assertFalse(PuzzleCanvas.flags[7]);
		// The best time kept is the smaller of the first solve and this one. The ten-minute solve
		// did not change it.
		assertEquals(Math.min(time, PuzzleCanvas.vars[29]), GameDriver.bestTimes()[0][0]);
	}
}
