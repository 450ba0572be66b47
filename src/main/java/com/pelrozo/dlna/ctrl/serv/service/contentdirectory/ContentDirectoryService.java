/*
 * Wraps a Cling RemoteService for a media server and turns its browse and search actions into
 * BrowseNode lists. getChildren creates a LazyList and fetches its first page synchronously. Each
 * BrowseTask calls back into received, which converts DIDL containers into MediaFolder and media
 * items into MediaFile. updateLazyList then appends them, drops hidden nodes and sets the has-more
 * and fetching flags, either inline for synchronous fetches or on the UI thread. Later pages go
 * through fetch(list, count, sync). Identity rests on the ServiceReference, which disconnect keeps
 * while clearing remoteService.
 */
package com.pelrozo.dlna.ctrl.serv.service.contentdirectory;

import android.util.Pair;

import com.pelrozo.dlna.ctrl.DlnaCtrlApp;
import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.serv.br.BrowseException;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.br.INServer;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFolder;
import com.pelrozo.dlna.ctrl.serv.browser.impl.NodeBrowser;
import com.pelrozo.dlna.ctrl.serv.manager.WifiBroadcastReceiver;
import com.pelrozo.dlna.ctrl.ui.DlnaCtrlMain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.ServiceReference;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.AudioItem;
import org.fourthline.cling.support.model.item.ImageItem;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.VideoItem;

import unnamed.Binder2;

/**
 * Bridge class for a UPnP service.
 */
public class ContentDirectoryService implements INServer {

    /**
     * Default page size copied into each instance's maxResult when it is created, so changing it
     * later affects only newer instances.
     */
    protected static int InitialFetchSize = 50;
    /**
     * Field initializers run before either constructor body, so clazz and logger are set even in
     * the RemoteService constructor, which never assigns clazz.
     */
    protected transient String clazz = getClass().getName();
    protected transient Logger logger = Logger.getLogger(clazz);
    protected transient List<Pair<String, String>> properties;
    protected transient RemoteService remoteService;
    protected ServiceReference reference;
    protected String name;
    protected String alias;
    protected String ip;
    protected int port;

    // Holds the orderby criteria
    protected SortCriterion[] orderby;

    // Holds the filter that would be used for browsing
    protected String filter = "*";

    // Holds the start index
    protected long firstResult = 0;

    // Holds the maximum number of results to fetch
    protected long maxResult = InitialFetchSize;


    /**
     * Leaves the service unconnected: remoteService, reference and ip stay null until connect or
     * the setters fill them.
     */
    public ContentDirectoryService() {
        clazz = getClass().getName();
        logger = Logger.getLogger(clazz);
    }


    public ContentDirectoryService(RemoteService service) {
        logger = Logger.getLogger(clazz);
        setRemoteService(service);
        logger.log(Level.FINE, "Object constructed : ", this);
    }


    /**
     * Computes and logs the display name, then setRemoteService computes it again and fills in the
     * reference, address and service.
     */
    public void connect(RemoteService service) {

        name = Binder2.getDisplayName(service);
        logger.entering(clazz, "connect(remoteService)", name);
        setRemoteService(service);
        logger.exiting(clazz, "connect(remoteService)");
    }


    protected void setRemoteService(RemoteService service) {
        logger = Logger.getLogger(clazz);
        name = Binder2.getDisplayName(service);
        // The alias is only defaulted when none exists, so an alias from loadAlias or setAlias
        // survives reconnects while name is overwritten each time.
        if (alias == null) alias = name;
        reference = service.getReference();
        // Host and port come from the device descriptor URL; java.net.URL.getPort returns -1 when
        // the URL has no explicit port.
        ip = service.getDevice().getIdentity().getDescriptorURL().getHost();
        port = service.getDevice().getIdentity().getDescriptorURL().getPort();
        remoteService = service;
    }

    /**
     * Clears only remoteService; name, alias, reference, ip and port are kept, so equality holds
     * and connect can attach a service again.
     */
    public void disconnect() {
        logger.entering(clazz, "disconnect()");
        logger.log(Level.INFO, String.format("%s disconnected.", getName()));

        remoteService = null;
        logger.log(Level.INFO, "");
        logger.exiting(clazz, "disconnect()");
    }

