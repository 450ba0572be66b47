/*
 * The three media kinds a leaf can report: audio, video or picture.
 */
package com.pelrozo.dlna.ctrl.serv.br;

public enum MediaType {

    AUDIO, VIDEO, PICTURE;

}
