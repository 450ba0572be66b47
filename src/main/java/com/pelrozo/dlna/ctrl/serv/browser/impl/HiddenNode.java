/*
 * Names a node by the pair of its service id and node id, so two HiddenNode values made from the
 * same node compare equal and hash alike, which lets the pair serve as a key or set element. The
 * factory methods reduce any server, container or leaf to that pair. The two-argument constructor
 * rejects null for either part. The no-arg constructor and the setters allow nulls, so equals and
 * hashCode both treat null fields explicitly.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.br.INContainer;
import com.pelrozo.dlna.ctrl.serv.br.INLeaf;
import com.pelrozo.dlna.ctrl.serv.br.INServer;

import unnamed.Checks;
import unnamed.TypeChecks;

public class HiddenNode {

    protected Object serviceId;
    protected String nodeId;

    //
    // Factory methods
    //
    public static HiddenNode create(BrowseNode node) {
        HiddenNode hiddenNode = null;
        // INServer is tested before INContainer because every INServer is also an INContainer,
        // though both overloads build the same pair. Node types matching none of the three
        // branches go to TypeChecks.throwUnexpectedType.
        if (node instanceof INServer) {
            hiddenNode = create((INServer) node);
        } else if (node instanceof INContainer) {
            hiddenNode = create((INContainer) node);
        } else if (node instanceof INLeaf) {
            hiddenNode = create((INLeaf) node);
        } else {
            TypeChecks.throwUnexpectedType("node", node);
        }
        return hiddenNode;
    }

    public static HiddenNode create(INServer server) {
        return new HiddenNode(server.getServiceId(), server.getId());
    }

    public static HiddenNode create(INContainer container) {
        return new HiddenNode(container.getServiceId(), container.getId());
    }

    public static HiddenNode create(INLeaf leaf) {
        return new HiddenNode(leaf.getServiceId(), leaf.getId());
    }

    //
    // Constructors
    //
    public HiddenNode() {
        // Both fields stay null here until the setters fill them.
        super();
    }
    
    public HiddenNode(Object serviceId, String nodeId) {
        super();
        // Both null checks run before either field is assigned, so a rejected call leaves no
        // half-built object.
        Checks.checkNotNull("serviceId", serviceId);
        Checks.checkNotNull("nodeId", nodeId);
        this.serviceId = serviceId;
        this.nodeId = nodeId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((nodeId == null) ? 0 : nodeId.hashCode());
        // If the service id's hashCode throws, the exception is dropped and only the node-id term
        // counts: the result is 31 + nodeId.hashCode() instead of 31 * (31 + nodeId.hashCode()) +
        // serviceId.hashCode().
        try {
            result = prime * result + ((serviceId == null) ? 0 : serviceId.hashCode());
        } catch (Exception e) {
            // nothing
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The classes must match exactly, so an instance of any subclass never equals a plain
        // HiddenNode.
        if (getClass() != obj.getClass())
            return false;
        HiddenNode other = (HiddenNode) obj;
        // Both fields are compared with null-safe equality, so two objects with null node ids and
        // equal service ids are equal.
        if (nodeId == null) {
            if (other.nodeId != null)
                return false;
        } else if (!nodeId.equals(other.nodeId))
            return false;
        if (serviceId == null) {
            if (other.serviceId != null)
                return false;
        } else if (!serviceId.equals(other.serviceId))
            return false;
        return true;
    }

    public Object getServiceId() {
        return serviceId;
    }
    
    /**
     * These setters change fields that equals and hashCode read, so changing them while the object
     * sits in a hash set or map leaves it under its old hash.
     */
    public void setServiceId(Object serviceId) {
        this.serviceId = serviceId;
    }
    
    public String getNodeId() {
        return nodeId;
    }
    
    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }


}
