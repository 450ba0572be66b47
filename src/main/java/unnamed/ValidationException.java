package unnamed;

/**
 * An Exception indicating a recoverable type or validation failure.
 */
public final class ValidationException extends RuntimeException {
    /**
     * A fixed value keeps serialized instances readable while the class's fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create an empty validation exception.
     */
    public ValidationException() {
        // Unchecked, so validation failures propagate without throws declarations.
        super();
    }

    /**
     * Create a validation exception having additional information attached to it.
     * @param message Exception details.
     */
    public ValidationException(String message) {
        super(message);
    }
}
