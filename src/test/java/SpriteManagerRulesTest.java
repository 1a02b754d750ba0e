import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpriteManagerRulesTest
{
    @Test
    public void boxesThatOnlyTouchOverlapAndYIsTheBottomEdge()
    {
        // Boxes are x, y, width, height, with y the bottom edge. A shared edge counts as overlap;
        // one pixel apart does not.
        assertTrue(SpriteManager.intersects(0, 50, 10, 10, 10, 50, 10, 10));
        assertFalse(SpriteManager.intersects(0, 50, 10, 10, 11, 50, 10, 10));
        assertTrue(SpriteManager.intersects(0, 50, 10, 10, 0, 40, 10, 10));
        assertFalse(SpriteManager.intersects(0, 50, 10, 10, 0, 39, 10, 10));
        // A 20 px tall box at y 70 spans 50 to 70 and meets the first box's bottom at 50.
        assertTrue(SpriteManager.intersects(0, 50, 10, 10, 0, 70, 10, 20));
        assertFalse(SpriteManager.intersects(0, 50, 10, 10, 0, 71, 10, 20));
    }

    @Test
    public void onlyWhatMeetsThe128By160ViewIsQueued()
    {
        TileMap.setCamera(100, 200);
        // top-left anchor: the box must reach into the view
        assertTrue(SpriteManager.isVisible(91, 200, 10, 10, 20));
        // A right edge exactly at 100 only touches the view and is not queued, unlike intersects.
        assertFalse(SpriteManager.isVisible(90, 200, 10, 10, 20));
        assertTrue(SpriteManager.isVisible(227, 359, 10, 10, 20));
        assertFalse(SpriteManager.isVisible(228, 200, 10, 10, 20));
        assertFalse(SpriteManager.isVisible(100, 360, 10, 10, 20));
        // bottom-left anchor: y is the bottom edge, below the view top and less than its height past the bottom
        assertFalse(SpriteManager.isVisible(100, 200, 10, 10, 36));
        assertTrue(SpriteManager.isVisible(100, 201, 10, 10, 36));
        assertTrue(SpriteManager.isVisible(100, 369, 10, 10, 36));
        assertFalse(SpriteManager.isVisible(100, 370, 10, 10, 36));
        // any other anchor is never queued
        assertFalse(SpriteManager.isVisible(150, 250, 10, 10, 3));
        // The camera is static, so it is reset for the tests that follow.
        TileMap.setCamera(0, 0);
    }
}
