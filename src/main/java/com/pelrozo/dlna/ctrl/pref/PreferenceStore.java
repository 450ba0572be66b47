/*
 * Keeps the app's settings in four groups (general, library, shortcut and player). Each group has
 * a live instance and a default instance, and the default's field values are the fallbacks when a
 * key is missing. start() fills the live groups from SharedPreferences and then registers the
 * store as a change listener, so later edits are routed by key prefix to the matching load method.
 * The load methods overwrite fields of the existing group objects and return those same objects,
 * so references handed out by the getters stay current. Plain key/value getters and putters reach
 * keys outside the groups, and each write is committed at once.
 */
package com.pelrozo.dlna.ctrl.pref;

import android.content.SharedPreferences;

import com.pelrozo.dlna.ctrl.ConnectionCallback;
import com.pelrozo.dlna.ctrl.DlnaCtrlApp;
import com.pelrozo.dlna.ctrl.R;

import java.util.logging.Logger;

public final class PreferenceStore implements SharedPreferences.OnSharedPreferenceChangeListener, ConnectionCallback {
    /**
     * Holds the key used both by loadPlayer and by the usage statistics, so the stored value and
     * the reported label share one string.
     */
    public static final class PreferenceKeys {
        public static String maxItemPerQueueKey = "player_maxItemPerQueueOperation";
    }

    /**
     * Display settings; setTheme keeps the theme name and its style resource id in step, so
     * getThemeResId needs no lookup.
     */
    public final class GeneralPrefs {
        protected String theme = "Theme_Holo_Wallpaper";
        private int themeResId = android.R.style.Theme_Holo;
        protected boolean hidePlay = true;
        protected String fontSize = "M";

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Only the four listed names change themeResId; for any other name the name is stored but
         * the previous resource id is kept.
         */
        public final void setTheme(String theme) {
            this.theme = theme;
            if ("Theme_Holo".equals(theme)) {
                this.themeResId = android.R.style.Theme_Holo;
            } else if ("Theme_Holo_Light".equals(theme)) {
                this.themeResId = android.R.style.Theme_Holo_Light;
            } else if ("Theme_Holo_Wallpaper".equals(theme)) {
                this.themeResId = R.style.Theme_Holo_CustomWallpater;
            } else if ("Theme_WithActionBar".equals(theme)) {
                this.themeResId = android.R.style.Theme_WithActionBar;
            }
        }

        public final int getThemeResId() {
            return this.themeResId;
        }

        public final void setFontSize(String fontSize) {
            this.fontSize = fontSize;
        }

        public final boolean isHidePlay() {
            return this.hidePlay;
        }

        public final void setHidePlay(boolean hidePlay) {
            this.hidePlay = hidePlay;
        }
    }

    /**
     * Browsing settings, read by loadLibrary and written back by saveLibrary under "library_"
     * keys; bitmapCacheSize is the only int among them.
     */
    public final class LibraryPrefs implements Cloneable {
        protected boolean skipOnlyChild = true;
        protected boolean showGridView = false;
        protected boolean showListItemIndex = false;
        protected boolean fetchAlbumArt = true;
        protected int bitmapCacheSize = 100;
        protected boolean prepareSiblings = true;
        private boolean showHidden = false;

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public final boolean isSkipOnlyChild() {
            return this.skipOnlyChild;
        }

        public final void setSkipOnlyChild(boolean skipOnlyChild) {
            this.skipOnlyChild = skipOnlyChild;
        }

        public final void setShowGridView(boolean showGridView) {
            this.showGridView = showGridView;
        }

        public final void setShowListItemIndex(boolean showListItemIndex) {
            this.showListItemIndex = showListItemIndex;
        }

        public final boolean isFetchAlbumArt() {
            return this.fetchAlbumArt;
        }

        public final void setFetchAlbumArt(boolean fetchAlbumArt) {
            this.fetchAlbumArt = fetchAlbumArt;
        }

        public final int getBitmapCacheSize() {
            return this.bitmapCacheSize;
        }

        public final void setBitmapCacheSize(int bitmapCacheSize) {
            this.bitmapCacheSize = bitmapCacheSize;
        }

        public final boolean isPrepareSiblings() {
            return this.prepareSiblings;
        }

        public final void setPrepareSiblings(boolean prepareSiblings) {
            this.prepareSiblings = prepareSiblings;
        }

        public final boolean isShowHidden() {
            return this.showHidden;
        }

        public final void setShowHidden(boolean showHidden) {
            this.showHidden = showHidden;
        }
    }

    /**
     * Player settings; the constructor reads the enclosing store, so instances can only be created
     * through a PreferenceStore.
     */
    public final class PlayerPrefs implements Cloneable {
        private PreferenceStore owner;
        private int maxItemPerQueueOperation;

