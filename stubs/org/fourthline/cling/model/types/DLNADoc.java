/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.types;

/**
 * A dlna:X_DLNADOC entry of a device description, such as DMS-1.50.
 */
public class DLNADoc {

    private String devClass;
    private String version;

    public DLNADoc(String devClass, String version) {
        this.devClass = devClass;
        this.version = version;
    }

    @Override
    public String toString() {
        return devClass + "-" + version;
    }
}
