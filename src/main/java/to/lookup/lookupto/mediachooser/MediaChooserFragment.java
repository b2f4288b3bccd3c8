/*
 * Shows a bottom sheet whose content area switches between a camera, an image picker and an
 * address screen, picked from a bottom navigation bar, and sends a captured photo as a chat
 * message. Each tab choice replaces the child fragment in the container layout. When the sheet
 * expands, the navigation bar slides out; when it collapses, the bar slides back in. When the
 * sheet is hidden, the activity's HomeFragment is asked to reset, but only if the "isFragment"
 * argument is set. The send button takes the camera child's captured file, registers it in
 * MediaStore for a content URI, and hands a MessageResponse to UIController.sendMessage behind a
 * non-cancelable progress dialog.
 */
package to.lookup.lookupto.mediachooser;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.Locale;

import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.MessageResponse;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.views.activity.AddressFragment;
import to.lookup.lookupto.views.activity.HomeFragment;
import to.lookup.lookupto.views.customview.BottomNavigationViewEx;
import to.lookup.lookupto.views.customview.RecordButton;

public class MediaChooserFragment extends Fragment {

    private BottomNavigationViewEx bottomBar;
    private BottomSheetBehavior behavior;
    private RecordButton clickImage;
    /**
     * Created anew for each send and closed by dismissProgress, either from the send callback or
     * from the send's exception handler.
     */
    private ProgressDialog mProgressDialog;
    private ImageView ivSendImage;
    /**
     * Row holding the capture and send buttons; the tab listener shows it only for the camera tab
     * and hides it for every other tab.
     */
    private RelativeLayout camera_bottom_buttons;
    /**
     * Read from the arguments when the view is created; while true, resetView forwards resets to
     * the activity's HomeFragment.
     */
    private Boolean isFragment = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The fragment must be given an arguments bundle; getBoolean returns false when the key is
        // absent.
        isFragment = getArguments().getBoolean("isFragment");
        View rootView = inflater.inflate(R.layout.media_chooser_fragment, container, false);
        clickImage = rootView.findViewById(R.id.click_image);
        bottomBar = rootView.findViewById(R.id.bottom_navigation);
        ivSendImage = rootView.findViewById(R.id.send_image);
        camera_bottom_buttons = rootView.findViewById(R.id.camera_bottom_buttons);

