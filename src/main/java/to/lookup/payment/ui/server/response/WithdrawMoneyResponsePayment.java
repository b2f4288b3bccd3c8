/*
 * Withdraw response with the same message, location, shop, file and content fields as the
 * add-money response. Its latitude and longitude fields hide the base class fields.
 */
package to.lookup.payment.ui.server.response;

public class WithdrawMoneyResponsePayment extends PaymentBasicResponse {
    public String mImageUrlServer;

    public double mLatitude;
    public double mLongitude;
    public String mMessage;
    public String mLookUpUserId;
    public String mFileUrl;
    public String mShopUrl;
    public String mShopName;
    public long mTimeStamp;
    public int mContentType;
    public String mImageUploadType;
    public String mContentUriToSend;
}
