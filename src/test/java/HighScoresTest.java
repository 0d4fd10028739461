/*
 * Checks the high-score screen (state 13) by painting the canvas into an image and measuring runs
 * of the highlight colour. With no records, some highlighted text shows near the middle of the
 * screen. With three records, the widths of the names and points on each row show that the rows
 * are sorted by points, highest first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HighScoresTest extends HeadlessGame {
    static final int HIGHLIGHT = 0xffe650;

    /** Paints the canvas into an image on the event thread, in turn with the game's own paints. */
    static int[] paintScreen() {
        final Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        final boolean[] done = {false};
        // callSerially runs the paint on the event thread, so it can't overlap one of the game's
        // paints; the test thread waits for the flag.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                canvas.paint(image.getGraphics());
                done[0] = true;
            }
        });
        waitFor("the paint", 3000, new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
        // getRGB fills the array row by row, so pixel (x, y) is at y * width + x.
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    /** Width of the highlighted text on one pixel row between two columns. */
    static int textWidth(int[] rgb, int y, int fromX, int toX) {
        // first and last stay -1 when no pixel matches, which gives a width of 0; the span
        // includes the gaps between glyphs, so it measures the whole word.
        int first = -1, last = -1;
        for (int x = fromX; x < toX; x++) {
            // The mask drops the alpha byte that getRGB returns.
            if ((rgb[y * canvas.getWidth() + x] & 0xffffff) == HIGHLIGHT) {
                if (first < 0) {
                    first = x;
                }
                last = x;
            }
        }
        return first < 0 ? 0 : last - first + 1;
    }

    @Test
    public void emptyMessageThenRecordsSortedByPoints() {
        startInLanguage(1, true);
        choose(3);
        waitForState(13, 3000);
        assertTrue(textWidth(paintScreen(), canvas.getHeight() / 2 + 4, 0, canvas.getWidth()) > 0);
        press(BACK);
        waitForState(3, 3000);

        RecordStoreManager store = new RecordStoreManager("Sexdoku");
        // The three records are saved unsorted, so any order on screen comes from sorting, and
        // their names differ in length so each row can be identified by its width.
        store.save("105,\u0410,");
        store.save("10300,\u0411\u0411,");
        store.save("1040,\u0412\u0412\u0412,");
        choose(3);
        waitForState(13, 3000);
        int[] rgb = paintScreen();
        int[] names = new int[3];
        int[] points = new int[3];
        // Names are measured left of the midpoint between the two columns, and points right of it.
        int middle = (GameLayout.scoreNameX + GameLayout.scorePointsX) / 2;
        for (int i = 0; i < 3; i++) {
            // The +6 samples a pixel row inside the text of each line.
            int y = GameLayout.scoreListY + i * GameLayout.scoreLineHeight + 6;
            names[i] = textWidth(rgb, y, 0, middle);
            points[i] = textWidth(rgb, y, middle, canvas.getWidth());
        }
        // 300, 40 and 5 points, each glyph 6 pixels and a gap
        assertArrayEquals(new int[]{20, 13, 6}, points);
        // A width is glyphs * 6 plus one gap between each pair: three glyphs give 20, two give 13
        // and one gives 6. So the 300-point row holds the two-letter name.
        assertArrayEquals(new int[]{13, 20, 6}, names);
    }
}
