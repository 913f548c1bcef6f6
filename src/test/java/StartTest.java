/*
 * Checks what Host.boot leaves after start-up: the screens passed on the way to the main menu, and
 * the texts, version and URLs read in. It also checks how string archives and the big-endian
 * tuning table are decoded, and how wrapped text reports the lines below its window.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.boot();
    }

    @Test
    public void startReachesTheMainMenuThroughTheBootScreens() {
        // screensSeen lists each screen shown, in order, separated by spaces.
        assertTrue(Host.screensSeen, Host.screensSeen.startsWith("101 3 2 50 4 5 30"));
        assertEquals("Play", GloftBR.texts[13]);
        assertEquals("1.0.0|", ScreenController.versionLabel);
        assertEquals("http://localhost/fullversion", ScreenController.fullVersionUrlKey);
        assertEquals("http://localhost/emocion", ScreenController.emotionUrlKey);
    }

    @Test
    public void stringsAreReadFromTheShippedArchive() {
        assertEquals(288, GloftBR.texts.length);
        assertTrue(GloftBR.texts[145].indexOf("x.x.x") >= 0);
        assertEquals("January", GloftBR.texts[75]);
        assertEquals("December", GloftBR.texts[86]);
        // A null array reads from the shipped string archive, whose first string is Balance.
        assertEquals("Balance", GloftBR.readString(null, 0));
        // width 2, three strings, table at 3, pool at 3 + 3 * 2
        byte[] data = {2, 0, 3, 0, 0, 0, 2, 0, 5, 'a', 0, 'b', 'c', 0, 0};
        // The count is big-endian in bytes 1 and 2; offsets 0, 2 and 5 point into the pool and
        // each string ends at a zero byte, so offset 5 lands on a zero and gives an empty string.
        assertEquals(3, GloftBR.readInt(data));
        assertEquals("a", GloftBR.readString(data, 0));
        assertEquals("bc", GloftBR.readString(data, 1));
        assertEquals("", GloftBR.readString(data, 2));
    }

    @Test
    public void tuningTableIsLoadedAsBigEndianShorts() {
        assertEquals(155, GloftBR.shortTable.length);
        assertEquals(8, GloftBR.shortTable[1]);
        assertEquals(12, GloftBR.shortTable[2]);
        byte[] raw = GloftBR.loadResource(10, true);
        // The 310 bytes hold 155 shorts, high byte first, so shortTable[3] comes from bytes 6 and
        // 7.
        assertEquals(310, raw.length);
        assertEquals(GloftBR.shortTable[3], ((raw[6] & 0xff) << 8) | (raw[7] & 0xff));
        // a blank art archive still gives its resource at full size
        assertEquals(GloftBR.spriteFileSize(28), GloftBR.loadResource(28, true).length);
    }

    @Test
    public void wrappedTextReportsWhatRemainsBelowTheWindow() {
        Sprite font = GloftBR.fonts[1];
        // h is the font height, so 2 * h is a window two lines tall; drawWrapped returns the
        // height of text still below the window, and the argument before the flag scrolls the text
        // up by that many pixels.
        int h = Sprite.font.getHeight();
        // lines break at '|' and the two fit a window two lines high
        assertEquals(0, font.drawWrapped(Host.g, "a|b", 64, 80, 128, 2 * h, 0, true));
        // a third line lies below the window until the text is scrolled up by a line
        assertEquals(h, font.drawWrapped(Host.g, "a|b|c", 64, 80, 128, 2 * h, 0, true));
        assertEquals(0, font.drawWrapped(Host.g, "a|b|c", 64, 80, 128, 2 * h, h, true));
        // words wrap to the width
        assertTrue(font.drawWrapped(Host.g, "one two three four", 64, 80, 40, h, 0, true) > 0);
    }
}
