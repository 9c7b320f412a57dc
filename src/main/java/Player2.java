public class Player2 {
	private static int   mode;
	public static SoundPlayer engine;

	static int lastCode;
	
	public Player2(int m, int v) {
		switch (m) {
			case 2:
				engine = new SoundPlayer(v);
				break;
		}
		
		mode = m;
	}
	
	public boolean isReady() {
		// engine is only created when the mode is 2.
		return 2 == mode && engine.isMidiSupported();
	}
	
	public void setTables(byte[][] soundTable) {
		SoundPlayer.sounds = soundTable;
	}
	
	public void setCode(int bi, int si) {
		boolean flag = false;
		// Bits 20-23 pick the replay rule: 1 always plays, 0 or 2 play only a new code or one that
		// has finished, any other value never plays.
		int flg = (bi &0x00F00000)>>20;

		if (2 == mode) {
			flag = engine.isPlaying();
		}

		if (1 == flg
		|| 
			(2 == flg || 0 == flg) && (lastCode != bi || lastCode == bi && !flag)) {
			switch (mode) {
				case 2:
					engine.play(bi, si);
					break;

			}
			lastCode = bi;
		}	
	}
	
	public void tick() {
		switch (mode) {
			case 2:
				engine.stop();
				break;
		}
	}
	
	public void setLevel(int l, boolean b) {
		switch (mode) {
			case 2:
				engine.setVolume(l);
				break;

		}
	}
	
}
