package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 界面面板绘制类：边框面板、自动换行文字、载入画面、开场动画、铸造界面等
public final class UiPanel {

	public static String[][] stringTable;

	private static String[][] auxStringTable;

	private static String panelText;

	private static int panelMode;

	public static int forgeItemId;

	private static String itemName;

	private static int[] slotIds = new int[3];
	private static int[] requiredCounts = new int[3];
	private static String[] requiredNames = new String[3];

	public static int level;

	public static int craftState;

	public static int forgeLevel;

	public static int currentItem;

	private static int currentSlot;

	public static int cost;

	public static int selectedIndex;

	public static int focusIndex;

	public static int[] equipSlots;

	private static int[] pixelsBackup;

	private static int[] fadePixels;

	/**
	 * Cycles 0 to 4 in drawLoadingScreen.
	 */
	private static int loadingFrame = 0;

	public static int cjkCharWidth;

	// 开场动画时间轴计数，负值时背景上滑入场
	private static int hiddenOffset = -82;

	private static int animIndexA = 0;

	private static int animIndexB = 0;

	private static int fadeDirection = 0;

	/**
	 * Alpha of the fading intro images, kept within 0 to 255.
	 */
	private static int columnWidth = 0;

	private static int marginX = 0;

	private static int marginY;

	private static int iconSize;

	private static int cursorX;

	private static int cursorY;

	private static int prevCursor;

	private static int prevPage;

	private static int prevRow;

	private static int prevColumn;

	private static int menuLevel = 1;

	public static int progress;

	public static int rangeMin;

	public static int rangeMax;

	/**
	 * 通用边框面板
	 * @param frameOnly 为true时只画背景与上边框
	 * @return 完整面板返回内容区起始高度 34，否则 0
	 */
	public static int drawBorderedPanel(Graphics graphics, int x, int y, int width, int height, String titleText, int titleCenterX, boolean frameOnly) {
		// The panel always spans x 0 to 240; x and width are not read.
		graphics.setColor(807229);
		graphics.fillRect(0, y, 240, height);
		graphics.setColor(0);
		graphics.drawLine(0, y, 0, y + height);
		graphics.drawLine(239, y, 239, y + height);
		graphics.setColor(13527095);
		graphics.drawLine(1, y, 1, y + height);
		graphics.drawLine(238, y, 238, y + height);
		graphics.setColor(1129768);
		graphics.drawLine(2, y, 2, y + height);
		graphics.drawLine(3, y, 3, y + height);
		graphics.drawLine(237, y, 237, y + height);
		graphics.drawLine(236, y, 236, y + height);
		Stage.buttonFrame.paint(graphics, 0, y, 1);
		Stage.buttonFrame.paint(graphics, 240, y, -2147483647);
		int frameX = Stage.buttonFrame.getRegionWidth(1);
		Stage.buttonFrame.paint(graphics, frameX, y, 2);
		Stage.buttonFrame.paint(graphics, 240 - frameX, y, -2147483646);
		if (!frameOnly) {
			Stage.buttonFrame.paint(graphics, 0, y + height, 1073741825);
			Stage.buttonFrame.paint(graphics, 240, y + height, -1073741823);
			graphics.drawImage(Stage.iconSheet, 120, (320 - Stage.iconSheet.getHeight()) / 2, 17);
			int barHeight = Stage.gaugeFrame.getRegionHeight(10);
			int iconTopGap = Stage.gaugeFrame.getRegionWidth(10);
			Stage.buttonFrame.paint(graphics, frameX, 320, 1073741826);
			Stage.buttonFrame.paint(graphics, 240 - frameX, 320, -1073741822);
			// titleText must be non-null; an empty title skips the title bar.
			if (!titleText.equals("")) {
				Stage.gaugeFrame.paint(graphics, titleCenterX - iconTopGap, 36 - barHeight + 1, 10);
				Stage.gaugeFrame.paint(graphics, titleCenterX + iconTopGap, 36 - barHeight + 1, -2147483638);
				GameUtils.drawOutlinedText(graphics, titleText, titleCenterX, 37 - (barHeight - GameCanvas.fontHeight) / 2, 33, 1778438, 11726215);
			}
			return 34;
		}
		return 0;
	}

