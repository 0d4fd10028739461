import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaterStartTest extends HeadlessGame {
    @Test
    public void storedLanguageGoesToTheCover() {
        start();
        // stored while the splash still shows, as a language chosen on an earlier start
        new RecordStoreManager("Idioma_Sexdoku").save("Sexdoku_de");
        // With a language stored, the splash goes straight to state 2, the sound question, and
        // skips the language list.
        waitForState(2, 10000);
        assertTrue(Res.hasLanguages);
        waitFor("the German texts", 3000, new Condition() {
            public boolean holds() {
                return Res.strings != null && "Spielen".equals(Res.strings[0]);
            }
        });
    }
}
