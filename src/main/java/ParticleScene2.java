/**
 * Scene of up to six rising sprites held in a fixed static pool. init fills the pool at random
 * positions, and update now and then spawns one at the bottom edge. draw paints each live sprite,
 * moves it up with a sine sway and frees it once it is above the top. nextSlot is a round-robin
 * cursor: a spawn happens only if that slot is free, so a busy slot blocks new spawns until it is
 * freed.
 */
class ParticleScene2 extends Scene
{
    /**
     * Each path cycles its frames, holding each for 4 advance calls, then loops back through the
     * -1 marker.
     */
    final static Step[] pathA = { new Step(0, 4), new Step(1, 4), new Step(2, 4), new Step(-1, -1) };
    final static Step[] pathB = { new Step(3, 4), new Step(4, 4), new Step(-1, -1) };
    final static Step[] pathC = { new Step(5, 4), new Step(6, 4), new Step(-1, -1) };
    /**
     * Slot the next spawn fills; it wraps from 6 back to 0.
     */
    static short nextSlot;
    /**
     * Static, so every instance shares one pool; each constructor call replaces all six objects.
     */
    static Particle2[] particles = new Particle2[6];
    
    int[] parTimes = {
            34, 300, 750
    };

    ParticleScene2()
    {
        byte i = 5;

        while(0 <= i)
        {
            particles[i] = new Particle2();
            i--;
        }
    }

    String getName()
    {
        return "肥皂泡";
    }
    
    int getParTime(int index)
    {
        return this.parTimes[index];
    }
    
    int getCode()
    {
        return 0x200006;
    }

    void init()
    {
        setRects(SpriteTable.bubbleRects);
        // type -1 marks a free slot.
        nextSlot = 0;
        
        byte i = 5;

        while(0 <= i)
        {
            particles[i].type = -1;
            i--;
        }
        
        // Every slot has just been freed and nextSlot starts at 0, so the six tries fill slots 0-5
        // in order at random heights, leaving nextSlot back at 0.
        i = 5;

        while(0 <= i)
        {
            if(-1 == particles[nextSlot].type)
            {
                spawnParticle(0);
            }
            i--;
        }
    }

    void release()
    {
        System.gc();
    }

    int getColor()
    {
        return 0xC0F0E0;
    }

    int getCaptionTextColor()
    {
        return 0xFFFF00;
    }

    int getCaptionBorderColor()
    {
        return 16576;
    }

    int getCaptionColor()
    {
        return 37104;
    }

    void update()
    {
        // Spawns only on a random hit and only if the slot under nextSlot is free; otherwise this
        // frame spawns nothing.
        if(6 == GraphicsUtil.random(10) && -1 == particles[nextSlot].type)
        {
            spawnParticle(1);
        }
    }

    void draw(int index)
    {
        fillRect(0, 0, width, height, 0x5B8EEB);
        int i = 5;

        while(0 <= i)
        {
            if(-1 != particles[i].type)
            {
                drawParticle(particles[i]);
                Particle2 particle = particles[i];
                // x sways by sin of the phase, and y moves up by (256 + cos) * 200 / 100, so the
                // rising speed changes with the phase.
                particle.x += GraphicsUtil.sin(particles[i].frame);
                particle.y -= (256 + GraphicsUtil.cos(particles[i].frame)) * 200 / 100;
                // The phase steps by 4 and wraps within 0-255, so one sway cycle takes 64 frames.
                particles[i].frame = particles[i].frame + 4 & 0xFF;

                // drop the particle once it has left the top of the screen
                if(GraphicsUtil.toInt(particles[i].y) < -SpriteTable.bubbleRects[particles[i].type][3])
                {
                    // A freed particle is skipped by draw and can be reused by spawnParticle.
                    particles[i].type = -1;
                }
                else
                {
                    particles[i].advance();
                }
            }
            i--;
        }
        
        GraphicsUtil.endDraw(graphics);
    }

    /**
     * Places the particle at a random x within width. Variant 0 gives a random y on screen, and
     * any other value puts it at the bottom edge.
     */
    void spawnParticle(int variant)
    {
        particles[nextSlot].x = GraphicsUtil.toFixed(GraphicsUtil.random(width));
        
        if(0 == variant)
        {
            particles[nextSlot].y = GraphicsUtil.toFixed(GraphicsUtil.random(height));
        }
        else
        {
            particles[nextSlot].y = GraphicsUtil.toFixed(height);
        }
        
        particles[nextSlot].frame = GraphicsUtil.random(255);
        // type picks both the path and the bubbleRects row used in the off-screen test.
        particles[nextSlot].type = GraphicsUtil.random(2);

        switch(particles[nextSlot].type)
        {
            case 0: // frames 0, 1, 2
                particles[nextSlot].setPath(pathA);
                break;
            case 1: // frames 3, 4
                particles[nextSlot].setPath(pathB);
                break;
            case 2: // frames 5, 6
                particles[nextSlot].setPath(pathC);
                break;
        }
        
        // Moves the cursor on even if the next slot is busy; update then waits until that slot is
        // free.
        nextSlot++;
        
        if(6 == nextSlot)
        {
            nextSlot = 0;
        }
    }
}
