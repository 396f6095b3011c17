package unnamed;
import javax.microedition.lcdui.Graphics;

// Shop and inventory screens: drawing, cursor movement and key handling.
public final class UiPanel {
    private static final int BTN_CONFIRM = 16;

    // Rows: names, descriptions, prices, sale prices.
    public static String[][] itemTable;
    private static String[][] textTable;
    private static String cachedText;
    private static String armorData;
    private static String caption;
    private static int auxValue;

    public static int cursor;
    public static int capacity;
    public static int craftState;

    public static boolean active;
    public static int  selectedIndex;
    public static int  selectedIndex2;
    private static int lastEquipIndex;
    private static String cachedTitle = "";

    public static int attackValue;
    public static int menuState;
    public static int cursorMode;
    public static int agilityValue;
    public static int pendingTarget;
    public static int subState;

    private static boolean canEnter,canExit;

    public static long frameTick;
    private static long endTime;
    private static int  descIndex;
    public static int difficulty;
    public static int progress;
    public static int rangeMin;
    public static int rangeMax;

    public static int levelColumn;

    public static int betAmount;

    public static int betState;

    public static int messageTimer;

    private static int lastSelection = 0;
    private static int hoverIndex;
    private static int clickIndex;
    private static int dragIndex;
    private static int dropIndex;
    public static String hintText="";

    // The bits above the low five select the background colour, the low five bits the frame.
    private static void drawSlot(Graphics g, int dir, int slotIndex, int x, int y) {
        // A value above 4 in the high bits leaves whatever colour was set before. dir outside 0 to
        // 3 fills the background but draws no frame.
        switch (slotIndex >> 5) {
            case 0:
                g.setColor(0);
                break;
            case 1:
                g.setColor(8176422);
                break;
            case 2:
                g.setColor(700654);
                break;
            case 3:
                g.setColor(14919493);
                break;
            case 4:
                g.setColor(14696496);
                break;
        }
        g.fillRect(x + 1, y + 1, 20, 18);
        switch (dir) {
            case 0:
                Stage.menuFrame.paint(g, x, y, slotIndex & 31);
                break;
            case 1:
                Stage.menuFrameB.paint(g, x, y, slotIndex & 31);
                break;
            case 2:
                Stage.menuFrameC.paint(g, x, y, slotIndex & 31);
                break;
            case 3:
                Stage.skillFrame.paint(g, x, y, slotIndex & 31);
                break;
        }
    }

    public static int getRgbChannel(int rgb, int val) {
        if (val >= rangeMin && val <= rangeMax) {
            // Segment val - rangeMin of caption is parsed as a decimal RGB value; a non-numeric
            // segment throws NumberFormatException. For example, "16711935" gives 255, 0 and 255
            // for channels 0, 1 and 2. Out-of-range val or an rgb outside 0 to 2 gives -1.
            int color = Integer.parseInt(
                    splitSegment(val - rangeMin, caption, ";"));
            switch (rgb) {
                case 0:
                    return color >> 16 & 255;
                case 1:
                    return color >> 8 & 255;
                case 2:
                    return color & 255;
            }
        }
        return -1;
    }

    /**
     * Tries fields 6, 7 and 8 in that order and stops at the first match. Only the red channel is
     * compared with group.
     */
    public static boolean matchesColorGroup(int group, long templateId) {
        int r = Actor.player.extractField(6, templateId);
        if (getRgbChannel(0, r) != group) {
            r = Actor.player.extractField(7, templateId);
            if (getRgbChannel(0, r) != group) {
                r = Actor.player.extractField(8, templateId);
                return getRgbChannel(0, r) == group;
            }
        }
        return true;
    }

