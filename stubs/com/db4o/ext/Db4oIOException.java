// Stands in for db4o's com.db4o.ext.Db4oIOException (db4o is not served): the database file could
// not be opened, read or written.
package com.db4o.ext;

/**
 * The message names the file and the system's reason with its errno name, as Android words it
 * ("...: open failed: EACCES (Permission denied)", "EROFS (Read-only file system)").
 */
public class Db4oIOException extends Db4oException {
    private static final long serialVersionUID = 1L;

    public Db4oIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
