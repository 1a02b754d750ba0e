/*
 * Drives the running game by key presses and checks the state of the first music Player as the
 * canvas state changes. players() reads SoundPlayer's static players array by reflection, so the
 * test holds the same Player object that the game plays. It can also empty a slot directly.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest
{
    static Player[] players() throws Exception
    {
        Field f = SoundPlayer.class.getDeclaredField("players");
        f.setAccessible(true);
        // The null receiver works only because the field is static, and setAccessible lets a
        // non-public field be read.
        return (Player[]) f.get(null);
    }

    @Test
    public void aTitleKeyStartsTheMusicAndTheSettingsEntryWithSoundOffStopsIt() throws Exception
    {
        GameDriver.start();
        GameDriver.awaitState(17);
        Player music = players()[0];
        GameDriver.press('5');
        assertEquals(Player.STARTED, music.getState());
        GameDriver.awaitState(2);
        for(int i = 0; i < 3; i++)
        {
            GameDriver.press(-2);
        }
        GameDriver.press(-5);
        assertEquals(4, GameCanvas.state);
        GameDriver.press(-4);
        // Stopping is polled rather than asserted at once, and any state other than STARTED
        // counts.
        GameDriver.await("the music to stop", () -> music.getState() != Player.STARTED);
        GameDriver.press(-5);
        assertEquals(2, GameCanvas.state);

        // a track that failed to load leaves its slot empty, and playing it throws nothing
        players()[0] = null;
        SoundPlayer.play(0);
    }
}
