/*
 * Tests the five question games against the emulated game that Host boots once. Each test starts
 * from trial()'s level and clock, opens a game through start, steps it with Host's frames and
 * keys, and checks the state, balance, score and screenData slots the games share. toQuestion and
 * answer drive the QUESTION, ANSWER, FEEDBACK cycle, relying on update changing state only on the
 * following frame.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
    @BeforeClass
    public static void boot() throws Exception {
        // Boots only on the first call, so all tests share one emulated game and its statics.
        Host.boot();
    }

    @Before
    public void play() {
        trial();
    }

    /** Play's setup (main-menu row 1) for level 0, hints off, with a fresh trial clock. */
    static void trial() {
        GloftBR.gameMode = 0;
        GloftBR.currentLevel = 0;
        GloftBR.levelSub = 0;
        GloftBR.saveData[443] = 1;
        // as the main menu leaves it, so the game's panels are loaded
        ScreenController.previousScreen = 5;
        GloftBR.timerBase = 0;
        GloftBR.startTimer(1, 90);
    }

    static void start(int screen) {
        // Screen 17 gives level 1 sub 0 and 18 level 1 sub 1, as the game headers list.
        GloftBR.currentLevel = (screen - 14) / 3;
        GloftBR.levelSub = (screen - 14) % 3;
        Host.open(screen);
        GloftBR.pushInput(5, true);
    }

    static void toQuestion() {
        // Runs until update has built a question; the extra frame lets pauseCount reach ANSWER
        // too, so keys are read and the question is drawn.
        for (int i = 0; i < 100 && GloftBR.nextState != MenuScreen.ANSWER; i++) Host.frame();
        Host.frame();
    }

    static void answer(boolean right) {
        int want = GloftBR.screenData[MenuScreen.CORRECT];
        // (want + 1) % 3 always differs from want, so this choice is wrong.
        if (!right) want = (want + 1) % 3;
        // the balance answers with left and right, starting in the middle
        while (GloftBR.menuSelection < want) Host.press(-4);
        while (GloftBR.menuSelection > want) Host.press(-3);
        Host.press(-5);
    }

    @Test
    public void balanceGameScoresRightAndWrongAnswers() {
        start(14);
        assertEquals(MenuScreen.COUNTDOWN, GloftBR.nextState);
        toQuestion();
        int base = GloftBR.balanceValue;
        int row = 3 + GloftBR.shortTable[1];
        // a fast hit: the first-third step, scaled by the fast percentage
        int delta = GloftBR.shortTable[3] * GloftBR.shortTable[row] / 100;
        answer(true);
        assertEquals(1, GloftBR.hitCount);
        // A hit moves the balance by delta / 10 with integer division.
        assertEquals(base + delta / 10, GloftBR.balanceValue);
        int score = GloftBR.pointsBase * GloftBR.shortTable[9] / 100;
        assertEquals(score, GloftBR.totalScore);
        assertEquals(MenuScreen.FEEDBACK, GloftBR.nextState);
        toQuestion();
        int value = GloftBR.balanceValue;
        answer(false);
        assertEquals(1, GloftBR.missCount);
        // The miss is measured from base: shortTable[row] is taken off delta before the division
        // by 10.
        assertEquals(base + (delta - GloftBR.shortTable[row]) / 10, GloftBR.balanceValue);
        // The penalty grows with the balance before the miss, and the score stops at 0. Example:
        // pointsBase 10, pointsRange 30 and value 50 cost 20.
        assertEquals(Math.max(0, score - (GloftBR.pointsBase + (GloftBR.pointsRange - GloftBR.pointsBase) * value / 100)), GloftBR.totalScore);
    }

    @Test
    public void hintsOnShowTheIntroUntilAKey() {
        GloftBR.saveData[443] = 0;
        start(17);
        assertEquals(MenuScreen.INTRO, GloftBR.nextState);
        Host.frames(5);
        assertEquals(MenuScreen.INTRO, GloftBR.nextState);
        Host.press(-5);
        assertEquals(MenuScreen.COUNTDOWN, GloftBR.nextState);
    }

    @Test
    public void countdownEndsAfterFourSecondsAndStartsTheClock() {
        start(14);
        // 38 frames of 100 ms keep the countdown and three more end it, so it lasts about four
        // seconds.
        Host.frames(38);
        assertEquals(MenuScreen.COUNTDOWN, GloftBR.nextState);
        assertTrue(GloftBR.timerRunning);
        Host.frames(3);
        assertEquals(MenuScreen.ANSWER, GloftBR.nextState);
        assertFalse(GloftBR.timerRunning);
    }

    @Test
    public void timeUpSavesTheBalanceAndLeavesTheScreen() {
        GloftBR.startTimer(1, 3);
        start(18);
        toQuestion();
        // -1 marks the slot, so the next assert proves the time-up path wrote it.
        GloftBR.saveData[392] = -1;
        Host.frames(40);
        // level 1's balance is kept at 391 + 1
        assertEquals(GloftBR.balanceValue, GloftBR.saveData[392]);
        assertTrue(Host.screen() != 18);
    }

    @Test
    public void trialTimeQueuesTheExitScreen() {
        start(15);
        toQuestion();
        // Moves timerBase near the end of trial()'s clock, so the limit passes within three frames
        // and screen 100 is on top.
        GloftBR.timerBase = 89950;
        Host.frames(3);
        assertEquals(100, Host.screen());
    }

    @Test
    public void eachGameMarksTheRightChoice() {
        for (int screen = 14; screen <= 18; screen++) {
            start(screen);
            toQuestion();
            int[] d = GloftBR.screenData;
            int correct = d[MenuScreen.CORRECT];
            int chosen = d[MenuScreen.CHOICES + correct];
            if (screen == 14) {
                int left = 0, right = 0;
                // Slot 8 holds the pan count; the right weights start at slot 5, and their
                // reversed order leaves the sum the same.
                for (int j = 0; j < d[8]; j++) { left += d[2 + j]; right += d[5 + j]; }
                assertEquals(left > right ? 0 : left == right ? 1 : 2, correct);
            } else if (screen == 15) {
                assertEquals(d[2 + d[6]], chosen);
                // Equal neighbouring differences show a constant step.
                assertEquals(d[3] - d[2], d[5] - d[4]);
            } else if (screen == 16) {
                assertTrue(GloftBR.sameAnswers(d, 20, 20) && !GloftBR.sameAnswers(d, 20, 36));
            } else if (screen == 17) {
                assertEquals(d[4] == 0 ? d[2] + d[3] : d[2] - d[3], chosen);
            } else {
                // The correct choice must be no smaller than any of the three.
                for (int j = 0; j < 3; j++) assertTrue(chosen >= d[MenuScreen.CHOICES + j]);
            }
        }
    }

    @Test
    public void printCopiesSwapNoPairOfPiecesTwice() {
        // eight pieces and three swaps, as levelTable's last rows; the third draw repeats the first
        final int[] draws = {0, 1, 2, 3, 0, 1, 4, 5};
        java.util.Random saved = GloftBR.rng;
        // Only nextInt() is scripted, replaying the draws in order and wrapping after eight.
        GloftBR.rng = new java.util.Random() {
            int n;

            public int nextInt() {
                return draws[n++ % draws.length];
            }
        };
        int[] d = GloftBR.screenData;
        d[10] = 8;
        d[32] = 3;
        for (int j = 0; j < 8; j++) d[12 + j] = j;
        GloftBR.applyMove(d, 12, 20);
        // rng is restored before the asserts, so a failing check does not leave the script for
        // later tests.
        GloftBR.rng = saved;
        int[] copy = new int[8];
        System.arraycopy(d, 20, copy, 0, 8);
        // Pairs 0-1, 2-3 and 4-5 are swapped once each; the repeated 0, 1 draw does not undo the
        // first swap.
        assertArrayEquals(new int[]{1, 0, 3, 2, 5, 4, 6, 7}, copy);
    }
}
