/*
 * Polls until the game canvas is current, then tells the player the full game is unlocked.
 */
package com.taltavik.platform;

public class IapUnlockTask implements Runnable
{
    public void run()
    {
        while (GameMIDlet.instance.display.getCurrent() != GameMIDlet.instance.gameCanvas)
        {
            PlatformService.sleep(50);
        }
        PlatformService.showMessage("Thank you", "The full game is now unlocked.");
    }
}
