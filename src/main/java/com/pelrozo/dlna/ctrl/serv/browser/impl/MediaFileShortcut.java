/*
 * Makes a shortcut from a MediaFile by passing that file's service reference and its Item object
 * itself to MediaFile's constructor, so the shortcut shares the file's Item instead of copying it.
 * Equality repeats MediaFile's id-only rule with its own exact-class check. As a result, a
 * shortcut never equals the file it was made from, even though both have the same id.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import com.pelrozo.dlna.ctrl.serv.br.ShortcutMarker;

import org.fourthline.cling.model.ServiceReference;
import org.fourthline.cling.support.model.item.Item;

/**
 * Shortcut, which represents a media file
 *
 * @see ShortcutMarker
 *
 */
public class MediaFileShortcut extends MediaFile implements ShortcutMarker {

    //
    // Constructors
    //
    protected MediaFileShortcut() {
        // Leaves the service reference, the Item and the media type null.
        super();
    }

    public MediaFileShortcut(MediaFile srcFile) {
        // MediaFile's constructor derives the media type again from the shared Item, so it matches
        // the source file's.
        super(srcFile.getServiceId(), srcFile.getItem());
    }

    public MediaFileShortcut(ServiceReference serviceId, Item item) {
        super(serviceId, item);
    }

    //
    // Object
    //

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MediaFileShortcut other = (MediaFileShortcut) obj;
        if (this.getId() == null) {
            if (other.getId() != null)
                return false;
        } else if (!this.getId().equals(other.getId()))
            return false;
        return true;
    }

}
