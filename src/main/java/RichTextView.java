import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so every instance shares one text view. Text is marked up with tags in
 * angle brackets that change color or weight, add spacing, or draw small symbols.
 */
class RichTextView {
    private static javax.microedition.lcdui.Font textFont;         // static text Font
    private static String text;                      // 文本数据
    private static int wrapWidth;                           // 折返量
    private static int viewHeight;                          // 文本内容表示域的高度
    private static int lineHeight;                       // 字符串1行的高度
    private static int linesPerPage;                   // 字符串1页的行数
    private static int lineCount;                   // 分行后的行数
    private static int totalHeight = 0;                   // 内容的高度总计
    private static int scrollY = 0;                   // 滚动位置
    private static int viewTop = 0;// Y position top of drawing
    private static int yOffset = 0;// Y position offset from viewTop

    private static short[] shortBuffer = null;
    /**
     * Holds two shorts per wrapped line, start then end offset into text, so 512 entries hold at
     * most 256 lines.
     */
    private static short[] lineRanges = new short[512];      // 各行的开始/结束位置对
    private static int backColor;                       // 默认的背景颜色
    /**
     * A <Cn> tag selects colors[n], and a closing </C> returns to colors[0].
     */
    private static int[] colors = new int[4];            // 文本色列表
    private static int colorIndex;                      // 现在的文字颜色
    private static boolean bold = false;          // 粗体

    private static int barX;                          // Bar X
    private static int barY;                          // Bar Y
    private static int barWidth;                      // Bar width
    private static int barHeight;                     // Bar height
    private static int firstLine;                        // 当前显示的首行
    private static int trackColor;                         // 轨道背景色
    private static int thumbColor;                      // 移动箱背景色
    private static int borderColor;                       // 框背景色

    private static javax.microedition.lcdui.Image[] images = null;
    /**
     * If no '>' turns up within these 20 chars, the scan index stays just past '<' and the rest of
     * the tag is read as plain text.
     */
    private static char[] tagBuffer = new char[20];       // 读取tag用的临时缓冲存储器

    public RichTextView() {
    }

    /**
     * Set background color this panel
     *
     * @param backColor back color
     */
    public static void setBackColor(int backColor) {
        RichTextView.backColor = backColor;
    }

    public static void setColors(int color0, int color1, int color2, int color3) {
        colors[0] = color0;
        colors[1] = color1;
        colors[2] = color2;
        colors[3] = color3;
    }

    // set translate viewTop
    public static void setViewTop(int viewTop) {
        RichTextView.viewTop = viewTop;
    }

    // set translate yOffset
    public static void setYOffset(int yOffset) {
        RichTextView.yOffset = yOffset;
    }

    // 文本数据删除
    public static void clear() {
        text = null;
        System.gc();
    }


    // 重置滚动条的大小尺寸
    public static void resetScrollBar() {
        // Places a fixed 6 px bar at the right edge of the text width, which already excludes the
        // bar.
        setBarBounds(wrapWidth, 0, 6, viewHeight);
    }

    // 滚动条的颜色设置
    public static void setBarColors(int trackColor, int thumbColor, int borderColor) {
        RichTextView.trackColor = trackColor;
        RichTextView.thumbColor = thumbColor;
        RichTextView.borderColor = borderColor;
    }

    // 滚动条的大小尺寸设置
    public static void setBarBounds(int barX, int barY, int barWidth, int barHeight) {
        RichTextView.barX = barX;
        RichTextView.barY = barY;
        RichTextView.barWidth = barWidth;
        // drawRect covers height + 1 rows, so storing one less keeps the frame inside the
        // requested height.
        RichTextView.barHeight = barHeight - 1;
    }

    // 滚动位置回到开头
    public static void resetScroll() {
        firstLine = 0;
        scrollY = 0;
    }

    // 处理按键动作 (2: 向上滚动, 3: 向下滚动)，滚动了则返回1
    public static int handleKey(int keyCode) {
        int result = 0;
        boolean scroll = false;
        // Any other key code leaves the position alone and returns 0.
        switch (keyCode) {
            case 2:
                scroll = scrollLines(-1);
                break;
            case 3:
                scroll = scrollLines(+1);
                break;
        }
        if (scroll) {
            result = 1;
        }
        return result;
    }

    // 显示
    public static void paint(Graphics g) {
        // The caller's font is put back after drawing.
        javax.microedition.lcdui.Font orgFont = g.getFont();
        g.setFont(textFont);
        paintPage(g);
        drawScrollBar(g);
        g.setFont(orgFont);
    }

