/*
 * Shows a picked local image in a preview and, when the send button is tapped, builds a
 * MessageResponse from the launching intent's extras and hands it to UIController.sendMessage,
 * closing the screen once a result comes back. The cancel button and the home arrow close the
 * screen without sending. One ProgressDialog field is shared by the send click, the result
 * callback, cancel and onDestroy, and dismissProgress is the single place that hides it.
 */
package to.lookup.lookupto.views.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;

import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.MessageResponse;
import to.lookup.lookupto.utils.L;

public class ImageSelectionActivity extends BaseActivity {

    private ImageView image;
    private ImageView send;
    private ImageView cancel;

    /**
     * These fields are copied from the extras in onCreate and later into the outgoing message.
     * mFileUrl gates sending: when it is null, a tap on send only shows a toast.
     */
    String mFileUrl;
    String mContentUriToSend;
    String mLookUpUserId;
    String mShopName;
    String mShopUrl;
    String mContentType;
    String mTimeStamp;
    String mShopId;
    String mImageUploadType;

    Bundle extras;
    private ProgressDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_selection);
        image=(ImageView)findViewById(R.id.image);
        send=(ImageView)findViewById(R.id.send_image);
        cancel=(ImageView)findViewById(R.id.cancel_image);

        try{
            // Extras are read only on first creation. When the activity is restored from saved
            // state, the fields stay null, so send takes the toast branch.
            if (savedInstanceState == null) {
                extras = getIntent().getExtras();
                if(extras == null) {
                    L.e("", "Empty Bundle");
                } else {
                    mFileUrl = extras.getString("mFileUrl");
                    mContentUriToSend = extras.getString("mContentUriToSend");
                    mLookUpUserId = extras.getString("mShopId");
                    mShopId = extras.getString("mShopId");
                    mShopName = extras.getString("mShopName");
                    mShopUrl = extras.getString("mShopUrl");
                    // The preview treats mContentUriToSend as a file path. The avatar drawable
                    // serves as both the placeholder and the error image. A null path makes new
                    // File throw, which the catch below absorbs, and the click listeners after the
                    // try are still attached.
                    Picasso.with(this)
                            .load(Uri.fromFile(new File(mContentUriToSend)))
                            .placeholder(R.drawable.avatar_contact)
                            .error(R.drawable.avatar_contact)
                            .into(image);
                }
            } else {
                L.e("", "Some thing went wrong");
            }
        } catch (Exception e) {

        }

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new dialog is made on each tap and overwrites the field, so
                    // dismissProgress only hides the latest one. Because it cannot be cancelled,
                    // the user cannot dismiss it while the send is in progress.
                    mProgressDialog = new ProgressDialog(ImageSelectionActivity.this);
                    mProgressDialog.setMessage("Please wait...");
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    if(mFileUrl != null) {
                        // Extras are fetched again here, and the message is built only if the
                        // intent still carries them.
                        extras = getIntent().getExtras();
                        if(extras != null) {
                            MessageResponse mResponse = new MessageResponse();
                            mResponse.mFileUrl = mFileUrl;
                            mResponse.mContentUriToSend = mContentUriToSend;
                            mResponse.mLookUpUserId = mLookUpUserId;
                            mResponse.mShopName = mShopName;
                            mResponse.mShopUrl = mShopUrl;
                            // The timestamp is the time of the tap in milliseconds, not a value
                            // from the extras. The content type 1 and the upload type "CHAT" are
                            // fixed for every message sent from this screen.
                            mResponse.mTimeStamp = System.currentTimeMillis();
                            mResponse.mContentType = 1;
                            mResponse.mShopId = mShopId;
                            mResponse.mImageUploadType = "CHAT";

                            UIController.sendMessage(ImageSelectionActivity.this, mResponse, new IResultListener<MessageResponse>() {
                                @Override
                                public void onResult(MessageResponse result) {
                                    if(result.success && result.mImageUrlServer != null) {

                                    }
                                    // The dialog is hidden and the activity closed whatever the
                                    // result holds, success or failure.
                                    dismissProgress();
                                    finish();
                                }
                            });
                        }
                    } else {
                        // The dialog is dismissed before the toast so that it does not stay on
                        // screen when nothing is being sent.
                        dismissProgress();
                        Toast.makeText(ImageSelectionActivity.this, "Failed to load image, imvalid url", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissProgress();
                finish();
            }
        });
    }
    /**
     * The toolbar home arrow closes the screen the same way cancel does. Every other item goes to
     * BaseActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is hidden
        // before super.onDestroy.
        dismissProgress();
        super.onDestroy();
    }

    /**
     * The null and isShowing checks let this run before any dialog exists and any number of times,
     * as cancel, the result callback and onDestroy may all call it.
     */
    private void dismissProgress() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
