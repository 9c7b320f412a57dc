/*
 * Lays out text with RichTextView and reads its private static line table and scroll state. The
 * first test wraps a tagged line, breaks lines at newlines, and pages through eleven lines at four
 * per page. The second test checks that a '<' with no matching '>' stays as text and can be
 * painted.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * RichTextView: words wrap whole inside the width less the bar, tags add no width, a '<' with no
 * '>' after it is text, a line break ends a line, and scrolling stops at the top and at the last
 * full page.
 */
public class TextViewRulesTest
{
	static int get(String name) throws Exception
	{
		return ((Integer) GameDriver.get(RichTextView.class, null, name)).intValue();
	}

	/**
	 * lineRanges stores a start and end offset for each line as a pair, so line i covers text from
	 * ranges[2i] to ranges[2i+1].
	 */
	static String line(String text, int index) throws Exception
	{
		final short[] ranges = (short[]) GameDriver.get(RichTextView.class, null, "lineRanges");
		return text.substring(ranges[index * 2], ranges[index * 2 + 1]);
	}

	@Test
	public void wrappingAndScrollLimits() throws Exception
	{
		GameDriver.start();
		final Font font = GameCanvas.fontSmall;
		final String word = "abcdefgh";
		final int width = font.stringWidth(word + " " + word) + 10 + 7 + 2;
		final String text = "<C1>" + word + "</C> " + word + " " + word + "\nx\n1\n2\n3\n4\n5\n6\n7\n8";
		RichTextView.setYOffset(0);
		RichTextView.layoutText(text, font, width, (font.getHeight() + 1) * 4, 7);
		assertEquals("<C1>" + word + "</C> " + word + " ", line(text, 0));
		assertEquals(word + "\n", line(text, 1));
		assertEquals("x\n", line(text, 2));
		// The lines are two wrapped lines, "x" and the digits 1 to 8, which makes 11. A height of
		// four font heights plus one fits 4 lines per page.
		assertEquals(11, get("lineCount"));
		assertEquals(4, get("linesPerPage"));

		// At the top, handleKey(2) does not scroll and returns 0. handleKey(3) moves down one line
		// and returns 1.
		assertEquals(0, RichTextView.handleKey(2));
		assertEquals(1, RichTextView.handleKey(3));
		assertEquals(1, get("firstLine"));
		for (int i = 0; i < 20; i++)
		{
			RichTextView.handleKey(3);
		}
		// Scrolling stops when firstLine is 11 - 4 = 7, so the last page shows four lines.
		assertEquals("the last page stays full", 11 - 4, get("firstLine"));
		assertEquals(0, RichTextView.handleKey(3));

		RichTextView.layoutText("short", font, width, (font.getHeight() + 1) * 4, 7);
		assertEquals("one page does not scroll", 0, RichTextView.handleKey(3));
	}

	@Test
	public void aLessThanSignWithNoTagEndIsText() throws Exception
	{
		GameDriver.start();
		final String text = "1 < 2 <";
		RichTextView.layoutText(text, GameCanvas.fontSmall, 200, 100, 7);
		assertEquals(text, line(text, 0));
		// Painting onto a 240x240 image must not throw.
		RichTextView.paint(Image.createImage(240, 240).getGraphics());
	}
}
