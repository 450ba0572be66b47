package com.pelrozo.dlna.ctrl.serv.play;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.Host;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.br.ContentLister;
import com.pelrozo.dlna.ctrl.serv.br.INContainer;
import com.pelrozo.dlna.ctrl.serv.br.MediaType;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.browser.impl.NodeBrowser;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue.RepeatMode;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue.ShuffleMode;
import com.pelrozo.dlna.ctrl.serv.play.dlna.DlnaRenderer;
import com.pelrozo.dlna.ctrl.serv.play.dlna.RendererException;
import com.pelrozo.dlna.ctrl.serv.play.impl.MediaPlayerTester;
import com.pelrozo.dlna.ctrl.serv.play.impl.PlayQueue;
import com.pelrozo.dlna.ctrl.serv.play.impl.QueueController;
import com.pelrozo.dlna.ctrl.serv.play.impl.QueuePlayer;
import com.pelrozo.dlna.ctrl.ui.RendererTestDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback (jobs 6, 7 and 13) as the app joins it: the QueueController bound from PlaybackService
 * (DlnaServices.getPlaybackService()), files browsed from the stand-in server with the app's
 * NodeBrowser, the phone's AndroidRenderer over Robolectric's MediaPlayer, and the stand-in DLNA
 * renderer; then the queue rules those jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ProcessDeath.class)
public class PlaybackTest {

    /** Length Robolectric's MediaPlayer gives each track; its clock moves only when a test says so. */
    private static final int TRACK_MS = 6000;
    private static final long WAIT = 30000;

