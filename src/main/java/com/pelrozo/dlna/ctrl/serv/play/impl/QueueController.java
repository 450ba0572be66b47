package com.pelrozo.dlna.ctrl.serv.play.impl;

import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue.RepeatMode;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue.ShuffleMode;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;
import com.pelrozo.dlna.ctrl.serv.play.QueueListener;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;
import com.pelrozo.dlna.ctrl.serv.play.TrackListener;

import java.util.List;

/**
 * Front for a QueuePlayer. Reads, listener calls, clearQueue, enqueue, dequeue and seek run
 * at once on the calling thread. The other mutating and playback calls are wrapped in a RenderTask
 * subclass and executed, so they return before the queue has acted. Every task here gets a null
 * callback.
 */
public final class QueueController implements PlaybackQueue {

    /**
     * The wrapped queue.
     */
    protected QueuePlayer queue;

    /**
     * Creates a new controller.
     * 
     * @param queue The queue to wrap.
     */
    public QueueController(final QueuePlayer queue) {
        this.queue = queue;
    }

    /**
     * The queue itself.
     * 
     * @return The queue wrapped by this controller.
     */
    public final QueuePlayer getQueue() {
        // Returns the wrapped queue itself, so calls made on it skip the background tasks.
        return this.queue;
    }

    /**
     * Pass along a rendering target to the queue, in a background task.
     * 
     * @param target The rendering target.
     */
    @Override
    public final void setRenderer(final Renderer target) {
        // The renderer goes both to the constructor and to execute; the task acts on its field.
        new SetRendererTask(this, null, target).execute(target);
    }

    /**
     * Ask the queue for its rendering target.
     * 
     * @return The actual rendering target.
     */
    @Override
    public final Renderer getRenderer() {
        return this.queue.getRenderer();
    }

    /**
     * Clear the queue.
     * 
     * @return The number of items removed.
     */
    @Override
    public final int clearQueue() {
        return this.queue.clearQueue();
    }
    
    /**
     * Ask the queue for its contained items.
     * 
     * @return The actual list of items.
     */
    @Override
    public final List<QueueItem> getItems() {
        return this.queue.getItems();
    }

    /**
     * Ask the queue for its active item.
     * 
     * @return The active item.
     */
    @Override
    public final QueueItem getCurrentItem() {
        return this.queue.getCurrentItem();
    }

    /**
     * Ask the queue whether it is playing.
     */
    @Override
    public final boolean isPlaying() {
        return this.queue.isPlaying();
    }

    /**
     * Hands the file to the queue in a background task.
     * 
     * @return Always 1.
     */
    @Override
    public final int play(final MediaFile file) {
        // Returns 1 whatever the queue later does, because the task has not run yet when this
        // returns.
        new PlayFileTask(this, null, file).execute(file);
        return 1;
    }

    /**
     * Hands the files to the queue in a background task.
     * 
     * @param files The list to put in.
     */
    @Override
    public final void enqueueAndPlay(final List<MediaFile> files) {
       // The list is handed over as given; the task later runs enqueueAndPlay on the wrapped queue.
       new EnqueueAndPlayAllTask(this, null, files).execute(files);
    }

    /**
     * Hands the file to the queue in a background task.
     * 
     * @param file The file to append.
     */
    @Override
    public final void enqueueAndPlay(final MediaFile file) {
       new EnqueueAndPlayTask(this, null, file).execute(file);
    }

    /**
     * Enqueue a list of files.
     * 
     * @param files The file list to enqueue.
     * 
     * @return The prepared list of enqueued items.
     */
    @Override
    public final List<QueueItem> enqueue(final List<MediaFile> files) {
        // Runs synchronously and returns the wrapped queue's own result, unlike the task-backed
        // calls.
        return this.queue.enqueue(files);
    }

    /**
     * Enqueue a single file.
     * 
     * @param file The file to enqueue.
     * 
     * @return The enqueued item.
     */
    @Override
    public final QueueItem enqueue(final MediaFile file) {
        return this.queue.enqueue(file);
    }

    /**
     * Dequeue a single item.
     * 
     * @param item The item to dequeue.
     * 
     * @return The removed item, or null.
     */
    @Override
    public final QueueItem dequeue(final QueueItem item) {
        return this.queue.dequeue(item);
    }

    /**
     * Returns the current state of shuffling.
     * 
     * @return Current state of shuffling.
     */
    @Override
    public final ShuffleMode getShuffleMode() {
        return this.queue.getShuffleMode();
    }

    /**
     * Sets the new state of shuffling.
     * 
     * @param shuffleMode New state of shuffling.
     */
    @Override
    public final void setShuffleMode(final ShuffleMode shuffleMode) {
        this.queue.setShuffleMode(shuffleMode);
    }

    /**
     * Accessor delegating to queue instance.
     * 
     * @param repeatMode The mode to set.
     */
    @Override
    public final void setRepeatMode(final RepeatMode repeatMode) {
        this.queue.setRepeatMode(repeatMode);
    }

    /**
     * Accessor delegating to queue instance.
     * 
     * @return The repeat mode.
     */
    @Override
    public final RepeatMode getRepeatMode() {
        return this.queue.getRepeatMode();
    }

    /**
     * Start playing.
     */
    @Override
    public final void play() {
        // StartTask calls play on the wrapped queue.
        new StartTask(this, null).execute();
    }

    /**
     * Stop playing.
     */
    @Override
    public final void stop() {
        // StopTask calls stop on the wrapped queue.
        new StopTask(this, null).execute();
    }

    /**
     * Pause playing.
     */
    @Override
    public final void pause() {
        // PauseTask calls pause on the wrapped queue.
        new PauseTask(this, null).execute();
    }

    /**
     * Pass to previous item.
     */
    @Override
    public final void previous() {
        // PreviousItemTask calls previous on the wrapped queue.
        new PreviousItemTask(this, null).execute();
    }

    /**
     * Pass to next item.
     */
    @Override
    public final void next() {
        // NextItemTask calls next on the wrapped queue.
        new NextItemTask(this, null).execute();
    }

    /**
     * Seek in the current item.
     * 
     * @param time The position to seek to, in milliseconds.
     * 
     * @return true if the renderer took the seek, false if it
     *         failed.
     */
    @Override
    public final boolean seek(final long time) {
        // Synchronous, so the returned flag reflects the seek itself.
        return this.queue.seek(time);
    }

    /**
     * Skip to an item of the queue.
     * 
     * @param item The item to play.
     */
    @Override
    public final void skipTo(final QueueItem item) {
        // SkipToTask calls skipTo on the wrapped queue; it does not move playback backwards.
        new SkipToTask(this, null, item).execute(item);
    }

    /**
     * Play the item at the given index.
     */
    @Override
    public final void playAt(final int index) {
        // The index is not checked here; the wrapped queue's playAt sees it only when the task
        // runs.
        new MoveToTask(this, null, index).execute(index);  
    }

    @Override
    public final void addListener(QueueListener listener) {
        this.queue.addListener(listener);
    }

    @Override
    public final void removeListener(QueueListener listener) {
        this.queue.removeListener(listener);
    }

    @Override
    public final void addTrackListener(TrackListener trackListener) {
        this.queue.addTrackListener(trackListener);
    }

    @Override
    public final void removeTrackListener(TrackListener trackListener) {
        this.queue.removeTrackListener(trackListener);
    }

    /**
     * Runs immediately on the calling thread, not in a task, and releases the queue's wake lock.
     */
    public final void flush() {
        this.queue.releaseWakeLockNow();
    }
}
