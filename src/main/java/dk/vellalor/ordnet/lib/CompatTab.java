/*
 * Abstract tab that holds its owning activity and a tag, both fixed at construction. Subclasses
 * supply the fragment, icon, text and listener, and each setter returns the tab so calls can be
 * chained.
 */
package dk.vellalor.ordnet.lib;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * This class acts as a shim between the native ActionBar.Tab.with 
 * its methods and operation on pre-Honeycomb devices.
 */
public abstract class CompatTab {
	final FragmentActivity mActivity;
	/**
	 * Returned unchanged by getTag; TabHelper's newTab passes the caller's key here.
	 */
	final String mTag;
	
	protected CompatTab(FragmentActivity activity, String tag) {
		mActivity = activity;
		mTag = tag;
	}
	public String getTag() {
		return mTag;
	}
	
	public abstract Fragment getFragment();
	public abstract Object getTab();
	public abstract Drawable getIcon();
	public abstract CharSequence getText();
	public abstract CompatTab setFragment(Fragment frag);
	public abstract CompatTab setIcon(int res);
	public abstract CompatTab setTabListener(CompatTabListener listener);
	public abstract CompatTab setText(int resId);
	public abstract CompatTabListener getCallback();
}
