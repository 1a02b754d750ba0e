package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for JSR-120's MessageConnection, which no registry serves: the connection that
 * Connector.open returns for an sms:// address. Only the members that SmsSender calls.
 */
public interface MessageConnection extends Connection
{
    public static final String TEXT_MESSAGE = "text";

    public Message newMessage(String type);

    public void send(Message msg) throws IOException;
}
