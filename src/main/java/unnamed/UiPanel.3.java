package unnamed;
import javax.microedition.lcdui.Graphics;

// UI panel screens: forge, inlay and attribute allocation, with their small helpers.
public final class UiPanel {

    // === Fields ===
    public static String[][] itemTable;
    private static String[][] cachedRows;
    private static String armorData;
    private static String caption;
    private static int itemCount2;
    public static int cursor;
    private static String itemName;            // Item Name / 道具名称
    private static int[] requiredCounts;
    private static String[] requiredNames;
    private static int equipKind;
    private static int[] slotRanges;
    public static int level;
    public static int craftState;
    public static int forgeLevel;
    public static int selectedIndex;
    private static String craftName;
    public static int cost;
    public static int capacity;
    public static int cursorMode;
    public static int agilityValue;
    public static int critValue;
    public static int animTimer;
    public static StringBuffer messageBuffer;
    public static boolean canCraftSelected;
    private static boolean canEnter;
    private static boolean canExit;
    public static long frameTick;
    private static long endTime;
    private static int frameCounter2;
    private static int scrollX;
    public static int[] attributeValues;
    public static int progress;
    public static int insertsLeft;
    private static int clickIndex;
    private static int dragIndex;
    private static int dropIndex;

    // === Static Initializer ===
    static {
        messageBuffer = new StringBuffer("");
        // requiredCounts and requiredNames hold three materials each. slotRanges holds three
        // start/end pairs.
        requiredCounts = new int[3];
        requiredNames = new String[3];
        slotRanges = new int[6];
        frameCounter2 = 0;
        scrollX = 0;
    }

