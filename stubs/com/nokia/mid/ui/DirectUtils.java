/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves.
 * PackedSprite asks for a DirectGraphics and drops it; this hands back a plain wrapper.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    /**
     * Returns a wrapper with no drawing methods. Nokia's returned object draws onto g.
     */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
