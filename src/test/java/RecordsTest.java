/*
 * Checks what the game saves to record 1 of the store and what loadRecords restores from it. The
 * store must already exist, because it is opened with create set to false. The first test changes
 * the mute setting and a best time, lets the star key save them, and checks the record's size,
 * header and mute byte. It then overwrites the in-memory values and reloads them. The second test
 * breaks the header and checks that loading falls back to the defaults.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 12: settings and best times are saved in the record store MvPzl and read back at the next
 * start (loadRecords, which runGame calls).
 */
public class RecordsTest
{
	/**
	 * Reads record 1. The store is closed in the finally block even when getRecord throws.
	 */
	static byte[] record() throws Exception
	{
		final RecordStore store = RecordStore.openRecordStore("MvPzl", false);
		try
		{
			return store.getRecord(1);
		}
		finally
		{
			store.closeRecordStore();
		}
	}

	static void loadRecords() throws Exception
	{
		// Calls the game's private loadRecords method by reflection with no arguments.
		GameDriver.call(PuzzleCanvas.class, GameDriver.game, "loadRecords", new Class[0], new Object[0]);
	}

	@Test
	public void changesAreSavedAndReadBack() throws Exception
	{
		GameDriver.start();
		// `muted` is the opposite of the current mute value in vars[36], which is what the star
		// key is expected to switch it to.
		final int muted = 1 - PuzzleCanvas.vars[36];
		// 61000 ms is written into the best-time table before saving, so that finding it again
		// after the reload proves it was saved.
		GameDriver.bestTimes()[3][1] = 61000;
		GameDriver.press(Canvas.KEY_STAR);
		assertEquals(muted, PuzzleCanvas.vars[36]);
		final byte[] saved = record();
		assertEquals(128, saved.length);
		assertEquals('Y', saved[0]);
		assertEquals('j', saved[1]);
		assertEquals(muted, saved[4]);

		// Both values are overwritten before the reload, so the asserts below only pass if they
		// come back from the record.
		PuzzleCanvas.vars[36] = 1 - muted;
		GameDriver.bestTimes()[3][1] = -1;
		loadRecords();
		assertEquals(muted, PuzzleCanvas.vars[36]);
		assertEquals(61000, GameDriver.bestTimes()[3][1]);
	}

	@Test
	public void aRecordWithoutItsHeaderGivesTheDefaults() throws Exception
	{
		GameDriver.start();
		final byte[] saved = record();
		// With a wrong first header byte the record is not used, so even changing byte 6 to 30
		// gives the default volume of 50, a mute value of 0 and a best time of -1.
		saved[0] = 'X';
		saved[6] = 30;
		final RecordStore store = RecordStore.openRecordStore("MvPzl", false);
		store.setRecord(1, saved, 0, saved.length);
		store.closeRecordStore();
		GameDriver.bestTimes()[0][0] = 5000;
		loadRecords();
		assertEquals(50, PuzzleCanvas.vars[38]);
		assertEquals(0, PuzzleCanvas.vars[36]);
		assertEquals(-1, GameDriver.bestTimes()[0][0]);
	}
}
