/*
 * Checks the 15 built-in puzzles: each solution obeys the sudoku rules, each starting board agrees
 * with its solution and has exactly one solution, and each puzzle has fewer givens than the one
 * before it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PuzzleRulesTest {
    /**
     * Returns true when the value appears nowhere in the cell's row, column or 3x3 box; the cell
     * itself must hold 0 first, or the value matches itself.
     */
    static boolean fits(byte[] board, int cell, int value) {
        int row = cell / 9, col = cell % 9;
        for (int i = 0; i < 9; i++) {
            // Index of the i-th cell in the box: cell 40 (row 4, col 4) with i 5 gives (3 + 1) * 9
            // + 3 + 2 = 41.
            int box = (row / 3 * 3 + i / 3) * 9 + col / 3 * 3 + i % 3;
            if (board[row * 9 + i] == value || board[i * 9 + col] == value || board[box] == value) {
                return false;
            }
        }
        return true;
    }

    /** Counts the board's solutions, stopping at two. */
    static int solutions(byte[] board) {
        // Fills the first empty cell with each value that fits and recurses; stopping at two is
        // enough to tell a unique puzzle from one that is not.
        for (int cell = 0; cell < 81; cell++) {
            if (board[cell] == 0) {
                int count = 0;
                for (byte value = 1; value <= 9 && count < 2; value++) {
                    if (fits(board, cell, value)) {
                        board[cell] = value;
                        count += solutions(board);
                        // Setting the cell back to 0 restores the board for the next value and for
                        // the caller.
                        board[cell] = 0;
                    }
                }
                return count;
            }
        }
        // With no empty cell left, the board is one complete solution.
        return 1;
    }

    @Test
    public void fifteenUniqueSudokusThatGetHarder() {
        assertEquals(15, Res.solutions.length);
        assertEquals(15, Res.startingBoards.length);
        int lastGivens = 81;
        for (int i = 0; i < 15; i++) {
            byte[] solution = Res.solutions[i];
            byte[] start = Res.startingBoards[i];
            int givens = 0;
            for (int cell = 0; cell < 81; cell++) {
                byte value = solution[cell];
                solution[cell] = 0;
                assertTrue("puzzle " + i + " cell " + cell, value >= 1 && value <= 9 && fits(solution, cell, value));
                solution[cell] = value;
                if (start[cell] != 0) {
                    assertEquals("puzzle " + i + " cell " + cell, value, start[cell]);
                    givens++;
                }
            }
            // The count is run on a clone, because solutions writes cells into the array it is
            // given.
            assertEquals("puzzle " + i, 1, solutions(start.clone()));
            assertTrue("puzzle " + i + " is no harder than the one before", givens < lastGivens);
            lastGivens = givens;
        }
    }
}
