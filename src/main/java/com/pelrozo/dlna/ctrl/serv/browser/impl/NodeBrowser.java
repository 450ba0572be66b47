/*
 * Serves the library tree. listChildren maps each node to its children by kind: the level above
 * the root gives a single root, the root gives the content directories the service manager knows,
 * and a server or folder gives the items its content directory returns. Hidden nodes are kept both
 * in the database and in an in-memory set that start loads; listChildren filters with that set
 * unless the library preference shows hidden nodes, and hide and unhide change both stores.
 * listMediaFiles walks folders through listChildren to gather playable files of one media type.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import android.os.AsyncTask;

import com.pelrozo.dlna.ctrl.DlnaCtrlApp;
import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.db.Database;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.br.ContentLister;
import com.pelrozo.dlna.ctrl.serv.br.INContainer;
import com.pelrozo.dlna.ctrl.serv.br.INLeaf;
import com.pelrozo.dlna.ctrl.serv.br.INRoot;
import com.pelrozo.dlna.ctrl.serv.br.INServer;
import com.pelrozo.dlna.ctrl.serv.br.IconSource;
import com.pelrozo.dlna.ctrl.serv.br.MediaType;
import com.pelrozo.dlna.ctrl.serv.br.UnknownServer;
import com.pelrozo.dlna.ctrl.serv.manager.UpnpServiceManager;
import com.pelrozo.dlna.ctrl.serv.play.dlna.DlnaRenderer;
import com.pelrozo.dlna.ctrl.serv.service.contentdirectory.ContentDirectoryService;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.Binder2;
import unnamed.CheckpointTimer;
import unnamed.Checks;
import unnamed.InternalException;
import unnamed.TypeChecks;

public final class NodeBrowser implements ContentLister
{

   public static final List<BrowseNode> EMPTY_LIST = new ArrayList<BrowseNode>(0);

   private String      className = getClass().getName();

   private Logger      logger    = Logger.getLogger(className);

   /**
    * The single root instance; listChildren compares nodes against it by identity when deciding
    * whether to skip an only child.
    */
   private Root        root        = new Root();

   /**
    * In-memory copy of the hidden nodes stored in the database. It is changed only in synchronized
    * methods and filled by start.
    */
   private HashSet<HiddenNode> hiddenNodes = new HashSet<HiddenNode>();

   private UpnpServiceManager  serverManager;

   private Database            database;


   private NodeBrowser(UpnpServiceManager serverManger, Database database)
   {
      this.serverManager = serverManger;
      this.database = database;
      logger.log(Level.FINE, "Object constructed : ", this);
   }

   public static NodeBrowser create(UpnpServiceManager serverManger, Database database)
   {
      return new NodeBrowser(serverManger, database);
   }

   @Override
   public final void start()
   {
      logger.entering(className, "init()");
      // Until this runs, listChildren and isHidden treat nothing as hidden.
      loadHidden();
      logger.exiting(className, "init()");
   }

   @Override
   public final void stop()
   {
      logger.info("Shutdown.");
   }

   @Override
   public final List<BrowseNode> listChildren(BrowseNode aNode)
   {
      logger.entering(className, "getChildren(node, sync)", aNode);
      DlnaServices.getInstance().getProgressController().onStart(null);
      List<BrowseNode> children = new ArrayList<BrowseNode>();
      ThreadPoolExecutor taskExecutor = (ThreadPoolExecutor)AsyncTask.THREAD_POOL_EXECUTOR;
      logger.log(Level.FINER, "ASYNCTASK.queueLength: ", taskExecutor.getQueue().size());
      // Drops tasks that were cancelled while still queued on the shared AsyncTask pool, such as
      // art downloads replaced for a reused view.
      taskExecutor.purge();

      CheckpointTimer.NO_OP.checkpoint("1 getChildren(INode node, boolean sync)");
      // A null node stands for the level above the root, so the tree starts with the single root.
      if (aNode == null)
      {
         children.add(root);
      }
      else if (aNode instanceof INRoot)
      {
         children.addAll(serverManager.getContentDirectories());
      }
      else
      {

         if (aNode instanceof INServer)
         {
            if (aNode instanceof ContentDirectoryService)
            {
               // A content directory's top level is listed under the id "0".
               children = ((ContentDirectoryService)aNode).getChildren("0");
            }
            else
            {
               // A server that is not a content directory gives an empty list.
               UnknownServer server = UnknownServer.INSTANCE;
            }
         }
         else if (aNode instanceof INContainer)
         {
            MediaFolder node = (MediaFolder)aNode;
            // Each container is treated as a MediaFolder. Its service id finds the content
            // directory, which then lists the folder by its id.
            children = DlnaServices.getInstance().getServiceManager().findContentDirectoryServiceOf(node.getServiceId()).getChildren(node.getId());
         }
         else if (aNode instanceof INLeaf)
         {
            // do nothing
         }
         else
         {
            // onError is sent before the throw, so listeners told about the start by
            // onStart still see the request end.
            DlnaServices.getInstance().getProgressController().onError(null);
            throw new RuntimeException("Unsupported node: " + aNode);
         }
      }

      logger.logp(Level.FINE, className, "getChildren(node)", "children = ", children);

      // Removes hidden children in place, unless the library is set to show hidden nodes.
      if (!DlnaServices.getInstance().getPreferences().getLibrary().isShowHidden())
         removeHidden(children);

      // When a node other than the root has exactly one child and that child is a container, the
      // container's children are returned instead. The call recurses, so a server whose only
      // folder holds just one more folder lands two levels down. The equality check stops a
      // container that lists itself from looping.
      if (aNode != null && root != aNode && DlnaServices.getInstance().getPreferences().getLibrary().isSkipOnlyChild())
      {
         if (children.size() == 1)
         {
            if (children.get(0) instanceof INContainer)
            {
               if (!aNode.equals(children.get(0)))
                  children = listChildren(children.get(0));
            }
         }
      }
      CheckpointTimer.NO_OP.checkpoint("9 getChildren(INode node, boolean sync)");
      logger.exiting(className, "getChildren(node, sync)", children.size());
      DlnaServices.getInstance().getProgressController().onFinish(null);
      return children;
   }

   @Override
   public final synchronized boolean hide(BrowseNode node)
   {
      logger.entering(className, "add(node)", node);
      Checks.checkNotNull("node", node);

      HiddenNode hidden = HiddenNode.create(node);
      boolean retVal = false;
      if (!hiddenNodes.contains(hidden))
      {
         hiddenNodes.add(hidden);
         database.save(hidden);
         retVal = true;
      }
      logger.exiting(className, "add(node)");
      return retVal;
   }


   @Override
   public final synchronized boolean unhide(BrowseNode node)
   {
      logger.entering(className, "unhide(node)", node);
      Checks.checkNotNull("node", node);

      HiddenNode example = HiddenNode.create(node);
      List<HiddenNode> itMightBeHidden = this.database.findByExample(example);
      boolean retVal;
      if (itMightBeHidden == null || itMightBeHidden.isEmpty())
      {
         TypeChecks.throwUnexpectedValue("retVal", false);
         retVal = false;
      }
      else
      {
         Binder2.checkEquals(1, itMightBeHidden.size());
         HiddenNode actualHidden = itMightBeHidden.get(0);
         database.delete(actualHidden);
         hiddenNodes.remove(actualHidden);
         retVal = true;
      }

      logger.exiting(className, "unhide(node)", retVal);
      return retVal;
   }

   @Override
   public final boolean isHidden(BrowseNode node)
   {
      logger.entering(className, "isHidden(node)", node);
      boolean retVal;
      if (node instanceof RecentlyPlayedFolder || node instanceof RecentByServer)
      {
         retVal = false;
      }
      else
      {
         HiddenNode example = HiddenNode.create(node);
         retVal = hiddenNodes.contains(example);
      }
      logger.exiting(className, "isHidden(node)", retVal);
      return retVal;
   }

   /**
    * Replaces the set's contents with every HiddenNode in the database and returns the same set
    * object.
    */
   private synchronized HashSet<HiddenNode> loadHidden()
   {
      logger.entering(className, "loadHidden()");
      hiddenNodes.clear();
      List<HiddenNode> hiddens = database.loadAll(HiddenNode.class);
      hiddenNodes.addAll(hiddens);
      logger.exiting(className, "loadHidden()", hiddenNodes.size());
      return hiddenNodes;
   }

   /**
    * Walks from the end, so remove(i) never shifts an index still to be visited. One example
    * object is refilled with each node's service id and node id for the set lookup.
    */
   private synchronized void removeHidden(final List<BrowseNode> nodeList)
   {
      logger.entering(className, "removeHidden(nodeList)", nodeList.size());

      HiddenNode example = new HiddenNode();
      for (int i = nodeList.size() - 1; i >= 0; i--)
      {
         BrowseNode node = nodeList.get(i);
         example.setServiceId(node.getServiceId());
         example.setNodeId(node.getId());
         if (hiddenNodes.contains(example))
         {
            nodeList.remove(i);
         }
      }
      logger.exiting(className, "removeHidden(nodeList)", nodeList.size());
   }

   @Override
   public final List<MediaFile> listMediaFiles(INContainer container)
   {
      logger.entering(className, "collectMediaFile(container)", container);
      List<MediaFile> retVal = new ArrayList<MediaFile>();
      collectMediaFilesRecursive(container, retVal, null);
      logger.exiting(className, "collectMediaFile(container)", retVal.size());
      return retVal;
   }

   /**
    * Depth-first collection. The first media file found fixes the media type, so files of other
    * types are skipped. Collection stops growing at the playlist max size.
    * A null container throws InternalException.
    */
   private void collectMediaFilesRecursive(INContainer container, List<MediaFile> retVal, MediaType mediaType)
   {
       if (container != null)
       {
          if (retVal.size() < DlnaServices.getInstance().getPreferences().getPlayer().getMaxItemPerQueueOperation())
          {
             List<BrowseNode> children = listChildren(container);
             for (int i = 0; i < children.size() && retVal.size() < DlnaServices.getInstance().getPreferences().getPlayer().getMaxItemPerQueueOperation(); i++)
             {
                BrowseNode child = children.get(i);
                if (child instanceof MediaFile)
                {
                   MediaFile m = (MediaFile)child;
                   // The type found first, in this folder or an earlier one, holds for the rest.
                   if (mediaType == null)
                      mediaType = retVal.isEmpty() ? m.getMediaType() : retVal.get(0).getMediaType();

                   if (mediaType.equals(m.getMediaType()))
                   {
                      retVal.add(m);
                   }
                   // Returns from this level only. Levels above stop through the size checks of
                   // their loops and at the top.
                   if (retVal.size() == DlnaServices.getInstance().getPreferences().getPlayer().getMaxItemPerQueueOperation())
                      return;
                }
                else if (child instanceof INContainer)
                {
                   // Skips a child equal to its parent, which would otherwise recurse without end.
                   if (!child.equals(container))
                      collectMediaFilesRecursive((INContainer)child, retVal, mediaType);
                }
                else
                {
                   // Only media files and containers are expected among the children.
                   throw new InternalException("Unsupported node type " + child.getClass());
                }
             }
          }
       }
       else
          throw new InternalException();
   }

   /**
    * Always false without Wi-Fi. A node counts as reachable while its server is connected, a
    * renderer while it is connected, and any other source never.
    */
   public static boolean isReachable(IconSource source)
   {
      boolean retVal = false;
      if (DlnaCtrlApp.getInstance().isWifiConnected())
      {
         UpnpServiceManager mgr = DlnaServices.getInstance().getServiceManager();
         if (source instanceof BrowseNode)
         {
            retVal = mgr.findRemoteService(((BrowseNode)source).getServiceId()) != null ? true : false;
         }
         else if (source instanceof DlnaRenderer)
         {
            retVal = ((DlnaRenderer)source).isConnected();
         }
      }
      return retVal;
   }

   /**
    * Keeps the media files of the given type in input order and drops every other node; the input
    * list is left unchanged. mediaType must not be null when the list holds any media file.
    */
   public static List<MediaFile> filterMediaFiles(final List<? extends BrowseNode> mixed, MediaType mediaType)
   {
      List<MediaFile> filtered = new ArrayList<MediaFile>();
      for (int i = 0; i < mixed.size(); i++)
      {
         BrowseNode child = mixed.get(i);
         if (child instanceof MediaFile)
         {
            MediaFile m = (MediaFile)child;
            if (mediaType.equals(m.getMediaType()))
            {
               filtered.add(m);
            }

         }
      }
      return filtered;
   }

   /**
    * Root of the library: its children are the known servers. It has no service id and no icon.
    */
   final class Root implements INRoot
   {

      @Override
      public final Integer getChildCount()
      {
         // Counts the content directories at call time, matching what listChildren returns for the
         // root before hidden nodes are filtered out.
         return Integer.valueOf(serverManager.getContentDirectories().size());
      }

      @Override
      public final Object getServiceId()
      {
         return null;
      }

      @Override
      public final String getId()
      {
         return "Root";
      }

      @Override
      public final String getName()
      {
         return "All Servers";
      }

      @Override
      public final URI getIconURI()
      {
         return null;
      }
   }

}
