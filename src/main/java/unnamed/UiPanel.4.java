package unnamed;
import javax.microedition.lcdui.Graphics;

public final class UiPanel {
    public static String[][] itemTable;
    private static String[][] cachedRows;
    private static String cachedText;
    private static String equipNames;
    private static int itemCount2;
    private static String itemName;
    private static int equipKind;
    public static int level;
    public static boolean active;
    public static int selectedIndex;
    public static int selectedIndex2;
    private static long lastTick;
    private static String cachedTitle = "";
    public static int attackValue;
    public static int capacity;
    public static int animTimer;
    public static int[] slotItems;
    private static String cachedDescription;
    private static int frameCounter2 = 0;
    private static int scrollX = 0;
    private static int descIndex;
    public static int difficulty;
    private static final String[] qualityNames = {"残缺", "粗糙", "普通", "精良", "完美"};
    private static int lastSelection = 0;

    /**
     * Draws the inventory and equipment screen and its messages.
     *
     * @param g graphics context used for drawing
     */
    public static void paint(Graphics g) {
        Assets.gaugeFrame.paintSprite(g, 170, 27, 73);
        NumberRenderer.drawPaddedNumber(g, Assets.buttonFrame, 187, 28, Game.player.counts[0], 9, false, true);
        int y1 = 50;
        int fontHeight = Screen.fontHeight;
        drawItemGrid(g, selectedIndex, 173);
        //装备UI动画
        Animation anim;
        short count1 = (anim = Animation.get(0)).getFrameSprite(1);
        short count32 = anim.getFrameSprite(32);
        // Plays sequence 1 five times, then sequence 32 once, and repeats. For example, with
        // count1 = 4 and count32 = 6 the cycle is 26 frames: counter values 0–19 show sequence 1
        // and 20–25 show sequence 32. Each frame index is the counter modulo its own sequence
        // length.
        if ((frameCounter2 % (count1 * 5 + count32)) < count1 * 5) {
            for (int k = 0; k < count1; k++) {
                if ((frameCounter2 % count1) == k) {
                    anim.drawFrame(g, 67, 145, 1, k, 0);
                }
            }
        } else {
            for (int k = 0; k < count32; k++) {
                if ((frameCounter2 % count32) == k) {
                    anim.drawFrame(g, 67, 145, 32, k, 0);
                }
            }
        }

        //装备槽
        int slotX = 58;
        int slotY = 55;
        // Slots form two columns. Slot 0 is at (58,55), then X moves left 36 and Y steps 27, so
        // slots 1 and 2 sit at (22,82) and (22,115). After slot 2 the position jumps to (91,83)
        // without adding the step, so slots 3 and 4 sit at (91,83) and (91,116).
        for (int slot = 0; slot < Game.player.equipped.length; slot++) {
            int itemId = Game.player.fieldOf(0, Game.player.equipped[slot]);
            int rowGap = (slot == 0) ? 27 : 33;
            int spare = 0;
            Assets.menuFrame.paintSprite(g, slotX - 1, slotY - 1, 0);
            g.setColor(4618);
            g.fillRect(slotX, slotY, 20, 18);
            // Field 1 being nonzero marks the slot as filled, which is the same test the grid uses
            // for an occupied cell.
            if (Game.player.fieldOf(1, Game.player.equipped[slot]) != 0) {
                drawSlot(g, 1, getEquipStat(1, itemId), slotX - 1, slotY - 1);
            }
            if (slot == selectedIndex2) {
                drawFocusBox(g, slotX - 1, slotY - 1, 21, 19);
            }
            if (slot == 0) {
                if (Game.player.fieldOf(6, Game.player.equipped[0]) != 0) {
                    drawStateIcon(g, slotX + 23, 50, Game.player.fieldOf(6, Game.player.equipped[0]));
                }
                if (Game.player.fieldOf(7, Game.player.equipped[0]) != 0) {
                    drawStateIcon(g, slotX + 23, 58, Game.player.fieldOf(7, Game.player.equipped[0]));
                }
                if (Game.player.fieldOf(8, Game.player.equipped[0]) != 0) {
                    drawStateIcon(g, slotX + 23, 66, Game.player.fieldOf(8, Game.player.equipped[0]));
                }
                slotX -= 36;
            } else {
                if (Game.player.fieldOf(6, Game.player.equipped[slot]) != 0) {
                    drawStateIcon(g, slotX + 23, slotY - 5, Game.player.fieldOf(6, Game.player.equipped[slot]));
                }
                if (Game.player.fieldOf(7, Game.player.equipped[slot]) != 0) {
                    drawStateIcon(g, slotX + 23, slotY + 3, Game.player.fieldOf(7, Game.player.equipped[slot]));
                }
                if (Game.player.fieldOf(8, Game.player.equipped[slot]) != 0) {
                    drawStateIcon(g, slotX + 23, slotY + 11, Game.player.fieldOf(8, Game.player.equipped[slot]));
                }
                if (slot == 2) {
                    slotX = 91;
                    slotY = 83;
                    continue;
                }
            }
            slotY += rowGap;
        }
        //人物属性
        int zeroIndex = 0;
        g.setColor(73, 146, 122);
        g.drawLine(128, 50, 233, 50);
        g.drawLine(128, 166, 233, 166);
        g.setColor(12, 48, 32);
        g.drawLine(128, 51, 233, 51);
        g.drawLine(128, 164, 233, 164);
        g.drawLine(128, 165, 233, 165);
        // This moves y1 to 53, the rowTop of stat row 0, so the deltas drawn in case 2 line up
        // with the stat rows at the same 16 px step.
        y1 += 3;
        int rowTop = 53;
        int row = 0;
        while (row < 7) {
            Assets.gaugeFrame.paintSprite(g, 128, rowTop, 82);
            // This is frame 82 with the sign bit added (Integer.MIN_VALUE + 82), the same frame as
            // the left edge.
            Assets.gaugeFrame.paintSprite(g, 234, rowTop, -2147483566);
            g.setColor(12, 48, 32);
            g.drawLine(128, rowTop - 1, 233, rowTop - 1);
            g.setColor(5, 66, 53);
            g.fillRect(133, rowTop, 96, 15);
            // Each of the 7 rows uses its own label frame, 52 to 58.
            Assets.gaugeFrame.paintSprite(g, 134, rowTop + 1, row + 52);
            if (row == 0) {
                String valueText = "" + Game.player.scratch;
                int valueLength = valueText.length();
                // Centres the digit strip vertically in the row: (height of frame 0 - height of
                // frame 19) / 2.
                NumberRenderer.drawPaddedNumber(g, Assets.buttonFrame, 166, rowTop + (Assets.gaugeFrame.frameHeight(0) - Assets.gaugeFrame.frameHeight(19)) / 2, Game.player.scratch, 9, false, true);
                // The second number starts after the first one plus one character, at 5 px per
                // character. For a value of 123 that is 166 + 4*5 + 1 = 187.
                drawNumber(g, -1, 166 + (valueLength + 1) * 5 + 1, rowTop + (Assets.gaugeFrame.frameHeight(0) - Assets.gaugeFrame.frameHeight(19)) / 2, 0);
                NumberRenderer.drawPaddedNumber(g, Assets.buttonFrame, 166 + (valueLength + 1) * 5 + 1, rowTop + (Assets.gaugeFrame.frameHeight(0) - Assets.gaugeFrame.frameHeight(19)) / 2, Game.player.extraValues[row], 9, false, true);
            } else if (row == 1) {
                String valueText = "" + ((Unit2) Game.player).prevAnim;
                int valueLength = valueText.length();
                NumberRenderer.drawPaddedNumber(g, Assets.buttonFrame, 166, rowTop + (Assets.gaugeFrame.frameHeight(0) - Assets.gaugeFrame.frameHeight(19)) / 2, ((Unit2) Game.player).prevAnim, 9, false, true);
                drawNumber(g, -1, 166 + (valueLength + 1) * 5 + 1, rowTop + (Assets.gaugeFrame.frameHeight(0) - Assets.gaugeFrame.frameHeight(19)) / 2, 0);
                NumberRenderer.drawPaddedNumber(g, Assets.buttonFrame, 166 + (valueLength + 1) * 5 + 1, rowTop + (Assets.gaugeFrame.frameHeight(0) - Assets.gaugeFrame.frameHeight(19)) / 2, Game.player.extraValues[row], 9, false, true);
            } else {
                NumberRenderer.drawPaddedNumber(g, Assets.buttonFrame, 166, rowTop + (Assets.gaugeFrame.frameHeight(0) - Assets.gaugeFrame.frameHeight(19)) / 2, Game.player.extraValues[row], 9, false, true);
            }
            rowTop += 16;
            row++;
        }
        if (capacity == 0) {
            g.setClip(46, 305 - fontHeight, 148, fontHeight);
            g.setColor(51, 93, 79);
            // On the first frame the text starts at X 194, the right edge of the clip (46 + 148),
            // then moves 3 px left per frame.
            if (frameCounter2 == 0) {
                scrollX = 194;
            } else {
                scrollX -= 3;
            }
            scrollX = drawScrollingText(g, "4，6键选择，中键确定。", scrollX, 305, 20);
        }
        frameCounter2++;
        int y2;
        switch (capacity) {
            case 1:
                // lastSelection is a frame countdown whose band picks the message: above 21 item
                // discarded, 14–21 equipment discarded, 7–13 unequipped, 1–6 inventory full, and
                // zero or below shows item info. The first test reads the value before the
                // decrement and the rest read it after. Each band resets to 0 at its lower edge so
                // it never runs into the next message. For example, starting at 28 shows "物品已丢弃。"
                // for 7 frames.
                if ((lastSelection--) > 21) {
                    Game.player.drawText(g, "物品已丢弃。", 200, 245, 16762738);
                    if (lastSelection == 21) {
                        lastSelection = 0;
                    }
                } else if (lastSelection > 13) {
                    Game.player.drawText(g, "装备已丢弃。", 200, 245, 16762738);
                    if (lastSelection == 14) {
                        lastSelection = 0;
                    }
                } else if (lastSelection > 6) {
                    Game.player.drawText(g, "装备已卸下", 200, 245, 16762738);
                    if (lastSelection == 7) {
                        lastSelection = 0;
                    }
                } else if (lastSelection > 0) {
                    Game.player.drawText(g, "物品栏已满，无法卸载。", 200, 245, 16731991);
                } else if (active) {
                    //装备信息
                    drawItemInfo(g, Game.player.equipped[selectedIndex2], 245);
                } else {
                    //物品信息
                    drawItemInfo(g, Game.player.inventory[selectedIndex], 245);
                }
                break;
            case 2:
                //选择槽
                if (!active) {
                    // Field 2 is the category. Categories 0 and 2 can only be discarded, 1 can be
                    // equipped, and 3 can be used only when field 0 is 0, 1 or 2.
                    switch (Game.player.fieldOf(2, Game.player.inventory[selectedIndex])) {
                        case 0:
                        case 2:
                            drawOptionList(g, "丢弃/取消/", 240);
                            break;
                        case 1://装备
                            drawOptionList(g, "装备/丢弃/取消/", 240);
                            break;
                        case 3:
                            if (((y2 = Game.player.fieldOf(0, Game.player.inventory[selectedIndex])) == 0) || (y2 == 1) || (y2 == 2)) {
                                drawOptionList(g, "使用/丢弃/取消/", 240);
                            } else {
                                drawOptionList(g, "丢弃/取消/", 240);
                            }
                            break;

                    }
                } else {
                    drawOptionList(g, "卸下/丢弃/取消/", 240);
                }
                // This runs on every paint while the option list is open. The deltas drawn below
                // are read straight after these calls.
                if (active) {
                    Game.player.unequip(selectedIndex2);
                } else if (Game.player.fieldOf(2, Game.player.inventory[selectedIndex]) == 1) {
                    Game.player.useItem(Game.player.inventory[selectedIndex]);
                }
                // Stat changes are shown only for an equipped slot or an inventory item of
                // category 1.
                if (!active && (Game.player.fieldOf(2, Game.player.inventory[selectedIndex]) != 1)) {
                    break;
                }
                //属性变化
                row = 0;
                while (row < Game.player.statDeltas.length) {
                    if (Game.player.statDeltas[row] > 0) {
                        int textWidth;
                        if (row == 0) {
                            // Rows 0 and 1 show two numbers and a separator, hence the extra
                            // character. The marker goes 2 px past the text at 5 px per character,
                            // and the delta goes 10 px past the marker.
                            textWidth = (("" + Game.player.scratch) + Game.player.extraValues[row]).length() + 1;
                        } else if (row == 1) {
                            textWidth = (("" + ((Unit2) Game.player).prevAnim) + Game.player.extraValues[row]).length() + 1;
                        } else {
                            textWidth = ("" + Game.player.extraValues[row]).length();
                        }

                        Assets.gaugeFrame.paintSprite(g, 166 + textWidth * 5 + 2, y1 + (Assets.gaugeFrame.frameHeight(0) - Assets.gaugeFrame.frameHeight(19)) / 2, 17);
                        NumberRenderer.drawPaddedNumber(g, Assets.gaugeFrame, 166 + textWidth * 5 + 2 + 10, y1 + (Assets.gaugeFrame.frameHeight(0) - Assets.gaugeFrame.frameHeight(19)) / 2, Game.player.statDeltas[row], 19, false, true);
                    } else if (Game.player.statDeltas[row] < 0) {
                        int textWidth;
                        if (row == 0) {
                            textWidth = (("" + Game.player.scratch) + Game.player.extraValues[row]).length() + 1;
                        } else if (row == 1) {
                            textWidth = (("" + ((Unit2) Game.player).prevAnim) + Game.player.extraValues[row]).length() + 1;
                        } else {
                            textWidth = ("" + Game.player.extraValues[row]).length();
                        }

                        Assets.gaugeFrame.paintSprite(g, 166 + textWidth * 5 + 2, y1 + (Assets.gaugeFrame.frameHeight(0) - Assets.gaugeFrame.frameHeight(19)) / 2, 18);
                        // The delta is negated so the renderer gets its magnitude. Sprite 18
                        // rather than 17 marks it as a loss.
                        NumberRenderer.drawPaddedNumber(g, Assets.gaugeFrame, 166 + textWidth * 5 + 2 + 10, y1 + (Assets.gaugeFrame.frameHeight(0) - Assets.gaugeFrame.frameHeight(19)) / 2, -Game.player.statDeltas[row], 19, false, true);
                    }
                    y1 += 16;
                    row++;
                }
                break;
            case 3:
            case 4:
                g.setColor(533268);
                g.fillRect(0, 240, 240, 51);
                g.setColor(2840136);
                g.drawLine(0, 240, 240, 240);
                g.drawLine(0, 291, 240, 291);
                // This is frame 13 (drawn on the next line) with the sign bit added.
                Assets.gaugeFrame.paintSprite(g, 113, 251, -2147483635);
                Assets.gaugeFrame.paintSprite(g, 127, 251, 13);
                g.setColor(16777215);
                // descIndex is shown here as the chosen discard count.
                String desc = "" + descIndex;
                g.drawString(desc, 120, 251 + (10 - fontHeight) / 2, 17);
                g.drawString("选择丢弃数量", 120, 271, 17);
        }
    }

