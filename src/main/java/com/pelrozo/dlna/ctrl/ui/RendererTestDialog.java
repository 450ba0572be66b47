/*
 * Dialog that runs a playback test of the current queue item on the current renderer and shows the
 * growing log. onStart registers the dialog as its own show listener, and onShow starts a TestTask
 * that calls runTest off the UI thread. runTest writes into a StringWriter and posts the whole
 * text so far through postText to TestDialogHandler, which replaces the TextView contents. The
 * title must be set through setDialogTitle before onCreate, which applies it.
 */
package com.pelrozo.dlna.ctrl.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.presenter.TimeFormat;
import com.pelrozo.dlna.ctrl.qa.PlaybackTracker;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;
import com.pelrozo.dlna.ctrl.serv.play.impl.MediaPlayerTester;
import com.pelrozo.dlna.ctrl.serv.play.impl.QueueController;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

public final class RendererTestDialog extends Dialog implements DialogInterface.OnShowListener {

	private String title;
	
	private String tag = getClass().getName();
	private Logger logger = Logger.getLogger(tag);
	
	/**
	 * Handler() binds to the Looper of the thread that builds the dialog, so construct the dialog
	 * on the UI thread for handleMessage to touch the TextView.
	 */
	private Handler handler = new TestDialogHandler(this);
	private ScrollView scrollView;
	protected TextView outputView;

	public RendererTestDialog(Context context) {
		super(context);
		scrollView = new ScrollView(context);
		outputView = new TextView(context);
		
	}
	
	/**
	 * Only the title is stored; it takes effect when onCreate calls setTitle.
	 */
	public final void setDialogTitle(String title, String subtitle, boolean b) {
		this.title = title;
	}
	
	public final void onCreate(Bundle savedInstanceState) {
		
		logger.entering(tag, "onCreate(savedInstanceState)");
		super.onCreate(savedInstanceState);
		scrollView.addView(outputView);
		setContentView(scrollView);
		// Fills the window so long test logs have room to scroll.
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		setTitle(title);
		setCancelable(true);
		logger.exiting(tag, "onCreate(savedInstanceState)");
	}
	
	public final void onStart() {
		this.setOnShowListener(this);
	}

	protected final void postText(String text) {
		// Message code 1 carries the text in obj; the handler shows any message it gets as text.
		Message msg = handler.obtainMessage(1);
		msg.obj = text;
		handler.sendMessage(msg);
	}

	/**
	 * 
	 * This method must be called from non-UI thread.
	 */
	protected final void runTest() {
		logger.entering(tag, "test()");
		PlaybackQueue playbackService = DlnaServices.getInstance().getPlaybackService();
		if (playbackService.getCurrentItem() != null) {
			MediaFile mediaFile = playbackService.getCurrentItem().getMediaFile();
			logger.entering(tag, "test(mediaFile)", mediaFile);
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			// Assumes the playback service is a QueueController, since the renderer and queue come
			// from it.
			QueueController playback = (QueueController)DlnaServices.getInstance().getPlaybackService();
			Renderer renderer = playback.getRenderer();
			// The queue stops before the test, on this thread: the controller's own stop task
			// would wait behind this one.
			playback.getQueue().stop();
			MediaPlayerTester tester = new MediaPlayerTester(renderer, mediaFile);
			try {
				printWriter.println("Test current renderer with current track.This test examines if your renderer supports the current track's media format, and the playback actions supported by the renderer.");
				printWriter.println("The test result may vary due to network latency.");
				printWriter.println("Most common issues include : media format not supported; PAUSE and SEEK action not supported.");
				printWriter.println("===========================================");
				printWriter.println("Testing MediaFile : " + mediaFile.getName());
				long duration = mediaFile.getLongDuration();
				printWriter.println("mediafile duration = " + TimeFormat.formatMillis(duration));
				printWriter.println("============================================");
				postText(stringWriter.toString());
				// The remaining steps run only if the track opened; play runs twice so playback
				// resumes after the pause before seek is tried.
				boolean opened = tester.testOpen(printWriter);
				postText(stringWriter.toString());
				if (opened) {
					tester.testPlay(printWriter);
					postText(stringWriter.toString());
					tester.testPause(printWriter);
					postText(stringWriter.toString());
					tester.testPlay(printWriter);
					postText(stringWriter.toString());
					tester.testSeek(printWriter);
					postText(stringWriter.toString());
					tester.testStop(printWriter);
					postText(stringWriter.toString());
					tester.testVolume(printWriter);
					postText(stringWriter.toString());					
				}
				printWriter.println("\nTest finished.");
				postText(stringWriter.toString());
			} catch (Exception e) {
				printWriter.println("Test aborted : " + e.getMessage());
				postText(stringWriter.toString());
			} finally { 
				// Runs whether the test finished, aborted or never got past open, so the tester's
				// summary is reported in each case.
				PlaybackTracker.reportCapabilities(tester.getSummary());			
			}
			logger.exiting(tag, "test(mediaFile)");
		} else {
			// With nothing queued, no renderer calls are made and only this notice is shown.
			postText("Please enqueue a track to test on.");
		}
		logger.exiting(tag,"test()");
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		new TestTask(this).execute();
	}

}
