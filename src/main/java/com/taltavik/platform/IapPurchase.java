/*
 * Sells the full game and unlocks it once a purchase code is entered. buyGame first stops if the
 * game is already bought, then hands off to an in-app provider if one exists. Otherwise it picks
 * India or Pakistan from the country code or a list, sends an SMS with the stored user id, and
 * opens showPurchaseCodeForm. That form puts its commands and text field into static fields, and a
 * listener reads them back through the package getters. verifyPurchaseCode checks the code against
 * a value derived from the same user id, then records the unlock.
 */
package com.taltavik.platform;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.AdManager;

public final class IapPurchase
{

	/**
	 * SMS destination and body, filled in by buyGame for the chosen country before sendSms is
	 * called.
	 */
	private static String smsNumber = "";
	private static String smsMessage = "";
    /**
     * Set by each showPurchaseCodeForm call so the form listener can tell which command was
     * pressed; null until the form has been shown once.
     */
    private static Command okCommand;
    private static TextField purchaseCodeField;
    private static Command cancelCommand;
    private static Command buyCommand;

    public static void buyGame()
    {
        if(GameMIDlet.iap)
		{
			PlatformService.showMessage("Information", "You have already purchased this game.");
			return;
		}
        // A provider, when present, fully replaces the SMS flow, whether or not the user accepts.
        if (GameMIDlet.instance.iapProvider!=null){
            if (PlatformService.showYesNoDialog("Buy Game", "Would you like to buy this game to remove all ads? After ads, internet connection will not be required.")){
                GameMIDlet.instance.iapProvider.purchase();
            }
            return;
        }

		String countryCode;
		// indexOf finds the code anywhere in the property, so a value such as "404" or one that
		// contains "405" counts as India.
		if(PlatformService.getMobileCountryCode()!=null && (PlatformService.getMobileCountryCode().toLowerCase().indexOf("404")!=-1 || PlatformService.getMobileCountryCode().toLowerCase().indexOf("405")!=-1)) // check if india
			countryCode = "in";
		else if(PlatformService.getMobileCountryCode()!=null && PlatformService.getMobileCountryCode().toLowerCase().indexOf("410")!=-1) // check if pakistan
			countryCode = "pk";
		else
		{
			int option = GameMIDlet.instance.showList("Select Country",new String[]{"India","Pakistan","Other"});
			// The list result is read as 1 for India and 2 for Pakistan; any other value, cancel
			// included, falls through to "na".
			if(option==1)
				countryCode = "in";
			else if(option==2)
				countryCode = "pk";
			else
				countryCode = "na";
		}

		if(countryCode.equals("na"))
		{
			PlatformService.showMessage("We're sorry.", "Purchase option is currently not available in your country. Please contact us at support@studio.example");
            if(AdManager.instance !=null) AdManager.instance.onPurchaseUnavailable();
            return;
		}

		String supportedOperators = "";
		if(countryCode.equals("in"))
		{
			smsNumber = "9000000001";
			smsMessage = "TXT FRUITCUTTER " + SettingsStore.getValue("iap_uid");
			supportedOperators = "Airtel, Vodafone and Idea";
		}
		else if(countryCode.equals("pk"))
		{
			smsNumber = "5716";
			smsMessage = "FOR FRUITCUTTER " + SettingsStore.getValue("iap_uid");
			supportedOperators = "Telenor";
		}

        // The dialog returns 1 for the first option ("Buy game") and 2 for the second ("Enter
        // purchase code"); any other result leaves without doing anything.
        int option =PlatformService.showOptionsDialog("Confirm","Are you sure you would like to buy this game for Rs. 20? You will be charged on your phone bill. Supported Operators: " + supportedOperators+". We will send an SMS for this action. After purchase, please enter your purchase code that you'll receive by SMS.", "Buy game", "Enter purchase code");

        if(option == 1)
        {
            if(sendSms(smsNumber, smsMessage) == false)
            {
                PlatformService.showMessage("Error", "There was an error sending the purchase SMS. Please check your account balance and try again.");
                // A failed send closes the whole application rather than going back to the game.
                GameMIDlet.instance.exit();
                return;
            }
            else
            {
                PlatformService.showMessage("Done", "Please check your message inbox for purchase code and enter it in this game to complete your purchase.");
                showPurchaseCodeForm();
            }
        }
        else if(option == 2)
        {
            showPurchaseCodeForm();
        }

    }

