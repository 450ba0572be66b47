/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.contentdirectory.callback;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.SortCriterion;

/**
 * ContentDirectory Search below a container.
 */
public abstract class Search extends DIDLResultCallback {

    public Search(Service service, String containerId, String searchCriteria, String filter, long firstResult,
                  Long maxResults, SortCriterion... orderBy) {
        super(Browse.input(new ActionInvocation(service, "Search"), "ContainerID", containerId,
                "SearchCriteria", searchCriteria), filter, firstResult, maxResults, orderBy);
    }
}
