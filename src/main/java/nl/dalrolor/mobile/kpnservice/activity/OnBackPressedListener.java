/*
 * Callback contract for code that reacts to a back press.
 */
package nl.dalrolor.mobile.kpnservice.activity;

public interface OnBackPressedListener {
    public void onBackCallBack();
}
