package dk.vellalor.ordnet.lib;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * A tab of a TabHost, for tablets and SDK below 11. It only holds what TabHelperEclair puts in
 * the tab's indicator.
 */
public class CompatTabEclair extends CompatTab {
	private CompatTabListener mCallback;
	private CharSequence mText;
	private Drawable mIcon;
	private Fragment mFragment;

	protected CompatTabEclair(FragmentActivity activity, String tag) {
		super(activity, tag);
	}

	@Override
	public Fragment getFragment() {
		return mFragment;
	}

	/**
	 * There is no native tab object: the TabHost builds its own from the tag.
	 */
	@Override
	public Object getTab() {
		return null;
	}

	@Override
	public Drawable getIcon() {
		return mIcon;
	}

	@Override
	public CharSequence getText() {
		return mText;
	}

	@Override
	public CompatTab setFragment(Fragment frag) {
		mFragment = frag;
		return this;
	}

	@Override
	public CompatTab setIcon(int res) {
		mIcon = mActivity.getResources().getDrawable(res);
		return this;
	}

	@Override
	public CompatTab setTabListener(CompatTabListener listener) {
		mCallback = listener;
		return this;
	}

	@Override
	public CompatTab setText(int resId) {
		mText = mActivity.getText(resId);
		return this;
	}

	@Override
	public CompatTabListener getCallback() {
		return mCallback;
	}
}
