/*
 * Builds a tabbed screen. initData asks the subclass for its tabs through supplyTabs(List) and
 * puts a FragmentPagerAdapter over that same list. It adds one equal-width TextView per tab to the
 * strip, opens the returned index and then calls the no-argument supplyTabs(). A tab click moves
 * the pager, and onPageSelected recolours the strip, so strip and pager stay in step whichever way
 * the page changes.
 */
package cn.galdedex.view.abstractbase;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galdedex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of tabs over a ViewPager: subclasses supply the tabs in supplyTabs(List) and return the
 * index of the tab to open with.
 */
public abstract class IndicatorFragmentActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	protected TextView nav_tv_title;
	protected FragmentPagerAdapter myAdapter;

	private ViewPager mPager;
	private LinearLayout mTabStrip;
	private final List<TabInfo> mTabs = new ArrayList<TabInfo>();

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_indicator);
	}

	@Override
	protected void initView() {
		nav_tv_title = (TextView) findViewById(R.id.navigation_title);
		ImageButton navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);
		navigation_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTabStrip = (LinearLayout) findViewById(R.id.indicator_tabs);
		mPager = (ViewPager) findViewById(R.id.indicator_pager);
	}

	@Override
	protected void initData() {
		// The strip below is built from the list once, so every tab must be added within this
		// call.
		int current = supplyTabs(mTabs);
		myAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position).fragment;
			}

			@Override
			public int getCount() {
				return mTabs.size();
			}
		};
		for (int i = 0; i < mTabs.size(); i++) {
			// A final copy per pass gives each listener its own index, so the third tab always
			// calls setCurrentItem(2).
			final int position = i;
			TextView tab = new TextView(this);
			tab.setText(mTabs.get(i).name);
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 shares the strip equally: with four tabs, each gets a quarter.
			mTabStrip.addView(tab, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		mPager.setAdapter(myAdapter);
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(current);
		// Coloured directly because the pager reports no onPageSelected when current is its
		// starting page 0.
		selectTab(current);
		supplyTabs();
	}

	@Override
	protected void initOnclick() {
	}

	/** Fills tabs and returns the index of the first tab to show. */
	protected abstract int supplyTabs(List<TabInfo> tabs);

	protected abstract void supplyTabs();

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			TextView tab = (TextView) mTabStrip.getChildAt(i);
			// Strip children were added in mTabs order, so the child index equals the page index;
			// only that child is selected and orange, and all others are dark.
			tab.setSelected(i == position);
			tab.setTextColor(getResources().getColor(
					i == position ? R.color.theme_orange : R.color.text_dark));
		}
	}

	public static class TabInfo {
		public int id;
		public String name;
		public Fragment fragment;
		public int icon;

		public TabInfo(int id, String name, Fragment fragment, int icon) {
			this.id = id;
			this.name = name;
			this.fragment = fragment;
			this.icon = icon;
		}
	}
}
