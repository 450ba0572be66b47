/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.model;

/**
 * Result of AVTransport GetPositionInfo. Times are H:MM:SS.
 */
public class PositionInfo {

    private long track;
    private String trackDuration;
    private String trackMetaData;
    private String trackURI;
    private String relTime;
    private String absTime;

    public PositionInfo(long track, String trackDuration, String trackMetaData, String trackURI, String relTime,
                        String absTime) {
        this.track = track;
        this.trackDuration = trackDuration;
        this.trackMetaData = trackMetaData;
        this.trackURI = trackURI;
        this.relTime = relTime;
        this.absTime = absTime;
    }

    public String getRelTime() {
        return relTime;
    }

    @Override
    public String toString() {
        return "(PositionInfo) track " + track + " " + trackURI + " " + relTime + " / " + trackDuration;
    }
}
