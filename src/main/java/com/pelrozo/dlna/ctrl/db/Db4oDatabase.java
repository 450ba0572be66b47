/*
 * Opens one embedded db4o file and splits it into five sessions, one for each kind of persisted
 * object: queue items, recent items, shortcuts, browse nodes and hidden nodes. Each Database call
 * picks a session from the object's runtime type, or from the requested class for loadAll, and
 * delegates to DatabaseSession, which does the commit. There is one instance, created lazily by
 * getInstance. stop() closes the sessions and then the shared container.
 */
package com.pelrozo.dlna.ctrl.db;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.config.EmbeddedConfiguration;
import com.pelrozo.dlna.ctrl.ConnectionCallback;
import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.qa.ErrorReporter;
import com.pelrozo.dlna.ctrl.qa.ErrorReporter.ErrorSite;
import com.pelrozo.dlna.ctrl.serv.br.Aliasable;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.br.ShortcutMarker;
import com.pelrozo.dlna.ctrl.serv.browser.impl.HiddenNode;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFileShortcut;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFolderShortcut;
import com.pelrozo.dlna.ctrl.serv.browser.impl.RecentItem;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;
import com.pelrozo.dlna.ctrl.serv.service.contentdirectory.ContentDirectoryService;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.ProtocolInfo;

import unnamed.TypeChecks;

public class Db4oDatabase implements ConnectionCallback, Database {
	private static String className = Db4oDatabase.class.getName();
	private static Logger logger = Logger.getLogger(className);
	private static Db4oDatabase instance;

	/**
	 * The file argument matters only on the first call; later calls return the existing instance
	 * whatever file they pass.
	 */
	public static synchronized Db4oDatabase getInstance(final File dbFile) {
		logger.entering(className, "createInstance(dbFile)", dbFile);
		if (instance == null) {
			instance = new Db4oDatabase(dbFile);
		}
		logger.exiting(className, "createInstance(dbFile)");
		return instance;
	}

	private File dbFile;
	private ObjectContainer container;
	private DatabaseSession queueSession;
	private DatabaseSession recentSession;
	private DatabaseSession shortcutSession;
	private DatabaseSession serverSession;
	private DatabaseSession hiddenNodeSession;

	private Db4oDatabase(final File dbFile) {
		// db4o database
		this.dbFile = dbFile;
		// Cascade on delete makes deleting these item types also delete the objects they
		// reference; cascade on activate loads the listed value types in full whenever their
		// holder is activated.
		EmbeddedConfiguration configuration = Db4oEmbedded.newConfiguration();
		configuration.common().objectClass(QueueItem.class).cascadeOnDelete(true);
		configuration.common().objectClass(RecentItem.class).cascadeOnDelete(true);
		configuration.common().objectClass(MediaFileShortcut.class).cascadeOnDelete(true);
		configuration.common().objectClass(MediaFolderShortcut.class).cascadeOnDelete(true);
		configuration.common().objectClass(ProtocolInfo.class).cascadeOnActivate(true);
		configuration.common().objectClass(URI.class).cascadeOnActivate(true);
		configuration.common().objectClass(DIDLObject.Property.class).cascadeOnActivate(true);

		// Makes db4o run the ContentDirectoryService constructor when it rebuilds stored
		// instances.
		configuration.common().objectClass(ContentDirectoryService.class).callConstructor(true);
		container = Db4oEmbedded.openFile(configuration, this.dbFile.getAbsolutePath());
		// Each openSession() returns a container with its own transaction on the same file, so a
		// commit in one session does not commit pending work of another.
		queueSession = new DatabaseSession(container.ext().openSession());
		recentSession = new DatabaseSession(container.ext().openSession());
		shortcutSession = new DatabaseSession(container.ext().openSession());
		serverSession = new DatabaseSession(container.ext().openSession());
		hiddenNodeSession = new DatabaseSession(container.ext().openSession());

		logger.log(Level.FINE, "Database object constructed. dbFile = ", dbFile.getAbsoluteFile());
	}

	/**
	 * init
	 */
	@Override
	public final synchronized void start() {
		logger.log(Level.INFO, "Database object initialized. dbFile = ", dbFile.getAbsoluteFile());
	}

	/**
	 * shutdown
	 */
	@Override
	public final synchronized void stop() {
		// The sessions are closed before the container they are built on.
		queueSession.close();
		recentSession.close();
		shortcutSession.close();
		serverSession.close();
		hiddenNodeSession.close();
		container.close();
		logger.info("Database shut down.");
	}

