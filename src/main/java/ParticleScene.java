/**
 * Animates five Particle objects over a background whose colour can fade between two colours. init
 * resets each particle by its index and starts a one-step fade from black to black; each draw
 * fills the screen with the fade colour, respawns each particle whose kind is 0 at a random x just
 * below the bottom, advances and draws the rest, then takes one fade step. The fade state is a
 * static array shared by all instances.
 */
class ParticleScene extends Scene
{
    Particle[] particles;
    /**
     * Indices 0 to 2 hold the current red, green and blue in linear space, 3 to 5 the per-step
     * deltas, 6 the step count, 7 the steps taken and 8 the current packed RGB.
     */
    static int[] fadeState = new int[9];
    int[] parTimes = { 67, 167, 540 };
    byte fadePhase;

    ParticleScene()
    {
        particles = new Particle[5];

        particles[0] = new Particle ( 48, 0, 200 );
        particles[1] = new Particle ( 32, 1, 200 );
        particles[2] = new Particle ( 32, 1, 200 );
        particles[3] = new Particle ( 48, 0, 200 );
        particles[4] = new Particle ( 32, 1, 200 );
    }

    String getName() { return "\u7130\u706b\u98de\u5347"; }
    int getParTime ( int index ) { return parTimes[index]; }
    int getCode() { return 2097158; }


    void init()
    {
        for ( int i = 4; 0 <= i; i-- )
        {
            particles[i].reset ( i );
        }

        fadePhase = 0;
        startFade ( 0, 0, 1 );
    }

    void release()
    {
        System.gc();
    }

    int getColor() { return 0x5492bb; }
    int getCaptionColor() { return 0xffffff; }
    void draw ( int offset )
    {
        fillRect ( 0, 0, width, height, fadeState[8] );

        for ( int i = 4; 0 <= i; i-- )
        {
            if ( 0 == particles[i].kind )
            {
                particles[i].spawn ( GraphicsUtil.random ( width ), height + 6 );
            }
            else
            {
                particles[i].advance();
                particles[i].draw ( graphics, width, height );
            }
        }

        stepFade();
    }

    static void startFade ( int fromColor, int toColor, int steps )
    {
        final int fr = GraphicsUtil.toLinear ( ( fromColor & 0xff0000 ) >>> 16 ), fg = GraphicsUtil.toLinear ( ( fromColor & 0xff00 ) >>> 8 ), fb = GraphicsUtil.toLinear ( fromColor & 0xff ), // From color
                     tr = GraphicsUtil.toLinear ( ( toColor & 0xff0000 ) >>> 16 ), tg = GraphicsUtil.toLinear ( ( toColor & 0xff00 ) >>> 8 ), tb = GraphicsUtil.toLinear ( toColor & 0xff ); // To color

        // Integer division drops the remainder, so a change of 100 linear units over 3 steps moves
        // 33 per step and ends at 99.
        fadeState[3] = ( tr - fr ) / steps;
        fadeState[4] = ( tg - fg ) / steps;
        fadeState[5] = ( tb - fb ) / steps;

        fadeState[0] = fr;
        fadeState[1] = fg;
        fadeState[2] = fb;

        fadeState[6] = steps;
        fadeState[7] = 0;

        fadeState[8] = fromColor;
    }

    static void stepFade()
    {
        // Once all steps are taken the colour stays fixed.
        if ( fadeState[7] < fadeState[6] )
        {
            fadeState[0] += fadeState[3]; // red
            fadeState[1] += fadeState[4]; // green
            fadeState[2] += fadeState[5]; // blue
            fadeState[8] = ( ( GraphicsUtil.toGamma ( fadeState[0] ) << 16 ) | ( GraphicsUtil.toGamma ( fadeState[1] ) << 8 ) | GraphicsUtil.toGamma ( fadeState[2] ) );
            fadeState[7] += 1;
        }
    }


}