    /**
     * Builds a new form on each call, replacing the static command and field references that the
     * listener compares against.
     */
    public static void showPurchaseCodeForm()
    {
		if(GameMIDlet.iap)
		{
			PlatformService.showMessage("Information", "You have already purchased this game.");
			return;
		}
		Form purchaseCodeForm = new Form("Enter purchase code");

		StringItem uidItem = new StringItem("Your user ID: ",SettingsStore.getValue("iap_uid"));
		purchaseCodeForm.append(uidItem);

		// Holds up to 255 characters of any type; verifyPurchaseCode compares this text with the
		// expected code, ignoring case.
		purchaseCodeField = new TextField("Purchase Code","",255,TextField.ANY);
		purchaseCodeForm.append(purchaseCodeField);

		buyCommand = new Command("Buy Game",Command.OK,2);
		purchaseCodeForm.addCommand(buyCommand);

		okCommand = new Command("Ok",Command.OK,1);
		purchaseCodeForm.addCommand(okCommand);

		cancelCommand = new Command("Cancel",Command.BACK,1);
		purchaseCodeForm.addCommand(cancelCommand);

		purchaseCodeForm.setCommandListener(new PurchaseFormListener(purchaseCodeForm));

		GameMIDlet.instance.display.setCurrent(purchaseCodeForm);
	}

	static Command getBuyCommand() {
		return buyCommand;
	}

	static Command getOkCommand() {
		return okCommand;
	}

	static TextField getPurchaseCodeField() {
		return purchaseCodeField;
	}

	static Command getCancelCommand() {
		return cancelCommand;
	}

	private static boolean sendSms(String destination,String message)
	{
		MessageConnection smsConnection = null;
		try
		{
			smsConnection = (MessageConnection)Connector.open("sms://" + destination);
			TextMessage textMessage = (TextMessage)smsConnection.newMessage("text");
			textMessage.setPayloadText(message);
			smsConnection.send(textMessage);
			// The connection is closed here and again in finally; the second close's exception is
			// swallowed, so a double close never changes the result.
			smsConnection.close();
		}
		catch(SecurityException e)
		{
			// Any failure, including a refused permission, is reported only as false; the caller
			// shows an error and exits.
			return false;
		}
		catch(Exception e)
		{
			return false;
		}
		finally
		{
			try
			{
				if(smsConnection != null) smsConnection.close();
			}
			catch(Exception e) {}
		}
		return true;
	}
	
	public static boolean verifyPurchaseCode(String codeString)
	{
		// Integer.parseInt throws NumberFormatException if iap_uid is missing or not numeric, and
		// that exception leaves this method.
		int uid = Integer.parseInt(SettingsStore.getValue("iap_uid"));

		if(isPurchaseCode(codeString))
		{
			GameMIDlet.iap = true;
			// The stored status is the derived code for this uid, so a later check can recompute
			// it from iap_uid.
			SettingsStore.setValue("iap_status", transformCode(uid)+"");
			Thread iapUnlockTask = new Thread(new IapUnlockTask());
			iapUnlockTask.start();
			// After unlocking, the display goes back to the game canvas; the unlock task runs on
			// its own thread.
			GameMIDlet.instance.display.setCurrent(GameMIDlet.instance.gameCanvas);
			return true;
		}
		return false;
	}

	static boolean isPurchaseCode(String codeString)
	{
		// The int uid is widened to long, and the result is compared as a decimal string, so a
		// leading sign or any extra characters cause a mismatch.
		String trueCode = transformCode(Integer.parseInt(SettingsStore.getValue("iap_uid")))+"";
		return trueCode.equalsIgnoreCase(codeString);
	}

	// derives the expected purchase code from the user id
	private static long transformCode(long uid)
	{
		// Each division truncates toward zero; for example, uid 300 gives 100, 600, 155, 310, 103
		// and finally -673.
		uid /= 3L;
		uid += 500L;
		uid -= 445L;
		uid <<= 1;
		uid /= 3L;
		uid -= 776L;
		return uid;
	}
}
