// Stands in for db4o's com.db4o.ext.ExtObjectContainer (db4o is not served): what ext() gives.
package com.db4o.ext;

import com.db4o.ObjectContainer;

public interface ExtObjectContainer extends ObjectContainer {

    /**
     * A new session on the same file: it sees what is committed there, keeps its own uncommitted
     * changes and its own object identities, and commits into the same file.
     */
    ObjectContainer openSession();
}
