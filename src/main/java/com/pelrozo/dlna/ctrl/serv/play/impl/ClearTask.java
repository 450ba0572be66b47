package com.pelrozo.dlna.ctrl.serv.play.impl;

import com.pelrozo.dlna.ctrl.serv.play.PlaybackFailure;

import unnamed.TaskCallback;

/**
 * Background task that calls play3 on the wrapped queue, so it starts playback and clears nothing.
 */
final class ClearTask extends RenderTask {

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
    ClearTask(final QueueController controller,
             final TaskCallback callback) {
        super(callback);
        this.controller = controller;
    }

    /**
     * Task implementation.
     */
    @Override
    protected final Integer performTask() throws PlaybackFailure {
        this.controller.getQueue().play3();
        return null;
    }
}
