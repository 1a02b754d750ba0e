/*
 * Checks that when the SMS connection is flagged as paid, three sends from the activation screen
 * store the activation in the record store and lead into the intro. It then swaps in a fresh
 * canvas, as at the next launch, and checks that this canvas finds the save and that the main
 * menu's start skips activation once payment is switched off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class ActivationPaidTest
{
    @Test
    public void threePaidMessagesStoreTheActivationAndStartThenGoesStraightToTheIntro() throws Exception
    {
        GameDriver.start();
        // The flag is set before the main menu is reached, so each of the three sends in the loop
        // succeeds.
        Connection.paid = true;
        GameDriver.awaitState(2);
        GameDriver.press(-5);
        GameDriver.press(-6);
        for(int message = 0; message < 3; message++)
        {
            assertEquals(22, GameCanvas.state);
            // loadAttempts counts completed sends: it is 0 before the first message and one higher
            // before each later one.
            assertEquals(message, GameCanvas.instance.loadAttempts);
            GameDriver.press('5');
            GameDriver.await("the message to be sent", () -> SmsSender.sent);
            GameDriver.press('5');
            assertEquals(23, GameCanvas.state);
            GameDriver.await("the wait screen to end", () -> GameCanvas.state != 23);
        }
        assertEquals(1, GameCanvas.state);

        RecordStore store = RecordStore.openRecordStore("zzdhx", false);
        // The first value in record 1 is a boolean, and it is true once activation has been
        // stored.
        assertTrue(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readBoolean());
        store.closeRecordStore();

        // back to the main menu through the in-game menu, then a new canvas as at the next start
        GameDriver.awaitState(7);
        GameDriver.press(-6);
        GameDriver.press(-2);
        GameDriver.press(-2);
        GameDriver.press(-5);
        assertEquals(2, GameCanvas.state);
        // Building the new canvas on the event thread, as the game's own code runs, means hasSave
        // is found afresh by that canvas rather than carried over from the old one.
        GameDriver.onEventThread(() -> {
            GameMIDlet.instance.canvas = new GameCanvas();
            Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.instance.canvas);
        });
        assertTrue(GameMIDlet.instance.canvas.hasSave);
        // With payment switched off, -5 still goes straight to state 1, so the stored activation
        // alone opens the game.
        Connection.paid = false;
        GameDriver.press(-5);
        assertEquals(1, GameCanvas.state);
    }
}
