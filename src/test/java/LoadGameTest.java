/*
 * Checks loading the only saved player from the level menu (state 19). Entry 1 resumes the saved
 * board, puzzle, difficulty, filled count and clock. Entry 0 starts again from the starting layout
 * with no mistakes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoadGameTest extends HeadlessGame {
    static byte[][] copyBoard() {
        byte[][] copy = new byte[9][];
        for (int i = 0; i < 9; i++) {
            // The rows are cloned because the game keeps writing into Res.boardValues.
            copy[i] = Res.boardValues[i].clone();
        }
        return copy;
    }

    /** From the main menu: the only saved player's level menu. */
    static void loadFirstRecord() {
        openSavedGames();
        press(OK);
        waitForState(19, 3000);
    }

    @Test
    public void resumeTheSavedBoardOrTheNextLevel() {
        startInLanguage(1, true);
        newGame(50, 1);
        int cell = emptyCell(0);
        // solution % 9 + 1 is the next value up, wrapping 9 to 1, so the piece is always wrong:
        // for example, a solution of 4 places 5.
        place(cell / 9, cell % 9, canvas.solution[cell] % 9 + 1);
        press(OK);
        choose(3);
        waitForState(3, 3000);
        byte[][] saved = copyBoard();
        int puzzle = canvas.puzzleIndex;
        // These shared fields are captured before loading, because loading writes over them.
        int time = Res.timeLeft;
        int filled = Res.filledCells;

        loadFirstRecord();
        choose(1);
        waitForState(4, 3000);
        for (int i = 0; i < 9; i++) {
            assertArrayEquals(saved[i], Res.boardValues[i]);
        }
        assertEquals(puzzle, canvas.puzzleIndex);
        assertEquals(1, Res.difficulty);
        assertEquals(filled, Res.filledCells);
        assertEquals(3, Res.maxMistakes);
        // The clock must fall by one to three units from the saved value, which shows it resumed
        // instead of starting over.
        waitFor("the clock to run on from the saved time", 3000, new Condition() {
            public boolean holds() {
                return Res.timeLeft < time && Res.timeLeft >= time - 3;
            }
        });

        press(OK);
        choose(3);
        waitForState(3, 3000);
        loadFirstRecord();
        choose(0);
        waitForState(4, 3000);
        assertEquals(0, Res.mistakes);
        for (int i = 0; i < 81; i++) {
            assertEquals(canvas.startingBoard[i], Res.boardValues[i / 9][i % 9]);
        }
    }
}
