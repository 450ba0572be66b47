package unnamed;

/**
 * Produce string representation for StackTraces
 */
public final class StackTraces {
    private static String lineSeparator;

    static {
        // Read once when the class loads. Every frame line ends with this separator.
        lineSeparator = System.getProperty("line.separator");
    }

    /**
     * Convert stack trace to string, following the chain of causes until there are no more.
     * @param e An exception having a stack trace.
     * @return String containing stack trace information.
     */
    public static String stackTraceToString(Throwable e) {
        StringBuilder builder = new StringBuilder();

        appendStackTrace(builder, e);

        return builder.toString();
    }

    /**
     * Append stack trace information for associated exception and all its "causes".
     * @param builder A reference to StringBuilder object.
     * @param e An exception whose stack trace must be appended.
     */
    private static void appendStackTrace(StringBuilder builder, Throwable e) {
        // Walks from e through each getCause() until null. A null e appends nothing, so the result
        // is an empty string.
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {

            builder.append(cause.getClass().getName());
            builder.append(" : ");
            // A null message is appended as the text "null".
            builder.append(cause.getMessage());
            builder.append(lineSeparator);

            StackTraceElement[] traceElements = cause.getStackTrace();
            for(int i = 0; i < traceElements.length; i++) {
                builder.append(traceElements[i]);
                builder.append(lineSeparator);
            }

            Throwable nextCause = cause.getCause();
            // Stops at the last throwable, and when a throwable reports itself as its own cause,
            // which would otherwise repeat the same entry forever.
            if (nextCause == null || nextCause == cause) {
                break;
            }

            builder.append(lineSeparator).append("-----------------------------");
            builder.append(lineSeparator).append("Caused by :");
            builder.append(lineSeparator);
        }
    }
}
