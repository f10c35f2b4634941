/*
 * Launches the game once with in-memory record stores and reuses it while it is still the current
 * MIDlet. Tests then act as the player: screen polls the display, press finds a command by its
 * label and hands it to the screen's listener, and choose selects a list entry. Every wait polls
 * in 10 ms steps with a fixed limit.
 */
package com.taltavik.platform;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// starts GameMIDlet in MicroEmulator without a window and plays the player's part
final class Host
{
    static GameMIDlet start() throws Exception
    {
        // A new launch happens only when there is no instance or an exited one is no longer
        // current; clearing instance first lets the loop below wait for the new one.
        if (GameMIDlet.instance == null || MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance)
        {
            GameMIDlet.instance = null;
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", GameMIDlet.class.getName()});
        }
        // startApp runs on another thread, so this waits up to 500 × 10 ms for it to set
        // gameCanvas.
        for (int i = 0; i < 500 && (GameMIDlet.instance == null || GameMIDlet.instance.gameCanvas == null); i++)
            Thread.sleep(10);
        screen(GameCanvas.class);
        return GameMIDlet.instance;
    }

    // waits until a screen of this type is current
    static Displayable screen(Class type) throws Exception
    {
        for (int i = 0; i < 500; i++)
        {
            Displayable current = GameMIDlet.instance.display.getCurrent();
            if (type.isInstance(current))
                return current;
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type.getName() + " on screen but " + GameMIDlet.instance.display.getCurrent());
    }

    static void press(Class type, String label) throws Exception
    {
        Displayable screen = screen(type);
        // call reaches the screen's commands and listener by reflection, with access checks turned
        // off.
        Vector commands = (Vector) call(screen, "getCommands");
        for (int i = 0; i < commands.size(); i++)
        {
            Command command = (Command) commands.elementAt(i);
            if (command.getLabel().equals(label))
            {
                ((CommandListener) call(screen, "getCommandListener")).commandAction(command, screen);
                // Waits up to 1 s for the screen to change, so the next step sees the screen that
                // the command led to.
                for (int wait = 0; wait < 100 && GameMIDlet.instance.display.getCurrent() == screen; wait++)
                    Thread.sleep(10);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen.getTitle());
    }

    // picks an entry of the current list, counted from 0
    static void choose(int index) throws Exception
    {
        List list = (List) screen(List.class);
        // Selecting an entry sends no command, so SELECT_COMMAND is passed to the list's listener
        // next.
        list.setSelectedIndex(index, true);
        ((CommandListener) call(list, "getCommandListener")).commandAction(List.SELECT_COMMAND, list);
    }

    // runs a call that waits for the player on its own thread, as the game's purchase thread does
    static FutureTask later(Callable call)
    {
        FutureTask task = new FutureTask(call);
        new Thread(task).start();
        return task;
    }

    private static Object call(Displayable screen, String name) throws Exception
    {
        Method method = Displayable.class.getDeclaredMethod(name, new Class[0]);
        method.setAccessible(true);
        return method.invoke(screen, new Object[0]);
    }
}
