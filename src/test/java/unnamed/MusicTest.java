/*
 * Checks which tune Config.soundPlayer is playing after the title's sound choice, after script ops
 * 19 and 20, and across pause and resume, and checks that a key-code cheat sets godMode. The games
 * are driven through Host helpers. Every check reads the shared static player through playing().
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Music on or off, music from the scripts, cheat codes, pause and resume. */
public class MusicTest {
	/** The tune that plays: its player is STARTED (400), or -1 when none is. */
	private static int playing() {
		MediaPlayerBase player = Config.soundPlayer;
		// A loaded but stopped player still holds currentPlayer, so the isPlaying check is what
		// makes a paused or stopped tune read as -1.
		return player.isPlaying() ? player.currentPlayer : -1;
	}

	@Test
	public void soundOnStartsTheTitleTuneAndSoundOffStartsNothing() throws Exception {
		// The asserts show that title(-6) leaves sound on and title() leaves it off, and with
		// sound off, playSound starts nothing.
		Host.title(-6);
		assertTrue(Config.soundOn);
		assertEquals(0, playing());
		Config.playSound(5);
		assertEquals(5, playing());

		Host.title();
		assertFalse(Config.soundOn);
		assertEquals(-1, playing());
		Config.playSound(5);
		assertEquals(-1, playing());
	}

	@Test
	public void scriptOps19And20StartAndStopTheMusicAndResumePlaysItOn() throws Exception {
		GameCanvas canvas = Host.title(-6);
		TaskHandler handler = new TaskHandler("/res/task.bin", 17, null);
		// Op 19 starts the tune named by its text argument, and showNotify plays it on; after op
		// 20 stops it, showNotify has nothing to resume.
		new Instruction(19, "3", null).execute(handler, null);
		assertEquals(3, playing());
		canvas.hideNotify();
		assertEquals(-1, playing());
		canvas.showNotify();
		assertEquals(3, playing());
		new Instruction(20, "", null).execute(handler, null);
		assertEquals(-1, playing());
		canvas.showNotify();
		assertEquals(-1, playing());
	}

	@Test
	public void code191900TurnsOnGodModeAndEnemiesHardlyHurt() throws Exception {
		GameCanvas canvas = Host.title();
		try {
			assertFalse(Config.godMode);
			// The key codes are the characters '1','9','1','9','0','0'.
			int[] code = { 49, 57, 49, 57, 48, 48 };
			for (int i = 0; i < code.length; ++i) {
				Host.press(canvas, code[i]);
			}
			assertTrue(Config.godMode);
			assertFalse(Config.cheatMode);
			// A new game, the prologue skipped with '0', the scene entered with '5'.
			Host.press(canvas, -5);
			Host.press(canvas, -2);
			Host.press(canvas, -5);
			Host.frames(canvas, 2);
			Host.press(canvas, 48);
			Host.frames(canvas, 10);
			Host.press(canvas, 53);
			assertTrue(Host.until(canvas, 8, 10));
			Player2 player = (Player2) Actor.player;
			assertEquals(9780, player.health);
			// The field (scene 1): an enemy's hit is at most the floor of 5.
			Config.pendingTask = 1;
			Stage.instance.controller.reload();
			Host.until(canvas, 8, 40);
			Host.press(canvas, 53);
			EnemyAi enemy = null;
			// The loop keeps the last EnemyAi found in the sprites.
			for (int i = 0; i < Stage.sprites.length; ++i) {
				if (Stage.sprites[i] instanceof EnemyAi) {
					enemy = (EnemyAi) Stage.sprites[i];
				}
			}
			assertTrue(enemy.attack(player));
			assertTrue(player.health >= 9775 && player.health < 9780);
		} finally {
			// godMode is static and would carry into later tests in this JVM.
			Config.godMode = false;
		}
	}

	@Test
	public void pauseStopsTheMusicAndTheKeysAndResumePlaysOn() throws Exception {
		GameCanvas canvas = Host.title(-6);
		canvas.keyPressed(-4);
		canvas.keyPressed(-2);
		MIDletBridge.getMIDletAccess(canvas.midlet).pauseApp();
		assertEquals(-1, playing());
		assertEquals(0, canvas.getKeys());
		assertEquals(0, canvas.pollKey());
		canvas.showNotify();
		assertEquals(0, playing());
	}
}
