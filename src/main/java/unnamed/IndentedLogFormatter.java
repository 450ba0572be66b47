package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

/**
 * A Formatter that might be used by Util logger to produce a log records according to
 * a specific log records format (consistent with a visual formatting system).
 *
 * This logger print records according to the following formatting :
 * Date Time [ThreadId] Indentation Icon  ClassName::MethodeName (arguments) Message
 *
 * Icons: SEVERE: (#), WARNING: (!), INFO: (I), CONFIG: (C), FINE: (;), ENTRY: =>>, RETURN: <<=, FINER: (:), FINEST: (.)
 */
public final class IndentedLogFormatter extends Formatter {
    /**
     * A tab separates output fields and also forms each level of indentation.
     */
    private static char indentChar = '\t';
    private static String lineSeparator = System.getProperty("line.separator");
    /**
     * Keys mix Level objects with the strings "ENTRY" and "RETURN", which is why the key type is
     * Object.
     */
    private static Map<Object, String> levelIcons;
    // Indentation wraps around after this many levels
    private static int indentWrap = 10;
    private static String legendText = "Icons (#): SEVERE, (!): WARNING, (I): INFO, (C): CONFIG, (;): FINE, =>>: ENTRY <<=: RETURN, (:): FINER, (.):FINEST" + lineSeparator;
    private static String formatHint = "Format : Date Time ([threadId]) CallLevel Icon  ClassName::MethodeName (arguments) Message" + lineSeparator;
    /**
     * One shared instance serves every formatter of this class, one format at a time.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    private boolean indentEnabled;
    private boolean shortClassNames;
    private boolean showThreadId;
    /**
     * Raised by ENTRY records and lowered by RETURN records. It is shared by all threads logging
     * through this instance.
     */
    private int callDepth;
    // Whether LogManager properties have been read already
    private boolean configured;

    static {
        levelIcons = new HashMap<Object, String>();
        levelIcons.put(Level.FINEST,        "(.)");
        levelIcons.put(Level.FINER,         "(:)");
        levelIcons.put(Level.FINE,          "(;)");
        levelIcons.put(Level.INFO,          "(I)");
        levelIcons.put(Level.CONFIG,        "(C)");
        levelIcons.put(Level.WARNING,       "(!)");
        levelIcons.put(Level.SEVERE,        "(#)");
        levelIcons.put("ENTRY",      "=>>");
        levelIcons.put("RETURN",     "<<=");
    }

    /**
     * Default formatter constructor.
     */
    public IndentedLogFormatter() {
        indentEnabled = true;
        shortClassNames = true;
        showThreadId = true;
        callDepth = 0;
        configured = false;
    }

    /**
     * Return a String to be placed before first log record (head).
     */
    @Override
    public final String getHead(Handler h) {
        // Head and tail return the same legend, so it appears at both ends of the output.
        return legendText + formatHint;
    }

    /**
     * Return a String to be placed after last log record (tail).
     */
    @Override
    public final String getTail(Handler h) {
        return legendText + formatHint;
    }

