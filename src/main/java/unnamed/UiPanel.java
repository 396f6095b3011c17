/*
 * Holds the static state, data lookups, drawing and key handling for the game's menu screens:
 * compound and forge lists, forging, gem inlay, attribute points, inventory and equipment, skills,
 * shop and sale, tasks, save slots, the intro, scrolling text and the dice game. loadData reads
 * four length-prefixed strings, and splitSegment slices their ';'-terminated records and
 * ','-terminated fields on demand. Loader helpers such as loadEquipInfo, loadRecipeNames and
 * loadRecipeCost write into shared static fields, so each draw method loads first and reads
 * straight after, and the fields keep whatever record was loaded last. Draw methods run once per
 * frame, advance counters such as panelFrame, progress, ticks and messageTimer, and some complete
 * game actions themselves (forging, compounding, inlaying, saving). Key handlers only move cursors
 * and state fields, which the next draw reads, and several screens share those fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so the class is used through its name and all screen state lives in the
 * fields below.
 */
public final class UiPanel {
    /**
     * Key code that every handler in this class treats as confirm. The other codes handled are 1,
     * 2, 4, 8, 128 and 65536, each compared directly in the switches.
     */
    private static final int BTN_CONFIRM = 16;
    // === Fields ===
    // Rows: names, descriptions, prices, sale prices.
    public static String[][] itemTable;
    /**
     * String table section 15 of string.bin. In each row, column 0 is a numeric item id and column
     * 1 its text. getItemDescription scans it linearly and parses column 0 of every row it passes.
     */
    private static String[][] descriptionRows;
    /**
     * Compound records, each terminated by ';'. Field 0 is a packed int (grade in bits 24-31, name
     * index in bits 16-23, material record plus one in bits 8-15), field 1 the cost and field 2
     * the sale price.
     */
    private static String recipeData;
    /**
     * Equipment records, each terminated by ';'. The code reads field 0 as the name, 2 grade, 3
     * value, 4 kind, 5 level, 6 cost, 7 sale price, 8-10 stat ranges and 11-13 packed material
     * requirements.
     */
    private static String equipData;
    /**
     * Names indexed by item id, one per ';'-terminated segment. Both material ids and the name
     * bytes of recipe records index into it.
     */
    private static String materialNames;
    /**
     * Gem records, each terminated by ';'. The top byte of the first record gives firstGemId, and
     * each record packs three property bytes read by getGemProperty.
     */
    private static String gemData;
    /**
     * Number of ';' terminators in equipData, which is the number of forge recipes. It bounds the
     * forge list and its cursor.
     */
    private static int equipCount;
    /**
     * Number of ';' terminators in recipeData. Valid and invalid records both count, so it bounds
     * the scans that call isRecordValid.
     */
    private static int recipeCount;
    /**
     * Id of the first record that isRecordValid accepts. drawCraftList starts page 0 there.
     */
    private static int startIndex;
    /**
     * Number of valid compound records. It sets the compound list length and the size of
     * pageStartIds.
     */
    public static int itemCount;
    /**
     * Rows per forge page. drawForgeAll and drawForgeAvailable recompute it from the font height
     * each frame, and the move and page helpers read it.
     */
    private static int pageSize = 10;
    /**
     * Forge list cursor. In drawForgeAll it equals the recipe index. In drawForgeAvailable it
     * indexes forgeable. drawForge and drawForgeScreen also pass it on as the equipment id.
     */
    public static int cursor;
    // Item Name / 道具名称
    private static String itemName;
    /**
     * requiredIds, requiredCounts and requiredNames are parallel arrays, one entry per requirement
     * field 11 to 13 of the current equipment record.
     */
    private static int[] requiredIds = new int[3];
    /**
     * Material count of each requirement, 0 to 15, taken from the low four bits.
     */
    private static int[] requiredCounts = new int[3];
    /**
     * Material name of each requirement, or null when that requirement field is missing.
     */
    private static String[] requiredNames = new String[3];
    /**
     * Field 4 of the last equipment record loaded. 0 selects the attack-and-critical style of text
     * and the weapon-type gem rule; any other value selects the per-stat labels and the other gem
     * rule.
     */
    public static int equipKind;
    /**
     * Pairs of [min, max] for equipment fields 8, 9 and 10, in that order; a missing field leaves both
     * at 0.
     */
    private static int[] statRanges = new int[6];
    /**
     * Three labels shown in front of statRanges pairs 0, 1 and 2, which come from equipment fields
     * 8, 9 and 10.
     */
    private static final String[] attributeLabels = {"\u6297\u6027", "\u9632\u5fa1", "\u751f\u547d"};
    /**
     * Field 5 of the last equipment record loaded. It sets the inlay cost, blocks inlay at level
     * 1, and makes forging at level 1 give a plain item with no quality roll.
     */
    public static int level;
    /**
     * Step of the compound and forge screens, 0 to 4. Their draw methods both read and advance it.
     */
    public static int craftState;
    /**
     * Number of item 91 the player adds to a forge. drawForgeScreen consumes that many and uses
     * the value to pick the quality table.
     */
    public static int forgeLevel;
    /**
     * True while the inventory cursor is on the equipment slots rather than the item grid.
     */
    public static boolean equipFocused;
    /**
     * Inventory grid slot, 0 to 41, or -1 while no grid cell is selected. Grid row r, column c is
     * slot r * 7 + c.
     */
    public static int selectedIndex;
    /**
     * Equipment slot under the cursor. It is -1 while the grid has focus, and moveCursor hands
     * focus back to the grid when it reaches 5.
     */
    public static int selectedEquipSlot;
    /**
     * Rows per compound page, recomputed from the font height every time a compound list is drawn.
     */
    private static int craftPageSize = 10;
    /**
     * Cursor position counted over the whole compound list, not within one page. The current
     * page's first row is pageIndex * craftPageSize.
     */
    public static int cursorIndex;
    /**
     * Recipe id under the compound cursor. It is set while the list rows are drawn and read by the
     * compound screen that follows.
     */
    public static int currentItem;
    /**
     * Id whose text is held in cachedDescription. The compound and forge lists both compare
     * against it and rebuild the text only when the id differs.
     */
    public static int lastItem;
    /**
     * Packed item value whose text drawItemInfo last built. Equipment and gem text is rebuilt only
     * when the value changes.
     */
    private static long describedItem;
    /**
     * Name of the last recipe loaded by loadRecipeNames. The compound and inlay texts show it.
     */
    private static String craftName;
    /**
     * Material byte of the last recipe loaded, already reduced by one. It serves both as the
     * recipe record of the material and as the item id that is counted and consumed.
     */
    private static int materialIndex;
    private static String materialName;
    /**
     * Price of the last recipe loaded. loadEquipCost, loadRecipeCost and the inlay screen all
     * overwrite it, so it must be reloaded before each use.
     */
    public static int cost;
    /**
     * Unit sale price drawItemDetail computes for the selected slot. applySale pays it out.
     */
    public static int salePrice;
    /**
     * Title of the item drawItemInfo last described. The sale confirmation and the price panel
     * reuse it.
     */
    private static String cachedTitle = "";
    /**
     * Highlighted row of the option list opened on an item or equipment slot.
     */
    public static int optionRow;
    /**
     * Inventory screen state. 0 shows the scrolling hint, 1 browses, 2 shows the option list, 3
     * and 4 pick a discard count.
     */
    public static int menuState;
    /**
     * Inlay step: 0 choose the item, 1 choose a socket, 2 choose a gem, 3 confirm, 4 progress bar.
     */
    public static int inlayStep;
    /**
     * Socket 0 to 2 under the inlay cursor, or -1 after backing out to step 0.
     */
    public static int selectedSocket;
    /**
     * Attribute 0 to 2 selected on the attribute screen. It indexes attributes, bonuses and
     * attributeDescriptions.
     */
    public static int selectedAttribute;
    /**
     * Row of the pause menu. confirmDialog turns it into dialogState by adding 2.
     */
    public static int menuRow;
    /**
     * Pause dialog state. 0 and 1 show the menu, 2 the load slots, 3 and 4 hand off through
     * Config.menuAction, 5 and 6 ask to confirm returning or quitting.
     */
    public static int dialogState;
    /**
     * Value copied into animTimer when dialog state 3 is drawn.
     */
    public static int extraValueS;
    public static int animTimer;
    /**
     * Save slot 0 to 2 under the cursor. The move keys wrap it between 0 and 2.
     */
    public static int slotCursor;
    /**
     * Slot loaded or saved last. confirmDialog starts the cursor there.
     */
    public static int lastSlot;
    /**
     * Save and load confirmation step: 0 browse, 1 asking, 2 saving in progress.
     */
    public static int confirmMode;
    /**
     * Result of hasEnoughItems for the last recipe loaded.
     */
    private static boolean hasMaterials;
    /**
     * Current compound page, 0-based.
     */
    public static int pageIndex = 0;
    /**
     * Number of compound pages, recomputed every time a list is drawn.
     */
    private static int pageCount;
    /**
     * For each compound page, the id drawCraftList uses while drawing that page's rows. The draw
     * advances it, so after a draw it holds the first id of the following page.
     */
    public static int[] pageStartIds;
    /**
     * Text built for the selected entry. The list and item info methods rebuild it only when their
     * selection changes.
     */
    private static String cachedDescription;
    /**
     * Reused buffer for status messages. Every user clears it with delete before appending.
     */
    public static StringBuffer messageBuffer = new StringBuffer("");
    /**
     * Whether every material requirement of the last equipment recipe loaded is met. The list
     * draws set it per row, and drawForge reads the value left for the cursor.
     */
    public static boolean canForge;
    /**
     * Current forge page, 0-based.
     */
    public static int forgePage = 0;
    /**
     * Number of forge pages, recomputed every time a forge list is drawn.
     */
    private static int forgePageCount;
    public static int selectedCount;
    /**
     * Recipe indexes that collectForgeable found affordable, in ascending order. Only the first
     * forgeableCount entries are current.
     */
    public static int[] forgeable;
    public static int forgeableCount;
    /**
     * Recipe ids collectCompoundable found affordable, in ascending order. Only the first
     * craftableCount entries are current.
     */
    private static int[] craftableItems;
    public static int craftableCount;
    /**
     * Number of compound attempts chosen. The fee shown is cost * quantity, and each attempt takes
     * frames + 3 ticks.
     */
    public static int quantity;
    /**
     * Successful attempts in the current compound run. The summary subtracts it from quantity to
     * count failures.
     */
    public static int successes;
    /**
     * Outcome of the last compound roll. It is kept so the two result frames after the roll show
     * the same outcome.
     */
    private static boolean lastSucceeded;
    /**
     * Set by drawInlayScreen in step 0. confirmInlayStep reads it, so a frame must be drawn on the
     * current slot before the key is confirmed.
     */
    private static boolean canInlay;
    /**
     * Set by drawInlayScreen in step 2 and read by confirmInlayStep, so it also depends on a frame
     * having been drawn first.
     */
    private static boolean canUseGem;
    /**
     * Packed item being inlaid. Fields 5 to 8 give its socket count and the gem in each socket.
     */
    public static long inlayItem;
    /**
     * Packed gem item under the cursor in inlay step 2.
     */
    private static long gemItem;
    /**
     * Frame counter shared by the attribute, inventory and skill screens. While it is 0 the
     * scrolling hint restarts at the right edge of its clip.
     */
    private static int panelFrame = 0;
    /**
     * X of the first copy of the scrolling hint. It moves 3 px left per frame, and
     * drawScrollingText returns the wrapped value.
     */
    private static int scrollX = 0;
    /**
     * Working ARGB buffer. The intro fills it from the overlay and portrait images and rewrites
     * alpha in place; the prologue and scroll screens fill it with a solid alpha for their fade
     * bands.
     */
    public static int[] scratchPixels;
    /**
     * Background pixels for the attribute screen, drawn with a scanlength of 0.
     */
    public static int[] attributeBgPixels;
    /**
     * 64 x 53 panel behind the attribute icons on the skill screens. drawRGB reads it with a
     * scanlength of 64.
     */
    public static int[] attrPanelPixels;
    /**
     * Highlight band behind the selected task, 192 px wide and fontHeight + 14 rows.
     */
    public static int[] bannerPixels;
    /**
     * Highlight band behind the selected skill row. Its scanlength equals its drawn width, so it
     * needs width * (fontHeight + 2) entries.
     */
    public static int[] highlightPixels;
    /**
     * Untouched copy of the intro overlay pixels. Each fade frame restores scratchPixels from it,
     * because the alpha pass overwrites scratchPixels in place.
     */
    public static int[] pixelsBackup;
    /**
     * Untouched copy of the second intro portrait's pixels, restored into scratchPixels after each
     * fade frame.
     */
    public static int[] fadePixels;
    /**
     * Three descriptions indexed by selectedAttribute, shown under the attribute screen.
     */
    private static String[] attributeDescriptions = {"\u529b\u91cf\uff1a\u5173\u7cfb\u5230\u89d2\u8272\u7684\u653b\u51fb\u529b\u3001\u56de\u590d\u3001\u5143\u795e\u3002",
            "\u4f53\u9b44\uff1a\u5173\u7cfb\u5230\u89d2\u8272\u7684\u9632\u5fa1\u529b\u548c\u751f\u547d\u503c\u3002",
            "\u7075\u6027\uff1a\u5173\u7cfb\u5230\u89d2\u8272\u7684\u4f1a\u5fc3\u548c\u6297\u6027\u3002"};
    /**
     * Amount chosen on the discard panel. It wraps between 1 and the stack size in field 1.
     */
    private static int discardCount;
    /**
     * First visible grid row, 0 or 3. drawItemGrid subtracts it from the selected row to place the
     * focus box.
     */
    public static int gridTopRow;
    /**
     * Fallback texts chosen by id bucket when descriptionRows has no row for an item.
     */
    private static final String[] materialDescriptions = {"\u7528\u4e8e\u5236\u9020\u6b66\u5668\u3002",
            "\u7528\u4e8e\u5236\u9020\u9632\u5177\u3002", "\u7528\u4e8e\u9576\u5d4c\u6b66\u5668\u3002",
            "\u7528\u4e8e\u9576\u5d4c\u9632\u5177\u3002",
            "\u589e\u52a0\u6b66\u5668\u8ddf\u9632\u5177\u63d2\u69fd\u7684\u6570\u91cf\u3002"};
    /**
     * Five quality names indexed by field 3 >> 5, so that value must stay between 0 and 4.
     */
    private static final String[] qualityNames = {"\u6b8b\u7f3a", "\u7c97\u7cd9", "\u666e\u901a", "\u7cbe\u826f", "\u5b8c\u7f8e"};
    /**
     * Skill tab, 0 to 2. It chooses the skill filter and the tab label drawn bright.
     */
    public static int skillTab;
    /**
     * 1 while the learn question is up. handleLearnKey clears it after every key except the one
     * that raises it.
     */
    public static int learnPrompt;
    /**
     * Countdown for messages on the learn screen. handleLearnKey sets 30 for the learned message
     * and 10 for the reasons a skill can't be learned.
     */
    public static int learnMessageTimer;
    /**
     * Whether learning is offered. While false, the reason phase shows a hint instead of reasons.
     */
    public static boolean learningAllowed;
    /**
     * Row of the selected skill within the current tab. handleLearnKey keeps it below
     * rowCounts[skillTab].
     */
    public static int skillRow;
    /**
     * Skill index under skillRow, resolved while the list is drawn. -1 makes paintSkillList show a
     * hint instead of a description.
     */
    public static int selectedSkill;
    /**
     * Skill learned last, named in the learned message.
     */
    public static int learnedSkill;
    /**
     * Rows drawn last time for each tab. handleLearnKey uses it as the limit for skillRow.
     */
    public static int[] rowCounts = new int[3];
    // 每个技能对应的类型图标
    private static final int[] iconIndex = {0, 0, 1, 1, 2, 3, 3, 3, 4, 4, 4, 4, 4, 5, 6, 6, 6, 7, 7, 7, 7, 7, 8, 9, 10, 10,
            11, 11, 11, 11, 11, 12, 13, 14, 15};
    // 金色、白色、灰色
    private static final int[] colorPalette = {12686600, 16777198, 5463128};
    /**
     * Three slot labels, one per save slot row.
     */
    private static String[] archiveNames = {"\u5b58\u6863\u4e00", "\u5b58\u6863\u4e8c", "\u5b58\u6863\u4e09"};
    /**
     * Cycles 0 to 4 on the loading screen. The continue prompt shows while loadingFrame / 3 is 0,
     * so three frames out of five.
     */
    private static int loadingFrame = 0;
    /**
     * Width of one CJK character in the current font, measured on the loading screen.
     */
    public static int cjkCharWidth;
    // 开场动画时间轴计数，负值时背景上滑入场
    private static int hiddenOffset = -82;
    /**
     * Frame of the intro's first sequence, advanced once per frame while the timeline is between
     * 100 and 122.
     */
    private static int animIndexA = 0;
    /**
     * Frame of the intro's second sequence, advanced while the timeline is between 123 and 139.
     */
    private static int animIndexB = 0;
    /**
     * Overlay fade direction: 0 fades in, 1 fades out.
     */
    private static int fadeDirection = 0;
    /**
     * Alpha applied to the opaque pixels of the image being faded, 0 to 255.
     */
    private static int fadeAlpha = 0;
    /**
     * Alpha applied to pixelsBackup in the last intro phase. The intro ends when it reaches 255.
     */
    private static int overlayAlpha = 0;
    /**
     * Position of the first drifting sprite. It moves diagonally upward each frame.
     */
    private static int firstSpriteX;
    private static int firstSpriteY;
    private static int secondSpriteX;
    private static int secondSpriteY;
    /**
     * 0 drifts right from the left edge. The value in leftward drifts left from x 240.
     */
    private static int firstSpriteDir;
    private static int secondSpriteDir;
    /**
     * Frames the first sprite has spent off screen. When it reaches 15 the sprite respawns.
     */
    private static int firstSpritePause;
    private static int secondSpritePause;
    /**
     * Value stored in a direction field to mean leftward motion.
     */
    private static int leftward = 1;
    /**
     * Frame counter for effects. The forge counts it down from the animation length to -1, and
     * inlay counts it up from 0 to 27.
     */
    public static int progress;
    /**
     * Gem ids run from firstGemId to lastGemId inclusive. Ids in that range are counted as kind 2
     * and have gem properties.
     */
    public static int firstGemId;
    public static int lastGemId;
    /**
     * Shop row under the cursor. It also indexes itemTable columns, and the last column is the
     * material item 91.
     */
    public static int shopRow;
    /**
     * Units in the pending purchase or sale, at least 1.
     */
    public static int tradeAmount;
    /**
     * 0 browses, 1 is choosing the amount and waiting for the second confirm.
     */
    public static int tradeState;
    /**
     * Countdown read by the shop, sale, inlay and save screens. Each screen maps bands of it to
     * different messages.
     */
    public static int messageTimer;
    /**
     * Countdown for inventory messages. confirmAction sets 28, 21, 14 or 7 to pick the message
     * band.
     */
    private static int messageCountdown = 0;
    /**
     * Socket chosen in inlay step 1. Step 2 moves the cursor over the grid, so the socket is kept
     * here and restored.
     */
    private static int chosenSocket;
    /**
     * Grid slot of the item being inlaid. After embedding, inlayItem is reloaded from it.
     */
    private static int inlayItemSlot;
    /**
     * Grid slot of the gem chosen in step 2.
     */
    private static int gemSlot;
    /**
     * Gem id taken from field 0 of the gem in gemSlot.
     */
    private static int inlayGemId;
    /**
     * Task screen state: 0 and 1 list the tasks, 2 shows details, 3 asks to abandon.
     */
    public static int taskViewState;
    /**
     * Task row: 0 is the main task, k is side task k in quests, and -1 means none.
     */
    public static int taskRow;
    /**
     * Text scrolled by drawPrologue and drawScrollText, and split into reward lines by
     * drawTaskReview.
     */
    public static String hintText = "";
    /**
     * Pixels per frame the centered or left-aligned scroll text rises.
     */
    public static int scrollSpeed = 0;
    /**
     * Chooses the clip top of drawScrollText, 50 or 80, and the text alignment.
     */
    public static boolean centeredScroll;
    /**
     * Frames since the scroll started. drawPrologue and drawScrollText each add one per draw.
     */
    public static int frameCounter = 0;
    public static String messageText = "";
    public static String detailText = "";
    /**
     * Start offsets of the reward lines in drawTaskReview, at most 10 lines.
     */
    private static int[] lineStarts = new int[10];
    /**
     * 0 bets on totals above 10, 1 on totals of 10 or less.
     */
    public static int betSide;
    /**
     * Dice game phase: 0 not enough money, 1 pick a side, 2 pick the stake, 3 rolling, 4 result.
     */
    public static int gamePhase;
    /**
     * Current stake. It is kept at least 100 and raised only while it stays within the gold held.
     */
    public static int stake;
    /**
     * Faces rolled, each 1 to 6 from randomInt(6) + 1. The result draw uses them as action
     * indexes.
     */
    public static int dice1;
    public static int dice2;
    public static int dice3;
    /**
     * Countdown shared by the compound run and the dice roll.
     */
    public static int ticks;
    /**
     * True when the dice total fell on the chosen side.
     */
    public static boolean playerWon;
    /**
     * Draws left for the money warning on the stake screen.
     */
    public static int fundsWarningTimer;
    /**
     * Amount a stake key adds or removes. Key 128 cycles it through 100, 1000 and 10000.
     */
    private static int betStep = 100;

