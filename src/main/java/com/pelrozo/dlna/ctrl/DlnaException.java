package com.pelrozo.dlna.ctrl;

/**
 * Base class of the application's checked exceptions.
 */
public abstract class DlnaException extends Exception {
    
    private static final long serialVersionUID = 1L;

    /**
     * name becomes the exception message, and cause is kept for chaining.
     */
    public DlnaException(String name, Throwable cause) {
        super(name, cause);
    }

    public DlnaException(String cause) {
        super(cause);
    }
}
