import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelChangesTest
{
    @Test
    public void theRightEdgeLoadsTheNextLevelAndTheLeftEdgeThePrevious() throws Exception
    {
        GameDriver.startPaidGame();
        LevelScene w = GameCanvas.instance.world;
        Player2 p = w.player;
        GameDriver.walk(-3, "the left edge of level 0", () -> p.posX == 0);
        assertEquals(0, w.level);
        GameDriver.walk(-4, "the floor", () -> p.posY > 300);
        GameDriver.walk(-4, "level 1", () -> w.level == 1);
        GameDriver.awaitState(7);
        assertEquals(10, p.posX);
        assertEquals(65, w.map.mapDimensions[0]);
        GameDriver.walk(-3, "level 0", () -> w.level == 0);
        GameDriver.awaitState(7);
        assertTrue(w.flip);
        assertTrue(p.facingLeft);
        assertEquals(50, w.map.mapDimensions[0]);
        GameDriver.await("the right start", () -> p.state == 9 && p.posX > 1150 && p.posY == 242);
        assertFalse(w.map.isClearAbove(p.posX + p.width / 2, p.posY + 1));
    }
}
