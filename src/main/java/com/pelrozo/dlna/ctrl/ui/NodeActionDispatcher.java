/*
 * Routes each browse action on a node to a handler chosen by the node's kind: servers,
 * recent-history folders, file shortcuts, folder shortcuts, other containers, and media files
 * split into audio, video and picture. The dispatcher builds one instance of each handler up
 * front. The inner handlers reach its content lister, activity and media handlers through an outer
 * reference. DefaultActions supplies menu-id lookup, shortcut creation, hide and unhide,
 * properties and external play, and reports playback calls as unexpected; subclasses override the
 * parts they support. Container handlers expand a folder into its media files and feed the shared
 * playback queue, taking a path chosen by renderer type and by the first file's media type.
 */
package com.pelrozo.dlna.ctrl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.br.ContentLister;
import com.pelrozo.dlna.ctrl.serv.br.INContainer;
import com.pelrozo.dlna.ctrl.serv.br.INLeaf;
import com.pelrozo.dlna.ctrl.serv.br.INServer;
import com.pelrozo.dlna.ctrl.serv.br.MediaType;
import com.pelrozo.dlna.ctrl.serv.browser.impl.BrowseTextProvider;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFileShortcut;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFolderShortcut;
import com.pelrozo.dlna.ctrl.serv.browser.impl.NodeBrowser;
import com.pelrozo.dlna.ctrl.serv.browser.impl.RecentByServer;
import com.pelrozo.dlna.ctrl.serv.browser.impl.RecentlyPlayedFolder;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue;
import com.pelrozo.dlna.ctrl.serv.play.dlna.DlnaRenderer;
import com.pelrozo.dlna.ctrl.serv.play.impl.AndroidRenderer;
import com.pelrozo.dlna.ctrl.serv.service.contentdirectory.ContentDirectoryService;
import com.pelrozo.dlna.ctrl.ui.imageviewer.ImagePagerActivity;
import com.pelrozo.dlna.ctrl.ui.play.PropertiesDialog;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.MessageBoard;
import unnamed.TypeChecks;

public final class NodeActionDispatcher implements NodeActions {

	private String className = this.getClass().getName();
	private Logger logger = Logger.getLogger(className);

	/**
	 * Lister used to expand containers into media files and to hide or unhide nodes.
	 */
	protected ContentLister browser;

	/**
	 * Activity that owns the properties dialogs and starts the image viewer.
	 */
	protected Activity activity;

	private ServerActions serverActions;

	private NodeActions containerActions;

	private ShortcutActions shortcutActions;

	private FolderShortcutActions folderShortcutActions;

	private RecentActions recentActions;

	/**
	 * The audio, picture and video handlers are also used by ContainerActions and ShortcutActions,
	 * which forward work to them.
	 */
	protected AudioActions audioActions;

	protected PictureActions pictureActions;

	protected VideoActions videoActions;

	/**
	 * The handlers hold only their action id arrays and the outer reference, so one instance of
	 * each serves every node.
	 */
	public NodeActionDispatcher(ContentLister browser, Activity activity) {
		this.browser = browser;
		this.activity = activity;

		serverActions = new ServerActions();
		containerActions = new ContainerActions();
		shortcutActions = new ShortcutActions();
		folderShortcutActions = new FolderShortcutActions();
		recentActions = new RecentActions();
		audioActions = new AudioActions();
		pictureActions = new PictureActions();
		videoActions = new VideoActions();
	}

	// Picks the action handler matching the kind of node
	private NodeActions delegateFor(final BrowseNode node) {
		// Check order matters: servers, recent folders and shortcuts are tested before INContainer
		// and MediaFile, so a node that also matches a later type still gets the earlier, more
		// specific handler.
		NodeActions delegate = null;
		logger.entering(className, "delegee(node)", node);

		if (node instanceof INServer) {
			delegate = serverActions;
		} else if (node instanceof RecentlyPlayedFolder) {
			delegate = recentActions;
		} else if (node instanceof RecentByServer) {
			delegate = recentActions;
		} else if (node instanceof MediaFileShortcut) {
			delegate = shortcutActions;
		} else if (node instanceof MediaFolderShortcut) {
			delegate = folderShortcutActions;
		} else if (node instanceof INContainer) {
			delegate = containerActions;
		} else if (node instanceof MediaFile) {
			// Media files are split by media type; any other value, like any unlisted node kind
			// below, goes to TypeChecks.throwUnexpectedValue.
			MediaType mediaType = ((MediaFile) node).getMediaType();
			switch (mediaType) {
			case AUDIO:
				delegate = audioActions;
				break;
			case VIDEO:
				delegate = videoActions;
				break;
			case PICTURE:
				delegate = pictureActions;
				break;
			default:
				TypeChecks.throwUnexpectedValue("mediaType", mediaType);
			}
		} else {
			TypeChecks.throwUnexpectedValue("node", node);
		}

		logger.exiting(className, "delegee(node)", delegate);

		return delegate;
	}

