/*
 * The MIDlet is paused so the game loop plays nothing. Every change to SoundPlayer's player then
 * comes from this test's play and stop calls. A player object that is kept or replaced shows
 * whether a code was played again.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Player2's replay rule, bits 20-23 of a code: 1 always plays, 0 and 2 only a new code or one that
 * has finished, any other value never.
 */
public class SoundRulesTest
{
	@Test
	public void replayRuleFollowsTheCodesFlag() throws Exception
	{
		GameDriver.start();
		// the game loop waits while paused, and plays nothing
		GameDriver.midlet().pauseApp();
		final byte[][] tables = SoundPlayer.sounds;
		final Player2 midi = new Player2(2, 12);
		midi.setTables(tables);

		midi.play(0x200105, 50);
		// The code 0x200105 has flag 2.
		final Player first = SoundTest.player();
		assertTrue(Player2.engine.isPlaying());
		midi.play(0x200105, 50);
		assertSame("the same code is not replayed while it plays", first, SoundTest.player());
		midi.play(0x100105, 50);
		final Player second = SoundTest.player();
		assertNotSame("a new code plays", first, second);
		midi.play(0x100105, 50);
		// A flag-1 code replaces the player even when the same code is still playing.
		assertNotSame("flag 1 always plays", second, SoundTest.player());
		midi.play(0x300106, 50);
		// A flag-3 code is ignored, so lastCode still holds the earlier flag-1 code.
		assertEquals("flag 3 never plays", 0x100105, Player2.lastCode);

		midi.play(0x200105, 50);
		// After stop, nothing is playing and the player is null, so the same flag-2 code counts as
		// finished and plays again.
		midi.stop();
		assertFalse(Player2.engine.isPlaying());
		assertNull(SoundTest.player());
		midi.play(0x200105, 50);
		assertNotNull("a finished code plays again", SoundTest.player());

		try
		{
			// Its low byte is 0x0c, which is 12, one past the twelve tables, so play throws
			// ArrayIndexOutOfBoundsException.
			midi.play(0x10010c, 50);
			fail("a code past the table");
		}
		catch (ArrayIndexOutOfBoundsException expected)
		{
		}
	}
}
