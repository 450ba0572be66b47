/*
 * Runnable that shows a short toast of a fixed message on a given activity; Toaster posts it to
 * the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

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
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

}