    private Application app;
    private QueueController pb;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        Host.connectWifi();
        app = RuntimeEnvironment.getApplication();
        pb = boundController();
    }

    @After
    public void tearDown() throws Exception {
        // The stand-in renderer lives as long as the JVM: leave it stopped and unsubscribed.
        DlnaServices services = DlnaServices.getInstance();
        PlaybackQueue queue = services != null ? services.getPlaybackService() : null;
        if (queue != null && queue.getRenderer() instanceof DlnaRenderer) {
            QueuePlayer player = ((QueueController) queue).getQueue();
            try {
                player.stop();
            } catch (RuntimeException e) {
                // nothing was open
            }
            player.setRenderer(services.getRenderers().get(0));
        }
        Host.endProcess();
    }

    /** Job 6: the queue from a file and a folder, the transport buttons, the queue list, repeat, shuffle. */
    @Test
    public void phonePlaysTheQueue() throws Exception {
        Renderer phone = pb.getRenderer();
        List<MediaFile> tracks = tracks();
        MediaFile high = tracks.get(0);
        MediaFile low = tracks.get(1);

        pb.play(high); // play a file: the queue is that file
        awaitPlaying(high);
        assertEquals(1, pb.getItems().size());
        pb.enqueue(low); // a file, then a folder (Clips)
        INContainer clips = (INContainer) browse(server()).get(0);
        List<MediaFile> clipFiles = browser().listMediaFiles(clips);
        pb.enqueue(clipFiles);
        List<QueueItem> items = new ArrayList<QueueItem>(pb.getItems());
        assertEquals(Arrays.asList(high, low, clipFiles.get(0)), mediaFiles(items));
        assertSame(items.get(0), pb.getCurrentItem());

        pb.next();
        awaitPlaying(low);
        pb.previous(); // previous
        awaitPlaying(high);
        togglePause();
        await(() -> !pb.isPlaying() && !phone.isPlaying());
        togglePause();
        await(() -> pb.isPlaying() && phone.isPlaying());
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT); // a call comes in
        assertFalse(phone.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN); // and ends: the track plays on
        assertTrue(phone.isPlaying());
        assertTrue(pb.seek(2000));
        await(() -> phone.getPosition() >= 2000);
        pb.stop();
        await(() -> !pb.isPlaying() && !phone.isOpen());

        pb.skipTo(items.get(2)); // from the queue list
        awaitPlaying(clipFiles.get(0));
        pb.setRepeatMode(RepeatMode.REPEAT_ALL);
        pb.next(); // next at the end comes round to the first
        awaitPlaying(high);

        pb.stop();
        await(() -> !pb.isPlaying());
        pb.setShuffleMode(ShuffleMode.SHUFFLE_ON); // each item once, in any order
        List<QueueItem> shuffled = new ArrayList<QueueItem>();
        for (int i = 0; i < items.size(); i++) {
            pb.next();
            await(() -> pb.isPlaying() && !shuffled.contains(pb.getCurrentItem()));
            shuffled.add(pb.getCurrentItem());
        }
        assertEquals(new HashSet<QueueItem>(items), new HashSet<QueueItem>(shuffled));

        assertSame(items.get(1), pb.dequeue(items.get(1)));
        assertEquals(Arrays.asList(items.get(0), items.get(2)), pb.getItems());
        assertEquals(2, pb.clearQueue());
        assertTrue(pb.getItems().isEmpty());
    }

    /**
     * Job 6: the next track starts when one completes; the queue and the now-playing index come
     * back after a restart. Restore rules: -1 (now-playing not queued) gives the first item, an
     * index past the queue gives none.
     */
    @Test
    public void phonePlaysOnAfterCompletionAndRestart() throws Exception {
        List<MediaFile> tracks = tracks();
        pb.clearQueue();
        pb.enqueueAndPlay(tracks); // a folder's tracks, enqueued and played
        awaitPlaying(tracks.get(0));
        long playingSince = System.currentTimeMillis();
        // QueuePlayer ignores a completion that comes within 3 s of its last action.
        Host.idleUntil(() -> System.currentTimeMillis() - playingSince > 3100, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS + 100));
        awaitPlaying(tracks.get(1));
        List<QueueItem> before = new ArrayList<QueueItem>(pb.getItems());
        pb.stop();
        await(() -> !pb.isPlaying());

        Host.endProcess(); // a new process on the same files
        Host.idle();
        app.onCreate();
        pb = boundController();
        assertEquals(before, pb.getItems());
        assertEquals(tracks, mediaFiles(pb.getItems()));
        assertEquals(before.get(1), pb.getCurrentItem());

        DlnaServices.getInstance().getPreferences().putInt("play_nowPlayingIndex", -1);
        assertEquals(before.get(0), new QueuePlayer(app).getCurrentItem());
        DlnaServices.getInstance().getPreferences().putInt("play_nowPlayingIndex", 2);
        assertNull(new QueuePlayer(app).getCurrentItem());
    }

    /**
     * Job 7: picking the stand-in renderer moves playback there; pause, play, seek, stop, position
     * polling, LastChange events and completion. A failed action (a seek past the end) throws its
     * error out of DlnaRenderer.execute, so the seek reports failure.
     */
    @Test
    public void dlnaRendererPlaysTheQueue() throws Exception {
        Renderer phone = pb.getRenderer();
        List<MediaFile> tracks = tracks();
        DlnaRenderer dmr = dlnaRenderer();
        pb.enqueueAndPlay(tracks);
        awaitPlaying(tracks.get(0));

        pb.setRenderer(dmr); // as the renderer selector does
        await(() -> pb.getRenderer() == dmr && dmr.isPlaying() && pb.isPlaying()); // PLAYING came as LastChange
        assertFalse(phone.isOpen());
        assertEquals(tracks.get(0), pb.getCurrentItem().getMediaFile());
        assertEquals(6000, dmr.getDuration());
        await(() -> dmr.getPosition() >= 1500);

        togglePause();
        await(() -> !dmr.isPlaying() && !pb.isPlaying());
        togglePause();
        await(() -> dmr.isPlaying() && pb.isPlaying());
        assertFalse(pb.seek(600000));
        assertTrue(pb.seek(200));
        await(() -> dmr.getPosition() < 1400);

        await(() -> tracks.get(1).equals(pb.getCurrentItem().getMediaFile()) && dmr.isPlaying());
        pb.stop();
        await(() -> !dmr.isPlaying() && !pb.isPlaying());
    }

    /**
     * Jobs 7 and 13: DlnaRenderer throws the actions that fail, a SetVolume the renderer refuses
     * and an open whose wait is interrupted (as stopping the loop does), which leaves nothing
     * opened; MediaPlayerTester records a volume step that threw as failed.
     */
    @Test
    public void dlnaRendererThrowsFailedActionsAndTheTesterRecordsThem() throws Exception {
        DlnaRenderer dmr = dlnaRenderer();
        MediaFile track = tracks().get(0);
        try {
            dmr.setVolume(101);
            fail();
        } catch (RendererException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Argument Value Out of Range"));
        }
        Thread.currentThread().interrupt();
        try {
            dmr.open(track.getURI());
            fail();
        } catch (RendererException e) {
            assertTrue(e.getCause() instanceof InterruptedException);
        } finally {
            Thread.interrupted();
        }
        assertFalse(dmr.isOpen());

        wifiOff();
        StringWriter report = new StringWriter();
        assertFalse(new MediaPlayerTester(dmr, track).testVolume(new PrintWriter(report)));
        assertTrue(report.toString(), report.toString().contains("FAILED    : Test VOLUME failed"));
    }

    /**
     * Job 13: the renderer test dialog, opened while the queue plays on the stand-in renderer,
     * stops the queue and runs MediaPlayerTester there with the current track, reporting each
     * check; none of the test's own events (set URI, stop) starts the queue again.
     */
    @Test
    public void rendererTestReportsWhatWorks() throws Exception {
        List<MediaFile> tracks = tracks();
        pb.setRenderer(dlnaRenderer());
        pb.enqueueAndPlay(tracks);
        awaitPlaying(tracks.get(0));
        RendererTestDialog dialog = new RendererTestDialog(app);
        dialog.setDialogTitle("Testing player", null, false);
        dialog.show();
        TextView output = (TextView) find(dialog.getWindow().getDecorView(), ScrollView.class).getChildAt(0);
        assertTrue(Host.idleUntil(() -> output.getText().toString().contains("Test finished."), 90000));
        String report = output.getText().toString();
        for (String line : new String[] {"Testing MediaFile : High Tone", "SUCCEEDED : media opened",
                "SUCCEEDED : play started", "SUCCEEDED : The player is paused", " / 0:00:06",
                "SUCCEEDED : The player is stoped", "SUCCEEDED : set volume to 1/4", "SUCCEEDED : set volume to 1/2"}) {
            assertTrue(line + " in:\n" + report, report.contains(line));
        }
        long finished = System.currentTimeMillis();
        Host.idleUntil(() -> System.currentTimeMillis() - finished > 3500, 5000);
        assertFalse(pb.isPlaying());
        assertEquals(tracks.get(0), pb.getCurrentItem().getMediaFile());
    }

    /**
     * PlayQueue: the ordered strategy stops at both ends (previous from none starts at the last);
     * the shuffle history keeps the 20 most recent picks for "previous"; a dequeued item leaves
     * the history.
     */
    @Test
    public void playQueueOrderHistoryAndDequeue() throws Exception {
        List<MediaFile> files = NodeBrowser.filterMediaFiles(browse(server()), MediaType.AUDIO);
        files.add((MediaFile) browse(server()).get(3)); // the picture makes a third item
        PlayQueue queue = playQueue();
        List<QueueItem> items = queue.enqueue(files);
        QueueItem a = items.get(0);
        QueueItem b = items.get(1);
        QueueItem c = items.get(2);
        assertSame(a, queue.selectItem());
        assertSame(b, queue.next(a));
        assertSame(c, queue.next(b));
        assertNull(queue.next(c));
        assertSame(c, queue.previous(null));
        assertSame(b, queue.previous(c));
        assertNull(queue.previous(a));

        queue.clearQueue();
        queue.enqueue(files);
        queue.setShuffleMode(ShuffleMode.SHUFFLE_ON);
        List<QueueItem> picks = new ArrayList<QueueItem>();
        while (picks.size() < 26) {
            QueueItem pick = queue.next(null);
            if (pick != null) {
                pick.setPlayed(true); // as QueuePlayer marks what it plays
                picks.add(pick);
            }
        }
        for (int i = 24; i >= 6; i--) {
            assertSame("pick " + i, picks.get(i), queue.previous(null));
        }
        assertNull(queue.previous(null));

        queue.clearQueue();
        queue.enqueue(files);
        queue.setShuffleMode(ShuffleMode.SHUFFLE_OFF);
        a = queue.selectItem();
        b = queue.next(a);
        c = queue.next(b);
        assertSame(b, queue.dequeue(b));
        queue.setShuffleMode(ShuffleMode.SHUFFLE_ON);
        assertSame(a, queue.previous(c));

        queue.setShuffleMode(ShuffleMode.SHUFFLE_OFF); // next from an item of a queue cleared since
        queue.clearQueue();
        queue.enqueue(files);
        assertNull(queue.next(c));
    }

    /**
     * QueuePlayer at the ends of the queue: with REPEAT_NONE next after the last and previous
     * before the first stop playback; with REPEAT_ALL previous before the first goes to the last.
     * The wake lock held while playing goes when playback stops there, or when an open fails.
     */
    @Test
    public void repeatAtTheEndsOfTheQueueAndTheWakeLock() throws Exception {
        List<MediaFile> tracks = tracks();
        QueuePlayer player = pb.getQueue();
        Field field = QueuePlayer.class.getDeclaredField("wakeLock");
        field.setAccessible(true);
        PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) field.get(player);
        player.enqueue(tracks);
        player.setRepeatMode(RepeatMode.REPEAT_NONE);
        player.playAt(1);
        awaitPlaying(tracks.get(1));
        assertTrue(wakeLock.isHeld());
        player.next();
        assertNull(player.getCurrentItem());
        assertFalse(player.isPlaying());
        assertFalse(wakeLock.isHeld());
        player.playAt(0);
        awaitPlaying(tracks.get(0));
        player.previous();
        assertNull(player.getCurrentItem());
        assertFalse(player.isPlaying());
        assertFalse(wakeLock.isHeld());

        player.setRepeatMode(RepeatMode.REPEAT_ALL);
        player.playAt(0);
        awaitPlaying(tracks.get(0));
        player.previous();
        awaitPlaying(tracks.get(1));

        wifiOff(); // the phone cannot open the track
        player.playAt(0);
        await(() -> !wakeLock.isHeld());
        assertFalse(player.isPlaying());
    }

    /*
     * Helpers
     */

    private static QueueController boundController() throws Exception {
        await(() -> DlnaServices.getInstance().getPlaybackService() != null);
        return (QueueController) DlnaServices.getInstance().getPlaybackService();
    }

    private static ContentLister browser() {
        return DlnaServices.getInstance().getBrowsingService();
    }

    private static List<BrowseNode> browse(BrowseNode node) {
        return browser().listChildren(node);
    }

    /** The stand-in media server, once discovery has found it. */
    private static BrowseNode server() throws Exception {
        BrowseNode root = browse(null).get(0);
        await(() -> !browse(root).isEmpty());
        return browse(root).get(0);
    }

    /** High Tone (6 s) and Low Tone (5 s), in the server's order. */
    private static List<MediaFile> tracks() throws Exception {
        return NodeBrowser.filterMediaFiles(browse(server()), MediaType.AUDIO);
    }

    private static DlnaRenderer dlnaRenderer() throws Exception {
        await(() -> DlnaServices.getInstance().getRenderers().size() > 1);
        return (DlnaRenderer) DlnaServices.getInstance().getRenderers().get(1);
    }

    private PlayQueue playQueue() throws Exception {
        Field field = QueuePlayer.class.getDeclaredField("queue");
        field.setAccessible(true);
        return (PlayQueue) field.get(pb.getQueue());
    }

    private static List<MediaFile> mediaFiles(List<QueueItem> items) {
        List<MediaFile> files = new ArrayList<MediaFile>();
        for (QueueItem item : items) {
            files.add(item.getMediaFile());
        }
        return files;
    }

    /** The play/pause button of the transport bar. */
    private void togglePause() {
        if (pb.isPlaying()) {
            pb.pause();
        } else {
            pb.play();
        }
    }

    /** Waits for the file to be the current item and playing (the loop thread is then settled). */
    private void awaitPlaying(MediaFile file) throws Exception {
        PlaybackQueue queue = pb;
        await(() -> queue.isPlaying() && queue.getCurrentItem() != null
                && file.equals(queue.getCurrentItem().getMediaFile()));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        assertTrue(Host.idleUntil(condition, WAIT));
    }

    /** The machine's Wi-Fi goes off: Android sends the state broadcast. */
    private void wifiOff() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        Host.idle();
    }

    private static ViewGroup find(View view, Class<? extends ViewGroup> type) {
        if (type.isInstance(view)) {
            return (ViewGroup) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewGroup found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
