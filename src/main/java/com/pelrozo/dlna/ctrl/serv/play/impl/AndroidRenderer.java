/*
 * Plays media on the device itself through one MediaPlayer and reports each stage to registered
 * track listeners through a CompositeTrackListener. A caller must open a path first: setSource
 * resets the player, picks a content URI or a network URL, prepares it synchronously, attaches the
 * completion and error listeners and broadcasts the audio session. getDuration and getPosition
 * read from the player only after a successful open and return 0 otherwise. play requests audio
 * focus before starting and standby abandons it, while the package-private listeners reach into
 * the protected fields to pause, resume or rebuild the player.
 */
package com.pelrozo.dlna.ctrl.serv.play.impl;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.PowerManager;

import com.pelrozo.dlna.ctrl.serv.manager.WifiBroadcastReceiver;
import com.pelrozo.dlna.ctrl.serv.play.CompositeTrackListener;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;
import com.pelrozo.dlna.ctrl.serv.play.TrackListener;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.Checks;
import unnamed.CheckpointTimer;
import unnamed.UrlChecker;

/**
 * This play the sound in this Android device locally although the "Renderer"
 * implies a possibility to play sound in other device.
 * 
 * @see MediaPlayer
 */
public final class AndroidRenderer implements Renderer {
    private static String DEFAULT_NAME = "Android Renderer";
    private String alias;

    private final String className = getClass().getName();
    private final Logger logger = Logger.getLogger(className);

    /**
     * Fans each playback event out to every listener added through addTrackListener; the focus,
     * completion and error listeners also fire events through it directly.
     */
    protected CompositeTrackListener notifier = new CompositeTrackListener();
    /**
     * ErrorListener replaces this player when the media server dies, so code must read the field
     * each time rather than keep its own reference.
     */
    protected MediaPlayer player = new MediaPlayer();
    /**
     * True only between a successful setSource and the next stop or server-death reset;
     * getDuration and getPosition use it as a guard.
     */
    protected boolean opened = false;
    protected Context context;
    /**
     * Written by AudioFocusListener: true after a transient focus loss paused playback, so a later
     * focus gain restarts it; false after a permanent loss.
     */
    boolean resumeOnFocus = false;

    /**
     * Each listener is created once per renderer and attached to the player again by every
     * successful setSource.
     */
    private MediaPlayer.OnCompletionListener completionListener = new CompletionListener(
            this);
    private MediaPlayer.OnErrorListener errorListener = new ErrorListener(this);
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioFocusListener(
            this);

    public AndroidRenderer(Context context) {
        this.context = context;
        
        // Audio focus requests and the music stream's volume both go through this service.
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        
        //确保手机屏幕打开或者进入待机状态都能后台播放音频, 及线程需要一直运行,
        //android系统在锁屏时候会频繁进入待机状态, 而CPU很快也会释放(省电), 这样如果你下载或者后台播放音乐就会出问题.
        //PowerMangaer.WakeLock(电源管理), 保护CPU不会因为锁屏或待机操作把CPU资源释放。
        this.player.setWakeMode(context,
                PowerManager.PARTIAL_WAKE_LOCK);
        
        this.logger.log(Level.FINE, "Object constructed : ", this);
    }

    @Override
    public final synchronized String getName() {
        return DEFAULT_NAME;
    }

    @Override
    public final String getAlias() {
        return alias;
    }

    @Override
    public final void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Opens path in the player. Content URIs are resolved through the context; any other path is
     * treated as a network location and is refused with code 400 when Wi-Fi is down, or with code
     * 110 when UrlChecker reports it unavailable, before the player sees it.
     */
    private synchronized void setSource(String path) throws RenderException {
        Checks.checkNotEmpty("path", path);

        final String sig = "setDataSource(path)";
        this.logger.entering(this.className, sig, path);
        CheckpointTimer.NO_OP.checkpoint("1 AndroidRender.setDataSource(String path)");
        // reset returns the player to idle so a new source can be set, whatever state the previous
        // track left it in; prepare below is synchronous, so no prepared callback is needed.
        this.player.reset();
        this.player.setOnPreparedListener(null);

        try {
            if (path.startsWith("content://")) {
                this.player.setDataSource(context, Uri.parse(path));
            } else {
                if (!WifiBroadcastReceiver.isConnected()) {
                    this.logger.exiting(this.className, sig);
                    throw new RenderException(400,
                            "Cannot open media when WIFI is not connected.");
                }
                if (!UrlChecker.isAvailable(path)) {
                    this.logger.exiting(this.className, sig);
                    throw new RenderException(110,
                            "The media is not accessible. The server is turned off"
                                    + " the Wifi connection is poor.");
                }
                this.player.setDataSource(path);
            }
            this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare blocks until the stream is ready, so this call can take as long as the
            // network does; an IOException from it becomes code 100.
            this.player.prepare();
        } catch (IOException ioE) {
            // Only this branch tells listeners about the error; the Wi-Fi and availability
            // failures are rethrown without an onError call.
            RenderException re = new RenderException(100,
                    "Failed to open media stream. "
                            + "Due to not supported media format or network issue.",
                    ioE);
            this.notifier.onError(this, re);
            throw re;
        } catch (RenderException re) {
            throw re;
        } finally {
            // Runs on every exit, so a failed open always leaves opened false; on success the flag
            // is set true again further down.
            this.opened = false;
            CheckpointTimer.NO_OP.checkpoint("9 AndroidRender.setDataSource(String path)");
            this.logger.exiting(this.className, sig);
        }
        this.player.setOnCompletionListener(completionListener);
        this.player.setOnErrorListener(errorListener);

        // Publishes the player's audio session id and this package name so an audio effect control
        // panel can attach to the session.
        Intent eqIntent = new Intent(
                AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        eqIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,
                getAudioSessionId());
        eqIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        context.sendBroadcast(eqIntent);

        // Set only after the listeners and the broadcast are in place, just before listeners learn
        // that the track is open.
        this.opened = true;
        CheckpointTimer.NO_OP.checkpoint("9 AndroidRender.setDataSource(String path)");
        this.notifier.onTrackOpened(this, path);
        this.logger.exiting(this.className, sig);
    }

