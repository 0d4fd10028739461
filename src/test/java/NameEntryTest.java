import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NameEntryTest extends HeadlessGame {
    @Test
    public void keypadLettersAndTakenNames() {
        startInLanguage(1, true);
        choose(0);
        waitForState(14, 3000);
        // OK with no name stays on name entry
        canvas.keyPressed(OK);
        sleep(400);
        assertEquals(14, canvas.state);

        // 50 is the 2 key: two presses give its second letter.
        press(50);
        press(50);
        assertEquals("\u0411", Res.nameInput);
        press(50);
        press(50);
        press(50);
        // key 2 cycles through its four letters
        assertEquals("\u0410", Res.nameInput);
        // 51, the 3 key, starts a new letter after the 2 key's.
        press(51);
        assertEquals("\u0410\u0414", Res.nameInput);
        // 48, the 0 key, removes the last letter.
        press(48);
        assertEquals("\u0410", Res.nameInput);
        press(OK);
        waitForState(5, 3000);
        // back from the difficulty menu keeps the name and starts no game
        choose(3);
        waitForState(14, 3000);
        assertEquals("\u0410", Res.nameInput);
        assertEquals(null, records()[0]);
        press(OK);
        waitForState(5, 3000);
        choose(0);
        waitForState(4, 3000);
        // Picking a difficulty is what saves the player's record.
        assertTrue(records()[0].endsWith(",\u0410,"));

        // the same name again is refused
        press(OK);
        waitForState(12, 3000);
        choose(3);
        waitForState(3, 3000);
        choose(0);
        waitForState(15, 3000);
        choose(1);
        waitForState(16, 3000);
        press(50);
        // The 2 key gives the taken one-letter name.
        canvas.keyPressed(OK);
        sleep(400);
        assertEquals(16, canvas.state);
        assertTrue(Res.nameExists);
        // A taken name is flagged and the input cleared.
        assertEquals("", Res.nameInput);
    }
}
