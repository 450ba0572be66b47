/*
 * One shared placeholder server node whose answers are fixed: a constant name, the class simple
 * name as its id, and null for child count, icon, alias and service id, and it always reports
 * itself unavailable. The private constructor leaves the inherited service reference and DIDL
 * object null. The setters for id and alias discard their argument, so INSTANCE never changes
 * state. Under Node's id-based equals, INSTANCE equals only itself.
 */
package com.pelrozo.dlna.ctrl.serv.br;

import com.pelrozo.dlna.ctrl.serv.browser.impl.Node;

import java.net.URI;

import org.fourthline.cling.model.ServiceReference;

//
// Singleton
//
public class UnknownServer extends Node implements INServer {

    public static final UnknownServer INSTANCE = new UnknownServer();

    private UnknownServer() {
        super();
    }

    @Override
    public Integer getChildCount() {
        return null;
    }

    @Override
    public String getId() {
        return getClass().getSimpleName();
    }
    
    public void setId(String id) {
    }

    @Override
    public String getName() {
        return "[Unknown Server]";
    }

    @Override
    public URI getIconURI() {
        return null;
    }

    @Override
    public String getAlias() {
        return null;
    }

    @Override
    public void setAlias(String alias) {
    }
    
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public ServiceReference getServiceId() {
        return null;
    }

}
