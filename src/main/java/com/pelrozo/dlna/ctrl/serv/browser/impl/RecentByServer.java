/*
 * A recently-played folder tied to one server: it requires a non-null service id and returns it
 * where the base class gives null.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import unnamed.Checks;

public class RecentByServer extends RecentlyPlayedFolder {
    
    protected int childCount;
    
    protected Object serviceId;

    public RecentByServer(Object serviceId, int childCount) {
        super(childCount);
        Checks.checkNotNull("serviceId", serviceId);
        this.serviceId = serviceId;
    }

    @Override
    public Object getServiceId() {
        return serviceId;
    }
    
    
}
