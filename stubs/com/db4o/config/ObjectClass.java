// Stands in for db4o's com.db4o.config.ObjectClass (db4o is not served): the settings of one
// stored class.
package com.db4o.config;

/**
 * The store in stubs/com/db4o writes each stored object whole, with everything it references, as
 * one record. So what it references is always deleted with it and always read back fully with it:
 * cascadeOnDelete and cascadeOnActivate are kept as set but change nothing. callConstructor is
 * used.
 */
public class ObjectClass {
    boolean cascadeOnDelete;
    boolean cascadeOnActivate;
    boolean callConstructor;

    public void cascadeOnDelete(boolean flag) {
        cascadeOnDelete = flag;
    }

    public void cascadeOnActivate(boolean flag) {
        cascadeOnActivate = flag;
    }

    /**
     * When set, an object of this class read from the file is made by its no-arg constructor (so
     * the constructor can set its transient fields) before its stored fields are set. Otherwise it
     * is made without running any constructor.
     */
    public void callConstructor(boolean flag) {
        callConstructor = flag;
    }
}
