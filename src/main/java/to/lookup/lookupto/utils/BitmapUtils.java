/*
 * Image helpers. The main one decodes in two passes: it reads only the bounds, picks a subsampling
 * factor, decodes, rescales to a target pixel count and can rotate the result. A second helper
 * converts dp to pixels.
 */
package to.lookup.lookupto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes the image at uriString to roughly IMAGE_MAX_SIZE pixels in total (width times
     * height). When rotation is 0 or more, it also rotates the result by that many degrees.
     * Returns null on an I/O failure or when the image cannot be decoded.
     */
    public static Bitmap getBitmap(Context mContext, String uriString, int IMAGE_MAX_SIZE, int rotation) {
        Uri uri = Uri.parse(uriString);
        InputStream in;
        try {
            in = mContext.getContentResolver().openInputStream(uri);

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            // The bounds-only pass fills outWidth and outHeight without allocating pixels, and it
            // consumes the stream, so the stream is closed and opened again below.
            BitmapFactory.decodeStream(in, null, o);
            in.close();


            // Finds the smallest scale where pixels divided by scale squared is at most
            // IMAGE_MAX_SIZE, which must be positive or the loop cannot end. For 4000x3000
            // (12,000,000) and a limit of 1,000,000, scale 3 gives about 1,333,333 and scale 4
            // gives 750,000, so scale ends at 4.
            int scale = 1;
            while ((o.outWidth * o.outHeight)
                    * (1 / Math.pow(scale, 2)) >
                    IMAGE_MAX_SIZE) {
                scale++;
            }
            Log.d("Image upload", "scale = " + scale + ", orig-width: " + o.outWidth + ", " + o.outHeight + " + o.outHeight");

            Bitmap b = null;
            in = mContext.getContentResolver().openInputStream(uri);
            if (scale > 1) {
                // Stepping back one subsamples less than needed, so the decoded bitmap stays above
                // the limit and the exact resize below brings it down.
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                o = new BitmapFactory.Options();
                o.inSampleSize = scale;
                b = BitmapFactory.decodeStream(in, null, o);
                if (b == null) {
                    in.close();
                    return null;
                }

                // resize to desired dimensions
                int height = b.getHeight();
                int width = b.getWidth();
                Log.d("Image upload", "1th scale operation dimenions - width: " + width + "," + height + " + height");

                // Solves x*y = IMAGE_MAX_SIZE while keeping the decoded aspect ratio. For a 4:3
                // bitmap and 1,000,000, y = sqrt(750,000), about 866, and x is about 1155.
                double y = Math.sqrt(IMAGE_MAX_SIZE
                        / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x,
                        (int) y, true);
                b.recycle();
                b = scaledBitmap;

                System.gc();
            } else {
                // Scale 1 means the image is already within the limit, so it is decoded at full
                // size without resizing.
                b = BitmapFactory.decodeStream(in);
            }
            in.close();


            if (rotation >= 0 && b != null) {

                BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), b);

                bitmapDrawable.setBounds(0, 0, BitmapUtils.dpToPx(mContext, 50), BitmapUtils.dpToPx(mContext, 50));

                Bitmap bmpOriginal = b;

                Matrix matrix = new Matrix();
                matrix.postRotate(rotation, 0, 0);

                Bitmap rotatedBitmap = Bitmap.createBitmap(
                        bmpOriginal, 0, 0, b.getWidth(), b.getHeight(), matrix, false);


                // createBitmap can return the source itself, for example when rotation is 0, so
                // the source is recycled only when a new bitmap was made.
                if (!rotatedBitmap.equals(b)) {
                    b.recycle();
                }

                return rotatedBitmap;
            }

            if (b != null)
                Log.d("Image upload", "bitmap size - width: " + b.getWidth() + ", height: " + b.getHeight());
            return b;
        } catch (IOException e) {
            Log.e("Image upload", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Converts using the display density and truncates toward zero through the int cast.
     */
    public static int dpToPx(Context mContext, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

}
