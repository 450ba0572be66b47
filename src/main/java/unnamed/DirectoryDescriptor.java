package unnamed;

/**
 * Turns the tags of a directory into text.
 */
public class DirectoryDescriptor
{
    private final Directory directory;

    public DirectoryDescriptor(Directory directory)
    {
        this.directory = directory;
    }

    /**
     * The name the directory gives the tag, or its id in hex when it names none.
     */
    public String getTagName(int tagType)
    {
        String name = directory.getTagNameMap().get(tagType);
        return name != null ? name : String.format("Unknown tag (0x%04x)", tagType);
    }
}
