// Stand-in for the appcompat-v7 ActionBar: wraps the platform android.app.ActionBar of the
// activity's window (the manifest's theme has one) and hands every call on to it. Only the members
// the app calls.
package android.support.v7.app;

public class ActionBar {

    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    private final android.app.ActionBar mPlatform;

    ActionBar(android.app.ActionBar platform) {
        mPlatform = platform;
    }

    public void setDisplayOptions(int options) {
        mPlatform.setDisplayOptions(options);
    }

    public void setDisplayUseLogoEnabled(boolean useLogo) {
        mPlatform.setDisplayUseLogoEnabled(useLogo);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mPlatform.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        mPlatform.setHomeButtonEnabled(enabled);
    }

    /**
     * The platform method needs API 18; the appcompat one also works on older versions.
     */
    public void setHomeAsUpIndicator(int resId) {
        mPlatform.setHomeAsUpIndicator(resId);
    }

    public void setCustomView(int resId) {
        mPlatform.setCustomView(resId);
    }
}
