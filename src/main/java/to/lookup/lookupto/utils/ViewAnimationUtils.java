/*
 * Both methods set the view's layout height on every animation frame and request a layout, so the
 * parent moves the following siblings along with it. They share no state: each animation holds its
 * own start or target height. At the end, height goes back to WRAP_CONTENT, so later content
 * changes still resize the view.
 */
package to.lookup.lookupto.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens and closes a view in place by animating its height, so the views below it slide along.
 */
public class ViewAnimationUtils {

    private static final int DURATION = 300;

    /**
     * Shows the view and grows it from nothing to the height its content wants at its parent's
     * width.
     */
    public static void expand(final View view) {
        // The parent must already be laid out. Before layout its width is 0, and the view would be
        // measured as if it were zero wide.
        int width = ((View) view.getParent()).getWidth();
        // An exact width with an unspecified height makes the view report the full height its
        // content needs at that width.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // The height is shrunk before the view is made visible, so it never shows for a frame at
        // full size.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height scales linearly, then switches to WRAP_CONTENT on the last frame.
                // With targetHeight 200, a time of 0.5 gives 100.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework that the bounds change every frame, so layout
                // follows the animation.
                return true;
            }
        };
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view to nothing, then hides it and gives it back its wrap-content height.
     */
    public static void collapse(final View view) {
        // This is the height from the last measure, so it assumes the view has been laid out while
        // visible.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    // WRAP_CONTENT is restored once the view is gone, so a later expand measures
                    // it afresh.
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // The height falls from full to 0. With initialHeight 200 and a time of 0.25,
                    // it gives 200 - 50 = 150.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