	@Override
	public final boolean supportsAction(BrowseNode node, int actionId) {
		// Each NodeActions method forwards to the handler picked for the node, so callers never
		// need to know the node's kind.
		return this.delegateFor(node).supportsAction(node, actionId);
	}

	@Override
	public final boolean play(BrowseNode node) {
		return this.delegateFor(node).play(node);
	}

	@Override
	public final boolean enqueue(BrowseNode node) {
		return this.delegateFor(node).enqueue(node);
	}

	@Override
	public final boolean enqueuePlay(BrowseNode node) {
		return this.delegateFor(node).enqueuePlay(node);
	}

	@Override
	public final boolean playFromList(MediaFile file, List<? extends BrowseNode> nodes) {
		// The handler receives the list returned by NodeBrowser.filterMediaFiles for the clicked
		// file's media type, not the raw siblings.
		List<MediaFile> files= NodeBrowser.filterMediaFiles(nodes, file.getMediaType());
		return this.delegateFor(file).playFromList(file, files);
	}

	@Override
	public final boolean openInExternalPlayer(BrowseNode node) {
		return this.delegateFor(node).openInExternalPlayer(node);
	}

	@Override
	public final boolean createShortcut(BrowseNode node) {
		return this.delegateFor(node).createShortcut(node);
	}

	@Override
	public final boolean hideNode(BrowseNode node) {
		return this.delegateFor(node).hideNode(node);
	}

	@Override
	public final boolean unhideNode(BrowseNode node) {
		return this.delegateFor(node).unhideNode(node);
	}

	@Override
	public final boolean showProperties(BrowseNode node) {
		return this.delegateFor(node).showProperties(node);
	}

	/**
	 * Shared handler behaviour. Playback methods are left to subclasses, and supportsAction
	 * depends on the actionIds array each subclass constructor fills.
	 */
	public class DefaultActions implements NodeActions {

		/**
		 * Menu action ids this handler accepts; DefaultActions never sets it, so a subclass must
		 * do so before supportsAction is called.
		 */
		protected int[] actionIds;

		private NodeActionDispatcher outer = NodeActionDispatcher.this;

		@Override
		public boolean supportsAction(BrowseNode node, int actionId) {
			// Linear scan: with { lb_play, lb_hide }, lb_hide matches at index 1 and gives true,
			// while an id missing from the array gives false.
			boolean result = false;
			for(int i = 0; i < actionIds.length; i++) {
				if(actionId == actionIds[i]) {
					result = true;
					break;
				}
			}
			return result;
		}

		@Override
		public boolean play(BrowseNode node) {
			// A handler that keeps this version has any play request reported through TypeChecks
			// as unexpected.
			TypeChecks.throwUnexpectedType("call to this methode", node);
			return false;
		}

		@Override
		public boolean enqueue(BrowseNode node) {
			TypeChecks.throwUnexpectedType("call to this methode", node);
			return false;
		}

		@Override
		public boolean enqueuePlay(BrowseNode node) {
			TypeChecks.throwUnexpectedType("call to this methode", node);
			return false;
		}

		@Override
		public boolean playFromList(MediaFile file, List<? extends BrowseNode> nodes) {
			TypeChecks.throwUnexpectedType("call to this methode", file);
			return false;
		}

		@Override
		public final boolean openInExternalPlayer(BrowseNode node) {
			// Non-media nodes are skipped but still report true; media files go through the static
			// DlnaCtrlMain.instance, which must be set.
			if (node instanceof MediaFile) {
				DlnaCtrlMain.instance.playFile((MediaFile) node);
			}
			return true;
		}

