package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the premium SMS service, a billing service that is not rebuilt here. MicroEmulator's
 * Connector opens sms:// addresses through this class. Every send is refused, so the game's SMS
 * activation stays unpaid, unless paid has been set, which only a test's own call does.
 */
public class Connection implements ConnectionImplementation, MessageConnection
{
    public static boolean paid = false;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException
    {
        return this;
    }

    public Message newMessage(String type)
    {
        return new TextMessage()
        {
            public void setPayloadText(String data)
            {
            }
        };
    }

    public void send(Message msg) throws IOException
    {
        if(!paid)
        {
            throw new IOException("SMS not sent: unpaid");
        }
    }

    public void close()
    {
    }
}
