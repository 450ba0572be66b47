/*
 * Robolectric tests that drive the main activity through its lifecycle up to visible. They then
 * exercise its options menu, message board counter, busy indicator, hint dialogs, hand-off of a
 * file to another app, back key, tab memory and the analytics hits it sends. Each test builds the
 * screen with start() or its own activity build and uses Host to run background work until a
 * condition holds. State is read back through DlnaServices, the default shared preferences,
 * Robolectric shadows and the tracker's list of sent hits. Host.endProcess runs after every test
 * so the next test starts from a new process state.
 */
package com.pelrozo.dlna.ctrl.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.pelrozo.ad.ui.common.CombinedRadioGroup;
import com.pelrozo.dlna.ctrl.DlnaCtrlApp;
import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.Host;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.pref.PreferenceStore;
import com.pelrozo.dlna.ctrl.qa.UsageStats;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.br.ContentLister;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFolder;
import com.pelrozo.dlna.ctrl.serv.manager.WifiBroadcastReceiver;
import com.pelrozo.dlna.ctrl.serv.play.QueueItem;

import org.acra.ACRA;
import org.fourthline.cling.support.model.container.StorageFolder;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import unnamed.MessageBoard;
import unnamed.MessageBoardDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen (DlnaCtrlMain) with its options menu, message board, busy indicator, hints, the
 * hand-off of a file to another app, and the analytics it feeds. DlnaCtrlMain is built without
 * resume (the expiry check ends the app there), except in the expiry test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ProcessDeath.class)
