/*
 * Checks choosing the language on first start and then again from the options menu (state 23):
 * each choice changes the texts and is stored in the language store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageTest extends HeadlessGame {
    @Test
    public void chooseOnFirstStartThenAgainFromOptions() {
        startInLanguage(1, true);
        assertEquals("Play", Res.strings[0]);
        // OK on the cover's question turns sound on
        assertTrue(Res.soundOn);
        assertEquals("Sexdoku_en", new RecordStoreManager("Idioma_Sexdoku").loadAll()[0]);

        choose(1);
        waitForState(23, 3000);
        choose(1);
        waitForState(22, 3000);
        choose(2);
        waitForState(23, 3000);
        assertEquals("Jugar", Res.strings[0]);
        RecordStoreManager store = new RecordStoreManager("Idioma_Sexdoku");
        assertEquals("Sexdoku_es", store.loadAll()[0]);
        // A count of one after loadAll shows that the second choice replaced the stored record
        // instead of adding another.
        assertEquals(1, store.recordIndex);
        // back from the options menu
        choose(2);
        waitForState(3, 3000);
        assertTrue(Res.hasLanguages);
    }
}
