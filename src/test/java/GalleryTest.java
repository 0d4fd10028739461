/*
 * Checks the picture gallery of a player saved at level 4 with no board: the gallery (state 20)
 * opens from the level menu (19) on picture 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GalleryTest extends HeadlessGame {
    @Test
    public void leftAndRightStepThroughTheUnlockedPictures() {
        startInLanguage(1, true);
        // a player at level 4 with no saved board
        new RecordStoreManager("Sexdoku").save("400,\u0410\u041d\u041d\u0410,");
        openSavedGames();
        press(OK);
        waitForState(19, 3000);
        choose(1);
        waitForState(20, 3000);
        assertEquals(1, canvas.selectedIndex);

        // At level 4, RIGHT goes to 2, then 3, then wraps back to 1, and each step loads a new
        // image.
        int[] expected = {2, 3, 1};
        for (int i = 0; i < expected.length; i++) {
            Image before = Res.levelImage;
            press(RIGHT);
            assertEquals(expected[i], canvas.selectedIndex);
            assertNotSame(before, Res.levelImage);
        }
        // LEFT from picture 1 wraps the other way, to 3.
        press(LEFT);
        assertEquals(3, canvas.selectedIndex);
        press(BACK);
        waitForState(19, 3000);
    }
}
