package dk.vellalor.ordnet.lib;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

/**
 * Tabs in the native action bar, for phones on SDK 11 and up.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TabHelperHoneycomb extends TabHelper {
	private ActionBar mActionBar;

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
	public void setSelectedNavigationItem(int position) {
		mActionBar.setSelectedNavigationItem(position);
	}

	@Override
	public int getSelectedNavigationItem() {
		return mActionBar.getSelectedNavigationIndex();
	}
}
