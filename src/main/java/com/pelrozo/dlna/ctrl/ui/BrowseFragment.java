/*
 * Shows a browsable tree of nodes as pages of lists in a ViewPager, with a row of up to nine
 * clickable level labels above them. Navigation state lives in a step history from DlnaServices:
 * StepNavigator pushes, pops or jumps steps, refreshes the labels through PathUi, then has
 * PagerManager rebuild the pages from the current step. PagerManager keeps a window of the
 * previous, current and next sibling containers, built from a pool of five list views, and fills
 * sibling pages through NodeLoadTask. When a swipe settles, it shifts that window. Row clicks and
 * context-menu items hand the selected node to NodeActionDispatcher or to playNode, which gathers
 * media files from containers up to a configured limit. Server and Wi-Fi events re-show the root
 * level, but only between onResume, which registers the listener, and onPause, which removes it.
 */
package com.pelrozo.dlna.ctrl.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.br.Aliasable;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.br.ContentLister;
import com.pelrozo.dlna.ctrl.serv.br.INContainer;
import com.pelrozo.dlna.ctrl.serv.br.INServer;
import com.pelrozo.dlna.ctrl.serv.br.MediaType;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.manager.AsyncListenerForwarder;
import com.pelrozo.dlna.ctrl.serv.manager.ServerAndWifiListener;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;
import com.pelrozo.dlna.ctrl.serv.play.impl.AndroidRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import junit.framework.Assert;

import unnamed.Asserts;
import unnamed.CheckpointTimer;
import unnamed.Checks;
import unnamed.InternalException;

public class BrowseFragment extends Fragment implements ServerAndWifiListener {
	
	protected String logTag = getClass().getName();
	protected Logger logger = Logger.getLogger(logTag);
	
	/**
	 * Created in onCreate. Every move through the history goes through it, so the scroll position
	 * is saved before the current step changes.
	 */
	protected StepNavigator navigator;
	/**
	 * Source of every child listing, both on the UI thread and in NodeLoadTask.doInBackground. The
	 * context menu also uses it to query the hidden state of a node.
	 */
	protected ContentLister nodeBrowser;
	/**
	 * Step history whose current step drives what the pager shows. Its getSteps list also drives
	 * the level labels.
	 */
	protected StepHistory nodeStack;
	/**
	 * Created on the first onCreateView, because it needs the activity. Every context-menu action
	 * and each visibility check is delegated to it.
	 */
	protected NodeActionDispatcher menuHelper;
	
	private ViewGroup pathLayout = null;
	protected TextView level0 = null;
	protected TextView level1 = null;
	protected TextView level2 = null;
	protected TextView level3 = null;
	protected TextView level4 = null;
	protected TextView level5 = null;
	protected TextView level6 = null;
	protected TextView level7 = null;
	protected TextView level8 = null;
	/**
	 * Filled in onCreateView in order level0 to level8. refreshUi relies on list index i matching
	 * history step i.
	 */
	protected List<TextView> levelViews = new ArrayList<TextView>();
	
	protected PathUi pathUi = new PathUi();
	
	/**
	 * Replaced by each PagerManager.show call. Any page index or view taken from an earlier
	 * adapter no longer matches the pager.
	 */
	protected ViewListPagerAdapter pagerAdapter = null;
	protected ViewPager pager;
	
	/**
	 * Created once in onCreateView. createListView wires every pooled list to this field, so it
	 * must be assigned before initPool runs.
	 */
	protected PagerManager pagerManager = null;
	
	protected int dividerColor;
	/**
	 * Set after the first onCreateView builds the view tree. Later calls reuse rootView, and with
	 * it the pager state and the pooled lists.
	 */
	private boolean initialized = false;
	
	/**
	 * Server and Wi-Fi events reach this fragment through this forwarder, which wraps it. The
	 * forwarder is registered with the service manager in onResume and removed in onPause.
	 */
	private AsyncListenerForwarder serverListener;
	
	
	/** The set view. */
	protected View rootView = null;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.entering(logTag, "onCreate(savedInstanceState)", savedInstanceState);
		super.onCreate(savedInstanceState);
		
		navigator = new StepNavigator();
		
		// Listing and history come from the DlnaServices singleton and are not created per
		// fragment.
		nodeBrowser = DlnaServices.getInstance().getBrowsingService();
		nodeStack = DlnaServices.getInstance().getPrimaryHistory();
		
		// dividerColor must be set before createListView runs, and it runs during onCreateView.
		dividerColor = UiColors.colorDark;
		
		serverListener = new AsyncListenerForwarder(this);
		logger.exiting(logTag, "onCreate(savedInstanceState)");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logger.entering(logTag, "onCreateView(inflater, container, savedInstanceState)");
		
		// Only the first call inflates and wires views. Later calls return the same rootView,
		// which onDestroyView detached from its previous parent so it can be attached again.
		if(!initialized){
			menuHelper = new NodeActionDispatcher(nodeBrowser, this.getActivity());
			
			// attachToRoot is false because the fragment framework adds the returned view to the
			// container itself.
			rootView = inflater.inflate(R.layout.lib_browsing, container, false);
			
			pathLayout = (ViewGroup) rootView.findViewById(R.id.bl_layout_path);
			pathLayout.setBackgroundColor(Color.TRANSPARENT); 
			
			level0 = (TextView) rootView.findViewById(R.id.bl_level0);
			level0.setOnClickListener(pathUi);
			
			level1 = (TextView) rootView.findViewById(R.id.bl_level1);
			level1.setOnClickListener(pathUi);
			
			level2 = (TextView) rootView.findViewById(R.id.bl_level2);
			level2.setOnClickListener(pathUi);
			
			level3 = (TextView) rootView.findViewById(R.id.bl_level3);
			level3.setOnClickListener(pathUi);
			
			level4 = (TextView) rootView.findViewById(R.id.bl_level4);
			level4.setOnClickListener(pathUi);
			
			level5 = (TextView) rootView.findViewById(R.id.bl_level5);
			level5.setOnClickListener(pathUi);
			
			level6 = (TextView) rootView.findViewById(R.id.bl_level6);
			level6.setOnClickListener(pathUi);
			
			level7 = (TextView) rootView.findViewById(R.id.bl_level7);
			level7.setOnClickListener(pathUi);
			
			level8 = (TextView) rootView.findViewById(R.id.bl_level8);
			level8.setOnClickListener(pathUi);
			
			// The order of these adds sets each label's index. refreshUi gives label i the name of
			// history step i.
			levelViews.add(level0);
			levelViews.add(level1);
			levelViews.add(level2);
			levelViews.add(level3);
			levelViews.add(level4);
			levelViews.add(level5);
			levelViews.add(level6);
			levelViews.add(level7);
			levelViews.add(level8);
			
			pager = (ViewPager) rootView.findViewById(R.id.bl_pager);
			
			// The PagerManager constructor looks up the page indicator inside rootView, so the
			// layout must already be inflated.
			pagerManager = new PagerManager();
			// Must follow the assignment above, because createListView sets owner.pagerManager as
			// the item-click listener of each list.
			pagerManager.initPool();
			
			pager.setOnPageChangeListener(pagerManager);
			
			// When the history reports a level below zero, a first step is pushed. That step holds
			// the list returned for a null parent, with index 0.
			if (nodeStack.getLevel() < 0) {
				BrowseStep step = new BrowseStep(nodeBrowser.listChildren(null), 0);
				nodeStack.pushStep(step);
			}
			
			initialized = true;
		}
	    
