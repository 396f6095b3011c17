package unnamed;
import javax.microedition.lcdui.Graphics;

/**
 * All state is static and shared by several screens: the item list, purchase, reward table, save
 * slots, scrolling text and dice game. Fields such as betResult and extraValueU carry over between
 * them. Every key handler takes codes 1, 2, 4, 8 and 16, and 16 always confirms.
 */
public final class UiPanel {
	/**
	 * Row 0 sets the column count, and row 2 holds each column's price as a decimal string.
	 */
	public static String[][] itemTable;
	private static String caption;
    private static int itemCount2;
	private static String itemName;
    public static boolean active;
    public static int selectedIndex;
    public static int selectedIndex2;
    public static int cursorMode;
    public static int agilityValue;
    public static int dodgeValue;
    public static int menuState2;
    public static int extraValueS;
    public static int animTimer;
    public static int extraValueU;
    public static int extraValueV;
    public static int confirmMode;
    public static int pageIndex = 0;
    public static long frameTick;
    /**
     * The draw methods use this as a scratch ARGB buffer for the fade bands. It needs at least 240
     * * bandHeight entries, because drawRGB reads that many at scan length 240.
     */
    public static int[] equipSlots;
    public static int difficulty;
    public static int levelColumn;
    public static int betAmount;
    public static int betState;
    public static int betResult;
    private static int clickIndex;
    public static int extraS;
    public static int extraT;
    public static String hintText = "";
    public static int hintIndex = 0;
    public static boolean isHintVisible;
    public static int frameCounter = 0;
    public static String messageText = "";
    public static String detailText = "";
    /**
     * Line start offsets for drawTaskReview.
     */
    private static int[] xCache = new int[10];
    public static int betSide;
    public static int gamePhase;
    public static int offsetY;
    public static int dice1;
    public static int dice2;
    public static int dice3;
    public static boolean isClosing;
    public static int animFrame;

