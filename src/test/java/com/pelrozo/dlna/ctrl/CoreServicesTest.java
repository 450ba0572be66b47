/*
 * Drives the app's application object, services and screens under Robolectric, and calls the plain
 * helpers (preference parsing, stack-trace text, DIDL durations, image metadata, expiry) directly.
 * The @After method calls Host.endProcess after every test. Tests that need a restart call
 * endWholeProcess and then startProcess, which reruns DlnaCtrlApp.onCreate on the same files
 * directory; the persistence and database-fallback tests depend on that order. The discovery test
 * waits through Host.idleUntil for devices announced on the network object, and restores the
 * devices and Wi-Fi in a finally block whatever the outcome.
 */
package com.pelrozo.dlna.ctrl;

import android.app.Activity;
import android.app.Application;
import android.content.ServiceConnection;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.db.Db4oDatabase;
import com.pelrozo.dlna.ctrl.db.NullDatabase;
import com.pelrozo.dlna.ctrl.pref.DLPreferenceActivity;
import com.pelrozo.dlna.ctrl.pref.PreferenceStore;
import com.pelrozo.dlna.ctrl.presenter.TimeFormat;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.br.INServer;
import com.pelrozo.dlna.ctrl.serv.br.MediaType;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFolder;
import com.pelrozo.dlna.ctrl.serv.browser.impl.RecentlyPlayedFolder;
import com.pelrozo.dlna.ctrl.serv.manager.ServerAndWifiListener;
import com.pelrozo.dlna.ctrl.serv.manager.UpnpServiceManager;
import com.pelrozo.dlna.ctrl.serv.manager.WifiBroadcastReceiver;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;
import com.pelrozo.dlna.ctrl.serv.play.dlna.DlnaRenderer;
import com.pelrozo.dlna.ctrl.serv.play.impl.AndroidRenderer;
import com.pelrozo.dlna.ctrl.serv.service.contentdirectory.ContentDirectoryService;
import com.pelrozo.dlna.ctrl.ui.DlnaCtrlMain;

import org.acra.ACRA;
import org.fourthline.cling.standin.StandInNetwork;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import unnamed.Directory;
import unnamed.ExpiryCheck;
import unnamed.IndentedLogFormatter;
import unnamed.ImageSizeDirectory;
import unnamed.MessageBoard;
import unnamed.MetadataParseException;
import unnamed.MetadataParser;
import unnamed.MetadataStore;
import unnamed.OrientationDirectory;
import unnamed.StackTraces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The core of the app: start-up and its services, device discovery and the Wi-Fi receiver, the
 * preferences and the database, run from the app's own start (Robolectric creates DlnaCtrlApp
 * from the manifest before each test), then the rules and error paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ProcessDeath.class)
public class CoreServicesTest {

    /**
     * The database file's name in the app's files directory. The persistence test checks that the
     * file is non-empty after a restart, and the fallback test puts a directory or junk in its
     * place.
     */
    private static final String DB_FILE = "ginkgo_0_9_33.dat";

    /**
     * JUnit runs this after every test, whether the test passed or failed.
     */
    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    // ---------------------------------------------------------------- Job 1: start-up

