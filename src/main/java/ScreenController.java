/*
 * Screen handlers for a 128x160 MIDP game, each a static method driven by a phase number: 0 sets
 * the screen up, 1 runs its update on each tick, 2 draws it on GloftBR.screenGraphics and 3
 * releases its data. Screens move on by queuing ids with GloftBR.pushInput and then calling
 * GloftBR.hasScreen; several screens run a small state machine through GloftBR.nextState, copied
 * into pauseCount before each update's switch. Static fields here carry results between screens:
 * showConfirmOverlay leaves its answer in pendingEvent for the menu under it, handleMainMenu and
 * showDetailsScreen pass a starting step to showTextInput through pendingScreen, and subMenuActive
 * tells the picker and score screens they sit inside showOptionsMenu. loadLevel and unloadLevel
 * build, keep or drop sprite tables and panels depending on whether GloftBR.currentLevel still
 * matches previousScreen.
 */
import javax.microedition.lcdui.Image;

public final class ScreenController
{
    /**
     * Screen id taken from GloftBR.nextInput in loadLevel phase 0; it selects the sprite, colour
     * and slot tables there, the panel frames in phase 3, and whether unloadLevel drops the
     * panels.
     */
    public static int currentScreen;
    /**
     * Holds the GloftBR.currentLevel value from the last time loadLevel phase 3 ran its panel
     * setup, not a screen id; while it still equals currentLevel, loadLevel skips rebuilding the
     * foreground tables and unloadLevel keeps the panels. handleMainMenu sets it to 5 together
     * with currentLevel so the two match.
     */
    public static int previousScreen;

    // background / foreground colour pair for each level
    public static int[] paletteColors = new int[]
    {
        18293, 6858447,
        10303048, 16619433,
        10653704, 13221218,
        1079149, 6145210
    };

    /**
     * Tick counter for unloadLevel: reset to 0 in phase 0 and tested before the increment in phase
     * 1, so the values 0 to 4 fail and hasScreen is first called on the sixth phase-1 tick, when
     * the counter reads 5.
     */
    public static int frameCounter;

    public static int zeroIndex = 0;
    /**
     * Passed as the record number to GloftBR.saveRecord the first time showPromoScreen opens in a
     * run.
     */
    public static int oneIndex = 1;
    public static int twoIndex = 2;
    public static int threeIndex = 3;

    /**
     * Ascending option-row numbers that get a lock icon in showOptionsMenu's draw. The draw loop
     * walks this array with its own counter that only advances on a match, so entries must be in
     * increasing order and below 7; with {2}, only row 2 gets the icon.
     */
    public static int[] highlightRows = new int[]{2};

    /**
     * True while showOptionsMenu is open. showPickerScreen and showBestScores read it to draw
     * inside the options frame instead of the full backdrop, to ignore navigation keys (picker)
     * and to skip tickDialog. showOptionsMenu sets it false and back to true around each
     * playTrack(13) call.
     */
    public static boolean subMenuActive;
    /**
     * Seven option labels built in showOptionsMenu phase 0 and dropped in phase 3; row 4 gets text
     * 28 or 29 appended at draw time according to soundEnabled.
     */
    public static String[] menuLabels;
    /**
     * Line offset for the wrapped text in showVersionScreen: it grows by 1 each drawn frame, or by
     * 5 while a key in mask 0x40020 is down, as long as drawWrapped returns a positive value, then
     * drops to 0 so the text starts again from the top.
     */
    public static int scrollOffset;

    /**
     * The MIDlet-Version application property followed by a bar, built once in the static block;
     * showVersionScreen splices it over the x.x.x marker in text 145. When the property is absent,
     * getAppProperty returns null and string concatenation makes the label the word null followed
     * by the bar.
     */
    public static final String versionLabel;

    /**
     * Milliseconds of GloftBR.frameDelta summed by showTimedMessage while the first message shows;
     * passing 4000 switches to the prompt.
     */
    public static int elapsedTime;
    /**
     * 0 while showTimedMessage shows text 144, 1 once elapsedTime passes 4000; only in state 1 do
     * keys move or confirm the prompt.
     */
    public static int timedOut;
    /**
     * Answer from showTimedMessage's prompt: 1 when row 1 was confirmed, 0 for row 0.
     * showSplashScreen turns sound off when it finds 1.
     */
    public static int choiceIndex;
    /**
     * Text index of the prompt message drawn by showTimedMessage; showConfirmDialog sets it and
     * the two choice indexes below together.
     */
    public static int messageTextIndex;
    public static int okTextIndex;
    public static int cancelTextIndex;

    /**
     * Five ints owned by showPickerScreen from phase 0 to phase 3, with the slot layout given in
     * the comment above that method.
     */
    public static int[] pickerState;
    /**
     * 28 strings for showPickerScreen: level names at 0-3, then 12 sub-level names at 4-15 and 12
     * descriptions at 16-27, both blocks indexed by 3 * level + sub, so level 2 sub 1 reads 11 and
     * 23.
     */
    public static String[] menuOptions;
    /**
     * showBestScores state: [0] level 0-3, [1] sub level 0-2, [3] focused selector row 0 or 1, [4]
     * width of the focused name plus 14 pixels, used to place the arrows. That method touches
     * slots 0, 1, 3 and 4 of the 14.
     */
    public static int[] dialogCursor;
    /**
     * 16 strings for showBestScores: level names at 0-3 and sub-level names at 4-15, the latter
     * indexed by 4 + 3 * level + sub.
     */
    public static String[] dialogOptions;
    /**
     * Answer left by showConfirmOverlay: 0 none, 2 when touchState was 2, 1 for any other touch.
     * handleMainMenu, showOptionsMenu and showDetailsScreen act only on 2 and reset it to 0 on
     * their next update; showExitScreen draws only its gradient while it is positive.
     */
    public static int pendingEvent;
    /**
     * Message text for showConfirmOverlay: 176 by default, 197 when the screen one slot down the
     * stack is 51.
     */
    public static int introTextIndex;

    /**
     * Name being typed in showTextInput. It is created on first use and reused afterwards,
     * refilled from save string 7 each time state 0 runs; the keyboard lets it grow to 6
     * characters.
     */
    public static StringBuffer inputBuffer;
    /**
     * Tells showTextInput where to start: -1 starts at the name step, -2 keeps the nextState
     * already chosen by handleMainMenu state 9, and 0 or more (showDetailsScreen sets menuCursor *
     * 2) jumps to that step and returns with pendingResult 2 after it. showTextInput phase 3 puts
     * it back to -1.
     */
    public static int pendingScreen = -1;
    /**
     * 36 keys read by showTextInput as 4 rows of 9, index row * 9 + column; row 2 column 8 is
     * index 26, the digit 0, and row 3 column 8 is index 35, the digit 9.
     */
    public static final String[] keyboardChars = new String[]
    {
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
    };
    /**
     * Month lengths January to December, with 29 given for February.
     */
    public static final byte[] daysInMonth = new byte[]
    {
        31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };

    /**
     * Becomes true the first time showPromoScreen is entered in this run. Until then the promo row
     * of the main menu blinks its icon.
     */
    public static boolean startupDone = false;

    /**
     * Loaded from /brbo.png in showExitScreen phase 0 only while still null; a failed load is
     * swallowed and leaves it null.
     */
    public static Image brboImage;
    /**
     * Loaded from /operator.png by whichever of showBootScreen or showExitScreen runs first while
     * it is null; both screens skip drawing it while it stays null.
     */
    public static Image operatorImage;

    /**
     * Property name stored into exitUrlKey when the main menu row 0, options row 1 or the exit
     * screen's 0x40020 keys choose this path.
     */
    public static String fullVersionUrlKey = "MIDLET-FULLVERSION-URL";
    /**
     * Property name stored into exitUrlKey when showExitScreen sees key bit 0x2000.
     */
    public static String emotionUrlKey = "URL-EMOCION";
    /**
     * Property name chosen on the way out; each shown assignment comes right before bit 0 of
     * GloftBR.gameFlags is cleared.
     */
    public static String exitUrlKey = "";

    /**
     * Clock reading from the last showBootScreen update; 0 means not started, so phase 0 seeds it
     * only the first time.
     */
    public static long lastFrameTime = 0L;
    /**
     * Sum of clamped frame gaps in showBootScreen, compared against splashDuration to leave the
     * boot screen.
     */
    public static long accumulatedTime = 0L;
    /**
     * Boot screen length in milliseconds of summed gaps; with 50 ms ticks it is reached after 60
     * updates, and if every gap is clamped to 100 ms, after 30.
     */
    public static long splashDuration = 3000L;

    /**
     * Runs when the class is first used, so GloftBRBO.app must already be set by then or this
     * throws.
     */
    static
    {
        versionLabel = GloftBRBO.app.getAppProperty("MIDlet-Version") + "|";
    }

    /**
     * Loading screen in phases: 0 chooses the tables for the screen id from nextInput, 1 calls
     * loadNextResource each tick and calls hasScreen once it returns true, 2 draws the loading
     * view, and 3 sets panel frames, records the level and asks for a collection.
     */
    public static final void loadLevel(int phase)
    {
        if (phase == 0)
        {
            // The screen being prepared; stored so phase 3 and unloadLevel test the same id.
            currentScreen = GloftBR.nextInput();
            // Foreground tables and colours are rebuilt for screen 5, for screens 7-11, or when
            // the level changed since the last build; otherwise the previous set stays. Example:
            // screen 2 loaded twice for level 2 skips this block the second time, since
            // previousScreen already holds 2.
            if (currentScreen == 5 || previousScreen != GloftBR.currentLevel || (currentScreen >= 7 && currentScreen <= 11))
            {
                // Screens other than 5 and 7-11 take per-level data, and only for levels 0 to 4.
                if (currentScreen != 5 && (currentScreen < 7 || currentScreen > 11))
                {
                    if (GloftBR.currentLevel < 5)
                    {
                        int i = 0;
                        // Precedence makes this 1 << (currentLevel + 1): level 0 gives 2, level 3
                        // gives 16.
                        int j = 1 << GloftBR.currentLevel + 1;
                        GloftBR.fgSpriteCount = 3;
                        // Three id/value pairs, sprites 12, 13 and 14, each carrying the level bit
                        // j.
                        GloftBR.fgSpriteDefs = new int[]
                        {
                            12, j, 13, j, 14, j
                        };
                        // paletteColors holds back/fore pairs, so level n reads entries 2n and 2n
                        // + 1; level 3 reads indexes 6 and 7.
                        GloftBR.backColor = paletteColors[GloftBR.currentLevel << 1];
                        GloftBR.foreColor = paletteColors[(GloftBR.currentLevel << 1) + 1];
                    }
                }
                else if (currentScreen == 7)
                {
                    // Screen 7 gets its own fixed sprite values and colours, separate from screens
                    // 5 and 8-11.
                    GloftBR.fgSpriteCount = 3;
                    GloftBR.fgSpriteDefs = new int[]
                    {
                        12, 2, 13, 1, 14, 1
                    };
                    GloftBR.backColor = 5328205;
                    GloftBR.foreColor = 6858447;
                }
                else
                {
                    // Screens 5 and 8-11 share this set, which differs from screen 7 by 31 on
                    // sprite 13 and by the back colour.
                    GloftBR.fgSpriteCount = 3;
                    GloftBR.fgSpriteDefs = new int[]
                    {
                        12, 2, 13, 31, 14, 1
                    };
                    GloftBR.backColor = 16089387;
                    GloftBR.foreColor = 6858447;
                }
            }
            // Each case sets the tables the resource loader reads for one screen: sprite id/value
            // pairs with their counts, and slotIds/slotValues as parallel arrays sized by
            // trackCount.
            switch (currentScreen)
            {
                case 2:
                    GloftBR.bgSpriteCount = 7;
                    // Seven counted id/value pairs; the eighth pair in the array starts with -1.
                    GloftBR.bgSpriteDefs = new int[]
                    {
                        1, 1, 2, 15, 3, 3, 4, 1, 5, 1, 8, 1, 9, 1, -1, 0
                    };
                    GloftBR.objCount = 3;
                    GloftBR.objDefs = new int[]
                    {
                        34 + GloftBR.readSaveByte(20), 10, 39
                    };
                    break;

                case 3:
                    GloftBR.menuSpriteCount = 1;
                    GloftBR.menuSpriteDefs = new int[]{0, 1};
                    // loadingActive is cleared for screens 3, 4, 50 and any unlisted id, and left
                    // as it was for the other listed cases.
                    GloftBR.loadingActive = false;
                    break;

                case 4:
                    GloftBR.menuSpriteCount = 1;
                    GloftBR.menuSpriteDefs = new int[]{35, 1};
                    GloftBR.trackCount = 1;
                    // Both arrays are sized by trackCount so entry i pairs slotIds[i] with
                    // slotValues[i]; a count larger than the filled entries would leave zeros.
                    GloftBR.slotIds = new int[GloftBR.trackCount];
                    GloftBR.slotValues = new int[GloftBR.trackCount];
                    GloftBR.slotIds[0] = 18;
                    GloftBR.slotValues[0] = 0;
                    GloftBR.loadingActive = false;
                    break;

                case 5:
                    GloftBR.menuSpriteCount = 3;
                    GloftBR.menuSpriteDefs = new int[]{15, 1, 16, 31, 17, 1};
                    GloftBR.trackCount = 4;
                    GloftBR.slotIds = new int[GloftBR.trackCount];
                    GloftBR.slotValues = new int[GloftBR.trackCount];
                    GloftBR.slotIds[0] = 18;
                    GloftBR.slotValues[0] = 3;
                    GloftBR.slotIds[1] = 19;
                    GloftBR.slotValues[1] = 0;
                    GloftBR.slotIds[2] = 20;
                    GloftBR.slotValues[2] = 1;
                    GloftBR.slotIds[3] = 21;
                    GloftBR.slotValues[3] = 2;
                    break;
                case 7:
                    GloftBR.menuSpriteCount = 2;
                    GloftBR.menuSpriteDefs = new int[]{15, 1, 16, 31};
                    GloftBR.trackCount = 2;
                    GloftBR.slotIds = new int[GloftBR.trackCount];
                    GloftBR.slotValues = new int[GloftBR.trackCount];
                    GloftBR.slotIds[0] = 19;
                    GloftBR.slotValues[0] = 0;
                    GloftBR.slotIds[1] = 20;
                    GloftBR.slotValues[1] = 1;
                    break;

                case 8:
                    GloftBR.menuSpriteCount = 2;
                    GloftBR.menuSpriteDefs = new int[]{15, 1, 16, 31};
                    GloftBR.trackCount = 2;
                    GloftBR.slotIds = new int[GloftBR.trackCount];
                    GloftBR.slotValues = new int[GloftBR.trackCount];
                    GloftBR.slotIds[0] = 19;
                    GloftBR.slotValues[0] = 0;
                    GloftBR.slotIds[1] = 20;
                    GloftBR.slotValues[1] = 1;
                    break;
                case 9:
                    GloftBR.menuSpriteCount = 2;
                    GloftBR.menuSpriteDefs = new int[]{15, 1, 16, 31};
                    GloftBR.trackCount = 2;
                    GloftBR.slotIds = new int[GloftBR.trackCount];
                    GloftBR.slotValues = new int[GloftBR.trackCount];
                    GloftBR.slotIds[0] = 19;
                    GloftBR.slotValues[0] = 0;
                    GloftBR.slotIds[1] = 20;
                    GloftBR.slotValues[1] = 1;
                    break;

                case 12:
                    // Five slots, ids 48 to 52, paired with values 1 to 5.
                    GloftBR.menuSpriteCount = 2;
                    GloftBR.menuSpriteDefs = new int[]
                    {
                        36, 1, 37, 3
                    };
                    GloftBR.trackCount = 5;
                    GloftBR.slotIds = new int[GloftBR.trackCount];
                    GloftBR.slotValues = new int[GloftBR.trackCount];
                    GloftBR.slotIds[0] = 48;
                    GloftBR.slotValues[0] = 1;
                    GloftBR.slotIds[1] = 49;
                    GloftBR.slotValues[1] = 2;
                    GloftBR.slotIds[2] = 50;
                    GloftBR.slotValues[2] = 3;
                    GloftBR.slotIds[3] = 51;
                    GloftBR.slotValues[3] = 4;
                    GloftBR.slotIds[4] = 52;
                    GloftBR.slotValues[4] = 5;
                    break;

                // Eight slots mixing the ids used by screens 7-9 (19, 20) and screen 12 (48) with
                // ids 58 to 62, all valued 4.
                case 13:
                    GloftBR.menuSpriteCount = 2;
                    GloftBR.menuSpriteDefs = new int[]{15, 1, 7, 1};
                    GloftBR.trackCount = 8;
                    GloftBR.slotIds = new int[GloftBR.trackCount];
                    GloftBR.slotValues = new int[GloftBR.trackCount];
                    GloftBR.slotIds = new int[GloftBR.trackCount];
                    GloftBR.slotValues = new int[GloftBR.trackCount];
                    GloftBR.slotIds[0] = 19;
                    GloftBR.slotValues[0] = 0;
                    GloftBR.slotIds[1] = 20;
                    GloftBR.slotValues[1] = 1;
                    GloftBR.slotIds[2] = 48;
                    GloftBR.slotValues[2] = 1;
                    GloftBR.slotIds[3] = 58;
                    GloftBR.slotValues[3] = 4;
                    GloftBR.slotIds[4] = 59;
                    GloftBR.slotValues[4] = 4;
                    GloftBR.slotIds[5] = 60;
                    GloftBR.slotValues[5] = 4;
                    GloftBR.slotIds[6] = 61;
                    GloftBR.slotValues[6] = 4;
                    GloftBR.slotIds[7] = 62;
                    GloftBR.slotValues[7] = 4;
                    break;

                case 14:
                    GloftBR.menuSpriteCount = 1;
                    GloftBR.menuSpriteDefs = new int[]{28, 1};
                    break;
                case 15:
                    GloftBR.menuSpriteCount = 1;
                    GloftBR.menuSpriteDefs = new int[]{30, 31};
                    break;
                case 16:
                    GloftBR.menuSpriteCount = 1;
                    GloftBR.menuSpriteDefs = new int[]{33, 3};
                    break;
                case 17:
                // Screens 17 and 18 set no menu sprites here but still receive the shared slot
                // table below.
                case 18:
                    break;
                case 19:
                    GloftBR.menuSpriteCount = 1;
                    GloftBR.menuSpriteDefs = new int[]{22, 1};
                    break;
                case 20:
                    GloftBR.menuSpriteCount = 1;
                    GloftBR.menuSpriteDefs = new int[]{29, 3};
                    break;
                case 21:
                    GloftBR.menuSpriteCount = 2;
                    GloftBR.menuSpriteDefs = new int[]{26, 1, 27, 31};
                    break;
                case 22:
                    GloftBR.menuSpriteCount = 1;
                    GloftBR.menuSpriteDefs = new int[]{32, 15};
                    break;
                case 23:
                    GloftBR.menuSpriteCount = 2;
                    GloftBR.menuSpriteDefs = new int[]{24, 255, 25, 15};
                    break;
                case 24:
                    GloftBR.menuSpriteCount = 1;
                    GloftBR.menuSpriteDefs = new int[]{23, 1};
                    break;
                case 25:
                    GloftBR.menuSpriteCount = 1;
                    GloftBR.menuSpriteDefs = new int[]{31, 31};
                    break;

                // Screen 50, the prompt queued by showConfirmDialog, only clears loadingActive.
                case 50:
                    GloftBR.loadingActive = false;
                    break;

                default:
                    GloftBR.loadingActive = false;
                    break;
            }
            // Screens 14 to 25 all receive this 14-slot table after the switch; none of those
            // cases set slots of their own, so this is their only slot data.
            if (currentScreen >= 14 && currentScreen <= 25)
            {
                GloftBR.trackCount = 14;
                GloftBR.slotIds = new int[GloftBR.trackCount];
                GloftBR.slotValues = new int[GloftBR.trackCount];
                GloftBR.slotIds[0] = 40;
                GloftBR.slotValues[0] = 7;
                GloftBR.slotIds[1] = 41;
                GloftBR.slotValues[1] = 6;
                GloftBR.slotIds[2] = 42;
                GloftBR.slotValues[2] = 8;
                GloftBR.slotIds[3] = 43;
                GloftBR.slotValues[3] = 4;
                GloftBR.slotIds[4] = 44;
                GloftBR.slotValues[4] = 5;
                GloftBR.slotIds[5] = 45;
                GloftBR.slotValues[5] = 2;
                GloftBR.slotIds[6] = 46;
                GloftBR.slotValues[6] = 2;
                GloftBR.slotIds[7] = 47;
                GloftBR.slotValues[7] = 1;
                GloftBR.slotIds[8] = 53;
                GloftBR.slotValues[8] = 1;
                GloftBR.slotIds[9] = 54;
                GloftBR.slotValues[9] = 1;
                GloftBR.slotIds[10] = 55;
                GloftBR.slotValues[10] = 1;
                GloftBR.slotIds[11] = 56;
                GloftBR.slotValues[11] = 0;
                GloftBR.slotIds[12] = 57;
                GloftBR.slotValues[12] = 0;
                GloftBR.slotIds[13] = 63;
                GloftBR.slotValues[13] = 1;
            }
        }
        // Phase 1 repeats every tick until loadNextResource returns true, then hasScreen is called
        // to move on.
        if (phase == 1 && GloftBR.loadNextResource()) {
            GloftBR.hasScreen();
        }
        if (phase == 2) {
            // Pointer set to (-5, -5) before the loading view is drawn on the shared graphics.
            GloftBR.setPointer(-5, -5);
            GloftBR.drawLoading(GloftBR.screenGraphics);
        }
        if (phase == 3) {
            // Same test as phase 0, so frames are set exactly when phase 0 rebuilt the tables;
            // previousScreen must therefore still hold the old level until the end of this block.
            if (currentScreen == 5 || previousScreen != GloftBR.currentLevel || (currentScreen >= 7 && currentScreen <= 11))
            {
                if (currentScreen != 5 && (currentScreen < 7 || currentScreen > 11))
                {
                    if (GloftBR.currentLevel < 5)
                    {
                        // Level screens show frame currentLevel + 1 on panels 0 to 2, so level 0
                        // shows frame 1.
                        GloftBR.panels[0].setFrame(GloftBR.currentLevel + 1);
                        GloftBR.panels[2].setFrame(GloftBR.currentLevel + 1);
                        GloftBR.panels[1].setFrame(GloftBR.currentLevel + 1);
                    }
                }
                else
                {
                    // Screens 5 and 7-11 use fixed frames; panel 2 is reset to frame 0 only for
                    // screen 7.
                    GloftBR.panels[0].setFrame(1);
                    GloftBR.panels[1].setFrame(0);
                    if (currentScreen == 7)
                    {
                        GloftBR.panels[2].setFrame(0);
                    }
                }

                // Recording the level here rather than in phase 0 keeps phases 0 and 3 agreeing on
                // whether a rebuild happened.
                previousScreen = GloftBR.currentLevel;
            }

            // Asks the VM for a collection after the tables and frames have been swapped.
            System.gc();
        }
    }


