public final class GameLayout {
    public static int menuOffsetX = 22;
    public static int menuOffsetY = 27;
    public static int buttonWidth = 25;
    public static int buttonHeight = 25;
    public static int panelX = 160;
    public static int panelY = 119;
    public static int panelWidth = 159;
    public static int panelHeight = 156;
    public static int iconX = 127;
    public static int iconY = 184;
    public static int labelX = 45;
    public static int labelY = 184;
    public static int scoreX = 105;
    public static int scoreY = 124;
    public static int timerX = 140;
    public static int timerY = 190;
    public static int hintX = 30;
    public static int hintY = 145;
    public static int lifeX = 125;
    public static int lifeY = 30;
    public static int bonusX = 105;
    public static int bonusY = 60;
    public static int statusX = 140;
    public static int statusY = 140;
    public static int footerX = 190;
    public static int footerY = 187;
    /**
     * Horizontal [left, right) pixel spans of nine 13-pixel glyphs in one strip. The width of each
     * glyph is right - left.
     */
    public static int[][] tileRects = new int[][]{{0, 13}, {13, 26}, {26, 39}, {39, 52}, {52, 65}, {65, 78}, {78, 91}, {91, 104}, {104, 117}};
    public static int gridX = 28;
    public static int gridY = 98;
    public static int gridRight = 177;
    public static int gridBottom = 188;
    public static int cursorMinX = 58;
    public static int cursorMinY = 150;
    public static int cursorX0 = 45;
    public static int cursorY0 = 17;
    public static int zoomOffsetY = 16;
    public static int zoomOffsetX = 78;
    public static int zoomClipY = 16;
    public static int zoomClipX = 15;
    /**
     * Side of the zoom square before scaling.
     */
    public static int zoomTileSize = 42;
    public static int marqueeX = 50;
    public static int marqueeY = 25;
    public static int marqueeWidth = 40;
    public static int marqueeHeight = 140;
    public static int markerX = 15;
    public static int markerY = 30;
    public static int markerWidth = 88;
    public static int markerHeight = 20;
    public static int sideX = 85;
    public static int sideY = 18;
    public static int sideWidth = 14;
    public static int sideHeight = 10;
    public static int sideGap = 10;
    public static int bottomY = 192;
    public static int bottomGap = 10;
    public static int bottomWidth = 202;
    public static int borderSize = 5;
    public static int frameX = 197;
    public static int frameY = 198;
    public static int frameWidth = 192;
    public static int frameHeight = 198;
    public static int footerWidth = 202;
    public static int footerHeight = 203;
    public static int footerX2 = 197;
    public static int pieceX = 30;
    public static int pieceY = 98;
    public static int pieceWidth = 150;
    public static int pieceHeight = 187;

    /**
     * Image paths are built as "/" + resourceFolder + "/file.png".
     */
    public static String resourceFolder = "Res208";
    public static int infoX = 160;
    public static int infoY = 32;
    public static int infoWidth = 170;
    public static int infoHeight = 32;
    public static int infoRight = 165;
    public static int infoGap = 27;
    public static int helpX = 160;
    public static int helpY = 180;
    public static int helpWidth = 170;
    public static int helpHeight = 180;
    public static int helpRight = 165;
    public static int helpBottom = 185;

    /**
     * Height of one glyph row in a multi-row font image. It is also the row step used to offset
     * the image.
     */
    public static int tileHeight = 18;
    public static int rowOffset = 29;
    public static int columnOffset = 16;
    public static int dialogWidth = 141;
    public static int dialogHeight = 128;
    /**
     * Board cell (row, col) is drawn at boardOriginX + col * cellSize and boardOriginY + row *
     * cellSize. For example, cell (1, 2) is at (57, 30).
     */
    public static int boardOriginX = 29;
    public static int boardOriginY = 16;
    public static int cellSize = 14;
    public static int cellGap = 14;
    public static int previewX = 33;
    public static int previewWidth = 160;
    public static int previewY = 33;
    public static int previewHeight = 137;
    public static int tileMargin = 8;
}
