// Stands in for db4o's com.db4o.ext.DatabaseClosedException (db4o is not served): a container or
// session was used after it, or the container it was opened from, was closed.
package com.db4o.ext;

public class DatabaseClosedException extends Db4oException {
    private static final long serialVersionUID = 1L;

    public DatabaseClosedException() {
        super("Database closed");
    }
}
