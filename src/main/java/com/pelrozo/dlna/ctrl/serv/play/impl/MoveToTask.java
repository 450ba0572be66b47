package com.pelrozo.dlna.ctrl.serv.play.impl;

import unnamed.TaskCallback;

/**
 * Background task that starts playback at a fixed index of the wrapped queue.
 */
final class MoveToTask extends RenderTask {

    /**
     * Queue controller.
     */
    private QueueController controller;

    /**
     * Index to play.
     */
    private final int index;

    /**
     * Creates a new task.
     * 
     * @param controller The controller.
     * @param callback The task callback.
     * @param index The (new) index to play.
     */
    MoveToTask(final QueueController controller,
               final TaskCallback callback,
               final int index) {
        super(callback);
        this.controller = controller;
        // Stored as given; the index is only validated, if at all, by the queue's playAt.
        this.index = index;
    }

    /**
     * Task implementation.
     */
    @Override
    protected final Integer performTask() {
        this.controller.getQueue().playAt(this.index);
        return null;
    }
}
