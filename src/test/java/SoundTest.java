/*
 * Checks that after startInLanguage(1, false) sound is off, and that the first options item in
 * state 23 toggles Res.soundOn, its label switching between Res.strings[6] and Res.strings[7].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest extends HeadlessGame {
    @Test
    public void coverBackTurnsSoundOffAndOptionsTurnItOver() {
        startInLanguage(1, false);
        assertFalse(Res.soundOn);
        choose(1);
        waitForState(23, 3000);
        // The items may not be set yet right after the state change, so this polls for them.
        waitFor("the options menu", 3000, new Condition() {
            public boolean holds() {
                return Res.menuItems != null;
            }
        });
        // while sound is off the item offers to turn it on
        assertEquals(Res.strings[6], Res.menuItems[0]);
        choose(0);
        assertTrue(Res.soundOn);
        waitFor("the item to offer sound off", 3000, new Condition() {
            public boolean holds() {
                return Res.menuItems != null && Res.strings[7].equals(Res.menuItems[0]);
            }
        });
        choose(0);
        assertFalse(Res.soundOn);
    }
}
