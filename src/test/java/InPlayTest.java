/*
 * Checks in level 0 play that -6 opens the in-game menu, where -5 on the first item resumes and
 * the second item opens help, which -7 leaves. It checks that -7 toggles a pause in which a
 * repaint advances no scene tick, and that showing a form instead of the canvas pauses play. The
 * test ends by choosing the in-game menu's third item, which leads to the main menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class InPlayTest
{
    @Test
    public void theInGameMenuThePauseAndHidingTheCanvas() throws Exception
    {
        GameDriver.startPaidGame();
        GameDriver.press(-6);
        assertEquals(3, GameCanvas.state);
        GameDriver.press(-5);
        assertEquals(7, GameCanvas.state);
        GameDriver.press(-6);
        GameDriver.press(-2);
        GameDriver.press(-5);
        assertEquals(5, GameCanvas.state);
        GameDriver.press(-7);
        assertEquals(3, GameCanvas.state);
        GameDriver.press(-5);
        assertEquals(7, GameCanvas.state);

        GameDriver.press(-7);
        // -7 during play pauses the game.
        assertEquals(9, GameCanvas.state);
        int tick = GameCanvas.sceneTick;
        GameDriver.painted();
        assertEquals(tick, GameCanvas.sceneTick);
        GameDriver.press(-7);
        assertEquals(7, GameCanvas.state);
        GameDriver.frames(1);

        Display display = Display.getDisplay(GameMIDlet.instance);
        GameDriver.onEventThread(() -> display.setCurrent(new Form("")));
        // Hiding the canvas is enough on its own to reach state 9.
        GameDriver.awaitState(9);
        int paused = GameCanvas.sceneTick;
        GameDriver.onEventThread(() -> display.setCurrent(GameMIDlet.instance.canvas));
        // one frame of play is drawn under the pause text
        GameDriver.await("a frame of play", () -> GameCanvas.sceneTick == paused + 1);
        GameDriver.awaitState(9);
        GameDriver.painted();
        // -7 resumes play from the pause, and two more frames confirm that play keeps running.
        GameDriver.press(-7);
        GameDriver.frames(2);
        assertEquals(7, GameCanvas.state);

        GameDriver.press(-6);
        GameDriver.press(-2);
        GameDriver.press(-2);
        GameDriver.press(-5);
        assertEquals(2, GameCanvas.state);
    }
}
