/*
 * Keeps its own Matrix and the current zoom in mScale, and switches the scale type between
 * FIT_CENTER at scale 1 and MATRIX while zoomed. onTouchEvent passes every event to the pinch
 * detector and then to the pan detector, each of which edits mMatrix. The ImageView gets the event
 * only when it is unzoomed, has one finger down and no pinch is running.
 */
package to.lookup.lookupto.views.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView that zooms with two fingers (up to MAX_SCALE) and pans while zoomed. At scale 1 it
 * is a plain image again: taps reach its click listener and a pager around it can swipe.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mPanDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale is clamped to between 1 and MAX_SCALE. For example, mScale 3.5
                // with a factor of 1.5 gives 5.25, clamped to 4, so the matrix grows by 4 / 3.5 ≈
                // 1.14 around the focus.
                float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                if (scale == 1f) {
                    // Back at scale 1 the fitted view replaces the matrix, and the next zoom
                    // starts again from the fitted image.
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    // The first zoom starts from the matrix the fitted image is drawn with.
                    if (getScaleType() != ScaleType.MATRIX) {
                        mMatrix.set(getImageMatrix());
                        setScaleType(ScaleType.MATRIX);
                    }
                    mMatrix.postScale(scale / mScale, scale / mScale, detector.getFocusX(), detector.getFocusY());
                    setImageMatrix(mMatrix);
                }
                mScale = scale;
                return true;
            }
        });
        mPanDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags move the image only while zoomed; returning false at scale 1 leaves the
                // scroll unhandled.
                if (mScale > 1f) {
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(mMatrix);
                }
                return mScale > 1f;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mPanDetector.onTouchEvent(event);
        // While zoomed the image keeps the drag, so the pager does not swipe away.
        getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
        // A tap or one-finger drag at scale 1 goes to the ImageView so click listeners fire;
        // anything else is consumed here.
        if (mScale == 1f && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
            return super.onTouchEvent(event);
        }
        return true;
    }
}
