/*
 * Holds a loaded resource and draws all of the game's text with one small system font. setFrame
 * picks a palette whose entry sets the text colour, setText measures a string into static sizes
 * that callers use for dialog boxes, and drawNumber and drawWrapped both end in drawText's
 * outlined drawing. The frame, cache and clear methods keep and draw nothing.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A loaded sprite resource: frames, palettes, text and numbers. The bytes of the art are kept as
 * loaded; the art itself and its format are missing (every archive is a blank placeholder), so
 * a frame draws nothing. Text is drawn with the device font, in the colour the palette picks.
 */
public final class Sprite {

    /**
     * Text colour of each palette: 0 light (headers), 1 dark (panels), 2 red (warnings), 3 light.
     */
    public static final int[] paletteColors = new int[]{0xffffff, 0x000000, 0xcc0000, 0xffffff};

    /**
     * One font shared by every sprite, so measuring and drawing always agree.
     */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Width of the text measured by the last setText.
     */
    public static int textWidth;

    /**
     * Half the size of the box around the text measured by the last setText.
     */
    public static int dialogHalfW;

    public static int dialogHalfH;

    /**
     * Cleared by callers when the wrapped text changes.
     */
    public static boolean wrapReset;

    public static boolean scrollEnabled;

    public byte[] data;

    public int palette;

    public Sprite(byte[] bytes, int i) {
        data = bytes;
    }

    public final void buildCache(int i, boolean flag) {
    }

    public static final void clearAll() {
    }

    /**
     * The frame number only chooses the palette: setFrame(1) makes text black with a white
     * outline.
     */
    public final void setFrame(int i) {
        palette = i;
    }

    public final void drawClipped(Graphics g, int frame, int x, int y, int flipX, int flipY, int flags) {
    }

    public final void drawFrame(Graphics g, int frame, int x, int y, int flags) {
    }

    public final void setText(String s) {
        textWidth = font.stringWidth(s);
        // Example: a string 40 pixels wide gives a half width of 24, and a 14-pixel font a half
        // height of 10.
        dialogHalfW = (textWidth >> 1) + 4;
        dialogHalfH = (font.getHeight() >> 1) + 3;
    }

    public final void drawNumber(Graphics g, int i, int x, int y, int anchor) {
        drawText(g, "" + i, x, y, anchor);
    }

    /**
     * Anchors as in MIDP: HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32. The text is
     * outlined in the opposite shade so it stays readable on any background.
     */
    public final void drawText(Graphics g, String s, int x, int y, int anchor) {
        if (s == null) return;
        // The anchor is turned into a top-left point, so every drawString below uses TOP plus
        // LEFT, 20.
        if ((anchor & 1) != 0) x -= font.stringWidth(s) >> 1;
        if ((anchor & 8) != 0) x -= font.stringWidth(s);
        if ((anchor & 2) != 0) y -= font.getHeight() >> 1;
        if ((anchor & 32) != 0) y -= font.getHeight();
        // The mask keeps any palette number within the four colours.
        int color = paletteColors[palette & 3];
        g.setFont(font);
        // Black text gets a white outline, every other colour a black one.
        g.setColor(color == 0 ? 0xffffff : 0);
        g.drawString(s, x - 1, y, 20);
        g.drawString(s, x + 1, y, 20);
        g.drawString(s, x, y - 1, 20);
        g.drawString(s, x, y + 1, 20);
        g.setColor(color);
        g.drawString(s, x, y, 20);
    }

    /**
     * Wraps s to width w, breaking lines at '|' too, and draws the lines centred on x in a window
     * of height h centred on y. Text taller than the window starts at its top and is scrolled up
     * by offset pixels. Returns how many pixels of text remain below the window.
     */
    public final int drawWrapped(Graphics g, String s, int x, int y, int w, int h, int offset, boolean flag) {
        if (s == null) return 0;
        // Each pass consumes at least one character, so there are never more lines than characters
        // plus one.
        String[] lines = new String[s.length() + 1];
        int count = 0;
        int start = 0;
        while (start < s.length()) {
            int end = start;
            int cut = -1;
            while (end < s.length() && s.charAt(end) != '|') {
                if (s.charAt(end) == ' ') cut = end;
                // The end > start test lets a line take one character even when that alone is
                // wider than w, so the loop always moves on.
                if (font.substringWidth(s, start, end + 1 - start) > w && end > start) break;
                end++;
            }
            // A break inside a word steps back to the last space after the line start; with no
            // such space the word is cut where the width ran out.
            if (end < s.length() && s.charAt(end) != '|' && cut > start) end = cut;
            lines[count++] = s.substring(start, end);
            // A '|' or space at the break is dropped, so the next line does not start with it.
            start = end < s.length() && (s.charAt(end) == '|' || s.charAt(end) == ' ') ? end + 1 : end;
        }
        int height = count * font.getHeight();
        // Example: 3 lines of 14 pixels in a 36-pixel window make 42 > 36, so the text starts at y
        // - 18 - offset.
        int top = height <= h ? y - (height >> 1) : y - (h >> 1) - offset;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // clipRect narrows the caller's clip to the window; the saved clip is restored after
        // drawing.
        g.clipRect(x - (w >> 1), y - (h >> 1), w, h);
        for (int i = 0; i < count; i++)
            drawText(g, lines[i], x, top + i * font.getHeight(), 17);
        g.setClip(cx, cy, cw, ch);
        // In that example 42 - 36 - 0 leaves 6 pixels below; text that fits gives zero or less.
        return height - h - offset;
    }
}
