/*
 * Checks deleting a saved player with two stored records: from the saved-games list the test opens
 * the confirmation (state 21), backs out once, then confirms, and only the chosen record is gone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DeleteTest extends HeadlessGame {
    @Test
    public void deleteAfterConfirmation() {
        startInLanguage(1, true);
        new RecordStoreManager("Sexdoku").save("100,\u0410,");
        new RecordStoreManager("Sexdoku").save("1050,\u0411,");
        choose(0);
        waitForState(15, 3000);
        choose(2);
        waitForState(18, 3000);
        // The player is picked by name, so the test does not depend on the order the list shows
        // the records in.
        selectPlayer("\u0411");
        press(OK);
        waitForState(21, 3000);
        // back keeps the record
        press(BACK);
        waitForState(18, 3000);
        assertNotNull(records()[1]);

        press(OK);
        waitForState(21, 3000);
        press(OK);
        waitForState(18, 3000);
        String[] records = records();
        // The first record stays in its slot, and the deleted one reads back as null rather than
        // the slots shifting up.
        assertEquals("100,\u0410,", records[0]);
        assertNull(records[1]);
    }
}
