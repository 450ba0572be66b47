package unnamed;

/**
 * Told when the content of an observed list has changed.
 */
public interface ListChangeListener {

	public abstract void onListChanged();

}
