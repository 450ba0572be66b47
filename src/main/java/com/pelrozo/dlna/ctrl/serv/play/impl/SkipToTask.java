package com.pelrozo.dlna.ctrl.serv.play.impl;

import com.pelrozo.dlna.ctrl.serv.play.QueueItem;

import unnamed.TaskCallback;

/**
 * Background task that plays one item of the wrapped queue. It does not step backwards through
 * playback.
 */
final class SkipToTask extends RenderTask {

    /**
     * Queue controller.
     */
    private QueueController controller;

    /**
     * Item to play.
     */
    private final QueueItem item;

    /**
     * Creates a new task.
     * 
     * @param controller The controller.
     * @param callback The task callback.
     * @param item The item to play.
     */
    SkipToTask(final QueueController controller,
                 final TaskCallback callback,
                 final QueueItem item) {
        super(callback);
        this.controller = controller;
        this.item = item;
    }

    /**
     * Task implementation.
     */
    @Override
    protected final Integer performTask() {
        this.controller.getQueue().skipTo(this.item);
        // No result value; always null.
        return null;
    }
}
