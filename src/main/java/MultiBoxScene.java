/**
 * Shows one solid box that moves to a new random size, position and palette colour on every second
 * update. timer alternates between 0 and 1, and new values are picked only when it is 1; draw then
 * fills the box.
 */
class MultiBoxScene extends Scene
{
	int[] palette = {
		0x000000, 0xFF0000, 0x00AA00, 0x3030FF, 0x00FFFF,
		0xFF00FF, 0xFFFF00, 0xFF8000, 0xFFFBBD,
	};
	int boxX;
	int boxY;
	int boxWidth;
	int boxHeight;
	int minWidth;
	int maxWidth;
	int minHeight;
	int maxHeight;
	int timer;
	int boxColor;
	int[] parTimes = { 84, 334, 780, };


	String getName()
	{
		return "多重方块";
	}

	int getParTime(int level)
	{
		// level indexes parTimes, so only 0 to 2 are valid.
		return parTimes[level];
	}

	int getCode()
	{
		return 2097157;
	}

	void init()
	{
		minWidth = width / 4;
		minHeight = height / 4;
		maxWidth = width / 2;
		maxHeight = height / 2;
		timer = 0;
	}

	int getColor()
	{
		return 0xA0B0C0;
	}

	int getCaptionColor()
	{
		return 0x00FFFFFF;
	}

	void update()
	{
		if (1 == timer) {
			// A draw below minWidth is raised to minWidth, so the width lies between a quarter and
			// half of the scene width.
			boxWidth = GraphicsUtil.random(maxWidth);
			if (boxWidth < minWidth) {
				boxWidth = minWidth;
			}
			boxHeight = GraphicsUtil.random(maxHeight);
			if (boxHeight < minHeight) {
				boxHeight = minHeight;
			}
			// The centre is random, so the box can extend past any edge.
			boxX = GraphicsUtil.random(width) - boxWidth / 2;
			boxY = GraphicsUtil.random(height) - boxHeight / 2;
			boxColor = palette[GraphicsUtil.random(palette.length)];
			timer = 0;
		} else {
			timer++;
		}
	}

	void draw(int phase)
	{
		fillRect(boxX, boxY, boxWidth, boxHeight, boxColor);
	}

}
