package com.pelrozo.dlna.ctrl;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.db4o.ext.Db4oException;
import com.db4o.ext.Db4oIOException;
import com.pelrozo.dlna.ctrl.db.Database;
import com.pelrozo.dlna.ctrl.db.Db4oDatabase;
import com.pelrozo.dlna.ctrl.db.NullDatabase;
import com.pelrozo.dlna.ctrl.pref.PreferenceStore;
import com.pelrozo.dlna.ctrl.qa.ErrorReporter;
import com.pelrozo.dlna.ctrl.serv.br.ContentLister;
import com.pelrozo.dlna.ctrl.serv.br.IconLoader;
import com.pelrozo.dlna.ctrl.serv.browser.impl.AlbumArtLoader;
import com.pelrozo.dlna.ctrl.serv.browser.impl.BrowseTextProvider;
import com.pelrozo.dlna.ctrl.serv.browser.impl.NodeBrowser;
import com.pelrozo.dlna.ctrl.serv.browser.impl.NodeImageLoader;
import com.pelrozo.dlna.ctrl.serv.browser.impl.RecentlyPlayedManager;
import com.pelrozo.dlna.ctrl.serv.browser.impl.ShortcutBrowser;
import com.pelrozo.dlna.ctrl.serv.manager.UpnpServiceManager;
import com.pelrozo.dlna.ctrl.serv.play.MediaUrlResolver;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;
import com.pelrozo.dlna.ctrl.serv.play.impl.AndroidRenderer;
import com.pelrozo.dlna.ctrl.serv.play.impl.PlaybackService;
import com.pelrozo.dlna.ctrl.serv.play.impl.QueueController;
import com.pelrozo.dlna.ctrl.ui.StepHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.CheckpointTimer;
import unnamed.MessageBoard;
import unnamed.ProgressTaskController;

/**
 * Service locator / Service factory.
 */
public class DlnaServices {

    /**
     * Bound to logging console
     */
    protected static Logger logger = Logger.getLogger(DlnaServices.class.getName());

    /**
     * Class name used in log entries
     */
    protected static String className = DlnaServices.class.getName();

    /**
     * A singleton instance
     */
    private static DlnaServices instance;

    /**
     * Synchronized so that concurrent callers build only one instance. Later calls return that
     * instance and ignore their context. Needs DlnaCtrlApp.getInstance() to be set, because
     * service creation checks Wifi through it.
     */
    public static synchronized DlnaServices createInstance(Context context) {
        final String methodName = "createInstance(context)";
        logger.entering(className, methodName);
        if (instance == null) {
            instance = new DlnaServices(context);

            // Initialize the services
            instance.init();
        }
        return instance;
    }

    /**
     * Not synchronized; returns null until createInstance has run.
     */
    public static DlnaServices getInstance() {
        return instance;
    }

    /**
     * The connection keeps only this owner; playbackService is filled in later, when the bound
     * service connects.
     */
    private ServiceConnection connection = new PlaybackConnection(this);

    /**
     * Application context
     */
    private Context context;

    /**
     * Internal Services
     */
    private Database database;

    /**
     * Maintains registry for task executions
     */
    private ProgressTaskController progressController;

    /**
     * Bindings to external LIBs
     */
    private UpnpServiceManager serviceManager;

    /**
     * History list of primary used StepViews
     */
    private StepHistory primaryHistory;

    /**
     * History list of secondary used StepViews
     */
    private StepHistory secondaryHistory;

    /**
     * Dummy renderer which represents local player.
     */
    private Renderer localRenderer;

    /**
     * Startup flag used in creating services 
     */
    private boolean servicesCreated = false;
    
    /**
     * Cache of album art (large) 
     */
    private AlbumArtLoader largeThumbCache;

    /**
     * Cache of album art (screen size)
     */
    private AlbumArtLoader screenThumbCache;

    /**
     * Renderer list returned by {@link #getRenderers()}.
     */
    private List<Renderer> renderers = new ArrayList<Renderer>();
    
    /**
     * Main message notifier.
     */
    private MessageBoard notifier;

    /**
     * Constructor.
     *
     * @param context Application context
     */
    private DlnaServices(final Context context) {
        // Application context
        this.context = context;

        // localRenderer playback
        localRenderer = new AndroidRenderer(this.context);

        // Maintains registry for task executions
        progressController = new ProgressTaskController();

        logger.log(Level.FINE, "Object constructed : ", this);
    }

    private void init() {
        final String methodName = "init()";
        logger.entering(className, methodName);
        // servicesCreated is set only as the last step of createServices.
        if (!servicesCreated) {
            createServices();
        }
        logger.exiting(className, methodName);
    }

