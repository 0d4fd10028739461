/*
 * Checks the pause menu (state 12) that OK opens during play. Continue keeps the board, restart
 * clears the placed piece, and help shows the instructions and returns to pause. Quit saves a
 * record made of the header, the 81 cell digits, the puzzle index and the time left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest extends HeadlessGame {
    @Test
    public void continueRestartHelpAndQuitSavingTheBoard() {
        startInLanguage(1, true);
        newGame(50, 0);
        int cell = emptyCell(0);
        place(cell / 9, cell % 9, canvas.solution[cell]);
        int filled = Res.filledCells;

        press(OK);
        waitForState(12, 3000);
        choose(0);
        waitForState(4, 3000);
        assertEquals(filled, Res.filledCells);

        press(OK);
        choose(1);
        waitForState(4, 3000);
        // Restart sets the cell back to 0 and takes one off the filled count.
        assertEquals(0, Res.boardValues[cell / 9][cell % 9]);
        assertEquals(filled - 1, Res.filledCells);

        press(OK);
        choose(2);
        waitForState(8, 3000);
        assertTrue(Res.helpVisible);
        press(BACK);
        waitForState(12, 3000);

        choose(0);
        waitForState(4, 3000);
        place(cell / 9, cell % 9, canvas.solution[cell]);
        press(OK);
        choose(3);
        waitForState(3, 3000);
        String record = records()[0];
        assertTrue(record.startsWith("100,\u0410,"));
        StringBuilder board = new StringBuilder();
        for (int i = 0; i < 81; i++) {
            board.append(Res.boardValues[i / 9][i % 9]);
        }
        // The cells are written as 81 single digits with no separators, followed by the puzzle
        // index, a comma and the time left.
        assertEquals("100,\u0410," + board + canvas.puzzleIndex + ',' + Res.timeLeft, record);
        assertEquals(canvas.solution[cell], board.charAt(cell) - '0');
    }
}
