/*
 * Drives itself with one Runnable posted on the view. Each run moves the lit dot one place,
 * redraws, and posts itself again while the view is on screen. Visibility changes and detaching
 * remove the pending run, so at most one is queued. onDraw spreads the dots evenly over the view's
 * width.
 */
package to.lookup.lookupto.views.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import to.lookup.lookupto.R;

/**
 * Three dots in a row, one of them lit in turn, shown on a shopping-list card while its payment is
 * pending. The dots step only while the view is shown.
 */
public class LoadingDots extends View {

    private static final int DOT_COUNT = 3;
    private static final long STEP_DELAY = 300;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mActiveDot = 0;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            // The lit index cycles 0, 1, 2, 0 and so on.
            mActiveDot = (mActiveDot + 1) % DOT_COUNT;
            invalidate();
            if (isShown()) {
                postDelayed(this, STEP_DELAY);
            }
        }
    };

    public LoadingDots(Context context) {
        this(context, null);
    }

    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.chat_button_text));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Removing before posting stops repeated visibility events from queueing a second run,
        // which would double the stepping speed.
        removeCallbacks(mStep);
        if (visibility == VISIBLE) {
            postDelayed(mStep, STEP_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mStep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 90 by 20 view gives cells of 30, a radius of 20 / 3 ≈ 6.7, and dot centres at
        // x 15, 45 and 75 on y 10.
        float cell = getWidth() / (float) DOT_COUNT;
        float radius = Math.min(cell, getHeight()) / 3f;
        for (int i = 0; i < DOT_COUNT; i++) {
            // The lit dot is fully opaque and the others are drawn at 90 of 255.
            mPaint.setAlpha(i == mActiveDot ? 255 : 90);
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, radius, mPaint);
        }
    }
}
