/*
 * Adapts one native action bar tab to CompatTab. Text and icon are stored on the native tab and
 * read back from it, while the fragment and listener stay in fields. setTabListener must run
 * before the tab is selected, since it registers this wrapper with the native tab and each
 * callback calls the stored listener without a null check.
 */
package dk.vellalor.ordnet.lib;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * A tab of the native action bar (SDK 11 and up). The native callbacks come with a platform
 * transaction, which is left alone: the listener gets a support transaction, committed after it.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CompatTabHoneycomb extends CompatTab implements ActionBar.TabListener {
	private final ActionBar.Tab mTab;
	private CompatTabListener mCallback;
	private Fragment mFragment;

	protected CompatTabHoneycomb(FragmentActivity activity, String tag) {
		super(activity, tag);
		// The activity's action bar must already exist, because the native tab is created from it
		// here.
		mTab = activity.getActionBar().newTab();
	}

	@Override
	public Fragment getFragment() {
		return mFragment;
	}

	@Override
	public Object getTab() {
		return mTab;
	}

	@Override
	public Drawable getIcon() {
		return mTab.getIcon();
	}

	@Override
	public CharSequence getText() {
		return mTab.getText();
	}

	@Override
	public CompatTab setFragment(Fragment frag) {
		mFragment = frag;
		return this;
	}

	@Override
	public CompatTab setIcon(int res) {
		mTab.setIcon(res);
		return this;
	}

	@Override
	public CompatTab setTabListener(CompatTabListener listener) {
		mCallback = listener;
		// The wrapper, not the listener, is registered, so the callbacks below can hand over a
		// support transaction.
		mTab.setTabListener(this);
		return this;
	}

	@Override
	public CompatTab setText(int resId) {
		mTab.setText(resId);
		return this;
	}

	@Override
	public CompatTabListener getCallback() {
		return mCallback;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
		// Each callback opens its own transaction, so an unselect and the select that follows
		// commit separately, unlike TabHelperEclair where one transaction carries both.
		FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
		mCallback.onTabSelected(this, ft);
		ft.commit();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
		FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
		mCallback.onTabUnselected(this, ft);
		ft.commit();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
		FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
		mCallback.onTabReselected(this, ft);
		ft.commit();
	}
}
