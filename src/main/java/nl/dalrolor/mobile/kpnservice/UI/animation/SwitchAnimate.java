package nl.dalrolor.mobile.kpnservice.UI.animation;

import android.animation.Animator;
import android.view.animation.Interpolator;

/**
 * This interface defines an object that can animate switch controls to a new set of goal values
 * following an interactive event. It is up to the implementing object to provide the appropriate animation.
 */
public interface SwitchAnimate {
    /**
     * Mode constants for implementations; animateToGoalValues itself only takes an insert flag.
     */
    public static final int ANIMATE_NORMAL = 0;
    public static final int ANIMATE_INSERT = 1;
    public static final int ANIMATE_DELETE = 2;

    /**
     * Animate to the goal values
     * @param isInsert
     */
    void animateToGoalValues(boolean isInsert);

    /**
     * Cancel the running animation
     * @return boolean indicating whether a cancel was actually necessary
     */
    boolean cancelAnimating();

    /**
     * @return int duration for the interactive event animation
     */
    int getDuration();

    /**
     * @param animationListener
     */
    void setAnimationListener(Animator.AnimatorListener animationListener);

    /**
     * Timing used by the animations this object starts.
     */
    void setInterpolator(Interpolator interpolator);

    Interpolator getInterpolator();

    /**
     * @param duration
     */
    void setDuration(int duration);

    /**
     * True while an animation started by this object is running.
     */
    boolean isAnimating();
}
