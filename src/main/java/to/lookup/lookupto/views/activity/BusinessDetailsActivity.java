/*
 * Shows one shop's details: a collapsing header with the shop image, a list filled from a server
 * lookup, a chat button, and menu actions for directions and sharing. onCreate reads shopId,
 * shopName and shopImage from the values bundle, loads the header image with Picasso and keeps the
 * loaded bitmap, then starts the lookup in callBusinessDetails. That lookup fills the list and
 * stores the shop's coordinates, which navigate later uses. The kept bitmap is what
 * shareBusinessCard attaches. On Lollipop and up, a back press fades the chat button before
 * finishing with the return transition.
 */
package to.lookup.lookupto.views.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.squareup.picasso.Callback.EmptyCallback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.solovyev.android.views.llm.LinearLayoutManager;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.SearchResponse;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.views.adapter.BusinessDetailsAdapter;

public class BusinessDetailsActivity extends AppCompatActivity {

    public static final String EXTRA_PARAM_ID = "place_id";
    RecyclerView mRecyclerView;
    BusinessDetailsAdapter businessDetailsAdapter;
    private ImageView header;
    CollapsingToolbarLayout collapsingToolbar;
    int mutedColor = R.attr.colorPrimary;
    private FloatingActionButton mFab;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    private RecyclerView.Adapter mAdapter;
    /**
     * Filled from the values bundle in onCreate and passed on unchanged when the chat screen is
     * opened.
     */
    private String mShopId, mShopName, mShopImage;
    /**
     * Shop coordinates as text, set from the first successful lookup and null until then.
     */
    private String mShopLat;
    private String mShopLong;
    private Bundle b;
    private ProgressDialog mProgressDialog;
    private Context mContext;
    /**
     * The header image once Picasso has finished loading it. While it is null, sharing falls back
     * to text only.
     */
    private Bitmap bitmap;
    private Uri contentUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Activity transitions must be requested before any content is set, which is why this runs
        // ahead of super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_details);
        mContext = this;
        b = getIntent().getBundleExtra("values");

