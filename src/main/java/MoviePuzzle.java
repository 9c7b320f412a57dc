import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MoviePuzzle extends MIDlet {
	private PuzzleCanvas canvas;
	private Thread		  gameThread;
	private Display   display = Display.getDisplay(this);
	private boolean		  paused;
	
	public MoviePuzzle() {
		canvas = new PuzzleCanvas(this);
		paused = false;
		display.setCurrent(canvas);
		// The game loop thread starts here in the constructor, so it is already running before
		// startApp is first called.
		gameThread = new Thread(canvas);
		gameThread.start();
	}

	public void startApp() {
		// showNotify is replayed only when resuming after pauseApp; the first startApp skips it
		// because paused starts false.
		if (paused) canvas.showNotify();
		paused = false;
		// The canvas stays current from the constructor on. Setting it again while it is current
		// makes MicroEmulator send hideNotify after showNotify, which would pause the game again.
	}
	
	public void pauseApp() {
		paused = true;
		canvas.hideNotify();
	}
	
	public void destroyApp(boolean bUnconditional) {
		canvas.onHidden();
	}
	
	public void exit() {
		destroyApp(false);
		notifyDestroyed();
	}
}
