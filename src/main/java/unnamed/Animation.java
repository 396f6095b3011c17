package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Animation data loaded from ani.bin. Frames list action indices, and each action lists sprite
 * pieces with offsets. Up to 80 instances are cached statically by sprite id, each with a state.
 */
public final class Animation
{

    private Animation()
    {
    }

    public final short getFrameCount()
    {
        return frameTotal;
    }

    public final short getFrameSprite(int i)
    {
        return frameSpriteCounts[i];
    }

    public final void drawFrame(Graphics g, int ax, int ay, int flags, int spriteIdx, int paint)
    {
        // The top two flag bits are flip flags and are passed on to each piece. The low 16 bits
        // pick the frame.
        int flipX = flags & 0x80000000;
        int flipY = flags & 0x40000000;
        int animation = flags & 0xffff;
        short element = frameSprites[animation][spriteIdx];
        short count = frameActionCounts[element];
        try
        {
            for(int j = 0; j < count; j++)
            {
                // Only the low 24 bits of a stored piece id are used, leaving the high bits free
                // for the flip flags.
                int frame = actionSpriteIds[element][j] & 0xffffff;
                int dx = actionOffsetsX[element][j];
                // A flip mirrors the piece offsets around the anchor point.
                if(flipX != 0)
                    dx = -dx;
                int dy = actionOffsetsY[element][j];
                if(flipY != 0)
                    dy = -dy;
                if(owner.isRaw)
                    ((RegionSprite)owner).paintFrame(g, ax + dx, ay + dy, frame | flipX | flipY, paint, 0);
                else
                    ((PackedSprite)owner).paintFrame(g, ax + dx, ay + dy, frame | flipX | flipY, paint, 0);
            }

        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("error SptId: ").append(sptId).append("error Action:").append(animation).toString());
            e.printStackTrace();
        }
    }

    /**
     * Per-frame state update: state 1 stays, 3 becomes 2, and everything else drops to 0.
     */
    public static void updateStates()
    {
        for(int i = 0; i < frameStates.length; i++)
            if(frameStates[i] != 1)
                if(frameStates[i] == 3)
                    frameStates[i] = 2;
                else
                    frameStates[i] = 0;

        Sprite.resetStates();
    }

    /**
     * Frees animations whose state dropped to 0, then asks Sprite to free its unused ones.
     */
    public static void releaseAll()
    {
        for(int i = 0; i < frameStates.length; i++)
            if(frameStates[i] == 0 && anis[i] != null)
            {
                anis[i].clear();
                anis[i] = null;
            }

        Sprite.releaseUnused();
    }

    /**
     * Throws if no animation is loaded at mid.
     */
    public static void release(int mid)
    {
        anis[mid].clear();
        anis[mid] = null;
    }

    /**
     * Only type is checked; id is ignored.
     */
    public static boolean isActive(int type, int id)
    {
        if(frameStates[type] == 1)
            return true;
        else
            return false;
    }

    private void clear()
    {
        frameDurations = null;
        frameFlags = null;
        frameXs = null;
        frameYs = null;
        frameHues = null;
        frameSats = null;
        frameLums = null;
        frameAlphas = null;
        for(int i = 0; i < frameSprites.length; i++)
            frameSprites[i] = null;

        frameSprites = null;
        for(int i = 0; i < actionSpriteIds.length; i++)
        {
            actionSpriteIds[i] = null;
            actionOffsetsX[i] = null;
            actionOffsetsY[i] = null;
        }

        actionSpriteIds = null;
        actionOffsetsX = null;
        actionOffsetsY = null;
        frameActionCounts = null;
        frameSpriteCounts = null;
        owner = null;
    }

    public static Animation get(int mid)
    {
        return anis[mid];
    }

    public static void setState(int type, int id)
    {
        if(anis[type] == null)
            return;
        // State 1 is never overwritten here, but the sprite still receives the new state.
        if(frameStates[type] != 1)
            frameStates[type] = id;
        Sprite.setState(anis[type].sptId, id);
    }

    /**
     * Returns the cached instance and updates its state if one is loaded. Otherwise reads the
     * resource; the first byte is skipped. Returns null on any read error.
     */
    public static Animation load(int sptId, int status)
    {
        if(anis[sptId] != null)
        {
            setState(sptId, status);
            return anis[sptId];
        }
        Animation ani = new Animation();
        try
        {
            InputStream dis;
            ResourceIO.readByte(dis = ResourceIO.openStream("/res/ani.bin", sptId));
            ani.sptId = ResourceIO.readByte(dis);
            ani.frameCount = ResourceIO.readShort(dis);
            ani.frameActionCounts = new short[ani.frameCount];
            ani.actionSpriteIds = new short[ani.frameCount][];
            ani.actionOffsetsX = new byte[ani.frameCount][];
            ani.actionOffsetsY = new byte[ani.frameCount][];
            for(int i = 0; i < ani.frameCount; i++)
            {
                ani.frameActionCounts[i] = ResourceIO.readShort(dis);
                ani.actionSpriteIds[i] = new short[ani.frameActionCounts[i]];
                ani.actionOffsetsX[i] = new byte[ani.frameActionCounts[i]];
                ani.actionOffsetsY[i] = new byte[ani.frameActionCounts[i]];
                for(int j = 0; j < ani.frameActionCounts[i]; j++)
                {
                    ani.actionSpriteIds[i][j] = ResourceIO.readShort(dis);
                    ani.actionOffsetsX[i][j] = ResourceIO.readByte(dis);
                    ani.actionOffsetsY[i][j] = ResourceIO.readByte(dis);
                }

            }

            ani.frameTotal = ResourceIO.readShort(dis);
            ani.frameDurations = new byte[ani.frameTotal];
            ani.frameFlags = new byte[ani.frameTotal];
            ani.frameXs = new byte[ani.frameTotal];
            ani.frameYs = new byte[ani.frameTotal];
            ani.frameHues = new byte[ani.frameTotal];
            ani.frameSats = new byte[ani.frameTotal];
            ani.frameLums = new byte[ani.frameTotal];
            ani.frameAlphas = new byte[ani.frameTotal];
            ani.frameSpriteCounts = new short[ani.frameTotal];
            ani.frameSprites = new short[ani.frameTotal][];
            for(int i = 0; i < ani.frameTotal; i++)
            {
                ani.frameDurations[i] = ResourceIO.readByte(dis);
                ani.frameFlags[i] = ResourceIO.readByte(dis);
                ani.frameXs[i] = ResourceIO.readByte(dis);
                ani.frameYs[i] = ResourceIO.readByte(dis);
                if(ResourceIO.readByte(dis) > 0)
                {
                    ani.frameHues[i] = ResourceIO.readByte(dis);
                    ani.frameSats[i] = ResourceIO.readByte(dis);
                    ani.frameLums[i] = ResourceIO.readByte(dis);
                    ani.frameAlphas[i] = ResourceIO.readByte(dis);
                } else
                {
                    ani.frameHues[i] = 0;
                    ani.frameSats[i] = 0;
                    ani.frameLums[i] = 0;
                    ani.frameAlphas[i] = 0;
                }
                ani.frameSpriteCounts[i] = ResourceIO.readShort(dis);
                ani.frameSprites[i] = new short[ani.frameSpriteCounts[i]];
                for(int j = 0; j < ani.frameSpriteCounts[i]; j++)
                {
                    // Frame entries are stored as unsigned bytes, from 0 to 255.
                    ani.frameSprites[i][j] = ResourceIO.readByte(dis);
                    if(ani.frameSprites[i][j] < 0)
                        ani.frameSprites[i][j] += 256;
                }

            }

            ani.boundLeft = ResourceIO.readShort(dis);
            ani.boundTop = ResourceIO.readShort(dis);
            ani.boundRight = ResourceIO.readShort(dis);
            ani.boundBottom = ResourceIO.readShort(dis);
            // The animation is cached before its sprite loads, so a failure in loadSprite leaves a
            // cached instance with no owner.
            anis[sptId] = ani;
            dis.close();
            ani.owner = Sprite.loadSprite(ani.sptId, status);
            frameStates[sptId] = status;
            return ani;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private short sptId;
    private short frameCount;
    private short frameActionCounts[];
    private short actionSpriteIds[][];
    private byte actionOffsetsX[][];
    private byte actionOffsetsY[][];
    private short frameTotal;
    private short frameSpriteCounts[];
    private short frameSprites[][];
    public byte frameDurations[];
    public byte frameFlags[];
    public byte frameXs[];
    public byte frameYs[];
    public byte frameHues[];
    public byte frameSats[];
    public byte frameLums[];
    public byte frameAlphas[];
    public short boundLeft;
    public short boundTop;
    public short boundRight;
    public short boundBottom;
    private Sprite owner;
    private static int frameStates[] = new int[80];
    private static Animation anis[] = new Animation[80];

}
