import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real Sexdoku MIDlet in MicroEmulator's headless mode and plays it through the canvas's
 * keys. One MIDlet a JVM: surefire forks a fresh JVM per test class.
 */
abstract class HeadlessGame {
    /**
     * These codes go straight to keyPressed. Digit keys use their character codes instead, for
     * example 50 for the 2 key.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -6, OK = -7;
    /**
     * press treats the canvas's keyCode holding this value as the key having been handled.
     */
    static final int CLEAR_KEYS = -540;
    /**
     * One MIDlet a JVM, so every test of a class shares this canvas.
     */
    static SexdokuCanvas canvas;

    interface Condition {
        boolean holds();
    }

    static void start() {
        // The emulator gets its own thread, so start can go on and wait for the splash.
        new Thread(new Runnable() {
            public void run() {
                // The MIDlet is loaded by the system class loader, so the static Res fields the
                // tests read are the ones the game writes.
                Headless.main(new String[]{"--usesystemclassloader", "Sexdoku"});
            }
        }).start();
        // The splash's first paint sets the cover image. Asking for the MIDlet's Display before it
        // has shown its canvas can race with the MIDlet's own call and give another Display.
        waitFor("the splash", 20000, new Condition() {
            public boolean holds() {
                return Res.coverImage != null;
            }
        });
        // The cast fails if the canvas is not what is current.
        canvas = (SexdokuCanvas) current();
    }

    static Object current() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // null until the emulator has a current MIDlet.
        return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    static void waitFor(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so a condition that already holds never
        // times out.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void waitForState(final int state, long millis) {
        // The message is built once, so it reports the state at the start of the wait.
        waitFor("state " + state + " (now " + canvas.state + ")", millis, new Condition() {
            public boolean holds() {
                return canvas.state == state;
            }
        });
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Interruption becomes an unchecked failure, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Presses a key and waits until the game has handled it. The press goes through the event
     * thread, as the emulator's own keys do, so it can't land in the middle of a paint.
     */
    static void press(final int code) {
        // An array lets the Runnable set the flag. The wait needs it because keyCode may already
        // hold CLEAR_KEYS before this key is handled.
        final boolean[] sent = {false};
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                canvas.keyPressed(code);
                sent[0] = true;
            }
        });
        waitFor("key " + code + " to be handled in state " + canvas.state, 3000, new Condition() {
            public boolean holds() {
                return sent[0] && canvas.keyCode == CLEAR_KEYS;
            }
        });
    }

    /** Moves the menu selection to index with down presses, then fires. */
    static void choose(int index) {
        // At most ten presses, so a wrong index fails at the caller's next wait instead of
        // looping.
        for (int i = 0; i < 10 && canvas.selectedIndex != index; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** From the first start: picks a language from the list and answers the sound question. */
    static void startInLanguage(int language, boolean sound) {
        start();
        waitForState(22, 10000);
        choose(language);
        waitForState(2, 3000);
        press(sound ? OK : BACK);
        waitForState(3, 3000);
    }

    /** From the main menu with no saved players: enters a one-letter name and picks a difficulty. */
    static void newGame(int letterKey, int difficulty) {
        choose(0);
        waitForState(14, 3000);
        press(letterKey);
        press(OK);
        waitForState(5, 3000);
        choose(difficulty);
        waitForState(4, 3000);
    }

    /** Moves the board cursor to a cell with the arrow keys. */
    static void moveTo(int row, int col) {
        // Nine presses are enough for any move across the 9x9 board.
        for (int i = 0; i < 9 && Res.currentRow != row; i++) {
            press(Res.currentRow < row ? DOWN : UP);
        }
        for (int i = 0; i < 9 && Res.currentCol != col; i++) {
            press(Res.currentCol < col ? RIGHT : LEFT);
        }
    }

    /** Places the piece of the given board value (1..9) on an empty cell of the starting layout. */
    static void place(int row, int col, int value) {
        moveTo(row, col);
        press(FIRE);
        for (int i = 1; i < value; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** The index of the n-th empty cell of the starting layout. */
    static int emptyCell(int n) {
        for (int i = 0; i < 81; i++) {
            // n counts down only on empty cells, so n = 0 gives the first of them.
            if (canvas.startingBoard[i] == 0 && n-- == 0) {
                return i;
            }
        }
        throw new AssertionError("no empty cell " + n);
    }

    /** From the main menu with saved players: the save menu, then its list of saved games. */
    static void openSavedGames() {
        choose(0);
        waitForState(15, 3000);
        choose(0);
        waitForState(17, 3000);
    }

    /** In the saved-games list: moves down until the named player is the selected one. */
    static void selectPlayer(String name) {
        // Up to 20 tries. The sleep gives the list time to draw before the name is read.
        for (int i = 0; i < 20; i++) {
            // the list sets the player's name when it draws the selection
            sleep(250);
            if (name.equals(canvas.playerName)) {
                return;
            }
            press(DOWN);
        }
        throw new AssertionError("no player " + name);
    }

    static String[] records() {
        // A new manager each call reads the store as it is now.
        return new RecordStoreManager("Sexdoku").loadAll();
    }
}
