/*
 * Plays a queue of media files on one renderer at a time, keeping the current item, play state,
 * repeat mode and a CPU wake lock in step. Queue actions such as play, enqueue, skipTo, playAt,
 * next and previous choose the current item and then start a LoopPlayThread. That thread opens the
 * item, saves its index to preferences, plays it and waits on trackLock until the renderer reports
 * completion, then advances by repeat mode. Renderer events come back through the TrackListener
 * methods, which update the play state and pass them to registered track listeners. Public methods
 * synchronize on the player, so the loop thread's calls to open and playNowPlaying wait for any
 * running action.
 */
package com.pelrozo.dlna.ctrl.serv.play.impl;

import android.content.Context;
import android.os.PowerManager;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.play.CompositeQueueListener;
import com.pelrozo.dlna.ctrl.serv.play.CompositeTrackListener;
import com.pelrozo.dlna.ctrl.serv.play.MediaUrlResolver;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackException;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackFailure;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;
import com.pelrozo.dlna.ctrl.serv.play.QueueListener;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;
import com.pelrozo.dlna.ctrl.serv.play.TrackListener;
import com.pelrozo.dlna.ctrl.pref.PreferenceStore;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.Binder2;
import unnamed.Checks;
import unnamed.CheckpointTimer;
import unnamed.MessageBoard;

/**
 * Implements TrackListener so it can register itself on whichever renderer is current and learn of
 * pauses, stops and completions.
 */
public final class QueuePlayer implements PlaybackQueue, TrackListener {
    private String className = getClass().getName();
    private Logger logger = Logger.getLogger(this.className);
    /**
     * Preference key for the index of the current item; saveNowPlayingIndex writes it on every
     * loop iteration and restoreState reads it at construction.
     */
    private String nowPlayingKey = "play_nowPlayingIndex";
    protected Renderer renderer = null;
    protected PlayQueue queue = null;
    private MediaUrlResolver uriBuilder = null;
    /**
     * Read by next, previous and the loop thread after each finished track; the default
     * REPEAT_NONE ends playback at the end of the queue.
     */
    protected RepeatMode repeatMode = RepeatMode.REPEAT_NONE;
    /**
     * The item being opened or played; null until restoreState, an enqueue or a play call selects
     * one, and set back to null when previous or next run past the queue's end.
     */
    protected QueueItem nowPlaying = null;
    /**
     * Time in milliseconds of the last player action. For example, an action at 10000 followed by
     * a completion at 12500 gives 2500, under 3000, so onTrackCompleted ignores that completion.
     */
    private long lastActionTime = 0L;
    /**
     * Monitor the loop thread waits on and onTrackCompleted notifies; it is separate from the
     * player's own lock, so the player lock is free while the thread waits.
     */
    protected Object trackLock = new Object();
    /**
     * The thread driving playback, or null. startLoopingPlay replaces it, stop and stopLoopingPlay
     * interrupt and clear it, and the thread compares itself with this field before releasing the
     * wake lock.
     */
    private LoopPlayThread loopThread = null;
    /**
     * Partial wake lock that keeps the CPU running during playback. It is acquired only when not
     * already held, so one release frees it.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * IDLE, STOPPED, PAUSED or PLAYING; set by the player's own actions and by renderer pause and
     * stop events.
     */
    protected PlayState playState;
    /**
     * Receives every renderer event this player gets as a TrackListener; filled through
     * addTrackListener.
     */
    private CompositeTrackListener listenerHub;
    protected CompositeQueueListener queueListeners;

    public QueuePlayer(Context context) {
        PowerManager pm = (PowerManager) context
            .getSystemService(Context.POWER_SERVICE);
        this.wakeLock =
            pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass()
                .getName());

        this.listenerHub = new CompositeTrackListener();
        this.queueListeners = new CompositeQueueListener();
        // Queue events are routed to queueListeners, the same hub that addListener and
        // removeListener use.
        this.queue = new PlayQueue(this.queueListeners);
        this.uriBuilder = new MediaUrlResolver();

        // Must run after the queue exists, because it loads the queue and picks the current item
        // from it.
        restoreState();

