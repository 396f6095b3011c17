package unnamed;
import javax.microedition.lcdui.Graphics;

public final class ItemTable {
    public static String[][] itemTable;
    private static String[][] cachedRows;
    private static String cachedText;
    private static String armorData;
    private static String caption;
    private static int itemCount2;
    private static int dataCount;
    public static int itemCount;
    private static int pageSize = 10;
    public static int cursor;
    private static String itemName;
    private static int[] slotIds = new int[3];
    private static int[] requiredCounts = new int[3];
    private static final String[] attributeLabels = new String[]{"抗性", "防御", "生命"};
    public static int level;
    private static int pageSizeX = 10;
    public static int cursorIndex;
    private static long lastTick;
    private static int currentSlot;
    public static int attackValue;
    public static int capacity;
    public static int cursorMode;
    public static int agilityValue;
    public static int dodgeValue;
    public static int menuState2;
    public static int extraValueS;
    public static int animTimer;
    public static int extraValueU;
    public static int confirmMode;
    public static int pageIndex = 0;
    private static int pageCount;
    public static StringBuffer messageBuffer = new StringBuffer("");
    public static int pageCursor = 0;
    private static int pageCount2;
    public static int listedCount;
    private static int craftableCount;
    public static long frameTick;
    public static int[] bannerPixels;
    private static String[] archiveNames = new String[]{"存档一", "存档二", "存档三"};
    public static int rangeMin;
    public static int rangeMax;
    public static int countdown;
    public static int extraS;
    public static int extraT;

