/*
 * Checks the menu's more-games entry (index 2): the listener captures the URL of the platform
 * request that the emulator reports, and then the MIDlet ends.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MoreGamesTest extends HeadlessGame {
    /**
     * A StringBuffer, because the listener appends from an emulator thread while the test thread
     * reads it.
     */
    static final StringBuffer messages = new StringBuffer();

    @Test
    public void theWebRequestIsMadeAndTheGameExits() {
        // the headless emulator reports a platform request as a message
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.append(text);
            }
        });
        startInLanguage(1, true);
        choose(2);
        waitFor("the MIDlet to end", 5000, new Condition() {
            public boolean holds() {
                return canvas.thread == null;
            }
        });
        assertTrue(messages.toString().contains("http://wap.portal.example/?srcinfo=SOURCE_ID"));
        assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof Sexdoku));
    }
}
