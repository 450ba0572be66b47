/*
 * Sends playback outcome events to Google Analytics by renderer and file format. As a queue and
 * track listener it remembers the last media file announced by onMediaOpened. When a track starts
 * or fails while Wi-Fi is reported connected, it sends a "ren.ply" event labelled with that file's
 * format plus "__OK" or "__KO". Two static methods report a file's type and format, and the
 * results of renderer capability tests. The private constructor leaves INSTANCE as the only
 * instance.
 */
package com.pelrozo.dlna.ctrl.qa;

import com.pelrozo.dlna.ctrl.DlnaCtrlApp;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.manager.WifiBroadcastReceiver;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;
import com.pelrozo.dlna.ctrl.serv.play.QueueListener;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;
import com.pelrozo.dlna.ctrl.serv.play.TrackListener;
import com.pelrozo.dlna.ctrl.serv.play.impl.MediaPlayerTester;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;
import java.util.Map;

/** Tracks capabilities and audio codec of DLNA Media Renderers */
public final class PlaybackTracker implements QueueListener, TrackListener {
    public final static PlaybackTracker INSTANCE = new PlaybackTracker(); 

    @Override
    public void onQueueChanged(List<QueueItem> items) {
    }

    @Override
    public void onQueueEnded() {
    }

    @Override
    public void onMediaOpened(MediaFile mediaFile) {
        // Shared state read by onTrackStarted and onError; until a file has been opened, they
        // report the format as "Unknown".
        currentFile = mediaFile;
    }

    @Override
    public void onTrackOpened(Renderer renderer, String avUriString) {
    }

    @Override
    public void onTrackStarted(Renderer renderer) {
        // Events go out only while connected; a start seen while disconnected is not kept for
        // later.
        if (WifiBroadcastReceiver.isConnected()) {
            String mediaType = "Unknown";
            String ext = "Unknown";
            if (currentFile != null) {
                mediaType = currentFile.getMediaType().toString();
                ext = currentFile.getFormat();
            }
            Map<String, String> params = MapBuilder
                    .createEvent("ren.ply", renderer.getName(), ext + "__OK", null).build();
            DlnaCtrlApp.tracker.send(params);
        }
    }

    @Override
    public void onTrackPaused(Renderer renderer) {
    }

    @Override
    public void onTrackStopped(Renderer renderer) {
    }

    @Override
    public void onTrackCompleted(Renderer renderer) {
    }

    @Override
    public void onError(Renderer renderer, Object object) {
        if (WifiBroadcastReceiver.isConnected()) {
            // Same event shape as onTrackStarted, with the "__KO" suffix.
            String ext = currentFile != null ? currentFile.getFormat() : "Unknown";
            Map<String, String> params = MapBuilder
                    .createEvent("ren.ply", renderer.getName(), ext + "__KO", null).build();
            DlnaCtrlApp.tracker.send(params);
        }
    }

    @Override
    public void onRenderChanged(Renderer renderer) {
    }

    /** report playable extension to Google Analytics.
     * 
     * @param mediaFile */
    public static void reportExtension(MediaFile mediaFile) {
        // Unlike the listener events, this sends without a connectivity check; the action is the
        // media type and the label is the format.
        Map<String, String> params = MapBuilder.createEvent("ren.ext", mediaFile.getMediaType().toString(), mediaFile.getFormat(), null).build();
        DlnaCtrlApp.tracker.send(params);
    }

    /** Report test results to Google Analytics.
     * 
     * @param summary */
    public static void reportCapabilities(MediaPlayerTester.TestSummary summary) {
        if (WifiBroadcastReceiver.isConnected()) {
            // One event per test record: the action joins renderer name and format, and the label
            // is the test name with its "__OK" or "__KO" outcome.
            for (MediaPlayerTester.TestRecord test : summary.results) {
                Map<String, String> params = MapBuilder
                        .createEvent("ren.cap", summary.rendererName + "__" + summary.format,
                                test.testName + (test.succeed ? "__OK" : "__KO"), null).build();
                DlnaCtrlApp.tracker.send(params);
            }
        }
    }

    private MediaFile currentFile;

    private PlaybackTracker() {
    }
}
