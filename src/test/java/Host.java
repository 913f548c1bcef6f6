/*
 * Boots the game once in a headless emulator and gives the tests a frame-by-frame driver. boot
 * starts the MIDlet, answers the opening screens from a polling loop until the app ends, and waits
 * for the requested URL. After that, frame, press, open and runTo act on the game's statics
 * directly from the test thread, drawing into an offscreen image, while the helpers below build
 * the main menu and move its cursor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the MIDlet once per test run in MicroEmulator, headless, on the system class loader so
 * the tests read the game's statics, with the attributes of the built JAD. boot() plays as a
 * player would: the start, a first run's profile, then Buy, which ends the app; it records the
 * screens passed and the URL the host is asked to open. Then the tests drive the screen machine
 * frame by frame through render, with keys through the canvas.
 */
public final class Host {
    public static GloftBR canvas;
    public static Graphics g;
    public static String screensSeen = "";
    public static String openedUrl;

    public static synchronized void boot() throws Exception {
        // Later calls return at once, so one booted app serves every test.
        if (canvas != null) return;
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                // Keeps only the first URL, the text after "URL: " in the emulator's message.
                if (openedUrl == null && text.startsWith("MIDlet requests")) openedUrl = text.substring(text.indexOf("URL: ") + 5);
            }
        });
        org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "--propertiesjad", "target/BRBO.jad", "GloftBRBO"});
        // A one-minute limit covers both the screen walk and the wait for the URL.
        long end = System.currentTimeMillis() + 60000;
        while (GloftBRBO.gameScreen == null) Thread.sleep(10);
        canvas = GloftBRBO.gameScreen;
        int last = -1;
        // The walk ends when the app clears gameScreen, which the Buy row does.
        while (System.currentTimeMillis() < end && GloftBRBO.gameScreen != null) {
            int s = GloftBR.screenStack[GloftBR.stackTop];
            // A code is recorded each time the top screen changes, skipping codes 0 and 1.
            if (s != last && s > 1) screensSeen += s + " ";
            last = s;
            // the sound question (keep sound) and the title wait for a key
            if (s == 50 && ScreenController.timedOut == 1 || s == 4) key(-5);
            // a first run enters a name (A, then OK), a gender and the proposed birthday
            if (s == 30 && GloftBR.pauseCount == 1) {
                key(-5);
                for (int i = 0; i < 4; i++) key(-2);
                key(-5);
            }
            if (s == 30 && GloftBR.pauseCount == 3) key(-5);
            if (s == 30 && GloftBR.pauseCount == 5) key(-6);
            // the status text waits for a key; then Buy, row 0, ends the run
            if (s == 5 && GloftBR.pauseCount == 8) key(-5);
            if (s == 5 && GloftBR.pauseCount == 1) key(-5);
            // a screen such as 2 can stay on top for a single short frame
            Thread.sleep(1);
        }
        // the host hands the URL on from a thread of its own
        while (System.currentTimeMillis() < end && openedUrl == null) Thread.sleep(10);
        // An offscreen 128 by 160 image receives the frames the tests draw.
        g = Image.createImage(128, 160).getGraphics();
    }

    /** A key held for 200 ms and released, on the running frame loop. */
    static void key(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        // The hold lets the app's own frame loop see the key before it is released.
        Thread.sleep(200);
        canvas.keyReleased(keyCode);
        Thread.sleep(200);
    }

    /** One frame of the screen machine, 100 ms long. */
    public static void frame() {
        // A fixed 100 ms step makes timers advance by frames, not by wall time.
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
        // Up to 200 frames until the code is on top; the extra frame then runs one update of that
        // screen.
        for (int i = 0; i < 200 && GloftBR.screenStack[GloftBR.stackTop] != code; i++) frame();
        frame();
    }

    /** The main menu (5) at its input state, with a complete profile as a first run leaves it. */
    public static void mainMenu() {
        GloftBR.writeSaveString(7, "AB");
        GloftBR.writeSaveByte(13, 0);
        GloftBR.writeSaveShort(14, 1980);
        GloftBR.firstRun = false;
        GloftBR.pendingResult = 0;
        open(5);
        // Up to 20 frames until the menu reaches state 1.
        for (int i = 0; i < 20 && GloftBR.nextState != 1; i++) frame();
    }

    /** Moves the menu cursor to row with the keys and presses fire. */
    public static void choose(int row) {
        // -2 moves the cursor down a row and -1 up, each at most 20 times.
        for (int i = 0; i < 20 && GloftBR.menuCursor < row; i++) press(-2);
        for (int i = 0; i < 20 && GloftBR.menuCursor > row; i++) press(-1);
        press(-5);
    }

    public static int screen() {
        return GloftBR.screenStack[GloftBR.stackTop];
    }
}
