/*
 * Lists the media files of a container or the children of any node, and lets callers mark a node
 * hidden, unmark it and test the mark; it also takes connection callbacks.
 */
package com.pelrozo.dlna.ctrl.serv.br;

import com.pelrozo.dlna.ctrl.ConnectionCallback;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;

import java.util.List;

public interface ContentLister extends ConnectionCallback {

    List<MediaFile> listMediaFiles(INContainer parent);

    List<BrowseNode> listChildren(BrowseNode parent);
    
    boolean hide(BrowseNode item);
    
    boolean unhide(BrowseNode item);
    
    boolean isHidden(BrowseNode item);
}
