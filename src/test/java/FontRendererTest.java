import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class FontRendererTest extends HeadlessGame {
    static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, WHITE = 0xffffff;
    /**
     * Each span is a glyph's first and end column in the font image, so there are four glyphs of 6
     * pixels.
     */
    static final int[][] SPANS = {{0, 6}, {6, 12}, {12, 18}, {18, 24}};

    // a new mutable image is white
    Image screen = Image.createImage(100, 60);
    Graphics graphics = screen.getGraphics();

    @BeforeClass
    public static void startEmulator() {
        start();
    }

    /**
     * Each block is x, y, width, height and colour, and later blocks paint over earlier ones.
     */
    static Image image(int width, int height, int[][] blocks) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        for (int[] block : blocks) {
            g.setColor(block[4]);
            g.fillRect(block[0], block[1], block[2], block[3]);
        }
        return image;
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off alpha so pixels compare as plain RGB.
        return rgb[0] & 0xffffff;
    }

    /** Asserts the colours met along one pixel row, one for each run of equal pixels. */
    void assertRow(int y, int from, int to, int... expected) {
        StringBuilder runs = new StringBuilder();
        // No masked pixel equals -1, so the first pixel always starts a run.
        int last = -1;
        for (int x = from; x < to; x++) {
            if (pixel(x, y) != last) {
                last = pixel(x, y);
                runs.append(Integer.toHexString(last)).append('@').append(x).append(' ');
            }
        }
        StringBuilder wanted = new StringBuilder();
        // expected alternates a colour and the first x of its run.
        for (int i = 0; i < expected.length; i += 2) {
            wanted.append(Integer.toHexString(expected[i])).append('@').append(expected[i + 1]).append(' ');
        }
        assertEquals(wanted.toString(), runs.toString());
    }

    @Test
    public void multiRowFontCentresAndClipsEachGlyphToItsRow() {
        // two rows of four 6-pixel glyphs, 18 pixels high: row 0 red, row 1 green
        Image font = image(24, 36, new int[][]{{0, 0, 24, 18, RED}, {0, 18, 24, 18, GREEN}});
        char[][] chars = {{'a', 'b', 'c', 'd'}, {'e', 'f', 'g', 'h'}};
        graphics.setClip(5, 5, 90, 50);
        // a and e measure 12 pixels, so the text starts 6 left of x; '?' is not in the font
        BitmapFontRenderer.drawText(graphics, 50, 10, 1, font, "a?e", SPANS, chars, 8);
        // a fills 44..49 and e fills 51..56, with one white pixel at 50: the unknown '?' takes no
        // width.
        assertRow(10, 40, 60, WHITE, 40, RED, 44, WHITE, 50, GREEN, 51, WHITE, 57);
        // Row 27 is the glyphs' last row, 10 + 18 - 1.
        assertRow(27, 40, 60, WHITE, 40, RED, 44, WHITE, 50, GREEN, 51, WHITE, 57);
        // nothing below the glyph's own row
        assertRow(28, 40, 60, WHITE, 40);
        // drawText leaves the caller's clip as it was.
        assertEquals(5, graphics.getClipX());
        assertEquals(50, graphics.getClipHeight());

        // align 8 starts the text the measured width (6 + gap 1 + space 8 + 6) left of x, so it
        // ends at x
        BitmapFontRenderer.drawText(graphics, 90, 30, 8, font, "b c", SPANS, chars, 8);
        // Width 21 puts b at 69..74, the gap and space white at 75..83, and c at 84..89; c is in
        // row 0, so it is red.
        assertRow(30, 65, 95, WHITE, 65, RED, 69, WHITE, 75, RED, 84, WHITE, 90);
    }

    @Test
    public void singleRowFontTakesEachGlyphFromItsOwnSpan() {
        Image strip = image(24, 13, new int[][]{{0, 0, 6, 13, RED}, {6, 0, 6, 13, GREEN}, {12, 0, 12, 13, BLUE}});
        char[] chars = {'a', 'b', 'c', 'd'};
        // right-aligned at 50, with the one-pixel gap between the glyphs
        SingleRowFontRenderer.drawText(graphics, 50, 5, 8, strip, "ba", SPANS, chars, 8);
        // Width 6 + 1 + 6 = 13 starts the text at 37: b is green at 37..42, the gap is at 43, a is
        // red at 44..49.
        assertRow(5, 30, 60, WHITE, 30, GREEN, 37, WHITE, 43, RED, 44, WHITE, 50);
        // a new line goes down by the strip's height plus one, back to the start column
        SingleRowFontRenderer.drawText(graphics, 20, 25, 4, strip, "c\nb", SPANS, chars, 8);
        // Row 37 is c's last row, 25 + 13 - 1. c's span is 6 wide, so only 20..25 of the blue
        // block shows.
        assertRow(37, 15, 30, WHITE, 15, BLUE, 20, WHITE, 26);
        // The new line starts at 25 + 13 + 1 = 39.
        assertRow(39, 15, 30, WHITE, 15, GREEN, 20, WHITE, 26);
    }
}
