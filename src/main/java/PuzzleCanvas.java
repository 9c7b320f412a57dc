/*
 * Runs a picture-swap puzzle game: runGame loads the saved records and the resources, then loops
 * on the screen state in vars[0] and calls one blocking run* method per screen until quit is set.
 * Each run* loop polls input through handleFrameInput and beginFrame, acts on pressedAction,
 * keyAction and pointerX/pointerY, and ends the frame with renderFrame. paintScreen then draws
 * through the draw* method chosen by vars[4]. The screens share state through the static vars and
 * flags arrays, the board and bestTimes tables and the timer fields. A run* method usually ends by
 * calling setNextState and returning, and the main loop applies the change with setState.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The draw methods read paintScreen's x, y, w and h as the four values their run loop last passed
 * to renderFrame. So each screen gives those parameters its own meaning, such as a strip offset, a
 * layer mask or a packed cursor.
 */
class PuzzleCanvas extends GameCanvas
{
	/**
	 * Frames left for drawBlockedNotice to show its box. Level select sets it to 10 when a
	 * disabled choice is picked, and each paint of the select screen counts it down by one.
	 */
	private int toastTimer = 0;
	/**
	 * Soft keys for runDownloadScreen: okCommand and homeCommand under the text page,
	 * downloadCommand and firstPageCommand under the two-choice page.
	 */
	private Command okCommand = new Command("确定",Command.SCREEN,1);
	private Command homeCommand = new Command("首页",Command.SCREEN,1);
	private Command downloadCommand = new Command("下载",Command.SCREEN,1);
	private Command firstPageCommand = new Command("首页",Command.SCREEN,1);

	/**
	 * stage is the step of runDownloadScreen (0 set keys, 1 text page, 2 switch keys, 3 choice
	 * page) and phase is the step of drawTrialScreen. runDownloadScreen moves both forward
	 * together and zeroes both when back leaves the screen, so the next visit starts from the text
	 * page.
	 */
	private int stage = 0;
	private int phase = 0;
	private final int loadingDelay = 10;
	/**
	 * Which of the two download choices is chosen, 0 or 1. drawTrialScreen swaps the image pair
	 * and moves the cursor by 40 pixels to match, and runDownloadScreen picks the request string
	 * from it.
	 */
	public int selected = 0;
	public Image cursorImage    = null;
	public final int MARGIN     = 40;
	public int cursorBlink      = 0;
	/**
	 * The cursor cell sits left of the first choice image at (50, 50). drawCursor adds 0 or 40 to
	 * cursorY to reach the second image at y 90.
	 */
	public int  cursorX         = 30;
	public int  cursorY         = 51;
	public int cursorWidth      = 18;
	public int cursorHeight     = 18;
	public Image fontImageOne = null;
	public Image fontImageTwo = null;
	public Image fontImageThree = null;
	public Image fontImageFour = null;
	public final int fieldWidth  = 40;
	public final int fieldHeight = 50;
	public final int fieldMargin = 50;
	/**
	 * runDownloadScreen loops while this is true. Back sets it false, and the method sets it true
	 * again on the way out so a later visit loops again.
	 */
	public boolean running = true;
	/**
	 * Counts paints of the splash in paint mode -5. runGame sets it to 1 before its next repaint,
	 * so that paint reaches zero and shows the logo page.
	 */
	int splashFrames = 10;
	Image splashImage = null;
	Image logoImage = null;
	Image brandImage = null;
	MoviePuzzle midlet = null;

	/**
	 * pressedAction is the action of the key pressed this frame and keyAction that of a held or
	 * repeating key, both set by updateInput. Tap handlers also write pressedAction, for example
	 * 3, to act as a confirm key.
	 */
	static int pressedAction;
	static int keyAction;
	/**
	 * Shared registers: 0 current and 1 requested screen state, 2 soft-key refresh step, 3 and 6
	 * frame counters for blinking, 4 paint mode and 5 its paint phase (0 means full repaint), 7
	 * and 8 screen centre, 9 and 10 board origin, 11 open dialog slot, 12 level-select focus row,
	 * 13 scene, 14 division, 15 and 16 grid columns and rows, 17 and 18 cell size, 19 to 27 the
	 * colour fade, 28 swap mode, 29 last finish time, 30 and 32 to 35 the last swap, 36 mute, 37
	 * sound setting, 38 and 39 the two volumes.
	 */
	static int[] vars = new int[40];
	/**
	 * Shared switches: 0 feedback on, 1 vibration on, 2 redraw request, 5 resume pending, 6 paused
	 * by the system, 7 game in progress, 8 pause overlay shown, 9 board playable (false while
	 * previewing or after solving), 10 solved, 11 new best time, 12 undo and 13 redo available, 14
	 * one extra full repaint after resume.
	 */
	static boolean[] flags = new boolean[15];
	static Font font;
	static int fontHeight;
	/**
	 * Filled in order from the image resource: 0 large glyphs, 1 small digits, 2 the picture
	 * beside the timer, 3 the icon sheet cut by SpriteTable.iconRects, 4 the title image and 5 the
	 * 24-pixel cursor frames that also go to the menu.
	 */
	static Image[] images = new Image[7];
	private static FeedbackController feedback;
	private static OptionMenu menu;
	private static MenuItem[] menuItems = new MenuItem[7];
	private static int soundMode;
	private static Player2 soundManager;
	private static Command   blankLeftCommand 	= new Command(" ",    Command.SCREEN,1);
	private static Command   blankRightCommand 	= new Command(" ",    Command.SCREEN,1);
	private static Command   startCommand 		= new Command("开始",  Command.SCREEN,1);
	private static Command   exitCommand 		= new Command("退出",  Command.SCREEN,1);
	private static Command   selectCommand 		= new Command("选择",  Command.SCREEN,1);
	private static Command   backCommand 		= new Command("返回",  Command.SCREEN,1);
	private static Command   nextCommand 		= new Command("下一步",Command.SCREEN,1);
	private static Command   menuCommand 		= new Command("菜单",  Command.SCREEN,1);
	private static Command   pauseCommand 		= new Command("暂停",  Command.SCREEN,1);
	private static Command   continueCommand 	= new Command("继续",  Command.SCREEN,1);
	private static Command   homePageCommand 	= new Command("首页",  Command.SCREEN,1);
	private static Command   yesCommand 		= new Command("是",    Command.SCREEN,1);
	private static Command   noCommand 			= new Command("否",    Command.SCREEN,1);
	private static Command   startGameCommand 	= new Command("开始",  Command.SCREEN,1);
	private static Command   verticalCommand 	= new Command("纵列",  Command.SCREEN,1);
	private static Command   horizontalCommand 	= new Command("橫列",  Command.SCREEN,1);
	private static Command   blockCommand 		= new Command("方块",  Command.SCREEN,1);
	private static Command   cancelCommand 		= new Command("取消",  Command.SCREEN,1);
	private static String dialogMessage;
	private static String dialogSubMessage;
	private static Image boardImage;
	private static Image stripImage;
	private static Graphics boardGraphics;
	private static Graphics stripGraphics;
	/**
	 * board[x][y] holds the piece shown in column x, row y. Piece k comes from column k % vars[15]
	 * and row k / vars[15] of boardImage, so the picture is whole when board[x][y] equals y *
	 * vars[15] + x. Only the first vars[15] by vars[16] cells are used, at most 6 by 6.
	 */
	private static int[][] board = new int[6][6];
	/**
	 * Best finish time in milliseconds per scene and division, or -1 when there is none. It is
	 * created in runGame before loadRecords fills it, and saveRecords writes it back after every
	 * change.
	 */
	private static int[][] bestTimes;
	private static int helpTopic;
	/**
	 * Horizontal offset of the scrolling strips. Each menu frame subtracts 6, and it wraps to 0
	 * once it reaches minus the strip width, so it stays between minus the width and 0.
	 */
	private static int scrollX;
	private static int titleScene;
	/**
	 * frameInterval is the target frame length of 60 ms. frameStart is stamped by beginFrame, and
	 * waitFrame sleeps for what is left, held in frameWait.
	 */
	private static int frameInterval;
	private static long frameStart;
	private static long frameWait;
	/**
	 * Set when an exit dialog is confirmed. The main loop in runGame then ends, stops the sound
	 * and exits the MIDlet.
	 */
	private static boolean quit = false;
	boolean paused = false;
	static int scrollThumbTop = 0;
	static int scrollThumbBottom = 0;
	static boolean timerRunning;
	/**
	 * timerStart is when the current running stretch began and elapsedMillis is the sum of the
	 * finished stretches. getElapsedMillis adds the two while timerRunning is true.
	 */
	private static long timerStart;
	private static long elapsedMillis;
	private static long scoreBase;
	public long score = 0;
	public boolean vibrating = false;

	// Notice shown when a disabled function is touched
	public void drawBlockedNotice(Graphics g)
	{
		// Draws for as long as toastTimer is positive. The clip is reset to the full 240 by 240
		// area first, because the select screen may have left a narrow clip.
		if(toastTimer>0)
		{
			g.setClip(0,0,240,240);
			g.setColor(0xffffff);
			g.fillRect(20,40,200,26);
			g.setColor(0x000000);
			g.drawRect(20,40,200,26);
			g.setColor(255,0,0);
			g.drawString("其它功能已屏蔽", 240/2,40+2, Graphics.HCENTER | Graphics.TOP);
			toastTimer--;
		}
	}

	/**
	 * Reached through state 10, which runMainMenu sets directly with setState and setSubState(10),
	 * so paintScreen draws drawTrialScreen alongside this loop. The loop repaints with repaintNow
	 * and has no waitFrame, so no frame delay paces it.
	 */
	public void runDownloadScreen() throws Exception
	{
		while(running)
		{
			beginFrame();
			switch(stage)
			{
				case 0:
					stopSound();
					setSoftKeys(okCommand,homeCommand,true);
					clearKeyAndPointer();
					stage++;
					break;
				case 1:
					// Taps on the text page are dropped so that they cannot reach the hit test of
					// the choice page.
					pointerY = 0;
					pointerX = 0;
					if(pressedAction == 2)
					{
						// Back returns to the title screen (state 1). Clearing running ends the
						// loop, and zeroing stage and phase resets both screens for the next
						// visit.
						setNextState(1);
						running = false;
						stage = 0;
						phase = 0;
					}
					else if(pressedAction == 3 ||pressedAction == 1)
					{
						// Confirm moves both counters on. Phase 2 makes drawTrialScreen load the
						// choice images once and then draw the choice page.
						stage++;
						phase++;
					}
					break;
				case 2:
					setSoftKeys(downloadCommand,firstPageCommand,true);
					stage++;
					break;
				case 3:
					//下载在线游戏，首页
					if(pointerY != 0)
					{
						// Tapping an unselected item selects it, and tapping the selected one
						// confirms it through pressedAction 3.
						if(pointerX >= 50 && pointerX <= 168)
						{
							// The hit boxes match the images drawn at y 50 and y 90 from x 50.
							// Example: a tap at (100, 95) with selected 0 switches selected to 1,
							// and a second tap there confirms.
							if( pointerY >= 50 && pointerY <= 70 )
							{
								if(selected == 0)
								{
									pressedAction= 3;
								}
								else
								{
									selected = 0;
								}
							}
							else if( pointerY >= 90 && pointerY <= 110 )
							{
								if(selected == 1)
								{
									pressedAction= 3;
								}
								else
								{
									selected =1;
								}
							}
						}
						pointerY = 0;
						pointerX = 0;
					}
					if(pressedAction == 2)
					{
						setNextState(1);
						running = false;
						stage = 0;
						phase = 0;
					}
					else if(pressedAction == 3 ||pressedAction == 1)
					{
						if(selected == 0)
						{
							try
							{
								// Whatever platformRequest returns, both outcomes call midlet.exit
								// and then sleep 6 seconds. An exception skips both and leaves the
								// loop running.
								if(midlet.platformRequest("http://download.example/Game/Game.jsp?companyID=publisher&gameID=moviepuzzle&mobileType=E680"))
								{
									midlet.exit();
									sleepMillis( 6000 );
								}
								else
								{
									midlet.exit();
									sleepMillis( 6000 );
								}
							}catch(Exception e)
							{
							}
						}
						else
						{
							try
							{
								if(midlet.platformRequest("http://download.example/Game/Game.jsp?companyID=publisher&gameID=moviepuzzle&mobileType=E680&redirectType=1"))
								{
									midlet.exit();
									sleepMillis( 6000 );
								}
								else
								{
									midlet.exit();
									sleepMillis( 6000 );
								}
							}catch(Exception e)
							{
							}
						}
					}
					else if(pressedAction == 6)
					{
						if(selected == 0)
						{
							selected = 1;
						}
						else
						{
							selected = 0;
						}
					}
					else if(pressedAction == 7)
					{
						if(selected == 0)
						{
							selected = 1;
						}
						else
						{
							selected = 0;
						}
					}
					break;
				default: break;
			}
			repaintNow();
		}
		running = true;
	}

	/**
	 * Loads the splash at once and sets paint mode -5, so paintScreen can show the splash before
	 * runGame starts. A failed load is retried by paintScreen.
	 */
	PuzzleCanvas(MoviePuzzle m)
	{
		midlet = m;
		try
		{
			splashImage = Image.createImage("/splash_1_2.png");
		}
		catch(Exception ex)
		{
			System.out.println("load map error!");
		}
		vars[4] =-5;
	}

	public void drawTrialScreen(Graphics g)
	{
		// Phase 0 falls through to phase 1, so the text shows on the first paint. Phase 2 paints
		// nothing that frame while it loads the five images, skipping the load if cursorImage
		// already exists. Phase 3 draws the choices.
		switch(phase)
		{
			case 0:
				phase++;
			case 1:
				drawTrialEndText(g);
			break;
			case 2:
				if(cursorImage == null)
				{
					try
					{
						cursorImage       = Image.createImage("/Probation/pecott.png");
						fontImageOne        = Image.createImage("/Probation/font1.png");
						fontImageTwo        = Image.createImage("/Probation/font2.png");
						fontImageThree        = Image.createImage("/Probation/font3.png");
						fontImageFour        = Image.createImage("/Probation/font4.png");
					}
					catch(Exception ex)
					{
						System.out.println("load map error!");
					}
				}
				phase++;
			break;
			case 3:
				g.setClip(0, 0, 240, 240);
				g.setColor(0x8080ff);
				g.fillRect(0, 0, 240, 240);
				// The chosen row is marked by drawing a different image pair and the blinking
				// cursor beside the chosen image.
				if(selected == 0)
				{
					g.drawImage(fontImageOne,50,50,Graphics.TOP|Graphics.LEFT);
					g.drawImage(fontImageFour,50,90,Graphics.TOP|Graphics.LEFT );
					drawCursor(g,0);
				}
				else
				{
					g.drawImage(fontImageTwo,50,50,Graphics.TOP|Graphics.LEFT );
					g.drawImage(fontImageThree,50,90,Graphics.TOP|Graphics.LEFT );
					drawCursor(g,40);
				}
				break;
			default:
				break;
		}
	}

