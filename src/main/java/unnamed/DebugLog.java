/*
 * Writes indented enter, exit and trace lines to the Android log under one fixed tag, using only
 * static state. enter raises a shared depth before it logs and exit logs before it lowers it, so a
 * matching enter/exit pair prints at the same indent and nested calls print deeper. Every public
 * call returns at once while muted is true, which is its starting value.
 */
package unnamed;

import android.util.Log;

public final class DebugLog
{

	private static boolean muted = true;
	private static String separator = " ";
	private static String classSeparator = "::";
	private static String arrow = "<-";
	private static String argSeparator = ", ";
	private static String marker = "(:)";

	private static String enterMarker = "=>>";
	private static String exitMarker = "<<=";

	private static boolean indentEnabled = true;
	private static int indentCycle = 10;

	/**
	 * Shared by every caller with no locking, so calls from several threads mix into one indent
	 * level.
	 */
	private static int depth = 0;
	private static String indentUnit = ". ";



	public static void enter(Class ownerClass, String signature, Object... obs) {
		if (muted) {
			return;
		}
		depth++;
		DebugLog.log(Log.VERBOSE, enterMarker, ownerClass, signature, obs);
	}

	public static void exit(Class ownerClass, String signature, Object... obs) {
		if (muted) {
			return;
		}
		DebugLog.log(Log.VERBOSE, exitMarker, ownerClass, signature, obs);
		depth--;
	}

	public static void trace(Class ownerClass, String signature, Object... obs) {
		if (muted) {
			return;
		}
		DebugLog.log(Log.DEBUG, marker, ownerClass, signature, obs);
	}

	private static void log(int logLevel, String lineMarker, Class ownerClass, String signature, Object... obs)
	{
		String tag = "ginkgo";
		StringBuilder sb = new StringBuilder();
		appendIndent(sb, depth);
		sb.append(lineMarker).append(separator).append(ownerClass.getSimpleName()).append(classSeparator)
				.append(signature).append(arrow);
		for (Object o : obs) {
			sb.append(o).append(argSeparator);
		}
		Log.println(logLevel, tag, sb.toString());
	}

	private static void appendIndent(StringBuilder sb, int depth) {
		if (indentEnabled) {
			// The indent wraps every indentCycle levels: depth 12 gives 2 units, and a depth of -3
			// gives -3 here, shifted to 7 below.
			int k = depth % indentCycle;
			if (k < 0) {
				k += indentCycle;
			}
			for (int i = 0; i < k; i++) {
				sb.append(indentUnit);
			}
		}
		else {
			// With indenting off, each line still gets exactly one unit.
			sb.append(indentUnit);
		}
	}

}
