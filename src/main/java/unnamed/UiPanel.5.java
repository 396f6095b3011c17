package unnamed;
import javax.microedition.lcdui.Graphics;

// Draws the skill screens: the skill list and the skill-learning view.
public final class UiPanel {

    public static String[][] itemTable;
    private static String[][] cachedRows;
    private static int itemCount2;

    public static StringBuffer messageBuffer = new StringBuffer("");

    private static int frameCounter2 = 0;
    private static int scrollX = 0;

    public static int[] materialCounts;
    public static int[] highlightPixels;
    public static int bonusE;
    public static int bonusF;
    public static int bonusG;
    public static boolean isRunning;
    public static int overflowH;
    public static int overflowI;
    public static int learnedSkill;
    public static int[] rowCounts = new int[3];

    // 每个技能对应的类型图标
    private static final int[] iconIndex = {
            0, 0, 1, 1, 2, 3, 3, 3, 4, 4, 4, 4, 4, 5,
            6, 6, 6, 7, 7, 7, 7, 7, 8, 9, 10, 10, 11, 11,
            11, 11, 11, 12, 13, 14, 15
    };

    // 金色、白色、灰色
    private static final int[] colorPalette = { 12686600, 16777198, 5463128 };

    /**
     * Draws one frame of the skill list for the tab in bonusE, with overflowH as the selected row.
     * It resolves overflowI to the skill index of that row and advances the shared frame counter.
     */
    public static void paintSkillList(Graphics g) {
        GameWorld.gaugeFrame.drawFrame(g, 170, 27, 73);
        GameUtils.drawPaddedNumber(g, GameWorld.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);
        int i = GameCanvas.fontHeight;
        int j = g.getFont().charWidth('\u4F60');
        int k = GameWorld.gaugeFrame.frameHeight(13);
        int i1 = 0;
        int j1 = 0;
        // (n ^ bonusE) == 0 holds only when bonusE equals n, giving the selected tab the bright
        // color.
        GameUtils.drawOutlinedText(g, "\u5929\u7f61", 97 - j, 45, 24, 8473, (0 ^ bonusE) == 0 ? 16703761 : 10266016);
        GameUtils.drawOutlinedText(g, "\u5730\u715e", 120, 45, 17, 8473, (1 ^ bonusE) == 0 ? 16703761 : 10266016);
        GameUtils.drawOutlinedText(g, "\u5e7d\u53f8", j + 143, 45, 20, 8473, (2 ^ bonusE) == 0 ? 16703761 : 10266016);
        // The divider sits 5 px below the tab captions, and the list starts 5 px below that.
        int l1 = 45 + (i + 5);
        g.setColor(8, 35, 20);
        g.drawLine(4, l1, 236, l1);
        g.setColor(43, 86, 72);
        g.drawLine(4, l1 + 1, 236, l1 + 1);
        l1 += 5;
        g.drawRGB(materialCounts, 0, 64, 169, l1 + 1, 64, 53, true);
        g.setColor(43, 86, 72);
        g.drawLine(168, l1, 233, l1);
        g.drawLine(168, l1 + 54, 233, l1 + 54);
        int k2 = l1 + 6;
        int[] statIcons = {3, 51, 50};
        for (int i3 = 0; i3 < 3; i3++) {
            // The selected tab's row uses its alternate frame from statIcons. The others use
            // frames 0..2.
            if (i3 == bonusE) GameWorld.gaugeFrame.drawFrame(g, 176, k2, statIcons[i3]);
            else GameWorld.gaugeFrame.drawFrame(g, 176, k2, i3);
            k2 += 16;
        }
        // k2 is l1+6+48 after the loop, so k2-48, k2-32 and k2-16 are the three icon rows. The
        // half difference of frame heights 0 and 19 centers each bar on its icon.
        drawProgressBar(g, Actor.player.attributes[0], 226, (k2 - 48) + (GameWorld.gaugeFrame.frameHeight(0) - GameWorld.gaugeFrame.frameHeight(19)) / 2, 0);
        drawProgressBar(g, Actor.player.attributes[1], 226, (k2 - 32) + (GameWorld.gaugeFrame.frameHeight(0) - GameWorld.gaugeFrame.frameHeight(19)) / 2, 0);
        drawProgressBar(g, Actor.player.attributes[2], 226, (k2 - 16) + (GameWorld.gaugeFrame.frameHeight(0) - GameWorld.gaugeFrame.frameHeight(19)) / 2, 0);
        l1 += 3;
        int k3 = 0;
        int i4 = GameWorld.slotFrame.frameHeight(0);
        int j4 = GameWorld.slotFrame.frameWidth(0);
        int k4 = 0;
        // Finds the first learned skill among indices 0..34. If none is learned, k4 ends at 35 and
        // the selection bar is skipped.
        do {
            if (k4 >= 35) break;
            if (Actor.player.isSkillLearned(k4)) break;
            k4++;
        } while (true);
        // Row pitch is fontHeight+5, so row n starts at l1 + n*(fontHeight+5). The bar starts 1 px
        // above the text and is fontHeight+2 high.
        if (k4 != 35) g.drawRGB(highlightPixels, 0, (12 + j4) + 5 * j, (60 - j4) - 9, l1 + overflowH * (i + 5) - 1, (12 + j4) + 5 * j, i + 2, true);
        int l4 = 0;
        switch (bonusE) {
        case 0:
            // A skill is listed when it passes the check with -1 or with this tab's index. The
            // other tabs differ only in that index.
            for (int j3 = 0; j3 < 35; j3++) if (Actor.player.isSkillAvailableFor(-1, j3) || Actor.player.isSkillAvailableFor(0, j3)) {
                int l3;
                // Only the gold and white colors are chosen here.
                if (!Actor.player.canLearnSkill(j3) && Actor.player.isTierUnlocked(j3)) l3 = colorPalette[0];
                else l3 = colorPalette[1];
                GameUtils.drawOutlinedText(g, Actor.player.skillNames[j3], 60, l1 + k3 * (i + 5), 20, 8473, l3);//显示技能名
                GameWorld.slotFrame.drawFrame(g, (60 - j4) - 6, l1 + k3 * (i + 5) + (i - i4) / 2, iconIndex[j3]);//显示技能类型图标
                if (l3 == colorPalette[2]) GameWorld.statFrame.drawFrame(g, (60 - j4) - 5, l1 + k3 * (i + 5) + (i - i4) / 2 + 1, 0);
                // overflowI is set only when the running row count matches overflowH. If overflowH
                // is past the last row, overflowI keeps its value from an earlier frame. The -1
                // check below depends on it being reset elsewhere.
                if (l4++ == overflowH) overflowI = j3;//记录当前选中的技能索引
                k3++;//每显示一个技能，列表位置下移一格
            }
            break;

        case 1:
            for (int j3 = 0; j3 < 35; j3++) if (Actor.player.isSkillAvailableFor(-1, j3) || Actor.player.isSkillAvailableFor(1, j3)) {
                int l3;
                if (!Actor.player.canLearnSkill(j3) && Actor.player.isTierUnlocked(j3)) l3 = colorPalette[0];
                else l3 = colorPalette[1];
                GameUtils.drawOutlinedText(g, Actor.player.skillNames[j3], 60, l1 + k3 * (i + 5), 20, 8473, l3);
                GameWorld.slotFrame.drawFrame(g, (60 - j4) - 6, l1 + k3 * (i + 5) + (i - i4) / 2, iconIndex[j3]);
                if (l3 == colorPalette[2]) GameWorld.statFrame.drawFrame(g, (60 - j4) - 5, l1 + k3 * (i + 5) + (i - i4) / 2 + 1, 0);
                if (l4++ == overflowH) overflowI = j3;
                k3++;
            }
            break;

        case 2:
            for (int j3 = 0; j3 < 35; j3++) if (Actor.player.isSkillAvailableFor(-1, j3) || Actor.player.isSkillAvailableFor(2, j3)) {
                int l3;
                if (!Actor.player.canLearnSkill(j3) && Actor.player.isTierUnlocked(j3)) l3 = colorPalette[0];
                else l3 = colorPalette[1];
                GameUtils.drawOutlinedText(g, Actor.player.skillNames[j3], 60, l1 + k3 * (i + 5), 20, 8473, l3);
                GameWorld.slotFrame.drawFrame(g, (60 - j4) - 6, l1 + k3 * (i + 5) + (i - i4) / 2, iconIndex[j3]);
                if (l3 == colorPalette[2]) GameWorld.statFrame.drawFrame(g, (60 - j4) - 5, l1 + k3 * (i + 5) + (i - i4) / 2 + 1, 0);
                if (l4++ == overflowH) overflowI = j3;
                k3++;
            }
            break;

        default:
            break;
        }
        if (overflowI == -1) {
            String s = "\u6ca1\u6709\u5b66\u4e60\u6280\u80fd\uff0c\u8bf7\u627e\u6b66\u5e08\u8fdb\u884c\u5b66\u4e60\u3002";
            // 按200像素宽度把提示文字分行显示
            int lineChars = 200 / g.getFont().charWidth('\u4F60');
            // Ceiling division gives the line count. Example: a glyph width of 12 gives 16 chars
            // per line, and 17 chars need (16)/16+1 = 2 lines.
            int lineCount = (s.length() - 1) / lineChars + 1;
            for (int n = 0; n < lineCount; n++) {
                if (n != lineCount - 1) {
                    // Lines before the last are stacked upward from y 160, one font height apart.
                    // The last line sits at y 160, since its offset is zero.
                    GameUtils.drawOutlinedText(g, s.substring(lineChars * n, lineChars * n + lineChars), 20, 160 - (lineCount - n - 1) * GameCanvas.fontHeight, 20, 7949, 6609794);
                } else {
                    GameUtils.drawOutlinedText(g, s.substring(lineChars * n), 20, 160 + (lineCount - n - 1) * GameCanvas.fontHeight, 20, 7949, 6609794);
                }
            }
        } else {
            // The description box is placed two font heights above y 278.
            Actor.player.drawTextBox(g, Actor.player.skillDescs[overflowI], 200, 278 - i * 2, 16762738);
            drawFocusBox(g, (60 - j4) - 7, l1 + overflowH * (i + 5) + (i - i4) / 2 - 1, 15, 15);
        }
        // Stores how many rows the current tab listed this frame.
        rowCounts[bonusE] = k3;
        int i5 = 87 - j * 3;
        // Frames 3..5 of every 6 draw the two arrows at their outer positions. Frames 0..2 shift
        // each one 3 px inward.
        if (frameCounter2 % 6 > 2) {
            GameWorld.gaugeFrame.drawFrame(g, i5 + (j * 2 + 23) * bonusE, 45 + (i - k) / 2, -2147483635);
            GameWorld.gaugeFrame.drawFrame(g, i5 + (j * 2 + 23) * bonusE + 20 + j * 2, 45 + (i - k) / 2, 13);
        } else {
            GameWorld.gaugeFrame.drawFrame(g, i5 + (j * 2 + 23) * bonusE + 3, 45 + (i - k) / 2, -2147483635);
            GameWorld.gaugeFrame.drawFrame(g, i5 + (j * 2 + 23) * bonusE + 17 + j * 2, 45 + (i - k) / 2, 13);
        }
        g.setClip(46, 290, 148, i);
        g.setColor(15, 128, 88);
        // The clip runs from x 46 to 194 (46+148). Restarting at 194 puts the text just past the
        // right edge, and it then moves left 3 px per frame.
        if (frameCounter2 == 0) scrollX = 194;
        else scrollX -= 3;
        // The returned value becomes the next frame's start position.
        scrollX = drawScrollingText(g, "\u91d1\u8272\u4e3a\u9876\u7ea7\u6280\u80fd\u4e0d\u80fd\u518d\u4fee\u7ec3\uff0c\u767d\u8272\u4e3a\u672a\u6ee1\u6280\u80fd\u4ecd\u6709\u4fee\u70bc\u7a7a\u95f4\uff0c\u7070\u8272\u8868\u793a\u6280\u80fd\u4fee\u70bc\u6761\u4ef6\u4e0d\u8db3\uff0c\u6682\u65f6\u4e0d\u80fd\u4fee\u70bc\u3002", scrollX, i + 290, 20);
        // Restores the full 240x320 clip so later drawing is not cut to the hint strip.
        g.setClip(0, 0, 240, 320);
        frameCounter2++;
    }

