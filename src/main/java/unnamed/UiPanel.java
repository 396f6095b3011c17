package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

/**
 * Static state and drawing for the equipment and crafting screens; all parsed data lives in
 * ';'-separated records whose fields are ','-separated.
 */
public final class UiPanel {
    public static String[][] itemTable;
    private static String[][] cachedRows;
    private static String recipeData;
    private static String armorData;
    private static String equipNames;
    private static String groupData;
    private static int dataCount;
    private static int recipeCount;
    private static int startIndex;
    public static int itemCount;
    private static int pageSize = 10;
    public static int cursor;
    private static String itemName;
    /**
     * requiredIds, requiredCounts and requiredNames are parallel arrays, one entry per requirement
     * field 11 to 13 of the current armor record.
     */
    private static int[] requiredIds = new int[3];
    private static int[] requiredCounts = new int[3];
    private static String[] requiredNames = new String[3];
    private static int equipKind;
    /**
     * Pairs of [min, max] for armor fields 8, 9 and 10, in that order; a missing field leaves both
     * at 0.
     */
    private static int[] slotRanges = new int[6];
    private static final String[] attributeLabels = {"\u6297\u6027", "\u9632\u5fa1", "\u751f\u547d"};
    public static int level;
    public static int craftState;
    public static int selectedIndex;
    public static boolean active;
    public static int selectedColumn;
    public static int menuIndex;
    private static int pageSizeX = 10;
    public static int cursorIndex;
    public static int currentItem;
    public static int lastItem;
    private static long lastTick;
    private static String craftName;
    private static int materialIndex;
    private static String failItemName;
    public static int cost;
    private static int lastEquipIndex;
    private static String cachedTitle = "";
    public static int attackValue;
    public static int defenseValue;
    public static int healthValue;
    public static int resistValue;
    public static int critValue;
    public static int dodgeValue;
    public static int agilityValue;
    public static int strengthValue;
    public static int vitalityValue;
    public static int spiritValue;
    public static int speedValue;
    public static int luckValue;
    private static boolean canAfford;
    public static int pageIndex = 0;
    private static int pageCount;
    public static int[] slotItems;
    private static String cachedDescription;
    public static StringBuffer messageBuffer = new StringBuffer("");
    public static boolean isRunning;
    public static int messageOffset = 0;
    private static int descIndex;
    public static int selectedCount;
    public static int[] filteredIndexes;
    public static int animTimer;
    private static int[] craftableItems;
    private static int craftableCount;
    public static int confirmMode;
    public static int lastSelection;
    private static boolean hasItems;
    private static boolean canEnter;
    private static boolean canExit;
    public static long startTime;
    private static long elapsedTime;
    private static int animIndexA = 0;
    private static int animIndexB = 0;
    public static int[] fadePixels;
    private static int[] selectionHistory;
    private static int[] sortBuffer;
    public static int[] equipSlots;
    public static int[] equipLevels;
    public static int[] equipBonuses;
    public static int[] equipSockets;
    private static String[] attributeDescriptions = {"\u529b\u91cf\uff1a\u5173\u7cfb\u5230\u89d2\u8272\u7684\u653b\u51fb\u529b\u3001\u56de\u590d\u3001\u5143\u795e\u3002",
            "\u4f53\u9b44\uff1a\u5173\u7cfb\u5230\u89d2\u8272\u7684\u9632\u5fa1\u529b\u548c\u751f\u547d\u503c\u3002",
            "\u7075\u6027\uff1a\u5173\u7cfb\u5230\u89d2\u8272\u7684\u4f1a\u5fc3\u548c\u6297\u6027\u3002"};
    private static int attributeCursor;
    public static int recipeIndex;
    private static final String[] materialDescriptions = {"\u7528\u4e8e\u5236\u9020\u6b66\u5668\u3002",
            "\u7528\u4e8e\u5236\u9020\u9632\u5177\u3002", "\u7528\u4e8e\u9576\u5d4c\u6b66\u5668\u3002",
            "\u7528\u4e8e\u9576\u5d4c\u9632\u5177\u3002",
            "\u589e\u52a0\u6b66\u5668\u8ddf\u9632\u5177\u63d2\u69fd\u7684\u6570\u91cf\u3002"};
    private static final String[] qualityNames = {"\u6b8b\u7f3a", "\u7c97\u7cd9", "\u666e\u901a", "\u7cbe\u826f", "\u5b8c\u7f8e"};
    public static int strengthPoints;
    public static int vitalityPoints;
    public static int spiritPoints;
    public static boolean canCraftSelected;
    public static int dialogState;
    public static int dialogOption;
    public static int dialogResult;
    public static int[] allocatedPoints = new int[3];
    private static final int[] iconIndex = {0, 0, 1, 1, 2, 3, 3, 3, 4, 4, 4, 4, 4, 5, 6, 6, 6, 7, 7, 7, 7, 7, 8, 9, 10, 10,
            11, 11, 11, 11, 11, 12, 13, 14, 15};
    private static final int[] colorPalette = {12686600, 16777198, 5463128};
    private static String[] archiveNames = {"\u5b58\u6863\u4e00", "\u5b58\u6863\u4e8c", "\u5b58\u6863\u4e09"};
    private static int saveSlot = 0;
    public static int saveCursor;
    private static int bannerOffset = -82;
    private static int scrollX = 0;
    private static int scrollY = 0;
    private static int scrollSpeed = 0;
    private static int scrollStep = 0;
    private static int scrollTimer = 0;
    private static int columnWidth;
    private static int marginX;
    private static int marginY;
    private static int iconSize;
    private static int cursorX;
    private static int cursorY;
    private static int prevCursor;
    private static int prevPage;
    private static int prevRow = 0;
    private static int fadeDirection = 1;
    public static int listTop;
    public static int firstRecordId;
    public static int lastRecordId;
    public static int tabIndex;
    public static int subTabIndex;
    public static int detailIndex;
    public static int detailScroll;
    private static int prevColumn = 0;
    private static int hoverIndex;
    private static int clickIndex;
    private static int dragIndex;
    private static int dropIndex;
    public static int bannerX;
    public static int bannerY;
    public static String messageText = "";
    public static int messageTimer = 0;
    public static boolean messageShown;
    public static int promptState = 0;
    public static String promptTitle = "";
    public static String promptText = "";
    private static int[] recentValues = new int[10];
    public static int popupX;
    public static int popupY;
    public static int popupWidth;
    public static int popupHeight;
    public static int popupState;
    public static int popupTimer;
    public static int popupResult;
    public static boolean popupVisible;
    public static int popupOption;

