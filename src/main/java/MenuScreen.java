/**
 * The game screens 14 to 18, one handler each, taking the same phases as the ScreenController
 * screens (0 enter, 1 update, 2 draw, 3 leave, 6 shown again). They share one flow: the intro
 * or hint, the countdown, then questions until the timer runs out. Each handler adds only its
 * own question, with the answer rule kept in screenData[CORRECT], and its own drawing. The art
 * is a blank placeholder, so the games draw with the font and with rectangles and lines.
 */
public final class MenuScreen {

    /**
     * States kept in GloftBR.nextState. updateAnimations opens the options overlay only from the
     * countdown on (pauseCount over 0), and hideNotify only while a question is up (over 1).
     */
    public static final int INTRO = 0;
    /**
     * Entered when the intro is dismissed and held until updateIdleTimer reports the countdown
     * done; drawBegin shows the countdown panel instead of a question here.
     */
    public static final int COUNTDOWN = 1;
    /**
     * Lasts a single update: it resets the selection, passes straight to ANSWER and returns true,
     * so the handler builds its question in that same frame.
     */
    public static final int QUESTION = 2;
    public static final int ANSWER = 3;
    /**
     * drawEnd overlays the right or wrong feedback, and when updateTransition finishes the flow
     * returns to QUESTION, so states 2 to 4 repeat until updateTimer ends the game.
     */
    public static final int FEEDBACK = 4;

    /**
     * screenData slots of the flow. The helpers read 1, 10 and 30 to 32, and the print rows of
     * screen 16 lie at 12, 20 and 36.
     */
    public static final int STARTED = 0;
    /**
     * First slot of each game's own numbers. The balance keeps left weights at 2 to 4, right
     * weights at 5 to 7 and their count at 8; the sequence keeps four terms at 2 to 5 and the
     * hidden index at 6; the sums keep the larger, the smaller and the operator at 2 to 4.
     */
    public static final int TERMS = 2;
    public static final int CHOICES = 46;
    /**
     * Index 0 to 2 that update compares with menuSelection on confirm; for the balance it names
     * the heavier side, for the print game the position of the matching copy.
     */
    public static final int CORRECT = 44;
    /**
     * 1 when the confirmed selection matched CORRECT, else 0; drawEnd reads it to pick the
     * feedback.
     */
    public static final int HIT = 45;

    // 14, level 0 sub 0: which pan of the balance is heavier
    public static final void balanceGame(int phase) {
        if (update(phase, 0, 3)) {
            // Weights per pan grow with the balance: 33 gives 1, 34 gives 2, 68 gives 3.
            int count = 1 + GloftBR.balanceValue / 34;
            int left = 0;
            int right = 0;
            // Random weights would give a level balance only when the sums happen to agree; same
            // forces that case.
            boolean same = GloftBR.randomInRange(0, 2) == 0;
            for (int j = 0; j < count; j++) {
                GloftBR.screenData[TERMS + j] = GloftBR.randomInRange(1, 9);
                // A balanced question puts the left weights on the right pan in reverse order.
                GloftBR.screenData[TERMS + 3 + count - 1 - j] = same ? GloftBR.screenData[TERMS + j] : GloftBR.randomInRange(1, 9);
                // With count 2 the right weights land in slots 6 then 5, so the drawing reads
                // slots 5 and 6 in order; the sums ignore the order.
                left += GloftBR.screenData[TERMS + j];
                right += GloftBR.screenData[TERMS + 3 + count - 1 - j];
            }
            GloftBR.screenData[TERMS + 6] = count;
            // Example: left 3 + 5 = 8 and right 2 + 6 = 8 give 1, the level picture; a heavier
            // left gives 0.
            GloftBR.screenData[CORRECT] = left > right ? 0 : left == right ? 1 : 2;
        }
        if (drawBegin(phase)) {
            int count = GloftBR.screenData[TERMS + 6];
            GloftBR.screenGraphics.setColor(0);
            GloftBR.screenGraphics.drawLine(12, 52, 116, 52);
            GloftBR.screenGraphics.drawLine(64, 52, 64, 90);
            GloftBR.screenGraphics.drawLine(54, 90, 74, 90);
            for (int j = 0; j < count; j++) {
                drawCell(12 + j * 14, 56, 13, "" + GloftBR.screenData[TERMS + j], false);
                // Right-pan cells are packed against x 116, so with count 2 they start at 89 and
                // 103.
                drawCell(116 - (count - j) * 14 + 1, 56, 13, "" + GloftBR.screenData[TERMS + 3 + j], false);
            }
            // The choices show the beam falling to the left, level, and falling to the right.
            for (int j = 0; j < 3; j++) {
                drawCell(8 + j * 40, 96, 32, "", j == GloftBR.menuSelection);
                GloftBR.screenGraphics.setColor(0);
                // j 0 draws from (14, 106) up to (34, 100), j 1 a level line at 103, and j 2 the
                // mirror of j 0.
                GloftBR.screenGraphics.drawLine(14 + j * 40, 103 + (1 - j) * 3, 34 + j * 40, 103 - (1 - j) * 3);
            }
            drawEnd();
        }
    }

