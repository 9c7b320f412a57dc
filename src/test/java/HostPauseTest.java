/*
 * Starts timed play, then calls pauseApp and startApp on the MIDlet directly as the host would,
 * checking that the elapsed time and the frame counter stand still while paused and that play
 * resumes only after fire clears the pause overlay. The first soft key label shows which of the
 * two the screen is in.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 15: the host's pauseApp stops the timer and the game loop; startApp brings the 暂停 overlay,
 * and the timer goes on after a confirm.
 */
public class HostPauseTest
{
	@Test
	public void hostPauseStopsTheTimerAndResumeWaitsBehindTheOverlay() throws Exception
	{
		GameDriver.toLevelSelect();
		GameDriver.startFromLevelSelect(0);
		assertTrue(PuzzleCanvas.timerRunning);

		GameDriver.midlet().pauseApp();
		assertFalse(PuzzleCanvas.timerRunning);
		final long elapsed = PuzzleCanvas.getElapsedMillis();
		Thread.sleep(500);
		// vars[3] is read half a second apart from the later check; an unchanged value shows that
		// no frame ran.
		final int frame = PuzzleCanvas.vars[3];
		Thread.sleep(500);
		assertEquals("the game loop waits", frame, PuzzleCanvas.vars[3]);

		GameDriver.midlet().startApp();
		GameDriver.waitFor("the pause overlay", () -> PuzzleCanvas.flags[8]);
		Thread.sleep(300);
		assertEquals("继续", GameDriver.commandLabel(1));
		assertFalse(PuzzleCanvas.timerRunning);
		// The elapsed time still equals the value taken at pause, so the paused seconds were not
		// counted.
		assertEquals(elapsed, PuzzleCanvas.getElapsedMillis());

		GameDriver.fire();
		GameDriver.waitFor("the timer", () -> !PuzzleCanvas.flags[8] && PuzzleCanvas.timerRunning);
		Thread.sleep(300);
		assertEquals("菜单", GameDriver.commandLabel(1));
	}
}
