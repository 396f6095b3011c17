/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui): the type DirectUtils.getDirectGraphics returns.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Holds only the Graphics. The Nokia interface also draws, for example drawPixels and fillPolygon.
 */
public class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public Graphics getGraphics() {
        return graphics;
    }
}
