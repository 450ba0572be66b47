/*
 * Shows short toasts filtered by a shared level threshold, making them directly on the main thread
 * and otherwise posting them to it through the activity.
 */
package unnamed;

import android.app.Activity;
import android.os.Looper;
import android.widget.Toast;

import java.util.logging.Level;

public final class Toaster
{

	/**
	 * Public and mutable; changing it affects every later call.
	 */
	public static Level threshold = Level.INFO;



	public static void show(Activity activity, String text, Level level)
	{
		// With the INFO threshold, FINE is dropped and WARNING is shown.
		if (threshold.intValue() <= level.intValue())
		{
			// Toasts are made directly only on the main thread; any other thread goes through
			// runOnUiThread.
			if (Looper.getMainLooper().getThread() == Thread.currentThread())
			{
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
			else
			{
				activity.runOnUiThread(new ToastRunnable(activity, text));
			}
		}
	}



}
