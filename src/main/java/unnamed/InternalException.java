package unnamed;

/**
 * An Exception indicating an internal (implementation level) validation failure.
 */
public final class InternalException extends RuntimeException {
    /**
     * A fixed value keeps serialized instances readable while the class's fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create an empty internal exception.
     */
    public InternalException() {
        // Unchecked, so internal failures propagate without throws declarations.
        super();
    }

    /**
     * Create an exception having additional information attached to it.
     * @param message Exception details.
     */
    public InternalException(String message) {
        super(message);
    }
}
