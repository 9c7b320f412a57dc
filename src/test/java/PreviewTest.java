/*
 * Level 1 opens in preview, where flags[9] is false and the timer does not run. The test checks
 * that its elapsed time stays at 0 over half a second. It then checks that the first command
 * starts timed play in the PLAY state and shows the play commands.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 6: preview shows the whole picture with the timer stopped; its first command starts timed
 * play on a fresh shuffle.
 */
public class PreviewTest
{
	@Test
	public void previewStartsTimedPlayOnAFreshShuffle() throws Exception
	{
		GameDriver.toLevelSelect();
		GameDriver.startFromLevelSelect(1);
		assertFalse(PuzzleCanvas.flags[9]);
		assertFalse(PuzzleCanvas.timerRunning);
		assertEquals("开始", GameDriver.commandLabel(1));
		assertEquals("返回", GameDriver.commandLabel(2));
		Thread.sleep(500);
		assertEquals(0, PuzzleCanvas.getElapsedMillis());

		// `started` is taken before the command is sent. The elapsed time therefore cannot exceed
		// the wall time since then unless the timer had begun counting before the start.
		final long started = System.currentTimeMillis();
		GameDriver.command(1);
		GameDriver.waitFor("the timer", () -> PuzzleCanvas.timerRunning);
		assertTrue(PuzzleCanvas.flags[9]);
		assertTrue(PuzzleCanvas.getElapsedMillis() <= System.currentTimeMillis() - started);
		assertEquals(GameDriver.PLAY, PuzzleCanvas.vars[0]);
		// The wait gives the play screen time to take over before its first command label is
		// checked.
		Thread.sleep(300);
		assertEquals("菜单", GameDriver.commandLabel(1));
	}
}