    /**
     * Scrolls text horizontally across the screen, repeating as needed.
     *
     * @param g      graphics context
     * @param text   text to draw
     * @param x      starting x position
     * @param y      y position
     * @param anchor anchor flags
     * @return next scroll offset
     */
    private static int drawScrollingText(Graphics g, String text, int x, int y, int anchor) {
        // Width treats every character as wide as a full-width CJK glyph, so mixed text is
        // over-measured rather than clipped.
        int width = text.length();
        width *= g.getFont().charWidth('你');
        // Enough copies, spaced width + 20 apart, to span 240 px, and never fewer than 2, so a
        // second copy is in place when the first scrolls off. For example, a width of 144 gives
        // 240 / 164 + 1 = 2 copies.
        int copies = Math.max(240 / (width + 20) + 1, 2);
        int copy = 0;
        while (copy < copies) {
            // Anchor 36 is BOTTOM | LEFT, so y = 305 is the text's bottom edge, inside the clip
            // set by the caller. The anchor parameter is not used.
            g.drawString(text, x + copy * (width + 20), y, 36);
            ++copy;
        }
        // Once the first copy's right end passes X 46 (the clip's left edge), X jumps forward by
        // one period so the next copy takes its place without a visible jump.
        if (x + width < 46) {
            x = x + width + 20;
        }
        return x;
    }