	public static void onKey(final int key) {
        switch (key) {
            case 1: {
                switch (UiPanel.cursorMode) {
                    case 1: {
                        if (UiPanel.agilityValue > 0) {
                            --UiPanel.agilityValue;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (UiPanel.cursorMode) {
                    case 1: {
                        // The upper bound is countItems(5, frameTick) minus one. With a count of 0
                        // or 1 the value never rises.
                        if (UiPanel.agilityValue < Actor.player.countItems(5, UiPanel.frameTick) - 1) {
                            ++UiPanel.agilityValue;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 16: {
                confirmCursor();
                break;
            }
        }
        // This check runs after confirmCursor, so a mode change made by key 16 decides whether the
        // same key also moves the cursor.
        switch (UiPanel.cursorMode) {
            case 0:
            case 2: {
                moveCursor(key);
                // Moving above the first entry closes the panel and clears the second selection.
                if (UiPanel.selectedIndex < 0) {
                    UiPanel.selectedIndex = 0;
                    UiPanel.selectedIndex2 = -1;
                    UiPanel.active = false;
                }
            }
        }
	}

	/**
	 * Steps cursorMode back one level. Mode 0 leaves through gameState 8, mode 1 returns to the
	 * list, and modes 2 and 3 return to mode 1.
	 */
	public static void updateState(final Config config) {
        switch (UiPanel.cursorMode) {
            case 0: {
                Config.gameState = 8;
                return;
            }
            
            case 1: {
                UiPanel.cursorMode = 0;
                UiPanel.agilityValue = -1;
                // Difficulty 0 uses indexes 0 to 20 and difficulty 3 uses indexes from 21.
                // clickIndex is restored only if it lies in the current range; any other
                // difficulty keeps selectedIndex as it is.
                if (UiPanel.difficulty == 0) {
                    if (UiPanel.clickIndex <= 20) {
                        UiPanel.selectedIndex = UiPanel.clickIndex;
                    }
                    else {
                        UiPanel.selectedIndex = 0;
                    }
                }
                else if (UiPanel.difficulty == 3) {
                    if (UiPanel.clickIndex >= 21) {
                        UiPanel.selectedIndex = UiPanel.clickIndex;
                    }
                    else {
                        UiPanel.selectedIndex = 21;
                    }
                }
                break;
            }        
            
            case 2:
            case 3: {
                UiPanel.cursorMode = 1;
                if (UiPanel.difficulty == 0) {
                    if (UiPanel.clickIndex <= 20) {
                        UiPanel.selectedIndex = UiPanel.clickIndex;
                    }
                    else {
                        // clickIndex is outside this difficulty's range, so fall back to mode 0 at
                        // the first entry of the range.
                        UiPanel.cursorMode = 0;
                        UiPanel.selectedIndex = 0;
                    }
                }
                else if (UiPanel.difficulty == 3) {
                    if (UiPanel.clickIndex >= 21) {
                        UiPanel.selectedIndex = UiPanel.clickIndex;
                    }
                    else {
                        UiPanel.cursorMode = 0;
                        UiPanel.selectedIndex = 21;
                    }
                }
                // This is set even when the fallback above switched to mode 0.
                UiPanel.agilityValue = 0;
                break;
            }
        }
	}

	/**
	 * Two-step purchase. State 0 checks that at least one unit is affordable and opens with an
	 * amount of 1; state 1 buys betAmount units.
	 */
	public static void confirmBet(final int price) {
        switch (UiPanel.betState) {
            case 0: {
                if (Actor.player.funds[0] >= price) {
                    ++UiPanel.betState;
                    UiPanel.betAmount = 1;
                    UiPanel.betResult = 0;
                }
                else {
                    // handleBetKey sets the same code 7 when the amount can't be raised.
                    UiPanel.betResult = 7;
                }
                break;
            }
            case 1: {
                // The last column buys item 91 of kind 0. Every other column buys kind 3 with the
                // column as its id.
                if (UiPanel.levelColumn == UiPanel.itemTable[0].length - 1) {
                    if (Actor.player.canAddItem(0, 91, UiPanel.betAmount)) {
                        Actor.player.addItem(0, 91, UiPanel.betAmount);
                        // Funds drop only after the item was added, by betAmount * price. For
                        // example, 3 units at 50 cost 150.
                        Actor.player.funds[0] -= UiPanel.betAmount * price;
                        UiPanel.betResult = 14;
                        UiPanel.betState = 0;
                        UiPanel.betAmount = 1;
                    }
                    else {
                        // The result code matches success, but betState stays 1, so the amount can
                        // be lowered and confirmed again.
                        UiPanel.betResult = 14;
                    }
                }
                else if (Actor.player.canAddItem(3, UiPanel.levelColumn, UiPanel.betAmount)) {
                    Actor.player.addItem(3, UiPanel.levelColumn, UiPanel.betAmount);
                    Actor.player.funds[0] -= UiPanel.betAmount * price;
                    UiPanel.betResult = 14;
                    UiPanel.betState = 0;
                    UiPanel.betAmount = 1;
                }
                else {
                    UiPanel.betResult = 14;
                }
                break;
            }
        }
	}

	public static void handleBetKey(final int key) {
		// The price is parsed on every key, so itemTable[2] must hold a decimal price for every
		// column, even for keys that don't use it.
		final int price = Integer.parseInt(UiPanel.itemTable[2][UiPanel.levelColumn]);
        switch (key) {
            case 4: {
                switch (UiPanel.betState) {
                    case 0: {
                        if (UiPanel.levelColumn > 0) {
                            --UiPanel.levelColumn;
                            return;
                        }
                        // Column selection wraps in both directions, but only in betState 0.
                        UiPanel.levelColumn = UiPanel.itemTable[0].length - 1;
                        return;
                    }
                    
                }
                return;
            }
            case 8: {
                switch (UiPanel.betState) {
                    case 0: {
                        if (UiPanel.levelColumn < UiPanel.itemTable[0].length - 1) {
                            ++UiPanel.levelColumn;
                            return;
                        }
                        UiPanel.levelColumn = 0;
                        return;
                    }
             
                }
                return;
            }
            case 2: {
                switch (UiPanel.betState) {
                    case 1: {
                        // The amount is raised only if funds[0] covers the new total. This keeps
                        // the stake confirmBet deducts within the funds checked here.
                        if (Actor.player.funds[0] >= (UiPanel.betAmount + 1) * price) {
                            ++UiPanel.betAmount;
                            return;
                        }
                        UiPanel.betResult = 7;
                        return;
                    }
                 
                }
                return;
            }
            case 1: {
                switch (UiPanel.betState) {
                    case 1: {
                        if (UiPanel.betAmount > 1) {
                            --UiPanel.betAmount;
                        }
                        break;
                    }
                    
                }
                // Key 1 clears the result message in either state.
                UiPanel.betResult = 0;
                return;
            }
            case 16: {
                confirmBet(price);
                return;
            }
            
        }
	}

	/**
	 * extraS steps 1 to 2 to 3 on confirm. In state 3 the selected reward is applied and removed,
	 * then extraS returns to 1. last is the index of the final filled entry.
	 */
	public static void handlePrizeKey(final int last) {
        switch (UiPanel.extraS) {
            case 1: {
                UiPanel.extraS = 2;
                return;
            }
            case 2: {
                // Entry 0 can't move on to the claim step.
                if (UiPanel.extraT == 0) {
                    return;
                }
                UiPanel.extraS = 3;
                return;
            }
            case 3: {
                Actor.player.applyReward(Actor.player.rewards[UiPanel.extraT]);
                Actor.player.removeReward(UiPanel.extraT);
                // Removing the final entry moves the cursor back one. From entry 1 it goes to 0 if
                // a first slot exists, else to -1.
                if (UiPanel.extraT == last) {
                    if (UiPanel.extraT == 1) {
                        if (!Actor.player.hasFirstSlot()) {
                            UiPanel.extraT = -1;
                        }
                        else {
                            UiPanel.extraT = 0;
                        }
                    }
                    else {
                        --UiPanel.extraT;
                    }
                }
                UiPanel.extraS = 1;
                break;
            }
        }
	}

	public static final void handleTableKey(final int key) {
		int last;
		// Find the index of the last filled reward entry
		for (last = 0; last < Actor.player.rewards.length - 1 && Actor.player.rewards[last + 1] != null; ++last) {}
		// There is no first slot and no entry after it, so there is nothing to browse.
		if (!Actor.player.hasFirstSlot() && last == 0) {
			return;
		}
        switch (key) {
            case 4: {
                // The lowest reachable entry is 0 when a first slot exists, otherwise 1.
                if (Actor.player.hasFirstSlot() && UiPanel.extraT > 0 || !Actor.player.hasFirstSlot() && UiPanel.extraT > 1) {
                    --UiPanel.extraT;
                }
                break;
            }
            case 8: {
                if (UiPanel.extraT < last) {
                    ++UiPanel.extraT;
                    return;
                }
                break;
            }
            case 16: {
                handlePrizeKey(last);
                return;
            }
            
        }
	}

	public static void updateSlots(final SaveSlot[] slots, final Config config) {
        switch (UiPanel.menuState2) {
            case 0: {
                UiPanel.dodgeValue = 0;
                UiPanel.menuState2 = 1;
                return;
            }
            case 1: {
                // Menu entry n maps to state n + 2, so entries 0, 3 and 4 reach states 2, 5 and 6.
                // The slot cursor starts at the last chosen slot.
                UiPanel.menuState2 = UiPanel.dodgeValue + 2;
                UiPanel.extraValueU = UiPanel.extraValueV;
                return;
            }
            case 2: {
                switch (UiPanel.confirmMode) {
                    case 0: {
                        UiPanel.confirmMode = 1;
                        return;
                    }
                    // On the second confirm a game loads only if the slot exists. confirmMode
                    // resets either way, so an empty slot just returns to slot selection.
                    case 1: {
                        if (slots[UiPanel.extraValueU].exists()) {
                            UiPanel.extraValueV = UiPanel.extraValueU;
                            Config.menuVisible = false;
                            Config.dialogVisible = false;
                            slots[UiPanel.extraValueU].sync(0);
                            config.startGame();
                        }
                        UiPanel.confirmMode = 0;
                        break;
                    }
                }
                return;
            }
            case 5: {
                config.resetMenu();
                // -1 highlights no entry. The next move key selects the last entry (key 4) or the
                // first (key 8).
                UiPanel.dodgeValue = -1;
                UiPanel.menuState2 = 1;
                return;
            }
            case 6: {
                // exitGame runs before the host is released and closed.
                config.exitGame();
                config.host.release();
                config.host.close();
                break;
            }
        }
	}

	/**
	 * Key 4 and 8 wrap the menu cursor over Config.menuItems, and in state 2 the slot cursor over
	 * indexes 0 to 2, so slots needs at least 3 entries. The slot cursor stays fixed once
	 * confirmMode is 1.
	 */
	public static void handleSlotKey(final int key, final SaveSlot[] slots, final Config config) {
        switch (key) {
            case 4: {
                switch (UiPanel.menuState2) {
                    case 1: {
                        if (UiPanel.dodgeValue > 0) {
                            --UiPanel.dodgeValue;
                            return;
                        }
                        UiPanel.dodgeValue = Config.menuItems.length - 1;
                        return;
                    }
                    case 2: {
                        switch (UiPanel.confirmMode) {
                            case 0: {
                                if (UiPanel.extraValueU > 0) {
                                    --UiPanel.extraValueU;
                                    return;
                                }
                                UiPanel.extraValueU = 2;
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 8: {
                switch (UiPanel.menuState2) {
                    case 1: {
                        if (UiPanel.dodgeValue < Config.menuItems.length - 1) {
                            ++UiPanel.dodgeValue;
                            return;
                        }
                        UiPanel.dodgeValue = 0;
                        return;
                    }
                    case 2: {
                        switch (UiPanel.confirmMode) {
                            case 0: {
                                if (UiPanel.extraValueU < 2) {
                                    ++UiPanel.extraValueU;
                                    return;
                                }
                                UiPanel.extraValueU = 0;
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 16: {
                updateSlots(slots, config);
                return;
            }
            
        }
	}

	/**
	 * The first confirm arms the choice. The second stores the chosen slot in extraValueV and sets
	 * betResult to 1; mode 2 then stays until something resets it.
	 */
	public static void confirmSlot() {
        switch (UiPanel.confirmMode) {
            case 0: {
                UiPanel.confirmMode = 1;
                break;
            }
            case 1: {
                UiPanel.confirmMode = 2;
                UiPanel.extraValueV = UiPanel.extraValueU;
                UiPanel.betResult = 1;
                break;
            }
        }
	}

	/**
	 * Uses the same 0 to 2 wrap as handleSlotKey. Any move clears betResult.
	 */
	public static void handleSlotMove(final int key) {
        switch (key) {
            case 4: {
                switch (UiPanel.confirmMode) {
                    case 0: {
                        if (UiPanel.extraValueU > 0) {
                            --UiPanel.extraValueU;
                        }
                        else {
                            UiPanel.extraValueU = 2;
                        }
                        UiPanel.betResult = 0;
                        break;
                    }
                }
                return;
            }
            case 8: {
                switch (UiPanel.confirmMode) {
                    case 0: {
                        if (UiPanel.extraValueU < 2) {
                            ++UiPanel.extraValueU;
                        }
                        else {
                            UiPanel.extraValueU = 0;
                        }
                        UiPanel.betResult = 0;
                        return;
                    }
                    default: {}
                }
                return;
            }
            case 16: {
                confirmSlot();
            }
            
        }
	}

	public static void drawPrologue(final Graphics graphics) {
		final int height = graphics.getFont().getHeight();
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(207, 137, 32);
		graphics.drawString("【 序幕 】", 120, 10, 17);
		graphics.drawImage(GameWorld.cgExtra, 0, height + 15, 20);
		// The skip hint shows on 3 of every 5 frames.
		if (Config.frameCount % 5 < 3) {
			graphics.setColor(135, 216, 147);
			graphics.drawString("按0键跳过", 120, 295, 17);
		}
		// The clip runs from height + 98 down to y 290. The bottom fade bands and the text start
		// position use the same edge.
		graphics.setClip(0, height + 15 + 63 + 20, 240, 192 - height);
		graphics.setColor(173, 59, 7);
		// Text starts at y 290, the clip bottom, and rises 1.5 px per frame using integer 3 * n /
		// 2; frame 10 gives y 275. frameCounter advances on every draw, and this method never
		// resets it.
		drawWrappedText(graphics, UiPanel.hintText, 180, 30, 290 - 3 * UiPanel.frameCounter++ / 2, height, 20, true);
		// This is the ceiling of height / 5. A 16 px font gives 4 px bands, so the five bands
		// together cover at least one text line.
		final int bandHeight = (height - 1) / 5 + 1;
		// Fade bands at the top and bottom edges of the scrolling area
		for (int i = 0; i < 5; ++i) {
			// Alpha runs 191, 153, 114, 76, 38 for i = 0 to 4 (3825 * 5 / 100 = 191), so the black
			// overlay is darkest at the clip edges and fades toward the middle.
			final int alpha = 3825 * (5 - i) / 100;
			for (int j = 0; j < UiPanel.equipSlots.length; ++j) {
				UiPanel.equipSlots[j] = alpha << 24;
			}
			graphics.drawRGB(UiPanel.equipSlots, 0, 240, 0, height + 15 + 63 + 20 + bandHeight * i, 240, bandHeight, true);
			graphics.drawRGB(UiPanel.equipSlots, 0, 240, 0, 290 - bandHeight * (i + 1), 240, bandHeight, true);
		}
	}

	public static void drawScrollText(final Graphics graphics) {
		final int height = graphics.getFont().getHeight();
		final int start = 0;
		int top;
		if (UiPanel.isHintVisible) {
			top = 50;
		}
		else {
			top = 80;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(207, 137, 32);
		// The clip leaves a margin of top pixels at both ends; top 50 leaves rows 50 to 269.
		graphics.setClip(0, top, 240, 320 - (top << 1));
		graphics.setColor(173, 59, 7);
		if (UiPanel.isHintVisible) {
			// The centered variant scrolls up hintIndex px per frame from the clip bottom. The
			// left-aligned one starts 30 px higher, at x 30.
			drawWrappedText(graphics, UiPanel.hintText, 180, 120, 320 - top - UiPanel.hintIndex * UiPanel.frameCounter++, height, 17, true);
		}
		else {
			drawWrappedText(graphics, UiPanel.hintText, 180, 30, 320 - top - 30 - UiPanel.hintIndex * UiPanel.frameCounter++, height, 20, true);
		}
		final int bandHeight = (height - 1) / 5 + 1;
		// Fade bands at the top and bottom edges of the scrolling area
		for (int i = start; i < 5; ++i) {
			final int alpha = 3825 * (5 - i) / 100;
			for (int j = 0; j < UiPanel.equipSlots.length; ++j) {
				UiPanel.equipSlots[j] = alpha << 24;
			}
			graphics.drawRGB(UiPanel.equipSlots, 0, 240, 0, top + bandHeight * i, 240, bandHeight, true);
			graphics.drawRGB(UiPanel.equipSlots, 0, 240, 0, 320 - top - bandHeight * (i + 1), 240, bandHeight, true);
		}
	}

	public static void drawTaskReview(final Graphics graphics) {
		final int charWidth = graphics.getFont().charWidth('你');
		final int height = graphics.getFont().getHeight();
		drawBorderedPanel(graphics, 0, 0, 240, 320, "奖励", 120, false);
		boolean inNumber = false;
		int lineCount = 1;
		int maxChars = 0;
		int line = 0;
		UiPanel.xCache[0] = 0;
		// Break the text into lines after each run of digits
		for (int i = 0; i < UiPanel.hintText.length(); ++i) {
			final char ch;
			if ((ch = UiPanel.hintText.charAt(i)) >= '0' && ch <= '9') {
				inNumber = true;
			}
			else if (inNumber) {
				// xCache holds 10 offsets, so the text may have at most 9 digit runs that are
				// followed by further characters.
				UiPanel.xCache[lineCount] = i;
				// maxChars is the longest line before the last one. The trailing segment is not
				// counted.
				maxChars = Math.max(UiPanel.xCache[lineCount] - UiPanel.xCache[lineCount - 1], maxChars);
				++lineCount;
				inNumber = false;
			}
		}
		// With no break the whole text is one line, and its length sets the width.
		if (maxChars == 0) {
			maxChars = UiPanel.hintText.length();
		}
		graphics.setColor(16777198);
		while (line < lineCount - 1) {
			// Every line starts at the same x. The width is computed as if every character had the
			// width of one CJK glyph, so the block is only roughly centered.
			graphics.drawString(UiPanel.hintText.substring(UiPanel.xCache[line], UiPanel.xCache[line + 1]), 120 - charWidth * maxChars / 2, 70 + line * height, 68);
			++line;
		}
		graphics.drawString(UiPanel.hintText.substring(UiPanel.xCache[lineCount - 1]), 120 - charWidth * maxChars / 2, 70 + lineCount * height, 68);
		graphics.setColor(8, 35, 20);
		graphics.drawLine(4, 80 + lineCount * height, 235, 80 + lineCount * height);
		graphics.setColor(43, 86, 72);
		graphics.drawLine(4, 81 + lineCount * height, 235, 81 + lineCount * height);
		graphics.setColor(16769172);
		graphics.drawString("任务回顾——" + UiPanel.messageText, 30, 105 + lineCount * height, 68);
		graphics.setColor(212, 230, 199);
		drawWrappedText(graphics, UiPanel.detailText, 180, 30, 131 + lineCount * height, height, 68, true);
		drawCornerIcons(graphics, 4, -1);
	}

	/**
	 * Draws the dice game by gamePhase: 0 not enough money, 1 choosing a side, 2 choosing the
	 * stake, 3 rolling, 4 result.
	 */
	public static void drawBetting(final Graphics graphics) {
		final int height = graphics.getFont().getHeight();
		final int charWidth = graphics.getFont().charWidth('你');
		final int boxWidth = charWidth + 20;
		final int boxHeight = height + 10;
		drawBorderedPanel(graphics, 0, 0, 240, 320, "赌博", 120, false);
		drawCornerIcons(graphics, 4, 5);
		GameWorld.gaugeFrame.draw(graphics, 170, 27, 73);
		GameUtils.drawPaddedNumber(graphics, GameWorld.buttonFrame, 187, 28, Actor.player.funds[0], 9, false, true);
		final Animation arrow = Animation.get(77);
		final Animation die1 = Animation.get(29);
		final Animation die2 = Animation.get(29);
		final Animation die3 = Animation.get(29);
		switch (UiPanel.gamePhase) {
			case 0:
			case 1:
			case 2: {
				graphics.setColor(16472362);
				graphics.drawRect(90 - boxWidth - 2, 170, boxWidth + 1, boxHeight + 1);
				graphics.drawRect(150, 170, boxWidth + 1, boxHeight + 1);
				graphics.setColor(16776386);
				graphics.fillRect(90 - boxWidth - 1, 171, boxWidth, boxHeight);
				graphics.fillRect(151, 171, boxWidth, boxHeight);
				GameUtils.drawOutlinedText(graphics, "大", 79, 176, 24, 7949, 16725558);
				GameUtils.drawOutlinedText(graphics, "小", 161, 176, 20, 7949, 16725558);
				if (UiPanel.gamePhase == 0) {
					Actor.player.drawHint(graphics, "下注的金钱总数不足,至少需要金钱100。", 200, 274 - height * 2, 16731991);
					return;
				}
				if (UiPanel.gamePhase == 1) {
					if (UiPanel.betSide == 0) {
						arrow.drawFrame(graphics, 90 - boxWidth - 7, 171 + (boxHeight - 10) / 2, -2147483645, Config.frameCount % 6, 0);
						arrow.drawFrame(graphics, 95, 171 + (boxHeight - 10) / 2, 3, Config.frameCount % 6, 0);
						GameUtils.drawOutlinedText(graphics, new StringBuffer().append(UiPanel.offsetY).append("").toString(), 89 - boxWidth / 2, boxHeight + 182, 17, 7949, 16776386);
					}
					else {
						arrow.drawFrame(graphics, boxWidth + 150 + 7, 171 + (boxHeight - 10) / 2, 3, Config.frameCount % 6, 0);
						arrow.drawFrame(graphics, 145, 171 + (boxHeight - 10) / 2, -2147483645, Config.frameCount % 6, 0);
						GameUtils.drawOutlinedText(graphics, new StringBuffer().append(UiPanel.offsetY).append("").toString(), 151 + boxWidth / 2, boxHeight + 182, 17, 7949, 16776386);
					}
					Actor.player.drawHint(graphics, "4，6键选择大小，中键开始赌局。", 200, 274 - height * 2, 16762738);
					return;
				}
				if (UiPanel.betSide == 0) {
					// In phase 2 the arrows flank the stake line under the chosen box instead of
					// the box itself.
					arrow.drawFrame(graphics, 90 - boxWidth - 7, boxHeight + 182 + (height - 10) / 2, -2147483645, Config.frameCount % 6, 0);
					arrow.drawFrame(graphics, 95, boxHeight + 182 + (height - 10) / 2, 3, Config.frameCount % 6, 0);
					GameUtils.drawOutlinedText(graphics, new StringBuffer().append(UiPanel.offsetY).append("").toString(), 89 - boxWidth / 2, boxHeight + 182, 17, 7949, 16776386);
				}
				else {
					arrow.drawFrame(graphics, boxWidth + 150 + 7, boxHeight + 182 + (height - 10) / 2, 3, Config.frameCount % 6, 0);
					arrow.drawFrame(graphics, 145, boxHeight + 182 + (height - 10) / 2, -2147483645, Config.frameCount % 6, 0);
					GameUtils.drawOutlinedText(graphics, new StringBuffer().append(UiPanel.offsetY).append("").toString(), 151 + boxWidth / 2, boxHeight + 182, 17, 7949, 16776386);
				}
				// The money warning shows for as many draws as animFrame holds, counting down once
				// per draw.
				if (UiPanel.animFrame-- > 0) {
					Actor.player.drawHint(graphics, "金钱不足", 200, 274 - height * 2, 16731991);
					return;
				}
				Actor.player.drawHint(graphics, "左右选择下注金额，0键切换递增的金额，中键开始赌局。", 200, 274 - height * 2, 16762738);
				return;
			}
			case 3: {
				for (int i = 0; i < die1.getFrameSprite(0); ++i) {
					die1.drawFrame(graphics, 61, 160, 0, Config.frameCount % die1.getFrameSprite(0), 0);
					// Offsets of 2 and 4 frames keep the three dice from showing the same frame
					// while rolling.
					die2.drawFrame(graphics, 107, 160, 0, (Config.frameCount + 2) % die1.getFrameSprite(0), 0);
					die3.drawFrame(graphics, 153, 160, 0, (Config.frameCount + 4) % die1.getFrameSprite(0), 0);
				}
				final String side = (UiPanel.betSide == 0) ? "大" : "小";
				Actor.player.drawHint(graphics, new StringBuffer().append("正在进行赌博，下注为").append(side).append("，赌注为").append(UiPanel.offsetY).append("。").toString(), 200, 274 - height * 2, 16762738);
				return;
			}
			case 4: {
				die1.drawFrame(graphics, 61, 160, UiPanel.dice1, 0, 0);
				die2.drawFrame(graphics, 107, 160, UiPanel.dice2, 0, 0);
				die3.drawFrame(graphics, 153, 160, UiPanel.dice3, 0, 0);
				final int total = UiPanel.dice1 + UiPanel.dice2 + UiPanel.dice3;
				final String side = (UiPanel.betSide == 0) ? "大" : "小";
				// isClosing marks a win, and the stake is shown as gained. Otherwise the total is
				// labelled with the opposite side and the stake as lost.
				if (UiPanel.isClosing) {
					GameUtils.drawOutlinedText(graphics, total + "点" + side + ",你赢了", 120, 110, 33, 7949, 16731991);
					Actor.player.drawHint(graphics, new StringBuffer().append("获得金钱").append(UiPanel.offsetY).append("，中键继续下一局。").toString(), 200, 274 - height * 2, 16762738);
					return;
				}
				final String otherSide = (UiPanel.betSide == 0) ? "小" : "大";
				GameUtils.drawOutlinedText(graphics, total + "点" + otherSide + "，你输了", 120, 110, 33, 7949, 16731991);
				Actor.player.drawHint(graphics, new StringBuffer().append("失去金钱").append(UiPanel.offsetY).append("，中键继续下一局。").toString(), 200, 274 - height * 2, 16762738);
				break;
			}
		}
	}
}
