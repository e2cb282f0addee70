package dk.vellalor.ordnet.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * FragmentActivity that owns one TabHelper, the variant that suits the device, and hands the
 * selected tab to and from the saved state.
 */
public class TabCompatActivity extends FragmentActivity {
	private TabHelper mTabHelper;

	/**
	 * The tabs create their fragments anew on each start, and the activity brings back what they
	 * showed, so the fragment manager is kept from restoring a second set of its own.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Creates the helper on the first call and sets it up, so the layout must already be set.
	 */
	public TabHelper getTabHelper() {
		if (mTabHelper == null) {
			mTabHelper = TabHelper.createInstance(this);
			mTabHelper.setUp();
		}
		return mTabHelper;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getTabHelper().onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		getTabHelper().onRestoreInstanceState(savedInstanceState);
	}
}
