/*
 * Wraps one db4o ObjectContainer and serialises every read and write on it through the instance
 * monitor. Writes accept either a single object or a collection, count each element handed to the
 * container, and commit right after, so each call ends in one commit. Store failures are reported
 * rather than thrown, except for MediaFolderShortcut objects on a closed database or on concurrent
 * modification. A failed class load notifies the user and yields an empty list.
 */
package com.pelrozo.dlna.ctrl.db;

import com.db4o.ObjectContainer;
import com.db4o.ext.DatabaseClosedException;
import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.qa.ErrorReporter;
import com.pelrozo.dlna.ctrl.qa.ErrorReporter.ErrorSite;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFolderShortcut;
import com.pelrozo.dlna.ctrl.serv.browser.impl.RecentItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acra.ACRA;

import unnamed.Binder2;

/**
 * DatabaseSession
 */
public final class DatabaseSession {
	private String className = getClass().getName();
	private Logger logger = Logger.getLogger(className);

	/**
	 * Held for the life of the session; close() closes it.
	 */
	private ObjectContainer container;

	public DatabaseSession(final ObjectContainer container) {
		this.container = container;
	}

	/**
	 * Stores the object, or each element of a collection, and commits.
	 */
	public final synchronized int store(final Object obj) {
		// Counts the elements handed to the container before any failure: for a three-element list
		// whose third store throws, 2 is returned and the first two are still committed below.
		int count = 0;
		try {
			if (obj instanceof Collection) {
				Collection<?> collection = (Collection<?>) obj;
				for (Object elem : collection) {
					container.store(elem);
					count++;
				}
			} else {
				container.store(obj);
				count = 1;
			}
		} catch (DatabaseClosedException e) {
			ErrorReporter.instance.reportIssue(ErrorSite.DABASESESSION_SAVE, obj, e);
			// Only a MediaFolderShortcut save passes a closed-database or concurrent-modification
			// failure on to the caller; for any other object the failure is only reported.
			if (obj instanceof MediaFolderShortcut) {
				throw e;
			}
		} catch (ConcurrentModificationException e) {
			ErrorReporter.instance.reportIssue(ErrorSite.DABASESESSION_SAVE, obj, e);
			if (obj instanceof MediaFolderShortcut) {
				throw e;
			}
		} catch (RuntimeException e) {
			ErrorReporter.instance.reportIssue(ErrorSite.DABASESESSION_SAVE, obj, e);
		}
		if (obj instanceof RecentItem) {
			RecentItem recentItem = (RecentItem) obj;
			Binder2.verify("recentItem.getServiceId()", recentItem.getServiceId());
			Binder2.verify("recentItem.getItem()", recentItem.getItem());
		}

		// Runs even after a caught store failure, committing whatever was stored before it.
		container.commit();
		logger.log(Level.INFO, "object saved to database", obj);
		return count;
	}

	/**
	 * Deletes the object, or each element of a collection, and commits.
	 */
	public final synchronized int delete(final Object obj) {
		// Nothing here catches failures, so an exception from the container skips the commit and
		// reaches the caller.
		int count = 0;
		if (obj instanceof Collection) {
			Collection<?> collection = (Collection<?>) obj;
			for (Object element : collection) {
				container.delete(element);
				count++;
			}
		} else {
			container.delete(obj);
			count = 1;
		}
		container.commit();
		logger.log(Level.INFO, "{0} object(s) deleted from database", count);
		return count;
	}

	public final synchronized <T> List<T> loadAll(final Class<T> clazz) {
		List<T> items;
		try {
			items = container.query(clazz);
		} catch (RuntimeException e) {
			String msg = String
					.format("Failed to load %s from file. "
							+ "If this problem repeats, try to clear application data and restart("
							+ "\"Multitask\" soft button --> GinkgoDLNA --> App info-->Clear data. "
							+ "Note that by doing so, you lose you lose your favarites and queued items"
							+ ").", clazz.getSimpleName());
			DlnaServices.getInstance().getNotifier().log(Level.SEVERE, msg);
			ErrorReporter.instance.reportIssue(ErrorSite.DABASESESSION_GETALL, clazz, e);
			DlnaServices.getInstance().getPreferences();
			ACRA.getErrorReporter().handleSilentException(e);
			// An empty list lets callers keep iterating after the failure has been shown to the
			// user and reported through ErrorReporter and ACRA.
			items = new ArrayList<T>();
		}

		return items;
	}

	public final synchronized <T> List<T> findByExample(final Object obj) {
		return container.queryByExample(obj);
	}

	public final void close() {
		container.close();
	}

}
