/*
 * Sends one text message on a background thread when the static req flag is set, recording the
 * outcome in sent; a failure also clears GameCanvas.loadingThread. run checks req once and clears
 * it after the attempt, so each start sends at most one message.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Thread
{
    static boolean sent = false;
    static boolean req = false;

    public void sendSms()
    {
        String destination = "sms://5550100";
        MessageConnection conn = null;

        try
        {
            conn = (MessageConnection)Connector.open(destination);

            TextMessage msg2Send = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);

            msg2Send.setPayloadText("000");

            conn.send(msg2Send);
            sent = true;
        }
        catch(Exception err)
        {
            GameCanvas.loadingThread = false;
            sent = false;
        }
    }

    public void run()
    {
        if(req)
        {
            sendSms();
            req = false;
        }
    }
}
