package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Scene scripts from task.bin run by TaskHandler: dialogues, choices, conditions, quests, key waits. */
public class ScriptTest {
	/** A new game loaded straight into scene 1, the field where 村长 (slot 1) gives the kill quest. */
	private static GameCanvas field() throws Exception {
		GameCanvas canvas = Host.title();
		Host.press(canvas, -5);
		Host.press(canvas, -2);
		Host.press(canvas, -5);
		// '0' skips the prologue, and ten frames reach the loading screen of scene 0.
		Host.press(canvas, 48);
		Host.frames(canvas, 10);
		// On the loading screen of scene 0.
		Config.pendingTask = 1;
		// Switching the pending task while loading enters scene 1 instead, and Return then starts
		// play.
		Stage.instance.controller.reload();
		Host.frames(canvas, 10);
		Host.press(canvas, -5);
		assertEquals(8, Config.gameState);
		assertEquals(1, Stage.taskId);
		return canvas;
	}

	/** Stands beside 村长 and presses Return. */
	private static void talk(GameCanvas canvas) {
		Actor.player.posX = 100 << 10;
		Actor.player.posY = 200 << 10;
		// Three frames let the player's new place count before Return talks.
		Host.frames(canvas, 3);
		Host.press(canvas, -5);
	}

	/** Talks to 村长 and reads the question (op 6) up to the choice bar (op 26). */
	private static void ask(GameCanvas canvas) {
		talk(canvas);
		assertEquals("野外来了两只妖怪，你能帮忙除掉它们吗？", GameUtils.pendingText);
		Host.press(canvas, -5);
		Host.frames(canvas, 1);
		assertTrue(Stage.menuOpen);
	}

	private static TaskRunner chief() {
		return ((StateHolder) Stage.sprites[1]).getTaskRunner();
	}

	private static TaskRunner load(byte[] script) {
		return new TaskRunner(new DataInputStream(new ByteArrayInputStream(script)), Stage.taskHandler);
	}

	@Test
	public void theChiefsScriptAsksAndAcceptingGivesTheQuest() throws Exception {
		GameCanvas canvas = field();
		assertEquals(1, chief().ownerIndex);
		// As op 12/3 marks a quest giver: accepting the quest drops the mark.
		Actor.player.addPendingEvent(1, 1);
		ask(canvas);
		// Op 26 kind 0: the question with the 接受/放弃 bar.
		assertEquals("接受", Stage.choiceLabels[0]);
		assertEquals("村 长", GameUtils.title);
		assertEquals("野外来了两只妖怪，你能帮忙除掉它们吗？", GameUtils.pendingText);
		// 接受: the condition 接受任务 holds, so op 5 adds the quest and the thanks follow.
		Host.press(canvas, -5);
		Host.frames(canvas, 1);
		assertTrue(Stage.dialogOpen);
		assertEquals("多谢！除掉它们之后回来找我。", GameUtils.pendingText);
		EventEntry quest = Actor.player.quests[1];
		assertEquals("除妖", quest.name);
		assertEquals(3, quest.kind);
		// This is false because the mark added above is gone.
		assertFalse(Actor.player.removePendingEvent(1, 1));
		// Dismissed, op 25 moves the chief to step 1 and the talk ends.
		Host.press(canvas, -5);
		Host.frames(canvas, 1);
		assertFalse(Stage.dialogOpen);
		assertFalse(Stage.busy);
		// Step 1 of the chief's runner asks whether the monsters are dead.
		assertEquals(1, chief().current);
		talk(canvas);
		assertEquals("妖怪除掉了吗？", GameUtils.pendingText);
	}

	@Test
	public void decliningSkipsTheBlockAndTheLoopStepAsksAgain() throws Exception {
		GameCanvas canvas = field();
		ask(canvas);
		Host.press(canvas, -4);
		Host.press(canvas, -5);
		Host.frames(canvas, 1);
		assertFalse(Stage.menuOpen);
		assertFalse(Stage.dialogOpen);
		assertNull(Actor.player.quests[1]);
		// Declining leaves the runner at step 0, so the same question comes again.
		assertEquals(0, chief().current);
		ask(canvas);
	}

