/*
 * Runs the MIDlet lifecycle around one canvas: a background thread asks for a repaint about every
 * 100 ms, pauseApp tells the canvas it is hidden, and destroyApp sets the volatile flag that ends
 * the loop before clearing the display.
 */
package com.obvilio.engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * Owns the canvas and a repaint thread started from the constructor, so frames are requested from
 * construction on, before startApp shows the canvas, until destroyApp.
 */
public class GameMIDlet extends MIDlet implements Runnable {
    private GameCanvas canvas = new GameCanvas(this);
    private Display display = Display.getDisplay(this);
    private volatile boolean destroyed;

    public GameMIDlet() {
        new Thread(this).start();
    }

    protected void pauseApp() {
        this.canvas.hideNotify();
    }

    protected void startApp() {
        this.display.setCurrent(this.canvas);
    }

    public void destroyApp(boolean unconditional) {
        this.destroyed = true;
        this.display.setCurrent(null);
        this.notifyDestroyed();
    }

    public void run() {
        try {
            long lastTime = System.currentTimeMillis();

            do {
                long elapsed;
                // Sleeps only for what is left of the 100 ms period; if a cycle already took
                // longer, the next repaint is requested at once.
                if ((elapsed = System.currentTimeMillis() - lastTime) < 100L) {
                    Thread.sleep(100L - elapsed);
                }

                this.canvas.repaint();
                lastTime = System.currentTimeMillis();
            } while(!this.destroyed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
