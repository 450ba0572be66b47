/*
 * Holds the app's predefined hints as shared static Hint instances, each with a code, a title, a
 * message and two intervals in days, which HintPrompter reads and shows.
 */
package com.pelrozo.dlna.ctrl.misc;

public final class Hints {

	/**
	 * TS_001
	 * 
	 * Troubleshooting hint: Slow folder browsing
	 */
	public static Hint slowBrowse = new Hint("TS_001",
			"Browsing slow",
			"Browsing a folder takes generally 100 - 300 ms. But this time"
					+ " it took %d ms. \nThis may be caused by poor WIFI connection"
					+ " or DLNA server latency.\n"
					+ " Please try to approach the WIFI access point.", 1, 30);

	/**
	 * HP_010
	 * 
	 * Hint: Limited support for image and video
	 */
	public static Hint limitedSupport = new Hint("HP_010",
			"Limited support for image, video",
			"Ginkgo DLNA player is currently focus on audio playback"
					+ ", with limited support for image and video."
					+ "\nImage slide show and continuous video playback on phone"
					+ " are not yet supported.", 1, 30);

	/**
	 * HP_020
	 * 
	 * Hint: Play video with external player
	 */
	public static Hint playVideo = new Hint("HP_020",
			"Play video",
			"Playing video on phone is delegated to another application"
					+ " that your installed."
					+ "\nVideo playback setting, such as audio and subtitle"
					+ " language, ratio, if supported, can be configured in the"
					+ " external player.", 1, 30);

	/**
	 * HP_030
	 * 
	 * Hint: Find devices
	 */
	public static Hint findDevices = new Hint(
			"HP_030",
			"Find devices",
			"Finding DLNA Servers and Renders is done in background. New"
					+ " devices will appear later when refreshing list"
					+ " (e.g. changing tab, clicking on \"All servers\").", 1,
			30);

	/**
	 * Hint
	 */
	static final class Hint implements Cloneable {
		/**
		 * Forms the preference key under which the time this hint was last recorded is stored.
		 */
		protected final String code;
		protected final String title;
		/**
		 * Not final so that a clone can receive a formatted message, such as slowBrowse's %d
		 * filled in by promptSlowBrowse; the clone shares code and title with the original.
		 */
		protected String message;
		private int promptIntervalDays;
		private int remindIntervalDays;

		protected Hint(final String code, final String title, final String message, final int promptIntervalDays,
				final int remindIntervalDays) {
			this.code = code;
			this.title = title;
			this.message = message;
			this.promptIntervalDays = promptIntervalDays;
			this.remindIntervalDays = remindIntervalDays;
		}

		@Override
		public final Object clone() {
			// super.clone() makes a shallow copy; because this class implements Cloneable, the
			// CloneNotSupportedException case does not arise.
			Object obj = null;
			try {
				obj = super.clone();
			} catch (Exception e) {
				// ignored
			}
			return obj;
		}

		public final long getPromptIntervalMillis() {
			// The long factors keep the product in long range: 30 days is 2,592,000,000 ms, above
			// the int maximum of 2,147,483,647.
			return promptIntervalDays * 24L * 3600L * 1000L;
		}

		public final long getRemindIntervalMillis() {
			return remindIntervalDays * 24L * 3600L * 1000L;
		}

	}

}