    public static void drawTaskList(Graphics graphics) {
        int height = graphics.getFont().getHeight();
        switch (extraS) {
            case 0: 
            case 1: {
                int n2 = GameWorld.gaugeFrame.getHeight(13);
                // extraT 0 highlights the main-task row at y 50. Side row k sits at 98 plus (k -
                // 1) pitches of font height + 20. With height 16, extraT 2 puts the bar at 98 + 36
                // = 134.
                if (extraT == 0) {
                    graphics.drawRGB(bannerPixels, 0, 192, 24, 50, 192, height + 14, true);
                    GameWorld.gaugeFrame.drawFrame(graphics, 26, 57 + (height - n2) / 2, 13);
                } else if (extraT > 0) {
                    graphics.drawRGB(bannerPixels, 0, 192, 24, 98 + (height + 14 + 6) * (extraT - 1), 192, height + 14, true);
                    GameWorld.gaugeFrame.drawFrame(graphics, 26, 105 + (height + 14 + 6) * (extraT - 1) + (height - n2) / 2, 13);
                }
                graphics.setColor(2905672);
                graphics.drawRect(24, 49, 191, height + 14);
                String string2 = "";
                if (Actor.player.hasMainTask()) {
                    if (Actor.player.tasks[0].isKindZero()) {
                        string2 = new StringBuffer().append("(").append(Actor.player.tasks[0].count).append("/").append(Actor.player.tasks[0].rangeMax).append(")").toString();
                    } else if (Actor.player.tasks[0].isKindThree()) {
                        string2 = new StringBuffer().append("(").append(Actor.player.tasks[0].counter).append("/").append(Actor.player.tasks[0].maxCount).append(")").toString();
                    }
                    GameUtils.drawOutlinedText(graphics, new StringBuffer().append(Actor.player.tasks[0].description).append(string2).append("（主线）").toString(), 37, 57, 20, 7949, 16777198);
                    if (Actor.player.tasks[0].done) {
                        GameWorld.hudFrameC.drawFrame(graphics, 14, 57 + (height - n2) / 2, 12);
                    } else {
                        GameWorld.hudFrameC.drawFrame(graphics, 14, 57 + (height - n2) / 2, 13);
                    }
                } else {
                    GameUtils.drawOutlinedText(graphics, "主线任务暂无。", 37, 57, 20, 7949, 16777198);
                }
                int n3 = 1;
                String string3 = "";
                // tasks[0] is the main task. Side tasks run from index 1 up to the first null or
                // the end of the array.
                while (n3 < Actor.player.tasks.length && Actor.player.tasks[n3] != null) {
                    if (Actor.player.tasks[n3].isKindZero()) {
                        string3 = new StringBuffer().append("(").append(Actor.player.tasks[n3].count).append("/").append(Actor.player.tasks[n3].rangeMax).append(")").toString();
                    } else if (Actor.player.tasks[n3].isKindThree()) {
                        string3 = new StringBuffer().append("(").append(Actor.player.tasks[n3].counter).append("/").append(Actor.player.tasks[n3].maxCount).append(")").toString();
                    }
                    GameUtils.drawOutlinedText(graphics, new StringBuffer().append(Actor.player.tasks[n3].description).append(string3).toString(), 37, 105 + (height + 14 + 6) * (n3 - 1), 20, 7949, 16777198);
                    graphics.setColor(2905672);
                    graphics.drawRect(24, 97 + (height + 14 + 6) * (n3 - 1), 191, height + 14);
                    if (Actor.player.tasks[n3].done) {
                        GameWorld.hudFrameC.drawFrame(graphics, 14, 105 + (height + 14 + 6) * (n3 - 1) + (height - n2) / 2, 12);
                    } else {
                        GameWorld.hudFrameC.drawFrame(graphics, 14, 105 + (height + 14 + 6) * (n3 - 1) + (height - n2) / 2, 13);
                    }
                    // The suffix is reset because only kinds zero and three set it, and other
                    // kinds would otherwise reuse the previous row's.
                    string3 = "";
                    ++n3;
                }
                // If n3 is still 1 there are no side tasks, so a placeholder line and a hand-drawn
                // box fill the first row.
                if (n3 == 1) {
                    GameUtils.drawOutlinedText(graphics, "支线任务暂无。", 37, 105, 20, 7949, 16777198);
                    graphics.setColor(2905672);
                    graphics.drawLine(24, 97, 216, 97);
                    graphics.drawLine(24, 97 + 1 + (height + 14), 216, 97 + 1 + (height + 14));
                    graphics.drawLine(24, 97, 24, 97 + 1 + (height + 14));
                    graphics.drawLine(216, 97, 216, 97 + 1 + (height + 14));
                }
                // With no tasks at all, the corner icon is -1 instead of 59.
                if (n3 == 1 && !Actor.player.hasMainTask()) {
                    ItemTable.drawCornerIcons(graphics, -1, 5);
                    break;
                }
                ItemTable.drawCornerIcons(graphics, 59, 5);
                break;
            }
            case 2: {
                // The main task at extraT 0 gets icon -1 in place of 60.
                if (extraT != 0) {
                    ItemTable.drawCornerIcons(graphics, 60, 5);
                } else {
                    ItemTable.drawCornerIcons(graphics, -1, 5);
                }
                graphics.setColor(16769172);
                // The detail views read tasks[extraT], so extraT must point at a present task.
                graphics.drawString(Actor.player.tasks[extraT].description, 30, 80, 68);
                graphics.setColor(16777198);
                ItemTable.drawWrappedText(graphics, Actor.player.tasks[extraT].name, 180, 30, 130, height, 68, true);
                break;
            }
            case 3: {
                ItemTable.drawCornerIcons(graphics, 4, 5);
                graphics.setColor(16769172);
                graphics.drawString(Actor.player.tasks[extraT].description, 30, 80, 68);
                graphics.setColor(16777198);
                ItemTable.drawWrappedText(graphics, Actor.player.tasks[extraT].name, 180, 30, 130, height, 68, true);
                // This mode repeats the detail view and adds the abandon-confirmation prompt above
                // the bottom edge.
                Actor.player.drawText(graphics, "确定要放弃该任务吗？", 200, 274 - height * 2, 16762738);
            }
        }
    }

    public static void drawDialog(Graphics graphics, SaveSlot[] saveSlotArray) {
        switch (menuState2) {
            case 0: 
            case 1: {
                ItemTable.drawOptionList(graphics);
                break;
            }
            case 2: {
                ItemTable.drawArchiveSlots(graphics, saveSlotArray);
                break;
            }
            case 3: {
                // States 3 and 4 draw nothing and only choose the next scene. State 3 also copies
                // extraValueS into animTimer.
                Config.nextScene = 2;
                animTimer = extraValueS;
                break;
            }
            case 4: {
                Config.nextScene = 1;
                break;
            }
            case 5: {
                ItemTable.drawOptionList(graphics);
                ItemTable.drawBottomTextBox(graphics, "是否返回主菜单？", 120, 180, 16762738, 17);
                break;
            }
            case 6: {
                ItemTable.drawOptionList(graphics);
                ItemTable.drawBottomTextBox(graphics, "是否退出游戏？", 120, 180, 16762738, 17);
            }
        }
    }

