/*
 * Shows a vertical menu of MenuItem rows on a J2ME Graphics, listing only items whose checked flag
 * is set, each with a value column picked by its type. select counts the checked items and seeds
 * the selection cache; handleKey moves between checked items or opens a type-4 item's hint in
 * RichTextView; paint draws part 0 (title bar), 1 (whole list or open text) or 2 (just the rows
 * that lost and gained the selection). The scroll window, item count, cache and editing flag are
 * static, so all OptionMenu objects share them. select must run before paint, or the scroll window
 * works from a stale count.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class OptionMenu {
  private int width;
  private int height;
  /**
   * Index into items of the highlighted entry, not its visible row; handleKey moves it only onto
   * checked items.
   */
  public int selected;
  /**
   * Number of checked items, recomputed only by select; paint uses it to clamp the scroll window
   * and to size the scroll bar.
   */
  private static int itemCount = 0;
  /**
   * Number of checked items above the first visible row; paint moves it so the selected row stays
   * among the 7 shown.
   */
  private static int scrollOffset = 0;
  private MenuItem[] items;
  private String title;
  private Image cursorImage;
  private Image background;

  private static final Font titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  private static final Font rowFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  private static int fontHeight;
  private static final Font hintFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  /**
   * Static, so opening text in one menu puts every OptionMenu into text mode until key 6 closes
   * it.
   */
  private static boolean editing = false;
  private static final Font barFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  /**
   * Overwritten by each constructor, so the last menu built sets the padding for all of them.
   */
  private static int padding = 0;

  /**
   * Translation captured by applyOffset(g, true) and put back by applyOffset(g, false).
   */
  private int savedX;
  private int savedY;

  /**
   * paint raises barHeight to fontHeight + 1 and rowStep to fontHeight when the font is taller
   * than 30.
   */
  private static int barHeight = 30;
  private static int rowStep = 30;

  // [0][0]/[0][1]: visible row of the current/previous selection; [1][0]/[1][1]: item index of the current/previous selection
  private static int[][] selectionCache;
  /**
   * Set on entering text mode; the first part-2 paint after text mode ends only clears it,
   * skipping the row redraw once.
   */
  private static boolean justEntered = false;
  private static int colorText = 4210800;
  private static int colorMuted = 9474256;
  private static int colorWhite = 16777215;
  private static int colorBackground = 15790320;
  /**
   * Shared by every blink call, so the blink rate depends on how often blink is called anywhere.
   */
  private static int blinkCounter = 0;

  static {
    selectionCache = new int[2][2];
    fontHeight = rowFont.getHeight();
  }

  /**
   * The given height is the full area; when padding is positive the menu keeps height minus both
   * margins, e.g. 320 with padding 10 leaves 300, and rows are shifted down by padding.
   */
  OptionMenu(MenuItem[] items, Image cursorImage, int width, int height, int padding) {
    this.items = items;
    this.width = width;
    this.height = height;
    if (padding > 0) {
      this.height -= padding * 2;
    }
    OptionMenu.padding = padding;
    this.cursorImage = cursorImage;
    this.selected = 0;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Clearing every flag leaves nothing to list, and keys 2 and 3 need at least one checked item,
   * since their search only stops on one.
   */
  public void clearChecks() {
    for (int i = 0; i < this.items.length; i++) {
      this.items[i].checked = false;
    }
  }

  public boolean isEditing() {
    return OptionMenu.editing;
  }

  /**
   * Sets RichTextView colours, top and scroll state around loading the file at path into the area
   * below the title bar, barHeight + 3 pixels shorter than the menu.
   */
  private void openText(String path) {
    RichTextView.setBackColor(4235440);
    RichTextView.setViewTop(OptionMenu.barHeight + 2 + OptionMenu.padding);
    RichTextView.setYOffset(6);
    RichTextView.setColors(16777215, 8947967, 65280, 65535);
    RichTextView.loadText(this, path, barFont, this.width, this.height - (OptionMenu.barHeight + 3), 7, 1);
    RichTextView.resetScrollBar();
    RichTextView.setBarColors(13107, 13311, 3368601);
    RichTextView.resetScroll();
  }

  /**
   * Recounts the visible items, scrolls back to the top and stores the given index as both current
   * and previous selection, so a part-2 paint has nothing to redraw until a key moves it. With
   * checked flags T, F, T, T, select(3) gives itemCount 3 and visible row 2.
   */
  public void select(int itemIndex) {
    OptionMenu.itemCount = 0;
    OptionMenu.scrollOffset = 0;
    for (int i = 0; i < this.items.length; i++) {
      if (this.items[i].checked) {
        OptionMenu.itemCount++;
      }
    }
    this.selected = itemIndex;
    OptionMenu.selectionCache[1][0] = this.selected;
    OptionMenu.selectionCache[1][1] = OptionMenu.selectionCache[1][0];
    OptionMenu.selectionCache[0][0] = countCheckedBefore(this.selected);
    OptionMenu.selectionCache[0][1] = OptionMenu.selectionCache[0][0];
  }

  /**
   * Gives an item's visible row, since only checked items take rows; with flags T, F, T, T, index
   * 3 yields 2 and index 1 yields 1.
   */
  private int countCheckedBefore(int index) {
    int count = 0;
    for (int i = 0; i < index; i++) {
      if (this.items[i].checked) {
        count++;
      }
    }
    return count;
  }

  public int getSelected() {
    return this.selected;
  }

  /**
   * Returns the selected index, or 0 while text is open. In text mode keys 2 and 3 go to
   * RichTextView and key 6 closes it; otherwise key 1 activates the item and keys 2 and 3 move up
   * and down.
   */
  public int handleKey(byte inputKey) {
    // Forces the search loops below to step at least once even when the current item is checked.
    boolean skipChecked = true;
    if (OptionMenu.editing) {
      switch (inputKey) {
        case 2:
        case 3: {
          RichTextView.handleKey(inputKey);
          break;
        }
        case 6: {
          OptionMenu.editing = false;
          RichTextView.clear();
          break;
        }
      }
      return 0;
    }
    switch (inputKey) {
      case 1: {
        // Only a type-4 item reacts to key 1, opening the file named by its hint; other types just
        // return the index.
        switch (this.items[this.selected].type) {
          case 4: {
            openText(this.items[this.selected].hint);
            OptionMenu.editing = true;
            OptionMenu.justEntered = true;
            return this.selected;
          }
        }
        return this.selected;
      }
      case 2: {
        // The old row and index are kept so a part-2 paint can erase the old highlight.
        OptionMenu.selectionCache[0][1] = countCheckedBefore(this.selected);
        OptionMenu.selectionCache[1][1] = this.selected;
        // Steps up until a checked item is reached, wrapping from 0 to the last item; with flags
        // T, F, T, T and selected 2 it passes unchecked 1 and stops at 0, and from 0 it wraps to
        // 3.
        while (!this.items[this.selected].checked || skipChecked) {
          skipChecked = false;
          if (this.selected <= 0) {
            this.selected = this.items.length - 1;
            // After wrapping, continue re-tests the last item rather than stepping past it.
            continue;
          }
          this.selected--;
        }
        OptionMenu.selectionCache[0][0] = countCheckedBefore(this.selected);
        OptionMenu.selectionCache[1][0] = this.selected;
        break;
      }
      case 3: {
        OptionMenu.selectionCache[0][1] = countCheckedBefore(this.selected);
        OptionMenu.selectionCache[1][1] = this.selected;
        // Steps down the same way, wrapping from the last item to 0; with flags T, F, T, T and
        // selected 3 it wraps to 0.
        while (!this.items[this.selected].checked || skipChecked) {
          skipChecked = false;
          if (this.selected < this.items.length - 1) {
            this.selected++;
            continue;
          }
          this.selected = 0;
        }
        OptionMenu.selectionCache[0][0] = countCheckedBefore(this.selected);
        OptionMenu.selectionCache[1][0] = this.selected;
        break;
      }
    }
    return this.selected;
  }

  /**
   * With save true, stores the current translation and undoes it so drawing uses screen
   * coordinates; with false, reapplies it. Calls must pair, since a second save overwrites the
   * stored values.
   */
  private void applyOffset(Graphics g, boolean save) {
    if (save) {
      this.savedX = g.getTranslateX();
      this.savedY = g.getTranslateY();
      g.translate(-this.savedX, -this.savedY);
    }
    else {
      g.translate(this.savedX, this.savedY);
    }
  }

  /**
   * Draws one region per call, chosen by part, with the translation removed for the call and
   * restored at the end.
   */
  public void paint(Graphics g, int part) {
    if (OptionMenu.rowStep < OptionMenu.fontHeight) {
      OptionMenu.rowStep = OptionMenu.fontHeight;
    }
    if (OptionMenu.barHeight < OptionMenu.fontHeight) {
      OptionMenu.barHeight = OptionMenu.fontHeight + 1;
    }
    applyOffset(g, true);
    g.setFont(titleFont);
    // The clip covers the full area including both padding margins.
    g.setClip(0, 0, this.width, this.height + OptionMenu.padding * 2);
    switch (part) {
      case 0: {
        g.setColor(13689056);
        g.fillRect(0, 0, this.width, OptionMenu.barHeight);
        String barTitle;
        // In text mode the bar shows the opened item's label instead of the title.
        if (!isEditing()) {
          barTitle = this.title;
        }
        else {
          barTitle = this.items[this.selected].label;
        }
        g.setFont(titleFont);
        // Anchored at its bottom, the text is centred vertically in the bar by a y of
        // barHeight/2 + fontHeight/2.
        drawOutlinedText(g, barTitle, 5, OptionMenu.barHeight / 2 + titleFont.getHeight() / 2, Graphics.BOTTOM | Graphics.LEFT, 16777215, 0);
        break;
      }
      case 1: {
        int row = 0;
        // The list area gets a plain fill, or the background image centred and clipped to below
        // the bar.
        if (this.background == null) {
          g.setColor(4235440);
          g.fillRect(0, OptionMenu.barHeight, this.width, this.height - OptionMenu.barHeight + OptionMenu.padding * 2);
        }
        else {
          g.setClip(0, OptionMenu.barHeight, this.width, this.height - OptionMenu.barHeight);
          g.drawImage(this.background, this.width / 2, this.height / 2 + OptionMenu.barHeight / 3, Graphics.HCENTER | Graphics.VCENTER);
          g.setClip(0, 0, this.width, this.height + OptionMenu.padding);
        }
        // A black line between two white ones separates the bar from the list.
        g.setColor(0);
        g.drawLine(0, OptionMenu.barHeight + 1, this.width, OptionMenu.barHeight + 1);
        g.setColor(16777215);
        g.drawLine(0, OptionMenu.barHeight, this.width, OptionMenu.barHeight);
        g.drawLine(0, OptionMenu.barHeight + 2, this.width, OptionMenu.barHeight + 2);
        // In text mode the list is skipped and RichTextView paints instead.
        if (!isEditing()) {
          int currentChecked = countCheckedBefore(this.selected);
          // When the selected row leaves the 7-row window, the window moves by one row, or jumps
          // to an end after the selection wrapped. With itemCount 10 and scrollOffset 0, row 7
          // gives offset 1; row 9, reached by wrapping up from 0, gives offset 3; wrapping down to
          // row 0 from offset 3 gives 0.
          if (currentChecked < OptionMenu.scrollOffset || currentChecked >= OptionMenu.scrollOffset + 7) {
            if (OptionMenu.scrollOffset > 0 && currentChecked < OptionMenu.scrollOffset && currentChecked > 0) {
              OptionMenu.scrollOffset--;
            }
            else if (currentChecked > OptionMenu.scrollOffset + 7 - 1 && currentChecked < OptionMenu.itemCount - 1) {
              OptionMenu.scrollOffset++;
            }
            else if (currentChecked == 0) {
              OptionMenu.scrollOffset = 0;
            }
            else if (currentChecked == OptionMenu.itemCount - 1) {
              OptionMenu.scrollOffset = OptionMenu.itemCount - 7;
            }
          }
          g.setFont(rowFont);
          int itemIndex = 0;
          // scrollOffset counts checked rows: the window starts at the item with that many before it.
          while (countCheckedBefore(itemIndex) < OptionMenu.scrollOffset) {
            itemIndex++;
          }
          // Draws at most 7 rows, skipping unchecked items.
          while (itemIndex < this.items.length && row < 7) {
            // Scanning past the last item throws, and the catch ends the list there.
            try {
              while (!this.items[itemIndex].checked) {
                itemIndex++;
              }
            }
            catch (Exception err) {
              break;
            }
            // Keeps row drawing below the bar.
            g.setClip(0, OptionMenu.barHeight + 2 + OptionMenu.padding, this.width, this.height - OptionMenu.barHeight + 2);
            if (itemIndex == this.selected) {
              // drawCursor reads the row from selectionCache[0][0], not from its int argument, so
              // the row is stored first.
              OptionMenu.selectionCache[0][0] = row;
              OptionMenu.selectionCache[0][1] = OptionMenu.selectionCache[0][0];
              drawCursor(g, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * row);
            }
            // The selected label is black and the others gray, with no outline.
            drawOutlinedText(g, this.items[itemIndex].label, 40, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * row, Graphics.TOP | Graphics.LEFT, (itemIndex == this.selected) ? 0 : 4210752, -1);
            // The value column depends on type: 1 shows one of two strings by boolValue, 2 one of
            // three by intValue 0, 1 or other, 3 intValue with a percent sign, 5 textValue; types
            // 0 and 4 show only the label. The text is centred at width - 25 - textWidth/2, and
            // the selected row gets 8-px arrows on both sides, centred on the font. With width 240
            // and textWidth 20 the text spans 195 to 215, the right arrow starts at 220 and the
            // left one at 190.
            switch (this.items[itemIndex].type) {
              case 1: {
                int textWidth = rowFont.stringWidth(this.items[itemIndex].boolValue ? "\u5f00" : "\u5173");
                if (itemIndex == this.selected) {
                  drawArrow(g, this.width - 20, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * row + (OptionMenu.fontHeight - 8) / 2, 8, true, 16777215);
                  drawArrow(g, this.width - 30 - textWidth, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * row + (OptionMenu.fontHeight - 8) / 2, 8, false, 16777215);
                  g.setColor(0);
                }
                else {
                  g.setColor(4210752);
                }
                g.drawString(this.items[itemIndex].boolValue ? "\u5f00" : "\u5173", this.width - 25 - textWidth / 2, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * row, Graphics.TOP | Graphics.HCENTER);
                break;
              }
              case 2: {
                int textWidth = rowFont.stringWidth((this.items[itemIndex].intValue == 0) ? "\u80cc\u666f\u97f3\u4e50" : ((this.items[itemIndex].intValue == 1) ? "\u6548\u679c\u97f3" : "\u5173"));
                if (itemIndex == this.selected) {
                  drawArrow(g, this.width - 20, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * row + (OptionMenu.fontHeight - 8) / 2, 8, true, 16777215);
                  drawArrow(g, this.width - 30 - textWidth, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * row + (OptionMenu.fontHeight - 8) / 2, 8, false, 16777215);
                  g.setColor(0);
                }
                else {
                  g.setColor(4210752);
                }
                g.drawString((this.items[itemIndex].intValue == 0) ? "\u80cc\u666f\u97f3\u4e50" : ((this.items[itemIndex].intValue == 1) ? "\u6548\u679c\u97f3" : "\u5173"), this.width - 25 - textWidth / 2, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * row, Graphics.TOP | Graphics.HCENTER);
                break;
              }
              case 3: {
                int textWidth = rowFont.stringWidth(this.items[itemIndex].intValue + "%");
                if (itemIndex == this.selected) {
                  drawArrow(g, this.width - 20, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * row + (OptionMenu.fontHeight - 8) / 2, 8, true, 16777215);
                  drawArrow(g, this.width - 30 - textWidth, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * row + (OptionMenu.fontHeight - 8) / 2, 8, false, 16777215);
                  g.setColor(0);
                }
                else {
                  g.setColor(4210752);
                }
                g.drawString(this.items[itemIndex].intValue + "%", this.width - 25 - textWidth / 2, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * row, Graphics.TOP | Graphics.HCENTER);
                break;
              }
              case 5: {
                int textWidth = rowFont.stringWidth(this.items[itemIndex].textValue);
                if (itemIndex == this.selected) {
                  drawArrow(g, this.width - 20, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * row + (OptionMenu.fontHeight - 8) / 2, 8, true, 16777215);
                  drawArrow(g, this.width - 30 - textWidth, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * row + (OptionMenu.fontHeight - 8) / 2, 8, false, 16777215);
                  g.setColor(0);
                }
                else {
                  g.setColor(4210752);
                }
                g.drawString(this.items[itemIndex].textValue, this.width - 25 - textWidth / 2, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * row, Graphics.TOP | Graphics.HCENTER);
                break;
              }
            }
            row++;
            itemIndex++;
          }
          // A scroll bar is drawn only when there are more checked items than the 7 rows shown.
          if (OptionMenu.itemCount > 7) {
            g.setClip(0, 0, this.width, this.height + OptionMenu.padding);
            int scrollMarkTop = OptionMenu.barHeight + OptionMenu.padding + 3;
            int scrollMarkHeight = this.height - OptionMenu.barHeight - 5;
            g.setColor(13107);
            g.fillRect(this.width - 5 - 1, scrollMarkTop, 5, scrollMarkHeight);
            g.setColor(13311);
            // The thumb sits step × row down the track, step being trackHeight / itemCount, and
            // takes what remains of the track: with a 205-px track and 10 items, step is 20, the
            // thumb is 205 - 180 = 25 px tall and row 3 puts it 60 px down.
            g.fillRect(this.width - 5 - 1, scrollMarkTop + scrollMarkHeight / OptionMenu.itemCount * currentChecked, 5, scrollMarkHeight - scrollMarkHeight / OptionMenu.itemCount * (OptionMenu.itemCount - 1));
            g.setColor(3368601);
            g.drawRect(this.width - 5 - 2, scrollMarkTop, 7, scrollMarkHeight);
          }
          break;
        }
        // Only reached in text mode, as the list branch breaks above.
        RichTextView.paint(g);
        break;
      }
      // Redraws only the old and new selected rows, from the rows and indices handleKey stored.
      case 2: {
        g.setFont(rowFont);
        if (isEditing()) {
          break;
        }
        // Skips one redraw after text mode closes, clearing the flag.
        if (OptionMenu.justEntered) {
          OptionMenu.justEntered = false;
          break;
        }
        // Nothing happens when the visible row is unchanged. The old row is erased by a strip
        // fontHeight - 6 tall starting 3 px below its top, painted with the fill colour or the
        // background image.
        if (OptionMenu.selectionCache[0][1] != OptionMenu.selectionCache[0][0]) {
          g.setColor(4235440);
          if (this.background == null) {
            g.fillRect(0, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * OptionMenu.selectionCache[0][1] + 3, this.width, OptionMenu.fontHeight - 6);
          }
          else {
            g.setClip(0, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * OptionMenu.selectionCache[0][1] + 3, this.width, OptionMenu.fontHeight - 6);
            g.drawImage(this.background, this.width / 2, this.height / 2 + OptionMenu.barHeight / 3, Graphics.HCENTER | Graphics.VCENTER);
            g.setClip(0, 0, this.width, this.height + OptionMenu.padding);
          }
          drawCursor(g, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.selectionCache[0][0] * OptionMenu.rowStep);
          // Types 0 and 4 put the label centred across the width, the rest at x = 40, in gray for
          // the old row and black for the new.
          if (this.items[OptionMenu.selectionCache[1][1]].type == 0 || this.items[OptionMenu.selectionCache[1][1]].type == 4) {
            drawOutlinedText(g, this.items[OptionMenu.selectionCache[1][1]].label, this.width / 2, OptionMenu.barHeight + OptionMenu.padding + 12 + OptionMenu.rowStep * OptionMenu.selectionCache[0][1], Graphics.TOP | Graphics.HCENTER, 4210752, -1);
          }
          else {
            drawOutlinedText(g, this.items[OptionMenu.selectionCache[1][1]].label, 40, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.rowStep * OptionMenu.selectionCache[0][1], Graphics.TOP | Graphics.LEFT, 4210752, -1);
          }
          // After handleKey, selected and selectionCache[1][0] name the same item.
          if (this.items[this.selected].type == 0 || this.items[this.selected].type == 4) {
            drawOutlinedText(g, this.items[OptionMenu.selectionCache[1][0]].label, this.width / 2, OptionMenu.barHeight + OptionMenu.padding + 12 + OptionMenu.rowStep * OptionMenu.selectionCache[0][0], Graphics.TOP | Graphics.HCENTER, 0, -1);
          }
          else {
            drawOutlinedText(g, this.items[OptionMenu.selectionCache[1][0]].label, 40, OptionMenu.barHeight + OptionMenu.padding + 12 + OptionMenu.rowStep * OptionMenu.selectionCache[0][0], Graphics.TOP | Graphics.LEFT, 0, -1);
          }
          // The value column and arrows are drawn only for the new row, with the same geometry as
          // part 1.
          switch (this.items[OptionMenu.selectionCache[1][0]].type) {
            case 1: {
              int textWidth = rowFont.stringWidth(this.items[OptionMenu.selectionCache[1][0]].boolValue ? "\u5f00" : "\u5173");
              drawArrow(g, this.width - 20, OptionMenu.barHeight + OptionMenu.padding + 12 + OptionMenu.rowStep * OptionMenu.selectionCache[0][0] + (OptionMenu.fontHeight - 8) / 2, 8, true, 16777215);
              drawArrow(g, this.width - 30 - textWidth, OptionMenu.barHeight + OptionMenu.padding + 12 + OptionMenu.rowStep * OptionMenu.selectionCache[0][0] + (OptionMenu.fontHeight - 8) / 2, 8, false, 16777215);
              g.setColor(0);
              g.drawString(this.items[OptionMenu.selectionCache[1][0]].boolValue ? "\u5f00" : "\u5173", this.width - 25 - textWidth / 2, OptionMenu.barHeight + OptionMenu.padding + 12 + OptionMenu.rowStep * OptionMenu.selectionCache[0][0], Graphics.TOP | Graphics.HCENTER);
              break;
            }
            case 2: {
              int textWidth = rowFont.stringWidth((this.items[OptionMenu.selectionCache[1][0]].intValue == 0) ? "\u80cc\u666f\u97f3\u4e50" : ((this.items[OptionMenu.selectionCache[1][0]].intValue == 1) ? "\u6548\u679c\u97f3" : "\u5173"));
              drawArrow(g, this.width - 20, OptionMenu.barHeight + OptionMenu.padding + 12 + OptionMenu.rowStep * OptionMenu.selectionCache[0][0] + (OptionMenu.fontHeight - 8) / 2, 8, true, 16777215);
              drawArrow(g, this.width - 30 - textWidth, OptionMenu.barHeight + OptionMenu.padding + 12 + OptionMenu.rowStep * OptionMenu.selectionCache[0][0] + (OptionMenu.fontHeight - 8) / 2, 8, false, 16777215);
              g.setColor(0);
              g.drawString((this.items[OptionMenu.selectionCache[1][0]].intValue == 0) ? "\u80cc\u666f\u97f3\u4e50" : ((this.items[OptionMenu.selectionCache[1][0]].intValue == 1) ? "\u6548\u679c\u97f3" : "\u5173"), this.width - 25 - textWidth / 2, OptionMenu.barHeight + OptionMenu.padding + 12 + OptionMenu.rowStep * OptionMenu.selectionCache[0][0], Graphics.TOP | Graphics.HCENTER);
              break;
            }
            case 3: {
              int textWidth = rowFont.stringWidth(this.items[OptionMenu.selectionCache[1][0]].intValue + "%");
              drawArrow(g, this.width - 20, OptionMenu.barHeight + OptionMenu.padding + 12 + OptionMenu.rowStep * OptionMenu.selectionCache[0][0] + (OptionMenu.fontHeight - 8) / 2, 8, true, 16777215);
              drawArrow(g, this.width - 30 - textWidth, OptionMenu.barHeight + OptionMenu.padding + 12 + OptionMenu.rowStep * OptionMenu.selectionCache[0][0] + (OptionMenu.fontHeight - 8) / 2, 8, false, 16777215);
              g.setColor(0);
              g.drawString(this.items[OptionMenu.selectionCache[1][0]].intValue + "%", this.width - 25 - textWidth / 2, OptionMenu.barHeight + OptionMenu.padding + 12 + OptionMenu.rowStep * OptionMenu.selectionCache[0][0], Graphics.TOP | Graphics.HCENTER);
              break;
            }
            case 5: {
              int textWidth = rowFont.stringWidth(this.items[OptionMenu.selectionCache[1][0]].textValue);
              drawArrow(g, this.width - 20, OptionMenu.barHeight + OptionMenu.padding + 12 + OptionMenu.rowStep * OptionMenu.selectionCache[0][0] + (OptionMenu.fontHeight - 8) / 2, 8, true, 16777215);
              drawArrow(g, this.width - 30 - textWidth, OptionMenu.barHeight + OptionMenu.padding + 12 + OptionMenu.rowStep * OptionMenu.selectionCache[0][0] + (OptionMenu.fontHeight - 8) / 2, 8, false, 16777215);
              g.setColor(0);
              g.drawString(this.items[OptionMenu.selectionCache[1][0]].textValue, this.width - 25 - textWidth / 2, OptionMenu.barHeight + OptionMenu.padding + 12 + OptionMenu.rowStep * OptionMenu.selectionCache[0][0], Graphics.TOP | Graphics.HCENTER);
              break;
            }
          }
          // Marks the new row as drawn, so repeated part-2 paints do nothing until the selection
          // moves.
          OptionMenu.selectionCache[0][1] = OptionMenu.selectionCache[0][0];
        }
        g.setClip(0, 0, this.width, this.height + OptionMenu.padding);
        break;
      }
    }
    // Restores the translation removed at the start.
    applyOffset(g, false);
  }

  /**
   * Draws the blinking cursor beside the row in selectionCache[0][0]; the int argument is not
   * read. The clip is half the image wide, so drawing at 10 or at 10 - width/2 shows the left or
   * right half of the image.
   */
  private void drawCursor(Graphics g, int y) {
    // The clip and image are centred vertically on the middle of the row, using the title font's
    // height.
    g.setClip(10, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.selectionCache[0][0] * OptionMenu.rowStep + OptionMenu.titleFont.getHeight() / 2 - this.cursorImage.getHeight() / 2, this.cursorImage.getWidth() / 2, this.cursorImage.getHeight());
    // blink(8) is true while bit 3 of the shared counter is set, so the half shown flips every 8
    // calls: counts 8 to 15 show one half, 16 to 23 the other.
    if (blink(8)) {
      g.drawImage(this.cursorImage, 10, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.selectionCache[0][0] * OptionMenu.rowStep + OptionMenu.titleFont.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
    }
    else {
      g.drawImage(this.cursorImage, 10 - this.cursorImage.getWidth() / 2, OptionMenu.barHeight + 12 + OptionMenu.padding + OptionMenu.selectionCache[0][0] * OptionMenu.rowStep + OptionMenu.titleFont.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
    }
    // Restores the clip to the whole menu.
    g.setClip(0, 0, this.width, this.height + OptionMenu.padding);
  }

  /**
   * Draws a filled triangle of vertical lines, each column shrinking 1 px at both ends every two
   * iterations and drawn twice; direction true builds it rightward from x, false leftward. For
   * height 8 it draws columns x to x+3 spanning y+1..y+7, y+2..y+6, y+3..y+5 and y+4.
   */
  public void drawArrow(Graphics g, int x, int y, int height, boolean direction, int color) {
    g.setColor(color);
    int size = 0;
    int i = 0;
    while (height / 2 - size > 0) {
      if (i % 2 == 0) {
        size++;
      }
      if (direction) {
        g.drawLine(x + i / 2, y + size, x + i / 2, y + height - size);
      }
      else {
        g.drawLine(x - i / 2, y + size, x - i / 2, y + height - size);
      }
      i++;
    }
  }

  /**
   * Draws the text four times shifted 1 px in each direction in outlineColor, then on top in
   * textColor; a negative outlineColor, as the -1 paint passes, skips the outline.
   */
  public void drawOutlinedText(Graphics g, String text, int posX, int posY, int anchor, int textColor, int outlineColor) {
    if (outlineColor >= 0) {
      g.setColor(outlineColor);
      g.drawString(text, posX + 1, posY, anchor);
      g.drawString(text, posX - 1, posY, anchor);
      g.drawString(text, posX, posY + 1, anchor);
      g.drawString(text, posX, posY - 1, anchor);
    }
    g.setColor(textColor);
    g.drawString(text, posX, posY, anchor);
  }

  /**
   * Advances the shared counter and tests it against mask, so a single-bit mask gives a square
   * wave whose half-period is that bit's value.
   */
  public static boolean blink(int mask) {
    OptionMenu.blinkCounter++;
    return (mask & OptionMenu.blinkCounter) != 0x0;
  }

  /**
   * Top of the list area below the bar and its lines, without the padding; it follows barHeight
   * after paint has raised it.
   */
  public int getListTop() {
    return OptionMenu.barHeight + 2;
  }
}
