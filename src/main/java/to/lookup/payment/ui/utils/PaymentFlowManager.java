/*
 * Entry points that launch PaymentUIActivity for a chosen flow, packing the inputs as Intent
 * extras under the KEY_ constants. The activity has to read them back with the same keys. KEY_FLOW
 * selects the flow: UIConstants.WALLET_FLOW, or the literals 3 and 10. All three methods launch
 * through IntentUtils instead of calling startActivity on the activity.
 */
package to.lookup.payment.ui.utils;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import to.lookup.payment.ui.activities.PaymentUIActivity;
import to.lookup.payment.ui.events.PaymentStatusListener;

public class PaymentFlowManager {


    public static final String KEY_MOBILE = "key_mobile";
    public static final String KEY_EMAIL = "key_email";

    public static final String KEY_CUST = "key_cust";
    public static final String KEY_ORDER = "key_order";
    public static final String KEY_AMOUNT = "key_amount";
    public static final String KEY_CHAT_ID = "key_chat_id";
    public static final String KEY_BILL_JSON = "bill_json";
    public static final String KEY_FLOW = "key_flow";
    public static final String KEY_INTERFACE = "key_interface";
    public static final String KEY_TYPE = "key_type";

    public static final int WITHDRAW_REQUEST = 10000;

    /**
     * These are the outcome codes PayViaPaytm passes to PaymentStatusListener.paymentDone; every
     * non-success gateway callback reports WITHDRAW_FAILURE.
     */
    public static final int WITHDRAW_SUCCESS = 100;

    public static final int WITHDRAW_FAILURE = 50;


    /**
     * Starts the wallet flow with only the user's email and phone number as inputs.
     */
    public static void startWalletFlow(Activity activity, String emailId, String phoneNumber) {

        Intent intent = new Intent(activity, PaymentUIActivity.class);
        intent.putExtra(KEY_EMAIL, emailId);
        intent.putExtra(KEY_MOBILE, phoneNumber);
        intent.putExtra(KEY_FLOW, UIConstants.WALLET_FLOW);
        IntentUtils.getInstance().startActivity(activity, intent);
    }

    /**
     * Starts flow 3 with the order, amount, chat id, customer id, optional bill and the listener
     * that receives the outcome.
     */
    public static void payTMWithdraw(Activity activity, String orderId, String amount,
                                     String chatId, JSONObject bill,
                                     PaymentStatusListener paymentStatusListener, String
                                             customerId) {
        Intent intent = new Intent(activity, PaymentUIActivity.class);
        intent.putExtra(KEY_ORDER, orderId);
        intent.putExtra(KEY_AMOUNT, amount);
        intent.putExtra(KEY_CHAT_ID, chatId);
        intent.putExtra(KEY_CUST, customerId);
        // A null bill is stored as a null extra instead of failing on toString. Otherwise the JSON
        // travels as text and has to be parsed back on the receiving side.
        intent.putExtra(KEY_BILL_JSON, bill == null ? null : bill.toString());
        intent.putExtra(KEY_FLOW, 3);
        // The listener travels inside the Intent, so the activity must get it back from the
        // Intent's extras.
        intent.putExtra(KEY_INTERFACE, paymentStatusListener);
        IntentUtils.getInstance().startActivity(activity, intent);
    }

    /**
     * Starts flow 10 with only an order id and a payment type; no amount or listener is passed.
     */
    public static void updatePaymentType(Activity activity, String orderId, String paymentType) {
        Intent intent = new Intent(activity, PaymentUIActivity.class);
        intent.putExtra(KEY_ORDER, orderId);
        intent.putExtra(KEY_TYPE, paymentType);
        intent.putExtra(KEY_FLOW, 10);
        IntentUtils.getInstance().startActivity(activity, intent);
    }
}
