/*
 * Gives an icon URI and an untyped service id for a node.
 */
package com.pelrozo.dlna.ctrl.serv.br;

import java.net.URI;

public interface IconSource {
    
    public URI getIconURI();

    public Object getServiceId();

}
