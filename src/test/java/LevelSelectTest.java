/*
 * Walks the level-select rows with keys and taps in the trial build, checking that any choice
 * other than scene 1 at 3x3 only raises the notice, that row movement wraps both ways, and that a
 * tap on the start button starts play.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 4: scene, division and start/preview rows; the trial build keeps scene 1 at 3x3.
 */
public class LevelSelectTest
{
	@Test
	public void onlyTheFirstSceneAndDivisionCanBeChosen() throws Exception
	{
		GameDriver.toLevelSelect();
		assertEquals(0, PuzzleCanvas.vars[12]);
		assertEquals("选择", GameDriver.commandLabel(1));

		GameDriver.action(Canvas.RIGHT);
		// the notice 其它功能已屏蔽 counts down its paints from 10
		assertTrue((Integer) GameDriver.get(PuzzleCanvas.class, GameDriver.game, "toastTimer") > 0);
		// a tap on the third scene slot and on the 6x6 division slot only raise the notice
		GameDriver.tap(PuzzleCanvas.vars[7] - 94 + 2 * 24 + 10, 45);
		// Slots sit at 24-pixel steps on the scene row and 68-pixel steps on the division row,
		// counted from vars[7] - 94; index 2 is the third of each.
		GameDriver.tap(PuzzleCanvas.vars[7] - 94 + 2 * 68 + 10, 140);
		// vars[13] and vars[14] hold the chosen scene and division, both still 0, though the
		// division tap did move the row to 1.
		assertEquals(0, PuzzleCanvas.vars[13]);
		assertEquals(0, PuzzleCanvas.vars[14]);
		assertEquals(1, PuzzleCanvas.vars[12]);

		GameDriver.down();
		assertEquals(2, PuzzleCanvas.vars[12]);
		GameDriver.down();
		assertEquals("down from the last row wraps to the first", 0, PuzzleCanvas.vars[12]);
		GameDriver.action(Canvas.UP);
		assertEquals(2, PuzzleCanvas.vars[12]);

		// a tap on the start button starts timed play on scene 1 at 3x3
		GameDriver.tap(50, 215);
		GameDriver.waitForState(GameDriver.PLAY);
		// flags[9] marks timed play, and vars[15] and vars[16] are the columns and rows.
		assertTrue(PuzzleCanvas.flags[9]);
		assertEquals(3, PuzzleCanvas.vars[15]);
		assertEquals(3, PuzzleCanvas.vars[16]);
	}
}
