/*
 * A browse node that reports how many children it holds; the count may be null.
 */
package com.pelrozo.dlna.ctrl.serv.br;

public interface INContainer extends BrowseNode {
    
    public Integer getChildCount();

}
