/*
 * Drives one remote DLNA media renderer through cling's control point and reports playback to
 * track listeners. Each Renderer call builds an action from TransportActionFactory or
 * VolumeActionFactory, both given this object as failure listener. It runs the action through
 * execute, which blocks for up to two seconds and turns interrupts, errors, timeouts and failures
 * reported to onFailure into RendererException. RendererState holds position, duration, volume and
 * transport state; actions handed the state, the AvTransportSubscription events and the
 * ProgressThread all write to it. activate subscribes to events; standby ends them and the
 * progress thread.
 */
package com.pelrozo.dlna.ctrl.serv.play.dlna;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.presenter.TimeFormat;
import com.pelrozo.dlna.ctrl.serv.br.IconSource;
import com.pelrozo.dlna.ctrl.serv.manager.UpnpServiceIds;
import com.pelrozo.dlna.ctrl.serv.manager.WifiBroadcastReceiver;
import com.pelrozo.dlna.ctrl.serv.play.CompositeTrackListener;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackException;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;
import com.pelrozo.dlna.ctrl.serv.play.TrackListener;
import com.pelrozo.dlna.ctrl.serv.play.dlna.control.VolumeActionFactory;
import com.pelrozo.dlna.ctrl.serv.play.dlna.transport.GetMediaInfoAction;
import com.pelrozo.dlna.ctrl.serv.play.dlna.transport.TransportActionFactory;

import java.net.URI;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.support.model.TransportState;

import unnamed.Binder2;
import unnamed.CheckpointTimer;
import unnamed.Checks;
import unnamed.MessageBoard;

public class DlnaRenderer implements IconSource, Renderer, ActionFailureListener {
    private String className = getClass().getName();
    private Logger logger = Logger.getLogger(className);

    /**
     * Set only after SetTransportURI returned without an exception. Cleared by connect,
     * disconnect and stop. isOpen reports this flag, not the renderer's transport state.
     */
    private boolean opened = false;
    /**
     * Set by connect, cleared by disconnect, and reported by isConnected.
     */
    private boolean connected = false;
    /**
     * While true, startProgressTask neither starts a thread nor requests a refresh; it does not
     * stop a thread that already runs.
     */
    private boolean progressPaused = false;
    /**
     * Held only for getAlias and setAlias.
     */
    private String alias;

    /**
     * Passes each track event on to the registered TrackListeners; the same instance goes to
     * RendererState, so its STOPPED notice reaches these listeners too.
     */
    private CompositeTrackListener listeners;
    /**
     * Replaced by each activate and ended by standby; null before the first activate.
     */
    private AvTransportSubscription subscription;
    /**
     * Target of the transport actions and the event subscription; its device also supplies the
     * rendering control service, the icon and the name.
     */
    private RemoteService renderService;
    private RemoteService renderingControlService;
    /**
     * Its control point runs every action and the subscription.
     */
    private AndroidUpnpService upnpService;
    /**
     * Null when no thread runs. stopProgressTask nulls it right after interrupting, so a later
     * start creates a fresh thread while the old one exits on its own.
     */
    private ProgressThread progressThread;

    private VolumeActionFactory volumeControl;
    protected TransportActionFactory transport;
    protected RendererState state;
    /**
     * Set by seek, and by startProgressTask when a thread already runs. The progress thread then
     * queries the position on its next pass instead of waiting for the next query tick.
     */
    protected boolean refreshPending = false;

    /**
     * Unit of the 2000 passed to future.get in execute, making the timeout two seconds.
     */
    private static TimeUnit timeUnit = TimeUnit.MILLISECONDS;

    /**
     * Keeps only the message; the callback, invocation and response are accepted but not stored.
     */
    public final class ActionFailure {
        public String message;

        public ActionFailure(ActionCallback callback, ActionInvocation invocation, UpnpResponse operation, String message) {
            super();
            this.message = message;
        }
    }

    /**
     * Cleared at the start of each execute and set by onFailure on the thread that runs the
     * callback; execute throws when it is set once the action completes.
     */
    private ActionFailure lastFailure = null;

    /*
     * THREADS
     */

    /**
     * A thread that requests the track position from the renderer every
     * updateEvery ticks and advances the position locally by sleepMillis
     * in between.
     */
    public final class ProgressThread extends Thread {
        private String className = this.getClass().getName();
        private Logger logger = Logger.getLogger(className);
        /**
         * Counts passes. Tick 0 queries, so a new thread asks the renderer for the position before
         * its first sleep.
         */
        private int tick = 0;