    // 读取文本资源，进行分行处理
    public static void loadText(Object obj, String filename, javax.microedition.lcdui.Font font, int wrapWidth, int viewHeight, int addX, int addY) {
        // The old text is dropped before reading so its memory can be collected first.
        text = null;
        System.gc();
        text = readResource(obj, filename);
        // addX is taken as the width reserved for the scroll bar, and wrapWidth shrinks by it.
        layoutText(text, font, wrapWidth, viewHeight, addX);
    }

    // 文本进行分行处理
    protected static void layoutText(String fullText, javax.microedition.lcdui.Font font, int wrapWidth, int viewHeight, int barWidth) {
        // 变数的初始化
        textFont = font;
        text = fullText;
        // Text wraps inside the width left after the bar, and the bar is later placed at this x.
        RichTextView.wrapWidth = wrapWidth - barWidth;
        RichTextView.viewHeight = viewHeight;
        lineHeight = font.getHeight();// 1行的高度
        // Each row takes lineHeight + 1 pixels. With viewHeight 200, yOffset 0 and a 15 px font
        // this gives 200 / 16 = 12 lines. yOffset must therefore be set before this call.
        linesPerPage = (viewHeight - yOffset) / (lineHeight + 1);// 1页的行数 (行间隔1)
        lineCount = 0;
        totalHeight = 0;// 内容的高度总计
        scrollY = 0;
        // String的长度
        int n = text.length();

        // run through this String
        int i = 0;
        while (i < n) {
            int lineWidth = 0;// the line width
            int h2 = lineHeight;// the line height
            int firstPos = 0;// the first char position of this line
            int lastPos = 0;// temp last char position of the line
            int tempI = 0; // position of the current character
            char ch = 0;
            firstPos = i;
            // while scanning string
            while (i < n) {
                boolean lineEnd = false;
                boolean breakLine = false;
                tempI = i;
                ch = text.charAt(i++);
                if (ch == '<') {
                    // tag start
                    int v = 0;
                    // The buffer is blanked first so letters left from a longer earlier tag can't
                    // be read as part of this one.
                    for (v = 0; v < tagBuffer.length; v++) {
                        tagBuffer[v] = ' ';
                    }
                    for (v = 0; v < tagBuffer.length && i + v < n; v++) {
                        tagBuffer[v] = text.charAt(i + v);
                        if (tagBuffer[v] == '>') {
                            // Moves past '>' so the tag itself is never measured as text.
                            i += v + 1;
                            break;
                        }
                    }
                    // These widths must match the paintX advances in drawPageLine, or drawn lines
                    // overrun or fall short of the wrap width.
                    switch (tagBuffer[0]) {
                        case 'S':
                            // The third char is one hex digit of extra pixels: '5' adds 5, 'A'
                            // adds 10, 'F' adds 15, and anything else adds 12.
                            if ('0' <= tagBuffer[2] && tagBuffer[2] <= '9') { // 空格的量
                                lineWidth += tagBuffer[2] - '0';
                            } else if ('A' <= tagBuffer[2] && tagBuffer[2] <= 'F') {
                                lineWidth += 10 + tagBuffer[2] - 'A';
                            } else {
                                lineWidth += 12;
                            }
                            break;
                        case 'K':
                            lineWidth += 12;
                            break;
                        case '.':
                            lineWidth += 12;
                            break;
                        case '-':
                            lineWidth += 16;
                            break;
                        case '@':
                            switch (tagBuffer[1]) {
                                case 'M':
                                    lineWidth += 11;
                                    break;
                                case 'S':
                                    lineWidth += 11;
                                    break;
                                case 'L':
                                    lineWidth += 13;
                                    break;
                            }
                            break;
                    }
                } else if (ch == '\n') {
                    // line end of string arrived
                    lineEnd = true;// forcedly line end

                } else {
                    // normal character
                    lineWidth += textFont.charWidth(ch);// 累加字符宽度
                }
                // The '\n' already consumed stays inside this line's range, and drawPageLine skips
                // it.
                if (lineEnd) {
                    break; // forcedly line end
                } else if (ch == ' ' || ch == '/' || breakLine) {
                    // space or slash: measure the following word
                    int trueWidth = lineWidth;
                    // At a space or slash the next word is measured ahead. If it would cross the
                    // limit, the line ends here so the word starts the next line whole.
                    int j2 = i;
                    int colorField = 0;
                    boolean colorTag = false;
                    boolean lineEnd2 = false;
                    // scan for end of this word
                    while (j2 < n) {
                        char ch2 = text.charAt(j2++);
                        // The limit is 10 px short of wrapWidth, the same margin used below for
                        // single characters.
                        if (trueWidth > RichTextView.wrapWidth - 10) {
                            lineEnd2 = true;
                            break;// the word does not fit into this line
                        } else if (ch2 == ' ' || (colorField == 0 && ch2 == '/')) {
                            break;// the word ends with space character
                        } else if (ch2 == '\n') {
                            // line end of string arrived
                            break;
                        } else if (ch2 == '<' && j2 < n && text.charAt(j2) == 'C') {
                            // Text between <C..> and its closing tag counts as one word: a '/'
                            // inside it does not end the word, and the tags add no width.
                            colorTag = true;
                            continue;// color tag start
                        } else if (colorTag) {
                            // special color
                            if (ch2 == '>') {
                                // colorField becomes 1 after the opening color tag and returns to
                                // 0 after the closing one.
                                if (colorField == 0) {
                                    colorTag = false;
                                    colorField++;
                                } else {
                                    colorTag = false;
                                    colorField = 0;
                                }
                            }
                            continue;// color tag
                        } else if (colorField != 0 && colorTag == false && ch2 == '<') {
                            colorTag = true;
                            continue;// color tag
                        }
                        // word continues
                        trueWidth += textFont.charWidth(ch2);
                    }
                    if (lineEnd2 == true) {
                        break;// line end
                    }
                }
                // lineWidth already includes ch at this point.
                if (lineWidth > RichTextView.wrapWidth - 10) {
                    // These punctuation characters, plus ',' and '.', stay on the current line
                    // even when they pass the limit, instead of starting the next one.
                    if (ch == 12289 || ch == 12290 || ch == 65380 || ch == 65377 || ch == ',' || ch == '.') {
                        // punctuation may overhang the wrap width
                    } else {
                        // tempI is where ch began, so ch moves to the next line.
                        i = tempI;// push back last character to next line
                        break;// flush the buffer as a new line and continue
                    }
                }
            }
            // 记录行末位置
            lastPos = i;
            // Lines past the 256th are dropped rather than written beyond lineRanges.
            if (lineCount >= 256) {    // lineRanges holds at most 256 lines
                break;
            }
            lineRanges[lineCount * 2 + 0] = (short) firstPos;
            lineRanges[lineCount * 2 + 1] = (short) lastPos;
            lineCount++;
            // Every line is lineHeight tall, and tags never change row height.
            totalHeight += h2;
        }
        // 滚动条的设置
        setBarBounds(RichTextView.wrapWidth, 0, barWidth, viewHeight);
        // New text always starts scrolled to the top.
        resetScroll();
    }

