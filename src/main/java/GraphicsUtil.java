/*
 * Static helpers that every screen draws and loads through: 8.8 fixed-point conversion and a
 * 256-step sine, random numbers from one shared generator, colour darkening, rectangle and image
 * drawing with a top-left anchor, outlined or shadowed text centred on GameCanvas.screenWidth, and
 * reading images and byte tables from a length-prefixed pack. The drawing helpers set the colour
 * on g themselves, so later drawing on g inherits whatever colour was set last. A clip set with
 * setClip stays on g until endDraw widens it again. The pack readers take one entry per call, so
 * entries must be read in the order they were written.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing, fixed-point and resource helpers shared by the screens and the scenes. Fixed
 * point is 8.8: 256 is one unit.
 */
class GraphicsUtil
{
	/**
	 * One generator for the whole program, so random and randomInt draw from the same sequence.
	 */
	private static final Random generator = new Random();
	/**
	 * Sprites and regions are drawn with their top left corner at the given point.
	 */
	private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

	static int toFixed(int v)
	{
		// Example: 3 becomes 768; values past about 8 million overflow the int.
		return v << 8;
	}

	static int toInt(int v)
	{
		// An arithmetic shift rounds toward negative infinity: 384 gives 1, but -128 gives -1, not
		// 0.
		return v >> 8;
	}

	/**
	 * 0 to n - 1; n must be positive.
	 */
	static int random(int n)
	{
		return generator.nextInt(n);
	}

	static int randomInt(int n)
	{
		return random(n);
	}

	/**
	 * phase 0..255 is one full turn; the result is 8.8, from -256 to 256.
	 */
	static int sin(int phase)
	{
		// The cast truncates toward zero: phase 64 gives 256, phase 32 gives 181 (0.7071 x 256),
		// phase 192 gives -256; phases beyond 255 or below 0 simply wrap through Math.sin.
		return (int) (Math.sin(phase * Math.PI / 128) * 256);
	}

	static int cos(int phase)
	{
		// A quarter turn ahead of sin, so cos(0) is sin(64), which is 256.
		return sin(phase + 64);
	}

	/**
	 * A colour channel of 0..255 in the 8.8 scale that the fades step in.
	 */
	static int toLinear(int channel)
	{
		return toFixed(channel);
	}

	/**
	 * Inverse of toLinear, kept within 0..255.
	 */
	static int toGamma(int v)
	{
		// Example: 300 << 8 clamps to 255, and any negative value clamps to 0.
		return Math.max(0, Math.min(255, toInt(v)));
	}

	/**
	 * Subtracts d from each channel of color, stopping at 0: the darker shade of color.
	 */
	static int blendColor(int color, int d)
	{
		int result = 0;
		// Only red, green and blue are visited (shifts 16, 8, 0), so the top byte of the result is
		// always 0, and d is read channel by channel as a packed colour too.
		for (int shift = 16; 0 <= shift; shift -= 8)
		{
			// Example: color 0x804020 with d 0x101030 gives 0x70, 0x30 and max(0, 0x20 - 0x30) =
			// 0, so 0x703000.
			result |= Math.max(0, (color >> shift & 0xff) - (d >> shift & 0xff)) << shift;
		}
		return result;
	}

	static int alignDown(int v, int n)
	{
		// Integer division truncates toward zero: alignDown(37, 8) is 32 and alignDown(-5, 4) is
		// -4; an n of 0 throws ArithmeticException.
		return v / n * n;
	}

	static void setClip(Graphics g, int x, int y, int w, int h)
	{
		g.setClip(x, y, w, h);
	}

