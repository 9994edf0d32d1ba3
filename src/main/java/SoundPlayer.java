/*
 * Plays one sound resource through a single MIDP Player and keeps volume, looping and a playing
 * flag. load must run first: it maps the file extension to an audio MIME type, realizes and
 * prefetches the player, listens for its events and fetches the volume control. Every operation
 * swallows exceptions, so a failure leaves the fields as they were.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener
{

    public Player player;
    public int volume;
    public boolean playing;
    public boolean loop;
    public VolumeControl volumeControl;
    
    public SoundPlayer()
    {
        volume = 100;
    }
    
    public final void playerUpdate(Player player, String event, Object eventData)
    {
        // A looping sound restarts at end of media. While GameState.paused is set the event is
        // ignored and playing stays true.
        if (event == "endOfMedia" && !GameState.paused)
        {
            if (loop)
            {
                play();
                return;
            }
            playing = false;
        }
    }
    
    public final void setVolume(int volume)
    {
        try
        {
            volumeControl.setLevel(volume);
            // The stored volume changes only after setLevel succeeds.
            this.volume = volume;
        }
        catch(Exception exception)
        {
            return;
        }
    }
    
    public final void load(String soundFileName)
    {
        try
        {
            String format = "";
            // The extension is matched anywhere in the name, and only .mid, .amr and .wav are
            // mapped.
            if (soundFileName.indexOf(".mid") >= 0)
            {
                format = "midi";
            }
            else if (soundFileName.indexOf(".amr") >= 0)
            {
                format = "AMR";
            }
            else if (soundFileName.indexOf(".wav") >= 0)
            {
                format = "x-wav";
            }
            player = Manager.createPlayer(Runtime.getRuntime().getClass().getResourceAsStream((new StringBuffer()).append("/").append(soundFileName).toString()), (new StringBuffer()).append("audio/").append(format).toString());
            player.realize();
            player.prefetch();
            player.addPlayerListener(this);
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
        }
        catch (Exception exception)
        {
        }
        // This runs even if loading threw, and reapplies the stored volume to whatever control is
        // set.
        setVolume(volume);
    }
    
    public final void play()
    {
        try
        {
            player.start();
            playing = true;
        }
        catch(Exception exception)
        {
            return;
        }
    }
    
    public final void stop()
    {
        try
        {
            player.stop();
            playing = false;
        }
        catch (Exception exception)
        {
            return;
        }
    }
    
    public final void release()
    {
        try
        {
            // stop runs first so that playing is cleared. Afterwards load must run again before
            // play does anything.
            stop();
            player.deallocate();
            player.close();
            player = null;
        }
        catch (Exception exception)
        {
            return;
        }
    }
    
    public static void vibrate(int duration)
    {
        try
        {
            GameMidlet.display.vibrate(duration);
        }
        catch (Exception exception)
        {
            return;
        }
    }
}
