/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.model.container;

import org.fourthline.cling.support.model.DIDLObject;

/**
 * A DIDL container (object.container): a folder of other objects.
 */
public class Container extends DIDLObject {

    protected Integer childCount;

    public Container() {
    }

    /**
     * Null when the server did not say.
     */
    public Integer getChildCount() {
        return childCount;
    }

    public void setChildCount(Integer childCount) {
        this.childCount = childCount;
    }
}
