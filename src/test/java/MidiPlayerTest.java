/*
 * Checks MidiPlayer's slot rules without the game running: every call on an empty or out-of-range
 * slot returns false, and prefetch and release succeed only when the player is in the state just
 * before them.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MidiPlayerTest {
    static void assertAllRefused(MidiPlayer player, byte index) {
        assertFalse(player.prefetch(index));
        assertFalse(player.play(index));
        assertFalse(player.stop(index));
        assertFalse(player.release(index));
    }

    @Test
    public void emptySlotsAndOutOfRangeIndexesAreRefused() {
        MidiPlayer player = new MidiPlayer();
        assertAllRefused(player, (byte) 0);
        // With two slots, -1 and 2 are out of range, and 1 is in range but empty.
        player.resetPlayers((byte) 2);
        assertAllRefused(player, (byte) -1);
        assertAllRefused(player, (byte) 2);
        assertAllRefused(player, (byte) 1);
    }

    @Test
    public void eachStepNeedsThePlayerInTheStateBeforeIt() {
        MidiPlayer player = new MidiPlayer();
        player.resetPlayers((byte) 1);
        // with no stream to read, the emulator's player still realizes
        player.load("/Sonido/NONE.MID", (byte) 0);
        // A player that is loaded but not yet prefetched can't be stopped or released, and a
        // second prefetch fails.
        assertFalse(player.stop((byte) 0));
        assertFalse(player.release((byte) 0));
        assertTrue(player.prefetch((byte) 0));
        assertFalse(player.prefetch((byte) 0));
        assertTrue(player.release((byte) 0));
        // released: the slot is empty again
        assertAllRefused(player, (byte) 0);
    }
}
