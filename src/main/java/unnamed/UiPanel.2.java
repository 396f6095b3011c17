package unnamed;
import javax.microedition.lcdui.Graphics;

/**
 * Static state and drawing for the forge and compound screens. The parse and load helpers write
 * into these shared fields, so itemName, cost, equipKind, materialCounts and statRanges always
 * hold whatever recipe was loaded last, not necessarily the selected one.
 */
public final class UiPanel {
    public static String[][] entries;
    private static String[][] rows;
    private static String data;
    private static String forgeRecipes;
    private static int forgeCount;
    private static int compoundCount;
    private static int pageSize = 10;
    public static int selected;
    private static String itemName;
    /**
     * Three material slots. A count of zero means the slot is unused and is left out of the
     * description.
     */
    private static int[] materialCounts = new int[3];
    private static String[] materialNames = new String[3];
    private static int equipKind;
    /**
     * Three min/max pairs: slot stat<<1 is the minimum and (stat<<1)+1 the maximum.
     */
    private static int[] statRanges = new int[6];
    private static final String[] statNames = {"\u6297\u6027", "\u9632\u5fa1", "\u751f\u547d"};
    public static int itemLevel;
    public static int compoundState;
    public static boolean enabled;
    public static int compoundSelected;
    public static int productId;
    public static int describedIndex;
    private static long stamp;
    private static String productName;
    private static int materialId;
    private static String materialName;
    public static int cost;
    private static String note = "";
    public static int cursor;
    public static int mark;
    private static boolean compoundReady;
    public static int compoundPage = 0;
    private static String description;
    public static StringBuffer messageBuffer = new StringBuffer("");
    public static boolean canForge;
    public static int page = 0;
    private static int pageCount;
    public static int[] forgeable;
    public static int forgeableCount;
    private static int[] compoundable;
    private static int compoundableCount;
    public static int quantity;
    public static int successes;
    private static boolean lastSucceeded;
    public static long time;
    public static int ticks;

