/*
 * A drawable that fills its bounds with a translucent background and draws one or more strings in
 * white, each horizontally centered, at 15sp. The constructor sizes the paint and measures the
 * intrinsic size. draw reuses that single paint for the background and then the text, scaling both
 * by the alpha stored through setAlpha.
 */
package to.lookup.lookupto.views.dialogs;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;

import to.lookup.lookupto.R;

public class TextDrawable extends Drawable {

    private static final int DEFAULT_COLOR = Color.WHITE;
    private static final int DEFAULT_TEXTSIZE = 15; // sp
    /**
     * Static, so every instance shares it; each construction reloads it from resources.
     */
    private static int DEFAULT_BACKGROUND_COLOR;
    private Paint mPaint;
    private String[] mText;
    private int mIntrinsicWidth;
    private int mIntrinsicHeight;
    private int mAlpha = 255;

    public TextDrawable(Resources res, String[] text) {
        super();
        mText = text;

        float textSize = DEFAULT_TEXTSIZE;
        DEFAULT_BACKGROUND_COLOR = res.getColor(R.color.trans_black_100);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                res.getDisplayMetrics());
        mPaint.setTextSize(textSize);
        // Adding 0.5 before the cast rounds a positive width to the nearest pixel, e.g. 42.6
        // becomes 43. Only the first string is measured, so an empty array throws here.
        mIntrinsicWidth = (int) (mPaint.measureText(mText[0], 0, mText[0].length()) + 0.5);
        // With null metrics this returns the font's recommended line spacing, used as the height
        // of one line.
        mIntrinsicHeight = mPaint.getFontMetricsInt(null);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

            // One paint serves both background and text, so its color is set before each, and
            // the alpha set on the drawable is applied again after it.
            mPaint.setColor(DEFAULT_BACKGROUND_COLOR);
            // For example, a background alpha of 128 with mAlpha 128 gives 128 * 128 / 255 = 64.
            mPaint.setAlpha(Color.alpha(DEFAULT_BACKGROUND_COLOR) * mAlpha / 255);
        // Background
        canvas.drawRect(bounds, mPaint);

        mPaint.setColor(DEFAULT_COLOR);
        mPaint.setAlpha(mAlpha);
        // A single string is drawn with its baseline 15 px below center. With several, the offset
        // grows by 65 before each one, so baselines fall at center plus 80, 145, 210 and so on.
        int offset = 15;
            if (mText.length == 1) {
                canvas.drawText(mText[0], bounds.centerX(), bounds.centerY()+offset, mPaint);
            } else {
                for (String text: mText) {
                    offset +=65;
                    canvas.drawText(text, bounds.centerX(), bounds.centerY()+offset, mPaint);
                    Log.e("lookup", "offset is now " + offset);
                }
            }

    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // The filter lands on the shared paint, so it affects both the background and the text.
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mIntrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mIntrinsicHeight;
    }

}