		// The root view takes focus in touch mode so the BackKeyListener set below can receive key
		// events. A new listener is attached on every call.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		
	    rootView.setOnKeyListener( new BackKeyListener(this));
		logger.exiting(logTag, "onCreateView(inflater, container, savedInstanceState)");
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
	    super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void onStart() {
		logger.entering(logTag, "onStart()");
		super.onStart();
		
		
		logger.exiting(logTag, "onStart()");
	}
	
	
	@Override
	public void onResume() {
		logger.entering(logTag, "onResume()");
		super.onResume();
		
		// The labels are refreshed before the pager is rebuilt; both read the same current step.
		pathUi.refreshUi();
		
		final BrowseStep step = nodeStack.getCurrentStep();
		// Clearing the cached children makes PagerManager.show list the current container again
		// instead of reusing the list cached in the step.
		step.setChildren(null);
		navigator.showPager(step);
		
		// From here until onPause, server and Wi-Fi callbacks can re-show the root level.
		DlnaServices.getInstance().getServiceManager().addListener(this.serverListener);
		
		logger.exiting(logTag, "onResume()");
	}
	
	/**
	 * Create the context menu if user presses and hold on the list view 
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		logger.entering(logTag, "onCreateContextMenu(menu, v, menuInfo)");
		
		// v is one of the pooled lists registered in createListView. infos.position indexes its
		// adapter's objects.
		BrowseListAdapter adapter = (BrowseListAdapter) ((AdapterView<?>) v).getAdapter();
		AdapterContextMenuInfo infos = (AdapterContextMenuInfo)menuInfo;
		
		BrowseNode node = (BrowseNode) adapter.getObjects().get(infos.position);
		
		MenuInflater mi = getActivity().getMenuInflater();
		// The menu is inflated whole from its resource. Each item below is then shown only when
		// menuHelper.supportsAction accepts it for this node.
		mi.inflate(R.menu.lib_browse_context_menu, menu);
		
		
		MenuItem shortcutItem = menu.findItem(R.id.lb_shortcut);
		MenuItem deleteItem = menu.findItem(R.id.lb_delete);
		MenuItem removeHistoryItem = menu.findItem(R.id.lb_clear_history);
		
		if (menuHelper.supportsAction(node, R.id.lb_shortcut)) {
			shortcutItem.setVisible(true);
		} else {
			shortcutItem.setVisible(false);
		}
		if (menuHelper.supportsAction(node, R.id.lb_delete)) {
			deleteItem.setVisible(true);
		} else {
			deleteItem.setVisible(false);
		}
		if (menuHelper.supportsAction(node, R.id.lb_clear_history)) {
			removeHistoryItem.setVisible(true);
		} else {
			removeHistoryItem.setVisible(false);
		}
		
		MenuItem hideItem = menu.findItem(R.id.lb_hide);
		MenuItem unhideItem = menu.findItem(R.id.lb_unhide);
		MenuItem renameItem = menu.findItem(R.id.lb_rename);
		
		// Hide is offered only when isHidden is false, and unhide only when it is true.
		if (menuHelper.supportsAction(node, R.id.lb_hide)) {
			
			if (!nodeBrowser.isHidden(node)) {
				hideItem.setVisible(true);
			} else {
				hideItem.setVisible(false);
			}
		} else {
			hideItem.setVisible(false);
		}
		if (menuHelper.supportsAction(node, R.id.lb_unhide)) {
			
			if (nodeBrowser.isHidden(node)) {
				unhideItem.setVisible(true);
			} else {
				unhideItem.setVisible(false);
			}
			
		} else {
			unhideItem.setVisible(false);
		}
		if (menuHelper.supportsAction(node, R.id.lb_rename)) {
			renameItem.setVisible(true);
		} else {
			renameItem.setVisible(false);
		}
		
		MenuItem infoItem = menu.findItem(R.id.lb_info);
		if (menuHelper.supportsAction(node, R.id.lb_info)) {
			infoItem.setVisible(true);
		} else {
			infoItem.setVisible(false);
		}
		
		MenuItem enqueuePlayItem = menu.findItem(R.id.lb_enqueue_play);
		if (menuHelper.supportsAction(node, R.id.lb_enqueue_play)) {
			enqueuePlayItem.setVisible(true);
		} else {
			enqueuePlayItem.setVisible(false);
		}
		
		MenuItem enqueueItem = menu.findItem(R.id.lb_enqueue);
		if (menuHelper.supportsAction(node, R.id.lb_enqueue)) {
			enqueueItem.setVisible(true);
		} else {
			enqueueItem.setVisible(false);
		}
		
		MenuItem playItem = menu.findItem(R.id.lb_play);
		if (menuHelper.supportsAction(node, R.id.lb_play)) {
			playItem.setVisible(true);
		} else {
			playItem.setVisible(false);
		}
		
		MenuItem playWithAlbumItem = menu.findItem(R.id.lb_play_with_album);
		if (menuHelper.supportsAction(node, R.id.lb_play_with_album)) {
			playWithAlbumItem.setVisible(true);
		} else {
			playWithAlbumItem.setVisible(false);
		}
		
		MenuItem playAppItem = menu.findItem(R.id.lb_play_app);
		if (menuHelper.supportsAction(node, R.id.lb_play_app) ) {
			playAppItem.setVisible(true);
		} else {
			playAppItem.setVisible(false);
		}
		
		logger.exiting(logTag, "onCreateContextMenu(menu, v, menuInfo)");
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		logger.entering(logTag, "onContextItemSelected(item)", item);
		// The timer here is the NO_OP instance. Its report is not logged in this method.
		CheckpointTimer.NO_OP.reset().start();
		CheckpointTimer.NO_OP.checkpoint("1 onContextItemSelected(item)");
		
		// Stays true for every id handled below. Only the default branch asks the superclass.
		boolean consumed = true;
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo)item.getMenuInfo();
		
		// The node comes from the page the pager currently shows. menuInfo.position is used as an
		// index into that page's adapter objects.
		int position = pager.getCurrentItem();
	    ListView listView = (ListView) pagerAdapter.getView(position);
	    BrowseListAdapter adapter = (BrowseListAdapter) listView.getAdapter();
	    BrowseNode selectedNode = (BrowseNode) adapter.getObjects().get(menuInfo.position);
	    
		int menuItemId = item.getItemId();
		
	    switch (menuItemId) {
	    case R.id.lb_enqueue_play:
	        // The row is refreshed only when the dispatcher reports success.
	        if (menuHelper.enqueuePlay(selectedNode)) {
	        	adapter.refresh();
	        }
	        break;
	    case R.id.lb_play:
	        if (menuHelper.play(selectedNode)) {
	        	adapter.refresh();
	        }
	        break;
	    case R.id.lb_enqueue:
	    	menuHelper.enqueue(selectedNode);
	        break;
	    case R.id.lb_play_with_album:
	    	// The cast assumes this item is offered only for media files. The && evaluates
	    	// playFromList first, so playback starts even for non-audio files. Only audio files
	    	// then refresh the row.
	    	MediaFile mediaFile = (MediaFile) selectedNode;
	    	if ((menuHelper.playFromList(mediaFile, adapter.getObjects())) && (MediaType.AUDIO.equals(mediaFile.getMediaType()))) {
	    		adapter.refresh(); 
	    	}
	    	break;
	    case R.id.lb_shortcut:
	        menuHelper.createShortcut(selectedNode);
	        break;
	    case R.id.lb_hide:
	    	// After hiding, the container of the current step is listed again. The new list
	    	// replaces both the page adapter and the step's cached children, so a later show does
	    	// not bring the hidden node back.
	    	menuHelper.hideNode(selectedNode);
	    	
	    	final BrowseNode parent = nodeStack.getCurrentStep().getCurrent();
	    	
	    	List<? extends BrowseNode> newList = nodeBrowser.listChildren(parent);
	    	
	    	listView.setAdapter(
	    			BrowseListAdapter.create(
	    					this.getActivity(), R.layout.browse_list_item, R.id.li_tv_text1, newList));
	    	nodeStack.getCurrentStep().setChildren(newList);
	    	break;
	    case R.id.lb_unhide:
	    	// No relisting follows an unhide, so the page keeps its current list until the next
	    	// show.
	    	menuHelper.unhideNode(selectedNode);
	    	break;
	    case R.id.lb_play_app:
	    	menuHelper.openInExternalPlayer(selectedNode);
	    	break;
	    case R.id.lb_info:
	    	menuHelper.showProperties(selectedNode);
	    	break;
	    case R.id.lb_rename:
	    	// The dialog gets the selected node as an INServer, along with a fresh listing of the
	    	// current container's children.
	    	RenameDialog dialog = new RenameDialog(getActivity());
	    	dialog.setOwnerActivity(getActivity());
	        dialog.setItem((INServer) selectedNode);
	        
	        final BrowseNode current = nodeStack.getCurrentStep().getCurrent();
	        
	        List<BrowseNode> lst = nodeBrowser.listChildren(current);
	        dialog.setItems((List) lst);
	        final BrowseListAdapter renamedAdapter = adapter;
	        // On dismiss, the row is refreshed and the labels are redrawn, because portrait labels
	        // show an Aliasable alias.
	        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        	@Override
	        	public void onDismiss(DialogInterface d) {
	        		renamedAdapter.refresh();
	        		pathUi.refreshUi();
	        	}
	        });
	        dialog.show();
	        listView.invalidate();
	    	break;
	    default:
	        consumed = super.onContextItemSelected(item);
	    }
	    logger.exiting(logTag, "onContextItemSelected(item)");
	    return consumed;
	}
	
	/**
	 * Starts a new NodeActionThread on every call, handing it this fragment and the node. Threads
	 * are not reused.
	 */
	protected final void playNodeOnThread(BrowseNode node) {
		NodeActionThread thread = new NodeActionThread(this, node);
		thread.start();
	}
	
