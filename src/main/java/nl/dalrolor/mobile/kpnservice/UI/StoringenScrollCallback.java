package nl.dalrolor.mobile.kpnservice.UI;

public interface StoringenScrollCallback {
	/**
	 * Receives whether the swipe-to-refresh gesture should be enabled, judging by the parameter
	 * name, from a child list's scroll state.
	 */
	void onFireUpdate(boolean onIdle);
}
