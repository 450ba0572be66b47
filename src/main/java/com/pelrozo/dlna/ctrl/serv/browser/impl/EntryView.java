/*
 * Presents the entries of a LinkedEntryMap as a live set. Size, emptiness and clearing pass
 * straight to the map, and iteration uses the map's ViewIterator. Membership and removal both go
 * through findEntry, which looks up by key and then compares the whole entry.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

final class EntryView extends AbstractSet
{

    private LinkedEntryMap map;
    EntryView(LinkedEntryMap map)
    {
        super();
        this.map = map;
    }

    /**
     * Returns null for null or non-entry arguments. It also returns null when the key is present
     * but the stored entry does not equal the argument, so a matching key with a different value
     * counts as absent.
     */
    private LinkedEntryMap.LinkedEntry findEntry(Object o) {
        if (o == null) return null;
        if (!(o instanceof Map.Entry))
            return null;
        Map.Entry entry = (Map.Entry)o;
        LinkedEntryMap.LinkedEntry t = (LinkedEntryMap.LinkedEntry)map.index.get(entry.getKey());
        return (t == null || !t.equals(entry)) ? null : t;
    }

    @Override
    public final Iterator iterator()
    {
        return map.new ViewIterator(2);
    }

    @Override
    public final boolean remove(Object value) {
        LinkedEntryMap.LinkedEntry e = findEntry(value);
        if (e == null)
            return false;
        else
            return map.removeByKey(e.getKey()) != null;
    }

    @Override
    public final void clear()
    {
        map.clear();
    }

    @Override
    public final int size()
    {
        return map.size();
    }

    @Override
    public final boolean isEmpty()
    {
        return map.isEmpty();
    }

    @Override
    public final boolean contains(Object o) {
        return findEntry(o) != null;
    }
}
