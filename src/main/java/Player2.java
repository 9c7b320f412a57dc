/**
 * Delegates to SoundPlayer only in mode 2; in any other mode every call does nothing and isReady
 * is false. mode, engine and lastCode are static, so the last-built instance sets them for all.
 */
public class Player2 {
	private static int   mode;
	public static SoundPlayer engine;

	static int lastCode;
	
	public Player2(int mode, int count) {
		switch (mode) {
			case 2:
				engine = new SoundPlayer(count);
				break;
		}
		
		Player2.mode = mode;
	}
	
	public boolean isReady() {
		return 2 == mode && engine.isMidiSupported();
	}
	
	public void setTables(byte[][] soundTable) {
		SoundPlayer.sounds = soundTable;
	}
	
	public void play(int code, int volume) {
		boolean playing = false;
		int replayRule = (code &0x00F00000)>>20;

		if (2 == mode) {
			playing = engine.isPlaying();
		}

		// Bits 20-23 of code select the rule. Rule 1 always plays; rules 0 and 2 play a new code,
		// or a repeated code that is no longer playing.
		if (1 == replayRule
		|| 
			(2 == replayRule || 0 == replayRule) && (lastCode != code || lastCode == code && !playing)) {
			switch (mode) {
				case 2:
					engine.play(code, volume);
					break;

			}
			lastCode = code;
		}	
	}
	
	public void stop() {
		switch (mode) {
			case 2:
				engine.stop();
				break;
		}
	}
	
	public void setVolume(int level, boolean on) {
		switch (mode) {
			case 2:
				engine.setVolume(level);
				break;

		}
	}
	
}