    /**
     * The counts and indexes below are computed from the strings just read, so those reads must
     * come first.
     */
    public static void loadData() {
        InputStream stream = ResourceLoader.openStream("/res/equipInfo.bin", 0);
        DataInputStream dataStream = new DataInputStream(stream);
        try {
            recipeData = readString(dataStream);
            armorData = readString(dataStream);
            equipNames = readString(dataStream);
            groupData = readString(dataStream);
            dataStream.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dataCount = countSegments(armorData, ";");
        recipeCount = countSegments(recipeData, ";");
        startIndex = findFirstIndex(true);
        itemCount = countValidRecords();
        currentItem = startIndex;
        // The first group field's top byte is the first record id, and the ids that follow are
        // consecutive. For example, a first field of 0x05000000 with 4 segments gives ids 5 to 8.
        lastRecordId = (firstRecordId = Integer.parseInt(splitSegment(0, groupData, ";")) >> 24) + countSegments(groupData, ";") - 1;
        TableReader reader;
        (reader = TableReader.getInstance()).load("/res/string.bin", 9);
        itemTable = TableReader.getTable();
        reader.load("/res/string.bin", 15);
        cachedRows = TableReader.getTable();
    }

    // Reads a length-prefixed UTF-8 string.
    private static String readString(DataInputStream stream) {
        String text = null;
        try {
            // The length prefix is a big-endian int byte count, not a character count. Any
            // exception makes this return null.
            byte[] bytes = new byte[stream.readInt()];
            stream.read(bytes);
            text = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    private static void loadEquipInfo(int index) {
        String record = splitSegment(index, armorData, ";");
        for (int i = 0; i < 3; i++) {
            slotRanges[i * 2] = 0;
            slotRanges[i * 2 + 1] = 0;
            String range;
            // Fields 8 to 10 hold either a single value or a "min-max" range.
            if ((range = splitSegment(i + 8, record, ",")) != null) {
                int dash = range.indexOf("-");
                if (dash == -1) {
                    int value = Integer.parseInt(range);
                    slotRanges[i * 2 + 1] = value;
                    slotRanges[i * 2] = value;
                } else {
                    slotRanges[i * 2] = Integer.parseInt(range.substring(0, dash));
                    slotRanges[i * 2 + 1] = Integer.parseInt(range.substring(dash + 1));
                }
            }
        }
        loadBasicInfo(record);
        loadRequirements(record);
    }

    // Each requirement packs the item id in the high bits and the count in the low four bits.
    private static void loadRequirements(String record) {
        for (int i = 0; i < 3; i++) {
            String requirement;
            if ((requirement = splitSegment(i + 11, record, ",")) != null) {
                requiredIds[i] = Integer.parseInt(requirement) >> 4;
                requiredCounts[i] = Integer.parseInt(requirement) & 0xf;
                requiredNames[i] = splitSegment(requiredIds[i], equipNames, ";");
            } else {
                requiredIds[i] = 0;
                requiredCounts[i] = 0;
                requiredNames[i] = null;
            }
        }
    }

    private static void loadBasicInfo(String record) {
        itemName = splitSegment(0, record, ",");
        equipKind = Integer.parseInt(splitSegment(4, record, ","));
        level = Integer.parseInt(splitSegment(5, record, ","));
    }

    /**
     * Writes the same cost field as loadRequiredGold, so whichever runs last decides what cost
     * holds.
     */
    public static void loadEquipCost(int index) {
        cost = Integer.parseInt(splitSegment(6, splitSegment(index, armorData, ";"), ","));
    }

    public static int getGrade(int type, int index) {
        int grade = 0;
        switch (type) {
            case 0:
            case 2:
                // The unsigned shift keeps the top byte non-negative even when bit 31 is set.
                // Types other than 0, 1 and 2 give 0.
                grade = Integer.parseInt(splitSegment(0, splitSegment(index, recipeData, ";"), ",")) >>> 24;
                break;
            case 1:
                grade = Integer.parseInt(splitSegment(2, splitSegment(index, armorData, ";"), ","));
                break;
            default:
                break;
        }
        return grade;
    }

    public static int getEquipValue(int index) {
        return Integer.parseInt(splitSegment(3, splitSegment(index, armorData, ";"), ","));
    }

    // Returns the lower bound when the field holds a range.
    public static int getHealthValue(int index) {
        // -1 stands for an empty slot and yields 0 without touching armorData.
        if (index == -1) {
            return 0;
        }
        int value = 0;
        String field;
        if ((field = splitSegment(10, splitSegment(index, armorData, ";"), ",")) != null) {
            int dash = field.indexOf("-");
            value = Integer.parseInt(dash == -1 ? field : field.substring(0, dash));
        }
        return value;
    }

    // Returns the lower bound when the field holds a range.
    public static int getDefenseValue(int index) {
        if (index == -1) {
            return 0;
        }
        int value = 0;
        String field;
        if ((field = splitSegment(9, splitSegment(index, armorData, ";"), ",")) != null) {
            int dash = field.indexOf("-");
            value = Integer.parseInt(dash == -1 ? field : field.substring(0, dash));
        }
        return value;
    }

    // Returns the lower bound when the field holds a range.
    public static int getResistValue(int index) {
        if (index == -1) {
            return 0;
        }
        int value = 0;
        String field;
        if ((field = splitSegment(8, splitSegment(index, armorData, ";"), ",")) != null) {
            int dash = field.indexOf("-");
            value = Integer.parseInt(dash == -1 ? field : field.substring(0, dash));
        }
        return value;
    }

    private static void loadItemLabels(int index) {
        // Recipe field 0 packs the grade in bits 24-31, the equipNames index in bits 16-23 and the
        // material record plus one in bits 8-15. For example, 0x02070300 gives name 7 and material
        // recipe record 2.
        int recipe = Integer.parseInt(splitSegment(0, splitSegment(index, recipeData, ";"), ","));
        craftName = splitSegment(recipe >> 16 & 0xff, equipNames, ";");
        // A material byte of 0 means no material, and failItemName keeps whatever it held before.
        if ((materialIndex = recipe >> 8 & 0xff) != 0) {
            // The pre-decrement also leaves materialIndex holding the zero-based record.
            int material = Integer.parseInt(splitSegment(0, splitSegment(--materialIndex, recipeData, ";"), ","));
            failItemName = splitSegment(material >> 16 & 0xff, equipNames, ";");
        }
    }

    public static void loadRequiredGold(int index) {
        cost = Integer.parseInt(splitSegment(1, splitSegment(index, recipeData, ";"), ","));
    }

    public static void drawCraftList(Graphics graphics) {
        drawBorderedPanel(graphics, 0, 0, 240, 320, "\u5408\u6210", 120, false);
        Stage.uiSprites.draw(graphics, 170, 27, 73);
        GameUtils.drawPaddedNumber(graphics, Stage.numberImage, 187, 28, Actor.player.itemCounts[0], 9, false, true);
        int i = 50;
        int fontHeight;
        // This is the number of rows that fit per page. For example, a font height of 16 gives
        // (226 - 48 - 10) / 16 = 10.
        int j = (226 - 3 * (fontHeight = GameCanvas.fontHeight) - 10) / fontHeight;
        pageSizeX = j;
        // This is a ceiling division, so 23 items at 10 per page gives 3 pages. When itemCount is
        // 0, -1 / 10 truncates to 0, which still gives 1 page.
        pageCount = (itemCount - 1) / j + 1;
        // Rows are walked by record id, not by position. Page 0 starts at startIndex, and a later
        // page resumes where the previous page's walk ended the last time that page was drawn.
        // Page p must therefore have been drawn before page p + 1.
        if (pageIndex == 0) {
            slotItems[pageIndex] = startIndex;
        } else {
            slotItems[pageIndex] = slotItems[pageIndex - 1];
        }
        // Vertical offset that centres sprite 13 within a text row. It is reused below for the
        // arrows at y 290.
        int k = (fontHeight - Stage.uiSprites.getHeight(13)) / 2;
        for (int l = pageIndex * pageSizeX; l < Math.min((pageIndex + 1) * pageSizeX, itemCount); l++) {
            int m = slotItems[pageIndex];
            loadRequiredGold(m);
            craftName = splitSegment(m, equipNames, ";");
            loadItemLabels(m);
            canAfford = hasEnoughItems(1);
            graphics.setColor(canAfford && Actor.player.itemCounts[0] >= cost ? 6879103 : 7172713);
            graphics.drawString(craftName, 44, i, 20);
            // cursorIndex is a position in the whole list, not within the page, so it is compared
            // with l.
            if (l == cursorIndex) {
                Stage.uiSprites.draw(graphics, 34, i + k, 13);
                currentItem = m;
            }
            // Skip ahead to the next valid record.
            int n = 1;
            // This advances to the next id that isRecordValid accepts. For example, from 4 with 5
            // invalid and 6 valid, n becomes 2.
            while (true) {
                if (isRecordValid(m + n)) break;
                n++;
            }
            slotItems[pageIndex] += n;
            i += fontHeight;
        }
        int item = i;
        // Scroll bar.
        graphics.setColor(2311738);
        graphics.drawLine(206, 50, 210, 50);
        graphics.drawLine(206, item, 210, item);
        graphics.drawLine(208, 50, 208, item);
        graphics.setColor(5143917);
        int r = 0;
        // r is the number of rows on this page. On the last page a remainder of 0 means the page
        // is full.
        if ((r = (pageIndex != pageCount - 1) ? pageSizeX : (itemCount % pageSizeX)) == 0) {
            r = pageSizeX;
        }
        // With a single row, r - 1 would be 0, so a fixed thumb is drawn instead of dividing. For
        // example, with 10 rows of height 16 the track is 152 pixels, and row 9 puts the thumb at
        // 51 + 152 * 9 / 9 = 203.
        if (r != 1) {
            graphics.fillRect(207, 51 + (item - 50 - 8) * (cursorIndex % pageSizeX) / (r - 1), 3, 7);
        } else {
            graphics.fillRect(207, 51, 3, 10);
        }
        // These calls reload the labels and cost for the selected item, because the loop left them
        // set for the last row drawn.
        loadItemLabels(currentItem);
        loadRequiredGold(currentItem);
        canAfford = hasEnoughItems(1);
        // The description is rebuilt only when the selection changes, so it reflects the cost and
        // labels as they were at that moment.
        if (currentItem != lastItem) {
            StringBuffer stringBuffer;
            (stringBuffer = new StringBuffer()).append(craftName);
            stringBuffer.append("\uff0c\u9700\u8981");
            stringBuffer.append(failItemName);
            stringBuffer.append("3\u4e2a");
            stringBuffer.append("\uff0c\u9700\u8981\u91d1\u94b1");
            stringBuffer.append(cost);
            stringBuffer.append("\u3002");
            cachedDescription = stringBuffer.toString();
            lastItem = currentItem;
        }
        Actor.player.drawWrappedText(graphics, cachedDescription, 200, 276 - 2 * fontHeight, 16762738);
        GameUtils.drawOutlinedText(graphics, new StringBuffer().append(pageIndex + 1).append("/").append(pageCount).toString(), 120, 290, 17, 7949, 16731991);
        k += 290;
        // The arrows switch between two x positions every 3 frames of a 6-frame cycle.
        if (Animator.frameCount % 6 > 2) {
            Stage.uiSprites.draw(graphics, 97, k, -2147483635);
            Stage.uiSprites.draw(graphics, 143, k, 13);
        } else {
            Stage.uiSprites.draw(graphics, 94, k, -2147483635);
            Stage.uiSprites.draw(graphics, 146, k, 13);
        }
        GameUtils.drawOutlinedText(graphics, "0\u952e\u5207\u6362\u7d20\u6750\u5217\u8868\u3002", 120, 273 - 3 * fontHeight, 17, 7949, 6609794);
        drawCornerIcons(graphics, 4, 5);
    }

    public static void drawEmptyCraftList(Graphics graphics) {
        drawBorderedPanel(graphics, 0, 0, 240, 320, "\u5408\u6210", 120, false);
        Stage.uiSprites.draw(graphics, 170, 27, 73);
        GameUtils.drawPaddedNumber(graphics, Stage.numberImage, 187, 28, Actor.player.itemCounts[0], 9, false, true);
        // With nothing craftable, only the message is shown and no list or scroll bar is drawn.
        if (craftableCount == 0) {
            GameUtils.drawOutlinedText(graphics, "\u6ca1\u6709\u53ef\u4ee5\u5408\u6210\u7684\u7d20\u6750\u3002", 120, 160, 33, 7949, 16731991);
            GameUtils.drawOutlinedText(graphics, "0\u952e\u5207\u6362\u7d20\u6750\u5217\u8868\u3002", 120, 270, 17, 7949, 6609794);
            drawCornerIcons(graphics, -1, 5);
        } else {
            int i = 50;
            int fontHeight;
            int j = (226 - 3 * (fontHeight = GameCanvas.fontHeight) - 10) / fontHeight;
            pageSizeX = j;
            pageCount = (craftableCount - 1) / j + 1;
            int k = (fontHeight - Stage.uiSprites.getHeight(13)) / 2;
            // Unlike drawCraftList, rows here come straight from craftableItems by position, so no
            // id walk or page seeding is needed.
            for (int l = pageIndex * pageSizeX; l < Math.min((pageIndex + 1) * pageSizeX, craftableCount); l++) {
                int m = craftableItems[l];
                loadRequiredGold(m);
                craftName = splitSegment(m, equipNames, ";");
                loadItemLabels(m);
                canAfford = hasEnoughItems(1);
                graphics.setColor(canAfford && Actor.player.itemCounts[0] >= cost ? 6879103 : 7172713);
                graphics.drawString(craftName, 44, i, 20);
                if (l == cursorIndex) {
                    Stage.uiSprites.draw(graphics, 34, i + k, 13);
                    currentItem = craftableItems[l];
                }
                i += fontHeight;
            }
            int item = i;
            // Scroll bar.
            graphics.setColor(2311738);
            graphics.drawLine(206, 50, 210, 50);
            graphics.drawLine(206, item, 210, item);
            graphics.drawLine(208, 50, 208, item);
            graphics.setColor(5143917);
            int r = 0;
            // The last-page row count follows the same rule as in drawCraftList, but it is based
            // on craftableCount.
            if ((r = (pageIndex != pageCount - 1) ? pageSizeX : (craftableCount % pageSizeX)) == 0) {
                r = pageSizeX;
            }
            if (r != 1) {
                graphics.fillRect(207, 51 + (item - 50 - 8) * (cursorIndex % pageSizeX) / (r - 1), 3, 7);
            } else {
                graphics.fillRect(207, 51, 3, 10);
            }
            loadItemLabels(currentItem);
            loadRequiredGold(currentItem);
            canAfford = hasEnoughItems(1);
            if (currentItem != lastItem) {
                StringBuffer stringBuffer;
                (stringBuffer = new StringBuffer()).append(craftName);
                stringBuffer.append("\uff0c\u9700\u8981");
                stringBuffer.append(failItemName);
                stringBuffer.append("3\u4e2a");
                stringBuffer.append("\uff0c\u9700\u8981\u91d1\u94b1");
                stringBuffer.append(cost);
                stringBuffer.append("\u3002");
                cachedDescription = stringBuffer.toString();
                lastItem = currentItem;
            }
            Actor.player.drawWrappedText(graphics, cachedDescription, 200, 276 - 2 * fontHeight, 16762738);
            GameUtils.drawOutlinedText(graphics, new StringBuffer().append(pageIndex + 1).append("/").append(pageCount).toString(), 120, 290, 17, 7949, 16731991);
            k += 290;
            if (Animator.frameCount % 6 > 2) {
                Stage.uiSprites.draw(graphics, 97, k, -2147483635);
                Stage.uiSprites.draw(graphics, 143, k, 13);
            } else {
                Stage.uiSprites.draw(graphics, 94, k, -2147483635);
                Stage.uiSprites.draw(graphics, 146, k, 13);
            }
            GameUtils.drawOutlinedText(graphics, "0\u952e\u5207\u6362\u7d20\u6750\u5217\u8868\u3002", 120, 273 - 3 * fontHeight, 17, 7949, 6609794);
            drawCornerIcons(graphics, 4, 5);
        }
    }

}
