import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SingleRowFontRenderer {
    /**
     * Same as the multi-row renderer, but the font image is a single strip. The position of a
     * character in chars indexes ranges directly.
     */
    public static void drawText(Graphics graphics, int x, int y, int align, Image image, String text, int[][] ranges, char[] chars, int spaceWidth) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Each glyph but the last is followed by a 1-pixel gap when drawn, so the width starts at -1.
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
                // The first match wins. An unknown character adds no width and is skipped when
                // drawing.
                for (int j = 0; j < chars.length; j++) {
                    if (chars[j] == glyph) {
                        glyphIndex = j;
                        break;
                    }
                }
                if (glyphIndex == -1) continue;
                int left = ranges[glyphIndex][0];
                int right = ranges[glyphIndex][1];
                textWidth += right - left + 1;
            }
        }

        int startX = x;
        int startY = y;
        // Align 1 centres the text on x and align 8 right-aligns it at x. Other values start at x.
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
                // A newline moves down by the image height plus 1 pixel and returns to the aligned
                // start column.
                startY += image.getHeight() + 1;
                drawX = startX;
                continue;
            }
            for (int j = 0; j < chars.length; j++) {
                if (chars[j] == glyph) {
                    glyphIndex = j;
                    break;
                }
            }
            if (glyphIndex == -1) continue;
            int left = ranges[glyphIndex][0];
            int right = ranges[glyphIndex][1];
            // Clips to the glyph's span, then shifts the image left by left so that only this
            // glyph shows at drawX.
            graphics.setClip(drawX, startY, right - left, image.getHeight());
            graphics.drawImage(image, drawX - left, startY, 0);
            drawX += right - left + 1;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
