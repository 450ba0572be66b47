package com.pelrozo.dlna.ctrl.ui.play;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.browser.impl.BrowseTextProvider;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;
import com.pelrozo.dlna.ctrl.serv.play.QueueListener;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;
import com.pelrozo.dlna.ctrl.serv.play.TrackListener;
import com.pelrozo.dlna.ctrl.serv.play.impl.PlaybackService;
import com.pelrozo.dlna.ctrl.ui.DlnaCtrlMain;

import java.lang.reflect.Field;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.CheckpointTimer;

/**
 * This class is responsible to render and manipulate status bar notification. Notification has two display modes
 * from Android 4.1 on. <ul><li><b>Normal</b> mode is used to display when status bar is unfolded.</li>
 * <li><b>Expand</b> mode is used to display when status bar is completely expanded after pulling down.</li>
 * </ul>
 * <p>The notification content is built from {@link android.widget.RemoteViews} definitions managed directly,
 * including album art and playback controls.
 */
public final class NotificationServant implements QueueListener, TrackListener
{
	private String tag = getClass().getName();
	private Logger logger = Logger.getLogger(tag);
	/**
	 * PlaybackService reference.
	 */
	protected Service service;
	/**
	 * Current media item playing at the moment.
	 */
	private MediaFile currentMedia;
	/**
	 * Notification layout view for normal status bar.
	 */
	private RemoteViews collapsedView;
	/**
	 * Notification layout view for expanded status bar.
	 */
	private RemoteViews expandedView;
	/**
	 * Playing boolean toggle.
	 */
	private boolean playing = false;
	/**
	 * Thumbnail view for album art. Serves as target of the album art loader.
	 */
	private AlbumArtView albumArtView;
	/**
	 * Default album art image.
	 */
	private Bitmap albumArt;
	/**
	 * Thread that leaves foreground mode after a delay.
	 */
	protected ForegroundShutterThread shutter = null;
	/**
	 * Drops foreground mode 10 seconds after playback stops, unless a new notification is posted
	 * first and cancels it.
	 */
	final class ForegroundShutterThread extends Thread
	{
		private String tag = getClass().getName();
		private Logger logger = Logger.getLogger(tag);
		private boolean canceled = false;
		public final void cancel()
		{
			canceled = true;
			shutter = null;
			logger.log(Level.FINE, "ForegroundShutterThread canceled.");
		}
		@Override public final void run()
		{
			logger.entering(tag, "run()");
			try
			{
				// The 10000 ms delay keeps a quick stop-then-play sequence from removing and
				// re-adding the notification.
				sleep(10000);
				// If cancel() is called during the sleep, this check keeps the thread from tearing
				// down the newly posted notification.
				if((!canceled)){
					logger.log(Level.FINE, "stopping foreground..");
					// Passing true also removes the notification itself.
					service.stopForeground(true);
				}
			}
			catch(Exception ex){
				//ignore this exception, the finally block cleans up
			}
			finally
			{
				// Clears the reference on every exit path so the next stop can start a fresh
				// shutter, unless it already names a newer one.
				if(shutter == this){
					shutter = null;
				}
			}
			logger.exiting(tag, "run()");
		}
	}
	/**
	 * Constructs NotificationServant.
	 * @param playbackService
	 */
	public NotificationServant(PlaybackService playbackService)
	{
		logger.entering(tag, "NotificationServant(playbackService)");
		service = playbackService;
		// From Android 8 every notification is posted on a channel; the builders below use this one.
		if(android.os.Build.VERSION.SDK_INT >= 26)
		{
			((NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("playback", "Playback", NotificationManager.IMPORTANCE_LOW));
		}
		collapsedView = new RemoteViews(service.getPackageName(), R.layout.play_notification_legacy);
		// Built on every level, since the album art is drawn on it too; the notification shows it
		// from API 16 on.
		expandedView = new RemoteViews(service.getPackageName(), R.layout.play_notification);
		// The default album art is also passed to the loader as its fallback image.
		albumArt = ((BitmapDrawable)(service.getResources().getDrawable(R.drawable.pn_ic_albumart))).getBitmap();
		logger.log(Level.FINE, "Object constructed : ", this);
		albumArtView = new AlbumArtView(playbackService.getApplicationContext());
		albumArtView.bind(collapsedView, expandedView, R.id.pn_iv_album_art);
		logger.exiting(tag, "NotificationServant(playbackService)");
	}
	private RemoteViews buildExpandedView()
	{
		logger.entering(tag, "setupExpandedNotification()");
		//draw text information lines
		BrowseTextProvider textProvider = DlnaServices.getInstance().getTextProvider();
		String data = textProvider.getTitle(currentMedia);
		expandedView.setTextViewText(R.id.pn_tv_line1, data);
		data = textProvider.getDetailText(currentMedia);
		expandedView.setTextViewText(R.id.pn_tv_line2, data);
		//setup actions
		//create pending intents for all actions
		PendingIntent piPlay = PendingIntent.getService(service, 0, new Intent("com.pelrozo.dlna.ctrl.PLAY", null, service, PlaybackService.class), PendingIntent.FLAG_IMMUTABLE);
		PendingIntent piPause = PendingIntent.getService(service, 0, new Intent("com.pelrozo.dlna.ctrl.PAUSE", null, service, PlaybackService.class), PendingIntent.FLAG_IMMUTABLE);
		PendingIntent piPrev = PendingIntent.getService(service, 0, new Intent("com.pelrozo.dlna.ctrl.PREVIOUS", null, service, PlaybackService.class), PendingIntent.FLAG_IMMUTABLE);
		PendingIntent piStop = PendingIntent.getService(service, 0, new Intent("com.pelrozo.dlna.ctrl.STOP", null, service, PlaybackService.class), PendingIntent.FLAG_IMMUTABLE);
		PendingIntent piNext = PendingIntent.getService(service, 0, new Intent("com.pelrozo.dlna.ctrl.NEXT", null, service, PlaybackService.class), PendingIntent.FLAG_IMMUTABLE);
		//setup buttons and add respective pending intents for click
		if(playing){
			expandedView.setImageViewResource(R.id.pn_ib_play, R.drawable.pc_ic_pause);
			expandedView.setOnClickPendingIntent(R.id.pn_ib_play, piPause);
		}
		else{
			expandedView.setImageViewResource(R.id.pn_ib_play, R.drawable.pc_ic_play);
			expandedView.setOnClickPendingIntent(R.id.pn_ib_play, piPlay);
		}
		expandedView.setOnClickPendingIntent(R.id.pn_ib_prev, piPrev);
		expandedView.setOnClickPendingIntent(R.id.pn_ib_stop, piStop);
		expandedView.setOnClickPendingIntent(R.id.pn_ib_next, piNext);
		logger.exiting(tag, "setupExpandedNotification()");
		return expandedView;
	}
	private void showNotification()
	{
		logger.entering(tag, "showNotification()");
		CheckpointTimer.NO_OP.checkpoint("1 NotificationServant.showNotification()");
		logger.entering(tag, "setupNormalNotification()");
		//draw album art
		collapsedView.setImageViewBitmap(R.id.pn_iv_album_art, albumArt);
		expandedView.setImageViewBitmap(R.id.pn_iv_album_art, albumArt);
		// The default art is drawn first so the notification shows something while the loader
		// fetches the real image in the background.
		if(currentMedia.getIconURI() != null)
		{
			DlnaServices.getInstance().getLargeThumbCache().setAlbumArt(currentMedia.getServiceId(), currentMedia.getIconURI().toString(), albumArtView, albumArt);
		}
		else
		{
			albumArtView.setImageBitmap(albumArt);
		}
		//draw text information lines
		BrowseTextProvider textProvider = DlnaServices.getInstance().getTextProvider();
		String data = textProvider.getTitle(currentMedia);
		collapsedView.setTextViewText(R.id.pn_tv_line1, data);
		data = textProvider.getDetailText(currentMedia);
		collapsedView.setTextViewText(R.id.pn_tv_line2, data);
		//create pending intents for all actions
		PendingIntent piPlay = PendingIntent.getService(service, 0, new Intent("com.pelrozo.dlna.ctrl.PLAY", null, service, PlaybackService.class), PendingIntent.FLAG_IMMUTABLE);
		PendingIntent piPause = PendingIntent.getService(service, 0, new Intent("com.pelrozo.dlna.ctrl.PAUSE", null, service, PlaybackService.class), PendingIntent.FLAG_IMMUTABLE);
		//setup buttons and add respective pending intents for click
		if(playing){
			collapsedView.setImageViewResource(R.id.pn_ib_play, R.drawable.pc_ic_pause);
			collapsedView.setOnClickPendingIntent(R.id.pn_ib_play, piPause);
		}
		else{
			collapsedView.setImageViewResource(R.id.pn_ib_play, R.drawable.pc_ic_play);
			collapsedView.setOnClickPendingIntent(R.id.pn_ib_play, piPlay);
		}
		logger.exiting(tag, "setupNormalNotification()");
		//build final notification
		@SuppressWarnings("deprecation")
		Notification notification = new NotificationCompat.Builder(service, "playback").build();
		// Below API 16 only the collapsed layout is used.
		if(android.os.Build.VERSION.SDK_INT < 16)
		{
			notification.contentView = collapsedView;
		}
		else
		{
			try
			{
				buildExpandedView();
				//final semantic
				notification.contentView = collapsedView;
				//set big content view via reflection
				Class<?> cls = notification.getClass();
				// bigContentView is read and set through reflection. Any exception in this block
				// is swallowed, and the notification is posted without the expanded layout.
				Field bigContentViewField = cls.getField("bigContentView");
				bigContentViewField.set(notification, expandedView);
			}
			catch(Exception ex){
				//ignore recoverable
			}
		}
		//final notification setup
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.pn_ic_service_status;
		Intent resultIntent = new Intent(service, DlnaCtrlMain.class);
		// SINGLE_TOP brings back an existing main activity on top instead of stacking a new copy.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notification.contentIntent = PendingIntent.getActivity(service, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
		requireForeground(notification);
		CheckpointTimer.NO_OP.checkpoint("9 NotificationServant.showNotification()");
		logger.exiting(tag, "showNotification()");
	}
	/**
	 * Reposts from the remote views as they stand, without reloading album art. Album art
	 * callbacks use this method, because calling showNotification there would start another load
	 * and loop.
	 */
	protected final void refreshNotification()
	{
		//build final notification
		@SuppressWarnings("deprecation")
		Notification notification = new NotificationCompat.Builder(service, "playback").build();
		if(android.os.Build.VERSION.SDK_INT < 16)
		{
			notification.contentView = collapsedView;
		}
		else
		{
			try
			{
				buildExpandedView();
				//final semantic
				notification.contentView = collapsedView;
				//set big content view via reflection
				Class<?> cls = notification.getClass();
				Field bigContentViewField = cls.getField("bigContentView");
				bigContentViewField.set(notification, expandedView);
			}
			catch(Exception ex){
				//ignore recoverable
			}
		}
		//final notification setup
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.pn_ic_service_status;
		Intent resultIntent = new Intent(service, DlnaCtrlMain.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notification.contentIntent = PendingIntent.getActivity(service, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
		requireForeground(notification);
	}
	/**
	 * AlbumArtView class serves as target of album art retriever operation. It updates fields of Notification
	 * remote views once it has been downloaded.
	 */
	final class AlbumArtView extends ImageView
	{
		/**
		 * Layout view of collapsed status bar notification.
		 */
		private RemoteViews collapsedView;
		/**
		 * Layout view of expanded status bar notification.
		 */
		private RemoteViews expandedView;
		/**
		 * Resource id to use.
		 */
		private int albumArtId;
		/**
		 * Reference to served NotificationServant.
		 */
		private NotificationServant servant;
		/**
		 * Last drawable set on this view.
		 */
		private Drawable drawable;

		/**
		 * Constructs AlbumArtView.
		 *
		 * @param context
		 */
		public AlbumArtView(Context context)
		{
			super(context);
			// Kept so a delivered bitmap can trigger a repost on the owning servant.
			this.servant = NotificationServant.this;
		}
		/**
		 * Bind according to specified parameters. The parameters include RemoteViews for both modes and id of target
		 * album art.
		 *
		 * @param collapsedView layout view for collapsed mode
		 * @param expandedView layout view for expanded mode
		 * @param albumArtId target album art id
		 */
		protected final void bind(RemoteViews collapsedView, RemoteViews expandedView, int albumArtId)
		{
			this.collapsedView = collapsedView;
			this.expandedView = expandedView;
			this.albumArtId = R.id.pn_iv_album_art;
		}
		/**
		 * The loader delivers the image here, so this is where the downloaded art is pushed to
		 * both views and the notification is reposted.
		 */
		@Override public final void setImageBitmap(Bitmap bitmap)
		{
			this.collapsedView.setImageViewBitmap(this.albumArtId, bitmap);
			this.expandedView.setImageViewBitmap(this.albumArtId, bitmap);
			this.servant.refreshNotification();
		}
		/**
		 * Unlike setImageBitmap, this updates the views without reposting; the change appears on
		 * the next refresh.
		 */
		@Override public final void setImageDrawable(Drawable drawable)
		{
			this.drawable = drawable;
			// Requires a BitmapDrawable; any other drawable type makes this cast fail.
			Bitmap bitmap = ((BitmapDrawable)(drawable)).getBitmap();
			this.collapsedView.setImageViewBitmap(this.albumArtId, bitmap);
			this.expandedView.setImageViewBitmap(this.albumArtId, bitmap);
		}
		@Override public final Drawable getDrawable()
		{
			return this.drawable;
		}
	}
	@Override public final void onTrackOpened(Renderer renderer, String media)
	{
	}
	@Override public final void onTrackStarted(Renderer renderer)
	{
		logger.entering(tag, "onTrackStarted(source)", renderer);
		playing = true;
		// Nothing is shown until onMediaOpened has supplied the media, because the text lines and
		// album art are all drawn from it.
		if(currentMedia != null)
		{
			showNotification();
		}
		logger.exiting(tag, "onTrackStarted(source)");
	}
	@Override public final void onTrackPaused(Renderer renderer)
	{
		logger.entering(tag, "onTrackPaused(source)", renderer);
		playing = false;
		if(currentMedia != null)
		{
			showNotification();
		}
		logger.exiting(tag, "onTrackPaused(source)");
	}
	@Override public final void onTrackStopped(Renderer renderer)
	{
		logger.entering(tag, "onTrackStopped(source)", renderer);
		playing = false;
		logger.entering(tag, "abandonForeground()");
		// Allows only one pending shutter; another stop within the window reuses the running one.
		if(shutter == null){
			shutter = new ForegroundShutterThread();
			shutter.start();
		}
		logger.exiting(tag, "abandonForeground()");
		logger.exiting(tag, "onTrackStopped(source)");
	}
	@Override public final void onMediaOpened(MediaFile media)
	{
		// Only records the media. The notification is redrawn on the next start or pause.
		currentMedia = media;
	}
	@Override public final void onError(Renderer renderer, Object error)
	{
	}
	@Override public final void onTrackCompleted(Renderer renderer)
	{
	}
	@Override public final void onQueueEnded()
	{
	}
	private void requireForeground(Notification notification)
	{
		logger.entering(tag, "requireForeground(notification)");
		// Cancels any pending shutter before going foreground, so the delayed stopForeground
		// cannot remove the notification posted here.
		if(shutter != null){
			shutter.cancel();
			shutter = null;
		}
		// The fixed id 1 makes each call replace the existing notification instead of adding
		// another.
		service.startForeground(1, notification);
		logger.exiting(tag, "requireForeground(notification)");
	}
	@Override public final void onQueueChanged(List<QueueItem> queue)
	{
	}
	@Override public final void onRenderChanged(Renderer renderer)
	{
	}
}