    /**
     * Lists every forge recipe, page by page. Here selected is the recipe index itself.
     */
    public static void drawForgeAll(Graphics graphics) {
        drawWindow(graphics, 0, 0, 240, 320, "\u94f8\u9020", 120, false);
        Assets.icons.draw(graphics, 170, 27, 73);
        Tools.drawNumber(graphics, Assets.digits, 187, 28, Player.current.currencies[0], 9, false, true);
        int y = 50;
        int lineHeight = Fonts.lineHeight;
        // Rows that fit above the three description lines. For example, lineHeight 16 gives
        // (226-48-10)/16 = 10 rows.
        pageSize = (226 - lineHeight * 3 - 10) / lineHeight;
        // Integer ceiling division. 25 recipes at 10 per page gives 3 pages. A count of 0 still
        // gives 1, because -1/10 truncates to 0.
        pageCount = (forgeCount - 1) / pageSize + 1;
        // Centres the arrow icon vertically within a text row.
        int arrowOffset = (lineHeight - Assets.icons.frameHeight(13)) / 2;
        for (int index = page * pageSize; index < Math.min((page + 1) * pageSize, forgeCount); index++) {
            String recipe;
            parseHeader(recipe = splitField(index, forgeRecipes, ";"));
            parseRecipe(recipe);
            loadMaterials(index);
            canForge = hasMaterials();
            graphics.setColor(canForge && Player.current.currencies[0] >= cost ? 6879103 : 7172713);
            String kind = equipKind == 0 ? "\u6b66\u5668" : "\u9632\u5177";
            graphics.drawString(new StringBuffer().append(itemName).append("\uff0c").append(itemLevel).append("\u7ea7").append(kind)
                    .toString(), 44, y, 20);
            if (index == selected) {
                Assets.icons.draw(graphics, 34, y + arrowOffset, 13);
            }
            y += lineHeight;
        }
        // The loop above left the shared fields holding the last drawn row, so the selection is
        // reloaded before its data is used.
        loadMaterials(selected);
        int bottom = y;
        // scroll bar
        graphics.setColor(2311738);
        graphics.drawLine(206, 50, 210, 50);
        graphics.drawLine(206, bottom, 210, bottom);
        graphics.drawLine(208, 50, 208, bottom);
        graphics.setColor(5143917);
        int spare = 0;
        int rowsOnPage;
        // Only the last page can be short. 25 items give 5 rows there; 30 items give 0 from the
        // modulo, which means a full page.
        if (page != pageCount - 1) {
            rowsOnPage = pageSize;
        } else if ((rowsOnPage = forgeCount % pageSize) == 0) {
            rowsOnPage = pageSize;
        }
        // The thumb travels from 51 down to bottom-7. For 10 rows at lineHeight 16, bottom is 210,
        // and row 9 gives 51+152*9/9 = 203. A single row uses a fixed thumb instead, to avoid
        // dividing by zero.
        if (rowsOnPage != 1) {
            graphics.fillRect(207, 51 + (bottom - 50 - 8) * (selected % pageSize) / (rowsOnPage - 1), 3, 7);
        } else {
            graphics.fillRect(207, 51, 3, 10);
        }
        loadStats(selected);
        canForge = hasMaterials();
        // rebuild the description only when the selection changed
        if (selected != describedIndex) {
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(itemName);
            buffer.append("\uff0c");
            if (equipKind != 0) {
                // For armour, a stat whose minimum is 0 is skipped, and the maximum is shown only
                // when it differs from the minimum. A pair {3,5} prints 3-5, and {4,4} prints 4.
                for (int stat = 0; stat < statNames.length; stat++) {
                    if (statRanges[stat << 1] != 0) {
                        buffer.append(statNames[stat]);
                        buffer.append(statRanges[stat << 1]);
                        if (statRanges[stat << 1] != statRanges[(stat << 1) + 1]) {
                            buffer.append("-");
                            buffer.append(statRanges[(stat << 1) + 1]);
                        }
                        buffer.append("\uff0c");
                    }
                }
            } else {
                // For weapons, pair 2 (slots 4,5) is printed first and then pair 0 (slots 0,1).
                // Pair 1 is not shown.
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
                if (materialCounts[material] != 0) {
                    // The prefix is written once, before the first non-empty material only.
                    if (needed++ == 0) {
                        buffer.append("\u9700\u8981");
                    }
                    buffer.append(materialNames[material]);
                    buffer.append(materialCounts[material]);
                    buffer.append("\u4e2a");
                    buffer.append("\uff0c");
                }
            }
            buffer.append(new StringBuffer().append("\u9700\u8981\u91d1\u94b1").append(cost).toString());
            buffer.append("\u3002");
            description = buffer.toString();
            describedIndex = selected;
        }
        Player.current.drawWrapped(graphics, description, 200, 273 - lineHeight * 2, 16762738);
        Tools.drawText(graphics, "0\u952e\u5207\u6362\u88c5\u5907\u5217\u8868\u3002", 120, 273 - lineHeight * 3, 17, 7949, 6609794);
        Tools.drawText(graphics, new StringBuffer().append(page + 1).append("/").append(pageCount).toString(), 120, 290, 17, 7949,
                16731991);
        int arrowY = arrowOffset + 290;
        // The page arrows jump between two x positions every three frames.
        if (MainCanvas.frame % 6 > 2) {
            Assets.icons.draw(graphics, 97, arrowY, -2147483635);
            Assets.icons.draw(graphics, 143, arrowY, 13);
        } else {
            Assets.icons.draw(graphics, 94, arrowY, -2147483635);
            Assets.icons.draw(graphics, 146, arrowY, 13);
        }
        drawSoftKeys(graphics, 4, 5);
    }

