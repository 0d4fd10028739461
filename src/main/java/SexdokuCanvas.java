/*
 * Runs a full-screen nine-by-nine puzzle game on a MIDP canvas. A background thread asks for a
 * repaint every 100 ms, and paint dispatches on the byte state to one method per screen. Most of
 * those methods both draw and act on the last key that keyPressed stored, then reset it to
 * CLEAR_KEYS, so input is handled inside painting, once per press. Images, texts, board values,
 * the clock and the current menu live in static fields of Res and GameLayout, and setting
 * Res.menuItems to null makes drawMenuList rebuild the menu for the new state. Player records sit
 * in a record store as comma-separated text, and updating one record means loading them all,
 * emptying the store and saving each one back.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SexdokuCanvas extends Canvas implements Runnable {

    /**
     * Started by the constructor and set to null by run once its loop ends.
     */
    public Thread thread;
    /**
     * Receives the platformRequest for the web link and the exitMIDlet call when the run loop
     * ends.
     */
    public Sexdoku midlet;
    /**
     * Set by the exit menu item and by openWebsite; run checks it between frames and then calls
     * exitMIDlet.
     */
    public boolean exitRequested = false;
    /**
     * Timestamp shared by three timed screens: the splash waits 3000 ms from it, the reveal steps
     * every 20 ms and the game-over curtain advances every 600 ms. Game starts also reset it, so
     * whichever of these screens comes next measures from that moment.
     */
    private static long frameTime;
    /**
     * Current screen, read by paint and the key handlers: 1 splash, 2 cover, 3 main menu, 4 play,
     * 5 difficulty menu, 6 win reveal, 8 help text, 10 web link, 11 game over, 13 scores, 14 and
     * 16 name entry, 17 and 18 record lists for loading and deleting, 19 level menu, 20 gallery,
     * 21 delete confirmation, 22 language list, 23 options.
     */
    public byte state = 1;
    private static final byte HELP_MENU = 7;
    private static final byte ABOUT = 9;
    private static final byte GAME_MENU = 12;
    private static final byte SAVE_MENU = 15;
    /**
     * Written to keyCode after a key is handled so each press acts on one frame only; it equals
     * none of the codes tested by isOkKey, isBackKey or the KEY_NUM cases, and a getGameAction
     * failure on it is caught and leaves the action at 0.
     */
    private static final int CLEAR_KEYS = -540;
    /**
     * Last key code from keyPressed, set on the event thread and read during paint; a second press
     * before the next frame replaces one not yet handled.
     */
    public int keyCode = 0;
    /**
     * File base name under /Texto/ for loadStrings. drawLanguageMenu sets it to the highlighted
     * entry, drawSplash copies it from languageStore, and the value "Languages" makes loadStrings
     * read the language list itself.
     */
    public String languageName = "Sexdoku_ru";
    /**
     * After handleActionKey state 22 rewrites it, this store holds the chosen language name as its
     * only record; an empty store at startup sends the splash to the language list.
     */
    public RecordStoreManager languageStore;
    /**
     * Shared line reader: loadStrings and loadAlphabet each load a file into it and then read
     * lines from index 2 on.
     */
    public StringTableLoader textLoader;
    public MidiPlayer soundPlayer;
    /**
     * Built by loadBoard or loadSavedGame, and set to null together with the cursor and icon
     * images whenever play ends, so garbage collection can free them before the cover images
     * reload.
     */
    public GameScreen board;
    /**
     * Highlighted item in whichever menu or list is shown, wrapped by handleNavigation; in the
     * gallery it holds the level number, counted from 1.
     */
    public int selectedIndex = 0;
    /**
     * True while the arrows move the board cursor and false while they move the piece picker; the
     * fire key switches between the two.
     */
    public boolean cursorMode = true;
    /**
     * Row-major cell number, row * 9 + col, of the cursor at the last fire or 0 key; row 2, column
     * 4 gives 22.
     */
    public int cellIndex = 0;
    /**
     * Player records as comma-separated text: level digit, difficulty digit and score, then the
     * name, then optionally 81 board digits, the puzzle index and the seconds left. Every parsing
     * loop here finds the name between the first and second comma.
     */
    public RecordStoreManager gameStore;
    /**
     * Name of the active record; drawSavedGames sets it from the highlighted entry, and
     * updateRecord, saveProgress and the delete step match records against it.
     */
    public String playerName = "PLAYER";
    /**
     * Index into Res.startingBoards and Res.solutions, stored in saved records so a resumed board
     * is checked against the same solution.
     */
    public int puzzleIndex = 0;
    /**
     * Given digits of the current puzzle, 81 cells row by row with 0 for an open cell; a nonzero
     * cell keeps the fire key in cursor mode.
     */
    public byte[] startingBoard;
    /**
     * Answer for the current puzzle in the same 81-cell order, compared cell by cell by isSolved
     * and isCellCorrect.
     */
    public byte[] solution;
    /**
     * Timestamp shared by the clock, the save-full notice and the marquee. Game starts set it to
     * 1100, a time long past, so the first updateClock call sees at least 1000 ms elapsed and
     * shows the clock at once.
     */
    private static long timer;
    /**
     * Reveal offset: it starts at 24 and drops by 4 on each 20 ms step until it is no longer above
     * -slideEnd.
     */
    public int slideX;
    /**
     * Reveal stage from 1 to 3, passed to board.drawZoomed together with slideX.
     */
    public int slideStage;
    /**
     * Left limit of the reveal slide: 42 in stage 1, growing by 65 for each later stage.
     */
    public int slideEnd;
    /**
     * Height of the top black bar of the game-over curtain; transitionBottom is where the bottom
     * bar starts.
     */
    public int transitionY = 0;
    public int transitionBottom;
    /**
     * Game-over frame count; drawGameOver adds one every 600 ms and drawCurtains sets it back to 0
     * at frame 14.
     */
    public int curtainFrame = 0;
    /**
     * Marquee start index into Res.strings[45]; starting at -5 holds the text at its first
     * characters for about five 200 ms ticks before it moves.
     */
    public int scrollOffset = -5;
    /**
     * Marquee direction, +1 or -1, flipped when the window would run past the end of the text.
     */
    public int scrollStep = 1;
    /**
     * Line count from the most recent wrapText call; help scrolling and drawWrappedText both read
     * it, so it only describes the text wrapped last.
     */
    public static int wrappedLineCount = 0;

    /**
     * Sets the reveal start values and full-screen mode, then starts the repaint thread as the
     * last step, so the thread only runs after these fields are set.
     */
    public SexdokuCanvas(Sexdoku midlet) {
        this.slideX = 24;
        this.slideStage = 1;
        this.slideEnd = 42;
        this.soundPlayer = null;
        this.transitionBottom = this.getHeight();
        this.midlet = midlet;
        this.setFullScreenMode(true);
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Drives the whole game but only requests a repaint every 100 ms; paint does the drawing,
     * timing and key handling, which caps the game at about ten frames a second. Once
     * exitRequested turns true the loop ends and the MIDlet is asked to exit.
     */
    @Override
    public final void run() {
        // The stores, text loader and sound player are built on this thread before the loop's
        // first repaint request.
        this.gameStore = new RecordStoreManager("Sexdoku");
        this.languageStore = new RecordStoreManager("Idioma_Sexdoku");
        this.textLoader = new StringTableLoader();
        this.soundPlayer = new MidiPlayer();
        this.soundPlayer.resetPlayers((byte) 4);
        while (!this.exitRequested) {
            this.repaint();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException interruptedException) {
            }
        }
        this.midlet.exitMIDlet();
        this.thread = null;
    }

    /**
     * Draws one screen per state. Several draw methods, such as drawSavedGames and drawSplash,
     * also change state, so the next frame can show a different screen from the one this call
     * began with.
     */
    @Override
    public final void paint(final Graphics graphics) {
        switch (state) {
            case 1: {
                this.drawSplash(graphics);
                return;
            }
            case 2: {
                this.drawCover(graphics);
                return;
            }
            case 3:
            case 5:
            case HELP_MENU:
            case GAME_MENU:
            case SAVE_MENU:
            case 19:
            // All list menus share drawMenuList, which builds Res.menuItems from the state
            // whenever that field is null.
            case 23: {
                this.drawMenuList(graphics);
                return;
            }
            case 4: {
                this.drawGameplay(graphics);
                return;
            }
            case 6: {
                this.drawReveal(graphics);
                return;
            }
            case 8: {
                this.drawHelpText(graphics);
                return;
            }
            case ABOUT: {
                this.drawAbout(graphics);
                return;
            }
            case 10: {
                // State 10 draws nothing; it opens the link and asks for exit.
                this.openWebsite();
                return;
            }
            case 11: {
                this.drawGameOver(graphics);
                return;
            }
            case 13: {
                this.drawHighScores(graphics);
                return;
            }
            case 14:
            case 16: {
                this.drawNameEntry(graphics);
                return;
            }
            case 17:
            case 18: {
                this.drawSavedGames(graphics);
                return;
            }
            case 20: {
                this.drawGallery(graphics);
                return;
            }
            case 21: {
                this.drawNameConfirm(graphics);
                return;
            }
            case 22: {
                this.drawLanguageMenu(graphics);
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Lists the six languages from Res.languageStrings down from languageListY. The highlighted
     * one is drawn in font1 with its heading above the list, and its file name is copied into
     * languageName on every frame, so OK saves the entry shown. handleNavigation(5) wraps the
     * highlight over indexes 0 to 5.
     */
    private void drawLanguageMenu(final Graphics graphics) {
        graphics.drawImage(Res.wallpaperImage, 0, 0, 20);
        int n = GameLayout.languageListY;
        // each language takes three entries: label, heading and text file name
        for (int i = 0; i < 18; i += 3) {
            // Example: selectedIndex 2 matches i = 6, so entries 6, 7 and 8 give the name, the
            // heading and the file name.
            if (i == this.selectedIndex * 3) {
                BitmapFontRenderer.drawText(graphics, (this.getWidth() >> 1) - 8, GameLayout.languageListY - 25, 1, Res.font1Image, Res.languageStrings[i + 1], Res.fontOffsets, Res.fontTable, 8);
                BitmapFontRenderer.drawText(graphics, (this.getWidth() >> 1) - 8, n, 1, Res.font1Image, Res.languageStrings[i], Res.fontOffsets, Res.fontTable, 8);
                this.languageName = Res.languageStrings[i + 2];
            } else {
                BitmapFontRenderer.drawText(graphics, (this.getWidth() >> 1) - 8, n, 1, Res.font2Image, Res.languageStrings[i], Res.fontOffsets, Res.fontTable, 8);
            }
            n += GameLayout.languageLineHeight;
        }
        BitmapFontRenderer.drawText(graphics, GameLayout.rightLabelX, GameLayout.bottomLabelY, 8, Res.font1Image, "OK", Res.fontOffsets, Res.fontTable, 8);
        // The left label appears only once a language has been chosen, which matches
        // handleNavigation: its back key leaves state 22 only when Res.hasLanguages is true.
        if (Res.hasLanguages) {
            BitmapFontRenderer.drawText(graphics, GameLayout.leftLabelX, GameLayout.bottomLabelY, 4, Res.font1Image, Res.strings[49], Res.fontOffsets, Res.fontTable, 8);
        }
        // Flips Res.blinkOn at most once per second, however often the frame is painted.
        if (System.currentTimeMillis() - Res.blinkTime >= 1000L) {
            Res.blinkTime = System.currentTimeMillis();
            Res.blinkOn = !Res.blinkOn;
        }
        this.handleNavigation(5);
    }

    /**
     * Fills the whole canvas black so the next drawing starts from an empty frame.
     */
    private void clearScreen(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
    }

    /**
     * Draws the delete question for playerName over the previous frame, in a black band framed by
     * two 5 px bars at mid-height. OK goes through handleActionKey state 21, which deletes that
     * player's records, and back returns to the list in state 18.
     */
    private void drawNameConfirm(final Graphics graphics) {
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(0);
        graphics.fillRect(0, this.getHeight() / 2, this.getWidth(), 60);
        graphics.setColor(16756655);
        graphics.fillRect(0, this.getHeight() / 2 - 5, this.getWidth(), 5);
        graphics.setColor(16756655);
        graphics.fillRect(0, this.getHeight() / 2 + 60, this.getWidth(), 5);
        BitmapFontRenderer.drawText(graphics, this.getWidth() / 2 - 6, GameLayout.confirmTitleY, 1, Res.font1Image, Res.strings[18], Res.fontOffsets, Res.fontTable, 8);
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        BitmapFontRenderer.drawText(graphics, this.getWidth() / 2 - 6, GameLayout.confirmNameY, 1, Res.font1Image, this.playerName + '?', Res.fontOffsets, Res.fontTable, 8);
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        // The wallpaper is drawn only inside this clip, so it refreshes the soft-key strip without
        // covering the question.
        graphics.setClip(0, GameLayout.confirmSoftkeyClipY, this.getWidth(), GameLayout.confirmSoftkeyClipHeight);
        graphics.drawImage(Res.wallpaperImage, 0, 0, 20);
        BitmapFontRenderer.drawText(graphics, GameLayout.leftSoftkeyX, GameLayout.softkeyY, 1, Res.font2Image, Res.strings[43], Res.fontOffsets, Res.fontTable, 8);
        BitmapFontRenderer.drawText(graphics, GameLayout.rightSoftkeyX, GameLayout.softkeyY, 1, Res.font2Image, Res.strings[44], Res.fontOffsets, Res.fontTable, 8);
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        this.handleNavigation(0);
    }

    private void drawGallery(final Graphics graphics) {
        // Levels 1 to currentLevel - 1 can be viewed, or all 8 once currentLevel is 8;
        // currentLevel 5, for example, gives 1 to 4.
        int currentLevel = Res.currentLevel;
        if (currentLevel != 8) {
            --currentLevel;
        }
        // Runs once per visit: callers set Res.loadingBackground before entering state 20, and the
        // body clears it. The cover and wallpaper are dropped first to free memory, the game
        // backgrounds are drawn into this frame and dropped again, and image 1 is loaded. Later
        // frames therefore only repaint the level image, the bar and the labels over what is
        // already on screen.
        while ((Res.gameBgSoftImage == null || Res.gameBgImage == null) && Res.loadingBackground) {
            Res.wallpaperImage = null;
            Res.coverImage = null;
            System.gc();
            try {
                Res.gameBgSoftImage = Image.createImage("/" + GameLayout.resourceFolder + "/fondo_juego_soft.png");
                Res.gameBgImage = Image.createImage("/" + GameLayout.resourceFolder + "/fondo-juego.png");
            } catch (IOException ex) {
                System.out.println("Encerrado");
            }
            graphics.drawImage(Res.gameBgSoftImage, 0, 0, 20);
            Res.gameBgSoftImage = null;
            graphics.setClip(0, GameLayout.levelClipY, this.getWidth(), GameLayout.levelClipHeight);
            graphics.drawImage(Res.gameBgImage, 0, 0, 20);
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            Res.gameBgImage = null;
            System.gc();
            loadPuzzleImage(1);
            Res.loadingBackground = false;
        }
        graphics.drawImage(Res.levelImage, GameLayout.levelImageX, GameLayout.levelImageY, 17);
        this.drawStatusBar(graphics);
        BitmapFontRenderer.drawText(graphics, GameLayout.leftSoftkeyX, GameLayout.titleTextY, 1, Res.font2Image, Res.strings[11], Res.fontOffsets, Res.fontTable, 8);
        // Shows the current and the last level, such as "2:4".
        BitmapFontRenderer.drawText(graphics, GameLayout.levelTextX, GameLayout.titleTextY, 1, Res.font1Image, String.valueOf(this.selectedIndex) + ':' + currentLevel, Res.fontOffsets, Res.fontTable, 8);
        this.handleGalleryKeys(currentLevel);
    }

    /**
     * Left and right step through levels 1 to lastLevel with wrap-around and load the matching
     * image at once; with lastLevel 4, left from 1 goes to 4. Back reloads the cover images, which
     * the background loading dropped, and returns to the level menu.
     */
    private void handleGalleryKeys(final int lastLevel) {
        int gameAction = 0;
        try {
            gameAction = this.getGameAction(this.keyCode);
        } catch (Exception ex) {}
        if (!isOkKey(this.keyCode, gameAction)) {
            if (isBackKey(this.keyCode, gameAction)) {
                this.selectedIndex = 0;
                loadCoverImages();
                this.state = 19;
            } else if (gameAction == UP || this.keyCode == KEY_NUM2 || gameAction == DOWN || this.keyCode == KEY_NUM8 || gameAction == FIRE || this.keyCode == KEY_NUM5) {
                // up, down and fire do nothing on this screen
            } else if (gameAction == LEFT || this.keyCode == KEY_NUM4) {
                --this.selectedIndex;
                if (this.selectedIndex < 1) {
                    this.selectedIndex = lastLevel;
                }
                loadPuzzleImage(this.selectedIndex);
            } else if (gameAction == RIGHT || this.keyCode == KEY_NUM6) {
                ++this.selectedIndex;
                if (this.selectedIndex > lastLevel) {
                    this.selectedIndex = 1;
                }
                loadPuzzleImage(this.selectedIndex);
            }
        }
        // The key is cleared on every path, so one press moves one level at most.
        this.keyCode = CLEAR_KEYS;
    }

    /**
     * Lists the saved names and acts as the selector for states 17 and 18. On every frame the
     * highlighted record's name goes into playerName and its index into Res.selectedRecord, so OK
     * or the delete confirmation uses the entry shown. With no records it falls back to the main
     * menu.
     */
    private void drawSavedGames(final Graphics graphics) {
        int lineY = GameLayout.savedListY;
        final String[] records = this.gameStore.loadAll();
        graphics.drawImage(Res.wallpaperImage, 0, 0, 20);
        graphics.setColor(0);
        graphics.fillRect(0, 20, this.getWidth(), 15);
        graphics.setColor(16756655);
        graphics.fillRect(0, 15, this.getWidth(), 5);
        graphics.fillRect(0, 35, this.getWidth(), 5);
        BitmapFontRenderer.drawText(graphics, this.getWidth() / 2 - 6, 18, 1, Res.font2Image, Res.strings[34], Res.fontOffsets, Res.fontTable, 8);
        BitmapFontRenderer.drawText(graphics, GameLayout.leftSoftkeyX, GameLayout.softkeyY, 1, Res.font2Image, Res.strings[14], Res.fontOffsets, Res.fontTable, 8);
        BitmapFontRenderer.drawText(graphics, GameLayout.rightSoftkeyX, GameLayout.softkeyY, 1, Res.font2Image, Res.strings[15], Res.fontOffsets, Res.fontTable, 8);
        if (this.gameStore.recordIndex != 0) {
            for (int i = 0; i < this.gameStore.recordIndex; ++i) {
                if (i == this.selectedIndex) {
                    int nameStart;
                    // The name lies between the first and second comma; for the record
                    // "31250,AAA," nameStart ends at 6 and nameEnd at 9.
                    for (nameStart = 0; records[i].charAt(nameStart) != ','; ++nameStart) {}
                    ++nameStart;
                    int nameEnd;
                    for (nameEnd = nameStart; records[i].charAt(nameEnd) != ','; ++nameEnd) {}
                    this.playerName = records[i].substring(nameStart, nameEnd);
                    Res.selectedRecord = i;
                    BitmapFontRenderer.drawText(graphics, this.getWidth() / 2, lineY, 1, Res.font1Image, this.playerName, Res.fontOffsets, Res.fontTable, 8);
                } else {
                    int nameStart;
                    for (nameStart = 0; records[i].charAt(nameStart) != ','; ++nameStart) {}
                    ++nameStart;
                    int nameEnd;
                    for (nameEnd = nameStart; records[i].charAt(nameEnd) != ','; ++nameEnd) {}
                    BitmapFontRenderer.drawText(graphics, this.getWidth() / 2, lineY, 1, Res.font2Image, records[i].substring(nameStart, nameEnd), Res.fontOffsets, Res.fontTable, 8);
                }
                lineY += GameLayout.savedLineHeight;
            }
            // lastIndex is the last record, so the highlight wraps over every listed entry.
            this.handleNavigation(this.gameStore.recordIndex - 1);
        } else {
            // With no records there is nothing to select, so the main menu is rebuilt and its
            // music restarted.
            this.selectedIndex = 0;
            Res.menuItems = null;
            this.playMenuMusic();
            this.state = 3;
        }
    }

    // Splits the first textCount texts into lines of lineLength characters, breaking at spaces
    // where possible.
    private static String[] wrapText(final String[] texts, final int lineLength, final int textCount) {
        // Output holds at most 100 lines. Each input text becomes one line per lineLength
        // characters plus one line for the remainder, and wrappedLineCount is set to the total.
        final String[] lines = new String[100];
        // Index of the next free output line, shared across all texts, so a second text continues
        // after the first text's lines.
        int lineCount = 0;
        for (byte textIndex = 0; textIndex < textCount; ++textIndex) {
            int shift = 0;
            int start = 0;
            int end = lineLength;
            // A chunk that does not end in a space is cut back to its last space. The cut-off tail
            // shifts the next chunk's start, and the line count is recomputed from the characters
            // moved. Example with lineLength = 10 and "hello big world": "hello big " already ends
            // in a space, and the remainder line is "world".
            int chunkCount = texts[textIndex].length() / lineLength;
            for (int chunk = 0; chunk < chunkCount; ++chunk) {
                lines[lineCount] = texts[textIndex].substring(start, end);
                // A chunk is cut back only when it does not end in a space and holds a space after
                // its first character; otherwise the whole chunk stays as one line and the next
                // chunk starts where it ended.
                if (lines[lineCount].charAt(lineLength - 1) != ' ' && lines[lineCount].lastIndexOf(' ', lineLength - 1) > 0) {
                    for (int cut = lineLength - 1; cut > 0; --cut) {
                        if (lines[lineCount].charAt(cut) == ' ') {
                            lines[lineCount] = lines[lineCount].substring(0, cut);
                            for (byte pad = 0; pad < lineLength - cut; ++pad) {
                                lines[lineCount] = lines[lineCount] + ' ';
                            }
                            // Trace for lineLength 8 and "hello big world": chunk 0 is "hello bi",
                            // cut at 5 into "hello   ", with start 5, shift 3 and chunkCount 2.
                            // Chunk 1 is " big wor", cut at 4, giving start 9 and end 17, and
                            // after stripping it becomes "big    ". The remainder from index 9 is
                            // " world", so three lines result.
                            start = cut + start;
                            end = start + lineLength;
                            shift += lineLength - cut;
                            chunkCount = (texts[textIndex].length() + shift) / lineLength;
                            break;
                        }
                    }
                } else {
                    start = end;
                    end += lineLength;
                }
                // Leading spaces left from the previous break are stripped. The padding added
                // above guarantees the line still has lineLength characters to cut from.
                int indent = 0;
                while (lines[lineCount].charAt(indent) == ' ') {
                    ++indent;
                }
                lines[lineCount] = lines[lineCount].substring(indent, lineLength);
                ++lineCount;
            }
            // end - lineLength is where the unread remainder starts. The remainder becomes the last
            // line even when it is short or empty.
            int restStart = end - lineLength;
            int length = texts[textIndex].length();
            lines[lineCount] = texts[textIndex].substring(restStart, length);
            ++lineCount;
        }
        wrappedLineCount = lineCount;
        return lines;
    }

    /**
     * Wraps Res.strings[16] to helpLineChars per line and shows helpVisibleLines lines from
     * Res.scrollPos, with arrows when lines are hidden below or above. Up and down change
     * scrollPos through handleNavigation, which keeps it between 0 and wrappedLineCount -
     * helpVisibleLines. Res.helpVisible is set when help opens from the in-game menu; then the
     * right label is hidden, OK does nothing and back returns to that menu.
     */
    private void drawHelpText(final Graphics graphics) {
        int textY = GameLayout.helpTextY;
        final String[] strings = new String[40];
        // Reloads the wallpaper when another screen has released it; the loop repeats until
        // loading succeeds.
        while (Res.wallpaperImage == null) {
            try {
                Res.wallpaperImage = Image.createImage("/" + GameLayout.resourceFolder + "/tapiz.png");
            } catch (IOException ex) {
                System.out.println("no carga");
            }
        }
        graphics.drawImage(Res.wallpaperImage, 0, 0, 20);
        graphics.setColor(0);
        graphics.fillRect(0, GameLayout.helpPanelY, this.getWidth(), GameLayout.helpPanelHeight);
        strings[0] = Res.strings[16];
        // Only strings[0] is set, and a textCount of 1 makes wrapText read just that entry.
        final String[] wrappedText = wrapText(strings, GameLayout.helpLineChars, 1);
        for (int i = Res.scrollPos; i < GameLayout.helpVisibleLines + Res.scrollPos; ++i) {
            BitmapFontRenderer.drawText(graphics, GameLayout.helpTextX, textY, 1, Res.font1Image, wrappedText[i].trim(), Res.fontOffsets, Res.fontTable, 8);
            textY += 14;
        }
        BitmapFontRenderer.drawText(graphics, GameLayout.leftSoftkeyX, GameLayout.softkeyY, 1, Res.font2Image, Res.strings[15], Res.fontOffsets, Res.fontTable, 8);
        if (!Res.helpVisible) {
            BitmapFontRenderer.drawText(graphics, GameLayout.rightSoftkeyX, GameLayout.softkeyY, 1, Res.font2Image, Res.strings[19], Res.fontOffsets, Res.fontTable, 8);
        }
        if (Res.scrollPos < wrappedLineCount - GameLayout.helpVisibleLines) {
            graphics.setColor(16777215);
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            graphics.fillTriangle(GameLayout.downArrowX1, GameLayout.downArrowY1, GameLayout.downArrowX2, GameLayout.downArrowY2, GameLayout.downArrowX3, GameLayout.downArrowY3);
        }
        if (Res.scrollPos != 0) {
            graphics.setColor(16777215);
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            graphics.fillTriangle(GameLayout.upArrowX1, GameLayout.upArrowY1, GameLayout.upArrowX2, GameLayout.upArrowY2, GameLayout.upArrowX3, GameLayout.upArrowY3);
        }
        this.handleNavigation(0);
    }

    /**
     * Reads every record's score and name, sorts them highest first and draws them in two columns;
     * with no records it shows Res.strings[30] wrapped in the middle instead.
     */
    private void drawHighScores(final Graphics graphics) {
        int count = 0;
        final String[] records = this.gameStore.loadAll();
        final int[] points = new int[13];
        final String[] names = new String[13];
        int lineY = GameLayout.scoreListY;
        while (Res.wallpaperImage == null) {
            try {
                Res.wallpaperImage = Image.createImage("/" + GameLayout.resourceFolder + "/tapiz.png");
            } catch (IOException ex) {
                System.out.println("no carga");
            }
        }
        graphics.drawImage(Res.wallpaperImage, 0, 0, 20);
        if (this.gameStore.recordIndex != 0) {
            for (int j = 0; j < this.gameStore.recordIndex; ++j) {
                int nameStart;
                for (nameStart = 0; records[j].charAt(nameStart) != ','; ++nameStart) {}
                // Characters 0 and 1 are the level and difficulty digits, so the score runs from
                // index 2 up to the first comma; "31250,AAA," gives 250.
                points[count] = Integer.parseInt(records[j].substring(2, nameStart));
                ++nameStart;
                int nameEnd;
                for (nameEnd = nameStart; records[j].charAt(nameEnd) != ','; ++nameEnd) {}
                names[count] = records[j].substring(nameStart, nameEnd);
                ++count;
            }
            if (count != 0) {
                // Exchange sort by descending points, each name moved with its score; for points
                // 250 and 400 the first pass swaps them, giving 400 then 250.
                for (int k = 0; k < count - 1; ++k) {
                    for (int l = k + 1; l < count; ++l) {
                        if (points[k] < points[l]) {
                            final int swapPoints = points[k];
                            final String swapName = names[k];
                            points[k] = points[l];
                            names[k] = names[l];
                            names[l] = swapName;
                            points[l] = swapPoints;
                        }
                    }
                }
                BitmapFontRenderer.drawText(graphics, GameLayout.scoreNameX, GameLayout.scoreHeaderY, 1, Res.font2Image, Res.strings[31], Res.fontOffsets, Res.fontTable, 8);
                BitmapFontRenderer.drawText(graphics, GameLayout.scorePointsX, GameLayout.scoreHeaderY, 1, Res.font2Image, Res.strings[32].trim(), Res.fontOffsets, Res.fontTable, 8);
                for (int rank = 0; rank < count; ++rank) {
                    BitmapFontRenderer.drawText(graphics, GameLayout.scoreNameX, lineY, 1, Res.font1Image, names[rank], Res.fontOffsets, Res.fontTable, 8);
                    BitmapFontRenderer.drawText(graphics, GameLayout.scorePointsX, lineY, 1, Res.font1Image, String.valueOf(points[rank]), Res.fontOffsets, Res.fontTable, 8);
                    lineY += GameLayout.scoreLineHeight;
                }
            }
        } else {
            this.drawWrappedText(graphics, Res.strings[30], this.getHeight() / 2, this.getWidth() / 2 - 8, GameLayout.wrapChars, GameLayout.wrapLineHeight);
        }
        BitmapFontRenderer.drawText(graphics, GameLayout.leftSoftkeyX, GameLayout.softkeyY, 1, Res.font2Image, Res.strings[11], Res.fontOffsets, Res.fontTable, 8);
        this.handleNavigation(0);
    }

    /**
     * Draws Res.strings[17] wrapped at wrapChars. OK returns to the main menu through
     * handleNavigation, while back and fire both return to the help menu with its second item
     * selected.
     */
    private void drawAbout(final Graphics graphics) {
        while (Res.wallpaperImage == null) {
            try {
                Res.wallpaperImage = Image.createImage("/" + GameLayout.resourceFolder + "/tapiz.png");
            } catch (IOException ex) {
                System.out.println("no carga");
            }
        }
        graphics.drawImage(Res.wallpaperImage, 0, 0, 20);
        this.drawWrappedText(graphics, Res.strings[17], GameLayout.aboutTextY, this.getWidth() / 2 - 5, GameLayout.wrapChars, GameLayout.wrapLineHeight);
        BitmapFontRenderer.drawText(graphics, GameLayout.leftSoftkeyX, GameLayout.softkeyY, 1, Res.font2Image, Res.strings[15], Res.fontOffsets, Res.fontTable, 8);
        BitmapFontRenderer.drawText(graphics, GameLayout.rightSoftkeyX, GameLayout.softkeyY, 1, Res.font2Image, Res.strings[19], Res.fontOffsets, Res.fontTable, 8);
        this.handleNavigation(0);
    }

    // Wraps text to lineLength characters per line and draws the lines at x, from y down,
    // lineHeight pixels apart.
    private void drawWrappedText(final Graphics graphics, final String text, int y, final int x, final int lineLength, final int lineHeight) {
        // Only entry 0 is filled; with textCount 1 wrapText reads nothing else.
        final String[] texts = new String[20];
        texts[0] = text;
        final String[] wrappedText = wrapText(texts, lineLength, 1);
        // wrappedLineCount belongs to the wrap just made, so every line it produced is drawn, the
        // remainder line included; trim removes the padding that wrapText adds to cut lines.
        for (int i = 0; i < wrappedLineCount; ++i) {
            BitmapFontRenderer.drawText(graphics, x, y, 1, Res.font1Image, wrappedText[i].trim(), Res.fontOffsets, Res.fontTable, 8);
            y += lineHeight;
        }
    }

    /**
     * Asks the platform to open the link and sets exitRequested whether or not the request
     * succeeds, so the run loop ends and the MIDlet exits after the request.
     */
    private void openWebsite() {
        try {
            this.midlet.platformRequest("http://wap.portal.example/?srcinfo=SOURCE_ID");
        } catch (ConnectionNotFoundException ex) {
            this.exitRequested = true;
        }
        this.exitRequested = true;
    }

    /**
     * The loading loop runs until the splash image loads, normally on the first frame: it loads
     * the splash, wallpaper and fonts, stamps frameTime and draws the splash. Later frames leave
     * the screen as it is until 3000 ms have passed, then choose the next state from
     * languageStore. An empty store loads the language list and opens state 22; otherwise the
     * saved name is kept and the cover opens.
     */
    private void drawSplash(final Graphics graphics) {
        while (Res.coverImage == null) {
            try {
                Res.coverImage = Image.createImage("/" + GameLayout.resourceFolder + "/kitmaker.png");
                Res.wallpaperImage = Image.createImage("/" + GameLayout.resourceFolder + "/tapiz.png");
                Image.createImage("/" + GameLayout.resourceFolder + "/letras.png");
                Image.createImage("/" + GameLayout.resourceFolder + "/letrasBlancas.png");
                Res.font1Image = Image.createImage("/" + GameLayout.resourceFolder + "/letras1.png");
                Res.font2Image = Image.createImage("/" + GameLayout.resourceFolder + "/letras2.png");
            } catch (IOException ex) {}
            SexdokuCanvas.frameTime = System.currentTimeMillis();
            this.clearScreen(graphics);
            graphics.drawImage(Res.coverImage, 0, 0, 20);
        }
        if (System.currentTimeMillis() - SexdokuCanvas.frameTime < 3000L) {
            return;
        }
        final String[] records = this.languageStore.loadAll();
        if (this.languageStore.recordIndex == 0) {
            this.languageName = "Languages";
            Res.languageStrings = this.loadStrings();
            this.state = 22;
            Res.hasLanguages = false;
        } else {
            Res.hasLanguages = true;
            this.languageName = records[0];
            this.state = 2;
        }
        // The alphabet must load before initKeyLetters, which reads row 5 of the table.
        if (Res.alphabetEnabled) {
            try {
                Res.fontTable = loadAlphabet("pola");
            } catch (Exception ex2) {
                System.out.println("fallo");
            }
            initKeyLetters();
        }
        // Dropping the splash image also makes drawCover's loading loop run, because that loop
        // checks for a null coverImage.
        Res.coverImage = null;
        System.gc();
    }

    /**
     * Fills the multi-tap table for keys 2 to 9, four letters each, from row 5 of Res.fontTable,
     * skipping letter 6. Key 2 gets letters 0 to 3 and key 3 gets 4, 5, 7 and 8; the 32 reads end
     * at letter 32, the last of the 33 columns.
     */
    private static void initKeyLetters() {
        int letter = 0;
        for (byte key = 2; key < 10; ++key) {
            for (byte slot = 0; slot < 4; ++slot) {
                Res.keyLetters[key][slot] = Res.fontTable[5][letter++];
                if (letter == 6) {
                    ++letter;
                }
            }
        }
    }

    private char[][] loadAlphabet(final String name) {
        int column = 0;
        int line = 2;
        final char[][] alphabet = new char[7][33];
        int group = 0;
        try {
            final InputStream resourceAsStream = this.getClass().getResourceAsStream("/Texto/Alfabeto.txt");
            this.textLoader.load(null, resourceAsStream, 100, 900);
            while (this.textLoader.getLine(line) != null) {
                if (this.textLoader.getLine(line).equals("}")) {
                    ++group;
                    ++line;
                    column = 0;
                    if (group > 5) {
                        break;
                    }
                }
                alphabet[group][column] = this.textLoader.getLine(line).charAt(0);
                ++column;
                ++line;
            }
            resourceAsStream.close();
            return alphabet;
        } catch (IOException ex) {
        }
        return alphabet;
    }

    /**
     * Shows the name typed so far under the prompt from Res.strings[28], in a band at mid-height.
     * The status line shows Res.strings[20] after a name already in use was refused and
     * Res.strings[38] otherwise. Key handling, including the multi-tap letters, happens in
     * handleNameKeys.
     */
    private void drawNameEntry(final Graphics graphics) {
        graphics.drawImage(Res.wallpaperImage, 0, 0, 20);
        graphics.setColor(0);
        graphics.fillRect(0, this.getHeight() / 2, this.getWidth(), 60);
        graphics.setColor(16756655);
        graphics.fillRect(0, this.getHeight() / 2 - 5, this.getWidth(), 5);
        graphics.setColor(16756655);
        graphics.fillRect(0, this.getHeight() / 2 + 60, this.getWidth(), 5);
        BitmapFontRenderer.drawText(graphics, GameLayout.nameLabelX, GameLayout.nameLabelY, 1, Res.font2Image, Res.strings[28], Res.fontOffsets, Res.fontTable, 8);
        graphics.drawLine(GameLayout.nameLineStartX, GameLayout.nameLineY, GameLayout.nameLineEndX, GameLayout.nameLineY);
        BitmapFontRenderer.drawText(graphics, GameLayout.nameInputX, GameLayout.nameLabelY, 1, Res.font2Image, Res.nameInput, Res.fontOffsets, Res.fontTable, 8);
        BitmapFontRenderer.drawText(graphics, GameLayout.rightSoftkeyX, GameLayout.softkeyY, 1, Res.font2Image, Res.strings[15], Res.fontOffsets, Res.fontTable, 8);
        BitmapFontRenderer.drawText(graphics, GameLayout.leftSoftkeyX, GameLayout.softkeyY, 1, Res.font2Image, Res.strings[11], Res.fontOffsets, Res.fontTable, 8);
        if (Res.nameExists) {
            BitmapFontRenderer.drawText(graphics, this.getWidth() / 2, GameLayout.nameStatusY, 1, Res.font2Image, Res.strings[20], Res.fontOffsets, Res.fontTable, 8);
        } else {
            BitmapFontRenderer.drawText(graphics, this.getWidth() / 2, GameLayout.nameStatusY, 1, Res.font2Image, Res.strings[38], Res.fontOffsets, Res.fontTable, 8);
        }
        this.handleNameKeys(this.keyCode, false);
    }

    /**
     * The loading loop runs on the first frame after the splash, which released coverImage. It
     * also loads Res.strings in languageName's language, and every later screen reads its texts
     * from there. The cover is drawn only in that pass; OK turns sound on and back turns it off,
     * and both lead to the main menu.
     */
    private void drawCover(final Graphics graphics) {
        while (Res.coverImage == null) {
            try {
                Res.coverImage = Image.createImage("/" + GameLayout.resourceFolder + "/portada_soft.png");
                Res.wallpaperImage = Image.createImage("/" + GameLayout.resourceFolder + "/tapiz.png");
                Image.createImage("/" + GameLayout.resourceFolder + "/letras.png");
                Image.createImage("/" + GameLayout.resourceFolder + "/letrasBlancas.png");
                Res.font1Image = Image.createImage("/" + GameLayout.resourceFolder + "/letras1.png");
                Res.font2Image = Image.createImage("/" + GameLayout.resourceFolder + "/letras2.png");
            } catch (IOException ex) {
                System.out.println("no carga");
            }
            SexdokuCanvas.frameTime = System.currentTimeMillis();
            Res.strings = this.loadStrings();
            this.clearScreen(graphics);
            graphics.drawImage(Res.coverImage, 0, 0, 20);
            this.drawStatusBar(graphics);
            BitmapFontRenderer.drawText(graphics, GameLayout.centerLabelX, GameLayout.titleTextY, 1, Res.font1Image, Res.strings[47], Res.fontOffsets, Res.fontTable, 8);
            BitmapFontRenderer.drawText(graphics, GameLayout.leftLabelX, GameLayout.titleTextY, 1, Res.font2Image, Res.strings[43], Res.fontOffsets, Res.fontTable, 8);
            BitmapFontRenderer.drawText(graphics, GameLayout.rightSoftkeyX, GameLayout.titleTextY, 1, Res.font2Image, Res.strings[44], Res.fontOffsets, Res.fontTable, 8);
        }
        this.handleNavigation(0);
    }

    /**
     * Shows one item of Res.menuItems at a time, the highlighted one, between two arrows, over the
     * board in the in-game menu and over the cover elsewhere. When Res.menuItems is null the
     * switch builds it from the state, which is why many handlers null it before they change
     * state.
     */
    private void drawMenuList(final Graphics graphics) {
        this.clearScreen(graphics);
        if (this.state == GAME_MENU) {
            this.board.paint(graphics);
        } else {
            graphics.drawImage(Res.coverImage, 0, 0, 20);
        }
        while (Res.menuItems == null) {
            switch (this.state) {
                case 3: {
                    this.gameStore.loadAll();
                    // Main menu: strings 0 to 5. The records are reloaded first, before the menu's
                    // actions read the record count.
                    fillMenuItems(6, 0);
                    continue;
                }
                case 5: {
                    fillMenuItems(4, 8);
                    continue;
                }
                case HELP_MENU: {
                    fillMenuItems(3, 12);
                    continue;
                }
                case GAME_MENU: {
                    fillMenuItems(4, 24);
                    continue;
                }
                case SAVE_MENU: {
                    fillMenuItems(4, 34);
                    continue;
                }
                // The level menu items depend on the record: hasSaved alone gives strings 39, 41
                // and 42, fullProgress alone gives 39, 40 and 42, and both give 39 to 42.
                // handleActionKey state 19 reads selectedIndex to match these layouts.
                case 19: {
                    if (Res.hasSaved) {
                        Res.menuItems = new String[3];
                        Res.menuItems[0] = Res.strings[39];
                        Res.menuItems[1] = Res.strings[41];
                        Res.menuItems[2] = Res.strings[42];
                    }
                    if (Res.fullProgress) {
                        Res.menuItems = new String[3];
                        Res.menuItems[0] = Res.strings[39];
                        Res.menuItems[1] = Res.strings[40];
                        Res.menuItems[2] = Res.strings[42];
                    }
                    if (!Res.fullProgress || !Res.hasSaved) {
                        continue;
                    }
                    fillMenuItems(4, 39);
                    continue;
                }
                // Options: the first item shows strings 7 or 6 depending on the current sound
                // setting.
                case 23: {
                    fillMenuItems(3, 47);
                    Res.menuItems[0] = Res.soundOn ? Res.strings[7] : Res.strings[6];
                    continue;
                }
            }
        }
        this.drawStatusBar(graphics);
        for (int i = 0; i < Res.menuItems.length; ++i) {
            if (i == this.selectedIndex) {
                BitmapFontRenderer.drawText(graphics, GameLayout.centerLabelX, GameLayout.bottomLabelY, 1, Res.font1Image, Res.menuItems[i], Res.fontOffsets, Res.fontTable, 8);
                if (this.state != SAVE_MENU) {
                    graphics.setColor(16777215);
                    graphics.fillTriangle(GameLayout.menuArrow1X1, GameLayout.menuArrow1Y1, GameLayout.menuArrow1X2, GameLayout.menuArrow1Y2, GameLayout.menuArrow1X3, GameLayout.menuArrow1Y3);
                    graphics.fillTriangle(GameLayout.menuArrow2X1, GameLayout.menuArrow2Y1, GameLayout.menuArrow2X2, GameLayout.menuArrow2Y2, GameLayout.menuArrow2X3, GameLayout.menuArrow2Y3);
                } else {
                    graphics.setColor(16777215);
                    graphics.fillTriangle(GameLayout.menuArrow1X1, GameLayout.menuArrow1Y1, GameLayout.menuArrow1X2, GameLayout.menuArrow1Y2, GameLayout.menuArrow1X3, GameLayout.menuArrow1Y3);
                    graphics.fillTriangle(GameLayout.menuArrow2X1, GameLayout.menuArrow2Y1, GameLayout.menuArrow2X2, GameLayout.menuArrow2Y2, GameLayout.menuArrow2X3, GameLayout.menuArrow2Y3);
                    // After a new-player attempt with too many records, the notice in
                    // Res.strings[46] shows for up to 2000 ms from that attempt, and then
                    // Res.flashing clears.
                    if (Res.flashing) {
                        if (System.currentTimeMillis() - SexdokuCanvas.timer >= 2000L) {
                            SexdokuCanvas.timer = System.currentTimeMillis();
                            Res.flashing = false;
                        }
                        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                        graphics.setColor(0);
                        graphics.fillRect(0, this.getHeight() / 2, this.getWidth(), 60);
                        graphics.setColor(16756655);
                        graphics.fillRect(0, this.getHeight() / 2 - 5, this.getWidth(), 5);
                        graphics.setColor(16756655);
                        graphics.fillRect(0, this.getHeight() / 2 + 60, this.getWidth(), 5);
                        BitmapFontRenderer.drawText(graphics, this.getWidth() / 2 - 8, GameLayout.saveFullTextY, 1, Res.font1Image, Res.strings[46], Res.fontOffsets, Res.fontTable, 8);
                        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                    }
                }
            }
        }
        this.handleNavigation(Res.menuItems.length - 1);
    }

    /**
     * Draws the board with the cursor and picker, then checks for the end of play. Once
     * Res.filledCells reaches 81 the board is either solved, adding half the seconds left to the
     * score, or the game-over curtain starts. A solve also adds the full seconds left and moves to
     * the reveal, so a win with 300 seconds left adds 150 + 300 = 450 points. Finally the clock
     * ticks and the keys are handled.
     */
    private void drawGameplay(final Graphics graphics) {
        this.clearScreen(graphics);
        this.board.paint(graphics);
        // In cursor mode sprite "a" marks the board cell and "b" marks the picker; in picker mode
        // the chosen piece is drawn under the cursor and the two marks swap.
        if (this.cursorMode) {
            SingleRowFontRenderer.drawText(graphics, GameLayout.cursorX, GameLayout.cursorY, 8, Res.cursorImage, "a", GameLayout.tileRects, Res.glyphs, 8);
            SingleRowFontRenderer.drawText(graphics, GameLayout.pickerX, GameLayout.pickerY, 8, Res.cursorImage, "b", GameLayout.tileRects, Res.glyphs, 8);
        } else {
            SingleRowFontRenderer.drawText(graphics, GameLayout.cursorX, GameLayout.cursorY, 8, Res.iconImage, Res.pieceNames[Res.pickerIndex], GameLayout.tileRects, Res.glyphs, 8);
            SingleRowFontRenderer.drawText(graphics, GameLayout.cursorX, GameLayout.cursorY, 8, Res.cursorImage, "b", GameLayout.tileRects, Res.glyphs, 8);
            SingleRowFontRenderer.drawText(graphics, GameLayout.pickerX, GameLayout.pickerY, 8, Res.cursorImage, "a", GameLayout.tileRects, Res.glyphs, 8);
        }
        if (Res.filledCells == 81) {
            if (this.isSolved()) {
                Res.score += Res.timeLeft / 2;
                Res.solved = true;
            } else {
                SexdokuCanvas.frameTime = System.currentTimeMillis();
                this.board.resetFrame();
                if (Res.soundOn) {
                    this.soundPlayer.stop((byte) 0);
                    this.playTrack((byte) 0, "/Sonido/PERDER3.MID");
                }
                this.state = 11;
            }
        }
        // The mistake band stays on screen until updateClock clears Res.showMessage one tick after
        // the mistake.
        if (Res.showMessage) {
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            graphics.setColor(0);
            graphics.fillRect(0, this.getHeight() / 2, this.getWidth(), 60);
            graphics.setColor(16756655);
            graphics.fillRect(0, this.getHeight() / 2 - 5, this.getWidth(), 5);
            graphics.setColor(16756655);
            graphics.fillRect(0, this.getHeight() / 2 + 60, this.getWidth(), 5);
            this.drawWrappedText(graphics, Res.strings[22] + ' ' + String.valueOf(Res.mistakes) + ' ' + Res.strings[23] + ' ' + String.valueOf(Res.maxMistakes), GameLayout.mistakeTextY, this.getWidth() / 2 - 6, 18, 14);
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            // Reaching the mistake limit sets the fill count to 81, so the next frame's full-board
            // check decides the game.
            if (Res.mistakes >= Res.maxMistakes) {
                Res.filledCells = 81;
            }
        }
        if (Res.solved) {
            if (Res.soundOn) {
                this.soundPlayer.stop((byte) 0);
                this.playTrack((byte) 0, "/Sonido/GANAR.MID");
            }
            this.state = 6;
            Res.score += Res.timeLeft;
            // The marquee is shown only after finishing level 7, while the reveal runs.
            Res.flashing = (Res.currentLevel == 7);
            this.scrollOffset = -5;
            this.scrollStep = 1;
        }
        updateClock();
        BitmapFontRenderer.drawText(graphics, GameLayout.clockX, GameLayout.clockY, 1, Res.font2Image, Res.minutesText + ':' + Res.secondsText, Res.fontOffsets, Res.fontTable, 8);
        BitmapFontRenderer.drawText(graphics, GameLayout.pointsX, GameLayout.pointsY, 1, Res.font2Image, String.valueOf(Res.score), Res.fontOffsets, Res.fontTable, 8);
        this.handleGameKeys();
    }

    /**
     * Once per 1000 ms, formats Res.timeLeft as minutes and two-digit seconds, then counts down
     * one second without going below 0. For example, 605 gives "10" and "05", and 59 gives "0" and
     * "59".
     */
    private static void updateClock() {
        if (System.currentTimeMillis() - SexdokuCanvas.timer < 1000L) {
            return;
        }
        SexdokuCanvas.timer = System.currentTimeMillis();
        if (Res.timeLeft >= 60) {
            Res.minutesText = String.valueOf(Res.timeLeft / 60);
            Res.secondsText = String.valueOf(Res.timeLeft - Res.timeLeft / 60 * 60);
            if (Res.timeLeft - Res.timeLeft / 60 * 60 < 10) {
                Res.secondsText = '0' + Res.secondsText;
            }
        } else {
            Res.minutesText = "0";
            Res.secondsText = String.valueOf(Res.timeLeft);
            if (Res.timeLeft < 10) {
                Res.secondsText = '0' + Res.secondsText;
            }
        }
        // mistakeTime is set to timeLeft when a mistake is made, so the mistake message is hidden
        // one tick later.
        if (Res.timeLeft == Res.mistakeTime - 1) {
            Res.showMessage = false;
        }
        --Res.timeLeft;
        if (Res.timeLeft < 0) {
            ++Res.timeLeft;
        }
    }

    /**
     * Walks the 81 cells row by row, with cell as the flat index; the first mismatch ends the
     * check.
     */
    private boolean isSolved() {
        int cell = 0;
        for (byte row = 0; row < 9; ++row) {
            for (byte col = 0; col < 9; ++col) {
                // Winning compares every cell with the solution, not the starting layout.
                if (Res.boardValues[row][col] != this.solution[cell]) {
                    return false;
                }
                ++cell;
            }
        }
        return true;
    }

    /**
     * Runs the win reveal in three stages, then updates the record and opens the level menu. Each
     * step, at least 20 ms after the last, draws the board zoomed at slideX and moves it 4 to the
     * left. Stage 1 runs from 24 to -40 in 17 steps, stage 2 runs to -104 with slideEnd 107, and
     * stage 3 runs to -168 with slideEnd 172. Meanwhile, when Res.flashing is set, a window of
     * marqueeLength characters slides over Res.strings[45] every 200 ms.
     */
    private void drawReveal(final Graphics graphics) {
        if (System.currentTimeMillis() - SexdokuCanvas.frameTime >= 20L) {
            if (this.slideX > -this.slideEnd) {
                SexdokuCanvas.frameTime = System.currentTimeMillis();
                this.board.drawZoomed(this.slideX, this.slideStage);
                this.board.paint(graphics);
                this.slideX -= 4;
            } else if (this.slideStage < 3) {
                this.slideX = 24;
                ++this.slideStage;
                this.slideEnd += 65;
            } else {
                SexdokuCanvas.frameTime = System.currentTimeMillis();
                // The level never goes past 8.
                Res.flashing = false;
                ++Res.currentLevel;
                if (Res.currentLevel > 8) {
                    --Res.currentLevel;
                }
                // The record is rewritten without a board, which matches Res.fullProgress being
                // set to false below.
                this.updateRecord(Res.currentLevel, this.playerName);
                Res.menuItems = null;
                Res.hasSaved = true;
                Res.fullProgress = false;
                this.selectedIndex = 1;
                this.board = null;
                Res.cursorImage = null;
                Res.iconImage = null;
                System.gc();
                loadCoverImages();
                this.state = 19;
            }
        }
        if (Res.flashing) {
            if (System.currentTimeMillis() - SexdokuCanvas.timer >= 200L) {
                SexdokuCanvas.timer = System.currentTimeMillis();
                this.scrollOffset += this.scrollStep;
                // The window turns back when it would pass the end of the text; offsets below zero
                // show the first marqueeLength characters.
                if (this.scrollOffset + GameLayout.marqueeLength > Res.strings[45].length()) {
                    this.scrollOffset -= this.scrollStep;
                    this.scrollStep *= -1;
                }
            }
            graphics.setColor(0);
            graphics.fillRect(0, GameLayout.marqueeBarY, this.getWidth(), 15);
            graphics.setColor(16756655);
            graphics.fillRect(0, GameLayout.marqueeBarY - 5, this.getWidth(), 5);
            graphics.setColor(16756655);
            graphics.fillRect(0, GameLayout.marqueeBarY + 15, this.getWidth(), 5);
            if (this.scrollOffset < 0) {
                BitmapFontRenderer.drawText(graphics, this.getWidth() / 2, GameLayout.marqueeTextY, 1, Res.font1Image, Res.strings[45].substring(0, GameLayout.marqueeLength), Res.fontOffsets, Res.fontTable, 8);
            } else {
                BitmapFontRenderer.drawText(graphics, this.getWidth() / 2, GameLayout.marqueeTextY, 1, Res.font1Image, Res.strings[45].substring(this.scrollOffset, this.scrollOffset + GameLayout.marqueeLength), Res.fontOffsets, Res.fontTable, 8);
            }
        }
        BitmapFontRenderer.drawText(graphics, GameLayout.clockX, GameLayout.clockY, 1, Res.font2Image, Res.minutesText + ':' + Res.secondsText, Res.fontOffsets, Res.fontTable, 8);
        BitmapFontRenderer.drawText(graphics, GameLayout.pointsX, GameLayout.pointsY, 1, Res.font2Image, String.valueOf(Res.score), Res.fontOffsets, Res.fontTable, 8);
    }

    /**
     * The board is repainted only for frames 0 and 1; later frames draw the curtain over the
     * frozen picture. From frame 7 the message Res.strings[21] sits on the black screen until
     * drawCurtains leaves at frame 14, about 8.4 seconds after the start.
     */
    private void drawGameOver(final Graphics graphics) {
        if (this.curtainFrame < 2) {
            this.board.paint(graphics);
        }
        if (System.currentTimeMillis() - SexdokuCanvas.frameTime >= 600L) {
            SexdokuCanvas.frameTime = System.currentTimeMillis();
            ++this.curtainFrame;
        }
        this.drawCurtains(graphics, this.curtainFrame);
        if (this.curtainFrame > 6) {
            BitmapFontRenderer.drawText(graphics, this.getWidth() / 2 - 6, this.getHeight() / 2, 1, Res.font1Image, Res.strings[21], Res.fontOffsets, Res.fontTable, 8);
        }
    }

    /**
     * Copies count consecutive strings starting at first; fillMenuItems(4, 8) gives strings 8 to
     * 11.
     */
    private static void fillMenuItems(final int count, final int first) {
        Res.menuItems = new String[count];
        for (byte i = 0; i < count; ++i) {
            Res.menuItems[i] = Res.strings[i + first];
        }
    }

    /**
     * Reloads the cover and wallpaper after play or the gallery dropped them; the loop repeats
     * until both have loaded.
     */
    private static void loadCoverImages() {
        while (Res.coverImage == null || Res.wallpaperImage == null) {
            try {
                Res.coverImage = Image.createImage("/" + GameLayout.resourceFolder + "/portada_soft.png");
                Res.wallpaperImage = Image.createImage("/" + GameLayout.resourceFolder + "/tapiz.png");
            } catch (IOException ex) {
                System.out.println("no carga");
            }
        }
    }

    /**
     * Opens /Texto/ followed by languageName and ".txt". The same method fills both Res.strings
     * and Res.languageStrings, depending on the name set before the call.
     */
    private String[] loadStrings() {
        int count = 0;
        int line = 2;
        final String[] strings = new String[200];
        try {
            final InputStream resourceAsStream = this.getClass().getResourceAsStream("/Texto/" + this.languageName + ".txt");
            this.textLoader.load(null, resourceAsStream, 5560, 80);
            // Lines from index 2 on become strings 0, 1, 2 and so on, up to 200 of them. A missing
            // file leaves the strings all null.
            while (this.textLoader.getLine(line) != null) {
                strings[count] = this.textLoader.getLine(line);
                ++count;
                ++line;
            }
            resourceAsStream.close();
        } catch (IOException ex) {
        }
        return strings;
    }

    /**
     * Common key handler for menu-like screens. OK and back act according to the state, up/down
     * and left/right move selectedIndex with wrap-around over 0 to lastIndex, and fire runs
     * handleActionKey. Up and down also move Res.scrollPos, so the help text scrolls with the same
     * keys; the handlers set it to 0 whenever help opens.
     */
    private void handleNavigation(final int lastIndex) {
        int gameAction = 0;
        try {
            gameAction = this.getGameAction(this.keyCode);
        } catch (Exception ex) {}
        if (isOkKey(this.keyCode, gameAction)) {
            switch (this.state) {
                case 5: {
                    this.handleActionKey();
                    break;
                }
                case 17: {
                    this.handleActionKey();
                    break;
                }
                // Cover: OK turns sound on and starts the menu music, while back, below, turns
                // sound off and enters the menu silently.
                case 2: {
                    Res.soundOn = true;
                    this.playMenuMusic();
                    this.state = 3;
                    break;
                }
                case 21: {
                    this.handleActionKey();
                    break;
                }
                case 18: {
                    this.state = 21;
                    break;
                }
                case 8: {
                    if (!Res.helpVisible) {
                        Res.menuItems = null;
                        this.selectedIndex = 0;
                        this.playMenuMusic();
                        this.state = 3;
                        break;
                    }
                    break;
                }
                case 22: {
                    this.handleActionKey();
                    break;
                }
                case ABOUT: {
                    Res.menuItems = null;
                    this.selectedIndex = 0;
                    this.playMenuMusic();
                    this.state = 3;
                    break;
                }
            }
        } else if (isBackKey(this.keyCode, gameAction)) {
            switch (this.state) {
                case 13: {
                    Res.menuItems = null;
                    this.playMenuMusic();
                    this.state = 3;
                    break;
                }
                case 10: {
                    Res.menuItems = null;
                    this.selectedIndex = 2;
                    this.state = 3;
                    break;
                }
                case ABOUT: {
                    Res.menuItems = null;
                    this.selectedIndex = 1;
                    this.state = HELP_MENU;
                    break;
                }
                // Back from help returns to whichever menu opened it, as recorded in
                // Res.helpVisible.
                case 8: {
                    this.state = !Res.helpVisible ? HELP_MENU : GAME_MENU;
                    this.selectedIndex = 0;
                    Res.menuItems = null;
                    break;
                }
                case 17: {
                    Res.menuItems = null;
                    this.selectedIndex = 0;
                    this.state = SAVE_MENU;
                    break;
                }
                case 18: {
                    Res.menuItems = null;
                    this.selectedIndex = 2;
                    this.state = SAVE_MENU;
                    break;
                }
                case 2: {
                    this.state = 3;
                    Res.soundOn = false;
                    break;
                }
                case 21: {
                    this.state = 18;
                    break;
                }
                // Back cannot leave the first-run language choice; only OK saves a language there.
                case 22: {
                    if (Res.hasLanguages) {
                        this.selectedIndex = 1;
                        this.state = 23;
                        Res.menuItems = null;
                        break;
                    }
                    break;
                }
            }
        } else if (gameAction == UP || this.keyCode == KEY_NUM2) {
            // Example: with lastIndex 3, up from 0 selects 3 and down from 3 selects 0.
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = lastIndex;
            }
            --Res.scrollPos;
            if (Res.scrollPos < 0) {
                ++Res.scrollPos;
            }
        } else if (gameAction == DOWN || this.keyCode == KEY_NUM8) {
            ++this.selectedIndex;
            if (this.selectedIndex > lastIndex) {
                this.selectedIndex = 0;
            }
            ++Res.scrollPos;
            // The help scroll stops when the last visible line is the final wrapped line; on the
            // help screen wrappedLineCount comes from the help text just wrapped.
            if (Res.scrollPos > SexdokuCanvas.wrappedLineCount - GameLayout.helpVisibleLines) {
                --Res.scrollPos;
            }
        } else if (gameAction == FIRE || this.keyCode == KEY_NUM5) {
            this.handleActionKey();
        } else if (gameAction == LEFT || this.keyCode == KEY_NUM4) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = lastIndex;
            }
        } else if (gameAction == RIGHT || this.keyCode == KEY_NUM6) {
            ++this.selectedIndex;
            if (this.selectedIndex > lastIndex) {
                this.selectedIndex = 0;
            }
        }
        this.keyCode = CLEAR_KEYS;
    }

    /**
     * Moves the board cursor or the picker by cellStep pixels while keeping Res.currentRow,
     * Res.currentCol and Res.pickerIndex in step, and undoes both when a move would pass the
     * limits. Fire switches between cursor and picker; switching back places the picked piece in
     * the cell and counts a mistake if it differs from the solution. OK opens the in-game menu,
     * and key 0 removes the piece under the cursor.
     */
    private void handleGameKeys() {
        int cellStep = GameLayout.cellStep;
        if (!this.cursorMode) {
            // Picker slots sit one pixel closer together than board cells.
            --cellStep;
        }
        int gameAction = 0;
        try {
            gameAction = this.getGameAction(this.keyCode);
        } catch (Exception ex) {}
        if (isOkKey(this.keyCode, gameAction)) {
            Res.menuItems = null;
            this.state = GAME_MENU;
        } else if (isBackKey(this.keyCode, gameAction)) {
            // the back key does nothing while playing
        } else if (gameAction == UP || this.keyCode == KEY_NUM2) {
            if (this.cursorMode) {
                --Res.currentRow;
                GameLayout.cursorY -= cellStep;
                // Position and index are undone together, so currentRow stays the row under
                // cursorY.
                if (GameLayout.cursorY < GameLayout.cursorMinY) {
                    GameLayout.cursorY = GameLayout.cursorMinY;
                    ++Res.currentRow;
                }
            }
        } else if (gameAction == DOWN || this.keyCode == KEY_NUM8) {
            if (this.cursorMode) {
                ++Res.currentRow;
                GameLayout.cursorY += cellStep;
                if (GameLayout.cursorY > GameLayout.cursorMaxY) {
                    GameLayout.cursorY = GameLayout.cursorMaxY;
                    --Res.currentRow;
                }
            }
        } else if (gameAction == LEFT || this.keyCode == KEY_NUM4) {
            if (this.cursorMode) {
                --Res.currentCol;
                GameLayout.cursorX -= cellStep;
                if (GameLayout.cursorX < GameLayout.cursorMinX) {
                    GameLayout.cursorX = GameLayout.cursorMinX;
                    ++Res.currentCol;
                }
            } else {
                --Res.pickerIndex;
                GameLayout.pickerX -= cellStep;
                if (GameLayout.pickerX < GameLayout.pickerMinX) {
                    GameLayout.pickerX = GameLayout.pickerMinX;
                    ++Res.pickerIndex;
                }
            }
        } else if (gameAction == RIGHT || this.keyCode == KEY_NUM6) {
            if (this.cursorMode) {
                GameLayout.cursorX += cellStep;
                ++Res.currentCol;
                if (GameLayout.cursorX > GameLayout.cursorMaxX) {
                    GameLayout.cursorX = GameLayout.cursorMaxX;
                    --Res.currentCol;
                }
            } else {
                ++Res.pickerIndex;
                GameLayout.pickerX += cellStep;
                if (GameLayout.pickerX > GameLayout.pickerMaxX) {
                    GameLayout.pickerX = GameLayout.pickerMaxX;
                    --Res.pickerIndex;
                }
            }
        } else if (gameAction == FIRE || this.keyCode == KEY_NUM5) {
            // A fire in cursor mode opens the picker, and a second fire returns and places the
            // piece. board.placeTile is told whether the cell was empty and which picker index was
            // chosen; the picker then goes back to slot 0.
            this.cursorMode = !this.cursorMode;
            this.cellIndex = Res.currentCol + Res.currentRow * 9;
            if (this.cursorMode) {
                this.board.placeTile(Res.boardValues[Res.currentRow][Res.currentCol] == 0, this.startingBoard, this.cellIndex, GameLayout.cursorX, GameLayout.cursorY, Res.pickerIndex);
                Res.pickerIndex = 0;
                GameLayout.pickerX = GameLayout.pickerMinX;
                if (!this.isCellCorrect(Res.currentRow, Res.currentCol)) {
                    Res.showMessage = true;
                    ++Res.mistakes;
                    // mistakeTime lets updateClock hide the message one second later.
                    Res.mistakeTime = Res.timeLeft;
                }
            }
            // On a given cell the fire key keeps cursor mode, so the picker never opens for a cell
            // from the starting board.
            if (this.startingBoard[this.cellIndex] != 0) {
                this.cursorMode = true;
            }
        } else if (this.keyCode == KEY_NUM0) {
            this.cellIndex = Res.currentCol + Res.currentRow * 9;
            if (this.cursorMode) {
                this.board.removeTile(this.startingBoard, this.cellIndex, GameLayout.cursorX, GameLayout.cursorY);
            }
        }
        this.keyCode = CLEAR_KEYS;
    }

    private boolean isCellCorrect(final int row, final int col) {
        if (Res.boardValues[row][col] != this.solution[row * 9 + col]) {
            return false;
        }
        return true;
    }

    /**
     * Carries out the selected item for the current state. Cases that end with break fall to the
     * final line, which clears Res.menuItems; cases that return skip that line or clear it
     * themselves.
     */
    private void handleActionKey() {
        switch (this.state) {
            case 3: {
                this.gameStore.loadAll();
                if (Res.soundOn) {
                    this.soundPlayer.stop((byte) 0);
                }
                // Main menu: 0 starts play, asking for a name when no record exists and opening
                // the save menu otherwise; 1 options, 2 web link, 3 scores, 4 help, 5 exit.
                switch (this.selectedIndex) {
                    case 0: {
                        Res.menuItems = null;
                        if (this.gameStore.recordIndex == 0) {
                            this.state = 14;
                            break;
                        }
                        this.state = SAVE_MENU;
                        break;
                    }
                    case 1: {
                        this.selectedIndex = 0;
                        this.state = 23;
                        Res.menuItems = null;
                        break;
                    }
                    case 2: {
                        this.state = 10;
                        break;
                    }
                    case 3: {
                        this.state = 13;
                        break;
                    }
                    case 4: {
                        Res.menuItems = null;
                        this.selectedIndex = 0;
                        this.state = HELP_MENU;
                        break;
                    }
                    case 5: {
                        this.exitRequested = true;
                        break;
                    }
                }
                return;
            }
            case 5: {
                // A difficulty choice starts a new game, so the counters and reveal values are
                // reset before any branch, and each new board starts from zero.
                Res.filledCells = 0;
                Res.mistakes = 0;
                Res.solved = false;
                this.slideX = 24;
                this.slideEnd = 42;
                this.slideStage = 1;
                switch (this.selectedIndex) {
                    case 0: {
                        // Puzzle pools by difficulty: easy picks 0 to 4, medium 4 to 10 and hard
                        // 10 to 14, with 600, 1200 or 1800 seconds and 5, 3 or 2 allowed mistakes.
                        this.puzzleIndex = randomInRange(0, 4);
                        Res.timeLeft = 600;
                        Res.difficulty = 0;
                        Res.maxMistakes = 5;
                        this.state = 4;
                        break;
                    }
                    case 1: {
                        this.puzzleIndex = randomInRange(4, 10);
                        Res.timeLeft = 1200;
                        Res.difficulty = 1;
                        Res.maxMistakes = 3;
                        this.state = 4;
                        break;
                    }
                    case 2: {
                        this.puzzleIndex = randomInRange(10, 14);
                        Res.timeLeft = 1800;
                        Res.difficulty = 2;
                        Res.maxMistakes = 2;
                        this.state = 4;
                        break;
                    }
                    case 3: {
                        // Back returns to name entry with the name kept, and starts no game.
                        Res.menuItems = null;
                        this.selectedIndex = 0;
                        this.state = 14;
                        return;
                    }
                }
                SexdokuCanvas.timer = 1100L;
                this.startingBoard = Res.startingBoards[this.puzzleIndex];
                this.solution = Res.solutions[this.puzzleIndex];
                this.loadBoard();
                // The new player's record starts at level 1 with the score that handleNameKeys set
                // to 0; Res.nameInput and the typing state are then cleared for the next entry.
                this.addRecord(1, Res.nameInput);
                this.playerName = Res.nameInput;
                loadPuzzleImage(1);
                Res.nameInput = "";
                Res.nameCursor = -1;
                Res.inputBuffer.delete(0, Res.inputBuffer.length());
                break;
            }
            case HELP_MENU: {
                switch (this.selectedIndex) {
                    case 0: {
                        Res.helpVisible = false;
                        Res.scrollPos = 0;
                        this.state = 8;
                        break;
                    }
                    case 1: {
                        this.state = ABOUT;
                        break;
                    }
                    case 2: {
                        Res.menuItems = null;
                        this.selectedIndex = 4;
                        this.playMenuMusic();
                        this.state = 3;
                        break;
                    }
                }
                return;
            }
            case 8: {
                this.state = !Res.helpVisible ? HELP_MENU : GAME_MENU;
                this.selectedIndex = 0;
                break;
            }
            case ABOUT: {
                this.state = HELP_MENU;
                this.selectedIndex = 1;
                break;
            }
            case GAME_MENU: {
                switch (this.selectedIndex) {
                    case 0: {
                        this.state = 4;
                        break;
                    }
                    case 1: {
                        Res.showMessage = false;
                        this.restartPuzzle();
                        break;
                    }
                    case 2: {
                        Res.helpVisible = true;
                        Res.scrollPos = 0;
                        this.state = 8;
                        break;
                    }
                    case 3: {
                        Res.showMessage = false;
                        this.selectedIndex = 0;
                        Res.menuItems = null;
                        this.playMenuMusic();
                        this.board = null;
                        Res.cursorImage = null;
                        Res.iconImage = null;
                        System.gc();
                        loadCoverImages();
                        this.state = 3;
                        this.saveProgress();
                        break;
                    }
                }
                return;
            }
            case 13: {
                Res.menuItems = null;
                this.playMenuMusic();
                this.state = 3;
                break;
            }
            case SAVE_MENU: {
                // Save menu: 0 loads a record, 1 makes a new player unless more than maxSavedGames
                // records exist, 2 deletes, 3 goes back to the main menu.
                switch (this.selectedIndex) {
                    case 0: {
                        this.state = 17;
                        break;
                    }
                    case 1: {
                        // Over the limit the state stays the same and the full notice shows for
                        // 2000 ms from now.
                        this.state = (byte) ((this.gameStore.recordIndex > GameLayout.maxSavedGames) ? SAVE_MENU : 16);
                        if (this.gameStore.recordIndex > GameLayout.maxSavedGames) {
                            Res.flashing = true;
                            SexdokuCanvas.timer = System.currentTimeMillis();
                            break;
                        }
                        break;
                    }
                    case 2: {
                        this.selectedIndex = 0;
                        this.state = 18;
                        break;
                    }
                    case 3: {
                        this.selectedIndex = 0;
                        this.playMenuMusic();
                        this.state = 3;
                        Res.menuItems = null;
                        break;
                    }
                }
                return;
            }
            case 17: {
                final String[] records = this.gameStore.loadAll();
                // Level digit 1 means no level beyond the first, and a length of 81 or more means
                // the record holds a board. With neither, a fresh random puzzle starts at the
                // record's level and difficulty; otherwise the level menu opens.
                Res.hasSaved = !records[this.selectedIndex].substring(0, 1).equals("1");
                Res.fullProgress = (records[this.selectedIndex].length() >= 81);
                Res.currentLevel = Integer.parseInt(records[this.selectedIndex].substring(0, 1));
                if (!Res.hasSaved && !Res.fullProgress) {
                    Res.filledCells = 0;
                    Res.solved = false;
                    this.slideX = 24;
                    this.slideEnd = 42;
                    this.slideStage = 1;
                    Res.difficulty = Integer.parseInt(records[this.selectedIndex].substring(1, 2));
                    switch (Res.difficulty) {
                        case 0: {
                            Res.maxMistakes = 5;
                            Res.timeLeft = 600;
                            break;
                        }
                        case 1: {
                            Res.maxMistakes = 3;
                            Res.timeLeft = 1200;
                            break;
                        }
                        case 2: {
                            Res.maxMistakes = 2;
                            Res.timeLeft = 1800;
                            break;
                        }
                    }
                    SexdokuCanvas.timer = 1100L;
                    this.puzzleIndex = randomInRange(0, 14);
                    this.startingBoard = Res.startingBoards[this.puzzleIndex];
                    this.solution = Res.solutions[this.puzzleIndex];
                    this.loadBoard();
                    loadPuzzleImage(Res.currentLevel);
                    Res.menuItems = null;
                    Res.mistakes = 0;
                    Res.score = 0;
                    this.state = 4;
                    break;
                }
                Res.menuItems = null;
                this.selectedIndex = 0;
                this.state = 19;
                break;
            }
            case 18: {
                this.state = 21;
                return;
            }
            case 19: {
                switch (this.selectedIndex) {
                    case 0: {
                        // Level menu item 0 restarts at the stored level with a new random puzzle,
                        // taking level and score from this player's record.
                        final String[] records = this.gameStore.loadAll();
                        for (int i = 0; i < this.gameStore.recordIndex; ++i) {
                            int nameStart;
                            for (nameStart = 0; records[i].charAt(nameStart) != ','; ++nameStart) {}
                            ++nameStart;
                            int nameEnd;
                            for (nameEnd = nameStart; records[i].charAt(nameEnd) != ','; ++nameEnd) {}
                            if (this.playerName.equals(records[i].substring(nameStart, nameEnd))) {
                                Res.currentLevel = Integer.parseInt(records[i].substring(0, 1));
                                // nameStart already stands one past the first comma, so
                                // nameStart - 1 ends the score just before that comma.
                                Res.score = Integer.parseInt(records[i].substring(2, nameStart - 1));
                                Res.selectedRecord = i;
                                break;
                            }
                        }
                        Res.mistakes = 0;
                        Res.solved = false;
                        this.slideX = 24;
                        this.slideEnd = 42;
                        this.slideStage = 1;
                        SexdokuCanvas.frameTime = System.currentTimeMillis();
                        Res.filledCells = 0;
                        switch (Res.difficulty) {
                            case 0: {
                                Res.maxMistakes = 5;
                                Res.timeLeft = 600;
                                break;
                            }
                            case 1: {
                                Res.maxMistakes = 3;
                                Res.timeLeft = 1200;
                                break;
                            }
                            case 2: {
                                Res.maxMistakes = 2;
                                Res.timeLeft = 1800;
                                break;
                            }
                        }
                        SexdokuCanvas.timer = 1100L;
                        this.puzzleIndex = randomInRange(0, 14);
                        this.startingBoard = Res.startingBoards[this.puzzleIndex];
                        this.solution = Res.solutions[this.puzzleIndex];
                        this.loadBoard();
                        loadPuzzleImage(Res.currentLevel);
                        Res.menuItems = null;
                        this.state = 4;
                        return;
                    }
                    case 1: {
                        Res.mistakes = 0;
                        Res.solved = false;
                        this.slideX = 24;
                        this.slideEnd = 42;
                        this.slideStage = 1;
                        SexdokuCanvas.frameTime = System.currentTimeMillis();
                        // With a level record but no board, item 1 opens the gallery; otherwise it
                        // resumes the saved board through loadSavedGame. These choices line up
                        // with the item layouts built in drawMenuList.
                        if (Res.hasSaved && !Res.fullProgress) {
                            this.selectedIndex = 1;
                            Res.levelImage = null;
                            Res.loadingBackground = true;
                            this.state = 20;
                            return;
                        }
                        this.loadSavedGame();
                        this.state = 4;
                        return;
                    }
                    case 2: {
                        // When the flags are not both set, item 2 is the back item and falls
                        // through into case 3.
                        if (Res.hasSaved && Res.fullProgress) {
                            this.selectedIndex = 1;
                            Res.levelImage = null;
                            Res.loadingBackground = true;
                            this.state = 20;
                            return;
                        }
                    }
                    case 3: {
                        this.selectedIndex = 0;
                        this.playMenuMusic();
                        this.state = 3;
                        break;
                    }
                    default: {
                        return;
                    }
                }
                break;
            }
            case 21: {
                // Deletion rebuilds the store: the records are loaded, the store is emptied, and
                // every record except playerName's is saved back in its old order.
                final String[] records = this.gameStore.loadAll();
                final int recordIndex = this.gameStore.recordIndex;
                this.gameStore.deleteStore();
                for (int j = 0; j < recordIndex; ++j) {
                    int nameStart;
                    for (nameStart = 0; records[j].charAt(nameStart) != ','; ++nameStart) {}
                    ++nameStart;
                    int nameEnd;
                    for (nameEnd = nameStart; records[j].charAt(nameEnd) != ','; ++nameEnd) {}
                    if (!records[j].substring(nameStart, nameEnd).equals(this.playerName)) {
                        this.gameStore.save(records[j]);
                    }
                }
                this.selectedIndex = 0;
                this.state = 18;
                return;
            }
            // Saves the selection as the only languageStore record. After a first-run choice the
            // cover loads the texts; when the language list was opened from options they reload
            // here at once.
            case 22: {
                if (Res.hasLanguages) {
                    this.selectedIndex = 1;
                    Res.strings = this.loadStrings();
                    this.state = 23;
                } else {
                    this.state = 2;
                    Res.hasLanguages = true;
                    this.selectedIndex = 0;
                }
                this.languageStore.deleteStore();
                this.languageStore.save(this.languageName);
                return;
            }
            case 23: {
                switch (this.selectedIndex) {
                    case 0: {
                        if (Res.soundOn) {
                            this.soundPlayer.stop((byte) 0);
                        }
                        Res.menuItems = null;
                        // Sound toggles after the current track stops; playMenuMusic then starts
                        // music only if sound is now on.
                        Res.soundOn = !Res.soundOn;
                        this.playMenuMusic();
                        break;
                    }
                    case 1: {
                        this.languageName = "Languages";
                        Res.languageStrings = this.loadStrings();
                        Res.menuItems = null;
                        this.state = 22;
                        break;
                    }
                    case 2: {
                        Res.menuItems = null;
                        this.selectedIndex = 1;
                        this.playMenuMusic();
                        this.state = 3;
                        break;
                    }
                }
                break;
            }
            default: {
                return;
            }
        }
        Res.menuItems = null;
    }

    /**
     * Restarts the menu track in slot 0 when sound is on, and does nothing when it is off.
     */
    private void playMenuMusic() {
        if (Res.soundOn) {
            this.soundPlayer.stop((byte) 0);
            this.playTrack((byte) 0, "/Sonido/MENU2.MID");
        }
    }

    /**
     * Draws a black 15 px band at titleBarY framed by 5 px bars above and below; several screens
     * draw their labels on it.
     */
    private void drawStatusBar(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, GameLayout.titleBarY, this.getWidth(), 15);
        graphics.setColor(16756655);
        graphics.fillRect(0, GameLayout.titleBarY - 5, this.getWidth(), 5);
        graphics.setColor(16756655);
        graphics.fillRect(0, GameLayout.titleBarY + 15, this.getWidth(), 5);
    }

    /**
     * A row strip is height / 12. Frames 2 to 6 close the black bars by one strip each from top
     * and bottom, however often a frame is painted. Frames 7 to 13 keep the screen fully black,
     * and frame 14 returns to the main menu.
     */
    private void drawCurtains(final Graphics graphics, final int frame) {
        // Worked example with a height of 240: strip is 20, frame 2 draws 20 px bars, frame 6
        // draws 100 px bars leaving a 40 px band, and frame 7 covers the whole screen.
        final int strip = this.getHeight() / 12;
        switch (frame) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                this.transitionY = strip * (frame - 1);
                this.transitionBottom = this.getHeight() - this.transitionY;
                this.drawCurtainBars(graphics);
                break;
            }
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13: {
                this.transitionY = this.getHeight();
                this.transitionBottom = 0;
                this.drawCurtainBars(graphics);
                break;
            }
            case 14: {
                this.drawCurtainBars(graphics);
                this.transitionY = 0;
                this.transitionBottom = this.getHeight();
                this.curtainFrame = 0;
                this.playMenuMusic();
                this.keyCode = CLEAR_KEYS;
                // Leaving a failed game saves the level and score in short form, dropping any
                // stored board, before the menu opens.
                this.updateRecord(Res.currentLevel, this.playerName);
                this.board = null;
                Res.cursorImage = null;
                Res.iconImage = null;
                System.gc();
                loadCoverImages();
                this.state = 3;
                Res.menuItems = null;
                this.selectedIndex = 0;
                Res.flashing = false;
                Res.showMessage = false;
                break;
            }
        }
    }

    /**
     * Fills the top transitionY rows and everything from transitionBottom down; with transitionY
     * equal to the height and transitionBottom 0, both bars cover the screen.
     */
    private void drawCurtainBars(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.getWidth(), this.transitionY);
        graphics.fillRect(0, this.transitionBottom, this.getWidth(), this.getHeight());
    }

    /**
     * Loads the image named "img" plus the level number from the resource folder into
     * Res.levelImage; a failed load leaves the previous image in place.
     */
    private static void loadPuzzleImage(final int level) {
        try {
            Res.levelImage = Image.createImage("/" + GameLayout.resourceFolder + "/img" + level + ".png");
        } catch (IOException ex) {}
    }

    /**
     * Rebuilds a game from the long form of the selected record. For example, "21350,AAA,"
     * followed by 81 digits and "7,412" gives level 2, difficulty 1, score 350, puzzle 7 and 412
     * seconds. The board takes one character per cell, so the puzzle index starts right after it
     * without a comma; Res.filledCells counts the nonzero cells.
     */
    private void loadSavedGame() {
        final String[] records = this.gameStore.loadAll();
        Res.filledCells = 0;
        Res.difficulty = Integer.parseInt(records[Res.selectedRecord].substring(1, 2));
        Res.currentLevel = Integer.parseInt(records[Res.selectedRecord].substring(0, 1));
        switch (Res.difficulty) {
            case 0: {
                Res.maxMistakes = 5;
                break;
            }
            case 1: {
                Res.maxMistakes = 3;
                break;
            }
            case 2: {
                Res.maxMistakes = 2;
                break;
            }
        }
        int index;
        for (index = 0; records[Res.selectedRecord].charAt(index) != ','; ++index) {}
        // index stands on the first comma, so the score is the text between the two leading digits
        // and that comma.
        Res.score = Integer.parseInt(records[Res.selectedRecord].substring(2, index));
        do {
            ++index;
        } while (records[Res.selectedRecord].charAt(index) != ',');
        // cell walks the 81 board digits, one character each.
        int cell = ++index;
        for (byte row = 0; row < 9; ++row) {
            for (byte col = 0; col < 9; ++col) {
                Res.boardValues[row][col] = Byte.parseByte(records[Res.selectedRecord].substring(cell, cell + 1));
                if (Res.boardValues[row][col] != 0) {
                    ++Res.filledCells;
                }
                ++cell;
            }
        }
        int puzzleEnd;
        for (puzzleEnd = cell; records[Res.selectedRecord].charAt(puzzleEnd) != ','; ++puzzleEnd) {}
        this.puzzleIndex = Integer.parseInt(records[Res.selectedRecord].substring(cell, puzzleEnd));
        Res.timeLeft = Integer.parseInt(records[Res.selectedRecord].substring(++puzzleEnd, records[Res.selectedRecord].length()));
        this.startingBoard = Res.startingBoards[this.puzzleIndex];
        this.solution = Res.solutions[this.puzzleIndex];
        SexdokuCanvas.timer = 1100L;
        loadPuzzleImage(Res.currentLevel);
        (this.board = new GameScreen()).buildBoard();
    }

    /**
     * Restarts the same puzzle: the board returns to its givens, and the time and mistake limit
     * return to the values for Res.difficulty.
     */
    private void restartPuzzle() {
        this.startingBoard = Res.startingBoards[this.puzzleIndex];
        this.solution = Res.solutions[this.puzzleIndex];
        Res.filledCells = 0;
        this.loadBoard();
        SexdokuCanvas.timer = 1100L;
        switch (Res.difficulty) {
            case 0: {
                Res.maxMistakes = 5;
                Res.timeLeft = 600;
                break;
            }
            case 1: {
                Res.maxMistakes = 3;
                Res.timeLeft = 1200;
                break;
            }
            case 2: {
                Res.maxMistakes = 2;
                Res.timeLeft = 1800;
                break;
            }
        }
        Res.mistakes = 0;
        Res.showMessage = false;
        this.state = 4;
    }

    /**
     * Copies startingBoard into Res.boardValues and adds each given to Res.filledCells, so callers
     * set that count to 0 first; then builds a new board screen.
     */
    private void loadBoard() {
        int cell = 0;
        for (byte row = 0; row < 9; ++row) {
            for (byte col = 0; col < 9; ++col) {
                Res.boardValues[row][col] = this.startingBoard[cell++];
                if (Res.boardValues[row][col] != 0) {
                    ++Res.filledCells;
                }
            }
        }
        (this.board = new GameScreen()).buildBoard();
    }

    /**
     * Writes the current board into the player's record. The store is emptied and every record
     * saved back, with playerName's record replaced by level, difficulty, score, name, the board,
     * the puzzle index and the seconds left; the records of other players are written unchanged.
     */
    private void saveProgress() {
        String boardDigits = "";
        for (byte row = 0; row < 9; ++row) {
            for (byte col = 0; col < 9; ++col) {
                // The cell values are appended as decimal text, and loadSavedGame reads them back
                // one character per cell.
                boardDigits = boardDigits + Res.boardValues[row][col];
            }
        }
        final String[] records = this.gameStore.loadAll();
        final int recordIndex = this.gameStore.recordIndex;
        this.gameStore.deleteStore();
        for (int i = 0; i < recordIndex; ++i) {
            int nameStart;
            for (nameStart = 0; records[i].charAt(nameStart) != ','; ++nameStart) {}
            ++nameStart;
            int nameEnd;
            for (nameEnd = nameStart; records[i].charAt(nameEnd) != ','; ++nameEnd) {}
            if (records[i].substring(nameStart, nameEnd).equals(this.playerName)) {
                this.gameStore.save(String.valueOf(Res.currentLevel) + String.valueOf(Res.difficulty) + String.valueOf(Res.score) + ',' + this.playerName + ',' + boardDigits + this.puzzleIndex + ',' + Res.timeLeft);
            } else {
                this.gameStore.save(records[i]);
            }
        }
    }

    /**
     * Sets Res.currentLevel and rewrites the named player's record in short form (level,
     * difficulty, score and name), dropping any saved board. The other records are saved back
     * unchanged.
     */
    private void updateRecord(final int level, final String name) {
        Res.currentLevel = level;
        final String[] records = this.gameStore.loadAll();
        final int recordIndex = this.gameStore.recordIndex;
        this.gameStore.deleteStore();
        for (int i = 0; i < recordIndex; ++i) {
            int nameStart;
            for (nameStart = 0; records[i].charAt(nameStart) != ','; ++nameStart) {}
            ++nameStart;
            int nameEnd;
            for (nameEnd = nameStart; records[i].charAt(nameEnd) != ','; ++nameEnd) {}
            if (records[i].substring(nameStart, nameEnd).equals(name)) {
                this.gameStore.save(String.valueOf(level) + String.valueOf(Res.difficulty) + String.valueOf(Res.score) + ',' + name + ',');
            } else {
                this.gameStore.save(records[i]);
            }
        }
    }

    /**
     * Appends a short-form record for a new player only while the store holds fewer than 20
     * records.
     */
    private void addRecord(final int level, final String name) {
        Res.currentLevel = level;
        this.gameStore.loadAll();
        if (this.gameStore.recordIndex < 20) {
            this.gameStore.save(String.valueOf(level) + String.valueOf(Res.difficulty) + String.valueOf(Res.score) + ',' + name + ',');
        }
    }

    private static int randomInRange(final int min, final int max) {
        final Random random = new Random();
        int value;
        do {
            // nextInt() can return a negative value, so the remainder lies anywhere in -max..max.
            // The loop keeps drawing until the value is at least min, which gives a result in
            // min..max inclusive. For example, randomInRange(4, 10) returns one of 4 to 10. Every
            // caller passes max >= min >= 0, so the loop always ends.
            value = random.nextInt() % (max + 1);
        } while (value < min);
        return value;
    }

    /**
     * Only stores the code, and the next paint handles it; repeats and releases are ignored, so
     * holding a key acts once.
     */
    @Override
    public final void keyPressed(final int keyCode) {
        this.keyCode = keyCode;
    }

    @Override
    public final void keyRepeated(final int keyCode) {
    }

    @Override
    public final void keyReleased(final int keyCode) {
    }

    /**
     * Releases whatever the slot held before loading the new MIDI resource, then prefetches and
     * starts it.
     */
    private void playTrack(final byte slot, final String resource) {
        this.soundPlayer.release(slot);
        this.soundPlayer.load(resource, slot);
        this.soundPlayer.prefetch(slot);
        this.soundPlayer.play(slot);
    }

    /**
     * Multi-tap name entry into Res.inputBuffer. OK refuses a name already present in a record,
     * clearing the input and setting Res.nameExists, and opens the difficulty menu when a name
     * remains. Back returns to the main menu when no record exists and to the save menu otherwise.
     * Digit keys 2 to 9 enter letters from Res.keyLetters, and 0 deletes the last letter.
     */
    private void handleNameKeys(final int key, final boolean fullKeypad) {
        int pressedKey = -1;
        int gameAction = 0;
        try {
            gameAction = this.getGameAction(this.keyCode);
        } catch (Exception ex) {}
        if (isOkKey(this.keyCode, gameAction)) {
            final String[] records = this.gameStore.loadAll();
            for (int i = 0; i < this.gameStore.recordIndex; ++i) {
                int nameStart;
                for (nameStart = 0; records[i].charAt(nameStart) != ','; ++nameStart) {}
                ++nameStart;
                int nameEnd;
                for (nameEnd = nameStart; records[i].charAt(nameEnd) != ','; ++nameEnd) {}
                if (records[i].substring(nameStart, nameEnd).equals(Res.nameInput)) {
                    Res.nameInput = "";
                    Res.nameCursor = -1;
                    Res.inputBuffer.delete(0, Res.inputBuffer.length());
                    Res.nameExists = true;
                }
            }
            if (Res.nameInput.length() != 0) {
                Res.menuItems = null;
                Res.score = 0;
                this.state = 5;
                // The OK code also reaches the switch below, whose default case returns before the
                // final clear, so the key is cleared here before the difficulty menu can act on
                // it.
                this.keyCode = CLEAR_KEYS;
            }
        } else if (isBackKey(this.keyCode, gameAction)) {
            this.gameStore.loadAll();
            Res.menuItems = null;
            this.state = (byte) ((this.gameStore.recordIndex == 0) ? 3 : SAVE_MENU);
            if (this.state == 3) {
                this.playMenuMusic();
            }
        }
        switch (key) {
            case KEY_NUM1: {
                // Key '1' and the '0' letter cycle run only when fullKeypad is true. The shown
                // caller passes false.
                if (fullKeypad) {
                    pressedKey = 1;
                    break;
                }
                break;
            }
            case KEY_NUM2: {
                Res.nameExists = false;
                pressedKey = 2;
                break;
            }
            case KEY_NUM3: {
                Res.nameExists = false;
                pressedKey = 3;
                break;
            }
            case KEY_NUM4: {
                Res.nameExists = false;
                pressedKey = 4;
                break;
            }
            case KEY_NUM5: {
                Res.nameExists = false;
                pressedKey = 5;
                break;
            }
            case KEY_NUM6: {
                Res.nameExists = false;
                pressedKey = 6;
                break;
            }
            case KEY_NUM7: {
                Res.nameExists = false;
                pressedKey = 7;
                break;
            }
            case KEY_NUM8: {
                Res.nameExists = false;
                pressedKey = 8;
                break;
            }
            case KEY_NUM9: {
                Res.nameExists = false;
                pressedKey = 9;
                break;
            }
            case KEY_NUM0: {
                Res.nameExists = false;
                if (fullKeypad) {
                    pressedKey = 0;
                    break;
                }
                // Deleting shortens the buffer to the new cursor and resets the tap state, so the
                // next press starts a fresh letter.
                if (Res.nameCursor != -1) {
                    --Res.nameCursor;
                    Res.inputBuffer.setLength(Res.nameCursor + 1);
                    Res.keyIndex = 0;
                    Res.lastKey = 0;
                    break;
                }
                break;
            }
            default: {
                return;
            }
        }
        if (pressedKey != -1) {
            // a new key or a pause starts the next letter, repeated presses cycle through the key's letters
            if (pressedKey != Res.lastKey || System.currentTimeMillis() - Res.lastKeyTime > 1500L) {
                ++Res.nameCursor;
                // At Res.maxNameLength the cursor stays on the last position, so further letters
                // overwrite that one.
                if (Res.nameCursor == Res.maxNameLength) {
                    --Res.nameCursor;
                } else if (Res.inputBuffer.length() < Res.nameCursor + 1) {
                    Res.inputBuffer.setLength(Res.nameCursor + 1);
                }
                Res.lastKey = (byte) pressedKey;
                Res.keyIndex = 0;
            } else {
                ++Res.keyIndex;
                int length = Res.keyLetters[Res.lastKey].length;
                if (!fullKeypad) {
                    // Without fullKeypad the last letter of each key row is left out of the cycle.
                    --length;
                }
                if (Res.keyIndex == length) {
                    Res.keyIndex = 0;
                }
            }
            Res.inputBuffer.setCharAt(Res.nameCursor, Res.keyLetters[Res.lastKey][Res.keyIndex]);
            Res.lastKeyTime = System.currentTimeMillis();
        }
        // The text shown is rebuilt from the buffer after every digit key.
        Res.nameInput = Res.inputBuffer.toString();
        this.keyCode = CLEAR_KEYS;
    }

    /**
     * Accepts the OK soft key under several key-code schemes. Each listed code counts only
     * together with the game action shown, and that action is 0 when getGameAction reported none
     * or threw.
     */
    private static boolean isOkKey(final int keyCode, final int gameAction) {
        if ((gameAction == 0 && keyCode == -22) || ((gameAction == Integer.MIN_VALUE || gameAction == 0) && keyCode == -7) || ((gameAction == FIRE || gameAction == 0) && keyCode == -4) || (gameAction == 0 && keyCode == 57346) || (gameAction == FIRE && keyCode == -7) || (gameAction == 0 && keyCode == 22) || (gameAction == 0 && keyCode == -203)) {
            return true;
        }
        return false;
    }

    /**
     * Mirrors isOkKey for the back soft key codes, pairing each code with the same game-action
     * tests.
     */
    private static boolean isBackKey(final int keyCode, final int gameAction) {
        if ((gameAction == 0 && keyCode == -21) || ((gameAction == Integer.MIN_VALUE || gameAction == 0) && keyCode == -6) || ((gameAction == FIRE || gameAction == 0) && keyCode == -1) || (gameAction == 0 && keyCode == 57345) || (gameAction == FIRE && keyCode == -6) || (gameAction == 0 && keyCode == 21) || (gameAction == 0 && keyCode == -202)) {
            return true;
        }
        return false;
    }
}
