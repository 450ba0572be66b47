package unnamed;

/**
 * An Exception telling that a read went past the end of the data.
 */
public final class ReadException extends Exception {
    /**
     * A fixed value keeps serialized instances readable while the class's fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    public ReadException(String message) {
        super(message);
    }
}
