// Stands in for db4o's com.db4o.Db4oEmbedded (db4o is not served). With ObjectFile and
// FileContainer beside it, this is a small embedded object store: each stored object is written,
// with everything it references, by XStream into one file; what was committed comes back when the
// file is opened again.
package com.db4o;

import com.db4o.config.EmbeddedConfiguration;

public class Db4oEmbedded {

    public static EmbeddedConfiguration newConfiguration() {
        return new EmbeddedConfiguration();
    }

    /**
     * Opens (creating it if missing) the database file at path and reads what was committed to it.
     * Throws Db4oIOException when the file cannot be opened or read, and Db4oException ("...
     * incompatible ...") when it is not a database file of this store.
     */
    public static ObjectContainer openFile(EmbeddedConfiguration config, String path) {
        return new FileContainer(new ObjectFile(config.common(), path), true);
    }
}