    /**
     * Teardown screen: phase 0 resets the game and, when the level changes or the screen is 5,
     * drops panel data; phase 1 waits six ticks before calling hasScreen.
     */
    public static final void unloadLevel(int phase)
    {
        if (phase == 0)
        {
            GloftBR.resetGame();
            // Matches loadLevel's level-change test so panels survive a return to the same level;
            // unlike loadLevel, screens 7-11 are not part of this test.
            if (currentScreen == 5 || previousScreen != GloftBR.currentLevel)
            {
                // The null test sits in the loop condition, so an absent panels array simply ends
                // the loop at once.
                for (int i = 0; GloftBR.panels != null && i < GloftBR.panels.length; i++)
                {
                    if (GloftBR.panels[i] != null)
                    {
                        // Each panel's data field is set to null as well as the array, so a panel
                        // object that survives no longer holds its data.
                        GloftBR.panels[i].data = null;
                    }
                }
                GloftBR.panels = null;
                // Clearing fgSpriteDefs with the panels lines up with loadLevel, which rebuilds
                // both when the level differs or the screen is 5.
                GloftBR.fgSpriteDefs = null;
            }

            System.gc();
            // frameCounter counts phase-1 ticks from here.
            frameCounter = 0;
        }
        if (phase == 1)
        {
            // Compared before the increment: 0 to 4 fail, 5 passes, so hasScreen runs on the sixth
            // tick and again on each one after.
            if (frameCounter++ >= 5) {
                GloftBR.hasScreen();
            }
        }
    }


    /**
     * In phase 0 sets the prompt texts used by showTimedMessage, queues screens 50 and then 4, and
     * calls hasScreen; later phases do nothing.
     */
    public static final void showConfirmDialog(int phase)
    {
        if (phase == 0)
        {
            // 146 is the message and 147 and 148 the two choice labels, read back through
            // messageTextIndex, okTextIndex and cancelTextIndex.
            messageTextIndex = 146;
            okTextIndex = 147;
            cancelTextIndex = 148;
            GloftBR.pushInput(50, true);
            GloftBR.pushInput(4, true);
            GloftBR.hasScreen();
        }
    }

    /**
     * Intro: a black screen with icon frame 0 at the centre for 68 update ticks, after which
     * screen 2 is queued and lastPlayed 0 is saved.
     */
    public static final void showIntroAnimation(int phase)
    {
        if (phase == 0)
        {
            // One-slot tick counter, bumped in phase 1.
            GloftBR.screenData = new int[1];
            GloftBR.screenData[0] = 0;
            GloftBR.screenGraphics.setClip(0, 0, 128, 160);
        }
        if (phase == 1)
        {
            GloftBR.screenData[0]++;
            // The counter passes 67 on the 68th update tick.
            if (GloftBR.screenData[0] > 67)
            {
                GloftBR.pushInput(2, true);
                GloftBR.hasScreen();
                // lastPlayed is reset to 0 and written to save byte 20, the byte loadLevel adds to
                // screen 2's first object id.
                GloftBR.lastPlayed = 0;
                GloftBR.writeSaveByte(20, GloftBR.lastPlayed);
            }
        }

        if (phase == 2)
        {
            // Black fill each frame before the icon, which is drawn at 64, 80, the centre of the
            // 128x160 area.
            GloftBR.screenGraphics.setColor(0);
            GloftBR.screenGraphics.fillRect(0, 0, 128, 160);
            GloftBR.screenGraphics.setClip(0, 0, 128, 160);
            GloftBR.icons[0].drawClipped(GloftBR.screenGraphics, 0, 64, 80, 0, 0, 0);
        }
    }

    /**
     * Title screen: starts track 0, waits for any key, then stops the track and queues screen 5,
     * while text 151 blinks under the icon.
     */
    public static final void showSplashScreen(int phase)
    {
        if (phase == 0)
        {
            // choiceIndex holds the answer left by showTimedMessage; 1 turns sound off before
            // playTrack(0).
            if (choiceIndex == 1)
            {
                GloftBR.soundEnabled = false;
            }
            GloftBR.screenGraphics.setClip(0, 0, 128, 160);
            // Phase 2 draws the blinking text without setting the font frame, so frame 3 set here
            // must still be in place then.
            GloftBR.fonts[1].setFrame(3);

            GloftBR.playTrack(0);

            if (GloftBR.soundEnabled) {
                System.currentTimeMillis();
            }
        }
        if (phase == 1)
        {
            // A nonzero keysPressed or keysPressedRepeat means any key; the track is stopped
            // before the screen changes.
            if ((GloftBR.keysPressed | GloftBR.keysPressedRepeat) != 0) {
                GloftBR.stopTrack();
                GloftBR.pushInput(5, true);
                GloftBR.hasScreen();
            }
        }

        if (phase == 2)
        {
            GloftBR.screenGraphics.setClip(0, 0, 128, 160);
            GloftBR.icons[0].drawClipped(GloftBR.screenGraphics, 0, 64, 80, 0, 0, 0);
            // The text shows when the clock's value mod 800 exceeds 400, so it blinks about 400 ms
            // on and 400 ms off; at 1234 ms, 1234 % 800 is 434, so it is drawn.
            if (System.currentTimeMillis() % 800L > 400L)
            {
                GloftBR.fonts[1].drawWrapped(GloftBR.screenGraphics, GloftBR.texts[151], 64, 102, 128, 40, 0, true);
            }
        }
    }

