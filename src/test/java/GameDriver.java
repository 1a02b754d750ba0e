import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.sms.Connection;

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

    /**
     * Pays the activation through the stand-in's flag, as only a test may, sends its three
     * messages from the main menu and waits for play to begin in level 0.
     */
    static void startPaidGame() throws Exception
    {
        start();
        Connection.paid = true;
        awaitState(2);
        press(-5);
        awaitState(21);
        press(-6);
        for(int i = 0; i < 3; i++)
        {
            awaitState(22);
            press('5');
            await("the message to be sent", () -> SmsSender.sent);
            press('5');
        }
        awaitState(7);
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
        onEventThread(() -> { });
    }

    /** Runs an action between two of the game's events, as a key handler would, and waits for it. */
    static void onEventThread(Runnable action) throws InterruptedException
    {
        final boolean[] done = new boolean[1];
        Display.getDisplay(GameMIDlet.instance).callSerially(() -> {
            action.run();
            done[0] = true;
        });
        await("the event queue", () -> done[0]);
    }

    /** Holds a walking key until the condition holds, pressing it again whenever a landing stops the walk. */
    static void walk(int key, String what, BooleanSupplier until) throws InterruptedException
    {
        await(what, () -> {
            if(GameCanvas.state == 7 && GameCanvas.instance.world.player.state == 9)
            {
                down(key);
            }
            return until.getAsBoolean();
        });
        up(key);
        sync();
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
