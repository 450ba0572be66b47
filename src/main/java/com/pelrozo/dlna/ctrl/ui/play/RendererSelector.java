/*
 * Sets up the renderer choice in the now playing panel. initView attaches listener objects, each
 * given this selector, to the spinner, the mask view and the alias and info buttons. It then fills
 * the spinner from the application's renderer list and preselects the service's current renderer.
 * The lifecycle methods do nothing beyond logging in onStart.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.LifecycleListener;

/**
 * Controls the renderer selection of the play fragment.
 */
public final class RendererSelector implements LifecycleListener {

  public RendererSelector(PlayFragment owner) {
    this.owner = owner;
    logger.log(Level.FINE, "Object constructed : ", this);
  }

  @Override
  public void onCreate() {
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onResume() {
  }

  @Override
  public void onStart() {
    logger.entering(logTag, "onStart()");
    logger.exiting(logTag, "onStart()");
  }

  @Override
  public void onStop() {
  }

  /**
   * Wires the mask, spinner and button listeners and fills the spinner from the DlnaServices
   * renderer list.
   */
  public void initView(ViewGroup rootView) {
    logger.entering(logTag, "onCreateView(rootView, savedInstanceState)");
    rootView.findViewById(R.id.pnp_fl_render);
    maskView = rootView.findViewById(R.id.pnp_v_spinner_mask);
    maskView.setOnClickListener(new SpinnerMaskClickListener(this));
    rendererSpinner = (Spinner) rootView.findViewById(R.id.pnp_render);
    rendererSpinner.setOnItemSelectedListener(new RendererSelectedListener(this));
    aliasButton = (ImageButton) rootView.findViewById(R.id.pnp_ib_alias);
    aliasButton.setOnClickListener(new AliasClickListener(this));
    infoButton = (ImageButton) rootView.findViewById(R.id.pnp_ib_info);
    infoButton.setOnClickListener(new MediaPropertiesClickListener(this));
    DlnaServices.getInstance().getPreferences();
    // The spinner adapter wraps this same list, and renderers keeps a reference to it.
    List<Renderer> rendererList = DlnaServices.getInstance().getRenderers();
    renderers = rendererList;
    rendererAdapter = new RendererAdapter<Renderer>(owner.getActivity(), R.layout.play_renderer_spinner_item, R.id.prsi_tv_name, rendererList);
    rendererSpinner.setAdapter(rendererAdapter);
    // Preselection is skipped when the service is not yet connected. initView runs only from the
    // first PlayFragment.onCreateView.
    if (PlayFragment.playbackService != null) {
      Renderer current = PlayFragment.playbackService.getRenderer();
      // indexOf compares with equals and returns -1 when the current renderer is not in the list.
      int index = rendererList.indexOf(current);
      selecting = true;
      // Passing false sets the selection without animation.
      rendererSpinner.setSelection(index, false);
    }
    // selecting ends up true on both paths, whether or not a selection was made.
    selecting = true;
    logger.exiting(logTag, "onCreateView(rootView, savedInstanceState)");
  }

  private String logTag = this.getClass().getName();
  private Logger logger = Logger.getLogger(this.logTag);
  protected PlayFragment owner;
  protected String selectionKey = "play_currentRendererId";
  protected RendererAdapter<Renderer> rendererAdapter = null;
  protected List<Renderer> renderers;
  protected Spinner rendererSpinner;
  private View maskView;
  private ImageButton aliasButton;
  private ImageButton infoButton;
  boolean selecting = false;
}
