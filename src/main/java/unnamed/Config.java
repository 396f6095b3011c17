package unnamed;

import com.obvilio.engine.GameMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * The main controller: GameCanvas hands it every paint after the splash, and it runs the game
 * states one step per frame (load, intro, title, prologue, scene loading, play, menus, screens).
 */
public final class Config {
	/** Game states; 8 (play) is the one GameCanvas and UiPanel test, 26 and 31 are set by others. */
	private static final int LOADING = 0;
	private static final int INTRO = 1;
	private static final int PROLOGUE = 2;
	private static final int SCENE = 3;
	private static final int OVER = 4;
	private static final int PANEL = 5;
	private static final int PLAY = 8;
	private static final int REVIEW = 26;
	private static final int TITLE = 31;

	/**
	 * Written by other classes as well; runFrame() notices any change on its next call through
	 * lastState.
	 */
	public static int gameState;
	/** The one frame counter, raised once per runFrame(). */
	public static int frameCount;
	/** Timer of the Stage.transitionPending overlay. */
	public static int overlayTimer;
	/** Reaches 9 when the player continues after a game over, which unhides a fallen player. */
	public static int phase;
	/** Current or requested scene id (save byte 34). */
	public static int pendingTask;
	/** Set by the menu's states 3 (2: new game) and 4 (1: help page). */
	public static int menuAction;
	public static String[] menuItems;
	/** While set, SaveSlot.sync(0) reads only the play time, for the slot lists. */
	public static boolean menuVisible;
	public static boolean dialogVisible;
	public static String[][] stringTable;
	public static int[][] intTable3;
	public static MediaPlayerBase soundPlayer;
	public static boolean soundOn;
	public static boolean godMode;
	public static boolean cheatMode;

	public GameCanvas canvas;
	public GameMIDlet host;
	private SaveSlot[] slots;
	private int lastState = -1;
	private int loadStep;
	private String[] tip;
	private String helpText;
	private int helpLine;
	private boolean helpEnd;
	private static int panel;
	private static boolean showAll;
	private static int lastTune = -1;
	private static int lastLoops;
	private static long clockStart;
	private static int hours;
	private static int minutes;

