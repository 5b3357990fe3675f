package nl.dalrolor.mobile.kpnservice.UI;

import nl.dalrolor.mobile.kpnservice.model.StoringenModel;

/**
 * Implemented by the activity that shows the detail of a tapped outage.
 */
public interface OnStoringenCallback {
	/**
	 * model is the row object of the tapped list item.
	 */
	void onStoringenClick(StoringenModel model);
}
