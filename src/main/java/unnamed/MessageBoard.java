/*
 * Singleton message log shown behind a counter view. The log methods wrap each non-null message in
 * a LogMessage and post it to MessageBoardHandler, which adds it to the front of messages and
 * updates unreadCount, highestLevel and the indicator. attach binds the activity and the counter
 * view; a click on the view opens a dialog built from up to 100 newest entries, with unread ones
 * colored by level, and then clears the unread state.
 */
package unnamed;

import android.app.Activity;
import android.os.Message;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class MessageBoard {
	private static MessageBoard instance = null;
	private String logTag = this.getClass().getName();
	/**
	 * Each format takes level, time and message, in that order.
	 */
	private static String verboseFormat = "<b><font color=\"#339933\">%s, %s : </font></b><br/>%s<br/><br/>";
	private static String infoFormat = "<b><font color=\"#80BC44\">%s, %s : </font></b><br/>%s<br/><br/>";
	private static String warningFormat = "<b><font color=\"#E36C09\">%s, %s : </font></b><br/>%s<br/><br/>";
	private static String severeFormat = "<b><font color=\"#A3171E\">%s, %s : </font></b><br/>%s<br/><br/>";
	private static String plainFormat = "<b>%s, %s : </b><br/>%s<br/><br/>";
	private Activity activity;
	private MessageBoardHandler handler;
	/**
	 * Suppresses only dev messages, from logDev and logDevToast.
	 */
	public static boolean muted = false;

	private boolean enabled;

	/**
	 * Newest entry first, since the handler inserts at index 0.
	 */
	protected List<LogMessage> messages;
	private TextView indicator;
	private SimpleDateFormat timeFormat;
	/**
	 * Entries at indexes below this count are the unread ones shown in color.
	 */
	protected int unreadCount;
	protected long lastMessageTime;
	protected Level highestLevel;

	/*
	 * constructors
	 */

	private MessageBoard()
	{
		super();

		Logger.getLogger(logTag);
		
		enabled = true;
		messages = new LinkedList<LogMessage>();
		timeFormat = new SimpleDateFormat("HH:mm:ss.S", Locale.getDefault());
		unreadCount = 0;
		highestLevel = Level.FINEST;
		// The activity field is still null here; attach passes the real one to the handler later.
		handler = new MessageBoardHandler(this, activity);
	}

	/*
	 * statics
	 */

	public static MessageBoard getInstance()
	{
		// Created on first use.
		if (instance == null) {
			instance = new MessageBoard();
		}
		
		return instance;
	}

	/*
	 * gets/sets
	 */

	public final void attach(Activity activity, TextView vIndicator) {
		Checks.checkNotNull("activity", activity);
		Checks.checkNotNull("vIndicator", vIndicator);
		this.activity = activity;
		handler.setActivity(activity);
		indicator = vIndicator;
		indicator.setOnClickListener(new MessageBoardClickListener(this));
		
		// Shows messages that were posted before the view was attached.
		if (!messages.isEmpty()) {
			updateIndicator();
		}
		
	}

	/*
	 * methods
	 */

	
	public final void log(Level msgLevel, Object obj) {
		Checks.checkNotNull("msgLevel", msgLevel);
		post(false, msgLevel, obj, false);
	}
	
	public final void logDev(Level msgLevel, Object obj) {
		Checks.checkNotNull("msgLevel", msgLevel);
		if (!muted) {
			post(true, msgLevel, obj, false);
		}
	}
	
	public final void logToast(Level msgLevel, Object obj, boolean makeToast) {
		Checks.checkNotNull("msgLevel", msgLevel);
		post(false, msgLevel, obj, makeToast);
	}

	public final void logDevToast(Level msgLevel, Object obj, boolean makeToast) {
		Checks.checkNotNull("msgLevel", msgLevel);
		if (!muted) {
			post(true, msgLevel, obj, makeToast);
		}
	}
	
	private void post(boolean dev, Level msgLevel, Object message, boolean makeToast) {
		// Null messages are dropped.
		if (message != null) {
			Message msg = handler.obtainMessage(MessageBoardHandler.MSG_LOGMESSAGE);
            msg.obj = new LogMessage(dev, msgLevel, message, makeToast);
            // The handler was built with the no-argument Handler constructor, so messages are
            // applied on the looper of the thread that first called getInstance.
            handler.sendMessage(msg);
		}
	}


	/**
	 * Uses activity, so attach must come first.
	 */
	protected final void showBoard() {
		if (enabled) {
			final MessageBoardDialog dialog = new MessageBoardDialog(activity);
			dialog.setOwnerActivity(activity);

			StringBuilder sb = new StringBuilder();
			// Reads at most the 100 newest entries.
			for (int i=0; i<messages.size() && i<100; i++) {
				LogMessage oMsg = messages.get(i);
				String sMsg = null;
				String sTime = null;
				sTime = timeFormat.format(oMsg.time);
				// Example: with unreadCount 3, indexes 0 to 2 get level colors and the rest use
				// plainFormat.
				if (i < unreadCount) {
					Level iLevel = oMsg.level;
					String format = null;
					// Below INFO, such as CONFIG, counts as verbose; a level strictly between INFO
					// and WARNING or between WARNING and SEVERE reaches
					// TypeChecks.throwUnexpectedValue.
					if (iLevel.intValue() < Level.INFO.intValue()) {
						format = verboseFormat;
					} else if (iLevel.intValue() == Level.INFO.intValue()) {
						format = infoFormat;
					} else if (iLevel.intValue() == Level.WARNING.intValue()) {
						format = warningFormat;
					} else if (iLevel.intValue() >= Level.SEVERE.intValue()) {
						format = severeFormat;
					} else {
						TypeChecks.throwUnexpectedValue("messageLevel", iLevel);
					}

					sMsg = String.format(format, oMsg.level, sTime, oMsg.message);
				} else {
					// .. not "unread" (old) messages
					sMsg = String.format(plainFormat, oMsg.level, sTime, oMsg.message);
				}

				if (oMsg.dev) {
					sb.append("(Dev)");
				}
				sb.append(sMsg);
			}

			dialog.setContent("Message board", sb.toString(), true);
			// Reset only after the text is built, so this opening still colors the unread entries.
			unreadCount = 0;
			highestLevel = Level.FINEST;
			dialog.show();
			updateIndicator();
		}
	}

	protected final void updateIndicator() {
		if (indicator != null) {
			if (unreadCount > 0) {
				indicator.setText(Integer.toString(unreadCount));
				int iResId = 0;
				Level iLevel = highestLevel;
				if (iLevel.intValue() < Level.INFO.intValue()) {
					iResId = MessageBoardIcons.ic_ab_message_verbose;
				} else if (iLevel.intValue() == Level.INFO.intValue()) {
					iResId = MessageBoardIcons.ic_ab_message_info;
				} else if (iLevel.intValue() == Level.WARNING.intValue()) {
					iResId = MessageBoardIcons.ic_ab_message_warn;
				} else if (iLevel.intValue() >= Level.SEVERE.intValue()) {
					iResId = MessageBoardIcons.ic_ab_message_error;
				} else {
					TypeChecks.throwUnexpectedValue("messageLevel", iLevel);
				}
				indicator.setBackgroundResource(iResId);
			} else {
				indicator.setText(null);
				indicator.setBackgroundResource(MessageBoardIcons.ic_ab_message_verbose);
			}
		}

		// The handler calls this after each insert, so removing index 100 (the oldest) keeps the
		// list at 100 once it reaches 101.
		if (messages.size() > 100) {
			messages.remove(100);
		}

	}

}