    // 15, level 0 sub 1: the missing term of an arithmetic sequence
    public static final void missingNumberGame(int phase) {
        // Axis 1 with three choices, for the stacked column of drawChoices; the balance and
        // largest games pass axis 0 for cells side by side.
        if (update(phase, 1, 3)) {
            // Example: at balance 25 the upper bound is 3, so the step is 1 plus a draw from 0 to
            // 3.
            int step = 1 + GloftBR.randomInRange(0, 1 + GloftBR.balanceValue / 10);
            int first = GloftBR.randomInRange(1, 9);
            for (int j = 0; j < 4; j++) GloftBR.screenData[TERMS + j] = first + j * step;
            GloftBR.screenData[TERMS + 4] = GloftBR.randomInRange(0, 3);
            // Wrong choices are the answer plus or minus the step. Example: terms 3, 5, 7, 9 with
            // index 2 hidden ask for 7, giving 5, 7, 9 when CORRECT is 1 or 7, 9, 11 when it is 0.
            pickChoices(GloftBR.screenData[TERMS + GloftBR.screenData[TERMS + 4]], step);
        }
        if (drawBegin(phase)) {
            for (int j = 0; j < 4; j++)
                drawCell(8 + j * 29, 34, 25, j == GloftBR.screenData[TERMS + 4] ? "?" : "" + GloftBR.screenData[TERMS + j], false);
            drawChoices();
            drawEnd();
        }
    }

    // 16, level 0 sub 2: which copy is the same as the print
    public static final void samePrintGame(int phase) {
        if (update(phase, 1, 2)) {
            int row = 0;
            while (row + 1 < GloftBR.levelTable.length && GloftBR.levelTable[row + 1][0] <= GloftBR.balanceValue + 1) row++;
            GloftBR.screenData[1] = GloftBR.balanceValue + 1;
            // The tests treat slot 10 as the piece count and 32 as the swap count; both are
            // written before the helpers read them.
            GloftBR.screenData[10] = GloftBR.levelTable[row][1];
            GloftBR.screenData[32] = GloftBR.levelTable[row][2];
            // The tests expect the copy built at 36 to differ from the one at 20.
            GloftBR.shuffleAnswers(GloftBR.screenData, 12);
            GloftBR.fillAnswers(GloftBR.screenData, 12, 20, 36);
            // The print is the copy at 20; CORRECT tells whether it is shown first or second.
            GloftBR.screenData[CORRECT] = GloftBR.randomInRange(0, 1);
        }
        if (drawBegin(phase)) {
            drawPrint(20, 30, false);
            // With CORRECT 0 the matching copy sits at y 64, the first selection; with 1 it moves
            // to y 88.
            drawPrint(GloftBR.screenData[CORRECT] == 0 ? 20 : 36, 64, GloftBR.menuSelection == 0);
            drawPrint(GloftBR.screenData[CORRECT] == 0 ? 36 : 20, 88, GloftBR.menuSelection == 1);
            drawEnd();
        }
    }

