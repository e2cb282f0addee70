package dk.vellalor.ordnet.lib;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

/**
 * Tabs in a TabHost of the layout (android:id/tabhost with android:id/tabs and
 * android:id/tabcontent), for tablets and SDK below 11. The fragments go in android:id/tabcontent;
 * each tab's own content is an empty view.
 */
public class TabHelperEclair extends TabHelper implements TabHost.OnTabChangeListener {
	private TabHost mTabHost;
	private CompatTab mLastTab;

	protected TabHelperEclair(FragmentActivity activity) {
		super(activity);
	}

	@Override
	protected void setUp() {
		if (mTabHost == null) {
			mTabHost = (TabHost) mActivity.findViewById(android.R.id.tabhost);
			mTabHost.setup();
			mTabHost.setOnTabChangedListener(this);
		}
	}

	/**
	 * The TabHost itself, for callers that change its tab widget.
	 */
	public TabHost getGenericTab() {
		return mTabHost;
	}

	@Override
	public void addTab(CompatTab tab) {
		TabHost.TabSpec spec = mTabHost.newTabSpec(tab.getTag());
		spec.setIndicator(tab.getText() == null ? "" : tab.getText(), tab.getIcon());
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(mActivity);
			}
		});
		// Added first: the TabHost selects its first tab as soon as it is added.
		mTabs.add(tab);
		mTabHost.addTab(spec);
	}

	@Override
	public void onTabChanged(String tag) {
		CompatTab newTab = mTabs.get(mTabHost.getCurrentTab());
		FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
		if (mLastTab != null && mLastTab.getCallback() != null) {
			mLastTab.getCallback().onTabUnselected(mLastTab, ft);
		}
		if (newTab.getCallback() != null) {
			newTab.getCallback().onTabSelected(newTab, ft);
		}
		mLastTab = newTab;
		ft.commit();
	}

	@Override
	public void setSelectedNavigationItem(int position) {
		mTabHost.setCurrentTab(position);
	}

	@Override
	public int getSelectedNavigationItem() {
		return mTabHost.getCurrentTab();
	}
}