    private static void drawOptionList(Graphics graphics) {
        int n2 = Config.menuItems.length;
        int n3 = graphics.getFont().getHeight();
        // This centres the items and their 4-pixel gaps in 320 pixels. Four items of height 16
        // start at (320 - 64 - 12) / 2 = 122.
        int n4 = 320 - n2 * n3 - 4 * (n2 - 1) >> 1;
        int n5 = 0;
        int n6 = 0;
        while (n6 < n2) {
            int n7;
            String string2 = Config.menuItems[n6];
            int n8 = dodgeValue == n6 ? 1 : 0;
            // The highlight colour and marker appear only in states 1, 5 and 6, and only on row
            // dodgeValue.
            if ((n8 & ((menuState2 == 1 ? 1 : 0) | (menuState2 == 5 ? 1 : 0) | (menuState2 == 6 ? 1 : 0))) != 0) {
                n7 = 16731991;
                // The marker sits 15 pixels left of the centred text. Its width is measured in
                // full-width character widths across 240 pixels.
                int n9 = 240 - string2.length() * graphics.getFont().charWidth('\u4f60') >> 1;
                GameWorld.gaugeFrame.drawFrame(graphics, n9 - 15, n4 - 5 + (n3 >> 1), 13);
            } else {
                n7 = 8555132;
            }
            GameUtils.drawOutlinedText(graphics, string2, 120, n4, 17, 7949, n7);
            n4 += n3 + 4;
            ++n6;
        }
    }

    public static void drawArchiveSlots(Graphics graphics, SaveSlot[] saveSlotArray) {
        int n2 = GameCanvas.fontHeight;
        // A negative extraValueU draws no highlight bar. The confirmation step indexes the slots
        // by it, so it must be 0 to 2 there.
        if (extraValueU >= 0) {
            graphics.setColor(82, 131, 111);
            // Row pitch is font height plus 20, and the bar starts 5 pixels into its row. With
            // height 16, slot 1 gives y = 79 + 36 + 5 = 120.
            graphics.fillRect(28, 79 + extraValueU * (n2 + 20) + 5, 184, n2 + 10);
        }
        graphics.setColor(2840136);
        graphics.drawLine(28, 79, 212, 79);
        int n3 = 0;
        while (n3 < 3) {
            int n4;
            // sync(0) runs for every slot on every frame, before exists() and the slot's fields
            // are used.
            saveSlotArray[n3].sync(0);
            int n5 = 0;
            if (n3 == extraValueU) {
                n4 = 16731991;
            } else {
                n4 = 8555132;
            }
            if (!saveSlotArray[n3].exists()) {
                GameUtils.drawOutlinedText(graphics, new StringBuffer().append(archiveNames[n3]).append(" … …").toString(), 120, 89 + (n2 + 20) * n3, 17, 7949, n4);
            } else {
                GameUtils.drawOutlinedText(graphics, new StringBuffer().append(archiveNames[n3]).append(saveSlotArray[n3].lives).append("小时").append(saveSlotArray[n3].score).append("分钟").toString(), 120, 89 + (n2 + 20) * n3, 17, 7949, n4);
            }
            graphics.setColor(2840136);
            graphics.drawLine(28, 79 + n2 * (n3 + 1) + 20 * (n3 + 1), 212, 79 + n2 * (n3 + 1) + 20 * (n3 + 1));
            if (n3 == extraValueU) {
                graphics.setColor(16731991);
            } else {
                graphics.setColor(16762738);
            }
            ++n3;
        }
        switch (confirmMode) {
            case 0: {
                return;
            }
            case 1: {
                if (saveSlotArray[extraValueU].exists()) {
                    ItemTable.drawBottomTextBox(graphics, "是否读取存档？", 120, 180, 16762738, 17);
                } else {
                    ItemTable.drawBottomTextBox(graphics, "没有存档信息。", 120, 180, 16762738, 17);
                }
            }
        }
    }

