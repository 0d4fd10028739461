/*
 * Pins down how StringTableLoader splits a text stream, or a stream of comma-separated signed byte
 * values, into lines, then checks the game's language files at the game's buffer size; getLine
 * gives null for empty, overlong and out-of-range lines.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class StringTableLoaderTest {
    static InputStream stream(String text) throws Exception {
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }

    /**
     * Reads lines -1 through count, so result index i holds line i-1 and both ends probe
     * out-of-range indexes.
     */
    static String[] lines(StringTableLoader loader, int count) {
        String[] lines = new String[count + 2];
        for (int i = -1; i <= count; i++) {
            lines[i + 1] = loader.getLine(i);
        }
        return lines;
    }

    @Test
    public void textStreamDropsCarriageReturnsAndGivesNullForEmptyAndMissingLines() throws Exception {
        StringTableLoader loader = new StringTableLoader();
        assertTrue(loader.load(stream("one\r\ntwo\n\nfour"), null, 20, 6));
        // out-of-range indexes give null as well
        assertArrayEquals(new String[]{null, "one", "two", null, "four", null, null, null}, lines(loader, 6));
    }

    @Test
    public void byteStreamDecodesSignedUtf8Values() throws Exception {
        StringTableLoader loader = new StringTableLoader();
        assertTrue(loader.load(null, stream("\n72,105\n\n-48,-112,32,33\n125"), 100, 5));
        assertArrayEquals(new String[]{null, null, "Hi", null, "\u0410 !", "}", null}, lines(loader, 5));
    }

    @Test
    public void aLineLongerThanTheBufferReadsAsNull() throws Exception {
        StringTableLoader loader = new StringTableLoader();
        assertTrue(loader.load(stream("abcdefgh\nabc\n"), null, 4, 2));
        assertNull(loader.getLine(0));
    }

    @Test
    public void everyLanguageFileHoldsItsFiftyTextsAtTheGameBufferSize() throws Exception {
        StringTableLoader languages = new StringTableLoader();
        languages.load(null, getClass().getResourceAsStream("/Texto/Languages.txt"), 5560, 80);
        assertNull(languages.getLine(20));
        for (int i = 0; i < 6; i++) {
            String file = languages.getLine(4 + i * 3);
            StringTableLoader texts = new StringTableLoader();
            texts.load(null, getClass().getResourceAsStream("/Texto/" + file + ".txt"), 5560, 80);
            for (int n = 0; n < 50; n++) {
                assertNotNull(file + " " + n, texts.getLine(2 + n));
            }
            assertNull(texts.getLine(52));
        }
    }
}
