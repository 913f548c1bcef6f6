/*
 * Runs the game as a MIDlet: the first start creates the game screen, shows it and starts it on
 * its own thread, and later starts only show it again. A static reference to the MIDlet lets other
 * code open URLs.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftBRBO extends MIDlet {

    public static Display display = null;
    public static GloftBR gameScreen = null;
    public static GloftBRBO app;

    public GloftBRBO() {
        System.gc();
        // openUrl uses this static reference to call platformRequest.
        app = this;
    }

    public final void startApp() {
        if (display == null) display = Display.getDisplay(this);
        // startApp can run again after a pause, so this check keeps one screen and one game
        // thread.
        if (gameScreen == null) {
            gameScreen = new GloftBR();
            display.setCurrent(gameScreen);
            new Thread(gameScreen).start();
        } else {
            display.setCurrent(gameScreen);
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        if (gameScreen != null) {
            gameScreen = null;
        }
        notifyDestroyed();
    }

    // A configured URL takes precedence over the one passed in.
    public static final void openUrl(String url) {
        if (AppConfig.url != null) {
            url = AppConfig.url;
        }
        if (url == null || url.length() < 1) return;
        try {
            // Any exception from the request is swallowed, so the game keeps running.
            app.platformRequest(url);
        } catch (Exception e) {
        }
    }
}
