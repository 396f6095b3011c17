package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The in-game menu's tabs (Config.runPanel over the UiPanel screens), saving and loading. */
public class MenuTest {
	private static GameCanvas title() throws Exception {
		GameCanvas canvas = Host.title();
		// Statics outlive the MIDlet of an earlier test in this JVM: the menu starts as new.
		UiPanel.dialogState = 0;
		UiPanel.menuRow = 0;
		return canvas;
	}

	private static void continueLoading(GameCanvas canvas) {
		assertTrue(Host.until(canvas, 3, 10));
		// 8 frames cover loading steps 0 to 4, after which the screen waits for a key.
		Host.frames(canvas, 8);
		// Key 53 ('5') ends the waiting loading screen and enters play.
		Host.press(canvas, 53);
		assertEquals(8, Config.gameState);
	}

	/** A new game through the opening, which gives a 青铜剑 and a 小还丹, into play in scene 1. */
	private static GameCanvas field() throws Exception {
		GameCanvas canvas = title();
		Host.press(canvas, -5);
		Host.press(canvas, -2);
		Host.press(canvas, -5);
		Host.frames(canvas, 2);
		// 48 ('0') ends the prologue.
		Host.press(canvas, 48);
		continueLoading(canvas);
		Host.press(canvas, -5);
		Host.press(canvas, -5);
		Host.frames(canvas, 5);
		Host.press(canvas, 49);
		Host.press(canvas, -5);
		Host.frames(canvas, 5);
		continueLoading(canvas);
		return canvas;
	}

	private static int panel() throws Exception {
		java.lang.reflect.Field field = Config.class.getDeclaredField("panel");
		field.setAccessible(true);
		return field.getInt(null);
	}

	@Test
	public void zeroAndTheLeftSoftKeyOpenTheMenuWhoseTabsSwitchAndCloseToPlay() throws Exception {
		GameCanvas canvas = field();
		// '0' in play opens the menu on tab 0.
		Host.press(canvas, 48);
		assertEquals(5, Config.gameState);
		assertEquals(0, panel());
		// '#' steps to the next tab and '*' to the one before: 1, 0, then 5.
		Host.press(canvas, 35);
		assertEquals(1, panel());
		Host.press(canvas, 42);
		Host.press(canvas, 42);
		assertEquals(5, panel());
		// Right soft key closes the menu to play; left soft key opens it again on tab 0.
		Host.press(canvas, -7);
		assertEquals(8, Config.gameState);
		Host.press(canvas, -6);
		assertEquals(5, Config.gameState);
		assertEquals(0, panel());
		// Script op 8 opens the task tab.
		Actor.player.openTaskList();
		assertEquals(3, panel());
	}

	@Test
	public void equippingTheSwordRaisesAttackAndThePotionHeals() throws Exception {
		GameCanvas canvas = field();
		Player2 player = Actor.player;
		int attack = player.attackPower;
		Host.press(canvas, 48);
		// Cell 0 holds the sword: confirm, then 装备.
		Host.press(canvas, -5);
		Host.press(canvas, -5);
		assertEquals(0, player.extractField(0, player.equipped[0]));
		assertTrue(player.extractField(1, player.equipped[0]) != 0);
		assertTrue(player.attackPower >= attack + 10);
		// Cell 1 holds the potion: confirm, then 使用.
		player.health = 10;
		Host.press(canvas, -4);
		Host.press(canvas, -5);
		Host.press(canvas, -5);
		assertTrue(player.health > 10);
		assertEquals(0, player.countItemsOf(3, 0));
	}

	@Test
	public void skillTabKeysMoveOverRowsAndTabs() throws Exception {
		GameCanvas canvas = field();
		Actor.player.learnSkill(0);
		Actor.player.learnSkill(1);
		UiPanel.skillTab = 0;
		Host.press(canvas, 48);
		Host.press(canvas, 35);
		assertEquals(2, UiPanel.rowCounts[0]);
		assertEquals(0, UiPanel.selectedSkill);
		Host.press(canvas, -2);
		assertEquals(1, UiPanel.selectedSkill);
		// The last row stays selected.
		Host.press(canvas, -2);
		assertEquals(1, UiPanel.skillRow);
		// Right: tab 地煞 has no learned skill, so nothing is selected (没有学习技能).
		Host.press(canvas, -4);
		assertEquals(1, UiPanel.skillTab);
		assertEquals(0, UiPanel.skillRow);
		assertEquals(-1, UiPanel.selectedSkill);
		// Left twice wraps round to tab 幽司.
		Host.press(canvas, -3);
		Host.press(canvas, -3);
		assertEquals(2, UiPanel.skillTab);
	}

