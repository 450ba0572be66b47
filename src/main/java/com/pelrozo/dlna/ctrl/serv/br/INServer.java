package com.pelrozo.dlna.ctrl.serv.br;

/**
 * A container that also carries an alias and reports whether it is available.
 */
public interface INServer extends INContainer, Aliasable {
    
    boolean isAvailable();
    
}
