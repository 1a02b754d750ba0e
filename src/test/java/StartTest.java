/*
 * Starts the game and waits for splash state -2 or -1, then state 17, then state 2.
 */
import org.junit.Test;

public class StartTest
{
    @Test
    public void splashScreensAndTitleAnimationEndOnTheMainMenu() throws Exception
    {
        GameDriver.start();
        GameDriver.await("a splash screen", () -> GameCanvas.state == -2 || GameCanvas.state == -1);
        GameDriver.awaitState(17);
        GameDriver.awaitState(2);
    }
}
