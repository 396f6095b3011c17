package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class MidiPlayer extends MediaPlayerBase {
    /**
     * Holds one Player per tone index; currentPlayer is -1 when nothing is playing.
     */
    MidiPlayer(int count) {
        playerCount = count;
        currentPlayer = -1;
        players = new Player[count];
    }

    protected final boolean load(String path) {
        resourcePath = path;
        inJar = true;
        return true;
    }

    public final void play(int tone, int loopCount) {
        // Nothing plays when muted or while a player is still playing, so a playing tone is never
        // cut short by this call.
        if (volume <= 0 || isPlaying()) {
            return;
        }
        // Any earlier player is released before a new one is created, so at most one holds audio
        // resources.
        if (currentPlayer >= 0) {
            stop();
        }

        try {
            players[tone] = Manager.createPlayer(openResource(tone), "audio/midi");
            // currentPlayer is set as soon as the player exists, so a failure below leaves it for
            // the next stop to deallocate and close; isPlaying still says no until it has started.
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

    public final void stop() {
        try {
            if (isPlaying()) {
                players[currentPlayer].stop();

                // This spins until the stop takes effect.
                while (players[currentPlayer].getState() == Player.STARTED) {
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
