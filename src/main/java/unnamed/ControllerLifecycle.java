package unnamed;

/**
 * A LifecycleListener for controllers: create resets the controller; start, resume and stop have
 * their own names; pause and destroy keep theirs.
 */
public interface ControllerLifecycle extends LifecycleListener {

	public abstract void onReset();

	public abstract void onStart2();

	public abstract void onResume2();

	public abstract void onStop2();

	@Override
	public default void onCreate() {
		onReset();
	}

	@Override
	public default void onStart() {
		onStart2();
	}

	@Override
	public default void onResume() {
		onResume2();
	}

	@Override
	public default void onStop() {
		onStop2();
	}

}
