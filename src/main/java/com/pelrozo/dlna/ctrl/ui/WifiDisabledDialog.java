package com.pelrozo.dlna.ctrl.ui;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * A confirm dialog which allows the setting of the wifi connection. This dialog
 * is called when the Wifi connection is turned off.
 * 
 */
public final class WifiDisabledDialog extends ConfirmationDialog {

    /**
     * A confirm dialog which allows the setting of the wifi connection. This
     * dialog is called when the Wifi connection is turned off.
     * 
     * @param act Activity to be run on.
     */
    WifiDisabledDialog(Activity act) {
        // Both labels are non-null, so both buttons appear; "Cancel" has no action of its own
        // beyond closing the dialog.
        super(act, "WIFI not connected",
                "WIFI is not connected. Do you want to turn on WIFI connection ?",
                "Setting", "Cancel");
    }

    /**
     * Go to the Wi-Fi settings page if user selects "Setting".
     */
    @Override
    protected void onPositiveClick() {
        // Leaves for the system Wi-Fi settings screen; nothing here waits for or checks whether
        // Wi-Fi was turned on.
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
