/*
 * The app's main screen, holding three tabs: Library, Favorites and Playing. It also holds a
 * playback mini panel and the options menu. onCreate builds the tabs and the panel, then restores
 * the last chosen tab from preferences, which onTabChanged keeps up to date. Each lifecycle
 * callback is forwarded in order to the registered LifecycleListeners, of which onCreate adds only
 * the playback controller. BACK must be pressed twice within 3 seconds to leave, the volume keys
 * open a volume dialog, and exitApp shuts the services down and ends the process.
 */
package com.pelrozo.dlna.ctrl.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.DlnaCtrlApp;
import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.misc.HintPrompter;
import com.pelrozo.dlna.ctrl.pref.DLPreferenceActivity;
import com.pelrozo.dlna.ctrl.pref.PreferenceStore;
import com.pelrozo.dlna.ctrl.qa.PlaybackTracker;
import com.pelrozo.dlna.ctrl.qa.UsageStats;
import com.pelrozo.dlna.ctrl.serv.br.MediaType;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.play.impl.QueueController;
import com.pelrozo.dlna.ctrl.ui.play.PlayFragment;
import com.pelrozo.dlna.ctrl.ui.play.PlaybackController;
import com.pelrozo.dlna.ctrl.ui.play.VolumeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.ExpiryCheck;
import unnamed.LifecycleListener;
import unnamed.Toaster;

/**
 * Dlna Controller Main UI
 */
public final class DlnaCtrlMain extends FragmentActivity implements TabHost.OnTabChangeListener {
	/**
	 * Set at the end of onCreate to the most recently created activity; PagerActivity reads its
	 * tabHost from here.
	 */
	public static DlnaCtrlMain instance = null;

	private ImagePagerRequest imagePagerRequest;
	protected HintPrompter hintPrompter;
	protected FragmentTabHost tabHost;

	// Mini panel init
	private ViewGroup playControlView = null;
	private PlaybackController playControl = null;
	private String className = getClass().getName();
	private Logger logger = Logger.getLogger(className);

	/**
	 * Each lifecycle callback below walks this list in insertion order.
	 */
	private List<LifecycleListener> lifecycleListeners = new ArrayList<LifecycleListener>();

	private ProgressBar progressBar = null;
	/**
	 * Time in milliseconds of the first BACK press of a pair; 0 means no press is pending.
	 */
	private long lastBackPressTime = 0l;
	/**
	 * Holds the latest volume dialog so onDestroy can dismiss it.
	 */
	private Dialog dialog = null;

	public final ImagePagerRequest getImagePagerRequest() {
		return this.imagePagerRequest;
	}


	public final void setImagePagerRequest(ImagePagerRequest imagePagerRequest) {
		this.imagePagerRequest = imagePagerRequest;
	}


	public final HintPrompter getHintPrompter() {
		return hintPrompter;
	}


	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		logger.entering(className, "onCreate(Bundle savedInstanceState)", savedInstanceState);
		super.onCreate(savedInstanceState);

