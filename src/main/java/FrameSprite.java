/*
 * Draws one cell of a sprite sheet laid out as a grid, and can play a list of cell indexes as an
 * animation. setFrame turns a cell index into the pixel offset of that cell, and the paint methods
 * clip to one cell and draw the whole sheet shifted so only that cell shows. While a sequence is
 * set, paint and paintAt call animate first, so the animation advances by painting, not by a
 * separate timer. Position and hit size feed intersects for overlap tests.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameSprite
{
    private int[] frameSequence;
    private Image sheet;
    private int frameWidth;
    private int frameHeight;
    private int posX;
    private int posY;
    private int sheetOffsetX;
    private int sheetOffsetY;
    private int columns;
    private int frameIndex;
    private int seqPos;
    private int hitX;
    private int hitY;
    private int hitWidth;
    private int hitHeight;
    private int loopsLeft;
    private int frameDelay;
    private int tickCounter = 0;
    
    public FrameSprite(final Image sheet, final int frameWidth, final int frameHeight)
    {
        super();
        this.sheet = sheet;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;

        this.sheet.getHeight();
        final int sheetWidth = this.sheet.getWidth();
        // Cells are numbered row by row; frameWidth must be positive and no wider than the sheet,
        // or columns is 0 and setFrame divides by zero for any non-zero index.
        this.columns = sheetWidth / this.frameWidth;
        
        this.hitX = 0;
        this.hitY = 0;
        this.hitWidth = this.frameWidth;
        this.hitHeight = this.frameHeight;
        this.frameSequence = null;
        // frameIndex already starts at 0, so this call returns early and the offsets keep their
        // initial 0, which is cell 0's position.
        this.setFrame(0);        
    }
    
    public final void setSequence(final int[] sequence, final int delay, final int repeat)
    {
        if (sequence == null)
        {
            return;
        }
        
        this.frameDelay = delay;
        this.loopsLeft = repeat;
        
        // An array equal in content to the playing one keeps its position but still takes the new
        // delay and repeat; the array is kept by reference, not copied.
        if (this.frameSequence != null && sequence.length == this.frameSequence.length)
        {
            boolean same = true;
            for (int i = 0; i < sequence.length; i++)
            {
                if (this.frameSequence[i] != sequence[i])
                {
                    same = false;
                    break;
                }
            }
            if (same)
            {
                return;
            }
        }
        this.frameSequence = sequence;
        this.seqPos = 0;
        this.setFrame(this.frameSequence[this.seqPos]);                         
        
        // A one-frame sequence just sets that frame and clears the sequence, so nothing animates;
        // an empty array throws at the index above.
        if (this.frameSequence.length < 2)
        {
            this.frameSequence = null;
        }                
    }
    
    public final void stop()
    {
        this.frameSequence = null;
    }
    
    public final void setFrame(final int frameIndex)
    {
        if (this.frameIndex == frameIndex)
        {
            return;
        }
        
        this.frameIndex = frameIndex;
        // Example: with 3 columns of 16 by 16 cells, index 7 is row 2, column 1, giving y offset
        // 32 and x offset 16.
        this.sheetOffsetY = (this.frameIndex / columns) * frameHeight;
        this.sheetOffsetX = (this.frameIndex % columns) * frameWidth;
    }
    
    public void setPosition(final int posX, final int posY)
    {
        this.posX = posX;
        this.posY = posY;
    }
    
    public final boolean intersects(final int x, final int y, final int width, final int height)
    {
        int left2;
        int top2;
        // Edges that only touch do not overlap: a 16-wide sprite at x 0 and a box starting at x 16
        // give 0 + 16 <= 16, so false.
        if ((left2 = this.posX) + this.hitWidth <= x || left2 >= x + width || (top2 = this.posY) + this.hitHeight <= y || top2 >= y + height)
        {
            return false;
        }
        return true;
    }
    
    public final void translate(final int bx, final int by)
    {
        this.posX += bx;
        this.posY += by;        
    }
    
    public final int getX()
    {
        return posX;
    }
    
    public final int getY()
    {
        return posY;
    }
    
    public final int getWidth()
    {
        return frameWidth;
    }

    public final int getHeight()
    {
        return frameHeight;
    }
    
    public final int getCenterX()
    {
        return posX + frameWidth / 2;
    }

    public final int getCenterY()
    {
        return posY + frameHeight / 2;
    }    
    
    public final int getLeft()
    {
        return posX;
    }
    
    public final int getTop()
    {
        return posY;
    }
    
    public final int getHitWidth()
    {
        return hitWidth;
    }
    
    public final int getHitHeight()
    {
        return hitHeight;
    }
    
    public final boolean hasSequence()
    {
        if (this.frameSequence != null)
        {
            return true;
        }
        
        return false;
    }

    public void paint(final int offsetX, final int offsetY, final Graphics g)
    {
        if (this.frameSequence != null)
        {
            this.animate();
        }
        if (this.frameIndex < 0)
        {
            return;
        }
        
        final int screenPosX = this.posX - offsetX;
        final int screenPosY = this.posY - offsetY;
        // The clip is left set after drawing, so later drawing on g stays limited to this cell
        // until the caller resets it.
        g.setClip(screenPosX, screenPosY, this.frameWidth, this.frameHeight);
        g.drawImage(this.sheet, screenPosX - this.sheetOffsetX, screenPosY - this.sheetOffsetY, 0);
        
    }
    
    public final void paintAt(final int offsetX, final int offsetY, final Graphics g, final int posX, final int posY)
    {
        if (this.frameSequence != null)
        {
            this.animate();
        }
        if (this.frameIndex < 0)
        {
            return;
        }
        
        final int screenPosX = posX - offsetX;
        final int screenPosY = posY - offsetY;
        g.setClip(screenPosX, screenPosY, this.frameWidth, this.frameHeight);
        g.drawImage(this.sheet, screenPosX - this.sheetOffsetX, screenPosY - this.sheetOffsetY, 0);
        
    }
    
    public final void paintFrameAt(final int frameIndex, final int offsetX, final int offsetY, final Graphics g, final int posX, final int posY)
    {
        if (this.frameIndex < 0)
        {
            return;
        }
        
        // Draws any cell without changing frameIndex or the animation, and uses posX and posY as
        // screen coordinates as given.
        final int sheetOffsetY = (frameIndex / this.columns) * this.frameHeight;
        final int sheetOffsetX = (frameIndex % this.columns) * this.frameWidth;
        
        final int screenPosX = posX;
        final int screenPosY = posY;
        g.setClip(screenPosX, screenPosY, this.frameWidth, this.frameHeight);
        g.drawImage(this.sheet, screenPosX - sheetOffsetX, screenPosY - sheetOffsetY, 0);
    }
    
    private void animate()
    {
        if (this.seqPos >= this.frameSequence.length)
        {
            // repeat 0 loops forever; otherwise the count drops at each end, so the sequence plays
            // repeat times, e.g. repeat 2 restarts once, then stops on its last frame. A negative
            // count stops after one pass.
            if (this.loopsLeft == 0 || --this.loopsLeft > 0)
            {
                this.seqPos = 0;
            }
            else
            {
                this.frameSequence = null;
                return;
            }
        }
        
        this.setFrame(this.frameSequence[this.seqPos]);      
        
        // A frame is held for frameDelay + 1 paints, e.g. 3 paints with delay 2. tickCounter is
        // not reset by setSequence, so the first frame of a new sequence can be shorter.
        if (++this.tickCounter > frameDelay)
        {
            ++this.seqPos;
            this.tickCounter = 0;   
        }        
    }      
}