    @Override
    public boolean isAvailable() {
        // Needs both a live service and the Wi-Fi receiver's connected state.
        return remoteService != null && WifiBroadcastReceiver.isConnected();
    }

    @Override
    public java.net.URI getIconURI() {
        java.net.URI uri = null;
        try {
            // Any failure here, including a device with no icons or a null remoteService, is
            // logged and yields null.
            uri = remoteService.getDevice().getIcons()[0].getUri();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to getIconUri of " + getName(), e);
        }
        return uri;
    }

    /**
     * Fetches the next page starting at list.size() + getRemovedCount(), e.g. 47 visible after 3
     * hidden nodes were removed from a 50-item page gives start 50; while disconnected it does
     * nothing and the fetching flag is untouched.
     */
    protected void fetch(LazyList<BrowseNode> list, int fetchCount, boolean synchronous) {
        logger.entering(clazz, "fetch(list, size, sync)");
        if (remoteService != null)
            fetch(list, list.size() + list.getRemovedCount(), fetchCount, synchronous);
        logger.exiting(clazz, "fetch(list, size, sync)");
    }


    public List<BrowseNode> getChildren(String parentId) {
        logger.entering(clazz, "getChildren(id)", parentId);
        List<BrowseNode> children;
        if (remoteService == null || !DlnaCtrlApp.getInstance().isWifiConnected()) {
            children = NodeBrowser.EMPTY_LIST;

            if (!DlnaCtrlApp.getInstance().isWifiConnected())
                logger.log(Level.WARNING, "WIFI is disconnected. Returns empty list.");

        } else {
            // The list carries this service and parentId; fetch reads the id back through
            // getObjectId for the Browse request.
            LazyList<BrowseNode> list = new LazyList<>(this, parentId);
            children = list;
            long startTime = System.currentTimeMillis();
            // Synchronous, so the first page (up to maxResult, 50 by default) is already appended
            // when the list is returned.
            fetch(list, firstResult, maxResult, true);
            long elapsed = System.currentTimeMillis() - startTime;
            // The slow-browse hint fires only when the first page took over 2000 ms and fewer than
            // 100 children are present, e.g. 3500 ms with 40 children; it also needs a
            // DlnaCtrlMain instance.
            if (elapsed > 2000) {
                int size = list.size();
                if (size < 100 && DlnaCtrlMain.instance != null) {
                    DlnaCtrlMain.instance.getHintPrompter().promptSlowBrowse(elapsed);
                }
            }
        }
        logger.exiting(clazz, "getChildren(id)", children.size());
        return children;
    }


    /*
     * Fetches a page of children, either blocking or in the thread pool.
     */
    protected void fetch(LazyList<BrowseNode> list, long start, long maxResults, boolean synchronous) {
        logger.entering(clazz, "fetch(list, start, count, sync)", new Object[]{list, start, maxResults, synchronous});


        // Set before the task runs so the list shows a fetch in progress; updateLazyList clears it
        // on success and failure() clears it on error.
        list.setFetching(true);
        BrowseTask task = new BrowseTask(this, list, list.getObjectId(), BrowseFlag.DIRECT_CHILDREN,
                filter, start, maxResults, orderby, synchronous);
        if (!synchronous) {
            // Returns at once; the result arrives on a control point thread and received posts the
            // list update to the UI thread.
            executeAsync(task);
        } else {
            execute(task);
        }
        logger.exiting(clazz, "fetch(list, start, count, sync)");
    }


    protected void execute(ActionCallback action) throws BrowseException {
        logger.entering(clazz, "execute(action)", action);
        Future<?> future = DlnaServices.getInstance().getServiceManager().getControlPoint().execute(action);
        try {
            // Blocks until the callback has finished, which for synchronous browses includes
            // updateLazyList, since received calls it directly.
            future.get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }
        logger.exiting(clazz, "execute(action)");
    }


    private void executeAsync(ActionCallback callback) throws BrowseException {
        logger.entering(clazz, "executeAsync(action)", callback);
        DlnaServices.getInstance().getServiceManager().getControlPoint().execute(callback);
        logger.exiting(clazz, "executeAsync(action)");
    }