	public Config(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final GameCanvas getCanvas() {
		return canvas;
	}

	public final void render(Graphics g) {
		canvas.renderFrame(g);
	}

	public final void init() {
		host = canvas.midlet;
		slots = new SaveSlot[3];
		for (int i = 0; i < 3; ++i) {
			slots[i] = SaveSlot.create("save" + i, i);
		}
		menuItems = new String[] { "读取进度", "开始游戏", "游戏帮助", "返回主菜单", "退出游戏" };
		soundOn = false;
		gameState = LOADING;
	}

	public final void runFrame() {
		++frameCount;
		Graphics g = GameCanvas.currentGraphics;
		// A new state starts with an empty key buffer, so the key that led to it is not reused.
		if (gameState != lastState) {
			lastState = gameState;
			canvas.clearKeyBuffer();
			// The title is entered from several places (intro skip, resetMenu, the game-over
			// prompt), so its setup runs here and not at each caller.
			if (gameState == TITLE) {
				enterTitle();
			}
		}
		// In play the keys belong to Player2, Stage and the scripts.
		int key = gameState == PLAY ? 0 : canvas.pollKey();
		switch (gameState) {
		case LOADING: {
			// loadStageImages steps 0 to 16, then loadSpriteGroup steps 0 to 11, one a frame.
			if (loadStep <= 16) {
				Stage.loadStageImages(loadStep);
			} else if (Stage.loadSpriteGroup(loadStep - 17)) {
				gameState = INTRO;
			}
			++loadStep;
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(16731991);
			// 17 image steps plus 12 sprite steps make 29. The bar is full (132 px) when loadStep
			// reaches 29; at loadStep 10 it is 132 * 10 / 29 = 45 px.
			g.fillRect(54, 267, 132 * loadStep / 29, 3);
			break;
		}
		case INTRO: {
			UiPanel.drawIntroAnimation(g, this);
			if (key != 0) {
				UiPanel.onKeyAction(this, key);
			}
			break;
		}
		case TITLE: {
			g.drawImage(Stage.cgBackground, 0, 0, 20);
			g.drawImage(Stage.cgEffect, 165, 320, 40);
			g.drawImage(Stage.cgEffectB, 5, 320, 36);
			g.drawImage(Stage.cgPortraitB, 120 - Stage.cgPortraitB.getWidth() / 2 - 4, 15, 20);
			UiPanel.drawSlidingSprites(g);
			if (key != 0) {
				// Every non-zero key goes to the detector. Code 0 sets god mode, a positive code
				// sets cheat mode, and a negative result sets neither.
				CheatCodeDetector.recordKey(key);
				int code = CheatCodeDetector.matchSequence();
				if (code == 0) {
					godMode = true;
				} else if (code > 0) {
					cheatMode = true;
				}
			}
			runMenu(g, key);
			break;
		}
		case PROLOGUE: {
			UiPanel.drawPrologue(g);
			int height = GameCanvas.fontHeight;
			int lines = UiPanel.drawWrappedText(g, UiPanel.hintText, 180, 30, 0, height, 20, false);
			g.setClip(0, 0, 240, 320);
			// It ends on '0' or once the text has scrolled above the top of its clip.
			if (key == 128 || 290 - 3 * UiPanel.frameCounter / 2 + lines * height < height + 98) {
				Stage.releaseExtraImage();
				reload();
			}
			break;
		}
		case SCENE: {
			UiPanel.drawLoadingScreen(g, tip);
			// Steps 0 to 4 each take one frame. At step 5 and above the screen waits for fire or
			// key 65536.
			switch (Stage.sceneLoadStep) {
			case 0:
				if (Stage.instance != null) {
					Stage.instance.dispose();
					Stage.instance = null;
				}
				break;
			case 1:
			case 2:
			case 3:
				Stage.enterScene(this, pendingTask, Stage.sceneLoadStep - 1);
				break;
			case 4:
				Stage.instance.resetScene();
				break;
			default:
				if (key == 16 || key == 65536) {
					canvas.resetKeys();
					gameState = PLAY;
				}
				// The return skips the increment below, so sceneLoadStep stays put while the
				// screen waits for the key.
				return;
			}
			++Stage.sceneLoadStep;
			break;
		}
		case PLAY: {
			Stage.instance.refreshSprites();
			// refreshSprites can change the state, for example to the game-over prompt or a panel.
			// The stage is then not drawn this frame.
			if (gameState != PLAY) {
				break;
			}
			// In the scripts' scroll-text mode (Stage.scrollTextMode) the world runs on, the text is drawn.
			if (Stage.scrollTextMode) {
				UiPanel.drawScrollText(g);
			} else {
				Stage.instance.render(g);
			}
			Actor.player.checkIdleTimeout();
			break;
		}
		case REVIEW: {
			UiPanel.drawTaskReview(g);
			if (key == 16 || key == 65536) {
				gameState = PLAY;
			}
			break;
		}
		case OVER: {
			UiPanel.drawContinuePrompt(g);
			if (key == 16 || key == 65536) {
				Actor.player.recalcStats(true);
				// This is set after recalcStats(true) and before the reload, so the next scene
				// sees phase 9.
				phase = 9;
				reload();
			} else if (key == 131072) {
				// resetMenu switches to the title. enterTitle then runs on the next frame, and the
				// two UiPanel values set below are assigned after it.
				resetMenu();
				UiPanel.menuRow = -1;
				UiPanel.dialogState = 1;
			}
			break;
		}
		case PANEL: {
			runPanel(g, key);
			break;
		}
		}
	}

	private void enterTitle() {
		UiPanel.initSlideState(true, true);
		CheatCodeDetector.startSession();
		menuVisible = true;
		dialogVisible = true;
		UiPanel.confirmMode = 0;
		menuAction = 0;
		music(0, -1);
	}

	/**
	 * The title and the system tab share Config.menuItems: UiPanel.drawDialog draws the states,
	 * handleSlotKey moves and confirms, and Config draws the help page and starts a new game.
	 */
	private void runMenu(Graphics g, int key) {
		if (menuAction == 1) {
			if (key == 4 && helpLine > 0) {
				--helpLine;
			} else if (key == 8 && !helpEnd) {
				++helpLine;
			} else if (key == 16 || key == 65536 || key == 131072) {
				UiPanel.dialogState = 1;
				menuAction = 0;
				helpLine = 0;
				return;
			}
			// string.bin #2 row 0 holds the help lines, the later rows the loading tips.
			if (helpText == null) {
				StringBuffer text = new StringBuffer();
				for (int i = 0; i < stringTable[0].length; ++i) {
					if (i > 0) {
						text.append("\r\n");
					}
					text.append(stringTable[0][i]);
				}
				helpText = text.toString();
			}
			UiPanel.drawBorderedPanel(g, 0, 0, 240, 320, menuItems[2], 120, false);
			// The page holds 240 / (fontHeight + 4) lines; with fontHeight 16 that is 12.
			// drawParagraph reports whether the last line is shown, and that stops the down key.
			helpEnd = GameUtils.drawParagraph(g, helpText, helpLine, 240 / (GameCanvas.fontHeight + 4), 20, 40, GameCanvas.fontHeight + 4, 13952711, 0);
			UiPanel.drawCornerIcons(g, -1, 5);
			return;
		}
		if (key == 131072 && UiPanel.dialogState > 1) {
			UiPanel.dialogState = 1;
			UiPanel.confirmMode = 0;
		} else if (key == 4 || key == 8 || key == 16 || key == 65536) {
			// Key 65536 is passed on as fire, so handleSlotKey only sees 4, 8 and 16.
			UiPanel.handleSlotKey(key == 65536 ? 16 : key, slots, this);
		}
		// handleSlotKey may have left the menu, for example by loading a slot. Drawing the dialog
		// then would paint over the new state.
		if (gameState != TITLE && gameState != PANEL) {
			return;
		}
		UiPanel.drawDialog(g, slots);
		if (menuAction == 2) {
			newGame();
		}
	}

	private void newGame() {
		UiPanel.dialogState = 1;
		menuAction = 0;
		stopMusic();
		Actor.player.resetGame();
		TaskHandler.clearSavedTasks();
		setPlayTime(0, 0);
		pendingTask = 0;
		Stage.startCellX = 0;
		Stage.startCellY = 0;
		Stage.releaseBattleImages();
		// The prologue: cg.bin #8 and string.bin #7 cell [0][0] (the scripts use [0][1] and [0][2]).
		Stage.cgExtra = ResourceIO.loadImage("/res/cg.bin", 8);
		DataLoader.getInstance().load("/res/string.bin", 7);
		UiPanel.hintText = DataLoader.getStringTable()[0][0];
		UiPanel.frameCounter = 0;
		// The buffer holds one 240-px row for every 5 px of font height, rounded up. With
		// fontHeight 16 that is 4 * 240 = 960 ints.
		UiPanel.scratchPixels = new int[((GameCanvas.fontHeight - 1) / 5 + 1) * 240];
		gameState = PROLOGUE;
	}

	/** In-game menu tabs 0-5 (inventory, skills, attributes, tasks, save, system); 6-12 are the choice screens. */
	public static void openMenu() {
		openPanel(0);
	}

	static void openPanel(int index) {
		panel = index;
		gameState = PANEL;
		switch (index) {
		case 0:
		case 7:
			UiPanel.menuState = 1;
			UiPanel.tradeState = 0;
			UiPanel.selectedIndex = 0;
			UiPanel.selectedEquipSlot = -1;
			UiPanel.equipFocused = false;
			UiPanel.tradeAmount = 1;
			break;
		case 1:
			UiPanel.skillRow = 0;
			UiPanel.selectedSkill = -1;
			break;
		case 2:
			UiPanel.selectedAttribute = 0;
			break;
		case 3:
			UiPanel.taskViewState = 1;
			UiPanel.taskRow = 0;
			break;
		case 4:
		case 5:
			menuVisible = true;
			UiPanel.confirmMode = 0;
			UiPanel.slotCursor = UiPanel.lastSlot;
			UiPanel.messageTimer = 0;
			UiPanel.dialogState = 1;
			UiPanel.menuRow = 0;
			break;
		case 6:
			UiPanel.tradeState = 0;
			UiPanel.messageTimer = 0;
			break;
		case 8:
			showAll = false;
			UiPanel.lastItem = -1;
			UiPanel.collectForgeable();
			break;
		case 9:
			showAll = false;
			UiPanel.lastItem = -1;
			UiPanel.collectCompoundable();
			break;
		case 10:
			UiPanel.learningAllowed = true;
			UiPanel.learnPrompt = 0;
			break;
		case 11:
			UiPanel.inlayStep = 0;
			UiPanel.selectedIndex = 0;
			break;
		case 12:
			// Phase 0 is the one for fewer than 100 gold. The stake starts at 100.
			UiPanel.gamePhase = Actor.player.gold[0] < 100 ? 0 : 1;
			UiPanel.stake = 100;
			break;
		case 13:
			// The forge detail takes the recipe id; the "available" list's cursor indexes forgeable.
			if (!showAll) {
				// This runs before forgeLevel and craftState are reset. Reopening panel 13 while
				// showAll is off maps the cursor again.
				UiPanel.cursor = UiPanel.forgeable[UiPanel.cursor];
			}
			UiPanel.forgeLevel = 0;
			UiPanel.craftState = 0;
			break;
		case 14:
			UiPanel.quantity = 1;
			UiPanel.successes = 0;
			UiPanel.craftState = 0;
			break;
		}
	}

	private void runPanel(Graphics g, int key) {
		// Right soft key leaves for play; the inlay steps back itself, the forge and compound details
		// go back to their lists and the system tab first leaves its sub-states.
		if (key == 131072 && panel != 11 && panel < 13 && (panel != 5 || UiPanel.dialogState <= 1 && menuAction != 1)) {
			canvas.resetKeys();
			gameState = PLAY;
			return;
		}
		// '*' and '#' switch the tabs of the in-game menu.
		if (panel < 6 && (key == 32 || key == 64)) {
			// Adding 5 modulo 6 steps back one tab without going negative: from tab 0, '*' gives
			// tab 5.
			openPanel((panel + (key == 32 ? 5 : 1)) % 6);
			key = 0;
		}
		// Panels 5 and 7 get key 65536 as it is: runMenu maps it itself, and handleSaleKey
		// receives it unchanged.
		if (key == 65536 && panel != 7 && panel != 5) {
			key = 16;
		}
		// The first four tabs draw on the bordered panel, as the save and system tabs do.
		if (panel < 4) {
			UiPanel.drawBorderedPanel(g, 0, 0, 240, 320, "", 0, false);
		}
		// Fire on a forge or compound list opens the recipe (13, 14); a finished forge goes back.
		if (key == 16 && (panel == 8 && (showAll || UiPanel.forgeableCount > 0) || panel == 9 && (showAll || UiPanel.craftableCount > 0))) {
			// The forge list is panel 8 and its detail is 13; the compound list is 9 and its
			// detail is 14. Their ids differ by 5 both ways.
			openPanel(panel + 5);
			key = 0;
		} else if (panel > 12 && (key == 131072 || panel == 13 && key == 16 && (UiPanel.craftState == 4 || UiPanel.craftState == 3 && UiPanel.progress < 0))) {
			openPanel(panel - 5);
			key = 0;
		}
		switch (panel) {
		case 0:
			if (key != 0) {
				UiPanel.handleInput(key);
			}
			UiPanel.paint(g);
			break;
		case 1:
			// Left and right switch the three skill tabs, up and down move over the tab's rows.
			if (key == 1 || key == 2) {
				// Adding 2 modulo 3 moves one tab left: from tab 1, left twice gives 0, then 2.
				UiPanel.skillTab = (UiPanel.skillTab + (key == 1 ? 2 : 1)) % 3;
				// Reopening the tab resets the row to 0 and the selection to -1.
				openPanel(1);
			} else if (key == 4 && UiPanel.skillRow > 0) {
				--UiPanel.skillRow;
			} else if (key == 8 && UiPanel.skillRow < UiPanel.rowCounts[UiPanel.skillTab] - 1) {
				++UiPanel.skillRow;
			}
			UiPanel.paintSkillList(g);
			break;
		case 2:
			if (key != 0) {
				int row = UiPanel.selectedAttribute;
				UiPanel.handleAttributeKey(key);
				// The reserve is spent once confirmed or returned to the pool on a row change.
				if (key == 16 || row != UiPanel.selectedAttribute) {
					Actor.player.clearBonuses();
				}
			}
			UiPanel.drawAttributes(g);
			break;
		case 3:
			if (key != 0) {
				UiPanel.handleTaskKey(key);
			}
			UiPanel.drawTaskList(g);
			break;
		case 4:
			if (key != 0 && Stage.isSaveAllowed()) {
				UiPanel.handleSlotMove(key);
			}
			UiPanel.drawBorderedPanel(g, 0, 0, 240, 320, "", 0, false);
			UiPanel.drawSaveSlots(g, slots);
			break;
		case 5:
			UiPanel.drawBorderedPanel(g, 0, 0, 240, 320, "", 0, false);
			runMenu(g, key);
			break;
		case 6:
			if (key != 0) {
				UiPanel.handleShopKey(key);
			}
			UiPanel.drawShop(g);
			break;
		case 7:
			if (key != 0) {
				UiPanel.handleSaleKey(key);
			}
			UiPanel.drawItemDetail(g);
			break;
		case 8:
			// '0' switches between all recipes and the forgeable ones.
			if (key == 128) {
				showAll = !showAll;
				UiPanel.collectForgeable();
			} else if (key == 4) {
				UiPanel.moveUp();
			} else if (key == 8) {
				if (showAll) {
					UiPanel.moveDown();
				} else {
					UiPanel.moveDownAvailable();
				}
			} else if (key == 1) {
				UiPanel.pageUp();
			} else if (key == 2) {
				if (showAll) {
					UiPanel.pageDown();
				} else {
					UiPanel.pageDownAvailable();
				}
			}
			if (showAll) {
				UiPanel.drawForgeAll(g);
			} else {
				UiPanel.drawForgeAvailable(g);
			}
			break;
		case 9:
			if (key == 128) {
				showAll = !showAll;
				UiPanel.collectCompoundable();
			} else if (key == 4) {
				UiPanel.moveLeft();
			} else if (key == 8) {
				if (showAll) {
					UiPanel.moveRight();
				} else {
					UiPanel.moveRightAvailable();
				}
			} else if (key == 1) {
				UiPanel.pageLeft();
			} else if (key == 2) {
				if (showAll) {
					UiPanel.pageRight();
				} else {
					UiPanel.pageRightAvailable();
				}
			}
			if (showAll) {
				UiPanel.drawCraftList(g);
			} else {
				UiPanel.drawEmptyCraftList(g);
			}
			break;
		case 10:
			if (key != 0) {
				UiPanel.handleLearnKey(key);
			}
			UiPanel.drawBorderedPanel(g, 0, 0, 240, 320, "技能", 120, false);
			UiPanel.paintLearnState(g);
			break;
		case 11:
			if (key == 131072) {
				UiPanel.backInlayStep(this);
			} else if (key != 0) {
				UiPanel.handleInlayKey(key);
			}
			UiPanel.drawInlayScreen(g);
			break;
		case 12:
			// The roll runs in handleDiceKey every frame; fire after a result starts a new round.
			if (key == 16 && UiPanel.gamePhase == 4) {
				openPanel(12);
			} else {
				UiPanel.handleDiceKey(key);
			}
			UiPanel.drawBetting(g);
			break;
		case 13:
			// 4 and 6 set the seals added, up to those owned; fire confirms, then starts.
			if (key == 1 && UiPanel.craftState == 0 && UiPanel.forgeLevel > 0) {
				--UiPanel.forgeLevel;
			} else if (key == 2 && UiPanel.craftState == 0 && UiPanel.forgeLevel < Actor.player.countItemsOf(0, 91)) {
				++UiPanel.forgeLevel;
			} else if (key == 16 && (UiPanel.craftState == 1 || UiPanel.craftState == 0 && UiPanel.canForge && Actor.player.gold[0] >= UiPanel.cost)) {
				++UiPanel.craftState;
			}
			UiPanel.drawForge(g);
			break;
		case 14:
			// 4 and 6 set the quantity, at least 1 and as many as material and gold cover; fire
			// confirms, then starts; after the summary it asks again.
			if (key == 1 && UiPanel.craftState == 0 && UiPanel.quantity > 1) {
				--UiPanel.quantity;
			} else if (key == 2 && UiPanel.craftState == 0 && UiPanel.hasEnoughItems(UiPanel.quantity + 1) && Actor.player.gold[0] >= UiPanel.cost * (UiPanel.quantity + 1)) {
				++UiPanel.quantity;
			} else if (key == 16 && UiPanel.craftState > 2) {
				openPanel(14);
			} else if (key == 16 && (UiPanel.craftState == 1 || UiPanel.craftState == 0 && UiPanel.hasEnoughItems(1) && Actor.player.gold[0] >= UiPanel.cost)) {
				++UiPanel.craftState;
			}
			UiPanel.drawCompound(g);
			break;
		}
	}

	/**
	 * The NPC choice bar (Stage.menuOpen): keys move GameUtils.selectedIndex over
	 * Stage.choiceLabels, 16 closes the bar, which resumes the script, and acts on kind and index.
	 */
	public final void pressKey(int key, int kind) {
		int count = Stage.choiceLabels.length;
		switch (key) {
		case 1:
		case 4:
			// Adding count - 1 keeps the value non-negative before the modulo: with 3 labels, up
			// from 0 gives 2.
			GameUtils.selectedIndex = (GameUtils.selectedIndex + count - 1) % count;
			break;
		case 2:
		case 8:
			GameUtils.selectedIndex = (GameUtils.selectedIndex + 1) % count;
			break;
		case 16: {
			int index = GameUtils.selectedIndex;
			Stage.instance.closeDialog(false);
			canvas.resetKeys();
			canvas.clearKeyBuffer();
			// The last label leaves; kind 3 (arena) is left to the script.
			if (index == count - 1 && kind != 0) {
				break;
			}
			switch (kind) {
			case 0:
			case 3:
				// Read by the script condition 接受任务 (TaskHandler.queryValue); the arena script reads 战斗 so.
				Actor.player.taskAccepted = index == 0;
				break;
			case 1:
				// Kind 1 maps index 0 to forge (8) and 1 to compound (9). Kind 2 maps 0 to shop
				// (6) and 1 to sale (7).
				openPanel(8 + index);
				break;
			case 2:
				openPanel(6 + index);
				break;
			case 4:
				openPanel(10);
				break;
			case 5:
				openPanel(11);
				break;
			case 6:
				openPanel(12);
				break;
			}
			break;
		}
		}
	}

	public final void onLeftSoftKey() {
		if (gameState == PLAY && !Stage.scrollTextMode && !Stage.dialogOpen && !Stage.menuOpen && !Stage.busy) {
			openMenu();
		}
	}

	/** The right soft key is read from the key buffer by runFrame(). */
	public final void onRightSoftKey() {
	}

	public final void pause() {
		canvas.resetKeys();
		canvas.clearKeyBuffer();
		if (soundPlayer != null) {
			soundPlayer.stop();
		}
	}

	public final void resume() {
		canvas.resetKeys();
		canvas.clearKeyBuffer();
		if (lastTune >= 0) {
			music(lastTune, lastLoops);
		}
	}

	/** Loads scene pendingTask behind the loading screen. */
	public final void reload() {
		Stage.sceneLoadStep = 0;
		// Row 0 is the help text, so a tip is taken from a later row whenever one exists.
		// Otherwise row 0 is used.
		tip = stringTable[stringTable.length > 1 ? 1 + GameUtils.randomInt(stringTable.length - 1) : 0];
		gameState = SCENE;
	}

	/** Called after a slot was loaded into the player. */
	public final void startGame() {
		stopMusic();
		Stage.releaseBattleImages();
		reload();
	}

	/** Back to the title; the stage is disposed when the next scene loads. */
	public final void resetMenu() {
		if (Stage.cgBackground == null) {
			// The title is drawn from images loaded by steps 7 to 9, which are reloaded here when
			// they have been released.
			Stage.loadStageImages(7);
			Stage.loadStageImages(8);
			Stage.loadStageImages(9);
		}
		Stage.releaseExtraImage();
		Stage.scrollTextMode = false;
		gameState = TITLE;
	}

	public final void exitGame() {
		stopMusic();
	}

	/** Skips the intro. */
	public final void skipIntro() {
		gameState = TITLE;
	}

	/** Key '0' in a script wait: the opening (task 0) goes on to scene 60 as its scroll text does. */
	public final void skipScene() {
		if (Stage.taskId == 0) {
			Stage.scrollTextMode = false;
			Stage.showSlidingSprites = false;
			// The task data is updated with the current scene before pendingTask is overwritten.
			Stage.taskHandler.updateTaskData(pendingTask);
			pendingTask = 60;
			reload();
		}
	}

	public final void gameOver() {
		phase = 0;
		gameState = OVER;
	}

	/** Drawn by Stage while transitionPending; the right soft key (script wait) ends it. */
	public final void paintOverlay(Graphics g) {
		// The icons blink: shown for 5 frames, hidden for 5.
		if (overlayTimer % 10 < 5) {
			UiPanel.drawCornerIcons(g, -1, 5);
		}
	}

	public final void tickOverlay() {
		++overlayTimer;
	}

	/** Leaves the player's hold mode 5. */
	public static void endHold() {
		Stage.transitionPending = false;
		Stage.busy = false;
		overlayTimer = 0;
	}

	/** The splash's "yes" to sound. */
	public static void enableSound() {
		soundOn = true;
	}

	public static void playSound(int id) {
		if (soundOn && soundPlayer != null) {
			// The current sound is stopped first, so only one plays at a time.
			soundPlayer.stop();
			soundPlayer.play(id, 1);
		}
	}

	/** Music that resume() starts again. */
	static void music(int id, int loops) {
		lastTune = id;
		lastLoops = loops;
		if (soundOn && soundPlayer != null) {
			soundPlayer.stop();
			soundPlayer.play(id, loops);
		}
	}

	static void stopMusic() {
		// With lastTune at -1, resume() does not restart the music.
		lastTune = -1;
		if (soundPlayer != null) {
			soundPlayer.stop();
		}
	}

	/** Play time in hours and minutes (save bytes 18 and 19): setPlayTime on load, updatePlayTime() before writing. */
	public static void setPlayTime(int h, int m) {
		hours = h;
		minutes = m;
		// The clock restarts with every set, so time before a load is not counted.
		clockStart = System.currentTimeMillis();
	}

	public static void updatePlayTime() {
		int passed = (int) ((System.currentTimeMillis() - clockStart) / 60000L);
		// Only whole minutes are taken, and clockStart advances by exactly those. After 150000 ms,
		// 2 minutes are added and the remaining 30000 ms count toward the next minute.
		clockStart += passed * 60000L;
		minutes += passed;
		// Minutes overflow into hours: 59 + 2 gives 1 hour more and 1 minute.
		hours += minutes / 60;
		minutes %= 60;
	}

	public static int getPlayHours() {
		return hours;
	}

	public static int getPlayMinutes() {
		return minutes;
	}
}