	/**
	 * 自动换行绘制，'\n' 与 '@' 为强制换行
	 * @param drawFlag 为true时绘制，为false时只计算行数
	 * @return 行数
	 */
	public static int drawWrappedText(Graphics graphics, String text, int maxWidth, int startX, int startY, int lineHeight, int anchor, boolean drawFlag) {
		int totalHeight = 0;
		while (true) {
			Font font = graphics.getFont();
			int maxW = maxWidth;
			Font f1 = font;
			String t = text;
			int pos = 0;
			int i = 0;
			while (true) {
				if (i >= t.length()) {
					i = 0;
					break;
				}
				int pos_1 = i;
				char c = t.charAt(pos_1);
				if (c != '\n' && c != '@') {
					pos += f1.charWidth(c);
					if (pos > maxW) {
						// The overflowing character is not consumed, so it starts the next line.
						i = pos_1;
						break;
					}
					i = pos_1 + 1;
				} else {
					i = pos_1 + 1;
					break;
				}
			}
			// i is 0 only when the rest of the text fits on one line, or when its first character
			// alone is wider than maxWidth. Either way the loop stops and the rest is drawn as the
			// last line.
			int k = i;
			if (i == 0) {
				break;
			}
			totalHeight++;
			String newPane;
			// A forced break character ends the line but is not drawn.
			if (text.charAt(k - 1) == '\n' || text.charAt(k - 1) == '@') {
				newPane = text.substring(0, k - 1);
			} else {
				newPane = text.substring(0, k);
			}
			if (drawFlag) {
				graphics.drawString(newPane, startX, startY, anchor);
			}
			text = text.substring(k, text.length());
			startY += lineHeight;
		}
		if (drawFlag) {
			graphics.drawString(text, startX, startY, anchor);
		}
		// Counts the last line too; e.g. a text broken twice returns 3. A trailing break adds an
		// empty final line.
		return totalHeight + 1;
	}

	public static void drawLoadingScreen(Graphics graphics, String[] lines) {
		drawBorderedPanel(graphics, 0, 0, 240, 320, "", 0, false);

		int frameHeight = GameCanvas.fontHeight;
		graphics.setColor(16731991);
		cjkCharWidth = graphics.getFont().charWidth((char) 20320);
		// 只显示第一段文字，放得下才画
		for (int lineIdx = 0; lineIdx < 1
				&& 60 + frameHeight * drawWrappedText(graphics, lines[0], 176, 32, 60, frameHeight, 0, false) + 65 + frameHeight <= 320; lineIdx++) {
			// The loop body runs at most once. With fontHeight 16 and 5 lines the fit test is 60 +
			// 80 + 65 + 16 = 221 <= 320.
			drawWrappedText(graphics, lines[0], 176, 32, 60, frameHeight, 0, true);
		}
		graphics.setColor(130, 138, 124);
		graphics.drawString("载入中", 120, 257, 1 | 64);
		// loadingFrame cycles 0 to 4, so the prompt shows on three frames out of five and blinks.
		if (loadingFrame / 3 == 0 && Stage.pendingSceneId == 5) {
			graphics.setColor(135, 216, 147);
			graphics.drawString("5键继续", 120, 280, 1 | 16);
		}
		loadingFrame = (loadingFrame + 1) % 5;
		int remainingWidth = 132;
		// Scene ids 0 to 5 map onto a 132-pixel bar; e.g. id 2 gives 52 pixels, and the dark fill
		// covers the remaining 80.
		int progressWidth = 132 * Stage.pendingSceneId / 5;
		graphics.setColor(20, 31, 21);
		graphics.fillRect(54 + progressWidth, 266, remainingWidth - progressWidth, 4);
		if (Stage.pendingSceneId != 0) {
			graphics.setColor(231, 189, 152);
			graphics.drawLine(54, 266, (54 + progressWidth) - 1, 266);
		}
		graphics.setColor(16731991);
		graphics.fillRect(54, 267, progressWidth, 3);
	}

