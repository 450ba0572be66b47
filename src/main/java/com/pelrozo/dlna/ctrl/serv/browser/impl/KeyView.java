/*
 * Presents the keys of a LinkedEntryMap as a live set: every operation except iteration is
 * forwarded to the map, so changes made through this view alter the map and the reverse.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import java.util.AbstractSet;
import java.util.Iterator;

final class KeyView extends AbstractSet
{

    private LinkedEntryMap map;

    KeyView(LinkedEntryMap map)
    {
        super();
        this.map = map;
    }

    @Override
    public final Iterator iterator()
    {
        return map.new ViewIterator(0);
    }

    @Override
    public final boolean remove(Object key) {
        // Reports true only when removeByKey returned an entry for that key.
        return map.removeByKey(key) != null;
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
    public final boolean contains(Object key) {
        return map.containsKey(key);
    }
}
