/*
 * Full-screen image viewer that pages through the items of the request held by DlnaCtrlMain and,
 * once a swipe settles, sends the shown item's URI to a DLNA renderer and plays it. Only a sliding
 * window of pages (previous, current, next) lives in the adapter: show() builds the first window,
 * onPageSelected records the target, and onPageScrollStateChanged reshapes the window once the
 * pager is idle, then re-centres without animation. firstIndex maps pager positions to list
 * indexes, and zoomers come from a fixed pool. onStop sends Stop to the renderer and resumes its
 * progress updates.
 */
package com.pelrozo.dlna.ctrl.ui.imageviewer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.pelrozo.dlna.ctrl.DlnaServices;
import com.pelrozo.dlna.ctrl.R;
import com.pelrozo.dlna.ctrl.serv.br.INLeaf;
import com.pelrozo.dlna.ctrl.serv.browser.impl.AlbumArtLoader;
import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;
import com.pelrozo.dlna.ctrl.serv.play.Renderer;
import com.pelrozo.dlna.ctrl.serv.play.dlna.DlnaRenderer;
import com.pelrozo.dlna.ctrl.serv.play.dlna.transport.TransportActionFactory;
import com.pelrozo.dlna.ctrl.ui.DlnaCtrlMain;
import com.pelrozo.dlna.ctrl.ui.ImagePagerRequest;
import com.pelrozo.dlna.ctrl.ui.ObjectPool;
import com.pelrozo.dlna.ctrl.ui.UnderlinePageIndicator;
import com.pelrozo.dlna.ctrl.ui.ViewListPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.Binder2;
import unnamed.InternalException;

public class ImagePagerActivity extends Activity implements ViewPager.OnPageChangeListener{

    private String className = getClass().getName();
    private Logger logger = Logger.getLogger(className);

    private ExtendedViewPager viewPager;
    private ViewListPagerAdapter pagerAdapter;
    private AlbumArtLoader imageLoader;
    private ImagePagerRequest browseSession;
    private List<? extends INLeaf> images;
    private UnderlinePageIndicator indicator;
    private Bitmap currentBitmap;

    /**
     * Pool of FETCH_SEGMENT_SIZE * 2 + 1 zoomers built in init(); pages acquire from it when
     * inserted and give back when removed.
     */
    private ObjectPool<ImageZoomer> zoomerPool;
    
    /**
     * 当前索引
     */
    private int currentIndex = 0;
    /**
     * Pager position from onPageSelected that is waiting for the pager to go idle; -1 means
     * nothing is pending.
     */
    private int pendingPosition = -1;

    /**
     * Neighbours kept on each side of the current page; with 1 the window and the pool hold three
     * pages.
     */
    final static private int FETCH_SEGMENT_SIZE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.entering(className, "onCreate(savedInstanceState)");
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // The request must already carry items and index when this activity starts; index is
        // written back on every settled page change.
        browseSession = DlnaCtrlMain.instance.getImagePagerRequest();
        images = browseSession.items;
        this.setContentView(R.layout.image_viewer);
        this.init();
        this.currentBitmap = null;
        this.imageLoader = DlnaServices.getInstance().getScreenThumbCache();

        viewPager = (ExtendedViewPager) findViewById(R.id.iv_p_view_pager);
        pagerAdapter = new ViewListPagerAdapter(viewPager);

        indicator = (UnderlinePageIndicator)findViewById(R.id.iv_pi_indicator);
        indicator.setCount(images.size());
        indicator.setViewPager(viewPager);
        viewPager.setOnPageChangeListener(indicator);

        viewPager.setAdapter(pagerAdapter);
        // setOnPageChangeListener keeps a single listener, so this replaces the indicator set
        // above; the activity forwards scroll events to the indicator itself, with list indexes
        // rather than pager positions.
        viewPager.setOnPageChangeListener(this);

        show(browseSession.index);