        private DlnaRenderer renderer = DlnaRenderer.this;

        protected ProgressThread() {
            super();
            logger.log(Level.FINE, "Object constructed : ", this);
        }

        @Override
        public final void run() {
            for (;;) {
                long position = -1;
                position = renderer.state.position;
                // Queries on every updateEvery-th tick, or at once after seek or a repeated start
                // set refreshPending. With sleepMillis 100 and updateEvery 50, ticks 1 to 49 sleep
                // and tick 50 queries. The renderer is asked about every 4.9 seconds plus the
                // query time, and the position is advanced locally in between.
                if (tick % updateEvery == 0 || renderer.refreshPending) {
                    try {
                        renderer.execute(renderer.transport.newGetPositionInfo(renderer.state));
                    } catch (RendererException e) {
                        // execute wraps an interrupt in RendererException and sets the flag again,
                        // so an interrupt from stopProgressTask during a query ends the loop here.
                        if (e.getCause() instanceof InterruptedException)
                            break;
                        // Other query failures skip clearing refreshPending, so a requested
                        // refresh is retried on the next pass.
                        tick++;
                        continue;
                    } catch (Exception e) {
                    }
                    // Reached after a query that threw no RendererException; any other exception
                    // from execute is ignored and also clears the request.
                    renderer.refreshPending = false;
                } else {
                    try {
                        Thread.sleep(sleepMillis);
                        // Local estimate between queries: a position of 12000 becomes 12100 after
                        // one 100 ms sleep, until the next query updates the state.
                        position += sleepMillis;
                        renderer.state.position = position;
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep, as sent by stopProgressTask, ends the
                        // thread.
                        break;
                    }
                }
                tick++;
            }
        }
    }

    /*
     * OBJECT CONSTRUCTION AND INITIALIZATION
     */

    public DlnaRenderer(AndroidUpnpService upnpService, RemoteService renderService) {
        super();

        Checks.checkNotNull("upnpService", upnpService);
        Checks.checkNotNull("renderService", renderService);

        // Created once here and kept across later connect calls, so listeners and cached state
        // survive a rebind.
        this.listeners = new CompositeTrackListener();
        this.state = new RendererState(this, listeners);

        connect(upnpService, renderService);
        logger.log(Level.FINE, "Object constructed : ", getName());
    }

    /**
     * Rebinds to a service and builds fresh action factories for it, looking up the rendering
     * control service on the same device for volume. State, listeners, subscription and progress
     * thread are left as they are. The constructor runs it too.
     */
    public final void connect(AndroidUpnpService upnpService, RemoteService renderService) {
        logger.entering(className, "connect(upnpService, renderService)");

        this.upnpService = upnpService;
        this.renderService = renderService;

        this.transport = new TransportActionFactory(renderService, this);
        this.renderingControlService = renderService.getDevice().findService(UpnpServiceIds.RENDERING_CONTROL);
        this.volumeControl = new VolumeActionFactory(this.renderingControlService, this);

        // A new binding has no track open until open succeeds.
        this.opened = false;
        this.connected = true;

        logger.exiting(className, "connect(upnpService, renderService)");
    }

    /**
     * Clears only the two flags; subscription, progress thread and service references stay in
     * place.
     */
    public final void disconnect() {
        logger.entering(className, "disconnect()");

        this.opened = false;
        this.connected = false;

        logger.exiting(className, "disconnect()");
    }

    public final boolean isConnected() {
        return this.connected;
    }

    /**
     * Static, so shared by all instances; each progress thread reads them on every pass, so a
     * change affects running threads too.
     */
    protected static long sleepMillis = 100;
    protected static int updateEvery = 50;

    /*
     * ICONSOURCE INTERFACE IMPLEMENTATION
     */

    @Override
    public URI getIconURI() {
        URI iconUri = null;
        try {
            // Uses the device's first icon; a device without icons, or any other failure, logs a
            // warning and returns null.
            iconUri = this.renderService.getDevice().getIcons()[0].getUri();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to getIconUri of " + getName(), e);
        }
        return iconUri;
    }

    @Override
    public Object getServiceId() {
        return this.renderService.getReference();
    }

    /*
     * ACTIONFAILURELISTENER INTERFACE IMPLEMENTATION
     */