    /**
     * Must run before any lookup or draw in this class, since every field it fills starts out
     * null.
     */
    public static void loadData() {
        InputStream stream = ResourceIO.openStream("/res/equipInfo.bin", 0);
        DataInputStream dataStream = new DataInputStream(stream);
        try {
            // The four strings are stored back to back in this order, and each must be read fully
            // before the next. A failure leaves the later ones null, and the counting below then
            // throws.
            recipeData = readString(dataStream);
            equipData = readString(dataStream);
            materialNames = readString(dataStream);
            gemData = readString(dataStream);
            dataStream.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every record ends with ';', so the terminator count equals the record count. For
        // example, "a;b;c;" gives 3.
        equipCount = countOccurrences(equipData, ";");
        recipeCount = countOccurrences(recipeData, ";");
        // Runs until a valid record is found, which is the first id page 0 of the compound list
        // shows.
        startIndex = firstValidIndex(true);
        itemCount = countValidRecords();
        // One start entry per possible page. There can never be more pages than valid records, so
        // itemCount + 1 is enough.
        pageStartIds = new int[itemCount + 1];
        currentItem = startIndex;
        // The first gem record's top byte is the first gem id, and the ids then run one per
        // record. For example, a top byte of 40 with 6 records gives ids 40 to 45.
        lastGemId = (firstGemId = Integer.parseInt(splitSegment(0, gemData, ";")) >> 24) + countOccurrences(gemData, ";") - 1;
        DataLoader reader;
        (reader = DataLoader.getInstance()).load("/res/string.bin", 9);
        itemTable = DataLoader.getStringTable();
        reader.load("/res/string.bin", 15);
        descriptionRows = DataLoader.getStringTable();
    }

    // Reads a length-prefixed UTF-8 string.
    private static String readString(DataInputStream stream) {
        String text = null;
        try {
            // readInt gives the byte count before the text. A negative count or a short stream
            // throws inside the try, and the method then returns null.
            byte[] bytes = new byte[stream.readInt()];
            stream.readFully(bytes);
            text = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Loads the full equipment view of one record: the stat ranges first, then the name, kind and
     * level, then the requirements. Every later field read works on this single record string.
     */
    private static void loadEquipInfo(int index) {
        String record = splitSegment(index, equipData, ";");
        for (int i = 0; i < 3; i++) {
            // Each pair is cleared first, so a missing field shows as 0 rather than keeping the
            // previous recipe's values.
            statRanges[i * 2] = 0;
            statRanges[i * 2 + 1] = 0;
            String range;
            // Fields 8 to 10 hold either a single value or a "min-max" range.
            if ((range = splitSegment(i + 8, record, ",")) != null) {
                // For example, "12-18" gives the pair 12, 18 and "7" gives 7, 7. getRangeSize
                // later turns these into a span of 7 or 1.
                int dash = range.indexOf("-");
                if (dash == -1) {
                    int value = Integer.parseInt(range);
                    statRanges[i * 2 + 1] = value;
                    statRanges[i * 2] = value;
                } else {
                    statRanges[i * 2] = Integer.parseInt(range.substring(0, dash));
                    statRanges[i * 2 + 1] = Integer.parseInt(range.substring(dash + 1));
                }
            }
        }
        loadBasicInfo(record);
        loadRequirements(record);
    }

    // Each requirement packs the item id in the high bits and the count in the low four bits.
    private static void loadRequirements(String record) {
        // Requirement fields 11, 12 and 13 fill slots 0, 1 and 2. A missing field leaves that slot
        // empty.
        for (int i = 0; i < 3; i++) {
            String requirement;
            if ((requirement = splitSegment(i + 11, record, ",")) != null) {
                // For example, the value 83 gives id 83 >> 4 = 5 and count 83 & 15 = 3.
                requiredIds[i] = Integer.parseInt(requirement) >> 4;
                requiredCounts[i] = Integer.parseInt(requirement) & 0xf;
                // The id indexes materialNames directly, so material ids and name positions must
                // agree.
                requiredNames[i] = splitSegment(requiredIds[i], materialNames, ";");
            } else {
                // An empty slot has count 0. meetsRequirements then passes it, and
                // drawForgeScreen's material layout ignores it.
                requiredIds[i] = 0;
                requiredCounts[i] = 0;
                requiredNames[i] = null;
            }
        }
    }

    private static void loadBasicInfo(String record) {
        // Fields 4 and 5 must be numeric, or parseInt throws. The forge lists call this for every
        // row.
        itemName = splitSegment(0, record, ",");
        equipKind = Integer.parseInt(splitSegment(4, record, ","));
        level = Integer.parseInt(splitSegment(5, record, ","));
    }

    /**
     * Writes the same cost field as loadRecipeCost, so whichever runs last decides what cost
     * holds.
     */
    public static void loadEquipCost(int index) {
        // Field 6 of the equipment record, which is the gold a forge takes.
        cost = Integer.parseInt(splitSegment(6, splitSegment(index, equipData, ";"), ","));
    }

    /**
     * The result feeds drawSlot and getQualityColor, which take bits 5 and up as the quality tier
     * and the low five bits as the icon frame.
     */
    public static int getGrade(int type, int index) {
        int grade = 0;
        switch (type) {
            case 0:
            case 2:
                // The unsigned shift keeps a top byte of 128 to 255 positive. For example,
                // 0x82000000 gives 130, not a negative value.
                grade = Integer.parseInt(splitSegment(0, splitSegment(index, recipeData, ";"), ",")) >>> 24;
                break;
            case 1:
                // Equipment keeps its grade in plain field 2, with no packing.
                grade = Integer.parseInt(splitSegment(2, splitSegment(index, equipData, ";"), ","));
                break;
            default:
                break;
        }
        return grade;
    }

    public static int getEquipValue(int index) {
        // Field 3 of the equipment record, parsed without a null check.
        return Integer.parseInt(splitSegment(3, splitSegment(index, equipData, ";"), ","));
    }

    // Returns the lower bound when the field holds a range.
    public static int getHealthValue(int index) {
        // -1 stands for an empty slot and yields 0 without touching equipData.
        if (index == -1) {
            return 0;
        }
        int value = 0;
        String field;
        // Field 10 is the same field that loadEquipInfo stores in statRanges 4 and 5. drawItemInfo
        // shows it as attack for kind 0 and as health otherwise.
        if ((field = splitSegment(10, splitSegment(index, equipData, ";"), ",")) != null) {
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
        // Field 9 corresponds to statRanges 2 and 3.
        if ((field = splitSegment(9, splitSegment(index, equipData, ";"), ",")) != null) {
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
        // Field 8 corresponds to statRanges 0 and 1. drawItemInfo shows it as critical for kind 0
        // and as resistance otherwise.
        if ((field = splitSegment(8, splitSegment(index, equipData, ";"), ",")) != null) {
            int dash = field.indexOf("-");
            value = Integer.parseInt(dash == -1 ? field : field.substring(0, dash));
        }
        return value;
    }

    private static void loadRecipeNames(int index) {
        // Recipe field 0 packs the grade in bits 24-31, the materialNames index in bits 16-23 and the
        // material record plus one in bits 8-15. For example, 0x02070300 gives name 7 and material
        // recipe record 2.
        int recipe = Integer.parseInt(splitSegment(0, splitSegment(index, recipeData, ";"), ","));
        // The name byte indexes materialNames, so the displayed name comes from the packed field,
        // not from the record index.
        craftName = splitSegment(recipe >> 16 & 0xff, materialNames, ";");
        // A material byte of 0 means no material, and materialName keeps whatever it held before.
        if ((materialIndex = recipe >> 8 & 0xff) != 0) {
            // The pre-decrement turns the stored "record plus one" into the record index.
            // materialIndex keeps that reduced value, and hasEnoughItems and the compound run
            // count and consume it as an item id.
            int material = Integer.parseInt(splitSegment(0, splitSegment(--materialIndex, recipeData, ";"), ","));
            // Reads the material record's own name byte to name the material.
            materialName = splitSegment(material >> 16 & 0xff, materialNames, ";");
        }
    }

    public static void loadRecipeCost(int index) {
        // Field 1 of the compound record, the gold per attempt.
        cost = Integer.parseInt(splitSegment(1, splitSegment(index, recipeData, ";"), ","));
    }

    /**
     * Draws one page of all valid compound recipes. It walks ids through pageStartIds, marks the
     * cursor row, draws a scroll bar and shows cached text for the selected recipe. It sets
     * currentItem, which the compound screen uses next.
     */
    public static void drawCraftList(Graphics graphics) {
        drawBorderedPanel(graphics, 0, 0, 240, 320, "\u5408\u6210", 120, false);
        Stage.gaugeFrame.paint(graphics, 170, 27, 73);
        // Gold is drawn right-aligned in a nine-digit field next to the coin icon.
        GameUtils.drawPaddedNumber(graphics, Stage.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);
        int y = 50;
        int fontHeight;
        // Height left for rows after three text lines and a margin. For example, a font height of
        // 16 gives (226 - 48 - 10) / 16 = 10 rows.
        int rowsPerPage = (226 - 3 * (fontHeight = GameCanvas.fontHeight) - 10) / fontHeight;
        craftPageSize = rowsPerPage;
        // Rounds up. For example, 23 recipes at 10 rows give 3 pages.
        pageCount = (itemCount - 1) / rowsPerPage + 1;
        // Page 0 always restarts at the first valid id. A later page copies the previous page's
        // entry, which that page's last draw left on the id just past its rows. Pages are reached
        // one at a time, so the previous page has always been drawn.
        if (pageIndex == 0) {
            pageStartIds[pageIndex] = startIndex;
        } else {
            pageStartIds[pageIndex] = pageStartIds[pageIndex - 1];
        }
        // Centers the arrow frame vertically within a text row.
        int arrowOffset = (fontHeight - Stage.gaugeFrame.getRegionHeight(13)) / 2;
        for (int row = pageIndex * craftPageSize; row < Math.min((pageIndex + 1) * craftPageSize, itemCount); row++) {
            // Reads the running id that the end of each iteration advances, so rows follow the
            // valid records in order.
            int recordId = pageStartIds[pageIndex];
            loadRecipeCost(recordId);
            craftName = splitSegment(recordId, materialNames, ";");
            loadRecipeNames(recordId);
            // Must follow loadRecipeNames, since it counts materialIndex, which that call sets.
            hasMaterials = hasEnoughItems(1);
            // The first colour marks a recipe the player can make now (enough material and gold),
            // the second one that can't.
            graphics.setColor(hasMaterials && Actor.player.gold[0] >= cost ? 6879103 : 7172713);
            graphics.drawString(craftName, 44, y, Graphics.TOP | Graphics.LEFT);
            // cursorIndex is a position in the whole list, not within the page, so it is compared
            // with row.
            if (row == cursorIndex) {
                Stage.gaugeFrame.paint(graphics, 34, y + arrowOffset, 13);
                // Only the cursor row records its id. The text and later screens use it.
                currentItem = recordId;
            }
            // Skip ahead to the next valid record.
            int step = 1;
            // This advances to the next id that isRecordValid accepts. For example, from 4 with 5
            // invalid and 6 valid, step becomes 2.
            while (true) {
                if (isRecordValid(recordId + step)) break;
                step++;
            }
            // The page's start entry is advanced past this row, so after the loop it names the
            // next page's first id.
            pageStartIds[pageIndex] += step;
            y += fontHeight;
        }
        // Bottom of the last row drawn. It sets the scroll track's length.
        int bottom = y;
        // Scroll bar.
        graphics.setColor(2311738);
        graphics.drawLine(206, 50, 210, 50);
        graphics.drawLine(206, bottom, 210, bottom);
        graphics.drawLine(208, 50, 208, bottom);
        graphics.setColor(5143917);
        int rowsOnPage = 0;
        // rowsOnPage is the number of rows on this page. On the last page a remainder of 0 means the page
        // is full.
        if ((rowsOnPage = (pageIndex != pageCount - 1) ? craftPageSize : (itemCount % craftPageSize)) == 0) {
            rowsOnPage = craftPageSize;
        }
        // With a single row, rowsOnPage - 1 would be 0, so a fixed thumb is drawn instead of dividing. For
        // example, with 10 rows of height 16 the track is 152 pixels, and row 9 puts the thumb at
        // 51 + 152 * 9 / 9 = 203.
        if (rowsOnPage != 1) {
            graphics.fillRect(207, 51 + (bottom - 50 - 8) * (cursorIndex % craftPageSize) / (rowsOnPage - 1), 3, 7);
        } else {
            graphics.fillRect(207, 51, 3, 10);
        }
        // The row loop left the shared fields on the last row, so the selected recipe is loaded
        // again before its text and checks.
        loadRecipeNames(currentItem);
        loadRecipeCost(currentItem);
        hasMaterials = hasEnoughItems(1);
        // The text is rebuilt only when the selection changed, so the string is not rebuilt every
        // frame.
        if (currentItem != lastItem) {
            StringBuffer stringBuffer;
            (stringBuffer = new StringBuffer()).append(craftName);
            stringBuffer.append("\uff0c\u9700\u8981");
            stringBuffer.append(materialName);
            // The material quantity in the text is fixed at 3, matching the three units
            // hasEnoughItems requires per attempt.
            stringBuffer.append("3\u4e2a");
            stringBuffer.append("\uff0c\u9700\u8981\u91d1\u94b1");
            stringBuffer.append(cost);
            stringBuffer.append("\u3002");
            cachedDescription = stringBuffer.toString();
            lastItem = currentItem;
        }
        // Wraps the text at 200 px, two lines above the bottom hint area.
        Actor.player.showMessage(graphics, cachedDescription, 200, 276 - 2 * fontHeight, 16762738);
        // Page indicator in "current/total" form, 1-based.
        GameUtils.drawOutlinedText(graphics, new StringBuffer().append(pageIndex + 1).append("/").append(pageCount).toString(), 120, 290, 17, 7949, 16731991);
        // The offset now becomes the y of the page arrows beside the indicator.
        arrowOffset += 290;
        // The two arrows sit 3 px further out during half of each 6-frame cycle, which makes them
        // pulse. The left one is frame 13 with bit 31 set.
        if (Config.frameCount % 6 > 2) {
            Stage.gaugeFrame.paint(graphics, 97, arrowOffset, -2147483635);
            Stage.gaugeFrame.paint(graphics, 143, arrowOffset, 13);
        } else {
            Stage.gaugeFrame.paint(graphics, 94, arrowOffset, -2147483635);
            Stage.gaugeFrame.paint(graphics, 146, arrowOffset, 13);
        }
        GameUtils.drawOutlinedText(graphics, "0\u952e\u5207\u6362\u7d20\u6750\u5217\u8868\u3002", 120, 273 - 3 * fontHeight, 17, 7949, 6609794);
        // Left and right corner icons 4 and 5.
        drawCornerIcons(graphics, 4, 5);
    }

    /**
     * Draws the list of recipes the player can make now, as gathered by collectCompoundable. With
     * none, it shows only a notice. Its rows come straight from craftableItems, so no page start
     * table is needed.
     */
    public static void drawEmptyCraftList(Graphics graphics) {
        drawBorderedPanel(graphics, 0, 0, 240, 320, "\u5408\u6210", 120, false);
        Stage.gaugeFrame.paint(graphics, 170, 27, 73);
        GameUtils.drawPaddedNumber(graphics, Stage.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);
        // When collectCompoundable found nothing, only the notice, the switch hint and the right
        // icon are drawn.
        if (craftableCount == 0) {
            GameUtils.drawOutlinedText(graphics, "\u6ca1\u6709\u53ef\u4ee5\u5408\u6210\u7684\u7d20\u6750\u3002", 120, 160, 33, 7949, 16731991);
            GameUtils.drawOutlinedText(graphics, "0\u952e\u5207\u6362\u7d20\u6750\u5217\u8868\u3002", 120, 270, 17, 7949, 6609794);
            drawCornerIcons(graphics, -1, 5);
        } else {
            int y = 50;
            int fontHeight;
            int rowsPerPage = (226 - 3 * (fontHeight = GameCanvas.fontHeight) - 10) / fontHeight;
            craftPageSize = rowsPerPage;
            // Pages are counted over the affordable recipes only. For example, 4 of them at 10
            // rows give 1 page.
            pageCount = (craftableCount - 1) / rowsPerPage + 1;
            int arrowOffset = (fontHeight - Stage.gaugeFrame.getRegionHeight(13)) / 2;
            for (int row = pageIndex * craftPageSize; row < Math.min((pageIndex + 1) * craftPageSize, craftableCount); row++) {
                // cursorIndex and row count over craftableItems, so the array maps both to recipe
                // ids directly.
                int recordId = craftableItems[row];
                loadRecipeCost(recordId);
                craftName = splitSegment(recordId, materialNames, ";");
                loadRecipeNames(recordId);
                hasMaterials = hasEnoughItems(1);
                graphics.setColor(hasMaterials && Actor.player.gold[0] >= cost ? 6879103 : 7172713);
                graphics.drawString(craftName, 44, y, Graphics.TOP | Graphics.LEFT);
                if (row == cursorIndex) {
                    Stage.gaugeFrame.paint(graphics, 34, y + arrowOffset, 13);
                    currentItem = craftableItems[row];
                }
                y += fontHeight;
            }
            int bottom = y;
            // Scroll bar.
            graphics.setColor(2311738);
            graphics.drawLine(206, 50, 210, 50);
            graphics.drawLine(206, bottom, 210, bottom);
            graphics.drawLine(208, 50, 208, bottom);
            graphics.setColor(5143917);
            int rowsOnPage = 0;
            // On the last page the remainder gives the rows drawn. For example, 14 recipes at 10
            // rows leave 4 rows on page 1.
            if ((rowsOnPage = (pageIndex != pageCount - 1) ? craftPageSize : (craftableCount % craftPageSize)) == 0) {
                rowsOnPage = craftPageSize;
            }
            if (rowsOnPage != 1) {
                graphics.fillRect(207, 51 + (bottom - 50 - 8) * (cursorIndex % craftPageSize) / (rowsOnPage - 1), 3, 7);
            } else {
                graphics.fillRect(207, 51, 3, 10);
            }
            // The shared fields are reloaded for the selected recipe because the row loop left
            // them on the last row.
            loadRecipeNames(currentItem);
            loadRecipeCost(currentItem);
            hasMaterials = hasEnoughItems(1);
            if (currentItem != lastItem) {
                StringBuffer stringBuffer;
                (stringBuffer = new StringBuffer()).append(craftName);
                stringBuffer.append("\uff0c\u9700\u8981");
                stringBuffer.append(materialName);
                stringBuffer.append("3\u4e2a");
                stringBuffer.append("\uff0c\u9700\u8981\u91d1\u94b1");
                stringBuffer.append(cost);
                stringBuffer.append("\u3002");
                cachedDescription = stringBuffer.toString();
                lastItem = currentItem;
            }
            Actor.player.showMessage(graphics, cachedDescription, 200, 276 - 2 * fontHeight, 16762738);
            GameUtils.drawOutlinedText(graphics, new StringBuffer().append(pageIndex + 1).append("/").append(pageCount).toString(), 120, 290, 17, 7949, 16731991);
            arrowOffset += 290;
            if (Config.frameCount % 6 > 2) {
                Stage.gaugeFrame.paint(graphics, 97, arrowOffset, -2147483635);
                Stage.gaugeFrame.paint(graphics, 143, arrowOffset, 13);
            } else {
                Stage.gaugeFrame.paint(graphics, 94, arrowOffset, -2147483635);
                Stage.gaugeFrame.paint(graphics, 146, arrowOffset, 13);
            }
            GameUtils.drawOutlinedText(graphics, "0\u952e\u5207\u6362\u7d20\u6750\u5217\u8868\u3002", 120, 273 - 3 * fontHeight, 17, 7949, 6609794);
            // The corner icons match drawCraftList.
            drawCornerIcons(graphics, 4, 5);
        }
    }

    /**
     * Static state and drawing for the forge and compound screens. The parse and load helpers write
     * into these shared fields, so itemName, cost, equipKind, requiredCounts and statRanges always
     * hold whatever recipe was loaded last, not necessarily the selected one.
     */

    /**
     * Lists every forge recipe, page by page. Here cursor is the recipe index itself.
     */
    public static void drawForgeAll(Graphics graphics) {
        // Every recipe is listed whether or not the player can forge it. The colour shows which
        // ones are ready.
        drawBorderedPanel(graphics, 0, 0, 240, 320, "\u94f8\u9020", 120, false);
        Stage.gaugeFrame.paint(graphics, 170, 27, 73);
        GameUtils.drawPaddedNumber(graphics, Stage.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);
        int y = 50;
        int lineHeight = GameCanvas.fontHeight;
        // Rows that fit above the three bottom text lines. For example, a line height of 16 gives
        // 10.
        pageSize = (226 - lineHeight * 3 - 10) / lineHeight;
        // Rounds up. For example, 23 recipes at 10 per page give 3 pages.
        forgePageCount = (equipCount - 1) / pageSize + 1;
        int arrowOffset = (lineHeight - Stage.gaugeFrame.getRegionHeight(13)) / 2;
        for (int index = forgePage * pageSize; index < Math.min((forgePage + 1) * pageSize, equipCount); index++) {
            String recipe;
            // A row needs only the name, kind, level, requirements and cost, so the stat ranges
            // are skipped until the selected recipe.
            loadBasicInfo(recipe = splitSegment(index, equipData, ";"));
            loadRequirements(recipe);
            loadEquipCost(index);
            // Checks the row's requirements against the player's items. The colour then also
            // requires enough gold.
            canForge = meetsRequirements();
            graphics.setColor(canForge && Actor.player.gold[0] >= cost ? 6879103 : 7172713);
            // Kind 0 gets the first label and every other kind the second.
            String kind = equipKind == 0 ? "\u6b66\u5668" : "\u9632\u5177";
            // Anchor 20 is TOP | LEFT, so each row starts at x 44.
            graphics.drawString(new StringBuffer().append(itemName).append("\uff0c").append(level).append("\u7ea7").append(kind)
                    .toString(), 44, y, 20);
            if (index == cursor) {
                Stage.gaugeFrame.paint(graphics, 34, y + arrowOffset, 13);
            }
            y += lineHeight;
        }
        // The row loop left cost on the last row, so the selected recipe's cost is loaded again.
        // loadEquipInfo below does not set cost.
        loadEquipCost(cursor);
        int bottom = y;
        // scroll bar
        graphics.setColor(2311738);
        graphics.drawLine(206, 50, 210, 50);
        graphics.drawLine(206, bottom, 210, bottom);
        graphics.drawLine(208, 50, 208, bottom);
        graphics.setColor(5143917);
        int rowsOnPage;
        if (forgePage != forgePageCount - 1) {
            rowsOnPage = pageSize;
        } else if ((rowsOnPage = equipCount % pageSize) == 0) {
            rowsOnPage = pageSize;
        }
        if (rowsOnPage != 1) {
            // The thumb moves over the track in proportion to the cursor's row on the page. For
            // example, with a 152 px track and 10 rows, row 4 gives 51 + 152 * 4 / 9 = 118.
            graphics.fillRect(207, 51 + (bottom - 50 - 8) * (cursor % pageSize) / (rowsOnPage - 1), 3, 7);
        } else {
            graphics.fillRect(207, 51, 3, 10);
        }
        // Reloads everything for the selected recipe, stat ranges included, since its text and
        // canForge must describe that recipe and not the last row.
        loadEquipInfo(cursor);
        canForge = meetsRequirements();
        // rebuild the description only when the selection changed
        if (cursor != lastItem) {
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(itemName);
            buffer.append("\uff0c");
            // Non-zero kinds list each stat whose lower bound is non-zero. The upper bound is
            // added only when it differs, so "12" and "12-18" both appear.
            if (equipKind != 0) {
                for (int stat = 0; stat < attributeLabels.length; stat++) {
                    if (statRanges[stat << 1] != 0) {
                        buffer.append(attributeLabels[stat]);
                        buffer.append(statRanges[stat << 1]);
                        if (statRanges[stat << 1] != statRanges[(stat << 1) + 1]) {
                            buffer.append("-");
                            buffer.append(statRanges[(stat << 1) + 1]);
                        }
                        buffer.append("\uff0c");
                    }
                }
            } else {
                // Kind 0 always shows field 10 (statRanges 4 and 5) and field 8 (statRanges 0 and
                // 1) as min-max ranges under two fixed labels, even when they are 0.
                buffer.append("\u653b\u51fb");
                buffer.append(statRanges[4]);
                buffer.append("-");
                buffer.append(statRanges[5]);
                buffer.append("\uff0c");
                buffer.append("\u4f1a\u5fc3");
                buffer.append(statRanges[0]);
                buffer.append("-");
                buffer.append(statRanges[1]);
                buffer.append("\uff0c");
            }
            // The counter makes the shared prefix appear only once, before the first material.
            int needed = 0;
            for (int material = 0; material < 3; material++) {
                // Requirement slots with count 0 are skipped, so only the materials actually
                // needed are listed.
                if (requiredCounts[material] != 0) {
                    if (needed++ == 0) {
                        buffer.append("\u9700\u8981");
                    }
                    buffer.append(requiredNames[material]);
                    buffer.append(requiredCounts[material]);
                    buffer.append("\u4e2a");
                    buffer.append("\uff0c");
                }
            }
            // The cost text goes last, followed by the closing mark.
            buffer.append(new StringBuffer().append("\u9700\u8981\u91d1\u94b1").append(cost).toString());
            buffer.append("\u3002");
            cachedDescription = buffer.toString();
            lastItem = cursor;
        }
        // The text sits two lines above 273, under the switch hint drawn one line higher.
        Actor.player.showMessage(graphics, cachedDescription, 200, 273 - lineHeight * 2, 16762738);
        GameUtils.drawOutlinedText(graphics, "0\u952e\u5207\u6362\u88c5\u5907\u5217\u8868\u3002", 120, 273 - lineHeight * 3, 17, 7949, 6609794);
        GameUtils.drawOutlinedText(graphics, new StringBuffer().append(forgePage + 1).append("/").append(forgePageCount).toString(), 120, 290, 17, 7949,
                16731991);
        int arrowY = arrowOffset + 290;
        if (Config.frameCount % 6 > 2) {
            Stage.gaugeFrame.paint(graphics, 97, arrowY, -2147483635);
            Stage.gaugeFrame.paint(graphics, 143, arrowY, 13);
        } else {
            Stage.gaugeFrame.paint(graphics, 94, arrowY, -2147483635);
            Stage.gaugeFrame.paint(graphics, 146, arrowY, 13);
        }
        drawCornerIcons(graphics, 4, 5);
    }

    /**
     * Same layout as drawForgeAll, but here cursor and forgePage index into forgeable, and
     * forgeable[index] gives the recipe index.
     */
    public static void drawForgeAvailable(Graphics graphics) {
        // Lists only the recipes collectForgeable found affordable, in the same layout as
        // drawForgeAll.
        drawBorderedPanel(graphics, 0, 0, 240, 320, "\u94f8\u9020", 120, false);
        Stage.gaugeFrame.paint(graphics, 170, 27, 73);
        GameUtils.drawPaddedNumber(graphics, Stage.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);
        // With no affordable recipe only a notice and the switch hint are drawn, and the method
        // returns early.
        if (forgeableCount == 0) {
            GameUtils.drawOutlinedText(graphics, "\u6ca1\u6709\u53ef\u4ee5\u94f8\u9020\u7684\u88c5\u5907\u3002", 120, 160, 33, 7949, 16731991);
            GameUtils.drawOutlinedText(graphics, "0\u952e\u5207\u6362\u88c5\u5907\u5217\u8868\u3002", 120, 270, 17, 7949, 6609794);
            drawCornerIcons(graphics, -1, 5);
            return;
        }
        int y = 50;
        int lineHeight = GameCanvas.fontHeight;
        pageSize = (226 - lineHeight * 3 - 10) / lineHeight;
        // Pages are counted over forgeable entries only. For example, 12 entries at 10 per page
        // give 2 pages.
        forgePageCount = (forgeableCount - 1) / pageSize + 1;
        int arrowOffset = (lineHeight - Stage.gaugeFrame.getRegionHeight(13)) / 2;
        for (int index = forgePage * pageSize; index < Math.min((forgePage + 1) * pageSize, forgeableCount); index++) {
            String recipe;
            // forgeable maps the list position to the recipe index that the lookups need.
            loadBasicInfo(recipe = splitSegment(forgeable[index], equipData, ";"));
            loadRequirements(recipe);
            loadEquipCost(forgeable[index]);
            canForge = meetsRequirements();
            graphics.setColor(canForge && Actor.player.gold[0] >= cost ? 6879103 : 7172713);
            String kind = equipKind == 0 ? "\u6b66\u5668" : "\u9632\u5177";
            graphics.drawString(new StringBuffer().append(itemName).append("\uff0c").append(level).append("\u7ea7").append(kind)
                    .toString(), 44, y, 20);
            if (index == cursor) {
                Stage.gaugeFrame.paint(graphics, 34, y + arrowOffset, 13);
            }
            y += lineHeight;
        }
        // The selected recipe's cost is reloaded after the loop left the last row's cost behind.
        loadEquipCost(forgeable[cursor]);
        int bottom = y;
        // scroll bar
        graphics.setColor(2311738);
        graphics.drawLine(206, 50, 210, 50);
        graphics.drawLine(206, bottom, 210, bottom);
        graphics.drawLine(208, 50, 208, bottom);
        graphics.setColor(5143917);
        int rowsOnPage;
        if (forgePage != forgePageCount - 1) {
            rowsOnPage = pageSize;
        } else if ((rowsOnPage = forgeableCount % pageSize) == 0) {
            rowsOnPage = pageSize;
        }
        if (rowsOnPage != 1) {
            graphics.fillRect(207, 51 + (bottom - 50 - 8) * (cursor % pageSize) / (rowsOnPage - 1), 3, 7);
        } else {
            // A single row gets a fixed thumb placed half a line down, since there is no travel to
            // divide.
            graphics.fillRect(207, 51 + lineHeight / 2 - 5, 3, 10);
        }
        // Fully reloads the selected recipe so the text, canForge and the following forge screen
        // describe it.
        loadEquipInfo(forgeable[cursor]);
        canForge = meetsRequirements();
        // rebuild the description only when the selection changed
        if (forgeable[cursor] != lastItem) {
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(itemName);
            buffer.append("\uff0c");
            if (equipKind != 0) {
                for (int stat = 0; stat < attributeLabels.length; stat++) {
                    if (statRanges[stat << 1] != 0) {
                        buffer.append(attributeLabels[stat]);
                        buffer.append(statRanges[stat << 1]);
                        if (statRanges[stat << 1] != statRanges[(stat << 1) + 1]) {
                            buffer.append("-");
                            buffer.append(statRanges[(stat << 1) + 1]);
                        }
                        buffer.append("\uff0c");
                    }
                }
            } else {
                buffer.append("\u653b\u51fb");
                buffer.append(statRanges[4]);
                buffer.append("-");
                buffer.append(statRanges[5]);
                buffer.append("\uff0c");
                buffer.append("\u4f1a\u5fc3");
                buffer.append(statRanges[0]);
                buffer.append("-");
                buffer.append(statRanges[1]);
                buffer.append("\uff0c");
            }
            int needed = 0;
            for (int material = 0; material < 3; material++) {
                if (requiredCounts[material] != 0) {
                    if (needed++ == 0) {
                        buffer.append("\u9700\u8981");
                    }
                    buffer.append(requiredNames[material]);
                    buffer.append(requiredCounts[material]);
                    buffer.append("\u4e2a");
                    buffer.append("\uff0c");
                }
            }
            buffer.append(new StringBuffer().append("\u9700\u8981\u91d1\u94b1").append(cost).toString());
            cachedDescription = buffer.toString();
            lastItem = forgeable[cursor];
        }
        Actor.player.showMessage(graphics, cachedDescription, 200, 273 - lineHeight * 2, 16762738);
        GameUtils.drawOutlinedText(graphics, "0\u952e\u5207\u6362\u88c5\u5907\u5217\u8868\u3002", 120, 273 - lineHeight * 3, 17, 7949, 6609794);
        GameUtils.drawOutlinedText(graphics, new StringBuffer().append(forgePage + 1).append("/").append(forgePageCount).toString(), 120, 290, 17, 7949,
                16731991);
        int arrowY = arrowOffset + 290;
        if (Config.frameCount % 6 > 2) {
            Stage.gaugeFrame.paint(graphics, 97, arrowY, -2147483635);
            Stage.gaugeFrame.paint(graphics, 143, arrowY, 13);
        } else {
            Stage.gaugeFrame.paint(graphics, 94, arrowY, -2147483635);
            Stage.gaugeFrame.paint(graphics, 146, arrowY, 13);
        }
        drawCornerIcons(graphics, 4, 5);
    }

    /**
     * Gathers every recipe the player has the materials and gold for, and resets the forge cursor
     * and page. The indexes go into a comma-separated string first, because the count is known
     * only after the scan.
     */
    public static void collectForgeable() {
        forgeableCount = 0;
        StringBuffer buffer = new StringBuffer();
        // Each recipe is checked in turn. This leaves required*, cost and canForge on the last
        // recipe.
        for (int index = 0; index <= equipCount - 1; index++) {
            String recipe;
            // Only requirements and cost are needed for the check, so names and stat ranges are
            // not loaded.
            loadRequirements(recipe = splitSegment(index, equipData, ";"));
            loadEquipCost(index);
            if ((canForge = meetsRequirements()) && Actor.player.gold[0] >= cost) {
                buffer.append(index);
                buffer.append(",");
                forgeableCount++;
            }
        }
        String list = buffer.toString();
        buffer.delete(0, buffer.length());
        // turn the comma separated list into an index array
        if (list != null && !list.equals("")) {
            forgeable = new int[forgeableCount];
            forgeableCount = 0;
            // Digits build up until a ',' completes an index. Every index is followed by ',', so
            // the last one is parsed too. For example, "3,17," gives {3, 17}.
            for (int pos = 0; pos < list.length(); pos++) {
                if (!list.substring(pos, pos + 1).equals(",")) {
                    buffer.append(list.charAt(pos));
                } else {
                    forgeable[forgeableCount++] = Integer.parseInt(buffer.toString());
                    buffer.delete(0, buffer.length());
                }
            }
        }
        cursor = 0;
        forgePage = 0;
    }

    /**
     * Same collection as collectForgeable, for compound recipes. It fills craftableItems and
     * resets the compound cursor and page.
     */
    public static void collectCompoundable() {
        craftableCount = 0;
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < recipeCount; index++) {
            // Invalid records (material byte 0) are never offered.
            if (isRecordValid(index)) {
                // loadRecipeCost and loadRecipeNames must run before the check, because the check
                // reads cost and the compound fields they set.
                loadRecipeCost(index);
                loadRecipeNames(index);
                if ((hasMaterials = hasEnoughItems(1)) && Actor.player.gold[0] >= cost) {
                    buffer.append(index);
                    buffer.append(",");
                    craftableCount++;
                }
            }
        }
        String list = buffer.toString();
        buffer.delete(0, buffer.length());
        // turn the comma separated list into an index array
        if (list != null && !list.equals("")) {
            // The array is sized from the count gathered during the scan, and the count is then
            // rebuilt while parsing, ending at the same value.
            craftableItems = new int[craftableCount];
            craftableCount = 0;
            for (int pos = 0; pos < list.length(); pos++) {
                if (!list.substring(pos, pos + 1).equals(",")) {
                    buffer.append(list.charAt(pos));
                } else {
                    craftableItems[craftableCount++] = Integer.parseInt(buffer.toString());
                    buffer.delete(0, buffer.length());
                }
            }
        }
        // The cursor and page restart at the first entry, since the old positions refer to the
        // previous list.
        cursorIndex = 0;
        pageIndex = 0;
    }

    /**
     * Runs one compound session by craftState: 0 choose quantity or show why not, 1 confirm, 2 run
     * the attempts frame by frame, 3 summary, 4 inventory full. State 2 rolls, consumes materials
     * and gold, and adds items as it goes, so each draw is a game tick.
     */
    public static void drawCompound(Graphics graphics) {
        drawBorderedPanel(graphics, 0, 0, 240, 320, "\u5408\u6210", 120, false);
        // The grid is drawn with selection -1, so no focus box appears.
        drawItemGrid(graphics, -1, 150);
        Stage.gaugeFrame.paint(graphics, 170, 27, 73);
        GameUtils.drawPaddedNumber(graphics, Stage.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);
        int height = graphics.getFont().getHeight();
        // The width of one CJK character is the unit used to lay out the quantity line.
        int charWidth = graphics.getFont().charWidth('\u4f60');
        GameUtils.drawOutlinedText(graphics, new StringBuffer().append(craftName).append("\u5408\u6210").toString(), 120, 54, 17, 4103, 12440774);
        // The fee shown covers all attempts, cost times quantity.
        GameUtils.drawOutlinedText(graphics, new StringBuffer().append("\u8d39\u7528\uff1a").append(cost * quantity).toString(), 120, 120, 17, 4103,
                16777198);
        switch (craftState) {
            case 0:
                // Quantity can be chosen only when materials and gold suffice for one attempt.
                if (hasEnoughItems(1) && Actor.player.gold[0] >= cost) {
                    // Number of digits in the quantity, which positions the label and arrows.
                    int length = new StringBuffer().append("").append(quantity).toString().length();
                    graphics.setColor(16731991);
                    // Centers the label and number together. For example, with a char width of 12
                    // and one digit the label starts at (240 - 84 - 20) / 2 = 68 and the number at
                    // (240 + 60) / 2 = 150.
                    GameUtils.drawOutlinedText(graphics, "\u5408\u6210\u7684\u6570\u91cf\uff1a", (240 - (length + 6) * charWidth - 20) / 2, 90,
                            20, 4103, 12440774);
                    graphics.drawString(new StringBuffer().append("").append(quantity).toString(),
                            (240 + (6 - length) * charWidth) / 2, 90, 20);
                    // The arrows beside the number move 3 px outward for two frames out of five.
                    if (Config.frameCount % 5 < 3) {
                        Stage.gaugeFrame.paint(graphics, (240 + (6 - length) * charWidth) / 2 - 2, 90 + (height - 10) / 2, -2147483635);
                        Stage.gaugeFrame.paint(graphics, (240 + (6 - length) * charWidth) / 2 + length * charWidth * 7 / 10,
                                90 + (height - 10) / 2, 13);
                    } else {
                        Stage.gaugeFrame.paint(graphics, (240 + (6 - length) * charWidth) / 2 - 5, 90 + (height - 10) / 2, -2147483635);
                        Stage.gaugeFrame.paint(graphics, (240 + (6 - length) * charWidth) / 2 + length * charWidth * 7 / 10 + 3,
                                90 + (height - 10) / 2, 13);
                    }
                    Actor.player.showMessage(graphics, "4\uff0c6\u952e\u9009\u62e9\u5408\u6210\u7684\u6570\u91cf\u3002", 200,
                            273 - height * 2, 12440774);
                    break;
                }
                // Missing material shows one of two messages, depending on whether gold is short
                // as well.
                if (!hasEnoughItems(1)) {
                    if (Actor.player.gold[0] < cost) {
                        Actor.player.showMessage(graphics,
                                "\u6750\u6599\u4e0d\u8db3\uff0c\u91d1\u94b1\u4e0d\u591f\uff0c\u65e0\u6cd5\u5408\u6210\u3002",
                                200, 273 - height * 2, 16731991);
                    } else {
                        Actor.player.showMessage(graphics, "\u6750\u6599\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5408\u6210\u3002", 200,
                                273 - height * 2, 16731991);
                    }
                    drawSelectionPanel(graphics, false, true, true, false, 95);
                    break;
                }
                // Reached only when material suffices and gold does not.
                drawSelectionPanel(graphics, false, true, true, false, 95);
                Actor.player.showMessage(graphics, "\u91d1\u94b1\u4e0d\u591f\u3002", 200, 273 - height * 2, 16731991);
                break;
            case 1:
                {
                    drawSelectionPanel(graphics, false, true, true, false, 95);
                    messageBuffer.delete(0, messageBuffer.length());
                    messageBuffer.append("\u5408\u6210");
                    messageBuffer.append(craftName);
                    messageBuffer.append(quantity);
                    messageBuffer.append("\u4e2a\uff0c\u662f\u5426\u786e\u5b9a\uff1f");
                    Actor.player.showMessage(graphics, messageBuffer.toString(), 200, 273 - height * 2, 12440774);
                    // Total ticks for the run, counting down to 0. For example, 5 animation frames
                    // and 2 attempts give (5 + 3) * 2 - 1 = 15, so 16 frames.
                    ticks = (Animation.get(26).getActionFrameCount(16) + 3) * quantity - 1;
                    break;
                }
            case 2:
                {
                    // each attempt plays the animation frames, then shows the result for three ticks
                    short frames = Animation.get(26).getActionFrameCount(16);
                    // The phase within an attempt is ticks % (frames + 3). Phases frames + 2 down
                    // to 3 play the animation, 2 resolves the attempt, and 1 and 0 hold the
                    // result.
                    if (ticks % (frames + 3) >= 3) {
                        drawSelectionPanel(graphics, false, false, false, false, 95);
                        for (int frame = 0; frame < frames; frame++) {
                            // Maps the phase to an animation frame. With 5 frames, phase 7 draws
                            // frame 0 and phase 3 draws frame 4.
                            if (frames - ticks % (frames + 3) + 2 == frame) {
                                Animation.get(26).drawFrame(graphics, 155, 95, 16, frame, 0);
                            }
                        }
                        // The last animation phase flashes the product cell white.
                        if (ticks % (frames + 3) == 3) {
                            graphics.setColor(16777215);
                            graphics.fillRect(155, 96, 22, 21);
                        }
                    } else if (ticks % (frames + 3) == 2) {
                        // An attempt succeeds when randomInt(10) returns below 7. The outcome is
                        // kept for the two result frames.
                        if (lastSucceeded = GameUtils.randomInt(10) < 7) {
                            // With no room for the product the run stops in state 4. That state no
                            // longer decrements ticks, so no further attempt happens.
                            if (Actor.player.canAddItem(0, currentItem, 1)) {
                                Stage.slotFrameC.paint(graphics, 100, 79, 0);
                                drawSelectionPanel(graphics, true, false, false, false, 95);
                                // Three materials go only while three remain, but the gold is
                                // charged on every success.
                                if (hasEnoughItems(1)) {
                                    Actor.player.consumeItem(materialIndex, 3);
                                    Actor.player.addItem(0, currentItem, 1);
                                }
                                Actor.player.gold[0] -= cost;
                                successes++;
                            } else {
                                craftState = 4;
                            }
                        } else {
                            Stage.slotFrameC.paint(graphics, 100, 79, 1);
                            drawSelectionPanel(graphics, false, true, false, true, 95);
                            // A failed attempt costs one material and no gold.
                            Actor.player.consumeItem(materialIndex, 1);
                        }
                    } else if (ticks % (frames + 3) < 2) {
                        if (lastSucceeded) {
                            Stage.slotFrameC.paint(graphics, 100, 79, 0);
                            drawSelectionPanel(graphics, true, false, false, false, 95);
                        } else {
                            Stage.slotFrameC.paint(graphics, 100, 79, 1);
                            drawSelectionPanel(graphics, false, true, false, true, 95);
                        }
                    }
                    // The summary state is set in the same frame as the last tick. The progress
                    // bar and the decrement below still run once.
                    if (ticks == 0) {
                        craftState = 3;
                    }
                    // The bar total is the number of ticks for the whole run. Its remaining value
                    // is the countdown, so the bar fills across all attempts.
                    drawProgress(graphics, "\u7d20\u6750\u5408\u6210\u4e2d\uff1a", 273 - height * 2, 134, (frames + 3) * quantity, ticks);
                    ticks--;
                    break;
                }
            case 3:
                {
                    messageBuffer.delete(0, messageBuffer.length());
                    if (successes > 0) {
                        drawSelectionPanel(graphics, true, false, true, false, 95);
                        messageBuffer.append("\u6210\u529f");
                        messageBuffer.append(successes);
                        messageBuffer.append("\u6b21\uff0c");
                    } else {
                        drawSelectionPanel(graphics, false, true, false, true, 95);
                    }
                    // Every attempt that did not succeed is reported as one lost material.
                    if (quantity > successes) {
                        messageBuffer.append("\u5931\u8d25");
                        messageBuffer.append(quantity - successes);
                        messageBuffer.append("\u6b21\uff0c\u635f\u5931");
                        messageBuffer.append(quantity - successes);
                        messageBuffer.append("\u4e2a");
                        messageBuffer.append(materialName);
                        messageBuffer.append("\uff0c");
                    }
                    messageBuffer.append("\u662f\u5426\u7ee7\u7eed\u5408\u6210\uff1f");
                    Actor.player.showMessage(graphics, messageBuffer.toString(), 200, 273 - height * 2, 12440774);
                    break;
                }
            case 4:
                Stage.slotFrameC.paint(graphics, 100, 79, 1);
                drawSelectionPanel(graphics, false, true, true, false, 95);
                Actor.player.showMessage(graphics, "\u7269\u54c1\u680f\u5df2\u6ee1\uff0c\u65e0\u6cd5\u5408\u6210\u3002", 200,
                        273 - height * 2, 16731991);
                break;
            default:
                break;
        }
        drawCornerIcons(graphics, 6, 5);
    }

    /**
     * Draws a title and a bar whose fill grows as remaining falls. The filled width is 130 *
     * (total - 1 - remaining) / (total - 1). For example, total 16 and remaining 7 fill 130 * 8 /
     * 15 = 69 px. unusedX takes no part.
     */
    private static void drawProgress(Graphics graphics, String title, int y, int unusedX, int total, int remaining) {
        int lineHeight = GameCanvas.fontHeight;
        GameUtils.drawOutlinedText(graphics, title, 120, y, 17, 4618, 12440774);
        // pulsing border color
        if (Config.frameCount % 6 == 0) {
            graphics.setColor(5069396);
        } else if (Config.frameCount % 6 == 1) {
            graphics.setColor(7437174);
        } else if (Config.frameCount % 6 == 2) {
            graphics.setColor(9278865);
        } else if (Config.frameCount % 6 == 3) {
            graphics.setColor(11712436);
        } else if (Config.frameCount % 6 == 4) {
            graphics.setColor(9278865);
        } else if (Config.frameCount % 6 == 5) {
            graphics.setColor(7437174);
        }
        graphics.drawRect(53, y + 7 + lineHeight, 133, 9);
        graphics.setColor(0);
        graphics.fillRect(54, y + 8 + lineHeight, 132, 8);
        // Nothing is filled until remaining drops below total - 1. At remaining 0 the bar is 130
        // px, full.
        if (remaining < total - 1) {
            graphics.setColor(231, 189, 152);
            // A light line along the top of the fill gives it an edge. It is one pixel shorter
            // than the fill width.
            graphics.drawLine(55, y + 10 + lineHeight, 55 + 130 * (total - 1 - remaining) / (total - 1) - 1, y + 10 + lineHeight);
            graphics.setColor(16731991);
            graphics.fillRect(55, y + 11 + lineHeight, 130 * (total - 1 - remaining) / (total - 1), 3);
        }
    }

    // UI panel screens: forge, inlay and attribute allocation, with their small helpers.

    // === Static Initializer ===
    static {
        // This block runs after the field initializers above it, so these assignments replace the
        // arrays and values those initializers set with equal ones.
        messageBuffer = new StringBuffer("");
        // requiredCounts and requiredNames hold three materials each. statRanges holds three
        // start/end pairs.
        requiredCounts = new int[3];
        requiredNames = new String[3];
        statRanges = new int[6];
        panelFrame = 0;
        scrollX = 0;
    }

    // === Methods ===
    public static void drawForge(Graphics graphics) {
        // Shows the forge screen for the recipe at cursor and steps it by craftState: 0 choose
        // forgeLevel or show why not, 1 confirm, 2 check inventory space, 3 play and finish the
        // forge, 4 inventory full. The list screen must have set canForge, cost and the loaded
        // recipe fields first.
        drawBorderedPanel(graphics, 0, 0, 240, 320, "\u94f8\u9020", 120, false);
        drawItemGrid(graphics, selectedIndex, 150);
        Stage.gaugeFrame.paint(graphics, 170, 27, 73);
        GameUtils.drawPaddedNumber(graphics, Stage.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);
        int height = graphics.getFont().getHeight();
        int charWidth = graphics.getFont().charWidth('\u4f60');
        switch (craftState) {
            case 0:
                // canForge was set by the list screen for this recipe. The level can be chosen
                // only when materials and gold are both enough.
                if (canForge) {
                    if (Actor.player.gold[0] < cost) {
                        drawForgeScreen(graphics, false, true, true);
                        GameUtils.drawOutlinedText(graphics, new StringBuffer().append("\u8d39\u7528\uff1a").append(cost).toString(), 120, 130, 17, 4103, 16777198);
                        Actor.player.showMessage(graphics, "\u91d1\u94b1\u4e0d\u591f\u3002", 200, 274 - (height * 2), 16731991);
                        break;
                    } else {
                        graphics.setColor(16731991);
                        graphics.drawString("\u52a0\u5165\u5929\u4e4b\u5370\u7ae0\u6570\u91cf", 120, 90, Graphics.TOP | Graphics.HCENTER);
                        // Digits in forgeLevel, which place the arrows beside the centred number.
                        int length = new StringBuffer().append("").append(forgeLevel).toString().length();
                        // the arrows around the number pulse in and out
                        if (Config.frameCount % 5 < 3) {
                            // With n digits the number spans n * charWidth around x 120, so the
                            // arrows sit at (240 -/+ n * charWidth) / 2. They are pushed 3 px
                            // further out on the other two of every five frames.
                            Stage.gaugeFrame.paint(graphics, (240 - (length * charWidth)) >> 1, 120 + ((height - 10) / 2), -2147483635);
                            Stage.gaugeFrame.paint(graphics, (240 + (length * charWidth)) >> 1, 120 + ((height - 10) / 2), 13);
                        } else {
                            Stage.gaugeFrame.paint(graphics, ((240 - (length * charWidth)) - 6) >> 1, 120 + ((height - 10) / 2), -2147483635);
                            Stage.gaugeFrame.paint(graphics, ((240 + (length * charWidth)) + 6) >> 1, 120 + ((height - 10) / 2), 13);
                        }
                        graphics.setColor(16777215);
                        graphics.drawString(new StringBuffer().append("").append(forgeLevel).toString(), 120, 120, Graphics.TOP | Graphics.HCENTER);
                        Actor.player.showMessage(graphics, "\u52a0\u5165\u5370\u7ae0\u8d8a\u591a\uff0c\u6b66\u5668\u548c\u9632\u5177\u4e0a\u62e5\u6709\u63d2\u69fd\u7684\u51e0\u7387\u8d8a\u9ad8\uff0c\u63d2\u69fd\u7684\u6570\u91cf\u4e5f\u8d8a\u591a\uff0c\u4e00\u7ea7\u88c5\u5907\u6ca1\u6709\u63d2\u69fd\u3002", 200, 274 - (height * 2), 12440774);
                        break;
                    }
                } else {
                    // Missing materials shows one of two messages, depending on whether gold is
                    // short as well.
                    drawForgeScreen(graphics, false, true, true);
                    GameUtils.drawOutlinedText(graphics, new StringBuffer().append("\u8d39\u7528\uff1a").append(cost).toString(), 120, 130, 17, 4103, 16777198);
                    if (Actor.player.gold[0] < cost) {
                        Actor.player.showMessage(graphics, "\u6750\u6599\u4e0d\u8db3\uff0c\u91d1\u94b1\u4e0d\u591f\uff0c\u65e0\u6cd5\u5408\u6210\u3002", 200, 274 - (height * 2), 16731991);
                        break;
                    } else {
                        Actor.player.showMessage(graphics, "\u6750\u6599\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5408\u6210\u3002", 200, 274 - (height * 2), 16731991);
                        break;
                    }
                }
            case 1:
                GameUtils.drawOutlinedText(graphics, new StringBuffer().append("\u8d39\u7528\uff1a").append(cost).toString(), 120, 130, 17, 4103, 16777198);
                drawForgeScreen(graphics, false, true, true);
                break;
            case 2:
                // Starts the forge countdown at the animation length. drawForgeScreen counts it
                // down to -1 while in state 3.
                progress = Animation.get(26).getActionFrameCount(16);
                drawForgeScreen(graphics, false, false, true);
                // The space check happens once, before anything is consumed. The inventory-full
                // state then shows a message and nothing is spent.
                if (!Actor.player.canAddItem(1, cursor, 1)) {
                    craftState = 4;
                    break;
                } else {
                    // The state moves to 3 within this frame, so the message switch below already
                    // reads state 3.
                    craftState++;
                    break;
                }
            case 3:
                // While progress is 0 or more the product stays dimmed. It shows once
                // drawForgeScreen has passed -1 and handed the item over.
                if (progress >= 0) {
                    drawForgeScreen(graphics, false, false, false);
                    break;
                } else {
                    drawForgeScreen(graphics, true, false, false);
                    break;
                }
            case 4:
                drawForgeScreen(graphics, false, true, true);
                Actor.player.showMessage(graphics, "\u94f8\u9020\u5931\u8d25\uff0c\u7269\u54c1\u680f\u5df2\u6ee1\u3002", 200, 274 - (height * 2), 16731991);
        }
        // Reads craftState after the first switch may have changed it, so the message matches the
        // state just entered.
        switch (craftState) {
            case 1:
            case 2:
                messageBuffer.delete(0, messageBuffer.length());
                messageBuffer.append("\u94f8\u9020");
                messageBuffer.append(itemName);
                messageBuffer.append("\uff0c");
                messageBuffer.append("\u9700\u8981");
                // Lists each requirement with a non-zero count as its amount followed by its name.
                for (int i = 0; i < 3; i++) {
                    if (requiredCounts[i] > 0) {
                        messageBuffer.append(requiredCounts[i]);
                        messageBuffer.append("\u4e2a");
                        messageBuffer.append(requiredNames[i]);
                        messageBuffer.append("\uff0c");
                    }
                }
                messageBuffer.append("\u662f\u5426\u786e\u5b9a\uff1f");
                Actor.player.showMessage(graphics, messageBuffer.toString(), 200, 274 - (height * 2), 12440774);
                break;
            case 3:
                // The completion message appears once progress has dropped below 0, after the item
                // was given.
                if (progress < 0) {
                    Actor.player.showMessage(graphics, "\u94f8\u9020\u5b8c\u6210\u3002", 200, 274 - (height * 2), 12440774);
                    break;
                }
                break;
        }
        // The left corner icon changes during the forge run itself.
        if (craftState != 3) {
            drawCornerIcons(graphics, 7, 5);
        } else {
            drawCornerIcons(graphics, 4, 5);
        }
    }

    public static int getRangeSize() {
        for (int i = 0; i < 3; i++) {
            // Each pair in statRanges is an inclusive start/end, so a pair with end == start - 1
            // has size 0 and is skipped. The first non-empty pair of the three decides the result;
            // if all three are empty the method returns 0.
            int size = (statRanges[(i * 2) + 1] - statRanges[i * 2]) + 1;
            if (size != 0) {
                return size;
            }
        }
        return 0;
    }

    private static void drawGemIcon(Graphics graphics, int x, int y, int gemId) {
        // Property values 0 and 3 share frame 1, and any value outside 0 to 3 uses frame 4.
        switch (getGemProperty(0, gemId)) {
            case 0:
                Stage.portraitFrame.paint(graphics, x, y, 1);
                return;
            case 1:
                Stage.portraitFrame.paint(graphics, x, y, 2);
                return;
            case 2:
                Stage.portraitFrame.paint(graphics, x, y, 3);
                return;
            case 3:
                Stage.portraitFrame.paint(graphics, x, y, 1);
                return;
            default:
                Stage.portraitFrame.paint(graphics, x, y, 4);
                return;
        }
    }

    /**
     * Draws the inlay screen for the current inlayStep and sets canInlay and canUseGem for
     * confirmInlayStep. In step 4 it also advances progress and performs the embed on its last bar
     * frame.
     */
    public static void drawInlayScreen(Graphics graphics) {
        drawBorderedPanel(graphics, 0, 0, 240, 320, "\u9576\u5d4c", 120, false);
        drawItemGrid(graphics, selectedIndex, 150);
        Stage.gaugeFrame.paint(graphics, 170, 27, 73);
        GameUtils.drawPaddedNumber(graphics, Stage.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);
        // Messages start two text lines above 274.
        int textY = 274 - (graphics.getFont().getHeight() * 2);
        Stage.portraitFrame.paint(graphics, 38, 75, 0);
        // At most three sockets are drawn. Field 5 of the item gives how many exist, and fields 6
        // to 8 hold the gem in each.
        for (int slot = 0; slot < 3; slot++) {
            // Sockets past the item's socket count are not drawn. The x step of 24 matches the
            // cursor positions used for selectedSocket 0-2.
            if (slot < Actor.player.extractField(5, inlayItem)) {
                drawGemIcon(graphics, 87 + (slot * 24), 81, Actor.player.extractField(slot + 6, inlayItem));
            }
        }
        // The marker above the selected socket bobs by 3 px every four frames in step 1 and stays
        // still in steps 2 and 3. Sockets 0, 1 and 2 are at x 87, 111 and 135.
        if (selectedSocket == 0) {
            switch (inlayStep) {
                case 1:
                    if (Config.frameCount % 8 < 4) {
                        Stage.gaugeFrame.paint(graphics, 87, 66, 12);
                        break;
                    } else {
                        Stage.gaugeFrame.paint(graphics, 87, 63, 12);
                        break;
                    }
                case 2:
                case 3:
                    Stage.gaugeFrame.paint(graphics, 87, 66, 12);
                    break;
            }
        }
        if (selectedSocket == 1) {
            switch (inlayStep) {
                case 1:
                    if (Config.frameCount % 8 < 4) {
                        Stage.gaugeFrame.paint(graphics, 111, 66, 12);
                        break;
                    } else {
                        Stage.gaugeFrame.paint(graphics, 111, 63, 12);
                        break;
                    }
                case 2:
                case 3:
                    Stage.gaugeFrame.paint(graphics, 111, 66, 12);
                    break;
            }
        }
        if (selectedSocket == 2) {
            switch (inlayStep) {
                case 1:
                    if (Config.frameCount % 8 < 4) {
                        Stage.gaugeFrame.paint(graphics, 135, 66, 12);
                        break;
                    } else {
                        Stage.gaugeFrame.paint(graphics, 135, 63, 12);
                        break;
                    }
                case 2:
                case 3:
                    Stage.gaugeFrame.paint(graphics, 135, 66, 12);
                    break;
            }
        }
        drawCornerIcons(graphics, 8, 5);
        switch (inlayStep) {
            case 0:
                // The slot under the cursor is re-read every frame, so the checks follow cursor
                // moves.
                inlayItem = Actor.player.inventory[selectedIndex];
                // Only items whose slot value 2 is 1 can take gems. canInlay tells input handling
                // whether confirming is allowed.
                if (Actor.player.extractField(2, inlayItem) == 1) {
                    // Loads the name, kind and level of the equipment the item is made from. The
                    // level check and the step 2 gem rules use them.
                    loadBasicInfo(splitSegment(Actor.player.extractField(0, inlayItem), equipData, ";"));
                    if (level == 1) {
                        canInlay = false;
                        Actor.player.showMessage(graphics, "\u8be5\u9053\u5177\u4e0d\u80fd\u9576\u5d4c\u5b9d\u77f3\u3002", 200, textY, 16762738);
                        return;
                    }
                    // An item with no sockets can't take a gem, even at a level that allows inlay.
                    if (Actor.player.extractField(5, inlayItem) == 0) {
                        canInlay = false;
                        Actor.player.showMessage(graphics, "\u8be5\u88c5\u5907\u65e0\u63d2\u69fd\u3002", 200, textY, 16762738);
                        return;
                    } else {
                        canInlay = true;
                        drawItemInfo(graphics, Actor.player.inventory[selectedIndex], textY);
                        return;
                    }
                }
                Actor.player.showMessage(graphics, "\u8be5\u9053\u5177\u4e0d\u80fd\u9576\u5d4c\u5b9d\u77f3\u3002", 200, textY, 16762738);
                return;
            case 1:
                int remaining = messageTimer;
                // This is a post-decrement, so the branch tests the value before it drops. A
                // positive messageTimer keeps the "inlaid" message up for that many frames, then
                // the socket-choice hint shows.
                messageTimer = remaining - 1;
                if (remaining <= 0) {
                    Actor.player.showMessage(graphics, "4\uff0c6\u952e\u9009\u62e9\u9576\u5d4c\u5b54\u3002", 200, textY, 12440774);
                    return;
                } else {
                    Actor.player.showMessage(graphics, "\u5b9d\u77f3\u5df2\u9576\u5d4c\u3002", 200, textY, 12440774);
                    return;
                }
            case 2:
                // Cost doubles per level from 3 up: level 2 and 3 cost 500 and 1000, level 4 costs
                // 2000 and level 5 costs 4000.
                if (level == 2) {
                    cost = 500;
                } else {
                    cost = 500 * (2 << (level - 3));
                }
                // gemItem is reused here to hold the selected item id.
                gemItem = Actor.player.inventory[selectedIndex];
                // Only kind 2 items (gems) are considered. Anything else shows the not-a-gem
                // message.
                if (Actor.player.extractField(2, gemItem) == 2) {
                    int gemId = Actor.player.extractField(0, gemItem);
                    // Loads the gem's record so craftName holds its name for the step 3 question.
                    loadRecipeNames(gemId);
                    // Kind 0 accepts every gem whose property 0 is not 3, and other kinds accept only
                    // property 3. A value outside 0-3 draws nothing and leaves canUseGem unchanged.
                    switch (equipKind) {
                        case 0:
                            switch (getGemProperty(0, gemId)) {
                                case 3:
                                    Actor.player.showMessage(graphics, "\u8be5\u9053\u5177\u975e\u9576\u5d4c\u5b9d\u77f3\u3002", 200, textY, 16762738);
                                    canUseGem = false;
                                    return;
                                default:
                                    GameUtils.drawOutlinedText(graphics, new StringBuffer().append("\u8d39\u7528\uff1a").append(cost).toString(), 120, 115, 17, 4103, 16777198);
                                    if (Actor.player.gold[0] >= cost) {
                                        drawItemInfo(graphics, Actor.player.inventory[selectedIndex], textY);
                                        canUseGem = true;
                                        return;
                                    }
                                    Actor.player.showMessage(graphics, "\u91d1\u94b1\u4e0d\u591f\u3002", 200, textY, 16731991);
                                    canUseGem = false;
                                    return;
                            }
                        default:
                            switch (getGemProperty(0, gemId)) {
                                case 0:
                                case 1:
                                case 2:
                                    Actor.player.showMessage(graphics, "\u8be5\u9053\u5177\u975e\u9576\u5d4c\u5b9d\u77f3\u3002", 200, textY, 16762738);
                                    canUseGem = false;
                                    return;
                                case 3:
                                    if (Actor.player.gold[0] >= cost) {
                                        GameUtils.drawOutlinedText(graphics, new StringBuffer().append("\u8d39\u7528\uff1a").append(cost).toString(), 120, 115, 17, 4103, 16777198);
                                        drawItemInfo(graphics, Actor.player.inventory[selectedIndex], textY);
                                        canUseGem = true;
                                        return;
                                    }
                                    Actor.player.showMessage(graphics, "\u91d1\u94b1\u4e0d\u591f\u3002", 200, textY, 16731991);
                                    canUseGem = false;
                                    return;
                                default:
                                    return;
                            }
                    }
                }
                Actor.player.showMessage(graphics, "\u8be5\u9053\u5177\u975e\u9576\u5d4c\u5b9d\u77f3\u3002", 200, textY, 16762738);
                canUseGem = false;
                return;
            case 3:
                // The cost and question use cost and craftName as left by step 2.
                GameUtils.drawOutlinedText(graphics, new StringBuffer().append("\u8d39\u7528\uff1a").append(cost).toString(), 120, 115, 17, 4103, 16777198);
                Actor.player.showMessage(graphics, new StringBuffer().append("\u9576\u5d4c").append(craftName).append("\uff0c\u662f\u5426\u786e\u5b9a\uff1f").toString(), 200, textY, 12440774);
                return;
            case 4:
                if (progress < 20) {
                    // The bar runs over 20 frames. progress 0 leaves it empty and progress 19
                    // fills it, since remaining goes from 19 to 0.
                    drawProgress(graphics, "\u9576\u5d4c\u4e2d\uff1a", 273 - (2 * GameCanvas.fontHeight), 134, 20, (20 - progress) - 1);
                    // embedGem must run exactly once, on the last bar frame. inlayItem is then
                    // reloaded from inlayItemSlot so the socket icons show the updated item, and the
                    // selection is cleared.
                    if (progress == 19) {
                        Actor.player.embedGem(gemSlot, inlayGemId, inlayItemSlot, selectedSocket);
                        inlayItem = Actor.player.inventory[inlayItemSlot];
                        selectedIndex = -1;
                    }
                } else if (progress < 27) {
                    // Frames 20 to 26 hold the completion message.
                    Actor.player.showMessage(graphics, "\u9576\u5d4c\u5b8c\u6210\u3002", 200, textY, 12440774);
                } else if (progress == 27) {
                    Actor.player.showMessage(graphics, "\u9576\u5d4c\u5b8c\u6210\u3002", 200, textY, 12440774);
                    inlayStep = 1;
                    messageTimer = 0;
                    // move the cursor to the next empty socket
                    int slot = 0;
                    while (true) {
                        if (slot >= 3) {
                            break;
                        } else if (slot >= Actor.player.extractField(5, inlayItem) || Actor.player.extractField(slot + 6, inlayItem) != 0 || selectedSocket == slot) {
                            slot++;
                        } else {
                            selectedSocket = slot;
                            break;
                        }
                    }
                }
                // progress keeps counting, but from frame 27 the step is 1 again, so the value is
                // no longer read here.
                progress++;
                break;
        }
    }

    public static void drawAttributes(Graphics graphics) {
        // Draws the attribute screen. It shows seven stat rows with pending gains, then the three
        // attributes with their bonuses and the selected one's description, and ends with the
        // scrolling hint. It only draws; handleAttributeKey changes the values.
        int height = GameCanvas.fontHeight;
        // A scanlength of 0 makes drawRGB repeat the same first 206 ints on every one of the 152
        // rows. attributeBgPixels therefore needs at least 206 entries.
        graphics.drawRGB(attributeBgPixels, 0, 206, 17, 51, 206, 152, true);
        graphics.setColor(14, 93, 57);
        // The outline is one pixel outside the 206 x 152 background on each side.
        graphics.drawRect(15, 50, 209, 153);
        graphics.drawLine(77, 51, 77, 120);
        graphics.drawLine(17, 121, 119, 121);
        graphics.drawLine(78, 74, 222, 74);
        graphics.drawLine(119, 75, 119, 203);
        Stage.gaugeFrame.paint(graphics, 15, 50, 83);
        Stage.gaugeFrame.paint(graphics, 15, 204, 1073741907);
        Stage.gaugeFrame.paint(graphics, 223, 51, 83);
        Stage.gaugeFrame.paint(graphics, 223, 204, 1073741907);
        Stage.statFrameB.paint(graphics, 77, 51, -2147483638);
        // attributes[3] holds the unspent points. Anchor 24 passed here right-aligns the count at
        // x 216.
        GameUtils.drawOutlinedText(graphics, new StringBuffer().append("\u5c5e\u6027\u70b9: ").append(Actor.player.attributes[3]).toString(), 216, 51 + ((23 - height) / 2), 24, 6883840, 16759156);
        GameUtils.drawOutlinedText(graphics, "\u7b49\u7ea7", 98, 75 + ((23 - height) / 2), 17, 1589555, 3014613);
        GameUtils.drawOutlinedText(graphics, new StringBuffer().append("").append(Actor.player.level).toString(), 98, 75 + ((22 + height) / 2), 17, 1589555, 3014613);
        int rowY = 78;
        int length = 0;
        int row = 0;
        // Seven stat rows, 18 px apart from y 78. The icon for row n is gauge frame n + 52.
        while (row < 7) {
            Stage.gaugeFrame.paint(graphics, 122, rowY, 82);
            Stage.gaugeFrame.paint(graphics, 221, rowY, -2147483566);
            graphics.setColor(5, 66, 53);
            graphics.fillRect(127, rowY, 89, 15);
            Stage.gaugeFrame.paint(graphics, 128, rowY + 1, row + 52);
            if (row == 0) {
                // Rows 0 and 1 show the current value, a separator and statsSnapshot[row]. length
                // then counts both numbers plus the separator to place the bonus marker.
                int currentLength = new StringBuffer().append("").append(Actor.player.health).toString().length();
                GameUtils.drawPaddedNumber(graphics, Stage.buttonFrame, 128 + 32, rowY + ((Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2), Actor.player.health, 9, false, true);
                // Rows 0 and 1 draw two numbers joined by glyph -1, at 5 pixels per digit. For
                // example, with health = 120 the separator and second number start at 160 + (3 +
                // 1) * 5 + 1 = 181.
                drawNumber(graphics, -1, 128 + 32 + ((currentLength + 1) * 5) + 1, rowY + ((Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2), 0);
                GameUtils.drawPaddedNumber(graphics, Stage.buttonFrame, 128 + 32 + ((currentLength + 1) * 5) + 1, rowY + ((Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2), Actor.player.statsSnapshot[row], 9, false, true);
                length = (currentLength + 1) + new StringBuffer().append("").append(Actor.player.statsSnapshot[row]).toString().length();
            } else if (row == 1) {
                int currentLength = new StringBuffer().append("").append(Actor.player.mp).toString().length();
                GameUtils.drawPaddedNumber(graphics, Stage.buttonFrame, 128 + 32, rowY + ((Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2), Actor.player.mp, 9, false, true);
                drawNumber(graphics, -1, 128 + 32 + ((currentLength + 1) * 5) + 1, rowY + ((Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2), 0);
                GameUtils.drawPaddedNumber(graphics, Stage.buttonFrame, 128 + 32 + ((currentLength + 1) * 5) + 1, rowY + ((Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2), Actor.player.statsSnapshot[row], 9, false, true);
                length = (currentLength + 1) + new StringBuffer().append("").append(Actor.player.statsSnapshot[row]).toString().length();
            } else {
                // Other rows show only statsSnapshot[row], and length is just its digit count.
                length = new StringBuffer().append("").append(Actor.player.statsSnapshot[row]).toString().length();
                GameUtils.drawPaddedNumber(graphics, Stage.buttonFrame, 128 + 32, rowY + ((Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2), Actor.player.statsSnapshot[row], 9, false, true);
            }
            // The marker and its number appear only when the row's bonus gain (derivedStats) is positive. They
            // use the gaugeFrame digit set 19 rather than buttonFrame.
            if (Actor.player.derivedStats[row] > 0) {
                if (row == 0 || row == 1) {
                    // The marker starts 5 px per character after the numbers. For example, length
                    // 7 puts it at 160 + 35 + 2 = 197, with the gain 9 px further right.
                    Stage.gaugeFrame.paint(graphics, 128 + 32 + (length * 5) + 2, rowY + ((Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2), 80);
                    GameUtils.drawPaddedNumber(graphics, Stage.gaugeFrame, 137 + 32 + (length * 5) + 2, rowY + ((Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2), Actor.player.derivedStats[row], 19, false, true);
                } else {
                    Stage.gaugeFrame.paint(graphics, 128 + 32 + (length * 5) + 2, rowY + ((Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2), 80);
                    GameUtils.drawPaddedNumber(graphics, Stage.gaugeFrame, 137 + 32 + (length * 5) + 2, rowY + ((Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2), Actor.player.derivedStats[row], 19, false, true);
                }
            }
            row++;
            rowY += 18;
        }
        int y = 128;
        int index = 0;
        // Gauge frames used for attributes 0 to 2 when selected. Unselected ones use frames 0, 1
        // and 2.
        int[] selectedIcons = {3, 51, 50};
        // Three attributes, 25 pixels apart. The one at selectedAttribute is animated, gets its
        // highlighted icon from selectedIcons and shows its description.
        while (index < 3) {
            Stage.gaugeFrame.paint(graphics, 28, y, 81);
            Stage.gaugeFrame.paint(graphics, 62, y, -2147483567);
            graphics.setColor(22, 51, 34);
            graphics.drawRect(62, y + 3, 54, 12);
            graphics.setColor(17, 0, 7);
            graphics.fillRect(62, y + 4, 54, 11);
            GameUtils.drawPaddedNumber(graphics, Stage.buttonFrame, 77, y + 6, Actor.player.attributes[index], 9, false, true);
            if (index == selectedAttribute) {
                Animation.get(77).drawFrame(graphics, 28, y + 4, -2147483645, Config.frameCount % 6, 0);
                Animation.get(77).drawFrame(graphics, 62, y + 4, 3, Config.frameCount % 6, 0);
                Stage.gaugeFrame.paint(graphics, 28 + 4, y + 3, selectedIcons[index]);
                Actor.player.showMessage(graphics, attributeDescriptions[index], 200, 274 - (height * 2), 16762738);
            } else {
                Stage.gaugeFrame.paint(graphics, 28 + 4, y + 3, index);
            }
            // The pending bonus of the selected attribute is drawn right after its value, 6 px per
            // digit.
            if (index == selectedAttribute && Actor.player.bonuses[selectedAttribute] > 0) {
                int valueLength = new StringBuffer().append("").append(Actor.player.attributes[index]).toString().length();
                Stage.gaugeFrame.paint(graphics, 77 + (valueLength * 6), y + 6, 80);
                GameUtils.drawPaddedNumber(graphics, Stage.gaugeFrame, (77 + (valueLength * 6)) + 9, y + 6, Actor.player.bonuses[selectedAttribute], 19, false, true);
            }
            index++;
            y += 25;
        }
        // The hint scrolls inside a 148 px band from x 46, so its copies are cut off at both ends.
        graphics.setClip(46, 300 - height, 148, height + 10);
        graphics.setColor(15, 128, 88);
        // scrolling hint text restarts from the right edge on the first frame
        if (panelFrame == 0) {
            // 194 is the right edge of the clip, 46 + 148.
            scrollX = 194;
        } else {
            scrollX -= 3;
        }
        scrollX = drawScrollingText(graphics, "4\uff0c6\u952e\u63a7\u5236\u52a0\u70b9\uff0c\u4e2d\u952e\u786e\u5b9a\u52a0\u70b9\u3002", scrollX, 305, 20);
        // The clip is restored to the full screen for later drawing.
        graphics.setClip(0, 0, 240, 320);
        panelFrame++;
    }

    /**
     * Draws the inventory and equipment screen and its messages.
     *
     * @param g graphics context used for drawing
     */
    public static void paint(Graphics g) {
        // Gold is drawn at the top right in a nine-digit field.
        Stage.gaugeFrame.paint(g, 170, 27, 73);
        GameUtils.drawPaddedNumber(g, Stage.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);
        int deltaY = 50;
        int fontHeight = GameCanvas.fontHeight;
        // The item grid starts at y 173 on this screen.
        drawItemGrid(g, selectedIndex, 173);
        //装备UI动画
        Animation anim;
        short count1 = (anim = Animation.get(0)).getActionFrameCount(1);
        short count32 = anim.getActionFrameCount(32);
        // The figure plays action 1 five times over, then action 32 once, in a cycle of count1 * 5
        // + count32 frames. For example, 4 and 6 frames give a 26-frame cycle, with frames 20 to
        // 25 on action 32.
        if ((panelFrame % (count1 * 5 + count32)) < count1 * 5) {
            for (int k = 0; k < count1; k++) {
                if ((panelFrame % count1) == k) {
                    anim.drawFrame(g, 67, 145, 1, k, 0);
                }
            }
        } else {
            for (int k = 0; k < count32; k++) {
                if ((panelFrame % count32) == k) {
                    anim.drawFrame(g, 67, 145, 32, k, 0);
                }
            }
        }

        //装备槽
        int slotX = 58;
        int slotY = 55;
        for (int slot = 0; slot < Actor.player.equipped.length; slot++) {
            // Field 0 of an equipped item is its equipment id. Its grade picks the icon and
            // background in drawSlot.
            int itemId = Actor.player.extractField(0, Actor.player.equipped[slot]);
            int rowGap = (slot == 0) ? 27 : 33;
            Stage.menuFrame.paint(g, slotX - 1, slotY - 1, 0);
            g.setColor(4618);
            g.fillRect(slotX, slotY, 20, 18);
            // A zero count in field 1 means the slot is empty, so only the empty frame and fill
            // remain.
            if (Actor.player.extractField(1, Actor.player.equipped[slot]) != 0) {
                drawSlot(g, 1, getGrade(1, itemId), slotX - 1, slotY - 1);
            }
            if (slot == selectedEquipSlot) {
                drawFocusBox(g, slotX - 1, slotY - 1, 21, 19);
            }
            // Slot 0's gems are at fixed y 50, 58 and 66, which equal slotY - 5, + 3 and + 11 for
            // its slotY of 55. The x shift of -36 then moves the layout to the left column.
            if (slot == 0) {
                if (Actor.player.extractField(6, Actor.player.equipped[0]) != 0) {
                    drawGemIcon(g, slotX + 23, 50, Actor.player.extractField(6, Actor.player.equipped[0]));
                }
                if (Actor.player.extractField(7, Actor.player.equipped[0]) != 0) {
                    drawGemIcon(g, slotX + 23, 58, Actor.player.extractField(7, Actor.player.equipped[0]));
                }
                if (Actor.player.extractField(8, Actor.player.equipped[0]) != 0) {
                    drawGemIcon(g, slotX + 23, 66, Actor.player.extractField(8, Actor.player.equipped[0]));
                }
                slotX -= 36;
            } else {
                if (Actor.player.extractField(6, Actor.player.equipped[slot]) != 0) {
                    drawGemIcon(g, slotX + 23, slotY - 5, Actor.player.extractField(6, Actor.player.equipped[slot]));
                }
                if (Actor.player.extractField(7, Actor.player.equipped[slot]) != 0) {
                    drawGemIcon(g, slotX + 23, slotY + 3, Actor.player.extractField(7, Actor.player.equipped[slot]));
                }
                if (Actor.player.extractField(8, Actor.player.equipped[slot]) != 0) {
                    drawGemIcon(g, slotX + 23, slotY + 11, Actor.player.extractField(8, Actor.player.equipped[slot]));
                }
                // After slot 2 the layout jumps to the right column. continue skips the row gap so
                // slot 3 starts at exactly y 83.
                if (slot == 2) {
                    slotX = 91;
                    slotY = 83;
                    continue;
                }
            }
            slotY += rowGap;
        }
        //人物属性
        g.setColor(73, 146, 122);
        g.drawLine(128, 50, 233, 50);
        g.drawLine(128, 166, 233, 166);
        g.setColor(12, 48, 32);
        g.drawLine(128, 51, 233, 51);
        g.drawLine(128, 164, 233, 164);
        g.drawLine(128, 165, 233, 165);
        // This moves deltaY to 53, the rowTop of stat row 0, so the deltas drawn in case 2 line up
        // with the stat rows at the same 16 px step.
        deltaY += 3;
        // Stat rows are 16 px apart from y 53, matching the delta rows drawn in menu state 2.
        int rowTop = 53;
        int row = 0;
        while (row < 7) {
            Stage.gaugeFrame.paint(g, 128, rowTop, 82);
            Stage.gaugeFrame.paint(g, 234, rowTop, -2147483566);
            g.setColor(12, 48, 32);
            g.drawLine(128, rowTop - 1, 233, rowTop - 1);
            g.setColor(5, 66, 53);
            g.fillRect(133, rowTop, 96, 15);
            // Icon frame row + 52, the same icons as the attribute screen.
            Stage.gaugeFrame.paint(g, 134, rowTop + 1, row + 52);
            if (row == 0) {
                String valueText = "" + Actor.player.health;
                int valueLength = valueText.length();
                GameUtils.drawPaddedNumber(g, Stage.buttonFrame, 166, rowTop + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, Actor.player.health, 9, false, true);
                // The separator starts one digit width past the current value. For example, health
                // 120 puts it at 166 + 20 + 1 = 187.
                drawNumber(g, -1, 166 + (valueLength + 1) * 5 + 1, rowTop + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, 0);
                GameUtils.drawPaddedNumber(g, Stage.buttonFrame, 166 + (valueLength + 1) * 5 + 1, rowTop + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, Actor.player.statsSnapshot[row], 9, false, true);
            } else if (row == 1) {
                String valueText = "" + Actor.player.mp;
                int valueLength = valueText.length();
                GameUtils.drawPaddedNumber(g, Stage.buttonFrame, 166, rowTop + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, Actor.player.mp, 9, false, true);
                drawNumber(g, -1, 166 + (valueLength + 1) * 5 + 1, rowTop + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, 0);
                GameUtils.drawPaddedNumber(g, Stage.buttonFrame, 166 + (valueLength + 1) * 5 + 1, rowTop + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, Actor.player.statsSnapshot[row], 9, false, true);
            } else {
                GameUtils.drawPaddedNumber(g, Stage.buttonFrame, 166, rowTop + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, Actor.player.statsSnapshot[row], 9, false, true);
            }
            rowTop += 16;
            row++;
        }
        // Only state 0 shows the scrolling hint. The other states use that area for messages and
        // lists.
        if (menuState == 0) {
            g.setClip(46, 305 - fontHeight, 148, fontHeight);
            g.setColor(51, 93, 79);
            if (panelFrame == 0) {
                scrollX = 194;
            } else {
                scrollX -= 3;
            }
            scrollX = drawScrollingText(g, "4，6键选择，中键确定。", scrollX, 305, 20);
        }
        // Advances every frame in every state, so the figure animation keeps running.
        panelFrame++;
        int subtype;
        switch (menuState) {
            case 1:
                // messageCountdown is a frame countdown whose band picks the message: above 21 item
                // discarded, 14–21 equipment discarded, 7–13 unequipped, 1–6 inventory full, and
                // zero or below shows item info. The first test reads the value before the
                // decrement and the rest read it after. Each band resets to 0 at its lower edge so
                // it never runs into the next message. For example, starting at 28 shows "物品已丢弃。"
                // for 7 frames.
                if ((messageCountdown--) > 21) {
                    Actor.player.showMessage(g, "物品已丢弃。", 200, 245, 16762738);
                    if (messageCountdown == 21) {
                        messageCountdown = 0;
                    }
                } else if (messageCountdown > 13) {
                    Actor.player.showMessage(g, "装备已丢弃。", 200, 245, 16762738);
                    if (messageCountdown == 14) {
                        messageCountdown = 0;
                    }
                } else if (messageCountdown > 6) {
                    Actor.player.showMessage(g, "装备已卸下", 200, 245, 16762738);
                    if (messageCountdown == 7) {
                        messageCountdown = 0;
                    }
                } else if (messageCountdown > 0) {
                    Actor.player.showMessage(g, "物品栏已满，无法卸载。", 200, 245, 16731991);
                } else if (equipFocused) {
                    //装备信息
                    drawItemInfo(g, Actor.player.equipped[selectedEquipSlot], 245);
                } else {
                    //物品信息
                    drawItemInfo(g, Actor.player.inventory[selectedIndex], 245);
                }
                break;
            case 2:
                //选择槽
                if (!equipFocused) {
                    // Each item kind gets its own option set. Kind 3 offers "use" only for
                    // subtypes 0 to 2. The row counts here match those handleInput allows.
                    switch (Actor.player.extractField(2, Actor.player.inventory[selectedIndex])) {
                        case 0:
                        case 2:
                            drawOptionList(g, "丢弃/取消/", 240);
                            break;
                        case 1://装备
                            drawOptionList(g, "装备/丢弃/取消/", 240);
                            break;
                        case 3:
                            if (((subtype = Actor.player.extractField(0, Actor.player.inventory[selectedIndex])) == 0) || (subtype == 1) || (subtype == 2)) {
                                drawOptionList(g, "使用/丢弃/取消/", 240);
                            } else {
                                drawOptionList(g, "丢弃/取消/", 240);
                            }
                            break;

                    }
                } else {
                    drawOptionList(g, "卸下/丢弃/取消/", 240);
                }
                // The preview deltas come either from taking off the focused equipment or from
                // putting on the selected inventory equipment.
                if (equipFocused) {
                    Actor.player.removeStatDeltas(selectedEquipSlot);
                } else if (Actor.player.extractField(2, Actor.player.inventory[selectedIndex]) == 1) {
                    Actor.player.computeStatDeltas(Actor.player.inventory[selectedIndex]);
                }
                // Only equipment shows the stat changes. Other kinds stop after their option list.
                if (!equipFocused && (Actor.player.extractField(2, Actor.player.inventory[selectedIndex]) != 1)) {
                    break;
                }
                //属性变化
                row = 0;
                while (row < Actor.player.statDeltas.length) {
                    if (Actor.player.statDeltas[row] > 0) {
                        int textWidth;
                        if (row == 0) {
                            // Counts the characters already drawn on the row, to place the arrow
                            // after them. For example, health 120 with max 150 gives
                            // "120150".length() + 1 = 7, so the arrow is at 166 + 35 + 2 = 203.
                            textWidth = (("" + Actor.player.health) + Actor.player.statsSnapshot[row]).length() + 1;
                        } else if (row == 1) {
                            textWidth = (("" + Actor.player.mp) + Actor.player.statsSnapshot[row]).length() + 1;
                        } else {
                            textWidth = ("" + Actor.player.statsSnapshot[row]).length();
                        }

                        // Gauge frame 17 marks a gain and frame 18 a loss. The loss is drawn as
                        // its positive magnitude.
                        Stage.gaugeFrame.paint(g, 166 + textWidth * 5 + 2, deltaY + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, 17);
                        GameUtils.drawPaddedNumber(g, Stage.gaugeFrame, 166 + textWidth * 5 + 2 + 10, deltaY + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, Actor.player.statDeltas[row], 19, false, true);
                    } else if (Actor.player.statDeltas[row] < 0) {
                        int textWidth;
                        if (row == 0) {
                            textWidth = (("" + Actor.player.health) + Actor.player.statsSnapshot[row]).length() + 1;
                        } else if (row == 1) {
                            textWidth = (("" + Actor.player.mp) + Actor.player.statsSnapshot[row]).length() + 1;
                        } else {
                            textWidth = ("" + Actor.player.statsSnapshot[row]).length();
                        }

                        Stage.gaugeFrame.paint(g, 166 + textWidth * 5 + 2, deltaY + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, 18);
                        GameUtils.drawPaddedNumber(g, Stage.gaugeFrame, 166 + textWidth * 5 + 2 + 10, deltaY + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, -Actor.player.statDeltas[row], 19, false, true);
                    }
                    // Advances for every row, even unchanged ones, so deltas stay aligned with
                    // their stat rows.
                    deltaY += 16;
                    row++;
                }
                break;
            case 3:
            case 4:
                // The discard panel covers y 240 to 291, with the count between two bracket
                // arrows.
                g.setColor(533268);
                g.fillRect(0, 240, 240, 51);
                g.setColor(2840136);
                g.drawLine(0, 240, 240, 240);
                g.drawLine(0, 291, 240, 291);
                Stage.gaugeFrame.paint(g, 113, 251, -2147483635);
                Stage.gaugeFrame.paint(g, 127, 251, 13);
                g.setColor(16777215);
                // discardCount is shown here as the chosen discard count.
                g.drawString("" + discardCount, 120, 251 + (10 - fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
                g.drawString("选择丢弃数量", 120, 271, Graphics.TOP | Graphics.HCENTER);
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
        // Draws copies of the text (width + 20) px apart, enough to span the screen and never
        // fewer than two, so the band never shows a gap. It returns the x the caller stores for
        // the next frame.
        int width = text.length();
        width *= g.getFont().charWidth('你');
        // For example, 15 characters 12 px wide make width 180, so 240 / 200 + 1 = 2 copies.
        int copies = Math.max(240 / (width + 20) + 1, 2);
        int copy = 0;
        while (copy < copies) {
            // With the bottom anchor, y = 305 is the text's bottom edge, inside the clip
            // set by the caller. The anchor parameter is not used.
            g.drawString(text, x + copy * (width + 20), y, Graphics.BOTTOM | Graphics.LEFT);
            ++copy;
        }
        // Once the first copy has fully left the band's left edge at 46, x moves ahead by one
        // spacing, and the second copy takes its place unseen. For example, width 180 at x -135
        // gives x 65.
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
        // Draws three grid rows from gridTopRow, seven cells each, 22 px apart from x 43. Each
        // cell shows the item's icon and, for all kinds except 1, its count. It then adds the
        // focus box and a scroll hint arrow.
        int rowY = y;
        // gridTopRow is the first visible row of the grid. Cell (r, c) is inventory[r * 7 + c].
        for (int r = gridTopRow; r < gridTopRow + 3; r++) {
            int cellX = 43;
            for (int c = 0; c < 7; c++) {
                // Field 1 is the stack count. A zero count draws an empty cell instead of an icon.
                if (Actor.player.extractField(1, Actor.player.inventory[r * 7 + c]) != 0) {
                    int iconId = Actor.player.extractField(3, Actor.player.inventory[r * 7 + c]);
                    int amount = Actor.player.extractField(1, Actor.player.inventory[r * 7 + c]);
                    switch (Actor.player.extractField(2, Actor.player.inventory[r * 7 + c])) {
                        case 0:
                            drawSlot(g, 0, iconId, cellX, rowY);
                            // The count is right-aligned against the cell's right edge, 8 px up
                            // from the bottom row.
                            drawNumber(g, amount, cellX + 22, rowY + 21 - 8, 0);
                            break;
                        // Equipment draws no count, since each equipment slot holds one item.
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
                    Stage.menuFrame.paint(g, cellX, rowY, 0);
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
            // row. For example, selected 23 with gridTopRow 2 gives row 3, offset 1, so the box is
            // at (87, y + 22).
            drawFocusBox(g, 43 + selected % 7 * 22, y + (selRow - gridTopRow) * 22, 21, 19);
            // In the top half a bobbing arrow below the grid points on; in the bottom half a
            // flipped one appears above. The flip is frame 12 with bit 30 set.
            if (gridTopRow == 0) {
                if ((Config.frameCount % 8) < 4) {
                    Stage.gaugeFrame.paint(g, 28, rowY - 7, 12);
                } else {
                    Stage.gaugeFrame.paint(g, 28, rowY - 10, 12);
                }
            } else if (gridTopRow == 3) {
                if ((Config.frameCount % 8) < 4) {
                    Stage.gaugeFrame.paint(g, 28, y + 7, 1073741836);
                } else {
                    Stage.gaugeFrame.paint(g, 28, y + 10, 1073741836);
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
                // Categories 0 and 2 both take the id-th ";"-separated segment of materialNames. An
                // unknown type returns "".
                itemName = splitSegment(id, materialNames, ";");
                break;
            case 1:
                loadEquipInfo(id);
                // This reads the static field that loadEquipInfo fills in, not the local of the same
                // name.
                itemName = UiPanel.itemName;
                break;
            case 2:
                itemName = splitSegment(id, materialNames, ";");
                break;
            case 3:
                // Type 3 names come from row 0 of itemTable, indexed by the id.
                itemName = itemTable[0][id];
                break;
        }
        return itemName;
    }

    /**
     * Finds the text for an item id in the cached rows, falling back to a bucket by id range.
     */
    private static String getItemDescription(int id) {
        // Returns column 1 of the first row whose id matches. Otherwise the id range picks a
        // fallback from materialDescriptions.
        int row = 0;
        while (row < descriptionRows.length) {
            if (Integer.parseInt(descriptionRows[row][0]) == id) {
                return descriptionRows[row][1];
            }
            ++row;
        }
        int bucket = 0;
        // For example, id 45 falls in bucket 1 and id 95 in bucket 4.
        if (id <= 28) {
            bucket = 0;
        } else if (id <= 60) {
            bucket = 1;
        } else if (id <= 75) {
            bucket = 2;
        } else if (id <= 90) {
            bucket = 3;
        } else {
            bucket = 4;
        }
        return materialDescriptions[bucket];
    }

    /**
     * Draws item info
     */
    private static void drawItemInfo(Graphics g, long id, int y) {
        // A packed value of 0 is an empty slot, and nothing is shown.
        if (id == 0) {
            return;
        }
        // Field 2 of the packed item is its kind: 0 material, 1 equipment, 2 gem, 3 shop item.
        switch (Actor.player.extractField(2, id)) {
            case 0: {
                // Material text is built every frame directly from the name and description, with
                // no caching.
                String itemName = splitSegment(Actor.player.extractField(0, id), materialNames, ";");
                Actor.player.showMessage(g, itemName + "，" + getItemDescription(Actor.player.extractField(0, id)), 200, y, 16762738);
                cachedTitle = itemName;
                // describedItem holds the id of the item whose text is cached. Cases 1 and 2 rebuild
                // their text only when it changes.
                describedItem = id;
                break;
            }
            case 1:
                if (describedItem != id) {
                    // Loads the equipment record for the item's base id. itemName, equipKind and
                    // level below refer to it.
                    loadEquipInfo(Actor.player.extractField(0, id));
                    StringBuffer sb = new StringBuffer();
                    cachedTitle = itemName;
                    sb.append(itemName).append("，");
                    int count = 0;
                    // Each socket element found adds its label, and count picks the suffix for
                    // one, two or three elements.
                    if (hasGemElement(0, id)) {
                        sb.append("火");
                        ++count;
                    }
                    if (hasGemElement(1, id)) {
                        sb.append("冰");
                        ++count;
                    }
                    if (hasGemElement(2, id)) {
                        sb.append("雷");
                        ++count;
                    }
                    switch (count) {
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
                    // A stat is listed only when the base record has it. The value shown comes
                    // from getPackStat, so it includes the item's own roll.
                    if (getHealthValue(Actor.player.extractField(0, id)) != 0) {
                        if (equipKind == 0) {
                            sb.append("攻+").append(Actor.player.getPackStat(0, id));
                        } else {
                            sb.append("生命+").append(Actor.player.getPackStat(3, id));
                        }
                        sb.append("，");
                    }
                    if (getDefenseValue(Actor.player.extractField(0, id)) != 0) {
                        sb.append("防+").append(Actor.player.getPackStat(1, id)).append("，");
                    }
                    if (getResistValue(Actor.player.extractField(0, id)) != 0) {
                        if (equipKind == 0) {
                            sb.append("会心+").append(Actor.player.getPackStat(4, id));
                        } else {
                            sb.append("抗+").append(Actor.player.getPackStat(2, id));
                        }
                        sb.append("，");
                    }
                    sb.append("等级").append(level);
                    // count is reused here for the socket count in field 5.
                    count = Actor.player.extractField(5, id);
                    sb.append("，插槽数量").append(count).append("。");
                    cachedDescription = sb.toString();
                    describedItem = id;
                }
                Actor.player.showMessage(g, cachedDescription, 200, y, 16762738);
                break;
            case 2: {
                // Gem titles are refreshed every frame, while the text is rebuilt only for a new
                // item.
                String itemName = splitSegment(Actor.player.extractField(0, id), materialNames, ";");
                cachedTitle = itemName;
                if (describedItem != id) {
                    StringBuffer sb = new StringBuffer(itemName);
                    sb.append("，");
                    // quality tier is stored in the upper bits of field 3
                    int quality = Actor.player.extractField(3, id) >> 5;
                    sb.append(qualityNames[quality]).append("品质，");
                    // Property 0 values 0 to 2 are elements. Value 3 is a stat gem whose property
                    // 1 names the stat and property 2 its bonus.
                    switch (getGemProperty(0, Actor.player.extractField(0, id))) {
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
                            int bonus = getGemProperty(2, Actor.player.extractField(0, id));
                            switch (getGemProperty(1, Actor.player.extractField(0, id))) {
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
                            sb.append(bonus);
                            break;
                        }
                    }
                    sb.append("，").append(getItemDescription(Actor.player.extractField(0, id)));
                    cachedDescription = sb.toString();
                    describedItem = id;
                }
                Actor.player.showMessage(g, cachedDescription, 200, y, 16762738);
                break;
            }
            case 3:
                // Shop items use itemTable rows 0 and 1 for the name and text.
                cachedTitle = itemTable[0][Actor.player.extractField(0, id)];
                String strengthText = itemTable[1][Actor.player.extractField(0, id)];
                describedItem = id;
                Actor.player.showMessage(g, cachedTitle + "，" + strengthText, 200, y, 16762738);
                break;
        }
    }

    // Draws the skill screens: the skill list and the skill-learning view.

    /**
     * Draws one frame of the skill list for the tab in skillTab, with skillRow as the selected row.
     * It resolves selectedSkill to the skill index of that row and advances the shared frame counter.
     */
    public static void paintSkillList(Graphics g) {
        Stage.gaugeFrame.paint(g, 170, 27, 73);
        GameUtils.drawPaddedNumber(g, Stage.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);
        int fontHeight = GameCanvas.fontHeight;
        // Width of one CJK character in the current font. The tab labels and arrows are laid out
        // with it.
        int charWidth = g.getFont().charWidth('\u4F60');
        int arrowHeight = Stage.gaugeFrame.getRegionHeight(13);
        // (n ^ skillTab) == 0 holds only when skillTab equals n, giving the selected tab the bright
        // color.
        GameUtils.drawOutlinedText(g, "\u5929\u7f61", 97 - charWidth, 45, 24, 8473, (0 ^ skillTab) == 0 ? 16703761 : 10266016);
        GameUtils.drawOutlinedText(g, "\u5730\u715e", 120, 45, 17, 8473, (1 ^ skillTab) == 0 ? 16703761 : 10266016);
        GameUtils.drawOutlinedText(g, "\u5e7d\u53f8", charWidth + 143, 45, 20, 8473, (2 ^ skillTab) == 0 ? 16703761 : 10266016);
        int listY = 45 + (fontHeight + 5);
        g.setColor(8, 35, 20);
        g.drawLine(4, listY, 236, listY);
        g.setColor(43, 86, 72);
        g.drawLine(4, listY + 1, 236, listY + 1);
        listY += 5;
        // The 64 x 53 icon panel on the right, with a line above and below it.
        g.drawRGB(attrPanelPixels, 0, 64, 169, listY + 1, 64, 53, true);
        g.setColor(43, 86, 72);
        g.drawLine(168, listY, 233, listY);
        g.drawLine(168, listY + 54, 233, listY + 54);
        int iconY = listY + 6;
        int[] statIcons = {3, 51, 50};
        // The selected tab's icon takes its highlighted frame, the others frames 0 to 2, 16 px
        // apart.
        for (int tab = 0; tab < 3; tab++) {
            if (tab == skillTab) Stage.gaugeFrame.paint(g, 176, iconY, statIcons[tab]);
            else Stage.gaugeFrame.paint(g, 176, iconY, tab);
            iconY += 16;
        }
        // iconY is listY+6+48 after the loop, so iconY-48, iconY-32 and iconY-16 are the three icon rows. The
        // half difference of frame heights 0 and 19 centers each bar on its icon.
        drawNumber(g, Actor.player.attributes[0], 226, (iconY - 48) + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, 0);
        drawNumber(g, Actor.player.attributes[1], 226, (iconY - 32) + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, 0);
        drawNumber(g, Actor.player.attributes[2], 226, (iconY - 16) + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, 0);
        listY += 3;
        int rowCount = 0;
        int iconHeight = Stage.slotFrame.getRegionHeight(0);
        int iconWidth = Stage.slotFrame.getRegionWidth(0);
        int firstLearned = 0;
        // Finds the first learned skill among indices 0..34. If none is learned, firstLearned ends at 35 and
        // the selection bar is skipped.
        do {
            if (firstLearned >= 35) break;
            if (Actor.player.isSkillLearned(firstLearned)) break;
            firstLearned++;
        } while (true);
        // Row pitch is fontHeight+5, so row n starts at listY + n*(fontHeight+5). The bar starts 1 px
        // above the text and is fontHeight+2 high.
        if (firstLearned != 35) g.drawRGB(highlightPixels, 0, (12 + iconWidth) + 5 * charWidth, (60 - iconWidth) - 9, listY + skillRow * (fontHeight + 5) - 1, (12 + iconWidth) + 5 * charWidth, fontHeight + 2, true);
        // row counts the skills shown so far, to find which one sits at skillRow.
        int row = 0;
        switch (skillTab) {
        case 0:
            // A skill is listed when either the shared check (-1) or the tab's own check accepts
            // it.
            for (int skill = 0; skill < 35; skill++) if (Actor.player.isSkillActiveTop(-1, skill) || Actor.player.isSkillActiveTop(0, skill)) {
                int color;
                // Gold marks a skill that can't be learned but whose tier is unlocked. All others
                // are white.
                if (!Actor.player.canLearnSkill(skill) && Actor.player.isTierUnlocked(skill)) color = colorPalette[0];
                else color = colorPalette[1];
                GameUtils.drawOutlinedText(g, Actor.player.skillNames[skill], 60, listY + rowCount * (fontHeight + 5), 20, 8473, color);//显示技能名
                Stage.slotFrame.paint(g, (60 - iconWidth) - 6, listY + rowCount * (fontHeight + 5) + (fontHeight - iconHeight) / 2, iconIndex[skill]);//显示技能类型图标
                if (color == colorPalette[2]) Stage.statFrame.paint(g, (60 - iconWidth) - 5, listY + rowCount * (fontHeight + 5) + (fontHeight - iconHeight) / 2 + 1, 0);
                // selectedSkill is set only when the running row count matches skillRow. If skillRow
                // is past the last row, selectedSkill keeps its value from an earlier frame. The -1
                // check below depends on it being reset elsewhere.
                if (row++ == skillRow) selectedSkill = skill;//记录当前选中的技能索引
                rowCount++;//每显示一个技能，列表位置下移一格
            }
            break;

        case 1:
            for (int skill = 0; skill < 35; skill++) if (Actor.player.isSkillActiveTop(-1, skill) || Actor.player.isSkillActiveTop(1, skill)) {
                int color;
                if (!Actor.player.canLearnSkill(skill) && Actor.player.isTierUnlocked(skill)) color = colorPalette[0];
                else color = colorPalette[1];
                GameUtils.drawOutlinedText(g, Actor.player.skillNames[skill], 60, listY + rowCount * (fontHeight + 5), 20, 8473, color);
                Stage.slotFrame.paint(g, (60 - iconWidth) - 6, listY + rowCount * (fontHeight + 5) + (fontHeight - iconHeight) / 2, iconIndex[skill]);
                if (color == colorPalette[2]) Stage.statFrame.paint(g, (60 - iconWidth) - 5, listY + rowCount * (fontHeight + 5) + (fontHeight - iconHeight) / 2 + 1, 0);
                if (row++ == skillRow) selectedSkill = skill;
                rowCount++;
            }
            break;

        case 2:
            for (int skill = 0; skill < 35; skill++) if (Actor.player.isSkillActiveTop(-1, skill) || Actor.player.isSkillActiveTop(2, skill)) {
                int color;
                if (!Actor.player.canLearnSkill(skill) && Actor.player.isTierUnlocked(skill)) color = colorPalette[0];
                else color = colorPalette[1];
                GameUtils.drawOutlinedText(g, Actor.player.skillNames[skill], 60, listY + rowCount * (fontHeight + 5), 20, 8473, color);
                Stage.slotFrame.paint(g, (60 - iconWidth) - 6, listY + rowCount * (fontHeight + 5) + (fontHeight - iconHeight) / 2, iconIndex[skill]);
                if (color == colorPalette[2]) Stage.statFrame.paint(g, (60 - iconWidth) - 5, listY + rowCount * (fontHeight + 5) + (fontHeight - iconHeight) / 2 + 1, 0);
                if (row++ == skillRow) selectedSkill = skill;
                rowCount++;
            }
            break;

        default:
            break;
        }
        if (selectedSkill == -1) {
            String hint = "\u6ca1\u6709\u5b66\u4e60\u6280\u80fd\uff0c\u8bf7\u627e\u6b66\u5e08\u8fdb\u884c\u5b66\u4e60\u3002";
            // 按200像素宽度把提示文字分行显示
            int lineChars = 200 / g.getFont().charWidth('\u4F60');
            // Rounds up. For example, 16 characters at 14 per line give 2 lines.
            int lineCount = (hint.length() - 1) / lineChars + 1;
            for (int n = 0; n < lineCount; n++) {
                if (n != lineCount - 1) {
                    GameUtils.drawOutlinedText(g, hint.substring(lineChars * n, lineChars * n + lineChars), 20, 160 - (lineCount - n - 1) * GameCanvas.fontHeight, 20, 7949, 6609794);
                } else {
                    GameUtils.drawOutlinedText(g, hint.substring(lineChars * n), 20, 160 + (lineCount - n - 1) * GameCanvas.fontHeight, 20, 7949, 6609794);
                }
            }
        } else {
            Actor.player.showMessage(g, Actor.player.skillDescs[selectedSkill], 200, 278 - fontHeight * 2, 16762738);
            drawFocusBox(g, (60 - iconWidth) - 7, listY + skillRow * (fontHeight + 5) + (fontHeight - iconHeight) / 2 - 1, 15, 15);
        }
        // Saves this tab's row count, which handleLearnKey uses to stop skillRow at the last row.
        rowCounts[skillTab] = rowCount;
        // Arrows bracket the selected tab label, one tab spacing (charWidth * 2 + 23) apart, and
        // pulse 3 px every three frames.
        int arrowX = 87 - charWidth * 3;
        if (panelFrame % 6 > 2) {
            Stage.gaugeFrame.paint(g, arrowX + (charWidth * 2 + 23) * skillTab, 45 + (fontHeight - arrowHeight) / 2, -2147483635);
            Stage.gaugeFrame.paint(g, arrowX + (charWidth * 2 + 23) * skillTab + 20 + charWidth * 2, 45 + (fontHeight - arrowHeight) / 2, 13);
        } else {
            Stage.gaugeFrame.paint(g, arrowX + (charWidth * 2 + 23) * skillTab + 3, 45 + (fontHeight - arrowHeight) / 2, -2147483635);
            Stage.gaugeFrame.paint(g, arrowX + (charWidth * 2 + 23) * skillTab + 17 + charWidth * 2, 45 + (fontHeight - arrowHeight) / 2, 13);
        }
        g.setClip(46, 290, 148, fontHeight);
        g.setColor(15, 128, 88);
        if (panelFrame == 0) scrollX = 194;
        else scrollX -= 3;
        // Bottom-anchored at fontHeight + 290, so the text sits inside the one-line clip from y
        // 290.
        scrollX = drawScrollingText(g, "\u91d1\u8272\u4e3a\u9876\u7ea7\u6280\u80fd\u4e0d\u80fd\u518d\u4fee\u7ec3\uff0c\u767d\u8272\u4e3a\u672a\u6ee1\u6280\u80fd\u4ecd\u6709\u4fee\u70bc\u7a7a\u95f4\uff0c\u7070\u8272\u8868\u793a\u6280\u80fd\u4fee\u70bc\u6761\u4ef6\u4e0d\u8db3\uff0c\u6682\u65f6\u4e0d\u80fd\u4fee\u70bc\u3002", scrollX, fontHeight + 290, 20);
        g.setClip(0, 0, 240, 320);
        panelFrame++;
    }

    /**
     * Draws one frame of the learning view. It uses the same layout as the list, plus the prompt
     * boxes chosen by learnPrompt and the message countdown in learnMessageTimer.
     */
    public static void paintLearnState(Graphics g) {
        // Draws the learning view for one frame. The list rows are coloured by learnability, and
        // learnPrompt and learnMessageTimer pick the text at the bottom. handleLearnKey changes
        // those fields, and this method counts the timer down.
        Stage.gaugeFrame.paint(g, 170, 27, 73);
        GameUtils.drawPaddedNumber(g, Stage.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);
        int fontHeight = GameCanvas.fontHeight;
        int charWidth = g.getFont().charWidth('\u4F60');
        int arrowHeight = Stage.gaugeFrame.getRegionHeight(13);
        GameUtils.drawOutlinedText(g, "\u5929\u7f61", 97 - charWidth, 45, 24, 8473, (0 ^ skillTab) == 0 ? 16703761 : 10266016);
        GameUtils.drawOutlinedText(g, "\u5730\u715e", 120, 45, 17, 8473, (1 ^ skillTab) == 0 ? 16703761 : 10266016);
        GameUtils.drawOutlinedText(g, "\u5e7d\u53f8", charWidth + 143, 45, 20, 8473, (2 ^ skillTab) == 0 ? 16703761 : 10266016);
        int listY = 45 + (fontHeight + 5);
        g.setColor(8, 35, 20);
        g.drawLine(4, listY, 236, listY);
        g.setColor(43, 86, 72);
        g.drawLine(4, listY + 1, 236, listY + 1);
        listY += 5;
        g.drawRGB(attrPanelPixels, 0, 64, 169, listY + 1, 64, 53, true);
        g.setColor(43, 86, 72);
        g.drawLine(168, listY, 233, listY);
        g.drawLine(168, listY + 54, 233, listY + 54);
        int iconY = listY + 6;
        int[] statIcons = {3, 51, 50};
        for (int tab = 0; tab < 3; tab++) {
            if (tab == skillTab) Stage.gaugeFrame.paint(g, 176, iconY, statIcons[tab]);
            else Stage.gaugeFrame.paint(g, 176, iconY, tab);
            iconY += 16;
        }
        drawNumber(g, Actor.player.attributes[0], 226, (iconY - 48) + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, 0);
        drawNumber(g, Actor.player.attributes[1], 226, (iconY - 32) + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, 0);
        drawNumber(g, Actor.player.attributes[2], 226, (iconY - 16) + (Stage.gaugeFrame.getRegionHeight(0) - Stage.gaugeFrame.getRegionHeight(19)) / 2, 0);
        listY += 3;
        int rowCount = 0;
        int iconHeight = Stage.slotFrame.getRegionHeight(0);
        int iconWidth = Stage.slotFrame.getRegionWidth(0);
        // The row highlight is drawn at skillRow, whether or not the tab has any skills.
        g.drawRGB(highlightPixels, 0, (12 + iconWidth) + 5 * charWidth, (60 - iconWidth) - 9, listY + skillRow * (fontHeight + 5) - 1, (12 + iconWidth) + 5 * charWidth, fontHeight + 2, true);
        int row = 0;
        switch (skillTab) {
        case 0:
            // The same filter is applied with canShowSkill. White means learnable now, gold
            // means maxed, and gray means neither.
            for (int skill = 0; skill < 35; skill++) if (Actor.player.canShowSkill(-1, skill) || Actor.player.canShowSkill(0, skill)) {
                int color;
                if (Actor.player.canLearnSkill(skill)) color = colorPalette[1];
                else
                if (Actor.player.isSkillMaxed(skill)) color = colorPalette[0];
                else color = colorPalette[2];
                GameUtils.drawOutlinedText(g, Actor.player.skillNames[skill], 60, listY + rowCount * (fontHeight + 5), 20, 8473, color);
                Stage.slotFrame.paint(g, (60 - iconWidth) - 6, listY + rowCount * (fontHeight + 5) + (fontHeight - iconHeight) / 2, iconIndex[skill]);
                // Gray rows get an extra overlay on their icon.
                if (color == colorPalette[2]) Stage.statFrame.paint(g, (60 - iconWidth) - 5, listY + rowCount * (fontHeight + 5) + (fontHeight - iconHeight) / 2 + 1, 0);
                if (row++ == skillRow) selectedSkill = skill;
                rowCount++;
            }
            break;

        case 1:
            for (int skill = 0; skill < 35; skill++) if (Actor.player.canShowSkill(-1, skill) || Actor.player.canShowSkill(1, skill)) {
                int color;
                if (Actor.player.canLearnSkill(skill)) color = colorPalette[1];
                else
                if (Actor.player.isSkillMaxed(skill)) color = colorPalette[0];
                else color = colorPalette[2];
                GameUtils.drawOutlinedText(g, Actor.player.skillNames[skill], 60, listY + rowCount * (fontHeight + 5), 20, 8473, color);
                Stage.slotFrame.paint(g, (60 - iconWidth) - 6, listY + rowCount * (fontHeight + 5) + (fontHeight - iconHeight) / 2, iconIndex[skill]);
                if (color == colorPalette[2]) Stage.statFrame.paint(g, (60 - iconWidth) - 5, listY + rowCount * (fontHeight + 5) + (fontHeight - iconHeight) / 2 + 1, 0);
                if (row++ == skillRow) selectedSkill = skill;
                rowCount++;
            }
            break;

        case 2:
            for (int skill = 0; skill < 35; skill++) if (Actor.player.canShowSkill(-1, skill) || Actor.player.canShowSkill(2, skill)) {
                int color;
                if (Actor.player.canLearnSkill(skill)) color = colorPalette[1];
                else
                if (Actor.player.isSkillMaxed(skill)) color = colorPalette[0];
                else color = colorPalette[2];
                GameUtils.drawOutlinedText(g, Actor.player.skillNames[skill], 60, listY + rowCount * (fontHeight + 5), 20, 8473, color);
                Stage.slotFrame.paint(g, (60 - iconWidth) - 6, listY + rowCount * (fontHeight + 5) + (fontHeight - iconHeight) / 2, iconIndex[skill]);
                if (color == colorPalette[2]) Stage.statFrame.paint(g, (60 - iconWidth) - 5, listY + rowCount * (fontHeight + 5) + (fontHeight - iconHeight) / 2 + 1, 0);
                if (row++ == skillRow) selectedSkill = skill;
                rowCount++;
            }
            break;

        default:
            break;
        }
        switch (learnPrompt) {
        case 0:
            // Post-decrement: the old learnMessageTimer is tested, then it drops by one each frame. While the
            // new value is 10 or more, the learned message shows. When it reaches exactly 10, it
            // is forced to 0, so the next frame shows the description and skips the reason phase.
            // Example: starting at 20, the learned message shows for 10 frames. Only a start value
            // of 10 or less reaches the reason branch, which then runs for that many frames.
            if (learnMessageTimer-- > 0) {
                if (learnMessageTimer < 10) {
                    if (learningAllowed) {
                        if (Actor.player.isSkillMaxed(selectedSkill)) {
                            Actor.player.showMessage(g, "\u5df2\u7ecf\u4e60\u5f97\u8be5\u6280\u80fd\u3002", 200, 278 - fontHeight * 2, 16762738);
                        } else
                        if (!Actor.player.hasPrereq(selectedSkill)) {
                            Actor.player.showMessage(g, new StringBuffer().append(Actor.player.skillNames[Actor.player.getPrereq(selectedSkill)]).append("\u6280\u80fd\u8fd8\u6ca1\u6709\u8fdb\u884c\u5b66\u4e60\u5230\u9876\u7ea7\u3002").toString(), 200, 278 - fontHeight * 2, 16731991);
                        } else {
                            messageBuffer.delete(0, messageBuffer.length());
                            // Collects each missing condition, each ending with a comma.
                            if (!Actor.player.canAffordSkill(selectedSkill)) messageBuffer.append("\u91d1\u94b1\u4e0d\u591f,");
                            // A piece is appended for each of the three attributes where
                            // meetsAttrRequirement returns false.
                            for (int attr = 0; attr < 3; attr++) if (!Actor.player.meetsAttrRequirement(attr, selectedSkill)) messageBuffer.append(new StringBuffer().append(Player2.statNames[attr]).append("\u70b9\u6570\u4e0d\u591f,").toString());

                            // Drops the last comma and ends the sentence. When nothing was
                            // missing, no message is drawn.
                            if (messageBuffer.length() >= 1) {
                                messageBuffer.deleteCharAt(messageBuffer.length() - 1);
                                Actor.player.showMessage(g, new StringBuffer().append(messageBuffer.toString()).append("\u3002").toString(), 200, 278 - fontHeight * 2, 16731991);
                            }
                        }
                    } else {
                        Actor.player.showMessage(g, "\u8bf7\u5bfb\u627e\u6b66\u5e08\u5b66\u4e60\u6280\u80fd\u3002", 200, 278 - fontHeight * 2, 16762738);
                    }
                } else {
                    // A skill with a single level says it was learned. Others add the level count
                    // reached.
                    if (Actor.player.skillMaxLevel[learnedSkill] == 1) Actor.player.showMessage(g, new StringBuffer().append(Actor.player.skillNames[learnedSkill]).append("\u6280\u80fd\u5df2\u4e60\u5f97\u3002").toString(), 200, 278 - fontHeight * 2, 16762738);
                    else Actor.player.showMessage(g, new StringBuffer().append(Actor.player.skillNames[learnedSkill]).append("\u6280\u80fd\u5df2\u4e60\u5f97").append(Actor.player.skillLevel[learnedSkill]).append("\u6b21\u3002").toString(), 200, 278 - fontHeight * 2, 16762738);
                    // Ends the learned message without passing through learnMessageTimer 9..0, which would
                    // otherwise show the reason messages.
                    if (learnMessageTimer == 10) learnMessageTimer = 0;
                }
            } else {
                Actor.player.showMessage(g, Actor.player.skillDescs[selectedSkill], 200, 278 - fontHeight * 2, 16762738);
            }
            break;

        case 1:
            // Learned, unmaxed skills ask whether to train again. Unlearned ones ask to learn only
            // if learnable. Maxed skills show nothing here.
            if (!Actor.player.isSkillMaxed(selectedSkill)) if (Actor.player.isSkillLearned(selectedSkill)) Actor.player.showMessage(g, new StringBuffer().append("\u5df2\u7ecf\u4e60\u5f97\u8be5\u6280\u80fd").append(Actor.player.skillLevel[selectedSkill]).append("\u6b21,\u662f\u5426\u7ee7\u7eed\u5b66\u4e60\uff1f").toString(), 200, 278 - fontHeight * 2, 16762738);
            else
            if (Actor.player.canLearnSkill(selectedSkill)) Actor.player.showMessage(g, new StringBuffer().append("\u662f\u5426\u5b66\u4e60").append(Actor.player.skillNames[selectedSkill]).append("\u6280\u80fd\uff1f").toString(), 200, 278 - fontHeight * 2, 16762738);
            break;

        default:
            break;
        }
        drawFocusBox(g, (60 - iconWidth) - 7, listY + skillRow * (fontHeight + 5) + (fontHeight - iconHeight) / 2 - 1, 15, 15);
        rowCounts[skillTab] = rowCount;
        int arrowX = 87 - charWidth * 3;
        if (panelFrame % 6 > 2) {
            Stage.gaugeFrame.paint(g, arrowX + (charWidth * 2 + 23) * skillTab, 45 + (fontHeight - arrowHeight) / 2, -2147483635);
            Stage.gaugeFrame.paint(g, arrowX + (charWidth * 2 + 23) * skillTab + 20 + charWidth * 2, 45 + (fontHeight - arrowHeight) / 2, 13);
        } else {
            Stage.gaugeFrame.paint(g, arrowX + (charWidth * 2 + 23) * skillTab + 3, 45 + (fontHeight - arrowHeight) / 2, -2147483635);
            Stage.gaugeFrame.paint(g, arrowX + (charWidth * 2 + 23) * skillTab + 17 + charWidth * 2, 45 + (fontHeight - arrowHeight) / 2, 13);
        }
        g.setClip(46, 290, 148, fontHeight);
        g.setColor(15, 128, 88);
        if (panelFrame == 0) scrollX = 194;
        else scrollX -= 3;
        scrollX = drawScrollingText(g, "\u91d1\u8272\u4e3a\u9876\u7ea7\u6280\u80fd\u4e0d\u80fd\u518d\u4fee\u7ec3\uff0c\u767d\u8272\u4e3a\u672a\u6ee1\u6280\u80fd\u4ecd\u6709\u4fee\u70bc\u7a7a\u95f4\uff0c\u7070\u8272\u8868\u793a\u6280\u80fd\u4fee\u70bc\u6761\u4ef6\u4e0d\u8db3\uff0c\u6682\u65f6\u4e0d\u80fd\u4fee\u70bc\u3002", scrollX, fontHeight + 290, 20);
        g.setClip(0, 0, 240, 320);
        panelFrame++;
    }

    /**
     * Learning keys: 4 and 6 switch the tabs, 2 and 8 move over the rows, fire asks (learnPrompt 1)
     * when the skill can be learned, else shows the reasons (learnMessageTimer 10); fire on the question
     * learns it and shows the learned message (learnMessageTimer above 10).
     */
    public static void handleLearnKey(int key) {
        // Keys 1 and 2 cycle the three tabs backward and forward. Adding 2 mod 3 steps back, so
        // tab 0 goes to 2. skillRow returns to the top.
        if (key == 1 || key == 2) {
            skillTab = (skillTab + (key == 1 ? 2 : 1)) % 3;
            skillRow = 0;
        } else if (key == 4 && skillRow > 0) {
            skillRow--;
        } else if (key == 8 && skillRow < rowCounts[skillTab] - 1) {
            skillRow++;
        } else if (key == BTN_CONFIRM && learnPrompt == 1) {
            // learnPrompt is already 1 here, so the skill was checked as learnable on the earlier
            // confirm.
            Actor.player.learnSkill(selectedSkill);
            learnedSkill = selectedSkill;
            // 30 shows the learned message for 20 frames, until the timer falls to 10 and is
            // cleared.
            learnMessageTimer = 30;
        } else if (key == BTN_CONFIRM && Actor.player.canLearnSkill(selectedSkill)) {
            learnPrompt = 1;
            // Returns so learnPrompt stays 1. Every other path ends by clearing it.
            return;
        } else if (key == BTN_CONFIRM) {
            // 10 is already the limit of the learned band, so the ten frames that follow show the
            // reasons.
            learnMessageTimer = 10;
        }
        learnPrompt = 0;
    }

    // 界面面板绘制：边框面板、自动换行文字、载入画面、开场动画、铸造界面等

	/**
	 * 通用边框面板
	 * @param frameOnly 为true时只画背景与上边框
	 * @return 完整面板返回内容区起始高度 34，否则 0
	 */
	public static int drawBorderedPanel(Graphics graphics, int x, int y, int width, int height, String titleText, int titleCenterX, boolean frameOnly) {
		graphics.setColor(807229);
		// Fills a full-width band from the top edge at y down by height. The layered lines then
		// frame both sides.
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
		// Top corner pieces. The right side uses the same frames with bit 31 set.
		Stage.buttonFrame.paint(graphics, 0, y, 1);
		Stage.buttonFrame.paint(graphics, 240, y, -2147483647);
		int frameX = Stage.buttonFrame.getRegionWidth(1);
		Stage.buttonFrame.paint(graphics, frameX, y, 2);
		Stage.buttonFrame.paint(graphics, 240 - frameX, y, -2147483646);
		if (!frameOnly) {
			Stage.buttonFrame.paint(graphics, 0, y + height, 1073741825);
			Stage.buttonFrame.paint(graphics, 240, y + height, -1073741823);
			// The background image is centred on the screen.
			graphics.drawImage(Stage.iconSheet, 120, (320 - Stage.iconSheet.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
			int barHeight = Stage.gaugeFrame.getRegionHeight(10);
			int iconTopGap = Stage.gaugeFrame.getRegionWidth(10);
			Stage.buttonFrame.paint(graphics, frameX, 320, 1073741826);
			Stage.buttonFrame.paint(graphics, 240 - frameX, 320, -1073741822);
			// An empty title skips the title ornaments and text.
			if (!titleText.equals("")) {
				Stage.gaugeFrame.paint(graphics, titleCenterX - iconTopGap, 36 - barHeight + 1, 10);
				Stage.gaugeFrame.paint(graphics, titleCenterX + iconTopGap, 36 - barHeight + 1, -2147483638);
				GameUtils.drawOutlinedText(graphics, titleText, titleCenterX, 37 - (barHeight - GameCanvas.fontHeight) / 2, 33, 1778438, 11726215);
			}
			// 34 is the y where content starts below the title. drawShop starts its rows from this
			// return value.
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
		// Each pass finds where the current line ends and cuts it off. The loop stops when the
		// remaining text fits. It returns breaks + 1 lines, and the last piece is drawn after the
		// loop.
		int breaks = 0;
		while (true) {
			Font font = graphics.getFont();
			int width = 0;
			int i = 0;
			while (true) {
				// Reaching the end means the rest fits, and i = 0 signals that no more breaks are
				// needed.
				if (i >= text.length()) {
					i = 0;
					break;
				}
				int at = i;
				char c = text.charAt(at);
				if (c != '\n' && c != '@') {
					width += font.charWidth(c);
					// The character that overflows starts the next line. A line exactly maxWidth
					// wide still fits. For example, 12 px glyphs with maxWidth 180 give 15 per
					// line.
					if (width > maxWidth) {
						i = at;
						break;
					}
					i = at + 1;
				} else {
					// A '\n' or '@' ends the line and is not drawn.
					i = at + 1;
					break;
				}
			}
			// If the very first character is already too wide, i is 0 too, so the whole remaining
			// text goes out as the last line.
			if (i == 0) {
				break;
			}
			breaks++;
			String line;
			if (text.charAt(i - 1) == '\n' || text.charAt(i - 1) == '@') {
				line = text.substring(0, i - 1);
			} else {
				line = text.substring(0, i);
			}
			if (drawFlag) {
				graphics.drawString(line, startX, startY, anchor);
			}
			// A marker at the very end leaves an empty remainder, which still counts as one more
			// line.
			text = text.substring(i, text.length());
			startY += lineHeight;
		}
		if (drawFlag) {
			graphics.drawString(text, startX, startY, anchor);
		}
		return breaks + 1;
	}

	/**
	 * Shows the first text entry, a blinking continue prompt once loading is done, and a 132 px
	 * progress bar in five steps.
	 */
	public static void drawLoadingScreen(Graphics graphics, String[] lines) {
		drawBorderedPanel(graphics, 0, 0, 240, 320, "", 0, false);

		int frameHeight = GameCanvas.fontHeight;
		graphics.setColor(16731991);
		cjkCharWidth = graphics.getFont().charWidth((char) 20320);
		// 只显示第一段文字，放得下才画
		for (int lineIdx = 0; lineIdx < 1
				&& 60 + frameHeight * drawWrappedText(graphics, lines[0], 176, 32, 60, frameHeight, 0, false) + 65 + frameHeight <= 320; lineIdx++) {
			drawWrappedText(graphics, lines[0], 176, 32, 60, frameHeight, 0, true);
		}
		graphics.setColor(130, 138, 124);
		graphics.drawString("载入中", 120, 257, Graphics.HCENTER | Graphics.BASELINE);
		if (loadingFrame / 3 == 0 && Stage.sceneLoadStep == 5) {
			graphics.setColor(135, 216, 147);
			graphics.drawString("5键继续", 120, 280, Graphics.HCENTER | Graphics.TOP);
		}
		loadingFrame = (loadingFrame + 1) % 5;
		int remainingWidth = 132;
		// Each of the five load steps adds one fifth. For example, step 3 gives 132 * 3 / 5 = 79
		// px.
		int progressWidth = 132 * Stage.sceneLoadStep / 5;
		graphics.setColor(20, 31, 21);
		// The unfilled part of the bar is drawn dark to its right.
		graphics.fillRect(54 + progressWidth, 266, remainingWidth - progressWidth, 4);
		// The light top edge is drawn only once there is some fill.
		if (Stage.sceneLoadStep != 0) {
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
		// Anchor 1 | 64 is HCENTER | BASELINE, centring the question on x 120.
		GameUtils.drawOutlinedText(graphics, "江湖险恶！是否继续？", 120, 160, 1 | 64, 7949, 16731991);
		graphics.drawImage(Stage.gaugeImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
		drawCornerIcons(graphics, 4, 5);
	}

	// 两个精灵斜向飘过屏幕，飘出后停留一段时间再随机重置
	public static void drawSlidingSprites(Graphics graphics) {
		// Both sprites use animation 36, with actions 1 and 2. Each drifts on its own and respawns
		// on its own.
		Animation firstSprite = Animation.get(36);
		Animation secondSprite = Animation.get(36);
		int firstFrameCount = Animation.get(36).getActionFrameCount(1);
		int secondFrameCount = Animation.get(36).getActionFrameCount(2);
		// firstSpriteX and firstSpriteY are this sprite's x and y. Each frame it moves 1 pixel sideways and
		// 1 up, plus 2 more up on every sixth frame.
		if (firstSpriteDir == 0) {
			firstSprite.drawFrame(graphics, firstSpriteX, firstSpriteY, -2147483647, Config.frameCount % firstFrameCount, 0);
			if (firstSpriteY > 0 && firstSpriteX < 240) {
				firstSpriteX++;
				firstSpriteY--;
				firstSpriteY -= Config.frameCount % 6 == 0 ? 2 : 0;
			} else if (firstSpritePause++ == 15) {
				firstSpritePause = 0;
				initSlideState(true, false);
			} else {
				firstSpriteY = -30;
			}
		} else {
			firstSprite.drawFrame(graphics, firstSpriteX, firstSpriteY, 1, Config.frameCount % firstFrameCount, 0);
			if (firstSpriteY > 0 && firstSpriteX > 0) {
				firstSpriteX--;
				firstSpriteY--;
				firstSpriteY -= Config.frameCount % 6 == 0 ? 2 : 0;
			} else if (firstSpritePause++ == 15) {
				firstSpritePause = 0;
				initSlideState(true, false);
			} else {
				firstSpriteY = -30;
			}
		}
		if (secondSpriteDir == 0) {
			secondSprite.drawFrame(graphics, secondSpriteX, secondSpriteY, -2147483646, Config.frameCount % secondFrameCount, 0);
			if (secondSpriteY > 0 && secondSpriteX < 240) {
				secondSpriteX++;
				secondSpriteY--;
				secondSpriteY -= Config.frameCount % 6 == 0 ? 2 : 0;
			} else if (secondSpritePause++ == 15) {
				secondSpritePause = 0;
				initSlideState(false, true);
			} else {
				secondSpriteY = -30;
			}
		} else {
			secondSprite.drawFrame(graphics, secondSpriteX, secondSpriteY, 2, Config.frameCount % secondFrameCount, 0);
			if (secondSpriteY > 0 && secondSpriteX > 0) {
				secondSpriteX--;
				secondSpriteY--;
				secondSpriteY -= Config.frameCount % 6 == 0 ? 2 : 0;
			} else if (secondSpritePause++ == 15) {
				secondSpritePause = 0;
				initSlideState(false, true);
			} else {
				secondSpriteY = -30;
			}
		}
	}

	public static void initSlideState(boolean first, boolean second) {
		if (first) {
			firstSpriteDir = GameUtils.randomInt(2);
			// A non-zero roll becomes leftward, which selects the start at x 240 and the leftward
			// motion.
			firstSpriteDir = firstSpriteDir == 0 ? 0 : leftward;
			// A rightward sprite starts just past the left edge and a leftward one at the right
			// edge. The start height is random.
			firstSpriteX = firstSpriteDir == 0 ? -5 : 240;
			firstSpriteY = GameUtils.randomInt(320);
		}
		if (second) {
			secondSpriteDir = GameUtils.randomInt(2);
			secondSpriteDir = secondSpriteDir == 0 ? 0 : leftward;
			// The second sprite's rightward start is x 0, not -5.
			secondSpriteX = secondSpriteDir == 0 ? 0 : 240;
			secondSpriteY = GameUtils.randomInt(320);
		}
	}

	/** 绘制开场动画：背景滑入、标志淡入淡出、序列帧动画、图片滑入、标题淡入，结束后切换状态
	 * @see UiPanel#drawSlidingSprites
	 */
	public static void drawIntroAnimation(Graphics graphics, Config config) {
		// Plays the intro one frame per call through a timeline in hiddenOffset: background slide,
		// overlay fade, two frame sequences, two image slides and a portrait fade. It finally sets
		// gameState 31.
		Animation bar = Animation.get(15);
		Animation gauge = Animation.get(36);
		GameUtils.fillArea(graphics, 0, 0, 240, 320, 16777215);
		// While the offset is negative, the background is drawn that many pixels up, so it slides
		// into place.
		graphics.drawImage(Stage.cgBackground, 0, Math.min(0, hiddenOffset), 0);
		if (hiddenOffset < 0) {
			hiddenOffset += 3;
			return;
		}
		if (hiddenOffset >= 2 && hiddenOffset < 100) {
			if (hiddenOffset == 2) {
				// The overlay pixels are captured once, on the first frame of this phase. The
				// backup lets each frame start again from the original alpha.
				scratchPixels = new int[Stage.cgOverlay.getWidth() * Stage.cgOverlay.getHeight()];
				pixelsBackup = new int[Stage.cgOverlay.getWidth() * Stage.cgOverlay.getHeight()];
				Stage.cgOverlay.getRGB(scratchPixels, 0, Stage.cgOverlay.getWidth(), 0, 0, Stage.cgOverlay.getWidth(), Stage.cgOverlay.getHeight());
				System.arraycopy(scratchPixels, 0, pixelsBackup, 0, scratchPixels.length);
			}
			// 品红色视为透明，其余像素套用当前透明度
			for (int i = 0; i < scratchPixels.length; i++) {
				// The signed shift gives -1 for opaque pixels, which still counts as non-zero
				// alpha.
				int alpha = scratchPixels[i] >> 24;
				int rgb = scratchPixels[i] & 16777215;
				// The colour 0xFF00FF is made fully transparent. Every other visible pixel takes
				// fadeAlpha.
				if (rgb == 16711935) {
					scratchPixels[i] = 0;
				} else if (alpha != 0) {
					scratchPixels[i] = (fadeAlpha << 24) | (scratchPixels[i] & 16777215);
				}
			}
			graphics.drawRGB(scratchPixels, 0, Stage.cgOverlay.getWidth(), 120 - Stage.cgOverlay.getWidth() / 2, (320 - Stage.cgOverlay.getHeight()) / 2, Stage.cgOverlay.getWidth(), Stage.cgOverlay.getHeight(), true);
			// fadeAlpha climbs from 0 in steps of 10 and must hit 250 exactly, at offset 27. It
			// then holds until the offset passes 40 and drops back to 0, which ends this phase by
			// jumping the offset to 100.
			if (fadeAlpha == 250) {
				fadeDirection = 1;
			}
			if (fadeDirection == 0) {
				fadeAlpha += 10;
			} else if (fadeDirection == 1 && hiddenOffset > 40) {
				fadeAlpha -= 10;
			}
			hiddenOffset++;
			// Restores the original pixels, because the loop above overwrote their alpha.
			System.arraycopy(pixelsBackup, 0, scratchPixels, 0, scratchPixels.length);
			if (fadeAlpha == 0 && fadeDirection == 1) {
				hiddenOffset = 100;
				return;
			}
			return;
		}
		// Offsets 100 to 122 play animation 15's action 0, one frame per call.
		if (hiddenOffset < 123) {
			for (int i = 0; i < bar.getActionFrameCount(0); i++) {
				if (animIndexA == i) {
					bar.drawFrame(graphics, 120, 160, 0, i, 0);
				}
			}
			animIndexA++;
		} else if (hiddenOffset < 140) {
			for (int i = 0; i < gauge.getActionFrameCount(0); i++) {
				if (animIndexB == i) {
					gauge.drawFrame(graphics, 120, 160, 0, i, 0);
				}
			}
			animIndexB++;
		} else if (hiddenOffset < 143) {
			// The first image slides toward its place. At offsets 140, 141 and 142 its right edge
			// is at 55, 82 and 165.
			graphics.drawImage(Stage.cgEffect, 165 / (143 - hiddenOffset), 320, Graphics.BOTTOM | Graphics.RIGHT);
		} else if (hiddenOffset >= 146) {
			// The second portrait's pixels are captured once, at offset 146.
			if (hiddenOffset == 146) {
				scratchPixels = new int[Stage.cgPortraitB.getWidth() * Stage.cgPortraitB.getHeight()];
				fadePixels = new int[Stage.cgPortraitB.getWidth() * Stage.cgPortraitB.getHeight()];
				Stage.cgPortraitB.getRGB(scratchPixels, 0, Stage.cgPortraitB.getWidth(), 0, 0, Stage.cgPortraitB.getWidth(), Stage.cgPortraitB.getHeight());
				System.arraycopy(scratchPixels, 0, fadePixels, 0, scratchPixels.length);
			}
			graphics.drawImage(Stage.cgEffect, 165, 320, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.drawImage(Stage.cgEffectB, 5, 320, Graphics.BOTTOM | Graphics.LEFT);
			for (int i = 0; i < scratchPixels.length; i++) {
				int alpha = scratchPixels[i] >> 24;
				int rgb = scratchPixels[i] & 16777215;
				if (rgb == 16711935) {
					scratchPixels[i] = 0;
				} else if (alpha != 0) {
					scratchPixels[i] = (fadeAlpha << 24) | (scratchPixels[i] & 16777215);
				}
			}
			graphics.drawRGB(scratchPixels, 0, Stage.cgPortraitB.getWidth(), 120 - Stage.cgPortraitB.getWidth() / 2 - 4, 15, Stage.cgPortraitB.getWidth(), Stage.cgPortraitB.getHeight(), true);
			// Once the portrait is at least 100 alpha, the overlay backup is faded in place at
			// overlayAlpha.
			if (fadeAlpha >= 100) {
				for (int i = 0; i < pixelsBackup.length; i++) {
					int alpha = pixelsBackup[i] >> 24;
					int rgb = pixelsBackup[i] & 16777215;
					if (rgb == 16711935) {
						pixelsBackup[i] = 0;
					} else if (alpha != 0) {
						pixelsBackup[i] = (overlayAlpha << 24) | (pixelsBackup[i] & 16777215);
					}
				}
				overlayAlpha += 25;
			}
			// fadeAlpha rises by 25 per call and is held at 255 once it reaches 250.
			if (fadeAlpha >= 250) {
				fadeAlpha = 255;
			} else {
				fadeAlpha += 25;
			}
			System.arraycopy(fadePixels, 0, scratchPixels, 0, scratchPixels.length);
			// fadeAlpha reaches 100 on the fifth call of this phase, and overlayAlpha then grows by
			// 25 per call, so it passes 255 (at 275) on the fifteenth call.
			if (overlayAlpha >= 255) {
				Config.gameState = 31;
				fadePixels = null;
			}
		} else {
			graphics.drawImage(Stage.cgEffect, 165, 320, Graphics.BOTTOM | Graphics.RIGHT);
			// The second image slides in from the right. At offsets 143, 144 and 145 it starts at
			// x 85, 65 and 5.
			graphics.drawImage(Stage.cgEffectB, 240 - (120 / (146 - hiddenOffset)) - 115, 320, Graphics.BOTTOM | Graphics.LEFT);
		}
		hiddenOffset++;
	}

	/** 按键回调 */
	public static void onKeyAction(Config config, int key) {
		switch (key) {
			default:
				break;
			// Only key 16 acts; all others are ignored.
			case BTN_CONFIRM:
				config.skipIntro();
		}
	}

	/**
	 * 底部文字框：按文字行数确定高度，再画文字
	 */
	public static void drawBottomTextBox(Graphics graphics, String text, int startX, int startY, int color, int anchor) {
		// Measures the text first to size the box, then draws it, so the box always ends at y 284
		// and grows upward with the line count.
		int lineHeight = GameCanvas.fontHeight;
		graphics.setColor(1861457);
		// Measuring only: the draw flag is false, so the count comes back without drawing.
		int wrappedHeight = drawWrappedText(graphics, text, 180, startX, 0, lineHeight + 1, anchor, false);
		graphics.drawLine(0, ((284 - ((lineHeight * wrappedHeight) + (wrappedHeight - 1) + 14)) - 1) - 1, 240, ((284 - ((lineHeight * wrappedHeight) + (wrappedHeight - 1) + 14)) - 1) - 1);
		graphics.drawLine(0, 284, 240, 284);
		graphics.setColor(533268);
		// For example, line height 16 and two lines give a box from 236 to 284 (32 + 2 + 14 = 48
		// px tall).
		graphics.fillRect(0, (284 - ((lineHeight * wrappedHeight) + (wrappedHeight - 1) + 14)) - 1, 240, (lineHeight * wrappedHeight) + wrappedHeight + 14);
		graphics.setColor(color);
		// The text starts 8 px below the box top, with lines lineHeight + 1 apart.
		drawWrappedText(graphics, text, 180, startX, (284 - 8) - ((lineHeight * wrappedHeight) + (wrappedHeight - 1)), lineHeight + 1, anchor, true);
	}

	/** 绘制铸造界面：成品格、材料格与数量；铸造进度走完时扣除材料并发放成品 */
	private static void drawForgeScreen(Graphics graphics, boolean productReady, boolean materialsLit, boolean countsShown) {
		// Draws the product, its materials and their counts. While craftState is 3 it counts
		// progress down, and on reaching -1 it takes the materials, the item 91 stack and the
		// gold, then gives the product. That step happens once because progress then drops below
		// -1.
		GameUtils.drawOutlinedText(graphics, new StringBuffer().append("铸造").append(itemName).toString(), 120, 40, 17, 4103, 12440774);
		Stage.gaugeFrame.paint(graphics, 140, 80, 9);
		// The product slot uses the grade of the recipe at cursor.
		drawSlot(graphics, 1, getGrade(1, cursor), 150, 85);
		if (craftState == 3) {
			// Each call lowers progress by one. With 5 frames the animation shows frames 0 to 4
			// while progress goes from 4 to 0.
			if (progress-- > 0) {
				short frames = Animation.get(26).getActionFrameCount(16);
				for (int i = 0; i < frames; i++) {
					if (frames - progress - 1 == i) {
						Animation.get(26).drawFrame(graphics, 150, 85, 16, i, 0);
					}
				}
				// The bar total is frames + 3 and remaining is progress, so the bar is partly
				// filled when the animation ends.
				drawProgress(graphics, "铸造中：", 273 - 2 * GameCanvas.fontHeight, 134, frames + 3, progress);
			} else if (progress == -1) {
				for (int i = 0; i < 3; i++) {
					Actor.player.consumeItem(requiredIds[i], requiredCounts[i]);
				}
				// Item 91 is consumed in the amount chosen as forgeLevel, on top of the recipe's
				// materials.
				Actor.player.consumeItem(91, forgeLevel);
				Actor.player.gold[0] -= cost;
				int rangeSize = getRangeSize();
				// Level 1 equipment is given directly. Only higher levels roll a quality and count
				// toward quests.
				if (level == 1) {
					Actor.player.giveItem(1, cursor, 1);
				} else {
					int roll = GameUtils.randomInt(100);
					// roll is compared against cut points below 100; e.g. forge level 3 gives quality
					// 1, 2 and 3 in 10, 50 and 40 of 100 rolls. Levels above 3 use the last row.
					int quality;
					switch (forgeLevel) {
						case 0: quality = roll < 95 ? 0 : 1; break;
						case 1: quality = roll < 10 ? 0 : (roll < 95 ? 1 : 2); break;
						case 2: quality = roll < 25 ? 1 : (roll < 90 ? 2 : 3); break;
						case 3: quality = roll < 10 ? 1 : (roll < 60 ? 2 : 3); break;
						default: quality = roll < 4 ? 1 : (roll < 20 ? 2 : 3);
					}
					// The third argument is drawn from the recipe's range size. For example, a
					// 12-18 range gives values 0 to 6.
					Actor.player.addNewItem(cursor, quality, GameUtils.randomInt(rangeSize));
					Actor.player.updateQuestProgress(1, cursor);
				}
			}
		}
		// The product cell flashes white on the frame the item is given.
		if (craftState == 3 && progress == -1) {
			graphics.setColor(16777215);
			graphics.fillRect(151, 86, 20, 19);
		}
		if (!productReady) {
			Stage.statFrame.paint(graphics, 151, 86, 1);
		}
		Stage.gaugeFrame.paint(graphics, 182, 80, -2147483639);
		graphics.setColor(4543820);
		graphics.drawLine(120, 96, 137, 96);
		// materialCount is the number of materials, taken from the highest non-zero required count, so counts
		// must be filled from index 0.
		int materialCount = -1;
		// Only requiredCounts 1 and 2 are checked, so a recipe with no requirements still shows
		// one material row.
		if (requiredCounts[2] != 0) {
			materialCount = 2 + 1;
		} else if (requiredCounts[1] != 0) {
			materialCount = 1 + 1;
		} else {
			materialCount = 0 + 1;
		}
		switch (materialCount) {
		case 1: {
			graphics.setColor(4543820);
			graphics.drawLine(120, 96, 111, 96);
			drawSlot(graphics, 0, getGrade(0, requiredIds[0]), 65, 85);
			if (!materialsLit) {
				graphics.setColor(65792);
				graphics.fillRect(66, 86, 20, 18);
			}
			if (countsShown) {
				// The owned count is capped at the requirement, so it never shows more than is
				// needed.
				drawNumber(graphics, Math.min(requiredCounts[0], Actor.player.countItemsOf(0, requiredIds[0])), 95, 90, 0);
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
			drawSlot(graphics, 0, getGrade(0, requiredIds[0]), 65, 85);
			if (!materialsLit) {
				graphics.setColor(65792);
				graphics.fillRect(66, 86, 20, 18);
			}
			if (countsShown) {
				drawNumber(graphics, Math.min(requiredCounts[0], Actor.player.countItemsOf(0, requiredIds[0])), 90, 90, 0);
			} else {
				drawNumber(graphics, 0, 90, 90, 0);
			}
			drawNumber(graphics, -1, 95, 90, 0);
			drawNumber(graphics, requiredCounts[0], 100, 90, 0);
		}
		// Reached for two materials and, with no break above, also after case 3. Index pair + materialCount - 2
		// then selects slots 0 and 1, or 1 and 2 for three materials, at y 63 and then 107.
		case 2: {
			graphics.setColor(4543820);
			graphics.drawLine(120, 74, 111, 74);
			graphics.drawLine(120, 118, 111, 118);
			graphics.drawLine(120, 74, 120, 118);
			int y = 63;
			for (int pair = 0; pair < 2; pair++) {
				drawSlot(graphics, 0, getGrade(0, requiredIds[(pair + materialCount) - 2]), 65, y);
				if (!materialsLit) {
					graphics.setColor(65792);
					graphics.fillRect(66, y + 1, 20, 18);
				}
				int numberY = y + 5;
				if (countsShown) {
					drawNumber(graphics, Math.min(requiredCounts[(pair + materialCount) - 2], Actor.player.countItemsOf(0, requiredIds[(pair + materialCount) - 2])), 90, numberY, 0);
				} else {
					drawNumber(graphics, 0, 90, numberY, 0);
				}
				drawNumber(graphics, -1, 95, numberY, 0);
				drawNumber(graphics, requiredCounts[(pair + materialCount) - 2], 100, numberY, 0);
				y += 44;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Draws the material and product cells of the compound screen, with the material count out of
	 * 3. Both cells use gem icons when the material id is in the gem range.
	 */
	private static void drawSelectionPanel(Graphics graphics, boolean productReady, boolean materialLit, boolean countShown, boolean failed, int mode) {
		int kind = 0;
		if (materialIndex >= firstGemId && materialIndex <= lastGemId) {
			kind = 2;
		}
		Stage.gaugeFrame.paint(graphics, 145, 90, 9);
		Stage.gaugeFrame.paint(graphics, 187, 90, -2147483639);
		// The material cell uses the grade of the material record and the product cell that of
		// currentItem.
		drawSlot(graphics, kind, getGrade(0, materialIndex), 63, 95);
		if (!materialLit) {
			graphics.setColor(0);
			graphics.fillRect(64, 96, 20, 18);
		}
		drawSlot(graphics, kind, getGrade(0, currentItem), 155, 95);
		if (!productReady) {
			Stage.statFrame.paint(graphics, 156, 96, 1);
		}
		if (countShown) {
			// Shows owned material capped at 3. After a failed attempt it shows 2, and otherwise
			// 0.
			drawNumber(graphics, Math.min(3, Actor.player.countItemsOf(kind, materialIndex)), 90, 99, 0);
		} else if (failed) {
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
		// Tier is the grade's bits 5 and up. For example, grade 70 gives tier 2.
		int tier = getGrade(slotType, slotIndex) >> 5;
		int color = 13952711;
		switch (tier) {
			// These are the same colours drawSlot uses, except that tier 0 here gets a colour
			// instead of 0.
			case 0: color = 13952711; break;
			case 1: color = 8176422; break;
			case 2: color = 700654; break;
			case 3: color = 14919493; break;
			case 4: color = 14696496; break;
			default: break;
		}
		return color;
	}

    // Shop and inventory screens: drawing, cursor movement and key handling.

    // The bits above the low five select the background colour, the low five bits the frame.
    private static void drawSlot(Graphics g, int kind, int icon, int x, int y) {
        // A value above 4 in the high bits leaves whatever colour was set before. kind outside 0 to
        // 3 fills the background but draws no frame.
        switch (icon >> 5) {
            // For example, icon 70 selects the tier 2 background and frame 70 & 31 = 6.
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
        switch (kind) {
            case 0:
                Stage.menuFrame.paint(g, x, y, icon & 31);
                break;
            case 1:
                Stage.menuFrameB.paint(g, x, y, icon & 31);
                break;
            case 2:
                Stage.menuFrameC.paint(g, x, y, icon & 31);
                break;
            case 3:
                Stage.skillFrame.paint(g, x, y, icon & 31);
                break;
        }
    }

    public static int getGemProperty(int property, int gemId) {
        if (gemId >= firstGemId && gemId <= lastGemId) {
            // Segment gemId - firstGemId of gemData is parsed as a decimal number holding the
            // three properties in its low three bytes; a non-numeric segment throws
            // NumberFormatException. For example, "16711935" gives 255, 0 and 255 for properties
            // 0, 1 and 2. An id out of range or a property outside 0 to 2 gives -1.
            int packed = Integer.parseInt(
                    splitSegment(gemId - firstGemId, gemData, ";"));
            switch (property) {
                case 0:
                    return packed >> 16 & 255;
                case 1:
                    return packed >> 8 & 255;
                case 2:
                    return packed & 255;
            }
        }
        return -1;
    }

    /**
     * Tries fields 6, 7 and 8 in that order and stops at the first match. Only property 0 is
     * compared with element.
     */
    public static boolean hasGemElement(int element, long item) {
        // An empty socket field gives an id outside the gem range, so property 0 is -1 and never
        // matches an element 0 to 2.
        int gemId = Actor.player.extractField(6, item);
        if (getGemProperty(0, gemId) != element) {
            gemId = Actor.player.extractField(7, item);
            if (getGemProperty(0, gemId) != element) {
                gemId = Actor.player.extractField(8, item);
                return getGemProperty(0, gemId) == element;
            }
        }
        return true;
    }

    private static void drawOptionList(Graphics g, String options, int count) {
        // Each option ends with '/', so the slash count is the option count. For example, "a/b/c/"
        // gives 3.
        int lines = countOccurrences(options, "/");
        int fontH = g.getFont().getHeight();
        int markerH = Stage.gaugeFrame.getRegionHeight(13);
        // For example, three options at font height 16 give 3 * 20 + 10 = 70 px.
        int panelH = lines * (GameCanvas.fontHeight + 4) + 10;
        // The panel starts at y 240, or higher if a taller list would run past 315.
        int y = Math.min(240, 320 - panelH - 5);
        g.setColor(533268);
        g.fillRect(0, y, 240, panelH);
        g.setColor(2840136);
        g.drawLine(0, y, 240, y);
        g.drawLine(0, y + panelH, 240, y + panelH);
        y += 6;
        for (int i = 0; i < lines; ++i) {
            String option = splitSegment(i, options, "/");
            if (optionRow == i) {
                g.setColor(16731991);
                int len = option.length();
                int charW = g.getFont().charWidth('你');
                // The marker sits 15 px left of the centred option text.
                Stage.gaugeFrame.paint(g, (240 - len * charW) / 2 - 15, y + (fontH - markerH >> 1), 13);
            } else {
                g.setColor(8555132);
            }
            // The HCENTER anchor centres the text on x = 120.
            g.drawString(option, 120, y, Graphics.TOP | Graphics.HCENTER);
            y += GameCanvas.fontHeight + 4;
        }
    }

    /**
     * Draws the shop list from itemTable: row 0 names, row 1 descriptions, row 2 prices. It shows
     * the selected row's price, the amount being bought and messages chosen by messageTimer.
     */
    public static void drawShop(Graphics g) {
        int fontH = g.getFont().getHeight();

        // Rows start below the title at the y that drawBorderedPanel returns.
        int rowY = drawBorderedPanel(g, 0, 0, 240, 320, "商店", 120, false);
        Stage.gaugeFrame.paint(g, 170, 27, 73);
        GameUtils.drawPaddedNumber(g, Stage.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);
        rowY += 6;
        g.setColor(2840136);
        g.drawLine(20, rowY, 220, rowY);
        int startY = rowY;
        rowY += 5;

        // The column count of itemTable is the number of goods, one per row 24 px apart.
        int cols = itemTable[0].length;
        for (int i = 0; i < cols; i++) {
            if (i == cols - 1) {
                // The last row is the material item, drawn with material frame 17. The other rows
                // use shop icons by index.
                drawSlot(g, 0, 17, 35, rowY);
            }
            else {
                drawSlot(g, 3, i, 35, rowY);
            }
            if (shopRow == i) {
                GameUtils.drawOutlinedText(g, itemTable[0][i], 62, rowY + 3, 20, 7949, 16738143);
                GameUtils.drawOutlinedText(g, "" + itemTable[2][i], 189, rowY + 3, 24, 7949, 16738143);
                if (tradeState == 1) {
                    // The four-argument drawNumber draws the amount in brackets left to right,
                    // starting at x 195.
                    drawNumber(g, 195, rowY + 3 + (fontH - 10) / 2, tradeAmount);
                }
                Stage.gaugeFrame.paint(g, 25, rowY + 5, 13);
            } else {
                GameUtils.drawOutlinedText(g, itemTable[0][i], 62, rowY + 3, 20, 7949, 8555132);
                GameUtils.drawOutlinedText(g, "" + itemTable[2][i], 189, rowY + 3, 24, 7949, 8555132);
            }
            rowY += 24;
        }
        rowY += 5;
        g.setColor(2840136);
        g.drawLine(20, rowY, 220, rowY);
        int endY = rowY;


        g.setColor(2311738);
        g.drawLine(223, startY, 227, startY);
        g.drawLine(223, endY, 227, endY);
        g.drawLine(225, startY, 225, endY);
        g.setColor(5143917);
        int barH = 7;
        // The scroll position assumes shopRow runs 0 to 6, with 6 putting the bar at the
        // bottom. For example, startY 50 and endY 230 give 169 px of travel, and shopRow 3
        // gives barY = 52 + 84 = 136.
        int barY = startY + 2 + ((endY - startY) - (barH + 4)) * shopRow / 6;
        g.fillRect(224, barY, 3, barH);

        switch (tradeState) {
            case 0:
                // The test uses the value before the decrement. The bands use the value after it:
                // 13 down to 7 show the success message for seven frames, then jump to 0; 6 to 0
                // show the funds message.
                if (messageTimer-- <= 0) {
                    Actor.player.showMessage(g, itemTable[1][shopRow], 200, 274 - fontH * 2, 16762738);
                    break;
                } else if (messageTimer <= 6) {
                    Actor.player.showMessage(g, "金钱不足。", 200, 274 - fontH * 2, 16731991);
                    break;
                } else if (messageTimer <= 13) {
                    Actor.player.showMessage(g, "购买成功。", 200, 274 - fontH * 2, 16762738);
                    if (messageTimer == 7)
                        messageTimer = 0;
                    break;
                }
                break;
            case 1:
                // In state 1 the same code 14 means the inventory was full, because a successful
                // purchase has already returned to state 0.
                if (messageTimer-- <= 0) {
                    StringBuffer sbStateMsg = new StringBuffer("购买");
                    sbStateMsg.append(itemTable[0][shopRow]);
                    sbStateMsg.append(tradeAmount);
                    sbStateMsg.append("个，费用");
                    sbStateMsg.append(Integer.parseInt(itemTable[2][shopRow]) * tradeAmount);
                    sbStateMsg.append("，确定吗？");
                    Actor.player.showMessage(g, sbStateMsg.toString(), 200, 274 - fontH * 2, 16762738);
                } else if (messageTimer <= 6) {
                    Actor.player.showMessage(g, "金钱不足。", 200, 274 - fontH * 2, 16731991);
                } else if (messageTimer <= 13) {
                    Actor.player.showMessage(g, "物品栏已满，购买失败。", 200, 274 - fontH * 2, 16731991);
                    if (messageTimer == 7)
                        messageTimer = 0;
                }
                break;
        }

        drawCornerIcons(g, 4, 5);
    }

    /**
     * Draws the sale screen for the selected grid slot. It computes salePrice, which applySale
     * credits, and shows either the item info, the sold message or the sale question.
     */
    public static void drawItemDetail(Graphics g) {
        drawBorderedPanel(g, 0, 0, 240, 320, "商店", 120, false);
        Stage.gaugeFrame.paint(g, 170, 27, 73);
        GameUtils.drawPaddedNumber(g, Stage.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);

        int fontH = g.getFont().getHeight();
        int itemY = 70;

        drawItemGrid(g, selectedIndex, 150);
        // The sale unit price depends on the item kind (field 2). Kinds 0 and 2 take the third
        // comma field of record itemId in recipeData. Kind 1 takes the eighth field in equipData. Kind
        // 3 reads itemTable[3]. Any other kind sells for 0.
        int itemId = Actor.player.extractField(0, Actor.player.inventory[selectedIndex]);
        switch (Actor.player.extractField(2, Actor.player.inventory[selectedIndex])) {
            case 0:
            case 2:
                salePrice =
                        Integer.parseInt(splitSegment(2, splitSegment(itemId, recipeData, ";"), ","));
                break;
            case 1:
                salePrice =
                        Integer.parseInt(splitSegment(7, splitSegment(itemId, equipData, ";"), ","));
                break;
            case 3:
                salePrice = Integer.parseInt(itemTable[3][itemId]);
                break;
            default:
                salePrice = 0;
                break;
        }
        // An empty slot sells for 0, whatever its kind field says.
        if (Actor.player.inventory[selectedIndex] == 0L) {
            salePrice = 0;
        }
        if (tradeState == 0) {
            // applySale sets 7, so the sold message shows for seven frames.
            if (messageTimer-- > 0) {
                Actor.player.showMessage(g, "出售成功。", 200, 273 - fontH * 2, 16762738);
            } else {
                // Also refreshes cachedTitle, which the sale question and price panel reuse.
                drawItemInfo(g, Actor.player.inventory[selectedIndex], 274 - fontH * 2);
            }
        } else {
            // The cursor only moves in state 0, so cachedTitle still names the selected item here.
            Actor.player.showMessage(g, "出售" + cachedTitle + "，数量为" + tradeAmount + "，是否确定？", 200, 273 - fontH * 2, 16762738);
        }

        if (tradeState == 1) {
            // The amount is drawn just right of the title, at one CJK width per title character.
            drawNumber(g, 85 + cachedTitle.length() * g
                    .getFont().charWidth('你') + 10, 70 + (g
                    .getFont().getHeight() - 10) / 2, tradeAmount);
        }
        // The title and total appear only for an item with a price.
        if (salePrice != 0) {
            g.setColor(16738143);
            g.drawString(cachedTitle, 85, itemY, Graphics.TOP | Graphics.LEFT);
            itemY += (GameCanvas.fontHeight + 13);
            g.setColor(12440774);
            g.drawString("售价：" + (salePrice * tradeAmount), 85, itemY, Graphics.TOP | Graphics.LEFT);
        }
        drawCornerIcons(g, 4, 5);
    }

    // Draws num digit by digit between two bracket frames.
    private static void drawNumber(Graphics g, int x, int y, int num) {
        // Draws from the left: an opening bracket (frame 13 with bit 31 set), the digits, and a
        // closing bracket. It returns nothing, so the caller must know the width.
        x += Stage.gaugeFrame.getRegionWidth(13);
        Stage.gaugeFrame.paint(g, x, y, -2147483635);
        x++;
        int place = 1;
        int temp = num;
        // place becomes the highest power of ten not above num. For 305, place = 100, and the digits
        // 3, 0, 5 are drawn from the left.
        while (temp / 10 != 0) {
            place *= 10;
            temp /= 10;
        }
        // Draws every digit but the last in this loop, subtracting each digit's share. For
        // example, 305 draws 3, leaves 5, then draws 0.
        while (place / 10 != 0) {
            int digit = num / place;
            drawDigit(g, x, y + 1, 0, digit);
            x += Stage.buttonFrame
                    .getRegionWidth(digit + 9);
            num -= digit * place;
            place /= 10;
        }
        // The last digit is drawn separately. This also handles a single-digit value such as 0.
        drawDigit(g, x, y + 1, 0, num);
        x += Stage.buttonFrame.getRegionWidth(num + 9) + 1;
        Stage.gaugeFrame.paint(g, x, y, 13);
    }

    /**
     * Saves right after recalculating, so the applied points are stored.
     */
    public static void applyAttributeBonus() {
        // The bonus is added to the attribute and cleared, so a second call adds nothing.
        Actor.player.attributes[selectedAttribute] += Actor.player.bonuses[selectedAttribute];
        Actor.player.bonuses[selectedAttribute] = 0;
        Actor.player.recalcStats(false);
        Actor.player.saveState();
    }

    /**
     * Keys 1 and 2 move one unit between bonuses[selectedAttribute] and the shared pool attributes[3]. Keys
     * 4 and 8 change the target within 0 to 2, first folding the current bonus into attributes[3],
     * clearing it and saving.
     */
    public static void handleAttributeKey(int key) {
        switch (key) {
            case 1:
                // Returning a point is allowed only while the attribute has pending bonus. Taking
                // one only while the pool has points, so the total never changes.
                if (Actor.player.bonuses[selectedAttribute] > 0) {
                    Actor.player.attributes[3]++;
                    Actor.player.bonuses[selectedAttribute]--;
                    // Only the derived values are refreshed while points move. The full
                    // recalculation and save happen when they are committed.
                    Actor.player.recalcDerivedStats();
                }
                break;
            case 2:
                if (Actor.player.attributes[3] > 0) {
                    Actor.player.attributes[3]--;
                    Actor.player.bonuses[selectedAttribute]++;
                    Actor.player.recalcDerivedStats();
                }
                break;
            case 4:
                // Leaving an attribute returns its pending bonus to the pool, so moving the
                // selection is like cancelling that attribute's changes.
                if (selectedAttribute > 0) {
                    Actor.player.attributes[3] += Actor.player.bonuses[selectedAttribute];
                    Actor.player.bonuses[selectedAttribute] = 0;
                    Actor.player.recalcStats(false);
                    Actor.player.saveState();
                    selectedAttribute--;
                }
                break;
            case 8:
                if (selectedAttribute < 2) {
                    Actor.player.attributes[3] += Actor.player.bonuses[selectedAttribute];
                    Actor.player.bonuses[selectedAttribute] = 0;
                    Actor.player.recalcStats(false);
                    Actor.player.saveState();
                    selectedAttribute++;
                }
                break;
            case BTN_CONFIRM:
                applyAttributeBonus();
                break;
        }
    }

    /**
     * Confirm always goes to confirmAction. Other keys go to the cursor, the option row or the
     * discard count, depending on menuState.
     */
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
                        // Equipment always offers three options.
                        if (equipFocused) {
                            adjustRow(key, 3);
                        } else {
                            // The number of option rows depends on the item kind: 2 for kinds 0
                            // and 2, 3 for kind 1, 3 for kind 3 subtypes 0 to 2 and 2 for its
                            // others, and 3 in the second list. Other kinds leave the row unchanged.
                            switch (Actor.player.extractField(2, Actor.player.inventory[selectedIndex])) {
                                case 0:
                                case 2:
                                    adjustRow(key, 2);
                                    break;
                                case 1:
                                    adjustRow(key, 3);
                                    break;
                                case 3:
                                    adjustRow(key, Actor.player.extractField(0, Actor.player.inventory[selectedIndex]) <= 2 ? 3 : 2);
                                    break;
                            }
                        }
                        break;
                    case 3:
                    case 4:
                        // Field 1 is the stack count. It is the upper limit of the discard count.
                        int stackCount = Actor.player.extractField(1, Actor.player.inventory[selectedIndex]);
                        switch (key) {
                            case 1:
                                // discardCount wraps between 1 and the item count in field 1.
                                if (discardCount > 1) {
                                    discardCount--;
                                } else {
                                    discardCount = stackCount;
                                }
                                break;
                            case 2:
                                // For example, with 5 in the stack, key 2 on 5 wraps to 1 and key
                                // 1 on 1 wraps to 5.
                                if (discardCount < stackCount) {
                                    discardCount++;
                                    break;
                                }
                                discardCount = 1;
                                break;
                        }
                        break;
                }
                break;
        }
    }


    /**
     * Carries out the confirm for menuState. State 1 opens the options, state 2 runs the chosen
     * option, and states 3 and 4 discard discardCount items. Results are reported through
     * messageCountdown for paint.
     */
    public static void confirmAction() {
        switch (menuState) {
            case 1:
                // Options open only on a non-empty slot.
                if (!equipFocused) {
                    if (Actor.player.extractField(1, Actor.player.inventory[selectedIndex]) != 0) {
                        menuState++;
                    }
                } else if (Actor.player.equipped[selectedEquipSlot] != 0L) {
                    menuState++;
                }
                break;
            case 2:
                if (equipFocused) {
                    switch (optionRow) {
                        case 0:
                            // Success sets 14 for the unequipped message band. A full inventory
                            // sets 7 for the full message.
                            if (Actor.player.canAddItem(1, cursor, 1)) {
                                Actor.player.unequipToInventory(selectedEquipSlot);
                                Actor.player.recalcStats(false);
                                messageCountdown = 14;
                            } else {
                                messageCountdown = 7;
                            }
                            menuState = 1;
                            break;
                        case 1:
                            // 21 selects the equipment-discarded band.
                            Actor.player.equipped[selectedEquipSlot] = 0L;
                            Actor.player.recalcStats(false);
                            messageCountdown = 21;
                        // Falls through from case 1 on purpose: after clearing the flag, case 1
                        // also returns to state 1 and resets optionRow.
                        case 2:
                            menuState = 1;
                            optionRow = 0;
                            break;
                    }
                    break;
                }
                switch (Actor.player.extractField(2, Actor.player.inventory[selectedIndex])) {
                    case 0:
                    case 2:
                        switch (optionRow) {
                            case 0:
                                // Option 0 on a material or gem opens the discard count at 1.
                                menuState = 3;
                                discardCount = 1;
                                break;
                            case 1:
                                menuState = 1;
                                optionRow = 0;
                                break;
                        }
                        break;
                    case 1:
                        switch (optionRow) {
                            case 0:
                                // Equipping from the grid recalculates stats and returns to
                                // browsing.
                                Actor.player.equipFromInventory(selectedIndex);
                                Actor.player.recalcStats(false);
                                menuState = 1;
                                break;
                            case 1:
                                // Equipment is discarded whole. 21 shows the discard message.
                                Actor.player.inventory[selectedIndex] = 0L;
                                messageCountdown = 21;
                            // Falls through from case 1 as well: the emptied slot also returns to
                            // state 1 with optionRow reset.
                            case 2:
                                menuState = 1;
                                optionRow = 0;
                                break;
                        }
                        break;
                    case 3:
                        int subtype = Actor.player.extractField(0, Actor.player.inventory[selectedIndex]);
                        switch (subtype) {
                            case 0:
                            case 1:
                            case 2:
                                switch (optionRow) {
                                    case 0:
                                        // Option 0 on a usable item applies it by subtype.
                                        Actor.player.applyPotion(selectedIndex, subtype);
                                        menuState = 1;
                                        break;
                                    case 1:
                                        menuState = 4;
                                        discardCount = 1;
                                        break;
                                    case 2:
                                        menuState = 1;
                                        optionRow = 0;
                                        break;
                                }
                                break;
                            default:
                                switch (optionRow) {
                                    case 0:
                                        menuState = 4;
                                        discardCount = 1;
                                        break;
                                    case 1:
                                        menuState = 1;
                                        optionRow = 0;
                                        break;
                                }
                                break;
                        }
                        break;
                }
                break;
            case 3:
                // Discards discardCount items of the slot's id. 28 shows the item-discarded
                // message.
                Actor.player.consumeSpecific(selectedIndex, Actor.player.extractField(0, Actor.player.inventory[selectedIndex]), discardCount);
                menuState = 1;
                messageCountdown = 28;
                optionRow = 0;
                break;
            case 4:
                // Kind 3 items are removed through consumeMedicineAt instead.
                Actor.player.consumeMedicineAt(selectedIndex, Actor.player.extractField(0, Actor.player.inventory[selectedIndex]), discardCount);
                menuState = 1;
                messageCountdown = 28;
                optionRow = 0;
                break;
        }
    }


    /**
     * Clamps optionRow to 0 through max - 1 and ignores keys other than 4 and 8.
     */
    private static void adjustRow(int key, int max) {
        switch (key) {
            case 4:
                optionRow--;
                if (optionRow < 0) {
                    optionRow = 0;
                }
                break;
            case 8:
                optionRow++;
                if (optionRow >= max) {
                    // For example, with max 3, repeated 8 keys stop at row 2.
                    optionRow = max - 1;
                    break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Moves the inventory cursor. Key 1 left and 2 right by one slot, 4 up and 8 down by a row.
     * Moving above slot 0 hands focus to the equipment slots, and moving past the last equipment
     * slot hands it back.
     */
    private static void moveCursor(int key) {
        switch (key) {
            case 1:
                if (!equipFocused) {
                    selectedIndex--;
                    // The grid is 42 slots in rows of 7. gridTopRow records whether the cursor is
                    // in rows 0 to 2 (0) or rows 3 to 5 (3). Crossing between index 20 and 21
                    // flips it. confirmInlayStep uses it to put the cursor back at 0 or 21.
                    if (selectedIndex == 20) {
                        gridTopRow = 0;
                    }
                } else if (selectedEquipSlot > 0) {
                    selectedEquipSlot--;
                }
                break;
            case 2:
                if (!equipFocused) {
                    // The grid has 42 slots, so the cursor stops at 41.
                    if (selectedIndex + 1 < 42)
                        selectedIndex++;
                    if (selectedIndex == 21) {
                        gridTopRow = 3;
                        break;
                    }
                } else {
                    selectedEquipSlot++;
                }
                break;
            case 4:
                if (!equipFocused) {
                    // The row check uses integer division, so a negative index gives row 0 and
                    // also keeps the top half. The check at the end then switches focus to
                    // equipment.
                    selectedIndex -= 7;
                    if (selectedIndex / 7 <= 2) {
                        gridTopRow = 0;
                    }
                } else if (selectedEquipSlot > 0) {
                    selectedEquipSlot--;
                }
                break;
            case 8:
                if (!equipFocused) {
                    // A move that would pass row 5 returns at once, skipping the focus check
                    // below.
                    if (selectedIndex + 7 < 42) {
                        selectedIndex += 7;
                    } else {
                        return;
                    }
                    if (selectedIndex / 7 == 3) {
                        gridTopRow = 3;
                    }
                } else {
                    selectedEquipSlot++;
                }
                break;
        }
        if (!equipFocused) {
            // Leaving the grid at the top enters the equipment slots at slot 0.
            if (selectedIndex < 0) {
                selectedIndex = -1;
                selectedEquipSlot = 0;
                equipFocused = true;
            }
        } else if (selectedEquipSlot == 5) {
            selectedEquipSlot = -1;
            selectedIndex = 0;
            equipFocused = false;
        }
    }

    /**
     * The first confirm opens the amount for a non-empty slot. The second removes the items and
     * pays tradeAmount * salePrice.
     */
    public static void applySale(long templateId) {
        switch (tradeState) {
            case 0:
                if (Actor.player.inventory[selectedIndex] != 0L) {
                    tradeState = 1;
                    tradeAmount = 1;
                }
                break;
            case 1:
                // Kind and id come from the packed value read before the key, which is the slot
                // being sold.
                int kind = Actor.player.extractField(2, templateId);
                int itemId = Actor.player.extractField(0, templateId);
                switch (kind) {
                    case 0:
                    case 2:
                        // Materials and gems are removed by count, equipment by clearing the slot,
                        // and shop items with consumeMedicineAt.
                        Actor.player.consumeSpecific(selectedIndex, itemId, tradeAmount);
                        break;
                    case 1:
                        Actor.player.inventory[selectedIndex] = 0L;
                        break;
                    case 3:
                        Actor.player.consumeMedicineAt(selectedIndex, itemId, tradeAmount);
                        break;
                }
                // The credit uses salePrice as last computed by drawItemDetail, so the detail
                // screen must have been drawn for the current slot before confirming, or the
                // previous slot's price is paid out.
                Actor.player.gold[0] += tradeAmount * salePrice;
                tradeState = 0;
                tradeAmount = 1;
                messageTimer = 7;
                break;
        }
    }


    public static void handleSaleKey(int key) {
        // The packed slot value is read once, before the key changes anything.
        long templateId = Actor.player.inventory[selectedIndex];
        switch (key) {
            case 1:
                switch (tradeState) {
                    case 1:
                        if (tradeAmount > 1) {
                            tradeAmount--;
                        } else {
                            // The amount wraps between 1 and the stack count in field 1.
                            tradeAmount = Actor.player.extractField(1, templateId);
                        }
                        break;
                }
                break;
            case 2:
                switch (tradeState) {
                    case 1:
                        if (tradeAmount < Actor.player.extractField(1, templateId)) {
                            tradeAmount++;
                        } else {
                            tradeAmount = 1;
                        }
                        break;
                }
                break;
            case BTN_CONFIRM:
                applySale(templateId);
                break;
        }
        switch (tradeState) {
            case 0:
                // Confirm and key 65536 never move the cursor. Other keys move it only while
                // browsing.
                if (key != BTN_CONFIRM && key != 65536) {
                    moveCursor(key);
                    // There is no equipment focus here, so leaving the grid's top is undone and
                    // focus stays on slot 0.
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                        selectedEquipSlot = -1;
                        equipFocused = false;
                    }
                }
                break;
        }
    }

    /**
     * Each call advances one step. Step 0 moves on only for a kind 1 slot when canInlay is set.
     * Step 1 puts the cursor at the start of the half recorded in gridTopRow. Step 2 moves on only
     * for a kind 2 slot when canUseGem is set. Step 3 resets progress.
     */
    public static void confirmInlayStep() {
        switch (inlayStep) {
            case 0:
                // The item and its slot are stored even when the step does not advance, so the
                // values follow the cursor.
                inlayItem = Actor.player.inventory[selectedIndex];
                inlayItemSlot = selectedIndex;
                if (Actor.player.extractField(2, Actor.player.inventory[inlayItemSlot]) == 1 && canInlay) {
                    // The grid focus is hidden while a socket is chosen.
                    selectedIndex = -1;
                    selectedSocket = 0;
                    inlayStep = 1;
                    break;
                }
                break;
            case 1:
                // A socket that holds a gem already shows 宝石已镶嵌 and keeps the choice.
                if (Actor.player.extractField(selectedSocket + 6, inlayItem) != 0) {
                    messageTimer = 20;
                    break;
                }
                inlayStep = 2;
                chosenSocket = selectedSocket;
                // The grid cursor restarts at the first slot of the visible half.
                if (gridTopRow == 0) {
                    selectedIndex = 0;
                    break;
                }
                if (gridTopRow == 3) {
                    selectedIndex = 21;
                    break;
                }
                break;
            case 2:
                gemSlot = selectedIndex;
                // The drawn check (canUseGem) and the kind are both required. The kind is checked
                // again here against the slot actually selected.
                if (Actor.player.extractField(2, Actor.player.inventory[gemSlot]) == 2 && canUseGem) {
                    selectedSocket = chosenSocket;
                    inlayStep = 3;
                    inlayGemId = Actor.player.extractField(0, Actor.player.inventory[gemSlot]);
                    break;
                }
                break;
            case 3:
                // Step 4 counts progress up from 0 as its bar timer.
                progress = 0;
                inlayStep = 4;
                break;
        }
    }

    /**
     * All state is static and shared by several screens: the item list, purchase, task list, save
     * slots, scrolling text and dice game. Fields such as messageTimer and slotCursor carry over between
     * them. Every key handler takes codes 1, 2, 4, 8 and 16, and 16 always confirms.
     */

	public static void handleInlayKey(final int key) {
        switch (key) {
            case 1: {
                switch (UiPanel.inlayStep) {
                    case 1: {
                        if (UiPanel.selectedSocket > 0) {
                            --UiPanel.selectedSocket;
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
                switch (UiPanel.inlayStep) {
                    case 1: {
                        // The upper bound is extractField(5, inlayItem) minus one. With a count of 0
                        // or 1 the value never rises.
                        if (UiPanel.selectedSocket < Actor.player.extractField(5, UiPanel.inlayItem) - 1) {
                            ++UiPanel.selectedSocket;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case BTN_CONFIRM: {
                confirmInlayStep();
                break;
            }
        }
        // This check runs after confirmInlayStep, so a mode change made by key 16 decides whether the
        // same key also moves the cursor.
        switch (UiPanel.inlayStep) {
            case 0:
            case 2: {
                moveCursor(key);
                if (UiPanel.selectedIndex < 0) {
                    UiPanel.selectedIndex = 0;
                    UiPanel.selectedEquipSlot = -1;
                    UiPanel.equipFocused = false;
                }
            }
        }
	}

	/**
	 * Steps inlayStep back one level. Mode 0 leaves through gameState 8, mode 1 returns to the
	 * list, and modes 2 and 3 return to mode 1.
	 */
	public static void backInlayStep(final Config config) {
        switch (UiPanel.inlayStep) {
            case 0: {
                // Leaving inlay at step 0 hands control to game state 8.
                Config.gameState = 8;
                return;
            }
            
            case 1: {
                UiPanel.inlayStep = 0;
                UiPanel.selectedSocket = -1;
                // Top row 0 uses indexes 0 to 20 and top row 3 uses indexes from 21.
                // inlayItemSlot is restored only if it lies in the current range; any other
                // top row keeps selectedIndex as it is.
                if (UiPanel.gridTopRow == 0) {
                    if (UiPanel.inlayItemSlot <= 20) {
                        UiPanel.selectedIndex = UiPanel.inlayItemSlot;
                    }
                    else {
                        UiPanel.selectedIndex = 0;
                    }
                }
                else if (UiPanel.gridTopRow == 3) {
                    if (UiPanel.inlayItemSlot >= 21) {
                        UiPanel.selectedIndex = UiPanel.inlayItemSlot;
                    }
                    else {
                        UiPanel.selectedIndex = 21;
                    }
                }
                break;
            }        
            
            case 2:
            case 3: {
                UiPanel.inlayStep = 1;
                if (UiPanel.gridTopRow == 0) {
                    if (UiPanel.inlayItemSlot <= 20) {
                        UiPanel.selectedIndex = UiPanel.inlayItemSlot;
                    }
                    else {
                        // inlayItemSlot is outside this top row's range, so fall back to mode 0 at
                        // the first entry of the range.
                        UiPanel.inlayStep = 0;
                        UiPanel.selectedIndex = 0;
                    }
                }
                else if (UiPanel.gridTopRow == 3) {
                    if (UiPanel.inlayItemSlot >= 21) {
                        UiPanel.selectedIndex = UiPanel.inlayItemSlot;
                    }
                    else {
                        UiPanel.inlayStep = 0;
                        UiPanel.selectedIndex = 21;
                    }
                }
                UiPanel.selectedSocket = 0;
                break;
            }
        }
	}

	/**
	 * Two-step purchase. State 0 checks that at least one unit is affordable and opens with an
	 * amount of 1; state 1 buys tradeAmount units.
	 */
	public static void confirmPurchase(final int price) {
        switch (UiPanel.tradeState) {
            case 0: {
                if (Actor.player.gold[0] >= price) {
                    ++UiPanel.tradeState;
                    UiPanel.tradeAmount = 1;
                    UiPanel.messageTimer = 0;
                }
                else {
                    // handleShopKey sets the same code 7 when the amount can't be raised.
                    UiPanel.messageTimer = 7;
                }
                break;
            }
            case 1: {
                if (UiPanel.shopRow == UiPanel.itemTable[0].length - 1) {
                    if (Actor.player.canAddItem(0, 91, UiPanel.tradeAmount)) {
                        Actor.player.addItem(0, 91, UiPanel.tradeAmount);
                        // Funds drop only after the item was added, by tradeAmount * price. For
                        // example, 3 units at 50 cost 150.
                        Actor.player.gold[0] -= UiPanel.tradeAmount * price;
                        UiPanel.messageTimer = 14;
                        UiPanel.tradeState = 0;
                        UiPanel.tradeAmount = 1;
                    }
                    else {
                        // The result code matches success, but tradeState stays 1, so the amount can
                        // be lowered and confirmed again.
                        UiPanel.messageTimer = 14;
                    }
                }
                else if (Actor.player.canAddItem(3, UiPanel.shopRow, UiPanel.tradeAmount)) {
                    Actor.player.addItem(3, UiPanel.shopRow, UiPanel.tradeAmount);
                    Actor.player.gold[0] -= UiPanel.tradeAmount * price;
                    UiPanel.messageTimer = 14;
                    UiPanel.tradeState = 0;
                    UiPanel.tradeAmount = 1;
                }
                else {
                    UiPanel.messageTimer = 14;
                }
                break;
            }
        }
	}

	public static void handleShopKey(final int key) {
		// The price of the highlighted row is parsed on every key, since the row may have just
		// changed.
		final int price = Integer.parseInt(UiPanel.itemTable[2][UiPanel.shopRow]);
        switch (key) {
            case 4: {
                switch (UiPanel.tradeState) {
                    case 0: {
                        if (UiPanel.shopRow > 0) {
                            // Wraps within the goods list. For example, key 4 on row 0 goes to the
                            // last row.
                            --UiPanel.shopRow;
                            return;
                        }
                        // Column selection wraps in both directions, but only in tradeState 0.
                        UiPanel.shopRow = UiPanel.itemTable[0].length - 1;
                        return;
                    }
                    
                }
                return;
            }
            case 8: {
                switch (UiPanel.tradeState) {
                    case 0: {
                        if (UiPanel.shopRow < UiPanel.itemTable[0].length - 1) {
                            ++UiPanel.shopRow;
                            return;
                        }
                        UiPanel.shopRow = 0;
                        return;
                    }
             
                }
                return;
            }
            case 2: {
                switch (UiPanel.tradeState) {
                    case 1: {
                        // The amount is raised only if gold[0] covers the new total. This keeps
                        // the cost confirmPurchase deducts within the gold checked here.
                        if (Actor.player.gold[0] >= (UiPanel.tradeAmount + 1) * price) {
                            ++UiPanel.tradeAmount;
                            return;
                        }
                        UiPanel.messageTimer = 7;
                        return;
                    }
                 
                }
                return;
            }
            case 1: {
                switch (UiPanel.tradeState) {
                    case 1: {
                        if (UiPanel.tradeAmount > 1) {
                            --UiPanel.tradeAmount;
                        }
                        break;
                    }
                    
                }
                // Any key 1 clears the message, so the warning from a failed raise disappears.
                UiPanel.messageTimer = 0;
                return;
            }
            case BTN_CONFIRM: {
                // The same price is passed on, so the check and the charge use one value.
                confirmPurchase(price);
                return;
            }
            
        }
	}

	/**
	 * taskViewState steps 1 to 2 to 3 on confirm. In state 3 the selected task is abandoned and removed,
	 * then taskViewState returns to 1. last is the index of the final filled entry.
	 */
	public static void confirmTaskStep(final int last) {
        switch (UiPanel.taskViewState) {
            case 1: {
                UiPanel.taskViewState = 2;
                return;
            }
            case 2: {
                // The main task (row 0) can only be viewed, never abandoned.
                if (UiPanel.taskRow == 0) {
                    return;
                }
                UiPanel.taskViewState = 3;
                return;
            }
            case 3: {
                // The triggers are set before the quest is removed, while quests[taskRow] still
                // refers to it.
                Actor.player.setQuestTriggers(Actor.player.quests[UiPanel.taskRow]);
                Actor.player.removeQuest(UiPanel.taskRow);
                // Removing the last row moves the cursor up. When that was side task 1, it goes to
                // the main task if there is one, or to -1.
                if (UiPanel.taskRow == last) {
                    if (UiPanel.taskRow == 1) {
                        if (!Actor.player.hasMainQuest()) {
                            UiPanel.taskRow = -1;
                        }
                        else {
                            UiPanel.taskRow = 0;
                        }
                    }
                    else {
                        --UiPanel.taskRow;
                    }
                }
                UiPanel.taskViewState = 1;
                break;
            }
        }
	}

	public static final void handleTaskKey(final int key) {
		int last;
		// Find the index of the last filled task entry
		for (last = 0; last < Actor.player.quests.length - 1 && Actor.player.quests[last + 1] != null; ++last) {}
		// With no tasks at all the keys do nothing.
		if (!Actor.player.hasMainQuest() && last == 0) {
			return;
		}
        switch (key) {
            case 4: {
                // Without a main task the cursor can't go above the first side task.
                if (Actor.player.hasMainQuest() && UiPanel.taskRow > 0 || !Actor.player.hasMainQuest() && UiPanel.taskRow > 1) {
                    --UiPanel.taskRow;
                }
                break;
            }
            case 8: {
                if (UiPanel.taskRow < last) {
                    ++UiPanel.taskRow;
                    return;
                }
                break;
            }
            case BTN_CONFIRM: {
                confirmTaskStep(last);
                return;
            }
            
        }
	}

	/**
	 * Handles confirm on the pause dialog. Each state either opens the next one or performs its
	 * action: loading a slot, returning to the menu or exiting.
	 */
	public static void confirmDialog(final SaveSlot[] slots, final Config config) {
        switch (UiPanel.dialogState) {
            case 0: {
                UiPanel.menuRow = 0;
                UiPanel.dialogState = 1;
                return;
            }
            case 1: {
                // Menu rows map to states 2 to 6. For example, row 3 opens state 5, the
                // return-to-menu question.
                UiPanel.dialogState = UiPanel.menuRow + 2;
                UiPanel.slotCursor = UiPanel.lastSlot;
                return;
            }
            case 2: {
                switch (UiPanel.confirmMode) {
                    case 0: {
                        UiPanel.confirmMode = 1;
                        return;
                    }
                    case 1: {
                        // Loading happens only for a slot that exists. Either way the confirmation
                        // closes.
                        if (slots[UiPanel.slotCursor].exists()) {
                            UiPanel.lastSlot = UiPanel.slotCursor;
                            Config.menuVisible = false;
                            Config.dialogVisible = false;
                            slots[UiPanel.slotCursor].sync(0);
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
                UiPanel.menuRow = -1;
                UiPanel.dialogState = 1;
                return;
            }
            case 6: {
                config.exitGame();
                // The host is destroyed and notified after the game's own exit step.
                config.host.destroyApp(true);
                config.host.notifyDestroyed();
                break;
            }
        }
	}

	public static void handleSlotKey(final int key, final SaveSlot[] slots, final Config config) {
        switch (key) {
            case 4: {
                switch (UiPanel.dialogState) {
                    case 1: {
                        if (UiPanel.menuRow > 0) {
                            --UiPanel.menuRow;
                            return;
                        }
                        // Wraps. For example, key 4 on row 0 goes to the last menu item.
                        UiPanel.menuRow = Config.menuItems.length - 1;
                        return;
                    }
                    case 2: {
                        switch (UiPanel.confirmMode) {
                            case 0: {
                                if (UiPanel.slotCursor > 0) {
                                    --UiPanel.slotCursor;
                                    return;
                                }
                                // The slot cursor wraps between 0 and 2 only while nothing is
                                // being confirmed.
                                UiPanel.slotCursor = 2;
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
                switch (UiPanel.dialogState) {
                    case 1: {
                        if (UiPanel.menuRow < Config.menuItems.length - 1) {
                            ++UiPanel.menuRow;
                            return;
                        }
                        UiPanel.menuRow = 0;
                        return;
                    }
                    case 2: {
                        switch (UiPanel.confirmMode) {
                            case 0: {
                                if (UiPanel.slotCursor < 2) {
                                    ++UiPanel.slotCursor;
                                    return;
                                }
                                UiPanel.slotCursor = 0;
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
            case BTN_CONFIRM: {
                confirmDialog(slots, config);
                return;
            }
            
        }
	}

	/**
	 * The first confirm arms the choice. The second stores the chosen slot in lastSlot and sets
	 * messageTimer to 1; mode 2 then stays until something resets it.
	 */
	public static void confirmSlot() {
        switch (UiPanel.confirmMode) {
            case 0: {
                UiPanel.confirmMode = 1;
                break;
            }
            case 1: {
                UiPanel.confirmMode = 2;
                // messageTimer 1 makes drawSaveSlots show the saving message for two frames before
                // writing.
                UiPanel.lastSlot = UiPanel.slotCursor;
                UiPanel.messageTimer = 1;
                break;
            }
        }
	}

	/**
	 * Uses the same 0 to 2 wrap as handleSlotKey. Any move clears messageTimer.
	 */
	public static void handleSlotMove(final int key) {
        switch (key) {
            case 4: {
                switch (UiPanel.confirmMode) {
                    case 0: {
                        if (UiPanel.slotCursor > 0) {
                            --UiPanel.slotCursor;
                        }
                        else {
                            UiPanel.slotCursor = 2;
                        }
                        UiPanel.messageTimer = 0;
                        break;
                    }
                }
                return;
            }
            case 8: {
                switch (UiPanel.confirmMode) {
                    case 0: {
                        if (UiPanel.slotCursor < 2) {
                            ++UiPanel.slotCursor;
                        }
                        else {
                            UiPanel.slotCursor = 0;
                        }
                        UiPanel.messageTimer = 0;
                        return;
                    }
                    default: {}
                }
                return;
            }
            case BTN_CONFIRM: {
                confirmSlot();
            }
            
        }
	}

	public static void drawPrologue(final Graphics graphics) {
		// Draws the prologue: a title, an image and a skip prompt, with hintText scrolling up
		// inside a clip below the image and dark fade bands at both edges of that clip.
		final int height = graphics.getFont().getHeight();
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(207, 137, 32);
		graphics.drawString("【 序幕 】", 120, 10, Graphics.TOP | Graphics.HCENTER);
		graphics.drawImage(Stage.cgExtra, 0, height + 15, Graphics.TOP | Graphics.LEFT);
		if (Config.frameCount % 5 < 3) {
			graphics.setColor(135, 216, 147);
			graphics.drawString("按0键跳过", 120, 295, Graphics.TOP | Graphics.HCENTER);
		}
		// The clip runs from below the image (height + 98) for 192 - height px.
		graphics.setClip(0, height + 15 + 63 + 20, 240, 192 - height);
		graphics.setColor(173, 59, 7);
		// The text rises 1.5 px per frame. For example, frameCounter 40 puts its top at 290 - 60 =
		// 230.
		drawWrappedText(graphics, UiPanel.hintText, 180, 30, 290 - 3 * UiPanel.frameCounter++ / 2, height, 20, true);
		// Band height is the font height divided by 5, rounded up. For example, 16 gives 4.
		final int bandHeight = (height - 1) / 5 + 1;
		// Fade bands at the top and bottom edges of the scrolling area
		for (int i = 0; i < 5; ++i) {
			// Band alphas are 191, 153, 114, 76 and 38, darkest at each edge.
			final int alpha = 3825 * (5 - i) / 100;
			for (int j = 0; j < UiPanel.scratchPixels.length; ++j) {
				// Fills every pixel with black at that alpha. drawRGB reads 240 per row, so the
				// buffer needs at least 240 * bandHeight entries.
				UiPanel.scratchPixels[j] = alpha << 24;
			}
			graphics.drawRGB(UiPanel.scratchPixels, 0, 240, 0, height + 15 + 63 + 20 + bandHeight * i, 240, bandHeight, true);
			graphics.drawRGB(UiPanel.scratchPixels, 0, 240, 0, 290 - bandHeight * (i + 1), 240, bandHeight, true);
		}
	}

	/**
	 * Shows hintText rising through a clipped window. centeredScroll picks the window (top 50 or
	 * 80) and the alignment. Fade bands darken both window edges.
	 */
	public static void drawScrollText(final Graphics graphics) {
		final int height = graphics.getFont().getHeight();
		final int start = 0;
		int top;
		if (UiPanel.centeredScroll) {
			top = 50;
		}
		else {
			top = 80;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(207, 137, 32);
		// The window is symmetric: top 80 gives y 80 to 240.
		graphics.setClip(0, top, 240, 320 - (top << 1));
		graphics.setColor(173, 59, 7);
		if (UiPanel.centeredScroll) {
			// The centered variant scrolls up scrollSpeed px per frame from the clip bottom. The
			// left-aligned one starts 30 px higher, at x 30.
			drawWrappedText(graphics, UiPanel.hintText, 180, 120, 320 - top - UiPanel.scrollSpeed * UiPanel.frameCounter++, height, 17, true);
		}
		else {
			drawWrappedText(graphics, UiPanel.hintText, 180, 30, 320 - top - 30 - UiPanel.scrollSpeed * UiPanel.frameCounter++, height, 20, true);
		}
		final int bandHeight = (height - 1) / 5 + 1;
		// Fade bands at the top and bottom edges of the scrolling area
		for (int i = start; i < 5; ++i) {
			// The same five alphas as drawPrologue, from 191 at the edge to 38 inward.
			final int alpha = 3825 * (5 - i) / 100;
			for (int j = 0; j < UiPanel.scratchPixels.length; ++j) {
				UiPanel.scratchPixels[j] = alpha << 24;
			}
			graphics.drawRGB(UiPanel.scratchPixels, 0, 240, 0, top + bandHeight * i, 240, bandHeight, true);
			graphics.drawRGB(UiPanel.scratchPixels, 0, 240, 0, 320 - top - bandHeight * (i + 1), 240, bandHeight, true);
		}
	}

	/**
	 * Shows hintText as a reward block, starting a new line after each run of digits, then a
	 * heading with messageText and the wrapped detailText.
	 */
	public static void drawTaskReview(final Graphics graphics) {
		final int charWidth = graphics.getFont().charWidth('你');
		final int height = graphics.getFont().getHeight();
		drawBorderedPanel(graphics, 0, 0, 240, 320, "奖励", 120, false);
		boolean inNumber = false;
		int lineCount = 1;
		int maxChars = 0;
		int line = 0;
		UiPanel.lineStarts[0] = 0;
		// Break the text into lines after each run of digits
		for (int i = 0; i < UiPanel.hintText.length(); ++i) {
			final char ch;
			// For example, "gold 100 exp 50 done" becomes "gold 100", " exp 50" and " done".
			if ((ch = UiPanel.hintText.charAt(i)) >= '0' && ch <= '9') {
				inNumber = true;
			}
			else if (inNumber) {
				// lineStarts holds 10 offsets, so the text may have at most 9 digit runs that are
				// followed by further characters.
				UiPanel.lineStarts[lineCount] = i;
				maxChars = Math.max(UiPanel.lineStarts[lineCount] - UiPanel.lineStarts[lineCount - 1], maxChars);
				++lineCount;
				inNumber = false;
			}
		}
		// Text with no digit runs followed by more text is one line, and its full length centres
		// it.
		if (maxChars == 0) {
			maxChars = UiPanel.hintText.length();
		}
		graphics.setColor(16777198);
		while (line < lineCount - 1) {
			// The block's left edge centres its widest earlier line on x 120. Lines start at
			// baseline 70, one font height apart.
			graphics.drawString(UiPanel.hintText.substring(UiPanel.lineStarts[line], UiPanel.lineStarts[line + 1]), 120 - charWidth * maxChars / 2, 70 + line * height, Graphics.BASELINE | Graphics.LEFT);
			++line;
		}
		// The last line is placed at lineCount rows down, one row lower than the spacing of the
		// lines above.
		graphics.drawString(UiPanel.hintText.substring(UiPanel.lineStarts[lineCount - 1]), 120 - charWidth * maxChars / 2, 70 + lineCount * height, Graphics.BASELINE | Graphics.LEFT);
		graphics.setColor(8, 35, 20);
		graphics.drawLine(4, 80 + lineCount * height, 235, 80 + lineCount * height);
		graphics.setColor(43, 86, 72);
		graphics.drawLine(4, 81 + lineCount * height, 235, 81 + lineCount * height);
		graphics.setColor(16769172);
		graphics.drawString("任务回顾——" + UiPanel.messageText, 30, 105 + lineCount * height, Graphics.BASELINE | Graphics.LEFT);
		graphics.setColor(212, 230, 199);
		// Anchor 68 is BASELINE | LEFT.
		drawWrappedText(graphics, UiPanel.detailText, 180, 30, 131 + lineCount * height, height, 68, true);
		drawCornerIcons(graphics, 4, -1);
	}

	/**
	 * Draws the dice game for gamePhase: the two side boxes and stake in phases 0 to 2, three
	 * spinning dice in phase 3, and the rolled faces with the result in phase 4.
	 */
	public static void drawBetting(final Graphics graphics) {
		final int height = graphics.getFont().getHeight();
		final int charWidth = graphics.getFont().charWidth('你');
		final int boxWidth = charWidth + 20;
		final int boxHeight = height + 10;
		drawBorderedPanel(graphics, 0, 0, 240, 320, "赌博", 120, false);
		drawCornerIcons(graphics, 4, 5);
		Stage.gaugeFrame.paint(graphics, 170, 27, 73);
		GameUtils.drawPaddedNumber(graphics, Stage.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);
		final Animation arrow = Animation.get(77);
		final Animation die1 = Animation.get(29);
		final Animation die2 = Animation.get(29);
		final Animation die3 = Animation.get(29);
		switch (UiPanel.gamePhase) {
			case 0:
			case 1:
			case 2: {
				graphics.setColor(16472362);
				// The left box ends 2 px before x 90 and the right box starts at x 150, each one
				// character plus 20 px wide.
				graphics.drawRect(90 - boxWidth - 2, 170, boxWidth + 1, boxHeight + 1);
				graphics.drawRect(150, 170, boxWidth + 1, boxHeight + 1);
				graphics.setColor(16776386);
				graphics.fillRect(90 - boxWidth - 1, 171, boxWidth, boxHeight);
				graphics.fillRect(151, 171, boxWidth, boxHeight);
				GameUtils.drawOutlinedText(graphics, "大", 79, 176, 24, 7949, 16725558);
				GameUtils.drawOutlinedText(graphics, "小", 161, 176, 20, 7949, 16725558);
				// Phase 0 shows the boxes and a message that at least 100 gold is needed.
				if (UiPanel.gamePhase == 0) {
					Actor.player.showMessage(graphics, "下注的金钱总数不足,至少需要金钱100。", 200, 274 - height * 2, 16731991);
					return;
				}
				if (UiPanel.gamePhase == 1) {
					// In phase 1 the arrows frame the chosen box. In phase 2 they move down to
					// frame the stake below it.
					if (UiPanel.betSide == 0) {
						arrow.drawFrame(graphics, 90 - boxWidth - 7, 171 + (boxHeight - 10) / 2, -2147483645, Config.frameCount % 6, 0);
						arrow.drawFrame(graphics, 95, 171 + (boxHeight - 10) / 2, 3, Config.frameCount % 6, 0);
						GameUtils.drawOutlinedText(graphics, new StringBuffer().append(UiPanel.stake).append("").toString(), 89 - boxWidth / 2, boxHeight + 182, 17, 7949, 16776386);
					}
					else {
						arrow.drawFrame(graphics, boxWidth + 150 + 7, 171 + (boxHeight - 10) / 2, 3, Config.frameCount % 6, 0);
						arrow.drawFrame(graphics, 145, 171 + (boxHeight - 10) / 2, -2147483645, Config.frameCount % 6, 0);
						GameUtils.drawOutlinedText(graphics, new StringBuffer().append(UiPanel.stake).append("").toString(), 151 + boxWidth / 2, boxHeight + 182, 17, 7949, 16776386);
					}
					Actor.player.showMessage(graphics, "4，6键选择大小，中键开始赌局。", 200, 274 - height * 2, 16762738);
					return;
				}
				if (UiPanel.betSide == 0) {
					arrow.drawFrame(graphics, 90 - boxWidth - 7, boxHeight + 182 + (height - 10) / 2, -2147483645, Config.frameCount % 6, 0);
					arrow.drawFrame(graphics, 95, boxHeight + 182 + (height - 10) / 2, 3, Config.frameCount % 6, 0);
					GameUtils.drawOutlinedText(graphics, new StringBuffer().append(UiPanel.stake).append("").toString(), 89 - boxWidth / 2, boxHeight + 182, 17, 7949, 16776386);
				}
				else {
					arrow.drawFrame(graphics, boxWidth + 150 + 7, boxHeight + 182 + (height - 10) / 2, 3, Config.frameCount % 6, 0);
					arrow.drawFrame(graphics, 145, boxHeight + 182 + (height - 10) / 2, -2147483645, Config.frameCount % 6, 0);
					GameUtils.drawOutlinedText(graphics, new StringBuffer().append(UiPanel.stake).append("").toString(), 151 + boxWidth / 2, boxHeight + 182, 17, 7949, 16776386);
				}
				// The money warning shows for as many draws as fundsWarningTimer holds, counting down once
				// per draw.
				if (UiPanel.fundsWarningTimer-- > 0) {
					Actor.player.showMessage(graphics, "金钱不足", 200, 274 - height * 2, 16731991);
					return;
				}
				Actor.player.showMessage(graphics, "左右选择下注金额，0键切换递增的金额，中键开始赌局。", 200, 274 - height * 2, 16762738);
				return;
			}
			case 3: {
				for (int i = 0; i < die1.getActionFrameCount(0); ++i) {
					// The three dice show the same animation offset by 2 frames each, so they
					// don't spin in step.
					die1.drawFrame(graphics, 61, 160, 0, Config.frameCount % die1.getActionFrameCount(0), 0);
					die2.drawFrame(graphics, 107, 160, 0, (Config.frameCount + 2) % die1.getActionFrameCount(0), 0);
					die3.drawFrame(graphics, 153, 160, 0, (Config.frameCount + 4) % die1.getActionFrameCount(0), 0);
				}
				final String side = (UiPanel.betSide == 0) ? "大" : "小";
				Actor.player.showMessage(graphics, new StringBuffer().append("正在进行赌博，下注为").append(side).append("，赌注为").append(UiPanel.stake).append("。").toString(), 200, 274 - height * 2, 16762738);
				return;
			}
			case 4: {
				// Each face value 1 to 6 is used as an action index of animation 29, frame 0.
				die1.drawFrame(graphics, 61, 160, UiPanel.dice1, 0, 0);
				die2.drawFrame(graphics, 107, 160, UiPanel.dice2, 0, 0);
				die3.drawFrame(graphics, 153, 160, UiPanel.dice3, 0, 0);
				final int total = UiPanel.dice1 + UiPanel.dice2 + UiPanel.dice3;
				final String side = (UiPanel.betSide == 0) ? "大" : "小";
				// playerWon marks a win, and the stake is shown as gained. Otherwise the total is
				// labelled with the opposite side and the stake as lost.
				if (UiPanel.playerWon) {
					GameUtils.drawOutlinedText(graphics, total + "点" + side + ",你赢了", 120, 110, 33, 7949, 16731991);
					Actor.player.showMessage(graphics, new StringBuffer().append("获得金钱").append(UiPanel.stake).append("，中键继续下一局。").toString(), 200, 274 - height * 2, 16762738);
					return;
				}
				final String otherSide = (UiPanel.betSide == 0) ? "小" : "大";
				GameUtils.drawOutlinedText(graphics, total + "点" + otherSide + "，你输了", 120, 110, 33, 7949, 16731991);
				Actor.player.showMessage(graphics, new StringBuffer().append("失去金钱").append(UiPanel.stake).append("，中键继续下一局。").toString(), 200, 274 - height * 2, 16762738);
				break;
			}
		}
	}

	/**
	 * Dice keys, called every frame: phase 1 picks 大 (4) or 小 (6), phase 2 the stake (4/6 by the
	 * step that 0 switches between 100, 1000 and 10000; at least 100, at most the gold), fire goes
	 * on; phase 3 rolls for 20 frames, then 11 to 18 points are 大 and the stake is won or lost.
	 */
	public static void handleDiceKey(final int key) {
		// Called every frame, so in phase 3 the countdown runs even when no key is pressed.
		switch (UiPanel.gamePhase) {
			case 1: {
				if (key == 1 || key == 2) {
					// Key 1 picks side 0 and key 2 side 1.
					UiPanel.betSide = key - 1;
				} else if (key == BTN_CONFIRM) {
					UiPanel.gamePhase = 2;
				}
				break;
			}
			case 2: {
				if (key == 128) {
					// For example, 100 goes to 1000, 1000 to 10000, and 10000 back to 100.
					UiPanel.betStep = UiPanel.betStep == 10000 ? 100 : UiPanel.betStep * 10;
				} else if (key == 1) {
					UiPanel.stake = Math.max(100, UiPanel.stake - UiPanel.betStep);
				} else if (key == 2 && UiPanel.stake + UiPanel.betStep > Actor.player.gold[0]) {
					UiPanel.fundsWarningTimer = 10;
				} else if (key == 2) {
					UiPanel.stake += UiPanel.betStep;
				} else if (key == BTN_CONFIRM) {
					UiPanel.ticks = 20;
					UiPanel.gamePhase = 3;
				}
				break;
			}
			case 3: {
				// ticks starts at 20, so the dice are rolled on the 21st call.
				if (--UiPanel.ticks < 0) {
					UiPanel.dice1 = GameUtils.randomInt(6) + 1;
					UiPanel.dice2 = GameUtils.randomInt(6) + 1;
					UiPanel.dice3 = GameUtils.randomInt(6) + 1;
					// For example, 4 + 3 + 5 = 12 is above 10, which wins for side 0 and loses for
					// side 1.
					UiPanel.playerWon = UiPanel.dice1 + UiPanel.dice2 + UiPanel.dice3 > 10 == (UiPanel.betSide == 0);
					Actor.player.gold[0] += UiPanel.playerWon ? UiPanel.stake : -UiPanel.stake;
					UiPanel.gamePhase = 4;
				}
				break;
			}
		}
	}

    /**
     * Draws the task list with the selected row highlighted (states 0 and 1), the selected task's
     * details (state 2), or the abandon question (state 3).
     */
    public static void drawTaskList(Graphics graphics) {
        int height = graphics.getFont().getHeight();
        switch (taskViewState) {
            case 0: 
            case 1: {
                int markerHeight = Stage.gaugeFrame.getRegionHeight(13);
                // taskRow 0 highlights the main-task row at y 50. Side row k sits at 98 plus (k -
                // 1) pitches of font height + 20. With height 16, taskRow 2 puts the bar at 98 + 36
                // = 134.
                if (taskRow == 0) {
                    graphics.drawRGB(bannerPixels, 0, 192, 24, 50, 192, height + 14, true);
                    Stage.gaugeFrame.paint(graphics, 26, 57 + (height - markerHeight) / 2, 13);
                } else if (taskRow > 0) {
                    graphics.drawRGB(bannerPixels, 0, 192, 24, 98 + (height + 14 + 6) * (taskRow - 1), 192, height + 14, true);
                    Stage.gaugeFrame.paint(graphics, 26, 105 + (height + 14 + 6) * (taskRow - 1) + (height - markerHeight) / 2, 13);
                }
                graphics.setColor(2905672);
                graphics.drawRect(24, 49, 191, height + 14);
                String mainProgress = "";
                if (Actor.player.hasMainQuest()) {
                    // Progress text exists only for quests of kind zero (count of required) and
                    // kind three (counter of maximum). Other kinds show none.
                    if (Actor.player.quests[0].isKindZero()) {
                        mainProgress = new StringBuffer().append("(").append(Actor.player.quests[0].count).append("/").append(Actor.player.quests[0].requiredCount).append(")").toString();
                    } else if (Actor.player.quests[0].isKindThree()) {
                        mainProgress = new StringBuffer().append("(").append(Actor.player.quests[0].counter).append("/").append(Actor.player.quests[0].maxCount).append(")").toString();
                    }
                    GameUtils.drawOutlinedText(graphics, new StringBuffer().append(Actor.player.quests[0].description).append(mainProgress).append("（主线）").toString(), 37, 57, 20, 7949, 16777198);
                    // The marker before each task shows whether it is done.
                    if (Actor.player.quests[0].done) {
                        Stage.hudFrameC.paint(graphics, 14, 57 + (height - markerHeight) / 2, 12);
                    } else {
                        Stage.hudFrameC.paint(graphics, 14, 57 + (height - markerHeight) / 2, 13);
                    }
                } else {
                    GameUtils.drawOutlinedText(graphics, "主线任务暂无。", 37, 57, 20, 7949, 16777198);
                }
                int task = 1;
                String progressText = "";
                // quests[0] is the main task. Side tasks run from index 1 up to the first null or
                // the end of the array.
                while (task < Actor.player.quests.length && Actor.player.quests[task] != null) {
                    if (Actor.player.quests[task].isKindZero()) {
                        progressText = new StringBuffer().append("(").append(Actor.player.quests[task].count).append("/").append(Actor.player.quests[task].requiredCount).append(")").toString();
                    } else if (Actor.player.quests[task].isKindThree()) {
                        progressText = new StringBuffer().append("(").append(Actor.player.quests[task].counter).append("/").append(Actor.player.quests[task].maxCount).append(")").toString();
                    }
                    GameUtils.drawOutlinedText(graphics, new StringBuffer().append(Actor.player.quests[task].description).append(progressText).toString(), 37, 105 + (height + 14 + 6) * (task - 1), 20, 7949, 16777198);
                    graphics.setColor(2905672);
                    graphics.drawRect(24, 97 + (height + 14 + 6) * (task - 1), 191, height + 14);
                    if (Actor.player.quests[task].done) {
                        Stage.hudFrameC.paint(graphics, 14, 105 + (height + 14 + 6) * (task - 1) + (height - markerHeight) / 2, 12);
                    } else {
                        Stage.hudFrameC.paint(graphics, 14, 105 + (height + 14 + 6) * (task - 1) + (height - markerHeight) / 2, 13);
                    }
                    // progressText is cleared after each row, so a side task of another kind
                    // doesn't show the previous row's progress.
                    progressText = "";
                    ++task;
                }
                // If task is still 1 there are no side tasks, so a placeholder line and a hand-drawn
                // box fill the first row.
                if (task == 1) {
                    GameUtils.drawOutlinedText(graphics, "支线任务暂无。", 37, 105, 20, 7949, 16777198);
                    graphics.setColor(2905672);
                    graphics.drawLine(24, 97, 216, 97);
                    graphics.drawLine(24, 97 + 1 + (height + 14), 216, 97 + 1 + (height + 14));
                    graphics.drawLine(24, 97, 24, 97 + 1 + (height + 14));
                    graphics.drawLine(216, 97, 216, 97 + 1 + (height + 14));
                }
                // With no tasks at all the left icon is hidden. Otherwise icon 59 is shown.
                if (task == 1 && !Actor.player.hasMainQuest()) {
                    UiPanel.drawCornerIcons(graphics, -1, 5);
                    break;
                }
                UiPanel.drawCornerIcons(graphics, 59, 5);
                break;
            }
            case 2: {
                // The main task at taskRow 0 gets icon -1 in place of 60.
                if (taskRow != 0) {
                    UiPanel.drawCornerIcons(graphics, 60, 5);
                } else {
                    UiPanel.drawCornerIcons(graphics, -1, 5);
                }
                graphics.setColor(16769172);
                // The detail views read quests[taskRow], so taskRow must point at a present task.
                graphics.drawString(Actor.player.quests[taskRow].description, 30, 80, Graphics.BASELINE | Graphics.LEFT);
                graphics.setColor(16777198);
                UiPanel.drawWrappedText(graphics, Actor.player.quests[taskRow].name, 180, 30, 130, height, 68, true);
                break;
            }
            case 3: {
                UiPanel.drawCornerIcons(graphics, 4, 5);
                graphics.setColor(16769172);
                graphics.drawString(Actor.player.quests[taskRow].description, 30, 80, Graphics.BASELINE | Graphics.LEFT);
                graphics.setColor(16777198);
                UiPanel.drawWrappedText(graphics, Actor.player.quests[taskRow].name, 180, 30, 130, height, 68, true);
                Actor.player.showMessage(graphics, "确定要放弃该任务吗？", 200, 274 - height * 2, 16762738);
            }
        }
    }

    /**
     * Dispatches the pause dialog drawing by dialogState. States 3 and 4 draw nothing and only set
     * Config.menuAction, and state 3 also copies extraValueS into animTimer.
     */
    public static void drawDialog(Graphics graphics, SaveSlot[] slots) {
        switch (dialogState) {
            case 0: 
            case 1: {
                UiPanel.drawMenuItems(graphics);
                break;
            }
            case 2: {
                UiPanel.drawLoadSlots(graphics, slots);
                break;
            }
            case 3: {
                Config.menuAction = 2;
                animTimer = extraValueS;
                break;
            }
            case 4: {
                Config.menuAction = 1;
                break;
            }
            case 5: {
                UiPanel.drawMenuItems(graphics);
                UiPanel.drawBottomTextBox(graphics, "是否返回主菜单？", 120, 180, 16762738, 17);
                break;
            }
            case 6: {
                UiPanel.drawMenuItems(graphics);
                UiPanel.drawBottomTextBox(graphics, "是否退出游戏？", 120, 180, 16762738, 17);
            }
        }
    }

    private static void drawMenuItems(Graphics graphics) {
        int count = Config.menuItems.length;
        int itemHeight = graphics.getFont().getHeight();
        // Centres the whole menu. For example, 5 items of height 16 start at (320 - 80 - 16) / 2 =
        // 112.
        int y = 320 - count * itemHeight - 4 * (count - 1) >> 1;
        int index = 0;
        while (index < count) {
            int color;
            String item = Config.menuItems[index];
            int selected = menuRow == index ? 1 : 0;
            // The highlight colour and marker appear only in states 1, 5 and 6, and only on row
            // menuRow.
            if ((selected & ((dialogState == 1 ? 1 : 0) | (dialogState == 5 ? 1 : 0) | (dialogState == 6 ? 1 : 0))) != 0) {
                color = 16731991;
                // The marker sits 15 px left of the centred item text.
                int textX = 240 - item.length() * graphics.getFont().charWidth('\u4f60') >> 1;
                Stage.gaugeFrame.paint(graphics, textX - 15, y - 5 + (itemHeight >> 1), 13);
            } else {
                color = 8555132;
            }
            GameUtils.drawOutlinedText(graphics, item, 120, y, 17, 7949, color);
            y += itemHeight + 4;
            ++index;
        }
    }

    /**
     * Lists the three save slots with their play time, or a placeholder for empty ones, and adds
     * the load question while confirmMode is 1.
     */
    public static void drawLoadSlots(Graphics graphics, SaveSlot[] slots) {
        int fontHeight = GameCanvas.fontHeight;
        // A negative slotCursor draws no highlight bar. The confirmation step indexes the slots
        // by it, so it must be 0 to 2 there.
        if (slotCursor >= 0) {
            graphics.setColor(82, 131, 111);
            // Slot rows are fontHeight + 20 apart from y 79. The bar is inset 5 px into its row.
            graphics.fillRect(28, 79 + slotCursor * (fontHeight + 20) + 5, 184, fontHeight + 10);
        }
        graphics.setColor(2840136);
        graphics.drawLine(28, 79, 212, 79);
        int slot = 0;
        while (slot < 3) {
            int color;
            // sync(0) runs on each slot before its exists, hours and minutes are read, on every
            // frame.
            slots[slot].sync(0);
            if (slot == slotCursor) {
                color = 16731991;
            } else {
                color = 8555132;
            }
            if (!slots[slot].exists()) {
                GameUtils.drawOutlinedText(graphics, new StringBuffer().append(archiveNames[slot]).append(" … …").toString(), 120, 89 + (fontHeight + 20) * slot, 17, 7949, color);
            } else {
                GameUtils.drawOutlinedText(graphics, new StringBuffer().append(archiveNames[slot]).append(slots[slot].hours).append("小时").append(slots[slot].minutes).append("分钟").toString(), 120, 89 + (fontHeight + 20) * slot, 17, 7949, color);
            }
            graphics.setColor(2840136);
            graphics.drawLine(28, 79 + fontHeight * (slot + 1) + 20 * (slot + 1), 212, 79 + fontHeight * (slot + 1) + 20 * (slot + 1));
            if (slot == slotCursor) {
                graphics.setColor(16731991);
            } else {
                graphics.setColor(16762738);
            }
            ++slot;
        }
        switch (confirmMode) {
            case 0: {
                return;
            }
            case 1: {
                // The slot's existence picks between the load question and the no-data notice.
                if (slots[slotCursor].exists()) {
                    UiPanel.drawBottomTextBox(graphics, "是否读取存档？", 120, 180, 16762738, 17);
                } else {
                    UiPanel.drawBottomTextBox(graphics, "没有存档信息。", 120, 180, 16762738, 17);
                }
            }
        }
    }

    /**
     * Same slot list as drawLoadSlots. Its confirm steps lead to a write: the overwrite or save
     * question in mode 1, the saving message and write in mode 2, and a saved message afterwards
     * in mode 0.
     */
    public static void drawSaveSlots(Graphics graphics, SaveSlot[] slots) {
        int fontHeight = GameCanvas.fontHeight;
        if (slotCursor >= 0) {
            graphics.setColor(82, 131, 111);
            graphics.fillRect(28, 79 + slotCursor * (fontHeight + 20) + 5, 184, fontHeight + 10);
        }
        graphics.setColor(2840136);
        graphics.drawLine(28, 79, 212, 79);
        int slot = 0;
        while (slot < 3) {
            int color;
            slots[slot].sync(0);
            if (slot == slotCursor) {
                color = 16731991;
            } else {
                color = 8555132;
            }
            if (!slots[slot].exists()) {
                GameUtils.drawOutlinedText(graphics, new StringBuffer().append(archiveNames[slot]).append(" … …").toString(), 120, 89 + (fontHeight + 20) * slot, 17, 7949, color);
            } else {
                GameUtils.drawOutlinedText(graphics, new StringBuffer().append(archiveNames[slot]).append(slots[slot].hours).append("小时").append(slots[slot].minutes).append("分钟").toString(), 120, 89 + (fontHeight + 20) * slot, 17, 7949, color);
            }
            graphics.setColor(2840136);
            graphics.drawLine(28, 79 + fontHeight * (slot + 1) + 20 * (slot + 1), 212, 79 + fontHeight * (slot + 1) + 20 * (slot + 1));
            if (slot == slotCursor) {
                graphics.setColor(16731991);
            } else {
                graphics.setColor(16762738);
            }
            ++slot;
        }
        switch (confirmMode) {
            case 0: {
                // After a write messageTimer is 7, so the saved message shows for seven frames.
                if (messageTimer-- <= 0) break;
                UiPanel.drawBottomTextBox(graphics, "保存成功。", 120, 180, 16762738, 17);
                break;
            }
            case 1: {
                if (slots[slotCursor].exists()) {
                    UiPanel.drawBottomTextBox(graphics, "是否覆盖存档？", 120, 180, 16762738, 17);
                    break;
                }
                UiPanel.drawBottomTextBox(graphics, "没有存档信息，是否存档？", 120, 180, 16762738, 17);
                break;
            }
            case 2: {
                UiPanel.drawBottomTextBox(graphics, "保存中……", 120, 180, 16762738, 17);
                // The write happens on the frame messageTimer is found at 0, so a countdown of N
                // shows the saving message for N + 1 frames first. Countdown must be 0 or more on
                // entering this mode, because a negative value never reaches 0 here.
                if (messageTimer-- != 0) break;
                // sync(1) is the write, the counterpart of the sync(0) read used for the slot
                // list.
                slots[slotCursor].sync(1);
                confirmMode = 0;
                messageTimer = 7;
            }
        }
    }

    public static void drawFocusBox(Graphics graphics, int x, int y, int width, int height) {
        // Three nested outlines, with the innermost at the given rectangle.
        graphics.setColor(3485241);
        graphics.drawRect(x, y, width, height);
        // The middle outline blinks. Ticks where Config.frameCount % 6 is 0 to 3 are bright and 4 or 5 are
        // dim, so it is bright four ticks in six.
        if (Config.frameCount % 6 <= 3) {
            graphics.setColor(16773285);
        } else {
            graphics.setColor(11116915);
        }
        graphics.drawRect(x - 1, y - 1, width + 2, height + 2);
        graphics.setColor(4667982);
        graphics.drawRect(x - 2, y - 2, width + 4, height + 4);
    }

    // Returns the n-th field of a delimited string, or null when it is empty or not terminated.
    private static String splitSegment(int index, String text, String separator) {
        // Advances start past one separator per index, and end marks the next separator. For
        // example, "a,b,c," with index 1 returns "b", while "a,b" with index 1 returns null
        // because "b" has no terminator.
        int start = 0;
        int end = text.indexOf(separator, 0);
        int i = 0;
        while (i < index) {
            start = text.indexOf(separator, start);
            end = text.indexOf(separator, ++start);
            ++i;
        }
        // An empty field such as the middle of "a,,b," also gives null.
        if (start == end) {
            return null;
        }
        if (end == -1) {
            return null;
        }
        return text.substring(start, end);
    }

    private static int firstValidIndex(boolean bl2) {
        int index = 0;
        // The scan has no upper bound, so recipeData must hold at least one valid record or this
        // call never returns.
        while (!UiPanel.isRecordValid(index)) {
            ++index;
        }
        return index;
    }

    /**
     * Counts the records isRecordValid accepts among all recipeCount records.
     */
    private static int countValidRecords() {
        int count = 0;
        int index = 0;
        while (index < recipeCount) {
            if (UiPanel.isRecordValid(index)) {
                ++count;
            }
            ++index;
        }
        return count;
    }

    /**
     * Counts every place the pattern occurs. For example, "1;2;3;" with ";" gives 3.
     */
    private static int countOccurrences(String text, String pattern) {
        int count = 0;
        int from = 0;
        while (text.indexOf(pattern, from) != -1) {
            from = text.indexOf(pattern, from) + 1;
            ++count;
        }
        return count;
    }

    public static void moveUp() {
        if (forgePage > 0) {
            // Within a page the cursor steps back. At a page's first row it moves to the last row
            // of the previous page. On page 0 it stops at 0.
            if (cursor > forgePage * pageSize) {
                --cursor;
            } else {
                --forgePage;
                --cursor;
            }
        } else if (cursor > forgePage * pageSize) {
            --cursor;
        }
    }

    public static void moveDown() {
        // Only on the last page does the end bound apply, and there the cursor stops at equipCount
        // - 1.
        if (forgePage < forgePageCount - 1) {
            if (cursor < (forgePage + 1) * pageSize - 1) {
                ++cursor;
            } else {
                // From a page's last row the cursor moves to the first row of the next page, and
                // the page advances with it.
                cursor = (forgePage + 1) * pageSize;
                ++forgePage;
            }
        } else if (cursor < equipCount - 1) {
            ++cursor;
        }
    }

    public static void pageUp() {
        if (forgePage > 0) {
            --forgePage;
            // Subtracting a page keeps the cursor on the same row of the previous page.
            cursor -= pageSize;
        }
    }

    public static void pageDown() {
        if (forgePage < forgePageCount - 1) {
            ++forgePage;
            // Once the new page is the last, the cursor is clamped to the final entry if a full
            // page step would pass it. For example, equipCount 23, pageSize 10 and cursor 15 give
            // page 2 and cursor 22.
            if (forgePage == forgePageCount - 1 && (forgePage != forgePageCount - 1 || cursor + pageSize >= equipCount)) {
                cursor = equipCount - 1;
            } else {
                cursor += pageSize;
            }
        }
    }

    public static void moveDownAvailable() {
        // This is the same paging as moveDown on the same cursor and page, but the list ends at
        // forgeableCount - 1.
        if (forgePage < forgePageCount - 1) {
            if (cursor < (forgePage + 1) * pageSize - 1) {
                ++cursor;
            } else {
                cursor = (forgePage + 1) * pageSize;
                ++forgePage;
            }
        } else if (cursor < forgeableCount - 1) {
            ++cursor;
        }
    }

    public static void pageDownAvailable() {
        if (forgePage < forgePageCount - 1) {
            ++forgePage;
            // The same clamp applies to forgeable. For example, 12 entries, pageSize 10 and cursor
            // 5 give page 1 and cursor 11.
            if (forgePage == forgePageCount - 1 && (forgePage != forgePageCount - 1 || cursor + pageSize >= forgeableCount)) {
                cursor = forgeableCount - 1;
            } else {
                cursor += pageSize;
            }
        }
    }

    public static void moveRight() {
        // The horizontal list pages with cursorIndex and pageIndex and ends at itemCount - 1. The
        // Available variants below end at craftableCount - 1.
        if (pageIndex < pageCount - 1) {
            if (cursorIndex < (pageIndex + 1) * craftPageSize - 1) {
                ++cursorIndex;
            } else {
                cursorIndex = (pageIndex + 1) * craftPageSize;
                ++pageIndex;
            }
        } else if (cursorIndex < itemCount - 1) {
            ++cursorIndex;
        }
    }

    public static void moveLeft() {
        if (pageIndex > 0) {
            // The same paging as moveUp, for cursorIndex and pageIndex.
            if (cursorIndex > pageIndex * craftPageSize) {
                --cursorIndex;
            } else {
                --pageIndex;
                --cursorIndex;
            }
        } else if (cursorIndex > pageIndex * craftPageSize) {
            --cursorIndex;
        }
    }

    public static void pageLeft() {
        if (pageIndex > 0) {
            --pageIndex;
            // Keeps the cursor on the same row of the previous page.
            cursorIndex -= craftPageSize;
        }
    }

    public static void pageRight() {
        if (pageIndex < pageCount - 1) {
            ++pageIndex;
            // For example, 23 items, pages of 10 and cursorIndex 17 give page 2 and cursorIndex
            // 22.
            if (pageIndex == pageCount - 1 && (pageIndex != pageCount - 1 || cursorIndex + craftPageSize >= itemCount)) {
                cursorIndex = itemCount - 1;
            } else {
                cursorIndex += craftPageSize;
            }
        }
    }

    public static void moveRightAvailable() {
        if (pageIndex < pageCount - 1) {
            if (cursorIndex < (pageIndex + 1) * craftPageSize - 1) {
                ++cursorIndex;
            } else {
                cursorIndex = (pageIndex + 1) * craftPageSize;
                ++pageIndex;
            }
        } else if (cursorIndex < craftableCount - 1) {
            ++cursorIndex;
        }
    }

    public static void pageRightAvailable() {
        if (pageIndex < pageCount - 1) {
            ++pageIndex;
            if (pageIndex == pageCount - 1 && (pageIndex != pageCount - 1 || cursorIndex + craftPageSize >= craftableCount)) {
                cursorIndex = craftableCount - 1;
            } else {
                cursorIndex += craftPageSize;
            }
        }
    }

    // A record is valid when bits 8-15 of its first comma-separated field are non-zero.
    private static boolean isRecordValid(int id) {
        String record = UiPanel.splitSegment(id, recipeData, ";");
        // An id past the last terminated record gives a null record, which counts as invalid.
        if (record != null) {
            String field = UiPanel.splitSegment(0, record, ",");
            // A non-numeric field 0 makes parseInt throw.
            int value = Integer.parseInt(field);
            int material = value >> 8 & 255;
            return material != 0;
        }
        return false;
    }

    /**
     * Requires three of the material per unit. For example, units 1 needs 3. Both the material and
     * its kind come from loadRecipeNames's materialIndex.
     */
    public static boolean hasEnoughItems(int units) {
        int kind = 0;
        // Slots within firstGemId..lastGemId are counted with kind 2 and all others with kind 0.
        if (materialIndex >= firstGemId && materialIndex <= lastGemId) {
            kind = 2;
        }
        if (Actor.player.countItemsOf(kind, materialIndex) >= units * 3) {
            return true;
        }
        return false;
    }

    /**
     * Used only after loadRequirements, since it checks whatever requirements were loaded last.
     */
    public static boolean meetsRequirements() {
        int i = 0;
        // requiredIds and requiredCounts are parallel, and all three pairs must be covered, each
        // checked with count kind 0.
        while (i < 3) {
            // An empty slot has count 0, so it passes whenever countItemsOf returns 0 or more.
            if (requiredCounts[i] > Actor.player.countItemsOf(0, requiredIds[i])) {
                return false;
            }
            ++i;
        }
        return true;
    }

    // Draws a number right-aligned at x, digit by digit from the lowest; -1 draws a placeholder frame.
    public static void drawNumber(Graphics graphics, int num, int x, int y, int style) {
        int left;
        graphics.setColor(0);
        switch (num) {
            // -1 draws the separator frame 19 so that it ends at x, with no digits.
            case -1: {
                left = x -= Stage.buttonFrame.getRegionWidth(19);
                Stage.buttonFrame.paint(graphics, left, y, 19);
                return;
            }
            case 0: {
                // Zero is drawn as a single digit ending at x. The loop below would also handle
                // it.
                UiPanel.drawDigit(graphics, x -= Stage.buttonFrame.getRegionWidth(num + 9), y, 0, 0);
                return;
            }
        }
        // Digits are drawn from the lowest, each shifted left by its own frame width, so the
        // number always ends at x. Example: 305 draws 5, then 0, then 3 to their left.
        left = x;
        while (true) {
            if (num / 10 == 0) {
                UiPanel.drawDigit(graphics, x -= Stage.buttonFrame.getRegionWidth(num + 9), y, 0, num);
                return;
            }
            int digit = num % 10;
            x -= Stage.buttonFrame.getRegionWidth(digit + 9);
            UiPanel.drawDigit(graphics, x, y, 0, digit);
            num /= 10;
        }
    }

    private static void drawDigit(Graphics graphics, int x, int y, int style, int digit) {
        // Values above 9 draw nothing.
        if (digit > 9) {
            return;
        }
        // Style 0 uses buttonFrame digits from frame 9. Styles 1 and 2 use gaugeFrame digits from
        // frames 19 and 29. Other styles draw nothing.
        switch (style) {
            case 0: {
                Stage.buttonFrame.paint(graphics, x, y, digit + 9);
                break;
            }
            case 1: {
                Stage.gaugeFrame.paint(graphics, x, y, digit + 19);
                break;
            }
            case 2: {
                Stage.gaugeFrame.paint(graphics, x, y, digit + 29);
            }
        }
    }

}
