import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Owns the only canvas and a thread that repaints it on a fixed delay. The static instance lets
 * exitApp be reached from anywhere.
 */
public class GameMIDlet extends MIDlet implements Runnable
{
    GameCanvas canvas = new GameCanvas();

    static short frameDelay = 100;
    static GameMIDlet instance;
    Thread gameThread;

    public GameMIDlet()
    {
        instance = this;

        gameThread = new Thread(this);

        gameThread.start();

        Display.getDisplay(this).setCurrent(canvas);
    }

    public void startApp()
    {
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    /**
     * Precondition: instance is still set. A second call finds it null and throws
     * NullPointerException.
     */
    public static void exitApp()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void run()
    {
        while(instance == this)
        {
            try
            {
                // frameDelay is in milliseconds, so 100 gives about ten repaints a second.
                // Exceptions are swallowed; the loop ends once exitApp has cleared instance.
                gameThread.sleep(frameDelay);

                canvas.repaint();
            }
            catch(Exception err)
            {
            }
        }
    }
}
