/*
 * Walks a paid game's player to the foot of a vine at y 338 and checks the climb through player
 * states. Two presses of -1 lead through state 2 to state 19, and holding -1 moves up in state 20
 * until release returns to 19. Holding -2 climbs down until state 9 puts the player back at 338.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VineTest
{
    @Test
    public void hoveringByTheVineHangsThePlayerWhoClimbsUpAndDown() throws Exception
    {
        GameDriver.startPaidGame();
        LevelScene w = GameCanvas.instance.world;
        Player p = w.player;
        GameDriver.walk(-4, "the foot of the vine", () -> p.posY == 338 && p.posX >= 144);
        // The tile 24 px above the feet must be vine for the hang to be possible.
        assertTrue(w.map.isVine(p.posX, p.posY - 24));
        GameDriver.await("the player to stand", () -> p.state == 9);
        GameDriver.press(-1);
        GameDriver.await("the jump", () -> p.state == 2);
        GameDriver.press(-1);
        GameDriver.await("the hang", () -> p.state == 19);

        // The climb is measured from the hang height, and it must rise at least 10 px.
        int hang = p.posY;
        GameDriver.down(-1);
        GameDriver.await("the climb up", () -> p.state == 20 && p.posY <= hang - 10);
        GameDriver.up(-1);
        GameDriver.sync();
        GameDriver.await("the hang", () -> p.state == 19);

        int high = p.posY;
        // The climb down is checked against the height reached, not the hang.
        GameDriver.down(-2);
        GameDriver.await("the climb down", () -> p.state == 20 && p.posY > high);
        GameDriver.await("the end of the vine", () -> p.state == 9);
        GameDriver.up(-2);
        assertEquals(338, p.posY);
    }
}
