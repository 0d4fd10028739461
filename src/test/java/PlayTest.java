/*
 * Checks that wrong pieces end the game at the difficulty's mistake limit. Difficulty 2 allows two
 * mistakes, so the second wrong piece leads to state 11, where the curtains close, and then to the
 * main menu with the record saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends HeadlessGame {
    @Test
    public void wrongPiecesUpToTheLimitEndTheGame() {
        startInLanguage(1, true);
        newGame(50, 2);
        assertEquals(2, Res.maxMistakes);
        int cell = emptyCell(0);
        // This is 1 unless 1 is the answer, so it never matches the solution.
        int wrong = canvas.solution[cell] == 1 ? 2 : 1;
        // up and left at the board's edge leave the cursor on the first cell
        press(UP);
        press(LEFT);
        assertEquals(GameLayout.boardOriginX, GameLayout.cursorX);
        assertEquals(GameLayout.boardOriginY, GameLayout.cursorY);
        moveTo(cell / 9, cell % 9);
        assertEquals(GameLayout.boardOriginX + cell % 9 * GameLayout.cellSize, GameLayout.cursorX);
        assertEquals(GameLayout.boardOriginY + cell / 9 * GameLayout.cellSize, GameLayout.cursorY);
        press(FIRE);
        assertTrue(!canvas.cursorMode);
        press(FIRE);
        assertEquals(wrong, Res.boardValues[cell / 9][cell % 9]);
        assertEquals(1, Res.mistakes);

        cell = emptyCell(1);
        place(cell / 9, cell % 9, canvas.solution[cell] == 1 ? 2 : 1);
        assertEquals(2, Res.mistakes);
        waitForState(11, 3000);
        // the curtains close by one strip a frame, however often a frame is painted
        waitFor("the curtains' third frame", 3000, new Condition() {
            public boolean holds() {
                return canvas.curtainFrame == 3;
            }
        });
        // The extra paints during this sleep check that the curtain position depends on frames,
        // not on how often the canvas is painted.
        sleep(200);
        // After the third frame, two strips have closed, each a twelfth of the height: a screen
        // 240 high gives 40.
        assertEquals(2 * (canvas.getHeight() / 12), canvas.transitionY);
        waitForState(3, 15000);
        assertEquals("120,\u0410,", records()[0]);
    }
}