		// A single HintPrompter is shared by every instance of this activity and is bound to the
		// one created last, whose window shows the hints.
		HintPrompter.instance = new HintPrompter(this);
		hintPrompter = HintPrompter.instance;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().setBackgroundDrawableResource(R.drawable.bg_headphone);
		} else {
			getWindow().setBackgroundDrawableResource(R.drawable.bg_landscape);
		}

		PreferenceStore store = DlnaServices.getInstance().getPreferences();
		setTheme(store.getGeneral().getThemeResId());		//Set the theme before setting the content view.
		setContentView(R.layout.dlna_ctrl_main);

		// The thread policy is replaced only above SDK 9; the new policy permits every kind of
		// operation on this thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// The host must be set up with the fragment manager and the content container before any
		// tab is added.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// Each title also serves as the tab tag, which onTabChanged compares against "Playing" and
		// which is stored as the current tab.
		TabHost.TabSpec libraryTab = this.createTabIndicator("Library");
		TabHost.TabSpec favoritesTab = this.createTabIndicator("Favorites");
		TabHost.TabSpec playingTab = this.createTabIndicator("Playing");
		// The tabs are added in the order Library 0, Favorites 1, Playing 2; PagerActivity maps
		// these indexes to help pages.
		tabHost.addTab(libraryTab, com.pelrozo.dlna.ctrl.ui.BrowseFragment.class, null);
		tabHost.addTab(favoritesTab, RecentlyPlayedActivity.class, null);
		tabHost.addTab(playingTab, PlayFragment.class, null);

		playControlView = (ViewGroup)findViewById(R.id.pl_ll_play_control);
		playControl = new PlaybackController(this);
		playControl.bindViews(playControlView);
		// The controller is registered before the loop at the end of onCreate, so it also receives
		// onActivityCreate.
		lifecycleListeners.add(playControl);

		// Restore the last selected tab
		String currentTabId = store.getString(".CurrentTabId");

		// The explicit onTabChanged call after setCurrentTabByTag applies the control layout and
		// stores the tag even when the restored tab is already current and the host reports no
		// change.
		tabHost.setOnTabChangedListener(this);
		tabHost.setCurrentTabByTag(currentTabId);
		tabHost.onTabChanged(currentTabId);
		// Assigned only after the tab host exists, because other screens read tabHost through this
		// field.
		instance = this;

		for (LifecycleListener mal : lifecycleListeners) {
			mal.onActivityCreate();
		}
		logger.exiting(className, "onCreate(savedInstanceState)");
	}


	private TabHost.TabSpec createTabIndicator(String title) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator_holo, this.tabHost.getTabWidget(), false);
		((TextView)indicator.findViewById(android.R.id.title)).setText(title);
		return this.tabHost.newTabSpec(title).setIndicator(indicator);
	}


	@Override
	protected final void onResume() {
		logger.entering(className, "onResume()");
		super.onResume();
		for (LifecycleListener mal : lifecycleListeners) {
			mal.onActivityResume();
		}

		// On expiry the message is logged and shown, and then the app exits.
		if (ExpiryCheck.isExpired()) {
			String msg = "Thank your for using DLNA player. This version of DLNA player is expired, Please update the application at Google Play Store.";
			DlnaServices.getInstance().getNotifier().logToast(Level.SEVERE, msg, true);
			Toaster.show(DlnaCtrlMain.this, msg, Level.SEVERE);
			if (true == ExpiryCheck.isExpired()) {
				exitApp();
			}
		}

		logger.exiting(className, "onResume()");
	}


	@Override
	public final void onPause() {
		logger.entering(className, "onPause()");
		super.onPause();
		for (LifecycleListener mal : lifecycleListeners) {
			mal.onActivityPause();
		}
		logger.exiting(className, "onPause()");
	}


	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		logger.entering(className, "onCreateOptionsMenu(menu)", menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.option_menu, menu);

		// Notifications message
		MenuItem mi = menu.findItem(R.id.menu_message);
		// The menu layout supplies a TextView as the message item's action view; the notifier
		// writes its messages into it.
		TextView tv = (TextView)mi.getActionView();
		tv.setGravity(Gravity.CENTER);
		tv.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
		DlnaServices.getInstance().getNotifier().attach(this, tv);

		// Background Activity progressbar
		MenuItem progressMI = menu.findItem(R.id.menu_progress);
		progressBar = (ProgressBar)progressMI.getActionView();
		// The bar stays hidden until the progress controller shows it for background work.
		progressBar.setVisibility(View.INVISIBLE);
		DlnaServices.getInstance().getProgressController().attach(this, progressBar);

		// Hide/Show Devices menu item
		MenuItem hsMenuItem = menu.findItem(R.id.menu_hide_show);
		// A true result means the hidden-devices setting is off, and the item is then shown with
		// the "Hide" icon and title.
		boolean hideDevices = !DlnaServices.getInstance().getPreferences().getLibrary().isShowHidden();
		setHideShowItem(hideDevices, hsMenuItem);

		logger.exiting(className, "onCreateOptionsMenu(menu)");
		return true;
	}


	/**
	 * true sets the "Hide" icon and title, and false sets "Show".
	 */
	private static void setHideShowItem(boolean hideDevices, MenuItem menuItem) {
		if (hideDevices) {
			menuItem.setIcon(R.drawable.ab_ic_hide);
			menuItem.setTitle("Hide");
		} else {
			menuItem.setIcon(R.drawable.ab_ic_show);
			menuItem.setTitle("Show");
		}
	}


	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		logger.entering(className, "onOptionsItemSelected(item)", item);
		boolean returnVal = true;
		switch (item.getItemId()) {
		case R.id.menu_help:
			Intent intent = new Intent(this, PagerActivity.class);
			startActivity(intent);
			break;

		case R.id.menu_hide_show:
			PreferenceStore prefStore = DlnaServices.getInstance().getPreferences();
			// The local holds the setting before the toggle, so passing it to setHideShowItem
			// yields the same label onCreateOptionsMenu would derive from the new value; for
			// example, false becomes true and the item shows "Show".
			boolean hideDevices = prefStore.getLibrary().isShowHidden();
			prefStore.getLibrary().setShowHidden(!hideDevices);
			prefStore.saveLibrary(prefStore.getLibrary());

			setHideShowItem(hideDevices, item);
			// The shown list is listed again under the new setting.
			Fragment shown = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
			// FragmentTabHost uses the tab tag as the fragment tag; clearing the current step's
			// children makes the navigator list that step again.
			if (shown instanceof BrowseFragment) {
				((BrowseFragment) shown).nodeStack.getCurrentStep().setChildren(null);
				((BrowseFragment) shown).navigator.showPager(((BrowseFragment) shown).nodeStack.getCurrentStep());
			}
			break;

		case R.id.menu_pref:
			Intent prefIntent = new Intent(this, DLPreferenceActivity.class);
			startActivity(prefIntent);
			break;
		case R.id.menu_find_device:
			// Without Wi-Fi a dialog is shown instead of starting a device search.
			if (!DlnaCtrlApp.getInstance().isWifiConnected()) {
				WifiDisabledDialog wifiDisabledDialog = new WifiDisabledDialog(this);
				wifiDisabledDialog.show();
			} else {
				// refresh all devices
				hintPrompter.promptFindDevices();
				DlnaServices.getInstance().getServiceManager().search();
			}
			break;
		case R.id.menu_test_player:
			RendererTestDialog testPlayerDialog = new RendererTestDialog(this);
			testPlayerDialog.setOwnerActivity(this);
			testPlayerDialog.setDialogTitle("Testing player", null, false);
			testPlayerDialog.show();
			break;
		case R.id.menu_about:
			AboutDialog about = new AboutDialog(this);
			about.setOwnerActivity(this);
			about.show();
			break;
		case R.id.menu_exit:
			// Playback is stopped before the process is ended.
			if (DlnaServices.getInstance().getPlaybackService().isPlaying()) {
				DlnaServices.getInstance().getPlaybackService().stop();
			}
			exitApp();
			break;
		default:
			// Unhandled items go to the superclass and return its result directly.
			return super.onOptionsItemSelected(item);
		}
		logger.exiting(className, "onOptionsItemSelected(item)");
		return returnVal;
	}


	@Override
	protected final void onSaveInstanceState(final Bundle outState) {
		// Only logs; nothing is written to outState.
		logger.entering(className, "onSaveInstanceState(outState)", outState);
		logger.exiting(className, "onSaveInstanceState(outState)");
	}


	@Override
	public final void onStart() {
		logger.entering(className, "onStart()");
		super.onStart();
		for (LifecycleListener mal : lifecycleListeners) {
			mal.onActivityStart();
		}
		logger.exiting(className, "onStart()");
	}


	@Override
	protected final void onStop() {
		for (LifecycleListener mal : lifecycleListeners) {
			mal.onActivityStop();
		}

		// Usage statistics are sent on every stop, after the listeners have run.
		UsageStats.sendUsageStats();
		super.onStop();
		logger.info("onStop");
	}


	@Override
	protected final void onDestroy() {
		for (final LifecycleListener mal : lifecycleListeners) {
			mal.onActivityDestroy();
		}

		// The volume dialog is dismissed before the activity is destroyed.
		if (null != dialog) {
			dialog.dismiss();
		}
		super.onDestroy();
		logger.info("Destroyed");
	}


	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		logger.entering(className, "onKeyUp(keyCode, event)");
		boolean retVal = false;

		// BACK has to be pressed twice within 3 seconds to leave
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			// Example: a BACK press at time t only shows a toast; a second press before t + 3000
			// ms goes to the superclass, and a later one starts a new pair.
			if (System.currentTimeMillis() - lastBackPressTime > 3000) {
				lastBackPressTime = System.currentTimeMillis();
				Toaster.show(DlnaCtrlMain.this, "Press BACK again to leave.", Level.INFO);
			} else {
				retVal = super.onKeyUp(keyCode, event);
			}
		} else {
			retVal = super.onKeyUp(keyCode, event);
			// Any other key clears the pending press, so the next BACK needs two presses again.
			lastBackPressTime = 0;
		}

		logger.exiting(className, "onKeyUp(keyCode, event)");
		return retVal;
	}


	@Override
	public final boolean dispatchKeyEvent(KeyEvent e) {
		int keyCode = e.getKeyCode();
		boolean retVal = false;
		int action = e.getAction();

		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// Both volume keys are consumed on down and up alike, so they never reach the
				// superclass; each down event, repeats included, opens a new dialog.
				if (action == KeyEvent.ACTION_DOWN) {
					VolumeDialog volDlg = new VolumeDialog(this);
					volDlg.setRenderer(DlnaServices.getInstance().getPlaybackService().getRenderer());
					volDlg.show();
					dialog = volDlg;
				}
				retVal = true;
				break;

			default:
				retVal = super.dispatchKeyEvent(e);
				break;
		}

		return retVal;
	}


	@Override
	public final void onTabChanged(String tabId) {
		PreferenceStore prefs = DlnaServices.getInstance().getPreferences();
		// Storing the tag lets onCreate restore this tab next time.
		prefs.putString(".CurrentTabId", tabId);
		boolean autoHideControls = prefs.getGeneral().isHidePlay();
		// With auto-hide on, non-Playing tabs hide the controls; with it off, they keep only the
		// action buttons, and Playing always shows everything.
		if (autoHideControls) {
			if ("Playing".equals(tabId)) {
				this.playControl.showAllControls();
			}
			else {
				this.playControl.hideControls();
			}
		}
		else if ("Playing".equals(tabId)) {
			this.playControl.showAllControls();
			return;
		}
		else {
			this.playControl.showActionsOnly();
		}

		return;

	}

	public final void playFile(MediaFile mediaFile) {
		// Each call runs its own MediaPlayTask on a new thread.
		MediaPlayTask task = new MediaPlayTask(this, mediaFile);
		Thread thread = new Thread(task);
		thread.start();
	}

	static void openInExternalPlayer(DlnaCtrlMain main, MediaFile mediaFile) {
		// The extension is reported before the launch is tried, so it is counted even when no
		// application can open the file.
		PlaybackTracker.reportExtension(mediaFile);
		if (MediaType.VIDEO.equals(mediaFile.getMediaType())) {
			main.hintPrompter.promptExternalPlayer();
		}
		try {
			main.startActivity(MediaIntents.createPlayIntent(mediaFile));
			// Recording the item and stopping the internal queue happen only if the external
			// activity started; the cast requires the playback service to be a QueueController.
			DlnaServices.getInstance().getRecentlyPlayedService().onMediaOpened(mediaFile);
			((QueueController) DlnaServices.getInstance().getPlaybackService()).getQueue().stop();
		} catch (ActivityNotFoundException e) {
			// When no installed activity handles the intent, only a warning toast is shown.
			DlnaServices.getInstance().getNotifier()
					.logToast(Level.WARNING, "There is no external application that supports " + mediaFile.getFormat(), true);
		}
	}

	private void exitApp() {
		DlnaServices.getInstance().shutdown();
		finish();
		// The process is killed after finish, so static state such as instance does not carry over
		// to the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