	/**
	 * Plays the given node: a single media file directly, a container through
	 * the media files collected from it.
	 */
	static void playNode(BrowseFragment fragment, BrowseNode node) {
		// The renderer type and the media type choose the path. A video on an AndroidRenderer goes
		// to DlnaCtrlMain.instance.playFile; every other single file goes to the playback service.
		PlaybackQueue playbackManager = DlnaServices.getInstance().getPlaybackService();
		Renderer renderer = playbackManager.getRenderer();
		
		if (node instanceof MediaFile) {
			MediaFile mediaFile = (MediaFile) node;
			if (renderer instanceof AndroidRenderer
					&& MediaType.VIDEO.equals(mediaFile.getMediaType())) {
				DlnaCtrlMain.instance.playFile(mediaFile);
			} else {
				playbackManager.play(mediaFile);
			}
		} else {
			// A node that is neither a MediaFile nor an INContainer is rejected with
			// InternalException.
			if (!(node instanceof INContainer)) {
				throw new InternalException();
			}
			INContainer container = (INContainer) node;
			fragment.logger.entering(fragment.logTag, "collectMediaFile(container)", container);
			List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
			// Recursive collection, capped at the player's maximum items per queue operation.
			fragment.collectMediaFiles(container, mediaFiles);
			fragment.logger.exiting(fragment.logTag, "collectMediaFile(container)", mediaFiles.size());
			
			// A container that yields no media files plays nothing.
			if (mediaFiles != null && !mediaFiles.isEmpty()) {
				MediaFile first = mediaFiles.get(0);
				// The first collected file decides the media type for the whole batch.
				// On a LocalRenderer with non-audio files, the files are queued and the first one
				// is shown. Otherwise all files go to playAll.
				if (renderer instanceof AndroidRenderer
						&& !MediaType.AUDIO.equals(first.getMediaType())) {
					playbackManager.enqueue(mediaFiles);
					DlnaCtrlMain.instance.playFile(first);
				} else {
					playbackManager.enqueueAndPlay(mediaFiles);
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		logger.entering(logTag, "onPause()");
		
		// The scroll position of the page is saved before the fragment pauses.
		navigator.saveScrollPosition();
		super.onPause();
		// Undoes the registration in onResume, so no server or Wi-Fi callback rebuilds the pager
		// while paused.
		DlnaServices.getInstance().getServiceManager().removeListener(this.serverListener);
		logger.exiting(logTag, "onPause()");
	}
	
	@Override
	public void onDestroyView() {
		logger.entering(logTag, "onDestroyView()");
		super.onDestroyView();
		
		// Detaching the retained rootView lets onCreateView return it again. Android refuses to
		// add a view that still has a parent.
		ViewGroup parentView = (ViewGroup) rootView.getParent();
		parentView.removeView(rootView);
		
		logger.exiting(logTag, "onDestroyView()");
	}
	
	@Override
	public void onDestroy() {
		logger.entering(logTag, "onDestroy()");
		super.onDestroy();
		logger.exiting(logTag, "onDestroy()");
	}	
	
	
	/**
	 * Page manager is responsible to manage the pages of the ViewPager: it keeps
	 * the previous, current and next container pages and reacts to page changes
	 * and list item clicks. Entering a container is delegated to the {@link StepNavigator}.
	 * @see ViewPager.OnPageChangeListener
	 */
	public final class PagerManager implements ViewPager.OnPageChangeListener, 
			AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		
		/**
		 * Outer fragment, used for the pager, its adapter, the lister and the navigator.
		 */
		private BrowseFragment owner = BrowseFragment.this;
		
		private String logTag = getClass().getName();
		private Logger logger = Logger.getLogger(logTag);
		
		/**
		 * Five list views shared by all pages. Each one is acquired when a page is added and
		 * released when that page is removed; show releases them all first.
		 */
		private ObjectPool<ListView> listPool;
		
		/**
		 * Container index of pager page 0. Example with containers A,B,C,D, current C and sibling
		 * preparation on: baseIndex is 1 and the pages are B,C,D.
		 */
		private int baseIndex = 0;
		/**
		 * Container index of the last page that show loads, at most one past the current
		 * container.
		 */
		private int lastIndex = 0;
		private int relativePosition  = 0;//index to be used in ViewPager
		private int currentIndex = 0;//index among the containers of the current list
		
		
		/**
		 * Rebuilt by each show from the step's node list. Pager handling after a swipe reads its
		 * two index arrays.
		 */
		private ContainerIndex containers = null;
		/**
		 * Counts containers, not pager pages. It is therefore always fed container indexes
		 * (baseIndex plus page).
		 */
		private UnderlinePageIndicator pageIndicator;
		
		
		public PagerManager() {
			pageIndicator = (UnderlinePageIndicator) rootView.findViewById(R.id.bl_pi_indicator);
			Asserts.notNull("this.pageIndicator", pageIndicator);
			logger.logp(Level.FINE, logTag, "()", "Object constructed.");
		}
		
		/**
		 * Builds the five pooled lists. The window needs at most three pages at once.
		 */
		public final void initPool() {
			logger.entering(logTag, "init()");
			
			final List<ListView> views = new ArrayList<ListView>();
			views.add(createListView(owner));
			views.add(createListView(owner));
			views.add(createListView(owner));
			views.add(createListView(owner));
			views.add(createListView(owner));
			
			listPool = new ObjectPool<ListView>(views);
			logger.exiting(logTag, "init()");
		}
		
		
		
		/** Show page
		 * 
		 * @param step
		 */
		protected void show(final BrowseStep step) {
			
			logger.entering(logTag, "show(step)", step);
			
			// The step holds the list its node was picked from and the picked index. show displays
			// that node's container and its siblings.
			List<BrowseNode> list = (List<BrowseNode>) step.getNodes();
			int position = step.getIndex();
			
			// An empty list, or an index outside it, fails these checks before any view is
			// touched.
			Checks.checkNotEmpty("list", list);
			
			Checks.checkTrue("position> -1 && position < list.size()", position >= 0 && position < list.size());
			
			// A new adapter for every call drops all pages of the previous call.
			owner.pagerAdapter = new ViewListPagerAdapter(owner.pager);
	        owner.pager.setAdapter(owner.pagerAdapter);
	        
	        // init the indexing objet
	        containers = owner.new ContainerIndex(list);
	        
	        // Maps a list position to a container ordinal. The value is -1 when the picked node is
	        // not a container, which leads to the SEVERE log below.
	        final int containerOffsetIndex = containers.containerOffsets[position];
	        
	        if (containerOffsetIndex >= 0) {
	        
	        	final INContainer theContainer = containers.getContainer(containerOffsetIndex);
	        	final int containerCount = containers.getContainerCount();
	        	
	        	pageIndicator.setCount(containerCount);
	        	pageIndicator.setCurrentItem(containerOffsetIndex);
	        
	        	final List<List<BrowseNode>> actualListOfNodeLists = new ArrayList<List<BrowseNode>>();
	        	
	        	// Example: the current container is the third (offset 2) and sibling preparation
	        	// is on. Then baseIndex is 1 and relativePosition is 1. At offset 0, or with the
	        	// preference off, both are 0.
	        	if (containerOffsetIndex == 0 || !DlnaServices.getInstance().getPreferences().getLibrary().isPrepareSiblings()) {
	        		baseIndex = 0;
	        		relativePosition  = 0;
	        	} else {
	        		baseIndex = containerOffsetIndex - 1;
					relativePosition  = 1;
	        	}
	        	
	        	// lastIndex stops at the last container. For four containers with offset 3, it
	        	// stays 3.
	        	if (containerOffsetIndex == containers.getContainerCount() - 1) {
	        		lastIndex = containerOffsetIndex;
	        	} else {
	        		lastIndex = containerOffsetIndex + 1;
	        	}
	        	
	        	// Every pooled view returns to the pool before the pages are acquired again.
	        	listPool.releaseAll();
	        	
	        	final boolean  isAsynchLoad = DlnaServices.getInstance().getPreferences().getLibrary().isPrepareSiblings();
	        	final List<NodeLoadTask> pendingTaskList;
	        	if (isAsynchLoad) {
	        		pendingTaskList = new ArrayList<NodeLoadTask>();
	        	} else {
	        		pendingTaskList = null;
	        	}
	        	
	        	// Only the current container's page is always added. Siblings are added only when
	        	// sibling preparation is on. With the preference off, the pager therefore gets a
	        	// single page.
	        	for (int i = baseIndex; i <= lastIndex; i++) {
	        		final INContainer node = containers.getContainer(i);
	            	
	            	if (node instanceof INContainer) {
	            		// Identity comparison against the container picked at the step's index.
	            		final boolean current = theContainer == node;
	            		
	            		if (current) {
	            			
	            			// Children cached in the step are reused. Otherwise they are listed
	            			// now and cached for later shows.
	            			Collection<BrowseNode> nodes = (Collection<BrowseNode>) step.getChildren();
	            			
	            			if (nodes == null) {
	            				nodes = owner.nodeBrowser.listChildren(node);
	            				step.setChildren(nodes);
	            			}
	            			
	            			actualListOfNodeLists.add((List<BrowseNode>)nodes);
	            			
	            			// Taking from the pool must not give back a list still showing another
	            			// page. releaseAll above returned them all.
	            			final ListView listView = listPool.acquire();
	            			// A sibling load still running for this view no longer owns it.
	            			listView.setTag(null);
	            			
	        				listView.setAdapter(BrowseListAdapter.create(
					    			owner.getActivity(), R.layout.browse_list_item, R.id.li_tv_text1, (List<? extends BrowseNode>) nodes));
	        				
	        				owner.pagerAdapter.addView(listView);
	        				//restore the scroll position of the list
							listView.setSelectionFromTop(step.getScrollPosition(), step.getScrollOffset());
	            		} else {
	            			//asynch loading is enabled
	            			if (isAsynchLoad) {
	            				// The sibling page is added empty, in container order, and its
	            				// list is filled later by NodeLoadTask.
	            				final ListView listView = listPool.acquire();
	            				owner.pagerAdapter.addView(listView);
	            				final NodeLoadTask backgroundLoadTask = new NodeLoadTask(listView, node, owner);    				
	                			pendingTaskList.add(backgroundLoadTask);
	            			}
	            			
		            	}
	            	}
	        	}
	        	
	        	// Tasks start only after every page is in the adapter.
	        	if (isAsynchLoad) {
	        		for (final NodeLoadTask task : pendingTaskList) {
	            		task.execute();
	            	}
	        	}
	        	
	        	// Selects the current container's page: item 1 when a previous sibling page
	        	// exists, otherwise item 0.
	        	pager.setCurrentItem(relativePosition);
				
				pager.invalidate();
	        	
				logger.exiting(logTag, "show(list, position)");
				return;
				
	        } else {
	        	final String msg = String.format("Illegal argument : the node %s at position %d is of type %s", 
	        			list.get(position).getName(), position, list.get(position).getClass().getSimpleName());
	        	// A non-container node leaves the freshly set, empty adapter in place and reports
	        	// through the notifier.
	        	DlnaServices.getInstance().getNotifier().log(Level.SEVERE, msg);
	        }
		}
		
		
		
		
		/**
		 * Maps the pager's current item to its list through the current adapter.
		 * saveScrollPosition uses it.
		 */
		protected ListView currentPageView() {
			int position = owner.pager.getCurrentItem();
			return (ListView) owner.pagerAdapter.getView(position);
		}
		
		
		
		// This holds the selected index.
		private int pendingPage = -1;
		

		/**
		 * Returning false leaves the long press unconsumed, so the context menu registered on the
		 * list can open.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			logger.entering(logTag, "onItemLongClick(parent, view, position, id)", position);
			logger.exiting(logTag, "onItemLongClick(parent, view, position, id)");
			return false;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	
				long id) {
			logger.entering(logTag, "onItemClick(parent, view, position, id)", position);
			CheckpointTimer.NO_OP.reset().start();
			CheckpointTimer.NO_OP.checkpoint("1 PagerMgr.onItemClick(...)");
			
			// The node is read from the row view's tag rather than from the adapter position.
			final BrowseNode selectedNode = (BrowseNode) view.getTag();
			
			// The progress lock is held while the click is handled and released at the end of this
			// method.
			DlnaServices.getInstance().getProgressController().lock();
			if (selectedNode instanceof INContainer) {
					
				// The row is refreshed and a new step is pushed from this page's list and the
				// clicked position. selectItem then rebuilds the pager.
				final BrowseListAdapter adapter = (BrowseListAdapter) ((ListView) parent).getAdapter();
				adapter.refresh();
				
				owner.navigator.selectItem(adapter.getObjects(), position);
				
			} else if (selectedNode instanceof MediaFile) {
				
				final MediaFile mediaFile = (MediaFile) selectedNode;
				// Pictures play within the whole list of the current page. Other media files are
				// handled by playNodeOnThread on a separate thread.
				if (MediaType.PICTURE.equals(mediaFile.getMediaType())) {
					
					
					// Picture playback is given the objects of the page the pager currently shows.
					int viewPagerPosition = owner.pager.getCurrentItem();
					final ListView pagerView = (ListView) owner.pagerAdapter.getView(viewPagerPosition);
					final BrowseListAdapter pagerAdapter = (BrowseListAdapter) pagerView.getAdapter();
					
					owner.menuHelper.playFromList(mediaFile, pagerAdapter.getObjects());
				} else {
					owner.playNodeOnThread(selectedNode);
				}
				
				// The clicked page's row is refreshed after the play request, in both branches.
				final BrowseListAdapter adapter = (BrowseListAdapter) ((ListView) parent).getAdapter();
				adapter.refresh();
				
			} else {
				// Any other node type ends the click with InternalException.
				throw new InternalException();
			}
			DlnaServices.getInstance().getProgressController().unlock();
			
			CheckpointTimer.NO_OP.checkpoint("9 PagerMgr.onItemClick(...)");
			
			DlnaServices.getInstance().getNotifier().log(Level.INFO, CheckpointTimer.NO_OP.report());
			logger.exiting(logTag, "onItemClick(parent, view, position, id)");
		}

		
		/** Forwards the scrolling of the pager to the page indicator.
		 * 
		 * @param currentPos relative position of the first page shown
		 */
		@Override
		public void onPageScrolled(int currentPos, float offset,
				int offsetPixels) {
			// Converts the pager page to a container index. Example: baseIndex 1 and page 1 give
			// container 2.
			currentIndex = baseIndex + currentPos;
			
			pageIndicator.onPageScrolled(currentIndex, offset, offsetPixels);
		}

		// position is relative ViewPager index.
		@Override
		public void onPageSelected(int position) {
			logger.entering(logTag, "onPageSelected(position)", position);
			// Only records the page. The window shift waits for the idle state in
			// onPageScrollStateChanged, so pages are not rearranged during a scroll.
			this.pendingPage = position;
			logger.exiting(logTag, "onPageSelected(position)");
		}

		// State is one of SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING or SCROLL_STATE_SETTLING.
		@Override
		public void onPageScrollStateChanged(int state) {
			logger.entering(logTag, "onPageScrollStateChanged(state)", state);
			
			pageIndicator.onPageScrollStateChanged(state);
			
			// Reset the pending page flag when the user starts dragging again.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				this.pendingPage = -1;
			}
			
			// When idle and a pending page is waiting, execute page change.
			if ((this.pendingPage >= 0) && (state == ViewPager.SCROLL_STATE_IDLE)) {
				int position = pendingPage;
				pendingPage = -1;
				logger.entering(logTag, "changePage(position)", position);
				
				// Example: pages B,C,D with baseIndex 1, settling on page 0, give container 1 (B).
				currentIndex = baseIndex + position;
				pageIndicator.onPageSelected(currentIndex);
				
				int oldRelativePosition = relativePosition ;
				
				// Settled on the left page. Example: pages B,C,D with baseIndex 1; D is released
				// and A is inserted at 0, giving A,B,C with baseIndex 0, and B stays visible as
				// page 1.
				if (position == 0) {
					Asserts.equal(oldRelativePosition, 1);
					// on one left side
					if (currentIndex > 0) {
						releaseLastSiblingPage();
						
						preparePreviorSiblingPage(currentIndex);
						
						baseIndex = baseIndex - 1;
						relativePosition  = 1;
						
						
					} else {
						// Already at the first container. Example: pages A,B,C go to A,B, and page
						// 0 stays selected.
						relativePosition  = 0;
						//no previous page (already the first node)
						releaseLastSiblingPage();
					}
				} else if (1 == position) {
					// stay at the same page
					if (oldRelativePosition == 0) {
						// Coming from the first container onto page 1. Example: pages A,B, with C
						// existing, become A,B,C.
						if (hasNextSibling(currentIndex)) {
							prepareNextSiblingPage(currentIndex);
						}
					} else if (1 == oldRelativePosition) {
						// do nothing, both pre- and post- sibling pages are ready
					} else {
						String msg = "oldRelativePosition = " + oldRelativePosition;
						throw new InternalException(msg);
					}
					
					relativePosition  = 1;
				} else if (2 == position) {
					
					// Settled on the right page. Example: pages A,B,C with baseIndex 0 drop A, add
					// D if present, and get baseIndex 1, with C as page 1.
					if (hasNextSibling(currentIndex)) {
						releasePreviousSiblingPage(currentIndex);
						
						prepareNextSiblingPage(currentIndex);
						
						baseIndex = baseIndex + 1;
					} else {
						releasePreviousSiblingPage(currentIndex);
						baseIndex = baseIndex + 1;
					}
					
					relativePosition  = 1;
				} else {
					String msg = "position = " + position;
					throw new InternalException(msg);
				}
				
				// Maps the container ordinal back to its position in the step's list. Example: for
				// the list [file, A, file, B], container 1 maps to position 3.
				final int finalStepIndex = containers.containerPositions[currentIndex];
				owner.navigator.selectSibling(finalStepIndex);
				
				//set current item
				owner.pager.setCurrentItem(relativePosition,  false);
				
				logger.exiting(logTag, "changePage(position)");
			}
			
			logger.exiting(logTag, "onPageScrollStateChanged(state)");
		}
		
		private boolean hasNextSibling(final int curentIndex) {
			// True when a container follows. Example: with four containers, index 2 gives true and
			// index 3 gives false.
			return curentIndex + 1 <= containers.getContainerCount() - 1; 
		}
		
		private ListView releaseLastSiblingPage() {
			ListView listView = null;
			// Only a third page is removed. With two pages or fewer, nothing changes and null is
			// returned.
			if (owner.pagerAdapter.getCount() > 2) {
				listView = (ListView) owner.pagerAdapter.removeView(2);
				listPool.release(listView);
			}
			
			return listView;
		}
		
		private ListView releasePreviousSiblingPage(final int theIndex) {
			logger.entering(logTag, "releasePreviousSiblingPage(currentIndex)", theIndex);
			ListView listView = null;
			// Page 0 is removed only when there are three pages and the index is above 1.
			// Otherwise null is returned and nothing changes.
			if (owner.pagerAdapter.getCount() > 2 && theIndex > 1) {
				listView = (ListView) owner.pagerAdapter.removeView(0);
				listPool.release(listView);
			}
			
			logger.exiting(logTag, "releasePreviousSiblingPage(currentIndex)");
			return listView;
		}
		
		
		private void prepareNextSiblingPage(final int relatedIndex) {
			
			logger.entering(logTag, "prepareNextSiblingPage(currentIndex)", relatedIndex);
			// The caller must have checked hasNextSibling, or getContainer fails past the end.
			INContainer nextContainer = containers.getContainer(relatedIndex + 1);
			
			ListView listView = listPool.acquire();
			
			// The new empty page becomes page 2. NodeLoadTask fills its list later.
			owner.pagerAdapter.insertView(listView, 2);
			
			NodeLoadTask task = new NodeLoadTask(listView, nextContainer, owner);    				
			task.execute(nextContainer);
			
			logger.exiting(logTag, "prepareNextSiblingPage(currentIndex)");
		}
		
		private void preparePreviorSiblingPage(final int relatedIndex) {
			logger.entering(logTag, "preparePreviorSiblingPage(currentIndex)", relatedIndex);
	        //the current container is the 1st one, so we need to add a previous container before current page
        	INContainer containerToBeAdded = containers.getContainer(relatedIndex - 1);
        	
        	ListView listView = listPool.acquire();
        	
        	// Inserting at 0 moves every existing page one index to the right. The caller
        	// therefore lowers baseIndex and reselects page 1.
        	owner.pagerAdapter.insertView(listView, 0);
        	
        	NodeLoadTask task = new NodeLoadTask(listView, containerToBeAdded, owner);    				
			task.execute(containerToBeAdded);
        	
        	logger.exiting(logTag, "preparePreviorSiblingPage(currentIndex)");
		}
	}
	
	
	
	
	/**
	 * Lists a node's children on a background thread. On the UI thread, it puts them into one
	 * pooled list view, but only if that view's tag still names this task. The constructor sets
	 * the tag, and show clears it when it takes the view for the current page.
	 */
	public static final class NodeLoadTask extends AsyncTask<Object, Object, Object> {

		private BrowseFragment fragment;
		private Context context;
		private int priority = 0;
		private ListView listView;
		private BrowseNode node;
		
		@Override
		protected  final Object doInBackground(Object... params) {
			// Runs off the UI thread and uses the node given to the constructor.
			return fragment.nodeBrowser.listChildren(node);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void onPostExecute(Object result) {
			List<BrowseNode> nodeList = (List<BrowseNode>) result;
			Assert.assertNotNull(context);
			
			// The adapter is built from the activity captured at construction, even when the
			// result is then discarded.
			BrowseListAdapter adapter = BrowseListAdapter.create(
    				context, R.layout.browse_list_item, R.id.li_tv_text1, nodeList);
			// The pooled view may have been taken for another page meanwhile.
			if (listView.getTag() == this) {
    			listView.setAdapter(adapter);
			}
		}
		
		/**
		 * Null list views or nodes are rejected. Tagging the view here means the task constructed
		 * last for a view is the only one whose result is applied.
		 */
		NodeLoadTask(final ListView listView, final BrowseNode node, final BrowseFragment owner) {
			Checks.checkNotNull("listView", listView);
			Checks.checkNotNull("node", node);
			
			this.fragment = owner;
			this.context = owner.getActivity();
			this.listView = listView;
			this.listView.setTag(this);
			this.node = node;
		}
	}
	
	
	/** Facade class representing the ViewPager.
	 
	 */
	public final class StepNavigator {
		
		/**
		 * Outer fragment whose history, labels and pager manager this class drives.
		 */
		private BrowseFragment owner = BrowseFragment.this;
		
		private String logTag = getClass().getName();
		private Logger logger = Logger.getLogger(logTag);
		
		public StepNavigator() {
			logger.logp(Level.FINE, logTag, "()", "Object constructed.");	
		}
		
		/**
		 * Enter the selected item
		 * @param selectedItems list of item provided by adapter
		 * @param selectedIndex
		 */
		public final void selectItem(List<BrowseNode> selectedItems, int selectedIndex) {
			logger.entering(logTag, "listItemSelected(nodes, position)", selectedIndex);
			
			// The scroll position is saved before the push. saveScrollPosition writes into the
			// current step, which after the push would be the new one.
			saveScrollPosition();
			// The new step keeps the whole list and the chosen index. PagerManager.show later
			// finds the container at that index.
			BrowseStep step = new BrowseStep(selectedItems, selectedIndex);
			owner.nodeStack.pushStep(step);
			owner.pathUi.refreshUi();
			showPager(step);
			
			logger.exiting(logTag, "listItemSelected(nodes, position)");
		}
		
		public final boolean goBack() {
			
			// Returns false when the history holds one step or none, and leaves it unchanged.
			boolean wentBack = true;
			logger.entering(logTag, "onBackButtonClicked()");
			final int level = owner.nodeStack.getSteps().size();
			if (level > 1) {
				saveScrollPosition();
				// The step returned by popStep is the one shown.
				BrowseStep step = owner.nodeStack.popStep();
				owner.pathUi.refreshUi();
				showPager(step);
			} else {
				wentBack = false;
			}
			logger.exiting(logTag, "onBackButtonClicked()");
			return wentBack;		
		}		
		
		/**
		 * Jumps to a history level picked from the labels, saving the scroll position first for
		 * the same reason as in selectItem.
		 */
		public final BrowseStep stepTo(final int level) {
			logger.entering(logTag, "onStepicked(level)", level);
			
			saveScrollPosition();
			BrowseStep step = owner.nodeStack.gotoLevel(level);
			owner.pathUi.refreshUi();
			showPager(step);
			
			logger.exiting(logTag, "onStepicked(level)", step);
			return step;
		}
		
		/**
		 * Only the history index and the labels change here. The pager already shows the sibling,
		 * so it is not rebuilt.
		 */
		public final void selectSibling(final int index) {
			owner.nodeStack.selectSibling(index);
			owner.pathUi.refreshUi();
		}
		/**
		 * Every rebuild of the pages from a step passes through PagerManager.show.
		 */
		protected final void showPager(final BrowseStep step) {
			logger.entering(logTag, "showPager(nodes, position)", step);
			logger.logp(Level.FINE, logTag, "showPager(step)", "step = ", step);
			
			owner.pagerManager.show(step);
			
			logger.exiting(logTag, "showPager(nodes, position)");
		}
		
		protected final void saveScrollPosition() {
			BrowseStep step = owner.nodeStack.getCurrentStep();
			ListView view = owner.pagerManager.currentPageView();
			// Keeps the scroll position of the page, which show restores.
			step.setScrollPosition(view.getFirstVisiblePosition());
			// The offset is the top of the first visible row, or 0 for an empty list. Example:
			// first row 12 at top -30 is restored by show with setSelectionFromTop(12, -30).
			step.setScrollOffset(view.getChildCount() == 0 ? 0 : view.getChildAt(0).getTop());
		}
	}
	
	/**
	 * Click handler for the nine level labels, and the code that fills and sizes them from the
	 * history.
	 */
	public final class PathUi implements View.OnClickListener {
		private BrowseFragment owner = BrowseFragment.this;
		
		@Override
		public void onClick(View v) {
			owner.logger.entering(owner.logTag, "onClick(v)", v);
			
			CheckpointTimer.NO_OP.reset().start();
			
			CheckpointTimer.NO_OP.checkpoint("1 PathUi.onClick(View v)");
			
			int level; 
			// The clicked view is matched against the label fields one by one.
			if (v.equals(owner.level0)) {
				
				level = 0;
				// Clicking the first label also asks the service manager to search.
				DlnaServices.getInstance().getServiceManager().search();
			} else if (v.equals(owner.level1)) {
				
				level = 1;
			} else if (v.equals(owner.level2)) {
				
				level = 2;
			} else if (v.equals(owner.level3)) {
				
				level = 3;
			} else if (v.equals(owner.level4)) {
				
				level = 4;	
			} else if (v.equals(owner.level5)) {
				
				level = 5;
			} else if (v.equals(owner.level6)) {
				
				level = 6;
			} else if (v.equals(owner.level7)) {
				
				level = 7;
			} else if (v.equals(owner.level8)) {
				
				level = 8;	
			} else {
				// A click from any view other than the nine labels is rejected.
				throw new InternalException();
			}
			
			// Every recognised label jumps the history to its level and rebuilds the pager.
			owner.navigator.stepTo(level);
			
			CheckpointTimer.NO_OP.checkpoint("9 PathUi.onClick(View v)");
			
			DlnaServices.getInstance().getNotifier().log(Level.INFO, CheckpointTimer.NO_OP.report());
			owner.logger.exiting(owner.logTag, "onClick(v)");
		}
		
		public final void refreshUi() {		
			final Configuration config = owner.getActivity().getResources().getConfiguration();
			
			// In landscape, label i shows step i's name, and labels past the last step are hidden.
			if (Configuration.ORIENTATION_LANDSCAPE == config.orientation){		
				owner.logger.entering(owner.logTag, "refreshUiForLandScape()");
				
				for (int i = 0; i < owner.levelViews.size(); i++) {
					TextView tv = owner.levelViews.get(i);
					
					List<BrowseStep> steps = owner.nodeStack.getSteps();
					
					if (i < steps.size()) {
						steps.get(i);
						tv.setText(steps.get(i).getName());
						tv.setVisibility(View.VISIBLE);
					} else {
						tv.setVisibility(View.GONE);
					}
				}
				
				owner.logger.exiting(owner.logTag, "refreshUiForLandScape()");
			}else{
				owner.logger.entering(owner.logTag, "refreshUiForPortrait()");
				
				int lastIndex = owner.levelViews.size() - 1;
				int weight = 0;
				
				// walk from the deepest level up; hidden levels lend their weight to the next visible one
				for (int i = lastIndex; i >= 0; i--) {
					final TextView tv = owner.levelViews.get(i);
					final List<BrowseStep> steps = owner.nodeStack.getSteps();
					
					if (i < steps.size()) {
						final BrowseStep step = steps.get(i);
						String name = null;
						// In portrait, an Aliasable node's non-null alias replaces the step name.
						if (step.getCurrent() instanceof Aliasable) {
							name = ((Aliasable)step.getCurrent()).getAlias();
						}
						
						tv.setText((name == null) ? step.getName() : name);
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
						// Example with two steps: labels 8 to 2 are hidden, with the lent weight
						// reset at indexes 6 and 3. Label 1 gets weight 2 from hidden label 2, and
						// label 0 gets weight 1.
						layoutParams.weight = weight + 1;
						tv.setLayoutParams(layoutParams);
						tv.setVisibility(View.VISIBLE);
						weight = 0;
					} else {
						tv.setVisibility(View.GONE);
						weight++;
					}
					
					// Resetting at indexes divisible by three keeps lent weight inside the groups
					// 0-2, 3-5 and 6-8.
					if (i % 3 == 0) {
						weight = 0;
					}
				}
				owner.logger.exiting(owner.logTag, "refreshUiForPortrait()");
			}
		}
	}
	
	
	/**
	 * Utility method used to create a new list view 
	 * @return a list view wired to the pager manager and the context menu
	 */
	protected final ListView createListView(BrowseFragment owner) {
		final ListView listView = new ListView(owner.getActivity());
		
		listView.setFastScrollEnabled(true);
		// Each divider is a one-pixel line in the dividerColor set in onCreate.
		listView.setDivider(new ColorDrawable(dividerColor));
		listView.setDividerHeight(1);
		
		// Registration makes a long press on the list call onCreateContextMenu.
		owner.registerForContextMenu(listView);
		// A list takes the focus once touched, so it also handles BACK.
		listView.setOnKeyListener(new BackKeyListener(owner));
		// Reads owner.pagerManager at this moment, so it must already be assigned.
		listView.setOnItemClickListener(owner.pagerManager);
		listView.setOnItemLongClickListener(owner.pagerManager);
		
		return listView;
	}
	
	/**
	 * Maps between positions in a node list and container ordinals. Example: for [file, A, file,
	 * B], containerOffsets is [-1, 0, -1, 1] and containerPositions is [1, 3].
	 */
	final class ContainerIndex {
		
		private List<INContainer> containerList;
		int[] containerOffsets;
		int[] containerPositions;
		
		public ContainerIndex(List<? extends BrowseNode> list) {
			containerList = new ArrayList<INContainer>(list.size());
			
			List<Integer> offsetList = new ArrayList<Integer>(list.size());
			List<Integer> positionList = new ArrayList<Integer>(list.size());
			
			containerOffsets = new int[list.size()];
			
			int containerOffsetIndex = 0;
			
			for (int i = 0; i < list.size(); i++) {
				
				BrowseNode element = list.get(i);
				
				if (element instanceof INContainer) {
					containerList.add((INContainer) element);
					offsetList.add(containerOffsetIndex);
					
					positionList.add(i);
					containerOffsetIndex++;
					
				} else {
					offsetList.add(-1);
				}
			}
			
			// One entry per list position, holding the container ordinal or -1.
			containerOffsets = new int[offsetList.size()];
			for (int i = 0; i < offsetList.size(); i++) {
				containerOffsets[i] = offsetList.get(i);
			}
			
			// One entry per container, holding its position in the list.
			containerPositions = new int[positionList.size()];
			for (int i = 0; i < positionList.size(); i++) {
				containerPositions[i] = positionList.get(i);
			}
		}
		
		public INContainer getContainer(int i) {
			return containerList.get(i);
		}
		
		public int getContainerCount() {
			return containerList.size();
		}
	}
	
	
	/**
	 * Collects the media files of a container and its sub-containers, up to the configured maximum
	 * @param containers
	 * @param mediaFiles
	 */
	final void collectMediaFiles(INContainer containers, List<MediaFile> mediaFiles) {
		// A null container is rejected with InternalException.
		if (containers == null) {
			throw new InternalException();
		}
		
		// Children are listed and taken only while the playlist maximum is not reached. Containers
		// are walked depth-first, in list order.
		if (mediaFiles.size() < DlnaServices.getInstance().getPreferences().getPlayer().getMaxItemPerQueueOperation()) {
			List<? extends BrowseNode> nodes = nodeBrowser.listChildren(containers);
			
			// The limit is checked again before each child, and each recursive call checks it on
			// entry. Once the limit is reached, deeper calls return at once.
			for (int i = 0; i < nodes.size() && mediaFiles.size() < DlnaServices.getInstance().getPreferences().getPlayer().getMaxItemPerQueueOperation(); i++) {
				BrowseNode node = nodes.get(i);
				
				if (node instanceof MediaFile) {
					mediaFiles.add((MediaFile) node);
					// Example with limit 3 and children [file, sub{file, file, file}]: one file is
					// added, and the recursion adds two more and breaks.
					if (mediaFiles.size() == DlnaServices.getInstance().getPreferences().getPlayer().getMaxItemPerQueueOperation()) {
						break;
					}
				} else if (node instanceof INContainer) {
					// A child equal to the container being listed is skipped, so it is not walked
					// again.
					if (node.equals(containers)) {
						continue;
					} else {
						collectMediaFiles((INContainer) node, mediaFiles);
					}
				} else {
					// Children other than media files and containers stop the collection with
					// InternalException.
					throw new InternalException("Unsupported node type " + node.getClass());
				}
			}
		}
	}
	
	
	
	@Override
	public final void onServerAdded(INServer server) {
		// Only the root level reacts. The cached children are cleared so show lists the servers
		// again.
		if (nodeStack.getLevel() == 0) {
			final BrowseStep step = nodeStack.getCurrentStep();
			step.setChildren(null);
			
			pagerManager.show(step);
		}
	}

	@Override
	public final void onServerRemoved(INServer server) {
		// The step's cached children are not cleared here, so show reuses its cached list.
		if (nodeStack.getLevel() == 0) {
			final BrowseStep step = nodeStack.getCurrentStep();
			pagerManager.show(step);
		}
	}

	@Override
	public final void onRendererAdded(Renderer renderer) {
	}

	@Override
	public final void onRendererRemoved(Renderer renderer) {
	}

	@Override
	public final void onWifiConnected() {
		// Same handling as a removed server: the root level is re-shown from its cached children.
		if (nodeStack.getLevel() == 0) {
			final BrowseStep step = nodeStack.getCurrentStep();
			pagerManager.show(step);
		}
	}

	@Override
	public final void onWifiDisconnected() {
		if (nodeStack.getLevel() == 0) {
			final BrowseStep step = nodeStack.getCurrentStep();
			pagerManager.show(step);
		}
	}
	
}