    /**
     * Draws the scrollable 7x3 inventory grid.
     *
     * @param g        graphics context
     * @param selected selected slot index
     * @param y        panel top y coordinate
     */
    private static void drawItemGrid(Graphics g, int selected, int y) {
        int startY = y;
        int rowY = y;
        // difficulty is the first visible row of the grid. Cell (r, c) is inventory[r * 7 + c].
        for (int r = difficulty; r < difficulty + 3; r++) {
            int cellX = 43;
            for (int c = 0; c < 7; c++) {
                if (Game.player.fieldOf(1, Game.player.inventory[r * 7 + c]) != 0) {
                    int iconId = Game.player.fieldOf(3, Game.player.inventory[r * 7 + c]);
                    int amount = Game.player.fieldOf(1, Game.player.inventory[r * 7 + c]);
                    // Categories 0, 2 and 3 show a stack amount. Category 1 shows only the icon.
                    switch (Game.player.fieldOf(2, Game.player.inventory[r * 7 + c])) {
                        case 0:
                            drawSlot(g, 0, iconId, cellX, rowY);
                            drawNumber(g, amount, cellX + 22, rowY + 21 - 8, 0);
                            break;
                        case 1:
                            drawSlot(g, 1, iconId, cellX, rowY);
                            break;
                        case 2:
                            drawSlot(g, 2, iconId, cellX, rowY);
                            drawNumber(g, amount, cellX + 22, rowY + 21 - 8, 0);
                            break;
                        case 3:
                            drawSlot(g, 3, iconId, cellX, rowY);
                            drawNumber(g, amount, cellX + 22, rowY + 21 - 8, 0);
                            break;
                    }
                } else {
                    Assets.menuFrame.paintSprite(g, cellX, rowY, 0);
                    g.setColor(4618);
                    g.fillRect(cellX + 1, rowY + 1, 20, 18);
                }
                cellX += 22;
            }
            rowY += 22;
        }
        if (selected != -1) {
            int selRow = selected / 7;
            // The focus row is relative to the scrolled top, so selected must lie in a visible
            // row. For example, selected 23 with difficulty 2 gives row 3, offset 1, so the box is
            // at (87, startY + 22).
            drawFocusBox(g, 43 + selected % 7 * 22, startY + (selRow - difficulty) * 22, 21, 19);
            // The scroll hint is drawn below the grid only at scroll 0, and above it only at
            // scroll 3. It bobs 3 px every 4 ticks.
            if (difficulty == 0) {
                if ((Clock.tick % 8) < 4) {
                    Assets.gaugeFrame.paintSprite(g, 28, rowY - 7, 12);
                } else {
                    Assets.gaugeFrame.paintSprite(g, 28, rowY - 10, 12);
                }
            } else if (difficulty == 3) {
                if ((Clock.tick % 8) < 4) {
                    // This is frame 12 with bit 30 added (1073741824 + 12).
                    Assets.gaugeFrame.paintSprite(g, 28, y + 7, 1073741836);
                } else {
                    Assets.gaugeFrame.paintSprite(g, 28, y + 10, 1073741836);
                }
            }
        }
    }