    @Override
    public final synchronized long getDuration() {
        // Duration in milliseconds as MediaPlayer reports it, or 0 when nothing is open.
        return this.opened ? this.player.getDuration() : 0;
    }

    @Override
    public final synchronized boolean isOpen() {
        return this.opened;
    }

    @Override
    public final synchronized void play() {
        final String sig = "play()";
        this.logger.entering(this.className, sig);
        CheckpointTimer.NO_OP.checkpoint("1 AndroidRender." + sig);

        this.logger.log(Level.INFO, "Requesting AudioFocus...");
        // Later focus changes arrive at AudioFocusListener, which may pause this renderer or call
        // play again.
        this.audioManager.requestAudioFocus(this.focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        this.player.start();
        CheckpointTimer.NO_OP.checkpoint("9 AndroidRender." + sig);
        this.notifier.onTrackStarted(this);
        this.logger.exiting(this.className, sig);
    }

    @Override
    public final synchronized void pause() {
        final String sig = "pause()";
        this.logger.entering(this.className, sig);
        CheckpointTimer.NO_OP.checkpoint("1 AndroidRender." + sig);
        // AudioFocusListener also calls this on focus loss, then sends another onTrackPaused of
        // its own.
        this.player.pause();
        CheckpointTimer.NO_OP.checkpoint("9 AndroidRender." + sig);
        this.notifier.onTrackPaused(this);
        this.logger.exiting(this.className, sig);
    }

    @Override
    public final synchronized void stop() {
        final String sig = "stop()";
        this.logger.entering(this.className, sig);
        CheckpointTimer.NO_OP.checkpoint("1 AndroidRender." + sig);
        this.player.stop();
        // A stopped MediaPlayer must be prepared again before start, so play after stop needs a
        // fresh open.
        this.opened = false;
        CheckpointTimer.NO_OP.checkpoint("9 AndroidRender." + sig);
        this.notifier.onTrackStopped(this);
        this.logger.exiting(this.className, sig);
    }

    @Override
    public final synchronized long seek(long whereto) {
        final String sig = "seek(whereto)";
        this.logger.entering(this.className, sig, whereto);
        // The long position is narrowed to int milliseconds, and the requested position is echoed
        // back rather than read from the player.
        this.player.seekTo((int) whereto);
        this.logger.exiting(this.className, sig);
        return whereto;
    }

    @Override
    public final synchronized long getPosition() {
        return this.opened ? this.player.getCurrentPosition(): 0;
    }

    /**
     * Supplies the session id that setSource puts in the audio effect broadcast.
     */
    private synchronized int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public final synchronized boolean open(String path) throws RenderException {
        // setSource either throws or leaves opened true, so this returns true whenever it returns
        // at all.
        setSource(path);
        return this.opened;
    }

    @Override
    public final synchronized boolean isPlaying() {
        // Reads the player directly rather than opened, so it is false while paused as well as
        // after stop.
        return this.player.isPlaying();
    }

    @Override
    public final synchronized void addTrackListener(TrackListener listener) {
        this.notifier.addListener(listener);
    }

    @Override
    public final synchronized void removeTrackListener(
            TrackListener listener) {
        this.notifier.removeListener(listener);
    }

    @Override
    public final synchronized String toString() {
        return "LocalRenderer";
    }

    @Override
    public final synchronized void activate() {
        final String sig = "activate()";
        this.logger.entering(this.className, sig);
        this.logger.exiting(this.className, sig);
    }

    @Override
    public final synchronized void standby() {
        final String sig = "standby()";
        this.logger.entering(this.className, sig);
        this.logger.log(Level.INFO,
                "AudioFocus abondonned.");
        // Gives back the audio focus that play requested.
        this.audioManager
                .abandonAudioFocus(focusListener);
        this.logger.exiting(this.className, sig);
    }

    @Override
    public final synchronized int getMaxVolume() {
        // The music stream's maximum. setVolume passes its argument straight to STREAM_MUSIC.
        return this.audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public final synchronized int getVolume() {
        return this.audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public final synchronized void setVolume(int volume) {
        // Flags of 0 show no volume UI; the value goes to the music stream as given, so callers
        // work in the 0 to getMaxVolume() range.
        this.audioManager
                .setStreamVolume(AudioManager.STREAM_MUSIC,
                        volume, 0);
    }
}
