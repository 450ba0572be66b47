/*
 * Hosts the playback screen. It binds to PlaybackService, stores the controller in a static field
 * shared with its helpers, and forwards its own lifecycle callbacks to three LifecycleListener
 * helpers (queue list, now playing panel, renderer selector) in that order. Views are built once
 * and reused each time the view is recreated. Service listeners and the helpers' onStart run
 * through registerListeners, which is reached from onStart when the service is already connected,
 * or from PlayFragmentConnection once it connects. The queue context menu is handled here and acts
 * on the shared playback controller.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.br.MediaType;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;
import com.pelrozo.dlna.ctrl.serv.play.QueueListener;
import com.pelrozo.dlna.ctrl.serv.play.QueueListenerHandler;
import com.pelrozo.dlna.ctrl.serv.play.TrackListener;
import com.pelrozo.dlna.ctrl.serv.play.TrackListenerHandler;
import com.pelrozo.dlna.ctrl.serv.play.impl.PlaybackService;
import com.pelrozo.dlna.ctrl.ui.DlnaCtrlMain;
import com.pelrozo.dlna.ctrl.ui.NodeActionDispatcher;
import com.pelrozo.dlna.ctrl.ui.ViewListPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.CheckpointTimer;
import unnamed.LifecycleListener;

public class PlayFragment extends Fragment {

  public PlayFragment() {
    super();
  }

  protected String logTag = getClass().getName();
  protected Logger logger = Logger.getLogger(logTag);
  private ViewGroup rootView = null;
  private ViewPager pager = null;
  private ViewGroup rendererView = null;
  private ViewGroup nowPlayingView = null;
  private ViewGroup queueView = null;
  private ViewListPagerAdapter pagerAdapter = null;
  // lifecycle components
  private QueueListController queueHandler = null;
  private NowPlayingPanel nowPlayingHandler = null;
  private RendererSelector rendererHandler = null;

  /**
   * Holds the three helpers in creation order, and every forwarded lifecycle call walks this list,
   * so the queue list controller always runs first.
   */
  private List<LifecycleListener> handlers = new ArrayList<LifecycleListener>();
  /**
   * This field is static, so every instance shares it. PlayFragmentConnection sets and clears it, and
   * it stays null until the service connects.
   */
  protected static PlaybackQueue playbackService;
  private DlnaServices app = null;
  /**
   * Cleared after the first onCreateView so the views are inflated only once per fragment
   * instance.
   */
  private boolean firstCreate = true;
  /**
   * The same connection object is passed to bindService in onCreate and to unbindService in
   * onDestroy.
   */
  private ServiceConnection serviceConnection = new PlayFragmentConnection(this);
  /**
   * True while rendererListener and queueListener are registered with the service; it keeps them
   * from being added twice when registerListeners runs from both onStart and the service
   * connection.
   */
  private boolean bound = false;
  private TrackListener rendererListener;
  private QueueListener queueListener;

  /**
   * Local binding for application service
   */
  public void onCreate(Bundle icicle) {
    logger.entering(logTag, "onCreate(icicle)");
    super.onCreate(icicle);
    app = DlnaServices.getInstance();
    Intent ls = new Intent(getActivity(), PlaybackService.class);
    // BIND_AUTO_CREATE starts the service if needed. The binding completes asynchronously, so
    // playbackService can still be null when onStart runs.
    getActivity().bindService(ls, serviceConnection, Context.BIND_AUTO_CREATE);
    queueHandler = new QueueListController(this);
    nowPlayingHandler = new NowPlayingPanel(this);
    rendererHandler = new RendererSelector(this);
    handlers.add(queueHandler);
    handlers.add(nowPlayingHandler);
    handlers.add(rendererHandler);
    for (LifecycleListener h : handlers) {
      h.onCreate();
    }
    // Both wrappers take the now playing panel; they are only registered with the service later,
    // in registerListeners.
    rendererListener = new TrackListenerHandler(nowPlayingHandler);
    queueListener = new QueueListenerHandler(nowPlayingHandler);
    logger.exiting(logTag, "onCreate(icicle)");
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    logger.entering(logTag, "onCreateView(inflater, container, savedInstanceState)");
    // On later calls the saved rootView is returned unchanged, so the orientation is checked only
    // on the first call.
    if (firstCreate) {
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        rootView = (ViewGroup) inflater.inflate(R.layout.play, container, false);
        nowPlayingView = (ViewGroup) inflater.inflate(R.layout.play_now_playing, container, false);
        // In portrait the queue is a separate layout and becomes the pager's second page.
        queueView = (LinearLayout) inflater.inflate(R.layout.play_queue, container, false);
        rendererView = (ViewGroup) nowPlayingView.findViewById(R.id.pnp_ll_renderer);
        nowPlayingHandler.initViews(nowPlayingView);
        rendererHandler.initView(rendererView);
        queueHandler.initView(queueView);
        pager = (ViewPager) rootView.findViewById(R.id.pl_pager);
        pager = (ViewPager) rootView.findViewById(R.id.pl_pager);
        this.pagerAdapter = new ViewListPagerAdapter(pager);
        pagerAdapter.addView(nowPlayingView);
        pagerAdapter.addView(queueView);
        pager.setAdapter(pagerAdapter);
      } else {
        rootView = (ViewGroup) inflater.inflate(R.layout.play, container, false);
        nowPlayingView = (ViewGroup) inflater.inflate(R.layout.play_now_playing, container, false);
        // In landscape the queue list is part of the now playing layout, so the pager gets a
        // single page.
        queueView = (LinearLayout) nowPlayingView.findViewById(R.id.pq_ll_root);
        rendererView = (ViewGroup) nowPlayingView.findViewById(R.id.pnp_ll_renderer);
        nowPlayingHandler.initViews(nowPlayingView);
        rendererHandler.initView(rendererView);
        queueHandler.initView(queueView);
        pager = (ViewPager) rootView.findViewById(R.id.pl_pager);
        pager = (ViewPager) rootView.findViewById(R.id.pl_pager);
        this.pagerAdapter = new ViewListPagerAdapter(pager);
        pagerAdapter.addView(nowPlayingView);
        pager.setAdapter(pagerAdapter);
      }
      firstCreate = false;
    }
    logger.exiting(logTag, "onCreateView(inflater, container, savedInstanceState)");
    return rootView;
  }

  public void onStart() {
    logger.entering(logTag, "onStart()");
    // When the service is not yet connected, registration waits for
    // PlayFragmentConnection.onServiceConnected.
    if (playbackService == null) {
      super.onStart();
    } else {
      super.onStart();
      registerListeners();
    }
    logger.exiting(logTag, "onStart()");
  }

  /**
   * Callers reach this only with playbackService set: onStart checks it, and the connection sets
   * it before calling. The helpers' onStart relies on this.
   */
  protected final void registerListeners() {
    if (!bound && playbackService != null) {
      playbackService.addTrackListener(rendererListener);
      playbackService.addListener(queueListener);
      bound = true;
    }
    if (bound) {
    }
    // Runs on every call, even when the listeners were already registered, so each call restarts
    // the helpers.
    for (LifecycleListener h : handlers) {
      h.onStart();
    }
  }

  public void onSaveInstanceState(Bundle outState) {
    logger.entering(logTag, "onSaveInstanceState(outState)", outState);
    logger.exiting(logTag, "onSaveInstanceState(outState)");
  }

  public void onDestroyView() {
    logger.entering(logTag, "onDestroyView()");
    for (LifecycleListener h : handlers) {
    }
    ((ViewGroup) rootView.getParent()).removeView(rootView);
    super.onDestroyView();
    logger.exiting(logTag, "onDestroyView()");
  }

  public void onDestroy() {
    logger.entering(logTag, "onDestroy()");
    for (LifecycleListener h : handlers) {
      h.onDestroy();
    }
    getActivity().unbindService(serviceConnection);
    super.onDestroy();
    logger.exiting(logTag, "onDestroy()");
  }

  public void onPause() {
    logger.entering(logTag, "onPause()");
    super.onPause();
    for (LifecycleListener h : handlers) {
      h.onPause();
    }
    logger.exiting(logTag, "onPause()");
  }

  public void onResume() {
    logger.entering(logTag, "onResume()");
    super.onResume();
    for (LifecycleListener h : handlers) {
      h.onResume();
    }
    logger.exiting(logTag, "onResume()");
  }

  @Override
  public void onStop() {
    logger.entering(logTag, "onStop()");
    // Removal needs both the flag and a live service. Resetting bound lets the next
    // registerListeners add the listeners again.
    if (bound && playbackService != null) {
      playbackService.removeTrackListener(rendererListener);
      playbackService.removeListener(queueListener);
      bound = false;
    }
    if (bound) {
    }
    for (LifecycleListener h : handlers) {
      h.onStop();
    }
    super.onStop();
    logger.exiting(logTag, "onStop()");
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    logger.entering(logTag, "onCreateContextMenu(menu, v, menuInfo)");
    super.onCreateContextMenu(menu, v, menuInfo);
    MenuInflater inflater = getActivity().getMenuInflater();
    inflater.inflate(R.menu.queue_context_menu, menu);
    logger.exiting(logTag, "onCreateContextMenu(menu, v, menuInfo)");
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    logger.entering(logTag, "onContextItemSelected(item)", item);
    // The menu is registered on the queue ListView in QueueListController.initView, so menuInfo
    // carries the position of the long-pressed row.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    final QueueAdapter adapter = (QueueAdapter) queueHandler.listView.getAdapter();
    List<QueueItem> queue = adapter.getQueue();
    // The position indexes the adapter's list, which is the list returned by
    // playbackService.getItems() when the queue controller last started.
    QueueItem qItem = queue.get(info.position);
    boolean handled = false;
    CheckpointTimer.NO_OP.reset().start();
    CheckpointTimer.NO_OP.checkpoint("1 onContextItemSelected()");
    switch (item.getItemId()) {
      case R.id.qcm_play:
        // A picture opens the image viewer over the whole queue instead of going to the renderer;
        // any other media skips playback to the chosen item.
        if (MediaType.PICTURE.equals(qItem.getMediaFile().getMediaType())) {
          List<QueueItem> playlist = playbackService.getItems();
          openPictureViewer(qItem, playlist, getActivity());
        } else {
          playbackService.skipTo(qItem);
        }
        handled = true;
        break;
      case R.id.qcm_dequeue:
        playbackService.dequeue(qItem);
        handled = true;
        break;
      case R.id.qcm_clear_queue:
        playbackService.clearQueue();
        handled = true;
        break;
      case R.id.qcm_shortcut:
        app.getScBrowseService().addShortcut(qItem.getMediaFile());
        handled = true;
        break;
      case R.id.qcm_play_app: {
        MediaFile mf = qItem.getMediaFile();
        DlnaCtrlMain.instance.playFile(mf);
      }
      break;
      default:
        handled = super.onContextItemSelected(item);
    }
    CheckpointTimer.NO_OP.checkpoint("9 onContextItemSelected()");
    // The checkpoints taken around the switch are reported at INFO level through the application
    // notifier.
    DlnaServices.getInstance().getNotifier().log(Level.INFO, CheckpointTimer.NO_OP.report());
    logger.exiting(logTag, "onContextItemSelected(item)");
    return handled;
  }

  /**
   * Converts the queue to its media files in queue order and opens the viewer on the selected
   * file, passing the full list alongside it.
   */
  public static void openPictureViewer(final QueueItem qItem, List<QueueItem> playlist, Context context) {
    MediaFile mf = qItem.getMediaFile();
    List<MediaFile> mfList = new ArrayList<MediaFile>();
    for (QueueItem i : playlist) {
      mfList.add(i.getMediaFile());
    }
    NodeActionDispatcher.openImageViewer(mf, mfList, context);
  }
}
