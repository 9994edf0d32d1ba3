/*
 * The test bodies, one public method a job or rule, run by GameTest through the emulator's
 * MIDletClassLoader. frames.png is a 32x24 sheet, red on its left half and green on its right.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements PlayerListener so that playedToEnd can register this object on a player and be woken
 * through playerUpdate.
 */
public final class Jobs implements PlayerListener
{
    private static final int GREEN = 0xFF00FF00;
    /**
     * Frame rectangles are {x, y, width, height}. Frame 0 is the red left half of the 32x24 sheet
     * and frame 1 is the green right half.
     */
    private static final int[][] FRAMES = {{0, 0, 16, 24}, {16, 0, 16, 24}};
    
    // Returns {left, top, right, bottom} of the pixels that are not white, each checked to be
    // colour when colour is not 0; {176, 220, -1, -1} when none is.
    private static int[] drawn(Image screen, int colour)
    {
        int[] pixels = new int[176 * 220];
        screen.getRGB(pixels, 0, 176, 0, 0, 176, 220);
        // The box starts inverted so that the first pixel found sets every edge. If no pixel is
        // drawn, the box is returned unchanged as the "nothing drawn" result.
        int[] box = {176, 220, -1, -1};
        for (int i = 0; i < pixels.length; i++)
        {
            // A mutable image from Image.createImage starts all white, so any other pixel has been
            // drawn.
            if (pixels[i] != 0xFFFFFFFF)
            {
                assertTrue(colour == 0 || colour == pixels[i]);
                // The scan length is 176, so column = i % 176 and row = i / 176. For example, i =
                // 17650 gives x 50 and y 100.
                box[0] = Math.min(box[0], i % 176);
                box[1] = Math.min(box[1], i / 176);
                box[2] = Math.max(box[2], i % 176);
                box[3] = Math.max(box[3], i / 176);
            }
        }
        return box;
    }
    
