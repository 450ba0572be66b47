/*
 * Gives tag ids 1 (height) and 3 (width) their names through one static map that every instance
 * shares, and the descriptor built in the constructor reads that map to label tags.
 */
package unnamed;

import java.util.HashMap;

/**
 * Size of a JPEG image, read from its start-of-frame segment.
 */
public class ImageSizeDirectory extends Directory
{
    private static HashMap<Integer, String> tagNames = new HashMap<Integer, String>();

    static
    {
        // These ids match the offsets after the segment length, data+1 and data+3, from which
        // MetadataParser reads height and width.
        tagNames.put(1, "Image Height");
        tagNames.put(3, "Image Width");
    }

    public ImageSizeDirectory()
    {
        setDescriptor(new DirectoryDescriptor(this));
    }

    @Override
    public final String getName()
    {
        return "Image Size";
    }

    @Override
    protected final HashMap<Integer, String> getTagNameMap()
    {
        return tagNames;
    }
}