	// 绘制：是否继续游戏的提示
	public static void drawContinuePrompt(Graphics graphics) {
		drawBorderedPanel(graphics, 0, 0, 240, 320, "", 0, false);
		graphics.setColor(192, 83, 78);
		GameUtils.drawOutlinedText(graphics, "江湖险恶！是否继续？", 120, 160, 1 | 64, 7949, 16731991);
		graphics.drawImage(Stage.gaugeImage, 0, 320, 36);
		drawCornerIcons(graphics, 4, 5);
	}

	// 两个精灵斜向飘过屏幕，飘出后停留一段时间再随机重置
	public static void drawSlidingSprites(Graphics graphics) {
		Animation bgSprite = Animation.get(36);
		Animation borderSprite = Animation.get(36);
		int bgFrameCount = Animation.get(36).getFrameSprite(1);
		int borderFrameCount = Animation.get(36).getFrameSprite(2);
		// marginY and iconSize are this sprite's x and y. Each frame it moves 1 pixel sideways and
		// 1 up, plus 2 more up on every sixth frame.
		if (prevCursor == 0) {
			bgSprite.drawFrame(graphics, marginY, iconSize, -2147483647, Config.frameCount % bgFrameCount, 0);
			if (iconSize > 0 && marginY < 240) {
				marginY++;
				iconSize--;
				iconSize -= Config.frameCount % 6 == 0 ? 2 : 0;
			} else if (prevRow++ == 15) {
				prevRow = 0;
				initSlideState(true, false);
			} else {
				iconSize = -30;
			}
		} else {
			bgSprite.drawFrame(graphics, marginY, iconSize, 1, Config.frameCount % bgFrameCount, 0);
			if (iconSize > 0 && marginY > 0) {
				marginY--;
				iconSize--;
				iconSize -= Config.frameCount % 6 == 0 ? 2 : 0;
			} else if (prevRow++ == 15) {
				prevRow = 0;
				initSlideState(true, false);
			} else {
				iconSize = -30;
			}
		}
		if (prevPage == 0) {
			borderSprite.drawFrame(graphics, cursorX, cursorY, -2147483646, Config.frameCount % borderFrameCount, 0);
			if (cursorY > 0 && cursorX < 240) {
				cursorX++;
				cursorY--;
				cursorY -= Config.frameCount % 6 == 0 ? 2 : 0;
			} else if (prevColumn++ == 15) {
				prevColumn = 0;
				initSlideState(false, true);
			} else {
				cursorY = -30;
			}
		} else {
			borderSprite.drawFrame(graphics, cursorX, cursorY, 2, Config.frameCount % borderFrameCount, 0);
			if (cursorY > 0 && cursorX > 0) {
				cursorX--;
				cursorY--;
				cursorY -= Config.frameCount % 6 == 0 ? 2 : 0;
			} else if (prevColumn++ == 15) {
				prevColumn = 0;
				initSlideState(false, true);
			} else {
				cursorY = -30;
			}
		}
	}

	public static void initSlideState(boolean left, boolean right) {
		if (left) {
			prevCursor = GameUtils.randomInt(2);
			// A non-zero roll becomes menuLevel, which selects the start at x 240 and leftward
			// motion.
			prevCursor = prevCursor == 0 ? 0 : menuLevel;
			marginY = prevCursor == 0 ? -5 : 240;
			iconSize = GameUtils.randomInt(320);
		}
		if (right) {
			prevPage = GameUtils.randomInt(2);
			prevPage = prevPage == 0 ? 0 : menuLevel;
			cursorX = prevPage == 0 ? 0 : 240;
			cursorY = GameUtils.randomInt(320);
		}
	}

