package unnamed;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Root handler of java.util.logging: writes each loggable record, formatted by an
 * IndentedLogFormatter, to the Android log. The tag is the short name of the record's logger.
 */
public final class RootLogHandler extends Handler {

	/**
	 * Android log tags longer than this are refused on older systems.
	 */
	private static final int MAX_TAG_LENGTH = 23;

	public RootLogHandler() {
		super();
		setFormatter(new IndentedLogFormatter());
	}

	@Override
	public void publish(LogRecord record) {
		if (isLoggable(record)) {
			Log.println(priority(record.getLevel()), tag(record.getLoggerName()), getFormatter().format(record));
		}
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}

	/**
	 * SEVERE is an error, WARNING a warning, INFO an info, CONFIG and FINE debug, anything lower
	 * verbose.
	 */
	private static int priority(Level level) {
		int value = level.intValue();
		if (value >= Level.SEVERE.intValue()) {
			return Log.ERROR;
		} else if (value >= Level.WARNING.intValue()) {
			return Log.WARN;
		} else if (value >= Level.INFO.intValue()) {
			return Log.INFO;
		} else if (value >= Level.FINE.intValue()) {
			return Log.DEBUG;
		}
		return Log.VERBOSE;
	}

	/**
	 * The last part of the logger name (after the last dot), cut to the tag length limit.
	 */
	private static String tag(String loggerName) {
		if (loggerName == null || loggerName.length() == 0) {
			return "root";
		}
		String tag = loggerName.substring(loggerName.lastIndexOf('.') + 1);
		return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
	}
}
