/*
 * Keeps a sprite as a table of rectangular regions over one or more decoded images, and draws
 * single regions with rotation, flipping and anchoring encoded in the frame id. loadFromStream
 * must run first. It reads the region table and image count from the stream, fetches base PNG
 * bytes from a resource pack chosen by spriteId, and builds each further image by patching that
 * buffer with bytes that follow in the stream. paintFrame then reads the region arrays inherited
 * from Sprite and the images array. release drops both.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 区域拆分精灵 (Region-based Sprite)
 * <p>
 * 精灵图片通过子区域（region）的方式描述，而不是直接在像素级操作。
 * 每个精灵被分为多个矩形区域，每个区域可以独立渲染和变换（旋转/翻转）。
 * </p>
 * <p>
 * 支持多张图片：后续图片由第一张图片的数据按偏移覆盖一段字节后生成。
 * </p>
 */
public final class RegionSprite extends Sprite
{
    /**
     * 精灵头部字节（绘制出错时输出）
     */
	private short headerValue;
    
    /**
     * 图片数组
     */
    private Image images[];
    
    /**
     * 变换映射表（值为 drawRegion 的 transform 参数）
     * 行索引: 旋转方式（0=无, 1=0x3000, 2=0x2000, 3=0x1000）
     * 列索引: 0=无翻转, 1=水平翻转, 2=垂直翻转, 3=水平+垂直翻转
     */
    private static int transformTable[][] =
    {
        {0, 2, 1, 3},
        {5, 4, 7, 6}, 
        {3, 1, 2, 0},
        {6, 7, 4, 5}
    };

    /**
     * 私有构造器
     */
    private RegionSprite()
    {
    }

    /**
     * 在指定位置绘制精灵的某一区域
     * 
     * @param g          图形绘制上下文
     * @param x          绘制位置 X 坐标
     * @param y          绘制位置 Y 坐标
     * @param frameId    低 12 位为区域索引，高位含旋转、翻转和锚点标志
     * @param imageIndex 使用的图片索引
     * @param reserved   保留参数（未使用）
     */
    public final void paintFrame(Graphics g, int x, int y, int frameId, int imageIndex, int reserved)
    {
        try 
        {
            // j is the column of transformTable: bit 31 XOR bit 15 gives a horizontal flip (1),
            // and bit 30 XOR bit 14 adds a vertical flip (2, or 3 with both). For example, bits 15
            // and 14 set give 3, while bits 31 and 15 set cancel to 0.
            int j = 0;
            
            // 根据翻转标志位确定列索引
            if((frameId >> 31 & 1 ^ frameId >> 15 & 1) != 0)
                j = 1;
            if ((frameId >> 30 & 1 ^ frameId >> 14 & 1) != 0)
                j = j <= 0 ? 2 : 3;

            int param = frameId;

            // The low 12 bits index the region, so at most 4096 regions are addressable.
            int rid = frameId & 0xFFF;
            int iW = regionWidth[rid];
            int iH = regionHeight[rid];
            int iT = 0;
            
            // 根据旋转标志获取最终变换
            switch (param & 0x3000)
            {
                default:
                case 0:
                    // The values in transformTable are the transform codes of
                    // javax.microedition.lcdui.game.Sprite as taken by drawRegion, such as 0 none,
                    // 2 mirror, 3 rotate 180 and 5 rotate 90.
                    iT = transformTable[0][j];
                    break;

                case 4096:
                    // Rotation values 4096 and 12288 turn the region a quarter turn, so width and
                    // height swap and the anchor shift below uses the drawn size.
                    iW = regionHeight[rid];
                    iH = regionWidth[rid];
                    iT = transformTable[3][j];
                    break;

                case 8192:
                    iT = transformTable[2][j];
                    break;

                case 12288:
                    iW = regionHeight[rid];
                    iH = regionWidth[rid];
                    iT = transformTable[1][j];
                    break;
            }
            
            // 根据锚点标志位调整绘制位置
            if((param & 0x80000000) != 0)
                x -= iW;
            // Bit 31 moves x left by the drawn width and bit 30 moves y up by the drawn height,
            // anchoring at the right or bottom edge. Bits 31 and 30 also toggle the flips chosen
            // above.
            if((param & 0x40000000) != 0)
                y -= iH;
            
            // A region reaching past the first image is trimmed to its edge, and the trimmed size
            // is written back into the shared arrays, so it persists for later calls. For example,
            // regionX 100 and width 50 on a 120-pixel-wide image become width 20.
            int w = images[0].getWidth();
            int h = images[0].getHeight();
            if (regionX[rid] + regionWidth[rid] > w) regionWidth[rid] = (short)(w - regionX[rid]);
            if (regionY[rid] + regionHeight[rid] > h) regionHeight[rid] = (short)(h - regionY[rid]);
            // The clip is then reset to the full 240x320 screen, undoing any clip left by earlier
            // drawing.
            g.drawRegion(images[imageIndex], regionX[rid], regionY[rid], regionWidth[rid], 
                regionHeight[rid], iT, x, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 240, 320);
        } catch (Exception e) {
            // Any failure, such as an out-of-range region or image index, is printed together with
            // headerValue and swallowed, so the caller never sees it.
            System.out.println(headerValue);
            e.printStackTrace();
        }
    }

