package unnamed;

/**
 * A LifecycleListener whose phases have their own names: create binds the image service and
 * start refreshes the current media.
 */
public interface LifecycleHandler extends LifecycleListener {

	public abstract void bindImageService();

	public abstract void refreshCurrentMedia();

	public abstract void handleResume();

	public abstract void handlePause();

	public abstract void handleStop();

	public abstract void handleDestroy();

	@Override
	public default void onCreate() {
		bindImageService();
	}

	@Override
	public default void onStart() {
		refreshCurrentMedia();
	}

	@Override
	public default void onResume() {
		handleResume();
	}

	@Override
	public default void onPause() {
		handlePause();
	}

	@Override
	public default void onStop() {
		handleStop();
	}

	@Override
	public default void onDestroy() {
		handleDestroy();
	}

}
