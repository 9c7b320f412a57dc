/*
 * Opens the help list from the main menu, checks that its four rows are topic rows naming their
 * text resources, then opens the second topic and scrolls it by keys and by taps on the scroll bar
 * before going back. The scroll position is read from the static firstLine of RichTextView.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 10: four help topics, each a scrolling text page from its .str resource.
 */
public class HelpTest
{
	static int firstLine() throws Exception
	{
		return ((Integer) GameDriver.get(RichTextView.class, null, "firstLine")).intValue();
	}

	@Test
	public void helpTopicsOpenTheirTextsAndScroll() throws Exception
	{
		GameDriver.toMainMenu();
		GameDriver.choose("帮助");
		GameDriver.waitForState(GameDriver.HELP);
		final String[] hints = { "/GameBrief.str", "/HowToPlay.str", "/ConrrolsGuide.str", "/Credits.str" };
		for (int i = 0; i < hints.length; i++)
		{
			// Type 4 marks a help topic, and hint names the resource it opens.
			assertEquals(4, GameDriver.menuItems()[i].type);
			assertEquals(hints[i], GameDriver.menuItems()[i].hint);
		}

		// One move down, so the second topic is the one opened.
		GameDriver.down();
		GameDriver.fire();
		GameDriver.waitForState(GameDriver.HELP_TEXT);
		// The menu stays in its editing mode while the text page is shown.
		assertTrue(GameDriver.menu().isEditing());
		assertTrue(((String) GameDriver.get(RichTextView.class, null, "text")).startsWith("<C1>开始</C>"));
		assertEquals(0, firstLine());
		GameDriver.down();
		assertEquals(1, firstLine());
		GameDriver.action(javax.microedition.lcdui.Canvas.UP);
		assertEquals(0, firstLine());

		// taps at the right edge below the scroll thumb scroll down, above it up
		GameDriver.tap(230, PuzzleCanvas.scrollThumbBottom + 2);
		assertEquals(1, firstLine());
		// After one line down the thumb top is below y 40, so the tap two pixels above it still
		// falls well down the bar.
		assertTrue(PuzzleCanvas.scrollThumbTop > 40);
		GameDriver.tap(230, PuzzleCanvas.scrollThumbTop - 2);
		assertEquals(0, firstLine());

		GameDriver.command(2);
		GameDriver.waitForState(GameDriver.HELP);
		assertFalse(GameDriver.menu().isEditing());
		// Back returns to the topic list with the second row still selected.
		assertEquals(1, GameDriver.menu().getSelected());
	}
}
