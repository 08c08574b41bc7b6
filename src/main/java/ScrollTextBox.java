/*
 * Wraps a string, character by character, into lines that fit a set width, and draws a window of
 * visibleLines of them, with a scroll bar when not all lines fit. setText does the wrapping and
 * sizes the scroll bar from the current width and height, so setWidth and setVisibleLines must
 * come first. scrollUp and scrollDown move one line at a time and reposition the thumb. The scroll
 * position is static, so every instance shares it and each setText resets it to 0.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollTextBox {
    private String text = "";
    private int left;
    private int top;
    private int width;
    private int height;
    private int extraSpace = 0;
    /**
     * Index of the first line painted.
     */
    public static int scrollOffset = 0;
    private int visibleLines = 4;
    private Vector lines;
    private Font font;
    private int thumbHeight;
    private int thumbY;
    private int scrollBarWidth;
    private boolean scrollable = false;
    /**
     * Each colour is an RGB triple passed to Graphics.setColor.
     */
    private int fillColor[] = { 128, 255, 255 };
    private int borderColor[] = { 255, 128, 0 };
    private int thumbColor[] = { 128, 128, 128 };
    private int normalTextColor[] = { 172, 114, 94 };
    private int highlightTextColor[] = { 196, 213, 213 };
    public boolean visible = true;

    public ScrollTextBox() {
        font = Font.getDefaultFont();
        // Height is always visibleLines whole font lines.
        height = visibleLines * font.getHeight();
    }

    public final void setVisibleLines(int i) {
        visibleLines = i;
        height = visibleLines * font.getHeight();
    }

    public final void setText(String s) {
        text = s;
        lines = new Vector();
        StringBuffer line = new StringBuffer();
        int lineLen = 0;
        int i = 0;
        do {
            if (i >= text.length())
                break;
            char ch = text.charAt(i);
            int w = 0;
            // The fit test uses these fixed widths for space, ':', '/' and '5', while lineLen
            // below grows by the font's own charWidth.
            if (ch == ' ' || ch == ':' || ch == '/')
                w = 3;
            else if (ch == '5')
                w = 7;
            else
                w = font.charWidth(ch);
            // a backslash forces a line break
            if (ch != '\\')
                if (lineLen + w <= width) {
                    line.append(ch);
                    lineLen += font.charWidth(ch);
                } else {
                    // A character that does not fit is stepped back over, so after the flush
                    // below, the i++ retries it at the start of a new line.
                    i--;
                }
            // A backslash on an empty line adds nothing, so consecutive backslashes create no
            // blank lines.
            if ((lineLen + w > width || ch == '\\') && (lineLen != 0 || ch != '\\')) {
                lines.addElement(line.toString());
                line.setLength(0);
                lineLen = 0;
            }
            // The last character flushes the current line, so text without a trailing break still
            // keeps its final line; a line already flushed adds no empty one. Empty text produces
            // no lines, and painting then does nothing.
            if (i == text.length() - 1 && line.length() != 0)
                lines.addElement(line.toString());
            i++;
        } while (true);
        if (lines.size() <= visibleLines) {
            scrollable = false;
            scrollBarWidth = 0;
        } else {
            scrollable = true;
            int nlines = lines.size() - visibleLines;
            // The thumb shrinks as more lines are hidden. Example: height 48 with 6 lines and 4
            // visible gives nlines 2 and a 16-pixel thumb, which is never allowed below 4.
            thumbHeight = height / (nlines + 1);
            if (thumbHeight < 4)
                thumbHeight = 4;
            thumbY = 0;
            scrollBarWidth = 5;
        }
        scrollOffset = 0;
    }

    public final void setPosition(int x, int y) {
        left = x;
        top = y;
    }

    public final void setWidth(int w) {
        width = w;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void scrollUp() {
        if (scrollable)
            if (scrollOffset > 0) {
                scrollOffset--;
                // The thumb moves in proportion to the offset. With the example above, offsets 0,
                // 1 and 2 put it at 0, 16 and 32, the last one flush with the bottom.
                thumbY = (height - thumbHeight) * scrollOffset
                        / (lines.size() - visibleLines);
            }
    }

    public final void scrollDown() {
        if (scrollable)
            if (scrollOffset + visibleLines < lines.size()) {
                scrollOffset++;
                thumbY = (height - thumbHeight) * scrollOffset
                        / (lines.size() - visibleLines);
            }
    }

    /**
     * Draws nothing until setText has produced at least one line. When visible, it fills and
     * outlines the text area, plus the bar and thumb if scrollable, and indents text 8 pixels, or
     * 5 with a bar. Otherwise text starts at left with no frame. Up to visibleLines lines are
     * drawn from scrollOffset; anchor 20 is TOP | LEFT.
     */
    public final void paintNormal(Graphics g) {
        if (lines == null || lines.size() <= 0)
            return;
        int plus = 0;
        // The clip extends a few pixels past the box so the outline is not cut off, since drawRect
        // covers width + 1 pixels.
        g.setClip(left - 1, top - 1, width + 4, height + 4);
        if (visible) {
            int w = width - scrollBarWidth;
            g.setColor(fillColor[0], fillColor[1], fillColor[2]);
            g.fillRect(left, top, w, height);
            g.fillRect(left, top, w, height);
            g.setColor(borderColor[0], borderColor[1], borderColor[2]);
            g.drawRect(left, top, w, height);
            plus = 8;
            if (scrollable) {
                g.setColor(fillColor[0], fillColor[1], fillColor[2]);
                g.fillRect(left + w, top, scrollBarWidth, height);
                g.setColor(borderColor[0], borderColor[1], borderColor[2]);
                g.drawRect(left + w, top, scrollBarWidth, height);
                g.setColor(thumbColor[0], thumbColor[1], thumbColor[2]);
                g.fillRect(left + w + 1, top + thumbY + 1, scrollBarWidth - 1,
                        thumbHeight - 1);
                plus = 5;
            }
        }
        int y = top;
        g.setColor(normalTextColor[0], normalTextColor[1], normalTextColor[2]);
        int i = scrollOffset;
        for (int k = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), left + plus, y, 20);
            y += font.getHeight();
            if (k >= visibleLines - 1)
                break;
            k++;
        }

    }

    /**
     * Same layout as paintNormal, but the text uses highlightTextColor.
     */
    public final void paintHighlight(Graphics g) {
        if (lines == null || lines.size() <= 0)
            return;
        int plus = 0;
        g.setClip(left - 1, top - 1, width + 4, height + 4);
        if (visible) {
            int w = width - scrollBarWidth;
            g.setColor(fillColor[0], fillColor[1], fillColor[2]);
            g.fillRect(left, top, w, height);
            g.fillRect(left, top, w, height);
            g.setColor(borderColor[0], borderColor[1], borderColor[2]);
            g.drawRect(left, top, w, height);
            plus = 8;
            if (scrollable) {
                g.setColor(fillColor[0], fillColor[1], fillColor[2]);
                g.fillRect(left + w, top, scrollBarWidth, height);
                g.setColor(borderColor[0], borderColor[1], borderColor[2]);
                g.drawRect(left + w, top, scrollBarWidth, height);
                g.setColor(thumbColor[0], thumbColor[1], thumbColor[2]);
                g.fillRect(left + w + 1, top + thumbY + 1, scrollBarWidth - 1,
                        thumbHeight - 1);
                plus = 5;
            }
        }
        int y = top;
        g.setColor(highlightTextColor[0], highlightTextColor[1],
                highlightTextColor[2]);
        int i = scrollOffset;
        for (int k = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), left + plus, y, 20);
            y += font.getHeight();
            if (k >= visibleLines - 1)
                break;
            k++;
        }

    }

    public final int getLineHeight() {
        return font.getHeight();
    }

    /**
     * Width of one fixed character of the font; StoryDialog sizes the box from it.
     */
    public final int getGlyphWidth() {
        return font.charWidth('\u9AD8');
    }
}
