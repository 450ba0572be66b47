// Stands in for db4o's com.db4o.ext.Db4oException (db4o is not served): the unchecked failure of
// the object store in stubs/com/db4o.
package com.db4o.ext;

/**
 * A database failure. A file that is not a database of this store says "incompatible" in the
 * message.
 */
public class Db4oException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public Db4oException(String message) {
        super(message);
    }

    public Db4oException(String message, Throwable cause) {
        super(message, cause);
    }
}
