/*
 * Draws a loading screen with a 220-pixel bar and optional text lines read from numbered app
 * properties. init computes the layout and must run first, because paint returns while screenWidth
 * is 0. paint redraws the frame, background and texts only while dirty, which init and markDirty
 * set, and fills progress on every call.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

class ProgressBar {
	private static int  screenWidth = 0, screenHeight = 0;
	private static int  barY, barX, messageY, textX, textY;
	private static boolean dirty = true;

	private static String[] loadingTexts;	

	public static void init(int w, int h, MIDlet midlet) {
		int lineHeight = Font.getDefaultFont().getHeight()+1;

		dirty = true;
		loadTexts(midlet);
		screenWidth  = w;
		screenHeight = h;
		// 49152 and 32768 are 0.75 and 0.5 in 16.16 fixed point
		if(loadingTexts != null) {
			// The bar sits at three quarters of the height left above the text lines, which are
			// stacked upward from the bottom edge.
			barY = (h - lineHeight*loadingTexts.length)*49152 >> 16;
		}else {
			barY = h*49152 >> 16;
		}
		barX = (w-220)/2;		
		if(loadingTexts != null) {
			messageY = (h - lineHeight*loadingTexts.length)*32768 >> 16;
		}else {
			messageY = h*32768 >> 16;
		}

		textX = (w-87)/2;
		textY = messageY - 7;
	}
	
	private static void loadTexts(MIDlet midlet) {
		loadingTexts = null;

		if(midlet == null) return;

		int i = 0;
		try {
			// Properties are counted from 1 up to the first missing one, so a gap hides every
			// later line.
			while (midlet.getAppProperty(("GmodeLoadingText" + "-" + (i+1))) != null) {
				i++;
			}
			if (i == 0) {
				return;
			}

			loadingTexts = new String[i];
			for (int k = 0; k < i; k++) {
				loadingTexts[k] = midlet.getAppProperty(("GmodeLoadingText" + "-" + (k+1)));
			}
		}catch(Exception e) {
			loadingTexts = null;
		}
	}

	public static void markDirty() {
		dirty = true;
	}
	
	public static void paint(Graphics g, int cur, int max) {
		if (screenWidth<=0) return;
		
		if (cur > max)
			cur = max;
		
		g.setClip(0,0,screenWidth,screenHeight);
		if(dirty) {
			Font font = Font.getDefaultFont();
			int lineHeight = font.getHeight()+1;
			g.setColor(0x428CAD);
			g.drawRect(barX-1,barY-1,221,6);
			g.setColor(0x634242);
			g.fillRect(barX,barY,220,5);
			if(loadingTexts != null) {
				g.setFont(font);
				g.setColor(0xffffff);
				for(int i = 0; i < loadingTexts.length; i++) {
					g.drawString(loadingTexts[i], screenWidth/2, (screenHeight - lineHeight*(loadingTexts.length - i)), Graphics.TOP | Graphics.HCENTER);
				}
			}
			dirty = false;
		}

		g.setColor(0x6363FF);
		// The fill is proportional: cur 50 of max 200 gives 55 px.
		g.fillRect(barX, barY, 220*cur/max, 5);
	}
}
