/*
 * Leaf subtype with no members of its own; it serves only as a type tag.
 */
package com.pelrozo.dlna.ctrl.serv.br;

public interface INLeafImage extends INLeaf {
   
}
