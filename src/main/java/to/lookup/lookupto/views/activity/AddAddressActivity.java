/*
 * Lets the user add an address, or edit or delete an existing one. A "values" bundle on the
 * launching intent prefills the form, and its update flag puts the screen in edit mode. Edit mode
 * changes the header, shows the delete menu item and picks the request type. Submit validates the
 * required fields and the home, work or free-text tag, packs the form into a SignUpResponse and
 * sends it through UIController.addModifyAddress. Success returns RESULT_OK and closes the screen;
 * failure shows a toast. Duplicate home or work tags are found by reading the stored account's
 * address JSON from the content provider.
 */
package to.lookup.lookupto.views.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.views.customview.ToolbarTitleFontView;

public class AddAddressActivity extends BaseActivity {
    Context mContext;
    private Toolbar mToolbar;
    private TextInputLayout mInputLayoutDoorNo, mInputLayoutAddressLine, mInputLayoutArea, mInputLayoutCity, mInputLayoutLandmark, mInputLayoutPhoneNumber, mInputLayoutAddressTag, mInputLayoutStreet;
    private EditText mInputDoorNo, mInputStreet, mInputAddressLine, mInputArea, mInputCity, mInputLandmark, mInputPhoneNumber, mInputAddressTag;
    TextView mSubmitText;
    /**
     * True in edit mode. It is set only from the bundle's "update" flag and read by the header,
     * the options menu, tag validation and the request type.
     */
    private boolean mUpdate = false;
    /**
     * True while the free-text tag field is in use. It decides whether submit validates and sends
     * the typed tag or the home/work value held in addressTag.
     */
    private boolean otherTag = false;
    AppCompatRadioButton rbHome, rbOffice, rbOther;
    String address;
    String area;
    String city;
    Bundle b;
    String landmark;
    int mAddressId;
    String street;
    String addressTag;
    String phonenumber;
    /**
     * Codes that checkTag returns when the first home or work address it meets is tagged home (0)
     * or work (1); checkTag returns 3 for everything else.
     */
    private static int HOME_TAG = 0;
    private static int WORK_TAG = 1;
    /**
     * The coordinates come only from the bundle and are sent unchanged. Without a bundle both stay
     * 0.0.
     */
    double mLatitude;
    double mLongitude;
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        mContext = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        Drawable upArrow = ContextCompat.getDrawable(mContext, R.drawable.back_button_matrl);
        upArrow.setColorFilter(ContextCompat.getColor(mContext, R.color.colorLookupGreen), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // With no "values" bundle every prefill field stays null, mUpdate stays false and the
        // screen works in add mode. Only the address line is trimmed here, so its leading and
        // trailing spaces are lost.
        b = getIntent().getBundleExtra("values");
        if (b != null) {
            address = b.getString("addressLine").trim();
            area = b.getString("area");
            city = b.getString("city");
            mAddressId = b.getInt("id");
            street = b.getString("street");
            landmark = b.getString("landMark");
            phonenumber = b.getString("phonNo");
            mLatitude = b.getDouble("lat");
            mLongitude = b.getDouble("lng");
            addressTag = b.getString("other_tag");
            mUpdate = b.getBoolean("update");
        }

        mInputLayoutDoorNo = (TextInputLayout) findViewById(R.id.input_layout_door_number);
        mInputLayoutAddressLine = (TextInputLayout) findViewById(R.id.input_layout_address_line);
        mInputLayoutArea = (TextInputLayout) findViewById(R.id.input_layout_locality);
        mInputLayoutCity = (TextInputLayout) findViewById(R.id.input_layout_city);
        mInputLayoutLandmark = (TextInputLayout) findViewById(R.id.input_layout_landmark);
        mInputLayoutPhoneNumber = (TextInputLayout) findViewById(R.id.input_layout_phone_no);
        mInputLayoutAddressTag = (TextInputLayout) findViewById(R.id.input_layout_tag);
        mInputLayoutStreet = (TextInputLayout) findViewById(R.id.input_layout_street);

        mSubmitText = (TextView) findViewById(R.id.textSubmit);
        ToolbarTitleFontView textHeader = (ToolbarTitleFontView) findViewById(R.id.tvHeaderText);
        // The header follows the mode read from the bundle just above, so the bundle must be read
        // before this point.
        if (mUpdate) {
            textHeader.setText("EDIT ADDRESS");
        } else {
            textHeader.setText("ADD ADDRESS");
        }
        rbHome = (AppCompatRadioButton) findViewById(R.id.rbHome);
        rbOffice = (AppCompatRadioButton) findViewById(R.id.rbOffice);
        rbOther = (AppCompatRadioButton) findViewById(R.id.rbOther);


        mInputDoorNo = (EditText) findViewById(R.id.input_door_number);
        mInputAddressLine = (EditText) findViewById(R.id.input_address_line);
        mInputArea = (EditText) findViewById(R.id.input_locality);
        mInputStreet = (EditText) findViewById(R.id.input_street);

        mInputCity = (EditText) findViewById(R.id.input_city);
        mInputLandmark = (EditText) findViewById(R.id.input_landmark);
        mInputPhoneNumber = (EditText) findViewById(R.id.input_phone_no);
        mInputAddressTag = (EditText) findViewById(R.id.input_tag);

        // Each watcher keeps the field it was built with, so afterTextChanged can tell by view id
        // which field to revalidate.
        mInputDoorNo.addTextChangedListener(new MyTextWatcher(mInputDoorNo));
        mInputAddressLine.addTextChangedListener(new MyTextWatcher(mInputAddressLine));
        mInputArea.addTextChangedListener(new MyTextWatcher(mInputArea));
        mInputStreet.addTextChangedListener(new MyTextWatcher(mInputStreet));
        mInputCity.addTextChangedListener(new MyTextWatcher(mInputCity));
        mInputLandmark.addTextChangedListener(new MyTextWatcher(mInputLandmark));
        mInputPhoneNumber.addTextChangedListener(new MyTextWatcher(mInputPhoneNumber));
        mInputAddressTag.addTextChangedListener(new MyTextWatcher(mInputAddressTag));
        // setupData has to run after the views are found and the bundle is read, because it copies
        // the stored values into those views and wires the tag radio buttons.
        setupData();

        mSubmitText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                L.e("Tags", ":::::::::::::::::::::::");
                onSubmit();

            }
        });
    }

    private void setupData() {
        // A null value leaves the field with its layout text. A prefilled value is set without a
        // recorded id, so the text watcher validates it right away.
        if (area != null) {
            mInputArea.setText(area);
        }
        if (city != null) {
            mInputCity.setText(city);
        }
        if (street != null) {
            mInputStreet.setText(street);
        }
        if (address != null) {
            mInputAddressLine.setText(address);
        }
        if (landmark != null) {
            mInputLandmark.setText(landmark);
        }
        // Without a stored phone number the field falls back to the signed-in account's number,
        // read from the application object.
        if (phonenumber != null) {
            mInputPhoneNumber.setText(phonenumber);
        } else {
            mInputPhoneNumber.setText(((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber
                    .toString());
        }
        // The tag is trimmed and lower-cased only for the comparison, while the field shows the
        // lower-cased original. "Home" shows "home", locks the field and checks Home. "Gym" shows
        // "gym", editable and visible, checks Other and sets otherTag. A null tag checks Other
        // with an empty visible field.
        if (addressTag != null && addressTag.trim().toLowerCase().equals("home")) {
            mInputAddressTag.setText(addressTag.toLowerCase());
            mInputAddressTag.setEnabled(false);
            rbHome.setChecked(true);
        } else if (addressTag != null && addressTag.trim().toLowerCase().equals("work")) {
            mInputAddressTag.setText(addressTag.toLowerCase());
            mInputAddressTag.setEnabled(false);
            rbOffice.setChecked(true);
        } else if (addressTag != null) {
            mInputAddressTag.setText(addressTag.toLowerCase());
            mInputAddressTag.setEnabled(true);
            mInputLayoutAddressTag.setVisibility(View.VISIBLE);
            rbOther.setChecked(true);
            otherTag = true;
        } else {
            otherTag = true;
            rbOther.setChecked(true);
            mInputLayoutAddressTag.setVisibility(View.VISIBLE);
        }
        // Tapping Other clears any typed label and reopens the field. addressTag is left as it
        // was, but submit ignores it while otherTag is true.
        rbOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherTag = true;
                mInputLayoutAddressTag.setVisibility(View.VISIBLE);
                mInputAddressTag.setEnabled(true);
                mInputAddressTag.setText("");
            }
        });
        rbHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputLayoutAddressTag.setVisibility(View.GONE);
                // Home is taken even when the account already has a home address: submit then
                // refuses a second one when adding, and keeps home when editing.
                addressTag = "home";
                otherTag = false;
            }
        });
        rbOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Work mirrors Home: the free-text field is hidden, and submit sends "work" with
                // the duplicate check on WORK_TAG.
                mInputLayoutAddressTag.setVisibility(View.GONE);
                addressTag = "work";
                otherTag = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns true only when the given field has non-blank text or, when the field is null, the
     * home/work tag would not create a duplicate. A blank field sets the error text on its
     * container and moves focus to it.
     */
    private boolean validateField(EditText mField, TextInputLayout mContainer, String errorMessage) {
        boolean valid = false;
        if (mField != null && mField.getText().toString().trim().isEmpty()) {
            mContainer.setError(errorMessage);
            requestFocus(mField);

        } else if (mField == null && addressTag != null && addressTag.toString().toLowerCase().equalsIgnoreCase("home") && checkTag() == HOME_TAG && !mUpdate) {
            // can't add again
        } else if (mField == null && addressTag != null && addressTag.toString().toLowerCase().equalsIgnoreCase("work") && checkTag() == WORK_TAG && !mUpdate) {
            // can't add again
        } else {
            // A valid field or tag clears and disables any earlier error on its container.
            mContainer.setErrorEnabled(false);
            valid = true;

        }
        return valid;
    }

    /**
     * The keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Only door number, address line, locality, street and city are checked as the user types.
         * Landmark, phone and tag have watchers, but no case matches their ids.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_door_number:
                    validateField(mInputDoorNo, mInputLayoutDoorNo, getString(R.string.error_door_no));
                    break;
                case R.id.input_address_line:
                    validateField(mInputAddressLine, mInputLayoutAddressLine, getString(R.string.error_area));
                    break;
                case R.id.input_locality:
                    validateField(mInputArea, mInputLayoutArea, getString(R.string.error_area));
                    break;
                case R.id.input_street:
                    validateField(mInputStreet, mInputLayoutStreet, getString(R.string.error_street));
                    break;
                case R.id.input_city:
                    validateField(mInputCity, mInputLayoutCity, getString(R.string.error_city));
                    break;
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_address, menu);
        // In add mode every item, including delete, is hidden. In edit mode each icon is tinted.
        if (!mUpdate) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        } else {
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    // mutate() gives this item its own drawable state, so the tint does not carry
                    // over to other users of the same icon resource.
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(mContext, R.color.icon_tint), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_delete:
                showVerificationDialog();
                return true;
            // The keyboard is hidden before going back, using whichever view currently has focus.
            case android.R.id.home:
                // hiding keyboard
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onSubmit() {
        //validate all fields
        if (validateField(mInputArea, mInputLayoutArea, getString(R.string.error_area)) &&
                validateField(mInputStreet, mInputLayoutStreet, getString(R.string.error_street)) &&

                validateField(mInputCity, mInputLayoutCity, getString(R.string.error_city))
                && validateField(otherTag ? mInputAddressTag : null, mInputLayoutAddressTag, getString(R.string.error_tag))
                ) {
            try {
                SignUpResponse response = new SignUpResponse();
                // The trimmed door number and the address line are joined with one space, so "12"
                // and "Main Rd" give "12 Main Rd".
                response.mAddress = mInputDoorNo.getText().toString().trim() + " " + mInputAddressLine.getText().toString();
                response.mLandMark = mInputLandmark.getText().toString();
                response.mStreet = mInputStreet.getText().toString();
                response.mLocality = mInputArea.getText().toString();
                // Other sends the typed label. Home or work sends the value stored in addressTag.
                if (otherTag) {
                    response.mAddressTag = mInputAddressTag.getText().toString();
                } else {
                    response.mAddressTag = addressTag;
                }
                response.mPhoneNumber = mInputPhoneNumber.getText().toString();
                response.mLatitude = mLatitude;
                response.mLongitude = mLongitude;
                response.mCity = mInputCity.getText().toString();
                // Edit mode sends type 2 with the stored address id. Add mode sends type 1 and
                // leaves the id unset.
                if (mUpdate) {
                    response.mAddressFunctionType = 2;
                    response.mAddressId = mAddressId;
                } else {
                    response.mAddressFunctionType = 1;
                }
                // The progress dialog can't be cancelled, so it stays up until the callback below
                // dismisses it.
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setMessage("Updating please wait...");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                UIController.addModifyAddress(mContext, response,
                        new IResultListener<SignUpResponse>() {
                            @Override
                            public void onResult(SignUpResponse result) {
                                try {
                                    // Any exception from dismissing is caught and printed, so the
                                    // result is still handled.
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // On success an empty result intent with RESULT_OK goes back to
                                // the caller and the screen closes. On failure the server's error
                                // message is toasted and the form stays open.
                                if (result.success) {
                                    Intent returnIntent = new Intent();
                                    setResult(Activity.RESULT_OK, returnIntent);
                                    finish();
                                } else {
                                    Toast.makeText(mContext, result.getServerErrorMessage(mContext), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onDelete() {
        try {
            // Delete builds the same request without any validation and takes the tag straight
            // from the text field.
            SignUpResponse response = new SignUpResponse();
            response.mAddress = mInputDoorNo.getText().toString().trim() + mInputAddressLine.getText().toString();
            response.mLandMark = mInputLandmark.getText().toString();
            response.mStreet = mInputStreet.getText().toString();
            response.mLocality = mInputArea.getText().toString();
            response.mAddressTag = mInputAddressTag.getText().toString();
            response.mPhoneNumber = mInputPhoneNumber.getText().toString();
            response.mLatitude = mLatitude;
            response.mLongitude = mLongitude;
            response.mCity = mInputCity.getText().toString();
            // The delete item is hidden in add mode, so this normally runs in edit mode and sends
            // type 3 with the stored address id.
            if (mUpdate) {
                response.mAddressFunctionType = 3;
                response.mAddressId = mAddressId;
            } else {
                response.mAddressFunctionType = 1;
            }
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Updating please wait...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            UIController.addModifyAddress(mContext, response,
                    new IResultListener<SignUpResponse>() {
                        @Override
                        public void onResult(SignUpResponse result) {
                            try {
                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (result.success) {
                                Intent returnIntent = new Intent();
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            } else {
                                // The delete path toasts getCustomErrorMessage, while submit
                                // toasts getServerErrorMessage.
                                Toast.makeText(mContext, result.getCustomErrorMessage(mContext), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first row of the account table and parses its "address" column as a JSON array of
     * address objects. The cursor is closed right after the column is read, before any parsing.
     */
    private int checkTag() {
        Cursor cc = mContext.getContentResolver().query(Tables.Account.CONTENT_URI, null, null, null, null);
        if (cc != null && cc.moveToFirst()) {
            String addressString = (cc.getString(cc.getColumnIndex("address")));
            cc.close();
            if (addressString != null) {
                try {
                    JSONArray addressArray = new JSONArray(addressString);
                    // The loop returns at the first entry tagged home or work, ignoring case and
                    // surrounding spaces. For [{"tag":"office"},{"tag":"work"},{"tag":"home"}] it
                    // returns WORK_TAG (1), never reaching the home entry.
                    for (int i = 0; i < addressArray.length(); i++) {
                        JSONObject addressObj = addressArray.getJSONObject(i);
                        addressObj.optString("tag");
                        if (addressObj.optString("tag").trim().toLowerCase().equalsIgnoreCase("home")) {
                            return HOME_TAG;
                        } else if (addressObj.optString("tag").trim().toLowerCase().equalsIgnoreCase("work")) {
                            return WORK_TAG;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure returns 3, which matches neither code, so validateField lets
                    // the tag through.
                    return 3;
                }
            }
        } else if (cc != null) {
            cc.close();
        }
        // No account row, a null address column, or no home/work entry all end here with 3.
        return 3;
    }


    public void showVerificationDialog() {


        // The confirmation dialog uses a custom theme and layout with cancel and delete buttons.
        final Dialog mCustomDialog = new Dialog(this, R.style.CustomVerificationDialogTheme);
        mCustomDialog.setContentView(R.layout.delete_dialog);
        TextView mCancel = (TextView) mCustomDialog.findViewById(R.id.textCancel);
        TextView mSubmit = (TextView) mCustomDialog.findViewById(R.id.textDelete);
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mCustomDialog.dismiss();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Delete runs onDelete from within the dialog. On success the activity finishes;
                // on failure a toast is shown and the dialog stays open.
                onDelete();
            }
        });
        // Any exception from showing the dialog is caught and printed, so nothing is deleted and
        // the screen stays as it was.
        try {
            mCustomDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
