/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.contentdirectory.callback;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.SortCriterion;

/**
 * ContentDirectory Browse of one page.
 */
public abstract class Browse extends DIDLResultCallback {

    public Browse(Service service, String objectID, BrowseFlag flag, String filter, long firstResult, Long maxResults,
                  SortCriterion... orderBy) {
        super(input(new ActionInvocation(service, "Browse"), "ObjectID", objectID, "BrowseFlag", flag),
                filter, firstResult, maxResults, orderBy);
    }

    static ActionInvocation input(ActionInvocation invocation, String name1, Object value1, String name2,
                                  Object value2) {
        invocation.setInput(name1, value1);
        invocation.setInput(name2, value2);
        return invocation;
    }
}
