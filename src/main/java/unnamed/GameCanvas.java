/*
 * Runs the game's full-screen canvas, which boots through a splash screen and then hands each
 * frame to a Config controller, and also owns the camera and keyboard state. paint sets the small
 * system font, records its height in a static field and delegates to the controller; renderFrame
 * clears the 240x320 screen and steps the boot sequence. Camera coordinates carry 10 fractional
 * bits, and followTarget pans them toward the player or a fixed target at no more than 20 pixels
 * per axis per call, clamped to the map. Each key press becomes one action bit, kept in keyState
 * until release and pushed into a three-slot static ring buffer that pollKey drains.
 */
package unnamed;

import com.obvilio.engine.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    /**
     * Top-left corner of the view in world units with 10 fractional bits; after clampCamera the
     * fractional bits are zero.
     */
    public int cameraX;
    public int cameraY;
    private int viewWidth;
    private int viewHeight;
    /**
     * Step that followTarget applies this call; zero once the camera is within one step of its
     * target.
     */
    private int camDx;
    private int camDy;
    public int targetX;
    public int targetY;
    /**
     * When true, followTarget heads for targetX/targetY instead of the player; snapToTarget and
     * clearTarget turn it off.
     */
    private boolean fixedTarget;
    /**
     * Boot progress for renderFrame: 0 sets up, 1 shows the splash, 2 runs the controller every
     * frame from then on.
     */
    private int bootStep;
    /**
     * Action bit of the last pressed key, or 0 after a release or resetKeys; it is also 0 for keys
     * with no mapping.
     */
    private int keyState;
    public static int fontHeight;
    private boolean painting;
    /**
     * Ring buffer: bufferHead is the next write slot and bufferTail the next read slot, and equal
     * indices mean empty, so it holds at most two unread presses.
     */
    private static int[] keyBuffer = new int[3];
    private static int bufferHead = 0;
    private static int bufferTail = 0;
    public GameMIDlet midlet;
    private Config controller;
    /**
     * Graphics of the latest renderFrame call, kept in a static field.
     */
    public static Graphics currentGraphics;
    private SplashScreen splash;

    public GameCanvas(GameMIDlet midlet) {
        super.setFullScreenMode(true);
        controller = new Config(this);
        this.midlet = midlet;
        painting = false;
        // The view size in fixed point with 10 fractional bits: 245760 is 240 pixels and 327680 is
        // 320 pixels.
        viewWidth = 245760;
        viewHeight = 327680;
    }

    /**
     * Target coordinates use the camera's fixed-point units; followTarget keeps panning toward
     * them until clearTarget or snapToTarget.
     */
    public final void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
        fixedTarget = true;
    }

    public final void clearTarget() {
        fixedTarget = false;
    }

    public final void paint(Graphics g) {
        painting = true;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        fontHeight = g.getFont().getHeight();
        controller.render(g);
        painting = false;
    }

    /**
     * Jumps the camera straight to the actor's view position with no panning, drops any fixed
     * target, then clamps to the map.
     */
    public final void snapToTarget(Actor actor, int mapW, int mapH) {
        fixedTarget = false;
        cameraX = actor.screenX(viewWidth);
        cameraY = actor.screenY(viewHeight);
        camDy = 0;
        camDx = 0;
        clampCamera(mapW, mapH);
    }

    /**
     * Compares whole pixel columns and rows only, so a camera left a fraction of a pixel short of
     * the target still counts as arrived.
     */
    public final boolean isCameraAtTarget(int mapW, int mapH) {
        int col = cameraX >> 10;
        int row = cameraY >> 10;
        int targetCol = targetX >> 10;
        int targetRow = targetY >> 10;
        // Takes the same limits as the clamp, so a target past the map's edge is reached where the
        // camera stops.
        return col == Math.max(Math.min(targetCol, mapW - 240 - 1), 0)
            && row == Math.max(Math.min(targetRow, mapH - 320 - 1), 0);
    }

    /**
     * Worked example from cameraX 0 toward 50000: steps of 20480 reach 40960, the remaining 9040
     * snaps to 50000, and the clamp truncates that to pixel 48 (49152), which isCameraAtTarget
     * accepts.
     */
    public final void followTarget(Actor player, int mapW, int mapH) {
        int tx;
        int ty;
        if (fixedTarget) {
            tx = targetX;
            ty = targetY;
        } else {
            tx = player.screenX(viewWidth);
            ty = player.screenY(viewHeight);
        }

        camDy = 0;
        camDx = 0;
        int moveSpeed = 20480;
        if (cameraX < tx) {
            if (tx - cameraX > moveSpeed) {
                camDx = moveSpeed;
            } else {
                cameraX = tx;
            }
        } else if (cameraX > tx) {
            if (cameraX - tx > moveSpeed) {
                camDx = -moveSpeed;
            } else {
                cameraX = tx;
            }
        }

        if (cameraY < ty) {
            if (ty - cameraY > moveSpeed) {
                camDy = moveSpeed;
            } else {
                cameraY = ty;
            }
        } else if (cameraY > ty) {
            if (cameraY - ty > moveSpeed) {
                camDy = -moveSpeed;
            } else {
                cameraY = ty;
            }
        }

        cameraX += camDx;
        cameraY += camDy;
        clampCamera(mapW, mapH);
    }

    /**
     * The largest column is mapW - 241, so a 480-pixel-wide map allows columns 0 to 239; shifting
     * right and back left drops the fraction.
     */
    private final void clampCamera(int mapW, int mapH) {
        int maxX = mapW - 240 - 1;
        int maxY = mapH - 320 - 1;
        int col = cameraX >> 10;
        int row = cameraY >> 10;
        col = Math.max(Math.min(col, maxX), 0);
        row = Math.max(Math.min(row, maxY), 0);
        cameraX = col << 10;
        cameraY = row << 10;
    }

    /**
     * Each frame first clips to the 240x320 screen and fills it white, so the boot stages and the
     * controller draw over a blank screen.
     */
    public final void renderFrame(Graphics g) {
        currentGraphics = g;
        g.setClip(0, 0, 240, 320);
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);
        // A three-stage boot: set up and create the splash, show it until it finishes, then hand
        // over to the controller.
        if (bootStep == 0) {
            controller.init();
            splash = SplashScreen.create(3, this, 1, 240, 320, midlet);
            ++bootStep;
        } else if (bootStep == 1) {
            splash.render(g);
            if (splash.isFinished()) {
                splash = null;
                ++bootStep;
            }
        } else if (bootStep == 2) {
            controller.runFrame();
        }
    }

    /**
     * Negative device key codes and the matching Canvas constants map to the same bit, and each
     * key maps to one bit, never a combination.
     */
    public final void keyPressed(int key) {
        // Map the key code to its action bit
        int bitmask = 0;
        switch (key) {
            case -7: {
                bitmask = 131072;
                break;
            }
            case -6: {
                bitmask = 65536;
                break;
            }
            case -5:
            case Canvas.KEY_NUM5: {
                bitmask = 16;
                break;
            }
            case -4:
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6: {
                bitmask = 2;
                break;
            }
            case -3:
            case Canvas.LEFT:
            case Canvas.KEY_NUM4: {
                bitmask = 1;
                break;
            }
            case -2:
            case Canvas.DOWN:
            case Canvas.KEY_NUM8: {
                bitmask = 8;
                break;
            }
            case -1:
            case Canvas.UP:
            case Canvas.KEY_NUM2: {
                bitmask = 4;
                break;
            }
            case Canvas.KEY_POUND: {
                bitmask = 64;
                break;
            }
            case Canvas.KEY_STAR: {
                bitmask = 32;
                break;
            }
            case Canvas.KEY_NUM0: {
                bitmask = 128;
                break;
            }
            case Canvas.KEY_NUM1: {
                bitmask = 256;
                break;
            }
            case Canvas.KEY_NUM3: {
                bitmask = 1024;
                break;
            }
            case Canvas.KEY_NUM7: {
                bitmask = 8192;
                break;
            }
            case Canvas.KEY_NUM9: {
                bitmask = 32768;
            }
        }

        // While gameState is 8 and the player is raging or in a finisher, every key except fire
        // (16) is dropped: keyState stays unchanged, nothing is buffered and no soft key is
        // forwarded.
        if (bitmask != 16
            && Config.gameState == 8
            && (Actor.player.isRaging() || Actor.player.isInFinisher())) {
            return;
        }

        keyState = bitmask;
        // Soft keys go to the controller, and they are still buffered as well.
        if (keyState == 65536) {
            controller.onLeftSoftKey();
        } else if (keyState == 131072) {
            controller.onRightSoftKey();
        }

        {
            // Example when full: head 2 and tail 0 write slot 2, head wraps to 0 and meets the
            // tail, so the tail moves to 1 and the oldest press is lost.
            keyBuffer[bufferHead] = keyState;
            if (++bufferHead >= 3) {
                bufferHead = 0;
            }

            if (bufferHead == bufferTail) {
                ++bufferTail;
                if (bufferTail >= 3) {
                    bufferTail = 0;
                }
            }
        }
    }

    /**
     * Acts on the last pressed bit in keyState rather than keyCode: fire calls releaseFire and any
     * of the four direction bits resets the dash timer, both only in gameState 8.
     */
    public final void keyReleased(int keyCode) {
        if (keyState == 16) {
            if (Config.gameState == 8) {
                Actor.player.releaseFire();
            }
        } else if (keyState != 1 && keyState != 2 && keyState != 4 && keyState != 8) {
        } else if (Config.gameState == 8) {
            Actor.player.resetDashTimer();
        }

        keyState = 0;
    }

    /**
     * Marks the buffer empty by making the indices equal; the stored values stay in the array.
     */
    public final void clearKeyBuffer() {
        bufferTail = 0;
        bufferHead = 0;
    }

    /**
     * Returns the oldest buffered press, or 0 when empty, which looks the same as a buffered
     * unmapped key.
     */
    public final int pollKey() {
        if (bufferHead == bufferTail) {
            return 0;
        } else {
            int key = keyBuffer[bufferTail];
            ++bufferTail;
            if (bufferTail == 3) {
                bufferTail = 0;
            }

            return key;
        }
    }

    public final int getKeys() {
        return keyState;
    }

    public final void resetKeys() {
        keyState = 0;
    }

    /**
     * The MIDP runtime calls these when the canvas is hidden or shown again; they forward to the
     * controller's pause and resume.
     */
    public final void hideNotify() {
        controller.pause();
    }

    protected final void showNotify() {
        controller.resume();
    }

    public final int getKeyState() {
        return keyState;
    }
}
