class BounceScene extends Scene
{
    int xPos;
    int yPos;
    int dx;
    int dy;
    int imageWidth;
    int imageHeight;
    int minX;
    int minY;
    int maxX;
    int maxY;
    
    int[] parTimes = {
            31, 84, 267
    };
    
    String getName()
    {
        return "悦目美女";
    }
    
    int getParTime(int index)
    {
        return this.parTimes[index];
    }
    
    int getCode()
    {
        return 0x200006;
    }
    
    /**
     * The image must be set first. With an image wider than the scene, width - imageWidth is
     * negative, so the image pans between that value and 0.
     */
    void init()
    {
        this.imageWidth = getWidth();
        this.imageHeight = getHeight();
        this.minX = GraphicsUtil.toFixed(width - imageWidth);
        this.maxX = 0;
        this.minY = GraphicsUtil.toFixed(height - imageHeight);
        this.maxY = 0;
        this.xPos = 0;
        this.yPos = 0;
        // 128 * 200 / 100 = 256 units per update on each axis.
        this.dx = 128 * 200 / 100;
        this.dy = 128 * 200 / 100;
    }

    int getCaptionTextColor()
    {
        return 0xFFFFFF;
    }

    void update()
    {
        this.xPos += dx;
        this.yPos += dy;

        // reverse direction when leaving the allowed range
        if(this.xPos < this.minX || this.maxX < this.xPos)
        {
            this.dx = -this.dx;
            // Steps back by the reversed speed so the position returns inside the range.
            this.xPos += this.dx;
        }
        if(this.yPos < this.minY || this.maxY < this.yPos)
        {
            this.dy = -this.dy;
            this.yPos += this.dy;
        }
    }

    void draw(int index)
    {
    	fillRect(0, 0, width, height, 0xD5FF70);
    	drawAt(GraphicsUtil.toInt(xPos), GraphicsUtil.toInt(yPos));
    }
}
