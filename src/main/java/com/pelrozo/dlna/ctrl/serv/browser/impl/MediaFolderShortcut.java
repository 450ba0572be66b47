/*
 * Folder shortcut built from an existing MediaFolder that shares that folder's Container and
 * service reference. Its equals overrides the inherited rule so that it matches only another
 * MediaFolderShortcut with the same id.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import com.pelrozo.dlna.ctrl.serv.br.ShortcutMarker;

/**
 * Shortcut which represents a folder
 *
 * @see ShortcutMarker
 *
 */
public class MediaFolderShortcut extends MediaFolder implements ShortcutMarker {

    //
    // Constructor
    //
    public MediaFolderShortcut() {
        super();
    }

    public MediaFolderShortcut(MediaFolder srcFolder) {
        super(srcFolder);
    }

    //
    // Object
    //

    @Override
    public int hashCode() {
        // Hashes only the id, in place of Node's DIDL-based hash, so shortcuts that are equal also
        // hash alike.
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
        MediaFolderShortcut other = (MediaFolderShortcut) obj;
        if (this.getId() == null) {
            if (other.getId() != null)
                return false;
        } else if (!this.getId().equals(other.getId()))
            return false;
        return true;
    }
    
}