    // A proxy of type that passes every call on to target; called[0] keeps the int argument of the
    // last call of method, or counts its calls where it takes none.
    private static Object recorder(Class type, final Object target, final String method, final int[] called)
    {
        // The proxy is made with the interface's own class loader so that it implements the type
        // as the emulator loaded it.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler()
        {
            public Object invoke(Object proxy, Method invoked, Object[] arguments) throws Throwable
            {
                if (invoked.getName().equals(method))
                {
                    // Proxy passes null arguments for a no-argument method, so those calls are
                    // counted. Otherwise the first argument is recorded as an int; for example,
                    // setLevel(40) leaves 40.
                    called[0] = arguments == null ? called[0] + 1 : ((Integer)arguments[0]).intValue();
                }
                // Every call, recorded or not, is forwarded, so the wrapped object keeps working
                // normally.
                return invoked.invoke(target, arguments);
            }
        });
    }
    
    private static int[] drawFrame(int anchor, int frame)
    {
        Image screen = Image.createImage(176, 220);
        Graphics graphics = screen.getGraphics();
        Sprite.withFrames(Sprite.load("frames"), FRAMES).draw(graphics, 50, 100, anchor, frame);
        // After drawing, the clip must again cover the whole 176x220 screen, even though the draw
        // is limited to one frame.
        assertArrayEquals(new int[] {0, 0, 176, 220}, new int[] {graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()});
        // Only green may appear, which proves that frame 1 shows just the right half of the sheet.
        return drawn(screen, GREEN);
    }
    
    public void start() throws Exception
    {
        // The emulator's own MIDletBridge, not the copy that this class's loader holds
        GameMidlet midlet = (GameMidlet)Display.class.getClassLoader().loadClass("org.microemu.MIDletBridge").getMethod("getCurrentMIDlet").invoke(null);
        // The current displayable is the anonymous canvas that startApp set.
        Canvas canvas = (Canvas)GameMidlet.display.getCurrent();
        Image screen = Image.createImage(176, 220);
        // paint is protected, so it is called through reflection with setAccessible, drawing into
        // an image the test owns.
        Method paint = Canvas.class.getDeclaredMethod("paint", new Class[] {Graphics.class});
        paint.setAccessible(true);
        paint.invoke(canvas, new Object[] {screen.getGraphics()});
        // The midlet draws frame 1, which is 16x16, centred on the canvas. For a 176-wide canvas,
        // x = 88 - 8 = 80 and the box spans columns 80 to 95.
        int x = canvas.getWidth() / 2 - 8;
        int y = canvas.getHeight() / 2 - 8;
        assertArrayEquals(new int[] {x, y, x + 15, y + 15}, drawn(screen, 0xFF3366CC));
        assertTrue(midlet.music.loop && midlet.music.playing);
        midlet.pauseApp();
        assertTrue(GameState.paused);
        // A second startApp returns early because music is already set; the only effect is
        // clearing paused.
        midlet.startApp();
        assertFalse(GameState.paused);
        midlet.destroyApp(true);
        assertNull(midlet.music.player);
    }
    
    public void spriteLoad()
    {
        assertEquals(32, Sprite.load("frames").image.getWidth());
        // A missing resource yields the shared placeholder image itself, not a copy.
        assertSame(GameMidlet.placeholderImage, Sprite.load("missing").image);
    }
    
    public void withFrames()
    {
        Sprite sprite = Sprite.load("frames");
        sprite.speed = 3;
        // withFrames shares the image and the frames array, copies speed, and leaves the source
        // sprite without frames.
        Sprite copy = Sprite.withFrames(sprite, FRAMES);
        assertSame(sprite.image, copy.image);
        assertSame(FRAMES, copy.frames);
        assertEquals(3, copy.speed);
        assertNull(sprite.frames);
    }
    
    public void draw()
    {
        Image screen = Image.createImage(176, 220);
        // With no frames, the whole 32x24 image is drawn. Anchored BOTTOM|RIGHT at (50, 100), the
        // box is 50-32=18 to 49 and 100-24=76 to 99. Colour 0 is passed because the drawing is
        // both red and green.
        Sprite.load("frames").draw(screen.getGraphics(), 50, 100, Graphics.BOTTOM | Graphics.RIGHT, 0);
        assertArrayEquals(new int[] {18, 76, 49, 99}, drawn(screen, 0));
        // HCENTER|BOTTOM with a 16-wide frame gives x from 50-8=42 to 57, and y from 76 to 99.
        assertArrayEquals(new int[] {42, 76, 57, 99}, drawFrame(Graphics.HCENTER | Graphics.BOTTOM, 1));
    }
    
    public void drawAnchorsFramesAndClip()
    {
        // VCENTER|RIGHT with a 16x24 frame gives x from 34 to 49 and y from 100-12=88 to 111.
        assertArrayEquals(new int[] {34, 88, 49, 111}, drawFrame(Graphics.VCENTER | Graphics.RIGHT, 1));
        assertArrayEquals(new int[] {50, 100, 65, 123}, drawFrame(Graphics.TOP | Graphics.LEFT, 1));
        // Only frames 0 and 1 exist, so frame 2 draws nothing. The clip must still come back as
        // the whole screen.
        assertArrayEquals(new int[] {176, 220, -1, -1}, drawFrame(Graphics.TOP | Graphics.LEFT, 2));
    }
    
    public void size()
    {
        Sprite sprite = Sprite.load("frames");
        assertArrayEquals(new int[] {32, 24}, new int[] {sprite.getWidth(), sprite.getHeight()});
        sprite = Sprite.withFrames(sprite, new int[][] {{0, 0, 16, 24}, {16, 0, 8, 12}});
        sprite.frame = 1;
        // Once frames are set, the size follows the current frame rather than the whole image.
        assertArrayEquals(new int[] {8, 12}, new int[] {sprite.getWidth(), sprite.getHeight()});
    }
    
    public void soundLoad()
    {
        SoundPlayer sound = new SoundPlayer();
        sound.volume = 40;
        sound.load("music.mid");
        assertEquals("audio/midi", sound.player.getContentType());
        // load is expected to leave the player prefetched, ready to start.
        assertEquals(Player.PREFETCHED, sound.player.getState());
        int[] level = {0};
        // The control is wrapped so the test can see whether the next load applies the volume that
        // was set before.
        sound.volumeControl = (VolumeControl)recorder(VolumeControl.class, sound.volumeControl, "setLevel", level);
        sound.load("missing.mid");
        // Loading a missing file must still push the stored volume of 40 through setLevel.
        assertEquals(40, level[0]);
    }
    
    public void soundLoadOtherFormatsAndMissingFile()
    {
        SoundPlayer sound = new SoundPlayer();
        sound.load("beep.wav");
        assertEquals("audio/x-wav", sound.player.getContentType());
        // For the WAV player, the test expects no VolumeControl.
        assertNull(sound.volumeControl);
        sound = new SoundPlayer();
        sound.load("missing.mid");
        // A missing file leaves player null, and play must then do nothing, so playing stays
        // false.
        assertNull(sound.player);
        sound.play();
        assertFalse(sound.playing);
    }
    
    public void playAndStop()
    {
        SoundPlayer sound = new SoundPlayer();
        sound.load("music.mid");
        sound.play();
        assertTrue(sound.playing);
        assertEquals(Player.STARTED, sound.player.getState());
        sound.stop();
        assertFalse(sound.playing);
        // stop must return the player to PREFETCHED, not close it.
        assertEquals(Player.PREFETCHED, sound.player.getState());
    }
    
    public synchronized void playerUpdate(Player player, String event, Object eventData)
    {
        // Any player event wakes playedToEnd. The method is synchronized because notifyAll needs
        // this object's monitor.
        notifyAll();
    }
    
    // Plays music.mid until the emulator's player reports end of media, checks how often the
    // player was started, and returns playing.
    private synchronized boolean playedToEnd(boolean loop, boolean paused, int starts) throws Exception
    {
        SoundPlayer sound = new SoundPlayer();
        sound.loop = loop;
        sound.load("music.mid");
        // The listener is added to the real player before wrapping, so events reach this object
        // directly.
        sound.player.addPlayerListener(this);
        int[] started = {0};
        // Every start call on the wrapped player is counted, including a restart after end of
        // media.
        sound.player = (Player)recorder(Player.class, sound.player, "start", started);
        GameState.paused = paused;
        try
        {
            sound.play();
            // wait releases the monitor so that playerUpdate can enter, and it gives up after 5000
            // ms.
            wait(5000);
        }
        finally
        {
            // paused is restored in finally so that later jobs run unpaused even if play throws.
            GameState.paused = false;
        }
        assertEquals(Player.CLOSED, sound.player.getState());
        assertEquals(starts, started[0]);
        return sound.playing;
    }
    
    public void endOfMedia() throws Exception
    {
        // With looping, start is called twice and playing stays true. Without looping, start is
        // called once and playing ends false. While paused, end of media is ignored, so playing
        // stays true after one start.
        assertTrue(playedToEnd(true, false, 2));
        assertFalse(playedToEnd(false, false, 1));
        assertTrue(playedToEnd(false, true, 1));
    }
    
    public void setVolume()
    {
        SoundPlayer sound = new SoundPlayer();
        sound.load("music.mid");
        int[] level = {0};
        sound.volumeControl = (VolumeControl)recorder(VolumeControl.class, sound.volumeControl, "setLevel", level);
        sound.setVolume(30);
        assertEquals(30, level[0]);
        assertEquals(30, sound.volume);
        sound = new SoundPlayer();
        sound.load("beep.wav");
        sound.setVolume(30);
        // The WAV player has no control, so the volume is expected to keep its value of 100.
        assertEquals(100, sound.volume);
    }
    
    public void release()
    {
        SoundPlayer sound = new SoundPlayer();
        sound.load("music.mid");
        sound.play();
        // A reference is kept because release clears the field, but the closed state still has to
        // be checked.
        Player player = sound.player;
        sound.release();
        assertFalse(sound.playing);
        assertNull(sound.player);
        assertEquals(Player.CLOSED, player.getState());
    }
    
    public void vibrate() throws Exception
    {
        // DeviceFactory's static device field is swapped for a recorder of the same type so that
        // calls to vibrate can be observed.
        Field field = Display.class.getClassLoader().loadClass("org.microemu.device.DeviceFactory").getDeclaredField("device");
        field.setAccessible(true);
        Object device = field.get(null);
        int[] vibrated = {0};
        field.set(null, recorder(field.getType(), device, "vibrate", vibrated));
        try
        {
            SoundPlayer.vibrate(250);
        }
        finally
        {
            // The original device goes back even if vibrate throws, so later jobs use the real
            // one.
            field.set(null, device);
        }
        // The duration passed to SoundPlayer.vibrate must reach the device unchanged.
        assertEquals(250, vibrated[0]);
    }
}
