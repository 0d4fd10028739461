/*
 * Draws a string from a bitmap font image whose glyphs sit side by side in rows, finding each
 * glyph by its column in chars and cutting it out with a clip. A first pass sums glyph widths so
 * the text can be centred or right-aligned. A second pass draws each glyph and moves the pen on.
 * The caller's clip is saved at the start and restored at the end.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFontRenderer {
    public static void drawText(Graphics graphics, int x, int y, int align, Image image, String text, int[][] ranges, char[][] chars, int spaceWidth) {
        // The caller's clip is saved here because every glyph drawn below replaces it.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The measured pixel width of the text, used only for alignment. Each glyph but the last
        // is followed by a 1-pixel gap when drawn, so it starts at -1.
        int textWidth = -1;

        // First pass: measure the text width for alignment
        for (int i = 0; i < text.length(); i++) {
            char glyph = text.charAt(i);
            int glyphIndex = -1;
            if (glyph == ' ') {
                textWidth += spaceWidth;
            } else if (glyph == '\n') {
                continue;
            } else {
                // Rows are searched in order and the first match wins; only the column is kept,
                // since ranges is indexed by column and shared by all rows.
                for (int row = 0; row < chars.length; row++) {
                    for (int col = 0; col < chars[row].length; col++) {
                        if (chars[row][col] == glyph) {
                            glyphIndex = col;
                            break;
                        }
                    }
                    if (glyphIndex != -1) break;
                }
                if (glyphIndex == -1) continue;
                int left = ranges[glyphIndex][0];
                int right = ranges[glyphIndex][1];
                // A glyph with range {13, 26} adds 14: its 13-pixel clip plus the 1-pixel gap
                // after it.
                textWidth += right - left + 1;
            }
        }

        int startX = x;
        int startY = y;
        // Align 1 centres the text on x and align 8 ends it at x; any other value starts it at x.
        // With textWidth 27, align 1 starts at x - 13.
        if (align == 1) {
            startX = x - (textWidth >> 1);
        } else if (align == 8) {
            startX = x - textWidth;
        }

        int drawX = startX;
        
        // Second pass: draw each glyph clipped out of the font image
        for (int i = 0; i < text.length(); i++) {
            char glyph = text.charAt(i);
            int glyphIndex = -1;
            if (glyph == ' ') {
                drawX += spaceWidth;
                continue;
            }
            if (glyph == '\n') {
                // A newline moves down by the full image height plus one pixel and returns to the
                // aligned start.
                startY += image.getHeight() + 1;
                drawX = startX;
                continue;
            }
            int row = -1;
            for (row = 0; row < chars.length; row++) {
                for (int col = 0; col < chars[row].length; col++) {
                    if (chars[row][col] == glyph) {
                        glyphIndex = col;
                        break;
                    }
                }
                if (glyphIndex != -1) break;
            }
            if (glyphIndex == -1) {
                continue;
            }
            int left = ranges[glyphIndex][0];
            int right = ranges[glyphIndex][1];
            // row keeps the index where the search stopped, so the image is shifted up by that
            // many tile heights to bring the glyph's row to startY.
            int offset = row * GameLayout.tileHeight;
            
            // With more than three ranges the clip is one tile high, so only the glyph's own row
            // shows; otherwise the whole image height is used.
            if (ranges.length > 3) {
                graphics.setClip(drawX, startY, right - left, GameLayout.tileHeight);
            } else {
                graphics.setClip(drawX, startY, right - left, image.getHeight());
            }
            graphics.drawImage(image, drawX - left, startY - offset, 0);
            drawX += right - left + 1;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
