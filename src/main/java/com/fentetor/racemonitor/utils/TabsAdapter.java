/*
 * Keeps one ordered list of fragment classes that serves both as the pager's pages and as the key
 * for matching tabs to pages, so tab i and page i always name the same class. The constructor
 * binds itself to the pager at once. Tabs are then added in order with addTab, and each later
 * selection passes between tab and pager through the two listener callbacks.
 */
package com.fentetor.racemonitor.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

/**
 * Joins the action bar's tabs to a ViewPager: each tab is one page, a fragment of the given class;
 * selecting a tab turns the pager, and turning the pager selects the tab.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
	private final SherlockFragmentActivity mActivity;
	private final ActionBar mActionBar;
	private final ViewPager mViewPager;
	/**
	 * Position here is the page index; a class added twice gives two pages, and selecting either
	 * tab then ends on the last matching page, since the search does not stop at the first match.
	 */
	private final ArrayList<Class<?>> mTabs = new ArrayList<Class<?>>();

	public TabsAdapter(SherlockFragmentActivity activity, ActionBar actionBar, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mActivity = activity;
		mActionBar = actionBar;
		mViewPager = pager;
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * The class doubles as the tab's tag, which onTabSelected compares by identity;
	 * notifyDataSetChanged makes the pager pick up the new count.
	 */
	public void addTab(ActionBar.Tab tab, Class<?> clss) {
		tab.setTag(clss);
		tab.setTabListener(this);
		mTabs.add(clss);
		mActionBar.addTab(tab);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		// No arguments are passed, so each page must build itself from its class alone.
		return Fragment.instantiate(mActivity, mTabs.get(position).getName(), null);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		mActionBar.setSelectedNavigationItem(position);
	}

	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Scans every entry because tags are matched by reference, not by position.
	 */
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Object tag = tab.getTag();
		for (int i = 0; i < mTabs.size(); i++) {
			if (mTabs.get(i) == tag) {
				mViewPager.setCurrentItem(i);
			}
		}
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
