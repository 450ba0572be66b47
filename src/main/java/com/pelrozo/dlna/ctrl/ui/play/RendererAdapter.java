/*
 * Fills the renderer spinner. Each row shows an icon, loaded through the application icon loader
 * when the item is an IconSource and a fixed phone drawable otherwise, plus the renderer's alias,
 * falling back to its name. Each row is tagged with its renderer.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.br.IconSource;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.FilterableArrayAdapter;

/**
 * Custom adapter for the renderer spinner with per-item icons
 */
public final class RendererAdapter<T> extends FilterableArrayAdapter<T> {
  private String logTag = getClass().getName();
  private Logger logger = Logger.getLogger(this.logTag);

  /**
   * The resource and textViewResourceId arguments are not used; the spinner item layout and name
   * view ids are fixed.
   */
  public RendererAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
    super(context, R.layout.play_renderer_spinner_item, R.id.prsi_tv_name, objects);
    logger.log(Level.FINE, "Object constructed : ", this);
  }

  @Override
  protected final View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
    logger.entering(logTag, "createViewFromResource(position, convertView, parent, resource)", position);
    View view;
    if (convertView == null) {
      view = this.inflater.inflate(resource, parent, false);
    } else {
      view = convertView;
    }
    ImageView im = (ImageView) view.findViewById(R.id.prsi_im_icon);
    T nodeObj = this.items.get(position);
    // Every item is cast to Renderer whatever T is, so the list must hold renderers.
    Renderer node = (Renderer) nodeObj;
    if (nodeObj instanceof IconSource) {
      IconSource ic = (IconSource) nodeObj;
      DlnaServices.getInstance().getIconLoader().loadIcon(ic, im);
    } else {
      im.setImageResource(R.drawable.ic_dv_phone);
    }
    TextView tv = (TextView) view.findViewById(this.textViewId);
    // An alias, when set, is shown in place of the device name.
    if (node.getAlias() != null) {
      tv.setText(node.getAlias());
    } else {
      tv.setText(node.getName());
    }
    view.setTag(node);
    logger.exiting(logTag, "createViewFromResource(position, convertView, parent, resource)");
    return view;
  }
  
}
