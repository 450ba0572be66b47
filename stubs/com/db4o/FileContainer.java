// Part of the stand-in for db4o (see Db4oEmbedded): a container, or a session, on an ObjectFile.
package com.db4o;

import com.db4o.ext.DatabaseClosedException;
import com.db4o.ext.ExtObjectContainer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * Knows each object it stored or returned by identity, with its id in the file, so storing it
 * again updates it and deleting it deletes that record. Changes wait here until commit. Sessions
 * of one file each have their own objects and changes.
 */
final class FileContainer implements ExtObjectContainer {
    private final ObjectFile file;
    /** The container openFile gave: closing it closes the file. */
    private final boolean root;
    private boolean closed;
    private final IdentityHashMap<Object, Long> ids = new IdentityHashMap<Object, Long>();
    private final Map<Long, Object> objects = new HashMap<Long, Object>();
    private final Map<Long, ObjectFile.Record> stored = new HashMap<Long, ObjectFile.Record>();
    private final Set<Long> deleted = new HashSet<Long>();

    FileContainer(ObjectFile file, boolean root) {
        this.file = file;
        this.root = root;
    }

    private void checkOpen() {
        if (closed || file.closed) {
            throw new DatabaseClosedException();
        }
    }

    @Override
    public void store(Object obj) {
        synchronized (file) {
            checkOpen();
            Long id = ids.get(obj);
            if (id == null) {
                id = file.newId();
                ids.put(obj, id);
                objects.put(id, obj);
            }
            stored.put(id, file.record(id, obj));
            deleted.remove(id);
        }
    }

    @Override
    public void delete(Object obj) {
        synchronized (file) {
            checkOpen();
            Long id = ids.remove(obj);
            if (id != null) {
                objects.remove(id);
                stored.remove(id);
                deleted.add(id);
            }
        }
    }

    @Override
    public void commit() {
        synchronized (file) {
            checkOpen();
            file.commit(stored, deleted);
            stored.clear();
            deleted.clear();
        }
    }

    @Override
    public void close() {
        synchronized (file) {
            if (!closed) {
                closed = true;
                stored.clear();
                deleted.clear();
                if (root) {
                    file.close();
                }
            }
        }
    }

    @Override
    public <T> ObjectSet<T> query(Class<T> clazz) {
        synchronized (file) {
            checkOpen();
            // What is committed, with this container's own changes over it.
            TreeMap<Long, ObjectFile.Record> visible = file.committed();
            visible.putAll(stored);
            visible.keySet().removeAll(deleted);
            ResultSet<T> result = new ResultSet<T>();
            for (ObjectFile.Record record : visible.values()) {
                Class<?> type = file.type(record);
                if (type != null && clazz.isAssignableFrom(type)) {
                    Object obj = objects.get(record.id);
                    if (obj == null) {
                        obj = file.read(record);
                        ids.put(obj, record.id);
                        objects.put(record.id, obj);
                    }
                    result.add(clazz.cast(obj));
                }
            }
            return result;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> ObjectSet<T> queryByExample(Object example) {
        ResultSet<T> result = new ResultSet<T>();
        for (Object candidate : query(example.getClass())) {
            if (matches(example, candidate, new IdentityHashMap<Object, Object>())) {
                result.add((T) candidate);
            }
        }
        return result;
    }

    /**
     * Whether each field set in the example (not null, 0 or false; not static or transient) has
     * the same value in the candidate, an instance of the example's class.
     */
    private static boolean matches(Object example, Object candidate, IdentityHashMap<Object, Object> seen) {
        // An example met again through a cycle is being compared already.
        if (seen.put(example, example) != null) {
            return true;
        }
        for (Class<?> c = example.getClass(); c != null && !c.getName().startsWith("java"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                Object other;
                try {
                    value = field.get(example);
                    other = field.get(candidate);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (value == null || field.getType().isPrimitive()
                        && (Boolean.FALSE.equals(value) || Character.valueOf('\0').equals(value)
                                || value instanceof Number && ((Number) value).doubleValue() == 0)) {
                    continue;
                }
                if (value.getClass().isArray() || value instanceof Enum || value.getClass().getName().startsWith("java")) {
                    if (!Objects.deepEquals(value, other)) {
                        return false;
                    }
                } else if (!value.getClass().isInstance(other) || !matches(value, other, seen)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ExtObjectContainer ext() {
        return this;
    }

    @Override
    public ObjectContainer openSession() {
        synchronized (file) {
            checkOpen();
            return new FileContainer(file, false);
        }
    }
}
