/*
 * Plays looping sounds through MIDP Players built from files under /mid/, with fileNames and
 * mimeTypes matched by index. The constructor must run before play or the stop methods touch a
 * slot. play acts only while enabled is 0: it stops all players, then starts the requested one
 * unless its state is already STARTED.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer
{
    static String[] fileNames = {
        "ylsd.mid","attack1.mid","attack2.wav"
    };
    static String[] mimeTypes = {
        "audio/midi","audio/midi","audio/x-wav"
    };
    private static Player[] players;
    static int enabled = 0;
    static int lastIndex = 0;

    static
    {
        // only the first track gets a player
        players = new Player[1];
    }

    public SoundPlayer()
    {
        for(int i = 0; i < players.length; i++)
        {
            InputStream is = getClass().getResourceAsStream("/mid/"+fileNames[i]);

            try
            {
                // Realizing and prefetching here moves the loading cost out of play; if any step
                // throws, the error is printed and the next index is tried.
                players[i]=Manager.createPlayer(is, mimeTypes[i]);
                players[i].realize();
                players[i].prefetch();
                // A loop count of -1 repeats the track until it is stopped.
                players[i].setLoopCount(-1);
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }
        }
    }

    public static void play(int id)
    {
        if(enabled==0)
        {
            stopAll();

            try
            {
                if(players[id].getState()!=Player.STARTED)
                {
                    players[id].start();
                }
            }
            catch(MediaException e)
            {
            }
            catch(Exception e)
            {
            }
        }
    }

    public static final void stop(int id)
    {
        try
        {
            players[id].stop();
        }
        catch(MediaException e)
        {
        }
    }

    public static final void stopOthers(int except)
    {
        for(int i = 0; i < players.length; i++)
        {
            if(i != except)
            {
                try
                {
                    players[i].stop();
                }
                catch(MediaException e)
                {
                }
            }
        }
    }

    public static final void stopAll()
    {
        for(int i = 0; i < players.length; i++)
        {
            try
            {
                // Null slots are skipped, so stopAll works even when a player was never created.
                if(players[i]!=null)
                {
                    players[i].stop();
                }
            }
            catch(MediaException e)
            {
            }
        }
    }

    public static final void closeAll()
    {
        for(int i = 0; i < players.length; i++)
        {
            players[i].close();
        }
    }
}
