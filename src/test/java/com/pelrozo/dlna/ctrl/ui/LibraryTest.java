/*
 * Robolectric tests that drive the app's browsing screens through its real activity and check
 * listings, breadcrumbs, paging, context-menu actions, favourites and recent history, then
 * unit-check step history, the two maps and text formatting on their own. A class-wide setup
 * copies the media folder to a temporary directory, adds 120 generated files under More/Tones and
 * points StandInNetwork at that copy through a system property, so every test browses the same
 * tree. Each screen test reaches its tab through open(), which builds DlnaCtrlMain at most once
 * per test instance and waits for the server and playback queue. The helpers below read and act on
 * the pager's current page the way a user would, and every test ends with Host.endProcess.
 */
package com.pelrozo.dlna.ctrl.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.Host;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.br.ContentLister;
import com.pelrozo.dlna.ctrl.serv.br.MediaType;
import com.pelrozo.dlna.ctrl.serv.br.ShortcutMarker;
import com.pelrozo.dlna.ctrl.serv.browser.impl.BrowseTextProvider;
import com.pelrozo.dlna.ctrl.serv.browser.impl.LinkedEntryMap;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFolder;
import com.pelrozo.dlna.ctrl.serv.browser.impl.RecentlyPlayedManager;
import com.pelrozo.dlna.ctrl.serv.browser.impl.WeakLruCache;
import com.pelrozo.dlna.ctrl.serv.play.PlaybackQueue;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;
import com.pelrozo.dlna.ctrl.serv.service.contentdirectory.ContentDirectoryService;
import com.pelrozo.ui.DecoratedImageView;

import org.fourthline.cling.standin.StandInNetwork;
import org.fourthline.cling.support.model.DIDLObject.Property;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.container.StorageFolder;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.fourthline.cling.support.model.item.Photo;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import unnamed.InternalException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Library and Favourites tabs (jobs 3, 4, 5) and the browsing rules under them. DlnaCtrlMain
 * is built without resume (the expiry check); the tab's fragment is resumed on its own, as in
 * AppStart. The stand-in server lists a copy of stubs/media plus More/Tones with 120 files (the
 * 61st a video, the others tracks): a folder whose only child is a folder, and a listing longer
 * than the first page of 50.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.ProcessDeath.class)
public class LibraryTest {

    /**
     * Name the server's row and crumb show until it is renamed; listings and crumbs are compared
     * against it.
     */
    private static final String SERVER = "Stand-in Media Server";
    private static File media;
    /**
     * JUnit makes a new instance for each test, so this starts null every time and each test
     * builds its own activity, in open() or directly.
     */
    private DlnaCtrlMain main;

    @BeforeClass
    public static void mediaFolder() throws IOException {
        // The source tree is only read; tests that hide, rename or add files work on the copy
        // instead.
        File stubs = new File(StandInNetwork.DEFAULT_MEDIA_FOLDER);
        media = Files.createTempDirectory("library-media").toFile();
        copy(stubs, media);
        // mkdirs also creates More if the copied tree lacks it, so the 120 copies below always
        // have a folder to land in.
        File tones = new File(media, "More/Tones");
        tones.mkdirs();
        for (int i = 1; i <= 120; i++) {
            // Only i == 61 gets the video, so in a zero-based listing of Tones the video sits at
            // index 60, which the hide test relies on.
            Files.copy(new File(stubs, i == 61 ? "Clips/Colour Bars.avi" : "Low Tone.wav").toPath(),
                    new File(media, tone(i)).toPath());
        }
        // Set before any test builds the activity, so the server lists the finished copy rather
        // than the original folder.
        System.setProperty(StandInNetwork.MEDIA_FOLDER_PROPERTY, media.getPath());
    }