    @Test
    public void startUpCreatesEveryServiceAndTheMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DlnaCtrlApp);
        // getInstance must hand back the very object Robolectric created, not a second
        // application.
        assertSame(RuntimeEnvironment.getApplication(), DlnaCtrlApp.getInstance());
        // The services were built at application start, so each getter below should return a ready
        // object; a Db4oDatabase rather than the NullDatabase fallback shows that the database
        // file opened.
        final DlnaServices services = DlnaServices.getInstance();
        assertNotNull(services.getPreferences());
        assertTrue(services.getDatabase() instanceof Db4oDatabase);
        assertNotNull(services.getServiceManager());
        assertNotNull(services.getBrowsingService());
        assertNotNull(services.getRecentlyPlayedService());
        assertNotNull(services.getScBrowseService());
        assertNotNull(services.getTextProvider());
        assertNotNull(services.getIconLoader());
        assertNotNull(services.getLargeThumbCache());
        assertNotNull(services.getScreenThumbCache());
        // The playback service is polled with a limit of 5000, unlike the getters above that are
        // checked at once.
        assertTrue(Host.idleUntil(() -> services.getPlaybackService() != null, 5000));
        assertNotNull(DlnaCtrlApp.tracker);
        assertNotNull(ACRA.getErrorReporter());

        // The controller goes through postCreate and visible but never resume, since resume runs
        // the expiry check and ends the activity.
        Activity main = Robolectric.buildActivity(DlnaCtrlMain.class).create().start().postCreate(null).visible().get();
        // Robolectric's TabHost keeps the tab specs itself, with their indicator views.
        ShadowTabHost tabs = Shadow.extract(main.findViewById(android.R.id.tabhost));
        // Each tab's tag is also its title, so one string both finds the spec and is compared with
        // the indicator's title view.
        for (String title : new String[] {"Library", "Favorites", "Playing"}) {
            ShadowTabHost.ShadowTabSpec tab = Shadow.extract(tabs.getSpecByTag(title));
            assertEquals(title, ((TextView) tab.getIndicatorAsView().findViewById(android.R.id.title)).getText().toString());
        }
        // The library fragment must be attached under the tag "Library" once create has run.
        assertNotNull(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("Library"));
        // A transport button with no click listener fails with its resource entry name in the
        // message, for example pc_ib_stop.
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.pl_ll_play_control);
        for (int id : new int[] {R.id.pc_ib_prev, R.id.pc_ib_pause, R.id.pc_ib_stop, R.id.pc_ib_next}) {
            View button = bar.findViewById(id);
            assertTrue("transport button bound: " + main.getResources().getResourceEntryName(id),
                    button.hasOnClickListeners());
        }
    }

    // ---------------------------------------------------------------- Job 2: discovery, Wi-Fi

    @Test
    public void devicesComeAndGoThroughTheRegistryAndWifiOffIsHeard() throws Exception {
        Host.connectWifi();
        DlnaServices services = DlnaServices.getInstance();
        final UpnpServiceManager manager = services.getServiceManager();
        // This object makes devices leave and join by their UDNs. The finally block rejoins both,
        // so later tests find them on the network again.
        StandInNetwork network = StandInNetwork.get();
        try {
            // The lists are read only after both a server and a renderer appear, with a limit of
            // 10000.
            assertTrue(Host.idleUntil(() -> !manager.getContentDirectories().isEmpty()
                    && !manager.getRenderers().isEmpty(), 10000));
            ContentDirectoryService server = manager.getContentDirectories().get(0);
            assertEquals("Stand-in Media Server", server.getName());
            assertNotNull(manager.findRemoteService(server.getServiceReference()));
            // The built-in AndroidRenderer comes first and the discovered one second, so two
            // entries mean that discovery added exactly one renderer.
            List<Renderer> playlist = services.getRenderers();
            assertEquals(2, playlist.size());
            assertTrue(playlist.get(0) instanceof AndroidRenderer);
            assertTrue(playlist.get(1) instanceof DlnaRenderer);
            assertEquals("Stand-in Renderer", playlist.get(1).getName());

            // A renderer that leaves is dropped; a server that leaves stays, disconnected.
            network.leave(network.getRendererUdn());
            network.leave(network.getMediaServerUdn());
            // The wait ends only when both effects have happened: no discovered renderer is left,
            // and the server's remote service can no longer be found.
            assertTrue(Host.idleUntil(() -> manager.getRenderers().isEmpty()
                    && manager.findRemoteService(server.getServiceReference()) == null, 10000));
            // The one renderer left is the local AndroidRenderer.
            assertEquals(1, services.getRenderers().size());
            assertEquals(1, manager.getContentDirectories().size());
            // Browsing the disconnected server gives an empty list rather than an error.
            assertTrue(services.getBrowsingService().listChildren(server).isEmpty());

            // Back on the network: the known server is reconnected, not added a second time.
            network.join(network.getRendererUdn());
            network.join(network.getMediaServerUdn());
            // Asking for exactly one renderer, and not just a non-empty list, shows that the
            // returning renderer was added once.
            assertTrue(Host.idleUntil(() -> manager.getRenderers().size() == 1
                    && manager.findRemoteService(server.getServiceReference()) != null, 10000));
            // Still one entry, so the returning server was matched to the known one.
            assertEquals(1, manager.getContentDirectories().size());

            // Wi-Fi off: the receiver registered at run time tells the manager's listeners.
            final List<String> heard = new ArrayList<String>();
            // The listener records events as strings, so their order can be compared as a list's
            // text: [off], then [off, on].
            manager.addListener(new WifiEvents(heard));
            Context app = RuntimeEnvironment.getApplication();
            ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
            // The disabled state goes both into the WifiManager and into the broadcast's extra,
            // and the broadcast is what reaches the receiver registered at run time.
            app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
            // Robolectric delivers the broadcast on the main looper, so idling comes before the
            // receiver's state and the listener are checked.
            Host.idle();
            assertFalse(WifiBroadcastReceiver.isConnected());
            assertEquals("[off]", heard.toString());
            // No idle is needed here: the "on" event is already recorded when connectWifi returns.
            Host.connectWifi();
            assertTrue(WifiBroadcastReceiver.isConnected());
            assertEquals("[off, on]", heard.toString());
        } finally {
            // Runs even when an assertion above fails, so the devices are back on the network and
            // Wi-Fi is connected for later tests.
            network.join(network.getRendererUdn());
            network.join(network.getMediaServerUdn());
            Host.connectWifi();
        }
    }

    // ---------------------------------------------------------------- Job 14: preferences

    @Test
    public void preferenceScreenEditsTheKeysTheStoreReadsAndChangesApply() throws Exception {
        // This store is taken before the screen opens, so edits made on the screen must reach the
        // same store object.
        PreferenceStore store = DlnaServices.getInstance().getPreferences();
        Application app = RuntimeEnvironment.getApplication();
        // The theme before the screen opens, to check that loading the preferences alone sets no
        // theme.
        int theme = app.getThemeResId();
        PreferenceActivity screen = Robolectric.buildActivity(DLPreferenceActivity.class).create().start().resume().get();
        Host.idle();
        assertEquals("opening the screen changes no theme", theme, app.getThemeResId());
        // Every key the store reads must be on the screen. The queue size key comes from the
        // store's own constant, so a key renamed on either side fails here with its name.
        for (String key : new String[] {"general_theme", "general_fontSize", "general_hide_play",
                "library_skipOnlyChild", "library_showGridView", "library_showListItemIndex",
                "library_fetchAlbumArt", "library_prepareSiblings", "library_showHidden",
                "shortcut_showServerLevel", PreferenceStore.PreferenceKeys.maxItemPerQueueKey}) {
            assertNotNull("on the screen: " + key, screen.findPreference(key));
        }

        ((CheckBoxPreference) screen.findPreference("general_hide_play")).setChecked(false);
        ((ListPreference) screen.findPreference("general_theme")).setValue("Theme_Holo_Light");
        ((CheckBoxPreference) screen.findPreference("library_showHidden")).setChecked(true);
        ((CheckBoxPreference) screen.findPreference("shortcut_showServerLevel")).setChecked(true);
        // Idle so the change listeners have run before the store and the application theme are
        // read.
        Host.idle();
        assertFalse(store.getGeneral().isHidePlay());
        // The list value "Theme_Holo_Light" becomes the platform style of that name, set as the
        // application's theme.
        assertEquals(android.R.style.Theme_Holo_Light, app.getThemeResId());
        assertTrue(store.getLibrary().isShowHidden());
        assertTrue(store.getShortcut().isShowServerLevel());
        ((ListPreference) screen.findPreference("general_theme")).setValue("Theme_Holo");
        Host.idle();
        // Switching back shows the theme follows each change, not only the first one.
        assertEquals(android.R.style.Theme_Holo, app.getThemeResId());

        // Each choice is kept within 5..500, whatever was chosen before.
        int[][] choices = {{10, 10}, {500, 500}, {1000, 500}, {2, 5}};
        // Each pair is the value chosen and the value the store must report: 1000 becomes 500 and
        // 2 becomes 5, while 10 and 500 pass unchanged.
        for (int[] choice : choices) {
            ((ListPreference) screen.findPreference(PreferenceStore.PreferenceKeys.maxItemPerQueueKey))
                    .setValue(Integer.toString(choice[0]));
            Host.idle();
            assertEquals("chose " + choice[0], choice[1], store.getPlayer().getMaxItemPerQueueOperation());
        }
    }

    // ---------------------------------------------------------------- Job 20: persistence

    @Test
    public void queueRecentShortcutsHiddenNodesAndServersSurviveARestart() throws Exception {
        Host.connectWifi();
        final DlnaServices services = DlnaServices.getInstance();
        // awaitServer waits until the server is both listed and reachable, so listing its children
        // below gives real entries.
        ContentDirectoryService server = awaitServer(services);
        assertTrue(Host.idleUntil(() -> services.getPlaybackService() != null, 5000));
        List<BrowseNode> top = services.getBrowsingService().listChildren(server);
        MediaFolder clips = null;
        List<MediaFile> tracks = new ArrayList<MediaFile>();
        MediaFile picture = null;
        // Sorts the top level: folders go to clips, audio files to tracks, and any other node,
        // cast to MediaFile, to picture. For clips and picture the last one seen is kept.
        for (int i = 0; i < top.size(); i++) {
            BrowseNode node = top.get(i);
            if (node instanceof MediaFolder) {
                clips = (MediaFolder) node;
            } else if (((MediaFile) node).getMediaType() == MediaType.AUDIO) {
                tracks.add((MediaFile) node);
            } else {
                picture = (MediaFile) node;
            }
        }
        assertEquals(2, tracks.size());

        // Writes five kinds of state (queue, recent list, two shortcuts, a hidden node, a server
        // alias), and each is read back after the restart.
        services.getPlaybackService().enqueue(tracks);
        services.getRecentlyPlayedService().onMediaOpened(tracks.get(1));
        assertTrue(services.getScBrowseService().addShortcut(clips));
        assertTrue(services.getScBrowseService().addShortcut(picture));
        assertTrue(services.getBrowsingService().hide(tracks.get(0)));
        server.setAlias("Den");
        // Kept so the test can show later that the playback service after the restart is a new
        // object, which means its queue came from storage.
        Object queueBefore = services.getPlaybackService();

        // Ends the process with its bindings and receivers, then reruns the application's start on
        // the same files directory.
        endWholeProcess();
        DlnaServices after = startProcess();
        // A non-empty database file shows the state reached disk.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), DB_FILE).length() > 0);
        // Known server loaded from the file before discovery runs, then reconnected in place.
        List<ContentDirectoryService> known = after.getServiceManager().getContentDirectories();
        // Exactly one server comes back, carrying the alias set before the restart.
        assertEquals(1, known.size());
        assertEquals("Den", known.get(0).getAlias());
        assertEquals(server, known.get(0)); // read back: the same server
        assertTrue(Host.idleUntil(() -> after.getPlaybackService() != null, 5000));
        // The playback service is a different object than before, yet it holds the same tracks in
        // the same order.
        assertNotSame(queueBefore, after.getPlaybackService());
        // Compared by name through queueFiles, since the queue holds QueueItems that wrap the
        // files.
        assertEquals(names(tracks), names(queueFiles(after.getPlaybackService().getItems())));
        // Only the second track was opened, so the recent list holds just its name.
        assertEquals("[" + tracks.get(1).getName() + "]", names(after.getRecentlyPlayedService().getAllRecent()));
        List<String> shortcuts = new ArrayList<String>();
        // The top nodes include the recently-played folder, which is not a shortcut and is
        // skipped, so exactly the two added shortcuts should remain.
        for (BrowseNode node : after.getScBrowseService().getTopNodes()) {
            if (!(node instanceof RecentlyPlayedFolder)) {
                shortcuts.add(node.getName());
            }
        }
        assertTrue(shortcuts.toString(), shortcuts.contains(clips.getName()) && shortcuts.contains(picture.getName()));
        assertEquals(2, shortcuts.size());
        // Hiding is per node: the first track stays hidden and the second does not.
        assertTrue(after.getBrowsingService().isHidden(tracks.get(0)));
        assertFalse(after.getBrowsingService().isHidden(tracks.get(1)));
        // After discovery finds the device again, the single entry still carries "Den", so the
        // device's arrival did not replace the loaded entry's data.
        assertTrue(Host.idleUntil(() -> after.getServiceManager()
                .findRemoteService(known.get(0).getServiceReference()) != null, 10000));
        assertEquals(1, after.getServiceManager().getContentDirectories().size());
        assertEquals("Den", after.getServiceManager().getContentDirectories().get(0).getAlias());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void unusableDatabaseFileFallsBackToNullDatabaseWithAMessage() throws Exception {
        // The same path the app uses for its database, built from DB_FILE.
        File dbFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), DB_FILE);

        // A directory where the file should be: an IO failure, the generic message.
        endWholeProcess();
        // The file is changed between processes. deleteIfExists covers the case where no file was
        // written yet.
        Files.deleteIfExists(dbFile.toPath());
        // mkdirs must succeed, or a directory never sits at the file's path and the failure under
        // test never happens.
        assertTrue(dbFile.mkdirs());
        DlnaServices services = startProcess();
        Host.idle();
        // The app still starts, using the NullDatabase fallback instead of failing.
        assertTrue(services.getDatabase() instanceof NullDatabase);
        assertTrue(boardHas("Failed to access external storage"));
        // The failure is also sent as an issue event whose action ends with this error-site name;
        // see sentIssue.
        assertTrue(sentIssue("SERVICEFACTORY_CREATESERVICE_5"));

        // Junk in the file: an incompatible file, the "damaged" message.
        endWholeProcess();
        // delete succeeds because the directory made above is empty.
        assertTrue(dbFile.delete());
        // Bytes that are not a database file, which should give a message different from the IO
        // case above.
        Files.write(dbFile.toPath(), "not a database".getBytes(StandardCharsets.UTF_8));
        services = startProcess();
        Host.idle();
        assertTrue(services.getDatabase() instanceof NullDatabase);
        assertTrue(boardHas("seems to be damaged"));
    }

    /**
     * Each store here is made from the default shared preferences and started before any getter is
     * read.
     */
    @Test
    public void preferenceStoreDefaultsAndMaxItemsPerQueueOperationClamp() throws Exception {
        // Values written through edit() below are what the next store made from these preferences
        // reads.
        android.content.SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Nothing stored: the built-in defaults.
        PreferenceStore store = PreferenceStore.createInstance(prefs);
        store.start();
        assertEquals(R.style.Theme_Holo_CustomWallpater, store.getGeneral().getThemeResId());
        assertTrue(store.getGeneral().isHidePlay());
        assertTrue(store.getLibrary().isSkipOnlyChild());
        assertTrue(store.getLibrary().isFetchAlbumArt());
        assertTrue(store.getLibrary().isPrepareSiblings());
        assertFalse(store.getLibrary().isShowHidden());
        assertEquals(100, store.getLibrary().getBitmapCacheSize());
        assertFalse(store.getShortcut().isShowServerLevel());
        // 50 is also what the unparsable text "abc" falls back to below.
        assertEquals(50, store.getPlayer().getMaxItemPerQueueOperation());

        // The stored text, read by a new store (as at start-up): non-numbers give the default,
        // the value is kept within 5..500.
        String key = PreferenceStore.PreferenceKeys.maxItemPerQueueKey;
        // Each pair is the stored text and the expected value. "abc" is not a number and gives 50,
        // "600" is cut to 500, "3" is raised to 5, and the limits 5 and 500 stay as they are.
        String[][] cases = {{"abc", "50"}, {"600", "500"}, {"500", "500"}, {"3", "5"}, {"5", "5"}, {"120", "120"}};
        for (String[] c : cases) {
            // commit writes synchronously, so the store created on the next line sees the value.
            prefs.edit().putString(key, c[0]).commit();
            store = PreferenceStore.createInstance(prefs);
            store.start();
            assertEquals("stored " + c[0], Integer.parseInt(c[1]), store.getPlayer().getMaxItemPerQueueOperation());
        }
    }

    /**
     * A throwable as text, alone and in a log record: its header on a line of its own, then one
     * frame a line, and a cause heading only where there is a cause.
     */
    @Test
    public void stackTracesPutTheHeaderAndEachFrameOnALineAndNameOnlyRealCauses() {
        // The separator of the running system, so the expected text matches on any platform.
        String line = System.getProperty("line.separator");
        RuntimeException alone = new RuntimeException("boom");
        // Class name, " : ", message and line separator, then the first frame and another
        // separator.
        String header = "java.lang.RuntimeException : boom" + line + alone.getStackTrace()[0] + line;
        String text = StackTraces.stackTraceToString(alone);
        assertTrue(text, text.startsWith(header));
        // A throwable with no cause gets no "Caused by" heading.
        assertFalse(text, text.contains("Caused by"));
        text = StackTraces.stackTraceToString(new IllegalStateException("outer", alone));
        // Equal first and last positions allow at most one "Caused by" for the single cause.
        assertEquals(text, text.indexOf("Caused by"), text.lastIndexOf("Caused by"));
        // The text ends with the cause's last frame, so the cause's frames come after the outer
        // ones.
        assertTrue(text, text.endsWith(alone.getStackTrace()[alone.getStackTrace().length - 1] + line));

        LogRecord record = new LogRecord(Level.WARNING, "failed");
        record.setThrown(alone);
        String logged = new IndentedLogFormatter().format(record);
        // The formatter puts the message in quotes, and the same header starts on the very next
        // line.
        assertTrue(logged, logged.contains("\"failed\"" + line + header));
        assertFalse(logged, logged.contains("Caused by"));
    }

    @Test
    public void timeFormatReadsDidlDurations() {
        assertEquals(6000L, TimeFormat.hmsfToMillis("0:00:06.000"));
        // 1 h 2 min 3 s is 3723 s, and the .450 fraction makes 3723450 ms.
        assertEquals(3723450L, TimeFormat.hmsfToMillis("1:02:03.450"));
        // With no fraction, 0:03:25 is 205 s.
        assertEquals(205000L, TimeFormat.hmsfToMillis("0:03:25"));
        // Text that is not a time gives 0 rather than an exception.
        assertEquals(0L, TimeFormat.hmsfToMillis("n/a"));
        assertEquals(3723000L, TimeFormat.hmsToMillis("1:02:03"));
        // With two fields, hmsToMillis reads minutes and seconds, so 1:30 is 90 s.
        assertEquals(90000L, TimeFormat.hmsToMillis("1:30"));
        // 450 ms prints as .45 with its trailing zero dropped, and a whole number of seconds
        // prints no fraction.
        assertEquals("1:02:03.45", TimeFormat.formatMillis(3723450L));
        assertEquals("0:00:05", TimeFormat.formatMillis(5000L));
        // trimDuration drops the zero hour and the fraction, so 0:03:25.000 becomes 03:25.
        assertEquals("03:25", TimeFormat.trimDuration("0:03:25.000"));
    }

    @Test
    public void imageMetadataGivesSizeAndExifOrientation() throws Exception {
        // The path is relative to the working directory of the test run.
        File portrait = new File("stubs/media/Portrait.jpg");
        MetadataStore store;
        try (InputStream in = new FileInputStream(portrait)) {
            store = MetadataParser.read(in, true);
        }
        // Tag 1 is the height and tag 3 the width, so the image is 16 high and 32 wide;
        // orientation 6 is a quarter turn.
        assertEquals(16, store.getDirectory(ImageSizeDirectory.class).getInt(1));
        assertEquals(32, store.getDirectory(ImageSizeDirectory.class).getInt(3));
        assertEquals(6, store.getDirectory(OrientationDirectory.class).getInt(274));

        // Without EXIF: the size only.
        try (InputStream in = new FileInputStream(portrait)) {
            store = MetadataParser.read(in, false);
        }
        // getDirectory would create an empty OrientationDirectory when none exists, so the field
        // is walked directly to see that none was made.
        for (Directory directory : store.directories) {
            assertFalse(directory instanceof OrientationDirectory);
        }
        assertEquals(32, store.getDirectory(ImageSizeDirectory.class).getInt(3));

        try {
            // "GIF89a" matches neither the JPEG nor the PSD signature, so read throws
            // MetadataParseException.
            MetadataParser.read(new ByteArrayInputStream("GIF89a".getBytes(StandardCharsets.US_ASCII)), true);
            fail("not an image the parser reads");
        } catch (MetadataParseException expected) {
        }
    }

    @Test
    public void expiredVersionEndsTheAppOnResume() throws Exception {
        // The clock is past the last valid day, so isExpired is true and the resume below must end
        // the app.
        assertTrue(ExpiryCheck.isExpired());
        // The controller is taken up to just before resume, where the expiry check runs.
        ActivityController<DlnaCtrlMain> controller =
                Robolectric.buildActivity(DlnaCtrlMain.class).create().start().postCreate(null).visible();
        try {
            // With the Host.ProcessDeath shadow from @Config, the app's kill of its own process
            // surfaces here as Host.ProcessKilled.
            controller.resume();
            fail("the expired app goes on");
        } catch (Host.ProcessKilled killed) {
            // the app killed its process
        }
        // Before the kill, the activity was asked to finish and a toast with the expiry text was
        // shown.
        assertTrue(controller.get().isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("is expired"));
    }

    // ---------------------------------------------------------------- helpers

    /** A new process of the app: Android runs the manifest's application again. */
    private static DlnaServices startProcess() {
        ((DlnaCtrlApp) RuntimeEnvironment.getApplication()).onCreate();
        // Read after onCreate, so callers get whatever services that new start set up.
        return DlnaServices.getInstance();
    }

    /**
     * The process ends and a new one starts on the same files. Host.endProcess leaves the bound
     * services (PlaybackService, the UPnP service) and the receivers registered at run time, which
     * go with the process on Android: they go here too.
     */
    private static void endWholeProcess() throws Exception {
        // Idle first so work already queued by the old process runs before the process ends.
        Host.idle();
        Host.endProcess();
        Application app = RuntimeEnvironment.getApplication();
        // Walks a copy, so removing entries does not change the list being iterated.
        for (ServiceConnection connection : new ArrayList<ServiceConnection>(shadowOf(app).getBoundServiceConnections())) {
            app.unbindService(connection);
        }
        for (ShadowApplication.Wrapper receiver : new ArrayList<ShadowApplication.Wrapper>(shadowOf(app).getRegisteredReceivers())) {
            app.unregisterReceiver(receiver.broadcastReceiver);
        }
        // Idle again so the unbind and unregister callbacks run before the next start.
        Host.idle();
    }

    private static ContentDirectoryService awaitServer(final DlnaServices services) throws Exception {
        final UpnpServiceManager manager = services.getServiceManager();
        // A server that is listed but whose remote service is not found yet does not end the wait,
        // since browsing it would give nothing.
        assertTrue(Host.idleUntil(() -> !manager.getContentDirectories().isEmpty()
                && manager.findRemoteService(manager.getContentDirectories().get(0).getServiceReference()) != null,
                10000));
        return manager.getContentDirectories().get(0);
    }

    /**
     * Maps each queue item to its file, keeping the queue's order.
     */
    private static List<MediaFile> queueFiles(List<QueueItem> items) {
        List<MediaFile> files = new ArrayList<MediaFile>();
        for (QueueItem item : items) {
            files.add(item.getMediaFile());
        }
        return files;
    }

    /**
     * Gives the names in order as a list's text, for example [a, b], so two lists compare as one
     * string.
     */
    private static String names(List<? extends BrowseNode> nodes) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < nodes.size(); i++) {
            names.add(nodes.get(i).getName());
        }
        return names.toString();
    }

    /** Whether a message on the app's message board contains the text. */
    private static boolean boardHas(String text) throws Exception {
        // The board's messages sit in a private field named messages, read by reflection; getField
        // then finds each entry's public field message.
        Field field = MessageBoard.class.getDeclaredField("messages");
        field.setAccessible(true);
        for (Object message : (List<?>) field.get(MessageBoard.getInstance())) {
            Field body = message.getClass().getField("message");
            body.setAccessible(true);
            // String.valueOf turns a null message into the text "null" instead of throwing.
            if (String.valueOf(body.get(message)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether an issue event for the error site went to analytics. */
    private static boolean sentIssue(String site) {
        // An issue event has the category "iss" and an action ending in two underscores and the
        // site, for example __SERVICEFACTORY_CREATESERVICE_5; the action is read only for such
        // hits.
        for (Map<String, String> hit : DlnaCtrlApp.tracker.getSent()) {
            if ("iss".equals(hit.get("category")) && hit.get("action").endsWith("__" + site)) {
                return true;
            }
        }
        return false;
    }

    /** Hears the Wi-Fi events of the service manager. */
    private static final class WifiEvents implements ServerAndWifiListener {
        /**
         * The same list the test holds, which it compares as text after each Wi-Fi change.
         */
        private final List<String> heard;

        WifiEvents(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void onWifiConnected() {
            heard.add("on");
        }

        @Override
        public void onWifiDisconnected() {
            heard.add("off");
        }

        /**
         * Server and renderer events are ignored; only Wi-Fi events are recorded.
         */
        @Override
        public void onServerAdded(INServer server) {
        }

        @Override
        public void onRendererAdded(Renderer renderer) {
        }

        @Override
        public void onServerRemoved(INServer server) {
        }

        @Override
        public void onRendererRemoved(Renderer renderer) {
        }
    }
}
