/*
 * From level 21's ladder, checks that a jump and throw knocks an enemy out, and that an enemy's
 * touch costs one health and then gives 15 ticks without harm. It also checks that death opens the
 * game over menu: the first item retries with full health, the second returns to the main menu,
 * and the third destroys the MIDlet. A retry from level 0's right start keeps both the level and
 * the start x.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnemiesTest
{
    /** Stands on a tile where the enemies pass until their touches end the game. */
    static void dieAt(int column, int row) throws Exception
    {
        Player p = GameCanvas.instance.world.player;
        GameDriver.place(column, row);
        GameDriver.await("the death sequence", () -> p.state == 41);
        GameDriver.awaitState(8);
    }

    @Test
    public void touchesThrowsDeathAndTheGameOverMenu() throws Exception
    {
        GameDriver.startAtTheBossLadder();
        LevelScene w = GameCanvas.instance.world;
        Player p = w.player;
        int[] first = w.objects[1];
        // grabEnemy(4) waits for that index only, so enemy 4 is now carried.
        assertEquals(4, GameDriver.grabEnemy(4));
        // Waits for enemy 1 to be to the right and moving left, idle and 20 to 30 pixels away, so
        // that a jump now meets it at its height.
        GameDriver.await("enemy 1 to come from the right", () -> first[0] > p.posX && first[8] == 0
                && GameDriver.comingGap(first) >= 20 && GameDriver.comingGap(first) <= 30);
        GameDriver.press(-1);
        GameDriver.await("the jump to rise to the enemies' height", () -> p.posY <= 366);
        GameDriver.press('5');
        GameDriver.await("enemy 1 to be knocked out", () -> first[8] == 6 || first[8] == 4);

        GameMIDlet.frameDelay = 40;
        int health = w.health;
        GameDriver.await("an enemy's touch", () -> w.health < health);
        assertEquals(health - 1, w.health);
        assertEquals(15, p.invulnerableTicks);
        int hit = GameCanvas.sceneTick;
        // Each poll also asserts that health is still one down, across the 12 scene ticks after
        // the hit.
        GameDriver.await("ticks without harm", () -> {
            assertEquals(health - 1, w.health);
            return GameCanvas.sceneTick >= hit + 12;
        });

        dieAt(7, 16);
        // -5 on the first game over item retries the level: it stays 21 and health is back to 3.
        GameDriver.press(-5);
        GameDriver.awaitState(7);
        assertEquals(21, w.level);
        assertEquals(3, w.health);

        dieAt(7, 16);
        GameDriver.press(-2);
        GameDriver.press(-5);
        assertEquals(2, GameCanvas.state);

        GameDriver.press(-5);
        GameDriver.awaitState(7);
        assertEquals(0, w.level);

        // a retry at a right start keeps the level, whichever way the player died facing
        GameDriver.enter(0, true);
        dieAt(9, 11);
        // Turning the player to face right before the retry shows that the retry does not depend
        // on the facing at death.
        GameDriver.onEventThread(() -> p.facingLeft = false);
        GameDriver.press(-5);
        GameDriver.awaitState(7);
        assertEquals(0, w.level);
        // Level 0 is 50 tiles wide, so its right start is 50 * 24 - 20 = 1180.
        assertEquals(1180, p.posX);
        // the platform under the first enemy's start
        dieAt(9, 11);
        GameDriver.press(-2);
        GameDriver.press(-2);
        // Only the key-down is sent, and the wait is on GameMIDlet.instance becoming null rather
        // than on a sync through the event queue.
        GameDriver.down(-5);
        GameDriver.await("the MIDlet to be destroyed", () -> GameMIDlet.instance == null);
    }
}
