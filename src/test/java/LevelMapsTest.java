/*
 * Enters each of the 22 levels at both starts and checks that each start stands on a platform. It
 * then reloads each level's tables and checks the map's size against them. The width must put the
 * right start 20 pixels inside the edge, or lie two tiles past the furthest right edge. The height
 * must be three tiles past the lowest y, and at least 7.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LevelMapsTest
{
    /** Each start stands on a platform: after a few frames of play the player has not fallen. */
    static int[] standAtStart(LevelScene w, int level, boolean flip) throws Exception
    {
        GameDriver.enter(level, flip);
        Player p = w.player;
        int[] start = {p.posX, p.posY};
        GameDriver.frames(6);
        // Comparing tile rows, posY / 24, lets the feet settle inside the start tile but fails on
        // a fall into another row.
        assertEquals("level " + level + " " + flip + " start " + start[0] + "," + start[1], start[1] / 24, p.posY / 24);
        assertFalse("level " + level + " floor", w.map.isClearAbove(p.posX + p.width / 2, p.posY + 1));
        return start;
    }

    @Test
    public void everyLevelLoadsItsMapSizedToItsTablesWithBothStartsOnAPlatform() throws Exception
    {
        GameDriver.startPaidGame();
        GameMIDlet.frameDelay = 30;
        LevelScene w = GameCanvas.instance.world;
        for(int level = 0; level < 22; level++)
        {
            int[] left = standAtStart(w, level, false);
            int[] right = standAtStart(w, level, true);
            final int loaded = level;
            // the objects' own table, before play moves them
            GameDriver.onEventThread(() -> w.loadLevel(loaded));
            int width = w.map.mapDimensions[0];
            int maxX = Math.max(left[0], right[0]);
            int maxY = Math.max(left[1], right[1]);
            for(int i = 0; i < w.objects.length; i++)
            {
                int[] o = w.objects[i];
                // For types 0, 1 and 4, o[9] is also taken as a bound on x, besides the object's
                // right edge.
                maxX = Math.max(maxX, o[11] == 0 || o[11] == 1 || o[11] == 4 ? Math.max(o[9], o[0] + o[2]) : o[0] + o[2]);
                maxY = Math.max(maxY, o[1]);
            }
            for(int i = 0; i < w.events.length; i++)
            {
                if(w.events[i][6] == level)
                {
                    maxX = Math.max(maxX, w.events[i][0] + w.events[i][3]);
                    maxY = Math.max(maxY, w.events[i][1]);
                }
            }
            if(left[0] != right[0])
            {
                // When the starts differ, the right one lies 20 pixels inside the map: 50 tiles
                // give 50 * 24 - 20 = 1180.
                assertEquals("level " + level + " right start", width * 24 - 20, right[0]);
            }
            else
            {
                // For example, a furthest edge at x 1000 rounds up to (1000 + 23) / 24 = 42 tiles,
                // and adding 2 gives a width of 44.
                assertEquals("level " + level + " width", (maxX + 23) / 24 + 2, width);
            }
            // For example, a lowest y of 300 gives 300 / 24 + 3 = 15 rows, while any y under 96
            // still gives the minimum of 7.
            assertEquals("level " + level + " height", Math.max(7, maxY / 24 + 3), w.map.mapDimensions[1]);
        }
    }
}
