/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.DIDLObject;

public class AudioBroadcast extends AudioItem {

    public AudioBroadcast() {
    }

    public String getRadioStationID() {
        return getFirstPropertyValue(DIDLObject.Property.UPNP.RADIO_STATION_ID.class);
    }

    public String getRadioBand() {
        return getFirstPropertyValue(DIDLObject.Property.UPNP.RADIO_BAND.class);
    }

    public Integer getChannelNr() {
        return getFirstPropertyValue(DIDLObject.Property.UPNP.CHANNEL_NR.class);
    }
}
