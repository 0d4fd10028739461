import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WinTest extends HeadlessGame {
    @Test
    public void completingTheBoardRaisesTheLevel() {
        startInLanguage(1, true);
        newGame(50, 0);
        int last = emptyCell(0);
        // every empty cell but the first is filled with its solution
        for (int i = last + 1; i < 81; i++) {
            if (canvas.solution[i] == 0) {
                Res.boardValues[i / 9][i % 9] = canvas.symbolImage[i];
                Res.filledCells++;
            }
        }
        // clearing the empty cell first changes nothing
        moveTo(last / 9, last % 9);
        press(48);
        assertEquals(80, Res.filledCells);
        place(last / 9, last % 9, canvas.symbolImage[last]);
        waitForState(6, 3000);
        waitForState(19, 20000);
        // the clock may tick once more in the frame that wins
        int time = Res.timeLeft;
        assertTrue(time > 0);
        assertTrue(Res.score == time / 2 + time || Res.score == (time + 1) / 2 + time + 1);
        assertEquals(2, Res.currentLevel);
        assertEquals("20" + Res.score + ",\u0410,", records()[0]);

        // after the win, loading a level-1 player with no board starts an unsolved game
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
    }
}
