// Part of the stand-in for db4o (see Db4oEmbedded): the database file, shared by the container
// that opened it and that container's sessions.
package com.db4o;

import com.db4o.config.CommonConfiguration;
import com.db4o.ext.Db4oException;
import com.db4o.ext.Db4oIOException;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.ReflectionProviderWrapper;
import com.thoughtworks.xstream.core.JVM;
import com.thoughtworks.xstream.io.xml.CompactWriter;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The file holds one XML document: the last id given out and a record for each committed object
 * (its id, class name and the object's own XStream XML). It is read whole when opened and written
 * whole on each commit. Callers synchronize on this object.
 */
final class ObjectFile {
    private static final String FORMAT = "db4o stand-in 1";

    /**
     * errno names with the system's text for them. Android's messages carry both
     * ("open failed: EACCES (Permission denied)"), the JVM's only the text.
     */
    private static final String[][] ERRNOS = { { "EACCES", "Permission denied" },
            { "EROFS", "Read-only file system" }, { "ENOENT", "No such file or directory" },
            { "EISDIR", "Is a directory" }, { "ENOSPC", "No space left on device" } };

    /** What the file holds. */
    static final class Image {
        String format;
        long lastId;
        List<Record> records;
    }

    /** One stored object. */
    static final class Record {
        long id;
        String type;
        String xml;
    }

    private final String path;
    private final XStream xstream;
    private final RandomAccessFile file;
    private final TreeMap<Long, Record> committed = new TreeMap<Long, Record>();
    private long lastId;
    boolean closed;

    ObjectFile(final CommonConfiguration common, String path) {
        this.path = path;
        // Objects are rebuilt without running a constructor, unless their class is set to
        // callConstructor.
        xstream = new XStream(new ReflectionProviderWrapper(JVM.newReflectionProvider()) {
            @Override
            public Object newInstance(@SuppressWarnings("rawtypes") Class type) {
                if (!common.callsConstructor(type)) {
                    return super.newInstance(type);
                }
                try {
                    Constructor<?> constructor = ((Class<?>) type).getDeclaredConstructor();
                    constructor.setAccessible(true);
                    return constructor.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new Db4oException("Cannot construct " + type.getName(), e);
                }
            }
        });
        xstream.setClassLoader(ObjectFile.class.getClassLoader());
        // XStream reads only allowed types: its defaults (Java's values and collections), the
        // file's own and those of the packages whose objects the app stores.
        xstream.allowTypes(new Class[] { Image.class, Record.class });
        xstream.allowTypesByWildcard(new String[] { "com.pelrozo.dlna.ctrl.**", "unnamed.**",
                "org.fourthline.cling.**", "org.seamless.**" });
        xstream.alias("database", Image.class);
        xstream.alias("object", Record.class);
        xstream.addImplicitCollection(Image.class, "records", Record.class);
        xstream.useAttributeFor(Record.class, "id");
        xstream.useAttributeFor(Record.class, "type");

        try {
            file = new RandomAccessFile(path, "rw");
        } catch (IOException e) {
            throw ioFailure("open", e);
        }
        try {
            read();
        } catch (RuntimeException e) {
            close();
            throw e;
        }
    }

    private void read() {
        byte[] bytes;
        try {
            bytes = new byte[(int) file.length()];
            file.readFully(bytes);
        } catch (IOException e) {
            throw ioFailure("read", e);
        }
        // An empty file is a new database.
        if (bytes.length == 0) {
            return;
        }
        Object image;
        try {
            image = xstream.fromXML(new String(bytes, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new Db4oException(path + ": incompatible file format", e);
        }
        if (!(image instanceof Image) || !FORMAT.equals(((Image) image).format)) {
            throw new Db4oException(path + ": incompatible file format");
        }
        lastId = ((Image) image).lastId;
        if (((Image) image).records != null) {
            for (Record record : ((Image) image).records) {
                committed.put(record.id, record);
            }
        }
    }

    private void write() {
        Image image = new Image();
        image.format = FORMAT;
        image.lastId = lastId;
        image.records = new ArrayList<Record>(committed.values());
        byte[] bytes = xstream.toXML(image).getBytes(StandardCharsets.UTF_8);
        try {
            file.seek(0);
            file.write(bytes);
            file.setLength(bytes.length);
            file.getFD().sync();
        } catch (IOException e) {
            throw ioFailure("write", e);
        }
    }

    private Db4oIOException ioFailure(String action, IOException e) {
        String message = e.getMessage() != null ? e.getMessage() : path + ": " + action + " failed";
        for (String[] errno : ERRNOS) {
            if (message.contains(errno[1]) && !message.contains(errno[0])) {
                message = path + ": " + action + " failed: " + errno[0] + " (" + errno[1] + ")";
            }
        }
        return new Db4oIOException(message, e);
    }

    long newId() {
        return ++lastId;
    }

    /**
     * The object as it is now, with everything it references.
     */
    Record record(long id, Object obj) {
        Record record = new Record();
        record.id = id;
        record.type = obj.getClass().getName();
        StringWriter xml = new StringWriter();
        try {
            xstream.marshal(obj, new CompactWriter(xml));
        } catch (RuntimeException e) {
            throw new Db4oException("Cannot store " + record.type, e);
        }
        record.xml = xml.toString();
        return record;
    }

    /**
     * A new object rebuilt from the record.
     */
    Object read(Record record) {
        try {
            return xstream.fromXML(record.xml);
        } catch (RuntimeException e) {
            throw new Db4oException("Cannot read " + record.type + " " + record.id, e);
        }
    }

    /**
     * The class of the record's object, or null when there is no such class now.
     */
    Class<?> type(Record record) {
        try {
            return Class.forName(record.type, false, ObjectFile.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * A copy of the committed records, by id.
     */
    TreeMap<Long, Record> committed() {
        return new TreeMap<Long, Record>(committed);
    }

    void commit(Map<Long, Record> stored, Set<Long> deleted) {
        committed.putAll(stored);
        committed.keySet().removeAll(deleted);
        write();
    }

    void close() {
        closed = true;
        try {
            file.close();
        } catch (IOException e) {
            throw ioFailure("close", e);
        }
    }
}
