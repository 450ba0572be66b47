/*
 * Holds one level of a browse path: the sibling list shown at that level, which one is selected,
 * that list's scroll state, and an optional cached collection of the selected node's children. The
 * selected node is derived from the index, so setIndex keeps both in step, and getName and
 * toString both read it.
 */
package com.pelrozo.dlna.ctrl.ui;

import java.util.Collection;
import java.util.List;

import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import unnamed.Binder2;

/**
 * Model of a single browse step.
 */
public final class BrowseStep {
	
	private List<? extends BrowseNode> nodes;
	private int index;
	private BrowseNode current;
	private int scrollPosition;
	private int scrollOffset;
	protected Collection<? extends BrowseNode> children;
	
	public BrowseStep(List<? extends BrowseNode> list, int index) {
		this.nodes  = list;
		setIndex(index);
		Binder2.node(null, current);
	}
	
	// ------- accessors and mutators
	
	public final List<? extends BrowseNode> getNodes() {
		return nodes;
	}
	
	public final int getIndex() {
		return index;
	}
	
	/**
	 * Resets current node
	 * 
	 */
	public final void setIndex(int x) {
		this.index = x;
		// An index outside 0..size-1 makes nodes.get throw; the constructor also goes through
		// here, so an empty list can't build a step.
		this.current = nodes.get(index);
	}
	
	public final BrowseNode getCurrent() {
		return current;
	}
	
	// -------------  $class
	
	public final String getName() {
		return current.getName();
	}
	
	public final String toString() {
		return current.getName();
	}

	// ------- accessors and mutators 
	
	public final int getScrollPosition() {
		return scrollPosition;
	}
	
	public final void setScrollPosition(int scrollPosition) {
		this.scrollPosition = scrollPosition;
	}
	
	
	public final int getScrollOffset() {
		return scrollOffset;
	}
	
	public final void setScrollOffset(int scrollOffset) {
		this.scrollOffset = scrollOffset;
	}

	

	public final Collection<? extends BrowseNode> getChildren() {
		return children;
	}

	

	public final void setChildren(Collection<? extends BrowseNode> children) {
		this.children = children;
	}

}
