/*
 * Interpolator whose cubic curve rises past 1 near the end before settling back at 1, with the
 * bump size set by a tension value that defaults to 0.7.
 */
package to.lookup.lookupto.views.popup;

import android.view.animation.Interpolator;

public class PopupOvershootInterpolator implements Interpolator {

	private final float mTension;

	public PopupOvershootInterpolator() {
		this.mTension = 0.7f;
	}

	public PopupOvershootInterpolator(float tension) {
		this.mTension = tension;
	}

	@Override
	public float getInterpolation(float input) {
		input -= 1.0f;
		// With tension 0.7, input 0.8 gives t = -0.2, so 0.04 * 0.36 + 1 = 1.0144. The ends map
		// exactly: 0 goes to 0 and 1 goes to 1.
		return input * input
				* ((this.mTension + 1.0f) * input + this.mTension) + 1.0f;
	}

}
