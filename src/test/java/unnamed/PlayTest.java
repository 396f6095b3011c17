package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A new game played as the data ships it: the opening, the field, its quest, fights and the town. */
public class PlayTest {
	/** The loading screen runs its steps, then '5' continues into play. */
	private static void continueLoading(GameCanvas canvas) {
		// State 3 is the loading screen, and 8 more frames let its steps run before '5'.
		assertTrue(Host.until(canvas, 3, 10));
		Host.frames(canvas, 8);
		Host.press(canvas, 53);
		assertEquals(8, Config.gameState);
	}

	private static GameCanvas newGame() throws Exception {
		GameCanvas canvas = Host.title();
		// Statics outlive the MIDlet of an earlier test in this JVM: the menu starts as new.
		UiPanel.dialogState = 0;
		UiPanel.menuRow = 0;
		// These keys on the title menu start a new game, and two frames let it open.
		Host.press(canvas, -5);
		Host.press(canvas, -2);
		Host.press(canvas, -5);
		Host.frames(canvas, 2);
		return canvas;
	}

	/** A new game past the prologue and the opening: play in scene 1. */
	static GameCanvas field() throws Exception {
		GameCanvas canvas = newGame();
		Host.press(canvas, 48);
		continueLoading(canvas);
		// Two Returns page through the opening's lines, '1' ends its key wait, and Return on the
		// last line loads scene 1.
		Host.press(canvas, -5);
		Host.press(canvas, -5);
		Host.frames(canvas, 5);
		Host.press(canvas, 49);
		Host.press(canvas, -5);
		Host.frames(canvas, 5);
		continueLoading(canvas);
		return canvas;
	}

	private static void hold(GameCanvas canvas, int keyCode, int frames) {
		canvas.keyPressed(keyCode);
		Host.frames(canvas, frames);
		canvas.keyReleased(keyCode);
		// One more frame lets the release be processed before the caller reads positions.
		Host.frames(canvas, 1);
	}

	/** Stands the player left of the actor, faces it and attacks until it falls. */
	private static void kill(GameCanvas canvas, EnemyAi enemy) {
		Player2 player = Actor.player;
		// At most 100 rounds, so a fight that never ends fails the assert instead of hanging.
		for (int i = 0; i < 100 && enemy.health > 0; ++i) {
			// Positions are fixed point with 10 fraction bits, so 20 << 10 is 20 pixels. The
			// player is placed again each round to stay in reach.
			player.posX = enemy.posX - (20 << 10);
			player.posY = enemy.posY;
			Host.press(canvas, -4);
			Host.press(canvas, -5);
			Host.frames(canvas, 4);
		}
		assertEquals(0, enemy.health);
		Host.frames(canvas, 10);
	}

	/** Stands the player beside the first enemy until it has won. */
	private static void fall(GameCanvas canvas) {
		Player2 player = Actor.player;
		for (int i = 0; i < 200 && Config.gameState != 4; ++i) {
			// The player stands 30 pixels right of the first enemy and does not attack until the
			// game state turns to 4, for at most 200 rounds of 20 frames.
			player.posX = Stage.sprites[2].posX + (30 << 10);
			player.posY = Stage.sprites[2].posY;
			Host.frames(canvas, 20);
		}
		assertEquals(4, Config.gameState);
	}

	private static EventEntry acceptQuest(GameCanvas canvas) {
		Player2 player = Actor.player;
		player.posX = 96 << 10;
		player.posY = 200 << 10;
		// Right faces the chief, Return talks, Return reaches the choice bar and Return takes 接受.
		Host.press(canvas, -4);
		Host.press(canvas, -5);
		Host.frames(canvas, 2);
		Host.press(canvas, -5);
		Host.frames(canvas, 2);
		assertTrue(Stage.menuOpen);
		Host.press(canvas, -5);
		return player.quests[1];
	}