	/** 绘制开场动画：背景滑入、标志淡入淡出、序列帧动画、图片滑入、标题淡入，结束后切换状态
	 * @see UiPanel#drawSlidingSprites
	 */
	public static void drawIntroAnimation(Graphics graphics, Config config) {
		Animation bar = Animation.get(15);
		Animation gauge = Animation.get(36);
		GameUtils.fillArea(graphics, 0, 0, 240, 320, 16777215);
		graphics.drawImage(Stage.cgBackground, 0, Math.min(0, hiddenOffset), 0);
		// Starting at -82 with a step of 3, the offset reaches -1 and then exactly 2 after 28
		// frames, the value where the overlay buffers are allocated. A start or step that lands on
		// 0 or 1 would skip the allocation and enter the frame-animation phase instead.
		if (hiddenOffset < 0) {
			hiddenOffset += 3;
			return;
		}
		if (hiddenOffset >= 2 && hiddenOffset < 100) {
			if (hiddenOffset == 2) {
				equipSlots = new int[Stage.cgOverlay.getWidth() * Stage.cgOverlay.getHeight()];
				pixelsBackup = new int[Stage.cgOverlay.getWidth() * Stage.cgOverlay.getHeight()];
				Stage.cgOverlay.getRGB(equipSlots, 0, Stage.cgOverlay.getWidth(), 0, 0, Stage.cgOverlay.getWidth(), Stage.cgOverlay.getHeight());
				System.arraycopy(equipSlots, 0, pixelsBackup, 0, equipSlots.length);
			}
			// 品红色视为透明，其余像素套用当前透明度
			for (int i = 0; i < equipSlots.length; i++) {
				// The shift keeps the sign, so any nonzero alpha counts as visible and only fully
				// transparent pixels are left alone.
				int g = equipSlots[i] >> 24;
				int rgb = equipSlots[i] & 16777215;
				if (rgb == 16711935) {
					equipSlots[i] = 0;
				} else if (g != 0) {
					equipSlots[i] = (columnWidth << 24) | (equipSlots[i] & 16777215);
				}
			}
			graphics.drawRGB(equipSlots, 0, Stage.cgOverlay.getWidth(), 120 - Stage.cgOverlay.getWidth() / 2, (320 - Stage.cgOverlay.getHeight()) / 2, Stage.cgOverlay.getWidth(), Stage.cgOverlay.getHeight(), true);
			// columnWidth climbs from 0 in steps of 10 and must hit 250 exactly, at offset 27. It
			// then holds until the offset passes 40 and drops back to 0, which ends this phase by
			// jumping the offset to 100.
			if (columnWidth == 250) {
				fadeDirection = 1;
			}
			if (fadeDirection == 0) {
				columnWidth += 10;
			} else if (fadeDirection == 1 && hiddenOffset > 40) {
				columnWidth -= 10;
			}
			hiddenOffset++;
			// The loop above overwrote the alpha of every pixel. Restoring from the backup brings
			// back the original alpha, so pixels faded to 0 are not skipped as transparent on the
			// next frame.
			System.arraycopy(pixelsBackup, 0, equipSlots, 0, equipSlots.length);
			if (columnWidth == 0 && fadeDirection == 1) {
				hiddenOffset = 100;
				return;
			}
			return;
		}
		// After the jump to 100, the first frame animation plays for offsets 100 to 122 and the
		// second for 123 to 139, advancing one frame index per call.
		if (hiddenOffset < 123) {
			for (int i = 0; i < bar.getFrameSprite(0); i++) {
				if (animIndexA == i) {
					bar.drawFrame(graphics, 120, 160, 0, i, 0);
				}
			}
			animIndexA++;
		} else if (hiddenOffset < 140) {
			for (int i = 0; i < gauge.getFrameSprite(0); i++) {
				if (animIndexB == i) {
					gauge.drawFrame(graphics, 120, 160, 0, i, 0);
				}
			}
			animIndexB++;
		} else if (hiddenOffset < 143) {
			// Offsets 140 to 142 give x = 55, 82 and 165. The divisor stays at least 1 because the
			// offset is below 143.
			graphics.drawImage(Stage.cgEffect, 165 / (143 - hiddenOffset), 320, 32 | 8);
		} else if (hiddenOffset >= 146) {
			if (hiddenOffset == 146) {
				equipSlots = new int[Stage.cgPortraitB.getWidth() * Stage.cgPortraitB.getHeight()];
				fadePixels = new int[Stage.cgPortraitB.getWidth() * Stage.cgPortraitB.getHeight()];
				Stage.cgPortraitB.getRGB(equipSlots, 0, Stage.cgPortraitB.getWidth(), 0, 0, Stage.cgPortraitB.getWidth(), Stage.cgPortraitB.getHeight());
				System.arraycopy(equipSlots, 0, fadePixels, 0, equipSlots.length);
			}
			graphics.drawImage(Stage.cgEffect, 165, 320, 32 | 8);
			graphics.drawImage(Stage.cgEffectB, 5, 320, 32 | 4);
			for (int i = 0; i < equipSlots.length; i++) {
				int g = equipSlots[i] >> 24;
				int rgb = equipSlots[i] & 16777215;
				if (rgb == 16711935) {
					equipSlots[i] = 0;
				} else if (g != 0) {
					equipSlots[i] = (columnWidth << 24) | (equipSlots[i] & 16777215);
				}
			}
			graphics.drawRGB(equipSlots, 0, Stage.cgPortraitB.getWidth(), 120 - Stage.cgPortraitB.getWidth() / 2 - 4, 15, Stage.cgPortraitB.getWidth(), Stage.cgPortraitB.getHeight(), true);
			if (columnWidth >= 100) {
				for (int i = 0; i < pixelsBackup.length; i++) {
					int g = pixelsBackup[i] >> 24;
					int rgb = pixelsBackup[i] & 16777215;
					if (rgb == 16711935) {
						pixelsBackup[i] = 0;
					} else if (g != 0) {
						pixelsBackup[i] = (marginX << 24) | (pixelsBackup[i] & 16777215);
					}
				}
				marginX += 25;
			}
			// Steps 0, 25, ... 250, then held at 255, the top of the alpha byte.
			if (columnWidth >= 250) {
				columnWidth = 255;
			} else {
				columnWidth += 25;
			}
			System.arraycopy(fadePixels, 0, equipSlots, 0, equipSlots.length);
			// columnWidth reaches 100 on the fifth call of this phase, and marginX then grows by
			// 25 per call, so it passes 255 (at 275) on the fifteenth call.
			if (marginX >= 255) {
				Config.gameState = 31;
				fadePixels = null;
			}
		} else {
			graphics.drawImage(Stage.cgEffect, 165, 320, 32 | 8);
			// For offsets 143, 144 and 145 this gives x = 85, 65 and 5, ending at the x used once
			// the offset reaches 146.
			graphics.drawImage(Stage.cgEffectB, 240 - (120 / (146 - hiddenOffset)) - 115, 320, 32 | 4);
		}
		hiddenOffset++;
	}