    /**
     * Records the failure of an action and reports it.
     */
    @Override
    public final void onFailure(ActionCallback callback, ActionInvocation invocation, UpnpResponse operation,
            String defaultMessage) {
        // The stored failure is what execute checks after the action's future completes, which
        // turns a reported failure into a RendererException carrying this message.
        lastFailure = new ActionFailure(callback, invocation, operation, defaultMessage);
        logger.logp(Level.WARNING, this.className, "failure(...)", callback.getClass().getSimpleName() + " failed: "
                + defaultMessage);
        MessageBoard board = DlnaServices.getInstance().getNotifier();
        // Named actions go to log and other callbacks to logDev, each with the text "<name>
        // failed: <message>".
        if (callback instanceof ActionNameProvider) {
            String actionName = ((ActionNameProvider) callback).getActionName();
            board.log(Level.WARNING, actionName + " failed: " + defaultMessage);
        } else {
            String simpleName = callback.getClass().getSimpleName();
            board.logDev(Level.WARNING, simpleName + " failed: " + defaultMessage);
        }
    }

    /*
     * RENDERER INTERFACE IMPLEMENTATION
     */

    @Override
    public String getAlias() {
        return this.alias;
    }

    @Override
    public void setAlias(String name) {
        this.alias = name;
    }

    @Override
    public final synchronized boolean open(String uri) throws PlaybackException {
        Checks.checkNotNull("uri", uri);

        logger.entering(this.className, "open(uri)", uri);
        CheckpointTimer.NO_OP.checkpoint("1 DlnaRender.open(String uri)");

        // The state is reset before sending, so position, duration and volume of the previous
        // track are not reused. If execute throws, listeners get onError, the exception is passed
        // on, and opened stays false.
        this.opened = false;
        this.state.reset();
        boolean hasExecuted = false;
        try {
            hasExecuted = execute(this.transport.newSetTransportUri(uri));
        } catch (RendererException e) {
            this.listeners.onError(this, e);
            throw e;
        }
        // Reached only when execute did not throw; listeners then hear onTrackOpened with the same
        // URI.
        this.opened = true;

        CheckpointTimer.NO_OP.checkpoint("9 DlnaRender.open(String uri)");
        this.listeners.onTrackOpened(this, uri);
        logger.log(Level.INFO, "Opened ", uri);

        logger.exiting(this.className, "open(uri)");
        return hasExecuted;
    }

    @Override
    public final boolean isOpen() {
        return this.opened;
    }

    @Override
    public final synchronized void play() throws PlaybackException {
        logger.entering(this.className, "play()");
        CheckpointTimer.NO_OP.checkpoint("1 DlnaRender.play()");

        // Play is sent first, and the progress thread starts only if it did not throw. The later
        // PLAYING event calls startProgressTask again, which then only requests a refresh.
        execute(this.transport.newPlay());
        startProgressTask();

        CheckpointTimer.NO_OP.checkpoint("9 DlnaRender.play()");
        logger.log(Level.INFO, "played.");
        this.listeners.onTrackStarted(this);
        logger.exiting(this.className, "play()");
    }

    @Override
    public final synchronized void pause() throws PlaybackException {
        logger.entering(this.className, "pause()");
        CheckpointTimer.NO_OP.checkpoint("1 DlnaRenderpause()");

        // The thread stops only after Pause succeeded; if it throws, the thread keeps running and
        // no listener is told.
        execute(this.transport.newPause());
        stopProgressTask();

        CheckpointTimer.NO_OP.checkpoint("1 DlnaRenderpause()");
        logger.log(Level.INFO, "pauseed.");
        this.listeners.onTrackPaused(this);
        logger.exiting(this.className, "pause()");
    }

    @Override
    public final synchronized long seek(long ms) throws PlaybackException {
        logger.entering(this.className, "seek(position)", ms);

        execute(this.transport.newSeek(ms));
        // The cached position is not changed here; the progress thread's next pass queries it. The
        // returned value is the requested ms, not what the renderer reports.
        this.refreshPending = true;

        logger.log(Level.INFO, "seeked.");
        logger.exiting(this.className, "seek(position)");
        return ms;
    }

    @Override
    public final synchronized void stop() throws PlaybackException {
        logger.entering(this.className, "stop()");
        // Cleared before Stop is sent, so isOpen is false even when Stop fails; stopping the
        // thread and onTrackStopped follow only a successful Stop.
        this.opened = false;

        execute(this.transport.newStop());
        stopProgressTask();

        logger.log(Level.INFO, "stopped.");
        this.listeners.onTrackStopped(this);
    }