        public PlayerPrefs() {
            // owner is the enclosing store, and the setter reaches defaultPlayer through it.
            this.owner = PreferenceStore.this;
            this.maxItemPerQueueOperation = 50;
        }

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public final int getMaxItemPerQueueOperation() {
            return this.maxItemPerQueueOperation;
        }

        /**
         * Reads owner.defaultPlayer, so it must not run before the store's constructor has
         * assigned defaultPlayer; called on defaultPlayer itself, it would clamp against its own
         * current value.
         */
        public final void setMaxItemPerQueueOperation(int maxItemPerQueueOperation) {
            // Clamps against the default player's value: with 50, the accepted range is 5..500.
            this.maxItemPerQueueOperation = PreferenceStore.this.clampToRange(maxItemPerQueueOperation, this.owner.defaultPlayer.maxItemPerQueueOperation);
        }
    }

    public final class ShortcutPrefs {
        protected boolean showServerLevel = false;

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public final boolean isShowServerLevel() {
            return this.showServerLevel;
        }

        public final void setShowServerLevel(boolean showServerLevel) {
            this.showServerLevel = showServerLevel;
        }
    }

    /**
     * The default* groups keep their field initialisers and only serve as the fallback values
     * passed to each SharedPreferences read.
     */
    private GeneralPrefs defaultGeneral;
    private GeneralPrefs general;
    private LibraryPrefs defaultLibrary;
    private PlayerPrefs defaultPlayer;
    private ShortcutPrefs defaultShortcut;
    private LibraryPrefs library;
    private Logger logger;
    private String className;
    protected PlayerPrefs player;
    private ShortcutPrefs shortcut;

    private SharedPreferences preferences;

    private static String staticClassName = PreferenceStore.class.getName();
    private static Logger classLogger = Logger.getLogger(staticClassName);

    /**
     * The returned store's groups hold only default values until start() is called.
     */
    public static PreferenceStore createInstance(SharedPreferences p) {
        classLogger.entering(staticClassName, "createInstance(preferences)", p);
        PreferenceStore store = new PreferenceStore(p);
        classLogger.exiting(staticClassName, "createInstance(preferences)");

        return store;
    }

    /**
     * defaultPlayer is created before player, and PlayerPrefs' setter depends on it once
     * loadPlayer runs.
     */
    private PreferenceStore(SharedPreferences p) {
        className = getClass().getName();
        logger = Logger.getLogger(className);
        defaultGeneral = new GeneralPrefs();
        general = new GeneralPrefs();
        defaultPlayer = new PlayerPrefs();
        player = new PlayerPrefs();
        defaultLibrary = new LibraryPrefs();
        library = new LibraryPrefs();
        defaultShortcut = new ShortcutPrefs();
        shortcut = new ShortcutPrefs();
        preferences = p;
    }

    // Interface ConnectionCallback methods
    @Override
    public final void start() {
        logger.entering(className, "init()");
        logger.entering(className, "loadPreferences()");
        // Every group is loaded before the listener is registered at the end, so change callbacks
        // only arrive once all groups hold stored values.
        general = loadGeneral();
        library = loadLibrary();
        shortcut = loadShortcut();
        player = loadPlayer();
        logger.exiting(className, "loadPreferences()");
        preferences.registerOnSharedPreferenceChangeListener(this);
        logger.exiting(className, "init()");
    }

    @Override
    public final void stop() {

    }

    private GeneralPrefs loadGeneral() {
        logger.entering(className, "loadGeneral()");
        // Each read falls back to the matching default field; setTheme also updates the resource
        // id.
        String theme = preferences.getString("general_theme", defaultGeneral.theme);
        general.setTheme(theme);
        String fontSize = preferences.getString("general_fontSize", defaultGeneral.fontSize);
        general.setFontSize(fontSize);
        boolean isHide = preferences.getBoolean("general_hide_play", defaultGeneral.hidePlay);
        general.setHidePlay(isHide);
        logger.exiting(className, "loadGeneral()");
        return general;
    }

    private LibraryPrefs loadLibrary() {
        logger.entering(className, "loadLibrary()");
        boolean skipOnlyChild = preferences.getBoolean("library_skipOnlyChild", defaultLibrary.skipOnlyChild);
        library.setSkipOnlyChild(skipOnlyChild);
        boolean newShowGridView = preferences.getBoolean("library_showGridView", defaultLibrary.showGridView);
        library.setShowGridView(newShowGridView);
        boolean showListItemIndex = preferences.getBoolean("library_showListItemIndex", defaultLibrary.showListItemIndex);
        library.setShowListItemIndex(showListItemIndex);
        boolean fetchAlbumArt = preferences.getBoolean("library_fetchAlbumArt", defaultLibrary.fetchAlbumArt);
        library.setFetchAlbumArt(fetchAlbumArt);
        // Read with getInt, so the key must hold an int; saveLibrary writes it with putInt to
        // match.
        int bitmapCacheSize = preferences.getInt("library_bitmapCacheSize", defaultLibrary.bitmapCacheSize);
        library.setBitmapCacheSize(bitmapCacheSize);
        boolean prepareSiblings = preferences.getBoolean("library_prepareSiblings", defaultLibrary.prepareSiblings);
        library.setPrepareSiblings(prepareSiblings);
        boolean showHidden = preferences.getBoolean("library_showHidden", defaultLibrary.isShowHidden());
        library.setShowHidden(showHidden);
        logger.exiting(className, "loadLibrary()");
        return library;
    }

