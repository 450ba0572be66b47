package com.pelrozo.dlna.ctrl.serv.browser.impl;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.pelrozo.dlna.ctrl.ConnectionCallback;
import com.pelrozo.dlna.ctrl.DlnaCtrlApp;
import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.db.Database;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;
import com.pelrozo.dlna.ctrl.serv.play.QueueListener;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;
import com.pelrozo.dlna.ctrl.serv.play.impl.PlaybackService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.fourthline.cling.model.ServiceReference;

import unnamed.Checks;

/**
 * Keeps the recently played media, grouped by the service they were played from,
 * and stores them in the database. A media that is played again gets a new timestamp.
 * 
 * Limit for recently played items are 40 in total.
 */
public final class RecentlyPlayedManager implements ConnectionCallback, QueueListener {

	/**
	 * Singleton; the database is used only by the first call.
	 */
	private static RecentlyPlayedManager instance = null;
	
	private String							className				= this.getClass().getName();
	private Logger  						logger 					= Logger.getLogger(className);
	private Database						database;
	/**
	 * recentItems and the lists in itemsByServiceId hold the same RecentItem objects, so every
	 * change must update both.
	 */
	private List<RecentItem> 				recentItems 			= new NotifyingArrayList<RecentItem>();
	private Map<Object, List<RecentItem>>	itemsByServiceId		= new HashMap<Object, List<RecentItem>>();

	private Context						context;
	private ServiceConnection conn;
	
	/**
	 * Shared by all callers for unknown service ids, so it must not be modified.
	 */
	private static List<BrowseNode> emptyList = new NotifyingArrayList<BrowseNode>(0);

	/**
	 * Constructs an instance.
	 * @param database
	 */
	private RecentlyPlayedManager(Database database) {

		conn = new PlaybackConnection(this);
		this.database = database;
		this.logger.log(Level.FINE, "Object constructed : ", this);
	
	}


	/**
	 * Returns the single instance, creating it on first use.
	 * @return
	 */
	public static RecentlyPlayedManager getInstance(Database database) {
		if ( instance == null)
			instance = new RecentlyPlayedManager(database);

		return instance;
	}

	@Override
	public void start() {

		// Items are loaded before binding, so media-opened callbacks match against the stored
		// entries.
		this.load();

		this.context = DlnaCtrlApp.getInstance().getApplicationContext();
		Intent intent = new Intent(context, PlaybackService.class);
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		
	}

	@Override
	public void stop() {
		// context is set only in start(), so stop() must follow start().
		context.unbindService(conn);
	}

	/**
	 * Adds a single RecentItem.
	 * @param item
	 */
	private synchronized void addItem(RecentItem item) {

		logger.entering(className , "add(item)", item);
		Checks.checkNotNull("item", item);
		RecentItem removedRecent = null;
		// The timestamp is set before saving, so the database row carries the play time.
		item.setTimestamp(System.currentTimeMillis());
		// Cap of 40: when full, the oldest entry, last once sorted, is dropped from both lists and
		// deleted from the database before the new item goes to the front.
		if (recentItems.size()== 40) {
			Collections.sort(recentItems);
			removedRecent = recentItems.remove(39);
			itemsByServiceId.get(removedRecent.getServiceId()).remove(removedRecent);
			DlnaServices.getInstance().getDatabase().delete((removedRecent));
		}
		recentItems.add(0, item);

		List<RecentItem> p = itemsByServiceId.get(item.getMediaFile().getServiceId());
		if ( p == null ) {
			p = new NotifyingArrayList<RecentItem>();
			itemsByServiceId.put(item.getMediaFile().getServiceId(), p);
		}
		p.add(0, item);

		DlnaServices.getInstance().getDatabase().save(item);

		logger.exiting(className , "add(item)");
	}

	/**
	 * Updates a single RecentItem.
	 * @param item
	 */
	private synchronized void updateItem(RecentItem item) {

		logger.entering(className , "update(item)", item);

		// Only the timestamp changes; list positions stay as they are and the getters sort again.
		item.setTimestamp(System.currentTimeMillis());
		
		DlnaServices.getInstance().getDatabase().store(item);

		logger.exiting(className , "update(item)");

	}


	/**
	 * Loads recently played items from db
	 * @return
	 */
	private synchronized int load() {

		logger.entering(className , "load()");

		recentItems.clear();
		itemsByServiceId.clear();

		
		for (RecentItem r : database.loadAll(RecentItem.class) ) {
			// Rows without an item or a service id are skipped; the rest are grouped by service id
			// newest first.
			if ( r == null || r.getItem() == null || r.getServiceId() == null ) {
				continue;
			}
			this.recentItems.add(r);
			
		}
		// Newest first, as addItem keeps them, so the cap drops the oldest after a restart too.
		Collections.sort(recentItems);

		for ( RecentItem r : recentItems ) {
			
			if ( r == null ) {
				logger.log(Level.WARNING, "RecentItem does not have associated media", r);
				continue;
			}
			
			ServiceReference serviceId = r.getServiceId();

			if ( serviceId != null ) {
				List<RecentItem> p = this.itemsByServiceId.get(serviceId);
				if ( p == null ) {
					p = new NotifyingArrayList<RecentItem>();
					this.itemsByServiceId.put(serviceId, p);
				}
				p.add(r);
			}
			else {
				this.logger.log(Level.WARNING, "RecentItem {0} loaded with serviceId == null. Ignored.", r);
			}
		}

		

		final int size = recentItems.size();

		logger.exiting(className , "load()", size);

		return size;
	} 

