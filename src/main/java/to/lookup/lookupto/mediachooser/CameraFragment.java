/*
 * captureClick starts the camera app; onActivityResult saves the returned bitmap with saveImage,
 * shows it in the preview and asks the parent MediaChooserFragment to swap the buttons, after
 * which getCapturedFile hands out the saved file. saveImage is static and is also used by the
 * gallery tab and ImagePickHelper, so all three write to one folder.
 */
package to.lookup.lookupto.mediachooser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import to.lookup.lookupto.R;
import to.lookup.lookupto.constants.Constants;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.L;

/**
 * The camera tab of the media chooser. Capture asks the device's camera app for a picture, which
 * comes back as a bitmap, is kept as a JPEG under Constants.ImagePath.SEND_PATH and shown here;
 * the chooser's send button then sends that file (getCapturedFile).
 */
public class CameraFragment extends Fragment {

    private static final int REQUEST_CAPTURE = 101;
    private ImageView mPreview;
    private File mCapturedFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        mPreview = view.findViewById(R.id.camera_preview);
        return view;
    }

    public void captureClick() {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(getActivity(), getString(R.string.chat_no_camera));
        }
    }

    /**
     * The last captured picture, or null before the first capture.
     */
    public File getCapturedFile() {
        return mCapturedFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            File file = saveImage(bitmap);
            // A failed save leaves mCapturedFile and the buttons unchanged, so an earlier capture
            // stays the one to send.
            if (file != null) {
                mCapturedFile = file;
                // The preview shows the returned bitmap itself; the cast after this requires the
                // fragment to sit inside a MediaChooserFragment.
                mPreview.setImageBitmap(bitmap);
                // The capture button gives way to send.
                ((MediaChooserFragment) getParentFragment()).resetCameraButtons(false);
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG named by the current time under the send folder. Returns null
     * when there is no bitmap or it cannot be written.
     */
    public static File saveImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Two saves in the same millisecond get the same name, and the second replaces the first.
        File file = new File(Constants.ImagePath.SEND_PATH, System.currentTimeMillis() + ".jpg");
        // The result of mkdirs is not needed: if the folder cannot be made, opening the stream
        // throws and null is returned.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90 of 100; the pixel size is kept as it is.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file;
        } catch (IOException e) {
            L.e("Camera", "image not saved: " + e.getMessage());
            return null;
        }
    }
}
