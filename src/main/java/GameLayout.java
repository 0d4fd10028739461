/**
 * Holds, as mutable static fields, the pixel positions, sizes, counts and resource folder name
 * that the drawing code reads, so one layout is set in one place. GameScreen places board cells
 * from boardOriginX/Y in cellSize steps, and BitmapFontRenderer uses tileHeight to pick a glyph
 * row.
 */
public final class GameLayout {
    public static int languageLineHeight = 22;
    public static int languageListY = 27;
    public static int helpLineChars = 25;
    public static int wrapChars = 25;
    public static int levelTextX = 160;
    public static int nameLabelY = 119;
    public static int nameLineEndX = 159;
    public static int levelClipHeight = 156;
    public static int nameInputX = 127;
    public static int softkeyY = 184;
    public static int nameLabelX = 45;
    public static int confirmSoftkeyClipY = 184;
    public static int levelImageX = 105;
    public static int mistakeTextY = 124;
    public static int clockX = 140;
    public static int clockY = 190;
    public static int leftSoftkeyX = 30;
    public static int nameStatusY = 145;
    public static int saveFullTextY = 125;
    public static int levelImageY = 30;
    public static int confirmTitleY = 105;
    public static int aboutTextY = 60;
    public static int nameLineY = 140;
    public static int confirmNameY = 140;
    public static int rightLabelX = 190;
    public static int titleTextY = 187;
    /**
     * Nine [left, right] spans, 13 wide on a 13-pixel step, passed as glyph ranges to the font
     * renderers; index 2 is clipped 13 pixels wide from x 26 and advances the pen 14.
     */
    public static int[][] tileRects = new int[][]{{0, 13}, {13, 26}, {26, 39}, {39, 52}, {52, 65}, {65, 78}, {78, 91}, {91, 104}, {104, 117}};
    public static int helpPanelY = 28;
    public static int centerLabelX = 98;
    public static int rightSoftkeyX = 177;
    public static int titleBarY = 188;
    public static int cursorMinX = 29;
    public static int cursorMinY = 16;
    public static int savedListY = 45;
    public static int savedLineHeight = 17;
    public static int zoomOffsetY = 16;
    public static int zoomOffsetX = 78;
    public static int zoomClipY = 16;
    public static int zoomClipX = 15;
    /**
     * Equals three cell steps, 3 × 14 = 42; drawZoomed multiplies it by its scale for both the
     * copied square and the clip.
     */
    public static int zoomTileSize = 42;
    public static int scoreListY = 50;
    public static int scoreHeaderY = 25;
    public static int scoreNameX = 40;
    public static int scorePointsX = 140;
    public static int levelClipY = 15;
    public static int helpTextY = 30;
    public static int marqueeBarY = 88;
    public static int confirmSoftkeyClipHeight = 20;
    public static int nameLineStartX = 85;
    public static int wrapLineHeight = 18;
    public static int scoreLineHeight = 14;
    public static int helpVisibleLines = 10;
    /**
     * Each arrow is three points: the first two share x and lie 10 pixels apart, and the third
     * sits 5 pixels outside them at their mid height; the up and down arrows below have the same
     * shape turned vertical.
     */
    public static int menuArrow1X1 = 10;
    public static int menuArrow1Y1 = 192;
    public static int menuArrow1X2 = 10;
    public static int menuArrow1Y2 = 202;
    public static int menuArrow1X3 = 5;
    public static int menuArrow1Y3 = 197;
    public static int menuArrow2X1 = 198;
    public static int menuArrow2Y1 = 192;
    public static int menuArrow2X2 = 198;
    public static int menuArrow2Y2 = 202;
    public static int menuArrow2X3 = 203;
    public static int menuArrow2Y3 = 197;
    public static int leftLabelX = 30;
    public static int helpTextX = 98;
    public static int helpPanelHeight = 150;
    public static int bottomLabelY = 187;

    /**
     * Folder under the resource root from which GameScreen loads its images, as "/" +
     * resourceFolder + "/name.png".
     */
    public static String resourceFolder = "Res208";
    public static int upArrowX1 = 160;
    public static int upArrowY1 = 32;
    public static int upArrowX2 = 170;
    public static int upArrowY2 = 32;
    public static int upArrowX3 = 165;
    public static int upArrowY3 = 27;
    public static int downArrowX1 = 160;
    public static int downArrowY1 = 180;
    public static int downArrowX2 = 170;
    public static int downArrowY2 = 180;
    public static int downArrowX3 = 165;
    public static int downArrowY3 = 185;

    /**
     * Height of one glyph row in a multi-row font image; BitmapFontRenderer shifts the image up by
     * row × tileHeight and clips to this height.
     */
    public static int tileHeight = 18;
    public static int cursorX = 29;
    public static int cursorY = 16;
    /**
     * 141 - 29 = 112 = 8 × cellStep, so the cursor range covers nine columns from the origin;
     * likewise 128 - 16 = 112 vertically.
     */
    public static int cursorMaxX = 141;
    public static int cursorMaxY = 128;
    public static int boardOriginX = 29;
    public static int boardOriginY = 16;
    /**
     * The cell at row r, column c is anchored at boardOriginX + c × cellSize, boardOriginY + r ×
     * cellSize; row 2, column 3 gives (71, 44).
     */
    public static int cellSize = 14;
    public static int cellStep = 14;
    public static int pickerX = 33;
    public static int pickerY = 160;
    public static int pickerMinX = 33;
    public static int pickerMaxX = 137;
    public static int maxSavedGames = 8;
    public static int marqueeTextY = 86;
    public static int marqueeLength = 22;
    public static int pointsX = 60;
    public static int pointsY = 190;
}