    /**
     * Create internal and external services
     */
    private void createServices() {
        final String methodName = "createServices()";
        logger.entering(className, methodName);
        // CheckpointTimer.NO_OP records step timings. A SEQUENCE+1 tag marks the start of a step
        // and SEQUENCE+9 its end; for example, "1 createDatabase" is followed by "9
        // createDatabase". The report is posted through notifier.logDev at the end.
        CheckpointTimer.NO_OP.reset().start();
        
        //------------------------------------------------------------------------------------
        
        final int SEQUENCE = 0;
        
        CheckpointTimer.NO_OP.checkpoint("" + (SEQUENCE + 1) + " " + methodName);
        
        notifier = MessageBoard.getInstance();

        // Missing Wifi only produces a warning; all services are still created so that devices can
        // be discovered later.
        if (!DlnaCtrlApp.getInstance().isWifiConnected()) {
            notifier.log(Level.WARNING,
                    "WIFI is not connected. Please connect to your WIFI network and use menu \"Find devices\" to discover DLNA compatible devices.");
        }
        
        // PlayBackService
        Intent bindIntent = new Intent(context, PlaybackService.class);
        // Binding is asynchronous, so playbackService stays null until
        // PlaybackConnection.onServiceConnected runs. Nothing in this method may use it.
        context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);

        MediaUrlResolver resolver = new MediaUrlResolver();

        CheckpointTimer.NO_OP.checkpoint("" + (SEQUENCE + 1)  + " loadPreferece");
        // The store is started here; getPreferences recreates it lazily if the field is null.
        preferences = PreferenceStore.createInstance(PreferenceManager.getDefaultSharedPreferences(context));
        preferences.start();
        CheckpointTimer.NO_OP.checkpoint("" + (SEQUENCE + 9)  + " loadPreference");

        CheckpointTimer.NO_OP.checkpoint("" + (SEQUENCE + 1)  + " createDatabase");
        // The data file is in the app's internal files directory. Changing this name makes the app
        // open a different, new file instead of the existing one.
        database = openDatabase(new File(this.context.getFilesDir().getPath().toString(),
                "ginkgo_0_9_33.dat"));
        // Guarantees a non-null database for the services created below.
        if (database == null) {
            database = new NullDatabase();
        }
        CheckpointTimer.NO_OP.checkpoint("" + (SEQUENCE + 9)  + " createDatabase");

        CheckpointTimer.NO_OP.checkpoint("" + (SEQUENCE + 1)  + " createServiceManager");
        // The services below are created in dependency order: each one takes services already
        // created and started above it.
        serviceManager = UpnpServiceManager.create(context, database);
        
        //need to notify this manager is now usable
        serviceManager.start();

        CheckpointTimer.NO_OP.checkpoint("" + (SEQUENCE + 9)  + " createServiceManager");
        
        CheckpointTimer.NO_OP.checkpoint("" + (SEQUENCE + 1)  + " createBrowsingService");
        browsingService = NodeBrowser.create(serviceManager, database);
        browsingService.start();
        CheckpointTimer.NO_OP.checkpoint("" + (SEQUENCE + 9)  + " createBrowsingService");
        
        CheckpointTimer.NO_OP.checkpoint("" + (SEQUENCE + 1)  + " createRecentlyPlayedService");
        recentlyPlayedService = RecentlyPlayedManager.getInstance(database);
        recentlyPlayedService.start();
        CheckpointTimer.NO_OP.checkpoint("" + (SEQUENCE + 9)  + " createRecentlyPlayedService");
        
        CheckpointTimer.NO_OP.checkpoint("" + (SEQUENCE + 1)  + " createScBrowseService");
        // Needs browsingService and recentlyPlayedService to have been created and started
        // already.
        scBrowseService = ShortcutBrowser.create(browsingService, database, recentlyPlayedService);
        scBrowseService.start();
        CheckpointTimer.NO_OP.checkpoint("" + (SEQUENCE + 9)  + " createScBrowseService");
        
        resolver = new MediaUrlResolver();

        textProvider = new BrowseTextProvider();
        
        // Primary and secondary histories are separate instances, each started on creation.
        primaryHistory = new StepHistory();
        primaryHistory.start();

        secondaryHistory = new StepHistory();
        secondaryHistory.start();
        
        CheckpointTimer.NO_OP.checkpoint("" + (SEQUENCE + 1)  + " createIconProvider");
        iconLoader = NodeImageLoader.getInstance(this.context);
        iconLoader.start();
        CheckpointTimer.NO_OP.checkpoint("" + (SEQUENCE + 9)  + " createIconProvider");
        
        // The album art caches below are created after this end mark but before stop().
        CheckpointTimer.NO_OP.checkpoint("" + (SEQUENCE + 9)  + " " + methodName);
        
