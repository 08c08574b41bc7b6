/*
 * Draws strings with bitmap fonts. Six FrameSprite fonts are built once from images fetched
 * through ImageCache. Each draw method maps every character of its string to a frame index and
 * paints that frame, advancing by the font's getWidth() per character. drawText handles mixed
 * text: it looks up a frame per known character in a switch and hands each digit or sign to
 * drawNameAlt, so both fonts share one cursor. The digit methods parse each character with
 * Integer.parseInt, so any character they do not special-case throws NumberFormatException.
 * measureTime gives the width drawName uses for the same string.
 */
import javax.microedition.lcdui.Graphics;

public final class FontRenderer {
    /**
     * Static initialisers run when the class is first initialised, so every font image is
     * requested from ImageCache at that moment; only this font is public.
     */
    public static FrameSprite numberFont = new FrameSprite(ImageCache
            .loadImage("/image/UI/number.png"), 7, 7);
    private static FrameSprite numberAltFont = new FrameSprite(ImageCache
            .loadImage("/image/UI/number2.png"), 10, 9);
    private static FrameSprite timeFont = new FrameSprite(ImageCache
            .loadImage("/image/UI/time.png"), 10, 9);
    private static FrameSprite nameFont1 = new FrameSprite(ImageCache
            .loadImage("/image/UI/na1.png"), 8, 13);
    private static FrameSprite nameFont2 = new FrameSprite(ImageCache
            .loadImage("/image/UI/na2.png"), 8, 13);
    private static FrameSprite textFont = new FrameSprite(ImageCache
            .loadImage("/image/UI/text06.png"), 13, 13);