	/**
	 * Picks the session by the type of the object, or of the first element of a collection.
	 */
	private DatabaseSession sessionFor(final Object obj) {
		// For a collection only the first element is inspected, so every element goes to that
		// element's session; null or an empty collection yields a null session.
		Object elem = obj;
		if (obj instanceof Collection) {
			Collection<?> collection = (Collection<?>) obj;
			elem = collection.isEmpty() ? null : collection.iterator().next();
		}
		DatabaseSession session = null;
		if (elem != null) {
			// The checks run in this order and the first match wins, so a type implementing
			// several of these types goes to the earliest one listed.
			if (elem instanceof QueueItem) {
				session = queueSession;
			} else if (elem instanceof RecentItem) {
				session = recentSession;
			} else if (elem instanceof ShortcutMarker) {
				session = shortcutSession;
			} else if (elem instanceof BrowseNode) {
				session = serverSession;
			} else if (elem instanceof HiddenNode) {
				session = hiddenNodeSession;
			} else {
				// Any other type is passed to TypeChecks; if that call returns, the session stays
				// null.
				TypeChecks.throwUnexpectedType("Session not found for object class", obj.getClass().getName());
			}
		}
		return session;
	}

	// ----------------------------------------------------------------------
	// implementation of Database
	// ----------------------------------------------------------------------

	@Override
	public final synchronized int save(final Object obj) {
		// Null input saves nothing and returns 0. Any runtime failure, including one from a null
		// session, is passed to the notifier's logDev and leaves the count at 0, and an Aliasable
		// object's name is shown to the user as not saved.
		int count = 0;
		if (obj != null) {
			try {
				count = sessionFor(obj).store(obj);
			} catch (RuntimeException e) {
				DlnaServices.getInstance().getNotifier()
						.logDev(Level.WARNING, e.getClass().getName() + " " + e.getMessage());
				if (obj instanceof Aliasable) {
					Aliasable aliasable = (Aliasable) obj;
					DlnaServices.getInstance().getNotifier()
							.log(Level.WARNING, aliasable.getName() + " is not saved.");
				}
			}
		}
		return count;
	}

	@Override
	public final synchronized <T> void store(final T obj) {
		// Unlike save, a null session is skipped silently here, no count is returned, and a
		// failure is announced with the class name at SEVERE level.
		DatabaseSession session = sessionFor(obj);
		if (session != null) {
			try {
				session.store(obj);
			} catch (Exception e) {
				DlnaServices.getInstance().getNotifier()
						.logDev(Level.WARNING, e.getClass().getName() + " " + e.getMessage());
				DlnaServices.getInstance().getNotifier()
						.log(Level.SEVERE, obj.getClass().getName() + " is not saved.");
			}
		}
	}

	@Override
	public final synchronized int delete(final Object obj) {
		DatabaseSession session = sessionFor(obj);
		// Returns 0 without touching the database when no session matches, as for null or an empty
		// collection.
		return session != null ? session.delete(obj) : 0;
	}

	@Override
	public final synchronized <T> List<T> loadAll(final Class<T> clazz) {
		DatabaseSession session = null;
		// Follows sessionFor's order but tests the requested class, so a subtype of a listed type
		// loads from that type's session; an unlisted class is reported and gets an empty list.
		if (QueueItem.class.isAssignableFrom(clazz)) {
			session = queueSession;
		} else if (RecentItem.class.isAssignableFrom(clazz)) {
			session = recentSession;
		} else if (ShortcutMarker.class.isAssignableFrom(clazz)) {
			session = shortcutSession;
		} else if (BrowseNode.class.isAssignableFrom(clazz)) {
			session = serverSession;
		} else if (HiddenNode.class.isAssignableFrom(clazz)) {
			session = hiddenNodeSession;
		}
		List<T> list;
		if (session == null) {
			ErrorReporter.instance.reportIssue(ErrorSite.DATABASE_GETALL, clazz, null);
			list = new ArrayList<T>();
		} else {
			list = session.loadAll(clazz);
		}
		return list;
	}

	@Override
	public final synchronized <T> List<T> findByExample(final Object obj) {
		// The template's runtime type selects the session, in the same way as for save and delete.
		return sessionFor(obj).findByExample(obj);
	}

}