    //------------------------------------------------------------

    /**
     * Reads a resource made of a count byte followed by that many UTF strings
     * and joins them.
     *
     * @param obj  object whose class loads the resource
     * @param path path of the resource file
     * @return the joined text, or " " on failure
     */
    private static String readResource(Object obj, String path) {
        String ret = "";
        java.io.InputStream in_s = null;
        try {
            in_s = obj.getClass().getResourceAsStream(path);
            java.io.DataInputStream dis = new java.io.DataInputStream(in_s);
            // read() returns one unsigned byte, 0 to 255, or -1 at end of stream. With -1 no
            // strings are read and "" is returned.
            int max = dis.read();
            for (int j = 0; j < max; j++) {
                String str = dis.readUTF();
                ret = ret + str;
            }
            return ret;
        } catch (Exception er) {
        } finally {
            try {
                if (in_s != null) {
                    in_s.close();
                }
            } catch (Exception er) {
            }
        }
        // A missing resource makes getResourceAsStream return null, so the read above throws and
        // the result is a single space.
        return " ";
    }

    //------------------------------------------------------------

    // 滚动指定的行数，位置有变化则返回true
    protected static boolean scrollLines(int amount) {

        // 文本不足一页时不能滚动
        if (pageAt(0, +1) < 0) {
            return false;
        }

        int org = firstLine;
        firstLine += amount;
        if (firstLine < 0) {
            firstLine = 0;
        }
        // firstLine stops at lineCount - linesPerPage. With 30 lines and 12 per page, the highest
        // first line is 18.
        if (pageAt(firstLine, +1) < 0) {
            firstLine = pageAt(lineCount, -1);
        }

        // Returns true only on an actual move, so presses at either end report no change.
        if (firstLine != org) {
            return true;
        } else {
            return false;
        }
    }

