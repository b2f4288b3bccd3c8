/*
 * Crops to a square the size of the shorter side and paints it through a circle, recycling the
 * source once drawn. key() is constant because the result depends on nothing but the input.
 */
package to.lookup.lookupto.views.customview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to the largest centred circle, for shop avatars.
 */
public class RoundedTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Centres the source under the circle when it is not square.
        Matrix matrix = new Matrix();
        // Example: a 300 by 200 image gives size 200 and a shift of 50 to the left, so source
        // columns 50 to 249 fill the circle of radius 100.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        new Canvas(output).drawCircle(radius, radius, radius, paint);
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "rounded";
    }
}
