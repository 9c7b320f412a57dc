/*
 * Drives the download screen twice through the shared opening helper: first to check row selection
 * by key and by tap and that the second command leads back to the title, then to confirm and catch
 * what is printed when the game leaves. Standard output is swapped for a buffer around the final
 * taps and is always restored in finally.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 11: the trial-end screen: a text page, then two choices; confirm hands the URL to the phone
 * and exits, 首页 returns to the title.
 */
public class DownloadTest
{
	static void openChoices() throws Exception
	{
		GameDriver.choose("完整版下载");
		GameDriver.waitForState(GameDriver.DOWNLOAD);
		// vars[4] holds 10 here, the same value as DOWNLOAD, and the page starts at stage 1 until
		// fire moves it on to stage 3.
		assertEquals(10, PuzzleCanvas.vars[4]);
		assertEquals(1, GameDriver.get(PuzzleCanvas.class, GameDriver.game, "stage"));
		GameDriver.fire();
		GameDriver.waitFor("the two choices", () -> 3 == (Integer) GameDriver.get(PuzzleCanvas.class, GameDriver.game, "stage"));
		assertEquals("下载", GameDriver.commandLabel(1));
	}

	@Test
	public void downloadScreenChoosesAndHandsTheUrlToThePhone() throws Exception
	{
		GameDriver.toMainMenu();
		openChoices();
		assertNotNull(GameDriver.game.fontImageOne);
		assertEquals(0, GameDriver.game.selected);
		GameDriver.down();
		assertEquals(1, GameDriver.game.selected);
		// A tap on another row moves the selection there without confirming it.
		GameDriver.tap(100, 60);
		assertEquals(0, GameDriver.game.selected);
		GameDriver.command(2);
		GameDriver.waitForState(GameDriver.TITLE);

		GameDriver.fire();
		GameDriver.waitForState(GameDriver.MAIN_MENU);
		openChoices();
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			// The first tap moves the selection to the confirm row and the second confirms it.
			GameDriver.tap(100, 100);
			GameDriver.tap(100, 100);
			GameDriver.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MoviePuzzle));
			// Gives the printed output time to arrive before the stream is put back.
			Thread.sleep(300);
		}
		finally
		{
			System.setOut(out);
		}
		// The captured text is the failure message, so a missing fragment shows what was printed
		// instead.
		assertTrue(printed.toString(), printed.toString().contains("moviepuzzle&mobileType=E680&redirectType=1"));
	}
}
