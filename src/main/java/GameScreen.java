/*
 * Keeps the puzzle board as a 240 × 320 offscreen image and redraws single cells into it, so paint
 * only copies one picture to the screen. buildBoard must run first: it creates that image, loads
 * the background, cursor and icon images into Res, bakes the background in and draws every filled
 * cell. placeTile and removeTile then change Res.boardValues and Res.filledCells for the current
 * cell and draw over it. Every method that draws points frameImage back at the offscreen image.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    public Image offscreenImage;
    public Image frameImage;
    public Graphics offscreenGraphics;

    public final void buildBoard() {
        offscreenImage = Image.createImage(240, 320);
        offscreenGraphics = offscreenImage.getGraphics();
        offscreenGraphics.setColor(0);
        offscreenGraphics.fillRect(0, 0, 240, 320);
        // Keep freeing memory and retrying until all images are loaded
        while (Res.backgroundImage == null || Res.cursorImage == null || Res.iconImage == null) {
            // The cover and wallpaper images are released before each attempt so System.gc can
            // reclaim them.
            Res.coverImage = null;
            Res.wallpaperImage = null;
            System.gc();
            try {
                Res.backgroundImage = Image.createImage("/" + GameLayout.resourceFolder + "/fondo_juego_soft.png");
                Res.cursorImage = Image.createImage("/" + GameLayout.resourceFolder + "/cursor.png");
                Res.iconImage = Image.createImage("/" + GameLayout.resourceFolder + "/iconos_soft.png");
            } catch (IOException e) {
                System.out.println("Encerrado");
            }
            // Anchor 20 is TOP|LEFT. A failed load leaves the background null until the next try.
            if (Res.backgroundImage != null) {
                offscreenGraphics.drawImage(Res.backgroundImage, 0, 0, 20);
            }
        }
        // The background is now part of the offscreen image, so its reference is released.
        Res.backgroundImage = null;
        System.gc();

        for (byte row = 0; row < 9; row++) {
            for (byte col = 0; col < 9; col++) {
                // Cells hold a piece index plus one, so 0 means empty and the name is looked up at
                // value - 1.
                if (Res.boardValues[row][col] != 0) {
                    // Align 8 makes the text end at the cell's x; for row 2, column 3 that is x =
                    // 29 + 3 × 14 = 71 and y = 16 + 2 × 14 = 44.
                    SingleRowFontRenderer.drawText(
                        offscreenGraphics, 
                        GameLayout.boardOriginX + col * GameLayout.cellSize, 
                        GameLayout.boardOriginY + row * GameLayout.cellSize, 
                        8, 
                        Res.iconImage, 
                        Res.pieceNames[Res.boardValues[row][col] - 1], 
                        GameLayout.tileRects, 
                        Res.glyphs, 
                        8
                    );
                }
            }
        }
        frameImage = offscreenImage;
    }

    public final void placeTile(boolean cellEmpty, byte[] startingBoard, int cellIndex, int x, int y, byte value) {
        // Only cells that are 0 in startingBoard can change; the other cells keep their value.
        if (startingBoard[cellIndex] == 0) {
            // The caller says whether the cell was empty, so the filled count rises on a first
            // placement but not on a replacement.
            if (cellEmpty) {
                Res.filledCells++;
            }
            // The stored value is value + 1, so piece 0 is kept as 1 and 0 stays free to mean
            // empty; the drawn name uses value itself.
            Res.boardValues[Res.currentRow][Res.currentCol] = value;
            Res.boardValues[Res.currentRow][Res.currentCol]++;
            // getGraphics gives a new Graphics whose clip covers the whole image, so clips left by
            // earlier drawing don't carry over.
            offscreenGraphics = offscreenImage.getGraphics();
            SingleRowFontRenderer.drawText(offscreenGraphics, x, y, 8, Res.iconImage, Res.pieceNames[value], GameLayout.tileRects, Res.glyphs, 8);
            frameImage = offscreenImage;
        }
    }

    public final void removeTile(byte[] startingBoard, int cellIndex, int x, int y) {
        if (startingBoard[cellIndex] == 0) {
            offscreenGraphics = offscreenImage.getGraphics();
            // Only a filled cell lowers the count, as placeTile raises it only for an empty one.
            if (Res.boardValues[Res.currentRow][Res.currentCol] != 0) {
                Res.filledCells--;
            }
            Res.boardValues[Res.currentRow][Res.currentCol] = 0;
            SingleRowFontRenderer.drawText(offscreenGraphics, x, y, 8, Res.cursorImage, "d", GameLayout.tileRects, Res.glyphs, 8);
            frameImage = offscreenImage;
        }
    }

    public final void paint(Graphics graphics) {
        graphics.drawImage(frameImage, 0, 0, 20);
    }

    public final void drawZoomed(int offsetX, int scale) {
        offscreenGraphics = offscreenImage.getGraphics();
        // The new image is as big as the zoom square, 42 × scale pixels a side.
        Image zoomedImage = Image.createImage(GameLayout.zoomTileSize * scale, GameLayout.zoomTileSize * scale);
        Graphics zoomGraphics = zoomedImage.getGraphics();
        // Copies the frame shifted so that the point (offsetX, zoomOffsetY) lands at the new
        // image's top-left corner.
        zoomGraphics.drawImage(frameImage, -offsetX, -GameLayout.zoomOffsetY, 20);
        offscreenGraphics.setClip(GameLayout.zoomClipX, GameLayout.zoomClipY, GameLayout.zoomTileSize * scale, GameLayout.zoomTileSize * scale);
        // Anchor 17 is HCENTER|TOP, so levelImage is centred on zoomOffsetX and shows only inside
        // the clip set above.
        offscreenGraphics.drawImage(Res.levelImage, GameLayout.zoomOffsetX, GameLayout.zoomOffsetY, 17);
        offscreenGraphics.setClip(0, 0, 240, 320);
        // The copied square goes back where it came from, so inside it the earlier frame covers
        // what levelImage drew.
        offscreenGraphics.drawImage(zoomedImage, offsetX, GameLayout.zoomOffsetY, 20);
        frameImage = offscreenImage;
    }

    public final void resetFrame() {
        offscreenGraphics = offscreenImage.getGraphics();
        frameImage = offscreenImage;
    }
}