    public static void drawSaveSlots(Graphics graphics, SaveSlot[] saveSlotArray) {
        int n2 = GameCanvas.fontHeight;
        if (extraValueU >= 0) {
            graphics.setColor(82, 131, 111);
            graphics.fillRect(28, 79 + extraValueU * (n2 + 20) + 5, 184, n2 + 10);
        }
        graphics.setColor(2840136);
        graphics.drawLine(28, 79, 212, 79);
        int n3 = 0;
        while (n3 < 3) {
            int n4;
            saveSlotArray[n3].sync(0);
            int n5 = 0;
            if (n3 == extraValueU) {
                n4 = 16731991;
            } else {
                n4 = 8555132;
            }
            if (!saveSlotArray[n3].exists()) {
                GameUtils.drawOutlinedText(graphics, new StringBuffer().append(archiveNames[n3]).append(" … …").toString(), 120, 89 + (n2 + 20) * n3, 17, 7949, n4);
            } else {
                GameUtils.drawOutlinedText(graphics, new StringBuffer().append(archiveNames[n3]).append(saveSlotArray[n3].lives).append("小时").append(saveSlotArray[n3].score).append("分钟").toString(), 120, 89 + (n2 + 20) * n3, 17, 7949, n4);
            }
            graphics.setColor(2840136);
            graphics.drawLine(28, 79 + n2 * (n3 + 1) + 20 * (n3 + 1), 212, 79 + n2 * (n3 + 1) + 20 * (n3 + 1));
            if (n3 == extraValueU) {
                graphics.setColor(16731991);
            } else {
                graphics.setColor(16762738);
            }
            ++n3;
        }
        switch (confirmMode) {
            case 0: {
                // The decrement runs on every frame in this mode, even after the message has
                // stopped showing.
                if (countdown-- <= 0) break;
                ItemTable.drawBottomTextBox(graphics, "保存成功。", 120, 180, 16762738, 17);
                break;
            }
            case 1: {
                if (saveSlotArray[extraValueU].exists()) {
                    ItemTable.drawBottomTextBox(graphics, "是否覆盖存档？", 120, 180, 16762738, 17);
                    break;
                }
                ItemTable.drawBottomTextBox(graphics, "没有存档信息，是否存档？", 120, 180, 16762738, 17);
                break;
            }
            case 2: {
                ItemTable.drawBottomTextBox(graphics, "保存中……", 120, 180, 16762738, 17);
                // The write happens on the frame countdown is found at 0, so a countdown of N
                // shows the saving message for N + 1 frames first. Countdown must be 0 or more on
                // entering this mode, because a negative value never reaches 0 here.
                if (countdown-- != 0) break;
                saveSlotArray[extraValueU].sync(1);
                confirmMode = 0;
                // Countdown 7 then shows the success message in mode 0 for seven frames, counting
                // 7 down to 1.
                countdown = 7;
            }
        }
    }

    public static void drawFocusBox(Graphics graphics, int n2, int n3, int n4, int n5) {
        graphics.setColor(3485241);
        graphics.drawRect(n2, n3, n4, n5);
        // The middle outline blinks. Ticks where blinkTick % 6 is 0 to 3 are bright and 4 or 5 are
        // dim, so it is bright four ticks in six.
        if (Config.blinkTick % 6 <= 3) {
            graphics.setColor(16773285);
        } else {
            graphics.setColor(11116915);
        }
        graphics.drawRect(n2 - 1, n3 - 1, n4 + 2, n5 + 2);
        graphics.setColor(4667982);
        graphics.drawRect(n2 - 2, n3 - 2, n4 + 4, n5 + 4);
    }

    // Returns the n-th field of a delimited string, or null when it is empty or not terminated.
    private static String splitSegment(int n2, String string2, String string3) {
        int n4 = 0;
        int n5 = string2.indexOf(string3, 0);
        int n6 = 0;
        // Field 0 runs from the start of the string. Field n starts just after the n-th separator
        // and must be followed by another, so a last field needs a trailing separator. For "a;b;"
        // field 1 is "b"; for "a;b" it is null.
        while (n6 < n2) {
            n4 = string2.indexOf(string3, n4);
            n5 = string2.indexOf(string3, ++n4);
            ++n6;
        }
        if (n4 == n5) {
            return null;
        }
        if (n5 == -1) {
            return null;
        }
        String string4 = string2.substring(n4, n5);
        return string4;
    }

    private static int firstValidIndex(boolean bl2) {
        int n2 = 0;
        // The scan has no upper bound, so cachedText must hold at least one valid record or this
        // call never returns.
        while (!ItemTable.isRecordValid(n2)) {
            ++n2;
        }
        return n2;
    }

    private static int countValidRecords() {
        int n2 = 0;
        int n3 = 0;
        while (n3 < dataCount) {
            if (ItemTable.isRecordValid(n3)) {
                ++n2;
            }
            ++n3;
        }
        return n2;
    }

