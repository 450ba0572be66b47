/*
 * Unchecked exception built from a message, a wrapped cause, or neither, so callers need not
 * declare it.
 */
package com.pelrozo.dlna.ctrl.serv.br;

public final class BrowseException extends RuntimeException {

    public BrowseException(String message) {
        super(message);
    }

    public BrowseException() {
        super();
    }

    public BrowseException(Throwable cause) {
        super(cause);
    }

}
