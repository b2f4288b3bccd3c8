package to.lookup.lookupto.views.popup;

import android.view.animation.Interpolator;

/**
 * An interpolator where the change starts backward then flings forward.
 */
public class PopupAnticipateInterpolator implements Interpolator {
    private final float mTension;
    {
        mTension = 1f;
    }

    /**
     * With the fixed tension 1 this is t²(2t−1). It dips below zero before t = 0.5 (−0.03125 at t
     * = 0.25) and ends at 1.
     */
    public float getInterpolation(float t) {
        // a(t) = t * t * ((tension + 1) * t - tension)
        return t * t * ((mTension + 1) * t - mTension);
    }
}
