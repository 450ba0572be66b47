/*
 * A full-screen help screen with three inflated pages in a ViewPager and an underline indicator
 * under them. It opens on the page that matches the main activity's current tab. The indicator is
 * registered as the pager's page change listener, so it follows each scroll.
 */
package com.pelrozo.dlna.ctrl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelrozo.dlna.ctrl.R;

public class PagerActivity extends Activity {

	private ViewPager pager;
	private ViewListPagerAdapter pagerAdapter;
	private UnderlinePageIndicator indicator;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.pager);

		pager = (ViewPager)findViewById(R.id.p_vp_pager);

		pagerAdapter = new ViewListPagerAdapter(pager);
		pager.setAdapter(pagerAdapter);

		indicator = (UnderlinePageIndicator)findViewById(R.id.p_cpi_indicator);
		indicator.setViewPager(pager);

		// Inflate Views
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pageOneView = inflater.inflate(R.layout.page_1, null, false);
		// Pages are added in order, so page indexes 0 to 2 follow the inflation order.
		this.pagerAdapter.addView(pageOneView);
		View pageTwoView = inflater.inflate(R.layout.page_2, null, false);
		this.pagerAdapter.addView(pageTwoView);
		View pageThreeView = inflater.inflate(R.layout.page_3, null, false);
		this.pagerAdapter.addView(pageThreeView);

		// Information : Switches to corresponding help pager for each tab
		int activeTabIndex = DlnaCtrlMain.instance.tabHost.getCurrentTab();
		// Maps tab index to page index; it needs DlnaCtrlMain.instance to be set and the tab index
		// to be 0 to 2.
		final int[] tabPagerIndicies = new int[] {0, 1, 2, };

		// The count matches the three added pages; with fewer than two the indicator draws
		// nothing.
		indicator.setCount(3);
		pager.setOnPageChangeListener(indicator);
		pager.setCurrentItem(tabPagerIndicies[activeTabIndex]);
	}

}