	/** 按键回调 */
	public static void onKeyAction(Config config, int index) {
		switch (index) {
			default -> {
			}
			// Only index 16 acts; all others are ignored.
			case 16 -> config.onConfirm();
		}
	}

	/**
	 * 底部文字框：按文字行数确定高度，再画文字
	 */
	public static void drawBottomTextBox(Graphics graphics, String text, int startX, int startY, int color, int anchor) {
		int lineHeight = GameCanvas.fontHeight;
		graphics.setColor(1861457);
		// Measures with the same width and line height as the drawing pass below, so the box
		// matches the drawn lines.
		int wrappedHeight = drawWrappedText(graphics, text, 180, startX, 0, lineHeight + 1, anchor, false);
		// The box bottom is fixed at 284. Its height is n lines of lineHeight plus n - 1 gaps plus
		// 14; e.g. lineHeight 16 and 2 lines give 47, so the fill starts at 236 and this top
		// border sits at 235.
		graphics.drawLine(0, ((284 - ((lineHeight * wrappedHeight) + (wrappedHeight - 1) + 14)) - 1) - 1, 240, ((284 - ((lineHeight * wrappedHeight) + (wrappedHeight - 1) + 14)) - 1) - 1);
		graphics.drawLine(0, 284, 240, 284);
		graphics.setColor(533268);
		graphics.fillRect(0, (284 - ((lineHeight * wrappedHeight) + (wrappedHeight - 1) + 14)) - 1, 240, (lineHeight * wrappedHeight) + wrappedHeight + 14);
		graphics.setColor(color);
		drawWrappedText(graphics, text, 180, startX, (284 - 8) - ((lineHeight * wrappedHeight) + (wrappedHeight - 1)), lineHeight + 1, anchor, true);
	}