        // If the intent has no values bundle, b is null and the exception is caught, leaving all
        // three shop fields null.
        try {
            mShopId = b.getString("shopId");
            mShopName = b.getString("shopName");
            mShopImage = b.getString("shopImage");

        } catch (Exception e) {
            e.printStackTrace();
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(mShopName);

        header = (ImageView) findViewById(R.id.nb_business_photo);
        mFab = (FloatingActionButton) findViewById(R.id.chat_button);


        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When a chat thread is already running, this screen just closes rather than
                // opening a second one. Otherwise a new chat starts with the same three shop
                // values, and this screen still closes.
                if (ChatThreadActivity.CHATTHREAD_RUNNING) {
                    finish();
                } else {
                    Intent intent = new Intent(mContext, ChatThreadActivity.class);

                    Bundle b = new Bundle();

                    b.putString("shopId", mShopId);
                    b.putString("shopName", mShopName);
                    b.putString("shopImage", mShopImage);

                    intent.putExtra("values", b);
                    startActivity(intent);

                    finish();
                }


            }
        });
        // A null or empty image URL loads the placeholder resource instead. In both branches
        // onSuccess copies the bitmap of the displayed drawable into bitmap for later sharing.
        if (mShopImage != null && !mShopImage.isEmpty()) {

            Picasso.with(mContext)
                    .load(mShopImage)
                    .placeholder(R.drawable.shop_profile_holder)
                    .error(R.drawable.shop_profile_holder)
                    .into(header, new EmptyCallback() {
                        @Override
                        public void onSuccess() {
                            bitmap = ((BitmapDrawable) header.getDrawable()).getBitmap();

                        }
                    });
        } else {

            try {
                Picasso.with(mContext)
                        .load(R.drawable.shop_profile_holder)
                        .placeholder(R.drawable.shop_profile_holder)
                        .error(R.drawable.shop_profile_holder)
                        .into(header, new EmptyCallback() {
                            @Override
                            public void onSuccess() {
                                bitmap = ((BitmapDrawable) header.getDrawable()).getBitmap();

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        callBusinessDetails(mShopId);

        mRecyclerView = (RecyclerView) findViewById(R.id.scrollableview);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_business_details, menu);
        return true;
    }

    /**
     * Each handled item returns true so the menu stops looking for another handler. Any other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            case R.id.action_direction:

                try {
                    navigate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                success = true;
                break;
            case R.id.action_share:
                shareBusinessCard();
                success = true;
                break;
            case android.R.id.home:

                finish();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    /**
     * Builds a Google Maps directions URL whose saddr is the account's stored latitude and
     * longitude and whose daddr is the shop's. For example, account 1.5,2.5 and shop 3.5,4.5 give
     * saddr=1.5,2.5&daddr=3.5,4.5. The URL is then handed to whatever app handles ACTION_VIEW for
     * it.
     */
    private void navigate() {

        try {
            String gettingDirection = "http://maps.google.com/maps?saddr=" + ((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude() + "," + ((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude() + "&daddr=" + mShopLat + "," + mShopLong + "";
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(gettingDirection));
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the kept bitmap as image.png in the cache images folder, replacing any earlier copy,
     * then shares it with the chat text. Without a bitmap it shares the text alone. The quality
     * value 70 has no effect because PNG is lossless.
     */
    private void shareBusinessCard() {

        try {
            if (bitmap != null) {
                File cachePath = new File(mContext.getCacheDir(), "images");
                cachePath.mkdirs();
                FileOutputStream stream;
                stream = new FileOutputStream(cachePath + "/image.png");
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
                stream.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        File imagePath = new File(mContext.getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        // The URI is built even when no bitmap was written, but it is only used when bitmap is
        // non-null.
        contentUri = FileProvider.getUriForFile(mContext, "to.lookup.lookupto.fileprovider", newFile);


        if (bitmap != null && contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app
            // The MIME type comes from the content resolver for the provider URI, which
            // FileProvider derives from the .png extension.
            shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Chat with " + mShopName + " through -  www.storefront.example");
            startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        } else {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Chat with " + mShopName + " through -  www.storefront.example");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Choose an app"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Generates a palette asynchronously and, on Lollipop and up, colours the status bar with the
     * vibrant swatch. A missing vibrant swatch or a null bitmap leaves the status bar as it was.
     */
    private void tintStatusBar(Bitmap bitmapLoaded) {
        if (bitmapLoaded != null) {
            Palette.from(bitmapLoaded).generate(new Palette.PaletteAsyncListener() {

                @Override
                public void onGenerated(Palette palette) {


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        try {
                            if (palette.getVibrantSwatch() != null) {
                                getWindow().setStatusBarColor(palette.getVibrantSwatch().getRgb());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {

            L.d("Null bitmap");
        }

    }

    /**
     * Shows a dialog that cannot be cancelled, then asks UIController.getShop for the shop whose
     * id is set on a fresh SearchResponse. The result callback dismisses the dialog first, then
     * either fills the list or shows the response's error message as a toast.
     */
    private void callBusinessDetails(String shopId) {

        SearchResponse searchResult = new SearchResponse();
        try {

            searchResult.mShopId = shopId;

            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Fetching business please wait...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            UIController.getShop(this, searchResult, new IResultListener<SearchResponse>() {

                @Override
                public void onResult(SearchResponse searchResponse) {
                    try {

                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (searchResponse.success) {

                        mRecyclerView.setHasFixedSize(true);
                        mRecyclerView.setLayoutManager(mLayoutManager);

                        // The adapter and the coordinates are set only on the first successful
                        // result. A later result, with the adapter already present, changes
                        // nothing.
                        if (businessDetailsAdapter == null) {
                            businessDetailsAdapter = new BusinessDetailsAdapter(mContext, searchResponse);
                            mRecyclerView.setAdapter(businessDetailsAdapter);
                            // Prefixing an empty string turns the numeric coordinates into text
                            // for the directions URL.
                            mShopLat = "" + searchResponse.mShop.mLatitude;
                            mShopLong = "" + searchResponse.mShop.mLongitude;
                        }
                    } else {
                        Toast.makeText(mContext, searchResponse.getCustomErrorMessage(mContext), Toast.LENGTH_SHORT).show();

                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Lollipop and up, the chat button fades out over 100 ms, and once the fade ends it is
     * hidden and the activity finishes with its return transition. Below Lollipop the activity
     * finishes at once. super.onBackPressed is not called on either path.
     */
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(100);

            mFab.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFab.setVisibility(View.GONE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAfterTransition();


                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            finish();
        }
    }

}
