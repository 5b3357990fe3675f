package nl.dalrolor.mobile.kpnservice.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import nl.dalrolor.mobile.kpnservice.AppPreferences;
import nl.dalrolor.mobile.kpnservice.GCMUtils;
import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.activity.BaseFragment;
import nl.dalrolor.mobile.kpnservice.activity.MainActivity;
import nl.dalrolor.mobile.kpnservice.utils.BodyOnTouchListener;

/**
 * The settings screen: push messages on/off, use my location on/off and the radius around it.
 * Everything is stored in AppPreferences; a change of location or radius is sent to the backend
 * (register.php) through GCMUtils.startKPNregister.
 */
@SuppressLint("ValidFragment")
public class SettignsFragment extends BaseFragment implements GCMUtils.OnGCMUtilsCallback {
	/**
	 * The radius choices in metres, in the order of RADIUS_BUTTONS.
	 */
	private static final int[] RADIUS_VALUES = { 500, 1000, 5000, 10000 };
	/**
	 * This must have the same length and order as RADIUS_VALUES, because the index links a button
	 * to its radius.
	 */
	private static final int[] RADIUS_BUTTONS = { R.id.radius500, R.id.radius1000, R.id.radius5000, R.id.radius10000 };

	private View mCrumbsWrapper;
	private GCMUtils mGcmUtils;
	private View mProgressBar;

	/**
	 * The wrapper is passed to BodyOnTouchListener for touches on the screen body.
	 */
	public SettignsFragment(View crumbsWrapper) {
		super();
		mCrumbsWrapper = crumbsWrapper;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setOnTouchListener(new BodyOnTouchListener(getActivity().getApplicationContext(), mCrumbsWrapper));
		((MainActivity) getActivity()).showSearchBtn(false);

		// The progress bar belongs to the activity layout, not to this fragment. onRegistered
		// hides it.
		mProgressBar = getActivity().findViewById(R.id.progressBarContainer);
		mGcmUtils = new GCMUtils(getActivity(), this, mProgressBar);

		final AppPreferences prefs = AppPreferences.getInstance();

		// The stored values are shown before the listeners are set, so showing them sends nothing.
		CompoundButton push = (CompoundButton) view.findViewById(R.id.settingsPush);
		push.setChecked(prefs.isPushToggleEnable());
		push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.savePushToogle(isChecked);
			}
		});

		CompoundButton location = (CompoundButton) view.findViewById(R.id.settingsLocation);
		location.setChecked(prefs.getLocation());
		location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The position is saved before the flag and before the register call, so a
					// request built from AppPreferences reads the new coordinates.
					saveLastKnownLocation();
				}
				prefs.saveLocation(isChecked);
				// The backend is told both when location is switched on and when it is switched
				// off.
				mGcmUtils.startKPNregister();
			}
		});

		RadioGroup radius = (RadioGroup) view.findViewById(R.id.settingsRadius);
		for (int i = 0; i < RADIUS_VALUES.length; i++) {
			// If the stored radius is not one of RADIUS_VALUES, no button is checked.
			if (RADIUS_VALUES[i] == prefs.getRadius()) {
				radius.check(RADIUS_BUTTONS[i]);
			}
		}
		radius.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < RADIUS_BUTTONS.length; i++) {
					// An id that matches no button, such as -1 after a clear, saves nothing and
					// sends nothing.
					if (RADIUS_BUTTONS[i] == checkedId) {
						prefs.saveRadius(RADIUS_VALUES[i]);
						mGcmUtils.startKPNregister();
					}
				}
			}
		});
	}

	/**
	 * Stores the newest last known position of the enabled providers; without one the stored
	 * coordinates stay as they are.
	 */
	private void saveLastKnownLocation() {
		LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// Only enabled providers are asked. The newest fix wins, whatever its accuracy.
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		if (best != null) {
			AppPreferences.getInstance().saveLat(best.getLatitude());
			AppPreferences.getInstance().saveLng(best.getLongitude());
		}
	}

	@Override
	public void onRegistered() {
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onError(int id) {
	}

	/**
	 * "Opnieuw" in GCMUtils' error dialog: send the settings again.
	 */
	@Override
	public void onPositiveButtonClicked() {
		// Retries with the settings now stored in AppPreferences.
		mGcmUtils.startKPNregister();
	}

	@Override
	public void onNegativeButtonClicked() {
	}
}
