/**
 * One step of a sprite path: the sprite shown and how many advance calls it lasts. A negative
 * duration ends the path (-1 loops back, -2 holds the last step, -3 finishes).
 */
class Step
{
	int spriteIndex;
	int duration;

	/**
	 * Both values are kept as given, so the behaviour of a path rests wholly on the step array it
	 * is built from.
	 */
	Step(int spriteIndex, int duration)
	{
		this.spriteIndex = spriteIndex;
		this.duration = duration;
	}
}
