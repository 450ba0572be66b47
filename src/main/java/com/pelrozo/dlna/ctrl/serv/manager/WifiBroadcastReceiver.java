package com.pelrozo.dlna.ctrl.serv.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.pelrozo.dlna.ctrl.DlnaServices;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts or stops the UPnP service manager on supplicant connection changes and notifies the user.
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
        // Broadcasts with any other action are ignored.
        if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(intent.getAction())) {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // The connected state is taken from whether Wi-Fi is enabled.
            connected = manager.isWifiEnabled();
            UpnpServiceManager serviceManager = DlnaServices.getInstance().getServiceManager();
            if (connected) {
                serviceManager.start2();
                DlnaServices.getInstance().getNotifier().notifyUser(Level.INFO, "WIFI is connected.");
            } else {
                serviceManager.stop2();
                DlnaServices.getInstance().getNotifier().notifyUser(Level.WARNING, "WIFI is disconnected.");
            }
            logger.log(Level.INFO, "SUPPLICANT_CONNECTION_CHANGE_ACTION, wifiConnected = ", connected);
        }
    }
}
