package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * 通用工具方法集合
 * <p>
 * GameUtils 是游戏中各子系统共享的静态工具类，提供随机数生成、文字排版、
 * 数字绘制、菜单渲染、带描边文字绘制、信息面板展示等功能。
 * 所有字段和方法均为 static，不需要实例化。
 * </p>
 *
 * @see MessageBox
 * @see Sprite
 * @see Animation
 */
public final class GameUtils
{       
    // 随机数生成器（全局共享）
    private static Random random = new Random();
    // 消息对话框实例（用于多行文字展示）
    private static MessageBox messageBox = new MessageBox();
    /** 菜单当前选中项索引 */
    public static int selectedIndex = 0;
    /** 待分页显示的完整文字内容 */
    public static String pendingText = "";
    /** 信息面板的标题文字 */
    public static String title;
    /** 信息面板上方动画的帧索引 */
    public static int frameIndex = 0;
    /** 选择结果标识码，初始为 -1 */
    public static int selectionCode = -1;
    /** 信息面板上方绘制的动画 ID（0 表示不绘制） */
    public static int characterId = 0;

    /**
     * 逐字文字显示偏移量
     * <p>
     * 记录当前已显示到 pendingText 的第几个字符位置，
     * 通过 drawTextPage 逐段取出文字并显示。
     * </p>
     */
    private static int textOffset = 0;

    private GameUtils() {}
    
    /**
     * 生成一个 [0, n) 范围内的随机整数
     * 
     * @param n 上限（不包含），0 时直接返回 0
     * @return 0 ~ n-1 之间的随机整数（已取正值）
     */
    public static int randomInt(int n)
    {
        // n == 0 returns early because the modulo below would throw ArithmeticException on a zero
        // divisor; a negative n still yields a result in [0, |n|).
        if (n == 0) return 0;
        int value = random.nextInt();
        // Negating Integer.MIN_VALUE overflows back to itself, so on that one draw the result can
        // be negative (or zero when n divides it).
        if (value < 0) value = -value;
        return value % n;
    }
    
    /**
     * 返回随机数对指定数取模后的结果（可能为负数）
     * <p>
     * 与 randomInt 不同，此方法不取绝对值，返回值范围为 (-n, n)。
     * </p>
     * 
     * @param n 取模的除数
     * @return 随机数 % i 的结果
     */
    public static int randomRemainder(int n)
    {
        // Java's % keeps the dividend's sign, so the result lies in (-|n|, |n|); n == 0 throws
        // ArithmeticException.
        return random.nextInt() % n;
    }
    
