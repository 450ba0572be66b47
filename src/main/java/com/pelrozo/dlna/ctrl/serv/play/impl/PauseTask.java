package com.pelrozo.dlna.ctrl.serv.play.impl;

import com.pelrozo.dlna.ctrl.serv.play.PlaybackFailure;

import unnamed.TaskCallback;

/**
 * Background task that calls pause on the wrapped queue; this may fail with PlaybackFailure.
 */
final class PauseTask extends RenderTask {

    /**
     * Queue controller.
     */
    private QueueController controller;

    /**
     * Creates a new task.
     * 
     * @param controller The controller.
     * @param callback The task callback.
     */
    PauseTask(final QueueController controller,
             final TaskCallback callback) {
        super(callback);
        this.controller = controller;
    }

    /**
     * Task implementation.
     */
    @Override
    protected final Integer performTask() throws PlaybackFailure {
        this.controller.getQueue().pause();
        return null;
    }
}