	// Blinking cursor: shows one of the two frames of the cursor image
	public void drawCursor(Graphics g, int offset)
	{
		// cursorImage holds two cursorWidth frames side by side, and the clip shows one cell. Calls
		// 1 to 20 show the left frame. Calls 21 to 40 shift the image left by cursorWidth to show
		// the right one. The 41st call resets the count and still shows the right frame.
		if(cursorBlink < 20)
		{
			cursorBlink++;
			g.setClip(cursorX, cursorY + offset, cursorWidth, cursorHeight);
			g.drawImage(cursorImage, cursorX, cursorY + offset, Graphics.TOP | Graphics.LEFT);
		}
		else if(cursorBlink < 40)
		{
			cursorBlink ++;
			g.setClip(cursorX, cursorY + offset, cursorWidth, cursorHeight);
			g.drawImage(cursorImage, cursorX - cursorWidth, cursorY + offset, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			cursorBlink = 0;
			g.setClip(cursorX, cursorY + offset, cursorWidth, cursorHeight);
			g.drawImage(cursorImage, cursorX - cursorWidth, cursorY + offset, Graphics.TOP | Graphics.LEFT );
		}
	}

	public void drawTrialEndText( Graphics g )
	{
		g.setClip(0, 0, 240, 240);
		g.setColor(0x8080ff);
		g.fillRect(0, 0, 240, 240);
		g.setColor(0xff0000);
		g.setColor(0x000000);
		g.drawString("评测版结束，完整版", 240/2, 40, Graphics.HCENTER | Graphics.TOP);
		g.drawString("将拥有更多丰富内容", 240/2, 40+30, Graphics.HCENTER | Graphics.TOP);
		g.drawString("。如需继续使用请下", 240/2, 40+60, Graphics.HCENTER | Graphics.TOP);
		g.drawString("载完整版持续体验！", 240/2, 40+90, Graphics.HCENTER | Graphics.TOP);
	}

	public void onResume()
	{
		// Only a system pause that did not happen under the pause overlay is turned into a
		// resume-pending flag. handleFrameInput then raises the overlay. flags[14] asks
		// paintScreen for one full repaint while the overlay shows.
		if (false == flags[8] && true == flags[6])
		{
			flags[6] = false;
			flags[5] = true;
		}
		paused = false;
		flags[14] = true;
	}

	public void onPause()
	{
		// Acts only on the first pause. flags[6] makes handleFrameInput wait in its sleep loop,
		// and the game timer and sound stop until the player leaves the overlay.
		if (false == flags[8] && false == flags[6])
		{
			flags[6] = true;
			paused = true;
			pauseTimer();
			stopSound();
		}
	}

	private void loadResources() throws Exception
	{
		// step counts the loaded blocks from 1 to 19, the 7 images plus the 12 sound tables. Each
		// is passed with the total 19 to setPaintArgs, and paint mode 0 hands those values to
		// ProgressBar.paint as x and y.
		int step = 1;
		byte[] chunk = new byte[5 * 1024];
		int minDuration = 1000;
		InputStream is;
		long before = System.currentTimeMillis();
		try
		{
			is = getClass().getResourceAsStream("/res.jah");
			// A failed read jumps to the catch and leaves the remaining images null, and the sound
			// stream is still tried afterwards.
			for (int i = 0; i < 7; i++)
			{
				images[i] = GraphicsUtil.readImage(is, chunk);
				setPaintArgs(step++, 19, 0, 0);
				repaintNow();
			}
			is.close();
			is = null;
			System.gc();
		}
		catch (Exception e)
		{
			// Nothing to do
		}
		initSound();
		try
		{
			is = getClass().getResourceAsStream("/sound.jah");
			byte[][] tmp = new byte[12][];
			for (int i = 0; i < 12; i++)
			{
				tmp[i] = GraphicsUtil.readBytes(is, chunk);
				setPaintArgs(step++, 19, 0, 0);
				repaintNow();
			}
			initSoundData(tmp);
			is.close();
			is = null;
			System.gc();
		}
		catch (Exception e)
		{
			// Nothing to do
		}
		// Scene i is loaded from the resource named by its 1-based number, so scenes[0] gets "/1".
		// Each scene fails on its own without stopping the others.
		for (int i = SceneRegistry.scenes.length; 0 < i; i--)
		{
			try
			{
				SceneRegistry.scenes[i-1].image = Image.createImage("/" + i);
			}
			catch (Exception e)
			{
				// Nothing to do
			}
		}
		// Adds 1.5 seconds when sound is not muted or the volume is above zero.
		if(vars[36] == 0 || vars[38]>0)
		{
			sleepMillis(1500);
		}
		// Keeps the loading screen up for at least minDuration. Example: if loading took 300 ms,
		// fillETA is 700 and the thread sleeps 700 ms. The clamp caps the wait at 1000 ms if the
		// clock moved backwards.
		long fillETA = before + minDuration - System.currentTimeMillis();
		if (0 < fillETA)
		{
			if (minDuration < fillETA)
			{
				fillETA = minDuration;
			}
			sleepMillis(fillETA);
		}
		chunk = null;
		System.gc();
	}

	/**
	 * Draws a 1-pixel outline with cut corners: straight edges inset 2 pixels from each corner,
	 * plus one diagonal pixel per corner. Example w 20: w_ is 17, the top edge runs from x+2 to
	 * x+17 and the right edge sits at x+19. When selected, it adds a white top and left edge, an
	 * orange bottom and right edge and a filled inside.
	 */
	private static void drawSlot(Graphics g, int x, int y, int w, int h, boolean selected)
	{
		int w_ = w - 3;
		int h_ = h - 3;
		g.setColor(0x2349);
		GraphicsUtil.fillRect(g, x + 2, y,         w_ - 1, 1);
		GraphicsUtil.fillRect(g, x + 2, y + h_ + 2, w_ - 1, 1);
		GraphicsUtil.fillRect(g, x,     y + 2,   1, h_ - 1);
		GraphicsUtil.fillRect(g, x + w_ + 2, y + 2, 1, h_ - 1);
		GraphicsUtil.fillRect(g, x + 1, y + 1, 1, 1);
		GraphicsUtil.fillRect(g, x + 1, y + h_ + 1, 1, 1);
		GraphicsUtil.fillRect(g, x + w_ + 1, y + 1, 1, 1);
		GraphicsUtil.fillRect(g, x + w_ + 1, y + h_ + 1, 1, 1);
		if (true == selected)
		{
			g.setColor(0xffffff);
			GraphicsUtil.fillRect(g, x + 2, y + 1,     w_ - 1, 1);
			GraphicsUtil.fillRect(g, x + 1, y + 2,   1, h_ - 1);
			g.setColor(0xffa070);
			GraphicsUtil.fillRect(g, x + 2, y + h_ + 1, w_ - 1, 1);
			GraphicsUtil.fillRect(g, x + w_ + 1, y + 2, 1, h_ - 1);
			g.setColor(0xffe090);
			GraphicsUtil.fillRect(g, x + 2, y + 2,     w_ - 1, h_ - 1);
		}
	}

	// Maps raw key codes to the game's action codes
	protected void updateInput(int id, int state)
	{
		// pressedAction comes from pressedKey and keyAction from repeatedKey. Both are cleared
		// first, so an unmapped code means no action. On the screens, pressedAction 1 and 3 confirm,
		// 2 goes back, 6 and 7 step through menus and 8 toggles mute. Values 10 to 14 come only
		// through pressedAction.
		super.updateInput(id,state);
		pressedAction = 0;
		keyAction = 0;
		switch(pressedKey)
		{
			case 1:
				pressedAction = 10;
				break;
			case 2:
				pressedAction = 11;
				break;
			case 3:
			case 16:
				pressedAction = 6;
				break;
			case 4:
				pressedAction = 12;
				break;
			case 5:
			case 14:
				pressedAction = 4;
				break;
			case 6:
			case 13:
			case 20:
				pressedAction = 3;
				break;
			case 7:
			case 15:
				pressedAction = 5;
				break;
			case 8:
				pressedAction = 13;
				break;
			case 9:
			case 17:
				pressedAction = 7;
				break;
			case 10:
				pressedAction = 14;
				break;
			case 11:
				pressedAction = 8;
				break;
			case 12:
				pressedAction = 9;
				break;
			case 18:
				pressedAction = 1;
				break;
			case 19:
				pressedAction = 2;
				break;
			default:
				break;
		}

		// Holding a key repeats only the movement, confirm, back and the 8 and 9 actions. Pressed
		// codes 1, 2, 4, 8 and 10 have no repeat entry.
		switch(repeatedKey)
		{
			case 3:
			case 16:
				keyAction = 6;
				break;
			case 5:
			case 14:
				keyAction = 4;
				break;
			case 6:
			case 13:
			case 20:
				keyAction = 3;
				break;
			case 7:
			case 15:
				keyAction = 5;
				break;
			case 9:
			case 17:
				keyAction = 7;
				break;
			case 11:
				keyAction = 8;
				break;
			case 12:
				keyAction = 9;
				break;
			case 18:
				keyAction = 1;
				break;
			case 19:
				keyAction = 2;
				break;
			default:
				break;
		}
	}

	public void runGame() throws Exception
	{
		// Order matters here: the splash stays up (paint mode -5) while the static layout is set,
		// bestTimes is created before loadRecords fills it, and Scene.engine and Scene.graphics
		// are set before any scene is initialised.
		feedback = new FeedbackController(midlet);
		setSubState(-5);
		repaint();
		setState(0);
		ProgressBar.init(screenWidth, screenHeight, midlet);
		ProgressBar.markDirty();
		font = fontLarge;
		fontHeight = font.getHeight();
		frameInterval = 60;
		// vars[9] is the centre minus 85, so the 170-pixel board area is centred, with its top at
		// vars[10] = 50.
		vars[7] = screenWidth / 2;
		vars[8] = screenHeight / 2;
		vars[9] = vars[7] - 85;
		vars[10] = 50;
		bestTimes = new int[SceneRegistry.scenes.length][3];
		for (int i = SceneRegistry.scenes.length - 1; 0 <= i; i--)
		{
			bestTimes[i][0] = -1;
			bestTimes[i][1] = -1;
			bestTimes[i][2] = -1;
		}
		// boardImage is the 170 by 122 drawing surface that scenes paint into. stripImage holds
		// six icons, each followed by a 10-pixel gap.
		boardImage = Image.createImage(screenWidth, 122);
		boardGraphics = boardImage.getGraphics();
		final int stripW = (SpriteTable.iconRects[0][2] + 10) * 6;
		final short stripH = SpriteTable.iconRects[0][3];
		stripImage = Image.createImage(stripW, stripH);
		stripGraphics = stripImage.getGraphics();
		Scene.engine = this;
		Scene.graphics = boardGraphics;
		loadRecords();
		// Keeps the splash for 2.2 seconds. Setting splashFrames to 1 then makes the next paint
		// show the logo page and switch to paint mode 0, the progress bar that loadResources
		// updates.
		sleepMillis(2200);
		if (null != feedback)
		{
			feedback.setEnabled(flags[0]);
		}
		splashFrames = 1;
		repaintNow();
		loadResources();
		stripGraphics.setColor(0);
		stripGraphics.fillRect(0, 0, stripW, stripH);
		// Example: if the icon is 20 wide, stripW is 180, x runs from 5 down to 0, and icons are
		// drawn at 150, 120, and so on down to 0.
		for (int x = stripW / (SpriteTable.iconRects[0][2] + 10) - 1; 0 <= x; x--)
		{
			GraphicsUtil.drawTile(stripGraphics, x * (SpriteTable.iconRects[0][2] + 10), 0, images[3], SpriteTable.iconRects, 0);
		}
		for (int i = 0; i < menuItems.length; i++)
		{
			menuItems[i] = new MenuItem();
		}
		// The menu is built only after loadResources, because it takes images[5].
		menu = new OptionMenu(menuItems, images[5], screenWidth, screenHeight, SpriteTable.iconRects[0][3]);
		flags[5] = false;
		setNextState(1);

		while (!quit)
		{
			// A run method asks for a new screen with setNextState and returns. This applies it
			// with setState, which also resets the frame counters and input. runMainMenu's
			// download choice calls setState itself, so both values are already 10 when this check
			// runs.
			if (vars[0] != vars[1])
			{
				setState(vars[1]);
			}
			switch (vars[0])
			{
				case 1: runTitle(); break;
				case 2: runMainMenu(); break;
				case 3: runLevelSelect(); break;
				case 4: runPlayingScreen(); break;
				case 5: runPauseMenu(); break;
				case 6: runResultScreen(); break;
				case 7: runSettingsScreen(); break;
				case 8: runHelpScreen(); break;
				case 9: runHelpTextScreen(); break;
				case 10: runDownloadScreen(); break;
				default: break;
			}
			System.gc();
		}
		stopSound();
		midlet.exit();
	}

	public void paintScreen(Graphics g, int x, int y, int w, int h)
	{
		// In paint mode -5 the splash is painted even when the main block below is skipped, and
		// the load is retried if the constructor failed.
		if(vars[4] ==-5)
		{
			if(splashImage != null)
			{
				g.drawImage(splashImage,120,120,Graphics.HCENTER|Graphics.VCENTER);
			}
			else
			{
				try
				{
					splashImage = Image.createImage("/splash_1_2.png");
				}
				catch(Exception ex)
				{
					System.out.println("load map error!");
				}
			}
			if(splashImage != null)
			{
				g.setColor(0xffffff);
				g.fillRect(0,0, 240,320);
				g.drawImage(splashImage,120,120,Graphics.HCENTER|Graphics.VCENTER);
			}
		}
		// Nothing is painted while a state change is pending, so a draw method never sees the next
		// screen's values. requestRedraw's flag resets the paint phase and the blink counter, so
		// every draw method takes its full-paint path once.
		if (true == repainting && vars[0] == vars[1])
		{
			if (true == flags[2])
			{
				vars[5] = 0;
				vars[6] = 0;
			}
			if (0 == vars[5])
			{
				started = true;
			}
			g.setFont(font);
			switch (vars[4])
			{
				case -5:
					if(splashImage != null)
					{
						g.drawImage(splashImage,120,120,Graphics.HCENTER|Graphics.VCENTER);
					}
					else
					{
						try
						{
							splashImage = Image.createImage("/splash_1_2.png");
						}
						catch(Exception ex)
						{
							System.out.println("load map error!");
						}
					}
					if(splashImage != null)
					{
						g.drawImage(splashImage,120,120,Graphics.HCENTER|Graphics.VCENTER);
					}
					// The logo page is painted once, when splashFrames reaches zero. Both images
					// are dropped after drawing, and setSubState(0) moves to the progress bar.
					splashFrames--;
					if(splashFrames == 0)
					{
						if(logoImage == null)
						{
							try
							{
								logoImage = Image.createImage("/100logo.png");
							}
							catch(Exception ex)
							{
								System.out.println("load map error!");
							}
						}
						if(brandImage == null)
						{
							try
							{
								brandImage = Image.createImage("/g-modeRogo.png");
							}
							catch(Exception ex)
							{
								System.out.println("load map2 error!");
							}
						}
						g.setColor(0xffffff);
						g.fillRect(0,0, 240,320);
						if(logoImage != null)
						{
							g.drawImage(logoImage,5,5,Graphics.TOP |Graphics.LEFT);
							logoImage = null;
						}
						if(brandImage != null)
						{
							g.drawImage(brandImage,64,120,Graphics.TOP |Graphics.LEFT);
							brandImage = null;
						}
						setSubState(0);
						splashImage = null;
					}
					break;
				case 0: ProgressBar.paint(g, x, y); break;
				case 1: drawIntroScreen(g, x, y, w, h); break;
				case 2: drawMenuBackground(g, x, y); break;
				case 3: drawSelectScreen(g, x, y, w, h); drawBlockedNotice(g); break;
				case 4: drawPlayingBoard(g, x, y, w, h); break;
				case 5: drawResultScreen(g, x, y, w, h); break;
				case 10: drawTrialScreen(g); break;
				default: break;
			}
			// confirmDialog sets vars[11] to its slot, so the dialog is drawn over whichever
			// screen is active until a yes or no answer clears it.
			if (0 != vars[11])
			{
				drawDialog(g, scrollX, stripImage.getWidth());
			}
			if (true == flags[8])
			{
				// On the playing screen only a text-sized box behind the label is cleared, and
				// elsewhere the whole screen goes black. The label blinks in steps of 8 frames:
				// vars[6] from 0 to 7 shows it and from 8 to 15 hides it.
				int w_ = font.stringWidth("暂停") + 8;
				int y_ = vars[8] - fontHeight / 2;
				if (4 == vars[4])
				{
					GraphicsUtil.fillAreaColor(g, vars[7] - w_ / 2, y_ - 2, w_, fontHeight, 0);
				}
				else
				{
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
				}
				if (0 == vars[6] / 8 % 2)
				{
					GraphicsUtil.drawTextShadow(g, "暂停", y_ + 2, 0xffffff, 0x404040);
				}
			}
			flags[2] = false;
			// Adds one before the mask, because + binds tighter than &. At Integer.MAX_VALUE the
			// sum wraps negative and the mask turns it into 0, so the counter never goes below
			// zero.
			vars[6] = vars[6] + 1 & Integer.MAX_VALUE;
			// The resume repaint asked for by onResume happens once, by zeroing the paint phase on
			// the first overlay paint after it.
			if (true == flags[8] && true == flags[14])
			{
				flags[14] = false;
				vars[5] = 0;
			}
		}
	}

	void setPaintArgs(int x, int y, int w, int h)
	{
		paintArgs[0] = x;
		paintArgs[1] = y;
		paintArgs[2] = w;
		paintArgs[3] = h;
	}

	/**
	 * Stamps the start of the frame for waitFrame and polls the keys into pressedAction and
	 * keyAction. Every loop calls it once per pass.
	 */
	void beginFrame() throws Exception
	{
		frameStart = System.currentTimeMillis();
		updateInput(5, 2);
	}

	void renderFrame(int x, int y, int w, int h) throws Exception
	{
		setPaintArgs(x, y, w, h);
		waitFrame();
	}

	/**
	 * Repaints, then sleeps for the rest of the frame. Example: the frame started at t and the
	 * repaint finished at t+25, so frameWait is 35 and the thread sleeps 35 ms. A value above 60
	 * is cut to 60.
	 */
	void waitFrame() throws Exception
	{
		Thread.yield();
		repaintNow();
		frameWait = frameStart + frameInterval - System.currentTimeMillis();
		if (0 < frameWait)
		{
			if (frameInterval < frameWait)
			{
				frameWait = frameInterval;
			}
			sleepMillis(frameWait);
		}
	}

	private void runTitle() throws Exception
	{
		// fadeStep counts colour-fade steps from 0 to 21. It reaches renderFrame as the third
		// value, and drawIntroScreen shows the start prompt only when it is 21.
		int fadeStep = 0;
		int done = 0;
		setSubState(1);
		scrollX = 0;
		Scene.width = boardImage.getWidth();
		// The title scene gets the band between the two strips: 116 pixels minus four strip
		// heights.
		Scene.height = 116 - SpriteTable.iconRects[0][3] * 4;
		GraphicsUtil.endDraw(boardGraphics);
		boardGraphics.setColor(0);
		boardGraphics.fillRect(0, 0, Scene.width, Scene.height);
		// Picks one of SceneRegistry.defaultScene at random. The index goes to renderFrame as the
		// fourth value, so drawIntroScreen draws that scene.
		titleScene = SceneRegistry.defaultScene[GraphicsUtil.randomInt(SceneRegistry.defaultScene.length)];
		SceneRegistry.scenes[titleScene].init();
		setSoftKeys(startCommand, exitCommand, true);
		// Ramps vars[27] from black towards the given colour over 20 steps, and drawIntroScreen
		// uses it for the background panel.
		setBarColors(0, 0xf0f5d1, 20);
		clearKeyAndPointer();
		while (0 == done)
		{
			handleFrameInput();
			beginFrame();
			switch (pressedAction)
			{
				case 1:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
					// Every action except back and mute leaves the title for the main menu.
					stopSound();
					playSound(0x100109);
					done = 1;
					break;
				case 2:
					playSound(0x100109);
					requestRedraw();
					if (1 == confirmDialog(1))
					{
						quit = true;
						done = 1;
						break;
					}
					// If the dialog is refused after the fade has finished, the fade is set back
					// one step and vars[3] restarts. The prompt therefore disappears until 11
					// frames later, when one more fade step brings fadeStep back to 21.
					if (10 < vars[3] && 21 == fadeStep)
					{
						fadeStep = 20;
						vars[3] = 0;
					}
					break;
				case 8:
					// Mute toggles between 0 and 1. Turning it on stops the sound, and either way
					// the setting is saved at once.
					vars[36] = vars[36] == 0 ? 1 : 0;
					if (vars[36] == 1)
					{
						stopSound();
					}
					saveRecords();
					break;
				default:
					break;
			}
			// A tap anywhere also leaves the title, like a key.
			if (0 != pointerX || 0 != pointerY)
			{
				pointerX = 0;
				pointerY = 0;
				stopSound();
				playSound(0x100109);
				done = 1;
			}
			scrollX -= 6;
			if (scrollX <= -stripImage.getWidth())
			{
				scrollX = 0;
			}
			// The fade waits for vars[3] to pass 10, about 11 frames, and then takes 21 steps, one
			// per frame.
			if (10 < vars[3] && fadeStep < 21)
			{
				stepColorFade();
				fadeStep++;
			}
			else if (10 < vars[3] && 21 == fadeStep && done == 0)
			{
				// Sound codes with 2 in bits 20 to 23 play only when vars[37] is 0 (see
				// playSound). This one is requested on every frame of the finished title.
				playSound(0x200003);
			}
			renderFrame(scrollX, stripImage.getWidth(), fadeStep, titleScene);
			vars[3] = vars[3] + 1 & Integer.MAX_VALUE;
			SceneRegistry.scenes[titleScene].update();
		}
		GraphicsUtil.endDraw(boardGraphics);
		System.gc();
		setNextState(2);
	}

	/**
	 * x is the scrolled strip offset, stripW the strip width, fadeStep the fade count and level
	 * the scene index, all from runTitle's renderFrame call. The whole frame is redrawn on every
	 * paint.
	 */
	private void drawIntroScreen(Graphics g, int x, int stripW, int fadeStep, int level)
	{
		if (true == flags[8])
		{
			return;
		}
		switch (vars[5])
		{
			case 0:
				vars[5]++;
			case 1:
			{
				drawPanel(g, 0, -viewportY, screenWidth, screenHeight, vars[27]);
				int y_ = 4 + images[4].getHeight() - fontHeight / 2;
				final short stripH = SpriteTable.iconRects[0][3];
				SceneRegistry.scenes[level].draw(vars[5]);
				// Example with a strip height of 10: a 116-pixel black band starts at y_, strips
				// sit 5 and 101 pixels into it, and the 76-pixel scene picture fills from 20 to
				// 96.
				GraphicsUtil.fillAreaColor(g, 0, y_, screenWidth, 116, 0);
				GraphicsUtil.drawRegion(g, 0, y_ + stripH * 2, boardImage, 0, 0, screenWidth, 116 - stripH * 4);
				// Tiles the strip from the negative offset across the screen. Example: stripW 180
				// and x -30 draws tiles at -30 and 150. Each tile also paints a black bar of
				// strip-height width over the picture at its left edge, so the bars scroll with
				// the strips.
				for (; x < screenWidth; x += stripW)
				{
					GraphicsUtil.drawRegion(g, x, y_ + stripH / 2, stripImage, 0, 0, stripW, stripH);
					GraphicsUtil.drawRegion(g, x, y_ + 116 - stripH - stripH / 2, stripImage, 0, 0, stripW, stripH);
					GraphicsUtil.endDraw(g);
					GraphicsUtil.fillAreaColor(g, x, y_ + stripH * 2, SpriteTable.iconRects[0][3], 116 - stripH * 4, 0);
				}
				GraphicsUtil.drawImage(g, vars[7] - images[4].getWidth() / 2, 4, images[4]);
				if (21 == fadeStep && false == flags[8])
				{
					int y2 = GraphicsUtil.alignDown(228 - fontHeight * 2, 3) - 3;
					// The prompt blinks: shown while vars[3] / 8 is even, 8 frames on and 8 frames
					// off.
					if (0 == vars[3] / 8 % 2)
					{
						GraphicsUtil.drawTextShadow(g, "按任意键开始", y2, 0x404040, 0xffffff);
					}
				}
				GraphicsUtil.endDraw(g);
				break;
			}
			default:
				break;
		}
	}

	private void runMainMenu() throws Exception
	{
		// Each pass first handles keys, then taps, and then scrolls the strip. Paint mode 2 draws
		// the menu through drawMenuBackground.
		boolean done = false;
		scrollX = 0;
		menu.clearChecks();
		menu.setTitle("影像再拼合");
		menuItems[0].setItem("完整版下载", 0, true);
		menuItems[1].setItem("开始游戏", 0, true);
		menuItems[2].setItem("设置", 0, true);
		menuItems[3].setItem("帮助", 0, true);
		menuItems[4].setItem("退出", 0, true);
		menu.select(0);
		vars[5] = 0;
		setSoftKeys(selectCommand,backCommand, true);
		setSubState(2);
		clearKeyAndPointer();
		while (false == done)
		{
			handleFrameInput();
			beginFrame();
			// Sound code with type 2, played only when vars[37] is 0, requested on every menu
			// frame.
			playSound(0x200004);
			switch (pressedAction)
			{
				case 1:
				case 3:
					switch (menu.getSelected())
					{
						// The download choice bypasses setNextState. It sets state and paint mode
						// 10 at once, so the main loop calls runDownloadScreen next and
						// paintScreen draws the trial screen.
						case 0:
							setSoftKeys(okCommand,homeCommand,true);
							setState(10);
							setSubState(10);
							done = true;
							break;
						case 1:
							playSound(0x100109);
							setNextState(3);
							done = true;
							break;
						case 2:
							playSound(0x100109);
							setNextState(7);
							done = true;
							break;
						case 3:
							helpTopic = 0;
							playSound(0x100109);
							setNextState(8);
							done = true;
							break;
						case 4:
							playSound(0x100109);
							requestRedraw();
							if (1 == confirmDialog(1))
							{
								done = true;
								quit = true;
							}
							break;
						default:
							break;
					}
					break;
				case 2:
					done = true;
					stopSound();
					playSound(0x100108);
					setNextState(1);
					break;
				case 6:
					playSound(0x100107);
					menu.handleKey((byte) 2);
					break;
				case 7:
					playSound(0x100107);
					menu.handleKey((byte) 3);
					break;
				case 8:
					vars[36] = vars[36] == 0 ? 1 : 0;
					if (vars[36] == 1)
					{
						stopSound();
					}
					saveRecords();
					break;
				default:
					break;
			}
			// The five rows take taps at 30-pixel steps from y 55 to 195, between x 10 and 110. A
			// tap on the selected row acts like confirm, and a tap on another row sends
			// handleKey(2) or handleKey(3) once per row of distance. Example: with row 1 selected,
			// a tap at y 150 (row 3) sends handleKey(3) twice.
			if( pointerX > 10 && pointerX < 110 )
			{
				switch (menu.getSelected())
				{
					case 0:
						if(pointerY > 55 && pointerY < 75)
						{
							setSoftKeys(okCommand,homeCommand,true);
							setState(10);
							setSubState(10);
							done = true;
						}
						if( pointerY > 85 && pointerY < 105 )
						{
							pointerX = 0;
							pointerY = 0;
							menu.handleKey((byte) 3);
						}
						else if( pointerY > 115 && pointerY < 135 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
						}
						else if( pointerY > 145 && pointerY < 165 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
						}
						else if( pointerY > 175 && pointerY < 195 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
						}
						break;
					case 1:
						if(pointerY > 55 && pointerY < 75)
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 2);
						}
						if( pointerY > 85 && pointerY < 105 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100109);
							setNextState(3);
							done = true;
						}
						else if( pointerY > 115 && pointerY < 135 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 3);
						}
						else if( pointerY > 145 && pointerY < 165 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
						}
						else if( pointerY > 175 && pointerY < 195 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
						}
						break;
					case 2:
						if(pointerY > 55 && pointerY < 75)
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
						}
						if( pointerY > 85 && pointerY < 105 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 2);
						}
						else if( pointerY > 115 && pointerY < 135 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100109);
							setNextState(7);
							done = true;
						}
						else if( pointerY > 145 && pointerY < 165 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 3);
						}
						else if( pointerY > 175 && pointerY < 195 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
						}
						break;
					case 3:
						if(pointerY > 55 && pointerY < 75)
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
						}
						if( pointerY > 85 && pointerY < 105 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
						}
						else if( pointerY > 115 && pointerY < 135 )
						{
							pointerX = 0;
							pointerY = 0;
							menu.handleKey((byte) 2);
						}
						else if( pointerY > 145 && pointerY < 165 )
						{
							pointerX = 0;
							pointerY = 0;
							helpTopic = 0;
							playSound(0x100109);
							setNextState(8);
							done = true;
						}
						else if( pointerY > 175 && pointerY < 195 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 3);
						}
						break;
					case 4:
						if(pointerY > 55 && pointerY < 75)
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
						}
						if( pointerY > 85 && pointerY < 105 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
						}
						else if( pointerY > 115 && pointerY < 135 )
						{
							pointerX = 0;
							pointerY = 0;
							helpTopic = 0;
							playSound(0x100109);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
						}
						else if( pointerY > 145 && pointerY < 165 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 2);
						}
						else if( pointerY > 175 && pointerY < 195 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100109);
							requestRedraw();
							if (1 == confirmDialog(1))
							{
								done = true;
								quit = true;
							}
						}
						break;
					default:
						break;
				}
			}
			scrollX -= 6;
			if (scrollX <= -stripImage.getWidth())
			{
				scrollX = 0;
			}
			renderFrame(scrollX, stripImage.getWidth(), 0, 0);
		}
		System.gc();
	}

	/**
	 * In phase 0 the menu is painted in mode 0 and then, falling through, in mode 1. Later frames
	 * paint only mode 1. Strips are drawn at the top of the list and at the bottom of the screen.
	 */
	private void drawMenuBackground(Graphics g, int x, int stripW)
	{
		if (true == flags[8])
		{
			return;
		}
		switch (vars[5])
		{
			case 0:
				menu.paint(g, 0);
				vars[5]++;
			case 1:
				menu.paint(g, 1);
				break;
			default:
				break;
		}
		int y_ = menu.getListTop();
		final short stripH = SpriteTable.iconRects[0][3];
		for (; x < screenWidth; x += stripW)
		{
			GraphicsUtil.drawRegion(g, x, y_, stripImage, 0, 0, stripW, stripH);
			GraphicsUtil.drawRegion(g, x, screenHeight - stripH, stripImage, 0, 0, stripW, stripH);
		}
		GraphicsUtil.endDraw(g);
	}

	private void runLevelSelect() throws Exception
	{
		int done = 0;
		final int sceneCount = SceneRegistry.scenes.length;
		int startMode = 0;
		// vars[12] is the focused row: 0 scene list, 1 division list, 2 the start and preview
		// pair. vars[13] and vars[14] start at scene 0 and division 0.
		vars[12] = 0;
		int firstScene = 0;
		vars[13] = 0;
		vars[14] = 0;
		setSoftKeys(selectCommand, backCommand, true);
		setSubState(3);
		// y0 reaches drawSelectScreen as its mask, and 15 has all four layer bits set, so every
		// frame repaints the whole screen.
		final int y0 = 15;
		clearKeyAndPointer();
		while (0 == done)
		{
			handleFrameInput();
			beginFrame();
			playSound(0x200004);
			switch (pressedAction)
			{
				case 1:
				case 3:
					// Confirm on the first two rows only moves focus down. On the last row it
					// shuffles and enters the playing screen, where startMode 0 plays and
					// startMode 1 only previews the picture.
					if (2 == vars[12])
					{
						// start mode plays the puzzle, otherwise only the preview is shown
						flags[9] = 0 == startMode;
						shuffleBoard();
						if (false == flags[9])
						{
							// In preview the timer, started by shuffleBoard, is stopped at once,
							// so the elapsed time stays near zero.
							pauseTimer();
						}
						setNextState(4);
						done = 1;
					}
					else
					{
						vars[12]++;
					}
					playSound(0x100109);
					sleepMillis(300);
					break;
				case 2:
					done = 1;
					playSound(0x100108);
					setNextState(2);
					break;
				case 8:
					vars[36] = vars[36] == 0 ? 1 : 0;
					if (vars[36] == 1)
					{
						stopSound();
					}
					saveRecords();
					break;
				default:
					switch (keyAction)
					{
						case 4:
						case 5:
							// Left and right on the first two rows only raise the blocked notice,
							// so scene and division stay at 0 from this screen. On the last row
							// they toggle between start and preview, and vars[6] restarts the
							// cursor blink.
							switch (vars[12])
							{
								case 0:
								case 1:
									toastTimer = 10;
									break;
								case 2:
									startMode = 0 == startMode ? 1 : 0;
									vars[6] = 0;
									break;
								default:
									break;
							}
							playSound(0x100107);
							break;
						// Up and down cycle focus through the three rows, wrapping from 0 to 2 and
						// back, and reset the choice to start.
						case 6:
							vars[12]--;
							if (vars[12] < 0)
							{
								vars[12] = 2;
							}
							vars[6] = 0;
							startMode = 0;
							playSound(0x100107);
							break;
						case 7:
							vars[12]++;
							if (3 == vars[12])
							{
								vars[12] = 0;
							}
							vars[6] = 0;
							startMode = 0;
							playSound(0x100107);
							break;
						default:
							break;
					}
					break;
			}
			// Taps in the scene row map to 24-pixel boxes from vars[7] - 94. Example with vars[7]
			// 120: a tap at x 60 gives (60 - 26) / 24 = 1, which differs from scene 0 and raises
			// the notice. Box 0 just focuses the row.
			if( pointerY > 33 && pointerY < 56 )
			{
				pointerY = 0;
				if(pointerX >= vars[7] - 94)
				{
					if(vars[13] == (pointerX - vars[7] + 94) / 24)
					{
						vars[12] = 0;
					}
					else
					{
						vars[12] = 0;
						if((pointerX - vars[7] + 94) / 24 != 0)
						{
							toastTimer = 10;
						}
						else
						{
							vars[13] = 0;
						}
						if(vars[13] < 0)
						{
							if(sceneCount - 1 == 0 && vars[13] - 7 == 0)
							{
								vars[13] = sceneCount - 1;
								firstScene = vars[13] - 7;
								System.out.println("vvvdddddddddvvvv");
							}
							else
							{
								toastTimer = 10;
								vars[13] = 0;
								firstScene = 0;
								System.out.println("vvvvvvvvvvv");
							}
						}
						if (vars[13] < firstScene)
						{
							if (vars[13] == 0)
							{
								firstScene = vars[13];
								System.out.println("vvnnnnnnnnnnnnv");
							}
							else
							{
								toastTimer = 10;
								firstScene = 0;
								System.out.println("vmmmmmmmmmmmmmmm");
							}
						}
					}
					pointerX = 0;
				}
			}
			// The division row has three 68-pixel cells from vars[7] - 94. Each tap focuses row 1.
			// A tap in the first cell leaves division 0, and the other two raise the notice when
			// their computed index differs from vars[14].
			int pairX = vars[7] - 94;
			int pairWidth = 68;
			if(pointerY > 125 && pointerY < 153)
			{
				pointerY = 0;
				if(pointerX > pairX - 3 && pointerX < pairX + pairWidth - 15)
				{
					if(vars[14] == (pointerX - vars[7] + 94) / 68)
					{
						vars[12] = 1;
					}
					else
					{
						vars[12] = 1;
						vars[14] = 0;
					}
				}
				else if(pointerX > pairX + pairWidth - 3 && pointerX < pairX + pairWidth * 2 - 15)
				{
					if(vars[14] == (pointerX - vars[7] + 94) / 68)
					{
						vars[12] = 1;
					}
					else
					{
						vars[12] = 1;
						toastTimer = 10;
					}
				}
				else if(pointerX > pairX + pairWidth * 2 - 3 && pointerX < pairX + pairWidth * 3 - 15)
				{
					if(vars[14] == (pointerX - vars[7] + 94) / 68)
					{
						vars[12] = 1;
					}
					else
					{
						vars[12] = 1;
						toastTimer = 10;
					}
				}
				pointerX = 0;
			}
			// Taps on the two captions at y 203: the first tap on a choice selects it, and a tap
			// on the choice already selected starts it, as confirm would.
			if(pointerY >= 210 && pointerY <= 225)
			{
				pointerY = 0;
				if(pointerX > 34 && pointerX < 66)
				{
					vars[12] = 2;
					if(startMode == 0)
					{
						flags[9] = 0 == startMode;
						shuffleBoard();
						if (false == flags[9])
						{
							pauseTimer();
						}
						setNextState(4);
						done = 1;
					}
					else
					{
						startMode = 0;
					}
				}
				else if(pointerX > 145 && pointerX < 176)
				{
					vars[12] = 2;
					if(startMode == 1)
					{
						flags[9] = 0 == startMode;
						shuffleBoard();
						if (false == flags[9])
						{
							pauseTimer();
						}
						setNextState(4);
						done = 1;
					}
					else
					{
						startMode = 1;
					}
				}
				pointerX = 0;
			}
			renderFrame(y0, startMode, firstScene, 0);
		}
		System.gc();
	}

	// mask: 8 background, 1 captions, 2 scene list, 4 division list
	private void drawSelectScreen(Graphics g, int mask, int startMode, int firstScene, int extra)
	{
		if (true == flags[8])
		{
			return;
		}
		if (0 == vars[5])
		{
			mask = 15;
			vars[5]++;
		}
		if (0 != (8 & mask))
		{
			started = true;
			drawPanel(g, 0, -viewportY, screenWidth, screenHeight, 0x34c1d3);
		}
		if (0 != (1 & mask))
		{
			GraphicsUtil.fillAreaColor(g, 0, 0, screenWidth, 28, 0x6090);
			GraphicsUtil.fillAreaColor(g, 0, 92, screenWidth, 28, 0x6090);
			GraphicsUtil.fillAreaColor(g, 0, 200, screenWidth, 28, 0x6090);
			GraphicsUtil.drawText(g, "选择影像", 36, 3, 0 == vars[12] ? 0x000000 : 0x808080, 0xffffff);
			GraphicsUtil.drawText(g, "选择分割方法", 36, 95, 1 == vars[12] ? 0x000000 : 0x808080, 0xffffff);
			GraphicsUtil.drawText(g, "开始", 36, 203, 2 == vars[12] && 0 == startMode ? 0x000000 : 0x808080, 0xffffff);
			GraphicsUtil.drawText(g, "预演", 148, 203, 2 == vars[12] && 1 == startMode ? 0x000000 : 0x808080, 0xffffff);
		}
		if (0 != (2 & mask))
		{
			int x = vars[7] - 94;
			int y1 = 36;
			// i runs from 7 to 0, so j covers firstScene to firstScene + 7 from left to right in
			// boxes 24 pixels apart. The box equal to vars[13] is drawn selected, labelled with
			// its 1-based number.
			for (int i = 7; 0 <= i; i--)
			{
				int j = firstScene + (7 - i);
				if (j == vars[13])
				{
					drawPanel(g, x, y1, 20, 20, 0x34c1d3);
					drawSlot(g, x, y1, 20, 20, true);
				}
				else
				{
					drawPanel(g, x, y1, 20, 20, 0x34c1d3);
					drawSlot(g, x, y1, 20, 20, false);
				}
				drawText(g, x + 2, y1 + 2, "" + (j + 1));
				GraphicsUtil.endDraw(g);
				x += 24;
			}
			drawPanel(g, 0, 63, screenWidth, fontHeight + 1, 0x34c1d3);
			// Assumes vars[13] is a valid scene index, since it also indexes bestTimes below.
			GraphicsUtil.drawTextColors(g, SceneRegistry.scenes[vars[13]].getName(), 64, 0x2349, 0xffffff);
		}
		if (0 != (4 & mask))
		{
			int x = vars[7] - 94;
			int y1 = 128;
			drawPanel(g, 0, 120, screenWidth, 80, 0x34c1d3);
			// j runs from 2 to 0, so 2 - j gives divisions 0, 1 and 2 from left to right. Under
			// each slot are its best time in small digits and its rank from rankLabel.
			for (int j = 2; 0 <= j; j--)
			{
				if (2 - j == vars[14])
				{
					drawSlot(g, x, y1, 52, 20, true);
				}
				else
				{
					drawSlot(g, x, y1, 52, 20, false);
				}
				drawText(g, x + 6, y1 + 2, "" + SceneRegistry.divisions[2 - j][0] + "x" + SceneRegistry.divisions[2 - j][1]);
				drawSmallText(g, x + 1, 156, formatTime(bestTimes[vars[13]][2 - j]));
				drawText(g, x + 6, 174, rankLabel(bestTimes[vars[13]][2 - j], vars[13], 2 - j));
				if (2 != j)
				{
					GraphicsUtil.drawTile(g, x - 8, y1 + 20, images[3], SpriteTable.iconRects, 3);
				}
				GraphicsUtil.endDraw(g);
				x += 68;
			}
			GraphicsUtil.drawTile(g, 4, 154, images[3], SpriteTable.iconRects, 2);
			GraphicsUtil.endDraw(g);
		}

		// cursor
		final int animFrame = vars[6] / 4 & 1;
		switch (vars[12])
		{
			case 0:
				GraphicsUtil.fillAreaColor(g, 4, 0, 24, 24, 0x6090);
				GraphicsUtil.drawRegion(g, 4, 0, images[5], animFrame * 24, 0, 24, 24);
				break;
			case 1:
				GraphicsUtil.fillAreaColor(g, 4, 92, 24, 24, 0x6090);
				GraphicsUtil.drawRegion(g, 4, 92, images[5], animFrame * 24, 0, 24, 24);
				break;
			case 2:
				GraphicsUtil.fillAreaColor(g, 4, 200, 24, 24, 0x6090);
				if (0 == startMode)
				{
					GraphicsUtil.fillAreaColor(g, 10, 200, 24, 24, 0x6090);
					GraphicsUtil.drawRegion(g, 10, 200, images[5], animFrame * 24, 0, 24, 24);
				}
				else
				{
					GraphicsUtil.fillAreaColor(g, 122, 200, 24, 24, 0x6090);
					GraphicsUtil.drawRegion(g, 122, 200, images[5], animFrame * 24, 0, 24, 24);
				}
				break;
			default:
				break;
		}
	}

	private void runPlayingScreen() throws Exception
	{
		boolean exit = false;
		// selectionMode 0 means choosing the first piece, 1 means a piece is held at dragRow and
		// dragCol, and 2 means solved. selRow is the x index and selCol the y index into board.
		int selectionMode = 0;
		int dragRow = 0;
		int selRow = 0;
		int dragCol = 0;
		int selCol = 0;
		int mark = 0;
		int cursor = 0;
		setSubState(4);
		clearKeyAndPointer();
		while (false == exit)
		{
			handleFrameInput();
			beginFrame();
			playSound(SceneRegistry.scenes[vars[13]].getCode());
			// The soft keys are set only when vars[2] is 0, and every step that changes what they
			// should show sets vars[2] back to 0. While playing in mode 0 the right key names the
			// swap mode it switches to: vertical from cell mode, horizontal from column mode and
			// block from row mode.
			if (0 == vars[2])
			{
				if (true == flags[9])
				{
					switch (selectionMode)
					{
						case 0:
							switch (vars[28])
							{
								case 0:
									setSoftKeys(menuCommand,verticalCommand,true);
									break;
								case 1:
									setSoftKeys(menuCommand,horizontalCommand,true);
									break;
								case 2:
									setSoftKeys(menuCommand,blockCommand,true);
									break;
								default:
									break;
							}
							break;
						case 1:
							setSoftKeys(menuCommand,cancelCommand,true);
							break;
						default:
							break;
					}
				}
				else if(2 == selectionMode)
				{
					setSoftKeys(nextCommand,blankRightCommand,true);
				}
				else
				{
					setSoftKeys(startGameCommand,backCommand,true);
				}
				started = true;
				vars[2]++;
			}

			if( pointerX != 0)
			{
				boolean tappedSelCol = false;
				boolean tappedSelRow = false;
				int originY = vars[10] + 6;
				int originX = vars[9];
				// A tap inside the grid moves the cursor, with Y selecting selCol and X selecting
				// selRow. A tap on the cell already under the cursor on both axes acts as confirm
				// through pressedAction 3.
				if( pointerY - originY > 0 && pointerX - originX > 0 && pointerX < originX + vars[17] * vars[15] && pointerY < originY + vars[18] * vars[16] )
				{
					if((pointerY - originY) / vars[18] < vars[16])
					{
						if(selCol == (pointerY - originY) / vars[18])
							tappedSelCol = true;
						else
							selCol = (pointerY - originY) / vars[18];
					}
					if((pointerX - originX) / vars[17] < vars[15])
					{
						if(selRow == (pointerX - originX) / vars[17])
							tappedSelRow = true;
						else
							selRow = (pointerX - originX) / vars[17];
					}
					if(tappedSelCol == true && tappedSelRow == true)
					{
						pressedAction = 3;
					}
					pointerX = 0;
					pointerY = 0;
				}
			}

			switch (pressedAction)
			{
				case 1:
					// While playing, the left key stops the timer and opens the pause menu (state
					// 5).
					if (true == flags[9])
					{
						pauseTimer();
						playSound(0x100109);
						sleepMillis(300);
						setNextState(5);
					}
					else if(2 == selectionMode)
					{
						stopSound();
						SceneRegistry.scenes[vars[13]].release();
						System.gc();
						// Confirm through pressedAction 1 after solving saves the time as the result
						// path does, but opens the download screen at once. setState switches
						// before the main loop next checks.
						vars[29] = (int) getElapsedMillis();
						flags[7] = false;
						flags[11] = false;
						if (vars[29] < bestTimes[vars[13]][vars[14]] || -1 == bestTimes[vars[13]][vars[14]])
						{
							bestTimes[vars[13]][vars[14]] = vars[29];
							flags[11] = true;
						}
						saveRecords();
						setSoftKeys(okCommand,homeCommand,true);
						setState(10);
						setSubState(10);
					}
					else
					{
						// In preview, confirm starts real play. Since vars[1] is still 4, runGame
						// calls this method again and it starts over with a freshly shuffled board
						// and timer.
						playSound(0x100109);
						sleepMillis(300);
						flags[9] = true;
						vars[2] = 0;
						shuffleBoard();
					}
					exit = true;
					break;
				case 2:
					if (true == flags[9])
					{
						// While playing, back cycles the swap mode in mode 0 and drops the held
						// piece in mode 1. Outside play it returns to level select, except after
						// solving, when it does nothing.
						switch (selectionMode)
						{
							case 0:
								vars[2] = 0;
								vars[28]++;
								if (3 == vars[28])
								{
									vars[28] = 0;
								}
								break;
							case 1:
								playSound(0x10010B);
								vars[2] = 0;
								selRow = dragRow;
								selCol = dragCol;
								selectionMode = 0;
								break;
							default:
								break;
						}
						break;
					}
					if(2 != selectionMode)
					{
						stopSound();
						flags[7] = false;
						setNextState(3);
						exit = true;
						playSound(0x100108);
						sleepMillis(300);
					}
					break;
				case 3:
					if (true == flags[9])
					{
						switch (selectionMode)
						{
							// The first confirm holds the piece under the cursor and moves to mode
							// 1.
							case 0:
								playSound(0x10010A);
								vars[2] = 0;
								dragRow = selRow;
								dragCol = selCol;
								selectionMode++;
								break;
							case 1:
							{
								playSound(0x10010A);
								vars[2] = 0;
								// remember the swap so that it can be undone
								vars[30] = vars[28];
								vars[32] = dragRow;
								vars[33] = dragCol;
								vars[34] = selRow;
								vars[35] = selCol;
								flags[12] = true;
								flags[13] = false;
								// Mode 2 swaps every x between lines dragCol and selCol (whole
								// horizontal rows). Mode 1 swaps every y between columns dragRow
								// and selRow. Mode 0 swaps the two cells.
								if (2 == vars[28])
								{
									for (int base = vars[15] - 1; 0 <= base; base--)
									{
										int temp = board[base][dragCol];
										board[base][dragCol] = board[base][selCol];
										board[base][selCol] = temp;
									}
								}
								else if (1 == vars[28])
								{
									for (int base = vars[16] - 1; 0 <= base; base--)
									{
										int temp = board[dragRow][base];
										board[dragRow][base] = board[selRow][base];
										board[selRow][base] = temp;
									}
								}
								else
								{
									int temp = board[dragRow][dragCol];
									board[dragRow][dragCol] = board[selRow][selCol];
									board[selRow][selCol] = temp;
								}

								// The board counts as solved when every cell holds its own index
								// in row-major order: board[j][i] must equal i * vars[15] + j.
								// expected counts down in the same order as the two loops. Example
								// for 3x2: board[2][1] must be 5, board[0][1] 3 and board[0][0] 0.
								int expected = vars[15] * vars[16] - 1;
								boolean done = true;
								for (int i = vars[16] - 1; 0 <= i; i--)
								{
									for (int j = vars[15] - 1; 0 <= j; j--)
									{
										if (expected != board[j][i])
										{
											done = false;
										}
										expected--;
									}
								}
								flags[10] = done;
								// On a solve the timer stops and the board becomes unplayable, so
								// drawPlayingBoard shows the whole picture. Mode 2 makes the next
								// confirm record the time.
								if (true == flags[10])
								{
									flags[7] = false;
									pauseTimer();
									selectionMode++;
									flags[9] = false;
									vars[2] = 0;
									vars[6] = 0;
									break;
								}
								// Any swap that does not solve returns to choosing a piece.
								selectionMode = 0;
								break;
							}
							default:
								break;
						}
						break;
					}
					if(2 == selectionMode)
					{
						stopSound();
						SceneRegistry.scenes[vars[13]].release();
						System.gc();
						vars[29] = (int) getElapsedMillis();
						flags[11] = false;
						// A time counts as a record when it beats the stored best or no best
						// exists. Example: best 90000 and time 85000 stores 85000 and sets
						// flags[11]. The result screen (state 6) follows.
						if (vars[29] >= bestTimes[vars[13]][vars[14]] && -1 != bestTimes[vars[13]][vars[14]])
						{
							playSound(0x102);
						}
						else
						{
							bestTimes[vars[13]][vars[14]] = vars[29];
							flags[11] = true;
							playSound(0x101);
						}
						saveRecords();
						setNextState(6);
					}
					else
					{
						playSound(0x100109);
						sleepMillis(300);
						flags[9] = true;
						vars[2] = 0;
						shuffleBoard();
					}
					exit = true;
					break;
				case 8:
					vars[36] = vars[36] == 0 ? 1 : 0;
					if (vars[36] == 1)
					{
						stopSound();
					}
					saveRecords();
					break;
				case 9:
					// undo / redo the last swap
					if (selectionMode == 0)
					{
						// With no swap stored, the key does nothing.
						if (true != flags[12] && true != flags[13])
						{
							break;
						}
						playSound(0x10010B);
						// A swap undoes itself, so applying the stored one again reverses it. The
						// mode comes from vars[30], not from the current mode. The two flags swap
						// places, so the next press redoes the swap.
						if (2 == vars[30])
						{
							for (int base = vars[15] - 1; 0 <= base; base--)
							{
								int temp = board[base][vars[33]];
								board[base][vars[33]] = board[base][vars[35]];
								board[base][vars[35]] = temp;
							}
						}
						else if (1 == vars[30])
						{
							for (int base = vars[16] - 1; 0 <= base; base--)
							{
								int temp = board[vars[32]][base];
								board[vars[32]][base] = board[vars[34]][base];
								board[vars[34]][base] = temp;
							}
						}
						else
						{
							int temp = board[vars[32]][vars[33]];
							board[vars[32]][vars[33]] = board[vars[34]][vars[35]];
							board[vars[34]][vars[35]] = temp;
						}
						if (true == flags[12])
						{
							flags[12] = false;
							flags[13] = true;
						}
						else
						{
							flags[12] = true;
							flags[13] = false;
						}
						vars[2] = 0;
						break;
					}
					// While a piece is held, the same key just drops it, as back does.
					if (selectionMode == 1)
					{
						playSound(0x10010B);
						vars[2] = 0;
						selRow = dragRow;
						selCol = dragCol;
						selectionMode = 0;
					}
					break;
				case 10:
					if (true == flags[9])
					{
						switch (selectionMode)
						{
							case 0:
								vars[2] = 0;
								vars[28]++;
								if (3 == vars[28])
								{
									vars[28] = 0;
								}
								break;
							default:
								break;
						}
					}
					break;
				default:
					switch (keyAction)
					{
						// Held arrow keys move the cursor with wraparound. Example with 3 columns:
						// left from selRow 0 goes to 2. Horizontal moves are ignored in mode 2 and
						// vertical moves in mode 1, because those modes select whole lines.
						case 4:
							if (2 != vars[28] && --selRow < 0)
							{
								selRow = vars[15] - 1;
							}
							break;
						case 5:
							if (2 != vars[28])
							{
								selRow++;
								if (selRow == vars[15])
								{
									selRow = 0;
								}
							}
							break;
						case 6:
							if (1 != vars[28] && --selCol < 0)
							{
								selCol = vars[16] - 1;
							}
							break;
						case 7:
							if (1 != vars[28])
							{
								selCol++;
								if (selCol == vars[16])
								{
									selCol = 0;
								}
							}
							break;
						default:
							break;
					}
					break;
			}

			// high bit of a coordinate marks a whole row or column
			switch (vars[28])
			{
				case 0:
					// Packs x into the high byte and y into the low byte, and the axis that spans
					// a whole line gets bit 7. Example: mode 1, selRow 2 and selCol 1 give (2 <<
					// 8) | 129 = 0x281. mark packs the held piece the same way.
					cursor = (selRow & 127) << 8 | selCol & 127;
					mark = (dragRow & 127) << 8 | dragCol & 127;
					break;
				case 1:
					cursor = (selRow & 127) << 8 | (selCol | 128);
					mark = (dragRow & 127) << 8 | (dragCol | 128);
					break;
				case 2:
					cursor = (selRow | 128) << 8 | selCol & 127;
					mark = (dragRow | 128) << 8 | dragCol & 127;
					break;
				default:
					break;
			}
			renderFrame(selectionMode, cursor, mark, 0);
			SceneRegistry.scenes[vars[13]].update();
			// Pulses the cursor colour vars[27] between the two colours that shuffleBoard sets,
			// reversing every 6 steps.
			stepColorFade();
			vars[3] = vars[3] + 1 & Integer.MAX_VALUE;
		}
		System.gc();
	}

	/**
	 * mode, cursor and mark are the selectionMode and the packed cursor and held piece that
	 * runPlayingScreen passes to renderFrame. Phase 0 paints the static frame once and falls
	 * through to phase 1. Phase 1 redraws the board, the cursor and the timer on every frame.
	 */
	private void drawPlayingBoard(Graphics g, int mode, int cursor, int mark, int extra)
	{
		// Scenes paint into boardImage through Scene.graphics, which runGame sets.
		if (false == flags[8])
		{
			SceneRegistry.scenes[vars[13]].draw(vars[5]);
		}
		int fade = SceneRegistry.scenes[vars[13]].getColor();
		switch (vars[5])
		{
			case 0:
			{
				drawPanel(g, 0, -viewportY, screenWidth, screenHeight, fade);
				int fade_ = GraphicsUtil.blendColor(fade, 0x303030);
				int y_ = screenHeight * 1 / 100;
				GraphicsUtil.fillAreaColor(g, 0, y_ + 1, screenWidth, fontHeight / 3, fade_);
				GraphicsUtil.drawImage(g, screenWidth - 60 - images[2].getWidth(), y_ - 2, images[2]);
				int fieldW = 227;
				int fieldH = 163;
				// The 227 by 163 frame is centred on the board area: horizontally on vars[7] and
				// vertically on vars[10] + 61, half of the 122-pixel height.
				drawBevelFrame(g, vars[7] - fieldW / 2, vars[10] + 61 - fieldH / 2, fieldW, fieldH, fade);
				String name = SceneRegistry.scenes[vars[13]].getName();
				int captionW = font.stringWidth(name) + 6;
				int captionX = vars[7] - captionW / 2;
				int captionY = 228 - (fontHeight + 2 + 2);
				GraphicsUtil.fillAreaColor(g, captionX, captionY, captionW, fontHeight + 2, SceneRegistry.scenes[vars[13]].getCaptionColor());
				GraphicsUtil.drawRectColor(g, captionX, captionY, captionW, fontHeight + 2, SceneRegistry.scenes[vars[13]].getCaptionBorderColor());
				GraphicsUtil.drawLabel(g, name, captionY + 1, SceneRegistry.scenes[vars[13]].getCaptionTextColor());
				if (true == flags[8])
				{
					GraphicsUtil.fillAreaColor(g, vars[9], vars[10], 170, 122, 0);
				}
				vars[5]++;
			}
			case 1:
			{
				if (true == flags[8])
				{
					GraphicsUtil.fillAreaColor(g, vars[9], vars[10], 170, 122, 0);
				}
				else if (true == flags[9])
				{
					int w1 = vars[17];
					int h1 = vars[18];
					GraphicsUtil.fillAreaColor(g, vars[9], vars[10], 170, 122, 0xdddddd);
					int ry = vars[16] - 1;
					int py = vars[10] + ry * h1 + 1;
					// Pieces are drawn one pixel smaller than their cells, so the grey fill shows
					// as grid lines, and indent centres the grid. Example: 3 columns of 56 give
					// (170 - 168) / 2 = 1.
					int indent = (170 - w1 * vars[15]) / 2;
					for (; 0 <= ry; ry--)
					{
						int rx = vars[15] - 1;
						int px = vars[9] + rx * w1 + 1 + indent;
						for (; 0 <= rx; rx--)
						{
							// Example with 3 columns of 56 by 61: piece 4 is cut from (4 % 3 * 56,
							// 4 / 3 * 61) = (56, 61) at 55 by 60 pixels.
							GraphicsUtil.drawRegion(g, px, py, boardImage, board[rx][ry] % vars[15] * w1, board[rx][ry] / vars[15] * h1, w1 - 1, h1 - 1);
							px -= w1;
						}
						py -= h1;
					}
					if (1 == mode)
					{
						// hatch the marked piece
						byte markX = (byte) ((mark & 0xff00) >>> 8);
						// Bit 7 marks a whole line. The coordinate becomes 0 and the span becomes
						// the full grid width or height, so the hatch covers the whole row or
						// column.
						if (0 != (markX & 0x80))
						{
							markX = 0;
							w1 = vars[15] * vars[17];
						}
						byte markY = (byte) (mark & 0xff);
						if (0 != (markY & 0x80))
						{
							markY = 0;
							h1 = vars[16] * vars[18];
						}
						GraphicsUtil.setClip(g, vars[9] + markX * w1 + 1 + indent, vars[10] + markY * h1 + 1, w1 - 1, h1 - 1);
						g.setColor(0xff00ff);
						int x1 = markX * w1 + 2 + indent;
						int y1 = markY * h1;
						int x2 = markX * w1 + indent;
						int y2 = markY * h1 + 2;
						while (y1 < markY * h1 + h1 && x2 < markX * w1 + w1)
						{
							GraphicsUtil.drawLine(g, vars[9] + x1, vars[10] + y1, vars[9] + x2, vars[10] + y2 + 1);
							if (x1 < markX * w1 + w1)
							{
								x1 += 2;
							}
							else
							{
								y1 += 2;
							}
							if (y2 < markY * h1 + h1)
							{
								y2 += 2;
								continue;
							}
							x2 += 2;
						}
					}
					GraphicsUtil.endDraw(g);
					// The cursor is decoded the same way and drawn as two rectangles offset by one
					// pixel in vars[27], which leaves notched corners.
					byte cursorX = (byte) ((cursor & 0xff00) >>> 8);
					if (0 != (cursorX & 0x80))
					{
						cursorX = 0;
						w1 = vars[15] * vars[17];
					}
					byte cursorY = (byte) (cursor & 0xff);
					if (0 != (cursorY & 0x80))
					{
						cursorY = 0;
						h1 = vars[16] * vars[18];
					}
					GraphicsUtil.drawRectColor(g, vars[9] + cursorX * w1 + indent, vars[10] + cursorY * h1 + 1, w1, h1 - 2, vars[27]);
					GraphicsUtil.drawRectColor(g, vars[9] + cursorX * w1 + 1 + indent, vars[10] + cursorY * h1, w1 - 2, h1, vars[27]);
				}
				else
				{
					// In preview or after solving, the whole picture is shown instead of the
					// pieces.
					GraphicsUtil.drawRegion(g, vars[9], vars[10], boardImage, 0, 0, 170, 122);
				}
				GraphicsUtil.endDraw(g);
				int fade_ = GraphicsUtil.blendColor(fade, 0x303030);
				int x_ = screenWidth - 60;
				int y_ = screenHeight * 1 / 100;
				// The timer box sits 60 pixels from the right edge near the top and shows
				// formatElapsed, which keeps counting while the timer runs.
				drawPanel(g, x_, y_, 65, fontHeight, fade);
				GraphicsUtil.fillAreaColor(g, x_, screenHeight * 1 / 100 + 1, 65, fontHeight / 3, fade_);
				if (true == timerRunning)
				{
					drawSmallText(g, x_ + 2, y_, formatElapsed());
				}
				else
				{
					drawSmallText(g, x_ + 2, y_, formatElapsed());
				}
				break;
			}
			default:
				break;
		}
	}

	private void runPauseMenu() throws Exception
	{
		boolean done = false;
		scrollX = 0;
		menu.clearChecks();
		menu.setTitle("影像再拼合");
		menuItems[0].setItem("继续游戏", 0, true);
		menuItems[1].setItem("重试", 0, true);
		menuItems[2].setItem("设置", 0, true);
		menuItems[3].setItem("帮助", 0, true);
		menuItems[4].setItem("首页", 0, true);
		menuItems[5].setItem("退出", 0, true);
		menu.select(0);
		vars[5] = 0;
		setSoftKeys(selectCommand, backCommand, true);
		setSubState(2);
		clearKeyAndPointer();
		while (false == done)
		{
			handleFrameInput();
			beginFrame();
			playSound(0x200004);
			switch (pressedAction)
			{
				case 1:
				case 3:
					switch (menu.getSelected())
					{
						// Resume goes back through the pause overlay: flags[8] makes
						// handleFrameInput on the playing screen wait for confirm, and only then
						// does resumeTimer run.
						case 0:
							playSound(0x100109);
							sleepMillis(300);
							flags[8] = true;
							setNextState(4);
							done = true;
							break;
						// Retry reshuffles, which also restarts the timer from zero.
						case 1:
							playSound(0x100109);
							flags[9] = true;
							shuffleBoard();
							setNextState(4);
							done = true;
							break;
						case 2:
							playSound(0x100109);
							setNextState(7);
							done = true;
							break;
						case 3:
							helpTopic = 0;
							playSound(0x100109);
							setNextState(8);
							done = true;
							break;
						case 4:
							playSound(0x100109);
							// Going home asks with dialog 4. Refusing zeroes the paint phase, so
							// the menu is painted again over the dialog.
							if (1 == confirmDialog(4))
							{
								flags[7] = false;
								stopSound();
								setNextState(1);
								done = true;
								break;
							}
							vars[5] = 0;
							break;
						case 5:
							playSound(0x100109);
							requestRedraw();
							if (1 == confirmDialog(1))
							{
								done = true;
								quit = true;
							}
							break;
						default:
							break;
					}
					break;
				case 2:
					playSound(0x100109);
					sleepMillis(300);
					flags[8] = true;
					setNextState(4);
					done = true;
					break;
				case 6:
					playSound(0x100107);
					menu.handleKey((byte) 2);
					break;
				case 7:
					playSound(0x100107);
					menu.handleKey((byte) 3);
					break;
				case 8:
					vars[36] = vars[36] == 0 ? 1 : 0;
					if (vars[36] == 1)
					{
						stopSound();
					}
					saveRecords();
					break;
				default:
					break;
			}
			// Six rows take taps from y 55 to 225, using the same rules as the main menu: a tap on
			// another row moves the selection by handleKey steps, and a tap on the selected row
			// acts on it.
			if( pointerX > 10 && pointerX < 110 )
			{
				switch (menu.getSelected())
				{
					case 0:
						if(pointerY > 55 && pointerY < 75)
						{
							playSound(0x100109);
							sleepMillis(300);
							flags[8] = true;
							setNextState(4);
							done = true;
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 85 && pointerY < 105)
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 115 && pointerY < 135)
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 145 && pointerY < 165)
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 175 && pointerY < 195)
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 205 && pointerY < 225)
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						break;
					case 1:
						if(pointerY > 55 && pointerY < 75)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 85 && pointerY < 105)
						{
							playSound(0x100109);
							flags[9] = true;
							shuffleBoard();
							setNextState(4);
							done = true;
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 115 && pointerY < 135)
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 145 && pointerY < 165)
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 175 && pointerY < 195)
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 205 && pointerY < 225)
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						break;
					case 2:
						if(pointerY > 55 && pointerY < 75)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 85 && pointerY < 105)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 115 && pointerY < 135)
						{
							playSound(0x100109);
							setNextState(7);
							done = true;
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 145 && pointerY < 165)
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 175 && pointerY < 195)
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 205 && pointerY < 225)
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						break;
					case 3:
						if(pointerY > 55 && pointerY < 75)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 85 && pointerY < 105)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 115 && pointerY < 135)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 145 && pointerY < 165)
						{
							helpTopic = 0;
							playSound(0x100109);
							setNextState(8);
							done = true;
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 175 && pointerY < 195)
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 205 && pointerY < 225)
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						break;
					case 4:
						if(pointerY > 55 && pointerY < 75)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 85 && pointerY < 105)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 115 && pointerY < 135)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 145 && pointerY < 165)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 175 && pointerY < 195)
						{
							playSound(0x100109);
							if (1 == confirmDialog(4))
							{
								flags[7] = false;
								stopSound();
								setNextState(1);
								done = true;
							}
							else
							{
								vars[5] = 0;
							}
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 205 && pointerY < 225)
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						break;
					case 5:
						if(pointerY > 55 && pointerY < 75)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 85 && pointerY < 105)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 115 && pointerY < 135)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 145 && pointerY < 165)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 175 && pointerY < 195)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if(pointerY > 205 && pointerY < 225)
						{
							playSound(0x100109);
							requestRedraw();
							if (1 == confirmDialog(1))
							{
								done = true;
								quit = true;
							}
							pointerX = 0;
							pointerY = 0;
						}
						break;
					default:
						break;
				}
			}
			scrollX -= 6;
			if (scrollX <= -stripImage.getWidth())
			{
				scrollX = 0;
			}
			renderFrame(scrollX, stripImage.getWidth(), 0, 0);
		}
		System.gc();
	}

	private void runResultScreen() throws Exception
	{
		boolean done = false;
		// Next goes to level select (state 3) and home to the title (state 1).
		setSoftKeys(nextCommand, homePageCommand, true);
		setSubState(5);
		clearKeyAndPointer();
		while (false == done)
		{
			handleFrameInput();
			beginFrame();
			switch (pressedAction)
			{
				case 1:
				case 3:
					playSound(0x100109);
					setNextState(3);
					done = true;
					break;
				case 2:
					stopSound();
					playSound(0x100109);
					setNextState(1);
					done = true;
					break;
				case 8:
					vars[36] = vars[36] == 0 ? 1 : 0;
					if (vars[36] == 1)
					{
						stopSound();
					}
					saveRecords();
					break;
				default:
					break;
			}
			renderFrame(0, 0, 0, 0);
		}
		System.gc();
	}

	private void drawResultScreen(Graphics g, int x, int y, int w, int h)
	{
		if (true == flags[8])
		{
			return;
		}
		// Everything is painted once in phase 0. Later frames fall to default and draw nothing.
		switch (vars[5])
		{
			case 0:
			{
				int color = 0xd0e0e0;
				drawPanel(g, 0, -viewportY, screenWidth, screenHeight, color);
				int shade = GraphicsUtil.blendColor(color, 0x303030);
				GraphicsUtil.fillAreaColor(g, 0, 0, screenWidth, 28, shade);
				GraphicsUtil.drawTextShadow(g, "结果", 1, 0xffffff, 0x404040);
				int frameW = screenWidth * 95 / 100;
				int frameH = 195;
				int frameX = vars[7] - frameW / 2;
				int frameY = 30;
				drawBevelFrame(g, frameX, frameY, frameW, frameH, color);
				// Example: scene index 4 gives the title "5. " followed by the scene name.
				String title = "" + (vars[13] + 1) + ". " + SceneRegistry.scenes[vars[13]].getName();
				int titleW = font.stringWidth(title);
				int y_ = frameY + (SpriteTable.iconRects[1][3] * 2 + 2);
				GraphicsUtil.fillAreaColor(g, vars[7] - titleW / 2 - 2, y_, titleW + 4, fontHeight + 2, SceneRegistry.scenes[vars[13]].getCaptionColor());
				GraphicsUtil.drawRectColor(g, vars[7] - titleW / 2 - 2, y_, titleW + 4, fontHeight + 2, SceneRegistry.scenes[vars[13]].getCaptionBorderColor());
				GraphicsUtil.drawLabel(g, title, y_ + 1, SceneRegistry.scenes[vars[13]].getCaptionTextColor());
				int lineY = y_ + fontHeight * 4 / 3;
				int slotX = vars[7] - 26;
				drawSlot(g, slotX, lineY, 52, 20, true);
				drawText(g, slotX + 4, lineY + 2, "" + SceneRegistry.divisions[vars[14]][0] + "x" + SceneRegistry.divisions[vars[14]][1]);
				GraphicsUtil.endDraw(g);
				lineY += 22;
				int timeY = lineY + fontHeight / 2 - 6;
				GraphicsUtil.drawTextAt(g, "完成时间", frameX + 1, lineY, 0);
				// Finish time and its rank share one string, drawn with the bitmap glyphs 104
				// pixels from the right edge of the frame.
				drawText(g, frameW + frameX - 104, timeY, formatTime(vars[29]) + rankLabel(vars[29], vars[13], vars[14]));
				int recordY = lineY + (fontHeight + 1);
				if (true == flags[11])
				{
					GraphicsUtil.drawLabel(g, "新记录!", recordY, 0xffff00);
				}
				int bestY = recordY + (fontHeight + 1);
				int bestTimeY = bestY + fontHeight / 2 - 6;
				GraphicsUtil.drawTextAt(g, "最佳时间", frameX + 1, bestY, 0);
				drawText(g, frameW + frameX - 104, bestTimeY, formatTime(bestTimes[vars[13]][vars[14]]) + rankLabel(bestTimes[vars[13]][vars[14]], vars[13], vars[14]));
				vars[5]++;
				break;
			}
			default:
				break;
		}
	}

	private void runSettingsScreen() throws Exception
	{
		boolean done = false;
		scrollX = 0;
		menu.clearChecks();
		menu.setTitle("设置");
		int soundSetting;
		// soundSetting is shown as 2 when muted, 1 when vars[37] is 1 and 0 otherwise. Effect
		// volume and vibration are shown disabled, and game reset is offered only while no game is
		// in progress.
		if (vars[36] == 0)
		{
			if (vars[37] == 0)
			{
				soundSetting = 0;
			}
			else
			{
				soundSetting = 1;
			}
		}
		else
		{
			soundSetting = 2;
		}
		menuItems[0].setItem("音效", 2, true, soundSetting);
		menuItems[1].setItem("音量", 3, true, vars[38]);
		menuItems[2].setItem("效果音", 3, false, vars[39]);
		menuItems[3].setItem("振动", 1, false, flags[1]);
		menuItems[4].setItem("设定初始化", 0, true);
		menuItems[5].setItem("游戏初始化", 0, !flags[7]);
		menu.select(0);
		vars[5] = 0;
		setSoftKeys(selectCommand, backCommand, true);
		setSubState(2);
		clearKeyAndPointer();
		while (false == done)
		{
			handleFrameInput();
			beginFrame();
			playSound(0x200004);
			switch (pressedAction)
			{
				case 1:
				case 3:
					switch (menu.getSelected())
					{
						case 0:
							if(pressedAction == 4)
							{
								if (vars[36] == 0)
								{
									if (vars[37] == 0)
									{
										soundSetting = 2;
										vars[36] = 1;
									}
									else
									{
										soundSetting = 0;
										vars[36] = 0;
										vars[37] = 0;
									}
								}
								else
								{
									soundSetting = 1;
									vars[36] = 0;
									vars[37] = 1;
								}
							}
							else if (vars[36] == 0)
							{
								soundSetting = 2;
								vars[36] = 1;
							}
							else
							{
								soundSetting = 0;
								vars[36] = 0;
								vars[37] = 0;
							}
							menuItems[0].setValue(soundSetting);
							playSound(0x100109);
							if (vars[36] == 1)
							{
								stopSound();
							}
							break;
						case 1:
						{
							if (soundMode == 1)
							{
								stopSound();
							}
							boolean sound = false;
							// Volume moves in steps of 10 between 0 and 100. Example: 50 becomes
							// 60 and is applied with setVolume. Reaching 0 stops the sound.
							if (pressedAction == 4)
							{
								if (vars[38] > 0)
								{
									sound = true;
									vars[38] -= 10;
									if (vars[38] <= 0)
									{
										stopSound();
									}
								}
							}
							else if (vars[38] < 100)
							{
								sound = true;
								vars[38] += 10;
							}
							menuItems[1].setValue(vars[38]);
							if (sound)
							{
								setVolume(vars[38], true);
								playSound(0x100109);
							}
							break;
						}
						case 2:
						{
							if (soundMode == 1)
							{
								stopSound();
							}
							boolean sound2 = false;
							if (pressedAction == 4)
							{
								if (vars[39] > 0)
								{
									sound2 = true;
									vars[39] -= 10;
								}
							}
							else if (vars[39] < 100)
							{
								sound2 = true;
								vars[39] += 10;
							}
							menuItems[2].setValue(vars[39]);
							if (sound2)
							{
								setVolume(vars[39], false);
								playSound(0x100109);
							}
							break;
						}
						case 3:
							flags[1] = !flags[1];
							menuItems[3].setChecked(flags[1]);
							vibrate(200);
							break;
						case 4:
							playSound(0x100109);
							if (1 == confirmDialog(2))
							{
								// The defaults are the same ones loadRecords uses when no valid
								// record exists.
								flags[0] = true;
								flags[1] = true;
								vars[36] = 0;
								vars[37] = 0;
								vars[38] = 50;
								vars[39] = 50;
								saveRecords();
								if (null != feedback)
								{
									feedback.setEnabled(flags[0]);
								}
								setVolume(vars[38], true);
								setVolume(vars[39], false);
								// Both branches request state 7, the screen already shown. runGame
								// calls runSettingsScreen again, and it rebuilds the items from
								// the reset values.
								if (flags[7])
								{
									playSound(0x100109);
									setNextState(7);
								}
								else
								{
									playSound(0x100109);
									setNextState(7);
								}
								done = true;
								break;
							}
							vars[5] = 0;
							break;
						case 5:
							playSound(0x100109);
							sleepMillis(300);
							if (1 == confirmDialog(3))
							{
								// Clearing the game sets every best time to -1, saves, and returns
								// to the title.
								flags[7] = false;
								for (int i = SceneRegistry.scenes.length - 1; 0 <= i; i--)
								{
									bestTimes[i][0] = -1;
									bestTimes[i][1] = -1;
									bestTimes[i][2] = -1;
								}
								saveRecords();
								setNextState(1);
								stopSound();
								done = true;
								break;
							}
							vars[5] = 0;
							break;
						default:
							break;
					}
					break;
				case 2:
					done = true;
					// Back goes to the pause menu while a game is in progress, otherwise to the
					// main menu.
					if (flags[7])
					{
						setNextState(5);
					}
					else
					{
						setNextState(2);
					}
					playSound(0x100108);
					break;
				// Left and right change the selected setting in place, and the settings are saved
				// after every press.
				case 4:
				case 5:
					switch (menu.getSelected())
					{
						case 0:
							if (pressedAction == 4)
							{
								if (vars[36] == 0)
								{
									soundSetting = 2;
									vars[36] = 1;
								}
								else
								{
									soundSetting = 0;
									vars[36] = 0;
									vars[37] = 0;
								}
							}
							else if (vars[36] == 0)
							{
								soundSetting = 2;
								vars[36] = 1;
							}
							else
							{
								soundSetting = 0;
								vars[36] = 0;
								vars[37] = 0;
							}
							menuItems[0].setValue(soundSetting);
							playSound(0x100109);
							break;
						case 1:
						{
							if (soundMode == 1)
							{
								stopSound();
							}
							boolean sound = false;
							if (pressedAction == 4)
							{
								if (vars[38] > 0)
								{
									sound = true;
									vars[38] -= 10;
									if (vars[38] <= 0)
									{
										stopSound();
									}
								}
							}
							else if (vars[38] < 100)
							{
								sound = true;
								vars[38] += 10;
							}
							menuItems[1].setValue(vars[38]);
							if (sound)
							{
								setVolume(vars[38], true);
								playSound(0x100109);
							}
							break;
						}
						case 2:
						{
							if (soundMode == 1)
							{
								stopSound();
							}
							boolean sound2 = false;
							if (pressedAction == 4)
							{
								if (vars[39] > 0)
								{
									sound2 = true;
									vars[39] -= 10;
								}
							}
							else if (vars[39] < 100)
							{
								sound2 = true;
								vars[39] += 10;
							}
							menuItems[2].setValue(vars[39]);
							if (sound2)
							{
								setVolume(vars[39], false);
								playSound(0x100109);
							}
							break;
						}
						case 3:
							flags[1] = !flags[1];
							menuItems[3].setChecked(flags[1]);
							vibrate(200);
							break;
						default:
							break;
					}
					if (vars[36] == 1)
					{
						stopSound();
					}
					saveRecords();
					break;
				case 6:
					playSound(0x100107);
					menu.handleKey((byte) 2);
					break;
				case 7:
					playSound(0x100107);
					menu.handleKey((byte) 3);
					break;
				case 8:
					// The mute key also updates the sound row so that it stays in step.
					vars[36] = vars[36] == 0 ? 1 : 0;
					if (vars[36] == 1)
					{
						soundSetting = 2;
					}
					else if (vars[37] == 0)
					{
						soundSetting = 0;
					}
					else
					{
						soundSetting = 1;
					}
					menuItems[0].setValue(soundSetting);
					playSound(0x100109);
					if (vars[36] == 1)
					{
						stopSound();
					}
					saveRecords();
					break;
				default:
					break;
			}

			// Taps are checked against fixed boxes. On the sound row, x 120 to 150 mutes, 155 to
			// 185 unmutes and 210 to 230 toggles. On the volume row, 156 to 190 lowers and 210 to
			// 230 raises. saveRecords runs after every tap in this range.
			if( pointerX > 0 && pointerX < 240 )
			{
				switch (menu.getSelected())
				{
					case 0:
						if(pointerY > 55 && pointerY < 75)
						{
							if( pointerX > 120 && pointerX < 185 )
							{
								if (vars[36] == 0)
								{
									if( pointerX > 120 && pointerX < 150 )
									{
										soundSetting = 2;
										vars[36] = 1;
									}
								}
								else if( pointerX > 155 && pointerX < 185 )
								{
									soundSetting = 0;
									vars[36] = 0;
									vars[37] = 0;
								}
								pointerX = 0;
								pointerY = 0;
								menuItems[0].setValue(soundSetting);
								if (vars[36] == 1)
								{
									stopSound();
								}
								break;
							}
							if( pointerX > 210 && pointerX < 230 )
							{
								if (vars[36] == 0)
								{
									soundSetting = 2;
									vars[36] = 1;
								}
								else
								{
									soundSetting = 0;
									vars[36] = 0;
									vars[37] = 0;
								}
								pointerX = 0;
								pointerY = 0;
								menuItems[0].setValue(soundSetting);
								if (vars[36] == 1)
								{
									stopSound();
								}
							}
							break;
						}
						if( pointerY > 85 && pointerY < 105 )
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						else if( pointerY > 115 && pointerY < 135 )
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						else if( pointerY > 145 && pointerY < 165 )
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						break;
					case 1:
						if(pointerY > 55 && pointerY < 75)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
							break;
						}
						if( pointerY > 85 && pointerY < 105 )
						{
							if( pointerX > 156 && pointerX < 190 )
							{
								if (soundMode == 1)
								{
									stopSound();
								}
								boolean sound = false;
								if (vars[38] > 0)
								{
									sound = true;
									vars[38] -= 10;
									if (vars[38] <= 0)
									{
										stopSound();
									}
								}
								menuItems[1].setValue(vars[38]);
								if (sound)
								{
									setVolume(vars[38], true);
									playSound(0x100109);
								}
								pointerX = 0;
								pointerY = 0;
							}
							else if( pointerX > 210 && pointerX < 230 )
							{
								if (soundMode == 1)
								{
									stopSound();
								}
								boolean sound = false;
								if (vars[38] < 100)
								{
									sound = true;
									vars[38] += 10;
								}
								menuItems[1].setValue(vars[38]);
								if (sound)
								{
									setVolume(vars[38], true);
									playSound(0x100109);
								}
								pointerX = 0;
								pointerY = 0;
							}
						}
						else if( pointerY > 115 && pointerY < 135 )
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						else if( pointerY > 145 && pointerY < 165 )
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						break;
					case 4:
						if(pointerY > 55 && pointerY < 75)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if( pointerY > 85 && pointerY < 105 )
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if( pointerY > 115 && pointerY < 135 )
						{
							playSound(0x100109);
							if (1 == confirmDialog(2))
							{
								flags[0] = true;
								flags[1] = true;
								vars[36] = 0;
								vars[37] = 0;
								vars[38] = 50;
								vars[39] = 50;
								saveRecords();
								if (null != feedback)
								{
									feedback.setEnabled(flags[0]);
								}
								setVolume(vars[38], true);
								setVolume(vars[39], false);
								if (flags[7])
								{
									playSound(0x100109);
									setNextState(7);
								}
								else
								{
									playSound(0x100109);
									setNextState(7);
								}
								done = true;
							}
							else
							{
								vars[5] = 0;
							}
							pointerX = 0;
							pointerY = 0;
						}
						else if( pointerY > 145 && pointerY < 165 )
						{
							playSound(0x100107);
							menu.handleKey((byte) 3);
							pointerX = 0;
							pointerY = 0;
						}
						break;
					case 5:
						if(pointerY > 55 && pointerY < 75)
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if( pointerY > 85 && pointerY < 105 )
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if( pointerY > 115 && pointerY < 135 )
						{
							playSound(0x100107);
							menu.handleKey((byte) 2);
							pointerX = 0;
							pointerY = 0;
						}
						else if( pointerY > 145 && pointerY < 165 )
						{
							playSound(0x100109);
							sleepMillis(300);
							if (1 == confirmDialog(3))
							{
								flags[7] = false;
								for (int i = SceneRegistry.scenes.length - 1; 0 <= i; i--)
								{
									bestTimes[i][0] = -1;
									bestTimes[i][1] = -1;
									bestTimes[i][2] = -1;
								}
								saveRecords();
								setNextState(1);
								stopSound();
								done = true;
							}
							else
							{
								vars[5] = 0;
							}
							pointerX = 0;
							pointerY = 0;
						}
						break;
					default:
						break;
				}
				saveRecords();
			}
			scrollX -= 6;
			if (scrollX <= -stripImage.getWidth())
			{
				scrollX = 0;
			}
			renderFrame(scrollX, stripImage.getWidth(), 0, 0);
		}
		System.gc();
	}

	private void runHelpScreen() throws Exception
	{
		boolean done = false;
		scrollX = 0;
		menu.clearChecks();
		menu.setTitle("帮助");
		menuItems[0].setItem("游戏说明", 4, true, "/GameBrief.str");
		menuItems[1].setItem("游戏方法", 4, true, "/HowToPlay.str");
		menuItems[2].setItem("操作说明", 4, true, "/ConrrolsGuide.str");
		menuItems[3].setItem("客户服务", 4, true, "/Credits.str");
		// helpTopic selects the topic chosen last, or 0 when another screen opened help.
		menu.select(helpTopic);
		vars[5] = 0;
		setSoftKeys(selectCommand,backCommand, true);
		setSubState(2);
		clearKeyAndPointer();
		while (false == done)
		{
			handleFrameInput();
			beginFrame();
			playSound(0x200004);
			switch (pressedAction)
			{
				case 1:
				case 3:
					// The result of handleKey(1) is kept in helpTopic, so menu.select restores it
					// when the text screen returns here. Other screens set helpTopic to 0 before
					// opening help.
					helpTopic = menu.handleKey((byte) 1);
					playSound(0x100109);
					setNextState(9);
					done = true;
					break;
				case 2:
					done = true;
					if(flags[7])
					{
						setNextState(5);
					}
					else
					{
						setNextState(2);
					}
					playSound(0x100108);
					break;
				case 6:
					playSound(0x100107);
					menu.handleKey((byte) 2);
					break;
				case 7:
					playSound(0x100107);
					menu.handleKey((byte) 3);
					break;
				case 8:
					vars[36] = vars[36] == 0 ? 1 : 0;
					if (vars[36] == 1)
					{
						stopSound();
					}
					saveRecords();
					break;
				default:
					break;
			}
			if( pointerX > 10 && pointerX < 120 )
			{
				switch (menu.getSelected())
				{
					case 0:
						if(pointerY > 55 && pointerY < 75)
						{
							pointerX = 0;
							pointerY = 0;
							helpTopic = menu.handleKey((byte) 1);
							playSound(0x100109);
							setNextState(9);
							done = true;
						}
						else if( pointerY > 85 && pointerY < 105 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 3);
						}
						else if( pointerY > 115 && pointerY < 135 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
						}
						else if( pointerY > 145 && pointerY < 165 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
						}
						break;
					case 1:
						if(pointerY > 55 && pointerY < 75)
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 2);
						}
						else if( pointerY > 85 && pointerY < 105 )
						{
							pointerX = 0;
							pointerY = 0;
							helpTopic = menu.handleKey((byte) 1);
							playSound(0x100109);
							setNextState(9);
							done = true;
						}
						else if( pointerY > 115 && pointerY < 135 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 3);
						}
						else if( pointerY > 145 && pointerY < 165 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 3);
							menu.handleKey((byte) 3);
						}
						break;
					case 2:
						if(pointerY > 55 && pointerY < 75)
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
						}
						else if( pointerY > 85 && pointerY < 105 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 2);
						}
						else if( pointerY > 115 && pointerY < 135 )
						{
							pointerX = 0;
							pointerY = 0;
							helpTopic = 0;
							helpTopic = menu.handleKey((byte) 1);
							playSound(0x100109);
							setNextState(9);
							done = true;
						}
						else if( pointerY > 145 && pointerY < 165 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 3);
						}
						break;
					case 3:
						if(pointerY > 55 && pointerY < 75)
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
						}
						else if( pointerY > 85 && pointerY < 105 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 2);
							menu.handleKey((byte) 2);
						}
						else if( pointerY > 115 && pointerY < 135 )
						{
							pointerX = 0;
							pointerY = 0;
							playSound(0x100107);
							menu.handleKey((byte) 2);
						}
						else if( pointerY > 145 && pointerY < 165 )
						{
							pointerX = 0;
							pointerY = 0;
							helpTopic = menu.handleKey((byte) 1);
							playSound(0x100109);
							setNextState(9);
							done = true;
						}
						break;
					default:
						break;
				}
			}
			scrollX -= 6;
			if (scrollX <= -stripImage.getWidth())
			{
				scrollX = 0;
			}
			renderFrame(scrollX, stripImage.getWidth(), 0, 0);
		}
		System.gc();
	}

	private void runHelpTextScreen() throws Exception
	{
		boolean done = false;
		scrollX = 0;
		setSoftKeys(blankLeftCommand,backCommand, true);
		setSubState(2);
		clearKeyAndPointer();
		while (false == done)
		{
			handleFrameInput();
			beginFrame();
			playSound(0x200004);
			// When pressedAction is empty, keyAction is used for scrolling, so a held key repeats the
			// scroll.
			if (pressedAction == 0)
			{
				if(keyAction == 6)
				{
					pressedAction = 6;
				}
				if(keyAction == 7)
				{
					pressedAction = 7;
				}
			}
			switch (pressedAction)
			{
				case 2:
				case 3:
					// The menu gets handleKey(6) before the list screen (state 8) is shown again.
					menu.handleKey((byte) 6);
					playSound(0x100108);
					setNextState(8);
					done = true;
					break;
				case 6:
					menu.handleKey((byte) 2);
					break;
				case 7:
					menu.handleKey((byte) 3);
					break;
				case 8:
					vars[36] = vars[36] == 0 ? 1 : 0;
					if (vars[36] == 1)
					{
						stopSound();
					}
					saveRecords();
					break;
				default:
					break;
			}
			// A tap near the right edge scrolls the text by comparing pointerY with scrollThumbTop
			// and scrollThumbBottom.
			if( pointerX > 210 )
			{
				pointerX = 0;
				if( pointerY < scrollThumbTop )
				{
					menu.handleKey((byte) 2);
					pointerY = 0;
				}
				else if( pointerY > scrollThumbBottom )
				{
					menu.handleKey((byte) 3);
					pointerY = 0;
				}
			}
			scrollX -= 6;
			if (scrollX <= -stripImage.getWidth())
			{
				scrollX = 0;
			}
			renderFrame(scrollX, stripImage.getWidth(), 0, 0);
		}
		System.gc();
	}

	// Returns 1 for yes and 2 for no
	private int confirmDialog(int slot) throws Exception
	{
		// Runs its own frame loop inside the caller's loop, so the caller waits for the answer.
		// Only actions 1 and 2 end it, and other keys, including 3, are ignored.
		vars[11] = slot;
		setSoftKeys(yesCommand, noCommand, false);
		switch (slot)
		{
			case 1:
				dialogMessage = "要退出游戏吗？";
				dialogSubMessage = "";
				break;
			case 2:
				dialogMessage = "要回到初期设定吗？";
				dialogSubMessage = "";
				break;
			case 3:
				dialogMessage = "清除所有的";
				dialogSubMessage = "游戏记录吗？";
				break;
			case 4:
				dialogMessage = "不保存记录吗？";
				dialogSubMessage = "";
				break;
			default:
				dialogMessage = "";
				dialogSubMessage = "";
				break;
		}

		clearKeyAndPointer();
		while (true)
		{
			handleFrameInput();
			beginFrame();
			switch (pressedAction)
			{
				case 1:
					vars[11] = 0;
					restoreSoftKeys();
					requestRedraw();
					// The exit dialog skips the confirm sound and the pause.
					if (1 != slot)
					{
						playSound(0x100109);
						sleepMillis(300);
					}
					return 1;
				case 2:
					vars[11] = 0;
					restoreSoftKeys();
					requestRedraw();
					playSound(0x100108);
					sleepMillis(300);
					return 2;
				default:
					scrollX -= 6;
					if (scrollX <= -stripImage.getWidth())
					{
						scrollX = 0;
					}
					// On the title screen the scene keeps animating behind the dialog.
					if (vars[0] == 1)
					{
						vars[3] = vars[3] + 1 & Integer.MAX_VALUE;
						SceneRegistry.scenes[titleScene].update();
					}
					// The third value is 0, so on the title drawIntroScreen hides its start prompt
					// while the dialog is open.
					renderFrame(scrollX, stripImage.getWidth(), 0, titleScene);
					continue;
			}
		}
	}

	private void drawDialog(Graphics g, int x, int stripW)
	{
		int h;
		// Example with fontHeight 16: one line gives a height of 36, and the box starts at y 169
		// so that it ends at 205.
		if (dialogSubMessage == "")
		{
			h = fontHeight + 20;
		}
		else
		{
			h = fontHeight * 2 + 2 + 20;
		}
		int y = 205 - h;
		GraphicsUtil.drawPanel(g, 1, y, screenWidth - 3, h, 0xf0f0ff, 0x666666);
		GraphicsUtil.drawLabel(g, dialogMessage, y + 10, 0xffffff);
		if (dialogSubMessage != "")
		{
			GraphicsUtil.drawLabel(g, dialogSubMessage, y + 10 + fontHeight + 2, 0xffffff);
		}
		started = true;
	}

	private static String formatTime(int timeMillis)
	{
		// Example: 83500 ms is 83 s, giving "01" and "023", whose last two characters produce
		// "01:23". Times are capped at 99:59, and -1 gives the no-time placeholder.
		if (-1 == timeMillis)
		{
			return "--:--";
		}
		int t = (timeMillis / 1000);
		if (5999 < t)
		{
			t = 5999;
		}
		String buf1 = "0" + (t / 60);
		String buf2 = "0" + (t % 60);
		return buf1.substring(buf1.length() - 2) + ":" + buf2.substring(buf2.length() - 2);
	}

	private static String rankLabel(int timeMillis,int col,int row)
	{
		// Uses the same rule as formatTime: -1 means no time. The labels use only the characters
		// that drawChar can draw from images[0] and the icon sheet.
		if (-1 == timeMillis)
		{
			return "(-)";
		}
		int t = (timeMillis / 1000);
		// Ranks compare whole seconds with the scene's getParTime(row). Up to 1x gives s, up to
		// 1.8x A, 2.8x B, 4x C, 5.5x D, and anything above E. Example with getParTime 60: 100 s is
		// A (limit 108), and 200 s is C (limits 168 and 240).
		if (t <= SceneRegistry.scenes[col].getParTime(row))
		{
			return "(s)";
		}
		if (t <= SceneRegistry.scenes[col].getParTime(row) * 18 / 10)
		{
			return "(A)";
		}
		if (t <= SceneRegistry.scenes[col].getParTime(row) * 28 / 10)
		{
			return "(B)";
		}
		if (t <= SceneRegistry.scenes[col].getParTime(row) * 4)
		{
			return "(C)";
		}
		if (t <= SceneRegistry.scenes[col].getParTime(row) * 55 / 10)
		{
			return "(D)";
		}
		return "(E)";
	}

	private void saveRecords()
	{
		// Layout: two marker bytes, flags 0 and 1, vars 36 to 39 as single bytes, then three ints
		// per scene from the last scene to the first. The whole record is 8 + 12 × scenes bytes,
		// which fits the fixed 128-byte record only up to 10 scenes.
		byte[] buffer = new byte[128];
		ByteArrayOutputStream bas = new ByteArrayOutputStream(128);
		DataOutputStream das = new DataOutputStream(bas);
		try
		{
			das.writeByte('Y');
			das.writeByte('j');
			das.writeByte(true == flags[0] ? 1 : 0);
			das.writeByte(true == flags[1] ? 1 : 0);
			das.writeByte(vars[36]);
			das.writeByte(vars[37]);
			das.writeByte(vars[38]);
			das.writeByte(vars[39]);
			for (int i = SceneRegistry.scenes.length - 1; 0 <= i; i--)
			{
				das.writeInt(bestTimes[i][0]);
				das.writeInt(bestTimes[i][1]);
				das.writeInt(bestTimes[i][2]);
			}
			byte[] src = bas.toByteArray();
			for (int i = src.length - 1; 0 <= i; i--)
			{
				buffer[i] = src[i];
			}
		}
		catch (Exception e)
		{
			// Nothing to do
		}
		try
		{
			RecordStore rs = RecordStore.openRecordStore("MvPzl", true);
			// Record 1 exists because loadRecords adds it when it creates the store.
			rs.setRecord(1, buffer, 0, 128);
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			// Nothing to do
		}
		try
		{
			das.close();
			bas.close();
		}
		catch (Exception e)
		{
			// Nothing to do
		}
		das = null;
		bas = null;
		buffer = null;
		System.gc();
	}

	private void loadRecords() throws Exception
	{
		byte[] buffer = new byte[128];
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("MvPzl", false);
		}
		catch (RecordStoreException rse)
		{
			// Nothing to do
		}
		// On first run the store is created holding 128 zero bytes. The markers then fail to
		// match, so the defaults below apply.
		if (null == rs)
		{
			try
			{
				RecordStore created = RecordStore.openRecordStore("MvPzl", true);
				created.addRecord(buffer, 0, 128);
				created.closeRecordStore();
			}
			catch (RecordStoreException rse)
			{
				// Nothing to do
			}
		}
		else
		{
			try
			{
				buffer = rs.getRecord(1);
				rs.closeRecordStore();
			}
			catch (RecordStoreException rse)
			{
				// Nothing to do
			}
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		DataInputStream dis = new DataInputStream(bais);
		// Fields are read in exactly the order saveRecords writes them, including the reverse
		// scene order.
		if ('Y' == buffer[0] && 'j' == buffer[1])
		{
			dis.readByte(); // Y
			dis.readByte(); // j
			flags[0] = 0 != dis.readByte();
			flags[1] = 0 != dis.readByte();
			vars[36] = dis.readByte();
			vars[37] = dis.readByte();
			vars[38] = dis.readByte();
			vars[39] = dis.readByte();
			for (int i = SceneRegistry.scenes.length - 1; 0 <= i; i--)
			{
				bestTimes[i][0] = dis.readInt();
				bestTimes[i][1] = dis.readInt();
				bestTimes[i][2] = dis.readInt();
			}
		}
		else
		{
			flags[0] = true;
			flags[1] = true;
			vars[36] = 0;
			vars[37] = 0;
			vars[38] = 50;
			vars[39] = 50;
			for (int i = SceneRegistry.scenes.length - 1; 0 <= i; i--)
			{
				bestTimes[i][0] = -1;
				bestTimes[i][1] = -1;
				bestTimes[i][2] = -1;
			}
		}
		dis.close();
		bais.close();
		System.gc();
	}

	void shuffleBoard() throws Exception
	{
		System.gc();
		Scene.width = 170;
		Scene.height = 122;
		// The scene is prepared at the 170 by 122 board size. Cell size uses integer division:
		// example, a 3 by 2 division gives cells of 56 by 61.
		SceneRegistry.scenes[vars[13]].init();
		vars[15] = SceneRegistry.divisions[vars[14]][0];
		vars[16] = SceneRegistry.divisions[vars[14]][1];
		vars[17] = 170 / vars[15];
		vars[18] = 122 / vars[16];
		vars[29] = 0;
		flags[10] = false;
		flags[12] = false;
		flags[13] = false;
		int n = vars[15] * vars[16] - 1;
		// Starts from the solved order, with board[x][y] = y × columns + x.
		for (int y = vars[16] - 1; 0 <= y; y--)
		{
			for (int x = vars[15] - 1; 0 <= x; x--)
			{
				board[x][y] = n;
				n--;
			}
		}
		// The loop counts down to 0 inclusive, so it makes loop + 1 random swaps. A swap may pick
		// the same cell twice.
		int loop = 36 + GraphicsUtil.randomInt(vars[15] * vars[16] - 1);
		int width = vars[15];
		int height = vars[16];
		for (; 0 <= loop; loop--)
		{
			int x1 = GraphicsUtil.randomInt(width);
			int y1 = GraphicsUtil.randomInt(height);
			int x2 = GraphicsUtil.randomInt(width);
			int y2 = GraphicsUtil.randomInt(height);
			int temp = board[x2][y2];
			board[x2][y2] = board[x1][y1];
			board[x1][y1] = temp;
		}
		vars[28] = 0;
		// Resets the cursor to single-cell mode and sets its colour to pulse between yellow and
		// red in 6 steps.
		setBarColors(0xffff00, 0xff0000, 6);
		GraphicsUtil.endDraw(boardGraphics);
		boardGraphics.setColor(0);
		boardGraphics.fillRect(0, 0, Scene.width, Scene.height);
		// Marks a game in progress, which sends back from settings and help to the pause menu and
		// disables game reset. The timer starts from zero.
		flags[7] = true;
		startTimer();
	}

	// Fills an area and draws horizontal scan lines over it
	void drawPanel(Graphics g, int x, int y, int width, int height, int color)
	{
		// Fills the clipped area and then draws darker lines every 3 pixels across the full screen
		// height. The clip keeps the lines inside the area.
		GraphicsUtil.setClip(g, x, y, width, height);
		GraphicsUtil.fillClip(g, color);
		g.setColor(GraphicsUtil.blendColor(color, 0x0c1719));
		for (int i = GraphicsUtil.alignDown(screenHeight - 2, 3); 0 <= i; i -= 3)
		{
			GraphicsUtil.drawLine(g, 0, i, screenWidth, i);
		}
		GraphicsUtil.endDraw(g);
	}

	static void drawBevelFrame(Graphics g, int x, int y, int width, int height, int color)
	{
		// White top and left edges, dark bottom and right edges and grey corner pixels, then a
		// darker fill with lines every 3 pixels and an icon 1 inset at each corner.
		int centerColor = GraphicsUtil.blendColor(color, 0x404040);
		GraphicsUtil.fillAreaColor(g, x, y, width, 1, 0xffffff);
		GraphicsUtil.fillAreaColor(g, x, y, 1, height, 0xffffff);
		GraphicsUtil.fillAreaColor(g, x, y + height - 1, width, 1, 0x404040);
		GraphicsUtil.fillAreaColor(g, x + width - 1, y, 1, height, 0x404040);
		GraphicsUtil.fillAreaColor(g, x, y + height - 1, 1, 1, 0x808080);
		GraphicsUtil.fillAreaColor(g, x + width - 1, y, 1, 1, 0x808080);
		GraphicsUtil.fillAreaColor(g, x + 1, y + 1, width - 2, height - 2, centerColor);
		g.setColor(GraphicsUtil.blendColor(centerColor, 0x0c1719));
		for (int i = GraphicsUtil.alignDown(y + 1, 3); i < y + height - 2; i += 3)
		{
			GraphicsUtil.fillRect(g, x + 1, i, width - 2, 1);
		}
		// corner screws
		GraphicsUtil.drawTile(g, x + SpriteTable.iconRects[1][2] + 1, y + SpriteTable.iconRects[1][3] + 1, images[3], SpriteTable.iconRects, 1);
		GraphicsUtil.drawTile(g, x + width - (SpriteTable.iconRects[1][2] * 2 + 1), y + SpriteTable.iconRects[1][3] + 1, images[3], SpriteTable.iconRects, 1);
		GraphicsUtil.drawTile(g, x + SpriteTable.iconRects[1][2] + 1, y + height - (SpriteTable.iconRects[1][3] * 2 + 1), images[3], SpriteTable.iconRects, 1);
		GraphicsUtil.drawTile(g, x + width - (SpriteTable.iconRects[1][2] * 2 + 1), y + height - (SpriteTable.iconRects[1][3] * 2 + 1), images[3], SpriteTable.iconRects, 1);
		GraphicsUtil.endDraw(g);
	}

	static void drawText(Graphics g, int x, int y, String text)
	{
		// text must not be empty: the do-while reads charAt(0) before any length check.
		int len = text.length();
		int i = 0;
		do
		{
			x += drawChar(g, x, y, text.charAt(i));
		} while (++i < len);
		GraphicsUtil.endDraw(g);
	}

	static int drawChar(Graphics g, int x, int y, int ch)
	{
		// Each glyph advances 13 pixels, and the colon advances 11 because it is drawn one pixel
		// further left. Characters with no glyph draw nothing but still advance, so they act as
		// gaps.
		int w_ = 13;
		if ('0' <= ch && ch <= '9')
		{
			GraphicsUtil.drawRegion(g, x, y, images[0], (ch - '0') * 12, 12, 12, 12);
		}
		else if ('A' <= ch && ch <= 'E')
		{
			GraphicsUtil.drawRegion(g, x, y, images[0], (ch - 'A') * 12, 0, 12, 12);
		}
		else if ('s' == ch)
		{
			GraphicsUtil.drawTile(g, x, y, images[3], SpriteTable.iconRects, 4);
		}
		else if ('x' == ch)
		{
			GraphicsUtil.drawRegion(g, x, y, images[0], 60, 0, 12, 12);
		}
		else if ('(' == ch)
		{
			GraphicsUtil.drawRegion(g, x, y, images[0], 72, 0, 12, 12);
		}
		else if (')' == ch)
		{
			GraphicsUtil.drawRegion(g, x, y, images[0], 84, 0, 12, 12);
		}
		else if (':' == ch)
		{
			x--;
			w_ -= 2;
			GraphicsUtil.drawRegion(g, x, y, images[0], 96, 0, 12, 12);
		}
		else if ('-' == ch)
		{
			GraphicsUtil.drawRegion(g, x, y, images[0], 108, 0, 12, 12);
		}
		return w_;
	}

	static void drawSmallText(Graphics g, int x, int y, String text)
	{
		int len = text.length();
		int i = 0;
		do
		{
			x += drawSmallChar(g, x, y, text.charAt(i));
		} while (++i < len);
		GraphicsUtil.endDraw(g);
	}

	static int drawSmallChar(Graphics g, int x, int y, int ch)
	{
		// Digits come from images[1] at 9 pixels each and the colon at x 90. The dash is borrowed
		// from images[0], so "--:--" can be drawn. Every glyph advances 10 pixels.
		final int w = 10;
		final int h = 12;
		int meta = 0;
		if ('0' <= ch && ch <= '9')
		{
			GraphicsUtil.drawRegion(g, x, y, images[1], (ch - '0') * 9, meta, 9, h);
		}
		else if (':' == ch)
		{
			GraphicsUtil.drawRegion(g, x, y, images[1], 90, meta, w, h);
		}
		else if ('-' == ch)
		{
			GraphicsUtil.drawRegion(g, x, y, images[0], 108, meta, w - 1, h);
		}
		return w;
	}

	static void setBarColors(int from, int to, int time)
	{
		// Endpoints are converted with toLinear, and each channel moves by (to - from) / time per
		// step, truncated by integer division. vars[27] starts at the from colour.
		final int fromR = GraphicsUtil.toLinear((from & 0x00ff0000) >>> 16);
		final int fromG = GraphicsUtil.toLinear((from & 0x0000ff00) >>> 8);
		final int fromB = GraphicsUtil.toLinear((from & 0x000000ff));
		final int toR = GraphicsUtil.toLinear((to & 0x00ff0000) >>> 16);
		final int toG = GraphicsUtil.toLinear((to & 0x0000ff00) >>> 8);
		final int toB = GraphicsUtil.toLinear((to & 0x000000ff));
		vars[22] = (toR - fromR) / time;
		vars[23] = (toG - fromG) / time;
		vars[24] = (toB - fromB) / time;
		vars[19] = fromR;
		vars[20] = fromG;
		vars[21] = fromB;
		vars[25] = time;
		vars[26] = 0;
		vars[27] = from;
	}

	static void stepColorFade()
	{
		// After vars[25] steps the deltas change sign, so the colour swings back and forth between
		// the two ends instead of stopping.
		vars[19] += vars[22];
		vars[20] += vars[23];
		vars[21] += vars[24];
		vars[27] = (GraphicsUtil.toGamma(vars[19]) << 16) | (GraphicsUtil.toGamma(vars[20]) << 8) | GraphicsUtil.toGamma(vars[21]);
		vars[26]++;
		if (vars[26] == vars[25])
		{
			vars[22] = -vars[22];
			vars[23] = -vars[23];
			vars[24] = -vars[24];
			vars[26] = 0;
		}
	}

	static void setNextState(int state)
	{
		// Only records the request. runGame applies it after the current run method returns.
		vars[1] = state;
	}

	static void setState(int state)
	{
		// Switches at once and clears the frame counters and the pending input.
		vars[1] = state;
		vars[0] = state;
		vars[2] = 0;
		vars[3] = 0;
		clearKeyAndPointer();
	}

	static void setSubState(int state)
	{
		// Paint phase 0 makes the next paint of the new mode a full repaint.
		vars[4] = state;
		vars[5] = 0;
		vars[6] = 0;
	}

	static void requestRedraw()
	{
		flags[2] = true;
	}

	void handleFrameInput() throws Exception
	{
		// Waits in 100 ms sleeps while the system pause is set or the canvas is hidden.
		while (true == flags[6] || false == isShown())
		{
			sleepMillis(100);
		}
		if (true == flags[5])
		{
			flags[5] = false;
			// A resume shows the pause overlay unless the game is still at state 0.
			if (0 != vars[0])
			{
				flags[8] = true;
			}
			ProgressBar.markDirty();
			requestRedraw();
		}

		// Pause overlay: the soft keys become continue plus a blank. Only pressedAction 1 or 3 leaves
		// it, and stopSound runs on every frame meanwhile.
		if (true == flags[8])
		{
			setSoftKeys(continueCommand, blankRightCommand, false);
			while (true)
			{
				beginFrame();
				stopSound();
				if (1 == pressedAction || 3 == pressedAction)
				{
					break;
				}
				waitFrame();
				vars[3] = vars[3] + 1 & Integer.MAX_VALUE;
			}
			playSound(0x100109);
			sleepMillis(300);
			flags[8] = false;
			started = true;
			vars[3] = 0;
			// The timer restarts only on the playing screen while the board is playable, so
			// preview and solved boards keep their times.
			if (4 == vars[0] && true == flags[9])
			{
				resumeTimer();
			}
			requestRedraw();
			if (0 != vars[11])
			{
				setSoftKeys(yesCommand, noCommand, false);
			}
			else
			{
				restoreSoftKeys();
			}
		}
	}

	// Timer

	static void startTimer()
	{
		// Example: 10 s running, pause, 5 s paused, resume, 3 s running gives getElapsedMillis
		// 13000. Calling resumeTimer or pauseTimer twice has no further effect.
		timerRunning = true;
		timerStart = System.currentTimeMillis();
		elapsedMillis = 0;
	}

	static void resumeTimer()
	{
		if (false == timerRunning)
		{
			timerRunning = true;
			timerStart = System.currentTimeMillis();
		}
	}

	static void pauseTimer()
	{
		if (true == timerRunning)
		{
			timerRunning = false;
			elapsedMillis += System.currentTimeMillis()- timerStart;
		}
	}

	static long getElapsedMillis()
	{
		return true == timerRunning ? (elapsedMillis + (System.currentTimeMillis() - timerStart)) : elapsedMillis;
	}

	static String formatElapsed()
	{
		// Same mm:ss format and 99:59 cap as formatTime, taken from the live timer.
		long millis = true == timerRunning ? (elapsedMillis + (System.currentTimeMillis() - timerStart)) : elapsedMillis;
		long t1 = millis / 1000;
		if (5999 < t1)
		{
			t1 = 5999;
		}
		String buf1 = "0" + (t1 / 60);
		String buf2 = "0" + (t1 % 60);
		return buf1.substring(buf1.length() - 2) + ":" + buf2.substring(buf2.length() - 2);
	}

	// Sound

	private void initSound()
	{
		soundMode = detectSoundMode();
		// detectSoundMode returns 2, so a player with 12 slots, one per loaded sound table, is
		// tried first. If it is not ready, mode 1 with 0 slots is used instead.
		soundManager = new Player2(soundMode, 12);
		if (2 == soundMode
		&& false == soundManager.isReady())
		{
			// Fall back to the simpler sound mode
			soundMode = 1;
			soundManager = null;
			System.gc();
			soundManager = new Player2(soundMode, 0);
		}
	}

	private int detectSoundMode()
	{
		return 2;
	}

	private void initSoundData(byte[][] data)
	{
		soundManager.setTables(data);
	}

	// Bits 20-23 of the code select when the sound may be played
	private void playSound(int code)
	{
		if (false == paused)
		{
			// Mute silences everything. Example: 0x100109 gives type 1 and plays only when
			// vars[37] is 1, while type 0 plays whenever the volume is above zero.
			if (1 == vars[36])
			{
				return;
			}
			int type = (code & 0xf00000) >> 20;
			switch (type)
			{
				case 0:
					if(vars[38]>0)
						soundManager.play(code, vars[38]);
					break;
				case 1:
					if(vars[37] == 1 && vars[38]>0)
						soundManager.play(code, vars[38]);
					break;
				case 2:
					if(vars[37] == 0 && vars[38] > 0)
						soundManager.play(code, vars[38]);
					break;
				default:
					break;
			}
		}
	}

	public void stopSound()
	{
		if (null != soundManager)
		{
			soundManager.stop();
		}
	}

	public void setVolume(int volume, boolean on)
	{
		int level = 0;
		// Negative volumes are passed on as 0.
		if (volume > 0)
		{
			level = volume;
		}
		soundManager.setVolume(level, on);
	}

	public void vibrate(int duration)
	{
		if (null != feedback)
		{
			// With vibration off, any running pulse is cancelled instead.
			if (flags[1])
			{
				feedback.pulse(duration);
				score = scoreBase + duration;
				vibrating = true;
			}
			else
			{
				stopVibration();
			}
		}
	}

	public void stopVibration()
	{
		if (null != feedback)
		{
			feedback.cancel();
			vibrating = false;
		}
	}

	// Generic

	public void onHidden()
	{
	}

	private void sleepMillis(long millis)
	{
		try
		{
			// An interrupted sleep just returns early.
			Thread.sleep(millis);
		}
		catch (Exception e)
		{
			// Nothing to do
		}
	}
}