    // screenData[0]: first visible scrolling row, screenData[2]: 1 when the level was picked at random
    public static final void handleMainMenu(int phase)
    {
        // Phase 0 picks the first state: 0 when save string 7 is non-empty, save byte 13 is not 2
        // and save short 14 is not 1900, otherwise 9, which sends the player through showTextInput
        // first.
        if (phase == 0) {
            GloftBR.screenData = new int[3];
            GloftBR.screenTexts = new String[14];
            if (GloftBR.readSaveString(7).length() != 0 && GloftBR.readSaveByte(13) != 2 && GloftBR.readSaveShort(14) != 1900)
            {
                // Level 5 is chosen with previousScreen set to match, so loadLevel's level-change
                // test sees no change.
                GloftBR.nextState = 0;
                GloftBR.currentLevel = 5;
                previousScreen = 5;
                GloftBR.setPointer(-5, -3);
            } else {
                GloftBR.nextState = 9;
                GloftBR.setPointer(-5, -5);
            }

            GloftBR.updateDate();
            GloftBR.playTrack(0);

            if (GloftBR.soundEnabled) {
                System.currentTimeMillis();
            }
        }
        if (phase == 1)
        {
            // pauseCount takes this tick's state before the switch; the draw phase reads
            // pauseCount, so a state set in nextState here is drawn only after the next update.
            GloftBR.pauseCount = GloftBR.nextState;
            GloftBR.tickDialog();
            GloftBR.checkTouch();
            switch (GloftBR.pauseCount)
            {
                case 0:
                    GloftBR.setPointer(-5, -3);
                    // menuCount comes from saveData at 391 + 5 * saveData[436] + 4, a stride-5
                    // table read at offset 4; with saveData[436] holding 2 the index is 405.
                    GloftBR.menuCount = GloftBR.saveData[391 + GloftBR.saveData[436] * 5 + 4];
                    // Ten rows map to screenTexts[4 + row]: 4 to 6 for the three fixed boxes and 7
                    // to 13 for the scrolling list.
                    GloftBR.setRange(0, 10, 0, 2047);
                    GloftBR.screenTexts[5] = GloftBR.texts[13];
                    GloftBR.screenTexts[6] = GloftBR.texts[14];
                    GloftBR.screenTexts[7] = GloftBR.texts[15];
                    // Header text 282 with ownedCount appended, drawn at the top by phase 2.
                    GloftBR.screenTexts[0] = GloftBR.texts[282] + GloftBR.ownedCount;
                    GloftBR.screenTexts[4] = GloftBR.texts[12];
                    GloftBR.screenTexts[8] = GloftBR.texts[22];
                    GloftBR.screenTexts[9] = GloftBR.texts[189];
                    GloftBR.screenTexts[10] = GloftBR.texts[16];
                    GloftBR.screenTexts[11] = GloftBR.texts[17];
                    GloftBR.screenTexts[12] = GloftBR.texts[21];
                    GloftBR.screenTexts[13] = GloftBR.texts[175];
                    GloftBR.screenTexts[2] = GloftBR.texts[201];
                    // The scroll window starts at row 3, the first row under the three fixed
                    // boxes.
                    GloftBR.screenData[0] = 3;

                    GloftBR.resetDialog();

                    // pendingResult 2 is what showTextInput leaves after a single edit; here it
                    // sends the menu to screen 11.
                    if (GloftBR.pendingResult == 2) {
                        GloftBR.pushScreen(11);
                    } else {
                        // On the first run with saveData[443] at 0, state 8 shows buildStatusText
                        // once before the normal menu, and firstRun is cleared so it does not
                        // repeat.
                        if (GloftBR.firstRun && GloftBR.saveData[443] == 0) {
                            GloftBR.nextState = 8;
                            GloftBR.screenTexts[3] = GloftBR.buildStatusText();
                            GloftBR.screenData[1] = 0;
                            GloftBR.firstRun = false;
                        } else {
                            GloftBR.nextState = 1;
                        }
                    }
                    break;

                case 1:
                {
                    // The cursor is read before handleMenuInput runs, and that value is what every
                    // branch below tests.
                    int i = GloftBR.menuCursor;
                    // A pending answer from showConfirmOverlay takes the whole tick: answer 2 on
                    // row 9 queues screen 100, and any answer is then cleared.
                    if (pendingEvent > 0) {
                        if (pendingEvent == 2 && i == 9) {
                            GloftBR.pushInput(100, false);
                            GloftBR.hasScreen();
                        }
                        pendingEvent = 0;
                        GloftBR.setPointer(-5, -3);
                        break;
                    }

                    // touchState 2 counts as a selection just like handleMenuInput returning true.
                    if (GloftBR.handleMenuInput() || GloftBR.touchState == 2)
                    {
                        // Rows 1 and 5 select without the track-3 sound.
                        if (i != 5 && i != 1) {
                            GloftBR.playTrack(3);
                        }

                        if (i == 1)
                        {
                            // With ownedCount 0 or less, row 1 queues screen 100 and returns;
                            // otherwise it sets gameMode 0 and level -1, starts the timer with (1,
                            // 90) and queues screen 6.
                            if (GloftBR.ownedCount <= 0)
                            {
                                GloftBR.pushInput(100, false);
                                GloftBR.hasScreen();
                                return;
                            }
                            else
                            {
                                GloftBR.gameMode = 0;
                                GloftBR.currentLevel = -1;
                                GloftBR.startTimer(1, 90);
                                GloftBR.pushInput(6, false);
                                GloftBR.hasScreen();
                            }
                        }
                        else if (i == 5)
                        {
                            // Row 5 queues 51 and then 5; 51 is the id showConfirmOverlay checks
                            // to pick text 197.
                            GloftBR.pushInput(51, true);
                            GloftBR.pushInput(5, true);
                            GloftBR.hasScreen();
                        }
                        else if (i == 6)
                        {
                            GloftBR.pushScreen(11);
                        }
                        else if (i == 7)
                        {
                            GloftBR.pushScreen(10);
                        }
                        else if (i == 8)
                        {
                            GloftBR.pushScreen(9);
                        }
                        else if (i == 9)
                        {
                            GloftBR.pushScreen(27);
                        }
                        else if (i == 0)
                        {
                            // Row 0 stores the full-version property name and clears bit 0 of
                            // gameFlags; options row 1 and the exit screen do the same pair.
                            exitUrlKey = fullVersionUrlKey;
                            GloftBR.gameFlags &= ~1;
                        }
                    }
                    break;
                }

                case 2:
                    // States 2 and 3 list level names 47 to 50 plus text 59 as a fifth row that
                    // picks a level at random.
                    GloftBR.setRange(2, 5, 0, 255);

                    GloftBR.screenTexts[4] = GloftBR.texts[47];
                    GloftBR.screenTexts[5] = GloftBR.texts[48];
                    GloftBR.screenTexts[6] = GloftBR.texts[49];
                    GloftBR.screenTexts[7] = GloftBR.texts[50];
                    GloftBR.screenTexts[8] = GloftBR.texts[59];
                    GloftBR.setText(0, GloftBR.texts[58]);
                    GloftBR.setPointer(-2, -3);
                    GloftBR.nextState = 3;
                    break;

                case 3:
                {
                    if (!GloftBR.handleMenuInput() && GloftBR.touchState != 2)
                    {
                        if (GloftBR.touchState == 1) {
                            GloftBR.nextState = 0;
                        }
                        break;
                    }
                    GloftBR.playTrack(3);
                    int k;
                    if ((k = GloftBR.menuCursor) == 4)
                    {
                        // Masking with 0xFFFF keeps the value non-negative before the modulo;
                        // nextInt 0x12345 masks to 0x2345 = 9029, and 9029 % 4 = 1.
                        GloftBR.currentLevel = (GloftBR.rng.nextInt() & 0xFFFF) % 4;
                        // Save short 441 packs three bits per level, bit s standing for sub level
                        // s; level 2 reads bits 6 to 8.
                        int j = GloftBR.readSaveShort(441) >> GloftBR.currentLevel * 3 & 0x7;
                        // Keeps drawing 0 to 2 until it lands on a set bit, so the level it picked
                        // needs at least one of its three bits set for this loop to end.
                        do GloftBR.levelSub = (GloftBR.rng.nextInt() & 0xFFFF) % 3; while ((j & 1 << GloftBR.levelSub) == 0);

                        GloftBR.screenTexts[1] = GloftBR.texts[59];
                        // screenData[2] at 1 lets state 7's back action return to state 2,
                        // skipping the sub-level list.
                        GloftBR.screenData[2] = 1;
                        GloftBR.nextState = 6;
                    }
                    else
                    {
                        GloftBR.currentLevel = k;
                        GloftBR.screenData[2] = 0;
                        GloftBR.nextState = 4;
                    }
                    // The header takes the level name from screenTexts[4 + level] before state 4
                    // overwrites those slots.
                    GloftBR.screenTexts[0] = GloftBR.screenTexts[4 + GloftBR.currentLevel];
                    break;
                }

                case 4:
                {
                    // Rows whose bit is clear keep screenTexts[2] (text 201) as their label; rows
                    // with a set bit show texts[3 * level + s]. The mask is also passed to
                    // setRange.
                    int l = GloftBR.readSaveShort(441) >> GloftBR.currentLevel * 3 & 0x7;
                    GloftBR.setRange(0, 3, 0, l);

                    GloftBR.screenTexts[4] = GloftBR.screenTexts[2];
                    GloftBR.screenTexts[5] = GloftBR.screenTexts[2];
                    GloftBR.screenTexts[6] = GloftBR.screenTexts[2];
                    if ((l & 0x1) != 0) {
                        GloftBR.screenTexts[4] = GloftBR.texts[GloftBR.currentLevel * 3];
                    }
                    if ((l & 0x2) != 0) {
                        GloftBR.screenTexts[5] = GloftBR.texts[GloftBR.currentLevel * 3 + 1];
                    }
                    if ((l & 0x4) != 0) {
                        GloftBR.screenTexts[6] = GloftBR.texts[GloftBR.currentLevel * 3 + 2];
                    }
                    // Dialog text 57 when all three bits are set, otherwise 141.
                    GloftBR.setText(0, GloftBR.texts[(l & 0x7) == 7 ? 57 : 141]);

                    GloftBR.setPointer(-2, -3);
                    GloftBR.nextState = 5;
                    break;
                }

                case 5:
                    if (!GloftBR.handleMenuInput() && GloftBR.touchState != 2)
                    {
                        if (GloftBR.touchState == 1) {
                            GloftBR.nextState = 2;
                        }
                        break;
                    }
                    GloftBR.playTrack(3);
                    // The chosen row becomes levelSub and its label goes into screenTexts[1], the
                    // header for states 6 and 7.
                    GloftBR.levelSub = GloftBR.menuCursor;
                    GloftBR.screenTexts[1] = GloftBR.screenTexts[4 + GloftBR.levelSub];
                    GloftBR.nextState = 6;
                    break;

                case 6:
                    // Three rows, texts 60 to 62, each drawn with the saved score for this level,
                    // sub level and row.
                    GloftBR.setRange(0, 3, 0, 255);
                    GloftBR.screenTexts[4] = GloftBR.texts[60];
                    GloftBR.screenTexts[5] = GloftBR.texts[61];
                    GloftBR.screenTexts[6] = GloftBR.texts[62];
                    GloftBR.resetDialog();

                    GloftBR.setPointer(-2, -3);
                    GloftBR.nextState = 7;
                    break;

                case 7:
                    if (!GloftBR.handleMenuInput() && GloftBR.touchState != 2)
                    {
                        if (GloftBR.touchState == 1) {
                            // Back from state 7 returns to state 2 after a random pick and to
                            // state 4 after a manual one.
                            if (GloftBR.screenData[2] == 1) {
                                GloftBR.nextState = 2;
                                break;
                            }
                            GloftBR.nextState = 4;
                        }
                        break;
                    }
                    // Confirming a row stores it in levelGroup and starts the timer before the
                    // screens are queued.
                    GloftBR.startTimer(1, 90);
                    GloftBR.levelGroup = GloftBR.menuCursor;
                    // Queues screen 14 + 3 * level + sub, then 12, then 5; level 2 sub 1 gives 21.
                    // The ids 14 to 25 are the range loadLevel gives the shared 14-slot table.
                    GloftBR.pushInput(14 + GloftBR.currentLevel * 3 + GloftBR.levelSub, true);
                    GloftBR.pushInput(12, true);
                    GloftBR.pushInput(5, true);
                    GloftBR.hasScreen();
                    break;

                case 8:
                    // screenData[1] makes the status text get set only on the first tick of state
                    // 8.
                    if (GloftBR.screenData[1] == 0) {
                        GloftBR.setText(0, GloftBR.screenTexts[3]);
                        GloftBR.screenData[1]++;
                    }

                    if ((GloftBR.keysPressed | GloftBR.keysPressedRepeat) != 0)
                    {
                        GloftBR.resetDialog();
                        GloftBR.nextState = 1;
                    }
                    break;

                case 9:
                    // Queues 30 and 5, and nextState here becomes showTextInput's first step: 0
                    // for an empty name, 2 when byte 13 is 2, 4 when the year is 1900.
                    // pendingScreen -2 tells showTextInput to keep it.
                    GloftBR.pushInput(30, false);
                    GloftBR.pushInput(5, false);
                    GloftBR.hasScreen();
                    if (GloftBR.readSaveString(7).length() == 0)
                    {
                        GloftBR.nextState = 0;
                    }
                    else if (GloftBR.readSaveByte(13) == 2)
                    {
                        GloftBR.nextState = 2;
                    }
                    else if (GloftBR.readSaveShort(14) == 1900)
                    {
                        GloftBR.nextState = 4;
                    }
                    pendingScreen = -2;
                    break;

                default:
                    break;
            }
        }

        // Nothing is drawn while pendingResult is positive, and state 9 draws nothing since it
        // leaves at once.
        if (phase == 2 && GloftBR.pendingResult <= 0)
        {
            if (GloftBR.pauseCount == 9) return;

            int count = GloftBR.menuCountLimit;
            int cursor = GloftBR.menuCursor;

            // Backdrop: icon frame 12 at the top, panel 0 clipped below row 23, then the header
            // text at y 16.
            GloftBR.icons[0].drawClipped(GloftBR.screenGraphics, 12, 0, 0, 0, 0, 0);
            GloftBR.screenGraphics.setClip(0, 23, 128, 137);
            GloftBR.panels[0].drawClipped(GloftBR.screenGraphics, 0, 64, 80, 0, 0, 0);
            GloftBR.screenGraphics.setClip(0, 0, 128, 160);
            int offsetX = 0;

            GloftBR.fonts[1].setFrame(1);
            GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[0], 64, 16, 17);

            switch (GloftBR.pauseCount)
            {
                // Row 0 is a full-width bar at y 27, rows 1 and 2 tall boxes at y 48 and 86, and
                // rows 3 and up scroll in a two-row window below them.
                case 0:
                case 1:
                case 8:
                {
                    GloftBR.fonts[1].setFrame(2);
                    GloftBR.fonts[4].setFrame(0);
                    int spacing = 0;
                    int posY = 33;
                    posY -= 6;
                    // The focused row gets a blended fill, a wider outline and arrow sprites;
                    // unfocused rows get panel or icon art with a thin outline.
                    if (cursor == 0)
                    {
                        GloftBR.screenGraphics.setColor(GloftBR.blendColor(16089387, 16777215));
                        GloftBR.screenGraphics.fillRect(5, 27, 118, 10);
                        GloftBR.screenGraphics.setColor(0);
                        GloftBR.screenGraphics.drawRect(3, 25, 121, 13);
                        GloftBR.drawSprite(GloftBR.fonts[4], 1, 64, 38, 0, 1, 8);
                        GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[4], 64, 29, 17);
                    }
                    else
                    {
                        GloftBR.panels[1].setFrame(0);
                        GloftBR.screenGraphics.setClip(5, 27, 118, 10);
                        GloftBR.panels[1].drawClipped(GloftBR.screenGraphics, 0, 64, 27, 0, 0, 0);
                        GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[4], 64, 29, 17);
                        GloftBR.screenGraphics.setClip(0, 0, 500, 500);
                        GloftBR.screenGraphics.setColor(0);
                        GloftBR.screenGraphics.drawRect(5, 27, 118, 10);
                    }

                    GloftBR.fonts[1].setFrame(1);
                    posY += 6;
                    posY += 15;
                    if (cursor == 1)
                    {
                        GloftBR.screenGraphics.setColor(GloftBR.blendColor(16089387, 16777215));
                        GloftBR.screenGraphics.fillRect(5, 48, 118, 23);
                        GloftBR.screenGraphics.setColor(0);
                        GloftBR.screenGraphics.drawRect(3, 46, 121, 26);
                        GloftBR.drawSprite(GloftBR.fonts[4], 1, 64, 72, 0, 1, 8);
                        GloftBR.drawSprite(GloftBR.fonts[4], 0, 64, 46, 0, -1, 8);
                    }
                    else
                    {
                        GloftBR.icons[1].setFrame(0);
                        GloftBR.icons[1].drawClipped(GloftBR.screenGraphics, 0, 64, 48, 0, 0, 0);
                        GloftBR.screenGraphics.setColor(0);
                        GloftBR.screenGraphics.drawRect(5, 48, 118, 23);
                    }

                    // Row 1's label moves with lastPlayed: 5 draws it 4 pixels lower, 1 draws it 2
                    // pixels further left.
                    if (GloftBR.lastPlayed == 5)
                    {
                        GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[5], 52, 56, 0);
                    }
                    else if (GloftBR.lastPlayed == 1)
                    {
                        GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[5], 50, 52, 0);
                    }
                    else
                    {
                        GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[5], 52, 52, 0);
                    }

                    posY += 38;
                    if (cursor == 2)
                    {
                        GloftBR.screenGraphics.setColor(GloftBR.blendColor(16089387, 16777215));
                        GloftBR.screenGraphics.fillRect(5, 86, 118, 23);
                        GloftBR.screenGraphics.setColor(0);
                        GloftBR.screenGraphics.drawRect(3, 84, 121, 26);
                        GloftBR.drawSprite(GloftBR.fonts[4], 0, 64, 84, 0, -1, 8);
                        GloftBR.drawSprite(GloftBR.fonts[4], 1, 64, 110, 0, 1, 8);
                    }
                    else
                    {
                        GloftBR.icons[1].setFrame(0);
                        GloftBR.icons[1].drawClipped(GloftBR.screenGraphics, 0, 64, 86, 0, 0, 0);
                        GloftBR.screenGraphics.setColor(0);
                        GloftBR.screenGraphics.drawRect(5, 86, 118, 23);
                    }

                    // Row 2's label x is ofsX + 77, with ofsX 4 for lastPlayed 2; lastPlayed 5
                    // draws it at y 90, lastPlayed 4 at x 61, others at y 94.
                    int ofsX = 0; if (GloftBR.lastPlayed == 2) ofsX = 4;
                    if (GloftBR.lastPlayed == 5)
                    {
                        GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[6], ofsX + 64 + 32 - 20 + 1, 90, 24);
                    }
                    else if (GloftBR.lastPlayed == 4)
                    {
                        GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[6], ofsX + 64 + 32 - 20 + 1 - 16, 94, 24);
                    }
                    else
                    {
                        GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[6], ofsX + 64 + 32 - 20 + 1, 94, 24);
                    }

                    GloftBR.drawLockIcon(GloftBR.screenGraphics, 7, 92, 0);

                    GloftBR.icons[0].drawClipped(GloftBR.screenGraphics, 4, 97, 97, 0, 0, 0);

                    GloftBR.drawScoreBox(32, 58, GloftBR.menuCount);

                    // The window holds two rows from screenData[0]: a cursor at or past start + 2
                    // moves the start to cursor - 1, one above the start moves it to the cursor.
                    // Start 3 with cursor 5 gives start 4, showing rows 4 and 5.
                    if (cursor >= 3)
                    {
                        if (cursor >= GloftBR.screenData[0] + 2)
                        {
                            GloftBR.screenData[0] = cursor - 2 + 1;
                        }
                        else if (cursor < GloftBR.screenData[0])
                        {
                            GloftBR.screenData[0] = cursor;
                        }
                    }
                    posY += 38;

                    // endIdx is exclusive, so the loop normally draws rows start and start + 1.
                    int endIdx = GloftBR.screenData[0] + 2;

                    // the promo row (5) takes no slot when it is hidden
                    if (!PromoScreen.promoEnabled && GloftBR.screenData[0] <= 5 && 5 <= GloftBR.screenData[0] + 2) {
                        // Start 4 with the promo hidden gives endIdx 7: rows 4 and 6 are drawn and
                        // row 5 is skipped inside the loop.
                        endIdx++;
                    }

                    // posY only advances for drawn rows, so a skipped row leaves no gap.
                    for (int idx = GloftBR.screenData[0]; idx < endIdx; idx++) {
                        if (PromoScreen.promoEnabled || idx != 5)
                        {
                            if (cursor >= 3 && idx == cursor)
                            {
                                GloftBR.screenGraphics.setColor(GloftBR.blendColor(16089387, 16777215));
                                GloftBR.screenGraphics.fillRect(5, posY, 118, 10);
                                GloftBR.screenGraphics.setColor(0);
                                GloftBR.screenGraphics.drawRect(3, posY - 2, 121, 13);
                            }
                            else
                            {
                                GloftBR.screenGraphics.setClip(5, posY, 118, 10);
                                GloftBR.panels[1].setFrame(0);
                                GloftBR.panels[1].drawClipped(GloftBR.screenGraphics, 0, 64, posY, 0, 0, 0);
                                GloftBR.screenGraphics.setClip(0, 0, 128, 160);
                                GloftBR.screenGraphics.setColor(0);
                                GloftBR.screenGraphics.drawRect(5, posY, 118, 10);
                            }

                            GloftBR.fonts[1].setFrame(1);
                            int textOffset = 0;
                            // Row 5 uses font frame 0 when focused and 2 otherwise, and frame 1 is
                            // put back after its label.
                            if (idx == 5)
                            {
                                if (cursor == idx) GloftBR.fonts[1].setFrame(0);
                                else GloftBR.fonts[1].setFrame(2);

                                // The icon blinks four updates on and four off, until
                                // showPromoScreen has run once.
                                if (!startupDone && GloftBR.renderCount % 8 < 4) GloftBR.icons[2].drawClipped(GloftBR.screenGraphics, 0, 8, 2 + posY, 0, 0, 0);
                            }

                            // With save byte 18 at 1 the row 5 label starts at x 35 with anchor 16
                            // instead of being drawn at 64 with anchor 17.
                            if (idx == 5 && GloftBR.readSaveByte(18) == 1) GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[4 + idx], 35, posY + 1 + 1, 16);
                            else GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[4 + idx], 64, posY + 1 + 1, 17);

                            if (idx == 5)
                            {
                                GloftBR.fonts[1].setFrame(1);
                            }

                            // Rows 3 and 4 carry a lock icon at x 7.
                            if (idx == 3 || idx == 4) GloftBR.drawLockIcon(GloftBR.screenGraphics, 7, posY + 5, 2);

                            posY += 15;
                        }
                    }

                    // posY now sits under the last drawn row; the up arrow goes 32 above it and
                    // the down arrow, only when more rows follow, 4 above it.
                    if (cursor == GloftBR.screenData[0]) {
                        GloftBR.drawSprite(GloftBR.fonts[4], 0, 64, posY - 30 - 1 - 1, 0, -1, 8);
                        if (cursor < count - 1) {
                            GloftBR.drawSprite(GloftBR.fonts[4], 1, 64, posY - 5 + 1, 0, 1, 8);
                        }
                        break;
                    }
                    if (cursor > GloftBR.screenData[0])
                    {
                        GloftBR.drawSprite(GloftBR.fonts[4], 0, 64, posY - 30 - 1 - 1, 0, -1, 8);
                        if (cursor < count - 1) {
                            GloftBR.drawSprite(GloftBR.fonts[4], 1, 64, posY - 5 + 1, 0, 1, 8);
                        }
                    }
                    break;
                }

                case 2:
                case 3:
                {
                    GloftBR.fonts[1].setFrame(1);
                    GloftBR.fonts[4].setFrame(0);
                    int langPosY = 26;
                    // two language boxes per row, the last entry spans the full width
                    for (int pos = 0; pos < count - 1; pos++) {
                        // Odd positions go in the right column; position 3 is the right box of the
                        // second line, at y 61.
                        boolean right = (pos & 1) != 0;
                        int px;
                        if (right) px = 98; else px = 30;

                        if (pos == cursor)
                        {
                            GloftBR.screenGraphics.setColor(GloftBR.blendColor(16089387, 16777215));
                            GloftBR.screenGraphics.fillRect(px - 24, langPosY, 48, 23);
                            GloftBR.screenGraphics.setColor(0);
                            GloftBR.screenGraphics.drawRect(px - 24 - 2, langPosY - 2, 51, 26);

                            GloftBR.drawSprite(GloftBR.fonts[4], 1, px, langPosY + 23 + 1, 0, 1, 8);

                            // The up arrow appears only from the second line on, and the side
                            // arrow points toward the other column.
                            if (pos >= 2) GloftBR.drawSprite(GloftBR.fonts[4], 0, px, langPosY - 1 - 1, 0, -1, 8);

                            if (right) GloftBR.drawSprite(GloftBR.fonts[4], 3, px - 24 - 1 - 2, langPosY + 11, -1, 0, 8);
                            else GloftBR.drawSprite(GloftBR.fonts[4], 2, px + 24 + 1 + 2, langPosY + 11, 1, 0, 8);
                        }
                        else
                        {
                            // Unfocused boxes show icon frame pos + 1 as level art.
                            GloftBR.icons[1].setFrame(pos + 1);
                            GloftBR.icons[1].drawClipped(GloftBR.screenGraphics, 2, px, langPosY, 0, 0, 0);
                            GloftBR.screenGraphics.setColor(0);
                            GloftBR.screenGraphics.drawRect(px - 24, langPosY, 47, 22);
                        }
                        GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[4 + pos], px, langPosY + 8 + 1, 17);
                        if (right) langPosY += 35;
                    }
                    // Row count - 1, the random choice, is the bar under the grid; its label is
                    // screenTexts[4 + count - 1].
                    if (cursor == count - 1) {
                        GloftBR.screenGraphics.setColor(GloftBR.blendColor(16089387, 16777215));
                        GloftBR.screenGraphics.fillRect(25, langPosY, 78, 11);
                        GloftBR.screenGraphics.setColor(0);
                        GloftBR.screenGraphics.drawRect(23, langPosY - 2, 81, 14);
                        GloftBR.drawSprite(GloftBR.fonts[4], 0, 64, langPosY - 1 - 1, 0, -1, 8);
                    } else {
                        GloftBR.icons[1].setFrame(0);
                        GloftBR.screenGraphics.setClip(0, langPosY, 128, 11);
                        GloftBR.icons[1].drawClipped(GloftBR.screenGraphics, 1, 64, langPosY, 0, 0, 0);
                        GloftBR.screenGraphics.setClip(0, 0, 128, 160);
                        GloftBR.screenGraphics.setColor(0);
                        GloftBR.screenGraphics.drawRect(24, langPosY - 1, 78, 12);
                    }
                    GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[4 + count - 1], 64, langPosY + 2, 17);
                    break;
                }

                case 4:
                case 5:
                {
                    // Sub-level list: a level-art box on the left at y 59 and the rows at x 50
                    // from y 35, 30 pixels apart; the mask decides the down arrow.
                    int mask = GloftBR.readSaveShort(441) >> GloftBR.currentLevel * 3 & 7;
                    GloftBR.fonts[1].setFrame(1);
                    GloftBR.fonts[4].setFrame(0);
                    int offsetY0 = 59;
                    GloftBR.icons[1].setFrame(1 + GloftBR.currentLevel);
                    GloftBR.icons[1].drawClipped(GloftBR.screenGraphics, 2, 21, 59, 0, 0, 0);
                    GloftBR.screenGraphics.setColor(0);
                    GloftBR.screenGraphics.drawRect(-3, 59, 48, 23);
                    GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[0], 21, 67, 17);
                    offsetY0 -= 24;
                    GloftBR.panels[1].setFrame(1 + GloftBR.currentLevel);
                    for (int row = 0; row < count; row++) {
                        if (row == cursor) {
                            GloftBR.screenGraphics.setColor(GloftBR.blendColor(16089387, 16777215));
                            GloftBR.screenGraphics.fillRect(50, offsetY0, 79, 10);
                            GloftBR.screenGraphics.setColor(0);
                            GloftBR.screenGraphics.drawRect(48, offsetY0 - 2, 81, 13);
                        } else {
                            GloftBR.screenGraphics.setClip(50, offsetY0, 79, 10);
                            GloftBR.panels[1].drawClipped(GloftBR.screenGraphics, 0, 91, offsetY0, 0, 0, 0);
                            GloftBR.screenGraphics.setClip(0, 0, 128, 160);
                            GloftBR.screenGraphics.setColor(0);
                            GloftBR.screenGraphics.drawRect(50, offsetY0, 81, 10);
                        }
                        GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[4 + row], 51, offsetY0 + 1 + 1, 20);
                        offsetY0 += 30;
                    }
                    if (cursor > 0) {
                        GloftBR.drawSprite(GloftBR.fonts[4], 0, 91, 32, 0, -1, 8);
                    }
                    // The down arrow shows only when the next row's bit is set: mask 3 with cursor
                    // 1 tests bit 2, which is clear, so no arrow.
                    if (cursor < count - 1 && (mask & 1 << cursor + 1) != 0) {
                        GloftBR.drawSprite(GloftBR.fonts[4], 1, 91, 108, 0, 1, 8);
                    }
                    break;
                }

                case 6:
                case 7:
                {
                    GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[1], 64, 33, 17);

                    GloftBR.fonts[1].setFrame(1);

                    GloftBR.fonts[1].setFrame(1);

                    GloftBR.fonts[4].setFrame(0);

                    // Rows are 23 tall with 5-pixel gaps, centred in 120 pixels from y 40; count 3
                    // gives (120 - 69 - 10) >> 1 = 20, so the first row is at y 60. The loop steps
                    // 28 = 23 + 5.
                    int rowPosY = 40 + (120 - count * 23 - (count - 1) * 5 >> 1);

                    if (cursor > 0) {
                        GloftBR.drawSprite(GloftBR.fonts[4], 0, 64, rowPosY - 5, 0, -1, 8);
                    }
                    if (cursor < count - 1) {
                        GloftBR.drawSprite(GloftBR.fonts[4], 1, 64, rowPosY + count * 23 + (count - 1) * 5 + 5, 0, 1, 8);
                    }

                    for (int row = 0; row < count; row++) {
                        if (row == cursor) {
                            GloftBR.screenGraphics.setColor(GloftBR.blendColor(16089387, 16777215));
                            GloftBR.screenGraphics.fillRect(5, rowPosY, 48, 23);
                        } else {
                            GloftBR.icons[1].drawClipped(GloftBR.screenGraphics, 2, 29, rowPosY, 0, 0, 0);
                        }
                        GloftBR.icons[1].drawClipped(GloftBR.screenGraphics, 3, 64, rowPosY, 0, 0, 0);
                        GloftBR.icons[1].drawClipped(GloftBR.screenGraphics, 2, 99, rowPosY, 0, 0, 0);

                        GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[4 + row], 10, rowPosY + 8, 20);

                        // Scores are 4-byte ints from save offset 247, index level * 9 + sub * 3 +
                        // row; level 1 sub 2 row 0 reads 247 + 15 * 4 = 307. The byte at 452 +
                        // index uses the same index.
                        int score = GloftBR.readSaveInt(247 + (GloftBR.currentLevel * 3 * 3 + GloftBR.levelSub * 3 + row) * 4);

                        byte stars = GloftBR.readSaveByte(452 + (GloftBR.currentLevel * 3 * 3 + GloftBR.levelSub * 3 + row));
                        GloftBR.fonts[1].drawNumber(GloftBR.screenGraphics, score, 118, rowPosY + 8, 24);
                        // The band icon shows when the score or the byte is positive; balanceBand
                        // chooses the frame from 5 upward.
                        if (score > 0 || stars > 0)
                        {
                            GloftBR.icons[0].drawClipped(GloftBR.screenGraphics, 5 + GloftBR.balanceBand(score), 60, rowPosY + 11 - 3, 0, 0, 0);
                        }

                        GloftBR.screenGraphics.setColor(0);

                        if (row == cursor) {
                            GloftBR.screenGraphics.drawRect(3, rowPosY - 2, 121, 26);
                        } else {
                            GloftBR.screenGraphics.drawRect(5, rowPosY, 118, 23);
                        }

                        rowPosY += 28;
                    }
                    break;
                }

                default:
                {
                    // Any other state: rows 14 apart around y 80 with a filled bar behind the
                    // cursor; count 3 starts at 59 and cursor 1 puts the bar at 72.
                    int rowY = 80 - 7 * count;
                    GloftBR.screenGraphics.setColor(65280);

                    GloftBR.screenGraphics.fillRect(0, rowY + (7 * cursor << 1) - 1, 128, 10);
                    for (int j = 0; j < count; j++) {
                        GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[4 + j], 64, rowY, 17);
                        rowY += 14;
                    }
                    break;
                }
            }

            // Panel 1 goes back to frame 1 after states that set it to 0 or to the level frame.
            GloftBR.panels[1].setFrame(1);

            GloftBR.drawDialogCounter();
            GloftBR.drawPauseIndicator();
        }
    }

    /**
     * In-game options, seven rows: phase 0 stops the track and builds labels, phase 1 acts on
     * selections and on showConfirmOverlay answers, phase 2 draws, phase 3 drops labels and clears
     * subMenuActive.
     */
    public static final void showOptionsMenu(int phase)
    {
        if (phase == 0)
        {
            GloftBR.stopTrack();
            GloftBR.setRange(0, 7, 0, 255);
            menuLabels = new String[7];
            menuLabels[0] = GloftBR.texts[18];
            menuLabels[1] = GloftBR.texts[12];
            menuLabels[2] = GloftBR.texts[20];
            menuLabels[3] = GloftBR.texts[19];
            menuLabels[4] = GloftBR.texts[27];
            menuLabels[5] = GloftBR.texts[21];
            menuLabels[6] = GloftBR.texts[175];
            // subMenuActive stays true until phase 3, apart from the false spells around each
            // playTrack(13).
            subMenuActive = true;
        }

        if (phase == 1)
        {
            GloftBR.setPointer(-2, -3);
            GloftBR.checkTouch();
            boolean flag = false;
            // touchState 1 only asks for a pointer change and redraw at the end of this tick.
            if (GloftBR.touchState == 1)
            {
                flag = true;
            }
            int i = GloftBR.menuCursor;
            // Answer 2 from the overlay: row 2 calls hasScreen, row 6 clears the stack and queues
            // 100, row 3 clears the stack and queues 5. Any answer is cleared.
            if (pendingEvent > 0) {
                if (pendingEvent == 2)
                {
                    if (i == 2)
                    {
                        GloftBR.hasScreen();
                    }
                    else if (i == 6)
                    {
                        GloftBR.resetStack();
                        GloftBR.pushInput(100, false);
                        GloftBR.hasScreen();
                    }
                    else if (i == 3)
                    {
                        GloftBR.resetStack();
                        GloftBR.pushInput(5, true);
                        GloftBR.hasScreen();
                    }
                    GloftBR.setPointer(-5, -5);
                }
                pendingEvent = 0;
            }
            else if (GloftBR.handleMenuInput() || GloftBR.touchState == 2)
            {
                if (i == 0)
                {
                    // timerElapsed is divided by 1000 to compare with timerLimit; limit 90 with
                    // 80000 elapsed leaves 10, so row 0 plays no sound but still redraws.
                    if (GloftBR.timerLimit - GloftBR.timerElapsed / 1000 > 15)
                    {
                        subMenuActive = false;
                        GloftBR.playTrack(13);
                    }
                    flag = true;
                }
                else if (i == 3)
                {
                    subMenuActive = false;
                    GloftBR.playTrack(13);
                    subMenuActive = true;
                    GloftBR.pushScreen(27);
                }
                else if (i == 1)
                {
                    // Row 1 returns at once, so the pointer change below does not run.
                    exitUrlKey = fullVersionUrlKey;
                    GloftBR.gameFlags &= ~1;
                    return;
                }
                else if (i == 4)
                {
                    // Row 4 flips sound; switching it on stops any track and starts track 13.
                    GloftBR.soundEnabled = !GloftBR.soundEnabled;
                    if (!GloftBR.soundEnabled) {
                        GloftBR.stopTrack();
                    }
                    else {
                        subMenuActive = false;
                        GloftBR.stopTrack();
                        GloftBR.playTrack(13);
                        subMenuActive = true;
                    }
                }
                else if (i == 5)
                {
                    subMenuActive = false;
                    GloftBR.playTrack(13);
                    subMenuActive = true;
                    GloftBR.pushScreen(9);
                }
                else if (i == 6)
                {
                    subMenuActive = false;
                    GloftBR.playTrack(13);
                    subMenuActive = true;
                    GloftBR.pushScreen(27);
                }
            }
            if (flag) {
                GloftBR.setPointer(-5, -1);
                GloftBR.markRedraw();
            }
        }

        if (phase == 2)
        {
            // Drawing is skipped when nextInput reports 5.
            if (GloftBR.nextInput() == 5) return;

            // The header text index is the id one slot down the 32-entry stack minus 14; under
            // level screen 21 this is text 7, the same text menuOptions holds for level 2 sub 1.
            GloftBR.drawHeader(GloftBR.screenGraphics, GloftBR.texts[GloftBR.screenStack[(GloftBR.stackTop + 1) % 32] - 14]);
            GloftBR.drawTimer();
            GloftBR.drawBalance();
            GloftBR.drawRectButton(8, 16, 112, 128);
            if (!GloftBR.hideStatus) {
                GloftBR.drawPauseIndicator();
            }
            int i = GloftBR.menuCursor;
            // Arrows show when rows lie above (cursor over 0) or below (cursor under 6).
            if (i > 0) {
                GloftBR.drawSprite(GloftBR.fonts[4], 0, 64, 26, 0, -1, 8);
            }
            if (i < 6)
            {
                GloftBR.drawSprite(GloftBR.fonts[4], 1, 64, 132, 0, 1, 8);
            }

            GloftBR.fonts[1].setFrame(1);
            int k = 0;

            // Rows are 15 apart from y 28; the focused row gets an outline and the blended fill,
            // the others a fixed fill.
            for (int posY = 0; posY < 7; posY++)
            {
                if (posY == i)
                {
                    GloftBR.screenGraphics.setColor(0);
                    GloftBR.screenGraphics.drawRect(13, 26 + 15 * posY, 101, 14);
                    GloftBR.screenGraphics.setColor(GloftBR.blendColor(16089387, 16777215));
                }
                else
                {
                    GloftBR.screenGraphics.setColor(12632256);
                }
                GloftBR.screenGraphics.fillRect(15, 15 * posY + 28, 98, 11);
                if (posY == 4) {
                    // Row 4 appends text 28 or 29 by soundEnabled.
                    GloftBR.fonts[1].drawText(GloftBR.screenGraphics, menuLabels[posY] + GloftBR.texts[GloftBR.soundEnabled ? 28 : 29], 64, 15 * posY + 30, 17);
                }
                else {
                    // Row 1's label uses font frame 2; the rest use frame 1.
                    if (posY == 1) GloftBR.fonts[1].setFrame(2);
                    else GloftBR.fonts[1].setFrame(1);
                    GloftBR.fonts[1].drawText(GloftBR.screenGraphics, menuLabels[posY], 64, 15 * posY + 30, 17);
                }
                if (k < highlightRows.length && posY == highlightRows[k])
                {
                    GloftBR.drawLockIcon(GloftBR.screenGraphics, 18, 15 * posY + 30 - 3, 0);
                    k++;
                }
            }
        }

        if (phase == 3)
        {
            // With the labels gone and the flag cleared, the picker and score screens draw in
            // full-screen mode again.
            menuLabels = null;
            subMenuActive = false;
        }
    }

    /**
     * Phase 0 sets level and sub level 0 and queues screen 14, the id 14 + 3 * level + sub gives
     * for them; phase 1 calls hasScreen.
     */
    public static final void showModeSelect(int phase)
    {
        if (phase == 0)
        {
            GloftBR.currentLevel = 0;
            GloftBR.levelSub = 0;

            // After 14, queues 13 when currentLevel is 3 and 6 otherwise.
            GloftBR.pushInput(14, true);
            if (GloftBR.currentLevel == 3)
            {
                GloftBR.pushInput(13, true);
            }
            else
            {
                GloftBR.pushInput(6, true);
            }
        }
        if (phase == 1) {
            GloftBR.hasScreen();
        }
    }

    /**
     * Version text: phase 0 splices versionLabel into text 145 at its x.x.x marker, phase 2
     * scrolls it over the menu backdrop.
     */
    public static final void showVersionScreen(int phase)
    {
        if (phase == 0)
        {
            GloftBR.setPointer(-2, -5);

            GloftBR.screenTexts[0] = GloftBR.texts[145];
            // indexOf returns -1 when the marker is absent and substring(0, -1) then throws, so
            // text 145 must contain x.x.x.
            int i = GloftBR.screenTexts[0].indexOf("x.x.x");
            scrollOffset = 0;
            GloftBR.screenTexts[0] = GloftBR.screenTexts[0].substring(0, i) + versionLabel + GloftBR.screenTexts[0].substring(i + "x.x.x".length(), GloftBR.screenTexts[0].length());
        }
        if (phase == 1)
        {
            GloftBR.checkTouch();
            if (GloftBR.touchState == 1) {
                GloftBR.nextState = 0;
                GloftBR.markRedraw();
            }
        }
        if (phase == 2)
        {
            GloftBR.icons[0].drawClipped(GloftBR.screenGraphics, 12, 0, 0, 0, 0, 0);

            GloftBR.screenGraphics.setClip(0, 23, 128, 137);
            GloftBR.panels[0].drawClipped(GloftBR.screenGraphics, 0, 64, 80, 0, 0, 0);
            GloftBR.screenGraphics.setClip(0, 0, 128, 160);
            GloftBR.fonts[1].setFrame(1);

            GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.dateText, 126, 16, 24);
            GloftBR.fonts[1].setFrame(1);
            // The return value of drawWrapped decides below whether scrolling goes on or restarts.
            int i = GloftBR.fonts[1].drawWrapped(GloftBR.screenGraphics, GloftBR.screenTexts[0], 64, 88, 128, 116, scrollOffset, true);

            if (i > 0)
            {
                ++scrollOffset;
                // Keys in mask 0x40020 add 4 more, so the text moves 5 steps per frame instead of
                // 1.
                if (((GloftBR.keysPressed | GloftBR.keysPressedRepeat) & 0x40020) != 0)
                {
                    scrollOffset += 4;
                }
            }
            else
            {
                scrollOffset = 0;
            }
            GloftBR.drawPauseIndicator();
        }
    }


    /**
     * Settings and profile screen run as states: 0 builds the settings list, 1 handles it, 2
     * builds the profile summary, 3 picks a field, 4 clears the stack and queues screens 30 and 5
     * to edit it.
     */
    public static final void showDetailsScreen(int phase)
    {
        if (phase == 0) {
            GloftBR.screenData = new int[3];
            GloftBR.screenTexts = new String[14];
            GloftBR.nextState = 0;
        }

        if (phase == 1)
        {
            GloftBR.pauseCount = GloftBR.nextState;
            GloftBR.tickDialog();
            GloftBR.checkTouch();
            switch (GloftBR.pauseCount)
            {
                case 0:
                    GloftBR.setRange(0, 4, 0, 255);

                    // Row 0 shows text 27 plus 28 or 29 by sound; row 1 shows text 30 plus 28 when
                    // saveData[443] is 0, else 29.
                    GloftBR.screenTexts[4] = GloftBR.texts[27] + GloftBR.texts[GloftBR.soundEnabled ? 28 : 29];

                    GloftBR.screenTexts[5] = GloftBR.texts[30] + GloftBR.texts[GloftBR.saveData[443] == 0 ? 28 : 29];

                    GloftBR.screenTexts[6] = GloftBR.texts[31];
                    GloftBR.screenTexts[7] = GloftBR.texts[40];
                    GloftBR.screenTexts[0] = GloftBR.texts[16];
                    GloftBR.setText(0, GloftBR.texts[146]);
                    GloftBR.setPointer(-2, -3);

                    // Coming back from showTextInput with pendingResult 2 jumps to the profile
                    // summary and clears the flag.
                    if (GloftBR.pendingResult == 2) {
                        GloftBR.nextState = 2;
                        GloftBR.pendingResult = 0;
                    } else {
                        GloftBR.nextState = 1;
                    }
                    break;

                case 1:
                {
                    if (GloftBR.touchState == 1)
                    {
                        GloftBR.nextState = 0;
                        GloftBR.markRedraw();
                    }

                    int i = GloftBR.menuCursor;
                    if (pendingEvent > 0) {
                        GloftBR.setPointer(-2, -3);
                        // A confirm answer on row 3 clears the saved scores.
                        if (pendingEvent == 2 && i == 3)
                        {
                            GloftBR.initSaveData(false);
                        }
                        pendingEvent = 0;
                    }

                    // Only row 0 acts on a selection here: sound flips, the track starts or stops,
                    // and the label is rebuilt.
                    if ((GloftBR.handleMenuInput() || GloftBR.touchState == 2) && i == 0)
                    {
                        GloftBR.soundEnabled = !GloftBR.soundEnabled;

                        if (GloftBR.soundEnabled)
                        {
                            GloftBR.playTrack(0);
                        }
                        else
                        {
                            GloftBR.stopTrack();
                        }

                        GloftBR.screenTexts[4] = GloftBR.texts[27] + GloftBR.texts[GloftBR.soundEnabled ? 28 : 29];
                    }

                    // Dialog text follows the cursor, 146, 42, 43 or 45 for rows 0 to 3; the
                    // equals tests keep setText from being called again while it already shows.
                    if (i == 0)
                    {
                        if (!GloftBR.dialogText.equals(GloftBR.texts[146]))
                            GloftBR.setText(0, GloftBR.texts[146]);
                    }
                    else if (i == 1)
                    {
                        if (!GloftBR.dialogText.equals(GloftBR.texts[42]))
                            GloftBR.setText(0, GloftBR.texts[42]);
                    }
                    else if (i == 2)
                    {
                        if (!GloftBR.dialogText.equals(GloftBR.texts[43]))
                            GloftBR.setText(0, GloftBR.texts[43]);
                    }
                    else if (i == 3)
                    {
                        if (!GloftBR.dialogText.equals(GloftBR.texts[45]))
                            GloftBR.setText(0, GloftBR.texts[45]);
                    }
                    break;
                }

                case 2:
                {
                    GloftBR.setRange(0, 3, 0, 255);

                    GloftBR.screenTexts[4] = GloftBR.texts[209];

                    GloftBR.screenTexts[5] = GloftBR.texts[214];
                    GloftBR.screenTexts[6] = GloftBR.texts[215];
                    GloftBR.screenTexts[7] = GloftBR.texts[211];

                    GloftBR.screenTexts[8] = GloftBR.readSaveString(7);
                    // Byte 13 at 0 shows text 207, any other value 208.
                    GloftBR.screenTexts[9] = (GloftBR.readSaveByte(13) == 0) ? GloftBR.texts[207] : GloftBR.texts[208];
                    short j = GloftBR.readSaveShort(14);
                    byte byte0 = GloftBR.readSaveByte(16);
                    byte byte1 = GloftBR.readSaveByte(17);
                    // Shown as month/day/year from bytes 16, 17 and short 14, for example
                    // 3/14/1980.
                    GloftBR.screenTexts[10] = byte0 + "/" + byte1 + "/" + j;

                    GloftBR.screenTexts[0] = GloftBR.texts[32];

                    GloftBR.setText(0, GloftBR.texts[43]);
                    GloftBR.setPointer(-2, -3);

                    GloftBR.nextState = 3;
                    break;
                }
                case 3:
                    if (GloftBR.touchState == 1) {
                        GloftBR.nextState = 0;
                    }
                    if (GloftBR.handleMenuInput() || GloftBR.touchState == 2)
                    {
                        GloftBR.playTrack(3);

                        // Row r maps to showTextInput step 2r: row 0 name (0), row 1 gender (2),
                        // row 2 birthday (4).
                        pendingScreen = GloftBR.menuCursor * 2;

                        GloftBR.nextState = 4;
                    }
                    break;

                case 4:
                    // The stack is cleared before 30 and 5 are queued.
                    GloftBR.resetStack();
                    GloftBR.pushInput(30, false);
                    GloftBR.pushInput(5, false);
                    GloftBR.hasScreen();
                    break;

                default:
                    break;
            }
        }

        // Drawing only when pauseCount equals nextState skips the frame in which the state just
        // changed; state 4 draws nothing.
        if (phase == 2 && GloftBR.pauseCount == GloftBR.nextState)
        {
            if (GloftBR.pauseCount == 4) return;

            int k;

            GloftBR.icons[0].drawClipped(GloftBR.screenGraphics, 12, 0, 0, 0, 0, 0);

            GloftBR.screenGraphics.setClip(0, 23, 128, 137);
            GloftBR.panels[0].drawClipped(GloftBR.screenGraphics, 0, 64, 80, 0, 0, 0);
            GloftBR.screenGraphics.setClip(0, 0, 128, 160);

            int offsetY = 0;
            GloftBR.fonts[1].setFrame(1);

            GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.dateText, 126, 16, 24);

            GloftBR.fonts[1].setFrame(1);

            GloftBR.fonts[4].setFrame(0);

            offsetY = 53;
            GloftBR.icons[1].setFrame(0);

            GloftBR.icons[1].drawClipped(GloftBR.screenGraphics, 2, 21, 53, 0, 0, 0);
            GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[0], 22, 64, 3);
            GloftBR.screenGraphics.setColor(0);
            GloftBR.screenGraphics.drawRect(-3, 53, 48, 23);

            offsetY -= 16;

            if (GloftBR.menuCursor > 0) {
                GloftBR.drawSprite(GloftBR.fonts[4], 0, 91, 37, 0, -1, 8);
            }
            GloftBR.panels[1].setFrame(0);

            // In states 2 and 3 each row gets a second line with its saved value from
            // screenTexts[8 + k], 10 pixels lower; every row then steps 14 more.
            for (k = 0; k < GloftBR.menuCountLimit; k++)
            {
                if (k == GloftBR.menuCursor) {
                    GloftBR.screenGraphics.setColor(GloftBR.blendColor(16089387, 16777215));

                    GloftBR.screenGraphics.fillRect(49, offsetY, 4736, 10);
                    GloftBR.screenGraphics.setColor(0);
                    GloftBR.screenGraphics.drawRect(47, offsetY - 2, 83, 13);
                }
                else
                {
                    GloftBR.screenGraphics.setClip(49, offsetY, 80, 10);
                    GloftBR.panels[1].drawClipped(GloftBR.screenGraphics, 0, 86, offsetY, 0, 0, 0);
                    GloftBR.screenGraphics.setClip(0, 0, 128, 160);
                    GloftBR.screenGraphics.setColor(0);
                    GloftBR.screenGraphics.drawRect(48, offsetY, 80, 10);
                }

                GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[4 + k], 50, offsetY + 1 + 1, 20);

                // Every row after the first has a lock icon at x 126.
                if (k != 0) GloftBR.drawLockIcon(GloftBR.screenGraphics, 126, offsetY - 2, 8);

                if (GloftBR.pauseCount == 2 || GloftBR.pauseCount == 3) {
                    offsetY += 10;
                    GloftBR.fonts[1].setFrame(1);
                    GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[8 + k], 125, offsetY + 3, 24);
                }

                offsetY += 14;
            }

            // offsetY is pulled back 5 so the down arrow sits just under the last row.
            if (GloftBR.menuCursor < (GloftBR.menuCountLimit - 1)) {
                offsetY -= 5;
                GloftBR.drawSprite(GloftBR.fonts[4], 1, 91, offsetY + 1, 0, 1, 8);
            }

            GloftBR.panels[1].setFrame(1);
            GloftBR.drawDialogCounter();
            GloftBR.drawPauseIndicator();
        }
    }


    /**
     * Text 144 shows until more than 4000 ms of frameDelta pass, then a two-row prompt of
     * okTextIndex and cancelTextIndex under messageTextIndex; confirming stores the row in
     * choiceIndex and calls hasScreen.
     */
    public static final void showTimedMessage(int phase)
    {
        if (phase == 0)
        {
            GloftBR.screenData = new int[1];
            choiceIndex = 0;
            GloftBR.screenData[0] = 0;
            elapsedTime = 0;
            timedOut = 0;
        }
        if (phase == 1)
        {
            if (timedOut == 0)
            {
                // frameDelta is added as a long and narrowed back to int.
                elapsedTime = (int) (elapsedTime + GloftBR.frameDelta);

                if (elapsedTime > 4000)
                {
                    timedOut = 1;
                    // Sprite.scrollEnabled is switched off when the prompt appears.
                    Sprite.scrollEnabled = false;
                    GloftBR.setPointer(-5, -3);
                }
            }
            else
            {
                // Keys 0x2000 or 0x40020 confirm: row 1 sets choiceIndex 1, row 0 sets 0.
                if ((GloftBR.keysPressed & 0x2000) != 0 || (GloftBR.keysPressed & 0x40020) != 0)
                {
                    if (GloftBR.screenData[0] == 1)
                    {
                        choiceIndex = 1;
                    }
                    else
                    {
                        choiceIndex = 0;
                    }
                    GloftBR.hasScreen();
                }
                else if ((GloftBR.keysPressed & 0x20100) != 0 || (GloftBR.keysPressed & 0x4004) != 0)
                {
                    // Keys 0x20100 or 0x4004 flip between rows 0 and 1.
                    GloftBR.screenData[0] = (GloftBR.screenData[0] + 1) % 2;
                }
            }
        }
        if (phase == 2)
        {
            GloftBR.screenGraphics.setClip(0, 0, 128, 160);
            GloftBR.screenGraphics.setColor(0);
            GloftBR.screenGraphics.fillRect(0, 0, 128, 160);

            if (timedOut == 0)
            {
                int k = 0;

                GloftBR.screenGraphics.setColor(16750848);

                GloftBR.screenGraphics.fillRect(0, 28, 128, 104);

                GloftBR.screenGraphics.setColor(0);
                GloftBR.screenGraphics.drawLine(0, 28 + 1, 128, 28 + 1);
                GloftBR.screenGraphics.drawLine(0, 130, 128, 130);

                GloftBR.fonts[1].setFrame(1);
                GloftBR.fonts[1].drawWrapped(GloftBR.screenGraphics, GloftBR.texts[144], 64, 80, 112, 104, 0, true);
            }
            else
            {
                int k = 0;

                GloftBR.screenGraphics.setColor(16750848);

                GloftBR.screenGraphics.fillRect(0, 52, 128, 55);

                GloftBR.screenGraphics.setColor(0);
                GloftBR.screenGraphics.drawLine(0, 52 + 1, 128, 52 + 1);
                GloftBR.screenGraphics.drawLine(0, 105, 128, 105);

                GloftBR.fonts[1].setFrame(1);
                GloftBR.fonts[1].drawWrapped(GloftBR.screenGraphics, GloftBR.texts[messageTextIndex], 64, 65, 128, 100, 0, true);

                GloftBR.screenGraphics.setColor(0x666666);

                // The highlight bar sits at y 79 for row 0 and 89 for row 1, behind labels drawn
                // at 80 and 90.
                int i = -1;
                if (GloftBR.screenData[0] == 1) {
                    i = 9;
                }

                GloftBR.screenGraphics.fillRect(0, 80 + i, 128, 9);

                GloftBR.fonts[1].setFrame(1);

                GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.texts[okTextIndex], 64, 80, 17);
                GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.texts[cancelTextIndex], 64, 90, 17);
                GloftBR.drawPauseIndicator();
            }
        }

        if (phase == 3)
        {
            GloftBR.setPointer(-5, -5);
        }
    }


    // pickerState: [0] level, [1] sub level, [2] text scroll, [3] focused row, [4] text width
    public static final void showPickerScreen(int phase)
    {
        // Level and sub-level browser with a description. Standalone it has two focus rows cycling
        // level 0-3 and sub level 0-2; inside the options menu it opens on the current level and
        // ignores navigation keys.
        if (phase == 0)
        {
            menuOptions = new String[28];
            pickerState = new int[5];

            GloftBR.setPointer(-2, -5);
            if (!subMenuActive)
            {
                // Standalone it opens on level 0 sub 0; under the options menu on the level being
                // played.
                pickerState[1] = (pickerState[0] = 0);
            }
            else
            {
                pickerState[0] = GloftBR.currentLevel;
                pickerState[1] = GloftBR.levelSub;
            }
            menuOptions[0] = GloftBR.texts[47];
            menuOptions[1] = GloftBR.texts[48];
            menuOptions[2] = GloftBR.texts[49];
            menuOptions[3] = GloftBR.texts[50];
            // Entries 4-15 are texts 0-11 and 16-27 are texts 128-139, both laid out as 3 * level
            // + sub.
            for (int i = 0; i < 12; i++)
            {
                menuOptions[4 + i] = GloftBR.texts[i];
                menuOptions[16 + i] = GloftBR.texts[128 + i];
            }
            GloftBR.fonts[1].setFrame(1);

            GloftBR.fonts[1].setText(menuOptions[pickerState[0]]);
            // Sprite.textWidth is read right after setText, so setText must run first for the
            // width to belong to this text.
            pickerState[4] = Sprite.textWidth;
        }
        if (phase == 1)
        {
            GloftBR.checkTouch();

            if ((GloftBR.keysPressed | GloftBR.keysPressedRepeat) != 0 && !subMenuActive)
            {
                Sprite.scrollEnabled = false;
                // k is the sound played: 2 by default, 1 for a recognised key; it plays only when
                // touchState is 0.
                int k = 2;

                // Keys 0x8010 step the focused row back with wraparound: level 0 goes to 3, sub 0
                // to 2. Changing level resets sub to 0, and the description scroll restarts.
                if ((GloftBR.keysPressed & 0x8010) != 0)
                {
                    k = 1;
                    if (pickerState[3] == 0)
                    {
                        pickerState[1] = 0;
                        if (--pickerState[0] < 0)
                        {
                            pickerState[0] = 3;
                        }
                    } else if (--pickerState[1] < 0)
                    {
                        pickerState[1] = 2;
                    }
                    pickerState[2] = 0;
                }
                else if ((GloftBR.keysPressed & 0x10040) != 0)
                {
                    k = 1;
                    if (pickerState[3] == 0)
                    {
                        pickerState[1] = 0;
                        if (++pickerState[0] >= 4)
                        {
                            pickerState[0] = 0;
                        }
                    }
                    else if (++pickerState[1] >= 3)
                    {
                        pickerState[1] = 0;
                    }
                    pickerState[2] = 0;
                }
                else if ((GloftBR.keysPressed & 0x4004) != 0)
                {
                    // Keys 0x4004 and 0x20100 toggle focus between rows 0 and 1.
                    k = 1;

                    if (--pickerState[3] < 0)
                    {
                        pickerState[3] = 1;
                    }
                }
                else if ((GloftBR.keysPressed & 0x20100) != 0)
                {
                    k = 1;
                    if (++pickerState[3] >= 2)
                    {
                        pickerState[3] = 0;
                    }
                }

                if (GloftBR.touchState == 0) {
                    GloftBR.playTrack(k);
                }

                GloftBR.fonts[1].setFrame(1);
                if (pickerState[3] == 0) {
                    GloftBR.fonts[1].setText(menuOptions[pickerState[0]]);
                } else {
                    // The width is measured for the focused row's text so its left arrow sits just
                    // beside it.
                    GloftBR.fonts[1].setText(menuOptions[4 + 3 * pickerState[0] + pickerState[1]]);
                }
                pickerState[4] = Sprite.textWidth;
            }
            if (GloftBR.touchState == 1)
            {
                if (!subMenuActive) {
                    GloftBR.nextState = 0;
                }
                GloftBR.markRedraw();
                GloftBR.setPointer(-5, -3);
            }
        }

        if (phase == 2)
        {

            if (subMenuActive) {
                // Under the options menu the header comes from two slots down the stack minus 14,
                // one slot deeper than showOptionsMenu reads.
                GloftBR.drawHeader(GloftBR.screenGraphics, GloftBR.texts[GloftBR.screenStack[(GloftBR.stackTop + 2) % 32] - 14]);
                GloftBR.drawTimer();
                GloftBR.drawBalance();
                GloftBR.drawRectButton(8, 16, 112, 128);
            } else {
                // Fixed colours are set for the header and replaced by another fixed pair after
                // the top rows.
                GloftBR.backColor = 5328205;
                GloftBR.foreColor = 6858447;

                GloftBR.drawHeader(GloftBR.screenGraphics, GloftBR.texts[21]);
            }

            int headerHeight;

            if (!subMenuActive) {
                if (pickerState[3] == 0) {
                    GloftBR.fonts[1].setFrame(1);
                } else {
                    GloftBR.fonts[1].setFrame(1);
                }

                GloftBR.fonts[1].drawText(GloftBR.screenGraphics, menuOptions[pickerState[0]], 114, 13, 24);
                GloftBR.fonts[4].setFrame(0);

                if (pickerState[3] == 0) {
                    // Text is right-aligned at 114, so the left arrow x of 113 - textWidth lands
                    // just left of it.
                    GloftBR.drawSprite(GloftBR.fonts[4], 3, 112 - pickerState[4] - 1 + 2, 16, -1, 0, 8);
                    GloftBR.drawSprite(GloftBR.fonts[4], 2, 115, 16, 1, 0, 8);
                }

                GloftBR.fonts[1].setFrame(1);
                GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.texts[56], 1, 13, 20);

                if (pickerState[3] == 1) {
                    GloftBR.fonts[1].setFrame(1);
                } else {
                    GloftBR.fonts[1].setFrame(1);
                }

                GloftBR.fonts[1].drawText(GloftBR.screenGraphics, menuOptions[4 + 3 * pickerState[0] + pickerState[1]], 114, 23, 24);
                if (pickerState[3] == 1) {
                    GloftBR.drawSprite(GloftBR.fonts[4], 3, 112 - pickerState[4] - 1 + 2, 26, -1, 0, 8);
                    GloftBR.drawSprite(GloftBR.fonts[4], 2, 116, 26, 1, 0, 8);
                }

                GloftBR.fonts[1].setFrame(1);
                GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.texts[55], 1, 23, 20);

                headerHeight = 0;
                GloftBR.backColor = 16089387;
                GloftBR.foreColor = 6858447;
            } else {
                headerHeight = 34;
            }

            GloftBR.fonts[1].setFrame(1);

            // Full-screen mode places the box 16 pixels lower, 115 wide and 127 tall; inside
            // options it is 108 wide and 124 tall at y 80. The scroll grows each frame while
            // drawWrapped returns positive, then restarts at 0.
            if (GloftBR.fonts[1].drawWrapped(GloftBR.screenGraphics, menuOptions[16 + 3 * pickerState[0] + pickerState[1]], 64,
                            80 + (subMenuActive ? 0 : (33 - headerHeight) / 2),
                            subMenuActive ? 108 : 115,
                            subMenuActive ? 124 : 160 - headerHeight - 33,
                            pickerState[2], true) > 0) {
                pickerState[2]++;
            }
            else
            {
                pickerState[2] = 0;
            }

            GloftBR.drawPauseIndicator();
        }

        if (phase == 3)
        {
            menuOptions = null;
            pickerState = null;
        }
    }


    /**
     * Best-score table: two selector rows work as in showPickerScreen, and three score rows are
     * read from the save for the chosen level and sub level.
     */
    public static final void showBestScores(int phase)
    {
        if (phase == 0)
        {
            dialogOptions = new String[16];

            dialogCursor = new int[14];

            GloftBR.setPointer(-2, -5);

            GloftBR.setText(0, GloftBR.texts[58]);
            dialogCursor[1] = (dialogCursor[0] = 0);
            dialogOptions[0] = GloftBR.texts[47];
            dialogOptions[1] = GloftBR.texts[48];
            dialogOptions[2] = GloftBR.texts[49];
            dialogOptions[3] = GloftBR.texts[50];
            for (int i = 0; i < 12; i++)
            {
                dialogOptions[4 + i] = GloftBR.texts[i];
            }

            GloftBR.fonts[1].setFrame(1);
            GloftBR.fonts[1].setText(dialogOptions[dialogCursor[0]]);
            // 14 pixels are added to the name width so each arrow sits width / 2 + 2 from the
            // centre at 64.
            dialogCursor[4] = (Sprite.textWidth + 14);
        }
        if (phase == 1)
        {
            // tickDialog only runs in standalone mode.
            if (!subMenuActive) {
                GloftBR.tickDialog();
            }
            GloftBR.checkTouch();
            if (GloftBR.touchState == 1)
            {
                if (!subMenuActive) {
                    GloftBR.nextState = 0;
                }
                GloftBR.markRedraw();
            }
            if ((GloftBR.keysPressed | GloftBR.keysPressedRepeat) != 0)
            {
                int j = 2;
                if ((GloftBR.keysPressed & 0x8010) != 0)
                {
                    j = 1;
                    if (dialogCursor[3] == 0)
                    {
                        dialogCursor[1] = 0;
                        if (--dialogCursor[0] < 0)
                        {
                            dialogCursor[0] = 3;
                        }
                    } else if (--dialogCursor[1] < 0)
                    {
                        dialogCursor[1] = 2;
                    }
                }
                else if ((GloftBR.keysPressed & 0x10040) != 0)
                {
                    j = 1;
                    if (dialogCursor[3] == 0)
                    {
                        dialogCursor[1] = 0;

                        if (++dialogCursor[0] >= 4)
                        {
                            dialogCursor[0] = 0;
                        }
                    } else {
                        if (++dialogCursor[1] >= 3)
                        {
                            dialogCursor[1] = 0;
                        }
                    }
                }
                else if ((GloftBR.keysPressed & 0x4004) != 0)
                {
                    j = 1;
                    if (--dialogCursor[3] < 0)
                    {
                        dialogCursor[3] = 1;
                    }
                }
                else if ((GloftBR.keysPressed & 0x20100) != 0)
                {
                    j = 1;
                    if (++dialogCursor[3] >= 2)
                    {
                        dialogCursor[3] = 0;
                    }
                }

                if (j != -1)
                {
                    if (GloftBR.touchState == 0) {
                        GloftBR.playTrack(j);
                    }
                }

                // Dialog text 58 while the level row has focus, 57 on the sub-level row.
                if (dialogCursor[3] == 0) {
                    GloftBR.fonts[1].setText(dialogOptions[dialogCursor[0]]);
                    GloftBR.setText(0, GloftBR.texts[58]);
                } else {
                    GloftBR.fonts[1].setText(dialogOptions[4 + 3 * dialogCursor[0] + dialogCursor[1]]);
                    GloftBR.setText(0, GloftBR.texts[57]);
                }
                dialogCursor[4] = (Sprite.textWidth + 14);
            }
        }

        if (phase == 2)
        {
            if (subMenuActive) {
                GloftBR.drawRectButton(8, 16, 112, 128);
            } else {
                GloftBR.icons[0].drawClipped(GloftBR.screenGraphics, 12, 0, 0, 0, 0, 0);

                GloftBR.screenGraphics.setClip(0, 23, 128, 137);
                GloftBR.panels[0].drawClipped(GloftBR.screenGraphics, 0, 64, 80, 0, 0, 0);
                GloftBR.screenGraphics.setClip(0, 0, 128, 160);
                GloftBR.fonts[1].setFrame(1);

                GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.dateText, 126, 16, 24);
            }

            if (dialogCursor[3] == 0) {
                GloftBR.fonts[1].setFrame(1);
            } else {
                GloftBR.fonts[1].setFrame(1);
            }

            GloftBR.fonts[1].drawText(GloftBR.screenGraphics, dialogOptions[dialogCursor[0]], 64, 30, 17);

            GloftBR.fonts[4].setFrame(0);
            if (dialogCursor[3] == 0) {
                GloftBR.drawSprite(GloftBR.fonts[4], 3, 64 - dialogCursor[4] / 2 - 2, 33, -1, 0, 8);
                GloftBR.drawSprite(GloftBR.fonts[4], 2, 64 + dialogCursor[4] / 2 + 2, 33, 1, 0, 8);
            }
            if (dialogCursor[3] == 1) {
                GloftBR.fonts[1].setFrame(1);
            } else {
                GloftBR.fonts[1].setFrame(1);
            }

            GloftBR.fonts[1].drawText(GloftBR.screenGraphics, dialogOptions[4 + 3 * dialogCursor[0] + dialogCursor[1]], 64, 40, 17);
            if (dialogCursor[3] == 1) {
                GloftBR.drawSprite(GloftBR.fonts[4], 3, 64 - dialogCursor[4] / 2 - 2, 43, -1, 0, 8);
                GloftBR.drawSprite(GloftBR.fonts[4], 2, 64 + dialogCursor[4] / 2 + 2, 43, 1, 0, 8);
            }
            GloftBR.fonts[1].setFrame(1);

            GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.texts[22], 64, 54, 17);

            GloftBR.fonts[1].setFrame(1);

            for (int row = 0; row < 3; row++)
            {
                // Rows step row * 7 * 3 / 2 with integer division, giving 0, 10 and 21, so labels
                // sit at y 74, 84 and 95.
                GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.texts[60 + row], 21, 74 + row * 7 * 3 / 2, 20);
            }

            GloftBR.fonts[1].setFrame(1);

            for (int row = 0; row < 3; row++)
            {
                // Score index (level * 3 + sub) * 3 + row matches handleMainMenu state 6; level 0
                // sub 1 row 2 reads 247 + 5 * 4 = 267.
                GloftBR.fonts[1].drawNumber(GloftBR.screenGraphics, GloftBR.readSaveInt(247 + ((dialogCursor[0] * 3 + dialogCursor[1]) * 3 + row) * 4), 107, 74 + row * 7 * 3 / 2, 24);
            }

            if (!subMenuActive) {
                GloftBR.panels[1].setFrame(1);
                GloftBR.drawDialogCounter();
            }

            GloftBR.drawPauseIndicator();
        }

        if (phase == 3)
        {
            dialogOptions = null;
            dialogCursor = null;
        }
    }

    // profile editing: name (states 0-1), gender (2-3), birthday (4-5)
    public static final void showTextInput(int phase)
    {
        // Phase 0 picks the start step from pendingScreen as described at that field, and
        // allocates the texts and the 13 data slots.
        if (phase == 0)
        {
            GloftBR.screenTexts = new String[3];
            GloftBR.screenData = new int[13];

            if (pendingScreen >= 0)
            {
                GloftBR.nextState = pendingScreen;
            }
            else if (pendingScreen != -2)
            {
                GloftBR.nextState = 0;
            }

            GloftBR.updateDate();
        }

        if (phase == 1)
        {
            GloftBR.checkTouch();
            GloftBR.tickDialog();
            GloftBR.pauseCount = GloftBR.nextState;

            switch (GloftBR.pauseCount)
            {
                case 0:
                    GloftBR.setText(0, GloftBR.texts[203]);

                    // The buffer is reused across visits and refilled from save string 7, so
                    // leftover characters from an abandoned edit are dropped.
                    if (inputBuffer == null)
                    {
                        inputBuffer = new StringBuffer(GloftBR.readSaveString(7));
                    }
                    else
                    {
                        inputBuffer.delete(0, inputBuffer.length());
                        inputBuffer.append(GloftBR.readSaveString(7));
                    }

                    // screenData[0] is the key row 0-4 (4 is the button row), [1] the column, [2]
                    // the name length, [12] a done flag set by the second button.
                    GloftBR.screenData[0] = 0;
                    GloftBR.screenData[1] = 0;
                    GloftBR.screenData[2] = inputBuffer.length();

                    GloftBR.setPointer((pendingScreen >= 0) ? -2 : -5, GloftBR.screenData[2] == 0 ? -5 : -3);

                    GloftBR.screenData[12] = 0;
                    GloftBR.screenTexts[0] = GloftBR.texts[202];
                    GloftBR.screenTexts[1] = GloftBR.texts[149];
                    GloftBR.screenTexts[2] = GloftBR.texts[204];

                    GloftBR.nextState = 1;
                    break;

                case 1:
                    // The name is saved on touchState 2 with a non-empty name or on the done flag;
                    // a single edit returns with pendingResult 2, the full walk moves on to the
                    // gender step.
                    if ((GloftBR.touchState == 2 && GloftBR.screenData[2] > 0) || GloftBR.screenData[12] == 1)
                    {
                        GloftBR.writeSaveString(7, inputBuffer.toString());
                        if (pendingScreen >= 0)
                        {
                            GloftBR.pendingResult = 2;
                            GloftBR.hasScreen();
                        }
                        else
                        {
                            GloftBR.nextState = 2;
                        }
                    }
                    else if (GloftBR.touchState == 1 && pendingScreen >= 0)
                    {
                        GloftBR.pendingResult = 2;
                        GloftBR.hasScreen();
                    }
                    if ((GloftBR.keysPressed & 0x4004) != 0)
                    {
                        if (--GloftBR.screenData[0] < 0)
                        {
                            GloftBR.screenData[0] = 0;
                        }
                    }
                    else if ((GloftBR.keysPressed & 0x20100) != 0)
                    {
                        // Moving down from row 3 lands on the button row at column 1; the row
                        // never passes 4, and further presses leave the column alone.
                        if (++GloftBR.screenData[0] >= 4)
                        {
                            if (GloftBR.screenData[0] == 4)
                            {
                                GloftBR.screenData[1] = 1;
                            }
                            GloftBR.screenData[0] = 4;
                        }
                    }
                    else if ((GloftBR.keysPressed & 0x8010) != 0)
                    {
                        if (--GloftBR.screenData[1] < 0)
                        {
                            GloftBR.screenData[1] = 0;
                        }
                    }
                    else if ((GloftBR.keysPressed & 0x10040) != 0)
                    {
                        // The column limit is 8 on key rows and 1 on the button row.
                        int k = GloftBR.screenData[0] >= 4 ? 1 : 8;
                        if (++GloftBR.screenData[1] > k)
                        {
                            GloftBR.screenData[1] = k;
                        }
                    }
                    else if ((GloftBR.keysPressed & 0x40020) != 0)
                    {
                        // On key rows the character at row * 9 + column is appended while under 6
                        // characters; on the button row, column 0 deletes the last character and
                        // column 1 sets the done flag, both only for a non-empty name.
                        if (GloftBR.screenData[0] < 4)
                        {
                            if (GloftBR.screenData[2] < 6)
                            {
                                inputBuffer.append(keyboardChars[GloftBR.screenData[0] * 9 + GloftBR.screenData[1]]);
                                GloftBR.screenData[2]++;
                            }
                        }
                        else if (GloftBR.screenData[2] > 0)
                        {
                            if (GloftBR.screenData[1] == 0)
                            {
                                GloftBR.screenData[2]--;
                                inputBuffer.deleteCharAt(GloftBR.screenData[2]);
                            }
                            else
                            {
                                GloftBR.screenData[12] = 1;
                            }
                        }

                        GloftBR.setPointer((pendingScreen >= 0) ? -2 : -5, GloftBR.screenData[2] == 0 ? -5 : -3);
                    }
                    break;

                case 2:
                    GloftBR.setText(0, GloftBR.texts[212]);
                    GloftBR.setPointer(-2, -3);

                    GloftBR.screenTexts[0] = GloftBR.texts[207];
                    GloftBR.screenTexts[1] = GloftBR.texts[208];
                    // Byte 13 at 2 starts the choice at 0; any other stored value is used as the
                    // start.
                    GloftBR.screenData[0] = GloftBR.readSaveByte(13) == 2 ? 0 : GloftBR.readSaveByte(13);

                    GloftBR.nextState = 3;
                    break;

                case 3:
                    // Confirm by touchState 2 or keys 0x40020 saves the choice into byte 13;
                    // otherwise touchState 1 goes back.
                    if (GloftBR.touchState != 2 && (GloftBR.keysPressed & 0x40020) == 0)
                    {
                        if (GloftBR.touchState == 1)
                        {
                            // Back returns with pendingResult 2 when pendingScreen is positive,
                            // and goes to the name step otherwise.
                            if (pendingScreen > 0) {
                                GloftBR.pendingResult = 2;
                                GloftBR.hasScreen();
                            }
                            else {
                                GloftBR.nextState = 0;
                            }
                        }
                    } else {
                        GloftBR.writeSaveByte(13, GloftBR.screenData[0]);
                        if (pendingScreen >= 0) {
                            GloftBR.pendingResult = 2;
                            GloftBR.hasScreen();
                        } else {
                            GloftBR.nextState = 4;
                        }
                    }

                    if ((GloftBR.keysPressed & 0x4004) != 0 || (GloftBR.keysPressed & 0x8010) != 0 || (GloftBR.keysPressed & 0x20100) != 0 || (GloftBR.keysPressed & 0x10040) != 0) {
                        // Any direction key flips between 0 and 1 with (x + 1) & 1.
                        GloftBR.screenData[0] = GloftBR.screenData[0] + 1 & 1;
                    }
                    break;

                case 4:
                {
                    GloftBR.setText(0, GloftBR.texts[210]);

                    GloftBR.setPointer(-2, -3);

                    GloftBR.screenTexts[0] = GloftBR.texts[210];

                    short j;
                    // Year 1900 starts as 1980; digits go to screenData 7-10, month to 3-4 and day
                    // to 5-6, so 1984 gives 1, 9, 8, 4.
                    if ((j = GloftBR.readSaveShort(14)) == 1900) j = 1980;
                    GloftBR.screenData[7] = j / 1000;
                    GloftBR.screenData[8] = j / 100 % 10;
                    GloftBR.screenData[9] = j / 10 % 10;
                    GloftBR.screenData[10] = j % 10;
                    byte byte0 = GloftBR.readSaveByte(16);
                    GloftBR.screenData[3] = byte0 / 10;
                    GloftBR.screenData[4] = byte0 % 10;
                    byte byte1 = GloftBR.readSaveByte(17);
                    GloftBR.screenData[5] = byte1 / 10;
                    GloftBR.screenData[6] = byte1 % 10;
                    // screenData[11] is the focused digit 0-7, in draw order month, day, year.
                    GloftBR.screenData[11] = 0;

                    GloftBR.nextState = 5;
                    break;
                }

                case 5:
                    // Saves on touchState 2, or on key 0x40000 with the last digit, index 7,
                    // focused.
                    if (GloftBR.touchState != 2 && (GloftBR.screenData[11] != 7 || (GloftBR.keysPressed & 0x40000) == 0)) {
                        if (GloftBR.touchState == 1)
                        {
                            if (pendingScreen > 0) {
                                GloftBR.pendingResult = 2;
                                GloftBR.hasScreen();
                            }
                            else {
                                GloftBR.nextState = 2;
                            }
                        }
                    } else {
                        // Digits are recombined, month digits 1 and 2 giving 12; hasScreen runs in
                        // both modes, with pendingResult 2 only for a single edit.
                        int year = GloftBR.screenData[7] * 1000 + GloftBR.screenData[8] * 100 + GloftBR.screenData[9] * 10 + GloftBR.screenData[10];
                        int month = GloftBR.screenData[3] * 10 + GloftBR.screenData[4];
                        int day = GloftBR.screenData[5] * 10 + GloftBR.screenData[6];

                        GloftBR.writeSaveShort(14, year);
                        GloftBR.writeSaveByte(16, month);
                        GloftBR.writeSaveByte(17, day);

                        if (pendingScreen >= 0)
                        {
                            GloftBR.pendingResult = 2;
                        }

                        GloftBR.hasScreen();
                    }

                    if ((GloftBR.keysPressed | GloftBR.keysPressedRepeat) != 0) {
                        if ((GloftBR.keysPressed & 0x4000) != 0 || (GloftBR.keysPressedRepeat & 0x4000) != 0 || (GloftBR.keysPressed & 0x20000) != 0 || (GloftBR.keysPressedRepeat & 0x20000) != 0)
                        {
                            int k = (GloftBR.keysPressed & 0x4000) != 0 || (GloftBR.keysPressedRepeat & 0x4000) != 0 ? 1 : -1;

                            // Adding 10 before % 10 keeps 0 minus 1 at 9 rather than -1;
                            // normalizeDate then gets the focused digit index.
                            GloftBR.screenData[3 + GloftBR.screenData[11]] = (GloftBR.screenData[3 + GloftBR.screenData[11]] + k + 10) % 10;

                            GloftBR.normalizeDate(GloftBR.screenData[11]);
                        } else {
                            if ((GloftBR.keysPressed & 0x8000) != 0)
                            {
                                if (--GloftBR.screenData[11] < 0) {
                                    GloftBR.screenData[11] = 0;
                                }
                            } else if ((GloftBR.keysPressed & 0x10000) != 0 || (GloftBR.keysPressed & 0x40000) != 0) {
                                if (++GloftBR.screenData[11] > 7) {
                                    GloftBR.screenData[11] = 7;
                                }
                            } else {
                                // a digit key was pressed
                                if ((GloftBR.keysPressed & 0x3ff) != 0) {
                                    // The current digit goes to setDigitFallback before
                                    // readDigit(9) reads the typed one, then focus moves right and
                                    // stops at 7.
                                    GloftBR.setDigitFallback(GloftBR.screenData[3 + GloftBR.screenData[11]]);

                                    GloftBR.screenData[3 + GloftBR.screenData[11]] = GloftBR.readDigit(9);

                                    GloftBR.normalizeDate(GloftBR.screenData[11]);

                                    if (++GloftBR.screenData[11] > 7) {
                                        GloftBR.screenData[11] = 7;
                                    }
                                }
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        if (phase == 2) {
            GloftBR.icons[0].drawClipped(GloftBR.screenGraphics, 12, 0, 0, 0, 0, 0);

            GloftBR.screenGraphics.setClip(0, 23, 128, 137);
            GloftBR.panels[0].drawClipped(GloftBR.screenGraphics, 0, 64, 80, 0, 0, 0);
            GloftBR.screenGraphics.setClip(0, 0, 128, 160);

            GloftBR.fonts[1].setFrame(1);
            GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.dateText, 126, 16, 24);

            switch (GloftBR.pauseCount)
            {
                case 0:
                case 1:
                {
                    int posY = 27;
                    GloftBR.fonts[1].setFrame(1);

                    GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[0], 64, 27, 17);
                    posY += 10;

                    GloftBR.screenGraphics.setClip(35, 37, 58, 11);
                    GloftBR.screenGraphics.setColor(3165023);
                    GloftBR.screenGraphics.drawRect(35, 37, 57, 10);
                    GloftBR.screenGraphics.setColor(10470638);
                    GloftBR.screenGraphics.fillRect(36, 38, 56, 9);

                    // The clip is the 58x11 name box, so text wider than it is cut at its edges.
                    GloftBR.fonts[1].drawText(GloftBR.screenGraphics, inputBuffer.toString(), 64, 39, 17);

                    posY += 15;
                    GloftBR.screenGraphics.setClip(-8, 52, 145, 54);
                    GloftBR.screenGraphics.setColor(10066346);
                    GloftBR.screenGraphics.drawRect(-8, 52, 144, 53);
                    GloftBR.screenGraphics.setColor(16777164);
                    GloftBR.screenGraphics.fillRect(-7, 53, 143, 52);

                    posY += 5;
                    GloftBR.fonts[1].setFrame(1);

                    int charIndex = 0;
                    // 4 rows of 9 keys, 11 pixels apart from x 20 and 9 apart vertically;
                    // charIndex walks keyboardChars in the same row * 9 + column order that typing
                    // uses.
                    for (int r = 0; r < 4; r++)
                    {
                        int keyX = 20;
                        for (int i1 = 0; i1 < 9; i1++)
                        {
                            if (r == GloftBR.screenData[0] && i1 == GloftBR.screenData[1]) {
                                GloftBR.screenGraphics.setClip(keyX - 3 - 2, posY, 11, 9);

                                GloftBR.screenGraphics.setColor(10066346);

                                GloftBR.screenGraphics.fillRect(keyX - 3 - 2, posY, 11, 9);
                            }
                            else
                            {
                                GloftBR.screenGraphics.setClip(0, 0, 128, 160);
                            }
                            GloftBR.fonts[1].drawText(GloftBR.screenGraphics, keyboardChars[charIndex++], keyX, posY + 1, 17);
                            keyX += 11;
                        }

                        posY += 9;
                    }

                    if (GloftBR.screenData[0] >= 4)
                    {
                        int labelLength = GloftBR.screenTexts[1].length();
                        // Width is 7 pixels per character plus 4, centred 36 either side of 64 to
                        // match the labels at 28 and 100; a 4-letter label in column 0 starts at
                        // 64 - 14 - 2 - 36 = 12.
                        int highlightX = 64 - 7 * labelLength / 2 - 2 + (GloftBR.screenData[1] == 0 ? -36 : 36);

                        GloftBR.screenGraphics.setClip(highlightX, posY, 7 * labelLength + 4, 9);

                        GloftBR.screenGraphics.setColor(10066346);

                        GloftBR.screenGraphics.fillRect(highlightX, posY, 7 * labelLength + 4, 9);
                    }
                    GloftBR.screenGraphics.setClip(0, 0, 128, 160);
                    GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[1], 28, posY + 1, 17);
                    GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[2], 100, posY + 1, 17);
                    break;
                }

                case 2:
                case 3:
                    GloftBR.fonts[1].setFrame(1);
                    GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[0], 60, 71, 40);
                    GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[1], 60, 75, 24);
                    GloftBR.screenGraphics.setColor(10066346);
                    // Two boxes at y 64 and 75; the fonts[6] frame 2 mark goes in the one matching
                    // screenData[0].
                    GloftBR.screenGraphics.drawRect(68, 64, 6, 6);
                    GloftBR.screenGraphics.drawRect(68, 75, 6, 6);
                    GloftBR.screenGraphics.setColor(16777164);
                    GloftBR.screenGraphics.fillRect(69, 65, 5, 5);
                    GloftBR.screenGraphics.fillRect(69, 76, 5, 5);
                    if (GloftBR.screenData[0] == 0) {
                        GloftBR.fonts[6].drawClipped(GloftBR.screenGraphics, 2, 69, 65, 0, 0, 0);
                    } else {
                        GloftBR.fonts[6].drawClipped(GloftBR.screenGraphics, 2, 69, 76, 0, 0, 0);
                    }
                    break;

                case 4:
                case 5:
                {
                    GloftBR.fonts[1].setFrame(1);
                    GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.screenTexts[0], 64, 57, 3);
                    GloftBR.fonts[1].setFrame(1);

                    int l1 = 14;
                    int digitCell = 0;

                    // MM/DD/YYYY, the slashes sit at positions 2 and 5
                    for (int cell = 0; cell < 10; cell++)
                    {
                        if (cell == 2 || cell == 5)
                        {
                            GloftBR.fonts[1].drawText(GloftBR.screenGraphics, "/", l1, 81, 17);
                        }
                        else
                        {
                            GloftBR.screenGraphics.setColor(10066346);

                            GloftBR.screenGraphics.drawRect(l1 - 3 - 2, 80, 10, 8);

                            // The focused digit cell is filled with the outline colour and gets
                            // arrow sprites above and below.
                            if (digitCell == GloftBR.screenData[11])
                            {
                                GloftBR.screenGraphics.setColor(10066346);
                            }
                            else
                            {
                                GloftBR.screenGraphics.setColor(16777164);
                            }

                            GloftBR.screenGraphics.fillRect(l1 - 3 - 2 + 1, 81, 9, 7);

                            // digitCell counts digit cells only and skips the two slash positions.
                            GloftBR.fonts[1].drawNumber(GloftBR.screenGraphics, GloftBR.screenData[3 + digitCell++], l1, 81, 17);

                            if (digitCell - 1 == GloftBR.screenData[11])
                            {
                                GloftBR.drawSprite(GloftBR.fonts[6], 5, l1, 78, 0, -1, 8);
                                GloftBR.drawSprite(GloftBR.fonts[6], 4, l1, 89, 0, 1, 8);
                            }
                        }
                        // Each cell, slash or digit, advances 11 pixels from x 14.
                        l1 += 11;
                    }
                    break;
                }
                default:
                    break;
            }

            GloftBR.panels[1].setFrame(1);

            GloftBR.drawDialogCounter();
            GloftBR.drawPauseIndicator();
        }

        if (phase == 3)
        {
            // Back to -1 so the next visit starts at the name step unless pendingScreen is set
            // again first.
            pendingScreen = -1;
        }
    }


    /**
     * Yes/no overlay drawn over the screen below it; any touch stores 2 for touchState 2, else 1,
     * in pendingEvent for that screen to act on.
     */
    public static final void showConfirmOverlay(int phase)
    {
        if (phase == 0)
        {
            pendingEvent = 0;
            introTextIndex = 176;
            // The screen one slot down the 32-entry stack decides the message: 197 over screen 51,
            // 176 otherwise.
            if (GloftBR.screenStack[(GloftBR.stackTop + 1) % 32] == 51) {
                introTextIndex = 197;
            }
            GloftBR.setPointer(-2, -3);
        }
        if (phase == 1)
        {
            GloftBR.checkTouch();
            if (GloftBR.touchState != 0)
            {
                pendingEvent = 1;
                if (GloftBR.touchState == 2)
                {
                    pendingEvent = 2;
                }
                GloftBR.markRedraw();
            }
        }

        if (phase == 2)
        {
            // draw the screen underneath as background
            int j = GloftBR.stackTop;
            // stackTop is moved to the screen below, its draw phase runs through runScreen(2), and
            // stackTop is restored, so later stack reads this frame see the overlay's own slot
            // again.
            GloftBR.stackTop = (GloftBR.stackTop + 1) % 32;
            GloftBR.runScreen(2);
            GloftBR.stackTop = j;

            GloftBR.drawRectButton(8, 16, 112, 128);

            GloftBR.fonts[1].setFrame(1);
            GloftBR.fonts[1].drawWrapped(GloftBR.screenGraphics, GloftBR.texts[introTextIndex], 64, 66, 98, 112, 0, true);

            GloftBR.fonts[1].setFrame(1);
            // Texts 147 and 148 go in the bottom corners, at x 11 with anchor 20 and x 117 with
            // anchor 24.
            GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.texts[147], 11, 134, 20);

            GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.texts[148], 117, 134, 24);

            GloftBR.drawPauseIndicator();
        }
    }


    /**
     * Promo screen: PromoScreen does the work; this method maps keys to its codes, opens any URL
     * it requests and paints it.
     */
    public static final void showPromoScreen(int phase)
    {
        if (phase == 0)
        {
            if (!startupDone)
            {
                // Set before saveRecord, so this runs once per run.
                startupDone = true;
                GloftBR.saveRecord(oneIndex);
            }

            // PromoScreen is set up with text 153 and lastPlayed each time the screen opens.
            int j = GloftBR.lastPlayed;
            PromoScreen.init(GloftBR.texts[153], j);
        }
        if (phase == 1)
        {
            GloftBR.checkTouch();
            int j = 0;
            // Bits 1 to 0x400 map to codes 1-11, then 0x4000, 0x20000, 0x8000 and 0x10000 to 21,
            // 32, 23 and 24, 0x2000 or 0x40000 to 25, and 0x1000 to 26; the first match in this
            // order wins, 0 means none.
            if ((GloftBR.keysPressed & 1) != 0)
            {
                j = 1;
            }
            else if ((GloftBR.keysPressed & 2) != 0)
            {
                j = 2;
            }
            else if ((GloftBR.keysPressed & 4) != 0)
            {
                j = 3;
            }
            else if ((GloftBR.keysPressed & 8) != 0)
            {
                j = 4;
            }
            else if ((GloftBR.keysPressed & 0x10) != 0)
            {
                j = 5;
            }
            else if ((GloftBR.keysPressed & 0x20) != 0)
            {
                j = 6;
            }
            else if ((GloftBR.keysPressed & 0x40) != 0)
            {
                j = 7;
            }
            else if ((GloftBR.keysPressed & 0x80) != 0)
            {
                j = 8;
            }
            else if ((GloftBR.keysPressed & 0x100) != 0)
            {
                j = 9;
            }
            else if ((GloftBR.keysPressed & 0x200) != 0)
            {
                j = 10;
            }
            else if ((GloftBR.keysPressed & 0x400) != 0)
            {
                j = 11;
            }
            else if ((GloftBR.keysPressed & 0x4000) != 0)
            {
                j = 21;
            }
            else if ((GloftBR.keysPressed & 0x20000) != 0)
            {
                j = 32;
            }
            else if ((GloftBR.keysPressed & 0x8000) != 0)
            {
                j = 23;
            }
            else if ((GloftBR.keysPressed & 0x10000) != 0)
            {
                j = 24;
            }
            else if ((GloftBR.keysPressed & 0x2000) != 0 || (GloftBR.keysPressed & 0x40000) != 0)
            {
                j = 25;
            }
            else if ((GloftBR.keysPressed & 0x1000) != 0)
            {
                j = 26;
            }

            // A requested URL is opened through platformRequest before the key is handled; on
            // success it is cleared, bit 0 of gameFlags is cleared and the update ends. If
            // platformRequest throws, requestUrl stays set and is tried again next tick.
            if (PromoScreen.requestUrl != null)
            {
                try
                {
                    GloftBRBO.app.platformRequest(PromoScreen.requestUrl);
                    PromoScreen.requestUrl = null;
                    GloftBR.gameFlags &= ~1;
                    return;
                } catch (Exception exception1) {
                }
            }

            if (PromoScreen.handleKey(j))
            {
                // When handling the key produced a URL, the screen stays so the next tick opens
                // it.
                if (PromoScreen.requestUrl != null) return;
                GloftBR.hasScreen();
            }
        }
        if (phase == 2)
        {
            PromoScreen.paint(GloftBR.screenGraphics);
        }
    }


    /**
     * Exit screen: loads two images, clears key state, draws a gradient with texts, and on one of
     * three keys clears bit 0 of gameFlags, storing a property name in exitUrlKey for two of them.
     */
    public static final void showExitScreen(int phase)
    {
        if (phase == 0)
        {
            GloftBR.stopTrack();

            try
            {
                if (brboImage == null)
                {
                    brboImage = Image.createImage("/brbo.png");
                }
            } catch (Exception e)
            {
            }

            try
            {
                if (operatorImage == null)
                {
                    operatorImage = Image.createImage("/operator.png");
                }
            } catch (Exception e)
            {
            }
            // All key fields are zeroed so no key from the previous screen is seen in this
            // screen's first update.
            GloftBR.keysPressedRepeat = 0;
            GloftBR.keysPressed = 0;
            GloftBR.keysUpFrame = 0;
            GloftBR.lastKeyCode = 0;
            GloftBR.keysDownFrame = 0;
            GloftBR.keyRepeatCount = 0;
        }
        if (phase == 1)
        {
            GloftBR.checkTouch();

            // Key 0x1000 leaves without setting exitUrlKey; 0x2000 and 0x40020 also stop the track
            // and set it.
            if ((GloftBR.keysPressed & 0x1000) != 0)
            {
                GloftBR.gameFlags &= ~1;
                return;
            }

            if ((GloftBR.keysPressed & 0x2000) != 0)
            {
                GloftBR.gameFlags &= ~1;
                GloftBR.stopTrack();
                exitUrlKey = emotionUrlKey;
                return;
            }

            if ((GloftBR.keysPressed & 0x40020) != 0)
            {
                GloftBR.gameFlags &= ~1;
                GloftBR.stopTrack();
                exitUrlKey = fullVersionUrlKey;
                return;
            }
        }
        if (phase == 2)
        {
            GloftBR.screenGraphics.setClip(0, 0, 128, 160);

            // vertical colour gradient background
            int i = 0;

            for (int y = 0; y < 160; y++) {
                // Row y gets red y/5, green (y+320)/5 and blue (y+640)/5; y 10 gives 2, 66, 130,
                // and y 159 gives 31, 95, 159, all within 0-255.
                GloftBR.screenGraphics.setColor((i / 5 << 16) + ((i + 320) / 5 << 8) + ((i + 640) / 5 << 0));
                GloftBR.screenGraphics.drawLine(0, y, 160, y);
                i++;
            }

            // While pendingEvent is positive only the gradient is drawn.
            if (pendingEvent > 0) return;

            // Centred horizontally at (128 - width) / 2, 3 pixels from the top.
            if (operatorImage != null) GloftBR.screenGraphics.drawImage(operatorImage, (128 - operatorImage.getWidth()) / 2, 3, 0);

            GloftBR.fonts[1].setFrame(2);
            GloftBR.fonts[1].drawWrapped(GloftBR.screenGraphics, GloftBR.texts[284], 64, 80, 126, 160, 0, true);

            GloftBR.fonts[1].setFrame(0);

            // ownedCount 0 shows text 285, any other value 283.
            if (GloftBR.ownedCount == 0)
            {
                GloftBR.fonts[1].drawWrapped(GloftBR.screenGraphics, GloftBR.texts[285], 64, 120, 126, 160, 0, true);
            } else
            {
                GloftBR.fonts[1].drawWrapped(GloftBR.screenGraphics, GloftBR.texts[283], 64, 120, 126, 160, 0, true);
            }

            GloftBR.fonts[1].setFrame(0);
            GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.texts[286], 126, 158, 40);

            GloftBR.fonts[1].drawText(GloftBR.screenGraphics, GloftBR.texts[287], 2, 158, 36);
        }
    }


    /**
     * White screen with the operator image centred until splashDuration of measured time passes,
     * then screen 3 is queued.
     */
    public static final void showBootScreen(int phase)
    {
        if (phase == 0)
        {
            if (operatorImage == null)
            {
                try
                {
                    operatorImage = Image.createImage("/operator.png");
                } catch (Exception e) {
                }
            }

            // Seeded only when 0, so re-entering phase 0 keeps the running time.
            if (lastFrameTime == 0L)
                lastFrameTime = System.currentTimeMillis();
        }

        if (phase == 1)
        {
            // If the clock went backwards the reference is reset, so this tick's gap is 0.
            if (lastFrameTime > System.currentTimeMillis()) {
                lastFrameTime = System.currentTimeMillis();
            }

            // Gap since the last update, narrowed to int; the test below turns gaps under 0 or
            // over 300 ms into 100, so a 2000 ms stall adds 100 and a 40 ms gap adds 40.
            int currentDelta = (int) (System.currentTimeMillis() - lastFrameTime);

            // clamp implausible frame gaps
            if (currentDelta < 0 || currentDelta > 300) currentDelta = 100;

            lastFrameTime = System.currentTimeMillis();

            accumulatedTime = accumulatedTime + currentDelta;

            // Once the total reaches splashDuration, screen 3 is queued and hasScreen called.
            if (accumulatedTime >= splashDuration)
            {
                GloftBR.pushInput(3, true);
                GloftBR.hasScreen();
            }
        }
        if (phase == 2)
        {
            GloftBR.screenGraphics.setClip(0, 0, 128, 160);

            GloftBR.screenGraphics.setColor(16777215);
            GloftBR.screenGraphics.fillRect(0, 0, 128, 160);

            // Anchor 3 is Graphics HCENTER | VCENTER, so the image is centred on 64, 80.
            if (operatorImage != null)
                GloftBR.screenGraphics.drawImage(operatorImage, 64, 80, 3);
        }
    }


    /**
     * Every member is static, so an instance carries no state.
     */
    public ScreenController()
    {
        super();
    }

}