    private static int countOccurrences(String string2, String string3) {
        int n2 = 0;
        int n3 = 0;
        while (string2.indexOf(string3, n3) != -1) {
            // Resuming one past the match start counts overlapping matches, so "aaa" holds "aa"
            // twice. An empty pattern matches at every index and the loop never ends.
            n3 = string2.indexOf(string3, n3) + 1;
            ++n2;
        }
        return n2;
    }

    public static void moveUp() {
        if (pageCursor > 0) {
            if (cursor > pageCursor * pageSize) {
                --cursor;
            } else {
                // Leaving a page's first row goes to the last row of the previous page.
                --pageCursor;
                --cursor;
            }
        } else if (cursor > pageCursor * pageSize) {
            --cursor;
        }
    }

    public static void moveDown() {
        // Only on the last page does the end bound apply, and there the cursor stops at itemCount2
        // - 1.
        if (pageCursor < pageCount2 - 1) {
            if (cursor < (pageCursor + 1) * pageSize - 1) {
                ++cursor;
            } else {
                // Stepping past a page's last row lands on the first row of the next page. With 10
                // per page, cursor 9 on page 0 becomes 10 on page 1.
                cursor = (pageCursor + 1) * pageSize;
                ++pageCursor;
            }
        } else if (cursor < itemCount2 - 1) {
            ++cursor;
        }
    }

    public static void pageUp() {
        if (pageCursor > 0) {
            --pageCursor;
            // Subtracting a whole page keeps the cursor on the same row of the previous page. On
            // page 0 nothing moves.
            cursor -= pageSize;
        }
    }

    public static void pageDown() {
        if (pageCursor < pageCount2 - 1) {
            ++pageCursor;
            // The second clause always holds once the first does. On reaching the last page, the
            // cursor is clamped to the last item if a full page jump would overshoot. Example with
            // 25 items: cursor 17 on page 1 moves to 24, and cursor 12 moves to 22.
            if (pageCursor == pageCount2 - 1 && (pageCursor != pageCount2 - 1 || cursor + pageSize >= itemCount2)) {
                cursor = itemCount2 - 1;
            } else {
                cursor += pageSize;
            }
        }
    }

    public static void moveDownAll() {
        // This is the same paging as moveDown on the same cursor and page, but the list ends at
        // listedCount - 1.
        if (pageCursor < pageCount2 - 1) {
            if (cursor < (pageCursor + 1) * pageSize - 1) {
                ++cursor;
            } else {
                cursor = (pageCursor + 1) * pageSize;
                ++pageCursor;
            }
        } else if (cursor < listedCount - 1) {
            ++cursor;
        }
    }

    public static void pageDownAll() {
        if (pageCursor < pageCount2 - 1) {
            ++pageCursor;
            if (pageCursor == pageCount2 - 1 && (pageCursor != pageCount2 - 1 || cursor + pageSize >= listedCount)) {
                cursor = listedCount - 1;
            } else {
                cursor += pageSize;
            }
        }
    }

    public static void moveRight() {
        // The horizontal list pages with cursorIndex and pageIndex and ends at itemCount - 1. The
        // All variants below end at craftableCount - 1.
        if (pageIndex < pageCount - 1) {
            if (cursorIndex < (pageIndex + 1) * pageSizeX - 1) {
                ++cursorIndex;
            } else {
                cursorIndex = (pageIndex + 1) * pageSizeX;
                ++pageIndex;
            }
        } else if (cursorIndex < itemCount - 1) {
            ++cursorIndex;
        }
    }

    public static void moveLeft() {
        if (pageIndex > 0) {
            if (cursorIndex > pageIndex * pageSizeX) {
                --cursorIndex;
            } else {
                --pageIndex;
                --cursorIndex;
            }
        } else if (cursorIndex > pageIndex * pageSizeX) {
            --cursorIndex;
        }
    }

    public static void pageLeft() {
        if (pageIndex > 0) {
            --pageIndex;
            cursorIndex -= pageSizeX;
        }
    }

    public static void pageRight() {
        if (pageIndex < pageCount - 1) {
            ++pageIndex;
            // This is the same last-page clamp as pageDown: jumps that would pass the end stop on
            // the last item.
            if (pageIndex == pageCount - 1 && (pageIndex != pageCount - 1 || cursorIndex + pageSizeX >= itemCount)) {
                cursorIndex = itemCount - 1;
            } else {
                cursorIndex += pageSizeX;
            }
        }
    }

