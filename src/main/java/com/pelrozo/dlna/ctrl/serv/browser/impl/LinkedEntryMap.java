package com.pelrozo.dlna.ctrl.serv.browser.impl;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Hash map that keeps its entries in insertion order. The entries form a circular list with one
 * forward link, next, starting and ending at the sentinel header, so header.next is the eldest
 * entry. index finds an entry by its key. put appends at the tail; remove unlinks.
 */
public class LinkedEntryMap extends AbstractMap implements Map {

    /**
     * Key to LinkedEntry.
     */
    Map index;

    /**
     * Sentinel of the circular list; it holds no key and no value.
     */
    LinkedEntry header;

    private LinkedEntry tail;

    public LinkedEntryMap(int initialCapacity) {
        index = new HashMap(initialCapacity);
        header = new LinkedEntry(null, null);
        header.next = header;
        tail = header;
    }

    @Override
    public Object get(Object key) {
        LinkedEntry e = (LinkedEntry) index.get(key);
        return e == null ? null : e.value;
    }

    /**
     * A new key goes to the tail; an existing key keeps its place and gets the new value.
     */
    @Override
    public Object put(Object key, Object value) {
        LinkedEntry e = (LinkedEntry) index.get(key);
        if (e != null) {
            Object old = e.value;
            e.value = value;
            return old;
        }
        e = new LinkedEntry(key, value);
        e.next = header;
        tail.next = e;
        tail = e;
        index.put(key, e);
        return null;
    }

    @Override
    public Object remove(Object key) {
        return removeByKey(key);
    }

    /**
     * Unlinks the entry of the key and returns its value, or null when the key is absent.
     */
    Object removeByKey(Object key) {
        LinkedEntry e = (LinkedEntry) index.remove(key);
        if (e == null) {
            return null;
        }
        LinkedEntry prev = header;
        while (prev.next != e) {
            prev = prev.next;
        }
        prev.next = e.next;
        if (tail == e) {
            tail = prev;
        }
        return e.value;
    }

    @Override
    public boolean containsKey(Object key) {
        return index.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        for (LinkedEntry e = header.next; e != header; e = e.next) {
            if (value == null ? e.value == null : value.equals(e.value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int size() {
        return index.size();
    }

    @Override
    public boolean isEmpty() {
        return index.isEmpty();
    }

    @Override
    public void clear() {
        index.clear();
        header.next = header;
        tail = header;
    }

    @Override
    public Set keySet() {
        return new KeyView(this);
    }

    @Override
    public Collection values() {
        return new ValueView(this);
    }

    @Override
    public Set entrySet() {
        return new EntryView(this);
    }

    /**
     * One entry of the list; equal to any Map.Entry with an equal key and value.
     */
    static final class LinkedEntry implements Map.Entry {
        final Object key;
        Object value;
        LinkedEntry next;

        LinkedEntry(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public Object getKey() {
            return key;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public Object setValue(Object value) {
            Object old = this.value;
            this.value = value;
            return old;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry other = (Map.Entry) o;
            return (key == null ? other.getKey() == null : key.equals(other.getKey()))
                    && (value == null ? other.getValue() == null : value.equals(other.getValue()));
        }

        @Override
        public int hashCode() {
            return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
        }
    }

    /**
     * Walks the list in order. Mode 0 yields keys, 1 values and 2 entries.
     */
    final class ViewIterator implements Iterator {
        private final int mode;
        private LinkedEntry nextEntry = header.next;
        private LinkedEntry lastReturned;

        ViewIterator(int mode) {
            this.mode = mode;
        }

        @Override
        public boolean hasNext() {
            return nextEntry != header;
        }

        @Override
        public Object next() {
            if (nextEntry == header) {
                throw new NoSuchElementException();
            }
            lastReturned = nextEntry;
            nextEntry = nextEntry.next;
            return mode == 0 ? lastReturned.key : mode == 1 ? lastReturned.value : lastReturned;
        }

        @Override
        public void remove() {
            if (lastReturned == null) {
                throw new IllegalStateException();
            }
            removeByKey(lastReturned.key);
            lastReturned = null;
        }
    }
}
