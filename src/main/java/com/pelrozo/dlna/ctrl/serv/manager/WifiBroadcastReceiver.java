package com.pelrozo.dlna.ctrl.serv.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.pelrozo.dlna.ctrl.DlnaServices;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts or stops the UPnP service manager when Wi-Fi is switched on or off and notifies the user.
 */
public class WifiBroadcastReceiver extends BroadcastReceiver {

    private String className = this.getClass().getName();
    private Logger logger = Logger.getLogger(className);

    /**
     * Static so isConnected() reflects the last broadcast across receiver instances. It reads true
     * before any broadcast arrives.
     */
    private static boolean connected = true;

    public static boolean isConnected() {
        return connected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action, the state replayed at registration and the
        // enabling/disabling steps are ignored, so each switch counts once.
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()) && !isInitialStickyBroadcast()
                && (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_DISABLED)) {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // The connected state is taken from whether Wi-Fi is enabled.
            connected = manager.isWifiEnabled();
            UpnpServiceManager serviceManager = DlnaServices.getInstance().getServiceManager();
            if (connected) {
                serviceManager.onWifiConnected();
                DlnaServices.getInstance().getNotifier().logToast(Level.INFO, "WIFI is connected.", true);
            } else {
                serviceManager.onWifiDisconnected();
                DlnaServices.getInstance().getNotifier().logToast(Level.WARNING, "WIFI is disconnected.", true);
            }
            logger.log(Level.INFO, "WIFI_STATE_CHANGED_ACTION, wifiConnected = ", connected);
        }
    }
}