		@Override
		public final boolean createShortcut(BrowseNode node) {
			// Shortcuts are kept by the shortcut browse service of the DlnaServices singleton.
			DlnaServices.getInstance().getScBrowseService().addShortcut(node);
			return true;
		}

		@Override
		public final boolean hideNode(BrowseNode node) {
			outer.browser.hide(node);
			return true;
		}

		@Override
		public final boolean unhideNode(BrowseNode node) {
			outer.browser.unhide(node);
			return true;
		}

		@Override
		public boolean showProperties(BrowseNode node) {
			BrowseTextProvider btp;
			PropertiesDialog dialog;
			// Only media files get a dialog; any other node shows nothing and still returns true.
			if (node instanceof MediaFile) {
				MediaFile mediaFile = (MediaFile) node;

				btp = DlnaServices.getInstance().getTextProvider();
				dialog = new PropertiesDialog(outer.activity);
				dialog.setOwnerActivity(outer.activity);
				dialog.setProperties(btp.getProperties(mediaFile));
				dialog.show();
			}

			return true;
		}
	}

	/**
	 * Handles folders by listing their media files through the content lister and handing them to
	 * the shared playback queue.
	 */
	public class ContainerActions extends DefaultActions implements NodeActions {

		private NodeActionDispatcher outer = NodeActionDispatcher.this;

		public ContainerActions() {
			this.actionIds = new int[] { R.id.lb_play, R.id.lb_enqueue, R.id.lb_enqueue_play, R.id.lb_hide,	R.id.lb_unhide, R.id.lb_shortcut };
		}

		@Override
		public final boolean play(BrowseNode node) {
			// Playing a folder differs from enqueuePlay only by this clearQueue call made first.
			DlnaServices.getInstance().getPlaybackService().clearQueue();
			return this.enqueuePlay(node);
		}

		@Override
		public final boolean enqueue(BrowseNode node) {
			// Expects an INContainer; the recent-history and folder-shortcut handlers reuse this
			// method for their nodes.
			INContainer nodeContainer = (INContainer) node;
			List<MediaFile> mediaFiles = outer.browser.listMediaFiles(nodeContainer);
			// A null or empty listing only posts a "No media found." toast and leaves the queue
			// unchanged.
			if (mediaFiles != null && !mediaFiles.isEmpty()) {
				PlaybackQueue queue = DlnaServices.getInstance().getPlaybackService();
				queue.enqueue(mediaFiles);
			} else {
				MessageBoard.getInstance().logToast(Level.FINE, "No media found.", true);
			}

			return true;
		}

		@Override
		public final boolean enqueuePlay(BrowseNode node) {
			PlaybackQueue queue = DlnaServices.getInstance().getPlaybackService();
			INContainer nodeContainer = (INContainer) node;
			List<MediaFile> mediaFiles = outer.browser.listMediaFiles(nodeContainer);
			if (mediaFiles != null && !mediaFiles.isEmpty()) {
				// Only the first file's type chooses the path, so a mixed folder whose first entry
				// is a picture has its whole list queued and passed to the image viewer.
				MediaFile first = mediaFiles.get(0);

				// On the local renderer, pictures are appended and opened in the image viewer, and
				// videos are appended and opened through openInExternalPlayer. Other types replace the queue.
				if (queue.getRenderer() instanceof AndroidRenderer) {
					if (MediaType.PICTURE.equals(first.getMediaType())) {
						queue.enqueue(mediaFiles);
						outer.pictureActions.playFromList(first, mediaFiles);
					} else if (MediaType.VIDEO.equals(first.getMediaType())) {
						queue.enqueue(mediaFiles);
						outer.videoActions.openInExternalPlayer(first);
					} else {
						queue.enqueueAndPlay(mediaFiles);
					}
				} else if (queue.getRenderer() instanceof DlnaRenderer) {
					// On a DLNA renderer, everything except pictures starts through
					// enqueueAndPlay; pictures are appended and also shown in the local image
					// viewer.
					if (!MediaType.PICTURE.equals(first.getMediaType())) {
						queue.enqueueAndPlay(mediaFiles);
					} else {
						queue.enqueue(mediaFiles);
						outer.pictureActions.playFromList(first, mediaFiles);
					}
				} else {
					// A renderer of any other type is reported as unexpected, and nothing is
					// queued.
					TypeChecks.throwUnexpectedType("Renderer", queue.getRenderer());
				}
			} else {
				MessageBoard.getInstance().logToast(Level.FINE, "No media found.", true);
			}

			return true;
		}
	}

