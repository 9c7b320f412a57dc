/*
 * Base canvas for the game: it fixes a 240x240 screen with centring offsets and collects key input
 * into a four-slot ring buffer plus a held-key bitmask. Once per frame, updateInput turns that
 * input into pressedKey, repeatedKey and keyStates. run calls the subclass's runGame and, if it
 * throws, shows the exception text until fire is pressed. repaintNow paints synchronously, drawing
 * either the error text or paintScreen with paintArgs. The two shown soft-key commands are fed
 * into the same key buffer as internal keys 18 and 19, and almost all state is static, so
 * instances share it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements CommandListener, Runnable, SceneRegistry, SpriteTable
{
	/**
	 * Centres a 236-wide area: with the 240 width set in init it is (240 - 236) / 2 = 2.
	 */
	public static int xOffset;
	/**
	 * Centres a 228-high area: (240 - 228) / 2 = 6.
	 */
	public static int viewportY;
	public static int screenWidth;
	public static int screenHeight;
	
	/**
	 * Gates commandAction; it is false while setSoftKeys swaps commands, so a command arriving
	 * mid-change queues no key.
	 */
	private static boolean commandsEnabled = false;
	
	protected static boolean started = false;
    protected static int softKeyMode = 2;
    // ring buffer of pressed key codes
    private static int[] keyBuf = new int[4];
    /**
     * Read index into keyBuf; the buffer is empty when it equals keyBufRear, and both indices wrap
     * with & 3.
     */
    private static int keyBufFront = 0;
    private static int keyBufRear = 0;
    /**
     * Copy of heldKeys taken at each updateInput; bit n set means internal key n is held.
     */
    protected static int keyStates;
    /**
     * Key taken from the buffer in the current frame, 0 if none was waiting.
     */
    protected static int pressedKey;
    /**
     * Equals pressedKey on a new press; otherwise it is a held key when the repeat timer fires,
     * else 0.
     */
    protected static int repeatedKey;
    /**
     * Calls since a key was taken from the buffer or the held set last changed.
     */
    private static int repeatCount = 0;
    private static int lastKeyStates = 0;
    /**
     * Updated directly by the key callbacks, outside the frame loop; updateInput copies it into
     * keyStates.
     */
    private static int heldKeys = 0;
    public static final Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    public static final Font fontLargeBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    protected static boolean repainting;
    /**
     * The four values paint hands to paintScreen; each screen reads them its own way.
     */
    protected static int[] paintArgs = new int[4];
    
    /**
     * Set once run has caught an exception; from then on paint draws only the error text.
     */
    static boolean isErr = false;
    static String errMsg;
    
    static boolean isReady;

    /**
     * init runs first because it sets the screen size and offsets. The six softKeys slots are: 0-1
     * the commands shown, 2-3 the last requested pair, and 4-5 a saved pair for restoreSoftKeys.
     */
    GameCanvas()
    {
    	this.init();
    	
    	this.softKeys = new Command[6];
    	
    	this.setCommandListener(this);
    	// Commands stay ignored until setSoftKeys installs some.
    	GameCanvas.commandsEnabled = false;
    }
    
    private void init()
    {
    	GameCanvas.screenWidth = 240;
    	GameCanvas.screenHeight = 240;
    	
    	GameCanvas.xOffset = (GameCanvas.screenWidth - 236) / 2;
        GameCanvas.viewportY = (GameCanvas.screenHeight - 228) / 2;
        GameCanvas.isReady = false;
    }
    
    /**
     * Platform visibility callbacks are forwarded to the overridable onPause and onResume hooks,
     * both empty here.
     */
    protected void hideNotify()
    {
    	this.onPause();
    }
    
    protected void showNotify()
    {
    	this.onResume();
    }
    
    protected void onPause()
    {
    }
    
    protected void onResume()
    {
    }
    
    public void run()
    {
    	try
    	{
    		// A normal return from runGame ends the thread; only an exception reaches the error
    		// loop below.
    		this.runGame();
    		return;
    	}
    	catch(Exception ex)
    	{
    		// The message is the exception's string form; drawError wraps it.
    		GameCanvas.errMsg = "" + ex;
    	}

    	// show the error until the fire key is pressed
    	while(true)
    	{
    		// pressedKey is set only from the key buffer, so a fire key held from before does not
    		// end the loop. A new press is needed.
    		this.updateInput(5, 0);
            // 13 is the internal number mapKey gives the fire game action.
            if(13 == pressedKey)
            {
            	break;
            }
            
            // Set before each repaint, so paint switches to drawError from the first frame of the
            // loop.
            GameCanvas.isErr = true;
            this.repaintNow();
    	}
    }
    
    /**
     * Overridden with the game loop; run shows any exception it throws.
     */
    protected void runGame() throws Exception
    {
    }
    
    /**
     * Paints synchronously. repainting is true only while serviceRepaints blocks on the paint
     * call.
     */
    protected void repaintNow()
    {
        GameCanvas.repainting = true;
        super.repaint();
        // serviceRepaints blocks until the pending paint has run, so the frame is drawn when
        // repaintNow returns.
        super.serviceRepaints();
        GameCanvas.repainting = false;
    }

    protected void paint(Graphics g)
    {
        if(GameCanvas.isErr)
        {
            this.drawError(g);
        }
        else
        {
            this.paintScreen(g, GameCanvas.paintArgs[0], GameCanvas.paintArgs[1], GameCanvas.paintArgs[2], GameCanvas.paintArgs[3]);
        }
    }
    
    /**
     * Clears a 240x266 area to black and writes errMsg in white small font, 20 characters per
     * line. For a 45-character message the loop draws characters 0-19 at y 4 and 20-39 one font
     * height lower, stops with 5 left, and the last line draws characters 40-44.
     */
    public void drawError(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 266);
        g.setColor(0xFFFFFF);
        
        int y = 4;
        int pos = 0;
        
        g.setFont(GameCanvas.fontSmall);
        
        // wrap the message every 20 characters
        for(int len = GameCanvas.errMsg.length(); len > 20; len -= 20)
        {
            g.drawString(GameCanvas.errMsg.substring(pos, pos + 20), 0, y, Graphics.TOP | Graphics.LEFT);
            pos += 20;
            y = y + GameCanvas.fontSmall.getHeight();
        }

        g.drawString(GameCanvas.errMsg.substring(pos), 0, y, Graphics.TOP | Graphics.LEFT);
    }
    
    protected void paintScreen(Graphics g, int x, int y, int width, int height)
    {
    }
    
    /**
     * Codes that mapKey does not know give 0 and are ignored. A known key is queued once for
     * pressedKey and also marked held, so it counts both as a press and toward repeating.
     */
    protected synchronized void keyPressed(int key)
    {
    	int result = this.mapKey(key);
        if(result != 0)
        {
            this.pushKey(result);
            // Bit n stands for internal key n; numbers reach at most 17, which fits in an int.
            GameCanvas.heldKeys |= 1 << result;
        }
    }
    
    /**
     * Clears only the held bit; a press still waiting in the buffer is still delivered.
     */
    protected synchronized void keyReleased(int keyCode)
    {
    	final int result = this.mapKey(keyCode);
        if(result != 0)
        {
            GameCanvas.heldKeys &= ~(1 << result);
        }
    }
    
    /**
     * Platform repeats only refresh the held bit and are not queued; repeated keys come from
     * updateInput's own timer instead.
     */
    protected synchronized void keyRepeated(int keyCode)
    {
    	final int result = this.mapKey(keyCode);
        if(result != 0)
        {
            GameCanvas.heldKeys |= 1 << result;
        }
    }
    
    public static int pointerX;
    public static int pointerY;
    
    /**
     * Only the last press position is kept; release and drag do nothing.
     */
    protected void pointerPressed(int x, int y)
    {
    	GameCanvas.pointerX = x;
        GameCanvas.pointerY = y;
    }
    
    protected void pointerReleased(int x, int y)
    {
    }
    
    protected void pointerDragged(int x, int y)
    {
    }
    
    // maps a key code to an internal key number, 0 if unknown
    private int mapKey(int key)
    {
        int result = 0;

        // Digits 0-9 map to 1-10, star to 11 and pound to 12. Other codes go through
        // getGameAction: up 16, down 17, fire 13, left 14, right 15. Digit codes are matched
        // first, so on a device where 2 also acts as UP the result is 3, not 16.
        switch(key)
        {
            case Canvas.KEY_NUM0: result = 1; break;
            case Canvas.KEY_NUM1: result = 2; break;
            case Canvas.KEY_NUM2: result = 3; break;
            case Canvas.KEY_NUM3: result = 4; break;
            case Canvas.KEY_NUM4: result = 5; break;
            case Canvas.KEY_NUM5: result = 6; break;
            case Canvas.KEY_NUM6: result = 7; break;
            case Canvas.KEY_NUM7: result = 8; break;
            case Canvas.KEY_NUM8: result = 9; break;
            case Canvas.KEY_NUM9: result = 10; break; 
            case Canvas.KEY_POUND: result = 12; break;
            case Canvas.KEY_STAR: result = 11; break;
            default:
            	key = getGameAction(key);
            	
            	if(Canvas.UP == key)
            	{
            		result = 16;
            	}
            	else if(Canvas.DOWN == key)
            	{
            		result = 17;
            	}
            	else if(Canvas.FIRE == key)
                {
            		result = 13;
                }
            	else if(Canvas.LEFT == key)
            	{
            		result = 14;
            	}
            	else if(Canvas.RIGHT == key)
            	{
            		result = 15;
            	}
            	break;
        }
        
        return result;
    }
    
    /**
     * Call once per frame. Takes at most one buffered key, and pressedKey and repeatedKey hold it
     * for this frame only. While the held set stays unchanged, repeatedKey repeats after
     * startDelay calls and then every repeatInterval calls. repeatInterval 0 repeats on every call.
     */
    protected void updateInput(int startDelay, int repeatInterval)
    {
    	// A second quick press stays buffered until the next call.
    	final int key = this.getKey();
    	
        // Reading the held set once keeps it the same for the whole frame even if callbacks change
        // heldKeys meanwhile.
        GameCanvas.keyStates = GameCanvas.heldKeys;
        GameCanvas.pressedKey = 0;
        GameCanvas.repeatedKey = 0;

        if(key != 0)
        {
        	GameCanvas.pressedKey = key;
        	GameCanvas.repeatedKey = key;
        	// A new press restarts the repeat count.
        	GameCanvas.repeatCount = 0;
        }
        else if(GameCanvas.keyStates != 0 && GameCanvas.keyStates == GameCanvas.lastKeyStates)
        {
        	GameCanvas.repeatCount++;
        	
            // Example with startDelay 5 and repeatInterval 3: repeats fire when repeatCount is 5,
            // 8, 11 and so on. The error loop in run passes interval 0, which is tested first, so
            // it fires on every call and the modulo is never reached.
            if((0 == repeatInterval) || (GameCanvas.repeatCount >= startDelay && 0 == (GameCanvas.repeatCount - startDelay) % repeatInterval))
            {
            	// Checks run from low to high, so with several keys held the highest-numbered one
            	// wins. Bit 13, fire, is not checked, so fire never repeats.
            	if((GameCanvas.keyStates & (1 << 1)) != 0)
            	{
            		GameCanvas.repeatedKey = 1;
            	}
                if((GameCanvas.keyStates & (1 << 2)) != 0)
                {
                	GameCanvas.repeatedKey = 2;
                }
                if((GameCanvas.keyStates & (1 << 3)) != 0)
                {
                	GameCanvas.repeatedKey = 3;
                }
                if((GameCanvas.keyStates & (1 << 4)) != 0)
                {
                	GameCanvas.repeatedKey = 4;
                }
                if((GameCanvas.keyStates & (1 << 5)) != 0)
                {
                	GameCanvas.repeatedKey = 5;
                }
                if((GameCanvas.keyStates & (1 << 6)) != 0)
                {
                	GameCanvas.repeatedKey = 6;
                }
                if((GameCanvas.keyStates & (1 << 7)) != 0)
                {
                	GameCanvas.repeatedKey = 7;
                }
                if((GameCanvas.keyStates & (1 << 8)) != 0)
                {
                	GameCanvas.repeatedKey = 8;
                }
                if((GameCanvas.keyStates & (1 << 9)) != 0)
                {
                	GameCanvas.repeatedKey = 9;
                }
                if((GameCanvas.keyStates & (1 << 10)) != 0)
                {
                	GameCanvas.repeatedKey = 10;
                }
                if((GameCanvas.keyStates & (1 << 11)) != 0)
                {
                	GameCanvas.repeatedKey = 11;
                }
                if((GameCanvas.keyStates & (1 << 12)) != 0)
                {
                	GameCanvas.repeatedKey = 12;
                }
                if((GameCanvas.keyStates & (1 << 14)) != 0)
                {
                	GameCanvas.repeatedKey = 14;
                }
                if((GameCanvas.keyStates & (1 << 15)) != 0)
                {
                	GameCanvas.repeatedKey = 15;
                }
                if((GameCanvas.keyStates & (1 << 16)) != 0)
                {
                	GameCanvas.repeatedKey = 16;
                }
                if((GameCanvas.keyStates & (1 << 17)) != 0)
                {
                	GameCanvas.repeatedKey = 17;
                }
            }
        }
        else
        {
            // Reached when nothing is held or the held set changed since the last call.
            GameCanvas.repeatCount = 0;
        }

        GameCanvas.lastKeyStates = GameCanvas.keyStates;
    }

    /**
     * Empties the buffer by moving front to rear, then zeroes key, held and pointer state.
     * lastKeyStates and repeatCount are left as they were.
     */
    protected static void clearKeyAndPointer()
    {
    	GameCanvas.keyBufFront = GameCanvas.keyBufRear;
    	GameCanvas.keyStates = GameCanvas.pressedKey = GameCanvas.repeatedKey = GameCanvas.heldKeys = 0;
    	GameCanvas.pointerX = GameCanvas.pointerY = 0;
        
        for(int i = 0; i < 4; i++)
        {
        	GameCanvas.keyBuf[i] = 0;
        }
    }
    
    private int getKey()
    {
        if(GameCanvas.keyBufFront == GameCanvas.keyBufRear)
        {
            return 0;
        }

        int ret = GameCanvas.keyBuf[GameCanvas.keyBufFront++];
        // Wraps the read index back into 0-3.
        GameCanvas.keyBufFront &= 3;

        return ret;
    }
    
    /**
     * (rear - front) & 3 is the number of queued keys, and a key is added only while fewer than 2
     * wait, so extra presses are dropped. Example: front 3, rear 1 gives (1 - 3) & 3 = 2, so the
     * push is dropped.
     */
    private void pushKey(int key)
    {
    	final int front = GameCanvas.keyBufFront & 3;
    	
        if((GameCanvas.keyBufRear - front & 3) < 2)
        {
        	GameCanvas.keyBuf[GameCanvas.keyBufRear++] = key;
        	GameCanvas.keyBufRear &= 3;
        }
    }
    
    static Command[] softKeys;
    
    /**
     * Turns the two shown commands into internal keys 18 and 19 through the key buffer, so the
     * game reads them like other presses; these keys get no held bit and never repeat.
     */
    public void commandAction(Command cmd, Displayable d)
    {
    	if(GameCanvas.commandsEnabled)
    	{
    		if(cmd == this.softKeys[0])
    		{
    			this.pushKey(18);
    		}
    		else if(cmd == this.softKeys[1])
            {
    			this.pushKey(19);
            }
    	}
    }
    
    /**
     * Records the request in slots 2-3, and also in 4-5 when restorable, then updates the shown
     * commands in slots 0-1. When c1 is already shown, only the second command is swapped;
     * otherwise both are removed and the new ones added, null meaning no command.
     */
    protected void setSoftKeys(Command c1, Command c2, boolean restorable)
    {
    	this.softKeys[2] = c1;
        this.softKeys[3] = c2;
        
        if(restorable)
        {
        	this.softKeys[4] = this.softKeys[2];
        	this.softKeys[5] = this.softKeys[3];
        }
        
        // Commands are ignored during the swap and enabled again at the end.
        GameCanvas.commandsEnabled = false;
        
        // c2 is replaced only after softKeys[3] has recorded the requested value.
        if(GameCanvas.softKeyMode == 1)
        {
        	// In mode 1 the second soft key keeps whatever is shown now instead of the requested
        	// one.
        	c2 = this.softKeys[1];
        }
        
        // The test compares object identity, not labels.
        if(c1 == this.softKeys[0])
        {
        	if(this.softKeys[1] != null)
            {
        		this.removeCommand(this.softKeys[1]);
            }
        	
        	this.softKeys[1] = c2;
            if(this.softKeys[1] != null)
            {
            	this.addCommand(this.softKeys[1]);
            }
        }
        else
        {
        	if(this.softKeys[1] != null)
            {
            	this.removeCommand(this.softKeys[1]);
            }
        	
        	if(this.softKeys[0] != null)
            {
        		this.removeCommand(this.softKeys[0]);
            }
        	
        	this.softKeys[0] = c1;
        	this.softKeys[1] = c2;

            if(this.softKeys[0] != null)
            {
            	this.addCommand(this.softKeys[0]);
            }
            
            if(this.softKeys[1] != null)
            {
            	this.addCommand(this.softKeys[1]);
            }
        }
        
        GameCanvas.commandsEnabled = true;

    }
    
    /**
     * Shows the pair saved by the last setSoftKeys call that had restorable true; passing false
     * here leaves that saved pair untouched.
     */
    protected void restoreSoftKeys()
    {
    	this.softKeys[2] = this.softKeys[4];
        this.softKeys[3] = this.softKeys[5];
        
        this.setSoftKeys(this.softKeys[2], this.softKeys[3], false);
    }
}
