package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The directories read from one image file, at most one of each class.
 */
public final class MetadataStore
{
    public final Collection<Directory> directories = new ArrayList<Directory>();

    /**
     * Returns the directory of the given class, creating and adding an empty one when there is none.
     */
    public <T extends Directory> T getDirectory(Class<T> type)
    {
        for (Directory directory : directories)
        {
            if (type.isInstance(directory))
            {
                return type.cast(directory);
            }
        }
        T directory;
        try
        {
            directory = type.newInstance();
        }
        catch (Exception e)
        {
            throw new InternalException("Cannot create " + type.getName() + ": " + e);
        }
        directories.add(directory);
        return directory;
    }
}
