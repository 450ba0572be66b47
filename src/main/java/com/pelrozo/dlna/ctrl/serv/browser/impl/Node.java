/*
 * Base for nodes backed by a Cling DIDL object; it holds that object with the service reference it
 * came from, and subclasses read ids, titles and resources through it. Equality is by exact class
 * and getId, while the hash comes from the DIDL object.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;

import org.fourthline.cling.model.ServiceReference;
import org.fourthline.cling.support.model.DIDLObject;

/*
 * Base class for nodes, which come from DLNA server
 */
public abstract class Node implements BrowseNode {

    protected ServiceReference serviceId;

    /**
     * Null after the no-arg constructor; subclass getters that dereference it then throw.
     */
    protected DIDLObject didl;

    public Node() {}

    public Node(DIDLObject didl) {
        this.didl = didl;
    }

    protected Node(ServiceReference serviceId, DIDLObject didl) {
        this.serviceId = serviceId;
        this.didl = didl;
    }

    public DIDLObject getDIDLObject() {
        return didl;
    }

    @Override
    public ServiceReference getServiceId() {
        return serviceId;
    }
    
    public void setServiceId(ServiceReference serviceId) {
        this.serviceId = serviceId;
    }

    //
    // equals & hashCode
    //
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the DIDL object, not the id that equals compares; MediaFile and both shortcut
        // classes replace this with an id-based hash, and MediaFolder keeps it.
        result = prime * result + ((didl == null) ? 0 : didl.hashCode());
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
        Node other = (Node) obj;
        if (this.getId() == null) {
            if (other.getId() != null)
                return false;
        } else if (!this.getId().equals(other.getId()))
            return false;
        return true;
    }

}
