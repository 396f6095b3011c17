/*
 * Decodes a sprite sheet stored as 4-bit palette indices, two pixels per byte, and draws
 * rectangular regions of it using palette rows, quarter turns and flips. load reads the region
 * table, the palette rows and the packed pixels from a stream; the palette colors are 16-bit
 * values widened to 32-bit ARGB, with some alpha nibbles rewritten by sprite id. The private
 * constructor leaves load as the only way to get an instance. paintFrame unpacks one region into
 * the static rgbBuffer shared by all instances, turns and flips it there with the help of a
 * scratch copy, and passes it to Graphics.drawRGB. release drops the arrays, after which
 * paintFrame fails inside its own catch and draws nothing.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Region geometry, regionCount, width, height and frameCount are inherited fields; load fills them
 * and paintFrame reads them.
 */
public final class PackedSprite extends Sprite
{
    /**
     * One byte per region naming which 16-entry block of a palette row its pixels index;
     * paintFrame shifts it left by 4 to get the entry offset.
     */
    private byte[]   paletteIndices;
    /**
     * The whole sheet, width bytes per row and height rows; in each byte the high nibble is the
     * even pixel column and the low nibble the odd one.
     */
    private byte[]   pixelData;
    /**
     * Rows of 32-bit 0xAARRGGBB colors, frameCount of them, picked by paintFrame's paletteIndex
     * argument; each row holds numPalettes blocks of 16.
     */
    private int[][]  palettes;
    /**
     * Scratch pixels shared by every instance: a region's width times height must not exceed
     * 10000, and one paint's pixels live here until drawRGB, so paints must not overlap.
     */
    private static int[] rgbBuffer = new int[10000];

    /**
     * Instances come only from load, which fills the region tables, palettes and pixels.
     */
    private PackedSprite() {
    }