    // === Methods ===
    public static void drawForge(Graphics graphics) {
        drawBorderedPanel(graphics, 0, 0, 240, 320, "\u94f8\u9020", 120, false);
        drawItemGrid(graphics, selectedIndex, 150);
        Sprites.gaugeFrame.paint(graphics, 170, 27, 73);
        Painter.drawPaddedNumber(graphics, Sprites.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);
        int height = graphics.getFont().getHeight();
        int charWidth = graphics.getFont().charWidth('\u4f60');
        switch (craftState) {
            case 0:
                // The forge-level prompt appears only when the item can be crafted and gold covers
                // cost. Otherwise the fee is shown with an error picked by the gold check.
                if (canCraftSelected) {
                    if (Actor.player.gold[0] < cost) {
                        drawForgeScreen(graphics, false, true, true);
                        Painter.drawOutlinedText(graphics, new StringBuffer().append("\u8d39\u7528\uff1a").append(cost).toString(), 120, 130, 17, 4103, 16777198);
                        Actor.player.drawText(graphics, "\u91d1\u94b1\u4e0d\u591f\u3002", 200, 274 - (height * 2), 16731991);
                        break;
                    } else {
                        graphics.setColor(16731991);
                        graphics.drawString("\u52a0\u5165\u5929\u4e4b\u5370\u7ae0\u6570\u91cf", 120, 90, 17);
                        // The digit count of forgeLevel times the width of one wide character
                        // gives the span the arrows must clear.
                        int length = new StringBuffer().append("").append(forgeLevel).toString().length();
                        // the arrows around the number pulse in and out
                        if (Game.tick % 5 < 3) {
                            // The left arrow uses frame 13 with bit 31 set, the same frame number
                            // as the right arrow.
                            Sprites.gaugeFrame.paint(graphics, (240 - (length * charWidth)) >> 1, 120 + ((height - 10) / 2), -2147483635);
                            Sprites.gaugeFrame.paint(graphics, (240 + (length * charWidth)) >> 1, 120 + ((height - 10) / 2), 13);
                        } else {
                            Sprites.gaugeFrame.paint(graphics, ((240 - (length * charWidth)) - 6) >> 1, 120 + ((height - 10) / 2), -2147483635);
                            Sprites.gaugeFrame.paint(graphics, ((240 + (length * charWidth)) + 6) >> 1, 120 + ((height - 10) / 2), 13);
                        }
                        graphics.setColor(16777215);
                        graphics.drawString(new StringBuffer().append("").append(forgeLevel).toString(), 120, 120, 17);
                        Actor.player.drawText(graphics, "\u52a0\u5165\u5370\u7ae0\u8d8a\u591a\uff0c\u6b66\u5668\u548c\u9632\u5177\u4e0a\u62e5\u6709\u63d2\u69fd\u7684\u51e0\u7387\u8d8a\u9ad8\uff0c\u63d2\u69fd\u7684\u6570\u91cf\u4e5f\u8d8a\u591a\uff0c\u4e00\u7ea7\u88c5\u5907\u6ca1\u6709\u63d2\u69fd\u3002", 200, 274 - (height * 2), 12440774);
                        break;
                    }
                } else {
                    drawForgeScreen(graphics, false, true, true);
                    Painter.drawOutlinedText(graphics, new StringBuffer().append("\u8d39\u7528\uff1a").append(cost).toString(), 120, 130, 17, 4103, 16777198);
                    if (Actor.player.gold[0] < cost) {
                        Actor.player.drawText(graphics, "\u6750\u6599\u4e0d\u8db3\uff0c\u91d1\u94b1\u4e0d\u591f\uff0c\u65e0\u6cd5\u5408\u6210\u3002", 200, 274 - (height * 2), 16731991);
                        break;
                    } else {
                        Actor.player.drawText(graphics, "\u6750\u6599\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5408\u6210\u3002", 200, 274 - (height * 2), 16731991);
                        break;
                    }
                }
            case 1:
                Painter.drawOutlinedText(graphics, new StringBuffer().append("\u8d39\u7528\uff1a").append(cost).toString(), 120, 130, 17, 4103, 16777198);
                drawForgeScreen(graphics, false, true, true);
                break;
            case 2:
                Animation animation = Animation.get(26);
                // progress is taken from the animation's frame sprite. State 3 draws the completed
                // look and the completion message only once this value goes negative.
                progress = animation.getFrameSprite(16);
                drawForgeScreen(graphics, false, false, true);
                // The item check runs in the same frame that starts the animation. If it fails,
                // state 4 shows its error; otherwise state 3 begins next frame.
                if (!Actor.player.checkCount(1, cursor, 1)) {
                    craftState = 4;
                    break;
                } else {
                    craftState++;
                    break;
                }
            case 3:
                if (progress >= 0) {
                    drawForgeScreen(graphics, false, false, false);
                    break;
                } else {
                    drawForgeScreen(graphics, true, false, false);
                    break;
                }
            case 4:
                drawForgeScreen(graphics, false, true, true);
                Actor.player.drawText(graphics, "\u94f8\u9020\u5931\u8d25\uff0c\u7269\u54c1\u680f\u5df2\u6ee1\u3002", 200, 274 - (height * 2), 16731991);
        }
        switch (craftState) {
            case 1:
            case 2:
                // messageBuffer is shared, so it is cleared before the confirmation text is
                // rebuilt each frame.
                messageBuffer.delete(0, messageBuffer.length());
                messageBuffer.append("\u94f8\u9020");
                messageBuffer.append(itemName);
                messageBuffer.append("\uff0c");
                messageBuffer.append("\u9700\u8981");
                for (int i = 0; i < 3; i++) {
                    // Only materials with a positive count are listed. requiredCounts and
                    // requiredNames are parallel arrays of 3 entries.
                    if (requiredCounts[i] > 0) {
                        messageBuffer.append(requiredCounts[i]);
                        messageBuffer.append("\u4e2a");
                        messageBuffer.append(requiredNames[i]);
                        messageBuffer.append("\uff0c");
                    }
                }
                messageBuffer.append("\u662f\u5426\u786e\u5b9a\uff1f");
                Actor.player.drawText(graphics, messageBuffer.toString(), 200, 274 - (height * 2), 12440774);
                break;
            case 3:
                if (progress < 0) {
                    Actor.player.drawText(graphics, "\u94f8\u9020\u5b8c\u6210\u3002", 200, 274 - (height * 2), 12440774);
                    break;
                }
                break;
        }
        // State 3 shows a different left corner icon from every other state.
        if (craftState != 3) {
            drawCornerIcons(graphics, 7, 5);
        } else {
            drawCornerIcons(graphics, 4, 5);
        }
    }

