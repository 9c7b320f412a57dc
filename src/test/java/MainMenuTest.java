/*
 * Opens the main menu and checks its labels and checked flags, wrapping with up and down,
 * selecting and opening a row by taps, and backing out of settings, help and level select with the
 * second command, then out of the menu itself to the title.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 3: the main menu's five rows, chosen by keys and by taps; back returns to the title.
 */
public class MainMenuTest
{
	@Test
	public void mainMenuRowsAreReachedByKeysAndTaps() throws Exception
	{
		GameDriver.toMainMenu();
		final String[] labels = { "完整版下载", "开始游戏", "设置", "帮助", "退出" };
		final MenuItem[] items = GameDriver.menuItems();
		for (int i = 0; i < labels.length; i++)
		{
			assertEquals(labels[i], items[i].label);
			assertTrue(items[i].checked);
		}
		// A sixth item exists past the five rows and is not checked.
		assertFalse(items[5].checked);
		final OptionMenu menu = GameDriver.menu();
		assertEquals(0, menu.getSelected());
		GameDriver.action(Canvas.UP);
		assertEquals("up from the first row wraps to the last", 4, menu.getSelected());
		GameDriver.down();
		assertEquals(0, menu.getSelected());

		// a tap on another row moves the selection there, a tap on the selected row opens it
		GameDriver.tap(50, 125);
		assertEquals(2, menu.getSelected());
		// The same point, now on the selected row, opens settings.
		GameDriver.tap(50, 125);
		GameDriver.waitForState(GameDriver.SETTINGS);
		GameDriver.command(2);
		GameDriver.waitForState(GameDriver.MAIN_MENU);

		GameDriver.choose("帮助");
		GameDriver.waitForState(GameDriver.HELP);
		GameDriver.command(2);
		GameDriver.waitForState(GameDriver.MAIN_MENU);

		GameDriver.choose("开始游戏");
		GameDriver.waitForState(GameDriver.LEVEL_SELECT);
		GameDriver.command(2);
		GameDriver.waitForState(GameDriver.MAIN_MENU);

		// The second command on the main menu itself leads back to the title.
		GameDriver.command(2);
		GameDriver.waitForState(GameDriver.TITLE);
	}
}
