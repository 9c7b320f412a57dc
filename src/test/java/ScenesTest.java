/*
 * Selects each animated picture in turn through vars[13] on level select and opens it in preview.
 * It records the scene's state and the board image's pixels, waits 700 ms and checks that
 * something has changed. It then goes back to level select for the next scene. System.err is
 * captured during the loop and restored in the finally block. The test fails if anything printed
 * contains "Exception" or if GameCanvas.isErr has been set.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Job 17: each of the eight animated pictures runs init, update and draw at the 170x122 play
 * size. The trial UI reaches only scene 1, so the test chooses each scene itself on the level
 * select screen, behind that check.
 */
public class ScenesTest
{
	/**
	 * The scene's fields, its particles' fields and the board's pixels, as text.
	 */
	static String describe(Object value) throws Exception
	{
		// Nulls, numbers, booleans and strings end the recursion as their plain text values.
		if (null == value || value instanceof Number || value instanceof Boolean || value instanceof String)
		{
			return String.valueOf(value);
		}
		final StringBuffer text = new StringBuffer();
		if (value.getClass().isArray())
		{
			for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++)
			{
				text.append(describe(java.lang.reflect.Array.get(value, i))).append(',');
			}
			return text.toString();
		}
		// An image is turned into its 170x122 pixels, read through getRGB with a scan length of
		// 170.
		if (value instanceof Image)
		{
			final int[] pixels = new int[170 * 122];
			((Image) value).getRGB(pixels, 0, 170, 0, 0, 170, 122);
			return describe(pixels);
		}
		// Objects of any other type give an empty string, so only scenes and particles are walked
		// field by field.
		if (!(value instanceof Scene || value instanceof Particle || value instanceof Particle2))
		{
			return "";
		}
		// Walks from the object's class up to Object, so fields declared in superclasses are
		// included. Final fields and fields of type Image are left out.
		for (Class type = value.getClass(); Object.class != type; type = type.getSuperclass())
		{
			final Field[] fields = type.getDeclaredFields();
			for (int i = 0; i < fields.length; i++)
			{
				if (!Modifier.isFinal(fields[i].getModifiers()) && Image.class != fields[i].getType())
				{
					fields[i].setAccessible(true);
					text.append(fields[i].getName()).append('=').append(describe(fields[i].get(value))).append(';');
				}
			}
		}
		return text.toString();
	}

	@Test
	public void everySceneAnimatesAtThePlaySize() throws Exception
	{
		GameDriver.toLevelSelect();
		final PrintStream err = System.err;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try
		{
			for (int scene = 0; scene < SceneRegistry.scenes.length; scene++)
			{
				// vars[13] is set while on level select, and startFromLevelSelect(1) then opens
				// that scene in preview.
				PuzzleCanvas.vars[13] = scene;
				GameDriver.startFromLevelSelect(1);
				assertEquals(170, Scene.width);
				assertEquals(122, Scene.height);
				final Object board = GameDriver.get(PuzzleCanvas.class, null, "boardImage");
				final String before = describe(SceneRegistry.scenes[scene]) + describe(board);
				Thread.sleep(700);
				// The scene's name is the failure message, so a scene that did not change is
				// named.
				assertFalse(SceneRegistry.scenes[scene].getName(),
						before.equals(describe(SceneRegistry.scenes[scene]) + describe(board)));
				GameDriver.command(2);
				GameDriver.waitForState(GameDriver.LEVEL_SELECT);
			}
		}
		finally
		{
			System.setErr(err);
		}
		assertFalse(printed.toString(), printed.toString().contains("Exception"));
		assertFalse(GameCanvas.isErr);
	}
}
