package com.pelrozo.dlna.ctrl.serv.play.impl;

import java.util.List;

import unnamed.TaskCallback;

/**
 * Background task that enqueues a file list on the wrapped queue and plays it. It uses a raw List.
 */
final class EnqueueAndPlayAllTask extends RenderTask {

    /**
     * Queue controller.
     */
    private QueueController controller;

    /**
     * File list.
     */
    private final List files;
    
    /**
     * Creates a new task.
     * 
     * @param controller The controller.
     * @param callback The task callback.
     * @param files The files list.
     */
    EnqueueAndPlayAllTask(final QueueController controller,
                final TaskCallback callback,
                final List files) {
        super(callback);
        this.controller = controller;
        this.files = files;
    }

    /**
     * Task implementation.
     */
    @Override
    protected final Integer performTask() {
        // The list is shared, not copied, so changes made to it before the task runs are seen
        // here.
        this.controller.getQueue().enqueueAndPlay(this.files);
        return null;
    }
}
