/*
 * Plays a startup splash as a state machine advanced by render, which the caller invokes once per
 * frame before polling isFinished. The first call loads the images from one resource by index, and
 * frameCounter, bumped on each call, drives the timing. From call 30, sound is loaded and a prompt
 * waits for a key; then three frames are held for five calls, script rows are drawn one per call,
 * and a short wait sets finished and drops the image references. state picks what each call draws,
 * and frameCounter is reset at each stage so earlier counter checks do not fire again.
 */
package unnamed;

import com.obvilio.engine.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
    private int state;
    private GameCanvas canvas;
    private int mode;
    private int width;
    private int height;
    private Image titleImage;
    private Image logoImage;
    private Image brandImage;
    private Image promptImage;
    private Image bannerImage = null;
    private Image iconImage = null;
    private Image textImage = null;
    private Image[] frames;
    private MediaPlayerBase mediaPlayer;
    private boolean finished = false;
    private int frameCounter = 0;
    private static int slideHeight = 40;
    private int rowIndex = 0;
    /**
     * Base x of the three script columns, added to the left margin computed in state 4.
     */
    private int[] columnX = new int[]{35, 88, 140};
    private int[] offsets = new int[]{16, 14, 5, 1, -3, -2, 2};
    private int[] yOffsets = new int[]{18, 15, -2, 0};
    /**
     * One row per state-4 call, each holding three (code, value) pairs for the left, middle and
     * right columns. Code -1 draws nothing, 5 picks an image by which yOffsets entry the value
     * equals, and any other code draws frames[code] with the value as a y offset; codes 3 and 4
     * also move the column to the left or right x.
     */
    private int[][] script = new int[][]{
        {2, offsets[2], 0, offsets[2], 1, offsets[2], slideHeight},
        {2, offsets[1], 0, offsets[1], 1, offsets[1], slideHeight},
        {2, offsets[0], 0, offsets[0], 1, offsets[0], slideHeight},
        {-1, yOffsets[0], -1, yOffsets[0], -1, yOffsets[0], slideHeight},
        {-1, yOffsets[0], 5, yOffsets[0], -1, yOffsets[0], slideHeight},
        {-1, yOffsets[0], 5, yOffsets[1], -1, yOffsets[0], slideHeight},
        {-1, yOffsets[0], 5, yOffsets[2], -1, yOffsets[0], slideHeight},
        {-1, yOffsets[0], 5, yOffsets[3], -1, yOffsets[0], slideHeight},
        {-1, yOffsets[0], 5, yOffsets[0], -1, yOffsets[0], slideHeight},
        {-1, yOffsets[0], 5, yOffsets[1], 5, yOffsets[0], slideHeight},
        {-1, yOffsets[0], 5, yOffsets[2], 5, yOffsets[1], slideHeight},
        {5, yOffsets[0], 5, yOffsets[3], 5, yOffsets[2], slideHeight},
        {5, yOffsets[1], 5, yOffsets[0], 5, yOffsets[3], slideHeight},
        {5, yOffsets[2], 5, yOffsets[1], 5, yOffsets[0], slideHeight},
        {5, yOffsets[3], 5, yOffsets[2], 5, yOffsets[1], slideHeight},
        {5, yOffsets[0], 5, yOffsets[3], 5, yOffsets[2], slideHeight},
        {5, yOffsets[1], 5, yOffsets[0], 5, yOffsets[3], slideHeight},
        {5, yOffsets[2], 2, offsets[0], 5, yOffsets[0], slideHeight},
        {5, yOffsets[3], 2, offsets[1], 5, yOffsets[1], slideHeight},
        {5, yOffsets[0], 2, offsets[2], 5, yOffsets[2], slideHeight},
        {5, yOffsets[1], 2, offsets[3], 5, yOffsets[3], slideHeight},
        {5, yOffsets[2], 2, offsets[4], 5, yOffsets[0], slideHeight},
        {5, yOffsets[3], 2, offsets[5], 5, yOffsets[1], slideHeight},
        {3, offsets[0], 2, offsets[6], 5, yOffsets[2], slideHeight},
        {3, offsets[1], 2, offsets[6], 5, yOffsets[3], slideHeight},
        {3, offsets[2], 2, offsets[6], 5, yOffsets[0], slideHeight},
        {3, offsets[3], 2, offsets[6], 5, yOffsets[1], slideHeight},
        {3, offsets[4], 2, offsets[6], 5, yOffsets[2], slideHeight},
        {3, offsets[5], 2, offsets[6], 5, yOffsets[3], slideHeight},
        {4, offsets[0], 2, offsets[6], 3, offsets[6], slideHeight},
        {4, offsets[1], 2, offsets[6], 3, offsets[6], slideHeight},
        {4, offsets[2], 2, offsets[6], 3, offsets[6], slideHeight},
        {4, offsets[6], 2, offsets[6], 3, offsets[6], 1000}
    };

    /**
     * Builds a splash in mode 3 with a fixed 240 by 320 area on the given canvas, whatever mode
     * and size are passed.
     */
    public static SplashScreen create(int mode, GameCanvas canvas, int flags, int width, int height, GameMIDlet midlet) {
        return new SplashScreen(3, canvas, 1, 240, 320, midlet);
    }

    private SplashScreen(int mode, GameCanvas canvas, int flags, int width, int height, GameMIDlet midlet) {
        this.mode = mode;
        this.canvas = canvas;
        this.state = 0;
        this.width = width;
        this.height = height;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    private void drawBackground(Graphics graphics) {
        graphics.setColor(14, 18, 11);
        graphics.fillRect(0, 0, this.width, this.height);
        // The title is centred at a third of the height, 10 pixels higher on 320-wide screens;
        // height 320 gives y 106.
        int centerX = this.width >> 1;
        int y = this.height / 3;
        if (this.width == 320) {
            y -= 10;
        }
        graphics.drawImage(this.titleImage, centerX, y, 3);
        if (this.mode > 0) {
            // size queries whose results are not used
            this.logoImage.getWidth();
            this.logoImage.getHeight();
            this.brandImage.getWidth();
            this.brandImage.getHeight();
            // The logo's top edge is placed at a fixed y for each screen width and centred
            // horizontally (anchor 17 is HCENTER | TOP).
            if(this.width == 240) {
                y = 167;
            } else if(this.width == 320) {
                y = 122;
            } else {
                y = 108;
            }

            graphics.drawImage(this.logoImage, this.width / 2, y, 17);
        }
    }

    private void drawTitle(Graphics graphics) {
        int y;
        if(this.width == 240) {
            y = 55;
        } else if(this.width == 320) {
            y = 15;
        } else {
            y = 0;
        }

        // Resets the clip to the whole area first, so the fill covers everything whatever clip was
        // set before.
        graphics.setClip(0, 0, this.width, this.height);
        graphics.setColor(14, 18, 11);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.drawImage(this.textImage, this.width >> 1, y, 17);
    }

    public final void render(Graphics graphics) {
        ++this.frameCounter;
        // Loading happens on the first call only, because frameCounter is later reset to 60 or 100
        // and never returns to 1 or 30.
        if(this.frameCounter == 1) {
            this.logoImage = ImageLoader.loadImage("/res/logoPng.bin", 0);
            this.promptImage = ImageLoader.loadImage("/res/logoPng.bin", 1);
            this.textImage = ImageLoader.loadImage("/res/logoPng.bin", 2);
            ImageLoader.loadImage("/res/logoPng.bin", 3);
            this.brandImage = ImageLoader.loadImage("/res/logoPng.bin", 4);
            this.frames = new Image[6];

            for(int i = 0; i < 6; ++i) {
                this.frames[i] = ImageLoader.loadImage("/res/logoPng.bin", i + 5);
            }

            this.bannerImage = ImageLoader.loadImage("/res/logoPng.bin", 11);
            this.iconImage = ImageLoader.loadImage("/res/logoPng.bin", 12);
            this.titleImage = ImageLoader.loadImage("/res/logoPng.bin", 13);
            this.state = 1;
        } else if(this.frameCounter == 30) {
            this.state = 2;
            Stage.loadSound();
        }

        switch(this.state) {
        case 0:
            this.drawBackground(graphics);
            return;
        case 1:
            this.drawBackground(graphics);
            return;
        case 2:
            this.drawBackground(graphics);
            // Anchor 36 is BOTTOM | LEFT, so the prompt sits in the bottom-left corner.
            graphics.drawImage(this.promptImage, 0, this.height, 36);
            switch(this.canvas.getKeyState()) {
            default:
                return;
            // Both keys leave the prompt; the first also switches sound on before falling through
            // to the shared transition.
            case 65536:
                Config.enableSound();
                // falls through
            case 131072:
                this.state = 3;
                // From 60 the counter reaches 65 five calls later, so state 3 draws five times
                // before switching to state 4.
                this.frameCounter = 60;
                return;
            }
        case 3:
            this.drawTitle(graphics);
            // frames[2] is drawn 52 pixels left of centre, frames[0] centred and frames[1] 50
            // pixels right, all centred vertically on the screen.
            graphics.drawImage(this.frames[2], this.width / 2 - 52, this.height / 2, 3);
            graphics.drawImage(this.frames[0], this.width / 2, this.height / 2, 3);
            graphics.drawImage(this.frames[1], this.width / 2 + 50, this.height / 2, 3);
            if(this.frameCounter == 65) {
                this.state = 4;
                return;
            }

            return;
        case 4:
            // The increment comes before the bound check, so row 0 is never drawn, and the call
            // after row 32 switches to state 5 without drawing.
            ++this.rowIndex;
            if(this.rowIndex >= this.script.length) {
                this.state = 5;
                this.frameCounter = 100;
                return;
            }

            this.drawTitle(graphics);
            // Centres a 176-pixel-wide area, so width 240 gives left 32. For example, the left
            // column of row 1 (code 2, value 14) draws frames[2] at x 32 + 35 = 67 and y 52 + 14 +
            // 100 = 166.
            int left = this.width - 176 >> 1;

            int top;
            if(this.width == 240) {
                top = 52;
            } else if(this.width == 320) {
                top = 12;
            } else {
                top = 0;
            }

            for(int column = 0; column < 3; ++column) {
                // column << 1 indexes each pair's code and (column << 1) + 1 its value.
                if(this.script[this.rowIndex][column << 1] != -1) {
                    int x = this.columnX[column];

                    if(this.script[this.rowIndex][column << 1] == 3) {
                        x = this.columnX[0];
                    } else if(this.script[this.rowIndex][column << 1] == 4) {
                        x = this.columnX[2];
                    }

                    if(this.script[this.rowIndex][column << 1] == 5) {
                        // Banner and icon shift one pixel left in the middle and right columns;
                        // under code 5, the value yOffsets[3] (0) draws nothing.
                        int[] nudge = new int[]{0, -1, -1};
                        if(this.script[this.rowIndex][(column << 1) + 1] == this.yOffsets[0]) {
                            graphics.drawImage(this.bannerImage, x + left + nudge[column], top + 73, 17);
                        } else if(this.script[this.rowIndex][(column << 1) + 1] == this.yOffsets[1]) {
                            // The code here is 5, so this draws frames[5] centred at top + 100.
                            graphics.drawImage(this.frames[this.script[this.rowIndex][column << 1]], left + x, top + 100, 3);
                        } else if(this.script[this.rowIndex][(column << 1) + 1] == this.yOffsets[2]) {
                            graphics.drawImage(this.iconImage, x + left + nudge[column], top + 72, 17);
                        }
                    } else {
                        graphics.drawImage(this.frames[this.script[this.rowIndex][column << 1]], left + x, top + this.script[this.rowIndex][(column << 1) + 1] + 100, 3);
                    }
                }
            }

            return;
        case 5:
            ++this.frameCounter;
            // The counter rises twice per call here, once at the top of render and once above, so
            // from 100 it reads 102, 104 and so on, reaching 110 on the fifth call.
            if(this.frameCounter == 110) {
                // Later calls stay in state 5, draw nothing and never see 110 again.
                this.finished = true;
                this.mediaPlayer = null;
                this.titleImage = null;
                this.logoImage = null;
                this.brandImage = null;
                this.promptImage = null;
                this.bannerImage = null;
                this.iconImage = null;
                this.textImage = null;
                this.frames = null;
                return;
            }
        default:
        }
    }
}
