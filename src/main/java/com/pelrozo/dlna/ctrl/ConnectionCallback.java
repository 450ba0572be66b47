package com.pelrozo.dlna.ctrl;

/**
 * An interface for the resource lifecycle.
 */
public interface ConnectionCallback {
    /**
     * Start using the resource
     */
    public void start();

    /**
     * Stop using the resource
     */
    public void stop();
}
