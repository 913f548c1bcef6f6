/*
 * Shows the promo page and turns its keys into an outcome. init stores the title and language,
 * paint draws the title over a coloured band with the link text wrapped inside a button, and
 * handleKey reports when the page is done, leaving the link in requestUrl only on the confirm key.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The promo page that the promo host (screen 51) shows: a title and the one link it offers, the
 * operator link of the URL-EMOCION attribute. The confirm key requests the link, the back key
 * leaves with none. promoEnabled stays false outside the full version, and the main menu then
 * hides and skips the promo row.
 */
public final class PromoScreen {

    public static boolean promoEnabled = false;

    /**
     * The link to open, set by the confirm key. The promo host opens it and ends the app.
     */
    public static String requestUrl;

    public static String title;

    public static int language;

    public static final void init(String s, int i) {
        title = s;
        language = i;
    }

    /**
     * Key numbers as the promo host maps them: 25 fire or left soft, 26 right soft. Returns true
     * when the page is done.
     */
    public static final boolean handleKey(int i) {
        if (i == 25) {
            requestUrl = ScreenController.emotionUrlKey;
            return true;
        }
        // Key 26 ends the page with requestUrl untouched, and any other key keeps the page open.
        return i == 26;
    }

    public static final void paint(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(16750848);
        g.fillRect(0, 20, 128, 119);
        GloftBR.fonts[1].setFrame(1);
        GloftBR.fonts[1].drawText(g, title, 64, 30, 17);
        GloftBR.drawRectButton(8, 60, 112, 40);
        // The link text wraps within a 104 by 36 window centred in the button.
        GloftBR.fonts[1].drawWrapped(g, ScreenController.emotionUrlKey, 64, 80, 104, 36, 0, true);
    }
}
