/*
 * Checks that once the record store holds one player more than GameLayout.maxSavedGames, choosing
 * a new game from state 15 is refused with a flashing warning that leaves the state unchanged,
 * while before that the same choice reaches state 16.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveFullTest extends HeadlessGame {
    @Test
    public void newGameIsRefusedWhenTheSlotsAreFull() {
        startInLanguage(1, true);
        RecordStoreManager store = new RecordStoreManager("Sexdoku");
        for (int i = 0; i < GameLayout.maxSavedGames; i++) {
            store.save("100," + (char) ('\u0410' + i) + ',');
        }
        choose(0);
        waitForState(15, 3000);
        // one slot is still free
        choose(1);
        waitForState(16, 3000);
        press(BACK);
        waitForState(15, 3000);

        store.save("100,\u042f,");
        // Leaves to state 3 and re-enters state 15 with the extra record now stored.
        choose(3);
        waitForState(3, 3000);
        choose(0);
        waitForState(15, 3000);
        choose(1);
        assertEquals(15, canvas.state);
        assertTrue(Res.flashing);
        waitFor("the warning to end", 4000, new Condition() {
            public boolean holds() {
                return !Res.flashing;
            }
        });
        assertEquals(15, canvas.state);
    }
}
