/*
 * Wraps a DIDL Item as a playable leaf. The media type is fixed once, at construction, from the
 * item's class. Everything else is read through the item on each call: URI, duration and format
 * from its first resource, name and title from its title, and the id from its id, so the id and
 * title setters write straight into the wrapped Item. Equality and hashing depend only on the id
 * and the exact class.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import com.pelrozo.dlna.ctrl.presenter.TimeFormat;
import com.pelrozo.dlna.ctrl.serv.br.INLeaf;
import com.pelrozo.dlna.ctrl.serv.br.MediaType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.fourthline.cling.model.ServiceReference;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.AudioItem;
import org.fourthline.cling.support.model.item.ImageItem;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.VideoItem;

import unnamed.AppRuntimeException;

public class MediaFile extends Node implements INLeaf {
    
    /**
     * Only the two-argument constructor sets this; it stays null after the no-arg constructor.
     */
    protected MediaType mediaType;
    
    public MediaFile() {
        super();
    }

    public MediaFile(ServiceReference serviceId, Item item) {
        super(serviceId, item);
        // AudioItem is checked first, then ImageItem, then VideoItem. Any other Item subclass
        // makes the constructor throw AppRuntimeException with that class name. A null item falls
        // to the else branch, where item.getClass() throws NullPointerException.
        if (item instanceof AudioItem) {
            mediaType = MediaType.AUDIO;
        } else if (item instanceof ImageItem) {
            mediaType = MediaType.PICTURE;
        } else if (item instanceof VideoItem) {
            mediaType = MediaType.VIDEO;
        } else {
            throw new AppRuntimeException("Not supported media type : " + item.getClass().getName());
        }
    }

    @Override
    public String getURI() {
        // Reads only the first resource; any other entries in getResources() are not consulted.
        return getItem().getFirstResource().getValue();
    }

    // -1 when the first resource has no duration
    public long getLongDuration() {
        String duration = getItem().getFirstResource().getDuration();
        // An empty duration string also gives -1, so hmsfToMillis only sees non-empty text.
        return duration != null && duration.length() > 0 ? TimeFormat.hmsfToMillis(duration) : -1L;
    }

    @Override
    public String toString() {
        // Checks the DIDL object for null and returns null in that case, while getName and
        // getTitle dereference the item without a check.
        return didl != null ? getItem().getTitle() : null;
    }

    @Override
    public String getName() {
        return getItem().getTitle();
    }

    @Override
    public URI getIconURI() {
        // The album art URI from the item's properties is rebuilt from its string form; if that
        // string does not parse, null is returned rather than the original value.
        URI iconURI = getItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
        if (iconURI != null) {
            try {
                iconURI = new URI(iconURI.toString());
            } catch (URISyntaxException e) {
                iconURI = null;
            }
        }
        return iconURI;
    }

    //
    // INLeaf
    //
    @Override
    public MediaType getMediaType() {
        return mediaType;
    }
    
    //
    // Container, Item
    //
    @Override
    public String getId() {
        return getItem().getId();
    }
    
    public void setId(String id) {
        getItem().setId(id);
    }

    public Item getItem() {
        // Casts the stored DIDLObject to Item; the two-argument constructor stores an Item, and
        // the no-arg constructor leaves it null, so the cast then returns null.
        return (Item) getDIDLObject();
    }
    
    public String getTitle() {
        return getItem().getTitle();
    }
    
    public void setTitle(String title) {
        getItem().setTitle(title);
    }
    
    public List<Res> getResources() {
        return getItem().getResources();
    }

    @Override
    public String getFormat() {
        String format = null;
        // Follows first resource, protocol info and content format; a null at any step, including
        // a missing item, throws NullPointerException, which is caught so the method returns null.
        try {
            format = getItem().getFirstResource().getProtocolInfo().getContentFormat();
        } catch (NullPointerException e) {
            // nothing
        }
        return format;
    }

    //
    // equals & hashCode
    //

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the id is hashed; for id "5" the result is 31 + "5".hashCode(). getId reads the
        // item, so this throws when the DIDL object is null.
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The classes must match exactly, so a MediaFile never equals a RecentItem or a
        // MediaFileShortcut with the same id.
        if (getClass() != obj.getClass())
            return false;
        MediaFile other = (MediaFile) obj;
        if (this.getId() == null) {
            if (other.getId() != null)
                return false;
        } else if (!this.getId().equals(other.getId()))
            return false;
        return true;
    }

}
