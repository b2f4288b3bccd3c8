/*
 * Turns server JSON bodies held in response objects into fields on those objects, or into model
 * objects. Most methods take a response whose code and body are already set. They parse the body
 * with org.json and write success, error details or extracted data back into that same object, so
 * callers read results from the object they passed in. The order detail parser instead builds and
 * returns a new Order, or null when parsing fails. The methods leave different things untouched:
 * one acts only on an OKAY code, and the shop parser sets success only to false.
 */
package to.lookup.lookupto.server;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.server.response.BasicResponse;
import to.lookup.lookupto.server.response.MessageResponse;
import to.lookup.lookupto.server.response.ReferralResponse;
import to.lookup.lookupto.server.response.SearchResponse;
import to.lookup.lookupto.utils.Order;
import to.lookup.lookupto.utils.ShopDetails;
import to.lookup.lookupto.utils.ShopTime;
import to.lookup.lookupto.views.model.ReferralNumber;
import to.lookup.lookupto.views.model.ShopImages;

/*
 * This class will extract response data from JSONObject.
 */
public class ExtractResponse {

       /*
    This function will parse JSON response received from server for
    sign up. It stores the error code and message, or the chat session
    status, in the response object.
     */
    protected static void extractSignupResponse(Context context,
                                                BasicResponse mResponse)
            throws JSONException {

        // Only an OKAY code is handled. For any other code nothing is written, so success keeps
        // whatever value the caller gave it.
        if (mResponse.responseCode == BasicResponse.OKAY) {
            if (mResponse.responseContent != null) {
                // A body that is non-null but malformed or empty makes this constructor throw a
                // JSONException, which propagates to the caller.
                JSONObject resJsonObject = new JSONObject(mResponse.responseContent);

                // The presence of an error key decides failure, whatever its value. Code and
                // message are then required, and a missing one throws.
                if (resJsonObject.has("error")) {
                    mResponse.success = false;
                    mResponse.customErrorCode = resJsonObject.getInt("code");
                    mResponse.customErrorMessage = resJsonObject
                            .getString("message");
                } else {
                    mResponse.success = true;
                    // Without an error key, a data object is required, and its absence throws
                    // rather than marking failure. The status field is optional, and
                    // chatSessionStatus is left unchanged when it is absent.
                    JSONObject mcContent = resJsonObject.getJSONObject("data");
                    if(mcContent.has("status")) {
                        mResponse.chatSessionStatus = mcContent.getInt("status");
                    }
                }
            } else {
                mResponse.success = false;

            }
        }

    }

    /**
     * Reads the uploaded image URL from data.media.url. Success becomes true only when media is
     * present. A data object without media leaves success unchanged, while a missing data object,
     * a null body or a non-OKAY code each set it false. A media object lacking url throws
     * JSONException to the caller.
     */
    protected static void extractImageUpload(Context context,
                                             MessageResponse mResponse) throws JSONException {

        if (mResponse.responseCode == BasicResponse.OKAY) {
            if (mResponse.responseContent != null) {

                JSONObject resJsonObject = new JSONObject(mResponse.responseContent);

                if (resJsonObject.has("data")) {
                    JSONObject dataJson = resJsonObject.getJSONObject("data");
                    if (dataJson.has("media")) {
                        mResponse.mImageUrlServer = dataJson.getJSONObject("media").getString("url");
                        mResponse.success = true;
                    }
                } else {
                    mResponse.success = false;
                }
            } else {
                mResponse.success = false;
            }

        } else {
            mResponse.success = false;
        }

    }

