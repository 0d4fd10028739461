/*
 * Checks a first start with no stored language: the splash (state 1) gives way to the language
 * menu (state 22), and the language list has been read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FirstStartTest extends HeadlessGame {
    @Test
    public void splashThenLanguageMenu() {
        start();
        assertEquals(1, canvas.state);
        waitForState(22, 10000);
        assertTrue(!Res.hasLanguages);
        assertEquals("English", Res.languageStrings[3]);
        assertEquals("Sexdoku_it", Res.languageStrings[17]);
    }
}
