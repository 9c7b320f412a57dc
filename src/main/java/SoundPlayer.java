/*
 * Plays MIDI sounds stored as byte arrays in the static sounds table, keeping at most one Player
 * at a time. play stops any current player, builds a new one from the chosen bytes, sets its
 * volume and loop count, and starts it. stop closes the player and drops it. isMidiSupported
 * checks that the media API is present and that it lists a MIDI content type.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class SoundPlayer
{
    /**
     * Shared by all instances; the constructor replaces it with count empty slots, which callers
     * fill before play.
     */
    public static byte[][] sounds;
    private Player player;
    
    public SoundPlayer(int count)
    {
        sounds = new byte[count][];
    }
    
    public boolean isMidiSupported()
    {
        try
        {
        	getClass();
        	
            // Throws when the media API is absent; the catch then prints the error and the method
            // returns false.
            Class.forName("javax.microedition.media.Manager");
            // Passing null asks for the content types of all supported protocols.
            final String[] types = Manager.getSupportedContentTypes(null);
            
            for (int i = 0; i < types.length; i++)
            {
                if (types[i].indexOf("midi") >= 0)
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            System.out.println(">>" + e);
        }
        
        return false;
    }
    
    public void play(int code, int vol)
    {
        // low byte selects the sound, next byte the loop count (0 loops forever)
        int index = code & 0xFF;
        // Example: code 0x0203 plays sound 3 twice, while 0x0003 gives repeat 0, which becomes -1
        // for endless looping.
        int repeat = (code & 0xFF00) >> 8;
        
        if (repeat == 0)
        {
            repeat = -1;
        }
        
        stop();

        final ByteArrayInputStream stream = new ByteArrayInputStream(sounds[index]);
        try
        {
            player = Manager.createPlayer(stream, "audio/midi");
            player.realize();
            // Runs after realize, because a player's controls can be fetched only once it is
            // realized.
            setVolume(vol);
            player.setLoopCount(repeat);
            player.start();
        }
        catch(Exception e)
        {
        }
    }
    
    void setVolume(int level)
    {
        if (null != player)
        {
        	// The control is null when the player has none, and the level is then left as it was;
        	// setLevel takes 0-100.
        	final VolumeControl control = (VolumeControl) ((Controllable)player).getControl("VolumeControl");
        	
            if (null != control)
            {
                control.setLevel(level);
            }
        }
    }

    public void stop()
    {
        try
        {
            if (player != null)
            {
                // Closing frees the player's resources, and setting player to null makes isPlaying
                // report false.
                player.stop();
                player.close();
                player = null;
            }
        }
        catch (Exception e)
        {
        }
    }
    
    public boolean isPlaying()
    {
        if ( player == null )
        {
            return false;
        }
        
        // Only STARTED counts; a sound that has finished without looping is no longer STARTED.
        if (player.getState() == Player.STARTED)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
