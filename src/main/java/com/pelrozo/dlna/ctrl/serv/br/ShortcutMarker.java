package com.pelrozo.dlna.ctrl.serv.br;

/**
 * Interface which marks MediaFile or MediaFolder as shortcut
 *
 */
public interface ShortcutMarker {

}
