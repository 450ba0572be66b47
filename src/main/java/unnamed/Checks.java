package unnamed;

import java.util.Collection;
import java.util.logging.Logger;

/**
 * Several key runtime checks. A failed check is logged (when <code>Checks.enabled</code> is true)
 * and, unless disabled, raises an IllegalArgumentException.
 */
public class Checks {
    /**
     * Flag to enable logging of failed checks. By default is set to true.
     */
    public static boolean enabled = true;

    /**
     * Field to control whether an exception must be thrown when a restriction violation occurs.
     * If false the error is only logged and the program does not fail.
     */
    private static boolean throwOnFailure = true;

    /**
     * The logger is named after this class, so LogManager configuration can address it by that
     * name.
     */
    private static String loggerName = Checks.class.getName();

    /**
     * Default logger.
     */
    private static Logger logger = Logger.getLogger(loggerName);

    /**
     * Check assertion that the given <code>checked<code> is not equal to <b>null</b>
     * Named argument is used for reporting purposes only!
     */
    public static void checkNotNull(String arg, Object checked) {
        if (checked == null) {
            String error = arg + " is null.";

            fail(error);
            // Reached only when fail() returned without throwing. The same text then goes to
            // logError a second time.
            logError(error);
        }
    }

    /**
     * Check assertion that the given <code>checked<code> is <b>true</b>
     * Named argument is used for reporting purposes only!
     */
    public static void checkTrue(String arg, boolean condition) {
        if (! condition) {
            String error = arg + " is not true.";

            fail(error);
            logError(error);
        }
    }

    /**
     * Check assertion that given value of argument is at least zero.
     * @param argName Name of argument being checked. Used for reporting purposes only.
     * @param nonNegativeValue Value to be checked.
     * @param fromInclusive Not used by the check.
     */
    public static void checkNonNegative(String argName, int nonNegativeValue, int fromInclusive) {
        // Zero passes. fromInclusive is never consulted, so the lower bound is always 0.
        if (nonNegativeValue < 0) {
            String error = argName + " is not greater than -1";

            fail(error);
            logError(error);
        }
    }

    /**
     * Check assertion that given value of an argument is upper bounded by some limit.
     * @param argName Name of argument being checked. Used for reporting purposes only.
     * @param limitedVal The value to be checked.
     * @param toExclusive Upper bound (exclusive) for allowed value.
     *
     */
    public static void checkLessThan(String argName, int limitedVal, int toExclusive) {
        // The bound is exclusive: a value equal to the limit fails, e.g. 5 with toExclusive 5.
        if (limitedVal >= toExclusive) {
            String error = argName + " is not less than " + toExclusive;

            fail(error);
            logError(error);
        }
    }

    /**
     * Check assertion that provided collection is not null and is not empty.
     * @param arg A collection to be verified.
     */
    public static void checkNotEmpty(String argName, Collection arg) {
        // Null and empty collections fail alike, with the same message.
        if (arg == null || arg.isEmpty()) {
            String error = argName + " is null or empty.";

            fail(error);
            logError(error);
        }
    }

    /**
     * Check assertion that provided String is not null and is not an empty String.
     * @param arg A String  to be verified.
     */
    public static void checkNotEmpty(String argName, String arg) {
        // Only the length is tested, so a string of spaces passes.
        if (arg == null || arg.length() == 0) {
            String error = argName + " is null or empty.";

            fail(error);
            logError(error);
        }
    }

    /**
     * Log the given failure and raise an exception if the throw flag is set.
     * If the flag is not set the error is only logged and the application
     * continues.
     *
     * @param errorDetails Information about the found error.
     */
    private static void fail(String errorDetails) {
        logError(errorDetails);

        // IllegalArgumentException is unchecked, so callers declare nothing. While the flag is
        // true, a failed check never returns to its caller.
        if (throwOnFailure) {
            throw new IllegalArgumentException(errorDetails);
        }
    }

    /**
     * Log error to default utils logger.
     * @param errorDetails Additional information on detected error.
     */
    private static void logError(String errorDetails) {
        // enabled gates logging only. Whether fail() throws does not depend on it.
        if (enabled) {
            logger.severe(errorDetails);
        }
    }
}
