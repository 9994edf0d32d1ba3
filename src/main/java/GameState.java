/*
 * Game-wide state. paused is set while the MIDlet is paused; SoundPlayer ignores end of media then.
 */
public final class GameState
{
    public static boolean paused;
}
