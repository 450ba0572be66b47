/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.DIDLObject;

public class MusicVideoClip extends VideoItem {

    public MusicVideoClip() {
    }

    public String getAlbum() {
        return getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM.class);
    }
}