    /**
     * 释放精灵占用的资源
     * <p>
     * 将所有区域数据数组和图片数组置空，帮助 GC 回收内存
     * </p>
     */
    public final void release()
    {
        // After this, getRegionWidth, getRegionHeight and paintFrame have no region data left to
        // read.
        regionX = null;
        regionY = null;
        regionWidth = null;
        regionHeight = null;
        for(int i = 0; i < images.length; i++)
            images[i] = null;

        images = null;
    }

    /**
     * 从输入流加载区域拆分精灵
     * <p>
     * 加载流程：
     * <ol>
     *   <li>读取精灵头信息（头部字节、区域数量）</li>
     *   <li>依次读取每个区域的数据（X、Y、宽度、高度）</li>
     *   <li>读取图片信息：图片数量，以及多图时的偏移和长度</li>
     *   <li>从资源包中读取实际的图片数据并创建 Image 对象</li>
     *   <li>从第一张图片推断精灵尺寸</li>
     * </ol>
     * 
     * @param inputstream 输入流，包含精灵的二进制数据
     * @param spriteId 精灵索引（用于从资源包中定位图片数据）
     * @return 加载的精灵实例；若加载失败返回 null
     */
    protected static Sprite loadFromStream(InputStream inputstream, int spriteId)
    {
        RegionSprite regionsprite = new RegionSprite();
        try
        {
            regionsprite.headerValue = ResourceIO.readByte(inputstream);
            regionsprite.regionCount = ResourceIO.readShort(inputstream);
            regionsprite.regionX = new short[regionsprite.regionCount];
            regionsprite.regionY = new short[regionsprite.regionCount];
            regionsprite.regionWidth = new short[regionsprite.regionCount];
            regionsprite.regionHeight = new short[regionsprite.regionCount];
            
            // 读取所有区域的矩形信息
            for (int j = 0;j < regionsprite.regionCount; j++)
            {
                regionsprite.regionX[j] = ResourceIO.readShort(inputstream);
                regionsprite.regionY[j] = ResourceIO.readShort(inputstream);
                regionsprite.regionWidth[j] = ResourceIO.readByte(inputstream);
                // Widths and heights are stored as unsigned bytes: a read of -56 becomes 200,
                // giving a range of 0 to 255.
                if(regionsprite.regionWidth[j] < 0) regionsprite.regionWidth[j] += 256;
                regionsprite.regionHeight[j] = ResourceIO.readByte(inputstream);
                if(regionsprite.regionHeight[j] < 0) regionsprite.regionHeight[j] += 256;
            }
            
            // This count is the number of images. iOff and iLen are present in the stream only
            // when it is above 1.
            regionsprite.frameCount = ResourceIO.readByte(inputstream);
            short iOff = 0;
            short iLen = 0;
            byte chunk[] = null;
            regionsprite.images = new Image[regionsprite.frameCount];
            if(regionsprite.frameCount > 1)
            {
                iOff = ResourceIO.readShort(inputstream);
                iLen = ResourceIO.readShort(inputstream);
            }

            byte pngData[];
            // 根据索引选择资源路径
            if (spriteId < 4) {
                // Ids 0 to 3 and 4 to 9 come from two fixed packs. Any other id uses pack id/10 at
                // entry id%10, so id 37 reads /res/sptpng3.bin entry 7.
                pngData = ResourceIO.readResource("/res/sptpngX0.bin", spriteId);
            } else if (spriteId >= 4 && spriteId < 10) {
                pngData = ResourceIO.readResource("/res/sptpngX1.bin", spriteId - 4);
            } else {
                pngData = ResourceIO.readResource(new StringBuffer().append("/res/sptpng").append(spriteId / 10).append(".bin").toString(), spriteId % 10);
            }
            // 加载每张图片（后续图片覆盖 iOff 处的 iLen 个字节）
            for(int j = 0;j < regionsprite.frameCount; j++)
            {
                if(j > 0)
                {
                    if(chunk == null) chunk = new byte[iLen];
                    // Reads go on until chunk is full; a stream that ends early leaves the rest of
                    // chunk holding the previous image's bytes.
                    int n = 0, got;
                    while(n < iLen && (got = inputstream.read(chunk, n, iLen - n)) > 0) n += got;
                    // The patch is applied to pngData in place, and image j is decoded from it
                    // before the next patch overwrites the same range from iOff to iOff+iLen.
                    System.arraycopy(chunk, 0, pngData, iOff, iLen);
                }
                regionsprite.images[j] = Image.createImage(pngData, 0, pngData.length);
            }
            // On success the stream is closed here; on failure the catch closes it and the method
            // returns null.
            inputstream.close();
            //设定精灵的尺寸为第0个子图片的尺寸
            regionsprite.width = regionsprite.images[0].getWidth();
            regionsprite.height = regionsprite.images[0].getHeight();
        }catch(Exception exception)
        {
            exception.printStackTrace();
            try
            {
                inputstream.close();
            }catch(Exception e)
            {
            }
            return null;
        }
        return regionsprite;
    }

}