	@Test
	public void theKillQuestCountsItsMonstersAndIsHandedIn() throws Exception {
		GameCanvas canvas = field();
		ask(canvas);
		Host.press(canvas, -5);
		Host.press(canvas, -5);
		EventEntry quest = Actor.player.quests[1];
		WalkingEntity chief = (WalkingEntity) Stage.sprites[1];
		// Only its monster type counts; the second kill completes it, and more stay at 2.
		Actor.player.notifyEntries(chief);
		assertEquals(0, quest.counter);
		Actor.player.notifyEntries(Stage.sprites[2]);
		assertEquals(1, quest.counter);
		assertFalse(quest.done);
		Actor.player.notifyEntries(Stage.sprites[3]);
		assertTrue(quest.done);
		assertTrue(chief.questDone);
		// A kill past the count completes nothing again: the chief's cleared mark stays cleared.
		chief.clearQuestMarks();
		Actor.player.notifyEntries(Stage.sprites[3]);
		// The counter stops at maxCount 2.
		assertEquals(2, quest.counter);
		assertFalse(chief.questDone);
		// Step 1: the condition 完成任务 hands it in; the reward, its 奖励 page and step 2 follow.
		int gold = Actor.player.gold[0];
		talk(canvas);
		Host.press(canvas, -5);
		Host.frames(canvas, 1);
		assertEquals("干得好！这些是给你的谢礼。", GameUtils.pendingText);
		assertNull(Actor.player.quests[1]);
		Host.press(canvas, -5);
		Host.frames(canvas, 1);
		// The 200 gold is what the 奖励 page lists. State 26 is that page, and Return closes it back
		// to 8.
		assertEquals(gold + 200, Actor.player.gold[0]);
		assertEquals(26, Config.gameState);
		assertEquals("金钱200小还丹3", UiPanel.hintText);
		Host.press(canvas, -5);
		Host.frames(canvas, 1);
		assertEquals(8, Config.gameState);
		assertEquals(2, chief().current);
	}

	@Test
	public void theOpeningWaitsForItsKeyThenChangesScene() throws Exception {
		GameCanvas canvas = Host.title();
		Host.press(canvas, -5);
		Host.press(canvas, -2);
		Host.press(canvas, -5);
		Host.press(canvas, 48);
		Host.frames(canvas, 10);
		Host.press(canvas, -5);
		assertEquals("很久以前，妖魔横行于人间。", GameUtils.pendingText);
		Host.press(canvas, -5);
		Host.press(canvas, -5);
		Host.frames(canvas, 2);
		// Op 23 k=5 wants '1': Return and '*' do not end the wait.
		assertFalse(Stage.dialogOpen);
		Host.press(canvas, -5);
		// 42 is '*'; neither key ends the wait for 49, which is '1'.
		Host.press(canvas, 42);
		assertFalse(Stage.dialogOpen);
		Host.press(canvas, 49);
		Host.frames(canvas, 1);
		assertTrue(Stage.dialogOpen);
		assertEquals("前方便是野外，村长正在那里等你。", GameUtils.pendingText);
		// Op 10 saves scene 0's steps and loads scene 1.
		Host.press(canvas, -5);
		Host.frames(canvas, 1);
		assertEquals(1, Config.pendingTask);
		assertEquals(3, Config.gameState);
		// The saved steps of scene 0 come first in savedTasks.
		assertEquals(0, ((IndexTable) TaskHandler.savedTasks.elementAt(0)).taskId);
	}

	@Test
	public void aConditionOnAPositionWaitsUntilItHolds() throws Exception {
		field();
		// One runner, one step: if x > 100 (not a task tag, so it waits) then op 25 step 2; end 17.
		byte[] script = {0, 0, 1, 0, 1, 0,
				16, 1, 'x', 0, 0, 100, 0, 0, 25, 2, 17, 0x74};
		TaskRunner runner = new TaskRunner(new DataInputStream(new ByteArrayInputStream(script)), Stage.taskHandler);
		StateHolder holder = (StateHolder) Stage.sprites[1];
		// The condition compares pixels: 50 << 10 is 51200 raw but fails x > 100, while 150 << 10
		// passes.
		Actor.player.posX = 50 << 10;
		assertFalse(runner.tick(holder));
		// A second tick still waits and changes nothing.
		assertFalse(runner.tick(holder));
		assertEquals(0, chief().current);
		Actor.player.posX = 150 << 10;
		assertTrue(runner.tick(holder));
		// Op 25 sets the step of the holder's own runner, not of this test runner.
		assertEquals(2, chief().current);
	}

