/*
 * Shows the signed-in account's name and picture and lets the user change either one. The account
 * held by the application object fills the name text and the square picture when the screen is
 * created and again on every resume. Tapping the picture opens a bottom sheet that hands camera or
 * gallery picking to ImagePickHelper; the result comes back through onActivityResult to
 * mImagePickListener, which sends the file path through UIController.updateProfile. Tapping the
 * edit icon opens a dialog whose submit sends a new nickname the same way. Both updates share one
 * progress-dialog field, which each new request overwrites.
 */
package to.lookup.lookupto.views.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.squareup.picasso.Picasso;

import java.io.File;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.assist.ImagePickHelper;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.UpdateProfileResponse;

public class ProfileActivity extends BaseActivity {

    /**
     * Set to the activity itself so dialogs, toasts and update calls can use it; updateDialog
     * casts it back to Activity to reach the window manager.
     */
    private Context mContext;

    private Toolbar mToolbar;

    private ImageView mEditName;

    private ImageView mProfilePic;

    private TextView mUserName;

    private TextView mPhoneNumber;

    /**
     * Holds whichever progress dialog was opened last; the picture upload and the name update each
     * assign a fresh one here and dismiss it in their callbacks.
     */
    private ProgressDialog mProgressDialog;

    private static int TYPE_NAME = 0;

    private static int TYPE_PHONE = 1;

    RelativeLayout backgroundSend;

    RelativeLayout backgroundVerify;

