/*
 * Part of the stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry
 * serves: not a Cling API, but the in-process network of stand-in devices that its control point
 * talks to. Written for this replacement.
 */
package org.fourthline.cling.standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.types.ServiceId;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.TransportState;

/**
 * AVTransport of the stand-in renderer (instance 0). It plays by the clock: the position is the
 * time since Play (held while paused), and when it reaches the track's duration the transport
 * stops. The duration comes from the media itself, fetched from its URI when it is set (WAV or AVI
 * header); else from the res duration of the metadata sent with it; else it is
 * DEFAULT_DURATION_MILLIS. Each change of TransportState, CurrentTrackURI, CurrentTrackDuration or
 * CurrentTrackMetaData is sent to the subscribers as a LastChange event.
 */
final class StandInAVTransport extends StandInService {

    static final ServiceId SERVICE_ID = new ServiceId("upnp-org", "AVTransport");

    static final long DEFAULT_DURATION_MILLIS = 5000;

    private static final String LAST_CHANGE_NS = "urn:schemas-upnp-org:metadata-1-0/AVT/";
    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})(\\.\\d+)?");

    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "stand-in-renderer-clock");
            thread.setDaemon(true);
            return thread;
        }
    });

    private TransportState state = TransportState.NO_MEDIA_PRESENT;
    private String uri;
    private String metadata;
    private long duration;
    /** Position when last played, paused, stopped or sought. */
    private long basePosition;
    /** System.nanoTime() of the last Play (or seek while playing). */
    private long playedAt;
    private ScheduledFuture<?> endOfTrack;
    private Map<String, String> lastSent = new LinkedHashMap<String, String>();

    StandInAVTransport() {
        super(SERVICE_ID);
        lastSent = variables();
    }

    @Override
    synchronized void invoke(ActionInvocation invocation) {
        String action = invocation.getActionName();
        if (!"0".equals(invocation.getInput("InstanceID"))) {
            invocation.setFailure(718, "Invalid InstanceID");
            return;
        }
        if ("SetAVTransportURI".equals(action)) {
            setUri(invocation);
        } else if ("Play".equals(action)) {
            play(invocation);
        } else if ("Pause".equals(action)) {
            pause(invocation);
        } else if ("Stop".equals(action)) {
            stop(invocation);
        } else if ("Seek".equals(action)) {
            seek(invocation);
        } else if ("GetPositionInfo".equals(action)) {
            boolean hasTrack = uri != null;
            invocation.setOutput("Track", hasTrack ? 1 : 0);
            invocation.setOutput("TrackDuration", formatTime(hasTrack ? duration : 0));
            invocation.setOutput("TrackMetaData", metadata);
            invocation.setOutput("TrackURI", uri);
            invocation.setOutput("RelTime", formatTime(position()));
            invocation.setOutput("AbsTime", formatTime(position()));
        } else if ("GetMediaInfo".equals(action)) {
            boolean hasTrack = uri != null;
            invocation.setOutput("NrTracks", hasTrack ? 1 : 0);
            invocation.setOutput("MediaDuration", formatTime(hasTrack ? duration : 0));
            invocation.setOutput("CurrentURI", uri);
            invocation.setOutput("CurrentURIMetaData", metadata);
        } else {
            // Any action not matched above fails with 401. That includes GetTransportInfo,
            // GetTransportSettings, GetDeviceCapabilities, Next and Previous, which a full
            // AVTransport service answers.
            invocation.setFailure(401, "Invalid Action");
        }
        sendChanges();
    }

    private void setUri(ActionInvocation invocation) {
        String newUri = invocation.getInput("CurrentURI");
        String newMetadata = invocation.getInput("CurrentURIMetaData");
        if (newUri == null || newUri.length() == 0) {
            cancelEndOfTrack();
            uri = null;
            metadata = null;
            duration = 0;
            basePosition = 0;
            state = TransportState.NO_MEDIA_PRESENT;
            return;
        }
        long mediaDuration;
        try {
            mediaDuration = durationOfMedia(newUri);
        } catch (IOException e) {
            invocation.setFailure(716, "Resource not found: " + e.getMessage());
            return;
        }
        if (mediaDuration < 0) {
            mediaDuration = durationOfMetadata(newMetadata);
        }
        cancelEndOfTrack();
        uri = newUri;
        metadata = newMetadata != null && newMetadata.length() > 0 ? newMetadata : null;
        duration = mediaDuration >= 0 ? mediaDuration : DEFAULT_DURATION_MILLIS;
        basePosition = 0;
        state = TransportState.STOPPED;
    }

    private void play(ActionInvocation invocation) {
        if (state == TransportState.NO_MEDIA_PRESENT) {
            invocation.setFailure(701, "Transition not available");
            return;
        }
        // Only normal speed is played. Speed must be the exact string "1", so any other value
        // fails with 717.
        if (!"1".equals(invocation.getInput("Speed"))) {
            invocation.setFailure(717, "Play speed not supported");
            return;
        }
        if (state != TransportState.PLAYING) {
            if (basePosition >= duration) {
                basePosition = 0;
            }
            state = TransportState.PLAYING;
            playedAt = System.nanoTime();
            scheduleEndOfTrack();
        }
    }

    private void pause(ActionInvocation invocation) {
        if (state != TransportState.PLAYING) {
            invocation.setFailure(701, "Transition not available");
            return;
        }
        basePosition = position();
        cancelEndOfTrack();
        state = TransportState.PAUSED_PLAYBACK;
    }

    private void stop(ActionInvocation invocation) {
        if (state == TransportState.NO_MEDIA_PRESENT) {
            invocation.setFailure(701, "Transition not available");
            return;
        }
        cancelEndOfTrack();
        basePosition = 0;
        state = TransportState.STOPPED;
    }

    private void seek(ActionInvocation invocation) {
        // Only the REL_TIME unit is accepted. Units that the AVTransport standard also defines,
        // such as ABS_TIME or TRACK_NR, fail here with 710.
        if (!"REL_TIME".equals(invocation.getInput("Unit"))) {
            invocation.setFailure(710, "Seek mode not supported");
            return;
        }
        if (state == TransportState.NO_MEDIA_PRESENT) {
            invocation.setFailure(701, "Transition not available");
            return;
        }
        long target = parseTime(invocation.getInput("Target"));
        if (target < 0 || target > duration) {
            invocation.setFailure(711, "Illegal seek target");
            return;
        }
        basePosition = target;
        if (state == TransportState.PLAYING) {
            playedAt = System.nanoTime();
            cancelEndOfTrack();
            scheduleEndOfTrack();
        }
    }

    /**
     * Milliseconds from the start of the track.
     */
    private long position() {
        if (state != TransportState.PLAYING) {
            return basePosition;
        }
        return Math.min(duration, basePosition + (System.nanoTime() - playedAt) / 1000000);
    }

    private void scheduleEndOfTrack() {
        endOfTrack = clock.schedule(new Runnable() {
            @Override
            public void run() {
                endOfTrack();
            }
        }, Math.max(0, duration - basePosition), TimeUnit.MILLISECONDS);
    }

    private void cancelEndOfTrack() {
        if (endOfTrack != null) {
            endOfTrack.cancel(false);
            endOfTrack = null;
        }
    }

    private synchronized void endOfTrack() {
        if (state == TransportState.PLAYING && position() >= duration) {
            endOfTrack = null;
            basePosition = 0;
            state = TransportState.STOPPED;
            sendChanges();
        }
    }

    /*
     * EVENTS
     */

    private Map<String, String> variables() {
        Map<String, String> variables = new LinkedHashMap<String, String>();
        variables.put("TransportState", state.name());
        variables.put("CurrentTrackURI", uri != null ? uri : "");
        variables.put("CurrentTrackDuration", formatTime(uri != null ? duration : 0));
        variables.put("CurrentTrackMetaData", metadata != null ? metadata : "");
        return variables;
    }

    /**
     * Sends the variables that changed since the last event, if any.
     */
    private void sendChanges() {
        Map<String, String> now = variables();
        Map<String, String> changed = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : now.entrySet()) {
            if (!entry.getValue().equals(lastSent.get(entry.getKey()))) {
                changed.put(entry.getKey(), entry.getValue());
            }
        }
        lastSent = now;
        if (!changed.isEmpty()) {
            fireEvent(lastChange(changed));
        }
    }

    @Override
    protected synchronized Map<String, String> currentEventValues() {
        return lastChange(variables());
    }

    private static Map<String, String> lastChange(Map<String, String> variables) {
        // LastChange here only ever reports instance 0 and the four variables built by
        // variables(). A full AVTransport also reports others in it, such as TransportStatus and
        // TransportPlaySpeed.
        StringBuilder xml = new StringBuilder("<Event xmlns=\"" + LAST_CHANGE_NS + "\"><InstanceID val=\"0\">");
        for (Map.Entry<String, String> entry : variables.entrySet()) {
            xml.append('<').append(entry.getKey()).append(" val=\"").append(DIDLParser.escape(entry.getValue())).append("\"/>");
        }
        xml.append("</InstanceID></Event>");
        Map<String, String> event = new LinkedHashMap<String, String>();
        event.put("LastChange", xml.toString());
        return event;
    }

    /*
     * DURATIONS AND TIMES
     */

    /**
     * Fetches the start of the media and reads its duration; -1 when the format doesn't tell.
     * Throws when the media can't be fetched.
     */
    private static long durationOfMedia(String mediaUri) throws IOException {
        URLConnection connection = new URL(mediaUri).openConnection();
        connection.setConnectTimeout(1000);
        connection.setReadTimeout(1500);
        if (connection instanceof HttpURLConnection) {
            int status = ((HttpURLConnection) connection).getResponseCode();
            if (status >= 300) {
                ((HttpURLConnection) connection).disconnect();
                throw new IOException("HTTP " + status + " for " + mediaUri);
            }
        }
        InputStream in = connection.getInputStream();
        try {
            return MediaProbe.probe(in).durationMillis;
        } finally {
            in.close();
        }
    }

    /**
     * The duration of the first res of the DIDL-Lite metadata; -1 when it gives none.
     */
    private static long durationOfMetadata(String didl) {
        if (didl == null || didl.length() == 0) {
            return -1;
        }
        try {
            DIDLContent content = new DIDLParser().parse(didl);
            DIDLObject object = !content.getItems().isEmpty() ? content.getItems().get(0) : null;
            Res res = object != null ? object.getFirstResource() : null;
            return res != null && res.getDuration() != null ? parseTime(res.getDuration()) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * H:MM:SS
     */
    static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * H+:MM:SS[.F+], the fraction in decimal parts of a second; -1 for other text.
     */
    static long parseTime(String time) {
        Matcher m = time == null ? null : TIME.matcher(time.trim());
        if (m == null || !m.matches()) {
            return -1;
        }
        long millis = (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))) * 1000;
        if (m.group(4) != null) {
            millis += Math.round(Double.parseDouble("0" + m.group(4)) * 1000);
        }
        return millis;
    }
}
