/*
 * OTP-validation response that adds one flag, mFromCache, which starts false.
 */
package to.lookup.payment.ui.server.response;

public class ValidateOTPResponsePayment extends PaymentBasicResponse {

    public boolean mFromCache = false;

}
