/*
 * Cling Search callback that collects the matching items as MediaFile objects tagged with the
 * service's reference. The caller reads getResults after the executed future completes. Status and
 * failure callbacks do nothing, so a failed search leaves the list empty.
 */
package com.pelrozo.dlna.ctrl.serv.service.contentdirectory;

import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.support.contentdirectory.callback.Search;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.item.Item;

public final class SearchTask extends Search {

    private RemoteService remoteService;
    private List<MediaFile> results;

    public SearchTask(RemoteService remoteService, String containerId, String searchCriteria, String filterFlags, long firstResult, long maxResults, SortCriterion... orderBy) {
        super(remoteService, containerId, searchCriteria, filterFlags, firstResult, maxResults, orderBy);
        this.remoteService = remoteService;
        this.results = new ArrayList<MediaFile>();
    }

    @Override
    public void received(ActionInvocation actionInvocation, DIDLContent didl) {
        // Every item is kept whatever its type and containers are ignored, unlike browsing, which
        // keeps only audio, image and video items that have a resource; items from repeated
        // received calls accumulate in the same list.
        for (Item item : didl.getItems()) {
            MediaFile mf = new MediaFile(remoteService.getReference(), item);
            results.add(mf);
        }
    }

    @Override
    public void updateStatus(Status status) {
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    }

    public List<MediaFile> getResults() {
        return results;
    }

}
