package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A named group of integer tags read from an image file, with the errors met while reading them.
 * Subclasses name themselves and their tags.
 */
public abstract class Directory
{
    private final HashMap<Integer, Integer> values = new HashMap<Integer, Integer>();
    private final List<String> errors = new ArrayList<String>();
    private DirectoryDescriptor descriptor;

    protected void setDescriptor(DirectoryDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    public abstract String getName();

    /**
     * Tag id to tag name.
     */
    protected abstract HashMap<Integer, String> getTagNameMap();

    public void setInt(int tagType, int value)
    {
        values.put(tagType, value);
    }

    /**
     * Throws when the tag has not been set.
     */
    public int getInt(int tagType) throws MetadataParseException
    {
        Integer value = values.get(tagType);
        if (value == null)
        {
            throw new MetadataParseException(getName() + ": " + descriptor.getTagName(tagType) + " has not been set");
        }
        return value;
    }

    public void addError(String message)
    {
        errors.add(message);
    }
}