    // 17, level 1 sub 0: quick sums
    public static final void quickSumsGame(int phase) {
        if (update(phase, 1, 3)) {
            int a = GloftBR.randomInRange(1, 10 + GloftBR.balanceValue);
            int b = GloftBR.randomInRange(1, 10 + GloftBR.balanceValue);
            // The difference is taken the larger minus the smaller, so it is never negative.
            GloftBR.screenData[TERMS] = a > b ? a : b;
            GloftBR.screenData[TERMS + 1] = a > b ? b : a;
            // 0 asks for the sum, 1 for the difference.
            GloftBR.screenData[TERMS + 2] = GloftBR.randomInRange(0, 1);
            // Example: a 4 and b 9 store 9 and 4; with the minus the answer is 5, and the other
            // choices lie a step of 1 to 3 apart.
            pickChoices(GloftBR.screenData[TERMS + 2] == 0 ? a + b : GloftBR.screenData[TERMS] - GloftBR.screenData[TERMS + 1], GloftBR.randomInRange(1, 3));
        }
        if (drawBegin(phase)) {
            drawCell(14, 34, 100, GloftBR.screenData[TERMS] + (GloftBR.screenData[TERMS + 2] == 0 ? " + " : " - ") + GloftBR.screenData[TERMS + 1], false);
            drawChoices();
            drawEnd();
        }
    }

    // 18, level 1 sub 1: the largest of three numbers
    public static final void largestGame(int phase) {
        if (update(phase, 0, 3)) {
            // The numbers lie within a spread that narrows from 30 to 3 as the balance grows.
            int spread = 3 + (99 - GloftBR.balanceValue) * 27 / 99;
            int base = GloftBR.randomInRange(10, 60);
            GloftBR.screenData[CORRECT] = 0;
            for (int j = 0; j < 3; j++) {
                // Redraws until the value differs from the one before and, for the third, from the
                // first, so the three are distinct and only one is largest.
                do GloftBR.screenData[CHOICES + j] = base + GloftBR.randomInRange(0, spread);
                while (j > 0 && GloftBR.screenData[CHOICES + j] == GloftBR.screenData[CHOICES + j - 1]
                        || j > 1 && GloftBR.screenData[CHOICES + j] == GloftBR.screenData[CHOICES]);
                // CORRECT follows the largest so far: 40, 52, 47 move it from 0 to 1 and keep it
                // there.
                if (GloftBR.screenData[CHOICES + j] > GloftBR.screenData[CHOICES + GloftBR.screenData[CORRECT]])
                    GloftBR.screenData[CORRECT] = j;
            }
        }
        if (drawBegin(phase)) {
            for (int j = 0; j < 3; j++)
                drawCell(8 + j * 40, 60, 32, "" + GloftBR.screenData[CHOICES + j], j == GloftBR.menuSelection);
            drawEnd();
        }
    }

    /**
     * The shared flow of one update. Returns true when the handler must build a question, with
     * menuSelection and balanceMark already reset. axis and count go to moveSelection.
     */
    public static final boolean update(int phase, int axis, int count) {
        // Entering the screen: a fresh 56-slot screenData clears STARTED and every game slot, and
        // no choice is selected.
        if (phase == 0) {
            GloftBR.screenData = new int[56];
            GloftBR.menuSelection = -1;
            // In the tests hints off start at COUNTDOWN and hints on at INTRO, so enterScreen
            // picks between these two.
            GloftBR.enterScreen(COUNTDOWN, INTRO);
            return false;
        }
        // The draw, leave and shown-again phases do nothing here.
        if (phase != 1) return false;
        // The state is read once per frame, so a change made below takes effect next frame, and
        // drawBegin and drawEnd draw the state this update ran in.
        GloftBR.pauseCount = GloftBR.nextState;
        if (GloftBR.pauseCount == INTRO) {
            if (GloftBR.cancelAction()) GloftBR.nextState = COUNTDOWN;
            return false;
        }
        GloftBR.tickDialog();
        GloftBR.updateAnimations();
        // Time up ends the game before any state is handled: the balance is saved, the next screen
        // is taken and no question is built.
        if (GloftBR.updateTimer()) {
            GloftBR.saveLevelState();
            GloftBR.hasScreen();
            return false;
        }
        switch (GloftBR.pauseCount) {
            case COUNTDOWN:
                // STARTED keeps startLevel to one call per entry although the countdown runs for
                // many frames; phase 0 clears it.
                if (GloftBR.screenData[STARTED] == 0) {
                    GloftBR.startLevel();
                    GloftBR.screenData[STARTED] = 1;
                }
                if (GloftBR.updateIdleTimer()) GloftBR.nextState = QUESTION;
                return false;

            case QUESTION:
                GloftBR.menuSelection = -1;
                GloftBR.balanceMark = 0;
                GloftBR.nextState = ANSWER;
                return true;

            case ANSWER:
                GloftBR.moveSelection(axis, count);
                if ((GloftBR.keysPressed & 0x40020) != 0) {
                    // Scored once here; the FEEDBACK branch reads no keys, so a second press
                    // cannot score again.
                    GloftBR.screenData[HIT] = GloftBR.isMenuSelected(GloftBR.screenData[CORRECT]) ? 1 : 0;
                    GloftBR.setText(1, null);
                    GloftBR.nextState = FEEDBACK;
                }
                return false;

            case FEEDBACK:
                if (GloftBR.updateTransition()) GloftBR.nextState = QUESTION;
                return false;

            default:
                return false;
        }
    }

