/*
 * Opens the promo host, screen 51, and the score browser, screen 8, directly with Host.open, since
 * their menu rows are locked. The tests then check the first-visit counter, the hand-off of the
 * operator URL and the score browser's two cursors.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The promo host and the score browser, both behind this build's locks: queued directly. */
public class PromoTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.boot();
    }

    @Test
    public void promoHostCountsItsFirstVisitAndLeavesOnBack() {
        assertFalse(PromoScreen.promoEnabled);
        // Clearing startupDone makes this open count as a first visit, raising the byte at
        // oneIndex by one; once startupDone is set again, a second open leaves it unchanged.
        ScreenController.startupDone = false;
        int seen = GloftBR.loadSaveByte(ScreenController.oneIndex);
        Host.open(51);
        GloftBR.pushInput(5, true);
        assertTrue(ScreenController.startupDone);
        assertEquals("Please wait", PromoScreen.title);
        assertEquals(seen + 1, GloftBR.loadSaveByte(ScreenController.oneIndex));
        Host.press(-7);
        assertNull(PromoScreen.requestUrl);
        Host.frame();
        assertTrue(Host.screen() != 51);
        Host.open(51);
        assertEquals(seen + 1, GloftBR.loadSaveByte(ScreenController.oneIndex));
    }

    @Test
    public void promoConfirmOpensTheOperatorLinkAndEndsTheLoop() {
        Host.open(51);
        GloftBR.gameFlags |= 1;
        // -6 sets requestUrl while the screen stays 51; the next frame takes the URL, clears it
        // and clears bit 0 of gameFlags.
        Host.press(-6);
        assertEquals("http://localhost/emocion", PromoScreen.requestUrl);
        assertEquals(51, Host.screen());
        Host.frame();
        assertNull(PromoScreen.requestUrl);
        assertEquals(0, GloftBR.gameFlags & 1);
    }

    @Test
    public void scoreBrowserMovesThroughLevelsAndSubLevels() {
        Host.open(8);
        // -3 from level 0 wraps to 3, two -4 presses go 3, 0, 1, -2 moves to the sub-level row and
        // -1 goes back to the level row.
        Host.press(-3);
        assertEquals(3, ScreenController.dialogCursor[0]);
        Host.press(-4);
        Host.press(-4);
        assertEquals(1, ScreenController.dialogCursor[0]);
        Host.press(-2);
        Host.press(-4);
        assertEquals(1, ScreenController.dialogCursor[1]);
        assertEquals(GloftBR.texts[57], GloftBR.dialogText);
        // changing the level starts its sub levels again
        Host.press(-1);
        Host.press(-4);
        assertEquals(2, ScreenController.dialogCursor[0]);
        assertEquals(0, ScreenController.dialogCursor[1]);
    }
}
