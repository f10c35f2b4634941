/*
 * Stand-in for the phone's SMS radio: MicroEmulator's Connector opens "sms://NUMBER"
 * through this class. Sending prints the number and the text on standard output;
 * the send fails when that output can't be written.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection
{
    private String number;

    public javax.microedition.io.Connection open(String name)
    {
        number = name.substring(name.indexOf("://") + 3);
        return this;
    }

    public Message newMessage(String type)
    {
        return new SmsText();
    }

    public void send(Message message) throws IOException
    {
        System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
        if (System.out.checkError())
            throw new IOException("SMS to " + number + " not sent");
    }

    public void close()
    {
    }

    private static class SmsText implements TextMessage
    {
        private String text;

        public String getPayloadText()
        {
            return text;
        }

        public void setPayloadText(String data)
        {
            text = data;
        }
    }
}