    public void received(ActionInvocation actionInvocation, DIDLContent didl, int requestCount,
                  LazyList<BrowseNode> lazyList, boolean synchronous) {
        logger.entering(clazz,
                "received(actionInvocation, didl, requestCount, list)",
                didl.getCount());
        ArrayList<BrowseNode> listToAppend = new ArrayList<>();

        List<Container> containers = didl.getContainers();
        // Containers are added before items, so folders precede files within every page.
        for (int i = 0, len = containers.size(); i < len; i++) {
            Container c = containers.get(i);
            listToAppend.add(new MediaFolder(getServiceReference(), c));
        }

        List<Item> items = didl.getItems();
        for (int i = 0, len = items.size(); i < len; i++) {
            Item item = items.get(i);

            // Only audio, image and video items are kept; other item types are skipped silently,
            // and media items without a first resource are skipped with a notifier message.
            if ((item instanceof AudioItem)
                    || (item instanceof ImageItem)
                    || (item instanceof VideoItem)) {
                if (item.getFirstResource() != null) {
                    listToAppend.add(new MediaFile(getServiceReference(), item));
                } else {
                    String message = String.format("%s doesn't give a URL for media stream. Discarded.",
                            item.getTitle());
                    DlnaServices.getInstance().getNotifier().log(Level.INFO, message);
                }
            }
        }

        // The page count comes from the DIDL content itself and is taken before filtering, so
        // skipped items still count towards a full page.
        int pageCount = (int) didl.getCount();

        // Synchronous fetches update on the current thread so execute returns only after the list
        // is filled; asynchronous ones post a LazyListUpdateTask to the UI thread.
        if (synchronous) {
            updateLazyList(lazyList, listToAppend, requestCount, pageCount);
        } else {
            /* update the list in the app main thread */
            DlnaCtrlMain.instance.runOnUiThread(new LazyListUpdateTask(this, lazyList, listToAppend, requestCount, pageCount));
        }

        logger.exiting(clazz, "received(actionInvocation, didl, requestCount, list)");
    }

    protected void updateLazyList(LazyList<BrowseNode> lazyList, List<BrowseNode> listToAppend,
                        int requestCount, int pageCount) {

        // An empty page appends nothing but still updates the flags and notifies listeners.
        if (!listToAppend.isEmpty()) {
            lazyList.addAll(listToAppend);
            logger.log(Level.FINER, "lazyList.addAll(listToAppend) called in ", Thread.currentThread().toString());
            // Hidden nodes leave every page; remove() counts them, so the next page starts after
            // them.
            if (!DlnaServices.getInstance().getPreferences().getLibrary().isShowHidden()) {
                for (BrowseNode node : listToAppend) {
                    if (DlnaServices.getInstance().getBrowsingService().isHidden(node)) {
                        lazyList.remove(lazyList.indexOf(node));
                    }
                }
            }
        }

        // A short page ends paging, e.g. a request of 50 answered with 32; a full page of 50 keeps
        // hasMore true, so a child count that is an exact multiple needs one more empty fetch to
        // end.
        if (pageCount < requestCount)
            lazyList.setHasMore(false);
        else
            lazyList.setHasMore(true);

        lazyList.setFetching(false);
        lazyList.notifyListChanged(pageCount);
    }

    /**
     * Only clears the fetching flag: nothing is appended and hasMore is unchanged, so a later
     * fetch uses the same start index.
     */
    protected void failure(LazyList<BrowseNode> list, boolean synchronous) {
        logger.entering(clazz, "failure(list, startedSynchronously)", list);
        list.setFetching(false);
        logger.exiting(clazz, "failure(list, startedSynchronously)");
    }

    /**
     * Blocking search under containerID with the same filter, firstResult, maxResult and orderby
     * as browsing, so one call asks for at most maxResult matches; interruption and execution
     * errors become BrowseException.
     */
    public List<MediaFile> search(String containerID, String searchCriteria) throws BrowseException {

        logger.entering(clazz, "search(parentId, searchCriteria)", searchCriteria);
        SearchTask task = new SearchTask(remoteService, containerID, searchCriteria, filter,
                firstResult, maxResult, orderby);

        Future<?> future = DlnaServices.getInstance().getServiceManager().getControlPoint().execute(task);
        try {
            future.get();
        } catch (InterruptedException e) {
            throw new BrowseException(e);
        } catch (ExecutionException e) {
            throw new BrowseException(e);
        }
        logger.exiting(clazz, "search(parentId, searchCriteria)");
        return task.getResults();
    }

