/*
 * Checks that without the paid flag, two attempted sends leave nothing sent, the screen still in
 * state 22 and the attempt count at 0, and that -7 twice backs out through state 21 to the main
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ActivationRefusedTest
{
    @Test
    public void theUnpaidStandInRefusesAndTheSmsScreenStaysOnTheFirstMessage() throws Exception
    {
        GameDriver.start();
        GameDriver.awaitState(2);
        GameDriver.press(-5);
        GameDriver.awaitState(21);
        GameDriver.press(-6);
        GameDriver.awaitState(22);
        for(int i = 0; i < 2; i++)
        {
            GameDriver.press('5');
            // The wait is on loadingThread rather than on sent, because a refused send never sets
            // sent.
            GameDriver.await("the refused send", () -> !GameCanvas.loadingThread);
        }
        assertFalse(SmsSender.sent);
        assertEquals(22, GameCanvas.state);
        assertEquals(0, GameCanvas.instance.loadAttempts);
        GameDriver.press(-7);
        GameDriver.awaitState(21);
        GameDriver.press(-7);
        GameDriver.awaitState(2);
    }
}
