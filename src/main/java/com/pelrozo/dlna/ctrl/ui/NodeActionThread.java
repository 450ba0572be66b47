package com.pelrozo.dlna.ctrl.ui;

import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;

/**
 * Runs BrowseFragment.playNode for the clicked node on a separate thread.
 */
final class NodeActionThread extends Thread {

	private BrowseFragment owner;
	private final BrowseNode node;

	NodeActionThread(BrowseFragment browseFragment, BrowseNode clickedNode) {
		this.owner = browseFragment;
		this.node = clickedNode;
	}

	@Override
	public final void run() {
		BrowseFragment.playNode(this.owner, this.node);
	}
}
