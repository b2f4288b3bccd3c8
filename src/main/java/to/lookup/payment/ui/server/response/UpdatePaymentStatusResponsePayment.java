/*
 * Payment-status update response with the add-money set of message, location, shop and content
 * fields, plus a transaction id, a payment id and an extra string. Its mLatitude and mLongitude
 * hide the base class fields.
 */
package to.lookup.payment.ui.server.response;

public class UpdatePaymentStatusResponsePayment extends PaymentBasicResponse {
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
    public String mTxn_id;
    public String mPayment_id;
    public String mExtra;

}
