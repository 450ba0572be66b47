package unnamed;

import java.util.logging.Logger;

/**
 * This class provides several key type checks. Unlike <code>Checks</code>, these
 * always throw, regardless of <code>Checks.enabled</code>.
 */
public class TypeChecks {
    private static String className = TypeChecks.class.getName();

    /**
     * Default logger.
     */
    private static Logger logger = Logger.getLogger(className);

    /**
     * Whenever a type verification fails, fail caller by throwing
     * a ValidationException.
     *
     * @param msg Message associated to detected error.
     * @param obj Entity type of which failed verification.
     */
    public static void throwUnexpectedType(String msg, Object obj) {
        // obj must be non-null. A null obj raises NullPointerException here, before any
        // ValidationException is built.
        String details = msg + " is of unexpected type : " + obj.getClass().getCanonicalName();

        // Unchecked, so callers of these helpers need no throws clause.
        throw new ValidationException(details);
    }

    /**
     * Whenever a value verification fails, fail caller by throwing
     * a ValidationException.
     *
     * @param msg Message associated to detected error.
     * @param obj Entity holding unexpected value.
     */
    public static void throwUnexpectedValue(String msg, Object obj) {
        String details;

        // Null is handled separately so a null value still ends in a ValidationException.
        if (obj == null) {
            details = msg + " is of unexpected value : null";
        } else {
            details = msg + " is of unexpected value : " + obj.toString();
        }

        throw new ValidationException(details);
    }
}