    public static int getRangeSize() {
        for (int i = 0; i < 3; i++) {
            // Each pair in slotRanges is an inclusive start/end, so a pair with end == start - 1
            // has size 0 and is skipped. The first non-empty pair of the three decides the result;
            // if all three are empty the method returns 0.
            int size = (slotRanges[(i * 2) + 1] - slotRanges[i * 2]) + 1;
            if (size != 0) {
                return size;
            }
        }
        return 0;
    }

    private static void drawStateIcon(Graphics graphics, int x, int y, int state) {
        // Channels 0 and 3 share frame 1, and any channel above 3 uses frame 4.
        switch (getRgbChannel(0, state)) {
            case 0:
                Sprites.itemFrame.paint(graphics, x, y, 1);
                return;
            case 1:
                Sprites.itemFrame.paint(graphics, x, y, 2);
                return;
            case 2:
                Sprites.itemFrame.paint(graphics, x, y, 3);
                return;
            case 3:
                Sprites.itemFrame.paint(graphics, x, y, 1);
                return;
            default:
                Sprites.itemFrame.paint(graphics, x, y, 4);
                return;
        }
    }

    public static void drawInlayScreen(Graphics graphics) {
        drawBorderedPanel(graphics, 0, 0, 240, 320, "\u9576\u5d4c", 120, false);
        drawItemGrid(graphics, selectedIndex, 150);
        Sprites.gaugeFrame.paint(graphics, 170, 27, 73);
        Painter.drawPaddedNumber(graphics, Sprites.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);
        int textY = 274 - (graphics.getFont().getHeight() * 2);
        Sprites.itemFrame.paint(graphics, 38, 75, 0);
        for (int slot = 0; slot < 3; slot++) {
            // Sockets past the item's socket count are not drawn. The x step of 24 matches the
            // cursor positions used for agilityValue 0-2.
            if (slot < Actor.player.getSlotValue(5, frameTick)) {
                Actor.player.getSlotValue(slot + 6, frameTick);
                drawStateIcon(graphics, 87 + (slot * 24), 81, Actor.player.getSlotValue(slot + 6, frameTick));
            }
        }
        if (agilityValue == 0) {
            switch (cursorMode) {
                case 1:
                    // In mode 1 the cursor bobs 3 pixels, spending 4 of every 8 ticks in each
                    // position. Modes 2 and 3 hold it still to show the choice is locked.
                    if (Game.tick % 8 < 4) {
                        Sprites.gaugeFrame.paint(graphics, 87, 66, 12);
                        break;
                    } else {
                        Sprites.gaugeFrame.paint(graphics, 87, 63, 12);
                        break;
                    }
                case 2:
                case 3:
                    Sprites.gaugeFrame.paint(graphics, 87, 66, 12);
                    break;
            }
        }
        if (agilityValue == 1) {
            switch (cursorMode) {
                case 1:
                    if (Game.tick % 8 < 4) {
                        Sprites.gaugeFrame.paint(graphics, 111, 66, 12);
                        break;
                    } else {
                        Sprites.gaugeFrame.paint(graphics, 111, 63, 12);
                        break;
                    }
                case 2:
                case 3:
                    Sprites.gaugeFrame.paint(graphics, 111, 66, 12);
                    break;
            }
        }
        if (agilityValue == 2) {
            switch (cursorMode) {
                case 1:
                    if (Game.tick % 8 < 4) {
                        Sprites.gaugeFrame.paint(graphics, 135, 66, 12);
                        break;
                    } else {
                        Sprites.gaugeFrame.paint(graphics, 135, 63, 12);
                        break;
                    }
                case 2:
                case 3:
                    Sprites.gaugeFrame.paint(graphics, 135, 66, 12);
                    break;
            }
        }
        drawCornerIcons(graphics, 8, 5);
        switch (cursorMode) {
            case 0:
                frameTick = Actor.player.itemIds[selectedIndex];
                // Only items whose slot value 2 is 1 can take gems. canEnter tells input handling
                // whether confirming is allowed.
                if (Actor.player.getSlotValue(2, frameTick) == 1) {
                    String strSplitSegment = splitSegment(Actor.player.getSlotValue(0, frameTick), armorData, ";");
                    loadEquipHeader(strSplitSegment);
                    if (level == 1) {
                        canEnter = false;
                        Actor.player.drawText(graphics, "\u8be5\u9053\u5177\u4e0d\u80fd\u9576\u5d4c\u5b9d\u77f3\u3002", 200, textY, 16762738);
                        return;
                    }
                    // Slot value 5 is the number of sockets. The icon loop above draws only that
                    // many, and 0 rejects the item.
                    int slotValue = Actor.player.getSlotValue(5, frameTick);
                    if (slotValue == 0) {
                        canEnter = false;
                        Actor.player.drawText(graphics, "\u8be5\u88c5\u5907\u65e0\u63d2\u69fd\u3002", 200, textY, 16762738);
                        return;
                    } else {
                        canEnter = true;
                        drawItemInfo(graphics, Actor.player.itemIds[selectedIndex], textY);
                        return;
                    }
                }
                Actor.player.drawText(graphics, "\u8be5\u9053\u5177\u4e0d\u80fd\u9576\u5d4c\u5b9d\u77f3\u3002", 200, textY, 16762738);
                return;
            case 1:
                int remaining = insertsLeft;
                // This is a post-decrement, so the branch tests the value before it drops. A
                // positive insertsLeft keeps the "inlaid" message up for that many frames, then
                // the socket-choice hint shows.
                insertsLeft = remaining - 1;
                if (remaining <= 0) {
                    Actor.player.drawText(graphics, "4\uff0c6\u952e\u9009\u62e9\u9576\u5d4c\u5b54\u3002", 200, textY, 12440774);
                    return;
                } else {
                    Actor.player.drawText(graphics, "\u5b9d\u77f3\u5df2\u9576\u5d4c\u3002", 200, textY, 12440774);
                    return;
                }
            case 2:
                if (level == 2) {
                    cost = 500;
                } else {
                    // 2 << (level - 3) doubles the fee per level above 2: level 3 gives 500 * 2 =
                    // 1000 and level 4 gives 2000. Level 2 needs its own branch because Java masks
                    // a shift of -1 to 31, so 2 << -1 is 0 and the fee would be 0.
                    cost = 500 * (2 << (level - 3));
                }
                // endTime is reused here to hold the selected item id.
                endTime = Actor.player.itemIds[selectedIndex];
                if (Actor.player.getSlotValue(2, endTime) == 2) {
                    int gemId = Actor.player.getSlotValue(0, endTime);
                    loadItemLabels(gemId);
                    // Kind 0 accepts every gem whose channel is not 3, and other kinds accept only
                    // channel 3. A channel outside 0-3 draws nothing and leaves canExit unchanged.
                    switch (equipKind) {
                        case 0:
                            switch (getRgbChannel(0, gemId)) {
                                case 3:
                                    Actor.player.drawText(graphics, "\u8be5\u9053\u5177\u975e\u9576\u5d4c\u5b9d\u77f3\u3002", 200, textY, 16762738);
                                    canExit = false;
                                    return;
                                default:
                                    Painter.drawOutlinedText(graphics, new StringBuffer().append("\u8d39\u7528\uff1a").append(cost).toString(), 120, 115, 17, 4103, 16777198);
                                    if (Actor.player.gold[0] >= cost) {
                                        drawItemInfo(graphics, Actor.player.itemIds[selectedIndex], textY);
                                        canExit = true;
                                        return;
                                    }
                                    Actor.player.drawText(graphics, "\u91d1\u94b1\u4e0d\u591f\u3002", 200, textY, 16731991);
                                    canExit = false;
                                    return;
                            }
                        default:
                            switch (getRgbChannel(0, gemId)) {
                                case 0:
                                case 1:
                                case 2:
                                    Actor.player.drawText(graphics, "\u8be5\u9053\u5177\u975e\u9576\u5d4c\u5b9d\u77f3\u3002", 200, textY, 16762738);
                                    canExit = false;
                                    return;
                                case 3:
                                    if (Actor.player.gold[0] >= cost) {
                                        Painter.drawOutlinedText(graphics, new StringBuffer().append("\u8d39\u7528\uff1a").append(cost).toString(), 120, 115, 17, 4103, 16777198);
                                        drawItemInfo(graphics, Actor.player.itemIds[selectedIndex], textY);
                                        canExit = true;
                                        return;
                                    }
                                    Actor.player.drawText(graphics, "\u91d1\u94b1\u4e0d\u591f\u3002", 200, textY, 16731991);
                                    canExit = false;
                                    return;
                                default:
                                    return;
                            }
                    }
                }
                Actor.player.drawText(graphics, "\u8be5\u9053\u5177\u975e\u9576\u5d4c\u5b9d\u77f3\u3002", 200, textY, 16762738);
                canExit = false;
                return;
            case 3:
                Painter.drawOutlinedText(graphics, new StringBuffer().append("\u8d39\u7528\uff1a").append(cost).toString(), 120, 115, 17, 4103, 16777198);
                Actor.player.drawText(graphics, new StringBuffer().append("\u9576\u5d4c").append(craftName).append("\uff0c\u662f\u5426\u786e\u5b9a\uff1f").toString(), 200, textY, 12440774);
                return;
            case 4:
                // progress counts frames. Frames 0-19 fill the bar, and (20 - progress) - 1 runs
                // from 19 down to 0. Frames 20-26 show the completion text, and frame 27 hands
                // control back to socket selection.
                if (progress < 20) {
                    drawProgressBar(graphics, "\u9576\u5d4c\u4e2d\uff1a", 273 - (2 * Fonts.fontHeight), 134, 20, (20 - progress) - 1);
                    // applyCraft must run exactly once, on the last bar frame. frameTick is then
                    // reloaded from clickIndex so the socket icons show the updated item, and the
                    // selection is cleared.
                    if (progress == 19) {
                        Actor.player.applyCraft(dragIndex, dropIndex, clickIndex, agilityValue);
                        frameTick = Actor.player.itemIds[clickIndex];
                        selectedIndex = -1;
                    }
                } else if (progress < 27) {
                    Actor.player.drawText(graphics, "\u9576\u5d4c\u5b8c\u6210\u3002", 200, textY, 12440774);
                } else if (progress == 27) {
                    Actor.player.drawText(graphics, "\u9576\u5d4c\u5b8c\u6210\u3002", 200, textY, 12440774);
                    cursorMode = 1;
                    insertsLeft = 0;
                    // move the cursor to the next empty socket
                    int slot = 0;
                    while (true) {
                        if (slot >= 3) {
                            break;
                        } else if (slot >= Actor.player.getSlotValue(5, frameTick) || Actor.player.getSlotValue(slot + 6, frameTick) != 0 || agilityValue == slot) {
                            slot++;
                        } else {
                            agilityValue = slot;
                            break;
                        }
                    }
                }
                progress++;
                break;
        }
    }

