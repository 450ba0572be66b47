// Stands in for db4o's com.db4o.ObjectContainer (db4o is not served): a container, or a session,
// of the object store in stubs/com/db4o (see Db4oEmbedded).
package com.db4o;

import com.db4o.ext.ExtObjectContainer;

/**
 * All methods throw {@link com.db4o.ext.DatabaseClosedException} once this container is closed.
 */
public interface ObjectContainer {

    /**
     * Stores the object with everything it references (transient fields left out). Storing an
     * object that this container stored or returned before updates it, it does not add another.
     * The change is kept in the file by the next commit.
     */
    void store(Object obj);

    /**
     * Deletes an object that this container stored or returned before, with everything it
     * references; any other object is ignored. The change is kept in the file by the next commit.
     */
    void delete(Object obj);

    /**
     * Writes this container's changes to the file.
     */
    void commit();

    /**
     * Drops uncommitted changes. Closing the container that openFile gave closes the file and its
     * sessions.
     */
    void close();

    /**
     * The stored objects of the class and of its subclasses, in the order they were first stored.
     * An object already known to this container is returned as that same instance.
     */
    <T> ObjectSet<T> query(Class<T> clazz);

    /**
     * The stored objects of the example's class (or subclasses) whose fields equal each field the
     * example has set: fields that are null, 0 or false in the example, and transient ones, match
     * anything. A field holding an object of the app is compared field by field the same way;
     * JDK values, enums and arrays are compared with equals.
     */
    <T> ObjectSet<T> queryByExample(Object example);

    ExtObjectContainer ext();
}
