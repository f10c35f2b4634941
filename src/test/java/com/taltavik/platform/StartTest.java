/*
 * Checks that a launch leaves the canvas worker running, a positive user id that reads the same
 * twice and the game locked. It also checks that Exit stops the worker and that a later start
 * creates a new MIDlet.
 */
package com.taltavik.platform;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest
{
    @Test
    public void startShowsTheRunningGameAndKeepsTheUserId() throws Exception
    {
        GameMIDlet midlet = Host.start();
        assertTrue(midlet.gameCanvas.workerRunning);
        String uid = SettingsStore.getValue("iap_uid");
        assertTrue(Integer.parseInt(uid) > 0);
        assertEquals(uid, SettingsStore.getValue("iap_uid"));
        assertFalse(GameMIDlet.iap);
    }

    @Test
    public void exitEndsTheMidletAndItCanStartAgain() throws Exception
    {
        GameMIDlet midlet = Host.start();
        Host.press(GameCanvas.class, "Exit");
        assertFalse(midlet.gameCanvas.workerRunning);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertNotSame(midlet, Host.start());
    }
}
