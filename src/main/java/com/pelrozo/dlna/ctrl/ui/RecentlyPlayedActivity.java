/*
 * Browse fragment for shortcuts and recently played folders. onCreate points the inherited browser
 * and step history at the shortcut browse service and the secondary history, and the context menu
 * deletes a shortcut or clears play history. After a clear, the selected node's child count is
 * zeroed and the current step is shown again, so the pager reflects the emptied history.
 */
package com.pelrozo.dlna.ctrl.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.br.ShortcutMarker;
import com.pelrozo.dlna.ctrl.serv.browser.impl.RecentByServer;
import com.pelrozo.dlna.ctrl.serv.browser.impl.RecentlyPlayedFolder;
import com.pelrozo.dlna.ctrl.serv.browser.impl.ShortcutBrowser;

import unnamed.TypeChecks;

/**
 * Displays {@link ShortcutMarker}s and {@link RecentlyPlayedFolder}s.
 * 
 */
public class RecentlyPlayedActivity extends BrowseFragment {

	private String tag = getClass().getName();
	private java.util.logging.Logger	logger = java.util.logging.Logger
			.getLogger(tag);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.entering(tag, "onCreate(savedInstanceState)",
				savedInstanceState);

		super.onCreate(savedInstanceState);

		nodeBrowser = DlnaServices.getInstance().getScBrowseService();
		nodeStack = DlnaServices.getInstance().getSecondaryHistory();

		super.dividerColor = UiColors.colorAccent;
		logger.exiting(tag, "onCreate(savedInstanceState)");
	}

	public boolean onContextItemSelected(MenuItem item) {
		logger.entering(tag, "onContextItemSelected(item)", item);
		boolean ret = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// find out which item that was clicked
		int position = pager.getCurrentItem();
		// Retrieve adapter
		ListView lv = (ListView) pagerAdapter.getView(position);
		// The menu position indexes the list on the pager's current page, so the node comes from
		// that page's adapter.
		BrowseListAdapter adapter = (BrowseListAdapter) lv.getAdapter();
		BrowseNode selectedNode = (BrowseNode) adapter.getObjects().get(
				info.position);

		switch (item.getItemId()) {
		case R.id.lb_delete:
			// Only shortcuts are deleted. The cast of nodeBrowser to ShortcutBrowser relies on
			// onCreate having set it, and the row leaves the adapter only when the store reports
			// success.
			if (selectedNode instanceof ShortcutMarker) {
				// If its a shortcut, delete from shortcut store.
				if (((ShortcutBrowser) nodeBrowser)
						.deleteShortcut(selectedNode)) {
					// shortcut deleted 
					adapter.getObjects().remove(selectedNode);
					adapter.notifyDataSetChanged(); 
					lv.invalidate();
				}
			}
			// The item counts as handled even when the node is not a shortcut or the delete fails.
			ret = true;
			break;
		case R.id.lb_clear_history:
			if (selectedNode instanceof RecentByServer) {
				RecentByServer node = (RecentByServer) selectedNode;
				Object serviceId = node.getServiceId();
				DlnaServices.getInstance().getRecentlyPlayedService().clearByServiceId(serviceId);
				// Zeroed locally so the redrawn step shows this node as empty.
				node.setChildCount(0);
				BrowseStep currentStep = nodeStack.getCurrentStep();
				navigator.showPager(currentStep);
			} else if (selectedNode instanceof RecentlyPlayedFolder) {
				RecentlyPlayedFolder node = (RecentlyPlayedFolder) selectedNode;
				DlnaServices.getInstance().getRecentlyPlayedService().clearAll();
				node.setChildCount(0);
				BrowseStep currentStep = nodeStack.getCurrentStep();
				navigator.showPager(currentStep);
			} else {
				// Any other node type reaches here and is reported as an unexpected value.
				TypeChecks.throwUnexpectedValue("Unexpected node type",
						selectedNode.getClass().getName());
			}
			ret = true;
			break;
		default:
			ret = super.onContextItemSelected(item);
		}
		logger.exiting(tag, "onContextItemSelected(item)");
		return ret;
	}

}
