/*
 * Cling Browse callback for one page of a container that hands its outcome back to a
 * ContentDirectoryService. received passes the DIDL result on with the page size, target LazyList
 * and sync flag. failure lets the service clear the list's fetching state, and status updates are
 * only logged.
 */
package com.pelrozo.dlna.ctrl.serv.service.contentdirectory;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.support.contentdirectory.callback.Browse;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.SortCriterion;

public final class BrowseTask extends Browse {

    private String className;
    private Logger logger;
    private ContentDirectoryService service;
    private LazyList<BrowseNode> lazyList;
    private int fetchSize;
    private boolean synchronous;

    public BrowseTask(ContentDirectoryService service, LazyList<BrowseNode> list, String containerId,
                      BrowseFlag browseFlag, String filter, long startIndex,
                      long fetchSize, SortCriterion[] sortCriteria, boolean sync) {
        super(service.getRemoteService(), containerId, browseFlag,
                filter, startIndex, fetchSize, sortCriteria);
        // Uses the control point from the application's service manager, the same one
        // ContentDirectoryService uses to execute the task.
        this.controlPoint = DlnaServices.getInstance().getServiceManager().getControlPoint();
        this.className = getClass().getName();
        this.logger = Logger.getLogger(className);
        this.lazyList = list;
        this.service = service;
        // Narrowed to int; the service compares it with the page's count to decide whether more
        // children remain.
        this.fetchSize = (int) fetchSize;
        this.synchronous = sync;
    }

    @Override
    public void received(ActionInvocation actionInvocation, DIDLContent didl) {
        logger.log(Level.FINER, "GOT {}", didl.getCount());
        service.received(actionInvocation, didl, fetchSize, lazyList, synchronous);
    }

    @Override
    public void updateStatus(Status status) {
        logger.log(Level.FINER, "UPDATE STATUS {}", status);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String error) {
        service.failure(lazyList, synchronous);
        logger.log(Level.WARNING, "GET ERROR ", error);
    }
}
