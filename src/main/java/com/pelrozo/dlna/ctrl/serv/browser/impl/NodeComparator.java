/*
 * Orders browse nodes by type rank, then by name ignoring case. The recently played folder comes
 * first, then per-server recent folders, containers, leaves and anything else.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.br.INContainer;
import com.pelrozo.dlna.ctrl.serv.br.INLeaf;

import java.util.Comparator;

public final class NodeComparator
    implements Comparator
{

    public NodeComparator()
    {
    }

    @Override
    public final int compare(Object o1, Object o2)
    {
        BrowseNode n1 = (BrowseNode)o1;
        BrowseNode n2 = (BrowseNode)o2;
        int rank1 = sortRank(n1);
        int rank2 = sortRank(n2);
        // The ranks are small, so subtraction can't overflow; a RecentByServer against a container
        // gives 20 - 30 = -10.
        return rank1 != rank2 ? rank1 - rank2 : n1.getName().compareToIgnoreCase(n2.getName());
    }

    private static int sortRank(BrowseNode n)
    {
        return (n instanceof RecentlyPlayedFolder) ? 10 :
               (n instanceof RecentByServer) ? 20 :
               (n instanceof INContainer) ? 30 :
               (n instanceof INLeaf) ? 40 : 50;
    }
}
