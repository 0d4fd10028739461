import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WinTest extends HeadlessGame {
    /** Fills every empty cell but the first with its solution, and returns that first cell. */
    static int fillAllButOne() {
        // filledCells is raised by hand because the board is written directly.
        int last = emptyCell(0);
        for (int i = last + 1; i < 81; i++) {
            if (canvas.startingBoard[i] == 0) {
                Res.boardValues[i / 9][i % 9] = canvas.solution[i];
                Res.filledCells++;
            }
        }
        return last;
    }

    @Test
    public void completingTheBoardRaisesTheLevel() {
        startInLanguage(1, true);
        newGame(50, 0);
        int last = fillAllButOne();
        // clearing the empty cell first changes nothing
        moveTo(last / 9, last % 9);
        // Key 48 is '0'. Clearing an already empty cell must leave the count at 80.
        press(48);
        assertEquals(80, Res.filledCells);
        place(last / 9, last % 9, canvas.solution[last]);
        waitForState(6, 3000);
        waitForState(19, 20000);
        // the clock may tick once more in the frame that wins
        int time = Res.timeLeft;
        assertTrue(time > 0);
        // If the clock ticked once more, the score used one more second. With time 100 the score
        // is 150, or 151 when scored at 101.
        assertTrue(Res.score == time / 2 + time || Res.score == (time + 1) / 2 + time + 1);
        assertEquals(2, Res.currentLevel);
        // The newest record starts with "20" followed by the score.
        assertEquals("20" + Res.score + ",\u0410,", records()[0]);

        // after the win, loading a level-1 player with no board starts an unsolved game with its
        // reveal from the start
        new RecordStoreManager("Sexdoku").save("100,\u0411,");
        choose(2);
        waitForState(3, 3000);
        openSavedGames();
        selectPlayer("\u0411");
        press(OK);
        waitForState(4, 3000);
        sleep(500);
        assertEquals(4, canvas.state);
        assertFalse(Res.solved);
        // A level-1 player with no board starts at reveal stage 1.
        assertEquals(1, canvas.slideStage);

        // finishing level 7 shows the marquee while the reveal runs, and not after it
        press(OK);
        waitForState(12, 3000);
        choose(3);
        waitForState(3, 3000);
        new RecordStoreManager("Sexdoku").save("700,\u0412,");
        openSavedGames();
        selectPlayer("\u0412");
        press(OK);
        waitForState(19, 3000);
        choose(0);
        waitForState(4, 3000);
        assertEquals(7, Res.currentLevel);
        last = fillAllButOne();
        place(last / 9, last % 9, canvas.solution[last]);
        waitForState(6, 3000);
        // The marquee flashes while the reveal runs and must stop once state 19 is reached.
        assertTrue(Res.flashing);
        waitForState(19, 20000);
        assertFalse(Res.flashing);
        assertEquals(8, Res.currentLevel);
    }
}
