/*
 * Checks the help menu (state 7). The instructions (8) scroll between 0 and the last full screen
 * of wrapped lines. The about screen (9) goes back to help on BACK and to the main menu on OK. A
 * separate test checks that wrapText splits an overlong word.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class HelpTest extends HeadlessGame {
    @Test
    public void instructionsScrollAndAbout() {
        startInLanguage(0, true);
        choose(4);
        waitForState(7, 3000);
        choose(0);
        waitForState(8, 3000);
        assertFalse(Res.helpVisible);
        assertEquals(0, Res.scrollPos);
        press(UP);
        assertEquals(0, Res.scrollPos);
        // The last position shows the final helpVisibleLines lines: for example, 30 wrapped lines
        // with 10 visible stop at 20.
        int last = SexdokuCanvas.wrappedLineCount - GameLayout.helpVisibleLines;
        assertTrue(last > 0);
        // The two extra presses check that DOWN stops at the last position instead of going past
        // it.
        for (int i = 0; i < last + 2; i++) {
            press(DOWN);
        }
        assertEquals(last, Res.scrollPos);
        press(UP);
        assertEquals(last - 1, Res.scrollPos);
        press(BACK);
        waitForState(7, 3000);

        choose(1);
        waitForState(9, 3000);
        press(BACK);
        waitForState(7, 3000);
        choose(1);
        waitForState(9, 3000);
        press(OK);
        waitForState(3, 3000);
    }

    @Test
    public void aWordLongerThanALineIsSplitAcrossLines() throws Exception {
        Method wrapText = SexdokuCanvas.class.getDeclaredMethod("wrapText", String[].class, int.class, int.class);
        wrapText.setAccessible(true);
        // wrapText is private and static, so it is called by reflection with a null target; with
        // lines five characters wide, the twelve-letter word has to be cut.
        String[] lines = (String[]) wrapText.invoke(null, new String[]{"abcdefghijkl mn"}, 5, 1);
        assertEquals(4, SexdokuCanvas.wrappedLineCount);
        assertEquals("abcde", lines[0]);
        assertEquals("fghij", lines[1]);
        // The tail of the cut word is padded with spaces to the full width, and the next word
        // keeps its leading space.
        assertEquals("kl   ", lines[2]);
        assertEquals(" mn", lines[3]);
    }
}