    /**
     * Draws one region with its top-left at (dstX, dstY) in colors from palette row paletteIndex.
     * frameFlags holds the region index in bits 0-11, the turn in bits 12-13 and flip bits in
     * 14-15 and 30-31; bits 30-31 also shift the anchor. Any exception, such as a region index
     * past the tables or a paletteIndex past the rows, is printed and the frame is skipped.
     */
    @Override
    public final void paintFrame(final Graphics graphics, int dstX, int dstY, final int frameFlags, final int paletteIndex, final int clipFlag) {
        try {
            DirectUtils.getDirectGraphics(graphics);
            // Each flip is the XOR of two bits. 0x80000000 flips and anchors at the right edge,
            // 0x00008000 only flips, and 0x80008000 only anchors, because the two flips cancel
            // while bit 31 still moves dstX. Bits 30 and 14 work the same way vertically.
            boolean hFlip = false;
            boolean vFlip = false;
            if (((frameFlags >> 31 & 0x1) ^ (frameFlags >> 15 & 0x1)) != 0x0) {
                hFlip = true;
            }
            if (((frameFlags >> 30 & 0x1) ^ (frameFlags >> 14 & 0x1)) != 0x0) {
                vFlip = true;
            }
            // The low 12 bits select the region, so there are 4096 at most; e.g. 0x80001005 picks
            // region 5, a quarter turn left and a horizontal flip anchored at the right.
            final int region = frameFlags & 0xFFF;
            // Rows are unpacked back to back, leaving the region in rgbBuffer as regionWidth
            // pixels per row with no padding.
            int rgbPtr = 0;
            // E.g. a palette block byte of 2 gives entries 32 to 47 of the row.
            final int paletteBase = this.paletteIndices[region] << 4;
            // An odd start column begins in the low nibble of a byte, which is unpacked alone
            // before the byte pairs.
            final boolean leadingPixel = regionX[region] % 2 == 1;
            // True when an odd count of pixels remains after any lone leading pixel, so the last
            // pixel sits alone in the high nibble of a further byte. E.g. x 3 and width 4: leading
            // pixel 3, pair 4-5, trailing pixel 6.
            final boolean trailingPixel = (regionWidth[region] - regionX[region] % 2) % 2 == 1;
            // Bound for col, which starts at 1 after a leading pixel. With x 3 and width 5, the
            // bound gets the extra byte below and becomes 3, so col 1 and 2 give pixels 4 to 7.
            // With x 2 and width 5, the bound is 2, col 0 and 1 give pixels 2 to 5, and the
            // trailing byte gives 6.
            int bytesPerRow = regionWidth[region] / 2;
            // Byte column holding the region's first pixel in every sheet row.
            final int srcByteOffset = regionX[region] / 2;
            if (leadingPixel && !trailingPixel) {
                ++bytesPerRow;
            }
            // Each sheet row starts at row * width in pixelData, width being bytes per row.
            for (int row = regionY[region]; row < regionY[region] + regionHeight[region]; ++row) {
                int col = 0;
                if (leadingPixel) {
                    rgbBuffer[rgbPtr] = this.palettes[paletteIndex][paletteBase + (this.pixelData[row * super.width + srcByteOffset] & 0xF)];
                    ++rgbPtr;
                    col = 1;
                }
                // Full bytes give two pixels each, high nibble first, i.e. left to right.
                while (col < bytesPerRow) {
                    final byte packed = this.pixelData[row * super.width + col + srcByteOffset];
                    rgbBuffer[rgbPtr] = this.palettes[paletteIndex][paletteBase + (packed >> 4 & 0xF)];
                    ++rgbPtr;
                    rgbBuffer[rgbPtr] = this.palettes[paletteIndex][paletteBase + (packed & 0xF)];
                    ++rgbPtr;
                    ++col;
                }
                if (trailingPixel) {
                    // col now points just past the last full byte; that byte's high nibble is the
                    // region's last column.
                    rgbBuffer[rgbPtr] = this.palettes[paletteIndex][paletteBase + (this.pixelData[row * super.width + col + srcByteOffset] >> 4 & 0xF)];
                    ++rgbPtr;
                }
            }
            // Size after the turn: quarter turns (0x1000, 0x3000) swap width and height, and a
            // half turn keeps them.
            int outW = regionWidth[region];
            int outH = regionHeight[region];
            switch (frameFlags & 0x3000) {
                case 4096: {
                    outW = regionHeight[region];
                    outH = regionWidth[region];
                    break;
                }
                case 12288: {
                    outW = regionHeight[region];
                    outH = regionWidth[region];
                    break;
                }
            }
            // Holds the previous stage while each step writes back into rgbBuffer; every stage has
            // outW * outH pixels, the region's pixel count, and this array is allocated afresh on
            // each call.
            final int[] transformed = new int[outW * outH];
            // The turn comes before the flips, as in RegionSprite's transform table: 0x1000 turns
            // the region a quarter to the left, 0x2000 a half and 0x3000 a quarter to the right.
            final int turn = frameFlags & 0x3000;
            if (turn != 0x0) {
                // Copy first, because the turn writes rgbBuffer in a different order than it reads
                // it and would overwrite pixels not yet moved.
                System.arraycopy(rgbBuffer, 0, transformed, 0, transformed.length);
                for (int y = 0; y < regionHeight[region]; ++y) {
                    for (int x = 0; x < regionWidth[region]; ++x) {
                        final int srcIdx = y * regionWidth[region] + x;
                        if (turn == 4096) {
                            // Source column x goes to output row width-1-x, and source row y goes
                            // to output column y. With width 3 and height 2, pixel (0,0) lands at
                            // row 2, column 0, the bottom-left of the 2-wide result.
                            rgbBuffer[(regionWidth[region] - 1 - x) * outW + y] = transformed[srcIdx];
                        }
                        else if (turn == 8192) {
                            // Both coordinates mirror; outW and outH equal the region's own width
                            // and height here.
                            rgbBuffer[(outH - 1 - y) * outW + (outW - 1 - x)] = transformed[srcIdx];
                        }
                        else {
                            // Source column x goes to output row x, and source row y goes to
                            // output column outW-1-y, so (0,0) lands at the top-right.
                            rgbBuffer[x * outW + (outW - 1 - y)] = transformed[srcIdx];
                        }
                    }
                }
            }
            // Flips act on the already turned image, mirroring columns within each output row.
            if (hFlip) {
                System.arraycopy(rgbBuffer, 0, transformed, 0, transformed.length);
                for (int y = 0; y < outH; ++y) {
                    for (int x = 0; x < outW; ++x) {
                        final int srcIdx = y * outW + x;
                        final int dstIdx = y * outW + (outW - 1 - x);
                        rgbBuffer[dstIdx] = transformed[srcIdx];
                    }
                }
            }
            if (vFlip) {
                System.arraycopy(rgbBuffer, 0, transformed, 0, transformed.length);
                for (int y = 0; y < outH; ++y) {
                    // Row y of the result is row outH-1-y of the copy, moved as a whole.
                    System.arraycopy(transformed, (outH - 1 - y) * outW, rgbBuffer, outW * y, outW);
                }
            }
            // Bit 31 anchors the image by its right edge, so dstX names that side; bit 30 does the
            // same for dstY. Both use the turned sizes.
            if ((frameFlags & Integer.MIN_VALUE) != 0x0) {
                dstX -= outW;
            }
            if ((frameFlags & 0x40000000) != 0x0) {
                dstY -= outH;
            }
            // The draw uses the turned width and height and processed alpha.
            graphics.drawRGB(rgbBuffer, 0, outW, dstX, dstY, outW, outH, true);
        }
        catch (Exception ex) {
            // The caller gets no exception and no sign that the frame was skipped.
            ex.printStackTrace();
        }
    }

