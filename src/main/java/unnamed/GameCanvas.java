package unnamed;

import com.obvilio.engine.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    public int cameraX;
    public int cameraY;
    private int camTargetX;
    private int camTargetY;
    private int camDx;
    private int camDy;
    public int targetX;
    public int targetY;
    private boolean snapCamera;
    private int stage;
    private int keyState;
    public static int fontHeight;
    private boolean painting;
    private static int[] keyBuffer = new int[3];
    private static int bufferHead = 0;
    private static int bufferTail = 0;
    public GameMIDlet midlet;
    private Config renderer;
    public static Graphics currentGraphics;
    private SplashScreen loader;

    public GameCanvas(GameMIDlet midlet) {
        super.setFullScreenMode(true);
        renderer = new Config(this);
        this.midlet = midlet;
        painting = false;
        // Camera offsets are fixed point with 10 fractional bits: 245760 is 240 pixels and 327680
        // is 320 pixels.
        camTargetX = 245760;
        camTargetY = 327680;
    }

    public final void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
        snapCamera = true;
    }

    public final void clearSnap() {
        snapCamera = false;
    }

    public final void paint(Graphics g) {
        painting = true;
        g.setFont(Font.getFont(0, 0, 8));
        fontHeight = g.getFont().getHeight();
        renderer.render(g);
        painting = false;
    }

    /**
     * Jumps straight to the actor with no easing, which clears any fixed target.
     */
    public final void snapToTarget(Actor actor, int viewW, int viewH) {
        snapCamera = false;
        cameraX = actor.screenX(camTargetX);
        cameraY = actor.screenY(camTargetY);
        camDy = 0;
        camDx = 0;
        clampCamera(viewW, viewH);
    }

    public final boolean isCameraAt(int mapW, int mapH) {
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
     * Moves at most 20 pixels (20480) per axis each frame; within that distance it snaps exactly
     * onto the target.
     */
    public final void followTarget(Actor player, int viewW, int viewH) {
        int tx;
        int ty;
        if (snapCamera) {
            tx = targetX;
            ty = targetY;
        } else {
            tx = player.screenX(camTargetX);
            ty = player.screenY(camTargetY);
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
        clampCamera(viewW, viewH);
    }

    private final void clampCamera(int viewW, int viewH) {
        // The camera stays inside the map: 240 by 320 is the view size in pixels, and the minus
        // one keeps the last column off the edge.
        int maxX = viewW - 240 - 1;
        int maxY = viewH - 320 - 1;
        int col = cameraX >> 10;
        int row = cameraY >> 10;
        col = Math.max(Math.min(col, maxX), 0);
        row = Math.max(Math.min(row, maxY), 0);
        // Rounding to whole pixels drops any sub-pixel camera position.
        cameraX = col << 10;
        cameraY = row << 10;
    }

    public final void renderFrame(Graphics g) {
        currentGraphics = g;
        g.setClip(0, 0, 240, 320);
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);
        // A three-stage boot: set up and create the splash, show it until it finishes, then hand
        // over to the renderer.
        if (stage == 0) {
            renderer.init();
            loader = SplashScreen.create(3, this, 1, 240, 320, midlet);
            ++stage;
        } else if (stage == 1) {
            loader.render(g);
            if (loader.isFinished()) {
                loader = null;
                ++stage;
            }
        } else if (stage == 2) {
            renderer.finish();
        }
    }

    public final void keyPressed(int key) {
        // Map the key code to its action bit
        int bitmask = 0;
        // Both the game-action codes and the digit keys 2, 4, 5, 6 and 8 map to the same direction
        // bits.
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
            case 53: {
                bitmask = 16;
                break;
            }
            case -4:
            case 5:
            case 54: {
                bitmask = 2;
                break;
            }
            case -3:
            case 2:
            case 52: {
                bitmask = 1;
                break;
            }
            case -2:
            case 6:
            case 56: {
                bitmask = 8;
                break;
            }
            case -1:
            case 1:
            case 50: {
                bitmask = 4;
                break;
            }
            case 35: {
                bitmask = 64;
                break;
            }
            case 42: {
                bitmask = 32;
                break;
            }
            case 48: {
                bitmask = 128;
                break;
            }
            case 49: {
                bitmask = 256;
                break;
            }
            case 51: {
                bitmask = 1024;
                break;
            }
            case 55: {
                bitmask = 8192;
                break;
            }
            case 57: {
                bitmask = 32768;
            }
        }

        int bitmaskValuea = bitmask;
        // In state 8, while the player is in state eight or fourteen, only the fire key gets
        // through.
        if (bitmask != 16
            && Config.gameState == 8
            && (Actor.player.isRaging() || Actor.player.isInFinisher())) {
            return;
        }

        keyState = bitmaskValuea;
        // Soft keys scroll the renderer, and they are still buffered as well.
        if (keyState == 65536) {
            renderer.scrollLeft();
        } else if (keyState == 131072) {
            renderer.scrollRight();
        }

        {
            // Ring buffer of 3; when it is full the oldest press is dropped, so it holds at most
            // two unread presses.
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

    public final void keyReleased(int i) {
        // Only the last key pressed is tracked, so releasing any key acts on that one.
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

    public final void clearKeyBuffer() {
        // Setting head equal to tail empties the buffer without clearing its contents.
        bufferTail = 0;
        bufferHead = 0;
    }

    public final int pollKey() {
        // Returns 0 when there is no buffered press.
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

    public final void hideNotify() {
        renderer.pause();
    }

    protected final void showNotify() {
        renderer.resume();
    }

    public final int getKeyState() {
        return keyState;
    }
}
