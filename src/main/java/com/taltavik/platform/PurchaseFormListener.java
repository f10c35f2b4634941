/*
 * Handles the purchase-code form's commands: Ok checks the typed code, Buy starts another
 * purchase, and Cancel returns to the game canvas.
 */
package com.taltavik.platform;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class PurchaseFormListener implements CommandListener
{
    private final Form form;

    public PurchaseFormListener(Form form)
    {
        this.form = form;
    }

    public void commandAction(Command c, Displayable d)
    {
        // Commands are matched by identity, so the form must carry the same Command objects that
        // IapPurchase returns.
        if (c == IapPurchase.getOkCommand())
        {
            if (!IapPurchase.verifyPurchaseCode(IapPurchase.getPurchaseCodeField().getString()))
            {
                Alert alert = new Alert("Wrong code", "This purchase code is not valid. Please check it and try again.", null, AlertType.ERROR);
                // Passing the form as the next screen brings the player back to it once the alert
                // is dismissed, ready for another try.
                GameMIDlet.instance.display.setCurrent(alert, form);
            }
        }
        else if (c == IapPurchase.getBuyCommand())
        {
            GameMIDlet.instance.startPurchase();
        }
        else if (c == IapPurchase.getCancelCommand())
        {
            GameMIDlet.instance.display.setCurrent(GameMIDlet.instance.gameCanvas);
        }
    }
}
