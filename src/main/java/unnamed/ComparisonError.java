package unnamed;

import junit.framework.ComparisonFailure;

/**
 * An AssertError wrapper around ComparisonFailure class from junit.
 */
public final class ComparisonError extends AssertError {
    /**
     * A fixed value keeps serialized instances readable while the class's fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Failure wrapped by this instance.
     */
    private ComparisonFailure failure;

    /**
     * Construct an Error that will record comparison failure between an expected
     * value and an actual value.
     *
     * @param message Failure message.
     * @param expected String representation of expected value.
     * @param actual String representation of actual value detected.
     */
    public ComparisonError(String message, String expected, String actual) {
        // No message goes to the Error superclass. Message text comes only through the wrapped
        // failure below.
        failure = new ComparisonFailure(message, expected, actual);
    }

    /**
     * Overrides Throwable.getMessage() method to return failure details.
     * @return Failure information.
     */
    @Override
    public final String getMessage() {
        // Returns junit's composed text, which combines the message with the expected and actual
        // strings.
        return failure.getMessage();
    }
}
