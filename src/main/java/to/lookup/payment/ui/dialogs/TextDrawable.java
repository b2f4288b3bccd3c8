/*
 * Draws a solid background rectangle over its bounds, with one or more lines of grey centred text
 * on top, and reports an intrinsic size taken from the first line. Both constructors set up one
 * anti-aliased, centre-aligned paint at 15sp. draw reuses that paint for both the rectangle and
 * the text, so the alpha and colour filter set through setAlpha and setColorFilter apply to both.
 */
package to.lookup.payment.ui.dialogs;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import to.lookup.payment.ui.R;

public class TextDrawable extends Drawable {

    private String[]   mText;

    private Paint     mPaint;
    private int       mIntrinsicWidth;
    private int       mIntrinsicHeight;
    /**
     * Static, so every instance draws with the colour read by the most recent constructor call.
     */
    private static int DEFAULT_BACKGROUND_COLOR;
    private static final int DEFAULT_COLOR = 0xff888888;
    private static final int DEFAULT_TEXTSIZE = 15;

    private int dialogType;
    public TextDrawable(Resources resources, String[] text) {
        mText = text;

        DEFAULT_BACKGROUND_COLOR = resources.getColor(R.color.white_sec);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXTSIZE, resources
                .getDisplayMetrics());
        mPaint.setTextSize(textSize);

        // Only the first string is measured, so text needs at least one element. Adding 0.5 before
        // the cast rounds, so 123.6 becomes 124. An empty first string gives a width of 0.
        mIntrinsicWidth = (int) (mPaint.measureText(mText[0], 0, mText[0].length()) + 0.5);
        // With a null argument, getFontMetricsInt just returns the font's line spacing.
        mIntrinsicHeight = mPaint.getFontMetricsInt(null);
    }


    public TextDrawable(Resources resources, String[] text, int type) {
        mText = text;

        DEFAULT_BACKGROUND_COLOR = resources.getColor(R.color.white_sec);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXTSIZE, resources
                .getDisplayMetrics());
        mPaint.setTextSize(textSize);

        mIntrinsicWidth = (int) (mPaint.measureText(mText[0], 0, mText[0].length()) + 0.5);
        mIntrinsicHeight = mPaint.getFontMetricsInt(null);
    }


    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();

        // setColor also sets the paint's alpha, so the alpha given to setAlpha is put back after it.
        int alpha = mPaint.getAlpha();
        mPaint.setColor(DEFAULT_BACKGROUND_COLOR);
        mPaint.setAlpha(alpha);
        canvas.drawRect(rect, mPaint);
        mPaint.setColor(DEFAULT_COLOR);
        mPaint.setAlpha(alpha);

        // A single string is drawn 15 pixels below the vertical centre. With several strings, each
        // line moves 55 further down, so two lines sit at centerY + 70 and centerY + 125.
        int startToAppend = 15;
        if (mText.length == 1) {

            canvas.drawText(mText[0] ,rect.centerX() ,rect.centerY()+startToAppend ,mPaint);

        } else {
            for (String text : mText) {
                startToAppend += 55;
                canvas.drawText(text, rect.centerX(), rect.centerY() + startToAppend, mPaint);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mIntrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return  mIntrinsicHeight;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }
}
