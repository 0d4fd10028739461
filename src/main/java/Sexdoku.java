/*
 * Entry point of the game: startApp shows the game canvas and builds it only on the first call,
 * and exitMIDlet ends the MIDlet by running destroyApp and then notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Sexdoku extends MIDlet {
    private SexdokuCanvas canvas;

    protected final void startApp() {
        // startApp runs again after a pause: the game keeps its canvas.
        if (canvas == null) {
            canvas = new SexdokuCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    /**
     * The game calls this to quit; after notifyDestroyed the platform treats the MIDlet as ended.
     */
    public final void exitMIDlet() {
        destroyApp(true);
        notifyDestroyed();
    }
}
