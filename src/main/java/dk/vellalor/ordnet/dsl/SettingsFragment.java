package dk.vellalor.ordnet.dsl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import dk.vellalor.ordnet.lib.Utility;

/**
 * Settings: rate and share the app, the notification and history options, the version. Phones
 * show it as the fourth tab, tablets lay it over main_view.
 */
public class SettingsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings, container, false);
		
		view.findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.launchGooglePlayForThisApp(getActivity());
			}
		});
		view.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// share_app_messsage takes the store link in its %s
				Utility.shareThis(getActivity(), getString(R.string.share_app), getString(R.string.app_name), getString(R.string.share_app_messsage), true);
			}
		});
		
		// Only the apps that allow the daily notification show its option
		if(Utility.allowNotificationSystem(getActivity())) bindOption((CompoundButton) view.findViewById(R.id.btnNotification), Storage.PREFERENCE_NOTIFICATION_OPTION);
		else view.findViewById(R.id.notification_settings).setVisibility(View.GONE);
		
		bindOption((CompoundButton) view.findViewById(R.id.btnHistoric), Storage.PREFERENCE_HISTORIC_OPTION);
		
		((TextView) view.findViewById(R.id.versionText)).setText(String.format(getString(R.string.settings_version), Utility.getAppVersion(getActivity())));
		
		return view;
	}
	
	/**
	 * The button shows the option's state and switches it. Tablets show the historic tab only
	 * while history is on, so they are told of each change.
	 */
	private void bindOption(CompoundButton button, final String optionName) {
		button.setChecked(Storage.settingsIsOn(getActivity(), optionName));
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Storage.settingsOption(getActivity(), optionName, isChecked);
				if(Storage.PREFERENCE_HISTORIC_OPTION.equals(optionName) && Utility.isTablet(getActivity())) ((MainActivity) getActivity()).onHistoryStateChanged();
			}
		});
	}
}