	@Test
	public void attributeKeysMoveAPointThatIsConfirmedOnce() throws Exception {
		GameCanvas canvas = field();
		Player2 player = Actor.player;
		Host.press(canvas, 48);
		Host.press(canvas, 35);
		Host.press(canvas, 35);
		Host.press(canvas, -4);
		// Right reserves one point from the pool in attribute 3, leaving 4. Fire adds it to
		// attribute 0.
		assertEquals(4, player.attributes[3]);
		Host.press(canvas, -5);
		assertEquals(1, player.attributes[0]);
		// A second confirm has nothing left to add.
		Host.press(canvas, -5);
		assertEquals(1, player.attributes[0]);
		// A point reserved, then the row changed: it goes back to the pool, once.
		Host.press(canvas, -4);
		Host.press(canvas, -2);
		Host.press(canvas, -1);
		Host.press(canvas, -5);
		assertEquals(4, player.attributes[3]);
		assertEquals(1, player.attributes[0]);
		// handleAttributeKey empties the reserve it folds on a row change or a confirm.
		UiPanel.handleAttributeKey(2);
		UiPanel.handleAttributeKey(8);
		UiPanel.handleAttributeKey(4);
		UiPanel.handleAttributeKey(1);
		assertEquals(4, player.attributes[3]);
		UiPanel.handleAttributeKey(2);
		UiPanel.handleAttributeKey(16);
		UiPanel.handleAttributeKey(16);
		assertEquals(2, player.attributes[0]);
	}

	@Test
	public void theTaskTabListsTheAcceptedQuest() throws Exception {
		GameCanvas canvas = field();
		Actor.player.posX = 100 << 10;
		Actor.player.posY = 200 << 10;
		Host.frames(canvas, 3);
		// Talk, 接受, then dismiss the thanks.
		for (int i = 0; i < 6 && (i == 0 || Stage.busy); ++i) {
			Host.press(canvas, -5);
		}
		Host.press(canvas, 48);
		Host.press(canvas, 42);
		Host.press(canvas, 42);
		Host.press(canvas, 42);
		assertEquals(3, panel());
		// Down reaches the quest's row only when the list holds it.
		Host.press(canvas, -2);
		assertEquals(1, UiPanel.taskRow);
		assertEquals("除妖", Actor.player.quests[1].name);
	}

	@Test
	public void aSavedGameLoadsFromTheTitleIntoItsSceneAndPlace() throws Exception {
		GameCanvas canvas = field();
		Actor.player.posX = 48 << 10;
		Actor.player.posY = 80 << 10;
		Host.frames(canvas, 2);
		Host.press(canvas, 48);
		Host.press(canvas, 42);
		Host.press(canvas, 42);
		assertEquals(4, panel());
		// Slot 2: down, confirm the empty slot's question, then save.
		Host.press(canvas, -2);
		Host.press(canvas, -5);
		Host.press(canvas, -5);
		// System tab: 返回主菜单 and its question.
		Host.press(canvas, 35);
		Host.press(canvas, -2);
		Host.press(canvas, -2);
		Host.press(canvas, -2);
		Host.press(canvas, -5);
		Host.press(canvas, -5);
		assertTrue(Host.until(canvas, 31, 5));
		Actor.player.posX = 0;
		Actor.player.posY = 0;
		// The state is reset here because the dialog state left by the system tab would otherwise
		// still hold.
		UiPanel.dialogState = 0;
		Host.frames(canvas, 2);
		// 读取进度, slot 2, its question, load.
		Host.press(canvas, -5);
		Host.press(canvas, -5);
		Host.press(canvas, -5);
		// Row 1 of the question is set directly to choose loading.
		UiPanel.menuRow = 1;
		Host.press(canvas, -5);
		Host.press(canvas, -5);
		continueLoading(canvas);
		assertEquals(1, Stage.taskId);
		// Back from fixed point to pixels.
		assertEquals(48, Actor.player.posX >> 10);
		assertEquals(80, Actor.player.posY >> 10);
	}

	@Test
	public void loadingAnEmptySlotKeepsTheTitle() throws Exception {
		GameCanvas canvas = title();
		Host.press(canvas, -5);
		Host.press(canvas, -5);
		Host.press(canvas, -5);
		Host.press(canvas, -5);
		Host.press(canvas, -5);
		Host.frames(canvas, 5);
		assertEquals(31, Config.gameState);
		assertEquals(2, UiPanel.dialogState);
	}

	@Test
	public void aSlotWritesTheRecordAndReadsItBackWholeOrHeaderOnly() throws Exception {
		title();
		SaveSlot slot = SaveSlot.create("save1", 1);
		assertFalse(slot.exists());
		Actor.player.gold[0] = 1234;
		Config.setPlayTime(3, 45);
		Config.menuVisible = false;
		slot.sync(1);
		assertTrue(slot.exists());
		// Each slot has its own record, so slot 0 is still empty.
		assertFalse(SaveSlot.create("save0", 0).exists());
		Actor.player.gold[0] = 0;
		// The slot lists read only the play time.
		Config.menuVisible = true;
		SaveSlot header = SaveSlot.create("save1", 1);
		// With menuVisible set, only the play time is read and the gold stays 0. Without it the
		// whole record is loaded, and the play clock with it.
		header.sync(0);
		assertEquals(3, header.hours);
		assertEquals(45, header.minutes);
		assertEquals(0, Actor.player.gold[0]);
		Config.menuVisible = false;
		header.sync(0);
		assertEquals(1234, Actor.player.gold[0]);
		assertEquals(3, Config.getPlayHours());
		assertEquals(45, Config.getPlayMinutes());
	}

	@Test
	public void aTitleCodeStillMatchesAfterAStrayKey() throws Exception {
		GameCanvas canvas = title();
		Config.godMode = false;
		// '3', then the code 1 9 1 9 0 0.
		int[] keys = {51, 49, 57, 49, 57, 48, 48};
		for (int i = 0; i < keys.length; ++i) {
			Host.press(canvas, keys[i]);
		}
		assertTrue(Config.godMode);
		Config.godMode = false;
	}
}
