package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class MidiPlayer extends MediaPlayerBase {
    /**
     * Holds one Player per tone index; currentPlayer is -1 when nothing is playing.
     */
    MidiPlayer(int i) {
        mediaType = i;
        currentPlayer = -1;
        players = new Player[i];
    }

    protected final boolean load(String s) {
        resourcePath = s;
        inJar = true;
        return true;
    }

    public final void playNote(int tone, int loopCount) {
        // Nothing plays when muted or while a player is still ready, so a playing tone is never
        // cut short by this call.
        if (volume <= 0 || isReady()) {
            return;
        }
        // Any earlier player is released before a new one is created, so at most one holds audio
        // resources.
        if (currentPlayer >= 0) {
            stop2();
        }

        try {
            InputStream i = openResource(tone);
            players[tone] = Manager.createPlayer(i, "audio/midi");
            // currentPlayer is set as soon as the player exists, so a failure below leaves it for
            // the next stop2 to deallocate and close; isReady still says no until it has started.
            currentPlayer = tone;
            players[tone].realize();
            players[tone].prefetch();
            VolumeControl volumeControl;
            if ((volumeControl = (VolumeControl)players[tone].getControl("VolumeControl")) != null) {
                volumeControl.setLevel(volume);
            }

            players[tone].setLoopCount(loopCount);
            players[tone].start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stop2() {
        try {
            if (isReady()) {
                players[currentPlayer].stop();

                // 400 is Player.STARTED; this spins until the stop takes effect.
                while (players[currentPlayer].getState() == 400) {
                    System.out.println("wait..");
                }
            }

            // Deallocates and closes the player even when it was not started, then drops the
            // reference.
            if (currentPlayer >= 0 && players[currentPlayer] != null) {
                players[currentPlayer].deallocate();
                players[currentPlayer].close();
                players[currentPlayer] = null;
            }

            currentPlayer = -1;
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }
}