    /**
     * Lays out glyphs left to right from a fixed x of 40 at the given y. Each non-digit advances
     * by textFont.getWidth(), and each digit or sign by nameFont1.getWidth(), the font drawNameAlt
     * paints with. A space advances without painting. Example: with widths of say 10 and 6, one
     * known character, then '5', then a space land at 40, 50 and 56.
     */
    public static void drawText(String s, Graphics g, int x, int y) {
        int startX = 40;
        // Starts at 0, so unknown characters that come before any known one draw frame 0.
        int frame = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // unknown characters keep the previous frame index
            switch (ch) {
            case '\u4e0d':
                frame = 0;
                break;
            case '\u80fd':
                frame = 1;
                break;
            case '\u79cd':
                frame = 2;
                break;
            case '\u690d':
                frame = 3;
                break;
            case '\u786e':
                frame = 4;
                break;
            case '\u5b9a':
                frame = 5;
                break;
            case '\u952e':
                frame = 6;
                break;
            case '\u7269':
                frame = 8;
                break;
            case '\u653b':
                frame = 9;
                break;
            case '\u51fb':
                frame = 10;
                break;
            case '\u529b':
                frame = 11;
                break;
            case '\u901f':
                frame = 12;
                break;
            case '\u5ea6':
                frame = 13;
                break;
            case '\u8fd4':
                frame = 14;
                break;
            case '\u56de':
                frame = 15;
                break;
            case 'G':
                frame = 16;
                break;
            case '\uff1a':
                frame = 17;
                break;
            case ':':
                frame = 17;
                break;
            case '\u8c4c':
                frame = 18;
                break;
            case '\u8c46':
                frame = 19;
                break;
            case '\u8611':
                frame = 20;
                break;
            case '\u83c7':
                frame = 21;
                break;
            case '\u4ed9':
                frame = 22;
                break;
            case '\u4eba':
                frame = 23;
                break;
            case '\u638c':
                frame = 24;
                break;
            case '\u6768':
                frame = 25;
                break;
            case '\u6843':
                frame = 26;
                break;
            case '\u70b9':
                frame = 27;
                break;
            case '\u6570':
                frame = 28;
                break;
            case '\u5df2':
                frame = 29;
                break;
            case '\u662f':
                frame = 30;
                break;
            case '\u6700':
                frame = 31;
                break;
            case '\u9ad8':
                frame = 32;
                break;
            case '\u7ea7':
                frame = 33;
                break;
            case '\u522b':
                frame = 34;
                break;
            case '\u5347':
                frame = 35;
                break;
            case '\u53d8':
                frame = 36;
                break;
            case '\u5356':
                frame = 37;
                break;
            case '\u4fe1':
                frame = 38;
                break;
            case '\u606f':
                frame = 39;
                break;
            default:
                break;
            }
            // Codes 48 to 57 are '0' to '9', 43 is '+' and 45 is '-'. drawNameAlt has no frame
            // for '+' or '-', so a sign leaves a blank glyph.
            if ((ch >= 48 && ch <= 57) || ch == 43 || ch == 45) {
                // The character goes into a one-character string because drawNameAlt takes a
                // String, which it then paints at startX as its position 0.
                drawNameAlt((new StringBuffer()).append(ch).toString(), g,
                        startX, y);
                startX += nameFont1.getWidth();
            } else {
                if (ch != ' ') {
                    textFont.paintFrameAt(frame, 0, 0, g, startX, y);
                }
                startX += textFont.getWidth();
            }
        }

    }

    /**
     * Draws digits, and '/' as frame 10, from numberFont, putting character i at x + i * width.
     * Example: "3/5" paints frames 3, 10 and 5 at x, x+w and x+2w.
     */
    public static void drawNumber(String s, Graphics g, int x, int y) {
        int num = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '/')
                num = 10;
            else
                num = Integer.parseInt((new StringBuffer()).append(ch)
                        .toString());
            numberFont.paintFrameAt(num, 0, 0, g, x + i
                    * numberFont.getWidth(), y);
        }

    }

    /**
     * Same mapping as drawNumber, but painted with numberAltFont.
     */
    public static void drawTime(String s, Graphics g, int x, int y) {
        int num = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '/')
                num = 10;
            else
                num = Integer.parseInt((new StringBuffer()).append(ch)
                        .toString());
            numberAltFont.paintFrameAt(num, 0, 0, g, x + i
                    * numberAltFont.getWidth(), y);
        }

    }

    /**
     * Draws digits from timeFont. A leading '-' draws frame 0 because num starts there. Example:
     * "7-" paints frame 7 twice. '/' is not special-cased here, so it throws.
     */
    public static void drawName(String s, Graphics g, int x, int y) {
        int num = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // a '-' repeats the previous frame
            if (ch != '-')
                num = Integer.parseInt((new StringBuffer()).append(ch)
                        .toString());
            timeFont.paintFrameAt(num, 0, 0, g, x + i * timeFont.getWidth(), y);
        }

    }

    /**
     * Only digits, '/', '+' and '-' are accepted here; '/' draws frame 10, and a sign draws
     * nothing but keeps its place.
     */
    public static void drawNameAlt(String s, Graphics g, int x, int y) {
        int num = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '/')
                num = 10;
            else if (ch == '+' || ch == '-')
                continue;
            else
                num = Integer.parseInt((new StringBuffer()).append(ch)
                        .toString());
            nameFont1
                    .paintFrameAt(num, 0, 0, g, x + i * nameFont1.getWidth(), y);
        }

    }

    /**
     * Same mapping as drawNumber, but painted with nameFont2.
     */
    public static void drawTextAlt(String s, Graphics g, int x, int y) {
        int num = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '/')
                num = 10;
            else
                num = Integer.parseInt((new StringBuffer()).append(ch)
                        .toString());
            nameFont2
                    .paintFrameAt(num, 0, 0, g, x + i * nameFont2.getWidth(), y);
        }

    }

    /**
     * Width of s as drawName lays it out, one timeFont width per character. Example: a 3-character
     * string gives 3 * timeFont.getWidth().
     */
    public static int measureTime(String s) {
        return s.length() * timeFont.getWidth();
    }
}
