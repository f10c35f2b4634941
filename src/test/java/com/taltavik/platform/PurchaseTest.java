/*
 * Walks through the Buy Game flow in the headless game, answering each alert, form and list as the
 * player would. Standard output is captured so the sent SMS text and the ad service's notice can
 * be checked. reset restores the output, the country and provider properties and the purchased
 * flag, so one test's settings don't carry into the next.
 */
package com.taltavik.platform;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class PurchaseTest
{
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @Before
    public void start() throws Exception
    {
        Host.start();
        System.setOut(new PrintStream(output, true));
    }

    @After
    public void reset()
    {
        System.setOut(console);
        System.clearProperty("phone.mcc");
        System.clearProperty("iap.provider");
        GameMIDlet.instance.iapProvider = null;
        GameMIDlet.iap = false;
    }

    /**
     * Checks the current alert's title, keeps its text, then answers it: a Confirm alert with "Buy
     * game", any other alert with OK.
     */
    private static String alert(String title) throws Exception
    {
        Alert alert = (Alert) Host.screen(Alert.class);
        assertEquals(title, alert.getTitle());
        String text = alert.getString();
        Host.press(Alert.class, alert.getTitle().equals("Confirm") ? "Buy game" : "OK");
        return text;
    }

    private boolean printed(String text) throws Exception
    {
        // The text comes from the purchase thread, so this polls for up to about 5 s.
        for (int i = 0; i < 500 && output.toString().indexOf(text) == -1; i++)
            Thread.sleep(10);
        return output.toString().indexOf(text) != -1;
    }

    @Test
    public void smsPurchaseInIndiaSendsTheUserIdAndOpensTheCodeForm() throws Exception
    {
        // Sets the country code that the purchase flow goes by.
        System.setProperty("phone.mcc", "404");
        Host.press(GameCanvas.class, "Buy Game");
        assertTrue(alert("Confirm").indexOf("Airtel") != -1);
        alert("Done");
        Form form = (Form) Host.screen(Form.class);
        String uid = SettingsStore.getValue("iap_uid");
        // The form's first item has to show the stored user id, the same id that the SMS carries.
        assertEquals(uid, ((StringItem) form.get(0)).getText());
        assertTrue(printed("SMS to 9000000001: TXT FRUITCUTTER " + uid));
    }

    @Test
    public void otherCountryIsSorryAndKeepsTheAds() throws Exception
    {
        Host.press(GameCanvas.class, "Buy Game");
        // With no country code the test expects a list of ways to buy, and index 2 leads to the
        // sorry message and the ad service's notice.
        Host.choose(2);
        alert("We're sorry.");
        Host.screen(GameCanvas.class);
        assertTrue(printed("ads stay on"));
    }

    @Test
    public void failedSmsShowsTheErrorAndExits() throws Exception
    {
        // PrintStream turns each failed write into its error flag, which the SMS send checks; the
        // test expects Error and then the MIDlet's end.
        System.setOut(new PrintStream(new OutputStream()
        {
            public void write(int b) throws IOException
            {
                throw new IOException("no network");
            }
        }));
        Host.press(GameCanvas.class, "Buy Game");
        Host.choose(1);
        alert("Confirm");
        alert("Error");
        for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == GameMIDlet.instance; i++)
            Thread.sleep(10);
        assertNotSame(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void wrongOrEmptyCodeIsRefusedAndCancelGoesBack() throws Exception
    {
        System.setProperty("phone.mcc", "410");
        Host.press(GameCanvas.class, "Buy Game");
        Host.press(Alert.class, "Enter purchase code");
        Form form = (Form) Host.screen(Form.class);
        // Both a malformed code and an empty one must be refused, returning to the form and
        // storing no status.
        String[] codes = {"abc", ""};
        for (int i = 0; i < codes.length; i++)
        {
            ((TextField) form.get(1)).setString(codes[i]);
            Host.press(Form.class, "Ok");
            assertEquals("Wrong code", Host.screen(Alert.class).getTitle());
            // Dismissing the alert returns to the form that was passed along with it.
            Host.press(Alert.class, Alert.DISMISS_COMMAND.getLabel());
            Host.screen(Form.class);
        }
        assertFalse(GameMIDlet.iap);
        assertNull(SettingsStore.getValue("iap_status"));
        Host.press(Form.class, "Cancel");
        Host.screen(GameCanvas.class);
    }

    @Test
    public void alreadyPurchasedSaysSo() throws Exception
    {
        GameMIDlet.iap = true;
        Host.press(GameCanvas.class, "Buy Game");
        alert("Information");
        // showPurchaseCodeForm waits on a dialog, so it runs on its own thread; with iap set, it
        // also has to answer with Information.
        Host.later(new Callable()
        {
            public Object call()
            {
                IapPurchase.showPurchaseCodeForm();
                return null;
            }
        });
        alert("Information");
        Host.screen(GameCanvas.class);
    }

    @Test
    public void storeProviderIsAskedAfterYesAndTheGameStaysLocked() throws Exception
    {
        // The provider is read only in startApp, so the MIDlet is exited and started again to pick
        // it up.
        System.setProperty("iap.provider", "billing.StoreBillingProvider");
        GameMIDlet.instance.exit();
        Host.start();
        Host.press(GameCanvas.class, "Buy Game");
        Host.press(Alert.class, "Yes");
        alert("Store");
        Host.screen(GameCanvas.class);
        assertFalse(GameMIDlet.iap);
    }
}
