/*
 * Callbacks a tab's listener gets when that tab is selected, unselected or selected again, each
 * with the tab and a support-library fragment transaction.
 */
package dk.vellalor.ordnet.lib;

import android.support.v4.app.FragmentTransaction;

public interface CompatTabListener {
	public void onTabReselected(CompatTab tab, FragmentTransaction ft);
	public void onTabSelected(CompatTab tab, FragmentTransaction ft);
	public void onTabUnselected(CompatTab tab, FragmentTransaction ft);
}
