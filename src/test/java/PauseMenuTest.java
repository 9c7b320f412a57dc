/*
 * Runs one game through every pause-menu row: continue and its overlay, retry and the restarted
 * timer, settings and help and back, home with both answers to its question, and finally quit,
 * which ends the MIDlet. Each visit opens the pause menu with the first command from play.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 7: the pause menu from play: continue behind the 暂停 overlay, retry, settings, help, home
 * and quit.
 */
public class PauseMenuTest
{
	static void openPauseMenu() throws Exception
	{
		GameDriver.command(1);
		GameDriver.waitForState(GameDriver.PAUSE_MENU);
	}

	@Test
	public void pauseMenuRowsResumeRetryAndLeave() throws Exception
	{
		GameDriver.toLevelSelect();
		GameDriver.startFromLevelSelect(0);
		openPauseMenu();
		// The timer stops as soon as the pause menu opens.
		assertFalse(PuzzleCanvas.timerRunning);
		final String[] labels = { "继续游戏", "重试", "设置", "帮助", "首页", "退出" };
		for (int i = 0; i < labels.length; i++)
		{
			assertEquals(labels[i], GameDriver.menuItems()[i].label);
		}

		// continue: play comes back behind the overlay, and the timer waits for a confirm
		GameDriver.fire();
		GameDriver.waitForState(GameDriver.PLAY);
		assertTrue(PuzzleCanvas.flags[8]);
		assertFalse(PuzzleCanvas.timerRunning);
		GameDriver.fire();
		GameDriver.waitFor("the timer", () -> !PuzzleCanvas.flags[8] && PuzzleCanvas.timerRunning);

		// A second of play first, so a timer not restarted by retry would show at least that much.
		Thread.sleep(1000);
		openPauseMenu();
		final long retried = System.currentTimeMillis();
		GameDriver.choose("重试");
		GameDriver.waitForState(GameDriver.PLAY);
		assertTrue(PuzzleCanvas.timerRunning);
		// An elapsed time no longer than the time since retry shows that the clock began again.
		assertTrue(PuzzleCanvas.getElapsedMillis() <= System.currentTimeMillis() - retried);

		openPauseMenu();
		GameDriver.choose("设置");
		GameDriver.waitForState(GameDriver.SETTINGS);
		assertFalse("no records reset with a game in progress", GameDriver.menuItems()[5].checked);
		GameDriver.command(2);
		GameDriver.waitForState(GameDriver.PAUSE_MENU);
		GameDriver.choose("帮助");
		GameDriver.waitForState(GameDriver.HELP);
		GameDriver.command(2);
		GameDriver.waitForState(GameDriver.PAUSE_MENU);

		// home asks first; no stays in the menu, yes abandons the game
		GameDriver.choose("首页");
		// Home raises dialog slot 4; the second command answers no and leaves the pause menu as it
		// was.
		GameDriver.waitForDialog(4);
		GameDriver.command(2);
		assertEquals(GameDriver.PAUSE_MENU, PuzzleCanvas.vars[0]);
		// Fire on the still-selected home row asks again, and the first command then answers yes.
		GameDriver.fire();
		GameDriver.command(1);
		GameDriver.waitForState(GameDriver.TITLE);
		// flags[7] is cleared once the game is abandoned.
		assertFalse(PuzzleCanvas.flags[7]);

		GameDriver.fire();
		GameDriver.waitForState(GameDriver.MAIN_MENU);
		GameDriver.choose("开始游戏");
		GameDriver.waitForState(GameDriver.LEVEL_SELECT);
		GameDriver.startFromLevelSelect(0);
		openPauseMenu();
		GameDriver.choose("退出");
		// Quit raises dialog slot 1, and yes ends the MIDlet.
		GameDriver.waitForDialog(1);
		GameDriver.command(1);
		GameDriver.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MoviePuzzle));
	}
}