public class MainScreenTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. It is a long so products such as 29
     * * DAY (about 2.5 billion) stay exact instead of overflowing int.
     */
    private static final long DAY = 24L * 3600L * 1000L;

    /**
     * Set by each start() call, so it refers to the activity built last; the expiry and
     * usage-stats tests call resume or stop on it.
     */
    private ActivityController<DlnaCtrlMain> controller;

    @After
    public void end() throws Exception {
        // Runs after every test, whether or not the test already ended the app through exit or
        // expiry.
        Host.endProcess();
    }

    private DlnaCtrlMain start() {
        controller = Robolectric.buildActivity(DlnaCtrlMain.class);
        // Stops at visible without resume, because resuming runs the expiry check that kills the
        // app; postCreate gets null, as for a screen with no saved state.
        DlnaCtrlMain main = controller.create().start().postCreate(null).visible().get();
        // Lets the work posted during creation run before the test looks at the screen.
        Host.idle();
        return main;
    }

    /** The stand-in media server and renderer are found (discovery runs in the background). */
    private static void discovered() throws Exception {
        // Polls for up to 10 s until both lists are non-empty; idleUntil yields false on timeout,
        // so a discovery that never finishes fails the assert instead of hanging.
        assertTrue(Host.idleUntil(() -> !DlnaServices.getInstance().getServiceManager().getRenderers().isEmpty()
                && !DlnaServices.getInstance().getServiceManager().getContentDirectories().isEmpty(), 10000));
    }

    /** The options menu as the action bar builds it from onCreateOptionsMenu. */
    private static Menu menu(DlnaCtrlMain main) {
        // Building the menu by hand gives the test the same items and action views (counter,
        // progress bar) the action bar would show.
        Menu menu = new MenuBuilder(main);
        // A false return would mean the activity declines to show a menu.
        assertTrue(main.onCreateOptionsMenu(menu));
        return menu;
    }

    private static void select(DlnaCtrlMain main, Menu menu, int id) {
        // A false return means the activity did not handle the item.
        assertTrue(main.onOptionsItemSelected(menu.findItem(id)));
        // Lets dialogs, preference writes and searches started by the item run before the caller
        // checks them.
        Host.idle();
    }

    private static SharedPreferences prefs() {
        // The same default preferences the app writes, so tests can read back and backdate its
        // settings and hint times.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A file of the stand-in media server, found by browsing the library as the app does. */
    private static MediaFile file(String name) {
        ContentLister lister = DlnaServices.getInstance().getBrowsingService();
        // Breadth-first search from the root, down at most four levels; every node, file or
        // folder, is asked for its children. The first MediaFile with the exact name wins, so with
        // duplicate names the shallowest, earliest-listed one is returned. For example, a file two
        // folders below the root is matched on the third pass (depth 2).
        List<BrowseNode> level = lister.listChildren(null);
        for (int depth = 0; depth < 4; depth++) {
            List<BrowseNode> next = new ArrayList<BrowseNode>();
            for (int i = 0; i < level.size(); i++) {
                BrowseNode node = level.get(i);
                if (node instanceof MediaFile && name.equals(node.getName())) {
                    return (MediaFile) node;
                }
                List<BrowseNode> children = lister.listChildren(node);
                for (int j = 0; j < children.size(); j++) {
                    next.add(children.get(j));
                }
            }
            level = next;
        }
        // Reached when no file of that name lies within the top four levels.
        throw new AssertionError(name + " not listed");
    }

    /** The analytics hits (stub Tracker) sent since the mark, of one category. */
    private static List<Map<String, String>> hits(int mark, String category) {
        List<Map<String, String>> sent = DlnaCtrlApp.tracker.getSent();
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        // Only hits appended after the mark count, so hits from start-up or earlier steps do not
        // change the counts; a mark beyond the list size would make subList throw.
        for (Map<String, String> hit : sent.subList(mark, sent.size())) {
            if (category.equals(hit.get("category"))) {
                result.add(hit);
            }
        }
        return result;
    }

    private static int mark() {
        // The current size of the sent list, to hand to hits() later.
        return DlnaCtrlApp.tracker.getSent().size();
    }

    /** The hint dialog shown after the given one, or null. */
    private static AlertDialog newDialog(Dialog before) {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Null when there is no alert dialog, when the latest is the one passed in (nothing new
        // appeared), or when it has been dismissed. Comparing by identity lets a test assert that
        // a hint did not show again.
        return latest != before && latest != null && latest.isShowing() ? latest : null;
    }

    private static void answer(AlertDialog dialog, int button) {
        // Clicks the given button, such as BUTTON_POSITIVE, then lets the answer's work, such as a
        // preference write, run.
        dialog.getButton(button).performClick();
        Host.idle();
    }

    private static boolean back(DlnaCtrlMain main, int keyCode) {
        // A full key press: the down event's result is dropped and the up event's result is
        // returned.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    // ---- expiry -------------------------------------------------------------------------------

    @Test
    public void resumeShowsTheExpiryMessageAndEndsTheApp() {
        // Only here is the activity resumed. The process-death shadow turns the app's kill call
        // into ProcessKilled, so reaching fail means the app ran on after expiry.
        DlnaCtrlMain main = start();
        try {
            controller.resume();
            fail("the expired app went on");
        } catch (Host.ProcessKilled killed) {
            // killProcess ends the app's code here
        }
        // Before the kill the app must toast a message mentioning expiry, finish the activity and
        // drop its service manager.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("expired"));
        assertTrue(main.isFinishing());
        assertNull(DlnaServices.getInstance().getServiceManager());
    }

    // ---- job 12: open a file in another app ----------------------------------------------------

    @Test
    public void playFileHandsTheFileToAnotherAppOrWarns() throws Exception {
        // Wi-Fi is up first so discovery can find the media server and renderer the file comes
        // from.
        Host.connectWifi();
        DlnaCtrlMain main = start();
        discovered();
        menu(main);
        Application app = RuntimeEnvironment.getApplication();
        MediaFile video = file("Colour Bars");
        // Hits sent before this point are left out of the ren.ext count below.
        int mark = mark();

        // The hand-off runs on a worker thread, hence the polls that follow.
        main.playFile(video);
        // The video hint holds the worker thread until it is answered.
        assertTrue(Host.idleUntil(() -> newDialog(null) != null, 10000));
        // No activity starts while the hint is waiting for an answer.
        assertNull(shadowOf(app).peekNextStartedActivity());
        AlertDialog hint = newDialog(null);
        assertEquals("Play video", shadowOf(hint).getTitle().toString());
        hint.onBackPressed(); // BACK leaves the hint up: only an answer lets the worker go on
        assertTrue(hint.isShowing());
        // Only the positive answer lets the worker go on to start the view intent.
        answer(hint, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent view = shadowOf(app).getNextStartedActivity();
        // The hand-off is an ACTION_VIEW intent that carries the file's URI as data and its MIME
        // type as type, so any app registered for that type can take it.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(video.getURI(), view.getDataString());
        assertEquals("video/x-msvideo", view.getType());
        // A successful hand-off also adds the file to the recently played list; this happens
        // asynchronously.
        assertTrue(Host.idleUntil(() -> names(DlnaServices.getInstance().getRecentlyPlayedService().getAllRecent())
                .contains("Colour Bars"), 10000));
        // Exactly one ren.ext hit, with the media class as action and the MIME type as label.
        List<Map<String, String>> stats = hits(mark, "ren.ext");
        assertEquals(1, stats.size());
        assertEquals("VIDEO", stats.get(0).get("action"));
        assertEquals("video/x-msvideo", stats.get(0).get("label"));

        // No app takes the format: a warning, and the history is left as it was.
        shadowOf(app).checkActivities(true);
        // With activity checking on, Robolectric throws instead of starting an activity that
        // nothing resolves; that is the case where no app takes the format.
        MediaFile audio = file("High Tone");
        main.playFile(audio);
        // String.valueOf turns a missing toast into "null", so the poll keeps waiting instead of
        // throwing.
        assertTrue(Host.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith("There is no external application that supports audio/"), 10000));
        assertFalse(names(DlnaServices.getInstance().getRecentlyPlayedService().getAllRecent()).contains("High Tone"));
        // The failed start leaves no intent in the started list and no history entry.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Node names in list order, for contains checks.
     */
    private static List<String> names(List<BrowseNode> nodes) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < nodes.size(); i++) {
            names.add(nodes.get(i).getName());
        }
        return names;
    }

    // ---- job 15: options menu ------------------------------------------------------------------

    @Test
    public void optionsMenuHideShowHelpAboutFindDevicesAndExit() throws Exception {
        DlnaCtrlMain main = start();
        Menu menu = menu(main);
        MenuItem hideShow = menu.findItem(R.id.menu_hide_show);
        // The title is "Hide" while library_showHidden is false and "Show" once it is true; each
        // selection flips the preference.
        assertEquals("Hide", hideShow.getTitle().toString());

        select(main, menu, R.id.menu_hide_show);
        // The flag is written both to the default preferences and to the library settings the
        // browsing code reads.
        assertTrue(prefs().getBoolean("library_showHidden", false));
        assertTrue(DlnaServices.getInstance().getPreferences().getLibrary().isShowHidden());
        assertEquals("Show", hideShow.getTitle().toString());
        // getCreatedFromResId gives the drawable resource the icon was loaded from.
        assertEquals(R.drawable.ab_ic_show, shadowOf(hideShow.getIcon()).getCreatedFromResId());
        select(main, menu, R.id.menu_hide_show);
        assertFalse(prefs().getBoolean("library_showHidden", true));
        assertEquals("Hide", hideShow.getTitle().toString());
        assertEquals(R.drawable.ab_ic_hide, shadowOf(hideShow.getIcon()).getCreatedFromResId());

        // Help opens on the page of the current tab.
        main.tabHost.setCurrentTabByTag("Favorites");
        // With Favorites current, help opens on page index 1 of the three help pages.
        select(main, menu, R.id.menu_help);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), help.getComponent().getClassName());
        // setup() runs the help activity's lifecycle with the intent the menu started, so the
        // pager shows the page that intent selects.
        ViewPager pages = (ViewPager) Robolectric.buildActivity(PagerActivity.class, help).setup().get()
                .findViewById(R.id.p_vp_pager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());

        select(main, menu, R.id.menu_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog && about.isShowing());
        // The about text is the HTML string resource rendered to plain text; toString drops the
        // spans on both sides.
        assertEquals(Html.fromHtml(main.getString(R.string.str_release_about)).toString(),
                ((TextView) about.findViewById(R.id.st_tv_text)).getText().toString());

        // Find devices: without Wi-Fi the Wi-Fi dialog; with it the hint and a new search.
        select(main, menu, R.id.menu_find_device);
        // Without Wi-Fi the latest alert is the Wi-Fi dialog, not the hint.
        AlertDialog wifi = newDialog(null);
        assertNotNull(wifi);
        assertEquals("WIFI not connected", shadowOf(wifi).getTitle().toString());
        Host.connectWifi();
        discovered();
        List<?> renderers = DlnaServices.getInstance().getServiceManager().getRenderers();
        // Clearing the registry's remote devices empties the renderer list; the next Find devices
        // has to fill it again.
        DlnaServices.getInstance().getServiceManager().upnpService.getRegistry().removeAllRemoteDevices();
        assertTrue(Host.idleUntil(renderers::isEmpty, 10000));
        select(main, menu, R.id.menu_find_device);
        // With Wi-Fi the hint, a new dialog distinct from the Wi-Fi one, appears while a search
        // runs.
        assertEquals("Find devices", shadowOf(newDialog(wifi)).getTitle().toString());
        assertTrue(Host.idleUntil(() -> !renderers.isEmpty(), 10000));

        try {
            // Exit ends the process through the same kill call as expiry, after finishing the
            // activity and dropping the service manager.
            main.onOptionsItemSelected(menu.findItem(R.id.menu_exit));
            fail("exit left the process running");
        } catch (Host.ProcessKilled killed) {
            // killProcess ends the app's code here
        }
        assertTrue(main.isFinishing());
        assertNull(DlnaServices.getInstance().getServiceManager());
    }

    // ---- job 16: message board and busy indicator ----------------------------------------------

    @Test
    public void messageBoardCountsAndToastsAndTheBusyIndicatorFollowsTasks() throws Exception {
        DlnaCtrlMain main = start();
        // The start's messages (no Wi-Fi, devices found) are on the board before the menu is.
        discovered();
        Menu menu = menu(main);
        // The message item's action view is a counter; it is non-empty here because of the unread
        // start-up messages.
        TextView counter = (TextView) menu.findItem(R.id.menu_message).getActionView();
        assertFalse(counter.getText().toString().isEmpty());
        // Opening the board shows the kept messages and clears the counter to an empty string.
        counter.performClick();
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("WIFI is not connected."));
        assertEquals("", counter.getText().toString());
        MessageBoard board = DlnaServices.getInstance().getNotifier();
        // Baseline for counting the toasts the log calls cause.
        int toasts = ShadowToast.shownToastCount();

        // Of these four, INFO, WARNING and SEVERE are kept, so the counter reads 3, while FINE is
        // dropped. Only WARNING toasts: INFO is too low, and SEVERE falls inside the 2 s after
        // that toast.
        board.log(Level.INFO, "info");
        board.log(Level.FINE, "fine, not kept");
        board.log(Level.WARNING, "warning");
        board.log(Level.SEVERE, "severe, within 2 s of the last toast");
        Host.idle();
        assertEquals("3", counter.getText().toString());
        // Only levels above INFO toast unasked, at most one every 2 s.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("warning", ShadowToast.getTextOfLatestToast());
        // Past those 2 s, a message logged with no toast asked for shows none.
        long warned = System.currentTimeMillis();
        // Waits on the real clock until 2.1 s have passed since the warning (at most 3 s); the
        // result is not asserted because the clock alone makes the condition true.
        Host.idleUntil(() -> System.currentTimeMillis() - warned > 2100, 3000);
        // The false flag asks for no toast, so the count stays the same even though the 2 s limit
        // has passed.
        board.logToast(Level.INFO, "info, no toast", false);
        Host.idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // Opening again lists every kept message, including the earlier INFO, and clears the
        // counter once more.
        counter.performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof MessageBoardDialog && list.isShowing());
        String shown = text(list.getWindow().getDecorView());
        assertTrue(shown.contains("warning") && shown.contains("info") && !shown.contains("fine"));
        assertEquals("", counter.getText().toString());

        // The progress item's action view is a ProgressBar, GONE while no task runs.
        ProgressBar busy = (ProgressBar) menu.findItem(R.id.menu_progress).getActionView();
        assertEquals(View.GONE, busy.getVisibility());
        // Starting a task shows the bar.
        DlnaServices.getInstance().getProgressController().onStart(null);
        Host.idle();
        assertEquals(View.VISIBLE, busy.getVisibility());
        // A browse starts and finishes a task of its own: the bar is hidden after it.
        DlnaServices.getInstance().getBrowsingService().listChildren(null);
        Host.idle();
        assertEquals(View.GONE, busy.getVisibility());
        // So it is when the favourites' listing fails, here on a folder of a server never seen.
        try {
            // A MediaFolder that wraps an empty StorageFolder belongs to no known server, so the
            // listing throws; the bar must still end up hidden.
            DlnaServices.getInstance().getScBrowseService().listChildren(new MediaFolder(new StorageFolder()));
            fail("listed a folder of no server");
        } catch (RuntimeException expected) {
        }
        Host.idle();
        assertEquals(View.GONE, busy.getVisibility());
    }

    /** The text the view shows. */
    private static String text(View view) {
        // Depth-first collection of the text of every TextView under the view, one per line; other
        // leaf views add nothing.
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    // ---- job 17: hints -------------------------------------------------------------------------

    @Test
    public void hintRemindMeLaterComesBackAfterADayGotItDoesNot() throws Exception {
        // Wi-Fi is up so Find devices shows its hint, not the Wi-Fi dialog.
        Host.connectWifi();
        DlnaCtrlMain main = start();
        Menu menu = menu(main);

        select(main, menu, R.id.menu_find_device);
        AlertDialog first = newDialog(null);
        assertEquals("Find devices", shadowOf(first).getTitle().toString());
        // The negative answer (remind me later) stores now minus 29 days under the hint's key; the
        // check allows 60 s of run time.
        answer(first, DialogInterface.BUTTON_NEGATIVE);
        long now = System.currentTimeMillis();
        long remind = prefs().getLong("Hint.HP_030", 0);
        assertTrue(Math.abs(now - 29 * DAY - remind) < 60000);
        select(main, menu, R.id.menu_find_device);
        // Right after that answer, the hint stays away.
        assertNull(newDialog(first));

        // A day later it comes back; "Got it" then keeps it away past that day.
        prefs().edit().putLong("Hint.HP_030", remind - DAY - 1000).commit();
        // The stored time was moved back one more day plus a second (about now − 30 days − 1 s),
        // which is enough for the hint to show again.
        select(main, menu, R.id.menu_find_device);
        AlertDialog again = newDialog(first);
        assertNotNull(again);
        answer(again, DialogInterface.BUTTON_POSITIVE);
        // The positive answer (got it) stores the current time itself.
        long gotIt = prefs().getLong("Hint.HP_030", 0);
        assertTrue(Math.abs(System.currentTimeMillis() - gotIt) < 60000);
        prefs().edit().putLong("Hint.HP_030", gotIt - DAY - 1000).commit();
        // Backdated by a day plus a second (about now − 1 day), that time still keeps the hint
        // away.
        select(main, menu, R.id.menu_find_device);
        assertNull(newDialog(again));

        // The screen is made anew (the device turned): its hints show on the new window.
        prefs().edit().putLong("Hint.HP_030", 0).commit();
        // A stored 0 lets the hint show. A second start() builds a new activity, as a rotation
        // would, and the hint must be owned by that new activity.
        DlnaCtrlMain turned = start();
        select(turned, menu(turned), R.id.menu_find_device);
        assertSame(turned, newDialog(again).getOwnerActivity());
    }

    // ---- job 18: usage stats, error events, crash reports --------------------------------------

    @Test
    public void stoppingTheMainScreenSendsTheWeeklyUsageStats() throws Exception {
        Host.connectWifi();
        start();
        discovered();
        // A last send eight days ago makes the weekly send due, so stopping the screen triggers
        // it.
        DlnaServices.getInstance().getPreferences().putLong("lastSendDate", System.currentTimeMillis() - 8 * DAY);
        int mark = mark();
        // The hits are read right after stop, so the send happens within stop.
        controller.stop();
        List<Map<String, String>> devices = hits(mark, "dev");
        // The hit list is the failure message, to show what was sent.
        assertTrue(devices.toString(), devices.size() >= 4);
        // The first dev hit labels the media server by name; the second is the sev.num count, here
        // 1.
        assertEquals("Stand-in Media Server", devices.get(0).get("label"));
        assertEquals("sev.num", devices.get(1).get("action"));
        assertEquals("1", devices.get(1).get("label"));
        assertEquals(2, hits(mark, "fav").size());
        assertEquals(7, hits(mark, "prf").size());
        // A send moves lastSendDate to the current time.
        long sent = DlnaServices.getInstance().getPreferences().getLong("lastSendDate");
        assertTrue(System.currentTimeMillis() - sent < 60000);
    }

    /**
     * Checks the rules for sending: the first call only records the time, and under a week nothing
     * is sent. With Wi-Fi off nothing is sent even when a send is due; once Wi-Fi is back, it is
     * sent.
     */
    @Test
    public void usageStatsGoAtMostWeeklyAndOnlyOnWifi() throws Exception {
        Host.connectWifi();
        start();
        PreferenceStore store = DlnaServices.getInstance().getPreferences();
        int mark = mark();
        // The first time only starts the week.
        UsageStats.sendUsageStats();
        assertTrue(System.currentTimeMillis() - store.getLong("lastSendDate") < 60000);
        // Six days is under a week, so the stored date stays as it was.
        long sixDays = System.currentTimeMillis() - 6 * DAY;
        store.putLong("lastSendDate", sixDays);
        UsageStats.sendUsageStats();
        assertEquals(sixDays, store.getLong("lastSendDate"));
        long eightDays = System.currentTimeMillis() - 8 * DAY;
        store.putLong("lastSendDate", eightDays);
        // The finally block turns Wi-Fi back on even if the send throws, so later calls see Wi-Fi
        // up.
        wifi(false);
        try {
            UsageStats.sendUsageStats();
        } finally {
            wifi(true);
        }
        assertEquals(eightDays, store.getLong("lastSendDate"));
        // No hits of any category between the mark and now.
        assertEquals(0, DlnaCtrlApp.tracker.getSent().size() - mark);
        // Eight days with Wi-Fi: the send goes out.
        UsageStats.sendUsageStats();
        assertFalse(hits(mark, "prf").isEmpty());
    }

    /** Android tells the app's Wi-Fi receiver that Wi-Fi went off or on. */
    private static void wifi(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
        // The broadcast carries the new state in EXTRA_WIFI_STATE; it is what reaches the app's
        // receiver.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(
                WifiManager.EXTRA_WIFI_STATE, on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
        Host.idle();
        // The receiver's static connected flag must follow the broadcast before the caller goes
        // on.
        assertEquals(on, WifiBroadcastReceiver.isConnected());
    }

    @Test
    public void aFailedLoadGoesToAnalyticsAndSilentlyToAcra() throws Exception {
        start();
        List<CrashReportData> reports = new CopyOnWriteArrayList<CrashReportData>();
        // Reports go to a list instead of being sent; CopyOnWriteArrayList allows ACRA to add from
        // its own thread while the test polls.
        ACRA.getErrorReporter().setReportSender(reports::add);
        int mark = mark();
        // Stopping the database makes the next load fail inside the app.
        DlnaServices.getInstance().getDatabase().stop();
        // The failed load returns an empty list instead of throwing to the caller.
        assertTrue(DlnaServices.getInstance().getDatabase().loadAll(QueueItem.class).isEmpty());
        List<Map<String, String>> issues = hits(mark, "iss");
        assertEquals(1, issues.size());
        // One iss hit, whose action is the version name joined to the operation and the item
        // class's simple name, and whose label starts with the exception's class name.
        assertEquals(DlnaCtrlApp.versionName + "__DABASESESSION_GETALL__QueueItem", issues.get(0).get("action"));
        assertTrue(issues.get(0).get("label").startsWith("DatabaseClosedException"));
        // The crash report is sent in the background, hence the poll.
        assertTrue(Host.idleUntil(() -> !reports.isEmpty(), 10000));
        assertTrue(reports.get(0).getProperty(ReportField.STACK_TRACE).contains("DatabaseClosedException"));
    }

    // ---- shared widgets ------------------------------------------------------------------------

    @Test
    public void combinedRadioGroupKeepsOneButtonCheckedAcrossItsGroups() {
        Context context = RuntimeEnvironment.getApplication();
        // Two RadioGroups without ids, each holding one button (ids 1 and 2), inside one combined
        // group.
        CombinedRadioGroup combined = new CombinedRadioGroup(context);
        RadioButton[] buttons = new RadioButton[2];
        for (int i = 0; i < buttons.length; i++) {
            RadioGroup group = new RadioGroup(context); // groups without ids
            buttons[i] = new RadioButton(context);
            buttons[i].setId(i + 1);
            group.addView(buttons[i]);
            combined.addView(group);
        }
        buttons[0].setChecked(true);
        // Checking the second button unchecks the first, although they sit in different groups.
        buttons[1].setChecked(true);
        assertFalse(buttons[0].isChecked());
        assertTrue(buttons[1].isChecked());
    }

    // ---- job 19: main screen -------------------------------------------------------------------

    @Test
    public void backTwiceLeavesAnyOtherKeyBetweenStartsOver() {
        DlnaCtrlMain main = start();
        // The first BACK only toasts and leaves the activity open.
        back(main, KeyEvent.KEYCODE_BACK);
        assertEquals("Press BACK again to leave.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Any other key in between starts the count over: the next BACK toasts again instead of
        // leaving.
        back(main, KeyEvent.KEYCODE_SPACE);
        int toasts = ShadowToast.shownToastCount();
        back(main, KeyEvent.KEYCODE_BACK);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // Two BACK presses in a row finish the activity.
        back(main, KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
    }

    @Test
    public void lastTabComesBackAndControlsFollowTheTab() {
        DlnaCtrlMain main = start();
        View actions = main.findViewById(R.id.pl_ll_play_actions);
        View seek = main.findViewById(R.id.pl_ll_play_seekbar);
        // general_hide_play is on at first: the controls show on "Playing" only.
        assertEquals("Library", main.tabHost.getCurrentTabTag());
        assertEquals(View.GONE, actions.getVisibility());
        assertEquals(View.GONE, seek.getVisibility());
        main.tabHost.setCurrentTabByTag("Playing");
        Host.idle();
        assertEquals(View.VISIBLE, actions.getVisibility());
        assertEquals(View.VISIBLE, seek.getVisibility());
        // Off: the other tabs keep the buttons, without the seek bar.
        prefs().edit().putBoolean("general_hide_play", false).commit();
        main.tabHost.setCurrentTabByTag("Favorites");
        Host.idle();
        assertEquals(View.VISIBLE, actions.getVisibility());
        assertEquals(View.GONE, seek.getVisibility());

        // A new activity comes back on the last tab, Favorites, with the controls as the
        // preference sets them.
        DlnaCtrlMain next = start();
        assertEquals("Favorites", next.tabHost.getCurrentTabTag());
        assertEquals(View.VISIBLE, next.findViewById(R.id.pl_ll_play_actions).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.pl_ll_play_seekbar).getVisibility());
    }
}
