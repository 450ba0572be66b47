/*
 * Drives the playback screen's buttons, time labels and seek bar. bindViews binds PlaybackService
 * and wires the views; when PlaybackConnection delivers the PlaybackQueue into player,
 * registerListeners and syncWithPlayer draw the current state. Clicks call player commands and
 * redraw the affected button, while track callbacks from the player redraw the controls and
 * duration. The inner ProgressTracker shows elapsed time on a 0..1000 seek scale. Its
 * refreshProgress re-posts itself through UpdateHandler's REFRESH message while playing, until a
 * pause, stop, completion or onStop removes that message.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.br.MediaType;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackException;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue.RepeatMode;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue.ShuffleMode;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;
import com.pelrozo.dlna.ctrl.serv.play.QueueListener;
import com.pelrozo.dlna.ctrl.serv.play.QueueListenerHandler;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;
import com.pelrozo.dlna.ctrl.serv.play.TrackListener;
import com.pelrozo.dlna.ctrl.serv.play.TrackListenerHandler;
import com.pelrozo.dlna.ctrl.serv.play.impl.PlaybackService;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.CheckpointTimer;
import unnamed.InternalException;
import unnamed.ControllerLifecycle;

public final class PlaybackController implements View.OnClickListener, 
        QueueListener, TrackListener, ControllerLifecycle
        {

    /**
     * The tag is the runtime class name, and PlaybackConnection and ProgressTracker log through
     * this same logger and tag.
     */
    protected String logTag = this.getClass().getName();
    protected Logger logger = Logger.getLogger(logTag);
    private Activity activity = null;

    protected SeekBar seekBar = null;
    /**
     * Created with the controller so it already exists when bindViews attaches it as the seek bar
     * listener.
     */
    protected ProgressTracker progressTracker = new ProgressTracker();

    protected TextView currentTimeText;

    private ImageButton prevButton;
    private ImageButton nextButton;

    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageButton repeatButton;
    private ImageButton shuffleButton;
    private TextView durationText;

    /**
     * Null until PlaybackConnection connects and again after a disconnect; onClick, onStart,
     * registerListeners, updateProgress and onDestroy check it for null.
     */
    protected PlaybackQueue player;
    /**
     * These handler wrappers are what the player receives, and the same instances are passed to
     * the remove calls in onDestroy.
     */
    private TrackListener trackListener;
    private QueueListener queueListener;
    /**
     * One instance serves both bindService and unbindService, which Android matches by identity.
     */
    private ServiceConnection serviceConnection = new PlaybackConnection(this);
    /**
     * The no-argument Handler constructor takes the constructing thread's looper, so REFRESH
     * messages run refreshProgress on that thread.
     */
    private Handler handler = new UpdateHandler(this);
    /**
     * Keeps the listeners from being added twice and lets onDestroy remove them only if they were
     * added.
     */
    private boolean listenersRegistered = false;
    
    private ViewGroup seekBarLayout;
    private ViewGroup actionsLayout;


    /**
     * Only builds objects; no view or service is touched until bindViews.
     */
    public PlaybackController(Activity activity) {
        super();

        this.activity = activity;
        trackListener = new TrackListenerHandler(this);
        queueListener = new QueueListenerHandler(this);
        logger.log(Level.FINE, "Object constructed : ",  this);
    }
        

    /**
     * Must run before anything that touches a view, since the view fields stay null until here.
     * The binding callback arrives asynchronously after this method, so syncWithPlayer finds the
     * views already set.
     */
    public final void bindViews(ViewGroup v) {
        logger.entering(logTag, "onCreateView(rootView, savedInstanceState)");

        Intent intent = new Intent(activity, PlaybackService.class);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        seekBarLayout = (ViewGroup) v.findViewById(R.id.pl_ll_play_seekbar);
        currentTimeText = (TextView) v.findViewById(R.id.pc_tv_currenttime);
        currentTimeText.setFocusable(false);
        durationText = (TextView) v.findViewById(R.id.pc_tv_duration);
        seekBar = (SeekBar) v.findViewById(R.id.pc_sb_seek);
        
        actionsLayout = (ViewGroup) v.findViewById(R.id.pl_ll_play_actions);
        prevButton = (ImageButton) v.findViewById(R.id.pc_ib_prev);
        prevButton.setOnClickListener(this);
        
        pauseButton = (ImageButton) v.findViewById(R.id.pc_ib_pause);
        pauseButton.requestFocus();
        pauseButton.setOnClickListener(this);
        
        stopButton = (ImageButton) v.findViewById(R.id.pc_ib_stop);
        stopButton.setOnClickListener(this);
        
        nextButton = (ImageButton) v.findViewById(R.id.pc_ib_next);
        nextButton.setOnClickListener(this);
        
        shuffleButton = (ImageButton) v.findViewById(R.id.pc_ib_shuffle);
        shuffleButton.setOnClickListener(this);
        
        repeatButton = (ImageButton) v.findViewById(R.id.pc_ib_repeat);
        repeatButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(progressTracker);
        // Progress is in thousandths of the duration; updateProgress and onProgressChanged both
        // use this 1000 scale.
        seekBar.setMax(1000);
        
        logger.exiting(logTag, "onCreateView(rootView, savedInstanceState)");
    }

    @Override
    public final void onStart() {
        logger.entering(logTag, "onStart()");
        
        // Before the connection exists there is nothing to sync, and PlaybackConnection does the
        // first sync itself.
        if(player != null) {
            syncWithPlayer();
        }

        logger.exiting(logTag, "onStart()");
    }
    

    @Override
    public final void onClick(final View v) {
        // There is nothing to control until the service connects.
        if (player == null) {
            return;
        }
        logger.entering(logTag, "onClick(v)");
        // Starts a fresh checkpoint sequence whose report is sent to the notifier at INFO level
        // after the action.
        CheckpointTimer.NO_OP.reset().start();
        CheckpointTimer.NO_OP.checkpoint("1 onClick(Button)");

        switch (v.getId()) {
        case R.id.pc_ib_prev:
            player.previous();
            break;
        case R.id.pc_ib_pause:
            // One button toggles: if playing it pauses, otherwise it plays. A failure is logged as
            // a warning and the image is still redrawn from player.isPlaying().
            try {
                if(player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
            } catch(Exception e) {
                DlnaServices.getInstance().getNotifier().log(Level.WARNING, e.getMessage());
            }

            updatePauseButtonImage();
            break;
        case R.id.pc_ib_stop:
            player.stop();
            updatePauseButtonImage();
            break;
        case R.id.pc_ib_next:
            player.next();
            break;
        case R.id.pc_ib_repeat:
            // Repeat cycles between two modes only. These branches return early, so each logs the
            // timer report and the exit itself instead of reaching the common tail.
            RepeatMode repeatMode = player.getRepeatMode();
            switch(repeatMode) {
            case REPEAT_NONE:
                player.setRepeatMode(RepeatMode.REPEAT_ALL);
                updateRepeatButton();
                CheckpointTimer.NO_OP.checkpoint("9 onClick(Button)");
                DlnaServices.getInstance().getNotifier().log(Level.INFO, CheckpointTimer.NO_OP.report());
                logger.exiting(logTag, "onClick(v)");
                return;
            case REPEAT_ALL:
                player.setRepeatMode(RepeatMode.REPEAT_NONE);
                updateRepeatButton();
                CheckpointTimer.NO_OP.checkpoint("9 onClick(Button)");
                DlnaServices.getInstance().getNotifier().log(Level.INFO, CheckpointTimer.NO_OP.report());
                logger.exiting(logTag, "onClick(v)");
                return;
            default:
                // Any other repeat mode is raised as an internal error rather than ignored.
                throw new InternalException(repeatMode.toString());
            }
        case R.id.pc_ib_shuffle:
            // Shuffle toggles between on and off and then falls through to the common report at
            // the end.
            ShuffleMode shuffleMode = player.getShuffleMode();
            switch(shuffleMode) {
            case SHUFFLE_OFF:
                player.setShuffleMode(ShuffleMode.SHUFFLE_ON);
                updateShuffleButton();
                break;
            case SHUFFLE_ON:
                player.setShuffleMode(ShuffleMode.SHUFFLE_OFF);
                updateShuffleButton();
                break;
            default:
                throw new InternalException(shuffleMode.toString());
            }
            updateShuffleButton();
            break;
        }
        CheckpointTimer.NO_OP.checkpoint("9 onClick(Button)");
        DlnaServices.getInstance().getNotifier().log(Level.INFO, CheckpointTimer.NO_OP.report());
        logger.exiting(logTag, "onClick(v)");
    }

    @Override
    public final void onStop() {
        logger.entering(logTag, "onStop()");
        // Cancels the pending refresh and so stops the progress loop. It restarts only through
        // refreshProgress, via onStart or a track start.
        handler.removeMessages(UpdateHandler.REFRESH);

        logger.exiting(logTag, "onStop()");
    }

    @Override
    public final void onPause() {
    }
    

    @Override
    public final void onResume() {
        logger.entering(logTag, "onResume()");

        logger.exiting(logTag, "onResume()");
    }
    

    @Override
    public final void onDestroy() {
        // Unbinding does not trigger onServiceDisconnected, so player keeps its value and the
        // listeners can still be removed from it here.
        activity.unbindService(serviceConnection);
        
        if(listenersRegistered && player != null) {
            player.removeTrackListener(trackListener);
            player.removeListener(queueListener);
            listenersRegistered = false;
        }
    }

    /**
     * Reads the mode back from player rather than using the clicked value, so the image shows the
     * state the player actually holds.
     */
    private void updateRepeatButton() {
        logger.entering(logTag, "updateRepeatButton()");
        
        RepeatMode repeatMode = player.getRepeatMode();
        switch (repeatMode) {
        case REPEAT_NONE:
            repeatButton.setImageResource(R.drawable.pc_ic_repeat_off);
            break;
        case REPEAT_ALL:
            repeatButton.setImageResource(R.drawable.pc_ic_repeat_on);
            break;
        default:
            logger.exiting(logTag, "updateRepeatButton()");
            throw new InternalException(repeatMode.toString());
        }

        logger.exiting(logTag, "updateRepeatButton()");
    }

    private void updateShuffleButton() {
        logger.entering(logTag, "updateShuffleButton()");
        
        ShuffleMode shuffleMode = player.getShuffleMode();
        switch (shuffleMode) {
        case SHUFFLE_OFF:
            shuffleButton.setImageResource(R.drawable.pc_ic_shuffle_off);
            break;
        case SHUFFLE_ON:
            shuffleButton.setImageResource(R.drawable.pc_ic_shuffle_on);
            break;
        default:
            logger.exiting(logTag, "updateShuffleButton()");
            throw new InternalException(shuffleMode.toString());
        }

        logger.exiting(logTag, "updateShuffleButton()");
    }
    
    /**
     * Chooses the image from the player's current state: the pause icon while playing, the play
     * icon otherwise.
     */
    private void updatePauseButtonImage() {
        logger.entering(logTag, "updatePauseButtonImage()");
        if (player.isPlaying()) {
            pauseButton.setImageResource(R.drawable.pc_ic_pause);
        } else {
            pauseButton.setImageResource(R.drawable.pc_ic_play);
        }
        logger.exiting(logTag, "updatePauseButtonImage()");
    }
    @Override
    public final void onReset() {
    }


    /**
     * Shared static buffer and Formatter reused by every formatTime call; setLength(0) clears the
     * previous result before each format.
     */
    private static StringBuilder formatBuilder = new StringBuilder();
    private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    private static final Object[] formatArgs = new Object[5];
    
    /**
     * Fills five argument slots, and the format picks them by index: under an hour it uses total
     * minutes (%2$) and seconds within the minute (%5$), otherwise hours, minutes within the hour
     * and seconds. Example: 125 gives "2:05"; 3725 gives 1, 62 % 60 = 2 and 5, so "1:02:05".
     */
    public static String formatTime(long secs) {
        StringBuilder sb = formatBuilder;
        sb.setLength(0);

        final Object[] timeArgs = formatArgs;
        String format;
        if(secs < 3600) {
            format = "%2$d:%5$02d";
        } else {
            format = "%1$d:%3$02d:%5$02d";
        }
        
        timeArgs[0] = secs / 3600; // hour
        timeArgs[1] = secs / 60; // minutes
        timeArgs[2] = (secs / 60) % 60; // minutes
        timeArgs[3] = secs; // seconds
        timeArgs[4] = secs % 60; // seconds
        return formatter.format(format, timeArgs).toString();
    }

    /**
     * Takes milliseconds and shows whole seconds, so 61500 ms becomes 61 s, shown as "1:01". Zero
     * or negative means unknown and shows "--:--".
     */
    private void updateDurationText(long millis) {
        if(millis > 0L) {
            durationText.setText(formatTime(millis / 1000L));
        }   else {
            durationText.setText("--:--");
        }
    }
    
    /**
     * Redraws the pause, repeat and shuffle images together from the player's current state.
     */
    private void refreshControls() {
        updatePauseButtonImage();
        updateRepeatButton();
        updateShuffleButton();
    }
    
    @Override
    public final void onTrackOpened(Renderer renderer, String url) {
        logger.entering(logTag, "onTrackOpened(url)", url);
        // Only fills in a duration that is still unknown. The value from renderer.getDuration is
        // used. If it fails or is not positive, 10 minutes is used, so the seek bar arithmetic
        // always has a positive divisor.
        if(progressTracker.getDuration() <= 0L) {
            long d = -1L;
            try {
                d = renderer.getDuration();
            } catch(Exception e) {
                // ignore
            }
            if(d <= 0L) {
                d = ProgressTracker.EXCEPITONAL_FALLBACK_MILLIS;
            }
            progressTracker.setDuration(d);
        }
        // The text is redrawn even when the duration was already known and left unchanged.
        updateDurationText(progressTracker.getDuration());
        logger.exiting(logTag, "onTrackOpened(url)");
    }

    @Override
    public final void onTrackStarted(Renderer renderer) {
        logger.entering(logTag, "onTrackStarted()");
        // Restarts the progress loop, because refreshProgress reschedules itself while the player
        // reports playing.
        refreshControls();
        progressTracker.refreshProgress();
        logger.exiting(logTag, "onTrackStarted()");
    }

    @Override
    public final void onTrackPaused(Renderer renderer) {
        logger.entering(logTag, "onTrackPaused()");
        refreshControls();
        // Pause, stop and completion cancel the pending refresh, then draw the final position once
        // without scheduling another.
        handler.removeMessages(UpdateHandler.REFRESH);
        progressTracker.updateProgress();
        logger.exiting(logTag, "onTrackPaused()");
    }

    @Override
    public final void onTrackStopped(Renderer renderer) {
        logger.entering(logTag, "onTrackStopped()");
        refreshControls();
        // Same as a pause: the loop ends and the last position stays on screen.
        handler.removeMessages(UpdateHandler.REFRESH);
        progressTracker.updateProgress();
        logger.exiting(logTag, "onTrackStopped()");
    }

    @Override
    public final void onTrackCompleted(Renderer renderer) {
        logger.entering(logTag, "onTrackComplition()");
        refreshControls();
        // Same as a pause: the loop ends and the final position is drawn once.
        handler.removeMessages(UpdateHandler.REFRESH);
        progressTracker.updateProgress();
        logger.exiting(logTag, "onTrackComplition()");
    }

    @Override
    public final void onError(Renderer renderer, Object o) {
    }

    @Override
    public final void onRenderChanged(Renderer renderer) {
    }

    @Override
    public final void onQueueEnded() {
    }

    @Override
    public final void onQueueChanged(List<QueueItem> list) {
    }
    
    @Override
    public final void onMediaOpened(MediaFile item) {
        logger.entering(logTag, "onMediaOpened(mediaFile)", item);
        // The file's own duration overwrites the previous track's value, so onTrackOpened asks the
        // renderer only when this value is not positive.
        long durationMillis = item.getLongDuration();
        progressTracker.setDuration(durationMillis);

        // Pictures have no duration and just show "--:--". Other media without a known duration
        // ask the renderer through onTrackOpened.
        if(progressTracker.getDuration() > 0 || MediaType.PICTURE.equals(item.getMediaType())) {
            updateDurationText(progressTracker.getDuration());
        } else {
            // The url argument is passed as null, and onTrackOpened only logs it.
            onTrackOpened(player.getRenderer(), null);
        }
        
        logger.exiting(logTag, "onMediaOpened(mediaFile)");
    }

    protected final void syncWithPlayer() {
        // Called on connect and on every onStart. It redraws everything from the player's current
        // state.
        final QueueItem currentItem = player.getCurrentItem();
        if (currentItem != null) {
            onMediaOpened(currentItem.getMediaFile());
        } else {
            // With no current item, a duration of 0 makes the duration text "--:--" and makes
            // updateProgress show "--:--" at progress 0 once a position is read.
            progressTracker.setDuration(0);
        }
        refreshControls();

        // Also covers the no-item case, where onMediaOpened did not draw the duration.
        updateDurationText(progressTracker.getDuration());
        progressTracker.refreshProgress();
    }

    /**
     * Returns whether the listeners are registered; it returns false only while player is still
     * null and nothing was registered before.
     */
    protected final boolean registerListeners() {
        if(!listenersRegistered) {
            if(player != null) {
                player.addTrackListener(trackListener);
                player.addListener(queueListener);
                listenersRegistered = true;
            }
        }
        return listenersRegistered;
    }
    
    /**
     * Hiding stops the refresh loop. The show methods restart it through onStart.
     */
    public final void hideControls() {
        actionsLayout.setVisibility(View.GONE);
        seekBarLayout.setVisibility(View.GONE);
        onStop();
    }

    public final void showActionsOnly() {
        actionsLayout.setVisibility(View.VISIBLE);
        seekBarLayout.setVisibility(View.GONE);
        // onStart restarts the refresh loop even though the seek bar stays hidden here.
        onStart();
    }

    public final void showAllControls() {
        actionsLayout.setVisibility(View.VISIBLE);
        seekBarLayout.setVisibility(View.VISIBLE);
        onStart();
    }


/**
 * An inner class, so it reaches the controller's player, views and handler. It is also the seek
 * bar listener attached in bindViews.
 */
final class ProgressTracker implements SeekBar.OnSeekBarChangeListener {
    private PlaybackController controller = PlaybackController.this;
    
    
    /**
     * Used by onTrackOpened when the renderer gives no positive duration.
     */
    public final static long EXCEPITONAL_FALLBACK_MILLIS = 10L * 60L * 1000L; //10 minutes

    /**
     * In milliseconds; -1 or 0 means unknown, and then updateProgress shows "--:--".
     */
    private long duration = -1L;
    /**
     * The position in milliseconds picked by the user while seeking, or -1 when there is none;
     * while set, updateProgress shows it instead of the renderer's position.
     */
    private long seekPosition = -1L;
    
    
    final void setDuration(long duration) {
        this.duration = duration;
    }

    final long getDuration() {
        return duration;
    }


    /**
     * Redraws once and, when player.isPlaying() is true, schedules the next run. The delay in
     * milliseconds is returned. If the renderer read fails, the 500 ms default is kept and the
     * loop continues.
     */
    protected final int refreshProgress() {
        // The default delay, kept when the renderer read fails.
        int delay = 500;
        
        // When not playing it draws once and posts nothing, which ends the loop.
        if(!controller.player.isPlaying()) {
            updateProgress();
        } else {
            try {
                Renderer r = controller.player.getRenderer();
                
                long pos = r.getPosition();
                updateProgress();
                // schedule the next refresh just after the next whole second
                delay = (int)( 1000L - (pos % 1000L ) ) + 50;
            }
            catch(PlaybackException e) {
                // NOP
            }
        
            Message msg = controller.handler.obtainMessage(UpdateHandler.REFRESH);
            // Removing any pending REFRESH before sending keeps at most one queued, even when a
            // callback and the handler both call this method.
            controller.handler.removeMessages(UpdateHandler.REFRESH);
            controller.handler.sendMessageDelayed(msg, delay);
        }
        
        controller.logger.log(Level.FINEST, "refreshProgress()", delay);
        return delay;
    }
    
    
    

    /**
     * Draws either the seek position or the renderer position. If the renderer read throws,
     * position stays -1 and nothing is redrawn.
     */
    protected final void updateProgress() {
        if(controller.player == null) {
//            NOP
        } else {
            long position = -1L;
            try {
                Renderer r = controller.player.getRenderer();
                position = r.getPosition();
            }
            catch(PlaybackException e) {
//                NOP
            }
            
            if(-1L != position) {
                long shownPosition;
                if(seekPosition < 0L) {
                    shownPosition = position;
                }   else {
                    shownPosition = seekPosition;
                }

                if(shownPosition>= 0L && duration > 0) {
                    controller.currentTimeText.setText(formatTime(shownPosition / 1000L));

                    // Multiplying before dividing keeps integer precision. Example: 90000 ms shown
                    // of 180000 gives 1000 * 90000 / 180000 = 500, the middle of the bar.
                    long progress = (1000L * shownPosition) / duration;
                    controller.seekBar.setProgress((int)progress);
                }
                else {
                    controller.currentTimeText.setText("--:--");
                    controller.seekBar.setProgress(0);
                }
                controller.logger.log(Level.FINEST, "updateProgress()", position);
            }
        }
    }
    
    /**
     * The elapsedRealtime of the last seek sent, used to throttle seeks during a drag.
     */
    private long lastSeekTime;
    /**
     * True between touch start and touch stop on the seek bar.
     */
    private boolean tracking;


    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        // A zero here lets the first drag move seek at once, since elapsedRealtime is normally far
        // above 250 ms.
        lastSeekTime = 0;
        tracking = true;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress,
            boolean fromuser) {
        if (!fromuser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }

        long now = SystemClock.elapsedRealtime();
        // Sends at most one seek per 250 ms; changes that arrive in between are dropped, not
        // queued.
        if ((now - this.lastSeekTime) > 250) {
            lastSeekTime = now;
            
            // Converts thousandths back to milliseconds. Example: progress 250 of 240000 ms gives
            // 60000 ms.
            seekPosition = (this.duration * progress) / 1000L;
            controller.player.seek(seekPosition);
            // Draws the chosen position at once, because seekPosition is still set.
            updateProgress();

            // A user change without a drag, such as from keys, clears seekPosition here instead of
            // in onStopTrackingTouch, so later redraws use the renderer's position.
            if(!tracking) {
                updateProgress();
                seekPosition = -1L;
            }
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        // After the drag, updateProgress shows the renderer's position again.
        seekPosition = -1L;
        tracking = false;
    }
}

}
