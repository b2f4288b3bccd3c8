/*
 * The two start methods send the request from the fragment when one is given, otherwise from the
 * activity, and whichever started it receives the result and must pass it to onActivityResult.
 * There the camera's bitmap or the decoded gallery picture goes through CameraFragment.saveImage,
 * and then the listener is called once.
 */
package to.lookup.lookupto.assist;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

import to.lookup.lookupto.mediachooser.CameraFragment;
import to.lookup.lookupto.utils.BitmapUtils;
import to.lookup.lookupto.utils.L;

/**
 * Picks an image from the camera or the gallery for a screen (or, when given, its fragment). The
 * screen forwards onActivityResult here; the picture is kept as a JPEG under
 * Constants.ImagePath.SEND_PATH and handed to the listener with that file's Uri and path. When
 * nothing usable comes back, the listener gets a null Uri and path.
 */
public class ImagePickHelper {

    /**
     * Checked in onActivityResult, so the owner can forward every result and only these two are
     * acted on.
     */
    private static final int REQUEST_CAMERA = 201;
    private static final int REQUEST_GALLERY = 202;
    /**
     * Pixel count (width times height) a gallery picture is scaled to.
     */
    private static final int IMAGE_MAX_SIZE = 1200000;

    private final Activity mActivity;
    private final Fragment mFragment;
    private final ImagePickListener mListener;

    /**
     * Receives the picked image.
     */
    public interface ImagePickListener {
        void onPicked(Bitmap bitmap, Uri pickedImageUri, String file, int orientation);
    }

    /**
     * The activity is needed even when a fragment is given, since gallery pictures are decoded
     * with it; the fragment may be null.
     */
    public ImagePickHelper(Activity activity, Fragment fragment, ImagePickListener listener) {
        mActivity = activity;
        mFragment = fragment;
        mListener = listener;
    }

    public void startCameraActivityForResult() {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public void startGalleryPickForResult() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        start(intent, REQUEST_GALLERY);
    }

    private void start(Intent intent, int requestCode) {
        try {
            if (mFragment != null) {
                mFragment.startActivityForResult(intent, requestCode);
            } else {
                mActivity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            // With no app to handle the intent, nothing is started and the listener is never
            // called.
            L.e("ImagePickHelper", "no activity for " + intent.getAction());
        }
    }

    /**
     * Results of other requests, and cancelled picks, are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) || resultCode != Activity.RESULT_OK) {
            return;
        }
        Bitmap bitmap = null;
        if (data != null && requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            // The camera app returns a small bitmap in the "data" extra.
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if (data != null && requestCode == REQUEST_GALLERY && data.getData() != null) {
            // Decoded from the content Uri's text; a camera result without extras or a gallery
            // result without a Uri leaves bitmap null.
            bitmap = BitmapUtils.getBitmap(mActivity, data.getData().toString(), IMAGE_MAX_SIZE, -1);
        }
        File file = CameraFragment.saveImage(bitmap);
        // The listener gets the decoded bitmap, not one reread from the file, and orientation is
        // always 0 here.
        mListener.onPicked(bitmap, file != null ? Uri.fromFile(file) : null, file != null ? file.getPath() : null, 0);
    }
}