    private static void drawOptionList(Graphics g, String flagsPacked, int count) {
        // The option count is the number of "/" in the string, so only that many segments are
        // drawn.
        int lines = countOccurrences(flagsPacked, "/");
        int fontH = g.getFont().getHeight();
        int markerH = Stage.gaugeFrame.getRegionHeight(13);
        // The panel is kept at least 5 px above the 320 px bottom and never starts above y = 240.
        // For example, 3 options with font height 12 gives 3*16+10 = 58, and min(240, 257) = 240.
        int panelH = lines * (GameCanvas.fontHeight + 4) + 10;
        int y = Math.min(240, 320 - panelH - 5);
        g.setColor(533268);
        g.fillRect(0, y, 240, panelH);
        g.setColor(2840136);
        g.drawLine(0, y, 240, y);
        g.drawLine(0, y + panelH, 240, y + panelH);
        y += 6;
        for (int i = 0; i < lines; ++i) {
            String option = splitSegment(i, flagsPacked, "/");
            if (attackValue == i) {
                g.setColor(16731991);
                int len = option.length();
                int charW = g.getFont().charWidth('你');
                // Centres the marker against the option text by treating every character as full
                // width, then shifts it 15 px left of the text.
                Stage.gaugeFrame.paint(g, (240 - len * charW) / 2 - 15, y + (fontH - markerH >> 1), 13);
            } else {
                g.setColor(8555132);
            }
            // Anchor 17 is TOP | HCENTER, so the text is centred on x = 120.
            g.drawString(option, 120, y, 17);
            y += GameCanvas.fontHeight + 4;
        }
    }

    public static void drawShop(Graphics g) {
        int fontH = g.getFont().getHeight();

        int btnY = drawBorderedPanel(g, 0, 0, 240, 320, "商店", 120, false);
        Stage.gaugeFrame.paint(g, 170, 27, 73);
        GameUtils.drawPaddedNumber(g, Stage.buttonFrame, 187, 28, Actor.player.wallet[0], 9, false, true);
        btnY += 6;
        g.setColor(2840136);
        g.drawLine(20, btnY, 220, btnY);
        int startY = btnY;
        btnY += 5;

        int cols = itemTable[0].length;
        for (int i = 0; i < cols; i++) {
            // The last column always uses frame 17 from the first frame set instead of its own
            // skill frame.
            if (i == cols - 1) {
                drawSlot(g, 0, 17, 35, btnY);
            }
            else {
                drawSlot(g, 3, i, 35, btnY);
            }
            if (levelColumn == i) {
                GameUtils.drawOutlinedText(g, itemTable[0][i], 62, btnY + 3, 20, 7949, 16738143);
                GameUtils.drawOutlinedText(g, "" + itemTable[2][i], 189, btnY + 3, 24, 7949, 16738143);
                if (betState == 1) {
                    drawNumber(g, 195, btnY + 3 + (fontH - 10) / 2, betAmount);
                }
                Stage.gaugeFrame.paint(g, 25, btnY + 5, 13);
            } else {
                GameUtils.drawOutlinedText(g, itemTable[0][i], 62, btnY + 3, 20, 7949, 8555132);
                GameUtils.drawOutlinedText(g, "" + itemTable[2][i], 189, btnY + 3, 24, 7949, 8555132);
            }
            btnY += 24;
        }
        btnY += 5;
        g.setColor(2840136);
        g.drawLine(20, btnY, 220, btnY);
        int endY = btnY;


        g.setColor(2311738);
        g.drawLine(223, startY, 227, startY);
        g.drawLine(223, endY, 227, endY);
        g.drawLine(225, startY, 225, endY);
        g.setColor(5143917);
        int barH = 7;
        // The scroll position assumes levelColumn runs 0 to 6, with 6 putting the bar at the
        // bottom. For example, startY 50 and endY 230 give 169 px of travel, and levelColumn 3
        // gives barY = 52 + 84 = 136.
        int barY = startY + 2 + ((endY - startY) - (barH + 4)) * levelColumn / 6;
        g.fillRect(224, barY, 3, barH);

        switch (betState) {
            case 0:
                // messageTimer is read before the decrement. A start value of 1 to 7 shows the
                // funds message for that many frames. A value of 8 to 14 shows the success
                // message; when it reaches 7 it jumps to 0, so the funds message is skipped. At 0
                // or below the description shows and the counter keeps falling each frame.
                if (messageTimer-- <= 0) {
                    Actor.player.drawText(g, itemTable[1][levelColumn], 200, 274 - fontH * 2, 16762738);
                    break;
                } else if (messageTimer <= 6) {
                    Actor.player.drawText(g, "金钱不足。", 200, 274 - fontH * 2, 16731991);
                    break;
                } else if (messageTimer <= 13) {
                    Actor.player.drawText(g, "购买成功。", 200, 274 - fontH * 2, 16762738);
                    if (messageTimer == 7)
                        messageTimer = 0;
                    break;
                }
                break;
            case 1:
                // Same timer scheme as state 0, except that 8 to 14 shows the inventory-full
                // message instead of success.
                if (messageTimer-- <= 0) {
                    StringBuffer sbStateMsg = new StringBuffer("购买");
                    sbStateMsg.append(itemTable[0][levelColumn]);
                    sbStateMsg.append(betAmount);
                    sbStateMsg.append("个，费用");
                    // The total cost is the unit price in itemTable[2] times the quantity; a
                    // non-numeric price throws here.
                    sbStateMsg.append(Integer.parseInt(itemTable[2][levelColumn]) * betAmount);
                    sbStateMsg.append("，确定吗？");
                    Actor.player.drawText(g, sbStateMsg.toString(), 200, 274 - fontH * 2, 16762738);
                } else if (messageTimer <= 6) {
                    Actor.player.drawText(g, "金钱不足。", 200, 274 - fontH * 2, 16731991);
                } else if (messageTimer <= 13) {
                    Actor.player.drawText(g, "物品栏已满，购买失败。", 200, 274 - fontH * 2, 16731991);
                    if (messageTimer == 7)
                        messageTimer = 0;
                }
                break;
        }

        drawCornerIcons(g, 4, 5);
    }

