/*
 * Loads a packed animation from a resource and draws it as a set of image regions.
 * loadFromResource checks an 8-byte header, then reads an image path, a table of source
 * rectangles, frames made of parts that each point at a rectangle with an offset and a transform,
 * and sequences whose steps name frames. draw renders the current step of the current sequence at
 * origin minus scroll, and advance moves to the next step, wrapping to 0. loadFromResource must
 * succeed before advance or isLastFrame, since they index the sequence tables without null checks;
 * draw alone returns early while the image is null.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite
{
    private Image                           image = null;
    private short[][]                       rects = null;
    private byte[][]                        frames = null; 
    private byte[][][]                      frameParts = null;
    private byte[][]                        stepTable = null;
    private byte[][][]                      sequences = null; 
    private static boolean                  initialized = false;
    private int                             frameIndex = 0;
    private int                             prevSequence = 0;
    private int                             sequence = 0;     
    private int                             scrollX = 0;
    /**
     * Starts the vertical scroll at 208 minus the screen width, e.g. 32 for a 176-pixel-wide
     * screen; draw subtracts it from every part's y.
     */
    private int                             scrollY = 208 - TowerDefenseCanvas.screenWidth;
    private int originX;
    private int originY;
    private boolean                         active = true;
    private boolean                         visible = true;
    private int                             counter = 0;
    
    public AnimatedSprite(final boolean loadInternals)
    {
        this.active = true;        
    }
    
    public final boolean loadFromResource(final String resPath)
    {
        try
        {
            boolean valid = true;
            // Resolves the path through the String class, so an absolute path such as "/x.bin" is
            // looked up from the classpath root. A missing resource yields null, so the first read
            // throws and the exception leaves through rethrow instead of returning false.
            final InputStream res = "a".getClass().getResourceAsStream(resPath);
            final DataInputStream dis = new DataInputStream(res);
            
            byte[] magic = { 74, 67, 65, 78, 73};
            byte[] verMagic = { 48, 49, 49 };         
            
            // The 8 header bytes are the 5 magic bytes followed by the 3 version bytes; any
            // mismatch closes the stream and returns false, the only false result.
            byte[] buffer = new byte[8];
            dis.read(buffer);
            
            for (int i = 0; i < magic.length; i++)
            {
                if (magic[i] != buffer[i])
                {
                    valid = false;
                    break;
                }
            }
                
            for (int i = 0; i < verMagic.length; i++)
            {
                if (verMagic[i] != buffer[i + magic.length])
                {
                    valid = false;
                    break;
                }
            }
            
            if (!valid)
            {
                dis.close();
                return false;
            }            
                    
            this.image = Image.createImage(dis.readUTF());
            // Counts are read with read(), so each is an unsigned byte from 0 to 255, and end of
            // stream gives -1, which makes the allocation throw. Each rectangle is four shorts,
            // passed in order to drawImageRegion as the source region.
            this.rects = new short[dis.read()][4];
            for (int rectIndex = 0; rectIndex < rects.length; rectIndex++) 
            { 
                this.rects[rectIndex][0] = dis.readShort();
                this.rects[rectIndex][1] = dis.readShort();
                this.rects[rectIndex][2] = dis.readShort();
                this.rects[rectIndex][3] = dis.readShort();
            }
            
            // Each frame stores 8 header bytes, then a part count and four bytes per part:
            // rectangle index, x offset, y offset and transform code.
            this.frames = new byte[dis.read()][8];
            this.frameParts = new byte[frames.length][][];
            for (int frame = 0; frame < frames.length; frame++)
            {
                this.frames[frame][0] = dis.readByte();
                this.frames[frame][1] = dis.readByte();
                this.frames[frame][2] = dis.readByte();
                this.frames[frame][3] = dis.readByte();
                this.frames[frame][4] = dis.readByte();
                this.frames[frame][5] = dis.readByte();
                this.frames[frame][6] = dis.readByte();
                this.frames[frame][7] = dis.readByte();
                
                this.frameParts[frame] = new byte[dis.read()][4];
                for (int part = 0; part < this.frameParts[frame].length; part++)
                {
                    this.frameParts[frame][part][0] = dis.readByte();
                    this.frameParts[frame][part][1] = dis.readByte();
                    this.frameParts[frame][part][2] = dis.readByte();
                    
                    final int tranMode = dis.readByte();
                    
                    // Codes 0 to 7 map to the eight Sprite transforms; any other code draws
                    // untransformed.
                    switch (tranMode)
                    {
                    case 0:
                        this.frameParts[frame][part][3] = Sprite.TRANS_NONE;
                        break;
                    case 1:
                        this.frameParts[frame][part][3] = Sprite.TRANS_ROT90;
                        break;
                    case 2:
                        this.frameParts[frame][part][3] = Sprite.TRANS_ROT180;
                        break;
                    case 3:
                        this.frameParts[frame][part][3] = Sprite.TRANS_ROT270;
                        break;
                    case 4:
                        this.frameParts[frame][part][3] = Sprite.TRANS_MIRROR;
                        break;
                    case 5:
                        this.frameParts[frame][part][3] = Sprite.TRANS_MIRROR_ROT90;
                        break;
                    case 6:
                        this.frameParts[frame][part][3] = Sprite.TRANS_MIRROR_ROT180;
                        break;
                    case 7:
                        this.frameParts[frame][part][3] = Sprite.TRANS_MIRROR_ROT270;
                        break;    
                    default:
                        this.frameParts[frame][part][3] = Sprite.TRANS_NONE;
                    }                
                }
            }
                    
            // Each sequence has 4 header bytes in stepTable and a list of 2-byte steps; draw reads
            // only the first byte of a step, the frame index.
            this.stepTable = new byte[dis.read()][4];
            this.sequences = new byte[stepTable.length][][];
            for (int sequence = 0; sequence < stepTable.length; sequence++)
            {
                this.stepTable[sequence][0] = dis.readByte();
                this.stepTable[sequence][1] = dis.readByte();
                this.stepTable[sequence][2] = dis.readByte();
                this.stepTable[sequence][3] = dis.readByte();            
            
                this.sequences[sequence] = new byte[dis.read()][2];
                for (int step = 0; step < sequences[sequence].length; step++)
                {
                    this.sequences[sequence][step][0] = dis.readByte();
                    this.sequences[sequence][step][1] = dis.readByte();
                }
            }
            
            dis.close();
            return true;
        }
        catch (final Throwable t)
        {
            // rethrow never returns, so this throw only lets the method end without a return
            // value; the caught exception, checked or not, reaches the caller as it was thrown.
            throw rethrow(t);
        }
    }

    public final boolean isLastFrame(final int id)
    {
        // True when the step index is the second-to-last of sequence 0: for a 5-step sequence,
        // when frameIndex is 3.
        if (this.frameIndex == this.sequences[0].length - 2)
        {
            return true;
        }
        return false;
    }
    
    public final void draw()
    {        
        if (image == null)
        {
            return;
        }
        if (!active)
        {
            return;
        }
        if (!visible)
        {
            return;
        }
        int frameIndex = 0;
        // An index past the end of the current sequence restarts it at step 0 before the step is
        // read.
        if (this.frameIndex > this.sequences[this.sequence].length - 1)
        {
            this.frameIndex = 0;
        }
        frameIndex = this.sequences[this.sequence][this.frameIndex][0]; 
        
        for (int i = 0; i < this.frameParts[frameIndex].length; i++)
        {
            final byte[] curFrame = this.frameParts[frameIndex][i];
            // Each part draws its rectangle at the part offset plus origin minus scroll: with
            // origin (100, 50), scroll (0, 32) and part offset (-8, 4), the region lands at (92,
            // 22).
            final short[] curRect = this.rects[curFrame[0]];
            // curFrame[3] holds the mapped Sprite constant, which drawRegion takes as it is.
            int transform = curFrame[3];

            TowerDefenseCanvas.drawImageRegion(this.image,
                                curRect[0], curRect[1], curRect[2], curRect[3], 
                                    curFrame[1] + originX - scrollX, 
                                        curFrame[2] + originY - scrollY, transform);            
        }
    }
      
    public final void advance()
    {
        final int scx = this.scrollX;
        final int scy = this.scrollY;
        
        final int seq = this.sequence;
        this.scrollX = scx;
        this.scrollY = scy;
        this.prevSequence = this.sequence;
        this.sequence = seq;

        if (this.prevSequence != this.sequence)
        {
            this.frameIndex = 0;
        }

        // Steps through indexes 0 to length - 1 and wraps: a 4-step sequence goes 0, 1, 2, 3, 0.
        this.frameIndex = this.frameIndex < this.sequences[seq].length - 1 ? this.frameIndex + 1 : 0;        
    }
    
    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
