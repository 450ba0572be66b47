package unnamed;

/**
 * Follows the lifecycle of the activity or fragment that holds it. A fragment calls onCreate to
 * onDestroy; an activity calls onActivityCreate to onActivityDestroy, which lead to the same methods.
 */
public interface LifecycleListener {

	public abstract void onCreate();

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onDestroy();

	public default void onActivityCreate() {
		onCreate();
	}

	public default void onActivityStart() {
		onStart();
	}

	public default void onActivityResume() {
		onResume();
	}

	public default void onActivityPause() {
		onPause();
	}

	public default void onActivityStop() {
		onStop();
	}

	public default void onActivityDestroy() {
		onDestroy();
	}

}