    public static void drawItemDetail(Graphics g) {
        drawBorderedPanel(g, 0, 0, 240, 320, "商店", 120, false);
        Stage.gaugeFrame.paint(g, 170, 27, 73);
        GameUtils.drawPaddedNumber(g, Stage.buttonFrame, 187, 28, Actor.player.wallet[0], 9, false, true);

        int fontH = g.getFont().getHeight();
        int itemY = 70;

        drawItemGrid(g, selectedIndex, 150);
        // The sale unit price depends on the item kind (field 2). Kinds 0 and 2 take the third
        // comma field of record pi in cachedText. Kind 1 takes the eighth field in armorData. Kind
        // 3 reads itemTable[3]. Any other kind sells for 0.
        int pi = Actor.player.extractField(0, Actor.player.slots[selectedIndex]);
        switch (Actor.player.extractField(2, Actor.player.slots[selectedIndex])) {
            case 0:
            case 2:
                lastEquipIndex =
                        Integer.parseInt(splitSegment(2, splitSegment(pi, cachedText, ";"), ","));
                break;
            case 1:
                lastEquipIndex =
                        Integer.parseInt(splitSegment(7, splitSegment(pi, armorData, ";"), ","));
                break;
            case 3:
                lastEquipIndex = Integer.parseInt(itemTable[3][pi]);
                break;
            default:
                lastEquipIndex = 0;
                break;
        }
        // An empty slot always sells for 0, which also hides the title and price rows below.
        if (Actor.player.slots[selectedIndex] == 0L) {
            lastEquipIndex = 0;
        }
        if (betState == 0) {
            if (messageTimer-- > 0) {
                Actor.player.drawText(g, "出售成功。", 200, 273 - fontH * 2, 16762738);
            } else {
                drawItemInfo(g, Actor.player.slots[selectedIndex], 274 - fontH * 2);
            }
        } else {
            Actor.player.drawText(g, "出售" + cachedTitle + "，数量为" + betAmount + "，是否确定？", 200, 273 - fontH * 2, 16762738);
        }

        if (betState == 1) {
            // Places the quantity box after the title, counting every title character as one
            // full-width glyph.
            drawNumber(g, 85 + cachedTitle.length() * g
                    .getFont().charWidth('你') + 10, 70 + (g
                    .getFont().getHeight() - 10) / 2, betAmount);
        }
        if (lastEquipIndex != 0) {
            g.setColor(16738143);
            g.drawString(cachedTitle, 85, itemY, 20);
            itemY += (GameCanvas.fontHeight + 13);
            g.setColor(12440774);
            // Total shown is unit price times quantity, e.g. 12 each times 5 = 60.
            g.drawString("售价：" + (lastEquipIndex * betAmount), 85, itemY, 20);
        }
        drawCornerIcons(g, 4, 5);
    }

    // Draws num digit by digit between two bracket frames.
    private static void drawNumber(Graphics g, int x, int y, int num) {
        x += Stage.gaugeFrame.getRegionWidth(13);
        // The opening bracket is region 13 with the sign bit set; the closing one below is plain
        // region 13.
        Stage.gaugeFrame.paint(g, x, y, -2147483635);
        x++;
        int sum = 1;
        int temp = num;
        // sum becomes the highest power of ten not above num. For 305, sum = 100, and the digits
        // 3, 0, 5 are drawn from the left.
        while (temp / 10 != 0) {
            sum *= 10;
            temp /= 10;
        }
        while (sum / 10 != 0) {
            int shang = num / sum;
            drawDigit(g, x, y + 1, 0, shang);
            // Each digit's width comes from buttonFrame region digit + 9.
            x += Stage.buttonFrame
                    .getRegionWidth(shang + 9);
            num -= shang * sum;
            sum /= 10;
        }
        drawDigit(g, x, y + 1, 0, num);
        x += Stage.buttonFrame.getRegionWidth(num + 9) + 1;
        Stage.gaugeFrame.paint(g, x, y, 13);
    }

