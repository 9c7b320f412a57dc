/*
 * Plays one full round of the first level. It checks that the shuffled board holds each of the
 * nine pieces once and that the cursor wraps at the edges. It then picks and cancels a piece,
 * swaps two pieces with wrap-around, and uses # to undo and then redo the swap. Last, it checks
 * that the timer advances while playing and stops after the board is solved.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 5: the shuffled board, the cursor, picking, cancelling, swapping, undo and redo, the timer,
 * and solving.
 */
public class PlayTest
{
	/**
	 * Copies a 3x3 board one column at a time, so that later swaps cannot change the saved values
	 * even if board() returns the game's own arrays.
	 */
	static int[][] copy(int[][] board)
	{
		final int[][] copy = new int[3][3];
		for (int x = 0; x < 3; x++)
		{
			System.arraycopy(board[x], 0, copy[x], 0, 3);
		}
		return copy;
	}

	@Test
	public void playSwapsPiecesUndoesAndStopsTheTimerWhenSolved() throws Exception
	{
		GameDriver.toLevelSelect();
		GameDriver.startFromLevelSelect(0);
		assertTrue(PuzzleCanvas.flags[9]);
		assertTrue(PuzzleCanvas.timerRunning);
		assertEquals("菜单", GameDriver.commandLabel(1));
		assertEquals("纵列", GameDriver.commandLabel(2));
		// Every piece number from 0 to 8 must appear somewhere on the board. With nine cells, that
		// means none is repeated.
		boolean[] seen = new boolean[9];
		for (int x = 0; x < 3; x++)
		{
			for (int y = 0; y < 3; y++)
			{
				seen[GameDriver.board()[x][y]] = true;
			}
		}
		for (int i = 0; i < 9; i++)
		{
			assertTrue("piece " + i, seen[i]);
		}

		// the cursor wraps at the edges
		assertEquals(0, GameDriver.cursor());
		GameDriver.action(Canvas.LEFT);
		GameDriver.action(Canvas.UP);
		// From 0, LEFT wraps the column to 2 and UP wraps the row to 2. That gives 2 << 8 | 2,
		// with the column in the high byte and the row in the low byte, which the swap of
		// board[2][2] below confirms.
		assertEquals(2 << 8 | 2, GameDriver.cursor());

		// pick a piece, then cancel it with the second command
		GameDriver.fire();
		// After a pick, the selection mode is 1 and the second command turns into the cancel
		// command.
		assertEquals(1, GameDriver.selectionMode());
		assertEquals("取消", GameDriver.commandLabel(2));
		GameDriver.command(2);
		assertEquals(0, GameDriver.selectionMode());

		// swap the corner piece with the one at its right, wrapping to the first column
		final int[][] before = copy(GameDriver.board());
		GameDriver.fire();
		GameDriver.action(Canvas.RIGHT);
		GameDriver.fire();
		// `after` is read after the swap. From column 2, RIGHT wraps the pick to column 0 of the
		// same row.
		final int[][] after = GameDriver.board();
		assertEquals(before[2][2], after[0][2]);
		assertEquals(before[0][2], after[2][2]);

		// # undoes the swap, and # again redoes it
		GameDriver.press(Canvas.KEY_POUND);
		assertArrayEquals(before, copy(GameDriver.board()));
		// A second # redoes the swap, so corner piece [2][2] is back in [0][2].
		GameDriver.press(Canvas.KEY_POUND);
		assertEquals(before[2][2], GameDriver.board()[0][2]);

		final long running = PuzzleCanvas.getElapsedMillis();
		// Sleeping a little over one second makes sure at least 1000 ms have been added to the
		// elapsed time and that the formatted time is no longer "00:00".
		Thread.sleep(1100);
		assertTrue(PuzzleCanvas.getElapsedMillis() >= running + 1000);
		assertNotEquals("00:00", PuzzleCanvas.formatElapsed());

		GameDriver.solveBoard();
		assertTrue(PuzzleCanvas.flags[10]);
		assertFalse(PuzzleCanvas.timerRunning);
		// Once the board is solved, the selection mode is 2. The elapsed time must stay unchanged
		// over the 300 ms wait, which shows the timer has stopped.
		assertEquals(2, GameDriver.selectionMode());
		assertEquals("下一步", GameDriver.commandLabel(1));
		final long stopped = PuzzleCanvas.getElapsedMillis();
		Thread.sleep(300);
		assertEquals(stopped, PuzzleCanvas.getElapsedMillis());
	}
}
