/*
 * Runs the title screen. It checks that the title scene is 6, and that the frame counter and the
 * first particle change within half a second unless that particle's type is -1. A key press and a
 * tap each open the main menu, and its second command returns to the title. The title's second
 * command opens the quit dialog: no keeps the MIDlet, and yes ends it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 2: the animated title; any key or tap goes on, and the second command asks to quit.
 */
public class TitleTest
{
	@Test
	public void titleAnimatesGoesOnByKeyOrTapAndQuitsOnYes() throws Exception
	{
		GameDriver.start();
		assertEquals(6, GameDriver.get(PuzzleCanvas.class, null, "titleScene"));
		final int frame = PuzzleCanvas.vars[3];
		final int particleY = ParticleScene2.particles[0].y;
		Thread.sleep(500);
		assertTrue(PuzzleCanvas.vars[3] > frame);
		assertTrue(ParticleScene2.particles[0].y != particleY || -1 == ParticleScene2.particles[0].type);

		GameDriver.press(Canvas.KEY_NUM1);
		GameDriver.waitForState(GameDriver.MAIN_MENU);
		GameDriver.command(2);
		GameDriver.waitForState(GameDriver.TITLE);
		// The tap at (120, 200) opens the main menu just as the key press did.
		GameDriver.tap(120, 200);
		GameDriver.waitForState(GameDriver.MAIN_MENU);
		GameDriver.command(2);
		GameDriver.waitForState(GameDriver.TITLE);

		GameDriver.command(2);
		GameDriver.waitForDialog(1);
		assertEquals("是", GameDriver.commandLabel(1));
		// The second command answers no and closes dialog 1. The game stays on the title and the
		// MIDlet is still running.
		GameDriver.command(2);
		GameDriver.waitForDialog(0);
		assertEquals(GameDriver.TITLE, PuzzleCanvas.vars[0]);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof MoviePuzzle);

		// The quit dialog is opened again, and the first command answers yes.
		GameDriver.command(2);
		GameDriver.command(1);
		GameDriver.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MoviePuzzle));
	}
}
