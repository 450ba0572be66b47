/*
 * Presents the values of a LinkedEntryMap as a live collection. Size, emptiness, clearing and
 * membership are forwarded to the map, while removal scans the linked entries and removes through
 * the key.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import java.util.AbstractCollection;
import java.util.Iterator;

final class ValueView extends AbstractCollection
{

    private LinkedEntryMap map;
    ValueView(LinkedEntryMap map)
    {
        super();
        this.map = map;
    }

    @Override
    public final Iterator iterator()
    {
        return map.new ViewIterator(1);
    }

    // Removes the first entry, in list order, that holds the given value.
    @Override
    public final boolean remove(Object value) {
        // Null is matched with == because equals can't be called on it. With values a, b, a,
        // removing a takes out only the first entry.
        if (value == null) {
            // The walk starts after map.header and ends on returning to it; returning right after
            // removeByKey means the loop never steps past a removed entry.
            for (LinkedEntryMap.LinkedEntry e = map.header.next; e != map.header; e = e.next) {
                if (e.getValue() == null) {
                    map.removeByKey(e.getKey());
                    return true;
                }
            }

        } else {
            for (LinkedEntryMap.LinkedEntry e = map.header.next; e != map.header; e = e.next) {
                if (value.equals(e.getValue())) {
                    map.removeByKey(e.getKey());
                    return true;
                }
            }

        }
        return false;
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
    public final boolean contains(Object v) {
        return map.containsValue(v);
    }
}
