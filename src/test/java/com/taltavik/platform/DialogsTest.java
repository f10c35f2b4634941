/*
 * Drives GameMIDlet's dialogs in the headless emulator, pressing the player's commands from the
 * test thread. It checks the answers that come back and that the game canvas returns.
 */
package com.taltavik.platform;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.Test;

public class DialogsTest
{
    @Before
    public void start() throws Exception
    {
        Host.start();
    }

    @Test
    public void eachDialogWaitsForThePlayersChoiceAndBringsTheGameBack() throws Exception
    {
        FutureTask answers = Host.later(new Callable()
        {
            public Object call()
            {
                PlatformService.showMessage("Title", "Text");
                return PlatformService.showYesNoDialog("Title", "Sure?") + " "
                    + PlatformService.showOptionsDialog("Title", "Which?", "First", "Second") + " "
                    + GameMIDlet.instance.showList("Pick", new String[] {"a", "b", "c"});
            }
        });
        Host.press(Alert.class, "OK");
        // Pressing OK ends only the first dialog; the call is still waiting on the yes/no
        // question.
        assertFalse(answers.isDone());
        Host.press(Alert.class, "No");
        Host.press(Alert.class, "Second");
        Host.choose(2);
        // No has priority 2, so the yes/no gives false; Second is option 2; list index 2 is
        // returned as 3.
        assertEquals("false 2 3", answers.get(5, TimeUnit.SECONDS));
        Host.screen(GameCanvas.class);
    }

    @Test
    public void errorAlertClosesBackToTheGame() throws Exception
    {
        PlatformService.showError("Broken");
        Host.press(Alert.class, "Close");
        Host.screen(GameCanvas.class);
    }

    @Test
    public void urlTheHostDoesNotHandlePausesTheGame() throws Exception
    {
        PlatformService.openURL("http://127.0.0.1:1/");
        // The test expects the canvas worker to be stopped while the same MIDlet stays current.
        assertFalse(GameMIDlet.instance.gameCanvas.workerRunning);
        assertSame(GameMIDlet.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
