/*
 * Tries one object of each kind across levels 0, 1, 3, 6 and 11, by type value. The leaves (type
 * 5) catch the player and launch it, the lift (6) carries it up, the rock (15) is picked up and
 * thrown, and the spring (13) launches it. The cloud (12) holds it at one height, the desk (7)
 * gives way, the thorn (3) costs one health, and the fire (14) takes the rest and starts the death
 * sequence.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelObjectsTest
{
    @Test
    public void platformsSpringsCloudsLeavesRocksFireAndThorns() throws Exception
    {
        GameDriver.startPaidGame();
        LevelScene w = GameCanvas.instance.world;
        Player p = w.player;

        int[] leaves = w.objects[2];
        assertEquals(5, leaves[11]);
        // a walking key in the frame that the leaves catch a standing player takes their jump
        GameMIDlet.frameDelay = 1000;
        GameDriver.frames(1);
        GameDriver.onEventThread(() -> {
            // The feet go on the tile row below the leaves' tile: leaves at y 100 give (100 / 24 +
            // 1) * 24 + 2 = 122.
            p.posX = leaves[0] / 24 * 24 + 2;
            p.posY = (leaves[1] / 24 + 1) * 24 + 2;
        });
        GameDriver.await("the leaves to catch the player", () -> p.jumpRequested);
        assertEquals(9, p.state);
        GameDriver.press(-4);
        // The walking key pressed in that frame is taken as a jump, so nextState becomes 2, the
        // state a jump shows.
        assertEquals(2, Player.nextState);
        GameMIDlet.frameDelay = 100;
        GameDriver.standBy(leaves);
        int foot = p.posY;
        GameDriver.frames(3);
        // Even without a key, the leaves throw the player at least 20 pixels up within three
        // frames.
        assertTrue(p.posY <= foot - 20);

        GameDriver.enter(1, false);
        int[] lift = w.objects[2];
        assertEquals(6, lift[11]);
        // lift[6] == 1 means the lift is rising, and y 250 or more means it is low enough for the
        // ride up to be measured.
        GameDriver.await("the lift to rise from below", () -> lift[6] == 1 && lift[1] >= 250);
        // The player is dropped 8 pixels above the lift's top, lift[1] - lift[3], so that it lands
        // on the lift.
        GameDriver.placeAt(lift[0] + 4, lift[1] - lift[3] - 8);
        GameDriver.await("the landing on the lift", () -> p.state == 9);
        int ride = p.posY;
        GameDriver.frames(3);
        // the player rides a frame behind the lift, which moves as it is drawn
        assertTrue(Math.abs(lift[1] - lift[3] - p.posY) <= 5);
        assertTrue(p.posY <= ride - 10);

        GameDriver.enter(3, false);
        int[] rock = w.objects[0];
        assertEquals(15, rock[11]);
        // A y that is a multiple of 24 means the rock lies on a tile edge, which is the row place
        // puts the player on.
        GameDriver.await("the rock to lie on a tile", () -> rock[1] % 24 == 0);
        GameDriver.place(rock[0] / 24, rock[1] / 24);
        GameDriver.await("the player to stand by the rock", () -> p.state == 9);
        GameDriver.press('5');
        GameDriver.await("the rock to be picked up", () -> rock[8] == 1);
        GameDriver.press('5');
        GameDriver.await("the throw", () -> rock[8] == 2);
        int thrown = rock[0];
        GameDriver.frames(2);
        // Two frames after the throw, the rock is at least 30 pixels from where it left the
        // player.
        assertTrue(Math.abs(rock[0] - thrown) >= 30);

        int[] spring = w.objects[4];
        assertEquals(13, spring[11]);
        // Dropping the player 20 pixels above the spring's y lets it fall onto the spring.
        GameDriver.placeAt(spring[0], spring[1] - 20);
        GameDriver.await("the seat on the spring", () -> spring[8] == 1);
        GameDriver.await("the launch", () -> p.state == 2 && spring[8] == 0);

        GameDriver.enter(11, false);
        int[] cloud = w.objects[1];
        assertEquals(12, cloud[11]);
        GameDriver.standBy(cloud);
        GameDriver.press('5');
        GameDriver.await("the cloud to catch the player", () -> p.state == 27);
        // Once caught, the feet stay 31 pixels below the cloud's y across later frames.
        assertEquals(cloud[1] + 31, p.posY);
        GameDriver.frames(3);
        assertEquals(cloud[1] + 31, p.posY);

        GameDriver.enter(6, false);
        int[] desk = w.objects[4];
        assertEquals(7, desk[11]);
        GameDriver.placeAt(desk[0] + 4, desk[1] - desk[3] - 1);
        GameDriver.await("the landing on the desk", () -> p.posY == desk[1] - desk[3]);
        // Giving way drops the player to the tile row below the desk, with its feet 2 pixels into
        // that row, as place sets them.
        GameDriver.await("the desk to give way", () -> p.state == 9 && p.posY == (desk[1] / 24 + 1) * 24 + 2);

        int[] thorn = w.objects[0];
        assertEquals(3, thorn[11]);
        GameDriver.standBy(thorn);
        GameDriver.await("the thorn to hurt", () -> w.health == 2);

        int[] fire = w.objects[5];
        assertEquals(14, fire[11]);
        GameDriver.standBy(fire);
        // Health is already 0 at this point, after being 2 once the thorn had hurt.
        assertEquals(0, w.health);
        GameDriver.await("the death sequence", () -> p.state == 41);
    }
}
