/*
 * Holds a fixed-size array of Mobile Media API players, one MIDI sound per slot. resetPlayers
 * closes any old players and makes the array, and it must come before load, which fills a slot
 * without checking the index. prefetch, release, play and stop return false for a bad or empty
 * slot or an exception. prefetch, release and stop also return false when the player is not in the
 * state they require.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {
    private Player[] players;

    public final void resetPlayers(byte count) {
        closeAll();
        players = new Player[count];
    }

    /**
     * On any failure the half-made player is closed and the slot is left null, which the other
     * methods treat as nothing to do.
     */
    public final void load(String resource, byte index) {
        InputStream inputStream = getClass().getResourceAsStream(resource);
        try {
            players[index] = Manager.createPlayer(inputStream, "audio/midi");
            players[index].realize();
        } catch (Exception e) {
            if (players[index] != null) {
                players[index].close();
            }
            players[index] = null;
        }
    }

    public final boolean prefetch(byte index) {
        boolean success = false;
        if (players != null && index > -1 && index < players.length && 
            players[index] != null && players[index].getState() == Player.REALIZED) {
            try {
                // Only a REALIZED player is prefetched, so a second call after a success returns
                // false.
                players[index].prefetch();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    public final boolean release(byte index) {
        boolean success = false;
        if (players != null && index > -1 && index < players.length && 
            players[index] != null && players[index].getState() == Player.PREFETCHED) {
            try {
                // Only a PREFETCHED player is released; deallocate and close free it, and the slot
                // is cleared, so it must be loaded again.
                players[index].deallocate();
                players[index].close();
                players[index] = null;
                success = true;
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    public final boolean play(byte index) {
        boolean success = false;
        if (players != null && index > -1 && index < players.length && 
            players[index] != null) {
            try {
                // A loop count of 1 plays the sound once per start.
                players[index].setLoopCount(1);
                players[index].start();
                success = true;
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    public final boolean stop(byte index) {
        boolean success = false;
        if (players != null && index > -1 && index < players.length && 
            players[index] != null && players[index].getState() == Player.STARTED) {
            try {
                players[index].stop();
                success = true;
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    private void closeAll() {
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    players[i].close();
                    players[i] = null;
                }
            }
        }
    }
}