    public static void collectItem() {
        // The reserve is added to stock but not cleared, so calling this twice adds it twice.
        Actor.player.stock[pendingTarget] += Actor.player.reserve[pendingTarget];
        Actor.player.recalcTotals(false);
        Actor.player.saveState();
    }

    /**
     * Keys 1 and 2 move one unit between reserve[pendingTarget] and the shared pool stock[3]. Keys
     * 4 and 8 change the target within 0 to 2, first folding the current reserve into stock[3] and
     * saving.
     */
    public static void handleMoveKey(int key) {
        switch (key) {
            case 1:
                if (Actor.player.reserve[pendingTarget] > 0) {
                    Actor.player.stock[3]++;
                    Actor.player.reserve[pendingTarget]--;
                    Actor.player.markDirty();
                }
                break;
            case 2:
                if (Actor.player.stock[3] > 0) {
                    Actor.player.stock[3]--;
                    Actor.player.reserve[pendingTarget]++;
                    Actor.player.markDirty();
                }
                break;
            case 4:
                if (pendingTarget > 0) {
                    Actor.player.stock[3] += Actor.player.reserve[pendingTarget];
                    Actor.player.recalcTotals(false);
                    Actor.player.saveState();
                    pendingTarget--;
                }
                break;
            case 8:
                if (pendingTarget < 2) {
                    Actor.player.stock[3] += Actor.player.reserve[pendingTarget];
                    Actor.player.recalcTotals(false);
                    Actor.player.saveState();
                    pendingTarget++;
                }
                break;
            case BTN_CONFIRM:
                collectItem();
                break;
        }
    }

    public static void handleInput(int key) {
        switch (key) {
            case BTN_CONFIRM:
                confirmAction();
                break;
            default:
                switch (menuState) {
                    case 1:
                        moveCursor(key);
                        break;
                    case 2:
                        if (active) {
                            adjustRow(key, 3);
                        } else {
                            // The number of option rows depends on the item kind: 2 for kinds 0
                            // and 2, 3 for kind 1, 4 for kind 3, and 3 in the second list. Other
                            // kinds leave the row unchanged.
                            int i = Actor.player.extractField(2, Actor.player.slots[selectedIndex]);
                            switch (i) {
                                case 0:
                                case 2:
                                    adjustRow(key, 2);
                                    break;
                                case 1:
                                    adjustRow(key, 3);
                                    break;
                                case 3:
                                    adjustRow(key, 4);
                                    break;
                            }
                        }
                        break;
                    case 3:
                    case 4:
                        int skillLevelCount = Actor.player.extractField(1, Actor.player.slots[selectedIndex]);
                        switch (key) {
                            case 1:
                                // descIndex wraps between 1 and the item count in field 1.
                                if (descIndex > 1) {
                                    descIndex--;
                                } else {
                                    descIndex = skillLevelCount;
                                }
                                break;
                            case 2:
                                if (descIndex < skillLevelCount) {
                                    descIndex++;
                                    break;
                                }
                                descIndex = 1;
                                break;
                        }
                        break;
                }
                break;
        }
    }


