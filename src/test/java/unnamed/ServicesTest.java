package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** The town's NPC services, each opened through the choice bar (Config.pressKey) and run by its screen's keys. */
public class ServicesTest {
	/**
	 * Key codes as Host.press takes them. 48 and 53 below are the characters '0' and '5', and -7
	 * is the right soft key.
	 */
	private static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/** A new game moved to the town (scene 2), with an empty inventory and the given gold. */
	private static GameCanvas town(int gold) throws Exception {
		GameCanvas canvas = Host.title();
		// Statics outlive the MIDlet of an earlier test in this JVM: the menu and the shop start as new.
		UiPanel.dialogState = 0;
		UiPanel.menuRow = 0;
		UiPanel.shopRow = 0;
		Host.press(canvas, FIRE);
		Host.press(canvas, DOWN);
		Host.press(canvas, FIRE);
		Host.frames(canvas, 2);
		Host.press(canvas, 48);
		assertTrue(Host.until(canvas, 3, 10));
		Host.frames(canvas, 8);
		Host.press(canvas, 53);
		// Task 2 is set before the reload so that the reload brings the town; state 8 is asserted
		// once it is there.
		Config.pendingTask = 2;
		Stage.instance.controller.reload();
		Host.frames(canvas, 8);
		Host.press(canvas, 53);
		assertEquals(8, Config.gameState);
		// Cleared so that every item count in a test starts at zero.
		Arrays.fill(Actor.player.inventory, 0L);
		Actor.player.gold[0] = gold;
		return canvas;
	}

	/** The NPC's choice bar of this kind answered with the entry index. */
	private static void choose(GameCanvas canvas, int kind, int index) {
		Stage.instance.setChoices(kind);
		// The index is set before pressKey so the bar answers as if that entry were picked.
		GameUtils.selectedIndex = index;
		Stage.instance.controller.pressKey(16, kind);
		Host.frames(canvas, 1);
	}

	private static void press(GameCanvas canvas, int... keys) {
		for (int i = 0; i < keys.length; ++i) {
			Host.press(canvas, keys[i]);
		}
	}

	@Test
	public void shopBuysAndSells() throws Exception {
		GameCanvas canvas = town(500);
		choose(canvas, 2, 0);
		// The seal (last column, 300) twice: the amount stops where the gold ends.
		press(canvas, DOWN, DOWN, DOWN, FIRE, RIGHT, RIGHT, FIRE);
		assertEquals(1, Actor.player.countItemsOf(0, 91));
		// 500 covers one seal at 300, so the second Right is held at one and 200 is left.
		assertEquals(200, Actor.player.gold[0]);
		// Three pills chosen but not bought: the sell screen still prices one unit.
		press(canvas, DOWN, FIRE, RIGHT, RIGHT, -7);
		choose(canvas, 2, 1);
		assertEquals(1, UiPanel.tradeAmount);
		press(canvas, FIRE, FIRE);
		assertEquals(0, Actor.player.countItemsOf(0, 91));
		// Selling the seal gives back 100: 200 + 100 = 300.
		assertEquals(300, Actor.player.gold[0]);
	}

	@Test
	public void forgeTakesMaterialsSealsAndGold() throws Exception {
		GameCanvas canvas = town(500);
		Actor.player.addItem(0, 29, 3);
		Actor.player.addItem(0, 30, 1);
		Actor.player.addItem(0, 91, 1);
		choose(canvas, 1, 0);
		// The available list holds only the armour (row 0, recipe 1); the seal count stops at the
		// seals owned.
		press(canvas, FIRE, RIGHT, RIGHT);
		assertEquals(1, UiPanel.forgeLevel);
		press(canvas, FIRE, FIRE);
		Host.frames(canvas, 20);
		assertEquals(3, UiPanel.craftState);
		// The forge charged 100 of the 500.
		assertEquals(400, Actor.player.gold[0]);
		assertEquals(0, Actor.player.countItemsOf(0, 29) + Actor.player.countItemsOf(0, 30) + Actor.player.countItemsOf(0, 91));
		assertEquals(1, Actor.player.countItemsOf(1, 1));
		press(canvas, FIRE);
		assertEquals(5, Config.gameState);
		assertEquals(0, UiPanel.forgeableCount);
	}

	@Test
	public void forgeAndCompoundListsEndAtTheirOwnLength() throws Exception {
		GameCanvas canvas = town(500);
		Actor.player.addItem(0, 29, 3);
		Actor.player.addItem(0, 30, 1);
		// One forgeable recipe of two: Down stays on it; the whole list ('0') reaches the second.
		choose(canvas, 1, 0);
		press(canvas, DOWN);
		assertEquals(0, UiPanel.cursor);
		press(canvas, 48, DOWN, DOWN, FIRE);
		assertEquals(1, UiPanel.cursor);
		press(canvas, -7, -7);
		// One compoundable material of three, the same way.
		choose(canvas, 1, 1);
		press(canvas, DOWN);
		assertEquals(0, UiPanel.cursorIndex);
		press(canvas, 48, DOWN, DOWN, DOWN);
		assertEquals(2, UiPanel.cursorIndex);
	}

