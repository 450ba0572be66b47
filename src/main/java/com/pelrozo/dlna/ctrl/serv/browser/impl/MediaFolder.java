/*
 * Wraps a DIDL Container as a browsable folder and hands id, name, icon and child count to that
 * container on every call. The copy constructor shares the source's Container instance and service
 * reference. Equality and hashing are inherited from Node: exact class plus id for equals, the
 * container object for the hash.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import com.pelrozo.dlna.ctrl.serv.br.INContainer;

import java.net.URI;

import org.fourthline.cling.model.ServiceReference;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.container.Container;

public class MediaFolder extends Node implements INContainer {
    
    //
    // Constructors
    //
    public MediaFolder() {
    }

    /**
     * The service reference stays null here; the two-argument form is the one that sets it.
     */
    public MediaFolder(Container folder) {
        super(folder);
    }

    public MediaFolder(ServiceReference serviceId, Container folder) {
        super(serviceId, folder);
    }

    public MediaFolder(MediaFolder srcFolder) {
        // The copy holds the same Container object, so calling setId on the copy also changes the
        // source's id.
        this(srcFolder.getServiceId(), srcFolder.getItem());
    }
    
    //
    // IconSource implementation
    //
    @Override
    public URI getIconURI() {
        return getItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
    }

    @Override
    public String getName() {
        return getItem().getTitle();
    }
    
    //
    // Container & Item delegates
    //
    
    @Override
    public String getId() {
        return getItem().getId();
    }

    public void setId(String id) {
        getItem().setId(id);
    }

    public Container getItem() {
        return (Container) super.getDIDLObject();
    }
    
    //
    // INContainer delegates (Container.getChildCount())
    //
    @Override
    public Integer getChildCount() {
        // The container's own count is passed through unchanged, null included.
        return getItem().getChildCount();
    }

    @Override
    public String toString() {
        return getItem().getTitle();
    }


}
