/*
 * A click asks the system picker for any image; onActivityResult decodes the chosen content Uri
 * with BitmapUtils, saves it through CameraFragment.saveImage and starts ImageSelectionActivity
 * with the saved path and the shop details read from the parent fragment's arguments. Nothing is
 * sent from here.
 */
package to.lookup.lookupto.mediachooser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import to.lookup.lookupto.R;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.BitmapUtils;
import to.lookup.lookupto.views.activity.ImageSelectionActivity;

/**
 * The gallery tab of the media chooser. A picture chosen in the device's gallery is scaled down,
 * kept as a JPEG under the send folder and previewed in ImageSelectionActivity, which sends it to
 * the shop named in the chooser's arguments (the Lookup assistant, 1000, when none is named).
 */
public class ImagePickerFragment extends Fragment {

    private static final int REQUEST_PICK = 102;
    /**
     * Pixel count (width times height) the picked picture is scaled to.
     */
    private static final int IMAGE_MAX_SIZE = 1200000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_picker, container, false);
        view.findViewById(R.id.pick_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                try {
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, REQUEST_PICK);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(getActivity(), getString(R.string.chat_no_gallery));
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one without a Uri is ignored, and so is a picture that fails to
        // decode or save, with no message to the user.
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            File file = CameraFragment.saveImage(BitmapUtils.getBitmap(getActivity(), data.getData().toString(), IMAGE_MAX_SIZE, -1));
            if (file != null) {
                // The parent fragment must have arguments; a missing key falls back to the default
                // given with it.
                Bundle shop = getParentFragment().getArguments();
                Intent intent = new Intent(getActivity(), ImageSelectionActivity.class);
                // Both extras carry the same local file path, not the content Uri that was picked.
                intent.putExtra("mFileUrl", file.getPath());
                intent.putExtra("mContentUriToSend", file.getPath());
                intent.putExtra("mShopId", shop.getString("shopId", "1000"));
                intent.putExtra("mShopName", shop.getString("shopName", "Demo Shop"));
                intent.putExtra("mShopUrl", shop.getString("shopImage", "2130837962"));
                startActivity(intent);
            }
        }
    }
}
