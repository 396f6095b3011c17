/*
 * Base for sound players that holds a player array, the current slot and a volume level, and finds
 * one sound inside a packed resource. create always builds a MidiPlayer and loads the path into
 * it, whatever type and v are. openResource reads a count and a table of 4-byte start offsets,
 * then skips the stream to the chosen entry. setVolume and isPlaying both act on
 * players[currentPlayer].
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public abstract class MediaPlayerBase {


	protected Player[] players;

	protected int currentPlayer;

	protected int volume = 80;

	protected int playerCount;

	protected boolean inJar;

	protected String resourcePath;

	protected abstract boolean load(String path);

	public static final MediaPlayerBase create(int type , String path , int v) {
		MediaPlayerBase player = null;
		player = new MidiPlayer(10);
		player.load(path);
		return player;
	}

	public abstract void play(int tone , int loopCount);

	public abstract void stop();



	/**
	 * Assembles length bytes little-endian, with the byte at offset as the lowest. Only byte 3 is
	 * unmasked, so its sign fills the top bits; bytes 01 00 00 00 give 1.
	 */
	private int readInt(byte data[] , int offset , int length) {
		int value = 0;

		for (int i = length - 1; i >= 0; i--) {
			value <<= 8;
			if (i == 3) {
				value |= data[i + offset];
			}
			else {
				value |= data[i + offset] & 0xff;
			}
		}
		return value;
	}

	protected final InputStream openResource(int index) {
		InputStream in = null;
		try {
			if (inJar) {
				byte[] temp = new byte[4];
				in = getClass().getResourceAsStream(resourcePath);
				// Each 4-byte field is read whole.
				new java.io.DataInputStream(in).readFully(temp);
				int amount = readInt(temp , 0 , 4);
				int start = 0;
				// Every table entry is read even after the wanted one, so the stream ends up right
				// after the table, where the start offsets count from.
				for (int i = 0; i < amount; i++) {
					new java.io.DataInputStream(in).readFully(temp);
					if (i == index) {
						start = readInt(temp , 0 , 4);
					}
				}
				long skipped;
				// skip can move fewer bytes than asked, so the loop repeats, and it ends early if
				// skip returns 0.
				while (start > 0 && (skipped = in.skip(start)) > 0) {
					start -= skipped;
				}
			}
			else {
				StringBuffer path = new StringBuffer();
				path.append("/res/").append((String) null);
				in = getClass().getResourceAsStream(path.toString());
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}

	public final void setVolume(int volume) {
		// The level is stored even when nothing is playing, and it is set on the control only
		// while the current player is STARTED.
		this.volume = volume;
		if (isPlaying()) {
			VolumeControl volumeCtrl = (VolumeControl) players[currentPlayer].getControl("VolumeControl");
			if (volumeCtrl != null) {
				volumeCtrl.setLevel(this.volume);
			}
		}
	}

	public final boolean isPlaying() {
		// currentPlayer must be a valid index into players.
		if (currentPlayer >= 0 && players[currentPlayer] != null && players[currentPlayer].getState() == Player.STARTED) {
			return true;
		}
		return false;
	}
}
