/*
 * Turns TaskCallback events into progress-bar updates. onStart, onFinish and onError each wrap a
 * TaskMessage in a handler message, and TaskHandler applies it on the looper of the thread that
 * built the controller: it shows the bar, hides it, or hides it and reports the error by toast and
 * log. attach supplies the bar and the activity used for error toasts, and the bar checks skip
 * work before then. A separate reentrant lock serves UI click handling.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ProgressTaskController implements TaskCallback
{

	private ProgressBar progressBar;
	private Logger logger;
	private Activity activity;
	private Handler handler;
	private String tag;
	private final ReentrantLock clickLock = new ReentrantLock();



	public ProgressTaskController()
	{
		super();
		this.tag = this.getClass().getName();
		this.logger = Logger.getLogger(tag);
		// The activity field is still null here; TaskHandler does not store the activity it is
		// given.
		this.handler = new TaskHandler(this, activity);
	}



	public final void attach(Activity ownerActivity, ProgressBar vIndicator)
	{
		Checks.checkNotNull("ownerActivity", ownerActivity);
		Checks.checkNotNull("vIndicator", vIndicator);
		activity = ownerActivity;
		progressBar = vIndicator;
		// The bar starts hidden until a task starts.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public final void onStart(Object obj)
	{
		Message msg = handler.obtainMessage(TaskHandler.HANDLER_STATUS_CHANGED);
		// Start and finish carry no payload; only errors pass their argument on.
		msg.obj = new TaskMessage(TaskMessage.TASK_START, null);
		handler.sendMessage(msg);
	}

	@Override
	public final void onFinish(Object obj)
	{
		Message msg = handler.obtainMessage(TaskHandler.HANDLER_STATUS_CHANGED);
		msg.obj = new TaskMessage(TaskMessage.TASK_FINISH, null);
		handler.sendMessage(msg);
	}

	@Override
	public final void onError(Object obj)
	{
		Message msg = handler.obtainMessage(TaskHandler.HANDLER_STATUS_CHANGED);
		msg.obj = new TaskMessage(TaskMessage.TASK_ERROR, obj);
		handler.sendMessage(msg);
	}

	/**
	 * Held by the UI while it handles a click; the same thread may take it again.
	 */
	public final void lock() {
		clickLock.lock();
	}

	public final void unlock() {
		// ReentrantLock throws IllegalMonitorStateException when the calling thread does not hold
		// the lock.
		clickLock.unlock();
	}

	public final void showProgress() {
		// Guards against calls made before attach.
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	public final void hideProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
	
	public final void handleError(Object error) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		// A Throwable is toasted by its message and logged with its stack trace; any other
		// non-null object is toasted by its toString, and null is ignored.
		if (error instanceof Throwable) {
			Throwable e = (Throwable)error;
			String sTrace = StackTraces.stackTraceToString(e);
			// SEVERE passes any Toaster threshold at or below SEVERE.
			Toaster.show(activity, e.getMessage(), Level.SEVERE);
			logger.logp(Level.WARNING, tag, "onError(Object obj)", "asyncro task error", e);
		} else if (error != null) {
			// .. not a throwable
			Toaster.show(activity, error.toString(), Level.SEVERE);
			logger.logp(Level.WARNING, tag, "onError(Object obj)", "asyncro task error", error);
		}
	}


	/**
	 * Carries one task event type and its payload from a callback to TaskHandler.
	 */
	public final class TaskMessage
	{

		public static final int TASK_START = 0;
		public static final int TASK_FINISH = 1;
		public static final int TASK_ERROR = 2;

		public int type;
		public Object payload;



		public TaskMessage(int type, Object payload)
		{
			super();
			this.type = type;
			this.payload = payload;
		}

	}



	public static final class TaskHandler extends Handler
	{

		public static final int HANDLER_STATUS_CHANGED = 1;

		/**
		 * Reaches the controller only through this WeakReference.
		 */
		private WeakReference<ProgressTaskController> owner;



		TaskHandler(ProgressTaskController owner, Activity activity)
		{
			super();
			this.owner = new WeakReference<ProgressTaskController>(owner);
		}



		@Override
		public final void handleMessage(Message message)
		{
			TaskMessage msgTask = (TaskMessage) message.obj;
			switch (msgTask.type)
			{
			case TaskMessage.TASK_START:
				owner.get().showProgress();
				break;
			case TaskMessage.TASK_FINISH:
				owner.get().hideProgress();
				break;
			case TaskMessage.TASK_ERROR:
				owner.get().handleError(msgTask.payload);
				break;

			// Unknown types are ignored.
			default:
				break;
			}

		}

	}


}
