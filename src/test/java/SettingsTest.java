/*
 * Runs the settings screen from the main menu. It toggles the sound item, steps the volume down
 * and then up to its cap of 100, and declines and then confirms the settings reset. Last, it
 * confirms the reset of all records, which returns the game to the title. The best time of 42000
 * written at the start shows which reset clears the records.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 9: sound mode, volume in steps of 10 within 0..100, reset of the settings and of all
 * records, each asked first.
 */
public class SettingsTest
{
	@Test
	public void settingsChangeSoundAndVolumeAndResetOnConfirm() throws Exception
	{
		GameDriver.toMainMenu();
		GameDriver.bestTimes()[0][0] = 42000;
		GameDriver.choose("设置");
		GameDriver.waitForState(GameDriver.SETTINGS);
		final MenuItem[] items = GameDriver.menuItems();
		assertEquals("音效", items[0].label);
		assertEquals(0, items[0].intValue);
		assertTrue(items[5].checked);

		// Each fire toggles vars[36] between 0 and 1. The item's shown value reads 2 while
		// vars[36] is 1.
		GameDriver.fire();
		assertEquals(1, PuzzleCanvas.vars[36]);
		assertEquals(2, items[0].intValue);
		GameDriver.fire();
		assertEquals(0, PuzzleCanvas.vars[36]);

		GameDriver.down();
		assertEquals(50, PuzzleCanvas.vars[38]);
		GameDriver.action(Canvas.LEFT);
		assertEquals(40, PuzzleCanvas.vars[38]);
		assertEquals(40, items[1].intValue);
		// From 40, seven steps of 10 would reach 110, so the volume must stop at 100.
		for (int i = 0; i < 7; i++)
		{
			GameDriver.action(Canvas.RIGHT);
		}
		assertEquals(100, PuzzleCanvas.vars[38]);

		// down skips the two unlisted rows to 设定初始化; no keeps the settings, yes resets them
		GameDriver.down();
		// A single DOWN from the volume row goes straight to item 4.
		assertEquals(4, GameDriver.menu().getSelected());
		GameDriver.fire();
		GameDriver.waitForDialog(2);
		// Answering no leaves the volume at 100. Fire asks again, and yes sets it back to the
		// default of 50.
		GameDriver.command(2);
		assertEquals(100, PuzzleCanvas.vars[38]);
		GameDriver.fire();
		GameDriver.command(1);
		GameDriver.waitFor("the default volume", () -> 50 == PuzzleCanvas.vars[38]);
		// the settings screen opens again
		Thread.sleep(300);
		// The settings reset leaves the best times alone. Only the reset that follows brings them
		// back to -1.
		assertEquals(42000, GameDriver.bestTimes()[0][0]);

		GameDriver.choose("游戏初始化");
		GameDriver.waitForDialog(3);
		GameDriver.command(1);
		GameDriver.waitForState(GameDriver.TITLE);
		assertEquals(-1, GameDriver.bestTimes()[0][0]);
	}
}
