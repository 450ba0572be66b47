/*
 * Manages the queue ListView. initView wires item clicks and the context menu. onStart builds a
 * fresh QueueAdapter over the service's items, restores the scroll position and subscribes the
 * adapter to queue events; onStop saves the position and unsubscribes. A tap plays audio, opens a
 * picture in the viewer, or hands any other media to the main activity. Only onStart, onStop,
 * onItemClick and initView do work; the other lifecycle methods are empty.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.br.MediaType;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;
import com.pelrozo.dlna.ctrl.serv.play.QueueListenerHandler;
import com.pelrozo.dlna.ctrl.ui.DlnaCtrlMain;
import com.pelrozo.dlna.ctrl.ui.UiColors;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.CheckpointTimer;
import unnamed.LifecycleListener;

/**
 * Controls the playback queue list of the play fragment.
 */
public final class QueueListController implements AdapterView.OnItemClickListener, LifecycleListener {

  public QueueListController(PlayFragment owner) {
    this.owner = owner;
    logger.log(Level.FINE, "Object constructed : ", this);
  }

  public void onCreate() {
  }

  public void onDestroy() {
  }

  public void onPause() {
  }

  public void onResume() {
  }

  /**
   * Requires PlayFragment.playbackService to be set. PlayFragment.registerListeners, which calls
   * this, is reached only once it is.
   */
  public void onStart() {
    logger.entering(logTag, "onStart()");
    int position = DlnaServices.getInstance().getPreferences().getInt(selectionKey);
    // A new adapter is built on each start, replacing the previous one. QueueAdapter ignores the
    // resource ids passed here.
    adapter = new QueueAdapter(owner.getActivity(), R.layout.queue_list_item, R.id.li_tv_text1, PlayFragment.playbackService.getItems());
    listView.setAdapter(adapter);
    // Restores the first visible row that onStop saved under selectionKey.
    listView.setSelection(position);
    // Points the single handler at the new adapter before subscribing it to the service.
    playbackListener.setListener(adapter);
    PlayFragment.playbackService.addListener(playbackListener);
    logger.exiting(logTag, "onStart()");
  }

  public void onStop() {
    logger.entering(logTag, "onStop()");
    // Saves the first visible row, not a selected one, so onStart scrolls back to where the list
    // was.
    DlnaServices.getInstance().getPreferences().putInt(selectionKey, listView.getFirstVisiblePosition());
    if (PlayFragment.playbackService != null) {
      PlayFragment.playbackService.removeListener(playbackListener);
    }
    logger.exiting(logTag, "onStop()");
  }

  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    logger.entering(logTag, "onItemClick(parent, view, position, id)", position);
    // The tag is the QueueItem set by QueueAdapter.getView, so the position argument is not
    // needed.
    QueueItem qItem = (QueueItem) view.getTag();
    DlnaServices app = DlnaServices.getInstance();
    CheckpointTimer.NO_OP.reset().start();
    CheckpointTimer.NO_OP.checkpoint("1 onItemClick()");
    MediaFile mediaFile = qItem.getMediaFile();
    // Branches on media type: audio goes to skipTo, pictures open the viewer over the whole
    // queue, anything else goes to playFile.
    if (MediaType.AUDIO.equals(mediaFile.getMediaType())) {
      PlayFragment.playbackService.skipTo(qItem);
    } else if (MediaType.PICTURE.equals(mediaFile.getMediaType())) {
      List<QueueItem> playlist = app.getPlaybackService().getItems();
      PlayFragment.openPictureViewer(qItem, playlist, owner.getActivity());
    } else {
      DlnaCtrlMain.instance.playFile(mediaFile);
    }
    CheckpointTimer.NO_OP.checkpoint("9 onItemClick()");
    app.getNotifier().log(Level.INFO, CheckpointTimer.NO_OP.report());
    logger.exiting(logTag, "onItemClick(parent, view, position, id)");
  }

  public void initView(ViewGroup rootView) {
    logger.entering(logTag, "onCreateView(rootView, savedInstanceState)");
    rootView.findViewById(R.id.pq_tv_queue);
    listView = (ListView) rootView.findViewById(R.id.pq_lv_queue);
    listView.setFastScrollEnabled(true);
    listView.setOnItemClickListener(this);
    listView.setDivider(new ColorDrawable(UiColors.colorMuted));
    listView.setDividerHeight(1);
    // The long-press menu on this list is built and handled by PlayFragment.onCreateContextMenu
    // and onContextItemSelected.
    owner.registerForContextMenu(listView);
    logger.exiting(logTag, "onCreateView(rootView, savedInstanceState)");
  }

  private String logTag = this.getClass().getName();
  private Logger logger = Logger.getLogger(this.logTag);
  private PlayFragment owner;
  private String selectionKey = "play_queueListPosition";
  protected ListView listView = null;
  /**
   * One handler lasts as long as the controller; onStart retargets it at each new adapter.
   */
  private QueueListenerHandler playbackListener = new QueueListenerHandler();
  private QueueAdapter adapter;
}