	/**
	 * Copies all recent items, sorted, to the returned list.
	 * @return
	 */
	public List<BrowseNode> getAllRecent() {
		logger.entering(className , "getRencent4AllServers()");

		final List<BrowseNode> result = new NotifyingArrayList<BrowseNode>(recentItems.size());  
		// This sorts the shared list in place by RecentItem ordering, so the cap removal in
		// addItem works on the sorted order.
		Collections.sort(recentItems);
		for (int i=0; i<recentItems.size(); i++) 
			result.add(recentItems.get(i).getMediaFile());

		logger.exiting(className , "getRencent4AllServers()", result.size());

		return result;
	}

	/**
	 * Copies related recent items from source to return table. 
	 * @param serviceId
	 * @return
	 */
	public List<BrowseNode> getRecentByServiceId(Object serviceId) {
		logger.entering(className, "getRencentByServiceId(serviceId)", serviceId);

		List<BrowseNode> result = emptyList;
		List<RecentItem> p = this.itemsByServiceId.get(serviceId);
		if ( p != null ) {
			result = new NotifyingArrayList<BrowseNode>(p.size());
			// The per-service list is sorted in place; the result is a fresh list of media files.
			Collections.sort(p);
			for (int i=0; i<p.size(); i++) 
				result.add(p.get(i).getMediaFile());
		}

		logger.exiting(className, "getRencentByServiceId(serviceId)", (result != null) ? result.size() : 0);

		return result;
	}

	/**
	 * Obtains the number of recently items for the given service. 
	 * @param serviceId
	 * @return
	 */
	public int getRecentSizeByServiceId(Object serviceId) {
		logger.entering(className, "getRencentSizeByServiceId(serviceId)", serviceId);

		int size = 0;
		List<RecentItem> p = this.itemsByServiceId.get(serviceId);
		if ( p != null ) {
			 size = p.size();
		}

		logger.exiting(className, "getRencentSizeByServiceId(serviceId)", size);

		return size;
	}
	
	/**
	 * Clears all recent items and deletes them from the database.
	 */
	public synchronized int clearAll() {

		logger.entering(className , "clear()");

		final int size = recentItems.size();

		
		// The database rows are deleted before memory is cleared; the returned count is taken
		// beforehand.
		DlnaServices.getInstance().getDatabase().delete(recentItems);
		recentItems.clear();
		itemsByServiceId.clear();

		logger.exiting(className , "clear()");
		return size;
	}

	/**
	 * Clears the recent items of the given service and deletes them from the database.
	 */
	public synchronized int clearByServiceId(Object serviceId) {

		logger.entering(className , "clear(serviceId)", serviceId);

		List<RecentItem> p = itemsByServiceId.get(serviceId);
		int size = 0;
		if ( p != null ) {
			size = p.size();
			DlnaServices.getInstance().getDatabase().delete(p);
			recentItems.removeAll(p);
			// The emptied list stays in the map, so this service id later yields a new empty list
			// instead of the shared one.
			p.clear();
		}


		logger.exiting(className , "clear(serviceId)");

		return size;
	}

	public int size() {
		return recentItems.size();
	}

	/**
	 * Looks up the recent item with the same id and service id. 
	 * @param item the item to lookup
	 * @return the found item
	 */
	private RecentItem getItem(MediaFile item) {
		logger.entering(className , "getItem(media)", item);

		RecentItem result = null;
		// Linear scan matching media id and service reference; onMediaOpened guarantees the
		// non-null ids.
		for (int i=0; i<recentItems.size(); i++) {
			RecentItem ir = recentItems.get(i);
			String recentId = ir.getMediaFile().getId();
			String mediaId = item.getId();
			ServiceReference mediaServiceId = item.getServiceId();
			ServiceReference recentServiceId = ir.getServiceId();
			if ( recentId.equals(mediaId) && mediaServiceId.equals(recentServiceId)) {
				result = ir;
				break;
			}
		}

		logger.exiting(className , "getItem(media)", result);

		return result;
	}

	@Override
	public void onMediaOpened(MediaFile media) {

		logger.entering(className , "onMediaOpened(media)", media);

		// Incomplete media is logged and skipped, so every stored entry has a service id, an item
		// and an id.
		if ( media == null || media.getServiceId() == null || 
				media.getItem() == null || media.getId() == null )  {
			logger.log(Level.WARNING, "null == media || null == media.getServiceId() || " +
					"null == media.getItem(). not added to recently played list.");
		}
		else {
			RecentItem recent = getItem(media);
			if (recent == null) {
				RecentItem rec = new RecentItem(media.getServiceId(), media.getItem());
				addItem(rec);
				logger.log(Level.FINE, "RecentItem updated : {0}", rec);
			}
			else {
				// A replay keeps the existing entry and only refreshes its service reference and
				// timestamp.
				recent.setServiceId(media.getServiceId());
				updateItem(recent);
				logger.log(Level.FINE, "RecentItem updated : {0}", recent);
			}
		}

		logger.exiting(className , "onMediaOpened(media)");
	}

	@Override
	public void onRenderChanged(Renderer renderer) {
	}

	@Override
	public void onQueueChanged(List<QueueItem> items) {
	}

	@Override
	public void onQueueEnded() {
	}
	
}
