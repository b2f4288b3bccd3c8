/*
 * OTP-send response that adds only a state string to the shared response fields.
 */
package to.lookup.payment.ui.server.response;

public class SendOTPResponsePayment extends PaymentBasicResponse {
    public String state;
}
