import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CanvasRulesTest
{
    /** The strings in the draw slots, which keep what the last paints queued. */
    static List<String> drawnText()
    {
        return Arrays.asList(SpriteManager.text.clone());
    }

    @Test
    public void helpPagesDialogLinesAndTheGemCounter() throws Exception
    {
        GameDriver.startPaidGame();
        LevelScene w = GameCanvas.instance.world;

        // 38 help lines make 7 pages of 6, and a page index out of range wraps
        GameDriver.onEventThread(() -> {
            GameCanvas.setState((byte) 5);
            GameCanvas.counter = -1;
        });
        GameDriver.painted();
        assertEquals(6, GameCanvas.counter);
        GameDriver.onEventThread(() -> GameCanvas.counter = 7);
        GameDriver.painted();
        assertEquals(0, GameCanvas.counter);
        GameDriver.press(-7);
        assertEquals(7, GameCanvas.state);

        // 25 characters make 4 lines of 7, the last to the end of the text, shown two at a time
        GameDriver.onEventThread(() -> w.openDialog(2));
        GameDriver.await("the box to slide in", () -> GameCanvas.counter > 5);
        assertTrue(drawnText().containsAll(Arrays.asList("火的滋味怎么样", "啊？放心，后面")));
        assertFalse(drawnText().contains("会有更刺激的在"));
        GameDriver.press('5');
        assertEquals(2, GameCanvas.instance.lineOffset);
        GameDriver.painted();
        assertTrue(drawnText().containsAll(Arrays.asList("会有更刺激的在", "等着你！")));
        GameDriver.press('5');
        assertTrue(GameCanvas.instance.dialogClosing);
        GameDriver.awaitState(7);

        // every 20 gems turn into one health, up to 3
        int[] gem = GameDriver.event(0, 4);
        GameDriver.onEventThread(() -> {
            w.gems = 19;
            w.health = 2;
        });
        GameDriver.standBy(gem);
        assertEquals(0, w.gems);
        assertEquals(3, w.health);
        int[] next = GameDriver.event(0, 4);
        GameDriver.onEventThread(() -> w.gems = 19);
        GameDriver.standBy(next);
        assertEquals(0, w.gems);
        assertEquals(3, w.health);

        // the HUD's two digits wrap the counter at 100
        GameDriver.onEventThread(() -> w.gems = 99);
        GameDriver.frames(2);
        assertEquals(99, w.gems);
        GameDriver.onEventThread(() -> w.gems = 100);
        GameDriver.frames(2);
        assertEquals(0, w.gems);
    }
}
