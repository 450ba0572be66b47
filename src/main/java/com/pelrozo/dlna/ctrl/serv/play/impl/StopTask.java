package com.pelrozo.dlna.ctrl.serv.play.impl;

import com.pelrozo.dlna.ctrl.serv.play.PlaybackFailure;

import unnamed.TaskCallback;

/**
 * Background task that calls stop on the wrapped queue.
 */
final class StopTask extends RenderTask {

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
    StopTask(final QueueController controller,
             final TaskCallback callback) {
        super(callback);
        this.controller = controller;
    }

    /**
     * Task implementation.
     */
    @Override
    protected final Integer performTask() throws PlaybackFailure {
        this.controller.getQueue().stop();
        return null;
    }
}
