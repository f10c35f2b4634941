/*
 * Repaints the canvas in a loop, with PlatformService.sleep(50) between repaints, until the
 * canvas's workerRunning flag is cleared.
 */
package com.taltavik.platform;

public class GameCanvasWorker extends Thread
{
    private final GameCanvas canvas;

    public GameCanvasWorker(GameCanvas canvas)
    {
        this.canvas = canvas;
    }

    public void run()
    {
        while (canvas.workerRunning)
        {
            canvas.repaint();
            PlatformService.sleep(50);
        }
    }
}
