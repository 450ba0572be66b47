/*
 * Shows tip dialogs and keeps, in the default SharedPreferences, the time each hint was last
 * recorded, so a hint reappears only after its remind interval. Each prompt method checks that
 * time, records it and posts the hint to HintHandler, which builds the dialog on its Looper
 * thread. The async path returns at once, while the sync path blocks the caller until a dialog
 * button calls onGotIt or onRemind, which notify the waiting thread. The boolean result says
 * whether a dialog was posted.
 */
package com.pelrozo.dlna.ctrl.misc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.pelrozo.dlna.ctrl.ConnectionCallback;
import com.pelrozo.dlna.ctrl.misc.Hints.Hint;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * HintPrompter : give tip to user
 */
public final class HintPrompter implements ConnectionCallback {
	public static HintPrompter instance;
	protected String tag = getClass().getName();
	protected Logger logger = Logger.getLogger(tag);

	private HintHandler handler;
	private FragmentActivity activity;
	private SharedPreferences preferences;

	public HintPrompter(final FragmentActivity context) {
		this.activity = context;
		// The no-argument Handler constructor binds to the calling thread's Looper, so this object
		// must be built on a thread that has one, and dialogs are shown on that thread.
		this.handler = new HintHandler(context);
		preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
		logger.log(Level.FINE, "Object constructed : ", this);
	}

	/**
	 * init
	 */
	@Override
	public final void start() {
		logger.log(Level.INFO, "init() ");
	}

	/**
	 * shutdown
	 */
	@Override
	public final void stop() {
		logger.log(Level.INFO, "shutdown()");
	}

	public final synchronized boolean promptSlowBrowse(final long milliSeconds) {
		logger.entering(tag, "postBrowsSlow(milliSeconds)", milliSeconds);
		boolean shouldShow = shouldPrompt(Hints.slowBrowse);
		if (shouldShow) {
			// A copy is formatted so the shared Hints.slowBrowse keeps its %d placeholder for
			// later calls; for 1500 ms the copy reads "it took 1500 ms".
			Hint hint = (Hint) Hints.slowBrowse.clone();
			hint.message = String.format(hint.message, milliSeconds);
			showHintAsync(hint);
		}
		logger.exiting(tag, "postBrowsSlow(milliSeconds)", shouldShow);
		return shouldShow;
	}

	public final synchronized boolean promptAudioFocus() {
		logger.entering(tag, "postAudioFocused()");
		boolean shown = showHintSync(Hints.limitedSupport);
		logger.exiting(tag, "postAudioFocused()", shown);
		return shown;
	}

	public final synchronized boolean promptExternalPlayer() {
		logger.entering(tag, "postPlayVideoWithExternal()");
		boolean shown = showHintSync(Hints.playVideo);
		logger.exiting(tag, "postPlayVideoWithExternal()");
		return shown;
	}

	public final synchronized boolean promptFindDevices() {
		logger.entering(tag, "promptHintAsyn()");
		boolean shown = showHintAsync(Hints.findDevices);
		logger.exiting(tag, "promptHintAsyn()");
		return shown;
	}

	// ----------------------------------------------------------------------
	// local routines
	// ----------------------------------------------------------------------

	/**
	 * Preference key holding the time the hint was last recorded.
	 */
	private static String hintKey(final String code) {
		return String.format("Hint.%s", code);
	}

	private boolean shouldPrompt(final Hint hint) {
		logger.entering(tag, "shouldPrompt(hint)", hint);
		boolean shouldShow = false;
		String key = hintKey(hint.code);
		// With no record, the default 0 makes delta the whole epoch time, far beyond any interval,
		// so a hint never seen before is always due.
		long lastShown = preferences.getLong(key, 0);
		long now = System.currentTimeMillis();
		long delta = now - lastShown;
		// Strictly greater: with a 30-day remind interval, a hint recorded exactly 30 days ago is
		// not shown yet.
		if (delta > hint.getRemindIntervalMillis()) {
			shouldShow = true;
		}

		logger.exiting(tag, "shouldPrompt(hint)", shouldShow);
		return shouldShow;
	}

	private void recordPrompted(final Hint hint, final long now) {
		logger.entering(tag, "recordPrompted(hint)", hint);
		String key = hintKey(hint.code);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, now);
		editor.commit();
		logger.exiting(tag, "recordPrompted(hint)");
	}

	/**
	 * Posts the hint dialog without waiting for the user's answer.
	 */
	private boolean showHintAsync(final Hint hint) {
		boolean shouldShow = shouldPrompt(hint);
		if (shouldShow) {
			try {
				// Recording before posting means a repeated call made before the user answers
				// finds the hint not due and posts nothing.
				recordPrompted(hint, System.currentTimeMillis());
				Message message = handler.obtainMessage();
				message.obj = hint;
				handler.sendMessage(message);
			} catch (Exception e) {
				// do nothing
			}
		}
		return shouldShow;
	}

	/**
	 * Posts the hint dialog and waits until the user answers it.
	 */
	private boolean showHintSync(final Hint hint) {
		boolean shouldShow = shouldPrompt(hint);
		if (shouldShow) {
			try {
				synchronized (this) {
					recordPrompted(hint, System.currentTimeMillis());
					Message message = handler.obtainMessage();
					message.obj = hint;
					handler.sendMessage(message);
					// wait() releases this monitor so that onGotIt and onRemind, also synchronized
					// on this, can enter and notify. Because the dialog is shown on the handler's
					// thread, calling this from that same thread blocks it before the dialog
					// appears. An interrupt is swallowed and the method still returns true.
					wait();
				}
			} catch (Exception e) {
				// do nothing
			}
		}
		return shouldShow;
	}

	protected final synchronized void onGotIt(final Hint hint) {
		logger.log(Level.FINE, "onGotItClick(Hint dialog)");
		// Re-records the current time, so the full remind interval starts when the user answers
		// rather than when the hint was posted.
		recordPrompted(hint, System.currentTimeMillis());
		notify();
	}

	/**
	 * Backdates the record so the hint is shown again after the prompt interval.
	 */
	protected final synchronized void onRemind(final Hint hint) {
		logger.log(Level.FINE, "onRemaindClick(Hint dialog)");
		// Backdating by remind minus prompt makes the hint due after only the prompt interval:
		// with 30 and 1 days the record is 29 days old, so the hint shows again one day later.
		recordPrompted(hint, System.currentTimeMillis() - hint.getRemindIntervalMillis()
				+ hint.getPromptIntervalMillis());
		notify();
	}

	// ----------------------------------------------------------------------
	// HintHandler
	// ----------------------------------------------------------------------

	final class HintHandler extends Handler {
		private FragmentActivity activity;
		/**
		 * Lets the button listeners reach the prompter's callbacks through the handler.
		 */
		HintPrompter owner = HintPrompter.this;

		HintHandler(final FragmentActivity context) {
			activity = context;
		}

		@Override
		public final void handleMessage(final Message msg) {
			owner.logger.entering(owner.tag, "handleMessage(msg)", msg.obj);
			Hint hint = (Hint) msg.obj;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(hint.message);
			builder.setTitle(hint.title);
			builder.setPositiveButton("Got it", new GotItListener(this, hint));
			builder.setNegativeButton("Remind me later", new RemindListener(this, hint));
			// Only the two answers wake the thread that waits in showHintSync.
			builder.setCancelable(false);
			Dialog dialog = builder.create();
			dialog.setOwnerActivity(activity);
			dialog.show();
			owner.logger.exiting(owner.tag, "handleMessage(msg)");
		}

	}

}
