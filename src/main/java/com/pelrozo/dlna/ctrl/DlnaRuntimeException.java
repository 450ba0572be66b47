package com.pelrozo.dlna.ctrl;

/**
 * Base class of the application's unchecked exceptions.
 */
public abstract class DlnaRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked counterpart; name becomes the message, and cause is kept for chaining.
     */
    public DlnaRuntimeException(String name, Throwable cause) {
        super(name, cause);
    }
}