	@Test
	public void aNewGameGoesThroughThePrologueAndTheOpeningIntoTheField() throws Exception {
		GameCanvas canvas = newGame();
		assertEquals(2, Config.gameState);
		assertEquals(1, Actor.player.level);
		Host.press(canvas, 48);
		continueLoading(canvas);
		assertEquals(0, Config.pendingTask);
		// The opening's first line is up; Return turns to the next one.
		assertTrue(Stage.dialogOpen);
		assertEquals("很久以前，妖魔横行于人间。", GameUtils.pendingText);
		Host.press(canvas, -5);
		assertEquals("少年离开家乡，踏上了除魔之路。", GameUtils.pendingText);
		Host.press(canvas, -5);
		Host.frames(canvas, 5);
		// The script waits for '1', then its last line leads to scene 1 (op 10).
		assertFalse(Stage.dialogOpen);
		Host.press(canvas, 49);
		assertTrue(Stage.dialogOpen);
		Host.press(canvas, -5);
		Host.frames(canvas, 5);
		continueLoading(canvas);
		assertEquals(1, Config.pendingTask);
		// Scene 1 starts the player at (48, 240) in pixels.
		assertEquals(48, Actor.player.posX >> 10);
		assertEquals(240, Actor.player.posY >> 10);
	}

	@Test
	public void theArrowsMoveThePlayerTheCameraFollowsAndWallsStopIt() throws Exception {
		GameCanvas canvas = field();
		Player2 player = Actor.player;
		hold(canvas, -4, 10);
		// Ten held frames move the player 80 pixels, from 48 to 128.
		assertEquals(128, player.posX >> 10);
		assertTrue(canvas.cameraX > 0);
		// The wall in the middle of the field (x 320-335, y 80-207) stops it, and so does
		// the border on the left, where the camera comes back to the map's edge.
		hold(canvas, -1, 10);
		assertTrue(player.posY >> 10 < 228);
		hold(canvas, -4, 40);
		// It stops at 311, short of the wall's left side at 320.
		assertEquals(311, player.posX >> 10);
		hold(canvas, -3, 60);
		// The left border stops it at 24.
		assertEquals(24, player.posX >> 10);
		assertEquals(0, canvas.cameraX);
	}

	@Test
	public void aScriptedCameraReachesTheMapsCornerAndASceneStartsOnItsCell() throws Exception {
		GameCanvas canvas = field();
		// Panned past the field's bottom right corner, the camera stops at the edge and says so.
		boolean arrived = false;
		// moveCamera reports arrival, and 40 frames is the cap.
		for (int i = 0; i < 40 && !arrived; ++i) {
			arrived = Stage.taskHandler.moveCamera(640, 480);
			Host.frames(canvas, 1);
		}
		assertTrue(arrived);
		Stage.taskHandler.releaseCamera();
		// On a grid of 16 by 8 pixel cells, start cell (4, 15) is at (64, 120).
		Stage.instance.tileMap.gridHeight = 8;
		Stage.startCellX = 4;
		Stage.startCellY = 15;
		Stage.instance.resetScene();
		assertEquals(64, Actor.player.posX >> 10);
		assertEquals(120, Actor.player.posY >> 10);
	}

	@Test
	public void theChiefsQuestIsTakenOnlyWhenAccepted() throws Exception {
		GameCanvas canvas = field();
		Player2 player = Actor.player;
		player.posX = 96 << 10;
		player.posY = 200 << 10;
		Host.press(canvas, -4);
		Host.press(canvas, -5);
		Host.frames(canvas, 2);
		// The question, then the choice bar 接受 / 放弃; Right and Return give it up.
		assertTrue(Stage.dialogOpen);
		Host.press(canvas, -5);
		Host.frames(canvas, 2);
		assertTrue(Stage.menuOpen);
		assertEquals("接受", Stage.choiceLabels[0]);
		// Right moves the bar to 放弃.
		Host.press(canvas, -4);
		Host.press(canvas, -5);
		Host.frames(canvas, 2);
		assertFalse(Stage.menuOpen);
		assertFalse(Stage.dialogOpen);
		assertNull(player.quests[1]);
		// Asked again, 接受 adds the kill quest (op 5) and the chief thanks the player.
		EventEntry quest = acceptQuest(canvas);
		assertNotNull(quest);
		// maxCount 2 matches the field's two enemies.
		assertEquals(3, quest.kind);
		assertEquals(0, quest.counter);
		assertEquals(2, quest.maxCount);
		assertTrue(Stage.dialogOpen);
		assertEquals("多谢！除掉它们之后回来找我。", GameUtils.pendingText);
	}

