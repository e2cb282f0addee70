package dk.vellalor.ordnet.lib;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs in the native action bar, for phones on SDK 11 and up.
 */
@TargetApi(11)
public class TabHelperHoneycomb extends TabHelper {
	private static final String SELECTED = "TabHelper.selected";

	private ActionBar mActionBar;
	/**
	 * The added tabs in action bar order.
	 */
	private final List<CompatTab> mTabs = new ArrayList<CompatTab>();

	public TabHelperHoneycomb(FragmentActivity activity) {
		super(activity);
	}

	/**
	 * Public, because tablets call it for the action bar beside their own tab host.
	 */
	@Override
	public void setUp() {
		if (mActionBar == null) {
			mActionBar = mActivity.getActionBar();
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
	}

	@Override
	public void addTab(CompatTab tab) {
		mTabs.add(tab);
		mActionBar.addTab((ActionBar.Tab) tab.getTab());
	}

	@Override
	public CompatTab getTabAt(int index) {
		return mTabs.get(index);
	}

	@Override
	public void setSelectedNavigationItem(int position) {
		mActionBar.setSelectedNavigationItem(position);
	}

	@Override
	public int getSelectedNavigationItem() {
		return mActionBar.getSelectedNavigationIndex();
	}

	@Override
	public Fragment getCurrentFragment() {
		int position = getSelectedNavigationItem();
		return position < 0 || position >= mTabs.size() ? null : mTabs.get(position).getFragment();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		int position = savedInstanceState.getInt(SELECTED, 0);
		if (position < mTabs.size()) {
			setSelectedNavigationItem(position);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(SELECTED, getSelectedNavigationItem());
	}
}
