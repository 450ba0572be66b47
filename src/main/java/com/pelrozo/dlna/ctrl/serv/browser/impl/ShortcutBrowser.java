/*
 * Wraps another ContentLister and adds a shortcut layer above it: a synthetic root holding a
 * recently played folder plus user shortcuts to media files and folders, grouped by the content
 * directory server that owns them. start must run first, since it builds the shared lists and map
 * and loads saved shortcuts. addShortcut and deleteShortcut then keep topNodes, serverShortcuts
 * and the database in step. listChildren answers for the synthetic nodes itself and passes other
 * nodes to the delegate, while hide, unhide and isHidden are forwarded unchanged.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.db.Database;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.br.ContentLister;
import com.pelrozo.dlna.ctrl.serv.br.INContainer;
import com.pelrozo.dlna.ctrl.serv.br.INRoot;
import com.pelrozo.dlna.ctrl.serv.br.INServer;
import com.pelrozo.dlna.ctrl.serv.br.MediaType;
import com.pelrozo.dlna.ctrl.serv.service.contentdirectory.ContentDirectoryService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.Binder2;
import unnamed.Checks;
import unnamed.TypeChecks;
import unnamed.ValidationException;
import unnamed.InternalException;

public class ShortcutBrowser implements ContentLister
{
    /**
     * Class-level name and logger, set in the static block and used only by the shortcut-creation
     * trace in addShortcut.
     */
    private static String className;
    private static Logger classLogger;
    private String instanceName;
    private Logger logger;
    private ContentLister delegate;
    private Database database;
    private RecentlyPlayedManager recentSource;
    /**
     * Maps each owning server to its shortcuts. A server is a key only while it has at least one
     * shortcut, and the root listing relies on this to show only such servers.
     */
    protected Map<INServer, List<BrowseNode>> serverShortcuts;
    /**
     * Single-element list holding the root; it is returned as-is for a null parent.
     */
    private List<BrowseNode> rootChildren;
    /**
     * Flat list of the recently played folder plus every shortcut. It is the root's child list
     * when the server level is hidden, and it is sorted in place there.
     */
    private List<BrowseNode> topNodes;
    private AllServersRoot root;
    private RecentlyPlayedFolder recentlyPlayed;

    private ShortcutBrowser(ContentLister delegate, Database database, RecentlyPlayedManager recentSource)
    {
        super();
        this.instanceName = getClass().getName();
        this.logger = Logger.getLogger(instanceName);
        // Fields not set here stay null until start runs.
        this.root = null;
        this.delegate = delegate;
        this.database = database;
        this.recentSource = recentSource;
    }

    /**
     * The instance is unusable until start is called, because its lists and map are built there.
     */
    public static ShortcutBrowser create(ContentLister delegate, Database database,
                                         RecentlyPlayedManager recentSource)
    {
        return new ShortcutBrowser(delegate, database, recentSource);
    }

    @Override
    public final void start()
    {
        serverShortcuts = new HashMap<>();
        // The byte argument only selects the package-visible constructor; it is not stored.
        root = new AllServersRoot((byte)0);
        rootChildren = new ArrayList<>(1);
        rootChildren.add(root);
        // The folder is seeded with the current recent count, and the count is refreshed each time
        // the root is listed.
        recentlyPlayed = new RecentlyPlayedFolder(Integer.valueOf(recentSource.size()));
        recentlyPlayed.setChildCount(recentSource.size());
        topNodes = new ArrayList<>();
        topNodes.add(recentlyPlayed);
        // Shortcuts are loaded after topNodes already holds the recently played folder, so that
        // folder stays first until the first sort.
        loadShortcuts();
    }

    public final List<BrowseNode> getTopNodes()
    {
        return topNodes;
    }

    @Override
    public final void stop()
    {
        logger.info("Shutdown.");
    }

    public final boolean addShortcut(BrowseNode node)
    {
        logger.entering(instanceName, "addShortCut(node)", node);
        Checks.checkNotNull("node", node);
        boolean result;
        ContentDirectoryService ownerServer;
        ownerServer = DlnaServices.getInstance().getServiceManager().findContentDirectoryServiceOf(node.getServiceId());
        if (ownerServer != null) {
            Checks.checkNotNull("node", node);
            classLogger.entering(className, "createShortcut(node)", node);
            Node nodeAsShortcut;
            // Only MediaFile and MediaFolder can be wrapped; any other node type is rejected with
            // a ValidationException carrying its class name.
            if (node instanceof MediaFile) {
                MediaFile theNode = (MediaFile) node;
                nodeAsShortcut = new MediaFileShortcut(theNode);
            } else if (node instanceof MediaFolder) {
                MediaFolder theNode = (MediaFolder) node;
                nodeAsShortcut = new MediaFolderShortcut(theNode);
            } else {
                classLogger.exiting(className, "createShortcut(node)");
                throw new ValidationException(node.getClass().getName());
            }

            classLogger.exiting(className, "createShortcut(node)");
            // Duplicate detection relies on the shortcut's equals against topNodes, so adding the
            // same target twice returns false and saves nothing.
            if (topNodes.contains(nodeAsShortcut)) {
                result = false;
            } else {
                topNodes.add(nodeAsShortcut);
                List<BrowseNode> sv = serverShortcuts.get(ownerServer);
                if (sv == null) {
                    sv = new ArrayList<>();
                    serverShortcuts.put(ownerServer, sv);
                }

                sv.add(nodeAsShortcut);
                // Saved through the database obtained from DlnaServices, not the one passed to
                // create.
                DlnaServices.getInstance().getDatabase().save(nodeAsShortcut);
                result = true;
            }
        } else {
            logger.warning((new StringBuilder("Failed to determine the owner server of ")).append(node.getName())
                           .toString());
            // The false result below is reached only if this call returns.
            TypeChecks.throwUnexpectedValue("ownerServer", ownerServer);
            result = false;
        }

        logger.exiting(instanceName, "addShortCut(server, node)", Boolean.valueOf(result));
        return result;
    }

    public final boolean deleteShortcut(BrowseNode shortcut)
    {
        logger.entering(instanceName, "deleteShortCut(shortcut)", shortcut);
        Checks.checkNotNull("shortcut", shortcut);
        boolean result;
        ContentDirectoryService ownerServer;
        result = false;
        ownerServer = DlnaServices.getInstance().getServiceManager().findContentDirectoryServiceOf(shortcut.getServiceId());
        if (ownerServer != null) {
            List<BrowseNode> sv = serverShortcuts.get(ownerServer);
            // Returns true only when the shortcut was in its server's list. Removal from topNodes
            // and from the database still runs when it was not.
            if (sv != null && sv.contains(shortcut)) {
                sv.remove(shortcut);
                result = true;
            } else {
                logger.exiting(instanceName, "deleteShortCut(server, shortcut)");
            }
            // Drops the server's key once its list is empty, so the server leaves the root
            // listing.
            if (sv != null && sv.size() == 0) {
                serverShortcuts.remove(ownerServer);
            }
            topNodes.remove(shortcut);
            DlnaServices.getInstance().getDatabase().delete(shortcut);
        } else {
            logger.warning((new StringBuilder("Failed to determine the owner server of ")).append(shortcut.getName())
                           .toString());
            TypeChecks.throwUnexpectedValue("ownerServer", ownerServer);
        }
        logger.exiting(instanceName, "deleteShortCut(server, shortcut)");
        return result;
    }

    /**
     * The lookup is bracketed by onStart and onFinish on the progress controller.
     */
    @Override
    public final List<BrowseNode> listChildren(BrowseNode node)
    {
        // In server-level mode the root shows the recently played folder plus each server with
        // shortcuts, and each server shows its recent folder and its shortcuts. Without that mode
        // the root shows topNodes directly.
        List children;
        DlnaServices.getInstance().getProgressController().onStart(null);
        try {
            if ( DlnaServices.getInstance().getPreferences().getShortcut().isShowServerLevel()) {
                logger.entering(instanceName, "getChildrenHasServerLevel(node)", node);
                if (node == null) {
                    // The shared rootChildren list itself is returned, not a copy.
                    children = rootChildren;
                } else if (node == root) {
                    children = new ArrayList();
                    recentlyPlayed.setChildCount(recentSource.size());
                    children.add(recentlyPlayed);
                    for (INServer service : serverShortcuts.keySet()) {
                        boolean showHidden = DlnaServices.getInstance().getPreferences().getLibrary().isShowHidden();
                        // A hidden server is still listed when the library preference shows hidden
                        // nodes.
                        if (!delegate.isHidden(service) || showHidden) {
                            children.add(service);
                        }
                    }
                    Collections.sort(children, new NodeComparator());
                } else if (node == recentlyPlayed) {
                    children = new ArrayList();
                    children.addAll(recentSource.getAllRecent());
                } else if (node instanceof ContentDirectoryService) {
                    ContentDirectoryService ss = (ContentDirectoryService) node;
                    children = new ArrayList();
                    int recentCount = recentSource.getRecentSizeByServiceId(ss.getServiceId());
                    // A per-server recent folder is added only when that server has recent items:
                    // a count of 3 yields a folder with count 3, and 0 yields none.
                    if (recentCount > 0) {
                        children.add(new RecentByServer(ss.getServiceId(), recentCount));
                    }
                    List<BrowseNode> ssh = serverShortcuts.get(ss);
                    if (ssh != null && !ssh.isEmpty()) {
                        children.addAll(ssh);
                    }
                    Collections.sort(children, new NodeComparator());
                } else if ((Object) node instanceof NodeBrowser) {
                    Binder2.fail("Unexpected branch");
                    children = null;
                } else if (node instanceof RecentByServer) {
                    RecentByServer rbs = (RecentByServer) node;
                    // The server is looked up again from the folder's service id, and its id then
                    // filters the recent items.
                    INServer server = DlnaServices.getInstance().getServiceManager().findContentDirectoryServiceOf(rbs.getServiceId());
                    children = new ArrayList();
                    children.addAll(recentSource.getRecentByServiceId(server.getServiceId()));
                } else {
                    // Any other node, such as a folder reached through a shortcut, is listed by
                    // the delegate.
                    children = delegate.listChildren(node);
                }
                logger.exiting(instanceName, "getChildrenHasServerLevel(node, synchonous)", Integer.valueOf(children.size()));
            } else {
                logger.entering(instanceName, "getChildrenNoServerLevel(node)", node);
                if (node == null) {
                    children = rootChildren;
                } else if (node == root) {
                    recentlyPlayed.setChildCount(recentSource.size());
                    // Returns and sorts the shared topNodes list itself, so its stored order
                    // becomes the comparator's order and callers see later additions.
                    children = topNodes;
                    Collections.sort(children, new NodeComparator());
                } else if (node == recentlyPlayed) {
                    children = new ArrayList();
                    children.addAll(recentSource.getAllRecent());
                } else {
                    children = delegate.listChildren(node);
                }
                logger.exiting(instanceName, "getChildrenNoServerLevel(node, synchonous)", Integer.valueOf(children.size()));
            }
        } finally {
            // Runs even when a branch or the delegate throws, so every onStart is paired with
            // onFinish.
            DlnaServices.getInstance().getProgressController().onFinish(null);
        }
        return children;
    }

    /**
     * Folder shortcuts are read before file shortcuts, and each is filed under its server and
     * appended to topNodes. The returned count includes shortcuts skipped for having no server: 5
     * loaded with 1 unresolved returns 5 but registers 4.
     */
    private int loadShortcuts()
    {
        logger.entering(instanceName, "load()");
        List shortcuts = new ArrayList();
        shortcuts.addAll(database.loadAll(MediaFolderShortcut.class));
        shortcuts.addAll(database.loadAll(MediaFileShortcut.class));
        int count = shortcuts.size();
        for (Node n : (List<Node>) shortcuts) {
            // Uses findContentDirectoryService here, while addShortcut and deleteShortcut use
            // findContentDirectoryServiceOf.
            ContentDirectoryService ss = DlnaServices.getInstance().getServiceManager().findContentDirectoryService(n.getServiceId());
            if (ss == null) {
                logger.log(Level.WARNING, "shortcut's ownerServer = null . ", n);
                continue;
            }
            List<BrowseNode> ssh = serverShortcuts.get(ss);
            if (ssh == null) {
                ssh = new ArrayList<>();
                serverShortcuts.put(ss, ssh);
            }
            ssh.add(n);
            topNodes.add(n);
        }

        logger.exiting(instanceName, "load()", Integer.valueOf(count));
        return count;
    }

    /**
     * Hidden state is held entirely by the delegate.
     */
    @Override
    public final boolean hide(BrowseNode node)
    {
        return delegate.hide(node);
    }

    @Override
    public final boolean unhide(BrowseNode node)
    {
        return delegate.unhide(node);
    }

    @Override
    public final boolean isHidden(BrowseNode node)
    {
        return delegate.isHidden(node);
    }

    @Override
    public final List<MediaFile> listMediaFiles(INContainer container)
    {
        logger.entering(instanceName, "collectMediaFile(container)", container);
        List<MediaFile> result = new ArrayList<>();
        // Starting with a null type lets the first file found fix the type for the whole walk.
        collectFilesRecursive(container, result, null);
        logger.exiting(instanceName, "collectMediaFile(container)", Integer.valueOf(result.size()));
        return result;
    }

    // Collects files of the first media type found, up to the configured maximum.
    private void collectFilesRecursive(INContainer node, List<MediaFile> result, MediaType fileType)
    {
        if (node == null) {
            throw new InternalException();
        }
        // With a max of 100, at most 100 files are gathered. This check, the loop's and the one
        // after each add end the walk once the cap is reached.
        if (result.size() >= DlnaServices.getInstance().getPreferences().getPlayer().getMaxItemPerQueueOperation()) {
            return;
        }
        // Uses this class's own listChildren, so shortcut and recent folders are walked as well as
        // delegate nodes.
        List<? extends BrowseNode> children = listChildren(node);
        for (int i = 0; i < children.size() && result.size() < DlnaServices.getInstance().getPreferences().getPlayer().getMaxItemPerQueueOperation(); i++) {
            BrowseNode child = children.get(i);
            if (child instanceof MediaFile) {
                MediaFile file = (MediaFile) child;
                if (fileType == null) {
                    // The first file met, here or in an earlier folder, fixes the type. Later files
                    // of another type are skipped.
                    fileType = result.isEmpty() ? file.getMediaType() : result.get(0).getMediaType();
                }
                if (fileType.equals(file.getMediaType())) {
                    result.add(file);
                }
                if (result.size() == DlnaServices.getInstance().getPreferences().getPlayer().getMaxItemPerQueueOperation()) {
                    return;
                }
                continue;
            }
            // Anything that is neither a media file nor a container stops the whole walk with an
            // InternalException.
            if (!(child instanceof INContainer)) {
                throw new InternalException("Unsupported node type " + String.valueOf(child.getClass()));
            }
            // A child equal to its parent is skipped, so the walk does not recurse straight back
            // into the same container.
            if (!child.equals(node)) {
                collectFilesRecursive((INContainer) child, result, fileType);
            }
        }

    }

    /**
     * Sets the class-level name and logger when the class loads.
     */
    static 
    {
        className = ShortcutBrowser.class.getName();
        classLogger = Logger.getLogger(className);
    }

    /**
     * Synthetic root with a fixed id and display name and no service id or icon. Its child count
     * is the number of servers that currently hold shortcuts, without the recently played folder.
     */
    final class AllServersRoot
        implements INRoot
    {

        /**
         * Captured so getChildCount reads the enclosing browser's live map.
         */
        private ShortcutBrowser outer = ShortcutBrowser.this;
        private String id;
        private String name;

        @Override
        public final Integer getChildCount()
        {
            return Integer.valueOf(outer.serverShortcuts.keySet().size());
        }

        @Override
        public final Object getServiceId()
        {
            return null;
        }

        @Override
        public final String getId()
        {
            return id;
        }

        @Override
        public final String getName()
        {
            return name;
        }

        @Override
        public final URI getIconURI()
        {
            return null;
        }

        private AllServersRoot()
        {
            this.id = "ScRoot";
            this.name = "All Servers";
        }

        /**
         * Package-visible entry point that forwards to the private constructor; the byte is
         * ignored.
         */
        AllServersRoot(byte byte1) {
            this();
        }
    }

}
