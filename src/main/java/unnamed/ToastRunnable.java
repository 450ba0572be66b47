package unnamed;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows a short toast. Toaster queues it onto the activity's UI thread.
 */
final class ToastRunnable implements Runnable {

	private final Activity activity;
	private final String message;


	ToastRunnable(Activity activity, String message) {
		super();
		this.activity = activity;
		this.message = message;
	}


	@Override
	public final void run() {
		int duration = 0; // LENGTH_SHORT = 0;
		Toast.makeText(activity, message, duration).show();
	}

}
