/*
 * Test harness: start launches the MIDlet once and keeps its canvas, and every other helper acts
 * on that canvas directly and then polls the game's private statics by reflection until the game
 * loop has taken the input. Each input helper returns only after the loop has read it, plus a
 * short sleep for the screen to act, so a test can assert straight afterwards. The navigation
 * helpers build on each other: toLevelSelect goes through toMainMenu, which goes through start.
 * All waits share the 20-second limit of waitFor.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode inside the test JVM and drives the
 * running PuzzleCanvas with key presses, commands and taps. The game keeps its state in statics,
 * so each test class runs in its own JVM (Surefire reuseForks false).
 */
class GameDriver
{
	/**
	 * Values compared with PuzzleCanvas.vars[0] and vars[1] by waitForState.
	 */
	static final int TITLE = 1, MAIN_MENU = 2, LEVEL_SELECT = 3, PLAY = 4, PAUSE_MENU = 5, RESULT = 6,
			SETTINGS = 7, HELP = 8, HELP_TEXT = 9, DOWNLOAD = 10;

	static PuzzleCanvas game;

	/**
	 * Starts the MIDlet once per JVM and waits for the title screen.
	 */
	static PuzzleCanvas start() throws Exception
	{
		if (null == game)
		{
			// The memory record store keeps saved records from carrying over between runs, and the
			// system class loader lets the tests see the same statics the game uses.
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MoviePuzzle" });
			waitFor("the game loop", () -> null != Scene.engine);
			game = Scene.engine;
			waitForState(TITLE);
		}
		return game;
	}