    public static void confirmAction() {
        switch (menuState) {
            case 1:
                if (!active) {
                    // Only a non-empty entry opens the option rows: a non-zero count in the grid,
                    // or a non-zero flag in the second list.
                    if (Actor.player.extractField(1, Actor.player.slots[selectedIndex]) != 0) {
                        menuState++;
                    }
                } else if (Actor.player.flags[selectedIndex2] != 0L) {
                    menuState++;
                }
                break;
            case 2:
                if (active) {
                    switch (attackValue) {
                        case 0:
                            if (Actor.player.tryConsume(1, cursor, 1)) {
                                Actor.player.removeAt(selectedIndex2);
                                Actor.player.recalcTotals(false);
                                lastSelection = 14;
                            } else {
                                lastSelection = 7;
                            }
                            menuState = 1;
                            break;
                        case 1:
                            Actor.player.flags[selectedIndex2] = 0L;
                            Actor.player.recalcTotals(false);
                            lastSelection = 21;
                        // Falls through from case 1 on purpose: after clearing the flag, case 1
                        // also returns to state 1 and resets attackValue.
                        case 2:
                            menuState = 1;
                            attackValue = 0;
                            break;
                    }
                    break;
                }
                int i = Actor.player.extractField(2, Actor.player.slots[selectedIndex]);
                switch (i) {
                    case 0:
                    case 2:
                        switch (attackValue) {
                            case 0:
                                menuState = 3;
                                descIndex = 1;
                                break;
                            case 1:
                                menuState = 1;
                                attackValue = 0;
                                break;
                        }
                        break;
                    case 1:
                        switch (attackValue) {
                            case 0:
                                Actor.player.removeItem(selectedIndex);
                                Actor.player.recalcTotals(false);
                                menuState = 1;
                                break;
                            case 1:
                                Actor.player.slots[selectedIndex] = 0L;
                                lastSelection = 21;
                            // Falls through from case 1 as well: the emptied slot also returns to
                            // state 1 with attackValue reset.
                            case 2:
                                menuState = 1;
                                attackValue = 0;
                                break;
                        }
                        break;
                    case 3:
                        int t = Actor.player.extractField(0, Actor.player.slots[selectedIndex]);
                        switch (t) {
                            case 0:
                            case 1:
                            case 2:
                                switch (attackValue) {
                                    case 0:
                                        Actor.player.useSlot(selectedIndex, t);
                                        menuState = 1;
                                        break;
                                    case 1:
                                        menuState = 4;
                                        descIndex = 1;
                                        break;
                                    case 2:
                                        menuState = 1;
                                        attackValue = 0;
                                        break;
                                }
                                break;
                            default:
                                switch (attackValue) {
                                    case 0:
                                        menuState = 4;
                                        descIndex = 1;
                                        break;
                                    case 1:
                                        menuState = 1;
                                        attackValue = 0;
                                        break;
                                }
                                break;
                        }
                        break;
                }
                break;
            case 3:
                int equipSkillId = Actor.player.extractField(0, Actor.player.slots[selectedIndex]);
                Actor.player.setSlot(selectedIndex, equipSkillId, descIndex);
                menuState = 1;
                lastSelection = 28;
                attackValue = 0;
                break;
            case 4:
                int _tid = Actor.player.extractField(0, Actor.player.slots[selectedIndex]);
                Actor.player.setSlotOther(selectedIndex, _tid, descIndex);
                menuState = 1;
                lastSelection = 28;
                attackValue = 0;
                break;
        }
    }


    /**
     * Clamps attackValue to 0 through max - 1 and ignores keys other than 4 and 8.
     */
    private static void adjustRow(int key, int max) {
        switch (key) {
            case 4:
                attackValue--;
                if (attackValue < 0) {
                    attackValue = 0;
                }
                break;
            case 8:
                attackValue++;
                if (attackValue >= max) {
                    attackValue = max - 1;
                    break;
                }
                break;

            default:
                break;
        }
    }

    private static void moveCursor(int key) {
        switch (key) {
            case 1:
                if (!active) {
                    selectedIndex--;
                    // The grid is 42 slots in rows of 7. difficulty records whether the cursor is
                    // in rows 0 to 2 (0) or rows 3 to 5 (3). Crossing between index 20 and 21
                    // flips it. updateState uses it to put the cursor back at 0 or 21.
                    if (selectedIndex == 20) {
                        difficulty = 0;
                    }
                } else if (selectedIndex2 > 0) {
                    selectedIndex2--;
                }
                break;
            case 2:
                if (!active) {
                    if (selectedIndex + 1 < 42)
                        selectedIndex++;
                    if (selectedIndex == 21) {
                        difficulty = 3;
                        break;
                    }
                } else {
                    selectedIndex2++;
                }
                break;
            case 4:
                if (!active) {
                    selectedIndex -= 7;
                    if (selectedIndex / 7 <= 2) {
                        difficulty = 0;
                    }
                } else if (selectedIndex2 > 0) {
                    selectedIndex2--;
                }
                break;
            case 8:
                if (!active) {
                    if (selectedIndex + 7 < 42) {
                        selectedIndex += 7;
                    } else {
                        // Returning here skips the list hand-over check below; the index is simply
                        // left unchanged.
                        return;
                    }
                    if (selectedIndex / 7 == 3) {
                        difficulty = 3;
                    }
                } else {
                    selectedIndex2++;
                }
                break;
        }
        // Moving above slot 0 hands the cursor to the second list at entry 0. Reaching entry 5
        // there hands it back to slot 0, so that list holds entries 0 to 4.
        if (!active) {
            if (selectedIndex < 0) {
                selectedIndex = -1;
                selectedIndex2 = 0;
                active = true;
            }
        } else if (selectedIndex2 == 5) {
            selectedIndex2 = -1;
            selectedIndex = 0;
            active = false;
        }
    }

