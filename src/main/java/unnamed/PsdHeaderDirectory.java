/*
 * Metadata directory for PSD header values, which names tag numbers 1 to 5 in one static table
 * shared by all instances.
 */
package unnamed;

import java.util.HashMap;

/**
 * Describes tags specific to PSD (Adobe Photoshop bitmap) headers.
 * 
 */
public class PsdHeaderDirectory extends Directory
{
    
    /**
     * The keys are the tag numbers that PsdHeaderReader passes to setInt.
     */
    private static HashMap<Integer, String> tagNames = new HashMap<Integer, String>();

    static
    {
        tagNames.put(1, "Channel Count");
        tagNames.put(2, "Image Height");
        tagNames.put(3, "Image Width");
        tagNames.put(4, "Bits Per Channel");
        tagNames.put(5, "Color Mode");

    }

    public PsdHeaderDirectory()
    {
        // The descriptor is bound to this directory instance.
        setDescriptor(new DirectoryDescriptor(this));
    }

    @Override
    public final String getName()
    {
        return "PSD Header";
    }

    @Override
    protected final HashMap<Integer, String> getTagNameMap()
    {
        return tagNames;
    }
    

}
