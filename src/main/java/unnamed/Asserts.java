package unnamed;

import java.util.logging.Logger;

/**
 * Application level assertions. Unlike <code>Checks</code>, a failed assertion raises an
 * AssertError.
 */
public final class Asserts {
    private static String className = Asserts.class.getName();

    /**
     * Default logger.
     */
    private static Logger logger = Logger.getLogger(className);

    /**
     * Assert that the given <code>checked</code> is not <b>null</b>.
     * Named argument is used for reporting purposes only!
     */
    public static void notNull(String arg, Object checked) {
        if (checked == null) {
            // AssertError carries no message, so the details go to the log.
            logger.severe(arg + " is null.");
            throw new AssertError();
        }
    }

    /**
     * Assert that the two values are equal.
     * @param expected Expected value.
     * @param actual Actual value.
     */
    public static void equal(int expected, int actual) {
        if (expected != actual) {
            throw new ComparisonError("Values differ", Integer.toString(expected), Integer.toString(actual));
        }
    }
}
