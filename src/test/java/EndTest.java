/*
 * From the foot of level 21's ladder, the player grabs an enemy, climbs with two jumps and throws
 * the enemy at the boss as it comes back. The test then sets the boss's hit value to 0 and walks
 * right until the closing screen, after which the game returns to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndTest
{
    @Test
    public void anEnemyThrownAtTheBossHitsItAndLeavingLevel21WithTheBossBeatenEndsTheGame() throws Exception
    {
        GameDriver.startAtTheBossLadder();
        LevelScene w = GameCanvas.instance.world;
        int[] boss = w.objects[0];
        int enemy = GameDriver.grabEnemy(-1);
        GameDriver.jump();
        GameDriver.jump();
        // boss[0] is the boss's x, and boss[6] is 0 while it moves right and 1 when it comes back.
        GameDriver.await("the boss to pass to the right", () -> boss[0] > 200 && boss[6] == 0);
        GameDriver.jump();
        // After three jumps the feet are at y 242, the height the throw is made from.
        assertEquals(242, w.player.posY);
        GameDriver.await("the boss to come back", () -> boss[0] <= 230 && boss[6] == 1);
        GameDriver.press('5');
        GameDriver.await("the thrown enemy to hit the boss", () -> boss[7] == 7);
        GameDriver.await("the thrown enemy to be knocked out", () -> w.objects[enemy][8] >= 4);
        assertEquals(7, boss[7]);

        // the boss's last hit
        GameDriver.onEventThread(() -> boss[7] = 0);
        GameDriver.walk(-4, "the closing screen", () -> GameCanvas.state == 18);
        // The level already reads 22, one past the last level, while the closing screen shows.
        assertEquals(22, w.level);
        GameDriver.awaitState(2);
    }
}