    // 移动amount页后的行号，越界时返回-1
    protected static int pageAt(int src, int amount) {
        // An amount of 0 returns src without the range check.
        if (amount == 0) {
            return src;
        }
        int dest = src + (linesPerPage * amount);
        // Valid results lie between 0 and lineCount - 1, and lineCount itself counts as out of
        // range.
        if (dest < 0 || dest >= lineCount) {
            dest = -1;
        }
        return dest;
    }

    // 显示一页文本
    protected static void paintPage(Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();

        // 填充面板
        g.setColor(backColor);
        // The background reaches 3 px below the text area, beyond the clip set next.
        g.fillRect(0, viewTop, wrapWidth, viewHeight + 3);
        // The caller's clip was saved above and is restored at the end.
        g.setClip(0, viewTop, wrapWidth, viewHeight);

        // 初始化描画状态
        bold = false;
        colorIndex = 0;
        g.setColor(colors[colorIndex]);

        int py = 0;
        int pfrom;
        int pto;

        // First process the previous line without drawing, to pick up its tag state
        if (true) {
            // Only the line just above the page is replayed. Its tags update color and bold
            // without drawing, so a tag opened there still applies to the first visible line. When
            // firstLine is 0 this is -1 and nothing is processed.
            pfrom = firstLine - 1;
            pto = 0;
            drawPageLine(g, pfrom, pto, false);
        }
        py = 0;
        // Second draw main page
        pfrom = firstLine;
        pto = pageAt(pfrom, +1);
        if (pto < 0) {
            pto = lineCount;
        }
        // The inclusive bound draws one line past the page, which the clip cuts off. When pto is
        // lineCount, that index draws nothing.
        for (int i = pfrom; i < pto + 1; i++) {
            // The extra 1 matches the one-pixel gap assumed by linesPerPage.
            py += drawPageLine(g, i, py, true) + 1;
        }
        g.setClip(cx, cy, cw, ch);
    }

