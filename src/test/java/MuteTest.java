/*
 * Presses * once on each screen reachable from the title, through play, the pause menu and its
 * settings and help pages, to the result screen after solving the board. Each press must flip
 * vars[36] between 0 and 1 and write the same value to entry 4 of RecordsTest.record().
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 13: * toggles mute on every screen, and the setting is saved.
 */
public class MuteTest
{
	static void toggleMute() throws Exception
	{
		final int muted = 1 - PuzzleCanvas.vars[36];
		GameDriver.press(Canvas.KEY_STAR);
		assertEquals("screen " + PuzzleCanvas.vars[0], muted, PuzzleCanvas.vars[36]);
		assertEquals(muted, RecordsTest.record()[4]);
	}

	@Test
	public void starTogglesAndSavesMuteOnEveryScreen() throws Exception
	{
		GameDriver.start();
		toggleMute();
		GameDriver.fire();
		GameDriver.waitForState(GameDriver.MAIN_MENU);
		toggleMute();
		GameDriver.choose("开始游戏");
		GameDriver.waitForState(GameDriver.LEVEL_SELECT);
		toggleMute();
		GameDriver.startFromLevelSelect(0);
		toggleMute();
		GameDriver.command(1);
		GameDriver.waitForState(GameDriver.PAUSE_MENU);
		toggleMute();
		GameDriver.choose("设置");
		GameDriver.waitForState(GameDriver.SETTINGS);
		toggleMute();
		// The first settings row shows the sound mode as twice the mute value, so 2 when muted and
		// 0 when not.
		assertEquals(2 * PuzzleCanvas.vars[36], GameDriver.menuItems()[0].intValue);
		GameDriver.command(2);
		GameDriver.waitForState(GameDriver.PAUSE_MENU);
		GameDriver.choose("帮助");
		GameDriver.waitForState(GameDriver.HELP);
		toggleMute();
		GameDriver.fire();
		GameDriver.waitForState(GameDriver.HELP_TEXT);
		toggleMute();
		GameDriver.command(2);
		GameDriver.waitForState(GameDriver.HELP);
		GameDriver.command(2);
		GameDriver.waitForState(GameDriver.PAUSE_MENU);
		GameDriver.choose("继续游戏");
		GameDriver.waitForState(GameDriver.PLAY);
		// Clears the overlay that continuing brings, before the board is solved.
		GameDriver.fire();
		GameDriver.solveBoard();
		// After the last swap, fire moves the finished game on to the result screen.
		GameDriver.fire();
		GameDriver.waitForState(GameDriver.RESULT);
		toggleMute();
	}
}
