// Plain stand-in for a map view: no map renderer or tiles are rebuilt here. A plain field with a
// pin at its centre; the centre is the coordinate it stands for, and dragging moves it.
package to.lookup.stubmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

/**
 * Shows a plain field with a pin at its centre and the centre's coordinate. A drag moves the
 * field under the pin at a fixed scale, so the centre moves the other way.
 */
public class MapStandInView extends View {

    /** Degrees one pixel of drag moves the centre. */
    private static final double DEGREES_PER_PIXEL = 0.00001;

    private LatLng mCenter = new LatLng(0, 0);
    private float mLastX, mLastY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapStandInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The shift is a flat 0.00001 degrees per pixel whatever the latitude, so a
                // 100-pixel drag down adds 0.001 to the latitude; on a Google map the shift
                // depends on zoom and latitude.
                setCenter(new LatLng(mCenter.latitude + (event.getY() - mLastY) * DEGREES_PER_PIXEL,
                        mCenter.longitude - (event.getX() - mLastX) * DEGREES_PER_PIXEL));
                // fall through: the new point is where the next move starts
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xF5, 0xE9));
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        canvas.drawCircle(cx, cy, 12 * getResources().getDisplayMetrics().density, mPaint);
        mPaint.setColor(Color.rgb(0x21, 0x21, 0x21));
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.format("%.5f, %.5f", mCenter.latitude, mCenter.longitude), cx, cy + 40 * getResources().getDisplayMetrics().density, mPaint);
    }
}
