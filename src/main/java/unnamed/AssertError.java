package unnamed;

/**
 * An Error indicating a violation of some application level assertion.
 */
public class AssertError extends Error {
    /**
     * A fixed value keeps serialized instances readable while the class's fields stay the same.
     */
    private static final long serialVersionUID = 1L;
}
