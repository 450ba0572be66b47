/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.model;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

/**
 * The objects of one DIDL-Lite document (one Browse or Search page), in document order.
 */
public class DIDLContent {

    private List<Container> containers = new ArrayList<Container>();
    private List<Item> items = new ArrayList<Item>();

    public DIDLContent() {
    }

    public List<Container> getContainers() {
        return containers;
    }

    public List<Item> getItems() {
        return items;
    }

    public DIDLContent addContainer(Container container) {
        containers.add(container);
        return this;
    }

    public DIDLContent addItem(Item item) {
        items.add(item);
        return this;
    }

    /**
     * Containers and items together.
     */
    public long getCount() {
        return containers.size() + items.size();
    }
}
