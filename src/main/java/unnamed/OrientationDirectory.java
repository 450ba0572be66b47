package unnamed;

import java.util.HashMap;

/**
 * EXIF orientation of a JPEG image (tag 274 of IFD0): 1 is upright, 3 upside down, 6 and 8 a
 * quarter turn; 2, 4, 5 and 7 are mirrored.
 */
public class OrientationDirectory extends Directory
{
    private static HashMap<Integer, String> tagNames = new HashMap<Integer, String>();

    static
    {
        tagNames.put(274, "Orientation");
    }

    public OrientationDirectory()
    {
        setDescriptor(new DirectoryDescriptor(this));
    }

    @Override
    public final String getName()
    {
        return "Exif Orientation";
    }

    @Override
    protected final HashMap<Integer, String> getTagNameMap()
    {
        return tagNames;
    }
}
