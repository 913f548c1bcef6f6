/*
 * Drives the menu screens through Host, which opens a screen, feeds key codes, steps frames and
 * runs until a given screen shows, then reads the static state on GloftBR and ScreenController
 * back. Host.boot runs once per class, so all tests share that state. The reset before each test
 * puts back the fields the menus change most, while save data and the screen stack carry over
 * unless a test sets them itself. Locked screens are reached by setting nextState or calling
 * Host.open directly.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menu jobs, with keys fed to the screen machine and the state read back. */
public class MenuTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.boot();
    }

    /**
     * Sound on, bit 0 of gameFlags set, no exit URL chosen and previous screen 5, the main menu,
     * are the starting values the assertions rely on; without them a test that turns sound off or
     * ends the run would change the next test's outcome.
     */
    @Before
    public void reset() {
        GloftBR.soundEnabled = true;
        GloftBR.gameFlags |= 1;
        ScreenController.exitUrlKey = "";
        ScreenController.previousScreen = 5;
    }

    @Test
    public void soundQuestionSecondLineTurnsSoundOffFirstKeepsIt() {
        // Both runs wait the same 42 frames on screen 50 before keying; there -2 moves to the
        // second line and -5 confirms it.
        Host.open(2);
        Host.runTo(50);
        Host.frames(42);
        Host.press(-2);
        Host.press(-5);
        Host.runTo(4);
        assertFalse(GloftBR.soundEnabled);
        // Sound is restored by hand, since reset runs only between tests.
        GloftBR.soundEnabled = true;
        Host.open(2);
        Host.runTo(50);
        Host.frames(42);
        Host.press(-5);
        Host.runTo(4);
        assertTrue(GloftBR.soundEnabled);
    }

    @Test
    public void firstRunAsksNameGenderAndAValidBirthday() {
        // With fresh save data and firstRun set, opening screen 5 leads to the profile entry at
        // screen 30 instead of the menu.
        GloftBR.initSaveData(true);
        GloftBR.firstRun = true;
        GloftBR.saveData[443] = 0;
        Host.open(5);
        Host.runTo(30);
        // an empty name cannot be confirmed
        Host.press(-6);
        assertEquals(1, GloftBR.nextState);
        // The exact press counts decide the letters read back from save string 7, so any change to
        // the name editor's keys shifts this sequence.
        for (int i = 0; i < 8; i++) Host.press(-5);
        for (int i = 0; i < 4; i++) Host.press(-2);
        Host.press(-5);
        Host.frame();
        assertEquals("AAAAAA", GloftBR.readSaveString(7));
        Host.frame();
        Host.press(-5);
        Host.frame();
        // month 02, then day 3 makes 31, which February 1980 cuts to 29
        Host.press('0');
        Host.press('2');
        Host.press('3');
        // Month digits sit in screenData[3] and [4], day in [5] and [6], year in [7] to [10]; 1980
        // is divisible by 4, so February keeps a 29th.
        assertEquals(29, GloftBR.screenData[5] * 10 + GloftBR.screenData[6]);
        Host.press(-6);
        Host.runTo(5);
        // Confirming stores month and day as save bytes 16 and 17 and the year as the short at 14,
        // then returns to screen 5.
        assertEquals(2, GloftBR.readSaveByte(16));
        assertEquals(29, GloftBR.readSaveByte(17));
        assertEquals(1980, GloftBR.readSaveShort(14));
        Host.frame();
        assertEquals(8, GloftBR.nextState);
        Host.press(-5);
        Host.frame();
        assertEquals(1, GloftBR.nextState);
    }

    @Test
    public void dateDigitsStayValid() {
        // A fresh 13-slot array keeps normalizeDate away from whatever screen last filled
        // screenData; the test sets and reads slots 3 to 10.
        GloftBR.screenData = new int[13];
        int[] d = GloftBR.screenData;
        // 13/40/2050: month to 12, year to 2020, day to 31
        d[3] = 1; d[4] = 3; d[5] = 4; d[6] = 0; d[7] = 2; d[8] = 0; d[9] = 5; d[10] = 0;
        // The assertions check whole fields after each call, not just the digit passed: from
        // 13/40/2050 the month becomes 12, the year 2020, and day 40 is cut to December's 31.
        GloftBR.normalizeDate(0);
        assertEquals(12, d[3] * 10 + d[4]);
        GloftBR.normalizeDate(7);
        assertEquals(2020, d[7] * 1000 + d[8] * 100 + d[9] * 10 + d[10]);
        assertEquals(31, d[5] * 10 + d[6]);
        // 00/00/1800: month to 1, day to 1, year to 1901; 29/2/1900 is no leap day
        d[3] = 0; d[4] = 0; d[5] = 0; d[6] = 0; d[7] = 1; d[8] = 8; d[9] = 0; d[10] = 0;
        // Zero month and day rise to 1, and year 1800 is raised to 1901.
        GloftBR.normalizeDate(1);
        GloftBR.normalizeDate(4);
        assertEquals(1, d[3] * 10 + d[4]);
        assertEquals(1, d[5] * 10 + d[6]);
        assertEquals(1901, d[7] * 1000 + d[8] * 100 + d[9] * 10 + d[10]);
        d[3] = 0; d[4] = 2; d[5] = 2; d[6] = 9; d[7] = 1; d[8] = 9; d[9] = 0; d[10] = 0;
        // 1900 is divisible by 100 but not by 400, so under the Gregorian rule February has 28
        // days and day 29 drops to 28.
        GloftBR.normalizeDate(2);
        assertEquals(28, d[5] * 10 + d[6]);
    }

    @Test
    public void mainMenuSkipsThePromoRowAndLockedRowsDoNothing() {
        // Row 5 is the promo row: from 4, -2 jumps straight to 6 and -1 returns to 4.
        Host.mainMenu();
        Host.choose(4);
        Host.press(-2);
        assertEquals(6, GloftBR.menuCursor);
        Host.press(-1);
        assertEquals(4, GloftBR.menuCursor);
        // the locked rows 2, 3 and 4 leave the menu where it is
        for (int row = 2; row <= 4; row++) {
            Host.choose(row);
            Host.frame();
            assertEquals(5, Host.screen());
            assertEquals(1, GloftBR.nextState);
        }
        // the window of two scrolling rows follows the cursor
        Host.choose(8);
        // Row 8 is the lower of the two visible rows, so the window's first row in screenData[0]
        // becomes 7.
        assertEquals(7, GloftBR.screenData[0]);
    }

    @Test
    public void greetingsNameThePlayerFromTheSavedName() {
        // The name and birthday are written straight into save data; the saved month is one above
        // currentMonth.
        GloftBR.writeSaveString(7, "ANNA");
        // a birthday today and a morning hour: the birthday and morning greetings name the player
        GloftBR.writeSaveByte(16, GloftBR.currentMonth + 1);
        GloftBR.writeSaveByte(17, GloftBR.currentDay);
        GloftBR.currentAmPm = 0;
        GloftBR.currentHour = 8;
        String seen = "";
        // The texts of 300 calls are joined, so each assertion passes if its greeting appears in
        // any of them, and the joined text is the failure message.
        for (int i = 0; i < 300; i++) seen += GloftBR.buildStatusText() + "\n";
        assertTrue(seen, seen.indexOf(GloftBR.texts[221] + "ANNA" + GloftBR.texts[223]) >= 0);
        assertTrue(seen, seen.indexOf(GloftBR.texts[229] + "ANNA") >= 0);
    }

    @Test
    public void buyEndsTheRunAndOpensTheFullVersionUrl() {
        // the boot ended with Buy on the main menu
        assertTrue(Host.screensSeen, Host.screensSeen.endsWith("30 5 "));
        // Nothing is pressed here: the checks read what the boot's final Buy left behind, so this
        // test depends on how Host.boot ends.
        assertEquals("http://localhost/fullversion", ScreenController.fullVersionUrlKey);
        assertEquals("http://localhost/fullversion", Host.openedUrl);
        assertNull(GloftBRBO.gameScreen);
    }

    @Test
    public void exitScreenKeysChooseTheirUrls() {
        Host.mainMenu();
        Host.choose(9);
        assertEquals(27, Host.screen());
        Host.press(-6);
        Host.runTo(100);
        // -7 ends the run with no URL, -6 picks the emotion URL and -5 the full-version URL while
        // also clearing bit 0; bit 0 is set again before each key so every key starts from a
        // running loop.
        Host.press(-7);
        assertEquals(0, GloftBR.gameFlags & 1);
        assertEquals("", ScreenController.exitUrlKey);
        GloftBR.gameFlags |= 1;
        Host.press(-6);
        assertEquals(ScreenController.emotionUrlKey, ScreenController.exitUrlKey);
        GloftBR.gameFlags |= 1;
        Host.press(-5);
        assertEquals(0, GloftBR.gameFlags & 1);
        assertEquals(ScreenController.fullVersionUrlKey, ScreenController.exitUrlKey);
    }

    @Test
    public void playCountsOncePerRunAndEndsAtNoneLeft() throws Exception {
        // Deleting the demo record store makes loadSaveByte fall back to the starting count of 3;
        // deleteRecordStore throws when the store is absent, and that is ignored.
        try {
            RecordStore.deleteRecordStore("/brainDemo217.sav");
        } catch (Exception e) {
        }
        GloftBR.ownedCount = GloftBR.loadSaveByte(ScreenController.zeroIndex);
        assertEquals(3, GloftBR.ownedCount);
        GloftBR.timerBase = 0;
        GloftBR.saveData[443] = 1;
        Host.mainMenu();
        // The menu's first text is texts[282] followed by the remaining count.
        assertEquals(GloftBR.texts[282] + 3, GloftBR.screenTexts[0]);
        Host.choose(1);
        Host.runTo(14);
        // Sixty frames on screen 14 are enough for the play to be counted, dropping the stored
        // byte from 3 to 2; reopening 14 directly does not count it again.
        Host.frames(60);
        assertEquals(2, GloftBR.loadSaveByte(ScreenController.zeroIndex));
        Host.open(14);
        Host.frames(60);
        assertEquals(2, GloftBR.loadSaveByte(ScreenController.zeroIndex));
        // With no plays left, Play leads to screen 100 instead of the game.
        GloftBR.ownedCount = 0;
        Host.mainMenu();
        Host.choose(1);
        Host.frame();
        assertEquals(100, Host.screen());
    }

    @Test
    public void levelListOffersOnlyUnlockedSubLevels() {
        // behind the locked row 2: the level list is opened by its state
        Host.mainMenu();
        // Setting nextState 2 on the menu moves it to 3, the level list.
        GloftBR.nextState = 2;
        Host.frame();
        assertEquals(3, GloftBR.nextState);
        Host.press(-5);
        Host.frame();
        assertEquals(5, GloftBR.nextState);
        assertEquals(GloftBR.texts[201], GloftBR.screenTexts[5]);
        // sub levels 1 and 2 are locked: the cursor stays on 0
        Host.press(-2);
        assertEquals(0, GloftBR.menuCursor);
        Host.press(-5);
        Host.frame();
        Host.press(-5);
        Host.runTo(14);
        assertEquals(0, GloftBR.levelGroup);
        // the random pick lands on an unlocked sub level
        for (int i = 0; i < 20; i++) {
            Host.mainMenu();
            GloftBR.nextState = 2;
            Host.frame();
            Host.choose(4);
            assertEquals(6, GloftBR.nextState);
            assertTrue((GloftBR.readSaveShort(441) >> GloftBR.currentLevel * 3 & 1 << GloftBR.levelSub) != 0);
        }
    }

    @Test
    public void optionsOverlayResumesHelpsAndGoesBackToTheMenu() {
        // The question's screenData array is kept so the resume can be shown to reuse it rather
        // than build a new one.
        GameTest.trial();
        GameTest.start(14);
        GameTest.toQuestion();
        int[] question = GloftBR.screenData;
        // -6 during a question opens overlay 26: row 5 opens help 9 as a sub menu whose -7 returns
        // to the overlay, row 0 resumes the same question awaiting an answer, row 4 turns sound
        // off, and row 3 goes to exit screen 27, whose -6 leads back to screen 5.
        Host.press(-6);
        assertEquals(26, Host.screen());
        Host.choose(5);
        assertEquals(9, Host.screen());
        assertTrue(ScreenController.subMenuActive);
        Host.press(-7);
        assertEquals(26, Host.screen());
        Host.choose(0);
        Host.frame();
        assertEquals(14, Host.screen());
        assertSame(question, GloftBR.screenData);
        assertEquals(MenuScreen.ANSWER, GloftBR.nextState);
        Host.press(-6);
        Host.choose(4);
        assertFalse(GloftBR.soundEnabled);
        Host.choose(3);
        assertEquals(27, Host.screen());
        Host.press(-6);
        Host.runTo(5);
        assertEquals(5, Host.screen());
    }

    @Test
    public void settingsToggleSoundAndEditOneProfileField() {
        Host.mainMenu();
        // Row 6 opens settings 11, and after a frame -5 on its first line turns sound off.
        Host.choose(6);
        assertEquals(11, Host.screen());
        Host.frame();
        Host.press(-5);
        assertFalse(GloftBR.soundEnabled);
        // back from a single-field edit the main menu reopens settings on the profile view
        GloftBR.pendingResult = 2;
        Host.open(5);
        Host.frames(3);
        assertEquals(11, Host.screen());
        assertEquals(3, GloftBR.nextState);
        // Row 1 of the profile view opens field editing at screen 30; -4 then -5 store 1 in save
        // byte 13 and return to settings in state 3.
        Host.choose(1);
        Host.runTo(30);
        Host.frame();
        Host.press(-4);
        Host.press(-5);
        Host.runTo(11);
        assertEquals(1, GloftBR.readSaveByte(13));
        Host.frame();
        assertEquals(3, GloftBR.nextState);
    }

    @Test
    public void versionScreenShowsTheJadVersion() {
        Host.mainMenu();
        Host.choose(7);
        Host.runTo(10);
        // The label keeps its trailing '|', the character wrapped text breaks lines at.
        assertEquals("Version 1.0.0|", GloftBR.screenTexts[0]);
        Host.press(-7);
        Host.frame();
        assertEquals(5, Host.screen());
    }

    @Test
    public void helpBrowsesLevelsAndGamesWithTheirDescriptions() {
        Host.mainMenu();
        Host.choose(8);
        Host.runTo(9);
        // After -4, -2, -4 both the level in pickerState[0] and the game in pickerState[1] are 1.
        Host.press(-4);
        Host.press(-2);
        Host.press(-4);
        assertEquals(1, ScreenController.pickerState[0]);
        assertEquals(1, ScreenController.pickerState[1]);
        // level 1, game 1 is game 4, the largest, with description 128 + 4
        assertEquals(GloftBR.texts[132], ScreenController.menuOptions[16 + 3 * 1 + 1]);
        Host.press(-7);
        Host.frame();
        assertEquals(5, Host.screen());
    }

    @Test
    public void hidingTheAppPausesAGameButNotTheMenu() {
        Host.mainMenu();
        // hideNotify and showNotify are the Canvas visibility callbacks; on the menu they change
        // nothing, while in a game the screen stays 14 until shown again and then the options
        // overlay 26 opens.
        Host.canvas.hideNotify();
        Host.canvas.showNotify();
        Host.frame();
        assertEquals(5, Host.screen());
        GameTest.trial();
        GameTest.start(14);
        GameTest.toQuestion();
        Host.canvas.hideNotify();
        Host.frame();
        assertEquals(14, Host.screen());
        Host.canvas.showNotify();
        Host.frame();
        assertEquals(26, Host.screen());
    }

    @Test
    public void theScreenRingHoldsThirtyOneEntries() {
        Host.mainMenu();
        // The main menu already fills one ring slot, so counting starts at 1; pushInput returns
        // false once all 31 slots are filled, pushScreen is refused too, and resetStack empties
        // the ring.
        int queued = 1;
        while (GloftBR.pushInput(7, false)) queued++;
        assertEquals(31, queued);
        assertFalse(GloftBR.pushScreen(26));
        GloftBR.resetStack();
        assertTrue(GloftBR.pushInput(7, false));
    }
}
