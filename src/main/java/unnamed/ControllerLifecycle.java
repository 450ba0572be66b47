package unnamed;

/**
 * A LifecycleListener for controllers: create resets the controller.
 */
public interface ControllerLifecycle extends LifecycleListener {

	public abstract void onReset();

	@Override
	public default void onCreate() {
		onReset();
	}

}
