/*
 * Checks the three swap units on the first level. Key 0 and the second command step the unit
 * through 0, 1, 2 and back to 0, and each step changes the second command's label. In unit 1,
 * picking the cursor's column and then the column two to the right exchanges those two columns
 * cell by cell and leaves the middle column alone. # then restores the snapshot taken before the
 * swap. Unit 2 does the same with rows 0 and 1.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The swap units of play: key 0 and the second command cycle cell, column and row, and a swap or
 * its undo moves whole columns or rows.
 */
public class PlayRulesTest
{
	@Test
	public void swapUnitsMoveWholeColumnsAndRows() throws Exception
	{
		GameDriver.toLevelSelect();
		GameDriver.startFromLevelSelect(0);

		// The unit starts at 0, so key 0 moves it to 1, and the second command later moves it to
		// 2.
		GameDriver.press(Canvas.KEY_NUM0);
		assertEquals(1, PuzzleCanvas.vars[28]);
		assertEquals("橫列", GameDriver.commandLabel(2));
		// in column mode the cursor spans the column, so up and down do nothing
		GameDriver.action(Canvas.DOWN);
		// DOWN leaves the cursor at the value 0x80 that column mode gives it.
		assertEquals(0x80, GameDriver.cursor());

		// The board is copied so that the later swaps cannot change the expected values.
		int[][] before = PlayTest.copy(GameDriver.board());
		GameDriver.fire();
		GameDriver.action(Canvas.RIGHT);
		GameDriver.action(Canvas.RIGHT);
		GameDriver.fire();
		// Column 0 starts at cursor 0. Two RIGHT presses reach column 2, so columns 0 and 2 change
		// places in every row y and column 1 does not move.
		for (int y = 0; y < 3; y++)
		{
			assertEquals(before[0][y], GameDriver.board()[2][y]);
			assertEquals(before[2][y], GameDriver.board()[0][y]);
			assertEquals(before[1][y], GameDriver.board()[1][y]);
		}
		GameDriver.press(Canvas.KEY_POUND);
		assertArrayEquals(before, PlayTest.copy(GameDriver.board()));

		GameDriver.command(2);
		assertEquals(2, PuzzleCanvas.vars[28]);
		assertEquals("方块", GameDriver.commandLabel(2));
		before = PlayTest.copy(GameDriver.board());
		GameDriver.fire();
		GameDriver.action(Canvas.DOWN);
		GameDriver.fire();
		// A single DOWN moves the pick from row 0 to row 1, so those two rows change places in
		// every column x.
		for (int x = 0; x < 3; x++)
		{
			assertEquals(before[x][0], GameDriver.board()[x][1]);
			assertEquals(before[x][1], GameDriver.board()[x][0]);
			assertEquals(before[x][2], GameDriver.board()[x][2]);
		}

		// Pressing key 0 from unit 2 wraps the unit back to 0.
		GameDriver.press(Canvas.KEY_NUM0);
		assertEquals(0, PuzzleCanvas.vars[28]);
	}
}
