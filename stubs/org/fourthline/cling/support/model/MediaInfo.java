/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.model;

/**
 * Result of AVTransport GetMediaInfo.
 */
public class MediaInfo {

    private String currentURI;
    private String currentURIMetaData;
    private long numberOfTracks;
    private String mediaDuration;

    public MediaInfo(String currentURI, String currentURIMetaData, long numberOfTracks, String mediaDuration) {
        this.currentURI = currentURI;
        this.currentURIMetaData = currentURIMetaData;
        this.numberOfTracks = numberOfTracks;
        this.mediaDuration = mediaDuration;
    }

    public String getCurrentURI() {
        return currentURI;
    }

    /**
     * H:MM:SS.
     */
    public String getMediaDuration() {
        return mediaDuration;
    }

    @Override
    public String toString() {
        return "(MediaInfo) " + currentURI + ", tracks " + numberOfTracks + ", duration " + mediaDuration;
    }
}
