/*
 * Drives the now-playing panel: album art plus title, subtitle and secondary-line rows for the
 * current media file, an info overlay with the renderer row that a tap on the panel shows or
 * hides, and a padlock button that freezes that overlay. The two click listeners share the
 * infoVisible and locked flags with this class and call back into setInfoVisible and setLockIcon.
 * Calls must come in order: initViews binds the views, bindImageService supplies the art loader,
 * and only then may onMediaOpened or refreshCurrentMedia run. Of the track and queue callbacks,
 * only onMediaOpened does any work.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.br.IconSource;
import com.pelrozo.dlna.ctrl.serv.browser.impl.AlbumArtLoader;
import com.pelrozo.dlna.ctrl.serv.browser.impl.BrowseTextProvider;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.browser.impl.NodeBrowser;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;
import com.pelrozo.dlna.ctrl.serv.play.QueueListener;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;
import com.pelrozo.dlna.ctrl.serv.play.TrackListener;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.CheckpointTimer;
import unnamed.LifecycleHandler;

public final
class NowPlayingPanel implements
		QueueListener,
		TrackListener,
		LifecycleHandler {

	// Utility constants
	private String className = this.getClass().getName();
	private Logger logger = Logger.getLogger(className);
	
	// Object parents
	private PlayFragment host = null;
	/**
	 * Fetched once in the constructor and used to build the three text rows.
	 */
	private BrowseTextProvider textProvider;
	/**
	 * Stays null until bindImageService runs.
	 */
	private AlbumArtLoader imageLoader;
	
	// View structure
	private ViewGroup container = null;
	private ImageButton lockButton = null;
	private ImageView albumArt = null;
	private TextView albumValue = null;
	private LinearLayout infoOverlay = null;
	private LinearLayout rendererRow = null;
	private TextView titleValue = null;
	private TextView artistValue = null;
	private LinearLayout albumRow = null;
	private LinearLayout titleRow = null;
	private LinearLayout artistRow = null;
	/**
	 * Shared with InfoToggleClickListener; starts true so the overlay is shown on first layout.
	 */
	protected boolean infoVisible = true;
	/**
	 * Shared with both click listeners; while true, setInfoVisible leaves the overlay as it is.
	 */
	protected boolean locked = false;
	private View.OnClickListener infoClickListener = new InfoToggleClickListener(this);
	private View.OnClickListener lockClickListener = new LockToggleClickListener(this);

	public NowPlayingPanel(PlayFragment host) {
	  	this.host = host;
	  	// host.getActivity() must not return null here, or this call throws.
	  	this.host.getActivity().getApplication();
	  	
	  	this.textProvider = DlnaServices.getInstance().getTextProvider();

	  	logger.log(Level.FINE, "Object constructed : ",  this);
	}

	@Override
	public final void bindImageService() {
	  	// Must run before onMediaOpened, which loads album art through this loader.
	  	imageLoader = DlnaServices.getInstance().getLargeThumbCache();
	}
	
	// Initialise View structure and actions
	public final void initViews(ViewGroup container) {
		logger.entering(className, "onCreateView(inflater, container, savedInstanceState)");

		this.container = container;
        // A tap anywhere on the container toggles the info overlay through
        // InfoToggleClickListener.
        this.container.setOnClickListener(infoClickListener);
		this.lockButton = (ImageButton)this.container.findViewById(R.id.pnp_ib_lock);
		this.lockButton.setOnClickListener(lockClickListener);
	  	this.albumArt = (ImageView) this.container.findViewById(R.id.pnp_iv_album_art);
	  	this.container.findViewById(R.id.pmi_lv_info_mask);
	  	this.infoOverlay = (LinearLayout) this.container.findViewById(R.id.pmi_lv_info_translucent);
	  	this.rendererRow = (LinearLayout) this.container.findViewById(R.id.pnp_ll_renderer);
	  	this.albumValue = (TextView) this.container.findViewById(R.id.pmi_tv_album_value);
	  	this.titleValue = (TextView) this.container.findViewById(R.id.pmi_tv_title_value);
	  	this.artistValue = (TextView) this.container.findViewById(R.id.pmi_tv_artiste_value);

	  	this.titleRow = (LinearLayout) this.container.findViewById(R.id.pmi_ll_title);
	  	this.artistRow = (LinearLayout) this.container.findViewById(R.id.pmi_ll_artist);
	  	this.albumRow = (LinearLayout) this.container.findViewById(R.id.pmi_ll_album);
		host.getResources();

		// Applies the current flags to the views just found, so the overlay and padlock match the
		// state kept in this object.
		setInfoVisible(infoVisible);
		setLockIcon(locked);
		
		logger.exiting(className, "onCreateView(inflater, container, savedInstanceState)");
	}
	
    /**
     * Picks the closed or open padlock drawable and needs initViews to have bound lockButton
     * first.
     */
    protected final void setLockIcon(boolean locked) {
    	logger.entering(className, "toogleLock(locked)", Boolean.valueOf(locked));
		if (locked) {
			this.lockButton.setImageResource(R.drawable.pc_ic_padlock_locked);
		} else {
			this.lockButton.setImageResource(R.drawable.pc_ic_padlock_opened);
		}
		logger.exiting(className, "toogleLock(locked)");
	}

    /**
     * Shows or hides the overlay and the renderer row together; while locked it returns without
     * touching either, whatever showInfo is.
     */
    protected final void setInfoVisible(boolean showInfo) {
    	logger.entering(className, "toogleInfo(showInfo)", Boolean.valueOf(showInfo));
		if (!locked) {
			if (showInfo) {
				this.infoOverlay.setVisibility(View.VISIBLE);
				this.rendererRow.setVisibility(View.VISIBLE);
			} else {
				this.infoOverlay.setVisibility(View.GONE);
				this.rendererRow.setVisibility(View.GONE);
			}
		}
		logger.exiting(className, "toogleInfo(showInfo)");
	}
	
	
	
	//Fragment phase operations
    @Override
    public final void handleDestroy() {
		logger.log(Level.FINER, "onDestroy()");
	}
	  
    @Override
    public final void refreshCurrentMedia() {
    		// Reads the current item from the service held by DlnaServices; with no current item
    		// the panel keeps what it already shows.
    		QueueItem currentMedia = DlnaServices.getInstance().getPlaybackService().getCurrentItem();
    		if (currentMedia != null) {
    			onMediaOpened(currentMedia.getMediaFile());
    		}
    }
    
    @Override
    public final void handleStop() {
		logger.log(Level.FINER, "onStop()");
	}

	@Override
	public final void handlePause() {
		logger.log(Level.FINER, "onPause()");
	}

	@Override
	public final void handleResume() {
		logger.log(Level.FINER, "onResume()");
	}

	
	//Player phase operations
	@Override
	public final void onTrackOpened(Renderer renderer, String trackTitle) {
	}

	@Override
	public final void onTrackStarted(Renderer renderer) {
	}

	@Override
	public final void onTrackPaused(Renderer renderer) {
	}

	@Override
	public final void onTrackStopped(Renderer renderer) {
	}
	
	@Override
	public final void onTrackCompleted(Renderer renderer) {
	}

	
	@Override
	public final void onError(Renderer renderer, Object result) {
	}
	  
	@Override
	public final void onRenderChanged(Renderer renderer) {
	}
	
	@Override
	public final void onQueueEnded(){
	}

	/**
	 * Fills the art and text rows for mediaFile, which must not be null because getIconURI() is
	 * called on it at once.
	 */
	@Override
	public final void onMediaOpened(MediaFile mediaFile) {
		logger.entering(className, "onMediaOpened(mediaFile)", mediaFile);
	  	
	  	// The timer checkpoints bracket the update, and the report is logged through the notifier
	  	// at the end.
	  	CheckpointTimer timer = CheckpointTimer.NO_OP;
	  	timer.reset().start();
	  	timer.checkpoint("1 onMediaOpened()");

		// Dynamic attributes group 
		{  /***** Try set Album Art *****/
		  	logger.log(Level.FINER, "onTrackOpened: downloading icon", mediaFile.getIconURI());
		  	
	  		// The && short-circuit evaluates the IconSource cast only when an icon URI exists;
	  		// mediaFile must then implement IconSource, or the cast throws ClassCastException.
	  		if (mediaFile.getIconURI() != null 
	  			&& NodeBrowser.isReachable((IconSource) mediaFile)) {
		  		this.imageLoader.setAlbumArt(mediaFile.getServiceId(), mediaFile.getIconURI()
					.toString(), this.albumArt, null);
	  		} else {
				// With no usable icon the old art is cleared, so a previous track's image does not
				// stay on screen.
				this.albumArt.setImageDrawable(null);
				
				/*
				 * 	If some resource has no icon, make sure the details are expanded.
				 */   
				if (!locked) {
					this.infoVisible = true;
					setInfoVisible(infoVisible);
				}
	  		} 
	     	/***** Album Art *****/

			{ /***** Try set Resource Properties Data *****/

				{ // Resource Title
					// All three rows follow one rule: a non-null value is shown, null hides the
					// row, and an empty string still shows an empty row. For example, a title "A"
					// with a null subtitle leaves the title row visible and the artist row gone.
					String value = textProvider.getTitle(mediaFile);
					if (value != null) {
						this.titleValue.setText(value);
						this.titleRow.setVisibility(View.VISIBLE);
					} else {
						this.titleRow.setVisibility(View.GONE);
					}
				}
				
				{ // Resource SubTitle
					String value = textProvider.getSubtitle(mediaFile);
					if (value != null) {
						this.artistValue.setText(value);
						this.artistRow.setVisibility(View.VISIBLE);
					} else {
						this.artistRow.setVisibility(View.GONE);
					}
				}

				{ // Resource Secondary Line
					String value = textProvider.getSecondLine(mediaFile);
					if (value != null) {
						this.albumValue.setText(value);
						this.albumRow.setVisibility(View.VISIBLE);
					} else {
						this.albumRow.setVisibility(View.GONE);
					}
				}
				
			}
		}
		
		timer.checkpoint("9 onMediaOpened()");
		DlnaServices.getInstance().getNotifier().logDev(Level.INFO, timer.report());
		
		logger.exiting(className, "onMediaOpened(mediaFile)");
	}

	@Override
	public final void onQueueChanged(List<QueueItem> queue) {
	}
}
