/*
 * Lets an object expose a name plus an alias that can be read and replaced.
 */
package com.pelrozo.dlna.ctrl.serv.br;

public interface Aliasable {

    public String getAlias();

    public void setAlias(String alias);
    
    public String getName();
}
