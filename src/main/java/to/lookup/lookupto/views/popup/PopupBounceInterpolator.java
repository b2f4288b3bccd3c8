package to.lookup.lookupto.views.popup;

import android.view.animation.Interpolator;

/**
 * An interpolator where the change flings forward, overshoots the last value and then comes back.
 */
public class PopupBounceInterpolator implements Interpolator {
    private final float mTension;

    public PopupBounceInterpolator() {
        mTension = 1f;
    }

    public PopupBounceInterpolator(float mTension) {
        this.mTension = mTension;
    }

    /**
     * With tension 1 this rises from 0 and reaches 1 at t = 0.5. It overshoots to 1.03125 at t =
     * 0.75 and returns to 1 at t = 1.
     */
    public float getInterpolation(float t) {
        // a(t) = (t - 1) * (t - 1) * ((tension + 1) * (t - 1) + tension) + 1
        t -= 1.0f;
        return t * t * ((mTension + 1) * t + mTension) + 1.0f;
    }
}
