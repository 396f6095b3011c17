package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 精灵基类 (Sprite Base Class)
 * <p>
 * 封装了精灵的区域数据和基本渲染接口，并以静态数组缓存已加载的精灵。
 * 子类：
 *   - RegionSprite   : 区域拆分式精灵
 *   - PackedSprite   : 打包式精灵（标志字节含 0x04 时使用）
 */
public abstract class Sprite
{
       

    protected Sprite()
    {
    }
    
    /**
     * 获取指定子图片区域的宽度（像素）
     * 
     * @param region 区域索引
     * @return 区域宽度
     */
    public final int getRegionWidth(int region)
    {
        return regionWidth[region];
    }

    /**
     * 获取指定子图片区域的高度（像素）
     * 
     * @param region 区域索引
     * @return 区域高度
     */
    public final int getRegionHeight(int region)
    {
        return regionHeight[region];
    }

    /**
     * 在指定位置绘制精灵的某一帧（简化版本）
     * <p>
     * 该方法调用 paintFrame() 并传入默认参数（图片索引 0）
     * </p>
     * 
     * @param g    图形绘制上下文
     * @param x    绘制位置 X 坐标
     * @param y    绘制位置 Y 坐标
     * @param frame 精灵帧索引
     */
    public final void paint(Graphics g, int x, int y, int frame)
    {
        paintFrame(g, x, y, frame, 0, 0);
    }
    
    /**
     * 在指定位置绘制精灵的某一帧（完整版本）
     * 子类重写此方法以提供具体的渲染逻辑
     * 
     * @param g          图形绘制上下文
     * @param x          绘制位置 X 坐标
     * @param y          绘制位置 Y 坐标
     * @param frame      精灵帧索引（含变换标志）
     * @param imageIndex 图片索引
     * @param reserved   保留参数
     */
    public void paintFrame(Graphics g, int x, int y, int frame, int imageIndex, int reserved)
    {}

    // 由子类实现资源释放
    public void release()
    {
    }
    
    /**
     * 返回缓存中索引 30 的精灵（参数未使用）
     * 
     * @return 缓存的精灵
     */    
    public final static Sprite getSprite(int i)
    {
        // The argument is ignored; this always returns cache slot 30, which may be null.
        return sprites[30];
    }  
    public final static void setState(int i, int state)
    {
        // State 1 is sticky: once set, no call here or in resetStates changes it.
        if(states[i] == 1)
            return;
        if(state == 1)
            states[i] = state;
        else
            states[i] = state;
    }
    /**
     * Every state except 1 is lowered: 3 becomes 2, and anything else becomes 0, which marks the
     * sprite for releaseUnused.
     */
    public final static void resetStates()
    {
        for(int i = 0; i < states.length; i++)
            if(states[i] != 1)
            {
                if(states[i] == 3)
                    states[i] = 2;
                else
                    states[i] = 0;
            }
    
    }

    /**
     * Only sprites in state 0 are released; states 1, 2 and 3 keep their sprites cached.
     */
    public final static void releaseUnused()
    {
        for(int i = 0; i < states.length; i++)
            if(states[i] == 0 && sprites[i] != null)
            {
                sprites[i].release();
                sprites[i] = null;
            }
    }

    /**
     * Throws NullPointerException if slot i is not loaded.
     */
    public final static void releaseSprite(int i)
    {
        sprites[i].release();
        sprites[i] = null;
    } 
        
      /**
     * 加载并缓存指定索引的精灵
     * <p>
     * 如果该精灵已被加载（在缓存数组中），则直接返回缓存的精灵。
     * 否则从资源包中加载精灵数据，并根据精灵标志位选择相应的加载方式。
     * </p>
     * 
     * @param i     精灵索引
     * @param state 初始精灵状态
     * @return 加载完成的精灵实例；加载失败返回 null
     */
    public static Sprite loadSprite(int i, int state)
    {
        // A cached sprite returns at once with its state updated (unless the state is sticky 1).
        if(sprites[i] != null)
        {
            setState(i, state);
            return sprites[i];
        }
        try
        {
            InputStream inputstream = null;
            // A few indexes live in separate packs: 24-25 in spt0, and 57, 58, 59, 66, 72 in spt1
            // at entries 0-4. All others use their own index in spt.bin.
            if (i == 24 || i == 25) inputstream = ResourceIO.openStream("/res/spt0.bin", i - 24); 
            else if (i == 57 || i == 58 || i == 59 || i == 66 || i == 72) {
                if (i < 66) inputstream = ResourceIO.openStream("/res/spt1.bin", i - 57);
                else if (i == 66) inputstream = ResourceIO.openStream("/res/spt1.bin", 3);
                else inputstream = ResourceIO.openStream("/res/spt1.bin", 4);
            } else inputstream = ResourceIO.openStream("/res/spt.bin", i);
            
            // Bit 0x04 of the leading flag byte selects the packed format.
            if((ResourceIO.readByte(inputstream) & 4) != 0)
            {
                sprites[i] = PackedSprite.load(inputstream, i);
                sprites[i].isRaw = false;
            } else
            
            {
                sprites[i] = RegionSprite.loadFromStream(inputstream, i);
                // If the region loader returned null this throws, so the method returns null and
                // states[i] is not set.
                sprites[i].isRaw = true;
            } 
            states[i] = state;
        }catch(Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
        return sprites[i];
    }
    
 // 子图片相关信息
	// 图片区域的数量
	protected short regionCount;

	// 子图片区域常用显示描述信息
	protected short regionX[];    // 横坐标
	protected short regionY[];    // 纵坐标
	protected short regionWidth[];     // 子图片宽度
	protected short regionHeight[];    // 子图片高度
	
	
	// 图片数量与第一张图片的尺寸
	protected int frameCount;
	protected int width;
	protected int height;
	
	/**
	 * The cache has 80 slots, so sprite indexes must be 0 to 79.
	 */
	private static Sprite sprites[] = new Sprite[80];
    private static int states[] = new int[80];
    // 是否为 RegionSprite 格式
    public boolean isRaw;
}