    /**
     * Draws the intro or the countdown and returns false, or the header, timer and balance with
     * the score and returns true, when the handler draws its question and calls drawEnd.
     */
    public static final boolean drawBegin(int phase) {
        if (phase != 2) return false;
        GloftBR.screenGraphics.setClip(0, 0, 128, 160);
        if (GloftBR.pauseCount == INTRO) {
            GloftBR.drawAnswerPanel(false);
            return false;
        }
        GloftBR.screenGraphics.setColor(GloftBR.foreColor);
        GloftBR.screenGraphics.fillRect(0, 0, 128, 160);
        // Screen codes 14 to 18 pick texts 0 to 4 as the header title.
        GloftBR.drawHeader(GloftBR.screenGraphics, GloftBR.texts[GloftBR.screenStack[GloftBR.stackTop] - 14]);
        GloftBR.drawTimer();
        GloftBR.drawBalance();
        if (GloftBR.pauseCount == COUNTDOWN) {
            GloftBR.drawSubPanel(GloftBR.timeLeft);
            return false;
        }
        GloftBR.fonts[1].setFrame(1);
        // Anchor 24 is RIGHT plus TOP, so the score ends at x 124 near the top right.
        GloftBR.fonts[1].drawNumber(GloftBR.screenGraphics, GloftBR.totalScore, 124, 18, 24);
        return true;
    }

    public static final void drawEnd() {
        // The feedback overlays the question drawn just before, then the dialog counter and pause
        // indicator go on top.
        if (GloftBR.pauseCount == FEEDBACK) GloftBR.drawAnswerFeedback(GloftBR.screenData[HIT] == 1);
        GloftBR.drawDialogCounter();
        GloftBR.drawPauseIndicator();
    }

    /**
     * Three candidates around the answer, step apart, with the answer at a random place.
     */
    public static final void pickChoices(int answer, int step) {
        // Example: answer 7, step 2 and CORRECT 2 give 3, 5, 7; the values always rise by step in
        // display order.
        GloftBR.screenData[CORRECT] = GloftBR.randomInRange(0, 2);
        for (int j = 0; j < 3; j++) GloftBR.screenData[CHOICES + j] = answer + (j - GloftBR.screenData[CORRECT]) * step;
    }

    public static final void drawChoices() {
        for (int j = 0; j < 3; j++)
            drawCell(34, 62 + j * 18, 60, "" + GloftBR.screenData[CHOICES + j], j == GloftBR.menuSelection);
    }

    /**
     * One row of eight print pieces, 13 pixels apart; 12 is an empty slot.
     */
    public static final void drawPrint(int row, int y, boolean selected) {
        for (int j = 0; j < 8; j++)
            drawCell(12 + j * 13, y, 13, GloftBR.screenData[row + j] == 12 ? "" : "" + GloftBR.screenData[row + j], selected);
    }

    public static final void drawCell(int x, int y, int w, String s, boolean selected) {
        GloftBR.screenGraphics.setColor(selected ? GloftBR.blendColor(16089387, 16777215) : 16777215);
        GloftBR.screenGraphics.fillRect(x, y, w, 14);
        GloftBR.screenGraphics.setColor(0);
        // The outline is w - 1 by 13 so it stays inside the filled 14-pixel box.
        GloftBR.screenGraphics.drawRect(x, y, w - 1, 13);
        GloftBR.fonts[1].setFrame(1);
        // Anchor 17 is HCENTER plus TOP: the text is centred on the cell, 1 pixel below its top
        // edge.
        GloftBR.fonts[1].drawText(GloftBR.screenGraphics, s, x + w / 2, y + 1, 17);
    }

    public MenuScreen() {
    }
}