    /**
     * 绘制多段换行式文字块（多行文本段落）
     * <p>
     * 将一段用 '\r' 分隔的多行文本渲染到屏幕上（每个分隔符后跳过 2 个字符）。
     * 支持跳过前 skipCount 行和仅绘制 maxLines 行。
     * 当某行以特定关键词开头（如"游戏简介"、"操作说明"等）时，
     * 使用高亮颜色显示。
     * </p>
     * 
     * @param g         Graphics 绘图上下文
     * @param text      完整文本内容（各段以 '\r' 分隔）
     * @param skipCount 跳过前面的行数
     * @param maxLines  最多绘制的行数
     * @param x         绘制起始 X 坐标
     * @param y         绘制起始 Y 坐标
     * @param lineSpacing 行间距（像素）
     * @param color     普通行的文字颜色
     * @param reserved  预留参数（未使用）
     * @return true=文本全部绘制完毕, false=绘制未完成（maxLines 耗尽）
     */
    public static boolean drawParagraph(Graphics g, String text, int skipCount, int maxLines,
            int x, int y, int lineSpacing, int color, int reserved)
    {
        int fromIndex = 0;
        int lineNo = 0;
        int nextIndex;
        do 
        {
            // Searching restarts from fromIndex each pass; skipped lines are still scanned so
            // later lines keep their positions.
            nextIndex = text.indexOf('\r', fromIndex);
            // skipCount is decremented on every line, so only lines after the first skipCount are
            // drawn and counted against maxLines.
            if (--skipCount < 0)
            {
                --maxLines;
                String lineStr = null;
                if (nextIndex == -1)
                    lineStr = text.substring(fromIndex); // 未找到 '\r'，取到末尾
                else
                    lineStr = text.substring(fromIndex, nextIndex); // 取到 '\r' 之前
                // These heading prefixes override the caller's color; a line with any other start
                // always uses color.
                if (lineStr.startsWith("游戏简介") || lineStr.startsWith("操作说明") || lineStr.startsWith("游戏关于"))
                {
                    // 标题行使用高亮颜色
                    g.setColor(16731991);
                } else {
                    // 其余行使用指定颜色
                    g.setColor(color);
                }
                // Anchor 20 is TOP|LEFT, so (x, y) is the top-left corner of each line.
                g.drawString(lineStr, x, y, 20);
                y += lineSpacing;
            }            
            // Each separator is assumed to be followed by one more character (a two-character line
            // break), so the next line starts two past it. On the last line nextIndex is -1,
            // giving 1, but the loop exits before using it.
            fromIndex = nextIndex + 2;
            if (nextIndex < 0) break;
        } while (maxLines > 0);
        
        // True only when the last line of the text was reached; running out of maxLines first
        // returns false so the caller can page on.
        if (nextIndex < 0)
            return true;
        else
            return false;
    }
    
    /**
     * 以 x 为左边界绘制数字（通过精灵帧拼接）
     * <p>
     * 从低位到高位逐个绘制每位数字，每个数字使用 sprite 的对应帧，
     * 相邻数字间距为区域宽度减 1。最多绘制 5 位数字。
     * </p>
     * 
     * @param g      Graphics 绘图上下文
     * @param sprite 数字精灵（必须包含 0-9 的连续帧）
     * @param x      数字区域的左边界 X 坐标
     * @param y      绘制 Y 坐标
     * @param num    要绘制的数值（负数按 0 处理）
     * @param base   数字 0 对应的帧索引（后续 9 帧依次为 1-9）
     * @param reserved 预留参数（未使用）
     * @return 按已绘制位数左移后的 X 坐标
     */
    public static int drawNumber(Graphics g, Sprite sprite, int x, int y, int num,
            int base, boolean reserved)
    {
        int nBase = base;
        int imgW = sprite.getRegionWidth(nBase);
        int length = 0;
        int digit = 0;
        // Negative input is clamped to 0, so 0 is drawn as one digit.
        if (num < 0) num = 0;
        int temp = num;
        // length ends as digit count minus one, up to 5 digits; e.g. 345 -> 34 -> 3 -> 0 breaks at
        // i=2, length=2. With 6+ digits length stays 0.
        for(int i = 0; i < 5; i++)
        {
            temp = temp / 10;
            if(temp == 0)
            {
                // length 记录数值的位数减一
                length = i;
                break;
            }
        }
        // 逐位从低位到高位绘制
        for(int i = 0; i < 5; i++)
        {
            digit = num % 10;
            num = num / 10;
            // 每位占用宽度为区域宽度减 1
            x -= imgW - 1;
            // Drawing goes from least significant digit leftward, but the (length + 1) offset
            // shifts the block right so the leading digit starts at the original x. E.g. imgW=9,
            // 345: digits land at x+16, x+8, x.
            sprite.paint(g, x + (imgW - 1) * (length + 1), y, nBase + digit);
            // At most five digits are drawn; higher digits of a larger number are dropped.
            if(num == 0) break;
        }
        // The returned x is the original x minus (digits drawn) * (imgW - 1).
        return x;
    }
    