    /**
     * Draws one frame of the learning view. It uses the same layout as the list, plus the prompt
     * boxes chosen by bonusF and the message countdown in bonusG.
     */
    public static void paintLearnState(Graphics g) {
        GameWorld.gaugeFrame.drawFrame(g, 170, 27, 73);
        GameUtils.drawPaddedNumber(g, GameWorld.buttonFrame, 187, 28, Actor.player.gold[0], 9, false, true);
        int i = GameCanvas.fontHeight;
        int j = g.getFont().charWidth('\u4F60');
        int k = GameWorld.gaugeFrame.frameHeight(13);
        int i1 = 0;
        int j1 = 0;
        GameUtils.drawOutlinedText(g, "\u5929\u7f61", 97 - j, 45, 24, 8473, (0 ^ bonusE) == 0 ? 16703761 : 10266016);
        GameUtils.drawOutlinedText(g, "\u5730\u715e", 120, 45, 17, 8473, (1 ^ bonusE) == 0 ? 16703761 : 10266016);
        GameUtils.drawOutlinedText(g, "\u5e7d\u53f8", j + 143, 45, 20, 8473, (2 ^ bonusE) == 0 ? 16703761 : 10266016);
        int l1 = 45 + (i + 5);
        g.setColor(8, 35, 20);
        g.drawLine(4, l1, 236, l1);
        g.setColor(43, 86, 72);
        g.drawLine(4, l1 + 1, 236, l1 + 1);
        l1 += 5;
        g.drawRGB(materialCounts, 0, 64, 169, l1 + 1, 64, 53, true);
        g.setColor(43, 86, 72);
        g.drawLine(168, l1, 233, l1);
        g.drawLine(168, l1 + 54, 233, l1 + 54);
        int k2 = l1 + 6;
        int[] statIcons = {3, 51, 50};
        for (int i3 = 0; i3 < 3; i3++) {
            if (i3 == bonusE) GameWorld.gaugeFrame.drawFrame(g, 176, k2, statIcons[i3]);
            else GameWorld.gaugeFrame.drawFrame(g, 176, k2, i3);
            k2 += 16;
        }
        drawProgressBar(g, Actor.player.attributes[0], 226, (k2 - 48) + (GameWorld.gaugeFrame.frameHeight(0) - GameWorld.gaugeFrame.frameHeight(19)) / 2, 0);
        drawProgressBar(g, Actor.player.attributes[1], 226, (k2 - 32) + (GameWorld.gaugeFrame.frameHeight(0) - GameWorld.gaugeFrame.frameHeight(19)) / 2, 0);
        drawProgressBar(g, Actor.player.attributes[2], 226, (k2 - 16) + (GameWorld.gaugeFrame.frameHeight(0) - GameWorld.gaugeFrame.frameHeight(19)) / 2, 0);
        l1 += 3;
        int k3 = 0;
        int i4 = GameWorld.slotFrame.frameHeight(0);
        int j4 = GameWorld.slotFrame.frameWidth(0);
        // Unlike the skill list, this view draws the selection bar whether or not any skill is
        // learned.
        g.drawRGB(highlightPixels, 0, (12 + j4) + 5 * j, (60 - j4) - 9, l1 + overflowH * (i + 5) - 1, (12 + j4) + 5 * j, i + 2, true);
        int l4 = 0;
        switch (bonusE) {
        case 0:
            // The same filter is applied with canUpgradeSkill. White means learnable now, gold
            // means maxed, and gray means neither.
            for (int j3 = 0; j3 < 35; j3++) if (Actor.player.canUpgradeSkill(-1, j3) || Actor.player.canUpgradeSkill(0, j3)) {
                int l3;
                if (Actor.player.canLearnSkill(j3)) l3 = colorPalette[1];
                else
                if (Actor.player.isSkillMaxed(j3)) l3 = colorPalette[0];
                else l3 = colorPalette[2];
                GameUtils.drawOutlinedText(g, Actor.player.skillNames[j3], 60, l1 + k3 * (i + 5), 20, 8473, l3);
                GameWorld.slotFrame.drawFrame(g, (60 - j4) - 6, l1 + k3 * (i + 5) + (i - i4) / 2, iconIndex[j3]);
                if (l3 == colorPalette[2]) GameWorld.statFrame.drawFrame(g, (60 - j4) - 5, l1 + k3 * (i + 5) + (i - i4) / 2 + 1, 0);
                if (l4++ == overflowH) overflowI = j3;
                k3++;
            }
            break;

        case 1:
            for (int j3 = 0; j3 < 35; j3++) if (Actor.player.canUpgradeSkill(-1, j3) || Actor.player.canUpgradeSkill(1, j3)) {
                int l3;
                if (Actor.player.canLearnSkill(j3)) l3 = colorPalette[1];
                else
                if (Actor.player.isSkillMaxed(j3)) l3 = colorPalette[0];
                else l3 = colorPalette[2];
                GameUtils.drawOutlinedText(g, Actor.player.skillNames[j3], 60, l1 + k3 * (i + 5), 20, 8473, l3);
                GameWorld.slotFrame.drawFrame(g, (60 - j4) - 6, l1 + k3 * (i + 5) + (i - i4) / 2, iconIndex[j3]);
                if (l3 == colorPalette[2]) GameWorld.statFrame.drawFrame(g, (60 - j4) - 5, l1 + k3 * (i + 5) + (i - i4) / 2 + 1, 0);
                if (l4++ == overflowH) overflowI = j3;
                k3++;
            }
            break;

        case 2:
            for (int j3 = 0; j3 < 35; j3++) if (Actor.player.canUpgradeSkill(-1, j3) || Actor.player.canUpgradeSkill(2, j3)) {
                int l3;
                if (Actor.player.canLearnSkill(j3)) l3 = colorPalette[1];
                else
                if (Actor.player.isSkillMaxed(j3)) l3 = colorPalette[0];
                else l3 = colorPalette[2];
                GameUtils.drawOutlinedText(g, Actor.player.skillNames[j3], 60, l1 + k3 * (i + 5), 20, 8473, l3);
                GameWorld.slotFrame.drawFrame(g, (60 - j4) - 6, l1 + k3 * (i + 5) + (i - i4) / 2, iconIndex[j3]);
                if (l3 == colorPalette[2]) GameWorld.statFrame.drawFrame(g, (60 - j4) - 5, l1 + k3 * (i + 5) + (i - i4) / 2 + 1, 0);
                if (l4++ == overflowH) overflowI = j3;
                k3++;
            }
            break;

        default:
            break;
        }
        switch (bonusF) {
        case 0:
            // Post-decrement: the old bonusG is tested, then it drops by one each frame. While the
            // new value is 10 or more, the learned message shows. When it reaches exactly 10, it
            // is forced to 0, so the next frame shows the description and skips the reason phase.
            // Example: starting at 20, the learned message shows for 10 frames. Only a start value
            // of 10 or less reaches the reason branch, which then runs for that many frames.
            if (bonusG-- > 0) {
                if (bonusG < 10) {
                    if (isRunning) {
                        if (Actor.player.isSkillMaxed(overflowI)) {
                            Actor.player.drawTextBox(g, "\u5df2\u7ecf\u4e60\u5f97\u8be5\u6280\u80fd\u3002", 200, 278 - i * 2, 16762738);
                        } else
                        if (!Actor.player.hasPrereq(overflowI)) {
                            Actor.player.drawTextBox(g, new StringBuffer().append(Actor.player.skillNames[Actor.player.getPrereqId(overflowI)]).append("\u6280\u80fd\u8fd8\u6ca1\u6709\u8fdb\u884c\u5b66\u4e60\u5230\u9876\u7ea7\u3002").toString(), 200, 278 - i * 2, 16731991);
                        } else {
                            // The shared buffer is emptied first because this runs every frame and
                            // would otherwise keep growing.
                            messageBuffer.delete(0, messageBuffer.length());
                            if (!Actor.player.hasEnoughGold(overflowI)) messageBuffer.append("\u91d1\u94b1\u4e0d\u591f,");
                            // A piece is appended for each of the three attributes where
                            // isAttrBelowReq returns false.
                            for (int attr = 0; attr < 3; attr++) if (!Actor.player.isAttrBelowReq(attr, overflowI)) messageBuffer.append(new StringBuffer().append(Player2.statNames[attr]).append("\u70b9\u6570\u4e0d\u591f,").toString());

                            // Every appended piece ends with an ASCII comma. The last one is
                            // dropped before the closing punctuation is added. An empty buffer
                            // draws nothing.
                            if (messageBuffer.length() >= 1) {
                                messageBuffer.deleteCharAt(messageBuffer.length() - 1);
                                Actor.player.drawTextBox(g, new StringBuffer().append(messageBuffer.toString()).append("\u3002").toString(), 200, 278 - i * 2, 16731991);
                            }
                        }
                    } else {
                        Actor.player.drawTextBox(g, "\u8bf7\u5bfb\u627e\u6b66\u5e08\u5b66\u4e60\u6280\u80fd\u3002", 200, 278 - i * 2, 16762738);
                    }
                } else {
                    // The level count is added only when the skill's max level is above 1.
                    if (Actor.player.skillMaxLevel[learnedSkill] == 1) Actor.player.drawTextBox(g, new StringBuffer().append(Actor.player.skillNames[learnedSkill]).append("\u6280\u80fd\u5df2\u4e60\u5f97\u3002").toString(), 200, 278 - i * 2, 16762738);
                    else Actor.player.drawTextBox(g, new StringBuffer().append(Actor.player.skillNames[learnedSkill]).append("\u6280\u80fd\u5df2\u4e60\u5f97").append(Actor.player.skillLevel[overflowI]).append("\u6b21\u3002").toString(), 200, 278 - i * 2, 16762738);
                    // Ends the learned message without passing through bonusG 9..0, which would
                    // otherwise show the reason messages.
                    if (bonusG == 10) bonusG = 0;
                }
            } else {
                Actor.player.drawTextBox(g, Actor.player.skillDescs[overflowI], 200, 278 - i * 2, 16762738);
            }
            break;

        case 1:
            // The else binds to the inner isSkillLearned test. A skill that is not maxed and
            // already learned gets the continue prompt. One not maxed, not learned and learnable
            // gets the learn prompt. A maxed skill gets no box at all.
            if (!Actor.player.isSkillMaxed(overflowI)) if (Actor.player.isSkillLearned(overflowI)) Actor.player.drawTextBox(g, new StringBuffer().append("\u5df2\u7ecf\u4e60\u5f97\u8be5\u6280\u80fd").append(Actor.player.skillLevel[overflowI]).append("\u6b21,\u662f\u5426\u7ee7\u7eed\u5b66\u4e60\uff1f").toString(), 200, 278 - i * 2, 16762738);
            else
            if (Actor.player.canLearnSkill(overflowI)) Actor.player.drawTextBox(g, new StringBuffer().append("\u662f\u5426\u5b66\u4e60").append(Actor.player.skillNames[overflowI]).append("\u6280\u80fd\uff1f").toString(), 200, 278 - i * 2, 16762738);
            break;

        default:
            break;
        }
        // Drawn every frame in this view, without checking that a row is selected.
        drawFocusBox(g, (60 - j4) - 7, l1 + overflowH * (i + 5) + (i - i4) / 2 - 1, 15, 15);
        rowCounts[bonusE] = k3;
        int i5 = 87 - j * 3;
        if (frameCounter2 % 6 > 2) {
            GameWorld.gaugeFrame.drawFrame(g, i5 + (j * 2 + 23) * bonusE, 45 + (i - k) / 2, -2147483635);
            GameWorld.gaugeFrame.drawFrame(g, i5 + (j * 2 + 23) * bonusE + 20 + j * 2, 45 + (i - k) / 2, 13);
        } else {
            GameWorld.gaugeFrame.drawFrame(g, i5 + (j * 2 + 23) * bonusE + 3, 45 + (i - k) / 2, -2147483635);
            GameWorld.gaugeFrame.drawFrame(g, i5 + (j * 2 + 23) * bonusE + 17 + j * 2, 45 + (i - k) / 2, 13);
        }
        g.setClip(46, 290, 148, i);
        g.setColor(15, 128, 88);
        if (frameCounter2 == 0) scrollX = 194;
        else scrollX -= 3;
        scrollX = drawScrollingText(g, "\u91d1\u8272\u4e3a\u9876\u7ea7\u6280\u80fd\u4e0d\u80fd\u518d\u4fee\u7ec3\uff0c\u767d\u8272\u4e3a\u672a\u6ee1\u6280\u80fd\u4ecd\u6709\u4fee\u70bc\u7a7a\u95f4\uff0c\u7070\u8272\u8868\u793a\u6280\u80fd\u4fee\u70bc\u6761\u4ef6\u4e0d\u8db3\uff0c\u6682\u65f6\u4e0d\u80fd\u4fee\u70bc\u3002", scrollX, i + 290, 20);
        g.setClip(0, 0, 240, 320);
        frameCounter2++;
    }

}
