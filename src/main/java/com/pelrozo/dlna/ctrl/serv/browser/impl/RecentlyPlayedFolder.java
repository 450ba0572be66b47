/*
 * A standalone container with a fixed name and a child count kept in a mutable field. Id, service
 * id and icon are all reported as null.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import com.pelrozo.dlna.ctrl.serv.br.INContainer;

import java.net.URI;

/**
 * Folder of recently played items ({@link RecentByServer})
 * 
 *
 */
public class RecentlyPlayedFolder implements INContainer {
    /**
     * Stays null after the no-arg constructor until setChildCount is called.
     */
    protected Integer childCount;

    public RecentlyPlayedFolder() {
        super();
    }

    public RecentlyPlayedFolder(Integer childCount) {
        this.childCount = childCount;
    }

    @Override
    public String getId() {
        return null;
    }
    
    public void setId(String id) {
        // The id cannot be set: every call throws UnsupportedOperationException, in line with
        // getId always returning null.
        throw new UnsupportedOperationException();
    }
    
    @Override
    public String getName() {
        return "Recently Played";
    }

    @Override
    public Object getServiceId() {
        return null;
    }

    @Override
    public URI getIconURI() {
        return null;
    }

    @Override
    public Integer getChildCount() {
        return childCount;
    }

    public void setChildCount(Integer childCount) {
        this.childCount = childCount;
    }

}
