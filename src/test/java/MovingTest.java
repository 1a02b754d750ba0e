/*
 * Checks movement in level 0 from its start at y 242. This covers walks that set facing, a -1 jump
 * peaking 50 pixels up, keys 3 and 1 jumping 50 pixels right and left, a second -1 holding a hover
 * at one height, and key 7 held turning the camera down. It ends by climbing the platform tiles
 * under the start in two jumps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MovingTest
{
    @Test
    public void walkJumpHoverLookDownAndLandOnPlatforms() throws Exception
    {
        GameDriver.startPaidGame();
        LevelScene w = GameCanvas.instance.world;
        Player p = w.player;
        GameDriver.walk(-4, "a walk right", () -> p.posX >= 26);
        assertFalse(p.facingLeft);
        GameDriver.walk(-3, "a walk left", () -> p.posX <= 10);
        assertTrue(p.facingLeft);
        // jump returns the highest point of the feet: 242 - 50 = 192.
        assertEquals(192, GameDriver.jump(-1));
        assertEquals(242, p.posY);

        int x = p.posX;
        GameDriver.jump('3');
        // Key 3 lands exactly 50 pixels to the right at the same height, and key 1 then brings the
        // player back while leaving it facing left.
        assertEquals(x + 50, p.posX);
        assertEquals(242, p.posY);
        GameDriver.jump('1');
        assertEquals(x, p.posX);
        assertTrue(p.facingLeft);

        GameDriver.press(-1);
        GameDriver.await("the jump", () -> p.state == 2);
        GameDriver.press(-1);
        GameDriver.await("the hover", () -> p.state == 5);
        int hover = p.posY;
        GameDriver.frames(3);
        assertEquals(5, p.state);
        assertEquals(hover, p.posY);
        GameDriver.await("the landing", () -> p.state == 9);
        assertEquals(242, p.posY);

        int cameraY = TileMap.cameraY;
        GameDriver.down('7');
        // Holding 7 moves cameraY at least 25 pixels down, in state 39.
        GameDriver.await("the camera to look down", () -> TileMap.cameraY >= cameraY + 25);
        assertEquals(39, p.state);
        GameDriver.up('7');
        // The sync makes sure the release is handled before waiting for state 9.
        GameDriver.sync();
        GameDriver.await("the player to stand", () -> p.state == 9);

        // down to the floor, then up the ladder of platform tiles under the start
        GameDriver.walk(-4, "the floor", () -> p.posY == 338);
        GameDriver.walk(-3, "the ladder", () -> p.posX == 0);
        GameDriver.jump();
        // Each jump climbs 48 pixels, two tiles: from 338 to 290, then to 242.
        assertEquals(290, p.posY);
        GameDriver.jump();
        assertEquals(242, p.posY);
    }
}
