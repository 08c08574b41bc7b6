/*
 * Loads text resources and parses simple text formats: tagged sections, colon-separated
 * properties, run-length byte grids and separated lists. loadText caches each file's full decoded
 * text under its file name, so repeated calls extract tags from memory; removeCached drops an
 * entry so the next call rereads the resource. The split helpers underlie parseProperties and
 * parseByteGrid and return null for null or empty input.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class TextUtil
{
    private static PropertyMap map = new PropertyMap();

    public static void removeCached(String fileName)
    {
        map.remove(fileName);
    }
    
    public static String loadText(final String fileName,final int size, final String tag)
    {
        String str = "";
        if (map.get(fileName) != null)
        {
            str = (String)map.get(fileName);
        }
        else
        {            
            try
            {
                final InputStream in = fileName.getClass().getResourceAsStream(fileName);
                final DataInputStream dis = new DataInputStream(in);
                // size caps the bytes read: a longer file is cut off, and a shorter one leaves
                // zero bytes that decode to NUL characters, which the final trim() removes from
                // the end.
                byte[] buffer = new byte[size];
                // A single read() may return fewer than size bytes, so reads go on until the
                // buffer is full or the stream ends.
                int count = 0;
                int got;
                while (count < size && (got = dis.read(buffer, count, size - count)) > 0)
                {
                    count += got;
                }
                dis.close();
                str = new String(buffer,"UTF-8");
                // The untrimmed full text is cached, so each call with a tag extracts from the
                // whole file; a failed load is not cached and returns an empty string.
                map.put(fileName, str);
            }
            catch(final Exception e)
            {
                System.out.println("load file:" + fileName + " error!");
                return "";
            }
        }        
        // A null or empty tag returns the whole text.
        if (tag != null && !"".equals(tag))
        {
            str = extractTag(str,tag);
        }        
        return str.trim();
    }
    
    public static String extractTag(final String text,String tag) 
    {
        if (text == null || "".equals(text))
        {
            return "";
        }
        String content = "";
        try
        {
            int startIndex;      
            if ((startIndex = text.indexOf("<" + tag + ">"))== -1) 
            {
                return "";
            }    
            // endIndex is the '>' of the opening tag, and the closing tag is searched after it.
            // Example: "<a> x </a>" with tag "a" gives start 0, end 2, close 6 and returns "x".
            // Only the first opening tag and the first closing tag after it are used; a missing
            // one gives an empty string.
            int endIndex = text.indexOf(">", startIndex + 1);
            int closeIndex;
            if ((closeIndex = text.indexOf("</" + tag + ">", endIndex + 1)) == - 1) 
            {
                return "";
            }                            
            content = text.substring(endIndex + 1, closeIndex);
        } 
        catch (final Exception e)
        {
            System.out.println("error tag: " + tag);
        }
        return content.trim();
    }    
    
    public static Hashtable parseProperties(final String text)
    {
        final Hashtable properties = new Hashtable();
        final String[] lines = split(text, '\n');
        for (int i = 0; i < lines.length; i++)
        {
            // Lines of three or more characters after trimming are kept, and each must hold a ':',
            // since a line without one gives a one-element pair and pair[1] throws. Text after a
            // second ':' is dropped, and a later duplicate key replaces the earlier value.
            if (lines[i].trim().length() > 2)
            {
                final String[] pair = split(lines[i].trim(), ':');
                properties.put(pair[0], pair[1]);
            }
        }
        return properties;
    }
    
    public static byte[][] parseByteGrid(final String text, final int rows, final int columns)
    {
        // Tokens are separated by commas and fill the grid row by row; "v*n" writes v into the
        // next n cells. Example: "1*3,2" into 2 by 2 gives rows {1, 1} and {1, 2}.
        final byte[][] grid = new byte[rows][columns];
        int currentRow = 0;
        int currentColumn = 0;
        
        char currentChar;
        final StringBuffer sb = new StringBuffer();
        
        for (int charIndex = 0; charIndex < text.length(); charIndex++)
        {
            currentChar = text.charAt(charIndex);
            // The last character closes the final token even without a trailing comma; an empty
            // token, as between two commas, makes split return null and parts.length throws.
            if (currentChar == ',' || charIndex == text.length() - 1)
            {
                if (currentChar != ',')
                {
                    sb.append(currentChar);
                }
                final String[] parts = split(sb.toString(), '*');
                
                if (parts.length >= 2 )
                {
                    final byte value = Byte.parseByte(parts[0]);
                    final int count = Integer.parseInt(parts[1]);
                    for (int index = 0; index < count; ++ index)
                    {
                        // Runs that reach past the grid's end are cut off, but a single value past
                        // the end throws ArrayIndexOutOfBoundsException.
                        if ( currentRow >= rows || currentColumn >= columns ) 
                        {
                            break;
                        }
                        grid[ currentRow ][ currentColumn ] = value;
                        currentColumn ++;
                        if (currentColumn >= columns)
                        {
                            currentRow++;
                            currentColumn = 0;
                        }
                    }
                }
                else 
                {
                    grid[ currentRow ][ currentColumn ] = Byte.parseByte(parts[0]);
                    currentColumn ++;
                    if (currentColumn >= columns)
                    {
                        currentRow++;
                        currentColumn = 0;
                    }
                }
                sb.setLength(0);
            }
            else  
            {
               sb.append(currentChar);
            }
        }
        return grid;
    }
    
    public static String[] split(final String text, final char separator)
    {
        if (text == null || "".equals(text))
        {
            return null;
        }
        final Vector result = new Vector();
        
        char currentChar;
        String segment = "";
        for (int charIndex = 0; charIndex < text.length(); charIndex++)
        {
            currentChar = text.charAt(charIndex);
            // Adjacent separators give empty strings and a trailing separator gives a final empty
            // string; every piece is trimmed. Example: "a: b" with ':' gives "a" and "b".
            if (currentChar != separator)
            {
                segment += currentChar;
            }
            else
            {
                result.addElement(segment);
                segment = "";
            }
        }
        result.addElement(segment.trim());
        
        final String[] values = new String[result.size()];
        for (int index = 0; index < values.length; index++)
        {
            values[index] = ((String)result.elementAt(index)).trim();
        }
        return values;
    }
    
    public static int[] splitInts(final String text, final char separator)
    {
        if (text == null || "".equals(text))
        {
            return null;
        }
        final Vector result = new Vector();
        
        char currentChar;
        String segment = "";
        for (int charIndex = 0; charIndex < text.length(); charIndex++)
        {
            currentChar = text.charAt(charIndex);
            if (currentChar != separator)
            {
                segment += currentChar;
            }
            else
            {
                result.addElement(segment);
                segment = "";
            }
        }
        // Pieces are not trimmed, so "1, 2" throws NumberFormatException on " 2", as does any
        // empty piece; "1,2,3" gives {1, 2, 3}.
        result.addElement(segment);
        
        final int[] values = new int[result.size()];
        for (int index = 0; index < values.length; index++)
        {
            values[index] = Integer.parseInt((String)result.elementAt(index));
        }
        return values;
    }
}
