/*
 * Calls updateInput directly while pauseApp holds the game loop, so each call is one input frame
 * under the test's control. Every call passes 5 and 2, except the fire checks, which pass 5 and 0.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * GameCanvas.updateInput: the key buffer lets at most two presses wait, a held key repeats after
 * the start delay and then every interval (fire never), and the commands come in as pressedAction 1
 * and 2. The game loop is paused by the host first, so the test alone reads the input.
 */
public class InputRulesTest
{
	@Test
	public void keyBufferRepeatAndCommands() throws Exception
	{
		final PuzzleCanvas game = GameDriver.start();
		GameDriver.midlet().pauseApp();
		Thread.sleep(300);
		// Clearing is checked by pressing at 5, 6 and expecting both coordinates back at 0.
		GameCanvas.clearKeyAndPointer();
		game.pointerPressed(5, 6);
		GameCanvas.clearKeyAndPointer();
		assertEquals(0, GameCanvas.pointerX + GameCanvas.pointerY);

		// Three presses queue before any read; two reads yield 2 and 3 and the third finds
		// nothing.
		game.keyPressed(Canvas.KEY_NUM1);
		game.keyPressed(Canvas.KEY_NUM2);
		game.keyPressed(Canvas.KEY_NUM3);
		game.updateInput(5, 2);
		assertEquals(2, GameCanvas.pressedKey);
		game.updateInput(5, 2);
		assertEquals(3, GameCanvas.pressedKey);
		game.updateInput(5, 2);
		assertEquals("a third waiting press is dropped", 0, GameCanvas.pressedKey);
		GameCanvas.clearKeyAndPointer();

		final int down = game.getKeyCode(Canvas.DOWN);
		game.keyPressed(down);
		game.updateInput(5, 2);
		// The first frame reports the press as action 7; later frames only set keyAction while the
		// key is held.
		assertEquals(7, PuzzleCanvas.pressedAction);
		final int[] repeats = new int[10];
		for (int i = 0; i < repeats.length; i++)
		{
			game.updateInput(5, 2);
			assertEquals("a repeat is no new press", 0, PuzzleCanvas.pressedAction);
			repeats[i] = PuzzleCanvas.keyAction;
		}
		// With a start delay of 5 and an interval of 2, the fifth held frame repeats and then
		// every second one: indices 4, 6 and 8.
		assertArrayEquals(new int[] { 0, 0, 0, 0, 7, 0, 7, 0, 7, 0 }, repeats);
		game.keyReleased(down);
		game.updateInput(5, 2);
		assertEquals(0, PuzzleCanvas.keyAction);

		game.keyPressed(game.getKeyCode(Canvas.FIRE));
		// An interval of 0 here, and fire still gets no repeat.
		game.updateInput(5, 0);
		assertEquals(3, PuzzleCanvas.pressedAction);
		for (int i = 0; i < 6; i++)
		{
			game.updateInput(5, 0);
			assertEquals("fire does not repeat", 0, PuzzleCanvas.keyAction);
		}
		GameCanvas.clearKeyAndPointer();

		// softKeys[1], the second command, arrives as pressedAction 2.
		game.commandAction(GameCanvas.softKeys[1], game);
		game.updateInput(5, 2);
		assertEquals(2, PuzzleCanvas.pressedAction);
		game.updateInput(5, 2);
		assertEquals("commands hold no key", 0, GameCanvas.repeatedKey);
	}
}
