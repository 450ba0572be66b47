/*
 * A playable browse node that gives its media type, format and URI.
 */
package com.pelrozo.dlna.ctrl.serv.br;

public interface INLeaf extends BrowseNode {
    
    public MediaType getMediaType();
    
    public String getFormat();
    
    public String getURI();
}
