package com.pelrozo.dlna.ctrl.serv.play.impl;

import com.pelrozo.dlna.ctrl.serv.play.PlaybackFailure;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;

import unnamed.TaskCallback;

/**
 * Background task that hands a renderer to the controller's wrapped queue, which may fail with
 * PlaybackFailure.
 */
final class SetRendererTask extends RenderTask {

    /**
     * Queue controller.
     */
    private QueueController controller;

    /**
     * Renderer object instance.
     */
    private final Renderer target;

    /**
     * Creates a new task.
     * 
     * @param controller The controller.
     * @param callback The task callback.
     * @param target The renderer to play on.
     */
    SetRendererTask(final QueueController controller,
             final TaskCallback callback,
             final Renderer target) {
        super(callback);
        this.controller = controller;
        this.target = target;
    }

    /**
     * Task implementation.
     */
    @Override
    protected final Integer performTask() throws PlaybackFailure {
        this.controller.getQueue().setRenderer(this.target);
        // The task has no result value, so it always returns null.
        return null;
    }
}
