/*
 * Runs a full-screen game canvas whose own thread drives a capped frame loop, with most state in
 * static fields. Each frame, render latches the key bits gathered by keyPressed and keyReleased,
 * then has runScreen call the handler for the screen code at stackTop of a 32-slot ring: phase 0
 * on entry, 1 and 2 every frame, and 3 before leaving. Packed resource files are described by four
 * parallel lookup tables, and loadNextResource reads one resource per step into sprite groups,
 * texts, a tuning table and sound data. Other helpers keep the difficulty balance, score, timers,
 * answer rows, save bytes and players.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GloftBR extends GameCanvas implements Runnable {

    /**
     * Created by render on its first call if still null; the screen handlers are reached through
     * static methods of its class.
     */
    public static ScreenController screenController;

    /**
     * Also created lazily by render; runScreen calls the game handlers statically on MenuScreen.
     */
    public static MenuScreen gameScreens;

    /**
     * Index of the resource that the next loadNextResource call reads; resetGame sets it to 0, and
     * every call adds one, even once loadTotal is reached.
     */
    public static int loadStep;

    /**
     * Sum of the six group counts, computed on step 0. drawLoading treats 0 or less as not yet
     * known.
     */
    public static int loadTotal;

    /**
     * Number of sprites in icons, the third sprite group read.
     */
    public static int menuSpriteCount;

    /**
     * Pairs of resource id and cache argument, one pair per icon slot.
     */
    public static int[] menuSpriteDefs;

    /**
     * Filled from menuSpriteDefs; icons[0] draws the answer pieces and the lives pieces. resetGame
     * clears each sprite's data before dropping the array.
     */
    public static Sprite[] icons;

    /**
     * Number of sprites read first, into fonts.
     */
    public static int bgSpriteCount;

    /**
     * Id and cache-argument pairs for fonts.
     */
    public static int[] bgSpriteDefs;

    /**
     * Filled first from bgSpriteDefs. The code here draws fonts[0] as the bar, [1] for most text,
     * [2] for digits and hints, [3] for hit and miss marks, [5] for dialog icons and [6] for
     * soft-key labels, so at least seven slots are needed.
     */
    public static Sprite[] fonts;

    /**
     * Number of sprites read second, into panels.
     */
    public static int fgSpriteCount;

    /**
     * Id and cache-argument pairs for panels.
     */
    public static int[] fgSpriteDefs;

    /**
     * panels[0] is drawn first by drawHeader, [1] is the dialog panel of drawDialogCounter, and
     * [2] fills the header's left block.
     */
    public static Sprite[] panels;

    /**
     * Number of raw resources kept as byte arrays in dataObjs.
     */
    public static int dataCount;

    /**
     * One resource id per dataObjs slot; unlike the sprite defs these are not pairs.
     */
    public static int[] dataDefs;

    public static Object[] dataObjs;

    /**
     * Number of slots in objs. Slots 0, 1 and 2 are decoded during loading, so texts, shortTable
     * and the parsed data file exist only when objCount reaches 1, 2 and 3 respectively.
     */
    public static int objCount;

    /**
     * One resource id per objs slot.
     */
    public static int[] objDefs;

    /**
     * Raw byte arrays for slots 3 and up; slots 0 to 2 stay null after loading.
     */
    public static Object[] objs;

    /**
     * String table decoded from objs slot 0; every texts index used below is a fixed position in
     * that resource.
     */
    public static String[] texts;

    /**
     * Unsigned 16-bit values decoded from objs slot 1. Entries 1 and 2 locate the per-screen
     * tuning rows, and entries 3 to 7, 9 and 10 are read directly as percentages and score factors
     * by stepBalance.
     */
    public static int[] shortTable;

    /**
     * Scratch values owned by the current screen, so an index means different things on different
     * screens. Here it holds date digits at 3..10, and for the answer rows the piece count at 10,
     * the highlighted row y at 30 and the swap count at 32.
     */
    public static int[] screenData;

    /**
     * Dropped together with screenData and screenTexts by clearCaches.
     */
    public static long[] longTable;

    public static String[] screenTexts;

    /**
     * Set by resetGame; drawLoading draws the progress screen only while it is true.
     */
    public static boolean loadingActive;

    /**
     * Number of sound resources, read last; also the size of players.
     */
    public static int trackCount;

    /**
     * Resource id of each track.
     */
    public static int[] slotIds;

    /**
     * Raw bytes of each track, handed to playTracks and dropped once the players are built.
     */
    public static Object[] trackData;

    /**
     * A track with lower priority than the one playing is not started.
     */
    public static int[] slotValues;

    /**
     * Fill colour of the header's top band and left block.
     */
    public static int backColor;

    public static int pendingResult;

    /**
     * 0 hides the timer; updateTimer counts down only in mode 1, while drawTimer draws modes 1 to
     * 3.
     */
    public static int timerMode;

    /**
     * Countdown length in whole seconds.
     */
    public static int timerLimit;

    /**
     * Milliseconds counted since the countdown started, compared with timerLimit * 1000.
     */
    public static int timerElapsed;

    /**
     * Milliseconds of countdown time counted across levels. startLevel copies it into
     * timerElapsed, so a new level continues from the time already used; at 90000 the exit screen
     * is queued.
     */
    public static int timerBase = 0;

    /**
     * Set by startLevel and cleared by updateIdleTimer when the answer clock reaches 0;
     * updateTimer adds time only while it is false.
     */
    public static boolean timerRunning;

    /**
     * 0 means hidden; setText opens it at 1 and tickDialog moves it to 2 and 3.
     */
    public static int dialogState = 0;

    /**
     * Kind passed to setText; 1 draws the text and icon from the score band.
     */
    public static int dialogKind = 0;

    /**
     * Animated size that tickDialog halves; resetDialog puts back 32 and 37.
     */
    public static int dialogWidth = 32;

    public static int dialogHeight = 37;

    /**
     * Text that drawDialogCounter wraps once the dialog reaches state 3.
     */
    public static String dialogText;

    /**
     * Frame of fonts[5] shown in the dialog.
     */
    public static int dialogIcon;

    /**
     * Page argument passed to drawWrapped; it counts up while drawWrapped returns a positive value
     * and falls back to 0 otherwise.
     */
    public static int dialogBlink;

    /**
     * Set through setRange: bit 0 wraps, bit 1 is the two-column grid, and the value 0 enables
     * mask skipping.
     */
    public static int menuFlags;

    /**
     * Item count; handleMenuInput keeps menuCursor within 0..menuCountLimit - 1.
     */
    public static int menuCountLimit;

    public static int menuCursor;

    /**
     * Cursor before the last move, used by the grid up move to return from the last item.
     */
    public static int menuPrevCursor;

    /**
     * Bit n set means item n can be reached when menuFlags is 0.
     */
    public static int menuMask;

    /**
     * Sum of balance steps since startLevel, in tenths of a balance point.
     */
    public static int balanceDelta;

    /**
     * Balance at the start of the level; the current value is balanceBase + balanceDelta / 10,
     * clamped.
     */
    public static byte balanceBase;

    /**
     * balanceFloor and balanceCeil are the limits setBalance clamps to, set per mode by
     * startLevel.
     */
    public static byte balanceFloor;

    public static byte balanceCeil;

    /**
     * Current difficulty, 0 to 99 after startLevel's clamping; drawBalance shows it plus one.
     */
    public static byte balanceValue;

    /**
     * rangeMin, rangeMaxLow, rangeMinHigh and rangeMax come from columns 8 to 11 of the tuning
     * row. The first pair bounds the fast threshold and the second pair the slow one.
     */
    public static int rangeMin;

    public static int rangeMaxLow;

    public static int rangeMinHigh;

    public static int rangeMax;

    /**
     * balanceMin and balanceMax are the fast and slow response limits in ms, interpolated from
     * those ranges by balanceValue.
     */
    public static int balanceMin;

    public static int balanceMax;

    /**
     * Milliseconds since the current question, counted by updateAnimations once set to 0 or more;
     * -1 means not timing.
     */
    public static int balanceMark;

    /**
     * Consecutive hits; a miss and startLevel set it to 0.
     */
    public static int streakCount;

    /**
     * 1 for a fast hit, -1 for a slow hit, 0 otherwise. drawAnswerFeedback picks text 125 or 126
     * from it.
     */
    public static int streakDirection;

    /**
     * Points for a hit at balance 0; pointsRange is the value reached at balance 100.
     */
    public static int pointsBase;

    public static int pointsRange;

    /**
     * Steps per third of the balance for modes other than 0, from tuning columns 3 to 5.
     */
    public static int[] balanceSteps = new int[3];

    /**
     * Date fields filled by updateDate from Calendar.
     */
    public static int currentDay;

    public static int currentYear;

    public static int currentMonth;

    public static int currentHour;

    public static int currentAmPm;

    /**
     * Number built from the digits typed so far; setDigitFallback sets its starting value.
     */
    public static int digitValue;

    /**
     * Static scratch for the answer-row helpers: rnd and tmp hold random picks and slot counts,
     * dupFlag a retry flag or counter, and posA, posB and swapTmp the slots being swapped.
     */
    public static int idx = 0;

    public static int rnd = 0;

    public static int tmp = 0;

    public static int dupFlag = 0;

    public static int swapTmp = 0;

    public static int posA = 0;

    public static int posB = 0;

    /**
     * Value ranges indexed by piece count minus 3, for 3 to 8 pieces.
     */
    public static int[] answerRanges = new int[]{4, 6, 8, 10, 10, 12};

    public static int[][] levelTable = new int[][]{
            {1, 3, 1, 0}, {15, 3, 1, 1}, {22, 4, 1, 0}, {29, 4, 1, 1},
            {34, 4, 1, 3}, {38, 5, 2, 1}, {46, 5, 2, 3}, {47, 5, 1, 2},
            {54, 6, 2, 1}, {61, 6, 2, 3}, {62, 6, 1, 3}, {70, 7, 3, 1},
            {74, 7, 3, 3}, {75, 7, 2, 3}, {80, 7, 1, 3}, {85, 8, 3, 3},
            {91, 8, 2, 3}, {96, 8, 1, 3}, {101, 8, 1, 3}
    };

    /**
     * pointerX and pointerY choose the right and left soft-key labels; setPointer sets both and
     * clears touchState.
     */
    public static int pointerX;

    public static int pointerY;

    /**
     * 0 normally; 1 or 2 on a frame where checkTouch saw a soft key. A non-zero value keeps
     * handleMenuInput and moveSelection from playing the refusal sound.
     */
    public static int touchState;

    /**
     * Persistent settings image of 488 bytes. Bytes 0..20 survive initSaveData(false); 21..487 are
     * cleared by it. Multi-byte fields are little-endian.
     */
    public static byte[] saveData = new byte[488];

    /**
     * Milliseconds left to answer the current question; updateIdleTimer counts it down.
     */
    public static int timeLeft;

    /**
     * Milliseconds spent in updateTransition's hold.
     */
    public static int idleTime;

    /**
     * True during updateTransition's hold; drawSprite then draws sprites without their frame
     * offsets.
     */
    public static boolean dialogActive;

    /**
     * Which of the four countdown cues updateIdleTimer has already played.
     */
    public static int timeWarningStage;

    /**
     * Selected option for moveSelection; -1 makes the next call start in the middle.
     */
    public static int menuSelection;

    /**
     * Read position of parseDataFile's helpers in the data array.
     */
    public static int dataOffset = 0;

    /**
     * headerBytes, levelRows and levelShorts hold the parts of the data file that parseDataFile
     * keeps.
     */
    public static byte[] headerBytes;

    public static byte[][] levelRows;

    public static short[] levelShorts;

    /**
     * Text index of the hint page, set by enterScreen.
     */
    public static int dialogTextIndex;

    /**
     * Page argument for the wrapped text of drawAnswerPanel, counted up while drawWrapped returns
     * a positive value.
     */
    public static int dialogFrame;

    /**
     * Record slot incremented when a countdown first runs.
     */
    public static int saveIndexA = 0;

    /**
     * Record slot read by the constructor to set ScreenController.startupDone.
     */
    public static int saveIndexB = 1;

    /**
     * Date text built by formatDate.
     */
    static String dateText;

    /**
     * Graphics of the frame being rendered; render sets it before any handler runs, and the draw
     * helpers here draw into it.
     */
    public static Graphics screenGraphics;

    /**
     * Bit 0 keeps the run loop going; bit 1 is set by hideNotify and cleared by showNotify, and
     * while it is set render draws nothing.
     */
    public static int gameFlags;

    public static long lastFrameTime;

    public static long frameTime;

    public static long frameDelta;

    /**
     * Frames rendered so far; drawSprite tests its bits to offset sprites on some frames.
     */
    public static int renderCount;

    /**
     * stackTop is the slot of the current screen and stackBottom the next free slot; both wrap at
     * 32.
     */
    public static int stackTop;

    public static int stackBottom;

    /**
     * Entry counter kept alongside the ring; the full and empty checks use stackTop and
     * stackBottom instead.
     */
    public static int stackCount;

    /**
     * Set to finish the current screen at the end of this frame: render runs phase 3 and moves to
     * the next queued code.
     */
    public static boolean redrawRequested;

    /**
     * Makes the next render run phase 0 for the screen at stackTop.
     */
    public static boolean enterPending;

    /**
     * Ring buffer of 32 screen codes. stackTop is the current screen and stackBottom the next free
     * slot. (stackTop + 1) % 32 is read as the screen that follows.
     */
    public static int[] screenStack;

    /**
     * Set by pushScreen; render then steps stackTop back one slot.
     */
    public static boolean popPending;

    public static boolean hideStatus;

    /**
     * Set by markRedraw so that the finished slot is blanked and no entry phase follows.
     */
    public static boolean keepScreen;

    public static int foreColor;

    /**
     * Key bits ORed in by keyPressed since the last frame; render copies them into keysPressed and
     * clears them.
     */
    public static int keysDownFrame;

    public static int keysUpFrame;

    /**
     * Bit of the most recently pressed key, or -1 after a release; recordKey uses it for
     * auto-repeat.
     */
    public static int lastKeyCode;

    /**
     * Frames the current key has been held.
     */
    public static int keyRepeatCount;

    public static int keysPressed;

    public static int keysPressedRepeat;

    /**
     * Value that saveRecord stores plus one in the twoIndex slot.
     */
    public static int lastPlayed;

    /**
     * Gates the pause screen: above 0 in updateAnimations, above 1 in hideNotify.
     */
    public static int pauseCount;

    /**
     * Screen code chosen by enterScreen.
     */
    public static int nextState;

    /**
     * -1 after initGame. Mode 0 starts the balance from saved data and steps by tuning columns 0
     * to 2; other modes work in thirds.
     */
    public static int gameMode;

    /**
     * Starts at 5 in initGame; selects the title texts, description texts and the saved balance
     * byte.
     */
    public static int currentLevel;

    public static int levelSub;

    public static int levelGroup;

    public static int menuCount;

    /**
     * Mode 0 scores, stored by saveLevelState per level.
     */
    public static int[] levelScores = new int[4];

    public static int hitCount;

    public static int missCount;

    public static int totalScore;

    /**
     * Score band from 0 (1000 points or more) to 5 from balanceBand; setText uses it to choose a
     * rating text.
     */
    public static int answerIndex;

    public static boolean firstRun = true;

    /**
     * One player per track, built by playTracks.
     */
    private static Player[] players;

    /**
     * Index of the last track requested, or -1.
     */
    private static int currentTrack = -1;

    /**
     * Set when pauseTrack stopped a started player, so resumeTrack restarts it.
     */
    private static boolean trackPaused = false;

    /**
     * Busy flag raised while a sound thread prefetches and starts a player; every sound method
     * returns early while it is set.
     */
    private static boolean soundDisabled = false;

    /**
     * Set while playTracks builds players; left true when playTracks returns early, which makes
     * playTrack build them later.
     */
    private static boolean loadingSounds = false;

    public static Random rng = new Random();

    /**
     * Cached archive stream, replaced by an in-memory copy of the whole file.
     */
    public static InputStream resourceStream;

    /**
     * Archive group of the cached stream. It starts at 0, and the null stream still forces the
     * first open.
     */
    public static int currentGroup;

    /**
     * Position in the cached stream after the last read.
     */
    public static int resourceOffset;

    public static boolean soundEnabled = true;

    /**
     * Read from record slot zeroIndex at the start of run, with negative values raised to 0.
     */
    static byte ownedCount = 0;

    /**
     * Start value of the counters in the record; loadSaveByte reports counters as saveDefault
     * minus the stored count.
     */
    static byte saveDefault = 3;

    /**
     * Cached lock image; null until the first successful load in drawLockIcon.
     */
    static Image lockImage = null;

    /**
     * Maps a resource id (0..63) to its archive group. Ids with the same group always name the
     * same file in spriteFileName, and loadResource uses this value to tell whether the cached
     * stream can be reused. Ids outside 0..63 give -1.
     */
    public static final int resourceGroup(int i) {
        switch (i) {
            case 0:
                return 0;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return 1;
            case 12:
            case 13:
            case 14:
                return 2;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                return 3;
            case 22:
                return 4;
            case 23:
                return 5;
            case 24:
            case 25:
                return 6;
            case 26:
            case 27:
                return 7;
            case 28:
                return 8;
            case 29:
                return 9;
            case 30:
                return 10;
            case 31:
                return 11;
            case 32:
                return 12;
            case 33:
                return 13;
            case 34:
                return 14;
            case 35:
                return 15;
            case 36:
            case 37:
                return 16;
            case 38:
                return 17;
            case 39:
                return 18;
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
                return 19;
            default:
                return -1;
        }
    }

    /**
     * Archive file name for each resource id. It must agree with resourceGroup: every id in one
     * group returns the same name here. Unknown ids give "".
     */
    public static final String spriteFileName(int i) {
        switch (i) {
            case 0:
                return "SPRITES_GAMELOFT";
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return "SPRITES_COMMON";
            case 12:
            case 13:
            case 14:
                return "SPRITES_BG";
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                return "SPRITES_MENU";
            case 22:
                return "SPRITES_CLOCK";
            case 23:
                return "SPRITES_TILES";
            case 24:
            case 25:
                return "SPRITES_LEASTGREATEST";
            case 26:
            case 27:
                return "SPRITES_HOCUSPOCUS";
            case 28:
                return "SPRITES_BALANCE";
            case 29:
                return "SPRITES_TRAVELLING";
            case 30:
                return "SPRITES_MYSTERY";
            case 31:
                return "SPRITES_SHAPE_REFLECTION";
            case 32:
                return "SPRITES_ORDER";
            case 33:
                return "SPRITES_PRINT_PRESS";
            case 34:
                return "STRINGS";
            case 35:
                return "SPRITES_INTRO";
            case 36:
            case 37:
                return "SPRITES_GRADE";
            case 38:
                return "BALANCEDB";
            case 39:
                return "COMMON_DATA";
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
                return "COMMON_GAMESOUNDS";
            default:
                return "";
        }
    }

    /**
     * Size in bytes of each resource. Together with spriteFileOffset it must stay inside the named
     * file. Unknown ids give -1.
     */
    public static final int spriteFileSize(int i) {
        switch (i) {
            case 0:
                return 6492;
            case 1:
                return 3676;
            case 2:
                return 6665;
            case 3:
                return 2460;
            case 4:
                return 1258;
            case 5:
                return 196;
            case 6:
                return 1665;
            case 7:
                return 1056;
            case 8:
                return 7282;
            case 9:
                return 242;
            case 10:
                return 310;
            case 11:
                return 554;
            case 12:
                return 20838;
            case 13:
                return 1366;
            case 14:
                return 342;
            case 15:
                return 6103;
            case 16:
                return 680;
            case 17:
                return 225;
            case 18:
                return 9134;
            case 19:
                return 1196;
            case 20:
                return 1916;
            case 21:
                return 276;
            case 22:
                return 1608;
            case 23:
                return 7573;
            case 24:
                return 286;
            case 25:
                return 2604;
            case 26:
                return 378;
            case 27:
                return 2616;
            case 28:
                return 6344;
            case 29:
                return 1830;
            case 30:
                return 3155;
            case 31:
                return 631;
            case 32:
                return 3892;
            case 33:
                return 5636;
            case 34:
                return 13208;
            case 35:
                return 20690;
            case 36:
                return 1491;
            case 37:
                return 1446;
            case 38:
                return 778;
            case 39:
                return 1710;
            case 40:
                return 849;
            case 41:
                return 605;
            case 42:
                return 336;
            case 43:
                return 141;
            case 44:
                return 242;
            case 45:
                return 177;
            case 46:
                return 184;
            case 47:
                return 205;
            case 48:
                return 179;
            case 49:
                return 2532;
            case 50:
                return 292;
            case 51:
                return 339;
            case 52:
                return 397;
            case 53:
                return 219;
            case 54:
                return 219;
            case 55:
                return 243;
            case 56:
                return 1196;
            case 57:
                return 1916;
            case 58:
                return 266;
            case 59:
                return 260;
            case 60:
                return 240;
            case 61:
                return 297;
            case 62:
                return 697;
            case 63:
                return 276;
        }
        return -1;
    }

    /**
     * Byte offset of each resource inside its archive file. Within one file the offsets run up
     * cumulatively: id 2 starts at 3676, the size of id 1, and id 3 starts at 10341 = 3676 + 6665.
     * Adding or resizing a resource means updating resourceGroup, spriteFileName, spriteFileSize
     * and this table together. Unknown ids give -1.
     */
    public static final int spriteFileOffset(int i) {
        switch (i) {
            case 0:
                return 0;
            case 1:
                return 0;
            case 2:
                return 3676;
            case 3:
                return 10341;
            case 4:
                return 12801;
            case 5:
                return 14059;
            case 6:
                return 14255;
            case 7:
                return 15920;
            case 8:
                return 16976;
            case 9:
                return 24258;
            case 10:
                return 24500;
            case 11:
                return 24810;
            case 12:
                return 0;
            case 13:
                // Same file as id 12, which is 20838 bytes long, so id 13 starts right after it.
                return 20838;
            case 14:
                return 22204;
            case 15:
                return 0;
            case 16:
                return 6103;
            case 17:
                return 6783;
            case 18:
                return 7008;
            case 19:
                return 16142;
            case 20:
                return 17338;
            case 21:
                return 19254;
            case 22:
                return 0;
            case 23:
                return 0;
            case 24:
                return 0;
            case 25:
                return 286;
            case 26:
                return 0;
            case 27:
                return 378;
            case 28:
                return 0;
            case 29:
                return 0;
            case 30:
                return 0;
            case 31:
                return 0;
            case 32:
                return 0;
            case 33:
                return 0;
            case 34:
                return 0;
            case 35:
                return 0;
            case 36:
                return 0;
            case 37:
                return 1491;
            case 38:
                return 0;
            case 39:
                return 0;
            case 40:
                return 0;
            case 41:
                // 849 is the size of id 40, the first entry of the shared group-19 file.
                return 849;
            case 42:
                return 1454;
            case 43:
                return 1790;
            case 44:
                return 1931;
            case 45:
                return 2173;
            case 46:
                return 2350;
            case 47:
                return 2534;
            case 48:
                return 2739;
            case 49:
                // 2918 = 2739 + 179, the offset plus size of id 48.
                return 2918;
            case 50:
                return 5450;
            case 51:
                return 5742;
            case 52:
                return 6081;
            case 53:
                return 6478;
            case 54:
                return 6697;
            case 55:
                return 6916;
            case 56:
                return 7159;
            case 57:
                return 8355;
            case 58:
                return 10271;
            case 59:
                return 10537;
            case 60:
                return 10797;
            case 61:
                return 11037;
            case 62:
                return 11334;
            case 63:
                return 12031;
        }
        return -1;
    }

    /**
     * Frees the loaded assets and players and zeroes every count. The counts and defs must be set
     * again before loadNextResource is called.
     */
    public static final void resetGame() {
        // Each sprite's data is cleared before the array is dropped, so the image bytes can be
        // collected even where a Sprite object is still referenced elsewhere.
        for (int i = 0; icons != null && i < icons.length; i++)
            if (icons[i] != null) icons[i].data = null;

        icons = null;
        menuSpriteDefs = null;
        dataObjs = null;
        dataDefs = null;
        // screenData, longTable and screenTexts belong to the old set and are dropped with it.
        clearCaches();
        // The playing track is stopped before releasePlayers closes every player and sets
        // currentTrack to -1.
        stopTrack();
        releasePlayers();
        trackCount = 0;
        trackData = null;
        slotValues = null;
        System.gc();
        // Back to step 0, where loadNextResource totals the new counts and allocates the arrays;
        // fonts and panels are kept until then, so drawProgress can still draw with the old fonts.
        loadStep = 0;
        bgSpriteCount = 0;
        fgSpriteCount = 0;
        menuSpriteCount = 0;
        objCount = 0;
        // With every count zeroed, a call made before new counts are assigned gives loadTotal 0,
        // and that first call already returns true.
        dataCount = 0;
        trackCount = 0;
        loadingActive = true;
    }

    /**
     * Drops the per-screen scratch arrays; resetGame calls it while unloading.
     */
    public static final void clearCaches() {
        screenData = null;
        longTable = null;
        screenTexts = null;
    }

    /**
     * Loads one resource per call so loading can be spread over frames or a background thread. The
     * order is bg sprites, fg sprites, menu sprites, objs, data, then tracks. The six counts and
     * their def arrays must be set before the first call, because step 0 totals them and allocates
     * the target arrays. Example with 2 bg, 3 fg and 1 menu sprite: steps 0-1 are bg, 2-4 fg, 5
     * menu. Returns true on the step that reaches loadTotal, after the sound players are built.
     */
    public static final boolean loadNextResource() {
        // A negative loadStep skips the read but still counts up.
        if (loadStep >= 0) {
            if (loadStep == 0) {
                // loadTotal is fixed here, so counts changed after step 0 take effect only once
                // resetGame returns loadStep to 0.
                loadTotal = bgSpriteCount + fgSpriteCount + menuSpriteCount + objCount + dataCount + trackCount;
                // Each target array is allocated only when its count is positive; a zero count
                // leaves the old array in place.
                if (bgSpriteCount > 0) fonts = new Sprite[bgSpriteCount];
                if (fgSpriteCount > 0) panels = new Sprite[fgSpriteCount];
                if (menuSpriteCount > 0) icons = new Sprite[menuSpriteCount];
                if (objCount > 0) objs = new Object[objCount];
                if (dataCount > 0) dataObjs = new Object[dataCount];
                if (trackCount > 0) trackData = new Object[trackCount];
            }
            // Only the final step passes true, so the archive stream is closed once everything is
            // read.
            boolean last = loadStep == loadTotal - 1;
            // The sprite groups come first, in the order fonts, panels, icons; i is the index
            // inside the chosen group.
            if (loadStep < bgSpriteCount + fgSpriteCount + menuSpriteCount) {
                int i, defs[];
                Sprite[] group;
                if (loadStep < bgSpriteCount) {
                    i = loadStep;
                    defs = bgSpriteDefs;
                    group = fonts;
                } else if (loadStep < bgSpriteCount + fgSpriteCount) {
                    i = loadStep - bgSpriteCount;
                    defs = fgSpriteDefs;
                    group = panels;
                } else {
                    i = loadStep - bgSpriteCount - fgSpriteCount;
                    defs = menuSpriteDefs;
                    group = icons;
                }
                int j;
                // Sprite defs are stored as pairs (resource id, cache argument), hence index i*2
                // and i*2+1. A negative id leaves that slot null.
                if ((j = defs[i << 1]) >= 0) {
                    group[i] = new Sprite(loadResource(j, last), 0);
                    // Resources 2 and 3 pass true as buildCache's second argument; all others pass
                    // false.
                    if (j != 3 && j != 2)
                        group[i].buildCache(defs[(i << 1) + 1], false);
                    else
                        group[i].buildCache(defs[(i << 1) + 1], true);
                }
                // Runs after the last sprite of all three groups has been built.
                if (loadStep == bgSpriteCount + fgSpriteCount + menuSpriteCount - 1)
                    Sprite.clearAll();
            } else if (loadStep < loadTotal) {
                int k, slot, defs[];
                Object group[];
                // k counts steps past the sprites and selects objs, then dataObjs, then trackData
                // by the same subtraction scheme.
                if ((k = loadStep - bgSpriteCount - fgSpriteCount - menuSpriteCount) < objCount) {
                    slot = k;
                    defs = objDefs;
                    group = objs;
                } else if (k < objCount + dataCount) {
                    slot = k - objCount;
                    defs = dataDefs;
                    group = dataObjs;
                } else {
                    slot = k - objCount - dataCount;
                    defs = slotIds;
                    group = trackData;
                }
                // For objs, dataObjs and tracks the def is a single resource id, not a pair.
                int l = defs[slot];
                // objs slots 0, 1 and 2 are decoded here and never stored in objs. Slot 0 becomes
                // texts, slot 1 becomes shortTable, and slot 2 goes to parseDataFile.
                if (k < objCount && slot == 0) {
                    byte strings[] = loadResource(l, last);
                    // readInt gives the string count from the resource header, and every string is
                    // decoded at once.
                    int j1 = readInt(strings);
                    texts = new String[j1];
                    for (int k1 = 0; k1 < j1; k1++)
                        texts[k1] = readString(strings, k1);

                } else if (k < objCount && slot == 1) {
                    byte table[];
                    int l1 = (table = loadResource(l, last)).length;
                    // Each byte pair is a big-endian unsigned value from 0 to 65535. For example,
                    // bytes 0x01 0x2C give 300. The table has half as many entries as the file has
                    // bytes.
                    shortTable = new int[l1 >> 1];
                    for (int i2 = 0; i2 < l1; i2 += 2)
                        shortTable[i2 >> 1] = ((table[i2] & 0xff) << 8) + (table[i2 + 1] & 0xff);

                } else if (k < objCount && slot == 2) {
                    // Always passes true, so the archive is closed after the data file regardless
                    // of the step.
                    parseDataFile(loadResource(l, true));
                } else
                    group[slot] = loadResource(l, last);
            }
        }
        // Counts up even past loadTotal, so every later call returns true again.
        loadStep++;
        if (loadStep >= loadTotal) {
            // playTracks builds the players from trackData on the finishing step.
            playTracks();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws the whole loading screen for percent i: black background, a coloured band from y 70 to
     * 116 framed by two lines, the bar sprite, the percent and text 153, each only when its sprite
     * or text is loaded. Example: 47 gives bar frame 7 and the label 47%.
     */
    public static final void drawProgress(Graphics g, int i) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0);
        g.fillRect(0, 0, 128, 160);
        g.setColor(16750848);
        g.fillRect(0, 70, 128, 47);
        g.setColor(0);
        g.drawLine(0, 71, 128, 71);
        g.drawLine(0, 115, 128, 115);
        if (fonts != null) {
            if (fonts[0] != null) {
                fonts[0].drawClipped(g, 0, 64, 80, 0, 0, 0);
                // Bar frames 3..13 show the percent in tens.
                fonts[0].drawClipped(g, 3 + i / 10, 64, 80, 0, 0, 0);
            }
            if (fonts[1] != null) {
                fonts[1].setFrame(1);
                fonts[1].drawText(g, "" + i + "%", 64, 83, 17);
            }
            if (fonts[1] != null && texts != null && texts[153] != null) {
                fonts[1].setFrame(1);
                fonts[1].drawText(g, texts[153], 64, 108, 3);
            }
        }
    }

    /**
     * With no total known, the denominator is step + 4, so the bar moves without reaching 100.
     */
    public static final void drawLoading(Graphics g) {
        if (loadingActive) {
            int j;
            // Example with no total: step 6 gives 6 * 100 / 10 = 60 percent.
            if ((j = loadTotal) <= 0) j = loadStep + 4;
            int i;
            if ((i = loadStep * 100 / j) > 100)
                i = 100;
            drawProgress(g, i);
        }
    }

    /**
     * Draws the title bar and title s over panels[0]; on game screens it also leaves a 20 px block
     * on the left.
     */
    public static final void drawHeader(Graphics g, String s) {
        int i = 0;
        int j = 0;
        fonts[1].setFrame(0);
        fonts[1].setFrame(0);
        panels[0].drawClipped(g, 0, 64, 80, 0, 0, 0);
        // In-game screens (14 and up), or a pause screen (26) queued next, reserve a 20 px area on
        // the left of the header.
        if (screenStack[stackTop] >= 14 || screenStack[(stackTop + 1) % 32] == 26) {
            // i is the width of that left block and shifts everything after it.
            i = 20;
            panels[2].drawFrame(g, 2, 20, 0, 0);
        }
        g.setColor(backColor);
        // Fills the left block up to i - 1; with i 0 the width is -1 and nothing is filled.
        g.fillRect(0, 0, i - 1, 16);
        if (screenStack[stackTop] >= 14 || screenStack[stackTop] == 9 && ScreenController.subMenuActive) {
            g.drawLine(i - 1, 0, i - 1, 14);
            g.drawLine(i, 0, i, 13);
        }
        // Top band 10 px high right of the block, behind the title.
        g.fillRect(i, 0, 128 - i, 10);
        int anchor = 0;
        int k = i + 5;
        // Outside game screens the title goes at x 64 with anchor 1 instead of at i + 5 with
        // anchor 0.
        if (screenStack[stackTop] < 14 && screenStack[(stackTop + 1) % 32] != 26) {
            anchor = 1;
            k = 64;
        }
        fonts[1].drawText(g, s, k, 2, anchor);
    }

    /**
     * Draws frame i of sprite at (j, k); j1 is a mask over renderCount, so mask 4 applies the (l,
     * i1) offset on frames 4 to 7 of every 8.
     */
    public static final void drawSprite(Sprite sprite, int i, int j, int k, int l, int i1, int j1) {
        // When renderCount has any bit of j1 set, and no dialog is active, the sprite is drawn
        // offset by (l, i1).
        if ((renderCount & j1) != 0 && !dialogActive)
            sprite.drawClipped(screenGraphics, i, j + l, k + i1, 0, 0, 0);
        else
            sprite.drawClipped(screenGraphics, i, j, k, 0, 0, 0);
    }

    /**
     * Draws the hit mark (frame 1 of fonts[3]) or the miss mark (frame 0) 11 px above a per-screen
     * anchor, by default (64, 80). On a hit it adds a white box with up to two 7 px lines: the
     * speed remark and the streak count.
     */
    public static final void drawAnswerFeedback(boolean hit) {
        screenGraphics.setClip(0, 0, 128, 160);
        int i = 64;
        int j = 80;
        switch (screenStack[stackTop]) {
            case 14:
            case 15:
            case 25:
                // Screens 14, 15 and 25 move the mark down to y 127.
                j = 127;
                break;

            // Screen 17 shifts x to 94 and then falls through to share the y of screen 21.
            case 17:
                i = 94;
            case 21:
                j = 39;
                break;

            default:
                break;
        }
        if (hit) {
            fonts[3].drawClipped(screenGraphics, 1, i, j - 11, 0, 0, 0);
            int direction = streakDirection;
            int l;
            // The streak line appears only on multiples of 5.
            int showStreak = (l = streakCount) > 0 && l % 5 == 0 ? 1 : 0;
            int lines = 0;
            if (direction != 0)
                lines++;
            if (showStreak != 0)
                lines++;
            if (lines > 0) {
                screenGraphics.setColor(16777215);
                j++;
                // The box is 68 px wide starting at i - 34, so at the default x 64 it spans 30 to
                // 97; it is 7 px tall per line plus 1.
                screenGraphics.fillRect(i - 24 - 8 - 2, j, 68, lines * 7 + 1);
                screenGraphics.setColor(0);
                screenGraphics.drawRect(i - 24 - 8 - 2, j, 67, lines * 7 + 1);
                fonts[1].setFrame(1);
                j++;
                if (direction == -1) {
                    fonts[1].drawText(screenGraphics, texts[126], i, j, 17);
                    j += 7;
                } else if (direction == 1) {
                    fonts[1].drawText(screenGraphics, texts[125], i, j, 17);
                    j += 7;
                }
                if (showStreak != 0) {
                    // The streak line reads the count, a space and text 127, for example 10
                    // followed by that text.
                    String s = "" + l;
                    s = s + " ";
                    s = s + texts[127];
                    fonts[1].drawText(screenGraphics, s, i, j, 17);
                    return;
                }
            }
        } else {
            fonts[3].drawClipped(screenGraphics, 0, i, j - 11, 0, 0, 0);
        }
    }

    /**
     * Draws text 73 centred in a white box with a black border. The box size is taken from
     * Sprite.dialogHalfW and dialogHalfH after setText on fonts[2], and setPointer(-5, -5) hides
     * both soft-key labels.
     */
    public static final void drawHintDialog() {
        screenGraphics.setClip(0, 0, 128, 160);
        fonts[2].setFrame(2);
        fonts[2].setText(texts[73]);
        screenGraphics.setColor(16777215);
        screenGraphics.fillRect(64 - Sprite.dialogHalfW, 80 - Sprite.dialogHalfH, Sprite.dialogHalfW << 1, Sprite.dialogHalfH << 1);
        screenGraphics.setColor(0);
        screenGraphics.drawRect(64 - Sprite.dialogHalfW, 80 - Sprite.dialogHalfH, (Sprite.dialogHalfW << 1) - 1, (Sprite.dialogHalfH << 1) - 1);
        fonts[2].drawText(screenGraphics, texts[73], 64, 80, 3);
        setPointer(-5, -5);
    }

    /**
     * Triangle pulse: t = (ms / 8) % 128, folded into 0..64, so one cycle lasts 1024 ms. The
     * weights sum to 100 and are shifted down by 7 (a divide by 128). Blending 0xFF0000 at t = 0
     * therefore gives red 255 * 100 >> 7 = 199.
     */
    public static final int blendColor(int i, int j) {
        int i1;
        // Milliseconds shifted by 3 step t once per 8 ms; values above 64 are mirrored, so t
        // climbs for 512 ms and falls for 512 ms.
        if ((i1 = (int) ((System.currentTimeMillis() >> 3) % 128L)) > 64)
            i1 = 128 - i1;
        int k = (i & 0xff0000) >> 16;
        int l = (i & 0xff00) >> 8;
        int j1 = (i & 0xff) >> 0;
        int k1 = (j & 0xff0000) >> 16;
        int l1 = (j & 0xff00) >> 8;
        int i2 = (j & 0xff) >> 0;
        // At the peak t = 64 the weights are 36 and 64; blending 0xFF0000 with 0x0000FF gives red
        // 255 * 36 >> 7 = 71 and blue 255 * 64 >> 7 = 127.
        int j2 = k * (100 - i1) + k1 * i1 >> 7;
        int k2 = l * (100 - i1) + l1 * i1 >> 7;
        int l2 = j1 * (100 - i1) + i2 * i1 >> 7;
        return j2 << 16 | k2 << 8 | l2;
    }

    /**
     * Draws the level intro page and returns true when drawWrapped returns a positive value for
     * description page i. Example: currentLevel 1 and levelSub 2 use title texts 152 and 48,
     * subtitle 5 and description 133.
     */
    public static final boolean drawMenuPanel(int i) {
        screenGraphics.setClip(0, 0, 128, 160);
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 128, 160);
        screenGraphics.setColor(16750848);
        screenGraphics.fillRect(0, 20, 128, 119);
        screenGraphics.setColor(0);
        screenGraphics.drawLine(0, 21, 128, 21);
        screenGraphics.drawLine(0, 137, 128, 137);
        fonts[1].setFrame(0);
        drawBlinkingText(fonts[1], 64, 140, 17);
        fonts[1].setFrame(1);
        fonts[1].drawWrapped(screenGraphics, texts[152] + texts[47 + currentLevel], 64, 34, 128, 21, 0, true);
        Sprite.wrapReset = false;
        fonts[1].drawText(screenGraphics, texts[currentLevel * 3 + levelSub], 64, 48, 17);
        if (fonts[1].drawWrapped(screenGraphics, texts[128 + currentLevel * 3 + levelSub], 64, 97, 128, 70, i, true) > 0)
            return true;
        return false;
    }

    /**
     * Sets the mode and the limit in seconds and clears elapsed time; startLevel later replaces
     * timerElapsed with timerBase.
     */
    public static final void startTimer(int i, int j) {
        timerMode = i;
        timerLimit = j;
        timerElapsed = 0;
    }

    /**
     * Mode 1 counts down timerLimit seconds, with timerElapsed in ms. Warning tracks play at 15 s
     * and 5 s left. Elapsed time, and the separate timerBase, advance only while timerRunning is
     * false. Once timerBase reaches 90000 ms the stack is cleared and screen 100 queued. Returns
     * true once elapsed time passes the limit.
     */
    public static final boolean updateTimer() {
        // i is whole seconds left; integer division makes 14999 ms elapsed of a 30 s limit show
        // 16.
        int i = timerLimit - timerElapsed / 1000;
        switch (timerMode) {
            case 1:
                // These requests repeat every frame under the threshold; playTrack ignores them
                // while that track is already started.
                if (i <= 5)
                    playTrack(0);
                else if (i <= 15)
                    playTrack(1);
                if (!timerRunning) {
                    timerElapsed = (int) (timerElapsed + frameDelta);
                    // On the first counted frame, slot saveIndexA of the record is incremented.
                    if (timerBase == 0) saveRecord(saveIndexA);
                    timerBase = (int) (timerBase + frameDelta);
                    if (timerBase >= 90000) {
                        // Only the current screen is kept, screen 100 is queued behind it, and
                        // hasScreen makes render leave the current one at the end of this frame.
                        resetStack();
                        pushInput(100, false);
                        hasScreen();
                    }
                }
                // Strictly greater: with a 60 s limit the countdown ends once elapsed passes 60000
                // ms.
                if (timerElapsed > timerLimit * 1000) {
                    playTrack(2);
                    return true;
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Shows the seconds left as two digit frames, so limits must stay under 100 s. Under 15 s the
     * digits blink, hidden while bit 0x200 of elapsed ms is clear, about once a second.
     */
    public static final void drawTimer() {
        switch (timerMode) {
            case 0:
                return;

            case 1:
            case 2:
            case 3:
                // Negative remainders are shown as 0.
                int i = timerLimit - timerElapsed / 1000;
                if (i < 0) i = 0;
                boolean hidden = false;
                if (i <= 15) {
                    fonts[2].setFrame(2);
                    if ((timerElapsed & 0x200) == 0) hidden = true;
                } else {
                    fonts[2].setFrame(0);
                }
                if (!hidden) {
                    // Frames 16 to 25 are the digits; 42 s left draws frames 20 and 18.
                    fonts[2].drawClipped(screenGraphics, 16 + i / 10, 2, 7, 0, 0, 0);
                    fonts[2].drawClipped(screenGraphics, 16 + i % 10, 10, 7, 0, 0, 0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Kind 1 picks one of three texts for the current answerIndex: 107 + 3 * answerIndex + r % 3.
     * Icons: answerIndex 0 gives 1, 1 and 2 give 2, and higher values give answerIndex itself. An
     * animation already under way is not restarted; only the text and icon change.
     */
    public static final void setText(int i, String s) {
        dialogKind = i;
        dialogBlink = 0;
        Sprite.wrapReset = false;
        if (dialogKind == 1) {
            // Masking to 0..255 keeps the modulo non-negative; answerIndex 2 with a random
            // remainder of 1 picks text 107 + 6 + 1 = 114.
            int j = 107 + 3 * answerIndex + (rng.nextInt() & 0xff) % 3;
            dialogText = texts[j];
            if (answerIndex == 0)
                dialogIcon = 1;
            else if (answerIndex != 1 && answerIndex != 2)
                dialogIcon = 3 + answerIndex - 3;
            else
                dialogIcon = 2;
        } else {
            dialogText = s;
            dialogIcon = 0;
        }
        // Only a closed dialog is restarted at state 1.
        switch (dialogState) {
            case 0:
                dialogState = 1;
                break;

            default:
                break;
        }
    }

    /**
     * Closes the dialog so the next setText plays the whole opening animation again.
     */
    public static final void resetDialog() {
        dialogWidth = 32;
        dialogHeight = 37;
        dialogState = 0;
    }

    /**
     * Opening animation. State 1 halves dialogHeight 37 → 18 → 9 → 4 → 2 → 1, state 2 halves
     * dialogWidth 32 → 1 the same way, and state 3 shows the text. resetDialog restores the start
     * sizes.
     */
    public static final void tickDialog() {
        if (dialogState != 0)
            switch (dialogState) {
                case 1:
                    // The switch to the next state takes its own frame, so 37 → 1 costs five
                    // halvings plus one frame, and the whole opening takes 12 frames, about one
                    // second at the capped frame rate.
                    if (dialogHeight == 1) {
                        dialogState = 2;
                        return;
                    }
                    dialogHeight >>= 1;
                    return;

                case 2:
                    if (dialogWidth == 1) {
                        dialogState = 3;
                        return;
                    }
                    dialogWidth >>= 1;
                    break;

                default:
                    break;
            }
    }

    /**
     * The panel rises by 37 - dialogHeight pixels. The icon slides in from x = -80 + (81 - width),
     * which is -31 at width 32 and 0 at width 1.
     */
    public static final void drawDialogCounter() {
        if (dialogState == 0) return;
        if (dialogState >= 1)
            panels[1].drawClipped(screenGraphics, 1, 64, 160 - (37 - dialogHeight), 0, 0, 0);
        if (dialogState >= 2)
            fonts[5].drawClipped(screenGraphics, dialogIcon, -80 + (81 - dialogWidth), 124, 0, 0, 0);
        if (dialogState == 3) {
            fonts[1].setFrame(1);
            // The text box is 77 by 36 px anchored at (87, 142), right of the icon.
            if (fonts[1].drawWrapped(screenGraphics, dialogText, 87, 142, 77, 36, dialogBlink, true) > 0) {
                dialogBlink++;
                return;
            }
            dialogBlink = 0;
        }
    }

    /**
     * Configures handleMenuInput: i becomes menuFlags, j the item count, k the starting cursor and
     * l the mask of reachable items.
     */
    public static final void setRange(int i, int j, int k, int l) {
        menuFlags = i;
        menuCountLimit = j;
        menuCursor = k;
        menuMask = l;
    }

    /**
     * Moves menuCursor for one key press and returns true only on fire. menuFlags bit 0 wraps at
     * the ends. Bit 1 is a two-column grid: even cursors are the left column, and up or down moves
     * by two. With menuFlags 0, items whose bit is clear in menuMask are skipped. The sound
     * reports whether the cursor moved.
     */
    public static final boolean handleMenuInput() {
        if ((keysPressed | keysPressedRepeat) != 0) {
            // i keeps the old cursor so a blocked move can be undone and menuPrevCursor updated.
            int i = menuCursor;
            boolean moved = false;
            // Each direction accepts two codes. 0x4004 is the up game key (0x4000) or digit 2
            // (0x4). The masks below follow the same pattern: down 8, left 4, right 6, fire 5.
            if ((keysPressed & 0x4004) != 0) {
                moved = true;
                // Mask mode steps until an item whose bit is set; stepping below 0 restores the
                // old cursor and counts as no move, so the refusal sound plays.
                if (menuFlags == 0)
                    do {
                        // Outside the full version, moving through item 5 of the main menu (screen
                        // 5) skips it in both directions.
                        if (!AppConfig.fullVersion && menuCursor == 6 && screenStack[stackTop] == 5)
                            menuCursor--;
                        if (--menuCursor < 0) {
                            menuCursor = i;
                            moved = false;
                            break;
                        }
                    } while (((1 << menuCursor) & menuMask) == 0);
                else
                    menuCursor--;
                // Grid mode moves up by two. The exception sends a move from the last item back
                // where the cursor came from: with 5 items, down from 3 is clamped to 4, and up
                // from 4 then stops at 3 instead of 2.
                if ((menuFlags & 2) != 0 && (i != menuCountLimit - 1 || menuPrevCursor != menuCursor)) menuCursor--;
            } else if ((keysPressed & 0x20100) != 0) {
                moved = true;
                if (menuFlags == 0)
                    do {
                        if (!AppConfig.fullVersion && menuCursor == 4 && screenStack[stackTop] == 5)
                            menuCursor++;
                        if (++menuCursor >= menuCountLimit) {
                            menuCursor = i;
                            moved = false;
                            break;
                        }
                    } while (((1 << menuCursor) & menuMask) == 0);
                else
                    menuCursor++;
                // Grid mode moves down by two; going past the end is handled by the clamp below.
                if ((menuFlags & 2) != 0)
                    menuCursor++;
            } else if ((keysPressed & 0x8010) != 0) {
                moved = true;
                // Left from the left column (even cursor) only works with wrap, moving to the
                // right neighbour; otherwise nothing moves.
                if ((menuFlags & 2) != 0 && (menuCursor & 1) == 0) {
                    if ((menuFlags & 1) != 0)
                        menuCursor++;
                    else
                        moved = false;
                } else if (menuFlags == 0)
                    do {
                        if (--menuCursor < 0) {
                            menuCursor = i;
                            moved = false;
                            break;
                        }
                    } while (((1 << menuCursor) & menuMask) == 0);
                else
                    menuCursor--;
            } else if ((keysPressed & 0x10040) != 0) {
                moved = true;
                // Right from the right column wraps to the left neighbour or is refused; cursor 4
                // has no right neighbour.
                if ((menuFlags & 2) != 0) {
                    if ((menuCursor & 1) != 0) {
                        if ((menuFlags & 1) != 0)
                            menuCursor--;
                        else
                            moved = false;
                    } else if (menuCursor == 4) {
                        moved = false;
                    } else {
                        menuCursor++;
                    }
                } else if (menuFlags == 0)
                    do {
                        if (++menuCursor >= menuCountLimit) {
                            menuCursor = i;
                            moved = false;
                            break;
                        }
                    } while (((1 << menuCursor) & menuMask) == 0);
                else
                    menuCursor++;
            } else if ((keysPressed & 0x40020) != 0) {
                // Fire returns at once, before any clamp or sound.
                return true;
            }
            // Without wrap, overshoot is pulled back to the end. Overshoots to 6 or -2, two grid
            // steps past an edge, count as no move.
            if (menuCursor >= menuCountLimit) {
                if ((menuFlags & 1) != 0) {
                    menuCursor = 0;
                    moved = true;
                } else {
                    if (menuCursor == 6)
                        moved = false;
                    menuCursor = menuCountLimit - 1;
                }
            } else if (menuCursor < 0) {
                if ((menuFlags & 1) != 0) {
                    menuCursor = menuCountLimit - 1;
                    moved = true;
                } else {
                    if (menuCursor == -2)
                        moved = false;
                    menuCursor = 0;
                }
            }
            // playTrack refuses to play while subMenuActive is set, so the flag is cleared for the
            // call and restored afterwards.
            if (ScreenController.subMenuActive) {
                ScreenController.subMenuActive = false;
                if (moved)
                    playTrack(11);
                else if (touchState == 0 && keysPressedRepeat == 0)
                    playTrack(12);
                ScreenController.subMenuActive = true;
            } else if (moved) {
                playTrack(1);
            } else if (touchState == 0 && keysPressedRepeat == 0) {
                playTrack(2);
            }
            // Only an actual change updates menuPrevCursor.
            if (i != menuCursor) menuPrevCursor = i;
        }
        return false;
    }

    /**
     * Picks one of six messages at random. Case 4 falls through to the generic text in case 2 when
     * no time is saved or fewer than 2 hours have passed.
     */
    public static final String buildStatusText() {
        // 0 and 1 break out to the generic text; 3 and 4 fall back to it when their condition
        // fails.
        switch (randomInRange(0, 5)) {
            case 0:
            case 1:
                break;

            case 4:
                if (readSaveInt(448) != 0) {
                    int i;
                    // Whole hours since the saved time; more than 1 means at least 2, so a time
                    // saved 7200 s ago gives 2.
                    if ((i = ((int) (System.currentTimeMillis() / 1000L) - readSaveInt(448)) / 3600) > 1)
                        return texts[225] + i + texts[226] + texts[228];
                }

            case 2:
                return texts[randomInRange(216, 219)];

            case 3:
                // The saved month at 16 is 1-based and Calendar months are 0-based, hence the +1.
                if ((byte) currentDay == readSaveByte(17) && (byte) currentMonth + 1 == readSaveByte(16))
                    return texts[221] + readSaveString(7) + texts[223];
                // A saved day at least two days later in the same month gives the countdown form:
                // day 10 and saved day 15 show 5.
                if ((byte) currentDay + 1 < readSaveByte(17) && (byte) currentMonth + 1 == readSaveByte(16))
                    return texts[221] + readSaveString(7) + texts[222] + (readSaveByte(17) - currentDay) + texts[224];
                break;

            case 5:
                String s;
                // currentHour is 0..11 from HOUR, so AM hours before 6 and 11 PM use text 231
                // alone; other hours use 229 (AM) or 230 (PM) followed by the saved string at 7.
                if (currentAmPm == 0) {
                    s = texts[currentHour < 6 ? 231 : 229];
                    if (currentHour >= 6) s += readSaveString(7);
                } else {
                    s = texts[currentHour > 10 ? 231 : 230];
                    if (currentHour <= 10) s += readSaveString(7);
                }
                return s;

            default:
                return "";
        }
        return texts[randomInRange(216, 219)];
    }

    /**
     * Loads the tuning row for the current game screen. The row starts at 3 + shortTable[1] +
     * shortTable[2] * (screen - 14), and each row is shortTable[2] values wide. Columns 0-2 are
     * balance steps per third, 3-5 steps for the other mode, 6-7 points, and 8-11 response-time
     * ranges. Screen codes below 14 would index before the rows.
     */
    public static final void startLevel() {
        // A new level resumes from the countdown time already used, kept in timerBase.
        timerElapsed = timerBase;
        timerRunning = true;
        // Example: shortTable[1] 10, shortTable[2] 12 and screen 15 put the row at 3 + 10 + 12 =
        // 25, so rangeMin is shortTable[33].
        rangeMin = shortTable[3 + shortTable[1] + shortTable[2] * (screenStack[stackTop] - 14) + 8];
        rangeMaxLow = shortTable[3 + shortTable[1] + shortTable[2] * (screenStack[stackTop] - 14) + 9];
        rangeMinHigh = shortTable[3 + shortTable[1] + shortTable[2] * (screenStack[stackTop] - 14) + 10];
        rangeMax = shortTable[3 + shortTable[1] + shortTable[2] * (screenStack[stackTop] - 14) + 11];
        pointsBase = shortTable[3 + shortTable[1] + shortTable[2] * (screenStack[stackTop] - 14) + 6];
        pointsRange = shortTable[3 + shortTable[1] + shortTable[2] * (screenStack[stackTop] - 14) + 7];
        balanceSteps[0] = shortTable[3 + shortTable[1] + shortTable[2] * (screenStack[stackTop] - 14) + 3];
        balanceSteps[1] = shortTable[3 + shortTable[1] + shortTable[2] * (screenStack[stackTop] - 14) + 4];
        balanceSteps[2] = shortTable[3 + shortTable[1] + shortTable[2] * (screenStack[stackTop] - 14) + 5];
        // Thresholds are interpolated by balanceValue (0..99). Example: rangeMin 2000, rangeMaxLow
        // 1000 and balance 50 give 2000 + 50 * (1000 - 2000) / 100 = 1500.
        balanceMin = rangeMin + (balanceValue * (rangeMaxLow - rangeMin)) / 100;
        balanceMax = rangeMinHigh + (balanceValue * (rangeMax - rangeMinHigh)) / 100;
        balanceDelta = 0;
        balanceMark = -1;
        streakCount = 0;
        hitCount = 0;
        missCount = 0;
        totalScore = 0;
        if (gameMode == 0) {
            // In mode 0 the balance starts 5 below the saved value for this level, or at 0 when
            // saveData[436] is 0. It may move from 5 below to 20 above that start. Other modes use
            // thirds: group 1 runs 33..65 and group 2 runs 66..99.
            balanceBase = -5;
            if (saveData[436] > 0) balanceBase = (byte) (saveData[391 + saveData[436] * 5 + currentLevel] - 5);
            // Example: a saved 40 gives base 35, floor 30 and ceiling 55.
            balanceFloor = (byte) (balanceBase - 5);
            balanceCeil = (byte) (balanceBase + 20);
        } else {
            balanceBase = (byte) ((levelGroup * 100) / 3);
            balanceFloor = balanceBase;
            balanceCeil = (byte) (((levelGroup + 1) * 100) / 3 - 1);
        }
        // With no saved data the base is -5, so these clamps give base 0, floor 0 and ceiling 15.
        if (balanceBase < 0) balanceBase = 0;
        if (balanceFloor < 0) balanceFloor = 0;
        if (balanceCeil >= 100) balanceCeil = 99;
        balanceValue = balanceBase;
        // Starts in the lowest score band and gives the first question the full 3999 ms.
        answerIndex = 5;
        timeLeft = 3999;
        idleTime = 0;
        timeWarningStage = 0;
    }

    /**
     * First limits the value to the byte range used, -127..100, then to [balanceFloor,
     * balanceCeil].
     */
    public static final void setBalance(int i) {
        if (i > 100) i = 100;
        if (i < -127) i = -127;
        balanceValue = (byte) i;
        if (balanceValue < balanceFloor) {
            balanceValue = balanceFloor;
            return;
        }
        if (balanceValue > balanceCeil) balanceValue = balanceCeil;
    }

    /**
     * Applies one answer. A hit adds a positive step and a miss a negative one, chosen by the
     * current third of the balance. balanceDelta accumulates in tenths: two steps of 25 raise the
     * balance by 5. balanceMark is the time in ms since the question. A mark below balanceMin is
     * fast, and one above balanceMax is slow. Both scale the step and the score by the percentages
     * in shortTable.
     */
    public static final void stepBalance(boolean hit) {
        int j = 0;
        int delta;
        if (hit) {
            if (gameMode == 0) {
                if (balanceValue <= 33) {
                    // j is always 0, so the step is the tuning row's column 0, 1 or 2 for the
                    // third the balance is in.
                    delta = j + shortTable[3 + shortTable[1] + shortTable[2] * (screenStack[stackTop] - 14)];
                } else if (balanceValue <= 66) {
                    delta = j + shortTable[3 + shortTable[1] + shortTable[2] * (screenStack[stackTop] - 14) + 1];
                } else {
                    delta = j + shortTable[3 + shortTable[1] + shortTable[2] * (screenStack[stackTop] - 14) + 2];
                }
            } else {
                // balanceValue / 34 puts 0..33 in step 0, 34..67 in step 1 and 68..99 in step 2.
                // These bands differ slightly from the <= 33 / <= 66 split used in mode 0.
                delta = j + balanceSteps[balanceValue / 34];
            }
            int i = -1;
            int k;
            // A mark of -1, left when no question timing was started, is below any non-negative
            // balanceMin and counts as fast.
            if (balanceMark < balanceMin) {
                streakDirection = 1;
                // Example: shortTable[3] of 150 turns a step of 20 into 30.
                delta = (shortTable[3] * delta) / 100;
                k = shortTable[9];
                // With more than 15 s left a fast hit plays track 7 and a normal hit track 6; a
                // slow hit plays nothing here.
                if (timerLimit - timerElapsed / 1000 > 15) {
                    stopTrack();
                    i = 7;
                }
            } else if (balanceMark > balanceMax) {
                streakDirection = -1;
                delta = (shortTable[4] * delta) / 100;
                k = shortTable[10];
            } else {
                streakDirection = 0;
                k = 100;
                if (timerLimit - timerElapsed / 1000 > 15) i = 6;
            }
            // The hit counts toward the streak before the multiplier below is chosen, so the fifth
            // hit already gets shortTable[5]: at 120 percent a step of 30 becomes 36.
            streakCount++;
            // Streaks of 5-9, 10-14 and 15+ hits scale the step by shortTable[5], [6] and [7]
            // percent.
            if (streakCount >= 5)
                if (streakCount < 10)
                    delta = (shortTable[5] * delta) / 100;
                else if (streakCount < 15)
                    delta = (shortTable[6] * delta) / 100;
                else
                    delta = (shortTable[7] * delta) / 100;
            int i1;
            // Every fifth hit plays a streak cue: track 8 at 5, 9 at 10, 10 at 15 and beyond. This
            // happens only with more than 15 s left.
            if ((i1 = timerLimit - timerElapsed / 1000) > 15 && streakCount % 5 == 0 && timerLimit - timerElapsed / 1000 > 15)
                if (streakCount > 15)
                    i = 10;
                else
                    i = 8 + streakCount / 5 - 1;
            // The streak cue, when chosen, replaces the speed cue, so one track plays per hit.
            if (i >= 0) playTrack(i);
            hitCount++;
            // Hit score = (pointsBase + (pointsRange - pointsBase) * balance / 100) * k / 100.
            // With base 10, range 30, balance 50 and k 100 the hit scores 20. A miss subtracts the
            // unscaled amount, and the total never goes below 0.
            totalScore += (pointsBase + (pointsRange - pointsBase) * balanceValue / 100) * k / 100;
        } else {
            if (gameMode == 0) {
                if (balanceValue <= 33) {
                    delta = j - shortTable[3 + shortTable[1] + shortTable[2] * (screenStack[stackTop] - 14)];
                } else if (balanceValue <= 66) {
                    delta = j - shortTable[3 + shortTable[1] + shortTable[2] * (screenStack[stackTop] - 14) + 1];
                } else {
                    delta = j - shortTable[3 + shortTable[1] + shortTable[2] * (screenStack[stackTop] - 14) + 2];
                }
            } else {
                delta = j - balanceSteps[balanceValue / 34];
            }
            missCount++;
            streakCount = 0;
            totalScore -= pointsBase + (pointsRange - pointsBase) * balanceValue / 100;
            if (totalScore < 0) totalScore = 0;
            // Track 5 marks a miss, again only with more than 15 s left.
            if (timerLimit - timerElapsed / 1000 > 15) playTrack(5);
        }
        balanceDelta += delta;
        // Integer division truncates toward zero: balanceDelta 37 adds 3, and -15 subtracts 1.
        setBalance(balanceBase + balanceDelta / 10);
        // The fast and slow limits are recomputed for the new balance before the next question.
        balanceMin = rangeMin + (balanceValue * (rangeMaxLow - rangeMin)) / 100;
        balanceMax = rangeMinHigh + (balanceValue * (rangeMax - rangeMinHigh)) / 100;
        // The mark goes back to -1 until the next question starts timing.
        balanceMark = -1;
        answerIndex = balanceBand(totalScore);
    }

    /**
     * Score band used as answerIndex: 1000+ gives 0, then each 200 lower adds one, and under 200
     * gives 5.
     */
    public static final int balanceBand(int i) {
        if (i >= 1000) return 0;
        if (i >= 800) return 1;
        if (i >= 600) return 2;
        if (i >= 400) return 3;
        if (i >= 200) return 4;
        return 5;
    }

    /**
     * balanceMark counts up in ms only once set to 0 or more. stepBalance sets it back to -1.
     */
    public static final void updateAnimations() {
        if (balanceMark >= 0)
            balanceMark = (int) (balanceMark + frameDelta);
        // The key mapped to bit 0x2000 opens the pause screen (26) in front of the current one.
        if (pauseCount > 0 && checkTouch() && touchState == 2)
            pushScreen(26);
    }

    /**
     * Shows the level as balanceValue + 1, from 1 to 100, with text 177 placed left of the number;
     * the soft-key labels are skipped while a sub menu is active.
     */
    public static final void drawBalance() {
        fonts[1].setFrame(0);
        int i = screenGraphics.getFont().stringWidth("" + (balanceValue + 1));
        fonts[1].drawText(screenGraphics, "" + (balanceValue + 1), 127, 5, 10);
        fonts[1].drawText(screenGraphics, texts[177], 128 - i - 2, 5, 10);
        if (!ScreenController.subMenuActive)
            drawPauseIndicator();
    }

    /**
     * Mode 0 only. The balance is written to 391 + currentLevel, the first five-byte block, while
     * startLevel reads the block chosen by saveData[436].
     */
    public static final void saveLevelState() {
        if (gameMode == 0) {
            saveData[391 + currentLevel] = balanceValue;
            levelScores[currentLevel] = totalScore;
        }
    }

    /**
     * Calendar fields 5, 1, 2, 10 and 9 are DAY_OF_MONTH, YEAR, MONTH (0-based), HOUR (0..11) and
     * AM_PM.
     */
    public static final void updateDate() {
        Calendar calendar;
        currentDay = (calendar = Calendar.getInstance()).get(5);
        currentYear = calendar.get(1);
        currentMonth = calendar.get(2);
        // HOUR runs 0..11, so noon and midnight read 0; currentAmPm tells them apart.
        currentHour = calendar.get(10);
        dateText = formatDate();
        currentAmPm = calendar.get(9);
    }

    /**
     * Builds the month name from texts 75 to 86 by 0-based month, then the day and year separated
     * by a space and a comma.
     */
    public static final String formatDate() {
        String s = texts[75 + currentMonth];
        s += " ";
        s += currentDay;
        s += ", ";
        s += currentYear;
        return s;
    }

    /**
     * Sets the value that the next readDigit appends to.
     */
    public static final void setDigitFallback(int i) {
        digitValue = i;
    }

    /**
     * Appends the pressed digit to digitValue. If the result reaches the limit i, only the new
     * digit is kept: with limit 32, 3 then 5 gives 5. Returns -1 when no digit key is down.
     */
    public static final int readDigit(int i) {
        int j = 1;
        // Bit k of keysPressed is digit k, so the lowest pressed digit wins.
        for (int k = 0; k < 10; k++) {
            if ((keysPressed & j) != 0) {
                digitValue = digitValue * 10 + k;
                if (digitValue >= i) digitValue = k;
                return digitValue;
            }
            j <<= 1;
        }
        return -1;
    }

    /**
     * Clamps the date digits in screenData: month in [3][4], day in [5][6], year in [7..10]. Phase
     * under 2 fixes the month to 1..12 and then the day. Under 4 it fixes the day to the month
     * length. Otherwise it limits the year to 1901..2020 and then fixes the day.
     */
    public static final void normalizeDate(int i) {
        // j is the year, k the month and l the day, each rebuilt from single digits.
        int j = screenData[7] * 1000 + screenData[8] * 100 + screenData[9] * 10 + screenData[10];
        int k = screenData[3] * 10 + screenData[4];
        int l = screenData[5] * 10 + screenData[6];
        if (i < 2) {
            if (k > 12) {
                screenData[3] = 1;
                screenData[4] = 2;
            } else if (k <= 0) {
                screenData[3] = 0;
                screenData[4] = 1;
            }
            // After fixing the month, the day is checked against it.
            normalizeDate(2);
        } else if (i < 4) {
            if (k == 2) {
                // Gregorian leap rule: 2000 is divisible by 400 and gets 29 days, 2019 gets 28.
                int i1 = ((j % 4) == 0 && (j % 100) != 0 || (j % 400) == 0) ? 29 : 28;
                if (l > i1) {
                    l = i1;
                } else if (l <= 0) {
                    l = 1;
                }
            } else if (l > ScreenController.daysInMonth[k - 1]) {
                // daysInMonth is indexed from 0, hence k - 1; February was handled above.
                l = ScreenController.daysInMonth[k - 1];
            } else if (l <= 0) {
                l = 1;
            }
            screenData[5] = l / 10;
            screenData[6] = l % 10;
        } else {
            // Out-of-range years are replaced by the nearest limit, digit by digit.
            if (j > 2020) {
                screenData[7] = 2;
                screenData[8] = 0;
                screenData[9] = 2;
                screenData[10] = 0;
            } else if (j < 1901) {
                screenData[7] = 1;
                screenData[8] = 9;
                screenData[9] = 0;
                screenData[10] = 1;
            }
            normalizeDate(2);
        }
    }

    /**
     * Shows k + 1 percent, or 0 when k is 0 or less.
     */
    public static final void drawScoreBox(int i, int j, int k) {
        fonts[0].drawClipped(screenGraphics, 0, i, j, 0, 0, 0);
        // Uses the same bar frames as drawProgress: k 49 gives frame 3 + 5 = 8 and the label 50%.
        fonts[0].drawClipped(screenGraphics, 3 + (k + 1) / 10, i, j, 0, 0, 0);
        fonts[1].setFrame(1);
        fonts[1].drawText(screenGraphics, "" + (k > 0 ? k + 1 : 0) + "%", i, j + 3, 17);
    }

    /**
     * Fills 8 slots from i with distinct values below answerRanges[n - 3], where n =
     * screenData[10]. 12 marks an empty slot, and since the ranges top out at 12 it can never
     * clash with a value. n must be between 3 and 8. For n = 3 or 4 on low screenData[1] the
     * values are spaced into every other slot with a random shift. Otherwise all 8 slots are
     * swapped randomly.
     */
    public static final void shuffleAnswers(int[] ai, int i) {
        // These helpers share the static counters idx, tmp and rnd, so none of them may be called
        // from inside another's loop.
        for (idx = 0; idx < 8; idx++) ai[i + idx] = 12;

        for (idx = 0; idx < screenData[10]; idx++) {
            do {
                dupFlag = 0;
                // Redraws until the value is not yet in the row; every range has at least as many
                // values as pieces, so a free value exists.
                rnd = (rng.nextInt() & 0xffff) % answerRanges[screenData[10] - 3];
                for (tmp = 0; tmp < screenData[10]; tmp++)
                    if (ai[i + tmp] == rnd) dupFlag = 1;

            } while (dupFlag == 1);
            ai[i + idx] = rnd;
        }
        // Three pieces at slots 0, 1, 2 are spread to 0, 2, 4; rnd 1 then shifts them to 2, 4, 6,
        // and rnd 2 moves the middle one to give 0, 4, 6.
        if (screenData[10] == 3 && screenData[1] < 10) {
            ai[i + 4] = ai[i + 1];
            ai[i + 1] = 12;
            rnd = (rng.nextInt() & 0xffff) % 3;
            if (rnd == 1) {
                for (idx = 2; idx >= 0; idx--) {
                    ai[i + idx * 2 + rnd * 2] = ai[i + idx * 2];
                    ai[i + idx * 2] = 12;
                }
            } else if (rnd == 2) {
                ai[i + 6] = ai[i + 2];
                ai[i + 2] = 12;
            }
        } else if (screenData[10] == 4 && screenData[1] < 31) {
            // Four pieces are spread to 0, 2, 4, 6, and rnd 1 shifts them all right by one to 1,
            // 3, 5, 7.
            ai[i + 4] = ai[i + 1];
            ai[i + 1] = 12;
            ai[i + 6] = ai[i + 3];
            ai[i + 3] = 12;
            rnd = (rng.nextInt() & 0xffff) % 2;
            if (rnd != 0) {
                for (idx = 3; idx >= 0; idx--) {
                    ai[i + idx * 2 + rnd] = ai[i + idx * 2];
                    ai[i + idx * 2] = 12;
                }
            }
        } else {
            // Each slot is swapped with a random slot, so the empty markers move along with the
            // values.
            for (idx = 0; idx < 8; idx++) {
                rnd = (rng.nextInt() & 0xffff) % 8;
                tmp = ai[i + rnd];
                ai[i + rnd] = ai[i + idx];
                ai[i + idx] = tmp;
            }
        }
    }

    /**
     * Makes two scrambled copies of row i. If they come out equal, k becomes row i with one slot
     * bumped by 1. Values above 12 wrap to 0: 11 becomes 12 (empty) and 12 becomes 0.
     */
    public static final void fillAnswers(int ai[], int i, int j, int k) {
        // Both copies start from row i and get their own random swaps.
        applyMove(ai, i, j);
        applyMove(ai, i, k);
        if (sameAnswers(ai, j, k)) {
            // Row k is replaced by an unscrambled copy of row i before one slot is bumped.
            for (idx = 0; idx < 8; idx++) ai[k + idx] = ai[i + idx];

            rnd = (rng.nextInt() & 0xffff) % 8;
            ai[k + rnd]++;
            if (ai[k + rnd] > 12) ai[k + rnd] = 0;
        }
    }

    /**
     * Compares 8 slots from i and j, using the shared idx counter.
     */
    public static final boolean sameAnswers(int ai[], int i, int j) {
        for (idx = 0; idx < 8; idx++)
            if (ai[i + idx] != ai[j + idx]) return false;

        return true;
    }

    /**
     * Copies row i to row j and then swaps two distinct filled slots screenData[32] times. rnd and
     * tmp count filled slots only, with dupFlag counting from -1, so the rnd-th filled slot is
     * found. Needs screenData[10] of at least 2, or the pick of a second index never ends.
     */
    public static final void applyMove(int[] ai, int i, int j) {
        for (idx = 0; idx < 8; idx++) ai[j + idx] = ai[i + idx];

        int l = 0;
        // pairs records each chosen pair of piece ranks so no pair is picked twice, in either
        // order.
        int[] pairs = new int[screenData[32] * 2];
        while (l < screenData[32]) {
            int k = 0;
            while (k == 0) {
                k = 1;
                dupFlag = -1;
                rnd = (rng.nextInt() & 0xffff) % screenData[10];
                do tmp = (rng.nextInt() & 0xffff) % screenData[10];
                while (tmp == rnd);
                // The first pair has nothing to clash with and is taken as drawn.
                if (l == 0)
                    continue;
                // screenData[32] may not exceed the number of distinct pairs, n * (n - 1) / 2 (3
                // for n = 3), or this retry never ends.
                for (int i1 = 0; i1 < l; i1++)
                    if ((pairs[i1 * 2 + 0] == rnd || pairs[i1 * 2 + 0] == tmp) && (pairs[i1 * 2 + 1] == rnd || pairs[i1 * 2 + 1] == tmp))
                        k = 0;
            }

            pairs[l * 2 + 0] = rnd;
            pairs[l * 2 + 1] = tmp;
            l++;
            // Example: filled slots 0, 2 and 4 with rnd 1 and tmp 2 give posA 2 and posB 4.
            for (idx = 0; idx < 8; idx++)
                if (ai[j + idx] != 12) {
                    dupFlag++;
                    if (rnd == dupFlag) posA = idx;
                    if (tmp == dupFlag) posB = idx;
                }

            swapTmp = ai[j + posA];
            ai[j + posA] = ai[j + posB];
            ai[j + posB] = swapTmp;
        }
    }

    /**
     * Rotates the row by l: slot idx is drawn in column 7 - ((idx - l) mod 8), 13 px apart. The
     * row at y screenData[30] is highlighted, and empty slots are drawn as a line.
     */
    public static final void drawAnswerRow(int i, int j, int[] ai, int k, int l) {
        // The highlighted row uses frame 1 of icons[0] and a different line colour.
        if (j == screenData[30]) {
            screenGraphics.setColor(14840383);
            icons[0].setFrame(1);
        } else {
            screenGraphics.setColor(3688257);
            icons[0].setFrame(0);
        }
        // A 13 px lead line is drawn left of the first column.
        screenGraphics.drawLine(i - 13, j, i, j);
        for (idx = 7; idx >= 0; idx--) {
            // Example with l 2: slot 0 gets tmp 6 and is drawn in column 1 at i + 13, and slot 2
            // gets tmp 0 and lands in column 7 at i + 91.
            if (idx >= l)
                tmp = idx - l;
            else
                tmp = idx + (8 - l);
            // Piece values map to frames from 98 on; an empty slot draws a line across its 13 px
            // column instead.
            if (ai[k + idx] != 12)
                icons[0].drawClipped(screenGraphics, ai[k + idx] + 98, i + (7 - tmp) * 13, j, 0, 0, 0);
            else
                screenGraphics.drawLine(i + (7 - tmp) * 13, j, i + (8 - tmp) * 13 - 1, j);
        }
    }

    /**
     * Chooses the soft-key label codes read by drawPauseIndicator and clears touchState.
     */
    public static final void setPointer(int i, int j) {
        pointerX = i;
        pointerY = j;
        touchState = 0;
    }

    public static final int getTouchState() {
        return touchState;
    }

    /**
     * Codes 7 and 6 (bits 0x1000 and 0x2000) set touchState to 1 and 2. Any other frame resets it
     * to 0.
     */
    public static final boolean checkTouch() {
        if ((keysPressed | keysPressedRepeat) != 0) {
            if ((keysPressed & 0x1000) != 0) {
                touchState = 1;
                return true;
            }
            if ((keysPressed & 0x2000) != 0) {
                touchState = 2;
                return true;
            }
        }
        touchState = 0;
        return false;
    }

    /**
     * pointerX and pointerY values from -4 to -1 choose soft-key label frames 0..3, and -5 hides
     * the label.
     */
    public static final void drawPauseIndicator() {
        fonts[1].setFrame(1);
        // The right label is drawn at x 120 and the left one at x 0, both at y 152; a code of -4
        // shows frame 3.
        if (pointerX < 0 && pointerX > -5) fonts[6].drawClipped(screenGraphics, -pointerX - 1, 120, 152, 0, 0, 0);
        if (pointerY >= 0) return;
        if (pointerY > -5) fonts[6].drawClipped(screenGraphics, -pointerY - 1, 0, 152, 0, 0, 0);
    }

    /**
     * Cyclic selection over j items, starting in the middle: (5-1)/2 = 2. i is 0 for left/right
     * and 1 for up/down. Adding j before the modulo turns -1 into j-1. The sound plays only for
     * keys off the axis.
     */
    public static final boolean moveSelection(int i, int j) {
        if (menuSelection == -1) menuSelection = (j - 1) / 2;
        if ((keysPressed | keysPressedRepeat) != 0) {
            if (i == 0 && (keysPressed & 0x8010) != 0 || i == 1 && (keysPressed & 0x4004) != 0)
                menuSelection--;
            else if (i == 0 && (keysPressed & 0x10040) != 0 || i == 1 && (keysPressed & 0x20100) != 0)
                menuSelection++;
            menuSelection = (menuSelection + j) % j;
            // The sound also needs more than 15 s left, no fire key and no soft key this frame.
            if (timerLimit - timerElapsed / 1000 > 15 && (keysPressed & 0x40020) == 0 && getTouchState() == 0
                    && (i == 0 && (keysPressed & 0x8010) == 0 && (keysPressed & 0x10040) == 0
                    || i == 1 && (keysPressed & 0x4004) == 0 && (keysPressed & 0x20100) == 0))
                playTrack(12);
        }
        return false;
    }

    /**
     * Scoring happens here: the balance is stepped as a hit or a miss.
     */
    public static final boolean isMenuSelected(int i) {
        stepBalance(menuSelection == i);
        return menuSelection == i;
    }

    /**
     * Fills the rectangle and draws a border inset by one pixel; the -3 keeps that border inside
     * the fill.
     */
    public static final void drawRectButton(int i, int j, int k, int l) {
        screenGraphics.setColor(15663103);
        screenGraphics.fillRect(i, j, k, l);
        screenGraphics.setColor(3394764);
        screenGraphics.drawRect(i + 1, j + 1, k - 3, l - 3);
    }

    /**
     * timeLeft starts at 3999 ms in startLevel, so the first warning fires at once. Further
     * warnings come at 3 s and 2 s, track 4 at 1 s. At 0 it returns true and stops timerRunning.
     */
    public static final boolean updateIdleTimer() {
        timeLeft = (int) (timeLeft - frameDelta);
        // Each frame advances at most one stage, so crossing two thresholds at once plays their
        // cues on consecutive frames.
        if (timeLeft <= 4000 && timeWarningStage == 0) {
            stopTrack();
            playTrack(3);
            timeWarningStage = 1;
        } else if (timeLeft <= 3000 && timeWarningStage == 1) {
            stopTrack();
            playTrack(3);
            timeWarningStage = 2;
        } else if (timeLeft <= 2000 && timeWarningStage == 2) {
            stopTrack();
            playTrack(3);
            timeWarningStage = 3;
        } else if (timeLeft <= 1000 && timeWarningStage == 3) {
            // No stopTrack before track 4, so playTrack's priority check applies against the track
            // still playing.
            playTrack(4);
            timeWarningStage = 4;
        } else if (timeLeft <= 0) {
            timeLeft = 0;
            timeWarningStage = 0;
            timerRunning = false;
            return true;
        }
        return false;
    }

    /**
     * Holds for 1000 ms or until any key, then clears dialogActive.
     */
    public static final boolean updateTransition() {
        dialogActive = true;
        // Any key, including a held repeat, ends the hold early.
        idleTime = (int) (idleTime + frameDelta);
        if (idleTime < 1000 && (keysPressed | keysPressedRepeat) == 0) {
            return false;
        }
        idleTime = 0;
        dialogActive = false;
        return true;
    }

    /**
     * Draws a 48 by 44 box at the centre. Up to 1000 ms it shows text 71 with fonts[2]; above that
     * the whole seconds, so 2500 shows 2. Screen 23 adds text 170 at the top.
     */
    public static final void drawSubPanel(int i) {
        screenGraphics.setClip(0, 0, 128, 160);
        screenGraphics.setColor(0xffffff);
        screenGraphics.fillRect(40, 58, 48, 44);
        screenGraphics.setColor(0);
        screenGraphics.drawRect(40, 58, 47, 43);
        if (i <= 1000) {
            fonts[2].setFrame(2);
            fonts[2].drawText(screenGraphics, texts[71], 64, 80, 3);
            fonts[1].setFrame(1);
        } else {
            fonts[1].setFrame(1);
            fonts[1].drawNumber(screenGraphics, i / 1000, 64, 80, 3);
        }
        if (screenStack[stackTop] == 23) {
            fonts[1].setFrame(1);
            fonts[1].drawText(screenGraphics, texts[170], 64, 18, 1);
        }
    }

    /**
     * Advances the dialog animation; on any key it closes the dialog, hides the right label, shows
     * left label frame 0 and returns true.
     */
    public static final boolean cancelAction() {
        tickDialog();
        if ((keysPressed | keysPressedRepeat) != 0) {
            resetDialog();
            setPointer(-5, -1);
            return true;
        }
        return false;
    }

    /**
     * Mode 0 shows the level intro page by page; other modes show the hint text chosen by
     * enterScreen in a button box, and with flag false also the dialog and the blinking prompt at
     * y 123.
     */
    public static final void drawAnswerPanel(boolean flag) {
        if (gameMode == 0) {
            if (drawMenuPanel(dialogFrame)) {
                dialogFrame++;
                return;
            }
            dialogFrame = 0;
            return;
        }
        drawRectButton(8, 30, 112, 77);
        fonts[1].setFrame(1);
        Sprite.wrapReset = false;
        if (fonts[1].drawWrapped(screenGraphics, texts[dialogTextIndex], 64, 68, 105, 70, dialogFrame, true) > 0)
            dialogFrame++;
        else
            dialogFrame = 0;
        if (!flag) {
            drawDialogCounter();
            fonts[1].setFrame(1);
            drawBlinkingText(fonts[1], 64, 123, 33);
        }
    }

    /**
     * Sequential reader. Every read advances the static dataOffset, which is never reset here, so
     * it must be 0 before the call. The fixed-size blocks read first (9, 30 and 21 bytes, then 47
     * and 7 shorts) are read only to move past them. After headerBytes come 124 rows, each
     * prefixed by a one-byte length. A length byte is signed, so a row longer than 127 bytes
     * cannot be expressed.
     */
    public static final void parseDataFile(byte data[]) {
        readBytes(data, 9);
        readBytes(data, 30);
        readBytes(data, 21);
        readShorts(data, 47);
        readShorts(data, 7);
        headerBytes = readBytes(data, 20);
        levelRows = new byte[124][];
        for (int i = 0; i < 124; i++) {
            // The length byte is read and dataOffset advanced before readBytes copies the row.
            byte rowLength = data[dataOffset++];
            levelRows[i] = readBytes(data, rowLength);
        }
        readBytes(data, 8);
        // levelShorts are big-endian signed values from readShort.
        levelShorts = readShorts(data, 20);
    }

    /**
     * Copies count bytes at dataOffset and moves past them; System.arraycopy throws if the data
     * runs out.
     */
    public static final byte[] readBytes(byte[] data, int count) {
        byte[] bytes = new byte[count];
        System.arraycopy(data, dataOffset, bytes, 0, count);
        dataOffset += count;
        return bytes;
    }

    /**
     * Reads count big-endian shorts and advances dataOffset by twice that; 47 shorts move it by 94
     * bytes.
     */
    public static final short[] readShorts(byte[] data, int count) {
        short[] shorts = new short[count];
        for (int j = 0; j < count; j++)
            shorts[j] = readShort(data, j * 2 + dataOffset);

        dataOffset += count * 2;
        return shorts;
    }

    /**
     * Big-endian and signed. The save data helpers below use little-endian order instead.
     */
    public static final short readShort(byte[] data, int offset) {
        // Example: bytes 0xFF 0xFE give -2.
        return (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
    }

    /**
     * When saveData[443] is 1 the next screen is i and no hint is prepared. Otherwise a hint text
     * is chosen among the even indices 236..280.
     */
    public static final void enterScreen(int i, int j) {
        if (saveData[443] == 1) {
            nextState = i;
            setPointer(-5, -1);
            return;
        }
        nextState = j;
        dialogTextIndex = 236 + (randomInRange(0, 22) << 1);
        dialogFrame = 0;
        // Modes other than 0 also open the dialog with text 220; setPointer(-5, -5) hides both
        // labels.
        if (gameMode != 0) setText(0, texts[220]);
        setPointer(-5, -5);
    }

    /**
     * Draws screenData[53] pieces, each taking a 3-bit field of screenData[46] at shift i - 3*j.
     * With i = 6, piece 0 uses bits 6..8, piece 1 bits 3..5 and piece 2 bits 0..2.
     */
    public static final void drawLives(int i) {
        for (int j = 0; j < screenData[53]; j++) {
            // With screenData[54] as x and [55] as y, three pieces sit in a triangle: piece 0 at
            // (x - 7, y - 22), pieces 1 and 2 at x - 14 and x on row y - 11. Two pieces sit side
            // by side at x - 14 and x, both on y - 11.
            if (j == 0 && screenData[53] != 2)
                screenData[51] = screenData[54] - 7;
            else if (screenData[53] - j == 1)
                screenData[51] = screenData[54];
            else
                screenData[51] = screenData[54] - 14;
            if (j == 0 && screenData[53] == 3)
                screenData[52] = screenData[55] - 22;
            else
                screenData[52] = screenData[55] - 11;
            // The 3-bit field picks screenData[11 + field], and screenData[1] * 4 shifts to
            // another set of frames; field 2 reads screenData[13].
            icons[0].drawClipped(screenGraphics, screenData[12 + (screenData[46] >> (i - 3 * j) & 7) - 1] + screenData[1] * 4, screenData[51], screenData[52], 0, 0, 0);
        }
    }

    /**
     * Both ends are inclusive: (216, 219) returns one of 216..219. Masking the sign bit keeps the
     * modulo non-negative.
     */
    public static final int randomInRange(int i, int j) {
        return (rng.nextInt() & 0x7fffffff) % (j - i + 1) + i;
    }

    /**
     * Always clears bytes 21..487 and writes 585 at offset 441. With resetProfile set it also
     * resets the fields at 7..18. These are the 6-byte string at 7, the short 1900 at 14, the
     * value 1 at 16 and 17, and the bytes at 13 and 18.
     */
    public static final void initSaveData(boolean resetProfile) {
        if (resetProfile) {
            writeSaveByte(18, 1);
            writeSaveString(7, "");
            writeSaveByte(13, 2);
            writeSaveShort(14, 1900);
            writeSaveByte(16, 1);
            writeSaveByte(17, 1);
        }
        for (int i = 21; i < 488; i++)
            saveData[i] = 0;

        writeSaveShort(441, 585);
    }

    /**
     * Stores the low 8 bits of j.
     */
    public static final void writeSaveByte(int i, int j) {
        saveData[i] = (byte) j;
    }

    /**
     * Returns the stored byte as a signed value.
     */
    public static final byte readSaveByte(int i) {
        return saveData[i];
    }

    /**
     * Little-endian: 1900 is stored as 0x6C, 0x07.
     */
    public static final void writeSaveShort(int i, int j) {
        saveData[i] = (byte) (j & 0xff);
        saveData[i + 1] = (byte) ((j >> 8) & 0xff);
    }

    /**
     * The result is signed, so values above 32767 come back negative.
     */
    public static final short readSaveShort(int i) {
        return (short) ((saveData[i] & 0xff) + ((saveData[i + 1] & 0xff) << 8));
    }

    /**
     * Little-endian 32-bit value. Offset 448 holds a time in whole seconds, compared in
     * buildStatusText against currentTimeMillis()/1000.
     */
    public static final int readSaveInt(int i) {
        // Example: bytes 0x10, 0x0E, 0, 0 give 3600.
        return (saveData[i] & 0xff) + ((saveData[i + 1] & 0xff) << 8) + ((saveData[i + 2] & 0xff) << 16) + ((saveData[i + 3] & 0xff) << 24);
    }

    /**
     * A fixed field of 6 bytes, each character stored as code - 32. Shorter strings are padded
     * with 0, and longer ones are cut to 6 characters. A space also encodes as 0, so
     * readSaveString stops at the first space.
     */
    public static final void writeSaveString(int i, String s) {
        // Example: "AB" is stored as 33, 34 and four zeros.
        for (int j = 0; j < 6; j++) {
            if (j >= s.length())
                writeSaveByte(i, 0);
            else
                writeSaveByte(i, s.charAt(j) - 32);
            i++;
        }
    }

    /**
     * Stops at the first 0 byte or after 6 bytes, adding 32 back to each byte.
     */
    public static final String readSaveString(int i) {
        String s = "";
        for (int j = 0; j < 6 && readSaveByte(i) != 0; j++) {
            // Each byte comes back as byte + 32, so 33 reads as 'A'.
            s = s + (char) (readSaveByte(i) + 32);
            i++;
        }
        return s;
    }

    public static final boolean toggleFlag(boolean flag) {
        if (!flag)
            return false;
        else
            return true;
    }

    /**
     * Reads one byte of the persistent record, which is record id 1. twoIndex (lastPlayed) and
     * oneIndex (raw) return the stored byte. Every other slot returns saveDefault minus the stored
     * count. Example: saveDefault 3 and a stored 1 give 2. With no record yet, the counter slots
     * give saveDefault and the raw slots 0. Any exception gives 0.
     */
    public static final byte loadSaveByte(int i) {
        try {
            RecordStore recordstore;
            // Opening with create true makes an empty store on the first call instead of failing.
            if ((recordstore = RecordStore.openRecordStore("/brainDemo217.sav", true)).getNumRecords() <= 0) {
                recordstore.closeRecordStore();
                if (i != ScreenController.twoIndex && i != ScreenController.oneIndex)
                    return saveDefault;
                return 0;
            }
            byte[] abyte0 = recordstore.getRecord(1);
            // The store is closed before the byte is read from the returned copy.
            recordstore.closeRecordStore();
            if (i == ScreenController.twoIndex || i == ScreenController.oneIndex)
                return abyte0[i];
            else
                return (byte) (saveDefault - abyte0[i]);
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * Creates the record on first use, sized by ScreenController.threeIndex; i must be below that
     * size. twoIndex stores lastPlayed + 1, and every other slot is incremented as a byte,
     * so it wraps from 127 to -128. Exceptions are swallowed, so a failed write leaves the old
     * record.
     */
    public static final void saveRecord(int i) {
        try {
            RecordStore recordstore;
            if ((recordstore = RecordStore.openRecordStore("/brainDemo217.sav", true)).getNumRecords() <= 0) {
                // A new record is all zeros except slot i.
                byte[] abyte0 = new byte[ScreenController.threeIndex];
                if (i == ScreenController.twoIndex)
                    abyte0[i] = (byte) (lastPlayed + 1);
                else
                    abyte0[i] = 1;
                recordstore.addRecord(abyte0, 0, abyte0.length);
            } else {
                byte[] abyte1 = recordstore.getRecord(1);
                if (i == ScreenController.twoIndex)
                    abyte1[i] = (byte) (lastPlayed + 1);
                else
                    abyte1[i]++;
                // The whole record is rewritten with the one changed byte.
                recordstore.setRecord(1, abyte1, 0, abyte1.length);
            }
            recordstore.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    /**
     * Builds and realizes one player per loaded track, then drops trackData to free the raw bytes.
     * An exception stops the loop, so later players stay null.
     */
    static final void playTracks() {
        loadingSounds = true;
        // While a sound thread holds soundDisabled, it returns with loadingSounds still true, so
        // the next playTrack builds the players.
        if (soundDisabled) return;
        // Old players are released before the new array replaces them.
        releasePlayers();
        players = new Player[trackCount];
        try {
            for (int j = 0; j < trackCount; j++) {
                byte sample[];
                // "RIFF" header marks a WAV sample
                if ((sample = (byte[]) trackData[j])[0] == 82 && sample[1] == 73 && sample[2] == 70 && sample[3] == 70)
                    players[j] = Manager.createPlayer(new ByteArrayInputStream(sample), "audio/x-wav");
                else
                    players[j] = Manager.createPlayer(new ByteArrayInputStream(sample), "audio/midi");
                // Each player is realized here; playTrack then only prefetches and starts it.
                players[j].realize();
            }

        } catch (Exception exception) {
        }
        loadingSounds = false;
        // trackData is dropped even when the loop failed part way.
        trackData = null;
        System.gc();
    }

    static final void pauseTrack() {
        if (soundDisabled) return;
        // Only a started player is paused. trackPaused then lets resumeTrack restart the same
        // track.
        if (soundEnabled && currentTrack >= 0 && players[currentTrack] != null && players[currentTrack].getState() == 400)
            try {
                players[currentTrack].stop();
                trackPaused = true;
            } catch (Exception exception) {
            }
    }

    static final void resumeTrack() {
        if (soundDisabled) return;
        // Only a track paused by pauseTrack is restarted, and only when its player still exists.
        if (trackPaused && soundEnabled && currentTrack >= 0 && players[currentTrack] != null)
            try {
                players[currentTrack].start();
                trackPaused = false;
            } catch (Exception exception) {
            }
    }

    /**
     * Plays track i unless sound is off, a sub menu is active, or the player is missing or already
     * started (state 400 is Player.STARTED). While a track is playing, a request with lower
     * slotValues is ignored. The prefetch and start run on a new thread, and each is stopped if
     * it takes over 700 ms.
     */
    static final void playTrack(int i) {
        if (i < 0 || !soundEnabled || ScreenController.subMenuActive || soundDisabled) return;
        // Players are built lazily here if playTracks left loadingSounds set.
        if (loadingSounds) playTracks();
        // Priority check: if the playing track has slotValues 5, a request with value 4 is
        // dropped, and one with 5 or more replaces it.
        if (currentTrack >= 0 && players[currentTrack].getState() == 400 && slotValues[i] < slotValues[currentTrack])
            return;
        // A missing player, or a requested player that is already started, ends the call.
        if (players[i] == null || players[i].getState() == 400) return;
        // The previous track is stopped or released before the new one starts.
        if (currentTrack >= 0) stopTrack();
        currentTrack = i;
        try {
            // A 10 ms pause before the thread; an interrupt here skips starting it.
            Thread.sleep(10);
            (new Thread() {
                public final void run() {
                    try {
                        long l = System.currentTimeMillis();
                        // soundDisabled doubles as a busy flag while the thread runs, so every
                        // other sound call returns early until it is cleared.
                        GloftBR.setTrackLoaded(true);
                        GloftBR.getPlayers()[GloftBR.getCurrentTrack()].prefetch();
                        // A prefetch over 700 ms abandons the start.
                        if ((System.currentTimeMillis() - l) > 700) {
                            GloftBR.setTrackLoaded(false);
                            return;
                        }
                        long l1 = System.currentTimeMillis();
                        GloftBR.getPlayers()[GloftBR.getCurrentTrack()].start();
                        // A start over 700 ms is followed by stop.
                        if ((System.currentTimeMillis() - l1) > 700)
                            GloftBR.getPlayers()[GloftBR.getCurrentTrack()].stop();
                        GloftBR.setTrackLoaded(false);
                    } catch (Exception exception) {
                        GloftBR.setTrackLoaded(false);
                    }
                }
            }).start();

        } catch (Exception exception) {
        }
    }

    /**
     * Stops a started player (400) and releases a prefetched one (300 is Player.PREFETCHED).
     * Exceptions are ignored.
     */
    static final void stopTrack() {
        if (soundDisabled) return;
        try {
            if (players[currentTrack] == null || currentTrack < 0) return;
            if (players[currentTrack].getState() == 400) players[currentTrack].stop();
            // A player left prefetched, for example after the 700 ms prefetch limit, is
            // deallocated.
            if (players[currentTrack].getState() == 300) players[currentTrack].deallocate();
        } catch (Exception exception) {
        }
    }

    /**
     * Each call has its own try, so a failing stop or deallocate still lets close and the null
     * assignment run.
     */
    static final void releasePlayers() {
        // currentTrack is cleared even when soundDisabled makes the rest return.
        currentTrack = -1;
        if (soundDisabled) return;
        if (players == null) return;
        for (int i = 0; i < players.length; i++) {
            try {
                players[i].stop();
                players[i].deallocate();
            } catch (Exception exception) {
            }
            try {
                players[i].deallocate();
            } catch (Exception exception) {
            }
            try {
                players[i].close();
            } catch (Exception exception) {
            }
            // The slot is nulled whatever the calls above threw.
            players[i] = null;
        }

        players = null;
        System.gc();
    }

    /**
     * Drops the array without stopping or closing players; run calls it on the way out.
     */
    static final void clearPlayers() {
        players = null;
    }

    /**
     * Queues the boot screen (101) behind the 1 and 0 entries. toggleFlag returns its argument
     * unchanged, so initSaveData(true) always runs here.
     */
    public static final void initGame() {
        gameMode = -1;
        levelSub = -1;
        levelGroup = -1;
        currentLevel = 5;
        ScreenController.previousScreen = 5;
        stackTop = 0;
        stackBottom = 0;
        stackCount = 0;
        redrawRequested = false;
        enterPending = true;
        screenStack = new int[32];
        // -1 marks an empty slot.
        for (int i = 0; i < 32; i++) screenStack[i] = -1;
        // frameTime is seeded so the first frameDelta in run is measured from here.
        frameTime = System.currentTimeMillis();
        renderCount = 0;
        lastPlayed = 0;
        lastPlayed = 0;
        if (!toggleFlag(false)) initSaveData(true);
        // The ring then holds 1, 0, 101, so the first frames run code 1 (unloadLevel), then code 0
        // (loadLevel), then the boot screen.
        pushInput(101, true);
    }

    /**
     * keysPressed holds the keys pressed this frame. While a key stays down (lastKeyCode is not
     * -1), keysPressedRepeat is set from the fifth held frame onward, about 415 ms at the capped
     * frame rate.
     */
    public static final void recordKey(int i) {
        keysPressed = i;
        if (lastKeyCode != -1) {
            keyRepeatCount++;
            // keyRepeatCount reaches 5 on the fifth held frame, the first frame reported as a
            // repeat.
            if (keyRepeatCount > 4) {
                keysPressedRepeat = lastKeyCode;
                return;
            }
            keysPressedRepeat = 0;
        } else {
            keyRepeatCount = 0;
            keysPressedRepeat = 0;
        }
    }

    /**
     * Appends a screen code at the tail of the 32-slot ring. Codes 0 and 1 are special. Any other
     * code pushed with withLoading set queues 1, then 0, then the code. Returns false when the
     * ring is full; one slot is always kept empty, so it holds at most 31 entries.
     */
    public static final boolean pushInput(int i, boolean withLoading) {
        if (i != 0 && i != 1)
            if (withLoading) {
                // The loading pair is queued with withLoading true, but codes 0 and 1 skip the
                // recursion.
                if (!pushInput(1, true))
                    return false;
                if (!pushInput(0, true))
                    return false;
            }
        // Full when the slot after stackBottom is stackTop.
        if (((stackBottom + 1) & 0x1f) == stackTop)
            return false;
        screenStack[stackBottom] = i;
        // Masking with 0x1f wraps 31 back to 0.
        stackBottom = ++stackBottom & 0x1f;
        stackCount++;
        return true;
    }

    /**
     * Puts a screen in the slot just before the current one and sets popPending. render then steps
     * stackTop back onto it, so it runs next and the interrupted screen stays queued behind it.
     */
    public static final boolean pushScreen(int i) {
        if (((stackBottom + 1) & 0x1f) == stackTop)
            return false;
        popPending = true;
        // The slot before stackTop is overwritten; stackBottom does not move, so the queue after
        // the current screen is untouched.
        screenStack[(stackTop + 32 - 1) % 32] = i;
        stackCount++;
        return true;
    }

    /**
     * Requests leaving the current screen like hasScreen, but render then blanks the old slot and
     * skips the next entry phase.
     */
    public static final void markRedraw() {
        redrawRequested = true;
        keepScreen = true;
    }

    /**
     * Drops everything queued after the current screen.
     */
    public static final void resetStack() {
        // stackBottom one past stackTop leaves only the current screen.
        stackBottom = (stackTop + 1) % 32;
        stackCount = 1;
    }

    /**
     * Looks ahead past the current screen for the next real screen code, skipping the 0 and 1
     * entries. Returns -1 when none is queued.
     */
    public static final int nextInput() {
        if (stackTop != stackBottom) {
            // Scans from the slot after stackTop up to stackBottom, wrapping at 32.
            for (int i = stackTop + 1 & 0x1f; i != stackBottom; i = i + 1 & 0x1f)
                if (screenStack[i] != 0 && screenStack[i] != 1)
                    return screenStack[i];
        }
        return -1;
    }

    /**
     * Requests that render finish the current screen and move on, but only if another entry is
     * queued.
     */
    public static final boolean hasScreen() {
        if (stackTop != stackBottom) {
            redrawRequested = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dispatches phase i to the handler of the current screen. render sends 0 on entry, 1 and 2
     * every frame, and 3 before leaving; showNotify sends 6. Codes with no handler, and unknown
     * codes, do nothing.
     */
    public static final void runScreen(int i) {
        // Codes 0 and 1 are the loading pair that pushInput queues before a screen.
        if (screenStack[stackTop] == 0)
            ScreenController.loadLevel(i);
        else if (screenStack[stackTop] == 1)
            ScreenController.unloadLevel(i);
        else if (screenStack[stackTop] == 2)
            ScreenController.showConfirmDialog(i);
        else if (screenStack[stackTop] == 3)
            ScreenController.showIntroAnimation(i);
        else if (screenStack[stackTop] == 4)
            ScreenController.showSplashScreen(i);
        else if (screenStack[stackTop] == 5)
            ScreenController.handleMainMenu(i);
        else if (screenStack[stackTop] == 26)
            ScreenController.showOptionsMenu(i);
        else if (screenStack[stackTop] == 6)
            ScreenController.showModeSelect(i);
        else if (screenStack[stackTop] == 7)
            return;
        else if (screenStack[stackTop] == 10)
            ScreenController.showVersionScreen(i);
        else if (screenStack[stackTop] == 11)
            ScreenController.showDetailsScreen(i);
        else if (screenStack[stackTop] == 12)
            return;
        else if (screenStack[stackTop] == 13)
            return;
        else if (screenStack[stackTop] == 19)
            return;
        else if (screenStack[stackTop] == 16)
            MenuScreen.samePrintGame(i);
        else if (screenStack[stackTop] == 24)
            return;
        else if (screenStack[stackTop] == 22)
            return;
        else if (screenStack[stackTop] == 18)
            MenuScreen.largestGame(i);
        else if (screenStack[stackTop] == 14)
            MenuScreen.balanceGame(i);
        else if (screenStack[stackTop] == 23)
            return;
        else if (screenStack[stackTop] == 25)
            return;
        else if (screenStack[stackTop] == 15)
            MenuScreen.missingNumberGame(i);
        else if (screenStack[stackTop] == 20)
            return;
        else if (screenStack[stackTop] == 17)
            MenuScreen.quickSumsGame(i);
        else if (screenStack[stackTop] == 21)
            return;
        else if (screenStack[stackTop] == 9)
            ScreenController.showPickerScreen(i);
        else if (screenStack[stackTop] == 8)
            ScreenController.showBestScores(i);
        else if (screenStack[stackTop] == 27)
            ScreenController.showConfirmOverlay(i);
        else if (screenStack[stackTop] == 30)
            ScreenController.showTextInput(i);
        else if (screenStack[stackTop] == 50)
            ScreenController.showTimedMessage(i);
        else if (screenStack[stackTop] == 51)
            ScreenController.showPromoScreen(i);
        else if (screenStack[stackTop] == 100)
            ScreenController.showExitScreen(i);
        else if (screenStack[stackTop] == 101)
            ScreenController.showBootScreen(i);
    }

    /**
     * One frame of the screen machine. Key state is latched first, then the entry phase runs if
     * pending, then phases 1 and 2. A pushScreen made during those phases takes effect before the
     * leave check.
     */
    public static final void render(Graphics graphics) {
        if (screenController == null) screenController = new ScreenController();
        if (gameScreens == null) gameScreens = new MenuScreen();
        // While hidden nothing runs; showNotify later clears any keys gathered meanwhile.
        if ((gameFlags & 2) != 0) return;
        screenGraphics = graphics;
        // The background art is a blank placeholder, so the frame starts black and nothing of
        // the frame before shows through.
        graphics.setClip(0, 0, 500, 500);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 500, 500);
        // Keys pressed since the last frame become this frame's keysPressed; release bits are
        // cleared without being read here.
        recordKey(keysDownFrame);
        keysUpFrame = 0;
        keysDownFrame = 0;
        if (enterPending) {
            // Phase 0 runs only on the first frame of a screen, before its first phases 1 and 2.
            runScreen(0);
            Sprite.wrapReset = false;
            enterPending = false;
        }
        runScreen(1);
        runScreen(2);
        if (popPending) {
            popPending = false;
            // Stepping back lands on the slot pushScreen wrote, and that screen gets its entry
            // phase next frame.
            stackTop = (stackTop + 32 - 1) % 32;
            enterPending = true;
        }
        if (redrawRequested) {
            // Phase 3 lets the screen finish before stackTop moves.
            runScreen(3);
            redrawRequested = false;
            if (!keepScreen) {
                enterPending = true;
            } else {
                // With markRedraw, the finished slot is blanked to -1 and enterPending is not set,
                // so the next screen gets no entry phase.
                screenStack[stackTop] = 0xffffffff;
            }
            keepScreen = false;
            // stackTop advances only if something is queued; otherwise the current screen keeps
            // running.
            if (stackTop != stackBottom) {
                stackTop = (stackTop + 1) % 32;
                stackCount--;
            }
        }
        renderCount++;
    }

    public static final void drawBlinkingText(Sprite sprite, int i, int j, int k) {
        // Text 151 is visible from 401 to 799 ms of every 800 ms cycle.
        if (System.currentTimeMillis() % 800L > 400L)
            sprite.drawText(screenGraphics, texts[151], i, j, k);
    }

    public GloftBR() {
        // false means key events still reach keyPressed and keyReleased.
        super(false);
        setFullScreenMode(true);
        // Config is loaded before initGame and before any screen runs.
        AppConfig.load();
        initGame();
        // startupDone is true when loadSaveByte returns non-zero for slot saveIndexB.
        ScreenController.startupDone = loadSaveByte(saveIndexB) != 0;
        System.gc();
    }

    /**
     * The anchor bits match Graphics HCENTER (1), RIGHT (8), VCENTER (2) and BOTTOM (32). They are
     * applied by hand, so the image is drawn top-left. A load failure clears the cached image so
     * the next call tries again.
     */
    static final void drawLockIcon(Graphics g, int i, int j, int k) {
        try {
            if (lockImage == null) lockImage = Image.createImage("/lock.png");
            // Example: a 20 px wide image with anchor 1 is drawn from i - 10.
            if ((k & 1) != 0) i -= lockImage.getWidth() >> 1;
            if ((k & 8) != 0) i -= lockImage.getWidth();
            if ((k & 2) != 0) j -= lockImage.getHeight() >> 1;
            if ((k & 0x20) != 0) j -= lockImage.getHeight();
            if (lockImage != null) g.drawImage(lockImage, i, j, 0);
        } catch (Exception exception) {
            lockImage = null;
        }
    }

    /**
     * If gameFlags bit 1 is already set when run starts, this thread only drains loadNextResource
     * and exits. Otherwise it becomes the frame loop. Clearing bit 1 ends the loop, after which
     * the players are dropped, the display cleared, exitUrlKey opened and the app destroyed.
     */
    public final void run() {
        // Runs before the loop, so ownedCount is set before the first frame.
        ownedCount = loadSaveByte(ScreenController.zeroIndex);
        if (ownedCount < 0) ownedCount = 0;
        try {
            // Each field holds an attribute name and is replaced by that attribute's value.
            ScreenController.fullVersionUrlKey = GloftBRBO.app.getAppProperty(ScreenController.fullVersionUrlKey);
            ScreenController.emotionUrlKey = GloftBRBO.app.getAppProperty(ScreenController.emotionUrlKey);
        } catch (Exception exception) {
        }
        // Bit 0 set means a frame loop already runs, so this thread only loads.
        if ((gameFlags & 1) != 0) {
            while (loadTotal >= 0 && loadStep < loadTotal) {
                loadNextResource();
                Thread.yield();
            }
            return;
        }
        // Setting bit 0 first makes any later thread started on this canvas take the loading
        // branch.
        for (gameFlags |= 1; (gameFlags & 1) != 0; ) {
            lastFrameTime = frameTime;
            frameTime = System.currentTimeMillis();
            // Gaps over 300 ms, or a clock that went backwards, count as 100 ms, so timers do not
            // jump after a pause.
            if ((frameDelta = frameTime - lastFrameTime) > 300L || frameDelta < 0L)
                frameDelta = 100L;
            // While hidden, frames still advance the clock but nothing is rendered or flushed.
            if ((gameFlags & 2) == 0) {
                render(getGraphics());
                flushGraphics();
            }
            try {
                Thread.yield();
                // Caps the loop at about 12 frames per second: a 50 ms frame sleeps 33 ms.
                if (frameDelta < 83L && frameDelta >= 0L)
                    Thread.sleep(83L - frameDelta);
                Thread.yield();
            } catch (Exception exception) {
                System.out.println("cGame: run: Thread Sleep Exception");
            }
        }

        clearPlayers();
        Display.getDisplay(GloftBRBO.app).setCurrent(null);
        GloftBRBO.openUrl(ScreenController.exitUrlKey);
        GloftBRBO.app.destroyApp(true);
    }

    public final void showNotify() {
        // Clears the hidden bit so render draws again.
        gameFlags &= ~2;
        // Key state from before hiding is cleared so it cannot act on return.
        if ((keysDownFrame | keysUpFrame | lastKeyCode | keyRepeatCount | keysPressed | keysPressedRepeat) != 0) {
            keysPressedRepeat = 0;
            keysPressed = 0;
            keyRepeatCount = 0;
            lastKeyCode = 0;
            keysUpFrame = 0;
            keysDownFrame = 0;
        }
        // Music resumes only on screens 4..11 and 30, or on screen 27 over one of those.
        if (screenStack[stackTop] >= 4 && screenStack[stackTop] <= 11 || screenStack[stackTop] == 27 && screenStack[(stackTop + 1) % 32] >= 4 && screenStack[(stackTop + 1) % 32] <= 11 || screenStack[stackTop] == 30) resumeTrack();
        // Phase 6 tells the current screen it is visible again.
        runScreen(6);
    }

    public final void hideNotify() {
        // Hiding during play (screens 14..25) with pauseCount over 1 opens the pause screen (26).
        if (screenStack[stackTop] >= 14 && screenStack[stackTop] <= 25 && pauseCount > 1) pushScreen(26);
        // Menu-area screens pause their music so showNotify can resume it; every other screen
        // stops it.
        if (screenStack[stackTop] >= 4 && screenStack[stackTop] <= 11 || screenStack[stackTop] == 27 && screenStack[(stackTop + 1) % 32] >= 4 && screenStack[(stackTop + 1) % 32] <= 11 || screenStack[stackTop] == 30) pauseTrack();
        else stopTrack();
        // Bit 1 makes render skip frames until showNotify.
        gameFlags |= 2;
        // Returning to the pause screen starts at item 0 unless the screen before it is 27.
        if (screenStack[stackTop] == 26 && screenStack[(stackTop + 32 - 1) % 32] != 27) menuCursor = 0;
        if (screenStack[stackTop] == 50 && screenData != null) GloftBR.screenData[0] = 0;
    }

    /**
     * ORs the key bit into this frame's set and remembers it for repeat counting.
     */
    protected final void keyPressed(int i) {
        int j = keyCode(i);
        keysDownFrame |= j;
        lastKeyCode = j;
    }

    /**
     * ORs the bit into the release set and ends repeat counting.
     */
    protected final void keyReleased(int i) {
        int j = keyCode(i);
        keysUpFrame |= j;
        lastKeyCode = -1;
    }

    /**
     * Maps device key codes to bits. Negative codes are folded to positive first. Digits 0-9 take
     * bits 0..9, so readDigit can test them in order.
     */
    protected final int keyCode(int i) {
        if (i < 0)
            i = -i;
        // Codes 1 to 4 become the up, down, left and right bits that handleMenuInput pairs with
        // digits 2, 8, 4 and 6; 5 and 20 share the fire bit, and 6 and 7 are the soft-key bits.
        switch (i) {
            case 1:
                return 0x00004000;

            case 2:
                return 0x00020000;

            case 3:
                return 0x00008000;

            case 4:
                return 0x00010000;

            case 5:
            case 20:
                return 0x00040000;

            case 6:
                return 0x00002000;

            case 7:
                return 0x00001000;

            case 8:
                return 0x00080000;

            case 35: // '#'
                return 0x00000400;

            case 42: // '*'
                return 0x00000800;

            case 48: // '0'
                return 0x00000001;

            case 49: // '1'
                return 0x00000002;

            case 50: // '2'
                return 0x00000004;

            case 51: // '3'
                return 0x00000008;

            case 52: // '4'
                return 0x00000010;

            case 53: // '5'
                return 0x00000020;

            case 54: // '6'
                return 0x00000040;

            case 55: // '7'
                return 0x00000080;

            case 56: // '8'
                return 0x00000100;

            case 57: // '9'
                return 0x00000200;
        }
        // Unmapped keys give 0, so they set no bit.
        return 0;
    }

    /**
     * Closes and drops the cached stream and resets the position, so the next loadResource reopens
     * its file.
     */
    public static final void closeResource() {
        try {
            resourceStream.close();
        } catch (Exception exception) {
        }
        resourceStream = null;
        resourceOffset = 0;
    }

    /**
     * String resource layout. Byte 0 is the integer width w, bytes 1..w hold the string count, and
     * an offset table of w-byte big-endian entries starts at byte 3. The text pool follows the
     * table, and each string ends in a 0 byte. Example with w = 2 and count 3: the table fills
     * bytes 3..8, the pool starts at 3 + 3*2 = 9, and an entry of 0 points at byte 9. Each byte
     * becomes one char directly, with no character-set decoding. With null data the already loaded
     * texts entry is returned.
     */
    public static final String readString(byte[] data, int index) {
        if (data == null) return texts[index];
        int width = data[0];
        int offset = 0;
        // offset is the string count, the same field readInt reads; it sizes the offset table.
        for (int i = 0; i < width; i++) offset = (offset << 8) + (data[i + 1] & 0xff);
        int start = 0;
        // The index-th table entry, read as a w-byte big-endian value.
        for (int i = 0; i < width; i++) start = (start << 8) + (data[i + 3 + index * width] & 0xff);
        start += offset * width + 3;
        int end = start;
        while (data[end] != 0) end++;
        String str = null;
        try {
            char[] s = new char[end - start];
            for (int i = 0; i < end - start; i++) s[i] = (char) data[start + i];
            str = new String(s);
        } catch (Exception exception) {
        }
        return str;
    }

    /**
     * Reads the w-byte big-endian count that follows the width byte. readString uses the same
     * field as its pool offset.
     */
    public static final int readInt(byte[] data) {
        // Example: width 2 and bytes 0x01 0x2C give 300.
        int width = data[0];
        int out = 0;
        for (int i = 0; i < width; i++) out = (out << 8) + (data[i + 1] & 0xff);
        return out;
    }

    /**
     * Returns one resource from a packed archive. resourceGroup picks the archive group,
     * spriteFileName the file, and spriteFileOffset and spriteFileSize the byte range inside it.
     * The whole file is read into memory and wrapped in a ByteArrayInputStream, so skipping to a
     * resource works on memory. When last is true the archive stream is closed after the read.
     * Returns null if the read fails or the requested offset is behind resourceOffset.
     */
    public static final byte[] loadResource(int id, boolean last) {
        // archive file index holding this resource
        int group = resourceGroup(id);

        // offset and size of the resource in the archive
        int offset = spriteFileOffset(id);
        int size = spriteFileSize(id);

        // The cached stream belongs to a single archive group. Asking for a resource in another
        // group closes it, so the next read opens the new file.
        if (currentGroup != group) {
            if (resourceStream != null) closeResource();
            currentGroup = group;
        }
        if (resourceStream == null) {
            try {
                // The file is looked up at the classpath root by its name.
                resourceStream = GloftBRBO.app.getClass().getResourceAsStream("/" + spriteFileName(id));
                byte[] buf = new byte[resourceStream.available()];
                new DataInputStream(resourceStream).readFully(buf);
                resourceStream.close();
                System.gc();
                // From here on, skip and read work on the in-memory copy.
                resourceStream = new ByteArrayInputStream(buf);
                System.gc();

            } catch (Exception exception) {
            }
            // A fresh stream starts at position 0, so resourceOffset is reset to match it.
            resourceStream.mark(0);
            resourceOffset = 0;
        }
        // skip forward to the resource and read it
        int skip = 0;
        // The skip is counted from resourceOffset, the position after the previous read. A
        // negative skip means the resource lies behind the current position; nothing is read and
        // the method falls through to return null.
        if ((skip = offset - resourceOffset) >= 0) {
            try {
                // Skipping on a ByteArrayInputStream moves within memory.
                resourceStream.skip(skip);
                byte[] spr = new byte[size];
                // A single read is enough, since ByteArrayInputStream returns every remaining byte
                // requested.
                resourceStream.read(spr, 0, size);
                if (last)
                    closeResource();
                else
                    resourceOffset += skip + size;
                resourceStream = null;
                return spr;

            } catch (Exception exception) {

            }
        }
        System.out.println("OFFSET IS NEGATIVE!!!!!!!!!!!!");
        return null;
    }

    /**
     * Sets soundDisabled, the sound thread's busy flag, and returns the new value.
     */
    static final boolean setTrackLoaded(boolean b) {
        return GloftBR.soundDisabled = b;
    }

    /**
     * Read by the sound thread each time it needs the player array.
     */
    static final Player[] getPlayers() {
        return players;
    }

    /**
     * The sound thread reads currentTrack when it runs, not when it was created.
     */
    static final int getCurrentTrack() {
        return currentTrack;
    }
}