    public static void moveRightAll() {
        if (pageIndex < pageCount - 1) {
            if (cursorIndex < (pageIndex + 1) * pageSizeX - 1) {
                ++cursorIndex;
            } else {
                cursorIndex = (pageIndex + 1) * pageSizeX;
                ++pageIndex;
            }
        } else if (cursorIndex < craftableCount - 1) {
            ++cursorIndex;
        }
    }

    public static void pageRightAll() {
        if (pageIndex < pageCount - 1) {
            ++pageIndex;
            if (pageIndex == pageCount - 1 && (pageIndex != pageCount - 1 || cursorIndex + pageSizeX >= craftableCount)) {
                cursorIndex = craftableCount - 1;
            } else {
                cursorIndex += pageSizeX;
            }
        }
    }

    // A record is valid when bits 8-15 of its first comma-separated field are non-zero.
    private static boolean isRecordValid(int n2) {
        String string2 = ItemTable.splitSegment(n2, cachedText, ";");
        if (string2 != null) {
            String string3 = ItemTable.splitSegment(0, string2, ",");
            // A record with no comma after its first field makes the inner split return null, and
            // parseInt then throws NumberFormatException instead of the record counting as
            // invalid.
            int n3 = Integer.parseInt(string3);
            // Example: 773 is 0x305, so this gives 3 and the record is valid; 255 gives 0 and it
            // is not.
            int n4 = n3 >> 8 & 255;
            boolean bl2 = n4 != 0;
            return bl2;
        }
        return false;
    }

    public static boolean hasEnoughItems(int n2) {
        int n3 = 0;
        // Slots within rangeMin..rangeMax are counted with kind 2 and all others with kind 0.
        if (currentSlot >= rangeMin && currentSlot <= rangeMax) {
            n3 = 2;
        }
        // Three items are needed per unit, so asking for 2 requires 6.
        if (Actor.player.getCount(n3, currentSlot) >= n2 * 3) {
            return true;
        }
        return false;
    }

    public static boolean meetsRequirements() {
        int n2 = 0;
        // slotIds and requiredCounts are parallel, and all three pairs must be covered, each
        // checked with count kind 0.
        while (n2 < 3) {
            if (requiredCounts[n2] > Actor.player.getCount(0, slotIds[n2])) {
                return false;
            }
            ++n2;
        }
        return true;
    }

    // Draws a number right-aligned at n3, digit by digit from the lowest; -1 draws a placeholder frame.
    public static void drawNumber(Graphics graphics, int n2, int n3, int n4, int n5) {
        int n6;
        graphics.setColor(0);
        switch (n2) {
            case -1: {
                n6 = n3 -= GameWorld.buttonFrame.getWidth(19);
                GameWorld.buttonFrame.drawFrame(graphics, n6, n4, 19);
                return;
            }
            case 0: {
                ItemTable.drawDigit(graphics, n3 -= GameWorld.buttonFrame.getWidth(n2 + 9), n4, 0, 0);
                return;
            }
        }
        // Digits are drawn from the lowest, each shifted left by its own frame width, so the
        // number always ends at n3. Example: 305 draws 5, then 0, then 3 to their left.
        n6 = n3;
        while (true) {
            if (n2 / 10 == 0) {
                ItemTable.drawDigit(graphics, n3 -= GameWorld.buttonFrame.getWidth(n2 + 9), n4, 0, n2);
                return;
            }
            int n7 = n2 % 10;
            n3 -= GameWorld.buttonFrame.getWidth(n7 + 9);
            ItemTable.drawDigit(graphics, n3, n4, 0, n7);
            n2 /= 10;
        }
    }

    private static void drawDigit(Graphics graphics, int n2, int n3, int n4, int n5) {
        // Only 0-9 draw. Style 0 uses buttonFrame frames 9-18, while styles 1 and 2 use gaugeFrame
        // frames 19-28 and 29-38. Any other style draws nothing.
        if (n5 > 9) {
            return;
        }
        switch (n4) {
            case 0: {
                GameWorld.buttonFrame.drawFrame(graphics, n2, n3, n5 + 9);
                break;
            }
            case 1: {
                GameWorld.gaugeFrame.drawFrame(graphics, n2, n3, n5 + 19);
                break;
            }
            case 2: {
                GameWorld.gaugeFrame.drawFrame(graphics, n2, n3, n5 + 29);
            }
        }
    }
}
