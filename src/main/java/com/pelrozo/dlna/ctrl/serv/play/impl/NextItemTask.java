package com.pelrozo.dlna.ctrl.serv.play.impl;

import unnamed.TaskCallback;

/**
 * Background task that moves the controller's wrapped queue on by calling next on it.
 */
final class NextItemTask extends RenderTask {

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
    NextItemTask(final QueueController controller,
               final TaskCallback callback) {
        super(callback);
        this.controller = controller;
    }

    /**
     * Task implementation.
     */
    @Override
    protected final Integer performTask() {
        this.controller.getQueue().next();
        // No result value; always null.
        return null;
    }
}
