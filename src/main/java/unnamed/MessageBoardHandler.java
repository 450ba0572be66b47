/*
 * Processes posted LogMessages on its looper thread: it may toast the message, then records it on
 * the board reached through a weak reference. A toast is made when the message asks for one or its
 * level is above INFO, with at most one toast every two seconds, and only once an activity is set.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

final class MessageBoardHandler extends Handler
{

	public static final int MSG_LOGMESSAGE = 1;
	
	private WeakReference<MessageBoard> board;
	private long lastToastTime = 0;
	private Activity activity;

	
	MessageBoardHandler(MessageBoard container, Activity activity) {
		super();
		board = new WeakReference<MessageBoard>(container);
		this.activity = activity;
	}

	public final void setActivity(Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
    public final void handleMessage(Message msg) {
		LogMessage lMsg = (LogMessage)msg.obj;
		
		boolean showToast = lMsg.showToast;
		if (!showToast) {
			// WARNING and SEVERE force a toast even when none was asked for.
			showToast = lMsg.level.intValue() > Level.INFO.intValue();
		}
		
		if (showToast && activity != null) {
			long currentTime = System.currentTimeMillis();
			// don't spam toasts: at most one every 2 seconds
			if (currentTime - lastToastTime > 2000L) {
				// The level passed is Toaster.threshold itself, so Toaster's own level check
				// always passes.
				Toaster.show(activity, lMsg.message.toString(), Toaster.threshold);
				lastToastTime = currentTime;
			} 
		}
		
		// add to messages list
		if (lMsg.level.intValue() > board.get().highestLevel.intValue()) {
			// Any level raises highestLevel, even one too low to be stored below.
			board.get().highestLevel = lMsg.level;
		}

		// Only levels above FINE are stored: CONFIG (700) is kept, FINE (500) is not.
		if (lMsg.level.intValue() > Level.FINE.intValue()) {
			board.get().lastMessageTime = System.currentTimeMillis();
			board.get().unreadCount++;
			board.get().messages.add(0, lMsg);
			board.get().updateIndicator();
		}
		
	}
	
}