    // Returns the current playback position.
    @Override
    public final synchronized long getPosition() throws PlaybackException {
        // -1 means unknown after a reset, and only then is the renderer asked. Otherwise the value
        // kept by the progress thread and earlier queries is returned. The query is handed the
        // state, and the result is read from it afterwards.
        if (this.state.position == -1) {
            execute(this.transport.newGetPositionInfo(this.state));
        }
        long position = this.state.position;
        logger.logp(Level.FINEST, this.className, "getCurrentPosition()", Long.toString(position));
        return position;
    }

    // Returns the track duration, querying the media info if it is not known yet.
    @Override
    public final synchronized long getDuration() throws PlaybackException {
        logger.entering(this.className, "getDuration()");

        long duration = this.state.getDuration();
        // -1 after a reset and 0 from an empty or unparsable event both lead to a GetMediaInfo
        // query.
        if (duration == -1 || duration == 0) {
            GetMediaInfoAction action = this.transport.newGetMediaInfo();
            execute(action);
            String dur = null;
            if (action.getMediaInfo() != null) {
                dur = action.getMediaInfo().getMediaDuration();
            }
            // When media info or its duration is missing, the old -1 or 0 is stored back and
            // returned, so the next call queries again.
            if (dur != null) {
                duration = TimeFormat.hmsToMillis(dur);
            }
            this.state.setDuration(duration);
        }

        logger.exiting(this.className, "getDuration()", duration);

        return duration;
    }

    // Returns whether the renderer reports the PLAYING state.
    @Override
    public final synchronized boolean isPlaying() {
        logger.entering(this.className, "isPlaying()");
        logger.log(Level.INFO, "state", this.state.getTransportState());

        // Answers from the transport state cached from subscription events; no action is sent.
        // Before the first event the state is null, which gives false.
        boolean isPlaying = TransportState.PLAYING.equals(this.state.getTransportState());

        logger.log(Level.INFO, "isPlaying", isPlaying);
        logger.exiting(this.className, "isPlaying()", isPlaying);
        return isPlaying;
    }

    @Override
    public final synchronized int getMaxVolume() throws PlaybackException {
        // Fixed scale; the renderer is not asked.
        return 100;
    }

    // Queries the current volume from the renderer.
    @Override
    public final synchronized int getVolume() throws PlaybackException {
        logger.entering(this.className, "getVolume()");
        // The action is handed the state, and the volume is read back from it afterwards.
        execute(this.volumeControl.newGetVolume(this.state));
        logger.exiting(this.className, "getVolume()");
        return this.state.getVolume();
    }

    @Override
    public final synchronized void setVolume(int value) throws PlaybackException {
        logger.entering(this.className, "setVolume(volume)", value);
        execute(this.volumeControl.newSetVolume(value));
        logger.exiting(this.className, "setVolume(volume)");
    }

    @Override
    public final synchronized void removeTrackListener(TrackListener tl) {
        logger.entering(this.className, "removeRendererListener(rendererListener)", tl);
        this.listeners.removeListener(tl);
        logger.exiting(this.className, "removeRendererListener(rendererListener)");
    }

    @Override
    public final synchronized void addTrackListener(TrackListener tl) {
        logger.entering(this.className, "addRendererListener(rendererListener)", tl);
        this.listeners.addListener(tl);
        logger.exiting(this.className, "addRendererListener(rendererListener)");
    }

