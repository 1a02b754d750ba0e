/*
 * Walks the player right to the talk tile in level 0 and opens dialog 0 with key 5. It pages
 * through the dialog two lines per press until one more press closes it, then checks that a key 5
 * right after closing leaves play running and the player still free to walk.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DialogTest
{
    @Test
    public void key5OnTheTalkTileOpensTheDialogWhich5PagesAndCloses() throws Exception
    {
        GameDriver.startPaidGame();
        LevelScene w = GameCanvas.instance.world;
        Player p = w.player;
        GameDriver.walk(-4, "the talk tile", () -> p.posX >= 42);
        GameDriver.await("the player to stand", () -> p.state == 9);
        // The talk spot is probed at the player's horizontal centre, half its height above posY.
        assertTrue(w.map.isTalkSpot(p.posX + p.width / 2, p.posY - p.height / 2));
        GameDriver.press('5');
        assertEquals(10, GameCanvas.state);
        assertEquals(0, GameCanvas.instance.dialogId);
        GameDriver.await("the box to slide in", () -> GameCanvas.counter > 4);
        // 154 characters make 22 lines of 7, shown two at a time
        for(int page = 1; page <= 10; page++)
        {
            GameDriver.press('5');
            assertEquals(2 * page, GameCanvas.instance.lineOffset);
        }
        GameDriver.press('5');
        assertTrue(GameCanvas.instance.dialogClosing);
        GameDriver.awaitState(7);

        GameDriver.frames(2);
        GameDriver.press('5');
        GameDriver.frames(2);
        assertEquals(7, GameCanvas.state);
        int x = p.posX;
        GameDriver.walk(-4, "play to go on", () -> p.posX > x);
    }
}
