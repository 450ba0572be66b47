package com.pelrozo.dlna.ctrl.serv.browser.impl;

import org.fourthline.cling.model.ServiceReference;
import org.fourthline.cling.support.model.item.Item;

/**
 * Media file stamped with its creation time; ordered by that timestamp.
 */
public class RecentItem extends MediaFile implements Comparable<RecentItem> {
    
    /**
     * Zero after the no-arg constructor until setTimestamp is called.
     */
    private long timestamp;
    
    public RecentItem() {
        super();
    }

    public RecentItem(ServiceReference serviceId, Item item) {
        super(serviceId, item);
        // Stamped when the item is created.
        this.timestamp = System.currentTimeMillis();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int compareTo(RecentItem another) {
        // Descending by timestamp, so the newest sorts first. Equal timestamps give 0 whatever the
        // item ids are.
        return this.timestamp > another.timestamp ? -1 : (this.timestamp == another.timestamp ? 0 : 1);
    }
    
    public MediaFile getMediaFile() {
        return this;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Guards the null didl left by the no-arg constructor.
        sb.append("<RecentItem media=\"").append(didl != null ? getItem().getTitle() : null).append("\" />");
        return sb.toString();
    }


}
