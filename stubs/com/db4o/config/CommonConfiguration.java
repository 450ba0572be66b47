// Stands in for db4o's com.db4o.config.CommonConfiguration (db4o is not served): the settings for
// each stored class.
package com.db4o.config;

import java.util.HashMap;
import java.util.Map;

public class CommonConfiguration {
    private final Map<Class<?>, ObjectClass> classes = new HashMap<Class<?>, ObjectClass>();

    /**
     * The settings of this class (not of its subclasses), made on the first call.
     */
    public synchronized ObjectClass objectClass(Class<?> clazz) {
        ObjectClass objectClass = classes.get(clazz);
        if (objectClass == null) {
            objectClass = new ObjectClass();
            classes.put(clazz, objectClass);
        }
        return objectClass;
    }

    /**
     * Read by the store when it rebuilds an object of this class from the file.
     */
    public synchronized boolean callsConstructor(Class<?> clazz) {
        ObjectClass objectClass = classes.get(clazz);
        return objectClass != null && objectClass.callConstructor;
    }
}
