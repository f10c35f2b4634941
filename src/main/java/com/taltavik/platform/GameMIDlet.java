/*
 * Launches the game by setting up the display, the ad service, a stored user id, the purchased
 * flag and an optional store provider, then shows the canvas. It also offers blocking dialogs to
 * other threads: each one goes through waitForChoice, which parks the caller until commandAction
 * records the player's pick, then restores the screen that was showing before. Purchases run on a
 * fresh thread, so these waits never hold up the delivery of commands.
 */
package com.taltavik.platform;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.AdManager;

public class GameMIDlet extends MIDlet implements CommandListener
{
    public static GameMIDlet instance;
    /**
     * Whether the full game is unlocked; set at start from the stored purchase status and read by
     * the canvas when it paints.
     */
    public static boolean iap;

    public Display display;
    public Random random;
    public GameCanvas gameCanvas;
    public IapProvider iapProvider;

    private final Command buyCommand = new Command("Buy Game", Command.SCREEN, 1);
    private final Command exitCommand = new Command("Exit", Command.EXIT, 2);
    private Displayable dialog;
    private int choice;

    public void startApp()
    {
        instance = this;
        display = Display.getDisplay(this);
        random = new Random();
        AdManager.instance = new AdManager();
        if (SettingsStore.getValue("iap_uid") == null)
        {
            // The id is drawn once, from 100000 to 999999, and later starts reuse the stored
            // value.
            SettingsStore.setValue("iap_uid", String.valueOf(100000 + random.nextInt(900000)));
        }
        iap = IapPurchase.isPurchaseCode(SettingsStore.getValue("iap_status"));
        String provider = System.getProperty("iap.provider");
        try
        {
            if (provider != null)
            {
                // The named class needs a public no-argument constructor and must implement
                // IapProvider; any failure is printed and leaves the provider null.
                iapProvider = (IapProvider) Class.forName(provider).newInstance();
            }
        }
        catch (Exception e)
        {
            System.out.println("error:GameMIDlet.startApp->" + e);
        }
        gameCanvas = new GameCanvas();
        gameCanvas.addCommand(buyCommand);
        gameCanvas.addCommand(exitCommand);
        gameCanvas.setCommandListener(this);
        display.setCurrent(gameCanvas);
        PlatformService.startWorker();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        PlatformService.stopWorker();
    }

    public void exit()
    {
        destroyApp(true);
        notifyDestroyed();
    }

    public void showMessageBox(String title, String message)
    {
        ask(title, message, new String[] {"OK"});
    }

    public boolean showYesNoDialog(String title, String message)
    {
        // Yes is added first and so gets priority 1; No gets priority 2, which makes this false.
        return ask(title, message, new String[] {"Yes", "No"}) == 1;
    }

    public int showOptionsDialog(String title, String message, String firstOption, String secondOption)
    {
        return ask(title, message, new String[] {firstOption, secondOption});
    }

    // the chosen entry, counted from 1
    public int showList(String title, String[] entries)
    {
        return waitForChoice(new List(title, List.IMPLICIT, entries, null));
    }

    private int ask(String title, String message, String[] options)
    {
        Alert alert = new Alert(title, message, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        for (int i = 0; i < options.length; i++)
        {
            alert.addCommand(new Command(options[i], Command.SCREEN, i + 1));
        }
        return waitForChoice(alert);
    }

    // shows the screen, waits for the player's command, then brings back the screen before
    private synchronized int waitForChoice(Displayable screen)
    {
        Displayable previous = display.getCurrent();
        dialog = screen;
        choice = 0;
        screen.setCommandListener(this);
        display.setCurrent(screen);
        // wait releases this object's lock so that commandAction can set choice; a wakeup that
        // leaves choice at 0 waits again, and an interrupt ends the loop with 0.
        while (choice == 0)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                break;
            }
        }
        dialog = null;
        display.setCurrent(previous);
        // setCurrent takes effect later, so this waits until the old screen is really back; a
        // following dialog then records the right screen to return to.
        while (display.getCurrent() != previous)
        {
            PlatformService.sleep(10);
        }
        return choice;
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == buyCommand)
        {
            startPurchase();
        }
        else if (c == exitCommand)
        {
            exit();
        }
        else if (d == dialog)
        {
            synchronized (this)
            {
                // Both ways count from 1: list index 2 gives 3, and an option's priority is its
                // position plus one. A list with nothing selected gives 0, so the wait goes on.
                choice = (c == List.SELECT_COMMAND) ? ((List) d).getSelectedIndex() + 1 : c.getPriority();
                notifyAll();
            }
        }
        else // the Close of showError's alert
        {
            display.setCurrent(gameCanvas);
        }
    }

    // buying waits on dialogs, so it runs on its own thread
    void startPurchase()
    {
        new Thread()
        {
            public void run()
            {
                IapPurchase.buyGame();
            }
        }.start();
    }
}
