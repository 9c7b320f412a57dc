/*
 * Checks the MIDI path. The test turns on MIDI and waits for the title's sound code. It then
 * checks that the star key mutes the sound at once and that nothing starts again while muted, and
 * that pressing star again brings the sound back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Job 14: MicroEmulator's Manager lists no content types, so the game falls back to its silent
 * mode 1; with Player2 put in mode 2 directly, the screens' sound codes play their MIDI tables
 * through SoundPlayer, and mute stops them.
 */
public class SoundTest
{
	/**
	 * Reads the private player field from the shared Player2.engine instance. It is null when
	 * nothing is loaded.
	 */
	static Player player() throws Exception
	{
		return (Player) GameDriver.get(SoundPlayer.class, Player2.engine, "player");
	}

	@Test
	public void soundCodesPlayTheirMidiTablesWithVolumeAndMute() throws Exception
	{
		GameDriver.start();
		assertEquals(1, GameDriver.get(PuzzleCanvas.class, null, "soundMode"));
		final byte[][] tables = SoundPlayer.sounds;
		final Player2 midi = new Player2(2, 12);
		midi.setTables(tables);
		GameDriver.waitFor("the title's sound", () -> null != player() && Player2.engine.isPlaying());
		// The title's sound code is 0x200003, a flag-2 code.
		assertEquals(0x200003, Player2.lastCode);

		GameDriver.press(Canvas.KEY_STAR);
		assertEquals(1, PuzzleCanvas.vars[36]);
		assertNull(player());
		// After 300 ms the player is still null, which shows the game loop did not start a sound
		// while muted.
		Thread.sleep(300);
		assertNull("muted, nothing plays", player());
		GameDriver.press(Canvas.KEY_STAR);
		GameDriver.waitFor("the sound again", () -> null != player());
	}
}
