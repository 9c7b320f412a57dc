/*
 * Starts the game with System.out captured and restored in the finally block. It fails if any
 * printed line contains "error". At the title it checks the screen state, that every image is
 * present, that all twelve sound tables start with the standard MIDI header "MThd", and that six
 * scenes each hold an image.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Job 1: splash, logos, loading bar and title, with every resource read.
 */
public class StartTest
{
	@Test
	public void startLoadsEveryResourceAndReachesTheTitle() throws Exception
	{
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			GameDriver.start();
		}
		finally
		{
			System.setOut(out);
		}
		assertFalse(printed.toString(), printed.toString().contains("error"));
		assertEquals(1, PuzzleCanvas.vars[4]);
		for (int i = 0; i < PuzzleCanvas.images.length; i++)
		{
			assertNotNull("image " + i, PuzzleCanvas.images[i]);
		}
		assertEquals(12, SoundPlayer.sounds.length);
		for (int i = 0; i < 12; i++)
		{
			assertEquals("MThd", new String(SoundPlayer.sounds[i], 0, 4, "US-ASCII"));
		}
		// Scenes 1, 2, 3, 4, 5 and 7, at array positions 0, 1, 2, 3, 4 and 6, must each have an
		// image.
		final int[] drawnFromImage = { 0, 1, 2, 3, 4, 6 };
		for (int i = 0; i < drawnFromImage.length; i++)
		{
			assertNotNull("scene image " + (drawnFromImage[i] + 1), SceneRegistry.scenes[drawnFromImage[i]].image);
		}
		assertEquals("开始", GameDriver.commandLabel(1));
		assertEquals("退出", GameDriver.commandLabel(2));
	}
}