	/** 绘制铸造界面：成品格、材料格与数量；铸造进度走完时扣除材料并发放成品 */
	private static void drawForgeScreen(Graphics graphics, boolean highlight, boolean highlight2, boolean highlight3) {
		GameUtils.drawOutlinedText(graphics, new StringBuffer().append("铸造").append(itemName).toString(), 120, 40, 17, 4103, 12440774);
		Stage.gaugeFrame.paint(graphics, 140, 80, 9);
		drawSlot(graphics, 1, getEquipStat(1, forgeItemId), 150, 85);
		if (craftState == 3) {
			// Post-decrement: the call that takes progress from 0 to -1 fails this test and enters
			// the branch below in the same call. Materials are consumed and the item granted
			// exactly once; later calls push progress to -2 and below.
			if (progress-- > 0) {
				short j = Animation.get(26).getFrameSprite(16);
				for (int i = 0; i < j; i++) {
					if (j - progress - 1 == i) {
						Animation.get(26).drawFrame(graphics, 150, 85, 16, i, 0);
					}
				}
				drawProgressBar(graphics, "铸造中：", 273 - 2 * GameCanvas.fontHeight, 134, j + 3, progress);
			} else if (progress == -1) {
				for (int i = 0; i < 3; i++) {
					Actor.player.consumeItem(slotIds[i], requiredCounts[i]);
				}
				// forgeLevel also serves as the count of item 91 consumed.
				Actor.player.consumeItem(91, forgeLevel);
				Actor.player.gold[0] -= cost;
				int k = getRangeSize();
				// Level 1 grants the item without a quality roll.
				if (level == 1) {
					Actor.player.giveItem(1, forgeItemId, 1);
				} else {
					Player2 player = Actor.player;
					int id = forgeItemId;
					int r = GameUtils.randomInt(100);
					// r is compared against cut points below 100; e.g. forge level 3 gives quality
					// 1, 2 and 3 in 10, 50 and 40 of 100 rolls. Levels above 3 use the last row.
					int quality = switch (forgeLevel) {
						case 0 -> r < 95 ? 0 : 1;
						case 1 -> r < 10 ? 0 : (r < 95 ? 1 : 2);
						case 2 -> r < 25 ? 1 : (r < 90 ? 2 : 3);
						case 3 -> r < 10 ? 1 : (r < 60 ? 2 : 3);
						default -> r < 4 ? 1 : (r < 20 ? 2 : 3);
					};
					player.addNewItem(id, quality, GameUtils.randomInt(k));
					Actor.player.triggerSlotItem(1, forgeItemId);
				}
			}
		}
		// True only on that single granting call, so the white flash lasts one frame.
		if (craftState == 3 && progress == -1) {
			graphics.setColor(16777215);
			graphics.fillRect(151, 86, 20, 19);
		}
		if (!highlight) {
			Stage.statFrame.paint(graphics, 151, 86, 1);
		}
		Stage.gaugeFrame.paint(graphics, 182, 80, -2147483639);
		graphics.setColor(4543820);
		graphics.drawLine(120, 96, 137, 96);
		// u is the number of materials, taken from the highest non-zero required count, so counts
		// must be filled from index 0.
		int u = -1;
		if (requiredCounts[2] != 0) {
			u = 2 + 1;
		} else if (requiredCounts[1] != 0) {
			u = 1 + 1;
		} else {
			u = 0 + 1;
		}
		switch (u) {
		case 1: {
			graphics.setColor(4543820);
			graphics.drawLine(120, 96, 111, 96);
			drawSlot(graphics, 0, getEquipStat(0, slotIds[0]), 65, 85);
			if (!highlight2) {
				graphics.setColor(65792);
				graphics.fillRect(66, 86, 20, 18);
			}
			if (highlight3) {
				drawNumber(graphics, Math.min(requiredCounts[0], Actor.player.countItemsOf(0, slotIds[0])), 95, 90, 0);
			} else {
				drawNumber(graphics, 0, 95, 90, 0);
			}
			drawNumber(graphics, -1, 100, 90, 0);
			drawNumber(graphics, requiredCounts[0], 105, 90, 0);
			return;
		}
		case 3: {
			// 三种材料：先画中间一格，再接着画上下两格
			graphics.setColor(4543820);
			graphics.drawLine(120, 96, 111, 96);
			drawSlot(graphics, 0, getEquipStat(0, slotIds[0]), 65, 85);
			if (!highlight2) {
				graphics.setColor(65792);
				graphics.fillRect(66, 86, 20, 18);
			}
			if (highlight3) {
				drawNumber(graphics, Math.min(requiredCounts[0], Actor.player.countItemsOf(0, slotIds[0])), 90, 90, 0);
			} else {
				drawNumber(graphics, 0, 90, 90, 0);
			}
			drawNumber(graphics, -1, 95, 90, 0);
			drawNumber(graphics, requiredCounts[0], 100, 90, 0);
		}
		// Reached for two materials and, with no break above, also after case 3. Index ax + u - 2
		// then selects slots 0 and 1, or 1 and 2 for three materials, at y 63 and then 107.
		case 2: {
			graphics.setColor(4543820);
			graphics.drawLine(120, 74, 111, 74);
			graphics.drawLine(120, 118, 111, 118);
			graphics.drawLine(120, 74, 120, 118);
			int y = 63;
			for (int ax = 0; ax < 2; ax++) {
				drawSlot(graphics, 0, getEquipStat(0, slotIds[(ax + u) - 2]), 65, y);
				if (!highlight2) {
					graphics.setColor(65792);
					graphics.fillRect(66, y + 1, 20, 18);
				}
				int w = y + 5;
				if (highlight3) {
					drawNumber(graphics, Math.min(requiredCounts[(ax + u) - 2], Actor.player.countItemsOf(0, slotIds[(ax + u) - 2])), 90, w, 0);
				} else {
					drawNumber(graphics, 0, 90, w, 0);
				}
				drawNumber(graphics, -1, 95, w, 0);
				drawNumber(graphics, requiredCounts[(ax + u) - 2], 100, w, 0);
				y += 44;
			}
			break;
		}
		default:
			break;
		}
	}

