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
     * Pays the activation through the stand-in's flag, as only a test may, and sends its three
     * messages from the main menu, up to the start of the intro.
     */
    static void activate() throws Exception
    {
        Connection.paid = true;
        awaitState(2);
        press(-5);
        press(-6);
        for(int i = 0; i < 3; i++)
        {
            awaitState(22);
            press('5');
            await("the message to be sent", () -> SmsSender.sent);
            press('5');
        }
        awaitState(1);
    }

    /** Starts the MIDlet, activates it and waits for play to begin in level 0. */
    static void startPaidGame() throws Exception
    {
        start();
        activate();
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

    /**
     * Holds a walking key until the condition holds, pressing it again, once a frame, whenever a
     * landing, a fall or a lift has stopped the walk.
     */
    static void walk(int key, String what, BooleanSupplier until) throws InterruptedException
    {
        final int[] pressedAt = {-1};
        down(key);
        await(what, () -> {
            Player p = GameCanvas.instance.world.player;
            if(GameCanvas.state == 7 && p.state != 0 && p.state != 1 && pressedAt[0] != GameCanvas.sceneTick)
            {
                pressedAt[0] = GameCanvas.sceneTick;
                down(key);
            }
            return until.getAsBoolean();
        });
        up(key);
        sync();
    }

    /** Enters a level through the intro's own loading steps, as the game does on a level change. */
    static void enter(int level, boolean flip) throws InterruptedException
    {
        LevelScene w = GameCanvas.instance.world;
        onEventThread(() -> {
            w.level = (byte) level;
            w.flip = flip;
            GameCanvas.setState((byte) 1);
        });
        awaitState(7);
    }

    /** Plays level 21 from the foot of the ladder under the boss's platform, where the enemies pass. */
    static void startAtTheBossLadder() throws Exception
    {
        startPaidGame();
        enter(21, false);
        place(7, 16);
    }

    /** Places the player on a tile of the level's map, its feet where a landing puts them. */
    static void place(int column, int row) throws InterruptedException
    {
        placeAt(column * 24 + 2, row * 24 + 2);
    }

    static void placeAt(int x, int y) throws InterruptedException
    {
        Player p = GameCanvas.instance.world.player;
        onEventThread(() -> {
            p.posX = x;
            p.posY = y;
        });
        frames(2);
    }

    /** Places the player on the platform that the map lays under a row of the level's tables. */
    static void standBy(int[] row) throws InterruptedException
    {
        place(row[0] / 24, row[1] / 24 + 1);
    }

    /** The first row of the events table for a level and a type. */
    static int[] event(int level, int type)
    {
        int[][] events = GameCanvas.instance.world.events;
        for(int i = 0; i < events.length; i++)
        {
            if(events[i][6] == level && events[i][5] == type)
            {
                return events[i];
            }
        }
        throw new AssertionError("no event of type " + type + " in level " + level);
    }

    /** Presses a jumping key, waits for the landing and returns the highest point of the feet. */
    static int jump(int key) throws InterruptedException
    {
        Player p = GameCanvas.instance.world.player;
        await("the player to stand", () -> p.state == 9);
        press(key);
        await("the jump", () -> p.state != 9);
        final int[] top = {p.posY};
        await("the landing", () -> {
            top[0] = Math.min(top[0], p.posY);
            return p.state == 9;
        });
        return top[0];
    }

    static void jump() throws InterruptedException
    {
        jump(-1);
    }

    /** The gap between the player and an object coming towards it, or -1. */
    static int comingGap(int[] o)
    {
        Player p = GameCanvas.instance.world.player;
        int gap = o[0] > p.posX ? o[0] - (p.posX + p.width) : p.posX - (o[0] + o[2]);
        return (o[0] > p.posX) == (o[6] == 1) ? gap : -1;
    }

    /**
     * Waits on the spot for an idle enemy of type 0 to 2 (the one given, or any for -1) to come
     * close, presses 5 just before it touches, and returns its index once it is carried.
     */
    static int grabEnemy(int index) throws InterruptedException
    {
        LevelScene w = GameCanvas.instance.world;
        final int[] grabbed = {-1};
        await("an enemy to come close", () -> {
            for(int i = 0; i < w.objects.length; i++)
            {
                int[] o = w.objects[i];
                int gap = comingGap(o);
                if((index < 0 || index == i) && o[11] <= 2 && o[8] == 0 && gap > 0 && gap <= 9
                        && Math.abs(o[1] - w.player.posY) < 30)
                {
                    grabbed[0] = i;
                    return true;
                }
            }
            return false;
        });
        press('5');
        await("the enemy to be carried", () -> w.objects[grabbed[0]][8] == 1);
        return grabbed[0];
    }

    /** Has the canvas painted once more, on screens where no game frame is counted. */
    static void painted()
    {
        GameMIDlet.instance.canvas.repaint();
        GameMIDlet.instance.canvas.serviceRepaints();
    }

    static void frames(int count) throws InterruptedException
    {
        int tick = GameCanvas.sceneTick;
        await(count + " frames", () -> GameCanvas.sceneTick >= tick + count);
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
