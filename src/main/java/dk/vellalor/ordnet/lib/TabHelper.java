package dk.vellalor.ordnet.lib;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * class used for activities that want to use tabs.
 * 
 * <pre class="prettyprint">
 * public static class TabActivity extends Activity implements CompatTabListener {
 * 
 *    private TabHelper mTabs;
 * 
 *    protected void onCreate(Bundle savedInstanceState) {
 *        super.onCreate(savedInstanceState);
 *        // set up the screen
 *        setContentView(R.layout.my_layout);
 *        mTabs = TabHelper.createInstance(this);
 *        mTabs.setUp();
 *        mTabs.addTab(mTabs.newTab("myKey1").setText(R.string.label1)
 *            .setTabListener(this));
 *        mTabs.addTab(mTabs.newTab("myKey1").setText(R.string.label1)
 *            .setTabListener(this));
 *        if (savedInstanceState != null) {
 *            // This is *very important* if you want to have the user's tab
 *            // selection to be remembered!
 *            mTabs.onRestoreInstanceState(savedInstanceState);
 *        }
 * 
 *    }
 * 
 *    protected void onSaveInstanceState(Bundle outState) {
 *        super.onSaveInstanceState(outState);
 *        mTabs.onSaveInstanceState(outState);
 *    }
 * 
 * &#064;Override
 *    public void onTabReselected(CompatTab tab, FragmentTransaction ft) {
 *    }
 * 
 * &#064;Override
 *		public void onTabSelected(CompatTab tab, FragmentTransaction ft) {
 *			// set the correct fragment here
 *			
 *		}
 * 
 * &#064;Override
 *    public void onTabUnselected(CompatTab tab, FragmentTransaction ft) {
 *    }
 * 
 * }
 * </pre>
 */
public abstract class TabHelper {
	private static final String SELECTED = "TabHelper.selected";

	protected FragmentActivity mActivity;
	/**
	 * The added tabs in the order they were added; the subclasses' addTab keeps it.
	 */
	protected final List<CompatTab> mTabs = new ArrayList<CompatTab>();

	/**
	 * Constructor used to wrap an activity.
	 * 
	 * @param activity
	 *            The activity to wrap
	 */
	protected TabHelper(FragmentActivity activity) {
		mActivity = activity;
	}
	/**
	 * Factory that will create the correct instance of the class based on the
	 * version of Android you are running on.
	 * 
	 * @param activity
	 *            The activity to be wrapped.
	 * 
	 * @return The wrapper for the specific device you are running on.
	 */
	public static TabHelper createInstance(FragmentActivity activity) {
		// Pre-Honeycomb devices and tablets get the Eclair variant, phones on API 11+ get the
		// Honeycomb one. Because isTablet is false below API 13, API 11–12 always gets Honeycomb.
		return ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)|| Utility.isTablet(activity)
				? new TabHelperEclair(activity)
				: new TabHelperHoneycomb(activity));
	}
	
	/**
	 * Used to perform any initial setup you need to prior to adding tabs. For example
	 * you can set the navigation mode to tabbed.
	 */
	protected abstract void setUp();

	/**
	 * Called to add a new tab to the action bar.
	 * 
	 * @param tab
	 *            The tab to be added.
	 */
	public abstract void addTab(CompatTab tab);

	/**
	 * Retrieve a tab at a desired position.
	 * 
	 * @param index
	 *            The 0 based index where the tab is located.
	 * @return The tab at that position.
	 */
	public CompatTab getTabAt(int index) {
		return mTabs.get(index);
	}

	/**
	 * Called to create a new tab.
	 * 
	 * @param tag
	 *            Used to identify the tab.
	 * @return The newly created tab.
	 */
	public CompatTab newTab(String tag) {
		// Must use the same condition as createInstance, so each tab is the same variant as the
		// helper that adds it.
		return ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)|| Utility.isTablet(mActivity)
				? new CompatTabEclair(mActivity, tag)
				: new CompatTabHoneycomb(mActivity, tag));
	}

	/**
	 * Used if you want to force the UI to select a particular position.
	 * 
	 * @param position
	 *            The position to select.
	 */
	public abstract void setSelectedNavigationItem(int position);

	/**
	 * Used to query the current navigation position.
	 * 
	 * @return The index of the currently selected position.
	 */
	public abstract int getSelectedNavigationItem();
	
	/**
	 * Returns the fragment of the currently selected tab.
	 */
	public Fragment getCurrentFragment() {
		int position = getSelectedNavigationItem();
		return position < 0 || position >= mTabs.size() ? null : mTabs.get(position).getFragment();
	}
	
	/**
	 * Used to restore the selected tab position.
	 * 
	 * @param savedInstanceState
	 *            The saved state.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		int position = savedInstanceState.getInt(SELECTED, 0);
		if (position < mTabs.size()) {
			setSelectedNavigationItem(position);
		}
	}

	/**
	 * Used to save the selected tab position.
	 * 
	 * @param outState
	 *            The place to save the state.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(SELECTED, getSelectedNavigationItem());
	}
}
