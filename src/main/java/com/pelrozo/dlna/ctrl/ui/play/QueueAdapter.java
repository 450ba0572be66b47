/*
 * Renders each queue entry as a list row with an icon, a title colored by playback state, and up
 * to two optional text lines supplied by the application's BrowseTextProvider. As a QueueListener
 * it redraws all rows when media opens or the queue changes, rereading the list it was given at
 * construction. Each row is tagged with its QueueItem so click handling can recover the item.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.browser.impl.BrowseTextProvider;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;
import com.pelrozo.dlna.ctrl.serv.play.QueueListener;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;
import com.pelrozo.ui.DecoratedImageView;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Custom adapter for queue list with text color to indicate playback state
 */
public final class QueueAdapter extends ArrayAdapter<QueueItem> implements QueueListener {
  private String logTag = getClass().getName();
  private Logger logger = Logger.getLogger(this.logTag);

  /**
   * The resource and textViewResourceId arguments are not used; the row layout is fixed to
   * queue_list_item. The four colors are static, so each construction overwrites them for every
   * instance with values from the context's resources.
   */
  protected QueueAdapter(Context context, int resource, int textViewResourceId, List<QueueItem> objects) {
    super(context, R.layout.queue_list_item, objects);
    queue = objects;
    layoutId = R.layout.queue_list_item;
    QueueAdapter.nowPlayingColor = context.getResources().getColor(R.color.q_now_playing);
    QueueAdapter.playedColor = context.getResources().getColor(R.color.q_played);
    QueueAdapter.failedColor = context.getResources().getColor(R.color.q_failed);
    QueueAdapter.normalColor = context.getResources().getColor(R.color.q_normal);
    logger.logp(Level.FINE, this.logTag, "(context, resource, textViewResourceId, objects)", "Object constructed.");
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    logger.entering(logTag, "createViewFromResource(position, convertView, parent, resource)", position);
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Recycled rows are reused as they are. Every field below is set again, so nothing carries
    // over from the row's previous item.
    if (convertView == null) {
      convertView = inflater.inflate(layoutId, parent, false);
    }
    QueueItem qItem = queue.get(position);
    MediaFile mf = qItem.getMediaFile();
    DlnaServices app = DlnaServices.getInstance();
    BrowseTextProvider textProvider = app.getTextProvider();
    // QueueListController.onItemClick reads this tag back to find the clicked item.
    convertView.setTag(qItem);
    String nowPlaying = null;
    DecoratedImageView colorView = (DecoratedImageView) convertView.findViewById(R.id.li_color);
    DlnaServices.getInstance().getIconLoader().loadIcon(mf, colorView);
    // The current item comes from the application-wide service reference, not
    // PlayFragment.playbackService. When it is null, no row is marked as playing.
    PlaybackQueue rc = app.getPlaybackService();
    if (rc != null && rc.getCurrentItem() != null) {
      nowPlaying = rc.getCurrentItem().getMediaFile().getId();
    }
    TextView titleView = (TextView) convertView.findViewById(R.id.li_tv_text1);
    final String id = mf.getId();
    titleView.setText(textProvider.getTitle(mf));
    // Priority is now playing, then failed, then played, then normal, and only the now playing row
    // is bold. Matching is by media file id, so if the same file is queued twice, both rows show
    // as playing.
    if (nowPlaying != null && nowPlaying.equals(id)) {
      titleView.setTextColor(QueueAdapter.nowPlayingColor);
      titleView.setTypeface(Typeface.DEFAULT_BOLD);
    } else {
      if (qItem.isFailed()) {
        titleView.setTextColor(QueueAdapter.failedColor);
        titleView.setTypeface(Typeface.DEFAULT);
      } else if (qItem.isPlayed()) {
        titleView.setTextColor(QueueAdapter.playedColor);
        titleView.setTypeface(Typeface.DEFAULT);
      } else {
        titleView.setTextColor(QueueAdapter.normalColor);
        titleView.setTypeface(Typeface.DEFAULT);
      }
    }
    final TextView detailLineView = (TextView) convertView.findViewById(R.id.li_tv_text21);
    final String detailLine = textProvider.getDetailText(mf);
    // A null text hides the line with GONE so it takes no space. A non-null text, even an empty
    // one, shows it.
    if (detailLine == null) {
      detailLineView.setVisibility(View.GONE);
    } else {
      detailLineView.setVisibility(View.VISIBLE);
      detailLineView.setText(detailLine);
    }
    final TextView audioLineView = (TextView) convertView.findViewById(R.id.li_tv_text22);
    final String audioLine = textProvider.getExtraText(mf);
    if (audioLine == null) {
      audioLineView.setVisibility(View.GONE);
    } else {
      audioLineView.setVisibility(View.VISIBLE);
      audioLineView.setText(audioLine);
    }
    logger.exiting(logTag, "createViewFromResource(position, convertView, parent, resource)");
    return convertView;
  }

  @Override
  public void onMediaOpened(MediaFile mediaItem) {
    notifyDataSetChanged();
  }

  @Override
  public void onQueueChanged(List<QueueItem> queue) {
    logger.entering(logTag, "onQueueChanged(queue)");
    notifyDataSetChanged();
    logger.info("Queue changed.");
    logger.exiting(logTag, "onQueueChanged(queue)");
  }

  @Override
  public void onQueueEnded() {
    // ignore
  }

  @Override
  public void onRenderChanged(Renderer oldRenderer) {
    // ignore
  }

  /**
   * @return the queue
   */
  public final List<QueueItem> getQueue() {
    return queue;
  }

  /**
   * The same list object that was passed to the constructor and to the ArrayAdapter superclass.
   */
  private List<QueueItem> queue;
  private int layoutId;
  /**
   * These initial values are replaced from color resources in the constructor.
   */
  private static int nowPlayingColor = 0x0033B5E5;
  private static int playedColor = 0x0073E6B6;
  private static int failedColor = 0x00B06669;
  private static int normalColor = 0x00FFFFFF;
}
