/*
 * Base scene with a default name, par time, code and colours, and empty init, release, update and
 * draw hooks for subclasses. Drawing uses static state shared by all scenes: width, height, the
 * Graphics target and the rect table. Each scene keeps its own image. The helpers draw the whole
 * image, one tile from the rect table, or a particle's current path frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Scene
{
    static int width;
    static int height;
    static PuzzleCanvas engine;
    static Graphics graphics;
    /**
     * Must be set before getWidth, getHeight or any of the draw helpers.
     */
    Image image;
    static short[][] rects;

    String getName()
    {
        return "N/A";
    }

    int getParTime(int param)
    {
        return 30;
    }

    int getCode()
    {
        return 0;
    }

    int getColor()
    {
    	return 0xF0F5D1;
    }

    int getCaptionTextColor()
    {
        return 0;
    }

    int getCaptionBorderColor()
    {
        return 0;
    }

    int getCaptionColor()
    {
        return 0x6B1E14;
    }

    void init()
    {
    }

    void release()
    {
    }

    void update()
    {
    }

    void draw(int param)
    {
    }

    static void fillRect(int x, int y, int w, int h, int color)
    {
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    int getWidth()
    {
        return image.getWidth();
    }

    int getHeight()
    {
        return image.getHeight();
    }

    /**
     * Static, so it replaces the rect table for every scene.
     */
    void setRects(short[][] param)
    {
        rects = param;
    }

    void drawAt(int x, int y)
    {
        GraphicsUtil.drawImage(graphics, x, y, image);
    }

    void drawFrame(int x, int y, int param)
    {
        GraphicsUtil.drawTile(graphics, x, y, image, rects, param);
    }

    /**
     * The tile is the spriteIndex of the particle's current step, drawn at x and y converted from
     * fixed point.
     */
    void drawParticle(Particle2 particle)
    {
        GraphicsUtil.drawTile(graphics, 
    		GraphicsUtil.toInt(particle.x), 
    		GraphicsUtil.toInt(particle.y), 
    		image,
            rects,
            particle.path[particle.pathIndex].spriteIndex
        );
    }
}