    /**
     * Same layout as drawForgeAll, but here selected and page index into forgeable, and
     * forgeable[index] gives the recipe index.
     */
    public static void drawForgeAvailable(Graphics graphics) {
        drawWindow(graphics, 0, 0, 240, 320, "\u94f8\u9020", 120, false);
        Assets.icons.draw(graphics, 170, 27, 73);
        Tools.drawNumber(graphics, Assets.digits, 187, 28, Player.current.currencies[0], 9, false, true);
        // This returns before forgeable is read, because when nothing qualifies the array is empty
        // or left over from an earlier collection.
        if (forgeableCount == 0) {
            Tools.drawText(graphics, "\u6ca1\u6709\u53ef\u4ee5\u94f8\u9020\u7684\u88c5\u5907\u3002", 120, 160, 33, 7949, 16731991);
            Tools.drawText(graphics, "0\u952e\u5207\u6362\u88c5\u5907\u5217\u8868\u3002", 120, 270, 17, 7949, 6609794);
            drawSoftKeys(graphics, -1, 5);
            return;
        }
        int y = 50;
        int lineHeight = Fonts.lineHeight;
        pageSize = (226 - lineHeight * 3 - 10) / lineHeight;
        pageCount = (forgeableCount - 1) / pageSize + 1;
        int arrowOffset = (lineHeight - Assets.icons.frameHeight(13)) / 2;
        for (int index = page * pageSize; index < Math.min((page + 1) * pageSize, forgeableCount); index++) {
            String recipe;
            parseHeader(recipe = splitField(forgeable[index], forgeRecipes, ";"));
            parseRecipe(recipe);
            loadMaterials(forgeable[index]);
            canForge = hasMaterials();
            graphics.setColor(canForge && Player.current.currencies[0] >= cost ? 6879103 : 7172713);
            String kind = equipKind == 0 ? "\u6b66\u5668" : "\u9632\u5177";
            graphics.drawString(new StringBuffer().append(itemName).append("\uff0c").append(itemLevel).append("\u7ea7").append(kind)
                    .toString(), 44, y, 20);
            if (index == selected) {
                Assets.icons.draw(graphics, 34, y + arrowOffset, 13);
            }
            y += lineHeight;
        }
        loadMaterials(forgeable[selected]);
        int bottom = y;
        // scroll bar
        graphics.setColor(2311738);
        graphics.drawLine(206, 50, 210, 50);
        graphics.drawLine(206, bottom, 210, bottom);
        graphics.drawLine(208, 50, 208, bottom);
        graphics.setColor(5143917);
        int spare = 0;
        int rowsOnPage;
        if (page != pageCount - 1) {
            rowsOnPage = pageSize;
        } else if ((rowsOnPage = forgeableCount % pageSize) == 0) {
            rowsOnPage = pageSize;
        }
        if (rowsOnPage != 1) {
            graphics.fillRect(207, 51 + (bottom - 50 - 8) * (selected % pageSize) / (rowsOnPage - 1), 3, 7);
        } else {
            // The single-row thumb is centred on that row instead of sitting at the top.
            graphics.fillRect(207, 51 + lineHeight / 2 - 5, 3, 10);
        }
        loadStats(forgeable[selected]);
        canForge = hasMaterials();
        // rebuild the description only when the selection changed
        if (forgeable[selected] != describedIndex) {
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(itemName);
            buffer.append("\uff0c");
            if (equipKind != 0) {
                for (int stat = 0; stat < statNames.length; stat++) {
                    if (statRanges[stat << 1] != 0) {
                        buffer.append(statNames[stat]);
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
                if (materialCounts[material] != 0) {
                    if (needed++ == 0) {
                        buffer.append("\u9700\u8981");
                    }
                    buffer.append(materialNames[material]);
                    buffer.append(materialCounts[material]);
                    buffer.append("\u4e2a");
                    buffer.append("\uff0c");
                }
            }
            buffer.append(new StringBuffer().append("\u9700\u8981\u91d1\u94b1").append(cost).toString());
            description = buffer.toString();
            describedIndex = forgeable[selected];
        }
        Player.current.drawWrapped(graphics, description, 200, 273 - lineHeight * 2, 16762738);
        Tools.drawText(graphics, "0\u952e\u5207\u6362\u88c5\u5907\u5217\u8868\u3002", 120, 273 - lineHeight * 3, 17, 7949, 6609794);
        Tools.drawText(graphics, new StringBuffer().append(page + 1).append("/").append(pageCount).toString(), 120, 290, 17, 7949,
                16731991);
        int arrowY = arrowOffset + 290;
        if (MainCanvas.frame % 6 > 2) {
            Assets.icons.draw(graphics, 97, arrowY, -2147483635);
            Assets.icons.draw(graphics, 143, arrowY, 13);
        } else {
            Assets.icons.draw(graphics, 94, arrowY, -2147483635);
            Assets.icons.draw(graphics, 146, arrowY, 13);
        }
        drawSoftKeys(graphics, 4, 5);
    }

    /**
     * Rebuilds forgeable with every recipe whose materials are present and whose cost the first
     * currency covers.
     */
    public static void collectForgeable() {
        forgeableCount = 0;
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index <= forgeCount - 1; index++) {
            String recipe;
            parseRecipe(recipe = splitField(index, forgeRecipes, ";"));
            loadMaterials(index);
            if ((canForge = hasMaterials()) && Player.current.currencies[0] >= cost) {
                // Each index is followed by a comma, for example "3,7,12,". The parse below stores
                // a number only when it reaches a comma, so without the trailing comma the last
                // index would be lost.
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
            for (int pos = 0; pos < list.length(); pos++) {
                if (!list.substring(pos, pos + 1).equals(",")) {
                    buffer.append(list.charAt(pos));
                } else {
                    forgeable[forgeableCount++] = Integer.parseInt(buffer.toString());
                    buffer.delete(0, buffer.length());
                }
            }
        }
        // The selection and page are reset because the old selection may point past the new,
        // shorter list.
        selected = 0;
        page = 0;
    }

    /**
     * Same scheme as collectForgeable, but it only considers known compounds and fills the private
     * compoundable array.
     */
    public static void collectCompoundable() {
        compoundableCount = 0;
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < compoundCount; index++) {
            if (isCompoundKnown(index)) {
                // selectCompound and loadCompound must run before the check, because the check
                // reads cost and the compound fields they set.
                selectCompound(index);
                loadCompound(index);
                if ((compoundReady = hasCompoundMaterials(1)) && Player.current.currencies[0] >= cost) {
                    buffer.append(index);
                    buffer.append(",");
                    compoundableCount++;
                }
            }
        }
        String list = buffer.toString();
        buffer.delete(0, buffer.length());
        // turn the comma separated list into an index array
        if (list != null && !list.equals("")) {
            compoundable = new int[compoundableCount];
            compoundableCount = 0;
            for (int pos = 0; pos < list.length(); pos++) {
                if (!list.substring(pos, pos + 1).equals(",")) {
                    buffer.append(list.charAt(pos));
                } else {
                    compoundable[compoundableCount++] = Integer.parseInt(buffer.toString());
                    buffer.delete(0, buffer.length());
                }
            }
        }
        compoundSelected = 0;
        compoundPage = 0;
    }

    /**
     * State 0 chooses the quantity, 1 confirms, 2 runs the attempts, 3 shows the summary, and 4
     * reports a full inventory.
     */
    public static void drawCompound(Graphics graphics) {
        drawWindow(graphics, 0, 0, 240, 320, "\u5408\u6210", 120, false);
        drawBackdrop(graphics, -1, 150);
        Assets.icons.draw(graphics, 170, 27, 73);
        Tools.drawNumber(graphics, Assets.digits, 187, 28, Player.current.currencies[0], 9, false, true);
        int height = graphics.getFont().getHeight();
        int charWidth = graphics.getFont().charWidth('\u4f60');
        Tools.drawText(graphics, new StringBuffer().append(productName).append("\u5408\u6210").toString(), 120, 54, 17, 4103, 12440774);
        // The fee shown is for the whole batch: cost times quantity.
        Tools.drawText(graphics, new StringBuffer().append("\u8d39\u7528\uff1a").append(cost * quantity).toString(), 120, 120, 17, 4103,
                16777198);
        switch (compoundState) {
            case 0:
                if (hasCompoundMaterials(1) && Player.current.currencies[0] >= cost) {
                    // The digit count of quantity centres the label and number together. For
                    // example, with 2 digits and charWidth 12 the label starts at x 62 and the
                    // number at x 144.
                    int length = new StringBuffer().append("").append(quantity).toString().length();
                    graphics.setColor(16731991);
                    Tools.drawText(graphics, "\u5408\u6210\u7684\u6570\u91cf\uff1a", (240 - (length + 6) * charWidth - 20) / 2, 90,
                            20, 4103, 12440774);
                    graphics.drawString(new StringBuffer().append("").append(quantity).toString(),
                            (240 + (6 - length) * charWidth) / 2, 90, 20);
                    if (MainCanvas.frame % 5 < 3) {
                        Assets.icons.draw(graphics, (240 + (6 - length) * charWidth) / 2 - 2, 90 + (height - 10) / 2, -2147483635);
                        // The right arrow sits past the digits. 2 digits at charWidth 12 gives
                        // 144+168/10 = 160.
                        Assets.icons.draw(graphics, (240 + (6 - length) * charWidth) / 2 + length * charWidth * 7 / 10,
                                90 + (height - 10) / 2, 13);
                    } else {
                        Assets.icons.draw(graphics, (240 + (6 - length) * charWidth) / 2 - 5, 90 + (height - 10) / 2, -2147483635);
                        Assets.icons.draw(graphics, (240 + (6 - length) * charWidth) / 2 + length * charWidth * 7 / 10 + 3,
                                90 + (height - 10) / 2, 13);
                    }
                    Player.current.drawWrapped(graphics, "4\uff0c6\u952e\u9009\u62e9\u5408\u6210\u7684\u6570\u91cf\u3002", 200,
                            273 - height * 2, 12440774);
                    break;
                }
                if (!hasCompoundMaterials(1)) {
                    if (Player.current.currencies[0] < cost) {
                        Player.current.drawWrapped(graphics,
                                "\u6750\u6599\u4e0d\u8db3\uff0c\u91d1\u94b1\u4e0d\u591f\uff0c\u65e0\u6cd5\u5408\u6210\u3002",
                                200, 273 - height * 2, 16731991);
                    } else {
                        Player.current.drawWrapped(graphics, "\u6750\u6599\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5408\u6210\u3002", 200,
                                273 - height * 2, 16731991);
                    }
                    drawMaterials(graphics, false, true, true, false, 95);
                    break;
                }
                drawMaterials(graphics, false, true, true, false, 95);
                Player.current.drawWrapped(graphics, "\u91d1\u94b1\u4e0d\u591f\u3002", 200, 273 - height * 2, 16731991);
                break;
            case 1:
                {
                    drawMaterials(graphics, false, true, true, false, 95);
                    messageBuffer.delete(0, messageBuffer.length());
                    messageBuffer.append("\u5408\u6210");
                    messageBuffer.append(productName);
                    messageBuffer.append(quantity);
                    messageBuffer.append("\u4e2a\uff0c\u662f\u5426\u786e\u5b9a\uff1f");
                    String message = messageBuffer.toString();
                    Player.current.drawWrapped(graphics, message, 200, 273 - height * 2, 12440774);
                    Animation animation;
                    // Each attempt takes frames+3 ticks, and ticks counts down to 0. With 8 frames
                    // and quantity 2, ticks starts at 21.
                    ticks = ((animation = Animation.get(26)).count(16) + 3) * quantity - 1;
                    break;
                }
            case 2:
                {
                    // each attempt plays the animation frames, then shows the result for three ticks
                    short frames = Animation.get(26).count(16);
                    // Phase = ticks % (frames+3). Phases frames+2 down to 3 play the animation,
                    // phase 2 settles the attempt, and phases 1 and 0 keep showing its result.
                    if (ticks % (frames + 3) >= 3) {
                        drawMaterials(graphics, false, false, false, false, 95);
                        for (int frame = 0; frame < frames; frame++) {
                            // This picks frame (frames+2-phase), so with 8 frames phase 10 shows
                            // frame 0 and phase 3 shows frame 7.
                            if (frames - ticks % (frames + 3) + 2 == frame) {
                                Animation.get(26).draw(graphics, 155, 95, 16, frame, 0);
                            }
                        }
                        if (ticks % (frames + 3) == 3) {
                            graphics.setColor(16777215);
                            graphics.fillRect(155, 96, 22, 21);
                        }
                    } else if (ticks % (frames + 3) == 2) {
                        // ticks drops once per draw, so the roll and all inventory and money
                        // changes happen in the single draw whose phase is 2. lastSucceeded
                        // carries the outcome into phases 1 and 0.
                        if (lastSucceeded = Tools.random(10) < 7) {
                            if (Player.current.canAddItem(0, productId, 1)) {
                                Assets.resultMarks.draw(graphics, 100, 79, 0);
                                drawMaterials(graphics, true, false, false, false, 95);
                                if (hasCompoundMaterials(1)) {
                                    // Success takes three units of the material and charges cost.
                                    // Failure below takes one unit and charges nothing, which is
                                    // what the summary in state 3 reports.
                                    Player.current.removeItem(materialId, 3);
                                    Player.current.addItem(0, productId, 1);
                                }
                                Player.current.currencies[0] -= cost;
                                successes++;
                            } else {
                                compoundState = 4;
                            }
                        } else {
                            Assets.resultMarks.draw(graphics, 100, 79, 1);
                            drawMaterials(graphics, false, true, false, true, 95);
                            Player.current.removeItem(materialId, 1);
                        }
                    } else if (ticks % (frames + 3) < 2) {
                        if (lastSucceeded) {
                            Assets.resultMarks.draw(graphics, 100, 79, 0);
                            drawMaterials(graphics, true, false, false, false, 95);
                        } else {
                            Assets.resultMarks.draw(graphics, 100, 79, 1);
                            drawMaterials(graphics, false, true, false, true, 95);
                        }
                    }
                    // Phase 0 of the last attempt ends the run. State 3 is shown from the next
                    // draw.
                    if (ticks == 0) {
                        compoundState = 3;
                    }
                    // total equals the starting ticks plus one, so the bar starts empty and fills
                    // as ticks reaches 0.
                    drawProgress(graphics, "\u7d20\u6750\u5408\u6210\u4e2d\uff1a", 273 - height * 2, 134, (frames + 3) * quantity, ticks);
                    ticks--;
                    break;
                }
            case 3:
                {
                    messageBuffer.delete(0, messageBuffer.length());
                    if (successes > 0) {
                        drawMaterials(graphics, true, false, true, false, 95);
                        messageBuffer.append("\u6210\u529f");
                        messageBuffer.append(successes);
                        messageBuffer.append("\u6b21\uff0c");
                    } else {
                        drawMaterials(graphics, false, true, false, true, 95);
                    }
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
                    Player.current.drawWrapped(graphics, messageBuffer.toString(), 200, 273 - height * 2, 12440774);
                    break;
                }
            case 4:
                Assets.resultMarks.draw(graphics, 100, 79, 1);
                drawMaterials(graphics, false, true, true, false, 95);
                Player.current.drawWrapped(graphics, "\u7269\u54c1\u680f\u5df2\u6ee1\uff0c\u65e0\u6cd5\u5408\u6210\u3002", 200,
                        273 - height * 2, 16731991);
                break;
            default:
                break;
        }
        drawSoftKeys(graphics, 6, 5);
    }

    /**
     * unusedX is ignored; the bar is always drawn at x 53.
     */
    private static void drawProgress(Graphics graphics, String title, int y, int unusedX, int total, int remaining) {
        int lineHeight = Fonts.lineHeight;
        Tools.drawText(graphics, title, 120, y, 17, 4618, 12440774);
        // pulsing border color
        if (MainCanvas.frame % 6 == 0) {
            graphics.setColor(5069396);
        } else if (MainCanvas.frame % 6 == 1) {
            graphics.setColor(7437174);
        } else if (MainCanvas.frame % 6 == 2) {
            graphics.setColor(9278865);
        } else if (MainCanvas.frame % 6 == 3) {
            graphics.setColor(11712436);
        } else if (MainCanvas.frame % 6 == 4) {
            graphics.setColor(9278865);
        } else if (MainCanvas.frame % 6 == 5) {
            graphics.setColor(7437174);
        }
        graphics.drawRect(53, y + 7 + lineHeight, 133, 9);
        graphics.setColor(0);
        graphics.fillRect(54, y + 8 + lineHeight, 132, 8);
        // Nothing is drawn until one tick has passed, which also keeps the fill width above zero.
        // For total 22, remaining 0 gives the full 130 pixels.
        if (remaining < total - 1) {
            graphics.setColor(231, 189, 152);
            // The highlight line ends one pixel short so it stays inside the filled width below.
            graphics.drawLine(55, y + 10 + lineHeight, 55 + 130 * (total - 1 - remaining) / (total - 1) - 1, y + 10 + lineHeight);
            graphics.setColor(16731991);
            graphics.fillRect(55, y + 11 + lineHeight, 130 * (total - 1 - remaining) / (total - 1), 3);
        }
    }
}
