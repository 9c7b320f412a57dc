/*
 * A single flame that lives in a reusable slot: reset frees it and sets its speed, spawn places
 * it, advance moves it up each frame and frees it once it is off the top, and draw paints the
 * trail and a head. y and speed share the 8.8 scale, so the speed is a fractional pixel count per
 * advance.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A rising flame of ParticleScene: a bright head over a trail. Sizes are given at 100 % and scaled
 * by the scene's percentage, as the scenes write x * 200 / 100.
 */
class Particle
{
	/**
	 * 0 while free; a live flame holds its variant + 1.
	 */
	int kind;
	int x;
	/**
	 * 8.8 fixed point, like the rising speed.
	 */
	int y;
	int speed;
	int length;
	int variant;
	/**
	 * Percentage applied to length at construction, to speed in reset and to the head size in
	 * draw.
	 */
	int scale;

	Particle(int length, int variant, int scale)
	{
		// Example: length 48 at scale 200 becomes 96 pixels.
		this.length = length * scale / 100;
		this.variant = variant;
		this.scale = scale;
	}

	/**
	 * Frees the particle. The index staggers the rising speed, so the flames do not move together.
	 */
	void reset(int index)
	{
		this.kind = 0;
		// Example: index 0 at scale 200 gives 512, two pixels per advance; index 1 at scale 100
		// gives 320, one and a quarter pixels.
		this.speed = (256 + index * 64) * this.scale / 100;
	}

	/**
	 * Makes the particle live, with its head at x, y in pixels.
	 */
	void spawn(int x, int y)
	{
		this.x = x;
		this.y = GraphicsUtil.toFixed(y);
		this.kind = this.variant + 1;
	}

	/**
	 * Rises by the speed; once the whole trail has left the top, the particle is free again.
	 */
	void advance()
	{
		this.y -= this.speed;
		// Freed only when the lower end of the trail, top plus length, is above row 0.
		if (GraphicsUtil.toInt(this.y) + this.length < 0)
		{
			this.kind = 0;
		}
	}

	/**
	 * The head grows as it climbs, from 3 px at the bottom of the area to 6 px at its top.
	 */
	void draw(Graphics g, int width, int height)
	{
		final int top = GraphicsUtil.toInt(this.y);
		// height must not be 0. Example at scale 100 and height 128: top 128 gives 3, top 64 gives
		// 4, and top 0 or anything above the area gives 6.
		final int head = (3 + 3 * (height - Math.max(0, top)) / height) * this.scale / 100;
		// Variant 0, kind 1, draws an orange trail; any other variant draws a redder one.
		g.setColor(1 == this.kind ? 0xffa030 : 0xff5020);
		// The trail is three pixels wide, centred on x, and hangs length pixels down from the
		// head.
		g.fillRect(this.x - 1, top, 3, this.length);
		g.setColor(0xffffe0);
		g.fillArc(this.x - head / 2, top - head / 2, head, head, 0, 360);
	}
}
