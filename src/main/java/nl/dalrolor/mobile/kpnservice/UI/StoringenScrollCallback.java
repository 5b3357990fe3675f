package nl.dalrolor.mobile.kpnservice.UI;

public interface StoringenScrollCallback {
	/**
	 * Receives whether the swipe-to-refresh gesture should be enabled, from a child list's scroll
	 * state.
	 */
	void onFireUpdate(boolean onIdle);
}
