/*
 * Renders browse nodes as list rows and keeps the rows in step with the backing list. The
 * constructor registers the adapter as the list's listener when the list is an ObservableList, so
 * changes to it reach onListChanged. That method posts notifyDataSetChanged to the UI thread, and
 * the list view then calls getView again for each visible row. Each row gets its text from the
 * shared text provider and its icon from the icon loader. The playback queue's current item
 * decides which row is highlighted. The two color fields are static, so every new adapter reloads
 * them from resources and all instances share the result.
 */
package com.pelrozo.dlna.ctrl.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.browser.impl.BrowseTextProvider;
import com.pelrozo.dlna.ctrl.serv.browser.impl.ObservableList;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue;
import com.pelrozo.ui.DecoratedImageView;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.Checks;
import unnamed.ListObserver;

/**
 * List adapter for rendering queue item in cds.
 * 
 */
public final class BrowseListAdapter<T extends BrowseNode> extends
        ArrayAdapter<T> implements ListObserver {
    /**
     * Color of currently playing MediaFile (as int).
     */
    private static int nowPlayingColor = 0x33B5E5;
    /**
     * Color of the normal text (as int).
     */
    private static int normalColor = 0xFFFFFF;

    /**
     * Java class name.
     */
    private String logName = getClass().getName();
    /**
     * Logging methods.
     */
    private Logger logger = Logger.getLogger(logName);

    /**
     * The list of T to be displayed by the list view.
     */
    private List<T> objects = null;
    /**
     * Layout resource used to inflate each row.
     */
    private int layoutResId;

    /**
     * A list adapter for cds.
     * 
     * @param context
     *            Application's context.
     * @param resource
     *            Resource to construct sequence list.
     * @param objs
     *            Objects to be put in a list.
     */
    private BrowseListAdapter(Context context, int resource,
            List<T> objs) {
        super(context, resource, objs);
        // A null list fails here, before any listener is registered or any color is loaded.
        Checks.checkNotNull("objects", objs);
        objects = objs;
        layoutResId = resource;
        // Other List types are still shown, but changes to them reach the view only through an
        // explicit refresh().
        if (objs instanceof ObservableList) {
            ObservableList oblist = (ObservableList) objs;
            oblist.setListener(this);
        }
        normalColor = context.getResources().getColor(R.color.q_normal);
        nowPlayingColor = context.getResources().getColor(R.color.q_now_playing);
        logger.logp(Level.FINE, logName, "(context, resource, textViewResourceId, objects)",
                "Object constructed.");
    }

    /**
     * Create an adapter; the given resource ids are ignored and the browse
     * list item layout is always used.
     */
    public static <T extends BrowseNode> BrowseListAdapter create(Context context, int resource,
            int textViewResourceId, List<T> objs) {
        return new BrowseListAdapter<T>(context, R.layout.browse_list_item, objs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        logger.entering(logName,
                "createViewFromResource(position, convertView, parent, resource)", position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps its old text, color and visibility, so every branch below has to
        // set each of them again.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
        }
        BrowseNode node = getItem(position);
        convertView.setTag(node);
        BrowseTextProvider p = DlnaServices.getInstance().getTextProvider();
        DecoratedImageView colorView = (DecoratedImageView) convertView
                .findViewById(R.id.li_color);
        // The id stays null when there is no playback service or nothing is playing, and then no
        // row is highlighted.
        String nowPlayingId = null;
        PlaybackQueue playbackService = DlnaServices.getInstance().getPlaybackService();
        if (playbackService != null) {
            if (playbackService.getCurrentItem() != null) {
                nowPlayingId = playbackService.getCurrentItem().getMediaFile()
                        .getId();
            }
        }
        String nodeId = node.getId();
        DlnaServices.getInstance().getIconLoader().loadIcon(node, colorView);
        TextView t1 = (TextView) convertView.findViewById(R.id.li_tv_text1);
        t1.setText(p.getTitle(node));
        // A row is highlighted only when its node id equals the id of the current item's media
        // file.
        if (nowPlayingId != null && nowPlayingId.equals(nodeId)) {
            t1.setTextColor(nowPlayingColor);
            t1.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            // This branch resets the color and typeface so a recycled row that was once
            // highlighted does not stay bold.
            t1.setTextColor(normalColor);
            t1.setTypeface(Typeface.DEFAULT);
        }
        TextView t0 = (TextView) convertView.findViewById(R.id.li_tv_index);
        // The index is one-based and padded to at least three digits: position 0 shows "001" and
        // position 1233 shows "1234".
        t0.setText(String.format("%03d", position + 1));
        TextView tdetail = (TextView) convertView.findViewById(R.id.li_tv_text21);
        String detail = p.getDetailText(node);
        // A null detail hides the view with GONE, so it takes no space and the row collapses. A
        // recycled row needs VISIBLE restored whenever text is present.
        if (detail == null) {
            tdetail.setVisibility(View.GONE);
        } else {
            tdetail.setVisibility(View.VISIBLE);
            tdetail.setText(detail);
        }
        TextView ttime = (TextView) convertView.findViewById(R.id.li_tv_playing);
        String time = p.getExtraText(node);
        if (time == null) {
            ttime.setVisibility(View.GONE);
        } else {
            ttime.setVisibility(View.VISIBLE);
            ttime.setText(time);
        }
        logger.exiting(logName, "createViewFromResource(position, convertView, parent, resource)");
        return convertView;
    }

	/**
	 * Get the list of objects backing up this adapter.
	 * 
	 * @return List of objects.
	 */
	public List<T> getObjects() {
        return objects;
    }

    /**
     * Refresh the adapter's content.
     */
    public void refresh() {
        // A manual refresh follows the same UI-thread path as a change notified by the list.
        onListChanged();
    }

    @Override
    public synchronized void onListChanged() {
        // The list may notify from any thread, but notifyDataSetChanged must run on the UI thread.
        // The context passed at construction must therefore be an Activity, or the cast below
        // throws.
        Runnable r = new NotifyDataSetChangedRunnable(this);
        ((Activity) getContext()).runOnUiThread(r);
    }
}