    /**
     * Format a log record according to a specific formatting policy.
     * @param r Log record to be formatted.
     * @return Formatted record as a String.
     */
    @Override
    public final String format(LogRecord r) {
        // Properties are read lazily, on the first record, rather than in the constructor. Only
        // the exact value "off" disables a feature.
        if (!configured) {
            try {
                LogManager mgr = LogManager.getLogManager();
                String className = this.getClass().getName();
                // The property suffix is "ident", exactly as written here.
                if ("off".equals(mgr.getProperty(className + ".ident"))) {
                    indentEnabled = false;
                }
                if ("off".equals(mgr.getProperty(className + ".shortClassName"))) {
                    shortClassNames = false;
                }
                if ("off".equals(mgr.getProperty(className + ".threadId"))) {
                    showThreadId = false;
                }
            } catch (Exception e) {
                // Keep the default settings.
            }
            // Set even after an exception, so the lookup is never retried and the defaults stay.
            configured = true;
        }
        StringBuffer buffer = new StringBuffer();
        // The time comes from the record itself, not from when formatting happens.
        Date date = new Date(r.getMillis());
        // The shared format is not safe for use by several threads at once.
        synchronized (dateFormat) {
            buffer.append(dateFormat.format(date));
        }
        if (showThreadId) {
            buffer.append('[').append(r.getThreadID()).append(']');
        }
        buffer.append(indentChar);
        Level level = r.getLevel();
        // Logger.entering and Logger.exiting log at FINER with messages starting "ENTRY" and
        // "RETURN". Those prefixes are detected here.
        if (level.equals(Level.FINER)) {
            if (r.getMessage().startsWith("ENTRY")) {
                // Depth is raised before printing and lowered after RETURN prints, so a pair
                // shares one number. Example: depth 0, ENTRY prints 1, RETURN prints 1, depth
                // returns to 0.
                ++callDepth;
                buffer.append(callDepth);
                appendIndent(buffer, callDepth);
                buffer.append(levelIcon("ENTRY"));
            } else if (r.getMessage().startsWith("RETURN")) {
                buffer.append(callDepth);
                appendIndent(buffer, callDepth);
                buffer.append(levelIcon("RETURN"));
                --callDepth;
            } else {
                // Ordinary records sit one level deeper than the current call, under their
                // enclosing ENTRY line.
                appendIndent(buffer, callDepth + 1);
                buffer.append(levelIcon(level));
            }
        } else {
            appendIndent(buffer, callDepth + 1);
            buffer.append(levelIcon(level));
        }
        String className = r.getSourceClassName();
        if (shortClassNames) {
            // Append only last part of the full class name (after last dot)
            buffer.append(className != null ? className.substring(className.lastIndexOf('.') + 1) : null);
        } else {
            buffer.append(r.getSourceClassName());
        }
        buffer.append("::");
        buffer.append(r.getSourceMethodName());
        buffer.append(indentChar);
        buffer.append(indentChar);
        // The message is written raw. Parameters are appended after it, not substituted into
        // placeholders.
        buffer.append('"').append(r.getMessage()).append('"');
        appendParameters(buffer, r);
        appendThrowable(buffer, r.getThrown());
        return buffer.append(lineSeparator).toString();
    }

    /**
     * Append indentation for the given call level iff indent is enabled,
     * otherwise a single indent character.
     * @param buffer StringBuffer to use for indented reporting.
     * @param recursionLevel Current call level.
     */
    private void appendIndent(StringBuffer buffer, int recursionLevel) {
        if (indentEnabled) {
            // Indentation wraps every 10 levels: level 12 gives 2 tabs.
            int currentWraps = recursionLevel % indentWrap;
            // A negative remainder, after more RETURN than ENTRY records, is shifted into 0..9.
            // For example, -3 becomes 7.
            currentWraps = (currentWraps < 0 ? currentWraps + indentWrap : currentWraps);
            for (int i = 0; i < currentWraps; i++) {
                buffer.append(indentChar);
            }
        } else {
            // With indentation off, one tab still keeps the fields apart.
            buffer.append(indentChar);
        }
    }

    /**
     * Return a String representing an appropriate Icon associated to a specific
     * logging level.
     * @param key A key that is used to pick up an icon from levelIcons collection.
     */
    private static String levelIcon(Object key) {
        // A level missing from the map, such as a custom Level, yields null, which appends as
        // "null".
        return levelIcons.get(key);
    }

    /**
     * Append additional parameters to a specific buffer.
     * @param buffer Buffer to with parameters are to be appended.
     * @param r A log record holding a specific Parameters array.
     */
    private static void appendParameters(StringBuffer buffer, LogRecord r) {
        Object[] parameters = r.getParameters();
        // Null or empty parameters append nothing.
        if (parameters != null && parameters != null && parameters.length != 0) {
            for (int i = 0; i < parameters.length; i++) {
                buffer.append(indentChar);
                buffer.append(parameters[i]);
            }
        }
    }

    /**
     * Append stack trace information to provided buffer.
     * @param buffer Buffer to which stack trace must be added.
     * @param t Throwable to use to extract stack trace.
     */
    private void appendThrowable(StringBuffer buffer, Throwable t) {
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {

            // Each throwable header starts on a new line, after the message or the previous trace.
            buffer.append(lineSeparator);
            buffer.append(cause.getClass().getName());
            buffer.append(" : ");
            buffer.append(cause.getMessage());
            buffer.append(lineSeparator);

            StackTraceElement[] traceElements = cause.getStackTrace();
            for(int i = 0; i < traceElements.length; i++) {
                buffer.append(traceElements[i]);
                buffer.append(lineSeparator);
            }

            Throwable nextCause = cause.getCause();
            // Stops at the last throwable, and when a throwable reports itself as its own cause,
            // which would otherwise loop forever.
            if (nextCause == null || nextCause == cause) {
                break;
            }

            buffer.append("Caused by :");
            buffer.append(lineSeparator);
        }
    }
}
