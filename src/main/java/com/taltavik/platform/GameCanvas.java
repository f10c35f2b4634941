/*
 * Fills the display with black and writes "Full game" or "Free game" in white at its centre, going
 * by GameMIDlet.iap; hiding the canvas stops the redraw worker and showing it starts one again.
 */
package com.taltavik.platform;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// placeholder screen: the game itself is not part of this project
public class GameCanvas extends Canvas
{
    public boolean workerRunning;

    protected void paint(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.drawString(GameMIDlet.iap ? "Full game" : "Free game", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
    }

    protected void hideNotify()
    {
        PlatformService.stopWorker();
    }

    protected void showNotify()
    {
        // A new worker starts only when the flag says none is running.
        if (!workerRunning)
        {
            PlatformService.startWorker();
        }
    }
}