	/**
	 * Servers accept unhide, hide, rename and info; only showProperties is overridden, the rest
	 * comes from DefaultActions.
	 */
	public final class ServerActions extends DefaultActions implements NodeActions {

		private NodeActionDispatcher outer = NodeActionDispatcher.this;

		public ServerActions() {
			this.actionIds = new int[] { R.id.lb_unhide, R.id.lb_hide,	R.id.lb_rename, R.id.lb_info };
		}

		@Override
		public final boolean showProperties(BrowseNode node) {
			ContentDirectoryService nodeContainer;
			PropertiesDialog dialog;
			// Only a ContentDirectoryService gets a dialog, filled from its own properties();
			// other nodes show nothing and still return true.
			if (node instanceof ContentDirectoryService) {
				nodeContainer = (ContentDirectoryService) node;

				dialog = new PropertiesDialog(outer.activity);
				dialog.setOwnerActivity(outer.activity);
				dialog.setProperties(nodeContainer.properties());
				dialog.show();
			}

			return true;
		}
	}

	/**
	 * Single audio files go straight to the shared playback queue.
	 */
	public final class AudioActions extends DefaultActions implements NodeActions {

		public AudioActions() {
			this.actionIds = new int[] {R.id.lb_enqueue_play, R.id.lb_enqueue, R.id.lb_play, R.id.lb_play_with_album, R.id.lb_play_app, R.id.lb_shortcut,	R.id.lb_info };
		}

		@Override
		public final boolean play(BrowseNode node) {
			PlaybackQueue playback = DlnaServices.getInstance().getPlaybackService();
			playback.play((MediaFile) node);
			return true;
		}

		@Override
		public final boolean enqueue(BrowseNode node) {
			PlaybackQueue playback = DlnaServices.getInstance().getPlaybackService();
			playback.enqueue((MediaFile) node);
			return true;
		}

		@Override
		public final boolean enqueuePlay(BrowseNode node) {
			PlaybackQueue playback = DlnaServices.getInstance().getPlaybackService();
			playback.enqueueAndPlay((MediaFile) node);
			return true;
		}

		@Override
		public final boolean playFromList(MediaFile file, List<? extends BrowseNode> nodes) {
			List<MediaFile> mediaFiles = NodeBrowser.filterMediaFiles(nodes, MediaType.AUDIO);
			PlaybackQueue queue = DlnaServices.getInstance().getPlaybackService();
			// Replaces the queue with the filtered audio list and starts at the clicked file's
			// index in that list; if the file is absent, indexOf gives -1, which is passed to
			// playAt as is.
			queue.clearQueue();
			queue.enqueue(mediaFiles);
			queue.playAt(mediaFiles.indexOf(file));
			return true;
		}
	}

	/**
	 * Pictures are opened in the image viewer; play and enqueue keep the DefaultActions versions.
	 */
	public final class PictureActions extends DefaultActions implements NodeActions {

		private NodeActionDispatcher outer = NodeActionDispatcher.this;

		public PictureActions() {
			this.actionIds = new int[] { R.id.lb_play_with_album, R.id.lb_play_app, R.id.lb_shortcut, R.id.lb_info };
		}

		@Override
		public final boolean playFromList(MediaFile file, List<? extends BrowseNode> nodes) {
			openImageViewer(file, nodes, outer.activity);
			return true;
		}
	}

