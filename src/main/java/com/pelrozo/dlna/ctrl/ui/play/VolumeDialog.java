/*
 * Shows a volume slider for one renderer, reading its maximum and current volume when the dialog
 * is created. It sends new volumes as the user drags the bar or presses the hardware volume keys,
 * each press stepping by one sixteenth of the maximum, rounded and clamped. A DismissTimer thread
 * started in onCreate closes the dialog once dismissDelay milliseconds pass with no interaction.
 * lastInteraction is the shared clock, written on the UI thread and read by the timer.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackException;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;

import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.MessageBoard;

public final class VolumeDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

	// Static constants
	protected static long dismissDelay = 3000;

	// Logger
	private String className = this.getClass().getName();
	protected Logger logger = Logger.getLogger(className);

	// Object parents and settings
	private Renderer renderer = null;
	/**
	 * Set from getMaxVolume() in onCreate and also used as the bar's maximum, so bar positions map
	 * one to one to volume values.
	 */
	private int maxVolume;
	
	// Dialog layout components
	private ImageView speakerIcon = null;
	private SeekBar volumeBar = null;
	private TextView errorText = null;
	
	// Secondary threads
	protected volatile long lastInteraction = 0L;
	private DismissTimer dismissTimer = null;
	
	public VolumeDialog(Context context) {
		super(context);

		logger.log(Level.FINE, "Object constructed : ",  this);
		
	}
	
	/**
	 * setRenderer must be called before the dialog is first shown, since the renderer is read
	 * here.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		logger.entering(className, "onCreate(savedInstanceState)", savedInstanceState);

		super.onCreate(savedInstanceState);

        setContentView(R.layout.play_volume);
        
    	speakerIcon = (ImageView)findViewById(R.id.pv_ib_speaker);
    	volumeBar = (SeekBar)findViewById(R.id.pv_sb_volume);
    	errorText = (TextView)findViewById(R.id.pv_tv_error);
    	
    	setTitle(renderer.getName());
        setCancelable(true);

    	// Initialise view
    	try {
			// The bar range is the value of getMaxVolume(), and its position is the value of
			// getVolume(). If either call fails, the controls are replaced by the error text.
			maxVolume = renderer.getMaxVolume();
			volumeBar.setMax(maxVolume);
			volumeBar.setProgress(renderer.getVolume());
		} catch (PlaybackException e) {
	    	// Initialisation failed
			speakerIcon.setVisibility(View.GONE);
			volumeBar.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
			errorText.setText(e.getMessage());
		}
    	
    	// The listener is attached after the initial setProgress, so building the view sends no
    	// volume.
    	volumeBar.setOnSeekBarChangeListener(this);
    	    		
    	// The idle window starts at creation, so an untouched dialog closes after about
    	// dismissDelay.
    	lastInteraction = System.currentTimeMillis();
    	dismissTimer = new DismissTimer();
    	dismissTimer.start();
    	
    	logger.exiting(className, "onCreate(savedInstanceState)");
    }
    
    
    /**
     * @param renderer the renderer to set
     */
    public final void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    
	/**
	 * Increase volume
	 */
	private int volumeUp() {
		logger.entering(className, "volumeUp()");
		
		int result;
		try {
			// Adds one sixteenth of the maximum and caps the result at maxVolume. With a maximum
			// of 100, a volume of 95 gives 101.25, capped to 100, and 50 gives 56.25, rounded to
			// 56. Returns the new volume, or -1 when a renderer call fails.
			float volume = this.renderer.getVolume()
					+ (float) maxVolume 
					/ 16;
			
			result = volume > maxVolume 
					?  maxVolume
					: Math.round(volume);
			
			renderer.setVolume(result);
			volumeBar.setProgress(result);
			
        } catch (PlaybackException e) {
        	result = -1;
        	
        	MessageBoard.getInstance().log(Level.WARNING, e.getMessage());
        }
		
		logger.exiting(className, "volumeUp()", Integer.valueOf(result));
		return result;
	}

	
	/**
	 * Decrease volume
	 */
	private int volumeDown() {		
		logger.entering(className, "volumeDown()");

		int result;
		
		try {
			// Mirror of volumeUp with a floor of zero. With a maximum of 100, a volume of 3 gives
			// -3.25, clamped to 0, and 40 gives 33.75, rounded to 34.
			float volume = renderer.getVolume()
					- (float) maxVolume
					/ 16;
			
			result = volume < 0F
					? 0
					: Math.round(volume);
			
        	renderer.setVolume(result);
        	volumeBar.setProgress(result);
        	
		} catch (PlaybackException e) {
			result = -1;
			
			MessageBoard.getInstance().log(Level.WARNING, e.getMessage());
		}
				
    	logger.exiting(className, "volumeDown()", Integer.valueOf(result));
		return result;
	}
    
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
    	// Only key-down events of the two volume keys are handled here and reported as consumed;
    	// key-ups and all other keys go to the default dispatch. Holding a key sends repeated
    	// key-downs, each one a further step.
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
	    	switch (event.getKeyCode()) {
		        case KeyEvent.KEYCODE_VOLUME_UP:
		        	volumeUp();
		        	// The idle clock is reset even when the step failed and returned -1.
		        	lastInteraction = System.currentTimeMillis();
		        	result = true;
		        	break;
		        case KeyEvent.KEYCODE_VOLUME_DOWN:
		        	volumeDown();
		        	lastInteraction = System.currentTimeMillis();
		        	result = true;
		        	break;
		        default:
		        	result = super.dispatchKeyEvent(event);
	        }
    	} else {
        	result = super.dispatchKeyEvent(event);
    	}
    	
        return result;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	logger.entering(className, "onProgressChanged(seekBar, progress, fromUser)", Integer.valueOf(progress));
    	
    	// Only drags by the user send a volume. The setProgress calls in volumeUp and volumeDown
    	// are not sent a second time.
    	if (fromUser) {
		    // Scales progress by maxVolume over the bar's maximum; since the bar's maximum is
		    // maxVolume, a drag to 40 on a bar of 100 sends 40.
		    float volume = maxVolume 
		    		* ((float) progress / (float) seekBar.getMax()); 
		
		    try {
				renderer.setVolume(Math.round(volume));
			} catch (PlaybackException e) {
				MessageBoard.getInstance().log(Level.WARNING, e.getMessage());
			}
			
			lastInteraction = System.currentTimeMillis();
    	}
    	logger.exiting(className, "onProgressChanged(seekBar, progress, fromUser)");
    }
	
    @Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Nothing
	}

	
    @Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Nothing
	}

	
	/**
	 * Thread dismissing the volume dialog after a period of inactivity defined in VolumeDialog.dismissDelay
	 */
	public final 
	class DismissTimer extends Thread {
		private VolumeDialog dialog;
		
		/**
		 * Binds to the enclosing dialog, whose lastInteraction it polls.
		 */
		public DismissTimer() {
			super();
			dialog = VolumeDialog.this;
		}
		
		@Override
		public final void run() {
			// Polls every 200 ms and ends once more than dismissDelay has passed since
			// lastInteraction. A key press 2000 ms after opening pushes dismissal to about 5000 ms
			// after opening.
			while (System.currentTimeMillis() - dialog.lastInteraction <= dismissDelay) {
				try {
					// Exceptions from sleep, interrupts included, are ignored, so the thread keeps
					// polling until the idle time runs out.
					sleep(200);
				} catch (Exception e) {
					// 	Do nothing with this exception
				}
			}
			
			dialog.dismiss();

			dialog.logger.log(Level.FINE, "Dialog dismissed");
		}
	}
}