    public static void applyPurchase(long templateId) {
        switch (betState) {
            case 0:
                // The first confirm on a non-empty slot only opens quantity entry at 1; the second
                // confirm performs the sale.
                if (Actor.player.slots[selectedIndex] != 0L) {
                    betState = 1;
                    betAmount = 1;
                }
                break;
            case 1:
                int i = Actor.player.extractField(2, templateId);
                int pi = Actor.player.extractField(0, templateId);
                switch (i) {
                    case 0:
                    case 2:
                        Actor.player.setSlot(selectedIndex, pi, betAmount);
                        break;
                    case 1:
                        // Kind 1 items are removed whole, regardless of the chosen quantity.
                        Actor.player.slots[selectedIndex] = 0L;
                        break;
                    case 3:
                        Actor.player.setSlotOther(selectedIndex, pi, betAmount);
                        break;
                }
                // The credit uses lastEquipIndex as last computed by drawItemDetail, so the detail
                // screen must have been drawn for the current slot before confirming, or the
                // previous slot's price is paid out.
                Actor.player.wallet[0] += betAmount * lastEquipIndex;
                betState = 0;
                betAmount = 1;
                messageTimer = 7;
                break;
        }
    }


    public static void processKey(int key) {
        // Read before the cursor moves, so the quantity limit and the sale apply to the slot that
        // was selected when the key arrived.
        long templateId = Actor.player.slots[selectedIndex];
        switch (key) {
            case 1:
                switch (betState) {
                    case 1:
                        // The quantity wraps between 1 and the item's count (field 1): below 1
                        // goes to the count, above the count goes back to 1.
                        if (betAmount > 1) {
                            betAmount--;
                        } else {
                            betAmount = Actor.player.extractField(1, templateId);
                        }
                        break;
                }
                break;
            case 2:
                switch (betState) {
                    case 1:
                        if (betAmount < Actor.player.extractField(1, templateId)) {
                            betAmount++;
                        } else {
                            betAmount = 1;
                        }
                        break;
                }
                break;
            case BTN_CONFIRM:
                applyPurchase(templateId);
                break;
        }
        switch (betState) {
            case 0:
                if (key != BTN_CONFIRM && key != 65536) {
                    moveCursor(key);
                    // The shop detail screen never enters the second list. If moveCursor switched
                    // to it, this undoes the switch and parks the cursor on slot 0.
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                        selectedIndex2 = -1;
                        active = false;
                    }
                }
                break;
        }
    }

    /**
     * Each call advances one step. Step 0 moves on only for a kind 1 slot when canEnter is set.
     * Step 1 puts the cursor at the start of the half recorded in difficulty. Step 2 moves on only
     * for a kind 2 slot when canExit is set. Step 3 resets progress.
     */
    public static void updateState() {
        switch (cursorMode) {
            case 0:
                frameTick = Actor.player.slots[selectedIndex];
                clickIndex = selectedIndex;
                if (Actor.player.extractField(2, Actor.player.slots[clickIndex]) == 1 && canEnter) {
                    selectedIndex = -1;
                    agilityValue = 0;
                    cursorMode = 1;
                    break;
                }
                break;
            case 1:
                cursorMode = 2;
                hoverIndex = agilityValue;
                if (difficulty == 0) {
                    selectedIndex = 0;
                    break;
                }
                if (difficulty == 3) {
                    selectedIndex = 21;
                    break;
                }
                break;
            case 2:
                dragIndex = selectedIndex;
                if (Actor.player.extractField(2, Actor.player.slots[dragIndex]) == 2 && canExit) {
                    agilityValue = hoverIndex;
                    cursorMode = 3;
                    dropIndex = Actor.player.extractField(0, Actor.player.slots[dragIndex]);
                    break;
                }
                break;
            case 3:
                progress = 0;
                cursorMode = 4;
                break;
        }
    }
}