	private static void drawSelectionPanel(Graphics graphics, boolean highlight, boolean highlight2, boolean highlight3, boolean highlight4, int mode) {
		int t = 0;
		// Inclusive range; a slot in it is drawn and counted as type 2.
		if (currentSlot >= rangeMin && currentSlot <= rangeMax) {
			t = 2;
		}
		Stage.gaugeFrame.paint(graphics, 145, 90, 9);
		Stage.gaugeFrame.paint(graphics, 187, 90, -2147483639);
		drawSlot(graphics, t, getEquipStat(0, currentSlot), 63, 95);
		if (!highlight2) {
			graphics.setColor(0);
			graphics.fillRect(64, 96, 20, 18);
		}
		drawSlot(graphics, t, getEquipStat(0, currentItem), 155, 95);
		if (!highlight) {
			Stage.statFrame.paint(graphics, 156, 96, 1);
		}
		if (highlight3) {
			// The owned count is capped at the required 3.
			drawNumber(graphics, Math.min(3, Actor.player.countItemsOf(t, currentSlot)), 90, 99, 0);
		} else if (highlight4) {
			drawNumber(graphics, 2, 90, 99, 0);
		} else {
			drawNumber(graphics, 0, 90, 99, 0);
		}
		drawNumber(graphics, -1, 97, 99, 0);
		drawNumber(graphics, 3, 104, 99, 0);
		graphics.setColor(4543820);
		graphics.drawLine(114, 106, 138, 106);
	}

	public static void drawCornerIcons(Graphics graphics, int left, int right) {
		// -1 leaves that corner empty.
		if (left != -1) {
			Stage.gaugeFrame.paint(graphics, 20, 297, left);
		}
		if (right != -1) {
			Stage.gaugeFrame.paint(graphics, 196, 297, right);
		}
	}

	public static int getQualityColor(int slotType, int slotIndex) {
		// The bits above the low five pick the tier; e.g. 70 >> 5 = 2. Tiers above 4 keep the
		// default color.
		int j = getEquipStat(slotType, slotIndex) >> 5;
		int color = 13952711;
		color = switch (j) {
			case 0 -> 13952711;
			case 1 -> 8176422;
			case 2 -> 700654;
			case 3 -> 14919493;
			case 4 -> 14696496;
			default -> color;
		};
		return color;
	}
}