	/**
	 * Needs only a Context able to start activities, so it works without a dispatcher instance.
	 */
	public static void openImageViewer(MediaFile file, List<? extends BrowseNode> nodes, final Context context) {
		ImagePagerRequest request = new ImagePagerRequest();
		// Unchecked cast: callers must pass INLeaf entries, and index is the file's position in
		// that same list, or -1 if it is absent.
		request.items = (List<? extends INLeaf>) nodes;
		request.index = nodes.indexOf(file);
		// The viewer activity reads the request back from the main activity
		DlnaCtrlMain.instance.setImagePagerRequest(request);

		// The intent carries no extras, so the request stored above must be set before the
		// activity starts.
		Intent intent = new Intent(context, ImagePagerActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Video files add no behaviour; external play comes from DefaultActions, and play or enqueue
	 * are reported as unexpected.
	 */
	public final class VideoActions extends DefaultActions implements NodeActions {

		public VideoActions() {
			this.actionIds = new int[] { R.id.lb_play_app, R.id.lb_hide,	R.id.lb_unhide, R.id.lb_shortcut, R.id.lb_info };
		}
	}

	/**
	 * Folder shortcuts act as containers with a changed menu: hide, unhide and shortcut are
	 * refused, delete is offered, and other ids are looked up in the container ids set by the
	 * implicit ContainerActions constructor.
	 */
	public final class FolderShortcutActions extends ContainerActions implements NodeActions {

		@Override
		public final boolean supportsAction(BrowseNode node, int actionId) {
			boolean result = false;

			// Empty branches leave result false.
			if (actionId == R.id.lb_hide) {
				;
			} else if (actionId == R.id.lb_unhide) {
				;
			} else if (actionId == R.id.lb_delete) {
				result = true;
			} else if (actionId == R.id.lb_shortcut) {
				;
			} else {
				result = super.supportsAction(node, actionId);
			}

			return result;
		}
	}

	/**
	 * File shortcuts forward every action to the audio, video or picture handler matching the
	 * shortcut's media type. This class has no actionIds of its own.
	 */
	public final class ShortcutActions implements NodeActions {

		private NodeActionDispatcher outer = NodeActionDispatcher.this;

		@Override
		public final boolean supportsAction(BrowseNode node, int actionId) {
			boolean result;

			// Hide, unhide, shortcut and delete are decided here whatever the media type; only
			// other ids are passed to the media handler.
			if (actionId == R.id.lb_hide) {
				result = false;
			} else if (actionId == R.id.lb_unhide) {
				result = false;
			} else if (actionId == R.id.lb_delete) {
				result = true;
			} else if (actionId == R.id.lb_shortcut) {
				result = false;
			} else {
				result = actionFor(node).supportsAction(node, actionId);
			}

			return result;
		}

		private NodeActions actionFor(BrowseNode node) {
			NodeActions proxy = null;
			// Casts to MediaFileShortcut, the only node type delegateFor routes here.
			MediaType mediaType = ((MediaFileShortcut)node).getMediaType();
			switch (mediaType) {
			case AUDIO:
				proxy = outer.audioActions;
				break;
			case VIDEO:
				proxy = outer.videoActions;
				break;
			case PICTURE:
				proxy = outer.pictureActions;
				break;
			default:
				TypeChecks.throwUnexpectedValue("mediaType", mediaType);
			}

			return proxy;
		}

		@Override
		public final boolean play(BrowseNode node) {
			return actionFor(node).play(node);
		}

		@Override
		public final boolean enqueue(BrowseNode node) {
			return actionFor(node).enqueue(node);
		}

		@Override
		public final boolean enqueuePlay(BrowseNode node) {
			return actionFor(node).enqueuePlay(node);
		}

		@Override
		public final boolean playFromList(MediaFile node, List<? extends BrowseNode> siblings) {
			return actionFor(node).playFromList(node, siblings);
		}

		@Override
		public final boolean openInExternalPlayer(BrowseNode node) {
			return actionFor(node).openInExternalPlayer(node);
		}

		@Override
		public final boolean createShortcut(BrowseNode node) {
			return actionFor(node).createShortcut(node);
		}

		@Override
		public final boolean hideNode(BrowseNode node) {
			return actionFor(node).hideNode(node);
		}

		@Override
		public final boolean unhideNode(BrowseNode node) {
			return actionFor(node).unhideNode(node);
		}

		@Override
		public final boolean showProperties(BrowseNode node) {
			return actionFor(node).showProperties(node);
		}
	}

	/**
	 * Recent-history folders reuse the container play and enqueue logic, with their own menu that
	 * adds clear history and drops hide, unhide and shortcut.
	 */
	public final class RecentActions extends ContainerActions  implements NodeActions {

		public RecentActions() {
			this.actionIds = new int[] { R.id.lb_play, R.id.lb_enqueue, R.id.lb_enqueue_play,	R.id.lb_clear_history };
		}
	}
}
