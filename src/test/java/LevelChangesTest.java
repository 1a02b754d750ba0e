/*
 * Walks off the edges of levels 0 and 1 to check level changes and starts. It then checks doors:
 * in level 4 a door left untouched with fewer than three stars stays shut, and once the stars of
 * levels 0, 1 and 3 are taken, the door opens and leads to level 6.
 */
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
        Player p = w.player;
        // Level 0's left edge stops the walk at x 0 without changing the level.
        GameDriver.walk(-3, "the left edge of level 0", () -> p.posX == 0);
        assertEquals(0, w.level);
        GameDriver.walk(-4, "the floor", () -> p.posY > 300);
        GameDriver.walk(-4, "level 1", () -> w.level == 1);
        GameDriver.awaitState(7);
        // Leaving by the right edge starts level 1, which is 65 tiles wide, at x 10.
        assertEquals(10, p.posX);
        assertEquals(65, w.map.mapDimensions[0]);
        GameDriver.walk(-3, "level 0", () -> w.level == 0);
        GameDriver.awaitState(7);
        // Leaving level 1 by its left edge loads level 0 with flip set, so the player faces left
        // at the right start.
        assertTrue(w.flip);
        assertTrue(p.facingLeft);
        assertEquals(50, w.map.mapDimensions[0]);
        // Level 0 is 50 tiles wide, so the right start is past x 1150, at 50 * 24 - 20 = 1180.
        GameDriver.await("the right start", () -> p.state == 9 && p.posX > 1150 && p.posY == 242);
        // The point just under the feet is not clear, so the player stands on solid ground.
        assertFalse(w.map.isClearAbove(p.posX + p.width / 2, p.posY + 1));

        // a door opens with three stars, and a second touch leads to the next world
        GameDriver.standBy(GameDriver.event(0, 2));
        GameDriver.enter(1, false);
        GameDriver.standBy(GameDriver.event(1, 2));
        GameDriver.enter(4, false);
        int[] door = w.objects[3];
        // Column 11 holds the object's type, and the door is type 8.
        assertEquals(8, door[11]);
        GameDriver.standBy(door);
        GameDriver.frames(3);
        assertEquals(0, door[8]);
        assertEquals(4, w.level);
        GameDriver.enter(3, false);
        GameDriver.standBy(GameDriver.event(3, 2));
        // Each level's first type 2 event row gives a star, and the rows of levels 0, 1 and 3 make
        // three.
        assertEquals(3, w.stars);
        GameDriver.enter(4, false);
        int[] open = w.objects[3];
        GameDriver.standBy(open);
        GameDriver.await("the next world", () -> w.level == 6);
        assertEquals(1, open[8]);
        GameDriver.awaitState(7);
        assertEquals(40, w.map.mapDimensions[0]);
    }
}
