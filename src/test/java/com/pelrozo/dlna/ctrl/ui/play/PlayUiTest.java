/*
 * Robolectric tests, with native graphics, for the play-related UI: now-playing panel, volume
 * dialog, playback notification, image viewer, queue list, transport bar and image zoomer. A
 * class-level setup writes a media folder for the media server to list, and each test starts with
 * Wi-Fi up and the playback service running. A test builds the main activity without resume and,
 * when it needs the panel, switches to Playing and resumes that fragment through playing(). It
 * then taps views or calls the service and polls with Host.idleUntil for at most WAIT. Results
 * come from the playback queue, the renderer's media info, the notification manager shadow and
 * view state. PlayFragment.playbackService is static and shared between tests, so end() clears it.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.Host;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.br.MediaType;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.browser.impl.NodeBrowser;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;
import com.pelrozo.dlna.ctrl.serv.play.dlna.DlnaRenderer;
import com.pelrozo.dlna.ctrl.serv.play.dlna.transport.GetMediaInfoAction;
import com.pelrozo.dlna.ctrl.serv.play.impl.PlaybackService;
import com.pelrozo.dlna.ctrl.ui.DlnaCtrlMain;
import com.pelrozo.dlna.ctrl.ui.NodeActionDispatcher;
import com.pelrozo.dlna.ctrl.ui.RenameDialog;
import com.pelrozo.dlna.ctrl.ui.imageviewer.ImagePagerActivity;
import com.pelrozo.dlna.ctrl.ui.imageviewer.ImageZoomer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Now-playing panel, volume dialog, notification and image viewer, with the renderer selector, queue
 * rows, transport bar and zoomer they rest on. DlnaCtrlMain is built without resume (the expiry
 * check ends the app there); the "Playing" fragment is resumed on its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.ProcessDeath.class)
public class PlayUiTest {
    /**
     * Upper bound in milliseconds for each poll; a condition still false by then fails its assert.
     */
    private static final long WAIT = 15000;

    /**
     * The stand-in server lists a copy of stubs/media with two more pictures: a copy of the portrait
     * and, as the folder's art, a 1280x640 picture with the portrait's EXIF orientation 6.
     */
    @BeforeClass
    public static void mediaFolder() throws Exception {
        // The folder is marked for deletion before its files; deleteOnExit deletes in reverse
        // order of registration, so the files go first and the folder is then empty.
        File media = Files.createTempDirectory("pui-media").toFile();
        media.deleteOnExit();
        for (String name : new String[] {"High Tone.wav", "Low Tone.wav", "Portrait.jpg", "Snapshot.jpg"}) {
            // Names starting with "S" (Snapshot.jpg) are filled from Portrait.jpg, which gives a
            // second copy of the portrait under another name.
            copy(Files.readAllBytes(new File("stubs/media", name.startsWith("S") ? "Portrait.jpg" : name).toPath()), media, name);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A new 1280×640 RGB image, black by default, encoded as JPEG in memory.
        ImageIO.write(new BufferedImage(1280, 640, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] plain = jpeg.toByteArray();
        // The 36 bytes after the portrait's two-byte start-of-image marker.
        byte[] exif = Arrays.copyOfRange(Files.readAllBytes(new File("stubs/media/Portrait.jpg").toPath()), 2, 38);
        jpeg.reset();
        // The new file is the JPEG's start-of-image marker, then the portrait's segment, then the
        // rest of the JPEG, so the segment sits before the image data.
        jpeg.write(plain, 0, 2);
        jpeg.write(exif);
        jpeg.write(plain, 2, plain.length - 2);
        copy(jpeg.toByteArray(), media, "Album.jpg");
        // The folder's path is passed as a system property, set once for the class before any test
        // starts the app.
        System.setProperty("dlna.stub.media", media.getPath());
    }

    private static void copy(byte[] content, File folder, String name) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), content);
        // Marked after the folder, so it is deleted before it.
        file.deleteOnExit();
    }

    @Before
    public void begin() throws Exception {
        // Every source the media player opens reports a 6000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        Host.connectWifi();
        // Each test starts with the playback service available; the helpers below rely on it.
        assertTrue(Host.idleUntil(() -> app().getPlaybackService() != null, WAIT));
    }

    @After
    public void end() throws Exception {
        Host.endProcess();
        // The static field outlives the test; left set, it would let the wait in the next test's
        // playing() pass before that test's own service connects.
        PlayFragment.playbackService = null;
    }

    private static DlnaServices app() {
        return DlnaServices.getInstance();
    }

    private static DlnaCtrlMain main() {
        // Built without resume, because resuming runs the expiry check that ends the app.
        DlnaCtrlMain main = Robolectric.buildActivity(DlnaCtrlMain.class).create().start().postCreate(null).visible().get();
        Host.idle();
        return main;
    }

    /** Switches to the "Playing" tab and resumes its fragment, whose service connection then arrives. */
    private static PlayFragment playing(DlnaCtrlMain main) throws Exception {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Playing");
        Host.idle();
        PlayFragment fragment = (PlayFragment) main.getSupportFragmentManager().findFragmentByTag("Playing");
        // Called directly because the activity itself is never resumed.
        fragment.onResume();
        assertTrue(Host.idleUntil(() -> PlayFragment.playbackService != null, WAIT));
        // The layout gives the views real sizes so the list, spinner and pager can build their
        // children.
        layout(main);
        Host.idle();
        return fragment;
    }

    private static void layout(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // Views of an activity that is never resumed are not laid out by the window; this measures
        // and places them on a 480×800 screen.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
    }

    /** The files of one type at the top of the stand-in media server, listed as the library does. */
    private static List<MediaFile> files(MediaType type) throws Exception {
        assertTrue(Host.idleUntil(() -> !app().getServiceManager().getContentDirectories().isEmpty(), WAIT));
        // Lists the top level of the first content directory and keeps the files of that type in
        // listing order. The tests rely on that order: High Tone before Low Tone, and three
        // pictures.
        return NodeBrowser.filterMediaFiles(app().getBrowsingService().listChildren(
                app().getServiceManager().getContentDirectories().get(0)), type);
    }

    private static DlnaRenderer renderer() throws Exception {
        assertTrue(Host.idleUntil(() -> !app().getServiceManager().getRenderers().isEmpty(), WAIT));
        // The first renderer found.
        return app().getServiceManager().getRenderers().get(0);
    }

    private static String current() {
        QueueItem item = app().getPlaybackService().getCurrentItem();
        // Null when there is no current item.
        return item == null ? null : item.getMediaFile().getName();
    }

    /** The text of a view of the activity, the dialog, the row or the expanded notification. */
    private static String text(Object holder, int id) {
        // Picks the lookup by holder type: Activity, Dialog or View, and otherwise treats the
        // holder as a Notification and uses its expanded layout; a missing id fails with an
        // exception.
        View view = holder instanceof Activity ? ((Activity) holder).findViewById(id) : holder instanceof Dialog
                ? ((Dialog) holder).findViewById(id) : holder instanceof View ? ((View) holder).findViewById(id)
                : expanded((Notification) holder, null).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static Bitmap bitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Null until a bitmap is set, so polls on it wait for loading to end.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static int image(View button) {
        // The drawable resource the button's image was created from.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    // ---- job 8: now-playing panel --------------------------------------------------------------

    @Test
    public void nowPlayingPanelShowsTheTrackItsArtTogglesAndProperties() throws Exception {
        DlnaCtrlMain main = main();
        playing(main);
        // Plays the first audio file through the service the fragment holds.
        PlayFragment.playbackService.play(files(MediaType.AUDIO).get(0));
        assertTrue(Host.idleUntil(() -> "High Tone".equals(text(main, R.id.pmi_tv_title_value)), WAIT));
        assertEquals("Stand-in Ensemble", text(main, R.id.pmi_tv_artiste_value));
        assertEquals("Test Tones", text(main, R.id.pmi_tv_album_value));
        // The folder's 1280x640 art, downsampled by 4 for the 320x320 cache and turned upright.
        ImageView art = (ImageView) main.findViewById(R.id.pnp_iv_album_art);
        // Worked sizes: 1280×640 ÷ 4 = 320×160, and turning it upright swaps them to 160 wide by
        // 320 high.
        assertTrue(Host.idleUntil(() -> bitmap(art) != null, WAIT));
        assertEquals(160, bitmap(art).getWidth());
        assertEquals(320, bitmap(art).getHeight());

        // Tapping the panel folds the info and renderer rows; the lock keeps them as they are.
        View overlay = main.findViewById(R.id.pmi_lv_info_translucent);
        View rendererRow = main.findViewById(R.id.pnp_ll_renderer);
        View panel = (View) overlay.getParent();
        View lock = main.findViewById(R.id.pnp_ib_lock);
        // A tap on the panel hides both the info overlay and the renderer row.
        panel.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.GONE, rendererRow.getVisibility());
        lock.performClick();
        assertEquals(R.drawable.pc_ic_padlock_locked, image(lock));
        // While locked, a tap changes nothing and the overlay stays hidden.
        panel.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        lock.performClick();
        assertEquals(R.drawable.pc_ic_padlock_opened, image(lock));
        // Unlocked again, a tap brings both rows back.
        panel.performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, rendererRow.getVisibility());

        // The info button lists the media properties of the playing item.
        main.findViewById(R.id.pnp_ib_info).performClick();
        // The info button opens a PropertiesDialog for the playing item.
        Dialog properties = ShadowDialog.getLatestDialog();
        assertTrue(properties instanceof PropertiesDialog && properties.isShowing());
        String shown = text(properties, R.id.st_tv_text);
        // The shown text is the failure message.
        assertTrue(shown, shown.contains("Format : audio/wav") && shown.contains("album : Test Tones"));
    }

    // ---- job 9: volume dialog ------------------------------------------------------------------

    private static VolumeDialog volumeKey(DlnaCtrlMain main, int key) {
        // The activity must consume both events; the dialog they open must be a VolumeDialog, or
        // the cast throws.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
        VolumeDialog dialog = (VolumeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void press(Dialog dialog, int key) {
        // Only a down event is sent; each one moves the volume by one step.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
    }

    @Test
    public void volumeKeysSetTheVolumeOfThePhoneAndOfTheRenderer() throws Exception {
        DlnaCtrlMain main = main();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setStreamMaxVolume(25); // a phone whose music stream has 25 steps
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
        // With the phone as renderer, the dialog is titled with the phone renderer's name and the
        // bar spans the stream's 25 steps.
        VolumeDialog phone = volumeKey(main, KeyEvent.KEYCODE_VOLUME_UP);
        SeekBar bar = (SeekBar) phone.findViewById(R.id.pv_sb_volume);
        assertEquals("Android Renderer", shadowOf(phone).getTitle().toString());
        assertEquals(25, bar.getMax());
        assertEquals(20, bar.getProgress());
        press(phone, KeyEvent.KEYCODE_VOLUME_UP); // a sixteenth of the maximum, rounded
        // Worked step: 25 ÷ 16 = 1.5625, rounded to 2, so 20 → 22, and a down press returns it to
        // 20.
        assertEquals(22, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(phone, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(20, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Once a DLNA renderer is current, the volume keys act on it instead of the phone.
        DlnaRenderer tv = select(renderer());
        int before = tv.getVolume();
        VolumeDialog remote = volumeKey(main, KeyEvent.KEYCODE_VOLUME_DOWN);
        bar = (SeekBar) remote.findViewById(R.id.pv_sb_volume);
        assertEquals(tv.getName(), shadowOf(remote).getTitle().toString());
        // A renderer's volume runs from 0 to 100.
        assertEquals(100, bar.getMax());
        assertEquals(before, bar.getProgress());
        press(remote, KeyEvent.KEYCODE_VOLUME_DOWN);
        // The step is 100 ÷ 16 = 6.25, clamped to 0–100. For example, from 50 a down press gives
        // round(43.75) = 44, and an up press gives round(50.25) = 50.
        int lower = Math.max(0, Math.round(before - 6.25f));
        assertEquals(lower, tv.getVolume());
        press(remote, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(Math.min(100, Math.round(lower + 6.25f)), tv.getVolume());
        // Left alone for 3 s, the dialogs close themselves.
        assertTrue(Host.idleUntil(() -> !phone.isShowing() && !remote.isShowing(), WAIT));
    }

    /** Playback moves to the renderer (the selector's call). */
    private static DlnaRenderer select(DlnaRenderer tv) throws Exception {
        // The switch completes asynchronously, hence the poll.
        app().getPlaybackService().setRenderer(tv);
        assertTrue(Host.idleUntil(() -> app().getPlaybackService().getRenderer() == tv, WAIT));
        return tv;
    }

    // ---- job 10: playback notification ---------------------------------------------------------

    @Test
    public void notificationButtonsReachThePlaybackService() throws Exception {
        // The queue alone, without any activity, drives the notification.
        PlaybackQueue queue = app().getPlaybackService();
        queue.enqueue(files(MediaType.AUDIO));
        queue.play();
        assertTrue(Host.idleUntil(() -> queue.isPlaying() && notification() != null, WAIT));
        // The notification is posted on the "playback" channel, which must be registered with the
        // manager.
        assertEquals("playback", notification().getChannelId());
        assertNotNull(((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("playback"));
        assertEquals("High Tone", text(notification(), R.id.pn_tv_line1));

        // Each tap goes through the notification's own pending intent into the service.
        tap(R.id.pn_ib_next);
        assertTrue(Host.idleUntil(() -> "Low Tone".equals(current()) && queue.isPlaying()
                && "Low Tone".equals(text(notification(), R.id.pn_tv_line1)), WAIT));
        tap(R.id.pn_ib_prev);
        assertTrue(Host.idleUntil(() -> "High Tone".equals(current()) && queue.isPlaying(), WAIT));
        // The play button toggles pause; its icon shows play while paused and pause while playing.
        tap(R.id.pn_ib_play);
        assertTrue(Host.idleUntil(() -> !queue.isPlaying() && image(notification(), R.id.pn_ib_play) == R.drawable.pc_ic_play, WAIT));
        tap(R.id.pn_ib_play);
        assertTrue(Host.idleUntil(() -> queue.isPlaying() && image(notification(), R.id.pn_ib_play) == R.drawable.pc_ic_pause, WAIT));
        // Stop closes the track (pause keeps it open); play opens it again.
        tap(R.id.pn_ib_stop);
        assertTrue(Host.idleUntil(() -> !queue.isPlaying() && !queue.getRenderer().isOpen(), WAIT));
        // Start of the timeline for the delayed removal that a stop schedules.
        long stopped = System.currentTimeMillis();
        // Playing again from the app takes the notification back from its removal 10 s after a stop.
        queue.play();
        assertTrue(Host.idleUntil(() -> queue.isPlaying() && "High Tone".equals(current()), WAIT));
        // Stopped again, and played once the first removal has come due: the second is called off too.
        Host.idleUntil(() -> System.currentTimeMillis() - stopped > 4000, WAIT);
        // Timeline: the first stop is at t0 and this second stop at about t0 + 4 s. The play below
        // comes at about t0 + 10.5 s, when the first removal is due. The wait then runs to about
        // t0 + 15 s, past the second removal as well.
        queue.stop();
        assertTrue(Host.idleUntil(() -> !queue.isPlaying(), WAIT));
        long stoppedAgain = System.currentTimeMillis();
        Host.idleUntil(() -> System.currentTimeMillis() - stopped > 10500, WAIT);
        queue.play();
        assertTrue(Host.idleUntil(() -> queue.isPlaying(), WAIT));
        Host.idleUntil(() -> System.currentTimeMillis() - stoppedAgain > 11000, WAIT);
        // The notification is still there, so both removals were called off by the plays.
        assertNotNull(notification());
    }

    private static Notification notification() {
        // The notification posted under id 1, or null if none is showing.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static View expanded(Notification notification, RemoteViews.InteractionHandler handler) {
        // Inflates the big layout; when a handler is given, it receives clicks on the layout's
        // pending intents instead of their being sent.
        return notification.bigContentView.apply(RuntimeEnvironment.getApplication(), null, handler);
    }

    private static int image(Notification notification, int id) {
        return image(expanded(notification, null).findViewById(id));
    }

    /** Taps a button of the expanded notification: Android starts the playback service with its intent. */
    private static void tap(int button) {
        // A one-element array lets the lambda hand back the tapped intent.
        PendingIntent[] tapped = new PendingIntent[1];
        expanded(notification(), (view, intent, response) -> {
            tapped[0] = intent;
            return true;
        }).findViewById(button).performClick();
        Intent intent = shadowOf(tapped[0]).getSavedIntent();
        assertTrue(shadowOf(tapped[0]).isServiceIntent());
        // The intent must be a service intent for PlaybackService.
        assertEquals(PlaybackService.class.getName(), intent.getComponent().getClassName());
        ((PlaybackService) shadowOf(tapped[0]).getSavedContext()).onStartCommand(intent, 0, 1);
    }

    // ---- job 11: image viewer ------------------------------------------------------------------

    @Test
    public void imageViewerPagesZoomsAndShowsEachPictureOnTheRenderer() throws Exception {
        // The renderer is selected before the viewer opens, so every page shown goes to it.
        DlnaRenderer tv = select(renderer());
        DlnaCtrlMain main = main();
        List<MediaFile> pictures = files(MediaType.PICTURE);
        assertEquals(3, pictures.size());
        // Opens the viewer on the first picture, with the whole list to page through.
        NodeActionDispatcher.openImageViewer(pictures.get(0), pictures, main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.iv_p_view_pager);
        layout(viewer);
        // Opening the viewer already sends the first picture to the renderer.
        assertEquals(pictures.get(0).getURI(), shownOn(tv));

        swipe(viewer, pager, 1);
        assertEquals(pictures.get(1).getURI(), shownOn(tv));
        // The page now on screen, found by its position.
        ImageZoomer zoomer = page(pager);
        assertTrue(Host.idleUntil(() -> bitmap(zoomer) != null, WAIT));
        // Pinches at the pager's centre up to the zoomer's largest scale.
        pinch(zoomer, pager.getWidth() / 2f, pager.getHeight() / 2f);
        assertTrue(zoomer.canPan(-1) && zoomer.canPan(1));

        // The next picture goes to the renderer; the page left behind is back to fitted.
        swipe(viewer, pager, 1);
        assertEquals(pictures.get(2).getURI(), shownOn(tv));
        // The zoomer kept from before is the page left behind; the swipe has put it back to
        // fitted.
        assertFalse(zoomer.canPan(-1) || zoomer.canPan(1));
        swipe(viewer, pager, -1);
        assertEquals(pictures.get(1).getURI(), shownOn(tv));
    }

    /** What the stand-in renderer has been given to show. */
    private static String shownOn(DlnaRenderer tv) throws Exception {
        // Asks the renderer for its media info; CurrentURI is the last URI it was given.
        GetMediaInfoAction info = tv.getTransport().newGetMediaInfo();
        tv.execute(info);
        return info.getMediaInfo().getCurrentURI();
    }

    /** Drags the pager three quarters of a page (a negative count goes back); it settles on that page. */
    private static void swipe(Activity viewer, ViewPager pager, int pages) {
        assertTrue(pager.beginFakeDrag());
        // The drag distance is −pages × width × 0.75. For example, a 480-pixel pager with pages =
        // 1 drags 360 pixels left, which moves to the next page.
        pager.fakeDragBy(-pages * pager.getWidth() * 0.75f);
        pager.endFakeDrag();
        // Ten 100 ms steps of the main looper with computeScroll give the settle animation one
        // second to finish.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pager.computeScroll();
        }
        Host.idle();
        // Lays out again so the page now in view has its position.
        layout(viewer);
    }

    private static ImageZoomer page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The page in view is the child whose left edge equals the scroll offset. For example,
            // with 480-pixel pages and no margin, the third page starts at 960 when scrollX is
            // 960.
            if (child.getLeft() == pager.getScrollX()) {
                return (ImageZoomer) child;
            }
        }
        throw new AssertionError("no page in view");
    }

    private static MotionEvent touch(int action, float... xy) {
        // Coordinates come in x, y pairs; the pointer count is length ÷ 2, so an odd last value is
        // ignored.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow their index: 0 for the first finger, 1 for the second.
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].setAxisValue(MotionEvent.AXIS_X, xy[2 * i]);
            at[i].setAxisValue(MotionEvent.AXIS_Y, xy[2 * i + 1]);
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; meta state, button state and flags are 0
        // and both precisions are 1.
        return MotionEvent.obtain(now, now, action, ids.length, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /** Two fingers spread far apart (zooms to the most the zoomer allows) and lift. */
    private static void pinch(View view, float x, float y) {
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT puts pointer index 1 into the action, so
        // POINTER_DOWN and POINTER_UP refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 150, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, x - 150, y, x + 150, y));
        // The half-spread doubles 200, 400, 800, 1600, 3200: five moves taking the finger gap from
        // 300 to 6400 pixels, far past any scale limit.
        for (int spread = 200; spread <= 3200; spread *= 2) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - spread, y, x + spread, y));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, x - 3200, y, x + 3200, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 3200, y));
    }

    /** One finger moves dx to the right. */
    private static void drag(View view, float dx) {
        // Down at (100, 100), two moves to the right (halfway, then all the way), then up at the
        // end point.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 + dx / 2, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 + dx, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100 + dx, 100));
    }

    // ---- rules and error paths -----------------------------------------------------------------

    @Test
    public void rendererAliasMustDifferFromTheOtherRenderersAndInfoNeedsAnItem() throws Exception {
        // The renderer is known before the panel is built: the selector has the list from the start.
        renderer().setAlias("Kitchen");
        DlnaCtrlMain main = main();
        playing(main);
        // The alias dialog edits the current renderer, the phone, which has no alias yet and so
        // shows its name.
        main.findViewById(R.id.pnp_ib_alias).performClick();
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        EditText alias = (EditText) rename.findViewById(R.id.ad_tv_alias_value);
        assertEquals("Android Renderer", alias.getText().toString());
        alias.setText("kitchen");
        // "kitchen" differs from the other renderer's alias "Kitchen" only in case and is refused:
        // the dialog stays open and no alias is set.
        rename.findViewById(R.id.rn_bt_ok).performClick();
        assertTrue(rename.isShowing());
        assertNull(PlayFragment.playbackService.getRenderer().getAlias());
        alias.setText("Pocket");
        // A distinct alias is accepted and the dialog closes.
        rename.findViewById(R.id.rn_bt_ok).performClick();
        assertFalse(rename.isShowing());
        assertEquals("Pocket", PlayFragment.playbackService.getRenderer().getAlias());
        // Opening the selector lists the renderers again, under their aliases.
        main.findViewById(R.id.pnp_v_spinner_mask).performClick();
        layout(main);
        Spinner spinner = (Spinner) main.findViewById(R.id.pnp_render);
        // The selected row now shows the phone under its new alias.
        assertEquals("Pocket", text(spinner.getSelectedView(), R.id.prsi_tv_name));
        // The user's next pick in the selector moves playback there.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getAdapter().getView(1, null, spinner), 1, 1);
        // Position 1 holds the DLNA renderer, which becomes current.
        assertTrue(Host.idleUntil(() -> PlayFragment.playbackService.getRenderer() == renderer(), WAIT));

        // Nothing has been played, so the info button only toasts.
        main.findViewById(R.id.pnp_ib_info).performClick();
        Host.idle();
        assertEquals("This button shows media properties. But there is no media selected yet.", ShadowToast.getTextOfLatestToast());
    }

    /** Once the playback service has gone (or before it connects), the playing controls do nothing. */
    @Test
    public void controlsWaitForThePlaybackService() throws Exception {
        renderer();
        DlnaCtrlMain main = main();
        playing(main);
        // The service goes: Android tells the transport bar's connection and the fragment's.
        Field control = DlnaCtrlMain.class.getDeclaredField("playControl");
        // Private fields reached by reflection: the activity's playControl and that controller's
        // serviceConnection. Calling onServiceDisconnected on it mimics Android reporting the
        // service gone.
        Field connection = PlaybackController.class.getDeclaredField("serviceConnection");
        control.setAccessible(true);
        connection.setAccessible(true);
        ((ServiceConnection) connection.get(control.get(main))).onServiceDisconnected(null);
        // The fragment learns of the loss through its static field.
        PlayFragment.playbackService = null;
        // Each playing control is tapped; none of them may act.
        main.findViewById(R.id.pc_ib_pause).performClick();
        main.findViewById(R.id.pc_ib_next).performClick();
        main.findViewById(R.id.pnp_ib_alias).performClick();
        main.findViewById(R.id.pnp_v_spinner_mask).performClick();
        Spinner spinner = (Spinner) main.findViewById(R.id.pnp_render);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getAdapter().getView(1, null, spinner), 1, 1);
        main.findViewById(R.id.pnp_ib_info).performClick();
        Host.idle();
        // No rename dialog opened, no renderer switch took place and nothing plays.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RenameDialog);
        assertEquals("This button shows media properties. But there is no media selected yet.", ShadowToast.getTextOfLatestToast());
        assertFalse(app().getPlaybackService().getRenderer() instanceof DlnaRenderer);
        assertFalse(app().getPlaybackService().isPlaying());
    }

    @Test
    public void queueRowsAreColouredNowPlayingThenFailedThenPlayed() throws Exception {
        DlnaCtrlMain main = main();
        playing(main);
        List<MediaFile> files = new ArrayList<MediaFile>(files(MediaType.AUDIO));
        files.addAll(files(MediaType.PICTURE).subList(0, 2));
        // The items come back in the order the files were enqueued.
        List<QueueItem> items = PlayFragment.playbackService.enqueue(files);
        // Row 0 is marked failed yet must take the now-playing colour, so now playing outranks
        // failed. Row 1 is failed and played and must show failed. Row 2 shows played and row 3
        // shows normal.
        items.get(0).setFailed(true);
        items.get(1).setFailed(true);
        items.get(1).setPlayed(true);
        items.get(2).setPlayed(true);
        ListView list = (ListView) main.findViewById(R.id.pq_lv_queue);
        int[] colours = {R.color.q_now_playing, R.color.q_failed, R.color.q_played, R.color.q_normal};
        for (int i = 0; i < colours.length; i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.li_tv_text1);
            assertEquals(files.get(i).getName(), row.getText().toString());
            assertEquals(main.getResources().getColor(colours[i]), row.getCurrentTextColor());
            // Only the now-playing row is bold.
            assertEquals(i == 0, row.getTypeface() == Typeface.DEFAULT_BOLD);
        }
    }

    @Test
    public void queueMenuAndRowClickSkipDequeueKeepAShortcutAndClear() throws Exception {
        DlnaCtrlMain main = main();
        PlayFragment fragment = playing(main);
        PlaybackQueue queue = PlayFragment.playbackService;
        List<QueueItem> items = queue.enqueue(files(MediaType.AUDIO));
        ListView list = (ListView) main.findViewById(R.id.pq_lv_queue);
        // Play from row 1's menu makes Low Tone current.
        choose(fragment, list, 1, R.id.qcm_play);
        assertTrue(Host.idleUntil(() -> "Low Tone".equals(current()), WAIT));
        View row = list.getAdapter().getView(0, null, list);
        // A plain tap on row 0 plays that row.
        assertTrue(list.performItemClick(row, 0, 0));
        assertTrue(Host.idleUntil(() -> "High Tone".equals(current()), WAIT));

        int shortcuts = app().getScBrowseService().getTopNodes().size();
        // The shortcut action adds one top node to the shortcut listing.
        choose(fragment, list, 0, R.id.qcm_shortcut);
        assertEquals(shortcuts + 1, app().getScBrowseService().getTopNodes().size());
        choose(fragment, list, 1, R.id.qcm_dequeue);
        assertTrue(Host.idleUntil(() -> !queue.getItems().contains(items.get(1)), WAIT));
        assertEquals(1, queue.getItems().size());
        // Clear empties both the queue and the list's adapter.
        choose(fragment, list, 0, R.id.qcm_clear_queue);
        assertTrue(Host.idleUntil(() -> queue.getItems().isEmpty() && list.getAdapter().getCount() == 0, WAIT));
    }

    /** Long-press on a queue row: the fragment builds the menu, which offers the action, then takes it. */
    private static void choose(PlayFragment fragment, ListView list, int position, int action) {
        // The info's position and id are both the row position, as the fragment reads them.
        AdapterContextMenuInfo info = new AdapterContextMenuInfo(list.getAdapter().getView(position, null, list), position, position);
        Host.ContextMenuBuilt menu = new Host.ContextMenuBuilt(list.getContext());
        // The fragment fills the menu for the row; the action must be offered before it is taken.
        fragment.onCreateContextMenu(menu, list, info);
        assertNotNull(menu.findItem(action));
        // RoboMenuItem carries no menu info of its own, so the override hands over the row's info
        // as the platform would.
        assertTrue(fragment.onContextItemSelected(new RoboMenuItem(action) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        }));
        Host.idle();
    }

    @Test
    public void transportButtonsCallTheQueueAndThePauseButtonFollowsPlaying() throws Exception {
        // The transport bar of the main activity works without the Playing tab.
        DlnaCtrlMain main = main();
        PlaybackQueue queue = app().getPlaybackService();
        queue.enqueue(files(MediaType.AUDIO));
        View pause = main.findViewById(R.id.pc_ib_pause);
        // With nothing playing, the pause button shows the play icon.
        assertEquals(R.drawable.pc_ic_play, image(pause));
        pause.performClick();
        assertTrue(Host.idleUntil(() -> queue.isPlaying() && image(pause) == R.drawable.pc_ic_pause, WAIT));
        main.findViewById(R.id.pc_ib_next).performClick();
        assertTrue(Host.idleUntil(() -> "Low Tone".equals(current()) && queue.isPlaying(), WAIT));
        main.findViewById(R.id.pc_ib_prev).performClick();
        assertTrue(Host.idleUntil(() -> "High Tone".equals(current()) && queue.isPlaying(), WAIT));
        pause.performClick();
        assertTrue(Host.idleUntil(() -> !queue.isPlaying() && image(pause) == R.drawable.pc_ic_play, WAIT));
        pause.performClick();
        assertTrue(Host.idleUntil(() -> queue.isPlaying() && image(pause) == R.drawable.pc_ic_pause, WAIT));
        main.findViewById(R.id.pc_ib_stop).performClick();
        // Stop closes the track on the renderer and returns the button to play.
        assertTrue(Host.idleUntil(() -> !queue.getRenderer().isOpen() && image(pause) == R.drawable.pc_ic_play, WAIT));
        pause.performClick();
        // Play after a stop opens the current track again.
        assertTrue(Host.idleUntil(() -> queue.isPlaying() && "High Tone".equals(current()), WAIT));
    }

    @Test
    public void zoomerPansOnlyWithinThePictureAndZoomsAtMostFourTimes() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout frame = new FrameLayout(context);
        ImageZoomer zoomer = new ImageZoomer(context);
        frame.addView(zoomer);
        // A 16×32 bitmap in a 200×200 frame.
        zoomer.setImageBitmap(Bitmap.createBitmap(16, 32, Bitmap.Config.ARGB_8888));
        frame.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 200, 200);
        // Fitted: 100x200 in the middle, nothing to pan; one finger does nothing.
        assertEquals(6.25f, matrix(zoomer, Matrix.MSCALE_X), 0.01f);
        drag(zoomer, 60);
        assertFalse(zoomer.canPan(-1) || zoomer.canPan(1));
        assertEquals(50f, matrix(zoomer, Matrix.MTRANS_X), 0.01f);

        pinch(zoomer, 100, 100);
        // The largest scale is 4 × 6.25 = 25, so the picture is 400 pixels wide and can pan both
        // ways.
        assertEquals(25f, matrix(zoomer, Matrix.MSCALE_X), 0.01f);
        assertTrue(zoomer.canPan(-1) && zoomer.canPan(1));
        drag(zoomer, 5000);
        // A far drag to the right stops with the left edge at 0.
        assertEquals(0f, matrix(zoomer, Matrix.MTRANS_X), 0.01f);
        assertTrue(!zoomer.canPan(-1) && zoomer.canPan(1));
        drag(zoomer, -5000);
        // A far drag to the left stops at 200 − 400 = −200, with the right edge at the frame's
        // edge.
        assertEquals(-200f, matrix(zoomer, Matrix.MTRANS_X), 0.01f);
        assertTrue(zoomer.canPan(-1) && !zoomer.canPan(1));

        zoomer.reset();
        // reset() returns to the fitted scale with nothing to pan.
        assertEquals(6.25f, matrix(zoomer, Matrix.MSCALE_X), 0.01f);
        assertFalse(zoomer.canPan(-1) || zoomer.canPan(1));
    }

    /** A value of the zoomer's matrix: the scale or the left edge of the picture. */
    private static float matrix(ImageView view, int index) {
        float[] values = new float[9];
        // The nine values in row-major order; MSCALE_X is the horizontal scale and MTRANS_X the
        // picture's left edge.
        view.getImageMatrix().getValues(values);
        return values[index];
    }
}