    /**
     * Drops the region tables, palettes and pixels for collection; the palette loop runs to
     * frameCount, the row count load created. rgbBuffer is static and stays.
     */
    @Override
    public final void release() {
        this.regionX = null;
        this.regionY = null;
        this.regionWidth = null;
        this.regionHeight = null;
        this.paletteIndices = null;
        this.pixelData = null;
        for (int i = 0; i < super.frameCount; ++i) {
            this.palettes[i] = null;
        }
        this.palettes = null;
    }

    /**
     * Reads in this order: the region count; for each region a palette block byte, x and y shorts,
     * and width and height bytes; the frame count and block count bytes; frameCount * blocks * 16
     * color shorts; the sheet width, halved into bytes per row, and the height as shorts; then the
     * packed pixels. spriteId only selects alpha overrides. The stream is closed whether reading
     * succeeds or fails, and any failure returns null.
     */
    public static Sprite load(final InputStream inputStream, final int spriteId) {
        final PackedSprite sprite = new PackedSprite();
        try {
            sprite.regionCount = ResourceIO.readShort(inputStream);
            sprite.regionX = new short[sprite.regionCount];
            sprite.regionY = new short[sprite.regionCount];
            sprite.regionWidth = new short[sprite.regionCount];
            sprite.regionHeight = new short[sprite.regionCount];
            sprite.paletteIndices = new byte[sprite.regionCount];
            for (int i = 0; i < sprite.regionCount; ++i) {
                sprite.paletteIndices[i] = ResourceIO.readByte(inputStream);
                sprite.regionX[i] = ResourceIO.readShort(inputStream);
                sprite.regionY[i] = ResourceIO.readShort(inputStream);
                sprite.regionWidth[i] = ResourceIO.readByte(inputStream);
                // Width and height are unsigned bytes: a read of -56 becomes 200, so both range
                // from 0 to 255.
                if (sprite.regionWidth[i] < 0) {
                    sprite.regionWidth[i] += 256;
                }
                sprite.regionHeight[i] = ResourceIO.readByte(inputStream);
                if (sprite.regionHeight[i] < 0) {
                    sprite.regionHeight[i] += 256;
                }
            }
            sprite.frameCount = ResourceIO.readByte(inputStream);
            final int numPalettes = ResourceIO.readByte(inputStream);
            // E.g. 3 blocks give 48 colors per row, and frameCount rows are read.
            sprite.palettes = new int[sprite.frameCount][numPalettes << 4];
            for (int j = 0; j < sprite.frameCount; ++j) {
                for (int k = 0; k < numPalettes << 4; ++k) {
                    sprite.palettes[j][k] = ResourceIO.readShort(inputStream);
                    final short color = (short)sprite.palettes[j][k];
                    // Some sprites replace the alpha nibble of selected palette entries
                    switch (spriteId) {
                        // For 57, entry 4 read as 0x0ABC becomes 0xEABC. The cases for every id
                        // stop at entry 15, so only the first 16-entry block of each row changes,
                        // whatever the block count.
                        case 57: {
                            switch (k) {
                                case 4:
                                case 5: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xE000);
                                    break;
                                }
                                case 6: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xD000);
                                    break;
                                }
                                case 7: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xC000);
                                    break;
                                }
                                case 8: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x9000);
                                    break;
                                }
                                case 9: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x8000);
                                    break;
                                }
                                case 10: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x6000);
                                    break;
                                }
                                case 11: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x4000);
                                    break;
                                }
                                case 12: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x3000);
                                    break;
                                }
                                case 13: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x2000);
                                    break;
                                }
                            }
                            break;
                        }
                        case 58: {
                            switch (k) {
                                case 2:
                                case 3: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xE000);
                                    break;
                                }
                                case 4: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xD000);
                                    break;
                                }
                                case 5: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xB000);
                                    break;
                                }
                                case 6: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x9000);
                                    break;
                                }
                                case 7: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x7000);
                                    break;
                                }
                                case 8: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x5000);
                                    break;
                                }
                                case 9: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x2000);
                                    break;
                                }
                            }
                            break;
                        }
                        case 59: {
                            switch (k) {
                                case 2:
                                case 3: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xE000);
                                    break;
                                }
                                case 4: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xD000);
                                    break;
                                }
                                case 5: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xC000);
                                    break;
                                }
                                case 6: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x9000);
                                    break;
                                }
                                case 7: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x7000);
                                    break;
                                }
                                case 8: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x5000);
                                    break;
                                }
                                case 9: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x2000);
                                    break;
                                }
                            }
                            break;
                        }
                        case 66: {
                            switch (k) {
                                case 2: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xE000);
                                    break;
                                }
                                case 3:
                                case 4: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xB000);
                                    break;
                                }
                                case 5: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xA000);
                                    break;
                                }
                                case 6: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x8000);
                                    break;
                                }
                                case 7: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x7000);
                                    break;
                                }
                                case 8: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x6000);
                                    break;
                                }
                                case 9: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x5000);
                                    break;
                                }
                                case 10: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x3000);
                                    break;
                                }
                                case 11: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x2000);
                                    break;
                                }
                                case 12: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x1000);
                                    break;
                                }
                            }
                            break;
                        }
                        case 72: {
                            switch (k) {
                                case 2: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xE000);
                                    break;
                                }
                                case 3: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xB000);
                                    break;
                                }
                                case 4: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x8000);
                                    break;
                                }
                                case 5: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x5000);
                                    break;
                                }
                                case 6: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x2000);
                                    break;
                                }
                            }
                            break;
                        }
                        // Entries 1 to 10 fall from alpha 0xF to 0x5, then entry 11 restarts at
                        // 0x8 and entries 12 to 15 fall to 0x4.
                        case 24: {
                            switch (k) {
                                case 1: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xF000);
                                    break;
                                }
                                case 2: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xE000);
                                    break;
                                }
                                case 3: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xD000);
                                    break;
                                }
                                case 4: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xC000);
                                    break;
                                }
                                case 5:
                                case 6:
                                case 7: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xB000);
                                    break;
                                }
                                case 8: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x9000);
                                    break;
                                }
                                case 9: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x6000);
                                    break;
                                }
                                case 10: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x5000);
                                    break;
                                }
                                case 11: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x8000);
                                    break;
                                }
                                case 12: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x7000);
                                    break;
                                }
                                case 13: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x6000);
                                    break;
                                }
                                case 14: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x5000);
                                    break;
                                }
                                case 15: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x4000);
                                    break;
                                }
                            }
                            break;
                        }
                        // Entries 2 to 10 fall from alpha 0xE to 0x1, then entries 11 to 15
                        // restart at 0xF and fall by 2 to 0x7.
                        case 25: {
                            switch (k) {
                                case 2:
                                case 3: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xE000);
                                    break;
                                }
                                case 4: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xC000);
                                    break;
                                }
                                case 5: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xA000);
                                    break;
                                }
                                case 6: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x8000);
                                    break;
                                }
                                case 7: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x6000);
                                    break;
                                }
                                case 8: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x3000);
                                    break;
                                }
                                case 9: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x2000);
                                    break;
                                }
                                case 10: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x1000);
                                    break;
                                }
                                case 11: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xF000);
                                    break;
                                }
                                case 12: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xD000);
                                    break;
                                }
                                case 13: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0xB000);
                                    break;
                                }
                                case 14: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x9000);
                                    break;
                                }
                                case 15: {
                                    sprite.palettes[j][k] = (short)(color & 0xFFF | 0x7000);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    // Expand the 4-bit ARGB channels into 8-bit ARGB
                    final short packedColor = (short)sprite.palettes[j][k];
                    // Each nibble moves to the top of its 8-bit channel with the low four bits
                    // zero: 0xF84C becomes 0xF08040C0, so full alpha ends as 0xF0, not 0xFF.
                    // Masking after the short is widened keeps its sign bits out.
                    sprite.palettes[j][k] = (packedColor & 0xF000) << 16 | (packedColor & 0xF00) << 12 | (packedColor & 0xF0) << 8 | (packedColor & 0xF) << 4;
                }
            }
            // Halving turns the stored width into bytes per row at two pixels per byte;
            // paintFrame's row * width addressing relies on it.
            sprite.width = (short)(ResourceIO.readShort(inputStream) / 2);
            sprite.height = ResourceIO.readShort(inputStream);
            // One byte per two pixels of the whole sheet.
            sprite.pixelData = new byte[sprite.width * sprite.height];
            // A single read may return fewer bytes than requested, so reads go on until the
            // pixels are full or the stream ends.
            int n = 0;
            int got;
            // If the stream ends early the rest stays zero, which paints as entry 0 of each
            // region's block.
            while (n < sprite.pixelData.length && (got = inputStream.read(sprite.pixelData, n, sprite.pixelData.length - n)) > 0) {
                n += got;
            }
            // The stream is closed here, so callers must not read further from it.
            inputStream.close();
            return sprite;
        }
        catch (Exception ex) {
            // The partly filled sprite is dropped and the stream closed; close errors are ignored.
            ex.printStackTrace();
            try {
                inputStream.close();
            }
            catch (Exception e) {
            }
            return null;
        }
    }
}
