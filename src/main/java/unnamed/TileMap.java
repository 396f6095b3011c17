/*
 * Loads a tile map with an optional repeating background layer, a main layer and a collision grid,
 * and answers tile-type and range queries against the grid. It paints through one off-screen
 * buffer that wraps in both directions. loadMap fills the layers and grid, creates the buffer once
 * and resets the cache, so the next paint redraws the whole buffer. Later paints draw only the
 * cell columns and rows that scrolled in, then copy the visible area in up to four pieces. The
 * buffer and tile sheets are static and shared by all instances.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{

    public TileMap(int width, int height)
    {
        viewportWidth = 240;
        viewportHeight = 298;
    }
    
    /**
     * mapType 2 reads the background from mapb.bin at minimapId and then, falling through into
     * case 1 with no break, the main layer from mapf.bin at levelId. mapType 1 reads only the main
     * layer from mapb.bin at levelId, and other types read nothing. A section is parsed only when
     * its first byte is 0, and errors are printed rather than thrown.
     */
    public final void loadMap(int levelId, int minimapId, int mapType)
    {
        try
        {
            mapFormat = mapType;
            switch(mapFormat)
            {
            case 2:
                InputStream mapFile;
                if(ResourceIO.readByte(mapFile = ResourceIO.openStream("/res/mapb.bin", minimapId)) == 0)
                {
                    byte tilePngId = ResourceIO.readByte(mapFile);
                    minimapCols = ResourceIO.readShort(mapFile);
                    minimapRows = ResourceIO.readShort(mapFile);
                    minimapCellWidth = ResourceIO.readByte(mapFile);
                    minimapCellHeight = ResourceIO.readByte(mapFile);
                    tilesMinimap = new byte[minimapCols * minimapRows];
                    int count = minimapCols * minimapRows;
                    new java.io.DataInputStream(mapFile).readFully(tilesMinimap);
                    if(ResourceIO.readByte(mapFile) != 0)
                    {
                        // Flip attributes pack two bits per cell, rounded up to whole bytes: 30
                        // cells need 30 / 4 = 7 bytes plus 1 for the last 2 cells.
                        attrsMinimap = new byte[(minimapCols * minimapRows) / 4 + ((minimapCols * minimapRows) % 4 <= 0 ? 0 : 1)];
                        new java.io.DataInputStream(mapFile).readFully(attrsMinimap);
                    }
                    if(ResourceIO.readByte(mapFile) != 0)
                    {
                        count = minimapCols * minimapRows;
                        // Each cell has a count byte and then that many bytes; cells with a count
                        // of zero or below stay null. The main layer writes the same field and
                        // replaces this when it has its own block.
                        objects = new byte[count][];
                        for(int i = 0; i < count; i++)
                        {
                            byte count2;
                            if((count2 = ResourceIO.readByte(mapFile)) > 0)
                            {
                                objects[i] = new byte[count2];
                                new java.io.DataInputStream(mapFile).readFully(objects[i]);
                            }
                        }

                    }
                    // Sheets 0, 2 and 4 come from the static cache once loaded and are stored back
                    // below; other ids are read from tilepngb.bin each time.
                    if(tilePngId == 0 && minimapTile0 != null)
                        minimapTile = minimapTile0;
                    else if(tilePngId == 2 && minimapTile2 != null)
                        minimapTile = minimapTile2;
                    else if(tilePngId == 4 && minimapTile4 != null)
                        minimapTile = minimapTile4;
                    else
                        minimapTile = ResourceIO.loadImage("/res/tilepngb.bin", tilePngId);
                    if(tilePngId == 0)
                        minimapTile0 = minimapTile;
                    else if(tilePngId == 2)
                        minimapTile2 = minimapTile;
                    else if(tilePngId == 4)
                        minimapTile4 = minimapTile;
                    // Sheet tiles per row, used to turn an id into a sheet position: a 128-pixel
                    // sheet of 16-pixel cells gives 8, and id 19 then maps to (48, 32).
                    minimapTileCols = minimapTile.getWidth() / minimapCellWidth;
                }
                mapFile.close();

            case 1:
                if(mapFormat == 2)
                    mapFile = ResourceIO.openStream("/res/mapf.bin", levelId);
                else
                    mapFile = ResourceIO.openStream("/res/mapb.bin", levelId);
                if(ResourceIO.readByte(mapFile) == 0)
                {
                    byte tilePngId = ResourceIO.readByte(mapFile);
                    tileCols = ResourceIO.readShort(mapFile);
                    tileRows = ResourceIO.readShort(mapFile);
                    tileCellWidth = ResourceIO.readByte(mapFile);
                    tileCellHeight = ResourceIO.readByte(mapFile);
                    tileData = new byte[tileCols * tileRows];
                    int count = tileCols * tileRows;
                    for(int i = 0; i < count; i++)
                        tileData[i] = ResourceIO.readByte(mapFile);

                    if(ResourceIO.readByte(mapFile) != 0)
                    {
                        attrs = new byte[(tileCols * tileRows) / 4 + ((tileCols * tileRows) % 4 <= 0 ? 0 : 1)];
                        new java.io.DataInputStream(mapFile).readFully(attrs);
                    }
                    if(ResourceIO.readByte(mapFile) != 0)
                    {
                        count = tileCols * tileRows;
                        objects = new byte[count][];
                        for(int i = 0; i < count; i++)
                        {
                            byte count2;
                            if((count2 = ResourceIO.readByte(mapFile)) > 0)
                            {
                                objects[i] = new byte[count2];
                                new java.io.DataInputStream(mapFile).readFully(objects[i]);
                            }
                        }

                    }
                    // Format 2 always reads its main sheet from tilepngf.bin; format 1 reuses
                    // sheets 1 and 3 from the static cache and fills the cache on first use.
                    if(mapFormat == 2)
                    {
                        Image oldImage = ResourceIO.loadImage("/res/tilepngf.bin", tilePngId);
                        tile = oldImage;
                        Image maskedImage = Image.createImage(oldImage.getWidth(), oldImage.getHeight());
                        maskedImage.getGraphics().drawImage(oldImage, 0, 0, 20);
                    } else
                    {
                        if(tile1 != null && tilePngId == 1)
                            tile = tile1;
                        else if(tile3 != null && tilePngId == 3)
                            tile = tile3;
                        else
                            tile = ResourceIO.loadImage("/res/tilepngb.bin", tilePngId);
                        if(tile1 == null && tilePngId == 1)
                            tile1 = tile;
                        if(tile3 == null && tilePngId == 3)
                            tile3 = tile;
                    }
                    sheetWidth = tile.getWidth();
                    tile.getHeight();
                    tileImageCols = sheetWidth / tileCellWidth;
                    gridWidth = ResourceIO.readByte(mapFile);
                    gridHeight = ResourceIO.readByte(mapFile);
                    // The collision grid spans the main layer's pixels in gridWidth by gridHeight
                    // cells, rounded down: 40 tiles of 16 pixels with gridWidth 8 give 80 grid
                    // columns.
                    int cols = (tileCellWidth * tileCols) / gridWidth;
                    int rows = (tileCellHeight * tileRows) / gridHeight;
                    gridData = new byte[rows][];
                    for(int i = 0; i < rows; i++)
                    {
                        // Each row starts with a mode byte. Every stored row begins with a marker:
                        // 0 means the whole row is type 0 and nothing else is kept, and 1 means
                        // one type per grid column follows from element 1.
                        switch(ResourceIO.readByte(mapFile))
                        {
                        case 0:
                            gridData[i] = new byte[1];
                            gridData[i][0] = 0;
                            break;

                        case 1:
                            gridData[i] = new byte[cols + 1];
                            new java.io.DataInputStream(mapFile).readFully(gridData[i], 1, cols);
                            gridData[i][0] = 1;
                            break;

                        default:
                            // run-length encoded row: pairs of value and repeat count
                            int runCount;
                            // The run count is unsigned, 0 to 255, but each repeat count is
                            // signed, so one run fills at most 127 cells and a count of zero or
                            // below adds none.
                            if((runCount = ResourceIO.readByte(mapFile)) < 0)
                                runCount += 256;
                            gridData[i] = new byte[cols + 1];
                            int j = 1;
                            for(int k = 0; k < runCount; k++)
                            {
                                byte color = ResourceIO.readByte(mapFile);
                                for(byte count2 = ResourceIO.readByte(mapFile); count2 > 0; count2--)
                                    gridData[i][j++] = color;

                            }

                            gridData[i][0] = 1;
                            break;
                        }
                    }
                }
                mapFile.close();
                break;

            case 0:
            default:
                break;
            }
            int viewW = viewportWidth;
            int viewH = viewportHeight;
            if(tileView == null)
            {
                // Each side is rounded down to whole cells and then given two extra cells, or one
                // extra cell when it is already whole, so the buffer always holds whole cells.
                // With 16-pixel cells, 240 gives 256 and 298 gives 288 + 32 = 320. Because the
                // buffer is static, it keeps the first map's cell size.
                int width = viewW % tileCellWidth != 0 ? (viewW - (viewW % tileCellWidth)) + (2 * tileCellWidth) : viewW + tileCellWidth;
                int height = viewH % tileCellHeight != 0 ? (viewH - (viewH % tileCellHeight)) + (2 * tileCellHeight) : viewportHeight + tileCellHeight;
                tileView = Image.createImage(width, height);
                tileViewGraphics = tileView.getGraphics();
            }
            // Every load redraws the whole buffer, which still holds the previous map.
            resetCache();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * A startX below -1 is moved to 0 and the width is kept, so -10 to 100 becomes 0 to 110; -1
     * itself is kept, and isBlocked reads it as no range.
     */
    public final void setRange(int startX, int endX, int startY, int endY)
    {
        if(startX < -1)
        {
            rangeStartX = 0;
            rangeEndX = endX - startX;
        } else
        {
            rangeStartX = startX;
            rangeEndX = endX;
        }
        rangeStartY = startY;
        rangeEndY = endY;
    }

    /**
     * True when the point lies outside the active range. Nothing is blocked without a valid X
     * range, or when the range ends past the map width. strict widens each side by 20 pixels, and
     * Y is tested only when both Y bounds are set; for an X range of 100 to 200, x 90 is blocked
     * only when strict is false.
     */
    public final boolean isBlocked(int x, int y, boolean strict)
    {
        if(rangeStartX < 0 || rangeEndX < 0 || rangeEndX > getWidthPx())
            return false;
        if(strict)
        {
            if(rangeStartY >= 0 && rangeEndY >= 0)
                return x < rangeStartX - 20 || x > rangeEndX + 20 || y < rangeStartY - 20 || y > rangeEndY + 20;
            else
                return x < rangeStartX - 20 || x > rangeEndX + 20;
        }
        if(rangeStartY >= 0 && rangeEndY >= 0)
            return x < rangeStartX || x > rangeEndX || y < rangeStartY || y > rangeEndY;
        else
            return x < rangeStartX || x > rangeEndX;
    }

    public final boolean hasTileType(int x, int y, int targetType)
    {
        // Both coordinates are shifted right by 10 bits first, so x 5120 is looked up as 5;
        // isPassable passes its coordinates unchanged.
        if(getTileType(x >> 10, y >> 10) == targetType)
            return true;
        else
            return false;
    }

    public final boolean isPassable(int x, int y)
    {
        int type;
        // Types 1, 4 and 10 are passable, and 10 is also what getTileType returns off the map or
        // outside the range.
        if((type = getTileType(x, y)) == 1 || type == 10 || type == 4)
            return true;
        else
            return false;
    }

    public final int getTileType(int tx, int ty)
    {
        // Coordinates are map pixels. Rows past the grid and marker-0 rows give 0; other rows skip
        // the marker, so with gridWidth 8, tx 20 reads element 3.
        if(tx < 0 || ty < 0 || tx >= getWidthPx() || ty >= getHeightPx() || isBlocked(tx, ty, false))
            return 10;
        int col = tx / gridWidth;
        int row;
        if((row = ty / gridHeight) >= gridData.length)
            return 0;
        if(gridData[row][0] == 0)
            return 0;
        else
            return gridData[row][col + 1];
    }

    public final int getWidthPx()
    {
        return tileCellWidth * tileCols;
    }

    public final int getHeightPx()
    {
        return (tileCellHeight * tileRows) - (0 * tileCellHeight);
    }

    public final void setViewport(int x, int y)
    {
        viewportX = x;
        viewportY = y;
        viewportMoves++;
    }

    /**
     * A negative lastX forces the next paint to redraw the whole buffer.
     */
    public final void resetCache()
    {
        lastX = -1;
        lastY = -1;
        viewportMoves = 0;
    }

    /**
     * Walks map pixels from the start cell to the end cell inclusive, one cell per step. The
     * buffer position is the map position modulo the buffer size and wraps to 0 at the edge, which
     * lines up because the buffer holds whole cells. The background tile is drawn first and the
     * main tile over it.
     */
    private void drawTiles(Graphics g, int startX, int startY, int endX, int endY, int bufferWidth, int bufferHeight)
    {
        int screenStartY = startY % bufferHeight;
        for(int row = startY; row <= endY; row += tileCellHeight)
        {
            int screenStartX = startX % bufferWidth;
            for(int col = startX; col <= endX; col += tileCellWidth)
            {
                if(tilesMinimap != null)
                {
                    try
                    {
                        // The background repeats across the map because positions are taken modulo
                        // its own pixel size.
                        int mx = col % (minimapCellWidth * minimapCols);
                        int my = row % (minimapCellHeight * minimapRows);
                        int minimapTileIdx = (my / minimapCellHeight) * minimapCols + (mx / minimapCellWidth);
                        int mtid = 0;
                        if(tilesMinimap[minimapTileIdx] < 0)
                            mtid = tilesMinimap[minimapTileIdx] + 256;
                        else
                            mtid = tilesMinimap[minimapTileIdx];
                        // flip flags: two bits per cell, four cells per byte
                        int mAttrIdx = (row / minimapCellHeight) * minimapCols + (col / minimapCellWidth);
                        // The attribute bits are shifted so that each cell's pair of bits ends up
                        // at 0x8000 and 0x4000, which drawTileRegion reads. Indexing modulo the
                        // array length keeps the lookup inside the array. A layer with no
                        // attribute block has no flips.
                        int mAttr = attrsMinimap == null ? 0 : attrsMinimap[(mAttrIdx / 4) % attrsMinimap.length] << (((mAttrIdx % 4) << 1) + 8);
                        if(mtid != -1)
                            drawTileRegion(g, minimapTile, (mtid % minimapTileCols) * minimapCellWidth, (mtid / minimapTileCols) * minimapCellHeight, minimapCellWidth, minimapCellHeight, screenStartX, screenStartY, mAttr);
                    }
                    catch(Exception e1)
                    {
                        e1.printStackTrace();
                    }
                } else
                {
                    GameUtils.fillArea(g, screenStartX, screenStartY, 16, 16, 0);
                }
                int posX = col % (tileCellWidth * tileCols);
                int posY = row % (tileCellHeight * tileRows);
                int tileIdx = (posY / tileCellHeight) * tileCols + (posX / tileCellWidth);
                int tid = 0;
                if(tileData[tileIdx] < 0)
                    tid = tileData[tileIdx] + 256;
                else
                    tid = tileData[tileIdx];
                int attrIdx = (row / tileCellHeight) * tileCols + (col / tileCellWidth);
                // Same packing as the background: cell index 6 reads byte 1 shifted left by 12,
                // which puts bits 3 and 2 of that byte at 0x8000 and 0x4000.
                int attr = attrs == null ? 0 : attrs[(attrIdx / 4) % attrs.length] << (((attrIdx % 4) << 1) + 8);
                // Id 255 marks an empty cell, leaving only what the background step drew.
                if(tid != -1 && tid != 255)
                    drawTileRegion(g, tile, (tid % tileImageCols) * tileCellWidth, (tid / tileImageCols) * tileCellHeight, tileCellWidth, tileCellHeight, screenStartX, screenStartY, attr);
                screenStartX += tileCellWidth;
                if(screenStartX >= bufferWidth)
                    screenStartX = 0;
            }

            screenStartY += tileCellHeight;
            if(screenStartY >= bufferHeight)
                screenStartY = 0;
        }

    }

    /**
     * 0x8000 selects MIDP transform 2, a mirror, and 0x4000 adds 1, a mirror plus a 180-degree
     * rotation; together they give 3, a plain 180-degree rotation. The clip limits drawing to the
     * target cell, and anchor 20 is top-left.
     */
    private void drawTileRegion(Graphics g, Image img, int x, int y, int w, int h, int drawX, int drawY, int attr)
    {
        byte transform = 0;
        if((attr & 0x8000) != 0)
            transform = 2;
        if((attr & 0x4000) != 0)
            transform |= 1;
        g.setClip(drawX, drawY, w, h);
        try
        {
            g.drawRegion(img, x, y, w, h, transform, drawX, drawY, 20);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Drops this map's layers, grid and current sheet references; the cached sheets and the shared
     * buffer stay for the next map.
     */
    public final void release()
    {
        for(int i = 0; gridData != null && i < gridData.length; i++)
            gridData[i] = null;

        for(int i = 0; objects != null && i < objects.length; i++)
            objects[i] = null;

        gridData = null;
        tilesMinimap = null;
        minimapTile = null;
        tile = null;
        objects = null;
        attrs = null;
    }

    private void drawBuffer(Graphics g, int sx, int sy, int w, int h, int dx, int dy)
    {
        g.setClip(dx, dy, w, h);
        g.drawImage(tileView, dx - sx, dy - sy, 20);
    }

    public final void paint(Graphics g)
    {
        int x = viewportX;
        int y = viewportY;
        int w = viewportWidth;
        int h = viewportHeight;
        int bufferWidth = tileView.getWidth();
        int bufferHeight = tileView.getHeight();
        tileViewGraphics.setColor(0xffffff);
        // Snaps the view corner down to a cell edge and finds the last cell edges that fit one
        // buffer from there. For example, x 37 with 16-pixel cells and a 256-pixel buffer gives 32
        // to 272, which is 16 cells filling the buffer.
        int startX = x - x % tileCellWidth;
        int startY = y - y % tileCellHeight;
        int endX = (x + bufferWidth - tileCellWidth) - (x + bufferWidth - tileCellWidth) % tileCellWidth;
        int endY = (y + bufferHeight - tileCellHeight) - (y + bufferHeight - tileCellHeight) % tileCellHeight;
        if(lastX < 0)
        {
            drawTiles(tileViewGraphics, startX, startY, endX, endY, bufferWidth, bufferHeight);
            lastX = startX;
            lastY = startY;
            lastRight = endX;
            lastBottom = endY;
        } else
        {
            // only redraw the columns and rows that scrolled into view
            if(lastX != startX)
            {
                int from;
                int to;
                // Moving right draws the columns past lastRight and moving left draws those before
                // lastX; both cover the new full height, so the row step skips these columns.
                if(lastX < startX)
                {
                    from = lastRight + tileCellWidth;
                    to = endX;
                } else
                {
                    from = startX;
                    to = lastX - tileCellWidth;
                }
                drawTiles(tileViewGraphics, from, startY, to, endY, bufferWidth, bufferHeight);
            }
            if(lastY != startY)
            {
                int from;
                int to;
                if(lastY < startY)
                {
                    from = lastBottom + tileCellHeight;
                    to = endY;
                } else
                {
                    from = startY;
                    to = lastY - tileCellHeight;
                }
                // New rows cover only the columns the column step left out: startX to lastRight
                // after moving right, lastX to endX after moving left, or all of them when X is
                // unchanged.
                if(lastX < startX)
                    drawTiles(tileViewGraphics, startX, from, lastRight, to, bufferWidth, bufferHeight);
                else if(lastX > startX)
                    drawTiles(tileViewGraphics, lastX, from, endX, to, bufferWidth, bufferHeight);
                else
                    drawTiles(tileViewGraphics, startX, from, endX, to, bufferWidth, bufferHeight);
                lastY = startY;
                lastBottom = endY;
            }
            lastX = startX;
            lastRight = endX;
        }
        // the buffer wraps around, so the view may need up to four pieces
        int srcX = x % bufferWidth;
        int srcY = y % bufferHeight;
        int wrapX = (x + w) % bufferWidth;
        int wrapY = (y + h) % bufferHeight;
        // A far edge at or before the start means the view crosses the buffer edge. With a
        // 256-pixel buffer, w 240 and x 100, srcX is 100 and wrapX 84, so 156 pixels come from 100
        // onward and the last 84 come from 0, drawn at 156.
        if(wrapX > srcX)
        {
            if(wrapY > srcY)
            {
                drawBuffer(g, srcX, srcY, w, h, 0, 0);
            } else
            {
                drawBuffer(g, srcX, srcY, w, h - wrapY, 0, 0);
                drawBuffer(g, srcX, 0, w, wrapY, 0, h - wrapY);
            }
        } else if(wrapY > srcY)
        {
            drawBuffer(g, srcX, srcY, w - wrapX, h, 0, 0);
            drawBuffer(g, 0, srcY, wrapX, h, w - wrapX, 0);
        } else
        {
            drawBuffer(g, srcX, srcY, w - wrapX, h - wrapY, 0, 0);
            drawBuffer(g, srcX, 0, w - wrapX, wrapY, 0, h - wrapY);
            drawBuffer(g, 0, srcY, wrapX, h - wrapY, w - wrapX, 0);
            drawBuffer(g, 0, 0, wrapX, wrapY, w - wrapX, h - wrapY);
        }
        g.setClip(0, 0, w, h);
    }

    private int tileCellWidth;
    private int tileCellHeight;
    private int tileCols;
    public int viewportX;
    public int viewportY;
    private int viewportWidth;
    private int viewportHeight;
    /**
     * Map area held in the buffer, as first and last cell edges; a negative lastX, set by
     * resetCache, means the buffer holds nothing valid.
     */
    private int lastX;
    private int lastY;
    private int lastRight;
    private int lastBottom;
    public int gridWidth;
    public int gridHeight;
    private static Image tileView;
    private static Graphics tileViewGraphics;
    private byte gridData[][];
    private byte tileData[];
    private byte tilesMinimap[];
    private int minimapCellWidth;
    private int minimapCellHeight;
    private int minimapCols;
    private int minimapRows;
    private int minimapTileCols;
    private static Image minimapTile;
    private static Image tile;
    private static Image minimapTile0;
    private static Image minimapTile2;
    private static Image minimapTile4;
    private static Image tile1;
    private static Image tile3;
    private int tileRows;
    private int sheetWidth;
    private int tileImageCols;
    private int viewportMoves;
    private int mapFormat;
    private byte attrs[];
    private byte attrsMinimap[];
    private byte objects[][];
    /**
     * -1 marks a bound as unset: unset X bounds disable isBlocked, and unset Y bounds skip its Y
     * test.
     */
    private int rangeStartX = -1;
    private int rangeEndX = -1;
    private int rangeStartY = -1;
    private int rangeEndY = -1;

}