        bottomBar.enableAnimation(false);
        bottomBar.enableShiftingMode(false);
        bottomBar.enableItemShiftingMode(false);
        bottomBar.setTextVisibility(false);
        bottomBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Each case checks one index, keyboard 0, camera 1, maps 2, location 3, and does
                // nothing when bottomBar already reports that index as current. This stops
                // reselecting the visible tab from pushing another copy of its fragment.
                switch (item.getItemId()) {
                    // The keyboard tab swaps in no child fragment; it only hides the camera
                    // buttons and asks the host to reset, leaving the previous child in the
                    // container.
                    case R.id.tab_keyboard:

                        if (bottomBar.getCurrentItem() != 0) {
                            camera_bottom_buttons.setVisibility(View.GONE);
                            resetView();
                        }
                        break;
                    case R.id.tab_camera:
                        if (bottomBar.getCurrentItem() != 1) {
                            displayFragment(new CameraFragment());
                            camera_bottom_buttons.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.tab_maps:
                        if (bottomBar.getCurrentItem() != 2) {
                            displayFragment(new ImagePickerFragment());
                            camera_bottom_buttons.setVisibility(View.GONE);
                        }
                        break;

                    case R.id.tab_location:
                        if (bottomBar.getCurrentItem() != 3) {
                            displayFragment(new AddressFragment());
                            camera_bottom_buttons.setVisibility(View.GONE);
                        }
                        break;
                }
                return true;
            }
        });
        // Starts on index 1, which the camera case above treats as its own tab.
        bottomBar.setCurrentItem(1);

        View bottomSheet = rootView.findViewById(R.id.container_layout);
        // BottomSheetBehavior.from needs the container to be a direct child of a CoordinatorLayout
        // with a bottom-sheet behavior, and throws otherwise.
        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // Only these three states are handled; dragging and settling leave the bar and
                // host as they are.
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:

                        resetView();
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_HIDDEN");

                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:

                        hideBottomBarWithAnimation();
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:

                        showBottomBarWithAnimation();
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                Log.i("BottomSheetCallback", "slideOffset: " + slideOffset);
            }
        });
        // Peek height is 40 percent of the screen, truncated by the cast: a 1920 px screen gives
        // 768 px, a 1280 px screen 512 px.
        setPickHeightOfMediaView((int) (AppUtils.getScreenHeight(getActivity()) * 0.40));


        ivSendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending works only while the camera fragment fills the container and has
                // produced a file; in any other case the tap does nothing.
                Fragment f = getChildFragmentManager().findFragmentById(R.id.container_layout);
                if (f instanceof CameraFragment) {

                    File file = ((CameraFragment) f).getCapturedFile();
                    if (file != null) {
                        // The local file and its MediaStore URI string go together, so the message
                        // carries both the path and the content URI.
                        sendImageToServer(file, getContentUriForCameraImage(file));
                    }
                }
            }
        });

        clickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Capture is delegated to the camera child; taps while another child is shown are
                // ignored.
                Fragment f = getChildFragmentManager().findFragmentById(R.id.container_layout);
                if (f instanceof CameraFragment) {
                    ((CameraFragment) f).captureClick();
                }
            }
        });


        return rootView;
    }

    /**
     * Exactly one of the two buttons is visible afterwards: true brings back the capture button,
     * false offers send in its place.
     */
    public void resetCameraButtons(Boolean isSend) {

        if (isSend) {
            ivSendImage.setVisibility(View.GONE);
            clickImage.setVisibility(View.VISIBLE);
        } else {
            ivSendImage.setVisibility(View.VISIBLE);
            clickImage.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no dialog has been created or it is already closed; any exception from
     * dismiss is printed rather than thrown.
     */
    private void dismissProgress() {

        try {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This adds a MediaStore row describing the picture (the host refuses a file path in _data)
     * and returns its content URI as a string, or the picture's own path when the insert returns
     * no URI.
     */
    private String getContentUriForCameraImage(File imageFile) {

        // Both strings are lowercased with the default locale, so the bucket id hashed from the
        // path stays stable for the same file under the same locale.
        String path = imageFile.toString().toLowerCase(Locale.getDefault());
        String name = imageFile.getName().toLowerCase(Locale.getDefault());

        // Set up the values (everything needed to create an image)
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Image");
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");

        // Save the new image
        Uri uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return uri == null ? imageFile.getPath() : uri.toString();
    }

    /**
     * The progress dialog is built through runOnUiThread, which runs it at once when already on
     * the UI thread and posts it otherwise, so callers may invoke this from any thread.
     */
    public void sendImageToServer(final File file, String uriString) {

        try {
            final Uri photoUri = Uri.parse(uriString);
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mProgressDialog = new ProgressDialog(getActivity());
                    mProgressDialog.setMessage("Please wait...");
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                }
            });

            MessageResponse messageResponse = new MessageResponse();
            // mFileUrl keeps the local file path, while mContentUriToSend holds the parsed URI
            // turned back into a string.
            messageResponse.mFileUrl = file.toString();
            messageResponse.mContentUriToSend = photoUri.toString();
            // The host names the thread's shop in the arguments; the home tab's assistant otherwise.
            messageResponse.mLookUpUserId = getArguments().getString("shopId", "1000");
            messageResponse.mShopName = getArguments().getString("shopName", "Demo Shop");
            messageResponse.mShopUrl = getArguments().getString("shopImage", "2130837962");
            // The timestamp is taken at send time, not at capture time; the content type and
            // upload type are the same for every image sent from here.
            messageResponse.mTimeStamp = System.currentTimeMillis();
            messageResponse.mContentType = 1;
            messageResponse.mImageUploadType = "CHAT";


            // The dialog is dismissed whatever the result, so a failed send still releases the
            // non-cancelable dialog.
            UIController.sendMessage(getActivity(), messageResponse, new IResultListener<MessageResponse>() {
                @Override
                public void onResult(MessageResponse messageResponse) {
                    if (messageResponse.success) {

                        if (messageResponse.mImageUrlServer != null) {

                        }
                    }
                    dismissProgress();

                }
            });
        } catch (Exception e) {
            // Any exception thrown before or during the call, such as from parsing or reading
            // arguments, is printed and the dialog is closed if showing.
            e.printStackTrace();
            dismissProgress();
        }
    }

    /**
     * Does nothing unless isFragment is true and the activity's container_body currently holds a
     * HomeFragment.
     */
    public void resetView() {
        if (isFragment) {

            Fragment customerchatFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_body);
            if (customerchatFragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) customerchatFragment;
                homeFragment.resetMediaPickerView();
            }
        }
    }

    /**
     * Public so the host can change the collapsed height after the view exists; it needs behavior,
     * which is only set in onCreateView.
     */
    public void setPickHeightOfMediaView(int pickHeightOfMediaView) {
        behavior.setPeekHeight(pickHeightOfMediaView);
    }

    /**
     * Every switch replaces the child and adds a back-stack entry, so Back returns to the previous
     * child. The commit runs asynchronously, and a null fragment is ignored.
     */
    private void displayFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container_layout, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }
    private void hideBottomBarWithAnimation() {
        Animation slide_down = AnimationUtils.loadAnimation(getActivity(), to.lookup.lookupto.R.anim.slide_down);
        bottomBar.startAnimation(slide_down);
        // Visibility is removed only after 250 ms so the slide-down can play first, and only if
        // the sheet is still expanded then. Keep this delay in step with the slide_down animation.
        bottomBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                    bottomBar.setVisibility(View.GONE);
            }
        }, 250);
    }

    /**
     * Unlike hiding, visibility is restored at once, so the slide-up plays on a bar that is
     * already shown.
     */
    private void showBottomBarWithAnimation() {
        Animation slide_up = AnimationUtils.loadAnimation(getActivity(), to.lookup.lookupto.R.anim.slide_up);
        bottomBar.startAnimation(slide_up);
        bottomBar.setVisibility(View.VISIBLE);
    }
}
