package com.pelrozo.dlna.ctrl;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.seamless.util.logging.LoggingUtil;

import unnamed.CheckpointTimer;
import unnamed.Checks;
import unnamed.MessageBoard;
import unnamed.RootLogHandler;

/**
 * Application singleton; the instance is published during onCreate and read through getInstance.
 */
@ReportsCrashes(formKey = "",
formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY")
/**
 * Application level singleton class.
 */
public class DlnaCtrlApp extends Application {

    /**
     * Instance handle
     */
    private static DlnaCtrlApp instance = null;
    
    /**
     * Google Analytics instance and its tracker
     */
    private static GoogleAnalytics analytics;
    public static Tracker tracker;

    /**
     * Current version name of the application
     */
    public static String versionName;

    /**
     * Logging related 
     */
    private static String className = DlnaCtrlApp.class.getName();
    private static Logger logger = Logger.getLogger(DlnaCtrlApp.class.getName());
    
    /**
     * Constructor 
     */
    public DlnaCtrlApp() {
        // One shot configurations
        configureLogging();

        // components
        final String methodName = "configComponents()";
        // These static switches run in the constructor, before onCreate, so they apply before any
        // service is created.
        logger.entering(className, methodName);
        CheckpointTimer.enabled = true;
        MessageBoard.muted = true;
        Checks.enabled = false;        
        logger.exiting(className, methodName);
        
        logger.logp(Level.FINE, className, "()", "Object constructed.");
    }
    
    /**
     * Typical Singleton GET
     *
     * @return Instance handle of this object
     */
    public static DlnaCtrlApp getInstance() {
        // Returns null until onCreate has assigned the instance.
        return instance;
    }
    
    /**
     * One shot configuration of LOGGING activity.
     */
    private static void configureLogging() {
        // System property for configuring logging in Jetty
        System.setProperty("org.eclipse.jetty.util.log.class", "java.util.logging.Logger");
        // The root handler is reset on each call, so calling this from both the constructor and
        // onCreate leaves a single RootLogHandler.
        LoggingUtil.resetRootHandler(new RootLogHandler());
        
        // Set log to desired levels on subsystems
        Logger.getLogger("org.teleal.cling").setLevel(Level.OFF);
        // Levels are set by logger name; loggers below these names inherit OFF unless they set
        // their own level.
        Logger.getLogger("org.fourthline.cling").setLevel(Level.OFF);
        Logger.getLogger("org.eclipse.jetty").setLevel(Level.OFF);
        Logger.getLogger("org.eclipse.jetty").setLevel(Level.OFF);
        Logger.getLogger("org.eclipse.jetty").setLevel(Level.OFF);
        Logger.getLogger("com.db4o").setLevel(Level.OFF);
        Logger.getLogger("com.pelrozo.dlna").setLevel(Level.OFF);
    }
    
    /*
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate(){
        logger.entering(className, "onCreate()");
        super.onCreate();
        
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        // ACRA starts right after super.onCreate so that crashes in the rest of onCreate are
        // reported.
        ACRA.getErrorReporter().setEnabled(true);
        
        //Google Analytics Tracker
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.getTracker("UA-XXXXXXXX-X");
        
        // components
        configureLogging();
        
        // Must be set before DlnaServices.createInstance below, because service creation calls
        // getInstance().isWifiConnected().
        instance = this;
        
        // If package info cannot be read, versionName stays null and startup continues.
        try {
            PackageInfo pi = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            // nop
        }
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pi.versionCode;
        } catch (Exception e) {
            //nop
        }
        
        // Allow network operations on any thread
        if ( android.os.Build.VERSION.SDK_INT > 9 ) {
          // permitAll lets the main thread do network and disk work without StrictMode penalties.
          StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
          StrictMode.setThreadPolicy(policy);
        }
        
        // Connect to service
        DlnaServices.createInstance(getApplicationContext());

        // Reads preferences through DlnaServices, so this must follow createInstance.
        setTheme(DlnaServices.getInstance().getPreferences().getGeneral().getThemeResId());
        
        logger.exiting(className, "onCreate()");
    }
    
    /*
     * @see android.app.Application#onTerminate()
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /*
     * @see android.content.ComponentCallbacks#onConfigurationChanged(android.content.res.
     * Configuration)
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logger.info("configurationChanged.");
    }

    /*
     * @see android.content.ComponentCallbacks#onLowMemory()
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        logger.info("lowMemory.");
    }

    /**
     * Whether the Wifi network is connected
     *
     * @return True, if wifi connected
     */
    public final boolean isWifiConnected() {
        // Only the Wifi interface is checked; a connection over any other network counts as not
        // connected.
        ConnectivityManager connectivityMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        // A device without Wi-Fi has no such network at all.
        NetworkInfo wifi = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }
}
