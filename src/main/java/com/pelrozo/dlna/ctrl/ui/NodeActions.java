/*
 * Declares the operations a browse list applies to a node. Each returns a boolean, and
 * supportsAction tells whether a menu action id applies to the node.
 */
package com.pelrozo.dlna.ctrl.ui;

import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;

import java.util.List;

public interface NodeActions {

	boolean supportsAction(BrowseNode node, int actionId);

	boolean play(BrowseNode node);

	boolean enqueue(BrowseNode node);

	boolean enqueuePlay(BrowseNode node);

	boolean playFromList(MediaFile file, List<? extends BrowseNode> nodes);

	boolean openInExternalPlayer(BrowseNode node);

	boolean createShortcut(BrowseNode node);

	boolean hideNode(BrowseNode node);

	boolean unhideNode(BrowseNode node);

	boolean showProperties(BrowseNode node);
}
