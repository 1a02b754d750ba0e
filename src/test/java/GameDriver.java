import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless runner, in this JVM with the system class
 * loader, so that a test sees the game's own statics, and drives it by keys through the emulator's
 * event queue, as the keypad does.
 */
public class GameDriver
{
    static void start() throws Exception
    {
        Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
        await("the MIDlet", () -> GameMIDlet.instance != null);
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess();
    }

    static void down(int key)
    {
        display().keyPressed(key);
    }

    static void up(int key)
    {
        display().keyReleased(key);
    }

    /** Presses and releases a key, and returns once the game has handled both. */
    static void press(int key) throws InterruptedException
    {
        down(key);
        up(key);
        sync();
    }

    /** Returns once every event queued before it, key or paint, has been handled. */
    static void sync() throws InterruptedException
    {
        final boolean[] done = new boolean[1];
        Display.getDisplay(GameMIDlet.instance).callSerially(() -> done[0] = true);
        await("the event queue", () -> done[0]);
    }

    /** Waits for a condition that the game's own repaint thread brings about, with a time limit. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 20000;
        while(!condition.getAsBoolean())
        {
            if(System.currentTimeMillis() > end)
            {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    static void awaitState(int state) throws InterruptedException
    {
        await("GameCanvas state " + state, () -> GameCanvas.state == state);
    }
}
