package com.pelrozo.dlna.ctrl.serv.play.impl;

import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;

import unnamed.TaskCallback;

/**
 * Background task that hands a single file to the wrapped queue through play. Any index it
 * returns is discarded.
 */
final class PlayFileTask extends RenderTask {

    /**
     * Queue controller.
     */
    private QueueController controller;

    /**
     * File instance.
     */
    private final MediaFile file;

    /**
     * Creates a new task.
     * 
     * @param controller The controller.
     * @param callback The task callback.
     * @param file The file to enqueue.
     */
    PlayFileTask(final QueueController controller,
            final TaskCallback callback,
            final MediaFile file) {
        super(callback);
        this.controller = controller;
        this.file = file;
    }

    /**
     * Task implementation.
     */
    @Override
    protected final Integer performTask() {
        this.controller.getQueue().play(this.file);
        // Always null; the queue's return value is dropped.
        return null;
    }
}