	interface Condition
	{
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition condition) throws Exception
	{
		// Polls every 20 ms for up to 20 s; the timeout message includes vars[0] to show which
		// screen the game was stuck on.
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what + " (state " + PuzzleCanvas.vars[0] + ")");
			}
			Thread.sleep(20);
		}
	}

	static void waitForState(final int state) throws Exception
	{
		// Both vars[0] and vars[1] must hold the state before the frame check begins.
		waitFor("state " + state, () -> state == PuzzleCanvas.vars[0] && state == PuzzleCanvas.vars[1]);
		// A frame begun after that comes from the screen's run method, which has set up its rows
		// and cleared the input; play sets its soft keys right after that frame begins.
		final long seen = System.currentTimeMillis();
		waitFor("a frame of state " + state, () -> seen < (Long) get(PuzzleCanvas.class, null, "frameStart"));
		Thread.sleep(300);
	}

	static void waitForDialog(final int slot) throws Exception
	{
		waitFor("dialog " + slot, () -> slot == PuzzleCanvas.vars[11]);
		Thread.sleep(100);
	}

	/**
	 * A press and its release, then the game loop reads it and acts on it.
	 */
	static void press(int keyCode) throws Exception
	{
		game.keyPressed(keyCode);
		Thread.sleep(30);
		game.keyReleased(keyCode);
		awaitKeyRead();
	}

	static void awaitKeyRead() throws Exception
	{
		// Front equal to rear means the key buffer is empty, so the loop has taken every press;
		// equals is used because the fields come back boxed.
		waitFor("the game to read the key",
				() -> get(GameCanvas.class, null, "keyBufFront").equals(get(GameCanvas.class, null, "keyBufRear")));
		Thread.sleep(200);
	}

	static void action(int gameAction) throws Exception
	{
		// getKeyCode turns the game action into this device's key code, so keyPressed sees a real
		// key.
		press(game.getKeyCode(gameAction));
	}

	static void fire() throws Exception
	{
		action(Canvas.FIRE);
	}

	static void down() throws Exception
	{
		action(Canvas.DOWN);
	}

	/**
	 * The first (1) or second (2) command on the screen.
	 */
	static void command(int which) throws Exception
	{
		waitFor("the soft keys", () -> (Boolean) get(GameCanvas.class, null, "commandsEnabled"));
		// Calls commandAction directly with the stored soft key; which 1 is softKeys[0].
		game.commandAction(GameCanvas.softKeys[which - 1], game);
		awaitKeyRead();
	}

	static String commandLabel(int which)
	{
		return GameCanvas.softKeys[which - 1].getLabel();
	}

	static void tap(int x, int y) throws Exception
	{
		game.pointerPressed(x, y);
		game.pointerReleased(x, y);
		// each screen clears the pointer once it has acted on the tap
		waitFor("the game to read the tap", () -> 0 == GameCanvas.pointerX);
		// Because the wait looks for pointerX back at 0, a tap at x 0 could not be told apart from
		// one already read.
		Thread.sleep(200);
	}

	/**
	 * Moves the menu selection down to the row with this label and confirms it.
	 */
	static void choose(String label) throws Exception
	{
		// At most eight moves; if the label is not reached by then, fire still confirms whichever
		// row is selected.
		for (int i = 0; i < 8 && !label.equals(menuItems()[menu().getSelected()].label); i++)
		{
			down();
		}
		fire();
	}

	static void toMainMenu() throws Exception
	{
		start();
		fire();
		waitForState(MAIN_MENU);
	}

	static void toLevelSelect() throws Exception
	{
		toMainMenu();
		choose("开始游戏");
		waitForState(LEVEL_SELECT);
	}

	/**
	 * From level select: confirm down to the start row and start (start mode 0) or preview (1).
	 */
	static void startFromLevelSelect(int startMode) throws Exception
	{
		fire();
		// vars[12] is the level-select row, 0 to 2, and each fire here moves one row down.
		waitFor("the division row", () -> 1 == PuzzleCanvas.vars[12]);
		fire();
		waitFor("the start row", () -> 2 == PuzzleCanvas.vars[12]);
		if (1 == startMode)
		{
			// RIGHT on the start row switches from start to preview.
			action(Canvas.RIGHT);
		}
		fire();
		waitForState(PLAY);
	}

	static OptionMenu menu() throws Exception
	{
		return (OptionMenu) get(PuzzleCanvas.class, null, "menu");
	}

	static MenuItem[] menuItems() throws Exception
	{
		return (MenuItem[]) get(PuzzleCanvas.class, null, "menuItems");
	}

	static int[][] board() throws Exception
	{
		return (int[][]) get(PuzzleCanvas.class, null, "board");
	}

	static int[][] bestTimes() throws Exception
	{
		return (int[][]) get(PuzzleCanvas.class, null, "bestTimes");
	}

	static MoviePuzzle midlet()
	{
		return game.midlet;
	}

	/**
	 * The play cursor as drawPlayingBoard gets it: column << 8 | row.
	 */
	static int cursor()
	{
		// Example: column 2, row 1 is 0x201, that is 513.
		return GameCanvas.paintArgs[1];
	}

	static int selectionMode()
	{
		return GameCanvas.paintArgs[0];
	}

	/**
	 * Taps the cell until the cursor stands on it; the tap that finds it there confirms it.
	 */
	static void tapCell(int column, int row) throws Exception
	{
		// Cell centre from vars[9] and vars[10] as the board origin and vars[17] by vars[18] as
		// the cell size, with 6 more pixels down; origin 20, 30 and cells 60 by 50 put column 1,
		// row 2 at 110, 161.
		final int x = PuzzleCanvas.vars[9] + column * PuzzleCanvas.vars[17] + PuzzleCanvas.vars[17] / 2;
		final int y = PuzzleCanvas.vars[10] + 6 + row * PuzzleCanvas.vars[18] + PuzzleCanvas.vars[18] / 2;
		// Skips the first tap when the cursor already stands there, so exactly one confirming tap
		// lands.
		if (cursor() != (column << 8 | row))
		{
			tap(x, y);
		}
		tap(x, y);
	}

	static void swapCells(int column1, int row1, int column2, int row2) throws Exception
	{
		tapCell(column1, row1);
		tapCell(column2, row2);
	}

	/**
	 * Puts every piece in its place with single-cell swaps, as a player would.
	 */
	static void solveBoard() throws Exception
	{
		final int columns = PuzzleCanvas.vars[15];
		final int rows = PuzzleCanvas.vars[16];
		// Piece t belongs at column t % columns, row t / columns, and board is indexed
		// [column][row]; with 3 columns, piece 5 goes to column 2, row 1.
		for (int target = 0; target < columns * rows; target++)
		{
			// Read again for each target, since every swap changes the board.
			final int[][] board = board();
			if (board[target % columns][target / columns] == target)
			{
				continue;
			}
			// Earlier targets are already in place, so the piece is always found past target, and
			// at most columns x rows - 1 swaps are made.
			for (int i = 0; i < columns * rows; i++)
			{
				if (board[i % columns][i / columns] == target)
				{
					swapCells(i % columns, i / columns, target % columns, target / columns);
					break;
				}
			}
		}
	}

	static Object get(Class type, Object target, String name) throws Exception
	{
		final Field field = type.getDeclaredField(name);
		// Lets the tests read private fields; target is null for static ones.
		field.setAccessible(true);
		return field.get(target);
	}

	static Object call(Class type, Object target, String name, Class[] parameters, Object[] arguments) throws Exception
	{
		final Method method = type.getDeclaredMethod(name, parameters);
		// An exception thrown by the method comes back wrapped in InvocationTargetException.
		method.setAccessible(true);
		return method.invoke(target, arguments);
	}
}