    /**
     * 绘制数字（可选以 x 为左边界或右边界）
     * <p>
     * 最多支持 8 位数字。与 drawNumber 的区别是：
     * 可以选择对齐方式，且相邻数字间距为完整的区域宽度。
     * </p>
     * 
     * @param g          Graphics 绘图上下文
     * @param sprite     数字精灵
     * @param x          对齐基准 X 坐标
     * @param y          绘制 Y 坐标
     * @param num        要绘制的数字（负数按 0 处理）
     * @param base       数字 0 的基础帧索引
     * @param reserved   预留参数（未使用）
     * @param alignLeft  true=以 x 为左边界, false=以 x 为右边界
     * @return 按已绘制位数左移后的 X 坐标
     */
    public static int drawPaddedNumber(Graphics g, Sprite sprite, int x, int y, int num,
            int base, boolean reserved, boolean alignLeft)
    {
        int nBase = base;
        int imgW = sprite.getRegionWidth(nBase);
        int length = 0;
        int digit = 0;        
        if (num < 0) num = 0;
        // 左对齐模式下需要事先计算数字的位数
        if(alignLeft)
        {
            int temp = num;
            // Left alignment needs the digit count first, up to 8 digits, to know how far right
            // the lowest digit sits.
            for(int i = 0; i < 8; i++)
            {
                temp = temp / 10;
                if(temp == 0)
                {
                    length = i;
                    break;
                }
            }
        }
        for (int i = 0; i < 8; i++)
        {
            digit = num % 10;
            num = num / 10;
            // Unlike drawNumber, digits here are a full imgW apart with no overlap.
            x -= imgW;
            if (alignLeft)
            {
                // 左对齐：最高位从 x 开始
                sprite.paint(g, x + imgW * (length + 1), y, nBase + digit);
            } else {
                // 右对齐：最低位结束于 x
                sprite.paint(g, x, y, nBase + digit);
            }
            if(num == 0) break;
        }        
        return x;
    }