    /**
     * Built in onCreate with this activity and the picking listener, before any click or activity
     * result can reach it.
     */
    ImagePickHelper mImagePickHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mContext = this;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.action_profile);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProfilePic = (ImageView) findViewById(R.id.imageViewAvatar);
        mPhoneNumber = (TextView) findViewById(R.id.textPhone);
        mUserName = (TextView) findViewById(R.id.textName);
        mEditName = (ImageView) findViewById(R.id.imageEditName);
        mImagePickHelper = new ImagePickHelper(this, null, mImagePickListener);

        try {
            // Makes the picture a square as wide as the screen, e.g. a display 1080 pixels wide
            // gives a 1080 by 1080 view; if anything here throws, the layout's own size is kept
            // and nothing is logged.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            float SCREEN_WIDTH = displaymetrics.widthPixels;
            // Set image size as per window width
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) SCREEN_WIDTH, (int) SCREEN_WIDTH);
            mProfilePic.setLayoutParams(params);

        } catch (Exception e) {
        }
        mEditName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                updateDialog();
            }
        });

        mProfilePic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                attachDialog();
            }
        });

        try
        {
            // Each access fetches the account again from the application object; a null name or
            // image path leaves that view as the layout set it, and any exception is only printed.
            if(((LookupApplication)mContext.getApplicationContext()).getAccount().mName != null)
            {
                mUserName.setText(((LookupApplication)mContext.getApplicationContext()).getAccount().mName);
            }
            if(((LookupApplication)mContext.getApplicationContext()).getAccount().mImageUrl != null)
            {
                // The stored image value is treated as a local file path; Picasso shows the avatar
                // drawable while loading and when the file cannot be read.
                Picasso.with(this)
                       .load(Uri.fromFile(new File(((LookupApplication)mContext.getApplicationContext()).getAccount().mImageUrl)))
                       .placeholder(R.drawable.avatar_contact).error(R.drawable.avatar_contact).into(mProfilePic);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        
        // Repeats the loading from onCreate so the views match the account each time the screen
        // returns to the front; on first start the same data is therefore loaded twice.
        try
        {
            if(((LookupApplication)mContext.getApplicationContext()).getAccount().mName != null)
            {
                mUserName.setText(((LookupApplication)mContext.getApplicationContext()).getAccount().mName);
            }
            if(((LookupApplication)mContext.getApplicationContext()).getAccount().mImageUrl != null)
            {
                Picasso.with(this)
                       .load(Uri.fromFile(new File(((LookupApplication)mContext.getApplicationContext()).getAccount().mImageUrl)))
                       .placeholder(R.drawable.avatar_contact).error(R.drawable.avatar_contact).into(mProfilePic);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }

    private void attachDialog() {
        // The sheet's items come from the attach_image_menu resource and which is the chosen
        // item's id, so only the camera and gallery ids start a pick and any other item does
        // nothing.
        new BottomSheet.Builder(this).title("Select image").sheet(R.menu.attach_image_menu)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.camera:
                                mImagePickHelper.startCameraActivityForResult();
                                break;
                            case R.id.gallery:
                                mImagePickHelper.startGalleryPickForResult();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is handed to the helper; a picked image then
        // arrives at the listener that was given to the helper in onCreate.
        mImagePickHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the file path is used from a pick; the bitmap and orientation are ignored. A null URI
     * counts as a failed pick and shows a toast instead of starting an update.
     */
    private ImagePickHelper.ImagePickListener mImagePickListener = new ImagePickHelper.ImagePickListener() {
        @Override
        public void onPicked(Bitmap bitmap, Uri pickedImageUri, final String file, int orientation) {
            try {

                if (pickedImageUri != null) {
                    // An UpdateProfileResponse serves as the request here, with only mImage set,
                    // so this update carries just the new picture path.
                    UpdateProfileResponse response = new UpdateProfileResponse();
                    response.mImage = file;
                    mProgressDialog = new ProgressDialog(mContext);
                    mProgressDialog.setMessage("Updating please wait...");
                    mProgressDialog.setCancelable(false);
                    // Not cancelable, so the wait cannot be dismissed by the user before the
                    // callback closes it.
                    mProgressDialog.show();
                    UIController.updateProfile(mContext, response, new IResultListener<UpdateProfileResponse>() {

                        @Override
                        public void onResult(UpdateProfileResponse result) {
                            // The new picture is loaded from the local file only after a
                            // successful update; on failure the old picture stays and no message
                            // is shown.
                            if (result.success) {
                                Picasso.with(ProfileActivity.this).load(Uri.fromFile(new File(file)))
                                        .placeholder(R.drawable.avatar_contact)
                                        .error(R.drawable.avatar_contact).into(mProfilePic);
                            }

                            try {
                                // Guarded by isShowing and a try, since the callback may arrive
                                // after the dialog or the activity is already gone.
                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    Toast.makeText(ProfileActivity.this, "Failed to load image, imvalid url", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void updateDialog() {
        // A new dialog is built on each tap; its views are locals captured by the listeners below,
        // so each submit only reads and closes its own dialog.
        final Dialog mCustomDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        mCustomDialog.setContentView(R.layout.dialog_edit_profile_info);
        final TextInputLayout mInputValueLayout = (TextInputLayout) mCustomDialog
                .findViewById(R.id.input_value_layout);
        final TextView mCancel = (TextView) mCustomDialog.findViewById(R.id.cancelText);
        final TextView mSubmit = (TextView) mCustomDialog.findViewById(R.id.submitText);
        final EditText mValue = (EditText) mCustomDialog.findViewById(R.id.input_value);
        final RelativeLayout.LayoutParams params;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float SCREEN_WIDTH = displaymetrics.widthPixels;
        // The dialog's display area is the screen width by half of it, e.g. 1080 pixels wide gives
        // 1080 by 540; the params are applied just before the dialog is shown.
        params = new RelativeLayout.LayoutParams((int) SCREEN_WIDTH, (int) SCREEN_WIDTH / 2);
        RelativeLayout ly = (RelativeLayout) mCustomDialog.findViewById(R.id.display);
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mCustomDialog.dismiss();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateProfileResponse response = new UpdateProfileResponse();
                // Needs at least three characters after trimming, so "  ab " is rejected with the
                // error text, while the untrimmed text is what gets sent and later shown.
                if (mValue.getText().toString().trim().length() >= 3) {
                    response.mNickName = mValue.getText().toString();
                    try {
                        mProgressDialog = new ProgressDialog(mContext);
                        mProgressDialog.setMessage(getResources().getString(R.string.text_upadte_please));
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                        UIController.updateProfile(mContext, response, new IResultListener<UpdateProfileResponse>() {

                            @Override
                            public void onResult(UpdateProfileResponse result) {
                                // On success the label takes the text still in the field; on
                                // failure the response's own error message is shown. In both cases
                                // the progress and edit dialogs are closed below.
                                if (result.success) {
                                    mUserName.setText(mValue.getText().toString());
                                } else {
                                    Toast.makeText(mContext, result.getCustomErrorMessage(mContext),
                                            Toast.LENGTH_SHORT).show();
                                }
                                // A screen rotated or closed meanwhile took the dialogs' windows
                                // with it: dismissing them now would throw.
                                if (isDestroyed()) {
                                    return;
                                }
                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                              mCustomDialog.dismiss();  
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mInputValueLayout.setError(getResources().getString(R.string.error_name));
                }

            }
        });
        ly.setLayoutParams(params);
        mCustomDialog.show();
    }

    /**
     * Swaps which of the two background layouts is visible; both fields must already hold views
     * before this is called.
     */
    public void hideBackgroundLayout() {
        backgroundSend.setVisibility(View.GONE);
        backgroundVerify.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow, enabled in onCreate, arrives as android.R.id.home and simply
            // closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }
}