    /**
     * Returns the name of an item by category and id.
     *
     * @param type item category
     * @param id   item id
     * @return item name
     */
    public static String getItemName(int type, int id) {
        String itemName = "";
        switch (type) {
            case 0:
                // Categories 0 and 2 both take the id-th ";"-separated segment of equipNames. An
                // unknown type returns "".
                itemName = splitSegment(id, equipNames, ";");
                break;
            case 1:
                loadEntry(id);
                // This reads the static field that loadEntry fills in, not the local of the same
                // name.
                itemName = UiPanel.itemName;
                break;
            case 2:
                itemName = splitSegment(id, equipNames, ";");
                break;
            case 3:
                itemName = itemTable[0][id];
                break;
        }
        return itemName;
    }

    /**
     * Finds the text for an item id in the cached rows, falling back to a bucket by id range.
     */
    private static String getLevelTitle(int lvl) {
        int n = 0;
        while (n < cachedRows.length) {
            // Column 0 is parsed on every call, so each cached row must hold a decimal integer
            // there.
            if (Integer.parseInt(cachedRows[n][0]) == lvl) {
                return cachedRows[n][1];
            }
            ++n;
        }
        int level = 0;
        // The fallback buckets are: 28 or below gives 0, 29–60 gives 1, 61–75 gives 2, 76–90 gives
        // 3, and above 90 gives 4.
        if (lvl <= 28) {
            level = 0;
        } else if (lvl <= 60) {
            level = 1;
        } else if (lvl <= 75) {
            level = 2;
        } else if (lvl <= 90) {
            level = 3;
        } else {
            level = 4;
        }
        return craftPurposeTexts[level];
    }

