/*
 * Container subtype that adds no members to INContainer.
 */
package com.pelrozo.dlna.ctrl.serv.br;

public interface INRoot extends INContainer {
    
}