    // 描画1行文本，返回行高
    protected static int drawPageLine(Graphics g, int line, int by, boolean render) {
        int paintX = 0;
        // by is relative to viewTop, which is added at each draw call.
        int paintY = by + yOffset;
        int h2 = lineHeight;
        if (line >= 0 && lineCount > line) {
            int from = lineRanges[line * 2 + 0];
            int to = lineRanges[line * 2 + 1];
            for (int j = from; j < to; ) {
                char ch = text.charAt(j++);
                if (ch == '<') {
                    // tag start
                    int v = 0;
                    for (v = 0; v < tagBuffer.length; v++) {
                        tagBuffer[v] = ' ';
                    }
                    for (v = 0; v < tagBuffer.length && j + v < text.length(); v++) {
                        tagBuffer[v] = text.charAt(j + v);
                        if (tagBuffer[v] == '>') {
                            j += v + 1;
                            break;
                        }
                    }
                    switch (tagBuffer[0]) {
                        case 'C':
                            // The digit after C indexes colors, so it must be 0 to 3.
                            colorIndex = tagBuffer[1] - '0';
                            g.setColor(colors[colorIndex]);
                            break;
                        case 'B':
                            // makes bold font
                            switch (tagBuffer[1]) {
                                // Both <B> and <BR> turn bold on, and </B> turns it off.
                                case '>':
                                case 'R':
                                    bold = true;
                                    break;
                            }
                            break;
                        case 'S':
                            // Spacing and symbol tags move paintX only when rendering, because the
                            // non-drawing pass needs only color and bold state.
                            if (render) {
                                switch (tagBuffer[1]) {
                                    case 'P':
                                        if ('0' <= tagBuffer[2] && tagBuffer[2] <= '9') { // 空格的量
                                            paintX += tagBuffer[2] - '0';
                                        } else if ('A' <= tagBuffer[2] && tagBuffer[2] <= 'F') {
                                            paintX += 10 + tagBuffer[2] - 'A';
                                        } else {
                                            paintX += 12;
                                        }
                                        break;
                                }
                            }
                            break;
                        case 'H':
                            if (render) {
                                switch (tagBuffer[1]) {
                                    case 'R':
                                        // 横线
                                        g.drawLine(paintX + 1, viewTop + paintY + lineHeight / 2, paintX + wrapWidth - 2, viewTop + paintY + lineHeight / 2);
                                        break;
                                }
                            }
                            break;
                        case '.':
                            if (render) {
                                // Three 2x2 dots fit a 12 px step, the same width layoutText
                                // counts for '.'.
                                g.fillRect(paintX + 1, viewTop + paintY + lineHeight / 2 - 1, 2, 2);
                                g.fillRect(paintX + 5, viewTop + paintY + lineHeight / 2 - 1, 2, 2);
                                g.fillRect(paintX + 9, viewTop + paintY + lineHeight / 2 - 1, 2, 2);
                                paintX += 12;
                            }
                            break;
                        case '-':
                            if (render) {
                                g.fillRect(paintX + 2, viewTop + paintY + lineHeight / 2 - 1, 12, 1);
                                paintX += 16;
                            }
                            break;

                        case '/':
                            // closing tags
                            switch (tagBuffer[1]) {
                                case 'C':
                                    colorIndex = 0;
                                    g.setColor(colors[colorIndex]);
                                    break;
                                case 'B':
                                    bold = false;
                                    break;
                            }
                            break;
                        case '@':
                            if (render) {

                                switch (tagBuffer[1]) {
                                    case 'M':
                                        g.fillRect(paintX + 2, viewTop + paintY + lineHeight / 2 - 3, 7, 7);
                                        paintX += 11;
                                        break;
                                    case 'S':
                                        g.fillRect(paintX + 3, viewTop + paintY + lineHeight / 2 - 2, 5, 5);
                                        paintX += 11;
                                        break;
                                    case 'L':
                                        // ○
                                        g.drawRect(paintX + 2, viewTop + paintY + lineHeight / 2 - 4, 8, 8);
                                        g.fillRect(paintX + 4, viewTop + paintY + lineHeight / 2 - 2, 5, 5);
                                        paintX += 13;
                                        break;
                                }
                            }
                            break;
                    }
                } else if (ch == '\n') {
                    // line end of string arrived
                } else if (ch == '\r') {
                    // CR of string arrived
                } else if (ch == '\t') {
                    // TAB of string arrived
                } else {
                    if (render) {
                        // Glyphs start 2 px in from paintX.
                        g.drawChar(ch, paintX + 2, viewTop + paintY, Graphics.LEFT | Graphics.TOP);
                        if (bold) {
                            // Bold is made by drawing the glyph again 1 px to the right, and the
                            // advance does not grow.
                            g.drawChar(ch, paintX + 2 + 1, viewTop + paintY, Graphics.LEFT | Graphics.TOP);
                        }
                        // normal character
                        paintX += textFont.charWidth(ch);
                    }

                }
            }
        }
        // Always returns lineHeight, even for lines out of range.
        return h2;
    }

    // 描画滚动条
    protected static void drawScrollBar(Graphics g) {
        // With no lines, or with all lines fitting on one page, the bar area is blanked instead.
        if (lineCount == 0) {
            g.setColor(backColor);
            g.fillRect(barX, viewTop, barWidth, viewHeight);
            return;
        }
        if (pageAt(0, +1) < 0) {
            g.setColor(backColor);
            g.fillRect(barX, viewTop, barWidth, viewHeight);
            return;
        }
        // 滚动块的位置
        int first = (firstLine < (lineCount - linesPerPage)) ? firstLine : (lineCount - linesPerPage);
        if (first < 0) {
            first = 0;
        }
        int offset = barHeight * first / lineCount;
        // height is the thumb's bottom edge, not its length. With barHeight 199, 30 lines, 12 per
        // page and firstLine 6, offset is 199*6/30 = 39, the bottom is 199*18/30 = 119, and the
        // thumb is 80 px.
        int height = barHeight * (firstLine + linesPerPage) / lineCount;
        if (height > barHeight) {
            height = barHeight;
        }
        g.setColor(trackColor);
        g.fillRect(barX, viewTop + barY, barWidth, barHeight);
        g.setColor(thumbColor);
        g.fillRect(barX, viewTop + barY + offset, barWidth, height - offset);
        g.setColor(borderColor);
        g.drawRect(barX, viewTop + barY, barWidth, barHeight);
        // The thumb's top and bottom: a tap above or below it scrolls the text (runHelpTextScreen).
        PuzzleCanvas.scrollThumbTop = viewTop + barY + offset;
        PuzzleCanvas.scrollThumbBottom = viewTop + barY + offset + height - offset;
    }

}
