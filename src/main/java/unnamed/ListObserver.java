package unnamed;

/**
 * Another name for ListChangeListener.
 */
public interface ListObserver extends ListChangeListener {

}
