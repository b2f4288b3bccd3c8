/*
 * Draws the source into a new bitmap of the same size through a clamped BitmapShader, so pixels
 * keep their place and are only clipped by the inset rounded rectangle. The source is recycled
 * once drawn, and key() names both settings so Picasso caches each radius and margin pair
 * separately.
 */
package to.lookup.lookupto.views.customview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners by radius pixels, leaving margin pixels
 * transparent around the image. Used for the map thumbnails of shared locations.
 */
public class RoundedCornerTransformation implements Transformation {

    private final int mRadius;
    private final int mMargin;

    public RoundedCornerTransformation(int radius, int margin) {
        mRadius = radius;
        mMargin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Example: a 200 by 100 image with margin 4 and radius 12 fills the box from (4, 4) to
        // (196, 96), with corners of 12 px.
        new Canvas(output).drawRoundRect(new RectF(mMargin, mMargin, source.getWidth() - mMargin,
                source.getHeight() - mMargin), mRadius, mRadius, paint);
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "rounded_corner(radius=" + mRadius + ", margin=" + mMargin + ")";
    }
}
