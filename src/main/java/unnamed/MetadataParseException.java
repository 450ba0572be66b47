package unnamed;

/**
 * An Exception telling that image metadata could not be read.
 */
public final class MetadataParseException extends Exception {
    /**
     * A fixed value keeps serialized instances readable while the class's fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    public MetadataParseException(String message) {
        super(message);
    }
}
