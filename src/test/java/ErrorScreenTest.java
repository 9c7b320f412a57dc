/*
 * Forces an exception inside the running game loop and checks that the loop then stays on the
 * error screen, ignoring other keys, and ends only after fire.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 16: an exception thrown in the game loop shows its message until fire.
 */
public class ErrorScreenTest
{
	@Test
	public void anExceptionInTheGameLoopIsShownUntilFire() throws Exception
	{
		GameDriver.start();
		// Read before the failure, so the same thread can be checked for being alive and then
		// joined.
		final Thread loop = (Thread) GameDriver.get(MoviePuzzle.class, GameDriver.midlet(), "gameThread");
		// the title's scene update reads its next particle slot: one past the six slots throws
		ParticleScene2.nextSlot = 6;
		GameDriver.waitFor("the error screen", () -> GameCanvas.isErr);
		assertTrue(GameCanvas.errMsg, GameCanvas.errMsg.startsWith("java.lang.ArrayIndexOutOfBoundsException"));
		GameDriver.down();
		Thread.sleep(300);
		// A key other than fire leaves the loop running on the error screen.
		assertTrue(loop.isAlive());
		GameDriver.fire();
		// Waits up to two seconds for the loop to end after fire.
		loop.join(2000);
		assertFalse(loop.isAlive());
	}
}
