/*
 * A browsable node that gives an id and a display name on top of its icon data.
 */
package com.pelrozo.dlna.ctrl.serv.br;

public interface BrowseNode extends IconSource {
    
    public String getId();
    
    public String getName();
    
}