    /**
     * Synchronized, so calls from the API and from the progress thread run one at a time. If the
     * wait is interrupted, fails or times out, a RendererException is thrown.
     */
    public final synchronized boolean execute(ActionCallback callback) throws RendererException {
        RendererException actionError = null;

        logger.entering(this.className, "execute(action)", callback);

        // Cleared first so a failure left over from an earlier action does not fail this one; a
        // timed-out action that reports failure later is discarded the same way.
        this.lastFailure = null;

        boolean hasExecuted = false;

        // Checked before anything is sent; without WiFi the action never reaches the control
        // point.
        if (!WifiBroadcastReceiver.isConnected()) {
            logger.exiting(this.className, "execute(callback)");
            throw newActionError(callback, null, "WIFI not connected.");
        }

        Future<?> future = this.upnpService.getControlPoint().execute(callback);
        try {
            // Waits up to two seconds. A query from the progress thread holds this renderer's lock
            // for that long, delaying the synchronized API methods.
            future.get(2000L, timeUnit);
            hasExecuted = true;
        } catch (InterruptedException e) {
            actionError = newActionError(callback, e, null);
            // Keep the interrupt so that the progress thread can stop.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Thrown when running the callback itself threw; that wrapper becomes the cause.
            actionError = newActionError(callback, e, null);        
        } catch (TimeoutException e) {
            // The future is not cancelled, so the action may still finish after this call has
            // thrown.
            actionError = newActionError(callback, e, null);        
        }

        if (actionError != null) {
            logger.exiting(this.className, "execute(callback)");
            throw actionError;
        }

        // The future completed, but the callback reported failure through onFailure; the exception
        // carries that message.
        if (actionError == null && this.lastFailure != null) {
            logger.exiting(this.className, "execute(callback)");
            throw newActionError(callback, null, lastFailure.message);
        }

        logger.exiting(this.className, "execute(callback)");
        return hasExecuted;
    }

    /**
     * Both kinds use status 200. For an action named Seek with message m, the text is "Action Seek
     * failed on DLNA renderer. m".
     */
    private static RendererException newActionError(ActionCallback callback, Exception cause, String message) {

        RendererException actionError = null;

        if (callback instanceof ActionNameProvider) {
            String txt = String.format("Action %s failed on DLNA renderer.", ((ActionNameProvider) callback).getActionName());
            if (message != null) {
                txt += " " + message;
            }
            actionError = new RendererException(200, txt, cause);

        } else if (callback instanceof QueryNameProvider) {
            String txt = String.format("Failed to query  %s from DLNA renderer", ((QueryNameProvider) callback).getQueryName());
            if (message != null) {
                txt += " " + message;
            }
            actionError = new RendererException(200, txt, cause);
        }

        return actionError;
    }

    // Subscribes to the renderer's AVTransport events.
    @Override
    public final synchronized void activate() throws PlaybackException {
        logger.entering(this.className, "activate()");

        // Clears cached values before subscribing, so the first events after subscribing fill them
        // instead of values from an earlier session.
        this.state.reset();
        // Each call creates a new subscription and replaces the reference; standby ends only the
        // one held here.
        this.subscription = new AvTransportSubscription(this, state, this.renderService);
        // Only submits the subscription; whether it worked arrives later through the callback's
        // established or failed.
        this.upnpService.getControlPoint().execute(this.subscription);

        logger.exiting(this.className, "activate()");
    }

    // Ends the event subscription and stops the progress thread.
    @Override
    public final synchronized void standby() throws PlaybackException {
        logger.entering(this.className, "standby()");

        // Null only if activate never ran.
        if (this.subscription != null) {
            this.subscription.end();
        }
        stopProgressTask();

        logger.exiting(this.className, "standby()");
    }

    protected final synchronized void startProgressTask() {
        logger.entering(this.className, "startProgressTask()");

        // With a thread already running, a second start, as from play followed by the PLAYING
        // event, only asks for an immediate position query.
        if (this.progressPaused == false) {
            if (this.progressThread == null) {
                this.progressThread = new ProgressThread();
                this.progressThread.start();
            } else {
                this.refreshPending = true;
            }
        }

        logger.exiting(this.className, "startProgressTask()");
    }

    /**
     * Called from synchronized methods and from the subscription's event thread. interrupt does
     * not wait; the old thread stops at its next sleep or query.
     */
    protected final void stopProgressTask() {
        logger.entering(this.className, "stopProgressTask()");

        if (this.progressThread != null) {
            this.progressThread.interrupt();
            this.progressThread = null;
        }

        logger.exiting(this.className, "stopProgressTask()");
    }

    /**
     * Affects only later startProgressTask calls; a thread already running keeps going.
     */
    public final void setProgressPaused(boolean progressPaused) {
        this.progressPaused = progressPaused;
    }

    public final TransportActionFactory getTransport() {
        return transport;
    }

    /*
     * NAME AND RENDERER SPECIFIC GETTERS
     */

    @Override
    public synchronized String getName() {
        return Binder2.deviceName(this.renderService.getDevice());
    }

    @Override
    public String toString() {
        // getName is synchronized, so building this text waits while another thread holds the
        // renderer lock, for example during an action.
        return this.getClass().getSimpleName() + "_" + this.getName();
    }
}
