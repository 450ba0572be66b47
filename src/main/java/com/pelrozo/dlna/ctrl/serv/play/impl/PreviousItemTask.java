package com.pelrozo.dlna.ctrl.serv.play.impl;

import unnamed.TaskCallback;

/**
 * Background task that calls previous on the wrapped queue; the history is not touched here.
 */
final class PreviousItemTask extends RenderTask {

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
    PreviousItemTask(final QueueController controller,
             final TaskCallback callback) {
        super(callback);
        this.controller = controller;
    }

    /**
     * Task implementation.
     */
    @Override
    protected final Integer performTask() {
        this.controller.getQueue().previous();
        return null;
    }
}
