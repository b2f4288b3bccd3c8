/*
 * Declares a single no-argument callback for when an animation starts.
 */
package to.lookup.lookupto.views.customview;

public interface AnimatorListenerWrapper {
    void onAnimationStart();
}