    /**
     * Writes the fields of the given library group under the same keys loadLibrary reads.
     */
    public final void saveLibrary(LibraryPrefs library) {
        logger.entering(className, "saveLibrary(library)", library);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("library_skipOnlyChild", library.skipOnlyChild);
        edit.putBoolean("library_showGridView", library.showGridView);
        edit.putBoolean("library_showListItemIndex", library.showListItemIndex);
        edit.putBoolean("library_fetchAlbumArt", library.fetchAlbumArt);
        edit.putInt("library_bitmapCacheSize", library.bitmapCacheSize);
        edit.putBoolean("library_prepareSiblings", library.prepareSiblings);
        edit.putBoolean("library_showHidden", library.isShowHidden());
        // commit writes synchronously, and registered listeners (including this store after
        // start()) are told about each changed key, so the library group is reloaded from what was
        // just written.
        edit.commit();
        logger.exiting(className, "saveLibrary(library)");
    }

    private ShortcutPrefs loadShortcut() {
        logger.entering(className, "loadShortcut()");
        shortcut.setShowServerLevel(preferences.getBoolean("shortcut_showServerLevel", defaultShortcut.showServerLevel));
        logger.exiting(className, "loadShortcut()");
        return shortcut;
    }

    private PlayerPrefs loadPlayer() {
        logger.entering(className, "loadPlayer()");
        // The limit is stored as text, so it is read with getString and then parsed. A missing key
        // yields the default's "50", and text that is not a number falls back to 50 before
        // clamping. For example, "1000" parses to 1000 and is clamped to 500.
        int maxItemPerQueueOperation = parseIntSafe(preferences.getString(
                PreferenceKeys.maxItemPerQueueKey,
                Integer.toString(defaultPlayer.getMaxItemPerQueueOperation())),defaultPlayer.getMaxItemPerQueueOperation());
        player.setMaxItemPerQueueOperation(maxItemPerQueueOperation);
        logger.exiting(className, "loadPlayer()");
        return player;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        logger.entering(className, "onSharedPreferenceChanged(pref, key)", key);
        // The old name must be captured before loadGeneral, which overwrites general.theme in
        // place; the app theme is reset only when the name actually changed.
        if (key.equals("general_theme")) {
            String oldTheme = general.theme;
            loadGeneral();
            if (!general.theme.equals(oldTheme)) {
                DlnaCtrlApp.getInstance().setTheme(general.getThemeResId());
            }
        }
        else if (key.startsWith("general")) {
            loadGeneral();
        }
        else if (key.startsWith("library")) {
            loadLibrary();
        }
        else if (key.startsWith("shortcut")) {
            loadShortcut();
        }
        else if (key.startsWith("player")) {
            loadPlayer();
        }
        logger.exiting(className, "onSharedPreferenceChanged(pref, key)");
    }

    public final GeneralPrefs getGeneral() {
        return general;
    }

    public final PlayerPrefs getPlayer() {
        return player;
    }

    public final LibraryPrefs getLibrary() {
        return library;
    }

    public final ShortcutPrefs getShortcut() {
        return shortcut;
    }

    /**
     * The defaults are null, 0 and 0 when the key is absent; UsageStats treats 0 from getLong as
     * "never recorded".
     */
    public final String getString(String key) {
        return preferences.getString(key, null);
    }

    public final long getLong(String key) {
        return preferences.getLong(key, 0l);
    }

    public final int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * Each put opens its own editor and commits synchronously, which also notifies the registered
     * change listener.
     */
    public final void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public final void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public final void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Bounds value to between max/10 and 10*max. With max 50: 600 gives 500, 4 gives 5 (since 40 <
     * 50), 5 stays 5 and 120 stays 120. The upper test runs first, so a very large value is capped
     * before 10*value is computed.
     */
    protected static int clampToRange(int value, int max) {
        if (value > 10 * max) {
            value = 10 * max;
        }
        else {
            if (10 * value < max) {
                value = max / 10;
            }
        }
        return value;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
     * both yield defaultValue.
     */
    private int parseIntSafe(String number, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(number);
        } catch (NumberFormatException localNumberFormatException) {
        }
        return result;
    }
}
