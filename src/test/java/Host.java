import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the MIDlet once per test run in MicroEmulator, headless, on the system class loader so
 * the tests read the game's statics, with the attributes of the built JAD. boot() plays the start
 * as a player would and records the screens it passes; then it ends the frame loop, and the tests
 * drive the screen machine frame by frame through render, with keys through the canvas.
 */
public final class Host {
    public static GloftBR canvas;
    public static Graphics g;
    public static String screensSeen = "";

    public static synchronized void boot() throws Exception {
        if (canvas != null) return;
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "--propertiesjad", "target/BRBO.jad", "GloftBRBO"});
        long end = System.currentTimeMillis() + 60000;
        while (GloftBRBO.gameScreen == null) Thread.sleep(10);
        canvas = GloftBRBO.gameScreen;
        int last = -1;
        while (System.currentTimeMillis() < end) {
            int s = GloftBR.screenStack[GloftBR.stackTop];
            if (s != last && s > 1) screensSeen += s + " ";
            last = s;
            // the main menu sends a first run to the profile entry (30)
            if (s == 30 || s == 5 && GloftBR.pauseCount == 1) break;
            // the sound question (keep sound) and the title wait for a key
            if (s == 50 && ScreenController.timedOut == 1 || s == 4) {
                canvas.keyPressed(-5);
                Thread.sleep(100);
                canvas.keyReleased(-5);
            }
            Thread.sleep(20);
        }
        GloftBR.gameFlags &= ~1;
        while (GloftBRBO.gameScreen != null) Thread.sleep(10);
        g = Image.createImage(128, 160).getGraphics();
    }

    /** One frame of the screen machine, 100 ms long. */
    public static void frame() {
        GloftBR.frameDelta = 100;
        GloftBR.render(g);
    }

    public static void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /** A key pressed and released before the next frame, as the host delivers it. */
    public static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        frame();
    }

    /** Queues a screen behind its unload and load screens and runs until it is on top. */
    public static void open(int code) {
        // the screen on top becomes 7, a code with no handler, so it leaves without drawing
        GloftBR.screenStack[GloftBR.stackTop] = 7;
        GloftBR.resetStack();
        GloftBR.pushInput(code, true);
        GloftBR.hasScreen();
        runTo(code);
    }

    public static void runTo(int code) {
        for (int i = 0; i < 200 && GloftBR.screenStack[GloftBR.stackTop] != code; i++) frame();
        frame();
    }

    public static int screen() {
        return GloftBR.screenStack[GloftBR.stackTop];
    }
}