	@Test
	public void theArenaLockHoldsTheCameraWhereItIs() throws Exception {
		GameCanvas canvas = field();
		Actor.player.posX = 400 << 10;
		Host.frames(canvas, 20);
		// Op 13/2 then op 13/4: the camera stays put, and the arena around it holds two walkers.
		byte[] script = {0, 0, 1, 0, 2, 0,
				13, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				13, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x74};
		TaskRunner runner = new TaskRunner(new DataInputStream(new ByteArrayInputStream(script)), Stage.taskHandler);
		int x = canvas.cameraX;
		// The player at 400 has scrolled the camera right, so a lock in place can be told apart
		// from 0.
		assertTrue(x > 0);
		assertFalse(runner.tick(Actor.player));
		assertEquals(x, canvas.targetX);
		Host.frames(canvas, 5);
		// Five frames later the camera still has not followed the player.
		assertEquals(x, canvas.cameraX);
	}

	@Test
	public void aRunnerWithNoStepsIdlesAndAShortOneIsNotBuilt() throws Exception {
		// With zero steps, tick returns false and needs no holder.
		assertFalse(load(new byte[] {0, 1, 0}).tick(null));
		// A negative step count, and a step that declares a command and ends.
		byte[][] broken = {{0, 1, -1}, {0, 1, 1, 0, 1, 0}};
		for (int i = 0; i < broken.length; ++i) {
			// fail() throws AssertionError, not a RuntimeException, so the catch does not swallow
			// it.
			try {
				load(broken[i]);
				fail();
			} catch (RuntimeException e) {
			}
		}
	}

	@Test
	public void aOneLetterOrEmptySpeakerNameIsShownAsGiven() throws Exception {
		field();
		StateHolder holder = (StateHolder) Stage.sprites[1];
		// Op 6 with the name 王, then op 26 kind 0 with an empty name.
		load(new byte[] {0, 1, 1, 0, 1, 0, 6, 0, 0, 3, (byte) 0xE7, (byte) 0x8E, (byte) 0x8B, 1, 'a', 0x74}).tick(holder);
		// A one-character name is kept whole.
		assertEquals("王", GameUtils.title);
		load(new byte[] {0, 1, 1, 0, 1, 0, 26, 0, 0, 0, 0, 0, 1, 'b', 0x74}).tick(holder);
		// An empty name gives "", not null and not the name set by the tick before.
		assertEquals("", GameUtils.title);
	}

	@Test
	public void aScriptWaitingForTheTwoKeyGoesOnWhenItIsPressed() throws Exception {
		GameCanvas canvas = field();
		StateHolder holder = (StateHolder) Stage.sprites[1];
		// Op 23 with index 0 asks for the 2 key.
		TaskRunner runner = load(new byte[] {0, 1, 1, 0, 1, 0, 23, 0, 0x74});
		assertFalse(runner.tick(holder));
		// 50 is '2'; no frame is needed before the next tick sees it.
		canvas.keyPressed(50);
		assertTrue(runner.tick(holder));
	}

	@Test
	public void aFinishedEventMarksTheNpcItNamesWhenMadeOrLoaded() throws Exception {
		field();
		WalkingEntity chief = (WalkingEntity) Stage.sprites[1];
		// Op 5 kind 4, done at once; its target left 0 names the chief itself.
		load(new byte[] {0, 1, 1, 0, 1, 0, 5, 4, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				1, 'a', 1, 'b', 0x74}).tick(chief);
		assertTrue(chief.questDone);
		// The same entry read back from a save: kind 4, scene 1, slot 1, done.
		chief.clearQuestMarks();
		new EventEntry().readFromBytes(new byte[] {4, 1, 1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0}, 0);
		// Reading the entry alone sets the mark, with no script tick.
		assertTrue(chief.questDone);
	}
}