	@Test
	public void compoundTurnsThreeMaterialsIntoOne() throws Exception {
		GameCanvas canvas = town(500);
		Actor.player.addItem(0, 0, 6);
		choose(canvas, 1, 1);
		// Six iron ore cover two compounds at most.
		press(canvas, FIRE, RIGHT, RIGHT);
		assertEquals(2, UiPanel.quantity);
		press(canvas, FIRE, FIRE);
		Host.frames(canvas, 30);
		assertEquals(3, UiPanel.craftState);
		int made = UiPanel.successes;
		// Successes are random, so these checks hold for any count from 0 to 2. Each attempt costs
		// 50, a success takes 3 ore and a failure takes 1. With one success that leaves 450 gold
		// and 6 - 3 - 1 = 2 ore.
		assertEquals(made, Actor.player.countItemsOf(0, 1));
		assertEquals(500 - 50 * made, Actor.player.gold[0]);
		assertEquals(6 - 3 * made - (2 - made), Actor.player.countItemsOf(0, 0));
	}

	@Test
	public void skillMasterTeachesForGold() throws Exception {
		GameCanvas canvas = town(500);
		choose(canvas, 4, 0);
		press(canvas, DOWN, FIRE);
		int skill = UiPanel.selectedSkill;
		assertEquals(1, UiPanel.learnPrompt);
		press(canvas, FIRE);
		assertEquals(1, Actor.player.skillLevel[skill]);
		// Learning the skill costs 100: 500 to 400.
		assertEquals(400, Actor.player.gold[0]);
	}

	@Test
	public void inlaySetsTheGemIntoTheSocket() throws Exception {
		GameCanvas canvas = town(600);
		Actor.player.addNewItem(0, 1, 0);
		Actor.player.addItem(2, 61, 1);
		choose(canvas, 5, 0);
		press(canvas, FIRE, FIRE, RIGHT, FIRE, FIRE);
		Host.frames(canvas, 30);
		// Field 6 of the item now holds gem 61, and the inlay cost 500 of the 600.
		assertEquals(61, Actor.player.extractField(6, Actor.player.inventory[0]));
		assertEquals(100, Actor.player.gold[0]);
		assertEquals(0, Actor.player.countItemsOf(2, 61));
	}

	@Test
	public void diceWinsOrLosesTheStake() throws Exception {
		GameCanvas canvas = town(1000);
		choose(canvas, 6, 0);
		// 小, stake 200; '0' makes the step 1000, which the gold does not cover.
		press(canvas, RIGHT, FIRE, RIGHT, 48, RIGHT);
		assertEquals(200, UiPanel.stake);
		assertTrue(UiPanel.fundsWarningTimer > 0);
		press(canvas, FIRE);
		Host.frames(canvas, 25);
		assertEquals(4, UiPanel.gamePhase);
		int points = UiPanel.dice1 + UiPanel.dice2 + UiPanel.dice3;
		// 小 wins at 10 points or fewer on the three dice. The stake of 200 is won or lost: 1200 or
		// 800.
		assertEquals(points <= 10, UiPanel.playerWon);
		assertEquals(UiPanel.playerWon ? 1200 : 800, Actor.player.gold[0]);
		// Even with 99 gold, Fire after the roll goes back to phase 0.
		Actor.player.gold[0] = 99;
		press(canvas, FIRE);
		assertEquals(0, UiPanel.gamePhase);
	}

	@Test
	public void mistakesChangeNothing() throws Exception {
		GameCanvas canvas = town(299);
		// Not enough gold for a seal.
		choose(canvas, 2, 0);
		press(canvas, DOWN, DOWN, DOWN, FIRE);
		assertTrue(UiPanel.messageTimer > 0);
		assertEquals(0, UiPanel.tradeState);
		press(canvas, -7);
		// Two iron ore do not make a compound: the whole list, fire, fire stays on the quantity.
		Actor.player.addItem(0, 0, 2);
		choose(canvas, 1, 1);
		press(canvas, 48, FIRE, FIRE);
		assertEquals(0, UiPanel.craftState);
		assertEquals(2, Actor.player.countItemsOf(0, 0));
		press(canvas, -7, -7);
		// A socket that holds a gem already keeps its gem and shows 宝石已镶嵌.
		Arrays.fill(Actor.player.inventory, 0L);
		Actor.player.addNewItem(0, 1, 0);
		// Gem 62 at bit 34 makes the socket read as filled.
		Actor.player.inventory[0] |= 62L << 34;
		Actor.player.addItem(2, 61, 1);
		choose(canvas, 5, 0);
		press(canvas, FIRE, FIRE);
		assertEquals(1, UiPanel.inlayStep);
		assertTrue(UiPanel.messageTimer > 0);
		assertEquals(1, Actor.player.countItemsOf(2, 61));
		assertEquals(299, Actor.player.gold[0]);
	}

	@Test
	public void arenaFightIsReadAsAccepted() throws Exception {
		GameCanvas canvas = town(0);
		// 战斗 is read by the 教头's script as 接受 is.
		choose(canvas, 3, 0);
		assertTrue(Actor.player.taskAccepted);
	}
}
