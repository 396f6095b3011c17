/*
 * Runs one loaded scene. `enterScene` reads a scene from scene.bin in three ordered steps into
 * static tables: trigger records, spawn records, and per-cell lists of trigger and spawn ids. It
 * also fills per-type pools of prebuilt actors. `resetScene` places actors and the camera for a
 * fresh visit. After that, each frame calls `refreshSprites` and then `render`. `refreshSprites`
 * fires triggers, updates actors, moves the camera and swaps sprites when the view enters another
 * cell; `render` draws the map, the depth-sorted actors, the HUD, dialogs, menus and timed
 * effects. Most state is static and shared with the other game classes, and `dispose` drops the
 * per-scene tables.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Stage {
	
	/**
	 * Pools of prebuilt actors indexed by type, up to 80 types. `spawnSprite` hands out the first
	 * inactive actor of a type, `ensureSpriteCache` fills a pool, and `dispose` keeps the pools of
	 * types that `Animation.isActive(type, 1)` reports.
	 */
	private static Actor spriteCache[][] = new Actor[80][];
	/**
	 * One flag per scene slot (`spriteLimit` entries). `releaseSprite` sets it when a sprite goes
	 * before its animation ends, and `spawnSprite` then refuses that slot until `resetScene`
	 * clears every flag.
	 */
	private static boolean slotGone[];
	/**
	 * One flag per trigger record. A trigger fires once and stays latched until `resetScene`,
	 * except a kind 0 trigger whose conditions fail, which unlatches at once.
	 */
	private static boolean triggered[];
	/**
	 * Live actors. Indices below `spriteLimit` are scene slots bound to `spawnRecords`; the 50
	 * extra indices take spawns made without a slot. `resetScene` treats index 0 as the camera
	 * target.
	 */
	public static Actor sprites[];
	/**
	 * Compacted copy of the non-null sprites, rebuilt by each `refreshSprites` and sorted in place
	 * by `render`. Only the first `drawCount` entries are valid.
	 */
	private static Actor drawOrder[];
	/**
	 * Scratch list of slot ids to spawn during one cell change; its 50 entries cap how many ids
	 * one change can queue.
	 */
	private static byte spawnQueue[] = new byte[50];
	/**
	 * Rows of type and pool size read by `enterScene` step 1; `cacheSizeCount` rows are valid.
	 */
	private static int cacheSizes[][] = new int[80][2];
	public static Image iconSheet;
	public static Sprite buttonFrame;
	public static Sprite menuFrameB;
	public static Sprite gaugeFrame;
	public static Sprite menuFrame;
	public static Sprite menuFrameC;
	public static Sprite slotFrameC;
	public static Sprite skillFrame;
	public static Sprite portraitFrame;
	public static Sprite slotFrame;
	public static Sprite hudFrameC;
	public static Sprite statFrame;
	public static Sprite statFrameB;
	public static Image gaugeImage;
	public static Image cgBackground;
	public static Image cgOverlay;
	public static Image cgPortrait;
	public static Image cgPortraitB;
	public static Image cgEffect;
	public static Image cgEffectB;
	public static Image cgIcon;
	public static Image cgIconB;
	public static Image cgExtra;
	/**
	 * Raw bytes for each trigger, read with `ResourceIO.readField` at byte offsets: kind at 0, the
	 * trigger rectangle as four 2-byte fields from offset 14, and per-kind parameters from offset
	 * 22 on.
	 */
	private static byte triggerRecords[][];
	/**
	 * Raw bytes for each scene slot. Byte 0 is the actor type used by `spawnSprite`, and the whole
	 * record goes to the actor's `load`.
	 */
	private static byte spawnRecords[][];
	private int cellCount;
	/**
	 * Cell size in pixels. Cells are numbered row by row, as `row * (mapWidthPx / cellWidth) +
	 * column`.
	 */
	private int cellWidth;
	private int cellHeight;
	/**
	 * Cell that held the view at the last reconciliation; `resetScene` sets it and
	 * `refreshSprites` moves it.
	 */
	private int currentCell;
	/**
	 * Per cell, the indices into `triggerRecords` to test while the view is in that cell; null
	 * when a cell has none.
	 */
	private static byte cellTriggers[][];
	/**
	 * Per cell, the slot ids whose sprites belong to it, stored ascending for the merge in
	 * `refreshSprites`; null when empty.
	 */
	private static byte cellSpawnIds[][];
	private static int spawnIdCount;
	/**
	 * Number of scene slots, read as one unsigned byte (0 to 255) in `enterScene` step 1.
	 */
	public static int spriteLimit;
	private static int drawCount;
	private static int cacheSizeCount = 0;
	/**
	 * Id of the loaded scene, set in `enterScene` step 2 and used by the scene-kind checks and the
	 * title lookup.
	 */
	public static int taskId = -1;
	/**
	 * Slots spawned on every `resetScene` whatever cell the view starts in; `spawnIdCount` holds
	 * their number.
	 */
	private static byte spawnIds[];
	public Config controller;
	public TileMap tileMap;
	/**
	 * Actor the camera follows each frame; `resetScene` points it at `sprites[0]`.
	 */
	private Actor cameraTarget;
	public static int sceneLoadStep;
	public static Stage instance;
	/**
	 * Stream opened in step 0 of `enterScene` and read on in step 1, so the two steps must run in
	 * that order.
	 */
	private static InputStream sceneStream = null;
	public static boolean dialogOpen;
	public static boolean menuOpen;
	public static String choiceLabels[];
	/**
	 * While set, `showMessage` ignores new text and the current lines stay up until `clearMessage`
	 * or `resetScene`.
	 */
	private static boolean messageLocked;
	private static String messageLines[];
	private static int messageTicks;
	public static boolean transitionPending;
	/**
	 * Frame counter for the scene title banner; `resetScene` starts it at -3, so three frames pass
	 * before anything is drawn, and the banner ends at 20.
	 */
	private static int overlayTick = 0;
	private String overlayText;
	private int overlayKind;
	/**
	 * One 240 × 10 strip of ARGB pixels. It is drawn 32 times down the screen to cover 240 × 320,
	 * both for fades and for the level-up darkening.
	 */
	private static int fadePixels[] = new int[2400];
	/**
	 * Cell at which `resetScene` places `sprites[0]`; both zero means the actor keeps its own
	 * position.
	 */
	public static int startCellX;
	public static int startCellY;
	public static int startDir;
	/**
	 * Actor whose bounds are tested against trigger rectangles; null means the player.
	 */
	private Actor pendingTarget;
	public static int enemyStats[][];
	public static int skillTable[][];
	public static int itemTable[][];
	public static int bossTable[][];
	private static String unitNames[][];
	public static TaskHandler taskHandler;
	public static boolean busy;
	/**
	 * Slide state of the status panel, 0 to 4. At 0 the panel sits at y 0; at 4 it would sit at
	 * -48 and is not drawn.
	 */
	private int panelSlide = 4;
	public static EnemyAi focusUnit;
	public static boolean paused;
	public static boolean transitioning;
	public static int nextScene;
	private static int flashTicks;
	/**
	 * Shared by the flash and the fade. `startFade` sets it to black, and a fade frame uses
	 * whatever value it holds when drawn.
	 */
	private static int flashColor = 0xffffff;
	/**
	 * Step of the red-flash sequence that `onUnitEvent` starts; `transTick` counts frames within
	 * step 1.
	 */
	private int transStep;
	private int transTick;
	/**
	 * Frame of the level-up sequence drawn by `render`; it only advances while that sequence is
	 * allowed to draw.
	 */
	public static int levelUpFrame = 0;
	private static int shakeTicks;
	private static int shakeAmount;
	private static boolean flashActive = false;
	private static boolean fadeActive = false;
	private static boolean fadeOut = false;
	/**
	 * Alpha (0 to 255) of the current fade frame; `fadeStep` is added or subtracted after each
	 * drawn frame.
	 */
	private static int fadeAlpha = 0;
	private static int fadeStep = 0;
	private static boolean showOverlay = false;
	public static boolean showSlidingSprites = false;
	public boolean checkCleanup;
	public boolean keepBattle;
	public static int noticeTick = 0;
	public static boolean scrollTextMode;
	public static boolean sceneChanged;
	
	private Stage() {
	}
	
	/**
	 * Clears per-visit input, camera-effect and target state; `resetScene` calls it once the
	 * actors are placed, so anything it clears wins over state set earlier in that method.
	 */
	public final void reset() {
		tileMap.resetCache();
		Actor.player.resetMovement();
		pendingTarget = null;
		busy = false;
		paused = false;
		Actor.player.leveledUp = false;
		panelSlide = 4;
		Actor.player.inputPending = false;
		focusUnit = null;
		flashTicks = 0;
		shakeTicks = 0;
		EnemyAi.claimedSpots.removeAllElements();
	}
	
	public final void setCameraTarget(Actor sprite) {
		cameraTarget = sprite;
	}
	
	public final int getMapWidth() {
		return tileMap.getWidthPx();
	}
	
	public final int getMapHeight() {
		return tileMap.getHeightPx();
	}
	
	public final Config getController() {
		return controller;
	}
	
	public final TileMap getTileMap() {
		return tileMap;
	}
	
	public final Actor getSprite(int index) {
		return sprites[index];
	}
	
	/**
	 * Runs one logic frame in a fixed order: test the current cell's triggers, rebuild
	 * `drawOrder`, update actors, follow the camera, apply shake, then reconcile sprites if the
	 * view moved into another cell. `render` depends on the `drawOrder` and `drawCount` built
	 * here.
	 */
	public final void refreshSprites() {
		if (cellTriggers[currentCell] != null) {
			for (int i = 0; i < cellTriggers[currentCell].length; ++i) {
				byte record = cellTriggers[currentCell][i];
				// The rectangle is left, top, width, height in pixels, each a 2-byte field.
				int left = ResourceIO.readField(triggerRecords[record], 14, 2);
				int top = ResourceIO.readField(triggerRecords[record], 16, 2);
				int width = ResourceIO.readField(triggerRecords[record], 18, 2);
				int height = ResourceIO.readField(triggerRecords[record], 20, 2);
				// A null target falls back to the player, so triggers test the player unless
				// `setPendingTarget` picked another actor.
				if (pendingTarget == null) {
					pendingTarget = Actor.player;
				}
				// Triggers fire only while the player's health value (drawn as HP in the status
				// panel) is positive.
				if (pendingTarget.overlapsRect(left, top, width, height) && Actor.player.health > 0 && !triggered[record]) {
					int kind = ResourceIO.readField(triggerRecords[record], 0, 1);
					// The trigger is latched before the kind is handled, so it does not refire on
					// the next frame while the target still overlaps it.
					triggered[record] = true;
					switch (kind) {
					case 0: {
						// Kind 0 moves to another task. Byte 26 is the least health needed, byte
						// 27 the count used for the quest check.
						int minHp = ResourceIO.readField(triggerRecords[record], 26, 1);
						int requiredCount = ResourceIO.readField(triggerRecords[record], 27, 1);
						DataLoader.instance.load("/res/string.bin", 10);
						int[][] table = DataLoader.getIntTable();
						boolean allowed = true;
						// A nonzero count restricts this transfer to the first requiredCount
						// entries of table row 0, matched against the quest in quests[0]. An empty
						// quest slot blocks it.
						if (requiredCount != 0) {
							allowed = false;
							for (int j = 0; j < requiredCount && Actor.player.quests[0] != null; ++j) {
								if (Actor.player.quests[0].stringIndex == table[0][j]) {
									allowed = true;
									break;
								}
							}
						}
						if (Actor.player.health >= minHp && allowed) {
							int nextTask = ResourceIO.readField(triggerRecords[record], 22, 1);
							startCellX = ResourceIO.readField(triggerRecords[record], 23, 1);
							startCellY = ResourceIO.readField(triggerRecords[record], 24, 1);
							int dir = ResourceIO.readField(triggerRecords[record], 25, 1);
							// Directions 0 to 2 pass through; any other value becomes
							// `Integer.MIN_VALUE`, which `resetScene` hands to `setActionState`.
							switch (dir) {
							case 0:
							case 1:
							case 2:
								startDir = dir;
								break;
							default: {
								startDir = Integer.MIN_VALUE;
								break;
							}
							}
							// The current `Config.pendingTask` is passed to `updateTaskData`
							// before it is replaced by the record's task, and only then is the
							// controller reloaded.
							taskHandler.updateTaskData(Config.pendingTask);
							Config.pendingTask = nextTask;
							controller.reload();
							break;
						}
						// On failure the trigger unlatches so it can fire again, and a short
						// message shows for 10 ticks.
						triggered[record] = false;
						showMessage(new String[] { "我还有其它事要做！" }, 10);
						break;
					}
					case 1: {
						int rank = ResourceIO.readField(triggerRecords[record], 23, 1);
						// The dialog runs only when the stored rank equals the player's storyStep.
						// Incrementing storyStep makes the trigger one-shot per progression step.
						if (rank == Actor.player.storyStep) {
							++Actor.player.storyStep;
							int dialog = ResourceIO.readField(triggerRecords[record], 22, 1);
							Actor.player.enterDialog(dialog);
						}
						break;
					}
					case 2: {
						// Kind 2 spawns an enemy of the record's type and variant at a grid cell.
						// The result is cast to `EnemyAi`, so such types must pool `EnemyAi`
						// actors and a free one must exist.
						int type = ResourceIO.readField(triggerRecords[record], 22, 1);
						int variant = ResourceIO.readField(triggerRecords[record], 23, 1);
						int cellX = ResourceIO.readField(triggerRecords[record], 24, 1);
						int cellY = ResourceIO.readField(triggerRecords[record], 25, 1);
						int facing = ResourceIO.readField(triggerRecords[record], 26, 1);
						int steps = ResourceIO.readField(triggerRecords[record], 27, 1);
						EnemyAi enemyAi = (EnemyAi) spawnSprite(type, -1);
						enemyAi.configure(type, variant);
						// Positions are fixed point with 1024 units per pixel. For example, cell 3
						// on a 16-px grid gives 48 px, stored as 49152.
						enemyAi.spawnX = enemyAi.posX = cellX * tileMap.gridWidth << 10;
						enemyAi.spawnY = enemyAi.posY = cellY * tileMap.gridHeight << 10;
						Animation animation = Animation.get(8);
						if (type == 73) {
							animation = Animation.get(73);
						}
						enemyAi.mode = 0;
						// The timer starts at the frame count of action 0 of animation 8, or of
						// animation 73 for type 73.
						enemyAi.timer = animation.getActionFrameCount(0);
						enemyAi.stepCount = steps;
						enemyAi.stepIndex = 0;
						// Facing bytes 0 to 3 map to directions 0, `Integer.MIN_VALUE`, 1 and 2;
						// any other byte leaves the direction as configured.
						switch (facing) {
						case 0: {
							enemyAi.direction = 0;
							break;
						}
						case 1: {
							enemyAi.direction = Integer.MIN_VALUE;
							break;
						}
						case 2: {
							enemyAi.direction = 1;
							break;
						}
						case 3: {
							enemyAi.direction = 2;
							break;
						}
						default: {
							break;
						}
						}
						enemyAi.setAction(enemyAi.mode, enemyAi.direction);
						break;
					}
					case 3: {
						// Kind 3 starts a countdown on `sprites[1]`, which must be a
						// `WalkingEntity`. The offset is in grid rows and the ticks are the byte
						// times 8, so a byte of 5 gives 40 ticks.
						int offset = ResourceIO.readField(triggerRecords[record], 22, 1) * tileMap.gridHeight;
						int ticks = ResourceIO.readField(triggerRecords[record], 23, 1) << 3;
						((WalkingEntity) sprites[1]).startCountdown(offset, ticks);
						break;
					}
					case 4: {
						int mode = ResourceIO.readField(triggerRecords[record], 22, 1);
						EnemyAi enemyAi2 = (EnemyAi) spawnSprite(51, -1);
						// Kind 4 spawns a type 51 enemy at the record's pixel coordinates from
						// offsets 2 and 4. Mode 0 starts action 0 facing 0; any other mode starts
						// action 3 facing 2.
						enemyAi2.spawnX = enemyAi2.posX = ResourceIO.readField(triggerRecords[record], 2, 2) << 10;
						enemyAi2.spawnY = enemyAi2.posY = ResourceIO.readField(triggerRecords[record], 4, 2) << 10;
						enemyAi2.attackPower = 50;
						enemyAi2.sceneMode = mode;
						if (mode == 0) {
							enemyAi2.setAction(0, 0);
							break;
						}
						enemyAi2.setAction(3);
						enemyAi2.direction = 2;
						break;
					}
					default:
						break;
					}
				}
			}
		}
		// Only non-null sprites are copied, so `drawOrder` has no gaps below `drawCount`.
		drawCount = 0;
		for (int i = 0; i < sprites.length; ++i) {
			if (sprites[i] == null) continue;
			drawOrder[drawCount++] = sprites[i];
		}
		for (int i = 0; i < drawCount; ++i) {
			if (!drawOrder[i].active) continue;
			// Units and type 65 always update. Other actors freeze while paused or busy, except as
			// handled below.
			if (!(drawOrder[i] instanceof Unit) && drawOrder[i].type != 65) {
				if (!paused && !busy) {
					drawOrder[i].update();
					drawOrder[i].act();
				} else {
					// During a pause the player still acts while in a dialog, so scripted movement
					// keeps going.
					if (drawOrder[i].isPlayer() && Actor.player.isInDialog()) {
						drawOrder[i].act();
					}
					// Frozen `Unit2` actors keep animating in most actions. Actions 1 and 2
					// animate except for the excluded types, and some actions of types 72 and 22
					// fall to the plain advance in the else branch.
					if (drawOrder[i] instanceof Unit2) {
						Actor unit = drawOrder[i];
						if (unit.actionId != 0 && (unit.type != 72 || unit.actionId != 5 && unit.actionId != 7 && unit.actionId != 9)
								&& (unit.type != 22 || unit.actionId != 8 && unit.actionId != 9)) {
							if (unit.actionId == 1) {
								if (unit.type != 33 && unit.type != 27) {
									drawOrder[i].advanceFrame();
								}
							} else if (unit.actionId == 2 && unit.type != 33) {
								drawOrder[i].advanceFrame();
							}
						} else {
							drawOrder[i].advanceFrame();
						}
					} else if (drawOrder[i].actionId == 0) {
						drawOrder[i].advanceFrame();
					}
				}
			} else {
				drawOrder[i].update();
				drawOrder[i].act();
			}
		}
		// Actor.cameraProxy is updated after the main list, outside drawOrder, so it is never
		// depth-sorted.
		if (Actor.cameraProxy != null) {
			Actor.cameraProxy.act();
			Actor.cameraProxy.update();
		}
		GameCanvas gameCanvas = this.controller.getCanvas();
		// The camera clamps against the map size in pixels and holds positions in the same
		// 1024-per-pixel fixed point as actors.
		gameCanvas.followTarget(cameraTarget, this.tileMap.getWidthPx(), this.tileMap.getHeightPx());
		// Shake moves the camera and the tile viewport by the same amount in both axes, adding on
		// even remaining ticks and subtracting on odd ones, so consecutive frames jitter back and
		// forth.
		if (shakeTicks > 0) {
			--shakeTicks;
			if ((shakeTicks & 1) == 0) {
				gameCanvas.cameraX += shakeAmount << 10;
				this.tileMap.viewportX += shakeAmount;
				gameCanvas.cameraY += shakeAmount << 10;
				this.tileMap.viewportY += shakeAmount;
			} else {
				gameCanvas.cameraX -= shakeAmount << 10;
				this.tileMap.viewportX -= shakeAmount;
				gameCanvas.cameraY -= shakeAmount << 10;
				this.tileMap.viewportY -= shakeAmount;
			}
		}
		int viewX = gameCanvas.cameraX >> 10;
		int viewY = gameCanvas.cameraY >> 10;
		this.tileMap.setViewport(viewX, viewY);
		// For example, with 240 × 320 cells on a map 960 px wide there are 4 cells per row; a view
		// at (500, 700) is in row 2, column 2, so cell 2 × 4 + 2 = 10.
		int cell = viewY / this.cellHeight * (this.tileMap.getWidthPx() / this.cellWidth) + viewX / this.cellWidth;
		// Sprites are reconciled only when the view crosses into another cell. Both spawn-id lists
		// must be sorted ascending for the merge below to pair up equal ids.
		if (cell != this.currentCell) {
			// Both spawn-id lists are sorted: release sprites only in the old cell, collect those only in the new one.
			int oldIndex = 0;
			int newIndex = 0;
			int added = 0;
			while (cellSpawnIds[this.currentCell] != null && cellSpawnIds[cell] != null && oldIndex < cellSpawnIds[this.currentCell].length && newIndex < cellSpawnIds[cell].length) {
				byte oldId = cellSpawnIds[this.currentCell][oldIndex];
				byte newId = cellSpawnIds[cell][newIndex];
				if (oldId < newId) {
					// Ids only in the old cell are dropped only when `isOffscreen` agrees. Type 30
					// sprites with a nonzero action claim their slot; the rest release it.
					if (sprites[oldId] != null && isOffscreen(sprites[oldId])) {
						if (sprites[oldId].type == 30 && sprites[oldId].actionId != 0) {
							sprites[oldId].claimSlot();
						} else {
							sprites[oldId].releaseSlot();
						}
						sprites[oldId] = null;
					}
					++oldIndex;
					continue;
				}
				// Ids only in the new cell are queued for spawning.
				if (oldId > newId) {
					spawnQueue[added++] = cellSpawnIds[cell][newIndex++];
					continue;
				}
				++oldIndex;
				++newIndex;
				// An id in both cells keeps its sprite unless that sprite went inactive, in which
				// case the slot is emptied.
				if (sprites[oldId] == null || sprites[oldId].active) continue;
				sprites[oldId] = null;
			}
			// Old-cell ids left after the merge get the same offscreen release.
			while (cellSpawnIds[this.currentCell] != null && oldIndex < cellSpawnIds[this.currentCell].length) {
				if (sprites[cellSpawnIds[this.currentCell][oldIndex]] != null && isOffscreen(sprites[cellSpawnIds[this.currentCell][oldIndex]])) {
					if (sprites[cellSpawnIds[this.currentCell][oldIndex]].type == 30 && sprites[cellSpawnIds[this.currentCell][oldIndex]].actionId != 0) {
						sprites[cellSpawnIds[this.currentCell][oldIndex]].claimSlot();
					} else {
						sprites[cellSpawnIds[this.currentCell][oldIndex]].releaseSlot();
					}
					sprites[cellSpawnIds[this.currentCell][oldIndex]] = null;
				}
				++oldIndex;
			}
			// New-cell ids left after the merge are queued, except id 0.
			while (cellSpawnIds[cell] != null && newIndex < cellSpawnIds[cell].length) {
				if (cellSpawnIds[cell][newIndex] != 0) {
					spawnQueue[added++] = cellSpawnIds[cell][newIndex];
				}
				++newIndex;
			}
			// An occupied slot is not respawned. spawnQueue holds 50 entries, so a single cell change
			// can queue at most 50 new ids.
			for (int i = 0; i < added; ++i) {
				if (sprites[spawnQueue[i]] != null) continue;
				sprites[spawnQueue[i]] = spawnSprite(-1, spawnQueue[i]);
			}
			this.currentCell = cell;
		}
	}
	
	/**
	 * Draws one frame in layers: map, flash, depth-sorted actors, buff bars, status panel, quest
	 * list, title banner, bottom HUD, message, dialog or menu, cleanup check, focus unit health,
	 * fade and the timed sequences. Some branches also read keys and change game state, so this
	 * runs once per frame after `refreshSprites`.
	 */
	public final void render(Graphics graphics) {
		// Scroll-text mode skips exactly one frame and then clears itself.
		if (scrollTextMode) {
			scrollTextMode = false;
			return;
		}
		tileMap.paint(graphics);
		// The flash keeps `flashActive` set until the frame after the ticks run out.
		if (flashTicks == 0 && flashActive) {
			flashActive = false;
		} else if (flashTicks > 0) {
			--flashTicks;
			// The flash fills the screen on even remaining ticks. On odd ticks it fills white only
			// when the player's health value is 0 or less, so death keeps the screen lit.
			if ((flashTicks & 1) == 0) {
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(flashColor);
				graphics.fillRect(0, 0, 240, 320);
			} else if (Actor.player.health <= 0) {
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(0xffffff);
				graphics.fillRect(0, 0, 240, 320);
			}
		}
		// Selection sort by layer, then by adjusted y.
		Actor[] actorArray = drawOrder;
		int count = drawCount;
		for (int i = 0; i < count - 1; ++i) {
			int best = i;
			for (int j = i + 1; j < count; ++j) {
				Actor candidate = actorArray[j];
				Actor current = actorArray[best];
				boolean before = false;
				if (candidate != null && current != null) {
					// Type 41 sorts as if 50 px lower and type 37 as if 32 px lower, so they draw
					// over actors standing slightly below their origin.
					int candidateY = candidate.type == 41 ? candidate.posY + 50 * 1024 : (candidate.type == 37 ? candidate.posY + 32 * 1024 : candidate.posY);
					int currentY = current.type == 41 ? current.posY + 50 * 1024 : (current.type == 37 ? current.posY + 32 * 1024 : current.posY);
					// The lower layer wins; within a layer the smaller adjusted y wins, so actors
					// further down the screen draw later and appear in front.
					before = candidate.drawLayer < current.drawLayer || candidate.drawLayer <= current.drawLayer && candidateY < currentY;
				}
				if (!before) continue;
				best = j;
			}
			if (i == best) continue;
			Actor swap = actorArray[i];
			actorArray[i] = actorArray[best];
			actorArray[best] = swap;
		}
		GameCanvas gameCanvas = this.controller.getCanvas();
		int cameraX = gameCanvas.cameraX >> 10;
		int cameraY = gameCanvas.cameraY >> 10;
		for (int i = 0; i < drawCount; ++i) {
			drawOrder[i].paint(graphics, cameraX, cameraY);
		}
		Actor.player.checkIdleTimeout();
		Actor.player.drawRageBars(graphics, 7, 14);
		int barY = 3;
		int skill = -1;
		// The red bar follows the highest skill from 12 down to 8 with a running timer, against
		// 240 ticks. For example, 120 ticks gives ratio 512 and a 34-px bar.
		for (int i = 12; i >= 8; --i) {
			if (Actor.player.skillTimer[i] > 0) {
				skill = i;
				break;
			}
		}
		if (skill != -1) {
			// The ratio is in 1/1024 units, and the bar is at least 1 px wide so an almost spent
			// timer still shows.
			int ratio = (Actor.player.skillTimer[skill] << 10) / 240;
			graphics.setColor(255, 30, 30);
			graphics.drawLine(167, 4, 166 + Math.max(1, (ratio * 69 >> 10) - 1), 4);
			graphics.drawLine(167, 5, 166 + Math.max(1, (ratio * 69 >> 10) - 1), 5);
			graphics.setColor(22, 27, 23);
			graphics.drawLine(166, 3, 166 + Math.max(1, ratio * 69 >> 10), 3);
			graphics.drawLine(166, 6, 166 + Math.max(1, ratio * 69 >> 10), 6);
			graphics.drawLine(166, 4, 166, 5);
			graphics.drawLine(166 + Math.max(1, ratio * 69 >> 10), 4, 166 + Math.max(1, ratio * 69 >> 10), 5);
			barY += 6;
		}
		skill = -1;
		// The purple bar does the same for skills 21 down to 17 against 480 ticks. Each shown bar
		// moves the next one down 6 px.
		for (int i = 21; i >= 17; --i) {
			if (Actor.player.skillTimer[i] > 0) {
				skill = i;
				break;
			}
		}
		if (skill != -1) {
			int ratio = (Actor.player.skillTimer[skill] << 10) / 480;
			graphics.setColor(179, 0, 255);
			graphics.drawLine(167, barY + 1, 166 + Math.max(1, (ratio * 69 >> 10) - 1), barY + 1);
			graphics.drawLine(167, barY + 2, 166 + Math.max(1, (ratio * 69 >> 10) - 1), barY + 2);
			graphics.setColor(22, 27, 23);
			graphics.drawLine(166, barY + 0, 166 + Math.max(1, ratio * 69 >> 10), barY + 0);
			graphics.drawLine(166, barY + 3, 166 + Math.max(1, ratio * 69 >> 10), barY + 3);
			graphics.drawLine(166, barY + 1, 166, barY + 2);
			graphics.drawLine(166 + Math.max(1, ratio * 69 >> 10), barY + 1, 166 + Math.max(1, ratio * 69 >> 10), barY + 2);
			barY += 6;
		}
		if (Actor.player.defenseBuffTimer > 0) {
			// The defense buff bar scales against 1260 ticks, so 630 ticks gives a 34-px bar.
			int ratio = (Actor.player.defenseBuffTimer << 10) / 1260;
			graphics.setColor(0, 255, 30);
			graphics.drawLine(167, barY + 1, 166 + Math.max(1, (ratio * 69 >> 10) - 1), barY + 1);
			graphics.drawLine(167, barY + 2, 166 + Math.max(1, (ratio * 69 >> 10) - 1), barY + 2);
			graphics.setColor(22, 27, 23);
			graphics.drawLine(166, barY + 0, 166 + Math.max(1, ratio * 69 >> 10), barY + 0);
			graphics.drawLine(166, barY + 3, 166 + Math.max(1, ratio * 69 >> 10), barY + 3);
			graphics.drawLine(166, barY + 1, 166, barY + 2);
			graphics.drawLine(166 + Math.max(1, ratio * 69 >> 10), barY + 1, 166 + Math.max(1, ratio * 69 >> 10), barY + 2);
			barY += 6;
		}
		// While input is pending the panel slides in one step per frame; afterwards it slides out
		// and stops drawing once `panelSlide` is back at 4.
		if (Actor.player.inputPending) {
			--panelSlide;
			if (panelSlide <= 0) {
				panelSlide = 0;
			}
			// The y offset is `-48 * panelSlide / 4`: steps 3, 2, 1, 0 give -36, -24, -12 and 0.
			drawStatusPanel(graphics, 0, 0 - 48 * panelSlide / 4);
		} else if (++panelSlide >= 4) {
			panelSlide = 4;
		} else {
			drawStatusPanel(graphics, 0, 0 - 48 * panelSlide / 4);
		}
		drawQuestList(graphics, barY);
		if (showOverlay) {
			// The pre-increment value gates drawing: negative ticks draw nothing, and reaching 20
			// hides the banner.
			if (overlayTick++ < 0 || overlayTick >= 20) {
				if (overlayTick >= 20) {
					showOverlay = false;
				}
			} else if (overlayText != null) {
				int length = overlayText.length();
				int charWidth = graphics.getFont().charWidth('\u4f60');
				int height = graphics.getFont().getHeight();
				// Kind 0 is drawn green, kind 2 red, and others in a pale tone; `resetScene` picks
				// the kind from the scene's level.
				if (overlayKind == 0) {
					graphics.setColor(0x8efec2);
				} else if (overlayKind == 2) {
					graphics.setColor(0xff1717);
				} else {
					graphics.setColor(255, 224, 180);
				}
				int lineY = 110;
				// Ticks 0 to 4 grow the underline by quarters of the text width, and ticks 5 to 18
				// draw it at full width.
				if (overlayTick >= 5 && (overlayTick < 19 || overlayTick >= 23)) {
					if (overlayTick >= 5 && overlayTick < 19) {
						graphics.drawLine(120 - (charWidth * length) / 2, lineY, 120 + (charWidth * length) / 2, lineY);
					}
				} else {
					int step = overlayTick >= 19 ? 23 - overlayTick : overlayTick;
					graphics.drawLine(120 - (charWidth * length) / 2, lineY, 120 - (charWidth * length) / 2 + charWidth * step * length / 4, lineY);
				}
				// The clip covers only the box above the line, so the text seems to rise out of
				// it.
				graphics.setClip(120 - (charWidth * length) / 2, lineY - height, charWidth * length, height);
				// Ticks 5 to 8 raise the text by quarter heights, ticks 9 to 14 hold it, and ticks
				// 15 to 18 lower it again.
				if (overlayTick >= 5 && overlayTick < 9 || overlayTick >= 15 && overlayTick < 19) {
					int step = overlayTick >= 15 ? 19 - overlayTick : overlayTick - 4;
					graphics.drawString(overlayText, 120, lineY - step * height / 4, 17);
				} else if (overlayTick >= 9 && overlayTick < 15) {
					graphics.drawString(overlayText, 120, lineY - height, 17);
				}
			}
			graphics.setClip(0, 0, 240, 320);
		}
		// Story dialogs outside battle scenes replace the bottom HUD with a plain bar.
		if (Actor.player.isInDialog() && !isBattleScene()) {
			GameUtils.fillArea(graphics, 0, 298, 240, 22, 0);
			graphics.setColor(13092807);
			graphics.drawString("剧情中", 120, 320 - (22 - graphics.getFont().getHeight()) / 2, 33);
			graphics.setClip(0, 0, 240, 320);
		} else if (!dialogOpen && !menuOpen) {
			Animation animation = Animation.get(77);
			// After a change the icon is drawn 2 px lower on two of every four frames, which makes
			// it bob.
			if (Actor.player.hasChanged && Config.frameCount % 4 >= 2) {
				animation.drawFrame(graphics, 11, 289, 4, Config.frameCount % animation.getActionFrameCount(4), 0);
			} else {
				animation.drawFrame(graphics, 11, 287, 4, Config.frameCount % animation.getActionFrameCount(4), 0);
			}
			GameUtils.fillArea(graphics, 0, 299, 240, 21, 0);
			int itemCount = Actor.player.countItemsOf(3, 0);
			skillFrame.paint(graphics, 3, 300, 0);
			UiPanel.drawNumber(graphics, itemCount, 25, 310, 0);
			buttonFrame.paint(graphics, 30, 301, 20);
			itemCount = Actor.player.countItemsOf(3, 2);
			skillFrame.paint(graphics, 215, 300, 2);
			UiPanel.drawNumber(graphics, itemCount, 237, 310, 0);
			buttonFrame.paint(graphics, 202, 301, 21);
			// The cooldown shade covers `22 * cooldown / 15` px from the bottom, so 15 ticks
			// covers the full 22 px and 7 ticks covers 10 px. The post-decrement shrinks it each
			// frame.
			if (Actor.player.healCooldown > 0) {
				int fill = 22 * Actor.player.healCooldown-- / 15;
				graphics.drawRGB(Actor.player.shadePixels, 0, 22, 3, 320 - fill, 22, fill, true);
			}
			if (Actor.player.manaCooldown > 0) {
				int fill = 22 * Actor.player.manaCooldown-- / 15;
				graphics.drawRGB(Actor.player.shadePixels, 0, 22, 215, 320 - fill, 22, fill, true);
			}
			graphics.setColor(73, 90, 82);
			graphics.drawLine(0, 298, 240, 298);
			int slot = 0;
			int slotSize = Sprite.getSprite(30).getRegionWidth(0);
			graphics.setColor(0xffffff);
			// Five empty outlines are drawn. Skills fill consecutive slots in this order: 8 to 12,
			// 17 to 21, 26 to 30, then 31, 32 and 33.
			for (int i = 0; i < 5; ++i) {
				graphics.setColor(3485241);
				graphics.drawRect(49 + i * (slotSize + 5), 302, slotSize + 1, slotSize + 1);
			}
			gaugeFrame.paint(graphics, 49 + 4 * (slotSize + 5) + 25, 305, 73);
			GameUtils.drawPaddedNumber(graphics, buttonFrame, 49 + 4 * (slotSize + 5) + 43, 306, Actor.player.gold[0], 9, false, true);
			for (int i = 8; i <= 12; ++i) {
				if (!(Actor.player.canCastSkill(i) || Actor.player.lacksMpForSkill(i))) continue;
				int slotX = 50 + slot++ * (slotSize + 5);
				slotFrame.paint(graphics, slotX, 303, 4);
				if (!Actor.player.skillActive[i]) continue;
				// Each active skill shades `14 * skillInterval / 15` px of its 14-px slot.
				int fill = 14 * Actor.player.skillInterval[i] / 15;
				graphics.drawRGB(Actor.player.shadePixels, 0, 14, slotX, 317 - fill, 14, fill, true);
			}
			for (int i = 17; i <= 21; ++i) {
				if (!(Actor.player.canCastSkill(i) || Actor.player.lacksMpForSkill(i))) continue;
				int slotX = 50 + slot++ * (slotSize + 5);
				slotFrame.paint(graphics, slotX, 303, 7);
				if (!Actor.player.skillActive[i]) continue;
				int fill = 14 * Actor.player.skillInterval[i] / 15;
				graphics.drawRGB(Actor.player.shadePixels, 0, 14, slotX, 317 - fill, 14, fill, true);
			}
			for (int i = 26; i <= 30; ++i) {
				if (!(Actor.player.canCastSkill(i) || Actor.player.lacksMpForSkill(i))) continue;
				int slotX = 50 + slot++ * (slotSize + 5);
				slotFrame.paint(graphics, slotX, 303, 11);
				if (!Actor.player.skillActive[i]) continue;
				int fill = 14 * Actor.player.skillInterval[i] / 15;
				graphics.drawRGB(Actor.player.shadePixels, 0, 14, slotX, 317 - fill, 14, fill, true);
			}
			if (Actor.player.canCastSkill(31) || Actor.player.lacksMpForSkill(31)) {
				int slotX = 50 + slot++ * (slotSize + 5);
				slotFrame.paint(graphics, slotX, 303, 12);
				if (Actor.player.skillActive[31]) {
					int fill = 14 * Actor.player.skillInterval[31] / 15;
					graphics.drawRGB(Actor.player.shadePixels, 0, 14, slotX, 317 - fill, 14, fill, true);
				}
			}
			if (Actor.player.canCastSkill(32) || Actor.player.lacksMpForSkill(32)) {
				int slotX = 50 + slot++ * (slotSize + 5);
				slotFrame.paint(graphics, slotX, 303, 13);
				if (Actor.player.skillActive[32]) {
					int fill = 14 * Actor.player.skillInterval[32] / 15;
					graphics.drawRGB(Actor.player.shadePixels, 0, 14, slotX, 317 - fill, 14, fill, true);
				}
			}
			if (Actor.player.canCastSkill(33) || Actor.player.lacksMpForSkill(33)) {
				int slotX = 50 + slot * (slotSize + 5);
				slotFrame.paint(graphics, slotX, 303, 14);
				if (Actor.player.skillActive[33]) {
					int fill = 14 * Actor.player.skillInterval[33] / 15;
					graphics.drawRGB(Actor.player.shadePixels, 0, 14, slotX, 317 - fill, 14, fill, true);
				}
			}
			// The selection snaps to slot 0 when skills become usable and to -1 when none are, so
			// the focus box never points at an empty selection.
			int pendingSkills = Actor.player.countUsableSkills();
			if (pendingSkills > 0) {
				if (Actor.player.selectedSkill == -1) {
					Actor.player.selectedSkill = 0;
				}
			} else {
				Actor.player.selectedSkill = -1;
			}
			if (Actor.player.selectedSkill >= 0) {
				UiPanel.drawFocusBox(graphics, 49 + Actor.player.selectedSkill * (slotSize + 5), 302, slotSize + 1, slotSize + 1);
			}
		}
		// While a transition is pending the stage stays busy, and the controller draws and
		// advances its overlay each frame.
		if (transitionPending) {
			if (!busy) {
				busy = true;
			}
			controller.paintOverlay(graphics);
			controller.tickOverlay();
		}
		// Locked messages stay up, and timed ones count down only when not locked, because the
		// `||` stops short. Every fifth frame is skipped, which makes the text blink. The lines
		// are centred around y 160.
		if ((messageLocked || messageTicks-- > 0) && Config.frameCount % 5 != 0) {
			for (int i = 0; i < messageLines.length; ++i) {
				GameUtils.drawOutlinedText(graphics, messageLines[i], 120, 160 - messageLines.length * GameCanvas.fontHeight / 2 + i * GameCanvas.fontHeight, 17, 0, 16711680);
			}
		}
		if (dialogOpen) {
			GameUtils.drawPrompt(graphics);
			GameUtils.drawInfoScreen(graphics);
			int key = controller.canvas.pollKey();
			// Key code 16 either closes the dialog or shows the next text page. When the last page
			// is reached, a single-page dialog closes at once and a multi-page one waits for the
			// next press.
			if (key == 16) {
				controller.canvas.resetKeys();
				controller.canvas.clearKeyBuffer();
				if (TaskHandler.bUserSend) {
					closeDialog(false);
				} else if (!GameUtils.drawTextPage(graphics, 2)) {
					TaskHandler.bUserSend = true;
					if (!taskHandler.multiPage) {
						closeDialog(false);
					}
				}
			}
		} else if (menuOpen) {
			GameUtils.drawPrompt(graphics);
			GameUtils.drawInfoScreen(graphics);
			GameUtils.drawMenu(graphics, 315, choiceLabels, 16731991, 7172713);
			int key = controller.canvas.pollKey();
			// The menu hands each polled key to the controller together with the current selection
			// code.
			controller.pressKey(key, GameUtils.selectionCode);
		}
		cameraTarget.drawOverlay(graphics);
		// The check stays armed each frame until no sprite counts as remaining.
		if (checkCleanup) {
			int remaining = 0;
			for (int i = 0; i < sprites.length; ++i) {
				// A sprite counts as remaining when it is an unpaused enemy standing on an
				// unblocked tile, or any unpaused caster. When none remain, the cleanup dialog -1
				// starts unless keepBattle consumes this check.
				if (sprites[i] != null
						&& (sprites[i].isEnemy() && !Stage.instance.tileMap.isBlocked(sprites[i].posX >> 10, sprites[i].posY >> 10, true) || sprites[i].isCaster())
						&& !((EnemyAi) sprites[i]).isPaused()) {
					++remaining;
				}
			}
			if (remaining == 0) {
				if (!keepBattle) {
					Actor.player.enterDialog(-1);
				} else {
					keepBattle = false;
				}
				checkCleanup = false;
			}
		}
		// The focus unit's name and health bar show only when nothing is blocking play and the
		// scene allows saving. The lookup below must find the unit's type in `unitNames`, or the
		// index runs past the end.
		if (focusUnit != null && !busy && !paused && !dialogOpen && isSaveAllowed() && !focusUnit.isPaused()) {
			int title = 0;
			int charWidth = graphics.getFont().charWidth('\u4f60');
			// This is a linear search for the focus unit's type in column 0 of unitNames.
			for (; title < unitNames.length && focusUnit.type != Integer.parseInt(unitNames[title][0]); ++title) {
			}
			GameUtils.drawOutlinedText(graphics, unitNames[title][1], 15, 40, 20, 0xffffff, 16723563);
			focusUnit.drawHealthBar(graphics, 30 + charWidth * unitNames[title][1].length(), 40 + (GameCanvas.fontHeight - 6) / 2, 240 - (45 + charWidth * unitNames[title][1].length()), 6);
		}
		if (fadeActive) {
			// The strip is refilled with the current alpha and `flashColor` each frame. Alpha then
			// steps toward 0 (fading out) or 255 (fading in), and the fade stops once it passes
			// either end.
			for (int i = 0; i < fadePixels.length; ++i) {
				fadePixels[i] = fadeAlpha << 24 | flashColor;
			}
			for (int i = 0; i < 32; ++i) {
				graphics.drawRGB(fadePixels, 0, 240, 0, i * 10, 240, 10, true);
			}
			if (fadeOut) {
				fadeAlpha -= fadeStep;
				if (fadeAlpha < 0) {
					fadeAlpha = 0;
					fadeActive = false;
				}
			} else {
				fadeAlpha += fadeStep;
				if (fadeAlpha > 255) {
					fadeAlpha = 255;
					fadeActive = false;
				}
			}
		}
		if (showSlidingSprites) {
			UiPanel.drawSlidingSprites(graphics);
		}
		if (transitioning) {
			// Step 0 starts a 20-tick red flash and a shake and removes non-boss enemies. Step 1
			// waits until `transTick` exceeds 20, which takes 22 frames. Step 2 refreshes quest
			// sprites (except in task 28), opens the dialog for `nextScene` outside battle scenes,
			// and ends the sequence.
			switch (transStep) {
			case 0: {
				noticeTick = 40;
				startFlashEffect(20, 0xFF0000);
				Actor.player.removeNonBossEnemies();
				startShake(20, 2);
				transStep = 1;
				transTick = 0;
				break;
			}
			case 1: {
				if (transTick++ > 20) {
					transStep = 2;
					transTick = 0;
				}
				break;
			}
			case 2: {
				if (taskId != 28) {
					Actor.player.refreshQuestSprites(taskId);
				}
				if (!isBattleScene()) {
					Actor.player.enterDialog(nextScene);
				}
				transStep = 0;
				transitioning = false;
				break;
			}
			default:
				break;
			}
		}
		if (Actor.player.leveledUp) {
			// The sequence waits, without advancing `levelUpFrame`, while a dialog, menu,
			// transition or non-idle player behaviour is in progress.
			if (isEventActive()) {
				if (dialogOpen || menuOpen || transitionPending || Actor.player.behaviour != 0 || transitioning) {
					return;
				}
			} else if (Actor.player.isInDialog() || Actor.player.behaviour != 0) {
				return;
			}
			if (!busy) {
				busy = true;
			}
			int originX = gameCanvas.cameraX;
			int originY = gameCanvas.cameraY;
			int boltX = Actor.player.posX - originX >> 10;
			int boltY = Actor.player.posY - originY >> 10;
			// Where the bolt stops. With the player at screen y 170: (170 - 50) / 30 + 10 = 14,
			// and the bolt tip at `30 * (frame - 10)` reaches 120 px at frame 14, exactly where
			// the burst is drawn 50 px above the player.
			int strikeEnd = (boltY - 50) / 30 + 10;
			Animation animation = Animation.get(26);
			short burstFrames = animation.getActionFrameCount(24);
			// Frames 0 to 6 darken the screen with alpha `shade * 32`, up to 192. The 7 frames
			// after the burst fade back out, with shade running from 7 down to 1.
			if (levelUpFrame <= 6 || levelUpFrame > strikeEnd + burstFrames && levelUpFrame <= strikeEnd + burstFrames + 7) {
				int shade = levelUpFrame;
				if (levelUpFrame > strikeEnd + burstFrames && levelUpFrame <= strikeEnd + burstFrames + 7) {
					shade = strikeEnd + burstFrames + 8 - levelUpFrame;
				}
				for (int i = 0; i < fadePixels.length; ++i) {
					fadePixels[i] = shade << 5 << 24;
				}
				for (int i = 0; i < 32; ++i) {
					graphics.drawRGB(fadePixels, 0, 240, 0, i * 10, 240, 10, true);
				}
			} else if (levelUpFrame <= strikeEnd) {
				GameUtils.fillArea(graphics, 0, 0, 240, 320, 0);
				Animation.get(0).drawFrame(graphics, boltX, boltY, 41, 0, 0);
				if (levelUpFrame == strikeEnd || levelUpFrame == 7 || levelUpFrame == 9) {
					GameUtils.fillArea(graphics, 0, 0, 240, 320, 0xffffff);
				}
				graphics.setColor(13, 12, 5);
				graphics.drawLine(boltX - 1, 4 + 30 * (levelUpFrame - 10), boltX + 1, 4 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX - 2, 3 + 30 * (levelUpFrame - 10), boltX - 2, 3 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX + 2, 3 + 30 * (levelUpFrame - 10), boltX + 2, 3 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX - 3, 2 + 30 * (levelUpFrame - 10), boltX - 3, 2 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX + 3, 2 + 30 * (levelUpFrame - 10), boltX + 3, 2 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX - 4, 1 + 30 * (levelUpFrame - 10), boltX - 4, 1 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX + 4, 1 + 30 * (levelUpFrame - 10), boltX + 4, 1 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX - 4, 0 + 30 * (levelUpFrame - 10), boltX - 4, 0 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX + 4, 0 + 30 * (levelUpFrame - 10), boltX + 4, 0 + 30 * (levelUpFrame - 10));
				graphics.setColor(51, 48, 13);
				graphics.drawLine(boltX - 1, 3 + 30 * (levelUpFrame - 10), boltX + 1, 3 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX - 2, 2 + 30 * (levelUpFrame - 10), boltX - 2, 2 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX + 2, 2 + 30 * (levelUpFrame - 10), boltX + 2, 2 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX - 3, 1 + 30 * (levelUpFrame - 10), boltX - 3, 1 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX + 3, 1 + 30 * (levelUpFrame - 10), boltX + 3, 1 + 30 * (levelUpFrame - 10));
				graphics.setColor(131, 123, 31);
				graphics.drawLine(boltX - 1, 2 + 30 * (levelUpFrame - 10), boltX - 1, 2 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX + 1, 2 + 30 * (levelUpFrame - 10), boltX + 1, 2 + 30 * (levelUpFrame - 10));
				graphics.setColor(209, 196, 50);
				graphics.drawLine(boltX, 2 + 30 * (levelUpFrame - 10), boltX, 2 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX - 2, 1 + 30 * (levelUpFrame - 10), boltX - 2, 1 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX + 2, 1 + 30 * (levelUpFrame - 10), boltX + 2, 1 + 30 * (levelUpFrame - 10));
				graphics.setColor(255, 239, 61);
				graphics.drawLine(boltX - 1, 1 + 30 * (levelUpFrame - 10), boltX + 1, 1 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX - 2, 0 + 30 * (levelUpFrame - 10), boltX + 2, 0 + 30 * (levelUpFrame - 10));
				graphics.setColor(106, 99, 25);
				graphics.drawLine(boltX - 3, 0 + 30 * (levelUpFrame - 10), boltX - 3, 0 + 30 * (levelUpFrame - 10));
				graphics.drawLine(boltX + 3, 0 + 30 * (levelUpFrame - 10), boltX + 3, 0 + 30 * (levelUpFrame - 10));
				graphics.setColor(13, 12, 5);
				graphics.fillRect(boltX - 4, 0, 1, 30 * (levelUpFrame - 10));
				graphics.fillRect(boltX + 4, 0, 1, 30 * (levelUpFrame - 10));
				graphics.setColor(209, 196, 50);
				graphics.fillRect(boltX - 3, 0, 1, 30 * (levelUpFrame - 10));
				graphics.fillRect(boltX + 3, 0, 1, 30 * (levelUpFrame - 10));
				graphics.setColor(255, 239, 61);
				graphics.fillRect(boltX - 2, 0, 5, 30 * (levelUpFrame - 10));
			} else if (levelUpFrame <= strikeEnd + burstFrames) {
				GameUtils.fillArea(graphics, 0, 0, 240, 320, 0);
				Animation.get(0).drawFrame(graphics, boltX, boltY, 41, 0, 0);
				if (levelUpFrame <= strikeEnd + burstFrames) {
					if (levelUpFrame == strikeEnd + 18 || levelUpFrame == strikeEnd + 20 || levelUpFrame == strikeEnd + 22) {
						GameUtils.fillArea(graphics, 0, 0, 240, 320, 0xffffff);
					}
					animation.drawFrame(graphics, boltX, boltY - 50, 24, levelUpFrame - strikeEnd - 1, 0);
				}
			} else {
				// After the last fade frame the sequence clears its flags and busy state and drops
				// queued keys, so presses made during it have no effect.
				Actor.player.leveledUp = false;
				Actor.player.hasChanged = true;
				busy = false;
				controller.canvas.clearKeyBuffer();
			}
			++levelUpFrame;
		}
	}
	
	/**
	 * Draws the player's quests right-aligned at x 235 from `y` downward, one per font line,
	 * stopping at the first empty quest slot. Kind zero quests show count over required count, and
	 * kind three quests show counter over maximum.
	 */
	private void drawQuestList(Graphics graphics, int y) {
		int count = 0;
		for (int i = 0; i < Actor.player.quests.length; ++i) {
			++count;
		}
		// The clip height grows with `4 - panelSlide`, so the list is revealed along with the
		// status panel: fully shown at 0, hidden at 4.
		graphics.setClip(120, y, 120, graphics.getFont().getHeight() * count * (4 - panelSlide) / 4);
		UiPanel.messageBuffer.delete(0, UiPanel.messageBuffer.length());
		for (int i = 0; i < Actor.player.quests.length && Actor.player.quests[i] != null; ++i) {
			UiPanel.messageBuffer.append(Actor.player.quests[i].name);
			if (Actor.player.quests[i].isKindZero()) {
				UiPanel.messageBuffer.append("(");
				UiPanel.messageBuffer.append(Actor.player.quests[i].count);
				UiPanel.messageBuffer.append("/");
				UiPanel.messageBuffer.append(Actor.player.quests[i].requiredCount);
				UiPanel.messageBuffer.append(")");
			} else if (Actor.player.quests[i].isKindThree()) {
				UiPanel.messageBuffer.append("(");
				UiPanel.messageBuffer.append(Actor.player.quests[i].counter);
				UiPanel.messageBuffer.append("/");
				UiPanel.messageBuffer.append(Actor.player.quests[i].maxCount);
				UiPanel.messageBuffer.append(")");
			}
			graphics.setColor(16777165);
			graphics.drawString(UiPanel.messageBuffer.toString(), 235, y, 24);
			y += graphics.getFont().getHeight();
			UiPanel.messageBuffer.delete(0, UiPanel.messageBuffer.length());
		}
		graphics.setClip(0, 0, 240, 320);
	}
	
	/**
	 * Fills the menu labels for kinds 0 to 6. Any other kind keeps the previous labels, but the
	 * selection is still reset to the first entry.
	 */
	public final void setChoices(int kind) {
		switch (kind) {
		case 0: {
			choiceLabels = new String[2];
			choiceLabels[0] = "接受";
			choiceLabels[1] = "放弃";
			break;
		}
		case 1: {
			choiceLabels = new String[3];
			choiceLabels[0] = "铸造";
			choiceLabels[1] = "合成";
			choiceLabels[2] = "离开";
			break;
		}
		case 2: {
			choiceLabels = new String[3];
			choiceLabels[0] = "购买";
			choiceLabels[1] = "卖出";
			choiceLabels[2] = "离开";
			break;
		}
		case 3: {
			choiceLabels = new String[2];
			choiceLabels[0] = "战斗";
			choiceLabels[1] = "离开";
			break;
		}
		case 4: {
			choiceLabels = new String[2];
			choiceLabels[0] = "技能";
			choiceLabels[1] = "离开";
			break;
		}
		case 5: {
			choiceLabels = new String[2];
			choiceLabels[0] = "镶嵌";
			choiceLabels[1] = "离开";
			break;
		}
		case 6: {
			choiceLabels = new String[2];
			choiceLabels[0] = "赌博";
			choiceLabels[1] = "离开";
			break;
		}
		}
		GameUtils.selectedIndex = 0;
	}
	
	/**
	 * Marks the user's send as done and clears the dialog, menu and busy flags together, so play
	 * resumes on the next frame.
	 */
	public final void closeDialog(boolean flag) {
		TaskHandler.bUserSend = true;
		dialogOpen = false;
		menuOpen = false;
		busy = false;
	}
	
	/**
	 * Tasks 29 and 8 forbid saving; `render` also uses this to hide the focus unit's health bar
	 * there.
	 */
	public static boolean isSaveAllowed() {
		if (taskId == 29 || taskId == 8) {
			return false;
		}
		return true;
	}
	
	/**
	 * A tick count of 0 or less shows the lines until `clearMessage`, and any message already
	 * locked blocks new ones.
	 */
	public static void showMessage(String[] lines, int ticks) {
		if (messageLocked) {
			return;
		}
		messageLines = lines;
		messageTicks = ticks;
		if (ticks <= 0) {
			messageLocked = true;
		}
	}
	
	public static void clearMessage() {
		messageLocked = false;
		messageTicks = 0;
	}
	
	/**
	 * Prepares a fresh visit to the loaded scene. It deactivates every pooled actor and clears the
	 * flags and sprite tables. Then it spawns the persistent slots, restores task state and places
	 * slot 0 and the camera. Finally it spawns the starting cell's slots and calls `reset`. It
	 * must run after `enterScene` has finished, because it reads every table that method fills.
	 */
	public final void resetScene() {
		for (int i = 0; i < spriteCache.length; ++i) {
			for (int j = 0; spriteCache[i] != null && j < spriteCache[i].length; ++j) {
				spriteCache[i][j].active = false;
			}
		}
		for (int i = 0; i < slotGone.length; ++i) {
			slotGone[i] = false;
		}
		for (int i = 0; i < triggered.length; ++i) {
			triggered[i] = false;
		}
		for (int i = 0; i < sprites.length; ++i) {
			sprites[i] = null;
		}
		for (int i = 0; i < drawOrder.length; ++i) {
			drawOrder[i] = null;
		}
		for (int i = 0; i < spawnIdCount; ++i) {
			spawnSprite(-1, spawnIds[i]);
		}
		taskHandler.restoreState(taskId);
		Actor.player.refreshQuestSprites(taskId);
		cameraTarget = sprites[0];
		// A start cell of (0, 0) means no override, so that cell can never be used as a start.
		if (startCellX != 0 || startCellY != 0) {
			sprites[0].posX = startCellX * tileMap.gridWidth << 10;
			sprites[0].posY = startCellY * tileMap.gridHeight << 10;
			Actor.player.setActionState(startDir);
		}
		GameCanvas gameCanvas = this.controller.getCanvas();
		// The camera snaps instead of following, so the first frame shows no scroll from the old
		// position.
		gameCanvas.snapToTarget(sprites[0], tileMap.getWidthPx(), tileMap.getHeightPx());
		int viewX = gameCanvas.cameraX >> 10;
		int viewY = gameCanvas.cameraY >> 10;
		tileMap.setViewport(viewX, viewY);
		// The tile cache resets after the new viewport is set, so cached tiles match the new view.
		tileMap.resetCache();
		int cell = viewY / cellHeight * (tileMap.getWidthPx() / cellWidth) + viewX / cellWidth;
		for (int i = 0; cellSpawnIds[cell] != null && i < cellSpawnIds[cell].length; ++i) {
			spawnSprite(-1, cellSpawnIds[cell][i]);
		}
		currentCell = cell;
		reset();
		showOverlay = true;
		overlayTick = -3;
		Unit.holdFlag = false;
		Actor.player.summonCount = 0;
		Actor.player.towerCount = 0;
		transitionPending = false;
		Config.overlayTimer = 0;
		Actor.player.defeated = false;
		Actor.player.messageTimer = 0;
		messageLocked = false;
		messageTicks = 0;
		DataLoader dataLoader = DataLoader.getInstance();
		dataLoader.load("/res/string.bin", 4);
		String[][] titleRows = DataLoader.getStringTable();
		dataLoader.load("/res/string.bin", 14);
		int[][] sceneLevels = DataLoader.getIntTable();
		// Each row holds a title in column 0 and the task ids that use it in the columns after it.
		// The first match becomes the bracketed banner text. With no match, `overlayText` keeps
		// its previous value.
		search : for (int row = 0; row < titleRows.length; ++row) {
			for (int col = 1; col < titleRows[row].length && !titleRows[row][col].equals(""); ++col) {
				if (Integer.parseInt(titleRows[row][col]) != taskId) continue;
				overlayText = new StringBuffer().append("\u3010").append(titleRows[row][0]).append("\u3011").toString();
				break search;
			}
		}
		int index = 0;
		overlayKind = 0;
		// Row 0 of the table lists task ids and row 1 their levels. For example, at player level
		// 10 a scene of level 14 is red (kind 2), level 6 is green (kind 0), and levels 7 to 13
		// are kind 1.
		for (; index < sceneLevels[0].length && sceneLevels[0][index] != taskId; ++index) {
		}
		if (index < sceneLevels[0].length) {
			if (sceneLevels[1][index] > Actor.player.level + 3) {
				overlayKind = 2;
			} else if (sceneLevels[1][index] < Actor.player.level - 3) {
				overlayKind = 0;
			} else {
				overlayKind = 1;
			}
		}
		boolean opensWithDialog = false;
		switch (taskId) {
		case 0: 
		case 51: 
		case 55: 
		case 28: 
		case 29: 
		case 54: 
		case 53: 
		case 59: {
			opensWithDialog = true;
			break;
		}
		}
		// The listed tasks and the battle scenes open dialog 0 as soon as the scene starts.
		if (opensWithDialog || isBattleScene()) {
			Actor.player.enterDialog(0);
		}
	}
	
	/**
	 * True only when the player is in a dialog inside a battle scene.
	 */
	public static boolean isEventActive() {
		if (!Actor.player.isInDialog() || !isBattleScene()) {
			return false;
		}
		return true;
	}
	
	private boolean isOffscreen(Actor actor) {
		int left = controller.canvas.cameraX >> 10;
		int top = controller.canvas.cameraY >> 10;
		int right = left + 240;
		int bottom = top + 320;
		int x = actor.posX >> 10;
		int y = actor.posY >> 10;
		if (actor.isEnemy()) {
			// Only enemies inside the 240×320 view count as onscreen. Every other actor is treated
			// as offscreen.
			if (x >= left && x <= right && y >= top && y <= bottom) {
				return false;
			}
			return true;
		}
		return true;
	}
	
	public final void setPendingTarget(Actor actor) {
		this.pendingTarget = actor;
	}
	
	/**
	 * Pass type -1 with a slot to spawn that slot's record (its type is byte 0). Pass a slot below
	 * 0 to take the first free index at or above spriteLimit. The method returns null when the
	 * type has no cache, no cached actor is free, no index is free, or the slot was marked gone.
	 */
	public final Actor spawnSprite(int type, int slot) {
		int index;
		Actor actor = null;
		if (type < 0) {
			type = spawnRecords[slot][0];
		}
		if (spriteCache[type] == null) {
			return null;
		}
		for (index = 0; index < spriteCache[type].length && (actor = spriteCache[type][index]).active; ++index) {
		}
		if (index < spriteCache[type].length) {
			if (slot < 0) {
				// The slotless case takes the first empty index at or above `spriteLimit` and
				// resets the actor instead of loading a record.
				for (int i = spriteLimit; i < sprites.length; ++i) {
					if (sprites[i] != null) continue;
					sprites[i] = actor.attachTo(this, i);
					sprites[i].reset();
					return actor;
				}
				return null;
			}
			// slotGone blocks respawning a slot whose sprite was released before its animation
			// finished.
			if (!slotGone[slot]) {
				sprites[slot] = actor.attachTo(this, slot);
				sprites[slot].load(spawnRecords[slot]);
				return actor;
			}
		}
		return null;
	}
	
	/**
	 * Empties the slot without touching `slotGone`, so the slot can be spawned again right away.
	 */
	public final void removeSprite(int index) {
		if (sprites[index] == null) {
			return;
		}
		sprites[index].active = false;
		sprites[index] = null;
	}
	
	/**
	 * Unlike `removeSprite`, a sprite whose animation is still running marks its slot gone, so it
	 * is not respawned until `resetScene`.
	 */
	public final void releaseSprite(int index) {
		if (sprites[index] == null) {
			return;
		}
		sprites[index].active = false;
		if (!sprites[index].isAnimDone()) {
			slotGone[index] = true;
		}
		sprites[index] = null;
	}
	
	/**
	 * Drops the tile map, the sprite tables and the scene records. Pools of types that `Animation`
	 * still reports active are kept for reuse. After this the stage can't update or draw until
	 * `enterScene` builds a new one.
	 */
	public final void dispose() {
		int i;
		busy = false;
		tileMap.release();
		tileMap = null;
		for (i = 0; i < sprites.length; ++i) {
			sprites[i] = null;
		}
		sprites = null;
		for (i = 0; i < drawOrder.length; ++i) {
			drawOrder[i] = null;
		}
		drawOrder = null;
		for (i = 0; i < spriteCache.length; ++i) {
			if (Animation.isActive(i, 1) || spriteCache[i] == null) continue;
			for (int j = 0; j < spriteCache[i].length; ++j) {
				spriteCache[i][j] = null;
			}
			spriteCache[i] = null;
		}
		for (i = 0; i < cellTriggers.length; ++i) {
			cellTriggers[i] = null;
		}
		cellTriggers = null;
		for (i = 0; i < cellSpawnIds.length; ++i) {
			cellSpawnIds[i] = null;
		}
		cellSpawnIds = null;
		for (i = 0; i < spawnRecords.length; ++i) {
			spawnRecords[i] = null;
		}
		spawnRecords = null;
		for (i = 0; i < triggerRecords.length; ++i) {
			triggerRecords[i] = null;
		}
		triggerRecords = null;
		triggered = null;
		slotGone = null;
		spawnIds = null;
	}
	
	/**
	 * Replaces a pool only when it is missing or smaller than asked, so pools only grow. A
	 * replaced pool is rebuilt from scratch with fresh actors.
	 */
	private static void ensureSpriteCache(int type, int size) {
		if (spriteCache[type] != null && spriteCache[type].length >= size) {
			return;
		}
		spriteCache[type] = new Actor[size];
		for (int i = 0; i < size; ++i) {
			spriteCache[type][i] = Actor.create(type, Animation.get(type));
		}
	}
	
	/**
	 * Loads shared assets one step per call so loading can be spread over frames. Only step 16
	 * returns true, and steps 13 and 15 load nothing, so the caller must keep stepping until true.
	 */
	public static boolean loadStageImages(int step) {
		switch (step) {
		case 0: {
			Animation.load(0, 1);
			ensureSpriteCache(0, 1);
			Animation.load(34, 1);
			break;
		}
		case 1: {
			buttonFrame = Sprite.loadSprite(19, 1);
			Animation.load(1, 1);
			Animation.load(2, 1);
			Animation.load(3, 1);
			break;
		}
		case 2: {
			iconSheet = ResourceIO.loadImage("/res/sptpng2.bin", 8);
			break;
		}
		case 3: {
			Animation.load(22, 1);
			Animation.load(72, 1);
			Animation.load(41, 1);
			Animation.load(43, 1);
			break;
		}
		case 4: {
			skillFrame = Sprite.loadSprite(20, 1);
			gaugeFrame = Sprite.loadSprite(29, 1);
			break;
		}
		case 5: {
			Animation.load(12, 1);
			Animation.load(13, 1);
			Animation.load(14, 1);
			break;
		}
		case 6: {
			Animation.load(62, 1);
			Animation.load(30, 1);
			Animation.load(32, 1);
			break;
		}
		case 7: {
			cgBackground = ResourceIO.loadImage("/res/cg.bin", 0);
			cgOverlay = ResourceIO.loadImage("/res/cg.bin", 1);
			break;
		}
		case 8: {
			cgPortrait = ResourceIO.loadImage("/res/cg.bin", 2);
			cgPortraitB = ResourceIO.loadImage("/res/cg.bin", 3);
			portraitFrame = Sprite.loadSprite(46, 1);
			break;
		}
		case 9: {
			cgEffect = ResourceIO.loadImage("/res/cg.bin", 4);
			cgEffectB = ResourceIO.loadImage("/res/cg.bin", 5);
			break;
		}
		case 10: {
			Animation.load(15, 2);
			Animation.load(36, 2);
			Animation.load(70, 2);
			break;
		}
		case 11: {
			Animation.load(74, 1);
			Animation.load(77, 1);
			Animation.load(74, 1);
			Animation.load(77, 1);
			statFrame = Sprite.loadSprite(74, 1);
			break;
		}
		case 12: {
			DataLoader dataLoader = DataLoader.getInstance();
			dataLoader.load("/res/string.bin", 8);
			Config.intTable3 = DataLoader.getIntTable();
			dataLoader.load("/res/string.bin", 2);
			Config.stringTable = DataLoader.getStringTable();
			// The icon images load only once and survive later passes through this step.
			if (cgIcon == null) {
				cgIcon = ResourceIO.loadImage("/res/cg.bin", 6);
			}
			if (cgIconB == null) {
				cgIconB = ResourceIO.loadImage("/res/cg.bin", 7);
			}
			UiPanel.loadData();
			break;
		}
		case 14: {
			Animation.load(48, 1);
			menuFrameB = Sprite.loadSprite(34, 1);
			DataLoader.instance.load("/res/string.bin", 16);
			unitNames = DataLoader.getStringTable();
			break;
		}
		case 16: {
			DataLoader.instance.load("/res/string.bin", 12);
			skillTable = DataLoader.getIntTable();
			DataLoader.instance.load("/res/string.bin", 13);
			itemTable = DataLoader.getIntTable();
			DataLoader.instance.load("/res/string.bin", 3);
			bossTable = DataLoader.getIntTable();
			enemyStats = new int[14][];
			for (int i = 0; i < 14; ++i) {
				DataLoader.instance.load("/res/enemy.bin", i);
				enemyStats[i] = DataLoader.getIntData();
			}
			return true;
		}
		default:
			break;
		}
		return false;
	}
	
	/**
	 * A second staged loader: steps 0 to 11 load animations, images and pools, and step 11 returns
	 * true. Steps 5 and 7 to 11 load animations in ranges of 16 or fewer ids to spread the work
	 * out.
	 */
	public static boolean loadSpriteGroup(int step) {
		int i;
		switch (step) {
		case 0: {
			Animation.load(64, 1);
			Animation.load(55, 1);
			ensureSpriteCache(55, 2);
			Animation.load(56, 1);
			ensureSpriteCache(56, 2);
			Animation.load(57, 1);
			ensureSpriteCache(57, 2);
			Animation.load(71, 1);
			break;
		}
		case 1: {
			Animation.load(63, 1);
			ensureSpriteCache(63, 30);
			gaugeImage = ResourceIO.loadImage("/res/sptpng2.bin", 7);
			break;
		}
		case 2: {
			menuFrame = Sprite.loadSprite(21, 1);
			menuFrameC = Sprite.loadSprite(18, 1);
			slotFrameC = Sprite.loadSprite(22, 1);
			break;
		}
		case 3: {
			slotFrame = Sprite.loadSprite(30, 1);
			statFrameB = Sprite.loadSprite(47, 1);
			hudFrameC = Sprite.loadSprite(26, 1);
			break;
		}
		case 4: {
			Animation.load(35, 1);
			ensureSpriteCache(35, 10);
			break;
		}
		case 5: {
			for (i = 0; i < 16; ++i) {
				Animation.load(i, 1);
			}
			break;
		}
		case 6: {
			Animation.load(26, 1);
			ensureSpriteCache(26, 20);
			Animation.load(48, 1);
			ensureSpriteCache(48, 14);
			break;
		}
		case 7: {
			for (i = 16; i < 32; ++i) {
				Animation.load(i, 1);
			}
			break;
		}
		case 8: {
			for (i = 32; i < 48; ++i) {
				Animation.load(i, 1);
			}
			break;
		}
		case 9: {
			for (i = 48; i < 60; ++i) {
				Animation.load(i, 1);
			}
			break;
		}
		case 10: {
			for (i = 60; i < 70; ++i) {
				Animation.load(i, 1);
			}
			break;
		}
		case 11: {
			for (i = 70; i < 80; ++i) {
				Animation.load(i, 1);
			}
			return true;
		}
		default:
			break;
		}
		return false;
	}
	
	public static void loadSound() {
		Config.soundPlayer = MediaPlayerBase.create(1, "/res/sound.bin", 10);
	}
	
	/**
	 * Drops the six scene images loaded in `loadStageImages` steps 7 to 9; the icon images are
	 * kept.
	 */
	public static void releaseBattleImages() {
		if (cgBackground != null) {
			cgBackground = null;
		}
		if (cgOverlay != null) {
			cgOverlay = null;
		}
		if (cgPortrait != null) {
			cgPortrait = null;
		}
		if (cgPortraitB != null) {
			cgPortraitB = null;
		}
		if (cgEffect != null) {
			cgEffect = null;
		}
		if (cgEffectB != null) {
			cgEffectB = null;
		}
	}
	
	public static void releaseExtraImage() {
		if (cgExtra != null) {
			cgExtra = null;
		}
	}
	
	/**
	 * Builds a stage from scene `sceneId` over steps 0 to 2, which must be called in order. Step 0
	 * reads the header and map, step 1 reads the tables and closes the stream, and step 2 creates
	 * the task handler and returns true. Any exception prints its trace and returns false.
	 */
	public static boolean enterScene(Config controller, int sceneId, int step) {
		try {
			switch (step) {
			case 0: {
				instance = new Stage();
				instance.tileMap = new TileMap(240, 298);
				instance.controller = controller;
				sceneStream = ResourceIO.openStream("/res/scene.bin", sceneId);
				instance.cellWidth = ResourceIO.readShort(sceneStream);
				instance.cellHeight = ResourceIO.readShort(sceneStream);
				byte layer = 0;
				int format = sceneStream.read();
				// Format 2 headers carry two extra bytes, the second being the map layer; other
				// formats use layer 0.
				if (format == 2) {
					ResourceIO.readByte(sceneStream);
					layer = ResourceIO.readByte(sceneStream);
				}
				ResourceIO.readByte(sceneStream);
				byte mapId = ResourceIO.readByte(sceneStream);
				instance.tileMap.loadMap(mapId, layer, format);
				break;
			}
			case 1: {
				cacheSizeCount = sceneStream.read();
				for (int i = 0; i < cacheSizeCount; ++i) {
					cacheSizes[i][0] = ResourceIO.readByte(sceneStream);
					// Each listed type is marked in state 3 before the states are updated and
					// released, and it is loaded again with state 2 at the end of this step.
					Animation.setState(cacheSizes[i][0], 3);
					cacheSizes[i][1] = ResourceIO.readByte(sceneStream);
					// Pool sizes are stored as signed bytes and turned back into 0 to 255; for
					// example -56 becomes 200.
					if (cacheSizes[i][1] < 0) {
						cacheSizes[i][1] = cacheSizes[i][1] + 256;
					}
				}
				Animation.updateStates();
				Animation.releaseAll();
				byte recordCount = ResourceIO.readByte(sceneStream);
				triggerRecords = new byte[recordCount][];
				triggered = new boolean[recordCount];
				for (int i = 0; i < recordCount; ++i) {
					int size = ResourceIO.readByte(sceneStream);
					// The length byte counts only the bytes after the fixed 22-byte part, so a
					// stored 6 gives a 28-byte record.
					size += 22;
					triggerRecords[i] = new byte[size];
					sceneStream.read(triggerRecords[i]);
				}
				// The sprite tables get 50 extra entries beyond the scene slots for slotless
				// spawns.
				sprites = new Actor[(spriteLimit = sceneStream.read()) + 50];
				drawOrder = new Actor[spriteLimit + 50];
				spawnRecords = new byte[spriteLimit][];
				slotGone = new boolean[spriteLimit];
				for (int i = 0; i < spriteLimit; ++i) {
					int size = ResourceIO.readByte(sceneStream);
					// Spawn records likewise add 7 fixed bytes to their stored length.
					size += 7;
					spawnRecords[i] = new byte[size];
					sceneStream.read(spawnRecords[i]);
				}
				// Per-cell lists are stored for every cell of the grid, row by row, matching the
				// cell index formula used elsewhere.
				instance.cellCount = instance.tileMap.getHeightPx() / instance.cellHeight * (instance.tileMap.getWidthPx() / instance.cellWidth);
				cellTriggers = new byte[instance.cellCount][];
				for (int i = 0; i < instance.cellCount; ++i) {
					byte size = ResourceIO.readByte(sceneStream);
					if (size > 0) {
						cellTriggers[i] = new byte[size];
						new java.io.DataInputStream(sceneStream).readFully(cellTriggers[i]);
					}
				}
				spawnIds = new byte[spawnIdCount = ResourceIO.readByte(sceneStream)];
				new java.io.DataInputStream(sceneStream).readFully(spawnIds);
				cellSpawnIds = new byte[instance.cellCount][];
				for (int i = 0; i < instance.cellCount; ++i) {
					int size = sceneStream.read();
					if (size > 0) {
						cellSpawnIds[i] = new byte[size];
						sceneStream.read(cellSpawnIds[i]);
					}
				}
				for (int i = 0; i < cacheSizeCount; ++i) {
					Animation.load(cacheSizes[i][0], 2);
					ensureSpriteCache(cacheSizes[i][0], cacheSizes[i][1]);
				}
				sceneStream.close();
				sceneStream = null;
				break;
			}
			case 2: {
				taskId = sceneId;
				taskHandler = new TaskHandler("/res/task.bin", sceneId, instance);
				return true;
			}
			default:
				break;
			}
			return false;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Draws level, health, mana and experience rows 8 px apart from `y`; each row has a bar and a
	 * current/maximum pair.
	 */
	private static void drawStatusPanel(Graphics graphics, int x, int y) {
		buttonFrame.paint(graphics, 0, y, 0);
		GameUtils.drawPaddedNumber(graphics, buttonFrame, 29, y + 28, Actor.player.level, 9, false, false);
		buttonFrame.paint(graphics, 37, y + 4, 6);
		drawBar(graphics, 37, y + 4, 71, 4, Actor.player.health, Actor.player.maxLife, 256);
		GameUtils.drawPaddedNumber(graphics, buttonFrame, 69, y, Actor.player.health, 9, false, false);
		buttonFrame.paint(graphics, 69, y, 19);
		GameUtils.drawPaddedNumber(graphics, buttonFrame, 78, y, Actor.player.maxLife, 9, false, true);
		buttonFrame.paint(graphics, 37, y + 12, 7);
		drawBar(graphics, 37, y + 12, 71, 4, Actor.player.mp, Actor.player.maxMp, 256);
		GameUtils.drawPaddedNumber(graphics, buttonFrame, 69, y + 8, Actor.player.mp, 9, false, false);
		buttonFrame.paint(graphics, 69, y + 8, 19);
		GameUtils.drawPaddedNumber(graphics, buttonFrame, 78, y + 8, Actor.player.maxMp, 9, false, true);
		buttonFrame.paint(graphics, 37, y + 20, 8);
		drawBar(graphics, 37, y + 20, 71, 4, Actor.player.exp, Actor.player.levelExp, 256);
		GameUtils.drawPaddedNumber(graphics, buttonFrame, 69, y + 16, Actor.player.exp, 9, false, false);
		buttonFrame.paint(graphics, 69, y + 16, 19);
		GameUtils.drawPaddedNumber(graphics, buttonFrame, 78, y + 16, Actor.player.levelExp, 9, false, true);
	}
	
	/**
	 * Covers the spent part of a bar from the value's position to the right end. For example,
	 * value 30 of 100 over 71 px starts at x + 21 and fills 50 px. A full value draws nothing, and
	 * `max` must be nonzero otherwise.
	 */
	private static void drawBar(Graphics graphics, int x, int y, int width, int height, int value, int max, int color) {
		if (value == max) {
			return;
		}
		graphics.setColor(color);
		graphics.fillRect(x + value * width / max, y, width - value * width / max, height);
	}
	
	/**
	 * Type 33 units start the red-flash sequence that `render` steps through.
	 */
	public static void onUnitEvent(EnemyAi enemyAi) {
		if (enemyAi.type == 33) {
			transitioning = true;
		}
	}
	
	/**
	 * Fades to or from black. `fadeStep` is `255 / steps`, so `steps` must be nonzero; for
	 * example, 10 steps give 25 per frame, and a fade-in stops on its eleventh frame.
	 */
	public static void startFade(int unused, boolean out, int steps) {
		flashColor = 0;
		fadeActive = true;
		fadeOut = out;
		fadeStep = 255 / steps;
		if (fadeOut) {
			fadeAlpha = 255;
		} else {
			fadeAlpha = 0;
		}
	}
	
	public static void startFlashEffect(int ticks, int color) {
		flashTicks = ticks;
		flashColor = color;
		flashActive = true;
	}
	
	/**
	 * The shake jitters the camera for `ticks` frames by `amount` pixels in each axis.
	 */
	public static void startShake(int ticks, int amount) {
		shakeTicks = ticks;
		shakeAmount = amount;
	}
	
	/**
	 * Tasks 13, 14, 46 and 60 are battle scenes; they change dialog handling, the bottom HUD and
	 * the red-flash sequence's final step.
	 */
	public static boolean isBattleScene() {
		switch (taskId) {
		case 13: 
		case 14: 
		case 46: 
		case 60: 
			return true;
		default: {
			return false;
		}
		}
	}
	
	public final boolean isTownScene() {
		switch (taskId) {
		case 9: 
		case 10: 
		case 22: 
		case 23: 
			return true;
		default: {
			return false;
		}
		}
	}
	
	public static void setNoticeTick(int tick) {
		noticeTick = tick;
	}
}
