/*
 * Sends a periodic snapshot of usage to Google Analytics. It covers known media servers and
 * renderers with their counts, how many favourites are folders or files, the format and name of
 * the first recently played item, and several preference values. sendUsageStats throttles itself
 * through the "lastSendDate" preference, so a snapshot goes out at most once per seven days and
 * only while Wi-Fi is reported connected.
 */
package com.pelrozo.dlna.ctrl.qa;

import com.pelrozo.dlna.ctrl.DlnaCtrlApp;
import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.pref.PreferenceStore;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.br.ContentLister;
import com.pelrozo.dlna.ctrl.serv.br.INContainer;
import com.pelrozo.dlna.ctrl.serv.br.INLeaf;
import com.pelrozo.dlna.ctrl.serv.manager.WifiBroadcastReceiver;
import com.pelrozo.dlna.ctrl.serv.play.dlna.DlnaRenderer;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;
import java.util.Map;

public final class UsageStats {

	static {
		new UsageStats();
	}

	private UsageStats() {
	};

	/** send usage statistics to Google Analytics. */
	public static void sendUsageStats() {
		// should we send statistics ?
		PreferenceStore preferences = DlnaServices.getInstance().getPreferences();
		// A stored 0 means no timestamp yet: the first call only records the current time, so
		// nothing is sent until a week after that.
		long lastSend = preferences.getLong("lastSendDate");
		boolean send = false;
		if( lastSend == 0 ) {
			preferences.putLong("lastSendDate", System.currentTimeMillis());
		}
		else {
			long timePassed = System.currentTimeMillis() - lastSend;
			// 7 * 24 * 3600 * 1000 = 604,800,000 ms; the long literal makes the last
			// multiplication use long arithmetic.
			if( timePassed > 7 * 24 * 3600 * 1000l ) {
				send = true;
			}
		}
		// When the week has passed but Wi-Fi is down, lastSendDate is left unchanged, so the next
		// call tries again.
		if( send && WifiBroadcastReceiver.isConnected() ) {
			// check the servers
			ContentLister contentLister = DlnaServices.getInstance().getBrowsingService();
			// The first child of the top-level listing is taken as the node whose children are the
			// servers, so the top level must have at least one entry.
			BrowseNode root = contentLister.listChildren(null).get(0);
			List<BrowseNode> servers = contentLister.listChildren(root);
			for (BrowseNode server : servers) {
				Map<String, String> params = MapBuilder.createEvent("dev", "sev", server.getName(), null).build();
				DlnaCtrlApp.tracker.send(params);
			}
			// number of servers
			Map<String, String> params = MapBuilder.createEvent("dev", "sev.num", Integer.toString(servers.size()), null)
					.build();
			DlnaCtrlApp.tracker.send(params);
			// check the renderers
			List<DlnaRenderer> renderers = DlnaServices.getInstance().getServiceManager().getRenderers();
			for (DlnaRenderer renderer : renderers) {
				params = MapBuilder.createEvent("dev", "ren", renderer.getName(), null).build();
				DlnaCtrlApp.tracker.send(params);
			}
			// number of renderers
			params = MapBuilder.createEvent("dev", "ren.num", Integer.toString(renderers.size()), null).build();
			DlnaCtrlApp.tracker.send(params);
			// check favorites
			int numFolders = 0;
			int numFiles = 0;
			List<BrowseNode> favorites = DlnaServices.getInstance().getScBrowseService().getTopNodes();
			for (BrowseNode favorite : favorites) {
				// Any favourite that is not an INContainer is counted as a file.
				if( favorite instanceof INContainer ) {
					numFolders++;
				}
				else {
					numFiles++;
				}
			}
			// number of favorite containers
			params = MapBuilder.createEvent("fav", "fav.folder", Integer.toString(numFolders), null).build();
			DlnaCtrlApp.tracker.send(params);
			// number of favorite files
			params = MapBuilder.createEvent("fav", "fav.file", Integer.toString(numFiles), null).build();
			DlnaCtrlApp.tracker.send(params);
			// check the last recently played
			List<BrowseNode> recentlyPlayeds = DlnaServices.getInstance().getRecentlyPlayedService().getAllRecent();
			if( !recentlyPlayeds.isEmpty() ) {
				// Only the first entry of the recent list is reported, cast to INLeaf for its
				// format.
				INLeaf rf = (INLeaf)recentlyPlayeds.get(0);
				params = MapBuilder.createEvent("fav", "fav.rec", rf.getFormat() + "." + rf.getName(), null).build();
				DlnaCtrlApp.tracker.send(params);
			}
			// Preference values are sent under category "prf" with the same key names the store
			// uses.
			PreferenceStore store = DlnaServices.getInstance().getPreferences();
			PreferenceStore.GeneralPrefs general = store.getGeneral();
			params = MapBuilder.createEvent("prf", "general_hide_play", Boolean.toString(general.isHidePlay()), null)
					.build();
			DlnaCtrlApp.tracker.send(params);
			PreferenceStore.LibraryPrefs library = store.getLibrary();
			params = MapBuilder.createEvent("prf", "library_showHidden", Boolean.toString(library.isShowHidden()), null)
					.build();
			DlnaCtrlApp.tracker.send(params);
			params = MapBuilder.createEvent("prf", "library_fetchAlbumArt", Boolean.toString(library.isFetchAlbumArt()), null).build();
			DlnaCtrlApp.tracker.send(params);
			params = MapBuilder.createEvent("prf", "library_prepareSiblings", Boolean.toString(library.isPrepareSiblings()), null).build();
			DlnaCtrlApp.tracker.send(params);
			params = MapBuilder.createEvent("prf", "library_skipOnlyChild", Boolean.toString(library.isSkipOnlyChild()), null).build();
			DlnaCtrlApp.tracker.send(params);
			PreferenceStore.ShortcutPrefs shortcut = store.getShortcut();
			params = MapBuilder.createEvent("prf", "shortcut_showServerLevel", Boolean.toString(shortcut.isShowServerLevel()), null).build();
			DlnaCtrlApp.tracker.send(params);
			PreferenceStore.PlayerPrefs prefs = store.getPlayer();
			params = MapBuilder.createEvent("prf", PreferenceStore.PreferenceKeys.maxItemPerQueueKey, Integer.toString(prefs.getMaxItemPerQueueOperation()), null).build();
			DlnaCtrlApp.tracker.send(params);
			// The timestamp is reset only after every event has been sent, which starts the next
			// seven-day wait.
			preferences.putLong("lastSendDate", System.currentTimeMillis());
		}

	}
}
