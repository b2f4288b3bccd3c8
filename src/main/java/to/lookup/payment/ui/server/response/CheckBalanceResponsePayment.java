/*
 * Balance-check response that adds the account's contact, nickname, image and address fields to
 * the shared response fields; mPrimary starts at -1 until assigned.
 */
package to.lookup.payment.ui.server.response;

public class CheckBalanceResponsePayment extends PaymentBasicResponse {
    public String mEmailId = null;
    public String mPhoneNumber = null;
    public String mNickName = null;
    public String mImage = null;
    public String mAddress = null;
    public String mAddressId = null;
    public int mPrimary = -1;
}
