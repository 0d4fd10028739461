/*
 * Checks the menu's exit entry (index 5): the canvas's thread ends, the exit flag is set, and the
 * emulator no longer runs Sexdoku.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends HeadlessGame {
    @Test
    public void exitEndsTheMidlet() {
        startInLanguage(1, true);
        choose(5);
        waitFor("the MIDlet to end", 5000, new Condition() {
            public boolean holds() {
                return canvas.thread == null;
            }
        });
        assertTrue(canvas.exitRequested);
        assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof Sexdoku));
    }
}
