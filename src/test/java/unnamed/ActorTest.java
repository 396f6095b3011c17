package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The actors as the field scene spawns them: damage and death, exp and levels, the save record. */
public class ActorTest {
	@Test
	public void damageHurtsAndAFallenUnitDies() throws Exception {
		GameCanvas canvas = PlayTest.field();
		Player2 player = Actor.player;
		EnemyAi enemy = (EnemyAi) Stage.sprites[2];
		// The field scene's enemy in sprite slot 2 starts with 30 life.
		assertEquals(30, enemy.health);
		enemy.takeDamage(10, player, 0, true);
		assertEquals(20, enemy.health);
		// A hit that would remove nothing still takes 2 to 5.
		enemy.takeDamage(0, player, 0, true);
		// A zero hit leaves 20 minus 2 to 5, which is 15 to 18.
		assertTrue(enemy.health >= 15 && enemy.health <= 18);
		// Death: life stops at 0 and the enemy's death pays its exp and opens its reward window.
		enemy.takeDamage(100, player, 0, true);
		assertEquals(0, enemy.health);
		// 40 frames let the death play before behaviour and exp are checked.
		Host.frames(canvas, 40);
		assertEquals(15, enemy.behaviour);
		assertEquals(100, player.exp);
		// A fallen player ends the game once its fall has played.
		player.takeDamage(1000, enemy, 0, true);
		assertEquals(0, player.health);
		// Still in play straight after the hit: the game-over state 4 only comes once the fall has
		// played.
		assertEquals(8, Config.gameState);
		assertTrue(Host.until(canvas, 4, 200));
	}

	@Test
	public void expRaisesTheLevelOneAtATimeAndOnlyWhileAlive() throws Exception {
		PlayTest.field();
		Player2 player = Actor.player;
		int points = player.attributes[3];
		// 150 is below the 200 needed, so the level stays 1.
		player.gainExpPoints(150);
		assertEquals(1, player.level);
		player.health = 50;
		// 210 of 200: level 2, the 10 left over is kept, the next level needs 280.
		player.gainExpPoints(60);
		assertEquals(2, player.level);
		assertEquals(10, player.exp);
		assertEquals(280, player.levelExp);
		// Each level adds 5 to attribute 3 and fills life.
		assertEquals(points + 5, player.attributes[3]);
		assertEquals(player.maxLife, player.health);
		// Even a large gain raises one level per call.
		player.gainExpPoints(1000);
		assertEquals(3, player.level);
		// 10 + 1000 = 1010 at level 2. One level costs 280, leaving 730.
		assertEquals(730, player.exp);
		player.health = 0;
		player.gainExpPoints(50);
		// No exp is gained while life is 0.
		assertEquals(730, player.exp);
	}

	@Test
	public void theSaveRecordRestoresThePlayer() throws Exception {
		PlayTest.field();
		Player2 player = Actor.player;
		// 250 of 200 gives level 2 with 50 left over.
		player.gainExpPoints(250);
		player.gold[0] = 1234;
		player.health = 77;
		byte[] data = player.saveState();
		player.resetGame();
		Config.pendingTask = 0;
		player.loadState(data);
		assertEquals(2, player.level);
		assertEquals(50, player.exp);
		assertEquals(280, player.levelExp);
		assertEquals(1234, player.gold[0]);
		assertEquals(77, player.health);
		// The record also carries the scene and the start cell.
		assertEquals(1, Config.pendingTask);
		assertEquals(3, Stage.startCellX);
		assertEquals(15, Stage.startCellY);
		// A fallen player is saved with full life.
		player.health = 0;
		player.loadState(player.saveState());
		assertEquals(player.maxLife, player.health);
	}

	/** The spot the enemy holds, as x in fixed point. */
	private static int claimedX(EnemyAi enemy) {
		for (int i = 0; i < EnemyAi.claimedSpots.size(); ++i) {
			int[] spot = (int[]) EnemyAi.claimedSpots.elementAt(i);
			if (spot[0] == enemy.slot) {
				return spot[1];
			}
		}
		return -1;
	}

	@Test
	public void aDecidingEnemyTakesTheRingForItsDistanceAndLeavesAFarPlayer() throws Exception {
		PlayTest.field();
		Player2 player = Actor.player;
		EnemyAi enemy = (EnemyAi) Stage.sprites[2];
		// Player 120 px east: a spot 100 px west of it; 90 px east: 60 px west of it.
		int[][] gapAndRing = {{120, 100}, {90, 60}};
		for (int i = 0; i < gapAndRing.length; ++i) {
			enemy.behaviour = 7;
			enemy.timer = 0;
			enemy.mode = 0;
			// Positions are in fixed point, 10 fraction bits, so px << 10.
			player.posX = enemy.posX + (gapAndRing[i][0] << 10);
			player.posY = enemy.posY;
			enemy.act();
			assertEquals(9, enemy.behaviour);
			assertEquals(player.posX - (gapAndRing[i][1] << 10), claimedX(enemy));
		}
		// More than 160 px away, a non-boss walks home.
		enemy.behaviour = 7;
		enemy.timer = 0;
		player.posX = enemy.posX + (200 << 10);
		enemy.act();
		assertEquals(0, enemy.behaviour);
	}

	@Test
	public void walkingOnTheSameWayKeepsTheWalkAnimationRunning() throws Exception {
		PlayTest.field();
		EnemyAi enemy = (EnemyAi) Stage.sprites[2];
		enemy.moveTowards(enemy.posX + (200 << 10), enemy.posY);
		enemy.advanceFrame();
		enemy.advanceFrame();
		// A second walk in the same direction keeps frameIndex at 2 rather than restarting it.
		enemy.moveTowards(enemy.posX + (200 << 10), enemy.posY);
		assertEquals(1, enemy.mode);
		assertEquals(2, enemy.frameIndex);
	}
}
