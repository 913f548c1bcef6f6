import javax.microedition.lcdui.Graphics;

public final class PromoScreen {
    public static boolean promoEnabled = false;
    public static String requestUrl;
    public static final void init(String s, int i) {}
    public static final boolean handleKey(int i) { return false; }
    public static final void paint(Graphics g) {}
}
