package com.pelrozo.dlna.ctrl.ui;

/**
 * Task to refresh adapter's content.
 *
 */
/* package */final class NotifyDataSetChangedRunnable implements Runnable {
    /**
     * Reference to the data to the parent adapter.
     */
    private BrowseListAdapter adapter = null;

    /**
     * Constructor to refresh adapter's content.
     *
     * @param aAdapter
     *            The BrowseListAdapter to be refreshed.
     */
    NotifyDataSetChangedRunnable(BrowseListAdapter aAdapter) {
        // The adapter whose notifyDataSetChanged() this task calls.
        adapter = aAdapter;
    }

    /**
     * Runs on the UI thread, posted by onListChanged; it makes the list view re-query the adapter
     * and redraw its rows.
     */
    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
