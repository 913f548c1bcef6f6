/**
 * Build settings. url, read from the MIDlet attribute MIDLET-CONFIG-URL, takes precedence over
 * the URL an exit opens. fullVersion is false in this build: it gates the promo row of the main
 * menu, and no setting turns it on.
 */
public final class AppConfig {

    public static final boolean fullVersion = false;

    public static String url;

    public static final void load() {
        // Must run before url is read; the GloftBR constructor calls it before initGame, and an
        // absent attribute leaves url null.
        url = GloftBRBO.app.getAppProperty("MIDLET-CONFIG-URL");
    }
}