    /**
     * 填充绘制一个纯色矩形区域
     * <p>
     * 先设置裁剪区域，再设置颜色并填充，用于绘制面板背景、
     * 遮罩层等场景。
     * </p>
     * 
     * @param g      Graphics 绘图上下文
     * @param x      矩形左上角 X 坐标
     * @param y      矩形左上角 Y 坐标
     * @param width  矩形宽度（像素）
     * @param height 矩形高度（像素）
     * @param color  填充颜色（packed RGB int）
     */
    public static void fillArea(Graphics g, int x, int y, int width, int height, int color)
    {
        // The clip stays set to this rectangle afterwards; later drawing by the caller is clipped
        // to it until reset.
        g.setClip(x, y, width, height);
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    /**
     * 绘制水平排布的选项菜单
     * <p>
     * 菜单项按等间距水平排列，选中项使用不同的颜色绘制，
     * 并在选中项处绘制动画指示。
     * 所有文字带描边（通过 drawOutlinedText 实现）。
     * </p>
     * 
     * @param g           Graphics 绘图上下文
     * @param reserved    预留参数（未使用）
     * @param items       菜单选项文字数组
     * @param selectedColor 选中项颜色
     * @param normalColor   普通项颜色
     */
    public static void drawMenu(Graphics g, int reserved, String[] items, int selectedColor, int normalColor)
    {
        for (int i = 0; i < items.length; i++)
        {
            int color = normalColor;
            if (i == selectedIndex)
            {
                color = selectedColor;
                // 选中项处绘制动画指示（动画 ID 77）
                int height   = Stage.gaugeFrame.getRegionHeight(13);
                // One full-width character's width is used as the spacing unit for placing the
                // indicator.
                int midW     = g.getFont().charWidth('你');
                Animation animation = Animation.get(77);
                // drawX：选项中心向左偏移两个汉字宽度；drawY：在行高内居中后再上移一个区域高度
                animation.drawFrame(g, 240 / (items.length + 1) * (i + 1) - midW * 2,
                        315 - (GameCanvas.fontHeight - height) / 2 - height, 3,
                        Config.frameCount % 6, 0);
            }
            // Anchor 33 is HCENTER|BOTTOM, so each item is centered on its slot with its baseline
            // area ending at y=315.
            drawOutlinedText(g, items[i], 240 / (items.length + 1) * (i + 1), 315, 33, 7949, color);
        }
    }

    /**
     * 绘制带描边的文字
     * <p>
     * 先在周围八个方向各偏移 1 像素用描边颜色绘制文字，
     * 再在原始位置用正文颜色绘制文字。
     * </p>
     * 
     * @param g          Graphics 绘图上下文
     * @param text       要绘制的文字
     * @param x          绘制 X 坐标
     * @param y          绘制 Y 坐标
     * @param anchor    锚点（Graphics.TOP | Graphics.LEFT 等）
     * @param outlineColor 描边颜色
     * @param color      正文颜色
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor,
            int outlineColor, int color)
    {
        // 先绘制描边（周围八个方向各偏移 1px）
        g.setColor(outlineColor);
        // The eight offset copies form a one-pixel outline; the body is drawn last so it covers
        // the outline's middle.
        g.drawString(text,  x,     y - 1, anchor);  // 上
        g.drawString(text,  x - 1, y - 1, anchor);  // 左上
        g.drawString(text, x - 1,  y, anchor);      // 左
        g.drawString(text, x - 1,  y + 1, anchor);  // 左下
        g.drawString(text,  x,     y + 1, anchor);  // 下
        g.drawString(text, x + 1, y + 1, anchor);   // 右下
        g.drawString(text, x + 1,  y, anchor);      // 右
        g.drawString(text,  x + 1, y - 1, anchor);  // 右上
        
        // 再绘制正文
        g.setColor(color);
        g.drawString(text,  x, y, anchor);
    }
        
    /**
     * 绘制"按确认继续"的带闪烁效果图标
     * <p>
     * 每 6 帧轮换一次（前 3 帧和后 3 帧交替）使用区域 4 和 5，
     * 实现闪烁的动画效果。水平居中，绘制在 y=310 处。
     * </p>
     * 
     * @param g Graphics 绘图上下文
     */
    public static void drawPrompt(Graphics g) 
    {   
        // frameCount % 6 alternates three ticks of region 4 with three of region 5, producing a
        // blink.
        if (Config.frameCount % 6 < 3)
        {
            // Centering uses the height of region 4 as its width measure, and both branches use
            // region 4's size even when region 5 is drawn.
            int x = (240 - Stage.buttonFrame.getRegionHeight(4)) / 2;
            Stage.buttonFrame.paint(g, x, 310, 4);
        } else {
            int x = (240 - Stage.buttonFrame.getRegionHeight(4)) / 2;
            Stage.buttonFrame.paint(g, x, 310, 5);
        }
    }

    /**
     * 绘制信息展示面板（底部文字卡片）
     * <p>
     * 页面下方约 100 像素高度的区域，包含标题文字和多行说明文本。
     * 先调用 UiPanel 绘制面板背景，然后绘制标题和文字内容。
     * </p>
     * 
     * @param g Graphics 绘图上下文
     */
    public static void drawInfoScreen(Graphics g)
    {
        // characterId 0 means no animation; any other value is looked up through Animation.get.
        if (characterId != 0)
        {
            Animation animation = Animation.get(characterId);
            // 在面板上方绘制动画（x=120, y=220）
            animation.drawFrame(g, 120, 220, frameIndex,
                    Config.frameCount % animation.getActionFrameCount(frameIndex), 0);
        }
        // 绘制信息面板背景（UiPanel.drawBorderedPanel）
        UiPanel.drawBorderedPanel(g, 0, 220, 240, 100, "", 0, true);        
        // 标题文字
        drawOutlinedText(g, title, 24, 249, 36, 0, 16762464);
        
        // 多行文本正文
        g.setColor(16777198);
        int lineHeight = GameCanvas.fontHeight;
        // Body lines come from messageBox.strings as filled by the last drawTextPage call, one line
        // height apart.
        for (int i = 0; i < messageBox.strings.length; i++)
        {
            drawOutlinedText(g, messageBox.strings[i], messageBox.height, messageBox.width + i * lineHeight, 20, 0, 16777198);
        }
    }

    /**
     * 逐字文字分页显示
     * <p>
     * 将 pendingText 逐字添加到待显示的文本数组中，每次调用显示一页。
     * 当文字超出显示宽度时换一页（textOffset 记录上次显示结束到的位置）。
     * 通过 Font.stringWidth 测量以在合适位置断行。
     * </p>
     * 
     * @param g         Graphics 绘图上下文
     * @param reserved  预留参数（未使用）
     * @return true=还有更多文字未显示完毕, false=文字全部显示完毕
     */
    public static boolean drawTextPage(Graphics g, int reserved)
    {           
        // A page holds at most two lines of up to 192 pixels each.
        String[] linesBuf = new String[2]; // 两行缓冲区
        int pos = 0;
        for (int i = 0; i < 2; i++)
            linesBuf[i] = "";
        // 逐字构建每行内容，直到超过 192 像素宽度
        for (int i = 0; i < 2; i++)
        {
            // j runs up to length inclusive so the last line can take the whole remaining text.
            // The line is grown one character at a time until it exceeds 192 pixels.
            for (int j = textOffset; j <= pendingText.length(); j++)
            {
                linesBuf[i] = pendingText.substring(textOffset, j);
                pos = j;
                if (g.getFont().stringWidth(linesBuf[i]) > 192)
                {
                    // textOffset moves to the first character past the limit. That character is
                    // already in linesBuf[i], so it shows at the end of this line and again at the
                    // start of the next.
                    GameUtils.textOffset = j; // 更新偏移量，下一页从此处继续
                    break;
                }
            }
            // Once the end of the text is reached the second line is left empty.
            if (pos == pendingText.length()) break;
        }
        
        // 将多行拼接为完整字符串
        String finalText = "";
        for (int i = 0; i < 2; i++)
            finalText = finalText + linesBuf[i];
        // This is a reference comparison; it only matches when both buffers still hold the ""
        // literal they were set to, which holds here because nothing was appended.
        if (finalText == "")
            return false; // 没有文字可显示
        
        // 调用 MessageBox 绘制多行文字（参数：Graphics, 完整文字, 行数组, 左, 顶, 区域宽度）
        messageBox.show(g, finalText, linesBuf, 24, 251, 192);
        
        // 判断当前页是否已到文本末尾
        if (pos == pendingText.length())
        {
            g.getFont().getHeight();
            return false; // 文字已全部显示完毕
        }
        return true; // 还有更多文字，等待用户继续
    }

    /**
     * 重置逐字文字的显示偏移量
     * <p>
     * 在开始新一段对话/说明文字时调用，使分页显示从头开始。
     * </p>
     */
    public static void resetTextOffset() 
    {
        GameUtils.textOffset = 0;
    }

    /**
     * 根据角色名称返回角色 ID
     * <p>
     * 返回 0 表示未找到匹配的角色。
     * </p>
     * 
     * @param name 角色名称（中文字符串）
     * @return 角色 ID（69=焚天, 67=馨月, 68=蚩尤），0=未知角色
     */
    public static int getCharacterId(String name) 
    {
        // The names must match exactly, including the space between the two characters; any other
        // string, including one without the space, gives 0. A null name throws.
        if (name.compareTo("焚 天") == 0) 
            return 69;
        else if  (name.compareTo("馨 月") == 0) 
            return 67;
        else if  (name.compareTo("蚩 尤") == 0) 
            return 68;
        return 0;
    } 
}