        this.logger.logp(Level.FINE, this.className, "()",
            "Object constructed.");
        this.logger.logp(Level.INFO, this.className, "()",
            "nowPlaying = {0}", this.nowPlaying);
    }

    /**
     * Loads the saved queue and selects the saved item. A stored index below zero is raised to 0,
     * and one at or past the size leaves nowPlaying null. With three items, a stored -1 selects
     * item 0 and a stored 5 selects nothing. The state ends IDLE either way.
     */
    private synchronized void restoreState() {
        this.logger.entering(this.className, "init()");
        this.queue.load();

        if (!isQueueEmpty()) {
            int index =
                DlnaServices.getInstance().getPreferences()
                    .getInt(this.nowPlayingKey);
            if (index < 0) {
                index = 0;
            }

            if (index < this.queue.getQueue().size()) {
                this.nowPlaying = this.queue.getQueue().get(index);
            }
        }
        this.playState = PlayState.IDLE;

        this.logger.exiting(this.className, "init()");
    }

    /**
     * Stores the position of the current item found by indexOf in the live queue list. A null or
     * missing item stores -1, which restoreState later turns into 0.
     */
    protected final void saveNowPlayingIndex() {
        PreferenceStore prefs = DlnaServices.getInstance().getPreferences();
        int index = getItems().indexOf(this.nowPlaying);
        prefs.putInt(this.nowPlayingKey, index);
    }

    /**
     * Three cases. With no renderer yet, the new one is attached and activated. While an item is
     * playing, playback moves to the new renderer at the position read from the old one. Otherwise
     * the old renderer is stopped and replaced. Any PlaybackFailure restores the previous renderer
     * before it is rethrown.
     */
    @Override
    public final synchronized void setRenderer(Renderer renderer)
        throws PlaybackFailure {
        Checks.checkNotNull("renderer", renderer);
        this.logger.entering(this.className, "setRenderer(renderer)", renderer);
        CheckpointTimer.NO_OP.checkpoint("1 Player.setRenderer(renderer)");
        // Kept so the outer catch can put the field back if any branch throws PlaybackFailure.
        Renderer oldRenderer = this.renderer;
        try {
            // First renderer: attach this player as listener, then activate. An activation error
            // becomes PlaybackFailure 210, and the outer catch sets the field back to null.
            if (this.renderer == null) {
                this.renderer = renderer;
                this.renderer.addTrackListener(this);
                try {
                    this.renderer.activate();
                } catch (PlaybackException epb) {
                    this.logger.log(Level.WARNING, epb.getMessage(), epb);
                    throw new PlaybackFailure(210,
                            "Failed to activate renderer", epb, this.renderer,
                            null);
                }
                this.playState = PlayState.IDLE;
                this.logger.log(Level.INFO, "renderer set to ", renderer);
            } else if (this.renderer != renderer) {
                // A transfer happens only while an item is actually PLAYING; a paused or stopped
                // player takes the plain switch branch below.
                if (this.nowPlaying != null
                    && PlayState.PLAYING.equals(this.playState)) {
                    // Marks a player action, so a completion caused by stopping the old renderer
                    // within 3 seconds does not advance the queue.
                    this.lastActionTime = System.currentTimeMillis();
                    this.logger.log(Level.INFO, "Transferring playbacto to ",
                        renderer);

                    Binder2.bind(null, renderer);

                    Binder2.rebind(this.renderer, renderer);

                    // Stays 0 if getPosition throws, so the new renderer then starts from the
                    // beginning. That throw also skips the listener removal, stop and standby of
                    // the old renderer.
                    long currentPosition = 0L;
                    try {
                        currentPosition =
                            this.renderer.getPosition();
                        // The listener is removed before stopping, so the stop of the old renderer
                        // does not reach this player. The old renderer is put on standby because
                        // it is being released; the new one is activated below.
                        this.renderer.removeTrackListener(this);
                        this.renderer.stop();
                        this.renderer.standby();

                    } catch (PlaybackException epb) {
                        this.logger.log(Level.WARNING, epb.getMessage(), epb);
                        MessageBoard
                            .getInstance()
                            .log(
                                Level.WARNING,
                                "Error when stopping "
                                    + this.renderer.getName());
                    }

                    // The URL is built before the switch, from the item that was playing on the
                    // old renderer.
                    String uri = this.uriBuilder.getMediaUrl(this.nowPlaying.getMediaFile());

                    try {
                        // The field changes before activation, so a failure below is thrown with
                        // the new renderer attached and then undone by the outer catch.
                        this.renderer = renderer;
                        // A track the new renderer already has open is stopped before it is
                        // activated and given this item.
                        if (this.renderer.isOpen()) {
                            this.renderer.stop();
                        }
                        this.renderer.activate();

                        try {
                            // Open and play errors here are only logged, not thrown. The state
                            // then stays at the last step reached: IDLE if open failed, STOPPED if
                            // play failed.
                            this.playState = PlayState.IDLE;
                            this.renderer.open(uri);
                            this.playState = PlayState.STOPPED;
                            // A failed seek is ignored, so playback still starts, from the
                            // renderer's default position.
                            try {
                                this.renderer.seek(currentPosition);
                            } catch (PlaybackException epb) {
                            }
                            this.renderer.play();
                            this.playState = PlayState.PLAYING;
                        } catch (PlaybackException ex) {
                            MessageBoard
                                .getInstance()
                                .log(
                                    Level.WARNING,
                                    "Error when switching to "
                                        + this.renderer.getName()
                                        + " : "
                                        + ex.getMessage());
                        }
                        // Runs after the success path and after the inner catch alike, so the
                        // listener is attached and the item's failed flag cleared in both cases.
                        this.renderer.addTrackListener(this);
                        this.nowPlaying.setFailed(false);
                        this.logger.log(Level.INFO,
                            "Playback transferred to ", renderer);

                    } catch (PlaybackException ex) {
                        this.logger.log(Level.WARNING, ex.getMessage(), ex);
                        MessageBoard.getInstance().log(
                            Level.WARNING,
                            "Error when switching player : " + ex.getMessage());
                        // Reached only when stopping an open track on the new renderer or
                        // activating it throws; the item is marked failed before the error is
                        // rethrown.
                        this.nowPlaying.setFailed(true);
                        throw new PlaybackFailure(210,
                                "Failed to activate renderer", ex,
                                this.renderer, null);
                    }

                } else {
                    // Not playing: the old renderer is released and the new one only activated; no
                    // track is opened on it.
                    this.logger.log(Level.INFO, "Switching to ", renderer);

                    Binder2.bind(null, renderer);

                    Binder2.rebind(this.renderer, renderer);

                    // The listener comes off only after stop and standby, and the state is set to
                    // IDLE afterwards whatever events arrived meanwhile. A stop error skips
                    // standby and the listener removal but not the switch.
                    try {
                        if (this.renderer.isOpen()) {
                            this.renderer.stop();
                        }
                        this.renderer.standby();
                        this.renderer.removeTrackListener(this);
                    } catch (PlaybackException epb) {
                        this.logger.log(Level.WARNING, epb.getMessage(), epb);
                        MessageBoard.getInstance().log(
                            Level.WARNING,
                            "Failed to stope " + this.renderer.getName());
                    }
                    this.playState = PlayState.IDLE;
                    this.renderer = renderer;
                    this.renderer.addTrackListener(this);

                    try {
                        this.renderer.activate();
                    } catch (PlaybackException ex) {
                        MessageBoard.getInstance().log(
                            Level.WARNING,
                            "Error when switching to "
                                + this.renderer.getName() + " : "
                                + ex.getMessage());
                        this.logger.log(Level.WARNING, ex.getMessage(), ex);
                        this.nowPlaying.setFailed(true);
                        throw new PlaybackFailure(210,
                                "Failed to activate renderer "
                                    + this.renderer.getName(), ex, this.renderer,
                                null);
                    }
                    this.logger.log(Level.INFO, "renderer switched to ",
                        renderer);

                }
            }
        } catch (PlaybackFailure e) {
            CheckpointTimer.NO_OP
                .checkpoint("9 Player.setRenderer(renderer)");
            this.logger.log(Level.WARNING, e.getMessage(), e);
            this.logger.exiting(this.className, "setRenderer(renderer)",
                renderer);
            // Only the field is restored; calls already made on either renderer stay in effect.
            this.renderer = oldRenderer;
            throw e;
        }
        this.logger.exiting(this.className, "setRenderer(renderer)", renderer);

    }

    @Override
    public final synchronized Renderer getRenderer() {
        return this.renderer;
    }

    @Override
    public final synchronized int clearQueue() {
        this.logger.entering(this.className, "clearQueue()");
        CheckpointTimer.NO_OP.checkpoint("1 Player.clearQueue()");

        // Counted before clearing, so the caller gets the number of items removed. The current
        // item is left as it is.
        int count = this.queue.getQueue().size();

        this.queue.clearQueue();

        this.logger.info(" Queue cleared.");
        CheckpointTimer.NO_OP.checkpoint("9 Player.clearQueue()");
        this.logger.exiting(this.className, "clearQueue()");
        return count;
    }

    @Override
    public final synchronized QueueItem getCurrentItem() {
        return this.nowPlaying;
    }

    @Override
    public final synchronized int play(MediaFile mediaFile) {
        Checks.checkNotNull("mediaFile", mediaFile);
        this.logger.entering(this.className, "play(mediaFile)", mediaFile);
        CheckpointTimer.NO_OP
            .checkpoint("1 Player.play(MediaFile mediaFile)");

        // Always 1; no branch in this method changes it.
        int result = 1;

        // The queue is emptied first, so the new file becomes its only item.
        this.queue.internalClearQueue();
        this.queue.enqueue(mediaFile);

        // Picks the item from the one-item queue; startLoopingPlay then replaces any running loop
        // thread.
        this.nowPlaying = this.queue.selectItem();
        startLoopingPlay();

        CheckpointTimer.NO_OP
            .checkpoint("9 Player.play(MediaFile mediaFile)");
        this.logger.exiting(this.className, "play(mediaFile)", Integer.valueOf(result));
        return result;
    }

    @Override
    public final synchronized QueueItem enqueue(MediaFile mediaFile) {
        Checks.checkNotNull("mediaFile", mediaFile);
        // Captured before the add, because afterwards the queue is never empty.
        boolean wasEmpty = this.queue.isEmpty();
        QueueItem queueItem = this.queue.enqueue(mediaFile);
        // && binds tighter than ||. A new item is selected when there is none yet, or when the
        // queue was empty and nothing is playing. A current item kept across clearQueue is
        // therefore replaced by the first new entry.
        if (this.nowPlaying == null || wasEmpty && !isPlaying()) {
            this.nowPlaying = this.queue.selectItem();
        }

        this.logger.log(Level.INFO, "Enqueued media file : ", mediaFile);
        return queueItem;
    }

    @Override
    public final synchronized List<QueueItem> enqueue(List<MediaFile> mediaFileList) {

        this.logger.entering(this.className, "enqueue(mediaFileList)",
            mediaFileList.size());

        List<QueueItem> result = null;

        // An empty list leaves the queue untouched and result null; the toast then reports 0
        // items.
        if (!mediaFileList.isEmpty()) {
            boolean wasEmpty = this.queue.isEmpty();
            result = this.queue.enqueue(mediaFileList);

            if (this.nowPlaying == null || wasEmpty && !isPlaying()) {
                this.nowPlaying = this.queue.selectItem();
            }
            this.logger.log(Level.INFO, "Enqueued media file list : ",
                result);
        }

        MessageBoard.getInstance().logToast(Level.INFO, String.format(" %d item(s) enqueued.", result == null ? 0 : result.size()), true);

        this.logger.exiting(this.className, "enqueue(mediaFileList)");
        return result;
    }

    @Override
    public final synchronized void enqueueAndPlay(MediaFile mediaFile) {
        this.logger.entering(this.className, "enqueueAndPlay(mediaFile)",
            mediaFile);
        // Size before the add. With 4 items it is 4, the index a file gets when enqueue appends at
        // the end; playAt checks it against the new size.
        int index = getItems().size();
        // A null result from enqueue skips playing.
        if (enqueue(mediaFile) != null) {
            playAt(index);
        }
        this.logger.exiting(this.className, "enqueueAndPlay(mediaFile)");
    }

    @Override
    public final synchronized void enqueueAndPlay(List<MediaFile> mediaFileList) {
        this.logger.entering(this.className, "enqueueAndPlay(mediaFileList)",
            mediaFileList);
        if (!mediaFileList.isEmpty()) {
            // Same as the single-file form: the size before the add marks where the first new file
            // lands when the queue appends at its end.
            int index = getItems().size();
            enqueue(mediaFileList);
            playAt(index);
        }
        this.logger.exiting(this.className, "enqueueAndPlay(mediaFileList)");
    }

    @Override
    public final synchronized QueueItem dequeue(QueueItem queueItem) {
        Checks.checkNotNull("queueItem", queueItem);
        this.logger.entering(this.className, "dequeue(queueItem)", queueItem);
        // The current item is not changed here, even when it is the one removed.
        QueueItem dequeued = this.queue.dequeue(queueItem);
        this.logger.log(Level.INFO, "Dequeued queue item : ", queueItem);
        this.logger.exiting(this.className, "dequeue(queueItem)", dequeued);
        return dequeued;
    }

    @Override
    public final synchronized void skipTo(QueueItem queueItem) {
        Checks.checkNotNull("queueItem", queueItem);
        this.logger.entering(this.className, "skipTo(queueItem)", queueItem);
        // moveTo yields the item's index; a negative value means nothing was moved, so nowPlaying
        // and playback stay as they were.
        int index = this.queue.moveTo(queueItem);
        if (index >= 0) {
            this.logger.log(Level.INFO, "Skipped to queue item : {0}",
                queueItem);
            this.nowPlaying = queueItem;

            startLoopingPlay();
        }

        this.logger.exiting(this.className, "skipTo(queueItem)",
            Integer.valueOf(index));
    }

    @Override
    public final synchronized void playAt(int index) {
        // The two checks require an index inside the queue, so an empty queue rejects every index.
        Checks.checkNonNegative("index", index, -1);
        Checks.checkLessThan("index", index, this.queue.getQueue().size());

        this.logger.entering(this.className, "skipTo(index)",
            Integer.valueOf(index));
        // The current item becomes whatever moveTo returns for that index, and a new loop thread
        // plays it.
        this.nowPlaying = this.queue.moveTo(index);
        this.logger.log(Level.INFO, "Skipped to queue item : {0}",
            this.nowPlaying);

        startLoopingPlay();

        this.logger.exiting(this.className, "skipTo(index)",
            Integer.valueOf(index));
    }

    @Override
    public final synchronized void setShuffleMode(ShuffleMode shuffleMode) {
        this.queue.setShuffleMode(shuffleMode);
    }

    @Override
    public final synchronized ShuffleMode getShuffleMode() {
        return this.queue.getShuffleMode();
    }

    @Override
    public final synchronized void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    @Override
    public final synchronized RepeatMode getRepeatMode() {
        return this.repeatMode;
    }

    /**
     * Moves to previous media file.
     */
    @Override
    public final synchronized void previous() {
        this.logger.entering(this.className, "previous()");
        // Asks the queue for the item before the current one; null means there is none and falls
        // to the cases below.
        this.nowPlaying = this.queue.previous(this.nowPlaying);
        if (this.nowPlaying != null) {
            this.logger.log(Level.INFO, "previous : {0}", this.nowPlaying);
            startLoopingPlay();
        } else if (!isQueueEmpty() && this.repeatMode.equals(RepeatMode.REPEAT_ALL)) {
            this.queue.forgetPlayHistory();
            int index = this.queue.getQueue().size() - 1;

            this.nowPlaying = this.queue.moveTo(index);
            this.logger.log(Level.INFO, "previous : {0}", this.nowPlaying);

            startLoopingPlay();
        } else if (isPlaying()) {
            stopLoopingPlay();
            releaseWakeLock();
        }

        this.logger.exiting(this.className, "previous()");
    }

    private boolean isQueueEmpty() {
        return this.queue.getQueue().isEmpty();
    }

    /**
     * Moves to next media file.
     */
    @Override
    public final synchronized void next() {
        this.logger.entering(this.className, "next()");
        // Asks the queue for the item after the current one; null means the end was reached.
        this.nowPlaying = this.queue.next(this.nowPlaying);
        if (this.nowPlaying != null) {
            this.logger.log(Level.INFO, "Next : {0}", this.nowPlaying);
            startLoopingPlay();

        } else if (!isQueueEmpty() && this.repeatMode.equals(RepeatMode.REPEAT_ALL)) {

            // REPEAT_ALL clears play history and lets the queue choose a fresh first item.
            this.queue.forgetPlayHistory();
            this.nowPlaying = this.queue.selectItem();
            this.logger.log(Level.INFO, "Next : {0}", this.nowPlaying);

            startLoopingPlay();
        } else if (isPlaying()) {
            stopLoopingPlay();
            releaseWakeLock();
        }

        this.logger.exiting(this.className, "next()");
    }

    @Override
    public final synchronized void pause() {
        this.logger.entering(this.className, "pause()");
        try {
            // Marks a player action, so a completion event caused by the pause within 3 seconds is
            // ignored.
            this.lastActionTime = System.currentTimeMillis();

            this.renderer.pause();
            this.logger.log(Level.INFO, "Renderer paused.");
            this.playState = PlayState.PAUSED;
        } catch (PlaybackException ex) {
            this.logger.log(Level.WARNING, ex.getMessage(), ex);
            MessageBoard.getInstance().log(Level.WARNING,
                "Error when pausing ");

            throw new PlaybackFailure(ex, this.nowPlaying.getMediaFile());

        } finally {
            // Released whether the pause succeeds or throws. The loop thread keeps waiting on
            // trackLock and is not interrupted here.
            releaseWakeLock();
        }

        this.logger.exiting(this.className, "pause()");
    }

    @Override
    public final synchronized boolean seek(long time) {
        this.logger.entering(this.className, "seek(position)", Long.valueOf(time));
        // A renderer error gives false instead of an exception.
        boolean success = true;
        try {
            this.renderer.seek(time);
        } catch (PlaybackException ex) {
            success = false;
            this.logger.logp(Level.WARNING, this.className, "seek(position)",
                "seek failed .", ex);
        }
        this.logger.exiting(this.className, "seek(position)");
        return success;
    }

    /**
     * Used by the loop thread to load an item onto the renderer. It returns false only for a null
     * item, and throws PlaybackFailure when the renderer rejects the URL.
     */
    protected final synchronized boolean open(QueueItem item)
        throws PlaybackFailure {
        boolean success = true;

        this.logger.entering(this.className, "open(QueueItem nowPlaying)", item);

        // Marks a player action, so a completion caused by the stop below is ignored.
        this.lastActionTime = System.currentTimeMillis();

        // The renderer is stopped first only when it reports playing. Errors from that stop
        // are ignored.
        if (this.renderer.isPlaying()) {
            try {
                this.renderer.stop();
            } catch (Exception ex) {
            }
        }
        this.playState = PlayState.IDLE;

        // nowPlaying is replaced even by null; the null case only logs a warning and returns
        // false.
        this.nowPlaying = item;
        if (this.nowPlaying != null) {

            String uri =
                this.uriBuilder.getMediaUrl(this.nowPlaying.getMediaFile());

            try {

                // Queue listeners are told before the renderer opens the URL, so they hear of it
                // even when the open fails.
                this.queueListeners.onMediaOpened(item.getMediaFile());

                // If open returns false, the failed flag is not cleared. The state still ends as
                // STOPPED below.
                if (this.renderer.open(uri)) {
                    this.nowPlaying.setFailed(false);
                    this.playState = PlayState.STOPPED;
                    this.logger.log(Level.INFO, "Opened " + item);
                }
            } catch (PlaybackException e) {
                this.logger.log(Level.WARNING, e.getMessage(), e);
                this.nowPlaying.setFailed(true);

                // Rethrown so the loop thread reports the failure and ends.
                throw new PlaybackFailure(e, this.nowPlaying.getMediaFile());
            }

            this.logger.log(Level.INFO, "Media opened : ",
                this.nowPlaying.getMediaFile());

            this.playState = PlayState.STOPPED;
        } else {
            success = false;
            MessageBoard.getInstance().log(Level.WARNING,
                "Not media to play. Please select media first.");
        }
        this.logger.exiting(this.className, "open(QueueItem nowPlaying)",
            Boolean.valueOf(success));
        return success;
    }

    @Override
    public final synchronized void play() {

        this.logger.entering(this.className, "play()");

        try {
            // Taken before any renderer call, so the lock is held while the loop thread starts.
            if (!this.wakeLock.isHeld()) {
                this.wakeLock.acquire();
            }

            this.lastActionTime = System.currentTimeMillis();

            // If the renderer already has a track open, only play is sent and the loop thread is not
            // restarted.
            if (this.renderer.isOpen()) {
                this.renderer.play();
                this.playState = PlayState.PLAYING;
            } else {
                // Nothing is open: play the current item, or ask the queue for one. If the queue
                // gives none, the lock is freed again and only a notice is shown.
                if (this.nowPlaying != null) {
                    startLoopingPlay();
                } else {
                    this.nowPlaying = this.queue.selectItem();
                    if (this.nowPlaying != null) {
                        startLoopingPlay();
                    } else {
                        releaseWakeLock();
                        DlnaServices.getInstance().getNotifier()
                            .log(Level.INFO, "No media to play");
                    }
                }
            }

        } catch (PlaybackException ex) {
            // A renderer error marks the current item failed and is rethrown with its media file.
            this.nowPlaying.setFailed(true);
            throw new PlaybackFailure(ex, this.nowPlaying.getMediaFile());
        }

        this.logger.exiting(this.className, "play()");
    }

    @Override
    public final synchronized void stop() {
        this.logger.entering(this.className, "stop()");

        try {
            this.lastActionTime = System.currentTimeMillis();
            // Interrupting wakes the loop thread from its wait with InterruptedException. If it is
            // instead blocked entering a synchronized player method, the flag stays set and its
            // next wait throws at once, so it still exits.
            if (this.loopThread != null) {
                this.loopThread.interrupt();
                this.loopThread = null;
            }

            // The state becomes STOPPED only if the renderer stop succeeds; the wake lock is freed
            // in both cases.
            this.renderer.stop();
            this.playState = PlayState.STOPPED;
        } catch (PlaybackException ex) {
            this.logger.log(Level.WARNING, ex.getMessage(), ex);
            throw new PlaybackFailure(ex, this.nowPlaying.getMediaFile());
        } finally {
            releaseWakeLock();
        }

        this.logger.exiting(this.className, "stop()");
    }

    @Override
    public final synchronized boolean isPlaying() {
        return PlayState.PLAYING.equals(this.playState);
    }

    /**
     * Public entry to releaseWakeLock; unlike most methods here it does not lock the player.
     */
    public final void releaseWakeLockNow() {
        releaseWakeLock();
    }

    @Override
    public final synchronized void onTrackOpened(Renderer renderer, String uri) {
        this.listenerHub.onTrackOpened(renderer, uri);
    }

    @Override
    public final synchronized void onTrackStarted(Renderer renderer) {
        this.listenerHub.onTrackStarted(renderer);
    }

    @Override
    public final synchronized void onTrackPaused(Renderer renderer) {
        // Pauses reported by the renderer itself are mirrored into playState before listeners hear
        // of them.
        this.playState = PlayState.PAUSED;
        this.listenerHub.onTrackPaused(renderer);
    }

    @Override
    public final synchronized void onTrackStopped(Renderer renderer) {
        // Same for stops, which also covers stops this player issues while it is still registered.
        this.playState = PlayState.STOPPED;
        this.listenerHub.onTrackStopped(renderer);
    }

    @Override
    public final synchronized void onTrackCompleted(Renderer renderer) {
        this.logger.entering(this.className, "onTrackComplition()");
        // Completion events arriving shortly after a player action are ignored.
        long now = System.currentTimeMillis();
        if ((now - this.lastActionTime) < 3000L) {
            this.logger
                .logp(Level.FINE, this.className, "onTrackComplition()",
                    "Ignore onTrackComplition");
        } else {
            // Wakes a loop thread waiting in run, which then stops the renderer and moves to the
            // next item.
            synchronized (this.trackLock) {
                this.trackLock.notify();
            }

            // Listeners hear of completion only when it was not ignored.
            this.listenerHub.onTrackCompleted(renderer);
        }

        this.logger.exiting(this.className, "onTrackComplition()");
    }

    @Override
    public final synchronized void onError(Renderer renderer, Object cause) {
        this.listenerHub.onError(renderer, cause);
    }

    /**
     * Starts the opened track and marks the item played and not failed. On error the state becomes
     * STOPPED, the item is marked failed and PlaybackFailure is thrown; otherwise the result is
     * always true.
     */
    protected final synchronized boolean playNowPlaying() throws PlaybackFailure {
        this.logger.entering(this.className, "playNowPlaying()");

        this.lastActionTime = System.currentTimeMillis();
        try {
            this.renderer.play();
            this.nowPlaying.setPlayed(true);
            this.nowPlaying.setFailed(false);
            this.playState = PlayState.PLAYING;
            this.logger.log(Level.INFO, "playOpened() done. ");
        } catch (PlaybackException e) {
            this.logger.log(Level.WARNING, "renderer isn't playing.");
            this.playState = PlayState.STOPPED;
            this.nowPlaying.setFailed(true);
            throw new PlaybackFailure(e, this.nowPlaying.getMediaFile());
        }

        this.logger.exiting(this.className, "playNowPlaying()");

        return true;
    }

    private synchronized void startLoopingPlay() {
        this.logger.entering(this.className, "startLoopingPlay()");
        // Acquired only if not held, keeping a single hold on the lock.
        if (!this.wakeLock.isHeld()) {
            this.wakeLock.acquire();
        }
        // The old thread is interrupted and the renderer stopped before a new thread starts. The
        // caller holds the player lock, so the new thread's first synchronized call waits until
        // that caller returns.
        stopLoopingPlay();
        this.loopThread = new LoopPlayThread();
        this.loopThread.start();
        this.logger.exiting(this.className, "startLoopingPlay()");

    }

    private synchronized void stopLoopingPlay() {
        this.logger.entering(this.className, "stopLoopingPlay()");
        if (this.loopThread != null) {
            this.loopThread.interrupt();
            this.loopThread = null;
        }

        try {
            // Set before the renderer stop, and stop errors are ignored, so the state is STOPPED
            // even if the renderer failed to stop. The wake lock is left to the caller.
            this.playState = PlayState.STOPPED;
            this.renderer.stop();
        } catch (PlaybackException eb) {
        }

        this.logger.exiting(this.className, "stopLoopingPlay()");
    }

    /**
     * One playback run over the queue; each iteration opens, plays and waits for one track, then
     * picks the next by repeat mode.
     */
    public final class LoopPlayThread extends Thread {
        private QueuePlayer player;
        private String className = getClass().getName();
        private Logger logger = Logger.getLogger(this.className);

        public LoopPlayThread() {
            super();
            // The enclosing player, whose fields this thread reads and writes directly.
            this.player = QueuePlayer.this;
        }

        @Override
        public final void run() {
            this.logger.entering(this.className, "run()");
            boolean isExit = false;

            do {
                try {
                    // If the renderer still has a track open, the item is not reopened and play is
                    // sent to what is already loaded.
                    if (!this.player.renderer.isOpen()) {
                        this.player.open(this.player.nowPlaying);
                    }

                    // The index is saved after opening and before playing, so restoreState resumes
                    // at the item last started.
                    this.player.saveNowPlayingIndex();

                    this.player.playNowPlaying();

                    synchronized (this.player.trackLock) {
                        this.logger.info("Waiting track complition ...");

                        // Blocks until onTrackCompleted notifies or stopLoopingPlay interrupts
                        // this thread. An interrupt raises InterruptedException, which the generic
                        // catch turns into an exit from the loop.
                        this.player.trackLock.wait();
                        // Runs only after a notify; the renderer and state are changed here under
                        // trackLock, not the player lock.
                        this.player.renderer.stop();
                        this.player.playState = PlayState.STOPPED;
                    }

                } catch (PlaybackFailure eap) {
                    // Builds the notice from the failed file's name, the message and the cause's
                    // message, then ends the loop.
                    StringBuilder sb = new StringBuilder();
                    if (eap.getLeaf() != null) {
                        sb.append(eap.getLeaf().getName()).append("\n");
                    }
                    sb.append(eap.getMessage());
                    if (eap.getCause() != null) {
                        sb.append(" The root cause is : \n");
                        sb.append(eap.getCause().getMessage());
                    }

                    DlnaServices.getInstance().getNotifier()
                        .log(Level.WARNING, sb);
                    isExit = true;

                } catch (Exception e) {
                    // Any other exception, including InterruptedException from the wait, ends the
                    // loop with an INFO notice.
                    DlnaServices.getInstance().getNotifier()
                        .log(Level.INFO, e.getMessage());
                    isExit = true;
                }

                if (!isExit) {
                    // With REPEAT_CURRENT the same item is played again.
                    if (!this.player.repeatMode
                        .equals(RepeatMode.REPEAT_CURRENT)) {
                        if (this.player.repeatMode
                            .equals(RepeatMode.REPEAT_NONE)) {
                            // REPEAT_NONE: go to the next item, or at the end notify queue
                            // listeners, stop looping and free the wake lock.
                            QueueItem item =
                                this.player.queue
                                    .next(this.player.nowPlaying);
                            if (item != null) {
                                this.player.nowPlaying = item;
                            } else {
                                this.player.queueListeners.onQueueEnded();
                                isExit = true;
                                this.player.releaseWakeLock();
                            }

                        } else if (this.player.repeatMode
                            .equals(RepeatMode.REPEAT_ALL)) {
                            // REPEAT_ALL: at the end the queue chooses a new item; unlike next(),
                            // play history is not cleared first.
                            QueueItem item =
                                this.player.queue
                                    .next(this.player.nowPlaying);
                            if (item != null) {
                                this.player.nowPlaying = item;
                            } else {
                                this.player.nowPlaying = this.player.queue
                                    .selectItem();
                            }
                        }
                    }
                }
            } while (!isExit);
            // A loop that ends by itself gives the wake lock back; one that was stopped or
            // replaced leaves it to the action that did so.
            synchronized (this.player) {
                // After a REPEAT_NONE end the lock is already free, and this second release does
                // nothing because releaseWakeLock checks isHeld.
                if (this.player.loopThread == this) {
                    this.player.releaseWakeLock();
                }
            }
        }
    }

    @Override
    public final synchronized void addListener(QueueListener listener) {
        // Also the hub the queue reports to, since it was handed to PlayQueue in the constructor.
        this.queueListeners.addListener(listener);
    }

    @Override
    public final synchronized void removeListener(QueueListener listener) {
        this.queueListeners.removeListener(listener);

    }

    @Override
    public final synchronized void addTrackListener(TrackListener listener) {
        // Listeners added here receive every renderer event forwarded by the TrackListener methods
        // above.
        this.listenerHub.addListener(listener);
    }

    @Override
    public final synchronized void removeTrackListener(TrackListener listener) {
        this.listenerHub.removeListener(listener);
    }

    @Override
    public final synchronized List<QueueItem> getItems() {
        // Returns the queue's own list, which enqueueAndPlay sizes and saveNowPlayingIndex
        // searches.
        return this.queue.getQueue();
    }

    /**
     * @return true if the wake lock was held before releasing false otherwise.
     */
    protected final boolean releaseWakeLock() {
        // Because acquire is only called when not held, one release here fully frees the lock, and
        // later calls are no-ops.
        boolean released = false;
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
            released = true;
        }
        return released;
    }

    /**
     * isPlaying is true only for PLAYING; setRenderer transfers playback only in that state.
     */
    public enum PlayState {
        IDLE,
        PAUSED,
        STOPPED,
        PLAYING
    }

}
