package com.pelrozo.dlna.ctrl;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host (Android, played by Robolectric) does around the app in the start and the tests:
 * the machine's Wi-Fi, the main looper running what the app's threads post, and the end of the
 * process when the app kills it.
 */
public final class Host {

    private Host() {
    }

    /** The machine's Wi-Fi comes up: the network is connected and Android sends the state broadcast. */
    public static void connectWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle();
    }

    /** Runs what is queued on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run what the app's threads post to it until the condition holds. */
    public static boolean idleUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        idle();
        return condition.call();
    }

    /**
     * The app's process ends: its static singletons go, as they do when Android starts the next
     * process. Robolectric keeps one class loader for the tests of a run, so each test ends with it.
     */
    public static void endProcess() throws Exception {
        DlnaServices services = DlnaServices.getInstance();
        if (services != null) {
            services.shutdown();
        }
        for (String name : new String[] {"com.pelrozo.dlna.ctrl.DlnaServices", "com.pelrozo.dlna.ctrl.DlnaCtrlApp",
                "com.pelrozo.dlna.ctrl.db.Db4oDatabase", "com.pelrozo.dlna.ctrl.serv.browser.impl.RecentlyPlayedManager",
                "com.pelrozo.dlna.ctrl.serv.browser.impl.NodeImageLoader", "unnamed.MessageBoard",
                "com.pelrozo.dlna.ctrl.ui.DlnaCtrlMain", "com.pelrozo.dlna.ctrl.misc.HintPrompter"}) {
            clear(Class.forName(name), "instance");
        }
        // ACRA, which the next application starts again, and its handler of uncaught exceptions.
        clear(org.acra.ACRA.class, "mApplication");
        clear(org.acra.ACRA.class, "errorReporterSingleton");
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void clear(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Thrown where the app kills its own process: nothing after that runs, as on Android. */
    public static final class ProcessKilled extends RuntimeException {
    }

    /** android.os.Process.killProcess ends the run of the app's code at that point. */
    @Implements(android.os.Process.class)
    public static class ProcessDeath {
        @Implementation
        protected static void killProcess(int pid) {
            throw new ProcessKilled();
        }
    }

    /** The context menu Android builds on a long-press. */
    public static final class ContextMenuBuilt extends RoboMenu implements ContextMenu {
        public ContextMenuBuilt(Context context) {
            super(context);
        }

        public ContextMenu setHeaderTitle(int title) {
            return this;
        }

        public ContextMenu setHeaderTitle(CharSequence title) {
            return this;
        }

        public ContextMenu setHeaderIcon(int icon) {
            return this;
        }

        public ContextMenu setHeaderIcon(Drawable icon) {
            return this;
        }

        public ContextMenu setHeaderView(View view) {
            return this;
        }

        public void clearHeader() {
        }
    }
}
