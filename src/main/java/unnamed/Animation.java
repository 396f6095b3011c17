/*
 * Reads animation records by id from one resource into a fixed 80-slot cache, each slot with a
 * state, and draws a frame of an action by painting its sprite pieces at their offsets through the
 * owning sprite. load parses a record, stores it and then loads its sprite through
 * Sprite.loadSprite. updateStates ages the slot states and releaseAll then frees the slots at
 * state 0; each of the two also forwards its step to Sprite.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Animation data loaded from ani.bin. Actions list frame indices, and each frame lists sprite
 * pieces with offsets. Up to 80 instances are cached statically by id, each with a state.
 */
public final class Animation
{

    private Animation()
    {
    }

    public final short getActionCount()
    {
        return actionCount;
    }

    public final short getActionFrameCount(int action)
    {
        return actionFrameCounts[action];
    }

    public final void drawFrame(Graphics g, int ax, int ay, int flags, int frameIndex, int paint)
    {
        // The top two flag bits are flip flags and are passed on to each piece. The low 16 bits
        // pick the action.
        int flipX = flags & 0x80000000;
        int flipY = flags & 0x40000000;
        // Bits 16 to 29 are ignored, so flags 0x80000003 draws action 3 flipped horizontally.
        int action = flags & 0xffff;
        short element = actionFrames[action][frameIndex];
        short count = framePieceCounts[element];
        try
        {
            for(int j = 0; j < count; j++)
            {
                // Only the low 24 bits of the piece id are kept, so sign extension of the short
                // cannot disturb the flip bits ORed in below.
                int frame = framePieceIds[element][j] & 0xffffff;
                int dx = pieceOffsetsX[element][j];
                // Flipping mirrors an offset around the anchor: a piece 5 pixels right of it is
                // drawn 5 pixels left.
                if(flipX != 0)
                    dx = -dx;
                int dy = pieceOffsetsY[element][j];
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
            // Any failure, such as an index past a table's end, is printed with the sprite id and
            // action rather than thrown.
            System.out.println((new StringBuffer()).append("error SptId: ").append(sptId).append("error Action:").append(action).toString());
            e.printStackTrace();
        }
    }

    /**
     * State 1 is never changed. State 3 drops to 2 and any other state drops to 0, so a slot at 3
     * spends one call at 2 before it reaches 0, where releaseAll frees it.
     */
    public static void updateStates()
    {
        for(int i = 0; i < states.length; i++)
            if(states[i] != 1)
                if(states[i] == 3)
                    states[i] = 2;
                else
                    states[i] = 0;

        Sprite.resetStates();
    }

    /**
     * Frees only loaded slots at state 0; slots at states 1, 2 and 3 keep their records.
     */
    public static void releaseAll()
    {
        for(int i = 0; i < states.length; i++)
            if(states[i] == 0 && anis[i] != null)
            {
                anis[i].clear();
                anis[i] = null;
            }

        Sprite.releaseUnused();
    }

    /**
     * Throws if no animation is loaded at id.
     */
    public static void release(int id)
    {
        // The slot's state is left as it was; a later successful load of this id overwrites it.
        anis[id].clear();
        anis[id] = null;
    }

    /**
     * Only type selects the slot and id has no effect; a slot counts as active only at state 1.
     */
    public static boolean isActive(int type, int id)
    {
        if(states[type] == 1)
            return true;
        else
            return false;
    }

    private void clear()
    {
        bodyLefts = null;
        bodyRights = null;
        bodyTops = null;
        bodyBottoms = null;
        attackLefts = null;
        attackRights = null;
        attackTops = null;
        attackBottoms = null;
        for(int i = 0; i < actionFrames.length; i++)
            actionFrames[i] = null;

        actionFrames = null;
        for(int i = 0; i < framePieceIds.length; i++)
        {
            framePieceIds[i] = null;
            pieceOffsetsX[i] = null;
            pieceOffsetsY[i] = null;
        }

        framePieceIds = null;
        pieceOffsetsX = null;
        pieceOffsetsY = null;
        framePieceCounts = null;
        actionFrameCounts = null;
        owner = null;
    }

    public static Animation get(int id)
    {
        return anis[id];
    }

    /**
     * Unloaded ids are ignored. A slot at state 1 keeps that state, yet the requested state still
     * goes to Sprite for the record's sprite id.
     */
    public static void setState(int type, int state)
    {
        if(anis[type] == null)
            return;
        if(states[type] != 1)
            states[type] = state;
        Sprite.setState(anis[type].sptId, state);
    }

    /**
     * A cached record only has status applied and is returned as it is; otherwise the record is
     * parsed, and null is returned if reading fails.
     */
    public static Animation load(int id, int status)
    {
        if(anis[id] != null)
        {
            setState(id, status);
            return anis[id];
        }
        Animation ani = new Animation();
        try
        {
            InputStream dis;
            // The first byte of the record is read and skipped.
            ResourceIO.readByte(dis = ResourceIO.openStream("/res/ani.bin", id));
            ani.sptId = ResourceIO.readByte(dis);
            ani.frameCount = ResourceIO.readShort(dis);
            ani.framePieceCounts = new short[ani.frameCount];
            ani.framePieceIds = new short[ani.frameCount][];
            ani.pieceOffsetsX = new byte[ani.frameCount][];
            ani.pieceOffsetsY = new byte[ani.frameCount][];
            for(int i = 0; i < ani.frameCount; i++)
            {
                // Each frame has a 2-byte piece count, then for each piece a 2-byte id and signed
                // 1-byte x and y offsets, so offsets run from -128 to 127.
                ani.framePieceCounts[i] = ResourceIO.readShort(dis);
                ani.framePieceIds[i] = new short[ani.framePieceCounts[i]];
                ani.pieceOffsetsX[i] = new byte[ani.framePieceCounts[i]];
                ani.pieceOffsetsY[i] = new byte[ani.framePieceCounts[i]];
                for(int j = 0; j < ani.framePieceCounts[i]; j++)
                {
                    ani.framePieceIds[i][j] = ResourceIO.readShort(dis);
                    ani.pieceOffsetsX[i][j] = ResourceIO.readByte(dis);
                    ani.pieceOffsetsY[i][j] = ResourceIO.readByte(dis);
                }

            }

            ani.actionCount = ResourceIO.readShort(dis);
            ani.bodyLefts = new byte[ani.actionCount];
            ani.bodyRights = new byte[ani.actionCount];
            ani.bodyTops = new byte[ani.actionCount];
            ani.bodyBottoms = new byte[ani.actionCount];
            ani.attackLefts = new byte[ani.actionCount];
            ani.attackRights = new byte[ani.actionCount];
            ani.attackTops = new byte[ani.actionCount];
            ani.attackBottoms = new byte[ani.actionCount];
            ani.actionFrameCounts = new short[ani.actionCount];
            ani.actionFrames = new short[ani.actionCount][];
            for(int i = 0; i < ani.actionCount; i++)
            {
                ani.bodyLefts[i] = ResourceIO.readByte(dis);
                ani.bodyRights[i] = ResourceIO.readByte(dis);
                ani.bodyTops[i] = ResourceIO.readByte(dis);
                ani.bodyBottoms[i] = ResourceIO.readByte(dis);
                // A flag byte says whether an attack box follows; when it is zero or below, the
                // four attack values are 0.
                if(ResourceIO.readByte(dis) > 0)
                {
                    ani.attackLefts[i] = ResourceIO.readByte(dis);
                    ani.attackRights[i] = ResourceIO.readByte(dis);
                    ani.attackTops[i] = ResourceIO.readByte(dis);
                    ani.attackBottoms[i] = ResourceIO.readByte(dis);
                } else
                {
                    ani.attackLefts[i] = 0;
                    ani.attackRights[i] = 0;
                    ani.attackTops[i] = 0;
                    ani.attackBottoms[i] = 0;
                }
                ani.actionFrameCounts[i] = ResourceIO.readShort(dis);
                ani.actionFrames[i] = new short[ani.actionFrameCounts[i]];
                for(int j = 0; j < ani.actionFrameCounts[i]; j++)
                {
                    // Frame indices are single bytes read as signed, so 256 is added to negatives:
                    // -1 becomes 255, giving indices 0 to 255.
                    ani.actionFrames[i][j] = ResourceIO.readByte(dis);
                    if(ani.actionFrames[i][j] < 0)
                        ani.actionFrames[i][j] += 256;
                }

            }

            ani.boundMinX = ResourceIO.readShort(dis);
            ani.boundMaxX = ResourceIO.readShort(dis);
            ani.boundMinY = ResourceIO.readShort(dis);
            ani.boundMaxY = ResourceIO.readShort(dis);
            anis[id] = ani;
            dis.close();
            ani.owner = Sprite.loadSprite(ani.sptId, status);
            states[id] = status;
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
    private short framePieceCounts[];
    private short framePieceIds[][];
    private byte pieceOffsetsX[][];
    private byte pieceOffsetsY[][];
    private short actionCount;
    private short actionFrameCounts[];
    private short actionFrames[][];
    public byte bodyLefts[];
    public byte bodyRights[];
    public byte bodyTops[];
    public byte bodyBottoms[];
    public byte attackLefts[];
    public byte attackRights[];
    public byte attackTops[];
    public byte attackBottoms[];
    public short boundMinX;
    public short boundMaxX;
    public short boundMinY;
    public short boundMaxY;
    private Sprite owner;
    /**
     * Per-slot state, indexed like anis; updateStates never ages state 1, and releaseAll frees
     * only slots at state 0.
     */
    private static int states[] = new int[80];
    /**
     * Ids must lie in 0 to 79.
     */
    private static Animation anis[] = new Animation[80];

}
