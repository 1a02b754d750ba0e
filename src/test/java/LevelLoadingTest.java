/*
 * Follows the intro's loading states 14 and 16 into play and checks what level 0 loads. This
 * covers a 50 by 15 tile map with four named tile images, three objects, 14 event rows, and the
 * player at its start with full health and frames. It then checks that the player stands there
 * without falling.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class LevelLoadingTest
{
    @Test
    public void theIntroStepsLoadLevel0AndPlayBegins() throws Exception
    {
        GameDriver.start();
        GameDriver.activate();
        GameDriver.awaitState(14);
        GameDriver.awaitState(16);
        GameDriver.awaitState(7);
        LevelScene w = GameCanvas.instance.world;
        assertEquals(0, w.level);
        assertEquals(50, w.map.mapDimensions[0]);
        assertEquals(15, w.map.mapDimensions[1]);
        assertArrayEquals(new String[] {"ground", "platform", "vine", "talk"}, w.map.imageNames);
        assertNotNull(SpriteManager.getMapImage(300, 0));
        assertEquals(3, w.objects.length);
        assertEquals(5, w.objects[2][11]);
        int rows = 0;
        for(int i = 0; i < w.events.length; i++)
        {
            // events holds rows for every level, so only the rows whose column 6 is 0 are counted.
            rows += w.events[i][6] == 0 ? 1 : 0;
        }
        assertEquals(14, rows);
        assertEquals(10, w.player.posX);
        assertEquals(242, w.player.posY);
        assertEquals(3, w.health);
        assertNotNull(w.player.frames);
        GameDriver.frames(3);
        assertEquals(9, w.player.state);
        assertEquals(242, w.player.posY);
    }
}