    /**
     * Draws item info
     */
    private static void drawItemInfo(Graphics g, long id, int y) {
        // An id of 0 is an empty slot and draws nothing.
        if (id == 0) {
            return;
        }
        int n = y;
        switch (Game.player.fieldOf(2, id)) {
            case 0: {
                String itemName = splitSegment(Game.player.fieldOf(0, id), equipNames, ";");
                String string = itemName + "，" + getLevelTitle(Game.player.fieldOf(0, id));
                Game.player.drawText(g, string, 200, n, 16762738);
                cachedTitle = itemName;
                // lastTick holds the id of the item whose text is cached. Cases 1 and 2 rebuild
                // their text only when it changes.
                lastTick = id;
                break;
            }
            case 1:
                if (lastTick != id) {
                    // This must run first. The itemName read next in this case is the static field
                    // it fills, since the locals of cases 0 and 2 are scoped to their blocks.
                    loadEntry(Game.player.fieldOf(0, id));
                    StringBuffer sb = new StringBuffer();
                    cachedTitle = itemName;
                    sb.append(itemName).append("，");
                    int n2 = 0;
                    if (matchesColorGroup(0, id)) {
                        sb.append("火");
                        ++n2;
                    }
                    if (matchesColorGroup(1, id)) {
                        sb.append("冰");
                        ++n2;
                    }
                    if (matchesColorGroup(2, id)) {
                        sb.append("雷");
                        ++n2;
                    }
                    // With no element matched, no element label is appended.
                    switch (n2) {
                        case 1:
                            sb.append("属性，");
                            break;
                        case 2:
                            sb.append("双属性，");
                            break;
                        case 3:
                            sb.append("三属性，");
                            break;
                    }
                    if (getExtraCost(Game.player.fieldOf(0, id)) != 0) {
                        // equipKind 0 lists attack and critical. Any other value lists HP and
                        // resistance.
                        if (equipKind == 0) {
                            sb.append("攻+").append(Game.player.statOf(0, id));
                        } else {
                            sb.append("生命+").append(Game.player.statOf(3, id));
                        }
                        sb.append("，");
                    }
                    if (getExtraValue(Game.player.fieldOf(0, id)) != 0) {
                        sb.append("防+").append(Game.player.statOf(1, id)).append("，");
                    }
                    if (getBaseValue(Game.player.fieldOf(0, id)) != 0) {
                        if (equipKind == 0) {
                            sb.append("会心+").append(Game.player.statOf(4, id));
                        } else {
                            sb.append("抗+").append(Game.player.statOf(2, id));
                        }
                        sb.append("，");
                    }
                    sb.append("等级").append(level);
                    n2 = Game.player.fieldOf(5, id);
                    sb.append("，插槽数量").append(n2).append("。");
                    cachedDescription = sb.toString();
                    lastTick = id;
                }
                Game.player.drawText(g, cachedDescription, 200, n, 16762738);
                break;
            case 2: {
                String itemName = splitSegment(Game.player.fieldOf(0, id), equipNames, ";");
                cachedTitle = itemName;
                if (lastTick != id) {
                    StringBuffer sb = new StringBuffer(itemName);
                    sb.append("，");
                    // quality tier is stored in the upper bits of field 3
                    int quality = Game.player.fieldOf(3, id) >> 5;
                    // qualityNames has 5 entries, so field 3 must be below 160. For example, 70 >>
                    // 5 = 2, which gives "普通".
                    sb.append(qualityNames[quality]).append("品质，");
                    // Values 0–2 are elements. Value 3 is a stat bonus whose kind comes from
                    // property 1 and amount from property 2. Any other value appends nothing.
                    switch (gemProperty(0, Game.player.fieldOf(0, id))) {
                        case 0:
                            sb.append("火属性");
                            break;
                        case 1:
                            sb.append("冰属性");
                            break;
                        case 2:
                            sb.append("雷属性");
                            break;
                        case 3: {
                            int bonus = gemProperty(2, Game.player.fieldOf(0, id));
                            switch (gemProperty(1, Game.player.fieldOf(0, id))) {
                                case 1:
                                    sb.append("攻击+");
                                    break;
                                case 2:
                                    sb.append("防御+");
                                    break;
                                case 3:
                                    sb.append("会心一击+");
                                    break;
                            }
                            // The bonus is appended even when property 1 matches none of 1–3.
                            sb.append(bonus);
                            break;
                        }
                    }
                    sb.append("，").append(getLevelTitle(Game.player.fieldOf(0, id)));
                    cachedDescription = sb.toString();
                    lastTick = id;
                }
                Game.player.drawText(g, cachedDescription, 200, n, 16762738);
                break;
            }
            case 3:
                // Row 0 of itemTable holds names and row 1 holds the text shown after them, both
                // indexed by field 0.
                String itemName2 = itemTable[0][Game.player.fieldOf(0, id)];
                cachedTitle = itemName2;
                String strengthText = itemTable[1][Game.player.fieldOf(0, id)];
                lastTick = id;
                Game.player.drawText(g, cachedTitle + "，" + strengthText, 200, n, 16762738);
                break;
        }
    }

}
