/*
 * The game's MIDlet, which the MIDP runtime starts. The first startApp takes the display, makes
 * the blank placeholder image, shows a canvas that draws one frame of the sprite sheet and starts
 * the looping music. pauseApp and startApp set and clear GameState.paused; destroyApp releases the
 * music.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet
{
    public static Display display;
    public static Image placeholderImage;
    public SoundPlayer music;
    
    public final void startApp()
    {
        GameState.paused = false;
        if (music != null)
        {
            return;
        }
        display = Display.getDisplay(this);
        placeholderImage = Image.createImage(16, 16);
        final Sprite sprite = Sprite.withFrames(Sprite.load("sheet"), new int[][] {{0, 0, 16, 16}, {16, 0, 16, 16}});
        display.setCurrent(new Canvas()
        {
            protected void paint(Graphics graphics)
            {
                sprite.draw(graphics, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER, 1);
            }
        });
        music = new SoundPlayer();
        music.loop = true;
        music.load("music.mid");
        music.play();
    }
    
    public final void pauseApp()
    {
        GameState.paused = true;
    }
    
    public final void destroyApp(boolean unconditional)
    {
        music.release();
    }
}
