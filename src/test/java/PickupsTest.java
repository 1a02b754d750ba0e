/*
 * Starts a paid game and stands the player on level events, then checks the world counters and
 * each event's sixth field. GameDriver.event returns the live int array, so index 5 read after
 * standBy shows the change; for example, the gem's field becomes 11. The barrier test holds key -4
 * for eight frames and the player stays short of it. After the item in area 2 raises keyLevel to
 * 1, the same walk passes and the barrier's field turns from 7 to 11.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PickupsTest
{
    @Test
    public void gemsStarsHeartsAndKeysCountAndBarriersNeedTheirKey() throws Exception
    {
        GameDriver.startPaidGame();
        LevelScene w = GameCanvas.instance.world;
        Player p = w.player;
        int[] gem = GameDriver.event(0, 4);
        GameDriver.standBy(gem);
        assertEquals(1, w.gems);
        assertEquals(11, gem[5]);
        GameDriver.standBy(GameDriver.event(0, 2));
        assertEquals(1, w.stars);
        GameDriver.standBy(w.objects[0]);
        // The enemy in objects[0] drops health to 2, so the next pickup has room to raise it.
        GameDriver.await("an enemy's touch", () -> w.health == 2);
        GameDriver.standBy(GameDriver.event(0, 0));
        assertEquals(3, w.health);

        GameDriver.enter(1, false);
        GameDriver.standBy(GameDriver.event(1, 0));
        // Health is already 3 here, so this pickup leaves it at 3.
        assertEquals(3, w.health);

        int[] barrier = GameDriver.event(3, 7);
        GameDriver.enter(3, false);
        GameDriver.standBy(barrier);
        GameDriver.down(-4);
        for(int i = 0; i < 8; i++)
        {
            GameDriver.frames(1);
            assertTrue(p.posX < barrier[0]);
        }
        GameDriver.up(-4);
        assertEquals(7, barrier[5]);

        GameDriver.enter(2, false);
        GameDriver.standBy(GameDriver.event(2, 1));
        assertEquals(1, w.keyLevel);
        GameDriver.enter(3, false);
        GameDriver.standBy(barrier);
        GameDriver.walk(-4, "the way through the barrier", () -> p.posX > barrier[0]);
        assertEquals(11, barrier[5]);
    }
}