	@Test
	public void aKilledEnemyGivesExpGoldAndItsDropAndCountsForTheQuest() throws Exception {
		GameCanvas canvas = field();
		EventEntry quest = acceptQuest(canvas);
		Host.press(canvas, -5);
		Player2 player = Actor.player;
		int gold = player.gold[0];
		EnemyAi enemy = (EnemyAi) Stage.sprites[2];
		kill(canvas, enemy);
		assertEquals(100, player.exp);
		assertEquals(1, player.level);
		assertTrue(player.gold[0] > gold);
		assertEquals(1, quest.counter);
		assertFalse(quest.done);
		// The fallen enemy waits for the player to take its drop (Return beside it).
		assertEquals(15, enemy.behaviour);
		// The array is cloned so the comparison can see whether the inventory changed in place.
		long[] items = (long[]) player.inventory.clone();
		player.posX = enemy.posX - (10 << 10);
		Host.frames(canvas, 3);
		Host.press(canvas, -5);
		// Taking the drop moves the enemy from 15 to 16.
		assertEquals(16, enemy.behaviour);
		assertFalse(java.util.Arrays.equals(items, player.inventory));
	}

	@Test
	public void theSecondKillLevelsThePlayerUpAndCompletesTheQuest() throws Exception {
		GameCanvas canvas = field();
		EventEntry quest = acceptQuest(canvas);
		Host.press(canvas, -5);
		Player2 player = Actor.player;
		int life = player.maxLife;
		kill(canvas, (EnemyAi) Stage.sprites[2]);
		kill(canvas, (EnemyAi) Stage.sprites[3]);
		assertEquals(2, player.level);
		// Exp starts again at 0 on the new level, which needs 280.
		assertEquals(0, player.exp);
		assertEquals(280, player.levelExp);
		assertTrue(player.maxLife > life);
		// Levelling up refills health to the new maximum.
		assertEquals(player.maxLife, player.health);
		assertTrue(quest.done);
		// The level-up effect runs on the stage.
		assertTrue(Stage.levelUpFrame > 0);
	}

	@Test
	public void theTriggerAtTheFieldsEastEdgeLoadsTheTown() throws Exception {
		GameCanvas canvas = field();
		Player2 player = Actor.player;
		// The player starts near the east edge, and 20 frames of Right walk it into the trigger.
		player.posX = 590 << 10;
		player.posY = 240 << 10;
		hold(canvas, -4, 20);
		continueLoading(canvas);
		assertEquals(2, Config.pendingTask);
		assertEquals(2, Stage.taskId);
		// The same player object carries into the town and is placed at (64, 240).
		assertSame(player, Actor.player);
		assertEquals(64, player.posX >> 10);
		assertEquals(240, player.posY >> 10);
	}

	@Test
	public void aFallenPlayerMayContinueInTheSceneOrGoBackToTheTitle() throws Exception {
		GameCanvas canvas = field();
		Player2 player = Actor.player;
		fall(canvas);
		assertEquals(0, player.health);
		// Continue loads the scene again with the player restored.
		Host.frames(canvas, 2);
		Host.press(canvas, -5);
		continueLoading(canvas);
		assertEquals(1, Config.pendingTask);
		assertEquals(player.maxLife, player.health);
		assertEquals(48, player.posX >> 10);
		// Fifty frames later the game is still in play, so the restored player is not down again
		// at once.
		Host.frames(canvas, 50);
		assertEquals(8, Config.gameState);
		// Fallen again, the right soft key goes back to the title menu.
		fall(canvas);
		Host.frames(canvas, 2);
		Host.press(canvas, -7);
		assertEquals(31, Config.gameState);
		assertEquals(1, UiPanel.dialogState);
	}
}