    /**
     * Builds an Order from a raw JSON string rather than a response object. Any JSONException is
     * printed and yields null, so callers check for null instead of catching. Address, tag and
     * delivery partner name get a trailing space appended, so an addressline of "Main St" is
     * stored as "Main St " and a missing one as a single space.
     */
    public static Order extractOrderDetail(String response) {
        Order mOrder = null;
        try {
            JSONObject mOrderJson = new JSONObject(response);
            mOrder = new Order();
            if (mOrderJson.has("address")) {
                JSONObject addressJson = mOrderJson.getJSONObject("address");
                mOrder.mAddress = (addressJson.optString("addressline", "") + " ");
                mOrder.mAddressTag = (addressJson.optString("tag", "") + " ");
            }
            if (mOrderJson.has("items")) {
                // optJSONArray returns null when items is not an array, and that null is what
                // extractItems then receives.
                JSONArray itemJson = mOrderJson.optJSONArray("items");
                mOrder.extractItems(itemJson);
            }
            // Missing strings come back from optString as empty strings, and missing numbers from
            // optDouble as NaN. Absent amounts are therefore NaN rather than zero, which anything
            // formatting totals has to expect.
            mOrder.mPaymentType = mOrderJson.optString("payment_type");
            mOrder.mOrderDate = mOrderJson.optString("created_at");
            mOrder.mOrderStatus = mOrderJson.optString("status");
            mOrder.mExtraCharges = mOrderJson.optDouble("extra_charge");
            mOrder.mDeliveryCharge = mOrderJson.optDouble("delivery_charge");
            mOrder.mDiscountAmount = mOrderJson.optDouble("discount_amount");
            mOrder.mTotalAmount = mOrderJson.optDouble("total_amount");
            mOrder.mAmount = mOrderJson.optDouble("amount");
            if (mOrderJson.has("delivery_partner")) {
                JSONObject deliveryJson = mOrderJson.getJSONObject("delivery_partner");
                mOrder.mDeliveryPartner = (deliveryJson.optString("name", "") + " ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mOrder = null;
        }
        return mOrder;
    }

    /**
     * Builds a ShopDetails from data.business and stores it in mResponse.mShop. The response code
     * is not checked. A null body, or one without data or business, leaves both success and mShop
     * untouched.
     */
    protected static void extractGetShopResponse(Context context,
                                                 SearchResponse mResponse) throws JSONException {

        // Every exception is caught and printed here, so nothing is thrown to the caller despite
        // the throws clause; success is cleared instead.
        try {
            if (mResponse.responseContent != null) {

                JSONObject resJsonObject = new JSONObject(mResponse.responseContent);


                if (resJsonObject.has("data")) {
                    JSONObject dataJson = resJsonObject.getJSONObject("data");
                    if (dataJson.has("business")) {

                        JSONObject detailsJson = dataJson.getJSONObject("business");
                        ShopDetails mShop = new ShopDetails();

                        // profile_image, description and place_id are optional and default to
                        // null. Name, lat, lng and id are required, and a missing one aborts the
                        // whole parse.
                        mShop.mImageUrl = detailsJson.optString("profile_image", null);

                        mShop.mName = detailsJson.getString("name");

                        if (detailsJson.has("category"))
                            mShop.extractCategory(detailsJson.getJSONObject("category"));


                        if (detailsJson.has("address")) {
                            JSONObject addressJson = detailsJson.getJSONObject("address");
                            // Parts are joined as addressline immediately followed by
                            // street_address, then a space, locality, a space and city. Missing
                            // parts become empty strings but the spaces stay, so a body with only
                            // addressline "12" and city "Pune" gives "12  Pune".
                            mShop.mAddress = (addressJson.optString("addressline", "") + addressJson.optString("street_address", "") +
                                    " " + addressJson.optString("locality", "") + " " + addressJson.optString("city", ""));
                        }

                        mShop.mLatitude = detailsJson.getDouble("lat");
                        mShop.mLongitude = detailsJson.getDouble("lng");
                        mShop.mDesciption = detailsJson.optString("description", null);
                        mShop.mPlaceId = detailsJson.optString("place_id", null);

                        mShop.mShopId = detailsJson.getString("id");
                        // Days are checked in a fixed Sunday-to-Saturday order, so mShopTimings
                        // follows that order whatever the JSON order is, and a day absent from
                        // timings gets no entry. Each interval object needs both open and close
                        // and is stored as one string, so open "09:00" and close "13:00" become
                        // "09:00 to 13:00". An empty array still adds the day with no times.
                        if (detailsJson.has("timings")) {
                            ShopTime mShopTime = null;
                            JSONObject dayjson = detailsJson.getJSONObject("timings");

                            if (dayjson.has("sunday")) {
                                mShopTime = new ShopTime();
                                JSONArray timJson = dayjson.getJSONArray("sunday");
                                mShopTime.mDay = ("sunday");
                                for (int i = 0; i < timJson.length(); i++) {
                                    mShopTime.mTimeList.add(timJson.getJSONObject(i).getString("open")
                                            + " to " + timJson.getJSONObject(i).getString("close"));
                                }
                                mShop.mShopTimings.add(mShopTime);
                            }
                            if (dayjson.has("monday")) {
                                mShopTime = new ShopTime();
                                JSONArray timJson = dayjson.getJSONArray("monday");
                                mShopTime.mDay = ("monday");
                                for (int i = 0; i < timJson.length(); i++) {
                                    mShopTime.mTimeList.add(timJson.getJSONObject(i).getString("open")
                                            + " to " + timJson.getJSONObject(i).getString("close"));
                                }
                                mShop.mShopTimings.add(mShopTime);
                            }
                            if (dayjson.has("tuesday")) {
                                mShopTime = new ShopTime();
                                JSONArray timJson = dayjson.getJSONArray("tuesday");
                                mShopTime.mDay = ("tuesday");
                                for (int i = 0; i < timJson.length(); i++) {
                                    mShopTime.mTimeList.add(timJson.getJSONObject(i).getString("open")
                                            + " to " + timJson.getJSONObject(i).getString("close"));
                                }
                                mShop.mShopTimings.add(mShopTime);
                            }
                            if (dayjson.has("wednesday")) {
                                mShopTime = new ShopTime();
                                JSONArray timJson = dayjson.getJSONArray("wednesday");
                                mShopTime.mDay = ("wednesday");
                                for (int i = 0; i < timJson.length(); i++) {
                                    mShopTime.mTimeList.add(timJson.getJSONObject(i).getString("open")
                                            + " to " + timJson.getJSONObject(i).getString("close"));
                                }
                                mShop.mShopTimings.add(mShopTime);
                            }
                            if (dayjson.has("thursday")) {
                                mShopTime = new ShopTime();
                                JSONArray timJson = dayjson.getJSONArray("thursday");
                                mShopTime.mDay = ("thursday");
                                for (int i = 0; i < timJson.length(); i++) {
                                    mShopTime.mTimeList.add(timJson.getJSONObject(i).getString("open")
                                            + " to " + timJson.getJSONObject(i).getString("close"));
                                }
                                mShop.mShopTimings.add(mShopTime);
                            }
                            if (dayjson.has("friday")) {
                                mShopTime = new ShopTime();
                                JSONArray timJson = dayjson.getJSONArray("friday");
                                mShopTime.mDay = ("friday");
                                for (int i = 0; i < timJson.length(); i++) {
                                    mShopTime.mTimeList.add(timJson.getJSONObject(i).getString("open")
                                            + " to " + timJson.getJSONObject(i).getString("close"));
                                }
                                mShop.mShopTimings.add(mShopTime);
                            }
                            if (dayjson.has("saturday")) {
                                mShopTime = new ShopTime();
                                JSONArray timJson = dayjson.getJSONArray("saturday");
                                mShopTime.mDay = ("saturday");
                                for (int i = 0; i < timJson.length(); i++) {
                                    mShopTime.mTimeList.add(timJson.getJSONObject(i).getString("open")
                                            + " to " + timJson.getJSONObject(i).getString("close"));
                                }
                                mShop.mShopTimings.add(mShopTime);
                            }
                        }

                        // Each image entry must carry url, tag and tag_type. One incomplete entry
                        // aborts the whole shop parse, not just that image.
                        if (detailsJson.has("images")) {
                            JSONArray imagesJson = detailsJson.getJSONArray("images");
                            for (int i = 0; i < imagesJson.length(); i++) {
                                ShopImages mShopImage = new ShopImages();
                                mShopImage.mImageUrl = imagesJson.getJSONObject(i).getString("url");
                                mShopImage.mImageTag = imagesJson.getJSONObject(i).getString("tag");
                                mShopImage.mImageTagType = imagesJson.getJSONObject(i).getString("tag_type");

                                mShop.mImages.add(mShopImage);
                            }

                        }
                        if (detailsJson.has("features")) {
                            JSONArray servicesJson = detailsJson.getJSONArray("features");
                            // Only each feature's name is kept, collected into mServices in array
                            // order.
                            for (int i = 0; i < servicesJson.length(); i++) {
                                mShop.mServices.add(servicesJson.getJSONObject(i).getString("name"));
                            }

                        }

                        // contact_number, sub_categories and known_for are read by index with
                        // getString and appended in array order to their lists.
                        if (detailsJson.has("contact_number")) {
                            JSONArray numberJson = detailsJson.getJSONArray("contact_number");
                            for (int i = 0; i < numberJson.length(); i++) {
                                mShop.mPhoneNumbers.add(numberJson.getString(i));
                            }
                        }

                        if (detailsJson.has("sub_categories")) {
                            JSONArray subcatJson = detailsJson.getJSONArray("sub_categories");
                            for (int i = 0; i < subcatJson.length(); i++) {
                                mShop.mSubCategories.add(subcatJson.getString(i));
                            }
                        }

                        if (detailsJson.has("known_for")) {
                            JSONArray knownfor = detailsJson.getJSONArray("known_for");
                            for (int i = 0; i < knownfor.length(); i++) {
                                mShop.mKnownFor.add(knownfor.getString(i));
                            }
                        }


                        if (detailsJson.has("social_network_info")) {
                            // Both twitter and facebook are required once social_network_info
                            // exists, and a missing one aborts the parse.
                            mShop.mTwitterProfile = detailsJson.getJSONObject("social_network_info").getString("twitter");
                            mShop.mFaceBookProfile = detailsJson.getJSONObject("social_network_info").getString("facebook");
                        }

                        // Assigned last, so mShop is replaced only by a shop whose every field
                        // parsed. Any failure earlier leaves the previous value in place.
                        mResponse.mShop = mShop;

                    }
                }

            }
        }catch(Exception e){
            e.printStackTrace();
            mResponse.success = false;
        }
    }

    /*
    This function will parse JSON response received from server for
    lookup credits. It will store the lookup cash value in the
    response object.
     */

    protected static void extractLookupCreditsResponse(Context context,
                                                       BasicResponse mResponse) throws JSONException {
        // lookup_cash is read with getString, so a numeric value arrives as its text. Only its
        // presence sets success true. Data without it leaves success unchanged, while no data, a
        // null body or a non-OKAY code set it false.
        if (mResponse.responseCode == BasicResponse.OKAY) {
            if (mResponse.responseContent != null) {

                JSONObject resJsonObject = new JSONObject(mResponse.responseContent);

                if (resJsonObject.has("data")) {
                    JSONObject dataJson = resJsonObject.getJSONObject("data");
                    if (dataJson.has("lookup_cash")) {
                        mResponse.mLookupCredits = dataJson.getString("lookup_cash");
                        mResponse.success = true;
                    }
                } else {
                    mResponse.success = false;
                }
            } else {
                mResponse.success = false;
            }
        } else {
            mResponse.success = false;
        }
    }

    /*
    This function will parse JSON response received from server for
    referrals. It will store the referred numbers in the response
    object.
     */
    protected static void extractReferralResponse(Context context,
                                                  ReferralResponse mResponse) throws JSONException {

        // Declared outside the branches so the message lookups after parsing can see the data
        // object when one was found.
        JSONObject dataJson = null;

        if (mResponse.responseCode == BasicResponse.OKAY) {
            if (mResponse.responseContent != null) {
                // The list is built fresh on each call and assigned only when referrals is
                // present, so a body without referrals leaves mNumberList unchanged. Each referral
                // needs country_code and phone_number, and one missing field throws out of the
                // method.
                ArrayList<ReferralNumber> numberList = new ArrayList<>();

                JSONObject resJsonObject = new JSONObject(mResponse.responseContent);
                if (resJsonObject.has("data")) {
                    dataJson = resJsonObject.getJSONObject("data");
                    if (dataJson.has("referrals")) {
                        JSONArray referrals = dataJson.getJSONArray("referrals");

                        for (int i = 0; i < referrals.length(); i++) {
                            JSONObject numbers = referrals.getJSONObject(i);
                            ReferralNumber mNumber = new ReferralNumber();
                            mNumber.mCountryCode = numbers.getString("country_code");
                            mNumber.mPhoneNumber = numbers.getString("phone_number");

                            numberList.add(mNumber);
                        }

                        mResponse.mNumberList = numberList;
                        mResponse.success = true;
                    }
                } else {
                    mResponse.success = false;
                }
                // The message is read only when referrals exists, and then it is required. A
                // missing message throws after success was already set true.
                if (dataJson != null && dataJson.has("referrals")) {
                    mResponse.customErrorMessage = dataJson.getString("message");
                }
            } else {
                mResponse.success = false;
                if (dataJson != null && dataJson.has("referrals")) {
                    mResponse.customErrorMessage = dataJson.getString("message");
                }
            }
        } else {

            // For a non-OKAY code the body is still parsed for a message, and any exception is
            // caught and printed. An exception thrown before the assignment below leaves success
            // unchanged instead of false.
            try {
                if (mResponse.responseContent != null) {
                    JSONObject resJsonObject = new JSONObject(mResponse.responseContent);
                    if (resJsonObject.has("data")) {
                        dataJson = resJsonObject.getJSONObject("data");
                    }
                    if (dataJson != null && dataJson.has("referrals")) {
                        mResponse.customErrorMessage = dataJson.getString("message");
                    }
                }
                mResponse.success = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