        logger.exiting(className, "onCreate(savedInstanceState)");
    }

    private void init() {
        logger.entering(className, "init()");

        // 1 * 2 + 1 = 3 zoomers, one for each window slot.
        int capacity = FETCH_SEGMENT_SIZE * 2 + 1;
        List<ImageZoomer> zoomers = new ArrayList<ImageZoomer>();
        for (int i = 0; i < capacity; i++) {
            zoomers.add(new ImageZoomer(ImagePagerActivity.this));
        }
        zoomerPool = new ObjectPool<ImageZoomer>(zoomers);

        logger.exiting(className, "init()");
    }

    @Override
    public void onStop() {
        Renderer renderer = DlnaServices.getInstance().getPlaybackService().getRenderer();
        // Only a DlnaRenderer is stopped; progress updates paused by updatePlayback are resumed,
        // and any failure is rethrown unchecked.
        if (renderer instanceof DlnaRenderer) {
            try {
                DlnaRenderer dm = (DlnaRenderer) renderer;
                TransportActionFactory taf = dm.getTransport();
                dm.execute(taf.newStop());
                dm.setProgressPaused(false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        super.onStop();
    }

    /**
     * 全局显示索引
     */
    private int firstIndex = 0;
    /**
     * List index of the last loaded page.
     */
    private int lastIndex = 0;
    /**
     * viewpager 索引
     */
    private int relativePosition = 0;

    private void show(int folderPosition) {
        logger.entering(className, "show(folderPosition)", folderPosition);

        // A negative index shows nothing and leaves the pager empty.
        if (folderPosition >= 0) {
            final INLeaf openItem = images.get(folderPosition);
            final int files = images.size();
            indicator.setCount(files);
            indicator.setCurrentItem(folderPosition);
            this.currentIndex = folderPosition;

/*
  选择为第一项时，只加载后1项；
  选择非第一项目时，加载前1项,(目标),后1项。
 */
            if (folderPosition == 0) {
                firstIndex = 0;
                relativePosition = 0;
            } else {
                firstIndex = folderPosition - 1;
                relativePosition = 1;
            }
            if (folderPosition == (images.size()-1)) {
                lastIndex = folderPosition;
            } else {
                lastIndex = folderPosition + 1;
            }

            // Every zoomer goes back to the pool before the window is filled; show runs from
            // onCreate, when the adapter is still empty.
            zoomerPool.releaseAll();

            List<ImageLoadTask> tasks = new ArrayList<ImageLoadTask>();
            for (int i = firstIndex; i <= lastIndex; i++) {
                // Each item must be a MediaFile, or the cast throws ClassCastException.
                MediaFile file = (MediaFile) images.get(i);
                // Identity comparison with the opened item; only that page starts playback, which
                // reads the currentIndex set above.
                boolean isOpenItem = openItem == file;
                if (isOpenItem) {

                    ImageZoomer zoomer = zoomerPool.acquire();
                    zoomer.reset();
                    imageLoader.setAlbumArt(file.getServiceId(), file.getURI(), zoomer, null);
                    pagerAdapter.addView(zoomer);
                    // init playback
                    updatePlayback();
                } else {
                    ImageZoomer zoomer = zoomerPool.acquire();
                    zoomer.reset();
                    imageLoader.setAlbumArt(file.getServiceId(), file.getURI(), zoomer, null);
                    pagerAdapter.addView(zoomer);
                }
            }

            for (ImageLoadTask task : tasks) {
                task.execute();
            }

            // Selects the opened item's page within the window, 0 for the first item and 1
            // otherwise.
            viewPager.setCurrentItem(relativePosition);
            logger.exiting(className, "show(list, position)");
        }
    }

    public static final class ImageLoadTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected final Object doInBackground(Object... params) {
            AlbumArtLoader loader = null;
            MediaFile leaf = null;
            loader.setAlbumArt(leaf.getServiceId(), leaf.getURI(), null, null);
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        logger.entering(className, "onPageScrolled(position, positionOffset, positionOffsetPixels)");

        logger.log(Level.FINER, "position = " + position);
        logger.log(Level.FINER, "positionOffset = " + positionOffset);
        logger.log(Level.FINER, "positionOffsetPixels = " + positionOffsetPixels);

        // Pager positions are window-relative; adding firstIndex gives the list index, e.g.
        // firstIndex 4 and position 1 give 5.
        currentIndex = this.firstIndex + position;
        indicator.onPageScrolled(currentIndex, positionOffset, positionOffsetPixels);
        logger.exiting(className, "onPageScrolled(position, positionOffset, positionOffsetPixels)");
    }

    @Override
    public void onPageSelected(int position) {
        logger.entering(className, "onPageSelected(position)", position);
        // Only recorded here; the window is reshaped after the pager settles, in
        // onPageScrollStateChanged.
        this.pendingPosition = position;
        logger.exiting(className, "onPageSelected(position)");
    }

    /**
     * 图片切换
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        logger.entering(className, "onPageScrollStateChanged(state)", state);

        /**
         * Indicates that the pager is in an idle, settled state. The current page is fully in view and no animation is in progress.
         * A pager is in the process of settling to a final position.
         * A pager is being dragged by a user input event, such as touch
         */
        indicator.onPageScrollStateChanged(state);

        // Runs once per selection, and only when the pager is idle; clearing pendingPosition stops
        // later idle events from repeating it.
        if ((this.pendingPosition >= 0) && (state == ViewPager.SCROLL_STATE_IDLE)) {
            int position = this.pendingPosition;
            this.pendingPosition = -1;
            logger.entering(className, "changePage(position)", position);

            this.currentIndex = this.firstIndex + position;

            browseSession.index = currentIndex;
            indicator.onPageSelected(this.currentIndex);

            boolean isZoomerCanReset = true;
            int oldRelativePosition = relativePosition;
            // Taken before pages are removed or inserted, because those shift the adapter indexes.
            ImageZoomer oldView = (ImageZoomer) pagerAdapter.getView(oldRelativePosition);
            if (position == 0) {

                Binder2.checkEquals(oldRelativePosition, 1);
                // Moved back. Example: window [4,5,6] at position 1, swipe to 0 gives currentIndex
                // 4; item 6 at index 2 is removed, item 3 is inserted at 0, firstIndex becomes 3
                // and the window [3,4,5] is re-centred at 1.
                if (this.currentIndex > 0) {
                    releaseNextSiblingPage(this.currentIndex);
                    preparePreviousSiblingPage(this.currentIndex);
                    this.firstIndex--;
                    relativePosition = 1;
                } else {
                    // Reached the first item: nothing to add before it, so the page after the next
                    // one is dropped, e.g. [0,1,2] becomes [0,1] with relativePosition 0.
                    relativePosition = 0;
                    releaseNextSiblingPage(this.currentIndex);
                }
            } else if (1 == position) {
                // Left the first item, e.g. window [0,1] at 0 swiped to 1; item 2, if it exists,
                // is appended at index 2.
                if (oldRelativePosition == 0) {
                    isZoomerCanReset = true;
                    if (hasNextSibling(this.currentIndex)) {
                        prepareNextSiblingPage(this.currentIndex);
                    }
                } else if (1 == oldRelativePosition) {
                    // Settled back on the same page, so its zoom is kept.
                    isZoomerCanReset = false;
                } else {
                    throw new InternalException("oldRelativePosition = " + oldRelativePosition);
                }

                relativePosition = 1;
            } else if (2 == position) {
                 /*
              前移动
               */
                if (hasNextSibling(this.currentIndex)) {
                    releasePreviousSiblingPage(this.currentIndex);
                    prepareNextSiblingPage(this.currentIndex);

                    this.firstIndex++;
                } else {
                    releasePreviousSiblingPage(this.currentIndex);
                    this.firstIndex++;
                }
                relativePosition = 1;
            } else {
                // The window never holds more than three pages, so any other position is treated
                // as an internal error.
                throw new InternalException("position = " + position);
            }

            updatePlayback();
            // Without animation, this moves the same image to its new window position after the
            // insert or remove.
            viewPager.setCurrentItem(relativePosition, false);

            // Clears the zoom of the page just left so it opens unzoomed if shown again.
            if (isZoomerCanReset) {
                oldView.reset();
            }
            logger.exiting(className, "changePage(position)");
        }
        logger.exiting(className, "onPageScrollStateChanged(state)");
    }

    private void updatePlayback() {
        // Uses currentIndex, which callers must update first; the item must be a MediaFile.
        MediaFile scrollingItem = (MediaFile) browseSession.items.get(currentIndex);
        Renderer renderer = DlnaServices.getInstance().getPlaybackService().getRenderer();
        if (renderer instanceof DlnaRenderer) {
            try {
                DlnaRenderer dlnaRenderer = (DlnaRenderer) renderer;

                // Progress updates stay paused while images are shown; onStop resumes them.
                // SetTransportURI is sent before Play so Play acts on the new URI, and failures
                // are rethrown unchecked.
                dlnaRenderer.setProgressPaused(true);
                TransportActionFactory af = dlnaRenderer.getTransport();
                dlnaRenderer.execute(af.newSetTransportUri(scrollingItem.getURI()));
                dlnaRenderer.execute(af.newPlay());

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private boolean hasNextSibling(int currentIndex) {
        // True when the next index exists, e.g. with 10 items 8 gives true and 9 gives false.
        return currentIndex + 1 <= (images.size() - 1);
    }

    private void preparePreviousSiblingPage(int currentIndex) {
        logger.entering(className, "preparePreviorSiblingPage(currentIndex)", currentIndex);

        // Callers check currentIndex > 0 first, so index currentIndex - 1 exists; the new page
        // goes to adapter index 0 before its image is requested.
        INLeaf leaf = images.get(currentIndex - 1);
        ImageZoomer newZoomer = zoomerPool.acquire();
        newZoomer.reset();
        pagerAdapter.insertView(newZoomer, 0);
        imageLoader.setAlbumArt(leaf.getServiceId(), leaf.getURI().toString(), newZoomer, null);
        logger.exiting(className, "preparePreviorSiblingPage(currentIndex)");
    }

    private ImageZoomer releaseNextSiblingPage(int currentIndex) {
        logger.entering(className, "releaseNextSiblingPage(currentIndex)", currentIndex);

        ImageZoomer zoomer = null;
        // Removes only when three pages are present; index 2 is then the page after the current
        // one. Returns the released zoomer, or null; currentIndex is only logged.
        if (pagerAdapter.getCount() > 2) {
            final int toBeRemovedIndex = 2;
            zoomer = (ImageZoomer) pagerAdapter.removeView(toBeRemovedIndex);
            zoomerPool.release(zoomer);
        }
        logger.exiting(className, "releaseNextSiblingPage(currentIndex)", zoomer);
        return zoomer;
    }

    private ImageZoomer releasePreviousSiblingPage(int currentIndex) {
        logger.entering(className, "releasePreviousSiblingPage(currentIndex)", currentIndex);

        ImageZoomer zoomer = null;
        // Removes index 0 only when three pages are present and the current item is past index 1;
        // returns null otherwise.
        if (pagerAdapter.getCount() > 2) {
            if (currentIndex > 1) {
                int toBeRemovedIndex = 0;
                zoomer = (ImageZoomer) pagerAdapter.removeView(toBeRemovedIndex);
                zoomerPool.release(zoomer);
            }
        }
        logger.exiting(className, "releasePreviousSiblingPage(currentIndex)");
        return zoomer;
    }

    private void prepareNextSiblingPage(int currentIndex) {
        logger.entering(className, "prepareNextSiblingPage(currentIndex)", currentIndex);

        /**
                 * 置于第三位
         */
        INLeaf leaf = images.get(currentIndex + 1);
        ImageZoomer newZoomer = zoomerPool.acquire();
        newZoomer.reset();
        pagerAdapter.insertView(newZoomer, 2);
        imageLoader.setAlbumArt(leaf.getServiceId(), leaf.getURI().toString(), newZoomer, null);
        logger.exiting(className, "prepareNextSiblingPage(currentIndex)");
    }
}
