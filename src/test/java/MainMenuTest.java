/*
 * Checks the main menu: -1 from the top wraps the selection to item 4, and -2 from item 4 wraps
 * back to 0. The second item opens a help screen whose pages run from 0 to 6 and stop at both
 * ends. Choosing -2 twice and -5 opens state 6, which -5 closes, and -1 then -5 destroys the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest
{
    @Test
    public void theSelectionWrapsAndHelpAboutAndExitWork() throws Exception
    {
        GameDriver.start();
        GameDriver.awaitState(2);
        GameDriver.press(-1);
        assertEquals(4, GameCanvas.counter);
        for(int i = 0; i < 3; i++)
        {
            GameDriver.press(-2);
        }
        // The wrap in numbers: from item 4, three presses down go to 0, 1 and then 2.
        assertEquals(2, GameCanvas.counter);
        for(int i = 0; i < 3; i++)
        {
            GameDriver.press(-2);
        }
        assertEquals(0, GameCanvas.counter);

        GameDriver.press(-2);
        GameDriver.press(-5);
        assertEquals(5, GameCanvas.state);
        assertEquals(0, GameCanvas.counter);
        GameDriver.painted();
        // Left on the first page stays on page 0.
        GameDriver.press(-3);
        assertEquals(0, GameCanvas.counter);
        for(int page = 1; page <= 7; page++)
        {
            GameDriver.press(-4);
            // Seven presses right stop at the last page, 6.
            assertEquals(Math.min(page, 6), GameCanvas.counter);
        }
        GameDriver.press(-3);
        assertEquals(5, GameCanvas.counter);
        GameDriver.press(-7);
        assertEquals(2, GameCanvas.state);

        GameDriver.press(-2);
        GameDriver.press(-2);
        GameDriver.press(-5);
        assertEquals(6, GameCanvas.state);
        GameDriver.press(-5);
        assertEquals(2, GameCanvas.state);

        GameDriver.press(-1);
        // Only the key-down is sent, and the wait is on GameMIDlet.instance becoming null.
        GameDriver.down(-5);
        GameDriver.await("the MIDlet to be destroyed", () -> GameMIDlet.instance == null);
    }
}
