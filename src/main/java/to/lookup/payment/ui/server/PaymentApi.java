/*
 * Static entry points for payment server calls, each filling in a response object supplied by the
 * caller rather than returning one. Each call first copies the user id and token from a fresh
 * PaymentAccountDetails snapshot, which queries the account provider synchronously. It then hands
 * off to PaymentApiFactory, which writes its results into the same response. All exceptions are
 * caught: extractException sets success false and an error code for network, disk and JSON
 * failures, the stack trace is printed, and nothing reaches the caller. Callers must inspect
 * success and responseCode after the call returns.
 */
package to.lookup.payment.ui.server;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;

import to.lookup.payment.ui.server.response.CheckBalanceResponsePayment;
import to.lookup.payment.ui.server.response.PaymentAddMoneyResponsePayment;
import to.lookup.payment.ui.server.response.PaymentBasicResponse;
import to.lookup.payment.ui.server.response.SendOTPResponsePayment;
import to.lookup.payment.ui.server.response.UpdatePaymentStatusResponsePayment;
import to.lookup.payment.ui.server.response.UpdatePaymentTypeResponsePayment;
import to.lookup.payment.ui.server.response.ValidateOTPResponsePayment;
import to.lookup.payment.ui.server.response.WithdrawMoneyResponsePayment;

public class PaymentApi {
    // Need to generate user credentials based on whom is logged in.
    private static void generateUserCredentials(Application application, PaymentBasicResponse response) {
        // A new instance is built on every call, so each call also registers another content
        // observer and runs a query in the constructor.
        PaymentAccountDetails details = new PaymentAccountDetails(application);

        // The constructor has already run refresh once, so this is a second query made only when
        // the token or the user id came back null.
        if (details.token == null || details.userId == null) {
            // Second attempt to setup details.
            details.refresh();
        }

        // A token the caller set on the response takes priority, so only an empty slot is filled
        // from the account row. The user id, in contrast, is always overwritten, possibly with
        // null.
        if (response.mToken == null) {
            response.mToken = details.token;
        }

        response.mUserId = details.userId;
    }

    public static void sendOTP(Context context, SendOTPResponsePayment response, String email,  String phone,String paymentPartner, int retryCount) {
        try {
            // Casting to Application relies on getApplicationContext returning the app's
            // Application instance.
            generateUserCredentials((Application) context.getApplicationContext(), response);
            PaymentApiFactory.sendOTP(context, response, email, phone,paymentPartner);

            if (response.success) {
                // Do something with the payload extracted from response.responseContent
                String responseContent = response.responseContent;
            }
        } catch (Exception e) {
            // The response is marked failed before the trace is printed. Exception types that
            // extractException does not match leave the response as the factory left it.
            extractException(context, response, e);
            e.printStackTrace();
        }

    }

    /**
     * Sends the OTP, state, mobile, order id, amount and partner code through unchanged; the
     * amount stays a string.
     */
    public static void validateOTP(Context context, ValidateOTPResponsePayment response, String otp, String state,  String mobile, String orderId,String amount,String paymentPartner, int retryCount) {
        try {
            generateUserCredentials((Application) context.getApplicationContext(), response);
            PaymentApiFactory.validateOTP(context, response, otp, state,  mobile, orderId,amount,paymentPartner);

            if (response.success) {
                // Do something with the payload extracted from response.responseContent
                String responseContent = response.responseContent;
            }
        } catch (Exception e) {
            extractException(context, response, e);
            e.printStackTrace();
        }

    }

    /**
     * The explicit token goes to the factory separately from response.mToken, which
     * generateUserCredentials may have filled in.
     */
    public static void checkBalance(Context context, CheckBalanceResponsePayment response, String token, String paymentPartner, int retryCount){
        try {
            generateUserCredentials((Application) context.getApplicationContext(), response);
            PaymentApiFactory.checkBalance(context, response, token, paymentPartner);

            if (response.success) {
                // Do something with the payload extracted from response.responseContent
                String responseContent = response.responseContent;
            }
        } catch (Exception e) {
            extractException(context, response, e);
            e.printStackTrace();
        }

    }

    /**
     * Sends the order id, customer id, mobile and amount through to the factory with the given
     * token.
     */
    public static void withdrawMoney(Context context, WithdrawMoneyResponsePayment response, String token,  String custId, String orderId,String mobile, String amount, String paymentPartner, int retryCount) {
        try {
            generateUserCredentials((Application) context.getApplicationContext(), response);
            PaymentApiFactory.withdrawMoney(context, response, token, custId,orderId,mobile,amount,paymentPartner);

            if (response.success) {
                // Do something with the payload extracted from response.responseContent
                String responseContent = response.responseContent;
            }
        } catch (Exception e) {
            extractException(context, response, e);
            e.printStackTrace();
        }

    }
    /**
     * Unlike withdrawMoney, this also forwards the caller's email.
     */
    public static void addMoney(Context context, PaymentAddMoneyResponsePayment response, String token, String custId, String email, String mobile, String amount, String paymentPartner, int retryCount) {
        try {
            generateUserCredentials((Application) context.getApplicationContext(), response);
            PaymentApiFactory.addMoney(context, response, token, custId, email,mobile,amount,paymentPartner);

            if (response.success) {
                // Do something with the payload extracted from response.responseContent
                String responseContent = response.responseContent;
            }
        } catch (Exception e) {
            extractException(context, response, e);
            e.printStackTrace();
        }

    }

    /**
     * Passes the caller's status string through unchanged, together with the order id, amount and
     * partner code.
     */
    public static void updatePaymentStatus(Context context, UpdatePaymentStatusResponsePayment response,  String orderId, String amount, String paymentPartner, String status, int retryCount) {
        try {
            generateUserCredentials((Application) context.getApplicationContext(), response);
            PaymentApiFactory.updatePaymentStatus(context, response, orderId, amount,paymentPartner,status);

            if (response.success) {
                // Do something with the payload extracted from response.responseContent
                String responseContent = response.responseContent;
            }
        } catch (Exception e) {
            extractException(context, response, e);
            e.printStackTrace();
        }

    }

    /**
     * Takes only an order id and a method name, with no token or partner code; credentials reach
     * the factory only through the response.
     */
    public static void updatePaymentType(Context context, UpdatePaymentTypeResponsePayment response, String orderId, String method, int retryCount) {
        try {
            generateUserCredentials((Application) context.getApplicationContext(), response);
            PaymentApiFactory.updatePaymentType(context, response, orderId,method);

            if (response.success) {
                // Do something with the payload extracted from response.responseContent
                String responseContent = response.responseContent;
            }
        } catch (Exception e) {
            extractException(context, response, e);
            e.printStackTrace();
        }

    }
    /**
     * Unlike the general IOException branch, this one also matches UnknownHostException, which is
     * an IOException subclass and gets the same code. SQLiteDiskIOException is a runtime SQLite
     * exception, not an IOException, so it needs its own check. Any other type, such as a
     * NullPointerException, leaves responseCode and success untouched.
     */
    private static void extractException(Context context, PaymentBasicResponse response, Exception e) {
        if (e instanceof UnknownHostException) {
            response.responseCode = PaymentBasicResponse.IO_EXE;
            response.success = false;
        } else if (e instanceof SQLiteDiskIOException) {
            response.responseCode = PaymentBasicResponse.IO_EXE;
            response.success = false;
        } else if (e instanceof IOException) {
            response.responseCode = PaymentBasicResponse.IO_EXE;
            response.success = false;
        } else if (e instanceof JSONException) {
            response.responseCode = PaymentBasicResponse.JSON_EXE;
            response.success = false;
        }
    }

}
