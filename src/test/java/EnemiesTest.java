import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnemiesTest
{
    @Test
    public void anEnemyGrabbedAndThrownKnocksOutAnEnemyListedBeforeIt() throws Exception
    {
        GameDriver.startPaidGame();
        GameDriver.enter(21, false);
        LevelScene w = GameCanvas.instance.world;
        Player2 p = w.player;
        int[] first = w.objects[1];
        GameDriver.place(7, 16);
        assertEquals(4, GameDriver.grabEnemy(4));
        GameDriver.await("enemy 1 to come from the right", () -> first[0] > p.posX && first[8] == 0
                && GameDriver.comingGap(first) >= 20 && GameDriver.comingGap(first) <= 30);
        GameDriver.press(-1);
        GameDriver.await("the jump to rise to the enemies' height", () -> p.posY <= 366);
        GameDriver.press('5');
        GameDriver.await("enemy 1 to be knocked out", () -> first[8] == 6 || first[8] == 4);
    }
}
