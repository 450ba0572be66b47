package com.pelrozo.dlna.ctrl.serv.play.impl;

import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;

import unnamed.TaskCallback;

/**
 * Background task that appends one file to the wrapped queue through enqueueAndPlay.
 */
final class EnqueueAndPlayTask extends RenderTask {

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
    EnqueueAndPlayTask(final QueueController controller,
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
        this.controller.getQueue().enqueueAndPlay(this.file);
        // No result value; always null.
        return null;
    }
}