    public static void drawAttributes(Graphics graphics) {
        int height = Fonts.fontHeight;
        // A scanlength of 0 makes drawRGB repeat the same first 206 ints on every one of the 152
        // rows. attributeValues therefore needs at least 206 entries.
        graphics.drawRGB(attributeValues, 0, 206, 17, 51, 206, 152, true);
        graphics.setColor(14, 93, 57);
        graphics.drawRect(15, 50, 209, 153);
        graphics.drawLine(77, 51, 77, 120);
        graphics.drawLine(17, 121, 119, 121);
        graphics.drawLine(78, 74, 222, 74);
        graphics.drawLine(119, 75, 119, 203);
        Sprites.gaugeFrame.paint(graphics, 15, 50, 83);
        Sprites.gaugeFrame.paint(graphics, 15, 204, 1073741907);
        Sprites.gaugeFrame.paint(graphics, 223, 51, 83);
        Sprites.gaugeFrame.paint(graphics, 223, 204, 1073741907);
        Sprites.hudFrameB.paint(graphics, 77, 51, -2147483638);
        Painter.drawOutlinedText(graphics, new StringBuffer().append("\u5c5e\u6027\u70b9: ").append(Actor.player.state[3]).toString(), 216, 51 + ((23 - height) / 2), 24, 6883840, 16759156);
        Painter.drawOutlinedText(graphics, "\u7b49\u7ea7", 98, 75 + ((23 - height) / 2), 17, 1589555, 3014613);
        Painter.drawOutlinedText(graphics, new StringBuffer().append("").append(Actor.player.playerLevel).toString(), 98, 75 + ((22 + height) / 2), 17, 1589555, 3014613);
        int rowY = 78;
        int length = 0;
        int row = 0;
        // Seven stat rows, 18 pixels apart, run from y 78 to 186.
        while (row < 7) {
            Sprites.gaugeFrame.paint(graphics, 122, rowY, 82);
            Sprites.gaugeFrame.paint(graphics, 221, rowY, -2147483566);
            graphics.setColor(5, 66, 53);
            graphics.fillRect(127, rowY, 89, 15);
            Sprites.gaugeFrame.paint(graphics, 128, rowY + 1, row + 52);
            if (row == 0) {
                int currentLength = new StringBuffer().append("").append(Actor.player.scratch).toString().length();
                Painter.drawPaddedNumber(graphics, Sprites.buttonFrame, 128 + 32, rowY + ((Sprites.gaugeFrame.getRegionHeight(0) - Sprites.gaugeFrame.getRegionHeight(19)) / 2), Actor.player.scratch, 9, false, true);
                // Rows 0 and 1 draw two numbers joined by glyph -1, at 5 pixels per digit. For
                // example, with scratch = 120 the separator and second number start at 160 + (3 +
                // 1) * 5 + 1 = 181.
                drawNumber(graphics, -1, 128 + 32 + ((currentLength + 1) * 5) + 1, rowY + ((Sprites.gaugeFrame.getRegionHeight(0) - Sprites.gaugeFrame.getRegionHeight(19)) / 2), 0);
                Painter.drawPaddedNumber(graphics, Sprites.buttonFrame, 128 + 32 + ((currentLength + 1) * 5) + 1, rowY + ((Sprites.gaugeFrame.getRegionHeight(0) - Sprites.gaugeFrame.getRegionHeight(19)) / 2), Actor.player.statValues[row], 9, false, true);
                // length counts both numbers plus the separator, so the bonus marker lands after
                // them. With 120 and 150, length = 4 + 3 = 7 and the marker x = 160 + 35 + 2 =
                // 197.
                length = (currentLength + 1) + new StringBuffer().append("").append(Actor.player.statValues[row]).toString().length();
            } else if (row == 1) {
                int currentLength = new StringBuffer().append("").append(((Hero) Actor.player).prevAnim).toString().length();
                Painter.drawPaddedNumber(graphics, Sprites.buttonFrame, 128 + 32, rowY + ((Sprites.gaugeFrame.getRegionHeight(0) - Sprites.gaugeFrame.getRegionHeight(19)) / 2), ((Hero) Actor.player).prevAnim, 9, false, true);
                drawNumber(graphics, -1, 128 + 32 + ((currentLength + 1) * 5) + 1, rowY + ((Sprites.gaugeFrame.getRegionHeight(0) - Sprites.gaugeFrame.getRegionHeight(19)) / 2), 0);
                Painter.drawPaddedNumber(graphics, Sprites.buttonFrame, 128 + 32 + ((currentLength + 1) * 5) + 1, rowY + ((Sprites.gaugeFrame.getRegionHeight(0) - Sprites.gaugeFrame.getRegionHeight(19)) / 2), Actor.player.statValues[row], 9, false, true);
                length = (currentLength + 1) + new StringBuffer().append("").append(Actor.player.statValues[row]).toString().length();
            } else {
                length = new StringBuffer().append("").append(Actor.player.statValues[row]).toString().length();
                Painter.drawPaddedNumber(graphics, Sprites.buttonFrame, 128 + 32, rowY + ((Sprites.gaugeFrame.getRegionHeight(0) - Sprites.gaugeFrame.getRegionHeight(19)) / 2), Actor.player.statValues[row], 9, false, true);
            }
            // The marker and its number appear only when the row's lowerBound is positive. They
            // use the gaugeFrame digit set 19 rather than buttonFrame.
            if (Actor.player.lowerBound[row] > 0) {
                if (row == 0 || row == 1) {
                    Sprites.gaugeFrame.paint(graphics, 128 + 32 + (length * 5) + 2, rowY + ((Sprites.gaugeFrame.getRegionHeight(0) - Sprites.gaugeFrame.getRegionHeight(19)) / 2), 80);
                    Painter.drawPaddedNumber(graphics, Sprites.gaugeFrame, 137 + 32 + (length * 5) + 2, rowY + ((Sprites.gaugeFrame.getRegionHeight(0) - Sprites.gaugeFrame.getRegionHeight(19)) / 2), Actor.player.lowerBound[row], 19, false, true);
                } else {
                    Sprites.gaugeFrame.paint(graphics, 128 + 32 + (length * 5) + 2, rowY + ((Sprites.gaugeFrame.getRegionHeight(0) - Sprites.gaugeFrame.getRegionHeight(19)) / 2), 80);
                    Painter.drawPaddedNumber(graphics, Sprites.gaugeFrame, 137 + 32 + (length * 5) + 2, rowY + ((Sprites.gaugeFrame.getRegionHeight(0) - Sprites.gaugeFrame.getRegionHeight(19)) / 2), Actor.player.lowerBound[row], 19, false, true);
                }
            }
            row++;
            rowY += 18;
        }
        int y = 128;
        int index = 0;
        int[] selectedIcons = {3, 51, 50};
        // Three attributes, 25 pixels apart. The one at critValue is animated, gets its
        // highlighted icon from selectedIcons and shows its description.
        while (index < 3) {
            Sprites.gaugeFrame.paint(graphics, 28, y, 81);
            Sprites.gaugeFrame.paint(graphics, 62, y, -2147483567);
            graphics.setColor(22, 51, 34);
            graphics.drawRect(62, y + 3, 54, 12);
            graphics.setColor(17, 0, 7);
            graphics.fillRect(62, y + 4, 54, 11);
            Painter.drawPaddedNumber(graphics, Sprites.buttonFrame, 77, y + 6, Actor.player.state[index], 9, false, true);
            if (index == critValue) {
                Animation.get(77).drawFrame(graphics, 28, y + 4, -2147483645, Game.tick % 6, 0);
                Animation.get(77).drawFrame(graphics, 62, y + 4, 3, Game.tick % 6, 0);
                Sprites.gaugeFrame.paint(graphics, 28 + 4, y + 3, selectedIcons[index]);
                Actor.player.drawText(graphics, attributeDescriptions[index], 200, 274 - (height * 2), 16762738);
            } else {
                Sprites.gaugeFrame.paint(graphics, 28 + 4, y + 3, index);
            }
            // The bonus is shown only for the selected attribute. It is placed after the value at
            // 6 pixels per digit, and the number follows the 9-pixel-wide marker.
            if (index == critValue && Actor.player.bonusPoints[critValue] > 0) {
                int valueLength = new StringBuffer().append("").append(Actor.player.state[index]).toString().length();
                Sprites.gaugeFrame.paint(graphics, 77 + (valueLength * 6), y + 6, 80);
                Painter.drawPaddedNumber(graphics, Sprites.gaugeFrame, (77 + (valueLength * 6)) + 9, y + 6, Actor.player.bonusPoints[critValue], 19, false, true);
            }
            index++;
            y += 25;
        }
        graphics.setClip(46, 300 - height, 148, height + 10);
        graphics.setColor(15, 128, 88);
        // scrolling hint text restarts from the right edge on the first frame
        if (frameCounter2 == 0) {
            scrollX = 194;
        } else {
            scrollX -= 3;
        }
        scrollX = drawScrollingText(graphics, "4\uff0c6\u952e\u63a7\u5236\u52a0\u70b9\uff0c\u4e2d\u952e\u786e\u5b9a\u52a0\u70b9\u3002", scrollX, 305, 20);
        // Restores the full-screen clip so later drawing is not confined to the hint strip.
        graphics.setClip(0, 0, 240, 320);
        frameCounter2++;
    }

}