    public RemoteService getRemoteService() {
        return remoteService;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public void loadName(String name) {
        this.name = name;
    }

    public void loadAlias(String alias) {
        this.alias = alias;
    }

    public String getIP() {
        return ip;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    public ServiceReference getServiceReference() {
        return reference;
    }

    public void setServiceReference(ServiceReference ref) {
        reference = ref;
    }


    @Override
    public boolean equals(Object object) {
        // Two services are equal when they are the same object or their ServiceReferences are
        // equal; two with null references are also equal through the == check.
        boolean equal = false;
        if (object != null) {
            if (object == this) {
                equal = true;
            } else if (object instanceof ContentDirectoryService
                    && (reference == ((ContentDirectoryService) object).reference
                    || reference != null && reference.equals(((ContentDirectoryService) object).reference))) {
                equal = true;
            }
        }
        return equal;
    }


    @Override
    public int hashCode() {
        // Hashes the same reference that equals compares, so reference must be set.
        return reference.hashCode();
    }


    public int getPort() {
        return port;
    }


    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public void setAlias(String alias) {
        // Unlike loadAlias, this also saves the service to the database.
        this.alias = alias;
        DlnaServices.getInstance().getDatabase().save(this);
    }

    public ContentDirectoryService getContentDirectoryService() {
        return this;
    }

    @Override
    public Integer getChildCount() {
        return null;
    }

    public void setDescription(String s) {
        // BrowseException is thrown here without a throws clause, so it is an unchecked exception.
        throw new BrowseException("Not implemented");
    }

    public void setId(String id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getId() {
        // The id is the string form of the service reference.
        return getServiceReference().toString();
    }

    @Override
    public Object getServiceId() {
        return getServiceReference();
    }

    public List<Pair<String, String>> properties() {
        // Built once while connected and then cached, even across a later disconnect; while not
        // connected, each call returns a fresh one-row placeholder that is not cached.
        if (properties == null) {
            if (remoteService != null) {
                properties = new ArrayList<>();
                DeviceDetails deviceDetails = remoteService.getDevice().getDetails();
                ManufacturerDetails manufacturer = deviceDetails.getManufacturerDetails();

                properties.add(new Pair<>("Manufacture", manufacturer.getManufacturer()));
                java.net.URI manufactureUrl = manufacturer.getManufacturerURI();
                if (manufactureUrl != null)
                    properties.add(new Pair<>("Manufacture Url", manufactureUrl.toString()));
                // Model rows appear only when model details exist; there is one "Dlna Doc" row per
                // document and one "Dlna Caps" row per capability.
                if (deviceDetails.getModelDetails() != null) {
                    properties.add(new Pair<>("Model", deviceDetails.getModelDetails().getModelName()));
                    properties.add(new Pair<>("Model Number", deviceDetails.getModelDetails().getModelNumber()));
                    properties.add(new Pair<>("Model Description", deviceDetails.getModelDetails().getModelDescription()));
                }
                if (deviceDetails.getDlnaDocs() != null) {
                    for (int i = 0; i < deviceDetails.getDlnaDocs().length; i++)
                        properties.add(new Pair<>("Dlna Doc", deviceDetails.getDlnaDocs()[i].toString()));
                }
                if (deviceDetails.getDlnaCaps() != null && deviceDetails.getDlnaCaps().getCaps() != null) {
                    String[] capabilities = deviceDetails.getDlnaCaps().getCaps();
                    for (int i = 0; i < capabilities.length; i++)
                        properties.add(new Pair<>("Dlna Caps", capabilities[i]));
                }
            } else {
                // not cached, so the details are read once the server is connected
                List<Pair<String, String>> noInfo = new ArrayList<>();
                noInfo.add(new Pair<>("No info", "The server is not connected. Information not available."));
                return noInfo;
            }
        }
        return properties;
    }
}