	static void fillClip(Graphics g, int color)
	{
		// Fills exactly the rectangle that the current clip covers.
		fillAreaColor(g, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), color);
	}

	/**
	 * Gives the next drawing into g the whole area again, after drawing that set a clip.
	 */
	static void endDraw(Graphics g)
	{
		// A clip larger than any screen, so no later drawing is cut off by an earlier setClip.
		g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
	}

	static void fillRect(Graphics g, int x, int y, int w, int h)
	{
		g.fillRect(x, y, w, h);
	}

	static void fillAreaColor(Graphics g, int x, int y, int w, int h, int color)
	{
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	/**
	 * The outline of the w x h area, so what lies inside stays visible.
	 */
	static void drawRectColor(Graphics g, int x, int y, int w, int h, int color)
	{
		g.setColor(color);
		// MIDP drawRect covers width + 1 by height + 1 pixels, so the - 1 makes the outline
		// exactly w by h, matching fillAreaColor.
		g.drawRect(x, y, w - 1, h - 1);
	}

	static void drawLine(Graphics g, int x1, int y1, int x2, int y2)
	{
		g.drawLine(x1, y1, x2, y2);
	}

	static void drawPanel(Graphics g, int x, int y, int w, int h, int fill, int border)
	{
		// The fill goes first so that the border is drawn over the edge pixels of the fill.
		fillAreaColor(g, x, y, w, h, fill);
		drawRectColor(g, x, y, w, h, border);
	}

	static void drawImage(Graphics g, int x, int y, Image img)
	{
		g.drawImage(img, x, y, TOP_LEFT);
	}

	/**
	 * Draws the w x h area of img at sx, sy with its top left corner at x, y.
	 */
	static void drawRegion(Graphics g, int x, int y, Image img, int sx, int sy, int w, int h)
	{
		// Transform 0 draws the region unrotated and unmirrored.
		g.drawRegion(img, sx, sy, w, h, 0, x, y, TOP_LEFT);
	}

	/**
	 * Draws cell rects[index] = {x, y, w, h} of the sheet img at x, y.
	 */
	static void drawTile(Graphics g, int x, int y, Image img, short[][] rects, int index)
	{
		// The row must hold at least four entries, and an index outside rects throws
		// ArrayIndexOutOfBoundsException.
		final short[] r = rects[index];
		drawRegion(g, x, y, img, r[0], r[1], r[2], r[3]);
	}

	/**
	 * The text centred on the screen, outlined in black.
	 */
	static void drawLabel(Graphics g, String text, int y, int color)
	{
		drawTextColors(g, text, y, color, 0);
	}

	static void drawTextShadow(Graphics g, String text, int y, int color, int shadow)
	{
		final int x = GameCanvas.screenWidth / 2;
		// The shadow goes first, one pixel down and right, so the text drawn after it covers all
		// but its edge.
		g.setColor(shadow);
		g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
	}

	static void drawTextColors(Graphics g, String text, int y, int color, int outline)
	{
		drawOutlined(g, text, GameCanvas.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER, color, outline);
	}

	static void drawText(Graphics g, String text, int x, int y, int color, int outline)
	{
		drawOutlined(g, text, x, y, TOP_LEFT, color, outline);
	}

	static void drawTextAt(Graphics g, String text, int x, int y, int color)
	{
		g.setColor(color);
		g.drawString(text, x, y, TOP_LEFT);
	}

	/**
	 * Four copies one pixel off in each direction form the outline, then the text goes on top.
	 */
	private static void drawOutlined(Graphics g, String text, int x, int y, int anchor, int color, int outline)
	{
		g.setColor(outline);
		// d takes -1 and then 1, giving the copies left, above, right and below in that order.
		for (int d = -1; d <= 1; d += 2)
		{
			g.drawString(text, x + d, y, anchor);
			g.drawString(text, x, y + d, anchor);
		}
		// The text is drawn last, so it covers the inner half of the outline.
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * The next image of an open pack. A pack entry is its length as an unsigned big-endian short,
	 * then that many bytes, read into chunk.
	 */
	static Image readImage(InputStream is, byte[] chunk) throws IOException
	{
		// createImage decodes only the first length bytes of chunk, and does so at once, so the
		// next read may refill chunk.
		return Image.createImage(chunk, 0, readEntry(is, chunk));
	}

	/**
	 * The next byte table of an open pack, copied out of chunk.
	 */
	static byte[] readBytes(InputStream is, byte[] chunk) throws IOException
	{
		// chunk is reused by the next entry, so the table is copied out to an array of its own
		// length.
		final byte[] data = new byte[readEntry(is, chunk)];
		System.arraycopy(chunk, 0, data, 0, data.length);
		return data;
	}

	private static int readEntry(InputStream is, byte[] chunk) throws IOException
	{
		// DataInputStream reads nothing ahead, so wrapping is afresh on every call leaves is
		// positioned just after this entry.
		final DataInputStream dis = new DataInputStream(is);
		// Two bytes, high first: 0x01 0x2C gives 300. chunk must hold at least that many bytes or
		// readFully throws IndexOutOfBoundsException; a stream that ends early throws
		// EOFException.
		final int length = dis.readUnsignedShort();
		dis.readFully(chunk, 0, length);
		return length;
	}
}