    @AfterClass
    public static void dropMediaFolder() throws IOException {
        // Reverse order puts each file before the folder holding it, since File.delete fails on a
        // folder that is not yet empty.
        Files.walk(media.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }

    @Before
    public void mediaPlayer() {
        // Every source the player prepares reports a 5000 ms duration and no preparation delay, so
        // queued items can start playing without real media decoding.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    public void end() throws Exception {
        // Runs after each test so the next one starts with no activity, services or played items
        // left behind.
        Host.endProcess();
    }

    @Test
    public void libraryListsTheServerEntersFoldersAndGoesBack() throws Exception {
        BrowseFragment lib = open("Library");
        assertEquals(Arrays.asList("All Servers"), crumbs(lib));
        // Decoded from the same drawables the row uses, so Bitmap.sameAs can compare the badge
        // pixel by pixel.
        Bitmap connected = BitmapFactory.decodeResource(main.getResources(), R.drawable.metro_connected_64);
        Bitmap disconnected = BitmapFactory.decodeResource(main.getResources(), R.drawable.metro_disconnected_64);
        assertTrue(badge(lib).sameAs(connected));
        // The server leaves: its row shows the disconnected badge, and the connected one once back.
        ContentDirectoryService den = server();
        assertTrue(den.isAvailable());
        StandInNetwork network = StandInNetwork.get();
        // Removing the server by its UDN should reach the list through the service's availability,
        // which the next two asserts check together.
        network.leave(network.getMediaServerUdn());
        assertTrue(Host.idleUntil(() -> badge(lib).sameAs(disconnected), 10000));
        assertFalse(den.isAvailable());
        network.join(network.getMediaServerUdn());
        assertTrue(Host.idleUntil(() -> badge(lib).sameAs(connected), 10000));

        click(lib, SERVER);
        // The two folders come ahead of the three files, each group in name order.
        assertEquals(Arrays.asList("Clips", "More", "High Tone", "Low Tone", "Portrait"), names(page(lib)));
        assertEquals(Arrays.asList("All Servers", SERVER), crumbs(lib));
        // Skip-only-child steps through a lone folder only: Clips' lone file is listed.
        click(lib, "Clips");
        assertEquals(Arrays.asList("Colour Bars"), names(page(lib)));
        assertEquals(Arrays.asList("All Servers", SERVER, "Clips"), crumbs(lib));

        assertTrue(back(lib));
        assertEquals(Arrays.asList("All Servers", SERVER), crumbs(lib));
        // Back restores the server's listing with Clips again as its first row.
        assertEquals("Clips", names(page(lib)).get(0));
        // Clicking the first crumb jumps straight to the root, skipping the intermediate back
        // step.
        lib.level0.performClick();
        assertEquals(Arrays.asList("All Servers"), crumbs(lib));
        assertEquals(Arrays.asList(SERVER), names(page(lib)));
        // At the root neither the list nor the activity takes BACK, so dispatchKeyEvent returns
        // false and a toast asks for a second press.
        assertFalse(back(lib));
        assertEquals("Press BACK again to leave.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("All Servers"), crumbs(lib));
    }

    @Test
    public void swipeToTheSiblingFolderSkipsItsOnlyChildAndPagesTheTracks() throws Exception {
        BrowseFragment lib = open("Library");
        click(lib, SERVER);
        click(lib, "Clips");
        // Clips' page plus one for its sibling More, which the swipe below reaches.
        assertEquals(2, lib.pagerAdapter.getCount());
        // The drag and idle states around setCurrentItem make the pager manager treat the change
        // as a finished user swipe, not a programmatic move.
        lib.pagerManager.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        lib.pager.setCurrentItem(1, false);
        lib.pagerManager.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        // The crumb names the sibling More even though its page lists Tones, the folder skipped
        // into.
        assertEquals(Arrays.asList("All Servers", SERVER, "More"), crumbs(lib));

        // More holds only the folder Tones: its page lists Tones' tracks, a first page of 50 and
        // the rest fetched as the list is read, in order, none twice.
        ListView tones = page(lib);
        // Waits until the later pages have arrived, growing the adapter from 50 to all 120
        // entries.
        assertTrue(Host.idleUntil(() -> tones.getAdapter() != null && tones.getAdapter().getCount() == 120, 10000));
        List<?> nodes = ((BrowseListAdapter<?>) tones.getAdapter()).getObjects();
        for (int i = 0; i < 120; i++) {
            // Checking every id against tone(i + 1) proves the pages arrived in order with no
            // entry repeated or missing.
            assertEquals(tone(i + 1), ((BrowseNode) nodes.get(i)).getId());
        }
        assertEquals(120, tones.getCount());

        // With skipping off, re-listing More must show Tones as a row rather than its tracks.
        prefs().putBoolean("library_skipOnlyChild", false).commit();
        // Clicking the third crumb lists that level afresh, so the changed preference takes
        // effect.
        lib.level2.performClick();
        assertEquals(Arrays.asList("Tones"), names(page(lib)));
        assertTrue(back(lib));
        assertEquals(Arrays.asList("All Servers", SERVER), crumbs(lib));

        // Row 60, a video hidden from the context menu, stays out as the later page comes in.
        click(lib, "More");
        click(lib, "Tones");
        assertTrue(Host.idleUntil(() -> page(lib).getAdapter().getCount() == 120, 10000));
        // Index 60 is Tone 061.avi, the only video; hiding it removes one row from the 120.
        menu(lib, 60, R.id.lb_hide);
        ListView shown = page(lib);
        assertTrue(Host.idleUntil(() -> shown.getAdapter().getCount() == 119, 10000));
        List<?> left = ((BrowseListAdapter<?>) shown.getAdapter()).getObjects();
        for (int i = 0; i < 119; i++) {
            // Ids jump over the hidden file: i = 59 expects tone(60) and i = 60 expects tone(62).
            assertEquals(tone(i < 60 ? i + 1 : i + 2), ((BrowseNode) left.get(i)).getId());
        }
    }

    @Test
    public void contextMenuPlaysEnqueuesAndOpensInAnotherApp() throws Exception {
        BrowseFragment lib = open("Library");
        click(lib, SERVER);
        // Every queue assertion below reads this same PlaybackQueue; queued() compares its item
        // names in order plus the current item.
        PlaybackQueue queue = DlnaServices.getInstance().getPlaybackService();

        // Play replaces the queue with the one file and makes it current.
        menu(lib, "High Tone", R.id.lb_play);
        assertTrue(Host.idleUntil(() -> queued(queue, "High Tone", "High Tone"), 5000));
        // Enqueue-and-play appends Low Tone and switches to it, keeping High Tone ahead of it in
        // the queue.
        menu(lib, "Low Tone", R.id.lb_enqueue_play);
        assertTrue(Host.idleUntil(() -> queued(queue, "Low Tone", "High Tone", "Low Tone"), 5000));
        // Enqueueing a folder appends its media, Clips' one video, and leaves the current item
        // alone, so no wait is needed beyond menu()'s idle.
        menu(lib, "Clips", R.id.lb_enqueue);
        assertTrue(queued(queue, "Low Tone", "High Tone", "Low Tone", "Colour Bars"));
        // Play with album: the queue becomes the audio siblings, from the chosen one.
        menu(lib, "High Tone", R.id.lb_play_with_album);
        // The photo Portrait and both folders are left out, leaving the two audio files with High
        // Tone current.
        assertTrue(Host.idleUntil(() -> queued(queue, "High Tone", "High Tone", "Low Tone"), 5000));

        menu(lib, "High Tone", R.id.lb_play_app);
        // A one-slot array lets the polling lambda, which may only read effectively final locals,
        // hand back the intent it found.
        Intent[] started = new Intent[1];
        assertTrue(Host.idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        // The other app is given the file's own URI and an audio MIME type.
        assertEquals(node(lib, "High Tone").getURI(), started[0].getDataString());
        assertTrue(started[0].getType().startsWith("audio/"));
    }

    @Test
    public void contextMenuRenamesHidesUnhidesAddsFavouritesAndShowsProperties() throws Exception {
        BrowseFragment lib = open("Library");
        menu(lib, SERVER, R.id.lb_info);
        // The properties dialog for a server shows its model among other lines.
        assertTrue(dialogText().contains("Model : Folder Media Server"));
        menu(lib, SERVER, R.id.lb_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.ad_tv_alias_value)).setText("Den");
        rename.findViewById(R.id.rn_bt_ok).performClick();
        // Lets the rename be applied before the dialog state, the service alias and the row are
        // checked.
        Host.idle();
        assertFalse(rename.isShowing());
        assertEquals("Den", server().getAlias());
        // The row is built afresh from the adapter, so it reflects the alias now held by the
        // service.
        assertEquals("Den", text(row(page(lib), 0), R.id.li_tv_text1));

        click(lib, SERVER);
        assertEquals(Arrays.asList("All Servers", "Den"), crumbs(lib));
        menu(lib, "High Tone", R.id.lb_info);
        assertTrue(dialogText().contains("Format : audio/"));
        menu(lib, "High Tone", R.id.lb_shortcut);
        // The new shortcut is the second of the shortcut browser's top nodes, carrying the file's
        // name.
        BrowseNode shortcut = DlnaServices.getInstance().getScBrowseService().getTopNodes().get(1);
        assertTrue(shortcut instanceof ShortcutMarker && "High Tone".equals(shortcut.getName()));

        menu(lib, "Clips", R.id.lb_hide);
        // Hiding a folder drops it from the current listing right away, without going back and
        // forth.
        assertEquals(Arrays.asList("More", "High Tone", "Low Tone", "Portrait"), names(page(lib)));
        // Back from the preference screen with show-hidden on: listed, offering unhide, not hide.
        lib.onPause();
        prefs().putBoolean("library_showHidden", true).commit();
        lib.onResume();
        assertTrue(names(page(lib)).contains("Clips"));
        Host.ContextMenuBuilt offered = menu(lib, "Clips", R.id.lb_unhide);
        // A hidden row offers unhide and keeps hide out of its menu.
        assertFalse(offered.findItem(R.id.lb_hide).isVisible());
        lib.onPause();
        prefs().putBoolean("library_showHidden", false).commit();
        lib.onResume();
        // The unhide chosen above holds, so Clips stays listed after show-hidden is turned back
        // off.
        assertTrue(names(page(lib)).contains("Clips"));
    }

    @Test
    public void favouritesListRecentAndShortcutsDeleteAndClearHistory() throws Exception {
        Host.connectWifi();
        // Built here rather than in open() so shortcuts and recent entries exist before the
        // Favourites tab first lists them.
        main = Robolectric.buildActivity(DlnaCtrlMain.class).create().start().postCreate(null).visible().get();
        assertTrue(Host.idleUntil(() -> server() != null, 10000));
        DlnaServices services = DlnaServices.getInstance();
        // Server top level in listing order: index 0 is Clips, 2 is High Tone and 3 is Low Tone.
        List<BrowseNode> top = services.getBrowsingService().listChildren(server());
        services.getScBrowseService().addShortcut(top.get(0));
        services.getScBrowseService().addShortcut(top.get(2));
        // High Tone is opened before Low Tone, so Low Tone is the newer entry.
        services.getRecentlyPlayedService().onMediaOpened((MediaFile) top.get(2));
        services.getRecentlyPlayedService().onMediaOpened((MediaFile) top.get(3));

        BrowseFragment fav = open("Favorites");
        // The recent folder comes first, then the shortcuts in the order they were added.
        assertEquals(Arrays.asList("Recently Played", "Clips", "High Tone"), names(page(fav)));
        // The recent folder's row shows its entry count in parentheses, two here.
        assertEquals("(2)", text(row(page(fav), 0), R.id.li_tv_playing));
        click(fav, "Recently Played");
        // Recently played lists the newest first.
        assertEquals(Arrays.asList("Low Tone", "High Tone"), names(page(fav)));
        assertTrue(back(fav));
        menu(fav, "High Tone", R.id.lb_delete);
        assertEquals(Arrays.asList("Recently Played", "Clips"), names(page(fav)));
        // Two top nodes remain, matching the two rows now shown.
        assertEquals(2, services.getScBrowseService().getTopNodes().size());

        // Per server: the servers holding shortcuts, each with its recent folder and shortcuts.
        prefs().putBoolean("shortcut_showServerLevel", true).commit();
        // Stepping back to level 0 lists the root again under the changed preference.
        fav.navigator.stepTo(0);
        assertEquals(Arrays.asList("Recently Played", SERVER), names(page(fav)));
        click(fav, SERVER);
        assertEquals(Arrays.asList("Recently Played", "Clips"), names(page(fav)));
        menu(fav, "Recently Played", R.id.lb_clear_history);
        // Clearing from a server's recent folder empties that server's history only.
        assertEquals(0, services.getRecentlyPlayedService().getRecentSizeByServiceId(server().getServiceId()));
        assertEquals("(0)", text(row(page(fav), 0), R.id.li_tv_playing));

        // One entry is added back so the root-level clear below has something to remove.
        services.getRecentlyPlayedService().onMediaOpened((MediaFile) top.get(2));
        fav.level0.performClick();
        menu(fav, "Recently Played", R.id.lb_clear_history);
        // From the root, clearing empties the whole history, not a single server's part.
        assertEquals(0, services.getRecentlyPlayedService().size());
        assertEquals("(0)", text(row(page(fav), 0), R.id.li_tv_playing));
    }

    /**
     * Recently played keeps the 40 newest, a replayed file counting as new, and the one it drops
     * leaves its server's list too; started again, the service lists each entry once.
     */
    @Test
    public void recentlyPlayedKeepsTheFortyNewestForEachServerToo() throws Exception {
        open("Library");
        RecentlyPlayedManager recent = DlnaServices.getInstance().getRecentlyPlayedService();
        ContentLister browser = DlnaServices.getInstance().getBrowsingService();
        // The second top row is More; with skip-only-child on, listing it returns Tones' 120
        // files.
        List<BrowseNode> tones = browser.listChildren(browser.listChildren(server()).get(1)); // More, stepped to Tones
        for (int i = 0; i < 40; i++) {
            // Opens tone(1) to tone(40), filling the history to its limit.
            recent.onMediaOpened((MediaFile) tones.get(i));
        }
        // The pauses give the replay and the next entry later times than the first forty.
        Thread.sleep(5);
        recent.onMediaOpened((MediaFile) tones.get(0)); // played again: the newest now
        Thread.sleep(5);
        // The 41st distinct file pushes out the oldest left, tone(2), since tone(1) was renewed.
        recent.onMediaOpened((MediaFile) tones.get(40));
        List<String> kept = new ArrayList<String>();
        for (BrowseNode node : recent.getAllRecent()) {
            kept.add(node.getId());
        }
        assertEquals(40, kept.size());
        assertTrue(kept.contains(tone(1)) && kept.contains(tone(41)) && !kept.contains(tone(2)));
        // The per-server count drops the evicted entry too, staying at 40.
        assertEquals(40, recent.getRecentSizeByServiceId(server().getServiceId()));
        recent.stop();
        // Restarting reloads the history; the count stays 40 rather than counting entries twice.
        recent.start();
        assertEquals(40, recent.getRecentSizeByServiceId(server().getServiceId()));
    }

    @Test
    public void renameRefusesAnAliasAnotherServerHasInAnyCase() throws Exception {
        open("Library");
        ContentDirectoryService kitchen = new ContentDirectoryService();
        // A second service holding the alias the dialog must refuse.
        kitchen.loadAlias("Kitchen");
        ContentDirectoryService den = server();
        RenameDialog dialog = new RenameDialog(main);
        dialog.setItem(den);
        // The dialog compares the typed alias against every item of this list, the renamed server
        // included.
        dialog.setItems(Arrays.asList(den, kitchen));
        dialog.show();
        EditText alias = (EditText) dialog.findViewById(R.id.ad_tv_alias_value);
        // The field opens with the server's current alias.
        assertEquals(SERVER, alias.getText().toString());
        alias.setText("KITCHEN");
        dialog.findViewById(R.id.rn_bt_ok).performClick();
        // KITCHEN differs from Kitchen only in case, yet the dialog stays open and the alias is
        // unchanged.
        assertTrue(dialog.isShowing());
        assertEquals(SERVER, den.getAlias());
        alias.setText(SERVER.toLowerCase());
        dialog.findViewById(R.id.rn_bt_ok).performClick();
        assertFalse("its own alias is no duplicate", dialog.isShowing());
        // A case change of its own alias is accepted and stored as typed.
        assertEquals(SERVER.toLowerCase(), den.getAlias());
    }

    @Test
    public void stepHistoryPushesPopsAndClampsLevels() {
        List<BrowseNode> nodes = Arrays.asList(folder("A"), folder("B"), folder("C"));
        StepHistory history = new StepHistory();
        // pushStep returns the level the step now holds: 0, then 1, then 2.
        assertEquals(0, history.pushStep(new BrowseStep(nodes, 0)));
        assertEquals(1, history.pushStep(new BrowseStep(nodes, 1)));
        assertEquals(2, history.pushStep(new BrowseStep(nodes, 2)));
        // Popping C leaves B current, which popStep returns.
        assertEquals("B", history.popStep().getName());
        // A sibling drops the children listed for the one before.
        history.getCurrentStep().setChildren(nodes);
        assertEquals("C", history.selectSibling(2).getName());
        assertNull(history.getCurrentStep().getChildren());
        // A level past the last step is clamped to it; level 0 lists the root afresh.
        assertEquals("C", history.gotoLevel(5).getName());
        assertEquals(1, history.getLevel());
        history.getSteps().get(0).setChildren(nodes);
        // Going to level 0 cuts the history back to its root step and clears that step's listed
        // children.
        assertEquals("A", history.gotoLevel(0).getName());
        assertEquals(1, history.getSteps().size());
        assertNull(history.getCurrentStep().getChildren());
        try {
            // The root step cannot be popped; popStep throws InternalException instead.
            history.popStep();
            fail("popped the root");
        } catch (InternalException expected) {
        }
        try {
            // Negative levels are rejected with IllegalArgumentException rather than clamped.
            history.gotoLevel(-1);
            fail("went to level -1");
        } catch (IllegalArgumentException expected) {
        }
        // Started again, as a new screen does: the next step is the root.
        history.start();
        assertEquals(0, history.pushStep(new BrowseStep(nodes, 0)));
    }

    /**
     * Playing a folder (the library's collection) and enqueueing one (the browser's) take at most
     * the queue operation's maximum, 50, also when a sub-folder fills it and files follow; the
     * browser keeps to the media type it found first, in whichever folder.
     */
    @Test
    public void aFolderGivesAtMostTheMaximumOfOneMediaType() throws Exception {
        BrowseFragment lib = open("Library");
        List<MediaFile> played = new ArrayList<MediaFile>();
        lib.collectMediaFiles(server(), played); // Clips' video, then More/Tones: the top files are left
        // Exactly 50: Clips' one video plus 49 of Tones' files, the maximum reached before the
        // top-level files.
        assertEquals(50, played.size());
        // Both the library browser and the shortcut browser are held to the same rule.
        ContentLister[] browsers = {DlnaServices.getInstance().getBrowsingService(), DlnaServices.getInstance().getScBrowseService()};
        for (ContentLister browser : browsers) {
            List<MediaFile> videos = browser.listMediaFiles(server());
            assertEquals("Colour Bars", videos.get(0).getName());
            for (MediaFile file : videos) {
                // The first file found is the video, so these listings hold only video files.
                assertEquals(MediaType.VIDEO, file.getMediaType());
            }
        }
        // Hidden through the library browser, yet both browsers then start from the tracks in
        // More/Tones.
        browsers[0].hide(browsers[0].listChildren(server()).get(0)); // Clips hidden: the tracks come first
        for (ContentLister browser : browsers) {
            List<MediaFile> tracks = browser.listMediaFiles(server());
            assertEquals(50, tracks.size());
            // The 50th track is tone(50); the video at 61 lies past the cut, so no id is skipped.
            assertEquals(tone(50), tracks.get(49).getId());
        }
    }

    /** A sibling's listing that arrives late leaves alone a pooled page since built for another folder. */
    @Test
    public void aLateSiblingListingLeavesAReusedPageAlone() throws Exception {
        BrowseFragment lib = open("Library");
        click(lib, SERVER);
        ListView list = page(lib);
        int clips = names(list).indexOf("Clips");
        list.performItemClick(row(list, clips), clips, clips); // Clips' page, and More's listed beside it
        BrowseStep step = lib.nodeStack.getCurrentStep();
        for (int i = 0; i < 3; i++) {
            // Three rebuilds cycle the pool's views, so the view that held More's page may now
            // show another folder.
            lib.pagerManager.show(step); // built again: the pool's five views come round
        }
        // Waits until More's 120 tracks have reached page 1, after the rebuilds.
        assertTrue(Host.idleUntil(() -> lib.pagerAdapter.getView(1) != null && ((ListView) lib.pagerAdapter.getView(1)).getAdapter() != null
                && ((ListView) lib.pagerAdapter.getView(1)).getAdapter().getCount() == 120, 10000));
        // The current page still lists Clips' one file: the late listing did not land on it.
        assertEquals(Arrays.asList("Colour Bars"), names(page(lib)));
    }

    @Test
    public void linkedEntryMapKeepsInsertionOrderAndWeakLruCacheEvictsTheEldest() throws Exception {
        LinkedEntryMap map = new LinkedEntryMap(4);
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        map.put("d", 4);
        // put returns the value it replaces; b keeps its place ahead of c and d.
        assertEquals(2, map.put("b", 20));
        assertEquals(3, map.remove("c"));
        assertEquals(4, map.remove("d"));
        // Removing a key that is gone returns null.
        assertNull(map.remove("d"));
        map.put("e", 5);
        // New keys go at the end, so e follows the surviving a and b.
        assertEquals(Arrays.asList("a", "b", "e"), new ArrayList<Object>(map.keySet()));
        assertEquals(Arrays.asList(1, 20, 5), new ArrayList<Object>(map.values()));
        Iterator<?> keys = map.keySet().iterator();
        keys.next();
        // Removing through the key iterator removes the entry from the map itself.
        keys.remove();
        assertEquals(Arrays.asList("b", "e"), new ArrayList<Object>(map.keySet()));
        assertTrue(map.containsValue(5) && !map.containsKey("a"));

        // new String gives distinct objects held by these locals, so the weak references stay
        // alive through the test.
        Object one = new String("one"), two = new String("two"), three = new String("three");
        WeakLruCache cache = new WeakLruCache(2);
        cache.put("1", one);
        cache.put("2", two);
        // Reading 1 makes 2 the least recently read of the two entries.
        assertSame(one, cache.get("1"));
        // A third entry in a cache of 2 evicts the eldest, which is 2.
        cache.put("3", three);
        assertNull("the least recently read goes", cache.get("2"));
        assertSame(one, cache.get("1"));
        assertSame(three, cache.get("3"));
        // Key order follows recent use, with the last read key, 3, at the end.
        assertEquals(Arrays.asList("1", "3"), new ArrayList<Object>(cache.keySet()));
        // Written out and read back, the cache holds the same entries.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(cache);
        // The copy is read back from the written bytes, not shared with the original cache.
        WeakLruCache copy = (WeakLruCache) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(Arrays.asList("1", "3"), new ArrayList<Object>(copy.keySet()));
    }

    @Test
    public void browseTextProviderLinesForItemsAndFolders() {
        BrowseTextProvider text = new BrowseTextProvider();
        MusicTrack track = new MusicTrack();
        track.setTitle("Intro");
        // Track number 3 is put before the title with two spaces, giving "3  Intro".
        track.addProperty(new Property.UPNP.ORIGINAL_TRACK_NUMBER(3));
        track.addProperty(new Property.UPNP.ARTIST(new PersonWithRole("Unknown artist", "Performer")));
        // 1048576 bytes is 1024 × 1024, shown as "1M" in the properties.
        Res res = resource(track, "audio/mpeg:DLNA.ORG_PN=MP3", 1048576L);
        // The duration "0:03:05.000" loses its hour and fraction, showing as "03:05".
        res.setDuration("0:03:05.000");
        res.setSampleFrequency(44100L);
        res.setBitsPerSample(16L);
        MediaFile file = new MediaFile(null, track);
        assertEquals("3  Intro", text.getTitle(file));
        assertNull(text.getSubtitle(file));
        // Detail joins the MIME type, the protocol info's fourth field and 44100 Hz with 16 bits
        // as "44KHz/16bits", two spaces apart.
        assertEquals("audio/mpeg  DLNA.ORG_PN=MP3  44KHz/16bits", text.getDetailText(file));
        assertEquals("03:05", text.getExtraText(file));
        List<Pair<String, String>> properties = text.getProperties(file);
        assertTrue(properties.toString(), properties.contains(new Pair<>("Sample frequency", "44K"))
                && properties.contains(new Pair<>("Size", "1M")) && properties.contains(new Pair<>("Encoding", "DLNA.ORG_PN=MP3")));

        Photo photo = new Photo();
        resource(photo, "image/jpeg:*", 1572864L).setResolution("640x480");
        // 1572864 bytes is 1.5 × 1048576, shown with two decimals as "1.50M".
        assertEquals("image/jpeg  640x480  1.50M", text.getDetailText(new MediaFile(null, photo)));
        Photo small = new Photo();
        resource(small, "image/png:*", 900L);
        // 900 is below one kilobyte, so the size is shown in bytes.
        assertEquals("image/png  900Bytes", text.getDetailText(new MediaFile(null, small)));
        // A folder's extra text is its child count in parentheses.
        assertEquals("(12)", text.getExtraText(folder("Music", 12)));
    }

    // --- the app's screen, as the user reaches it

    private BrowseFragment open(String tag) throws Exception {
        // The activity is built once per test; a second open() only switches tab.
        if (main == null) {
            Host.connectWifi();
            main = Robolectric.buildActivity(DlnaCtrlMain.class).create().start().postCreate(null).visible().get();
        }
        main.tabHost.setCurrentTabByTag(tag);
        Host.idle();
        BrowseFragment fragment = (BrowseFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // Resumed by hand, since the activity is not resumed.
        fragment.onResume();
        // For Library it also waits until the server's row is listed, so callers can click it at
        // once.
        assertTrue(Host.idleUntil(() -> server() != null && DlnaServices.getInstance().getPlaybackService() != null
                && (!tag.equals("Library") || names(page(fragment)).contains(SERVER)), 10000));
        return fragment;
    }

    /** The id of the n-th file of More/Tones. */
    private static String tone(int n) {
        // %03d pads to three digits: tone(7) is "More/Tones/Tone 007.wav" and only tone(61) ends
        // in avi.
        return String.format("More/Tones/Tone %03d.%s", n, n == 61 ? "avi" : "wav");
    }

    private static ContentDirectoryService server() {
        // Returns the first content directory that has a remote service, or null before discovery,
        // which the idleUntil checks rely on.
        for (ContentDirectoryService server : DlnaServices.getInstance().getServiceManager().getContentDirectories()) {
            if (server.getRemoteService() != null) {
                return server;
            }
        }
        return null;
    }

    private static ListView page(BrowseFragment fragment) {
        // The page currently shown by the pager; the helpers below read its adapter.
        return fragment.pagerManager.currentPageView();
    }

    private static List<String> names(ListView list) {
        // Reads the adapter's objects rather than the rows, so entries not yet drawn are included.
        List<?> nodes = ((BrowseListAdapter<?>) list.getAdapter()).getObjects();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < nodes.size(); i++) {
            names.add(((BrowseNode) nodes.get(i)).getName());
        }
        return names;
    }

    private static MediaFile node(BrowseFragment fragment, String name) {
        List<?> nodes = ((BrowseListAdapter<?>) page(fragment).getAdapter()).getObjects();
        // The position comes from names(), so a missing name gives index -1 and the get fails.
        return (MediaFile) nodes.get(names(page(fragment)).indexOf(name));
    }

    private static View row(ListView list, int position) {
        // Builds a new row view from the adapter, not the one on screen, so text reflects the
        // current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> crumbs(BrowseFragment fragment) {
        List<String> crumbs = new ArrayList<String>();
        // Only visible crumbs count; hidden level views stand for levels not reached.
        for (TextView level : fragment.levelViews) {
            if (level.getVisibility() == View.VISIBLE) {
                crumbs.add(level.getText().toString());
            }
        }
        return crumbs;
    }

    private static void click(BrowseFragment fragment, String name) {
        ListView list = page(fragment);
        int position = names(list).indexOf(name);
        assertTrue(name + " listed", position >= 0);
        // The row's position doubles as its id, as with the menu info below.
        list.performItemClick(row(list, position), position, position);
        Host.idle();
    }

    /** BACK reaches the focused list of the laid-out screen, then the activity if not taken. */
    private boolean back(BrowseFragment fragment) {
        // The screen is measured and laid out at 480 × 800 first, since a view that was never laid
        // out cannot take focus.
        View screen = main.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        assertTrue(page(fragment).requestFocus());
        // Only the key-up event is sent, which is the one this BACK path answers.
        return main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Long-press on the row: the context menu must offer the action, which is then chosen. */
    private Host.ContextMenuBuilt menu(BrowseFragment fragment, String name, int action) {
        // A missing name gives index -1, and the visibility assert then fails on that row.
        return menu(fragment, names(page(fragment)).indexOf(name), action);
    }

    private Host.ContextMenuBuilt menu(BrowseFragment fragment, int position, int action) {
        ListView list = page(fragment);
        // The same info is given to both menu creation and item selection, so both see one row.
        final AdapterContextMenuInfo info = new AdapterContextMenuInfo(row(list, position), position, position);
        Host.ContextMenuBuilt menu = new Host.ContextMenuBuilt(main);
        fragment.onCreateContextMenu(menu, list, info);
        // Fails when the row's menu hides the action, before it is chosen.
        assertTrue("row " + position + " offers the action", menu.findItem(action).isVisible());
        // The anonymous RoboMenuItem returns the row's info, as a real long-press menu item would.
        assertTrue(fragment.onContextItemSelected(new RoboMenuItem(action) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        }));
        // Lets work started by the action finish before the caller checks its results.
        Host.idle();
        return menu;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing; its text view holds the lines the callers
        // search.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.st_tv_text)).getText().toString();
    }

    private android.content.SharedPreferences.Editor prefs() {
        // Returns an editor on the default preferences; callers commit it themselves.
        return PreferenceManager.getDefaultSharedPreferences(main).edit();
    }

    private static boolean queued(PlaybackQueue queue, String current, String... names) {
        List<String> queued = new ArrayList<String>();
        for (QueueItem item : queue.getItems()) {
            queued.add(item.getMediaFile().getName());
        }
        QueueItem now = queue.getCurrentItem();
        // True only when items match in order and the current item is named current; a null
        // current item gives false.
        return queued.equals(Arrays.asList(names)) && now != null && current.equals(now.getMediaFile().getName());
    }

    /** The badge of the first row. */
    private static Bitmap badge(BrowseFragment fragment) throws Exception {
        DecoratedImageView view = (DecoratedImageView) row(page(fragment), 0).findViewById(R.id.li_color);
        // The badge bitmap lives in the private field decorator, read through reflection.
        Field decorator = DecoratedImageView.class.getDeclaredField("decorator");
        decorator.setAccessible(true);
        return (Bitmap) decorator.get(view);
    }

    // --- DIDL objects for the rule tests

    private static MediaFolder folder(String name) {
        // Zero children, for tests that only need a named folder.
        return folder(name, 0);
    }

    private static MediaFolder folder(String name, int children) {
        // Id and title are both the name, so steps and rows can be checked by either.
        StorageFolder folder = new StorageFolder();
        folder.setId(name);
        folder.setTitle(name);
        folder.setChildCount(children);
        return new MediaFolder(folder);
    }

    private static Res resource(Item item, String format, long size) {
        // The format fills the last two protocol info fields, e.g. "audio/mpeg:DLNA.ORG_PN=MP3"
        // gives MIME type and extra info; "track" is the URI.
        Res res = new Res(new ProtocolInfo("http-get:*:" + format), size, "track");
        item.addResource(res);
        return res;
    }

    private static void copy(File from, File to) throws IOException {
        // Copies recursively, creating each folder before copying its contents into it.
        for (File file : from.listFiles()) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                target.mkdir();
                copy(file, target);
            } else {
                Files.copy(file.toPath(), target.toPath());
            }
        }
    }
}
