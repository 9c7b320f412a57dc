/**
 * Animates three slot-machine reels with a timed phase machine in update and renders them in draw.
 * Phases 0 to 2 start reels 0, 1 and 2 in turn, each after a random delay; phase 3 picks a random
 * wait; phases 4 to 6 stop reels 0 to 2 one by one, each once its wait has passed and the reel
 * sits half a symbol off. Phase 7 holds for 3 s and phase 8 returns to 0. Several cases fall
 * through so a phase change acts in the same update, and draw turns each reel's spinOffset into a
 * top symbol index and pixel shift.
 */
class SlotReels extends Scene
{
    static final int reelWidth, reelHeight;
    static final int symbolSize, spinStep;
    static final int[] reelX, symbolX;
    static final byte symbols[][];
    /**
     * spinOffset is a reel's scroll in pixels within its 16-symbol strip of 512 px; spinSpeed is 0
     * while the reel stands still.
     */
    static int[] spinSpeed, spinOffset;
    static
    {
        // All sizes are doubled: reels are 48 by 124 px, symbols 32 px, and the speed is 16 px per
        // update. reelX and symbolX are doubled where they are drawn.
        reelWidth = ( 24 * 200 ) / 100; reelHeight = ( 62 * 200 ) / 100;
        symbolSize = ( 16 * 200 ) / 100; spinStep = ( 8 * 200 ) / 100;
        reelX = new int[] { 2, 30, 58 };
        symbolX = new int[] { 4, 32, 60 };
        symbols = new byte[][]
        {
            { 3, 3, 0, 1, 5, 7, 2, 6, 4, 0, 3, 0, 6, 5, 1, 0 },
            { 0, 3, 1, 4, 5, 0, 6, 2, 1, 5, 3, 7, 4, 6, 2, 1 },
            { 4, 2, 0, 1, 5, 6, 7, 4, 5, 3, 1, 2, 6, 0, 6, 7 }
        };

        spinSpeed = new int[3]; spinOffset = new int[3];
    }
    /**
     * phaseStart and phaseDuration time the current phase in milliseconds from
     * System.currentTimeMillis.
     */
    static long phaseStart; static int phase, phaseDuration;
    int[] parTimes = { 50, 130, 480 };

    String getName() { return "\u8001\u864e\u673a"; }
    int getParTime ( int index ) { return parTimes[index]; }
    int getCode() { return 2097157; }

    void init()
    {
        setRects ( SpriteTable.symbolRects );

        for ( int i = 2; 0 <= i; i-- )
        {
            spinOffset[i] = 0;
            spinSpeed[i] = 0;
        }
        phase = 0;
    }

    int getColor() { return 0xff5b5b; }
    int getCaptionTextColor()  { return 0xffffff; }
    int getCaptionBorderColor()  { return 0xffffff; }
    int getCaptionColor() { return 0; }
    void update()
    {
        long passed;
        switch ( phase )
        {
            // No break: phase becomes 1 and the spin code below runs in the same update.
            case 0: // Start spinning
            {
                spinSpeed[0] = spinStep;
                phaseDuration = 200 + GraphicsUtil.random ( 100 );
                phaseStart = System.currentTimeMillis();
                phase += 1;
            }
            case 1:
            case 2:
            {
                passed = System.currentTimeMillis() - phaseStart;
                if ( phaseDuration < passed )
                {
                    // The reel started is indexed by the phase number before it increments, so
                    // phase 1 starts reel 1 and phase 2 reel 2.
                    spinSpeed[phase] = spinStep;
                    phaseDuration = 200 + GraphicsUtil.random ( 100 );
                    phaseStart = System.currentTimeMillis();
                    phase += 1;
                }
                for ( int i = 0; i < 3; i++ )
                {
                    spinOffset[i] += spinSpeed[i];
                    // The offset steps by 16 and wraps to 0 at 512, so it stays a multiple of 16.
                    if ( spinOffset[i] >= symbolSize * 16 )
                    {
                        spinOffset[i] = 0;
                    }
                }
            }
            break;
            // Falls into the stopping code with phase 4.
            case 3: // Stop phase calculations
            {
                phaseDuration = ( 2 + GraphicsUtil.random ( 3 ) ) * 1000;
                phaseStart = System.currentTimeMillis();
                phase += 1;
            }
            case 4: // Stopping
            case 5:
            case 6:
            {
                // A reel stops only when its offset modulo 32 is 16; offsets move in steps of 16,
                // so this matches every other step, and the top symbol is then drawn at y = -16.
                if ( ( System.currentTimeMillis() - phaseStart ) > phaseDuration && ( ( symbolSize / 2 ) == ( spinOffset[phase - 4] % symbolSize ) ) )
                {
                    spinSpeed[phase - 4] = 0;
                    phaseDuration = 500 + GraphicsUtil.random ( 1000 );
                    phaseStart = System.currentTimeMillis();
                    phase += 1;
                    // The break skips advancing the reels for this update.
                    break;
                }
                for ( int i = 0; i < 3; i++ )
                {
                    spinOffset[i] += spinSpeed[i];
                    if ( spinOffset[i] >= symbolSize * 16 )
                    {
                        spinOffset[i] = 0;
                    }
                }
            }
            break;
            case 7: // Stopped
            {
                phaseDuration = 3000;
                phaseStart = System.currentTimeMillis();
                phase += 1;
            }
            // Waits out the 3 s hold, then phase 0 restarts the spin.
            case 8:
            {
                passed = System.currentTimeMillis() - phaseStart;
                if ( phaseDuration < passed )
                {
                    phase = 0;
                }
            }
            break;
        }
    }

    void draw ( int offset )
    {
        for ( int i = 2; 0 <= i; i-- )
        {
            // The clip keeps each reel's symbols inside its doubled x and reel size.
            graphics.setClip ( ( reelX[i] * 200 ) / 100, 0, reelWidth, reelHeight );
            fillRect ( ( reelX[i] * 200 ) / 100, 0, reelWidth, reelHeight, 0xffffff );
            // Since & binds looser than -, symbolPos is (16 - offset/32) & 15 and y lies between
            // -32 and -1. Offset 0 gives index 0 at y -32; offset 48 gives index 15 at y -16, then
            // 0, 1, 2 and 3 below. As the offset grows the start index falls, so the strip scrolls
            // downward.
            int symbolPos = 15 - ( spinOffset[i] / symbolSize - 1 ) & 15,
                    y = spinOffset[i] % symbolSize - symbolSize;
            // Five symbols from y reach at least y + 160, enough to fill the 124-px reel from any
            // start between -32 and -1.
            drawFrame ( ( symbolX[i] * 200 ) / 100, y, symbols[i][symbolPos] );
            y += symbolSize;
            drawFrame ( ( symbolX[i] * 200 ) / 100, y, symbols[i][symbolPos + 1 & 15] );
            y += symbolSize;
            drawFrame ( ( symbolX[i] * 200 ) / 100, y, symbols[i][symbolPos + 2 & 15] );
            y += symbolSize;
            drawFrame ( ( symbolX[i] * 200 ) / 100, y, symbols[i][symbolPos + 3 & 15] );
            y += symbolSize;
            drawFrame ( ( symbolX[i] * 200 ) / 100, y, symbols[i][symbolPos + 4 & 15] );
        }

        GraphicsUtil.endDraw ( graphics );
    }

}