        // The large album art cache is fixed at 320 x 320 px.
        largeThumbCache = new AlbumArtLoader(320, 320, 10);
        largeThumbCache.start();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // The screen cache is sized to the display as oriented at startup; width and height swap
        // if the app starts in landscape.
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        screenThumbCache = new AlbumArtLoader(width, height, 3);
        // Unlike the large cache, the screen cache is explicitly enabled and marked pending before
        // it starts.
        screenThumbCache.enable(true);
        screenThumbCache.markPending(true);
        screenThumbCache.start();

        // ----------- Service Creation Stats ------------
        CheckpointTimer.NO_OP.stop();
        String stats = CheckpointTimer.NO_OP.report();

        notifier.logDev(Level.INFO, stats);
        logger.info("Services created.");

        logger.exiting(className, methodName);
        // Set only after every step above has completed.
        servicesCreated = true;
    }

    /**
     * Creates Database object 
     * @param file File to store data in 
     * @return Database created; may be a {@link NullDatabase} or <code>null</code> if it could not be opened
     */
    private Database openDatabase(final File file) {
        // This local shadows the static singleton field and refers only to the database.
        Database instance = null;
        try {
            // Open the db4o database file
            instance = Db4oDatabase.getInstance(file);
            instance.start();
        } catch (Db4oIOException e) {
            // Db4oIOException is caught ahead of Db4oException because the more specific catch
            // must come first. Causes are told apart by substrings of the message: EROFS means a
            // read-only filesystem and EACCES means permission denied. A null message takes the
            // generic branch.
            if ((e.getMessage() != null) && e.getMessage().contains("EROFS (Read-only file system)")) {
                ErrorReporter.instance.reportException(ErrorReporter.ErrorSite.SERVICEFACTORY_CREATESERVICE_5, e);
                notifier.log(Level.SEVERE, "Failed to access external storage. It is said \"Read-only file system\".\n "
                        + "Maple DLNA player started without external data file. Your previous status is not loaded and any change you will make during this session will not be saved.");
            } else if ((e.getMessage() != null) && e.getMessage().contains("EACCES")) {
                ErrorReporter.instance.reportException(ErrorReporter.ErrorSite.SERVICEFACTORY_CREATESERVICE_5, e);
                notifier.log(Level.SEVERE, "Failed to access external storage. \n"
                        + "It is reported that this problem may occur randomly on some phones after a Android system update. Maple DLNA player started without external data file. Your "
                        + "previous status is not loaded and any change you will make during this session will not be saved.");
            } else {
                ErrorReporter.instance.reportException(ErrorReporter.ErrorSite.SERVICEFACTORY_CREATESERVICE_5, e);
                notifier.log(Level.SEVERE, "Failed to access external storage. \n"
                        + "Maple DLNA player started without external data file. Your "
                        + "previous status is not loaded and any change you will make during this session will not be saved.");
            }
            // Every IO failure ends with a NullDatabase, so the app runs this session without
            // persisting data.
            instance = new NullDatabase();
        } catch (Db4oException e) {
            // Possibly an incompatible database file
            if ((e.getMessage() != null) && e.getMessage().contains("incompatible")) {
                ErrorReporter.instance.reportException(ErrorReporter.ErrorSite.SERVICEFACTORY_CREATESERVICE_5, e);
                notifier.log(Level.SEVERE, "Failed to access external storage. the data file used this player seems to be damaged.\n "
                        + "Maple DLNA player started without external data file. Your previous status is not loaded and any change you will make during this session will not be saved.\n"
                        + "If this problem repeats, try to clear application data and restart(\"Multitask\" soft button --> MapleDLNA --> App info-->Clear data. "
                        + "Note that by doing so, you lose all your favarites.).");
            } else {
                ErrorReporter.instance.reportException(ErrorReporter.ErrorSite.SERVICEFACTORY_CREATESERVICE_5, e);
                notifier.log(Level.SEVERE, "Failed to access external storage. \n"
                        + "Maple DLNA player started without external data file. Your "
                        + "previous status is not loaded and any change you will make during this session will not be saved.");
            }
        } catch (RuntimeException e) {
            // Any other runtime failure is reported and shown with the generic message.
            ErrorReporter.instance.reportException(ErrorReporter.ErrorSite.SERVICEFACTORY_CREATESERVICE_5, e);
            notifier.log(Level.SEVERE, "Failed to access external storage. \n"
                    + "Maple DLNA player started without external data file. Your "
                    + "previous status is not loaded and any change you will make during this session will not be saved.");
        }

        return instance;
    }

    /**
     * Preference store reference for the app
     */
    private PreferenceStore preferences;

    /**
     * Queue controller of the connected playback service
     */
    protected QueueController playbackService;

    /**
     * Content browsing service
     */
    private ContentLister browsingService;

    /**
     * Text Provider service
     */
    private BrowseTextProvider textProvider;

    /**
     * Icon caching service 
     */
    private NodeImageLoader iconLoader;

    private ShortcutBrowser scBrowseService;

    private RecentlyPlayedManager recentlyPlayedService;

    /**
     * @return the progressController
     */
    public final ProgressTaskController getProgressController() {
        return this.progressController;
    }

    /**
     * Recently Played manager object reference.
     * <p>Typical usage is to query current recently played items.</p>
     *
     * @return Reference to {@link RecentlyPlayedManager}
     */
    public final RecentlyPlayedManager getRecentlyPlayedService() {
        return this.recentlyPlayedService;
    }

    /**
     * Get text provider object to transform data into pure text.
     *
     * @return Reference to the {@link BrowseTextProvider}
     */
    public final BrowseTextProvider getTextProvider() {
        return this.textProvider;
    }

    /**
     * Available renderers, the local one first.
     *
     * @return The local renderer followed by the renderers known to the service manager.
     */
    public final List<Renderer> getRenderers() {

        // The same list object is cleared and refilled on every call, so a list held by a caller
        // changes on the next call. Index 0 is always the local renderer.
        renderers.clear();
        renderers.add(0, localRenderer);
        renderers.addAll(serviceManager.getRenderers());

        return renderers;
    }

    /**
     * Shut down all service components
     */
    public final void shutdown() {
        final String methodName = "shutdown()";
        logger.entering(className, methodName);

        context.unbindService(connection);

        // in reverse order of creation
        if (scBrowseService != null) {
            scBrowseService.stop();
        }
        if (browsingService != null) {
            browsingService.stop();
        }
        if (serviceManager != null) {
            serviceManager.stop();
        }
        if (database != null) {
            database.stop();
        }
        if (largeThumbCache != null) {
            largeThumbCache.stop();
        }
        scBrowseService = null;
        browsingService = null;
        serviceManager = null;
        database = null;
        largeThumbCache = null;
        // With the field cleared, getPreferences builds and starts a fresh store on next use.
        preferences = null;

        logger.info("Services shut down.");
        logger.exiting(className, methodName);
    }

    /**
     * Retrieves PreferenceStore object
     *
     * @return Object to access general application settings.
     */
    public final PreferenceStore getPreferences() {

        // The store is built here only when createServices has not set it or shutdown has cleared
        // it.
        PreferenceStore store = preferences;

        if (store == null) {
            store = PreferenceStore.createInstance(PreferenceManager.getDefaultSharedPreferences(context));
            store.start();
            preferences = store;
        }

        return store;
    }

    /**
     * Get Image Loading service.
     *
     * @return Reference to the {@link IconLoader} object
     */
    public final IconLoader getIconLoader() {
        return this.iconLoader;
    }

    /**
     * Browsing Services can access to external IO, and has quite
     * complex process.
     *
     * @return Browser Services designed to access UPnP ContentDirectory.
     */
    public final ContentLister getBrowsingService() {
        return this.browsingService;
    }

    /**
     * @return the scBrowseService
     */
    public final ShortcutBrowser getScBrowseService() {
        return this.scBrowseService;
    }

    /**
     * Manager of UPnP Services currently available from local devices
     *
     * @return Reference to {@link UpnpServiceManager} object
     */
    public final UpnpServiceManager getServiceManager() {
        return this.serviceManager;
    }

    /**
     * Get a reference to the database.
     *
     * @return Reference to the {@link Database}
     */
    public final Database getDatabase() {
        return this.database;
    }

    /**
     * Notice board of messages/events occurred in the system.
     *
     * @return Reference to the {@link MessageBoard}
     */
    public final MessageBoard getNotifier() {
        return this.notifier;
    }

    /**
     * Queue controller which services remote requests.<p>
     *
     * This is <code>null</code> while the playback service is not connected.
     *
     * @return Reference to the {@link PlaybackQueue}
     */
    public final PlaybackQueue getPlaybackService() {
        return this.playbackService;
    }

     /**
      * Reference to last visited primary StepView
      *
      * @return Reference to the last used primary {@code StepView}
      */
    public final StepHistory getPrimaryHistory() {
        return primaryHistory;
    }

    /**
     * Reference to last visited secondary StepView
     *
     * @return Reference to the last used secondary {@code StepView}
     */
    public final StepHistory getSecondaryHistory() {
        return secondaryHistory;
    }

    /**
     * Retrieve large album art cache.
     *
     * @return Reference to the {@link AlbumArtLoader} object
     */
    public final AlbumArtLoader getLargeThumbCache() {
        return this.largeThumbCache;
    }

    /**
     * Retrieve screen size sized album art cache.
     *
     * @return Reference to the {@link AlbumArtLoader} object
     */
    public final AlbumArtLoader getScreenThumbCache() {
        return this.screenThumbCache;
    }
}
