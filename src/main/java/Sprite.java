/*
 * Draws either a whole image or one rectangular frame cut from a sprite sheet, aligned to a
 * position by Graphics anchor bits. load reads a PNG resource, and falls back to
 * GameMidlet.placeholderImage on any exception. withFrames copies a sprite that shares the image
 * and gives it a frame table. draw clips to the chosen frame, shifts the sheet under the clip, and
 * then resets the clip to the static screen size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
    public Image image;
    // each row: source x, source y, width, height of one frame
    public int[][] frames;
    public int anchor;
    public int speed;
    public int frame;
    public int pivotX;
    public int pivotY;
    public int offsetX;
    public int offsetY;
    public static int screenWidth;
    public static int screenHeight;
    
    public Sprite()
    {
        // the same anchor draw uses when it draws sheet frames
        anchor = Graphics.TOP | Graphics.LEFT;
    }
    
    private Sprite copy()
    {
        Sprite sprite = new Sprite();
        sprite.image = image;
        // The frame table array is shared, not cloned, so editing its rows affects every copy.
        sprite.frames = frames;
        sprite.anchor = anchor;
        sprite.speed = speed;
        sprite.frame = frame;
        sprite.pivotX = pivotX;
        sprite.pivotY = pivotY;
        sprite.offsetX = offsetX;
        sprite.offsetY = offsetY;
        return sprite;
    }
    
    public static Sprite load(String imageFileName)
    {
        Sprite sprite = new Sprite();
        try
        {
            // The path is "/" + name + ".png", so callers pass a bare resource name.
            sprite.image = Image.createImage((new StringBuffer()).append("/").append(imageFileName).append(".png").toString());
        }
        catch (Exception exception)
        {
            sprite.image = GameMidlet.placeholderImage;
        }
        return sprite;
    }
    
    public static Sprite withFrames(Sprite sprite, int[][] frames)
    {
        Sprite newSprite = sprite.copy();
        newSprite.frames = frames;
        return newSprite;
    }
    
    public final void draw(Graphics graphics, int positionX, int positionY, int anchor, int frameIndex)
    {
        int left = 0;
        // An index at or past frames.length draws nothing.
        if (image == null || frames != null && frameIndex >= frames.length)
        {
            return;
        }
        if (frames != null)
        {
            int top = positionY;
            // For example, a
            // 16x24 frame anchored HCENTER|BOTTOM at (50,100) gets its top-left at (42,76).
            if((anchor & Graphics.VCENTER) != 0)
            {
                top -= getFrameHeight(frameIndex) >> 1;
            }
            else if((anchor & Graphics.BOTTOM) != 0)
            {
                top -= getFrameHeight(frameIndex);
            }
            if((anchor & Graphics.HCENTER) != 0)
            {
                left -= getFrameWidth(frameIndex) >> 1;
            }
            else if ((anchor & Graphics.RIGHT) != 0)
            {
                left -= getFrameWidth(frameIndex);
            }
            // clip to the frame's rectangle so only that part of the sheet is drawn
            graphics.setClip(left += positionX, top, getFrameWidth(frameIndex), getFrameHeight(frameIndex));
            // Subtracting the frame's source x,y puts that sheet point at the clip's corner, so a
            // frame at source x 32 drawn at x 42 places the sheet at x 10.
            graphics.drawImage(image, left - frames[frameIndex][0], top - frames[frameIndex][1], Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        else
        {
            graphics.drawImage(image, positionX, positionY, anchor);
        }
    }
    
    /**
     * Without a frame table this falls back to the full image size.
     */
    private int getFrameWidth(int frameIndex)
    {
        if (frames == null)
        {
            return image.getWidth();
        }
        else
        {
            return frames[frameIndex][2];
        }
    }
    
    public final int getFrameHeight(int frameIndex)
    {
        if (frames == null)
        {
            return image.getHeight();
        }
        else
        {
            return frames[frameIndex][3];
        }
    }
    
    public final int getWidth()
    {
        return getFrameWidth(frame);
    }
    
    public final int getHeight()
    {
        return getFrameHeight(frame);
    }
    
    static
    {
        screenWidth = 176;
        screenHeight = 220;
    }
}
