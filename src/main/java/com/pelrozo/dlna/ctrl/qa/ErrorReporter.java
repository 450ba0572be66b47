package com.pelrozo.dlna.ctrl.qa;

import com.pelrozo.dlna.ctrl.DlnaCtrlApp;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Map;

/**
 * Stateless; use the shared instance.
 */
public final class ErrorReporter {
	public final static ErrorReporter instance = new ErrorReporter();

	/** type of site from which error tracking is done */
	public static enum ErrorSite {
		/**
		 * Constant names are sent verbatim in the event action, so renaming one changes the
		 * reported key.
		 */
		DABASESESSION_GETALL,
		DABASESESSION_SAVE,
		SERVICEFACTORY_CREATESERVICE_5,
		PATH_MGR_GETCURRENTSTEP,
		DATABASE_GETALL
	}

	/**
	 * Sends an error message to GA server.
	 * 
	 * @param site location where error occurred
	 * @param value value to identify the issue
	 * @param e throwable (exception or error*)
	 */
	public void reportIssue(ErrorSite site, Object value, Throwable e) {
		// e may be null; the event label is then null.
		String errorMessage = (e != null) ? e.getClass().getSimpleName() + " : " + e.getMessage() : null;
		// value must not be null. Only a class simple name is sent: the Class itself if one is
		// passed, otherwise the runtime class of value.
		String val = (value instanceof Class<?>) ? ((Class<?>)value).getSimpleName() : value.getClass().getSimpleName();
		// The action reads "<version>__<SITE>__<ClassName>".
		Map<String, String> params = MapBuilder.createEvent("iss"/* category */, categoryKey(site) + "__" + val, errorMessage  /* message */, null).build();
		DlnaCtrlApp.tracker.send(params);
	}

	/**
	 * Sends an error message to GA server.
	 * 
	 * @param site location where error occured
	 * @param e exception to report.
	 */
	public void reportException(ErrorSite site, Throwable e) {
		// e must not be null.
		String errorMessage = e.getClass().getSimpleName() + " : " + e.getMessage();

		Map<String, String> params = MapBuilder.createEvent("iss"/* category */, categoryKey(site), errorMessage  /* message */, null).build();
		DlnaCtrlApp.tracker.send(params);
	}

	/**
	 * Sends an error message to GA server.
	 * 
	 * @param site location where error occured
	 * @param value label to be sent.
	 */
	public void reportLabel(ErrorSite site, Object value) {
		// A null value is sent as the literal label "Label=null".
		String message = (value == null) ? "Label=null": value.toString();

		Map<String, String> params = MapBuilder.createEvent("iss", categoryKey(site), message, null).build();
		DlnaCtrlApp.tracker.send(params);
	}

	/**
	 * The version name prefix keeps events from different app versions apart.
	 */
	private static String categoryKey(ErrorSite site) {
		return DlnaCtrlApp.versionName + "__" + site.name();
	}
}
