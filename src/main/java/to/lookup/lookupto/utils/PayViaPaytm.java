/*
 * Starts a payment for a chat and reports the outcome through a new PaymentStatusCallbackListener.
 * When a stored token exists and the stored balance covers the amount, it shows a non-cancelable
 * processing sheet and calls withdrawMoney. A reply message of SUCCESS or INITIATED is reported as
 * status 4, and anything else as failure status 50. Otherwise the whole flow goes to
 * PaymentFlowManager.payTMWithdraw. Token, balance and mobile number come from the "lookupprefs"
 * shared preferences, and the context must be an Activity on both paths.
 */
package to.lookup.lookupto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.R;
import to.lookup.payment.ui.events.PaymentStatusListener;
import to.lookup.payment.ui.server.PaymentIResultListener;
import to.lookup.payment.ui.server.PaymentUIController;
import to.lookup.payment.ui.server.response.WithdrawMoneyResponsePayment;
import to.lookup.payment.ui.utils.PaymentFlowManager;

public class PayViaPaytm {

    private String chatId = "";
    private Context mContext;
    BottomSheetDialog sheetDialog;
    private String checkoutId = "";
    private String extraId = "";
    private Boolean isRetry = false;
    private String amount = "";
    private PaymentStatusListener paymentStatusListener;


    public PayViaPaytm(Context context, String chatId, PaymentStatusListener paymentStatusListener, Boolean isRetry) {
        this.chatId = chatId;
        this.mContext = context;
        this.isRetry = isRetry;
        this.paymentStatusListener = paymentStatusListener;
    }

    public void onStartTransaction(String checkoutReq, String amount, String mid, String extraId) {
        this.checkoutId = checkoutReq;
        this.amount = amount;
        this.extraId = extraId;
        final PaymentStatusCallbackListener paymentStatusCallbackListener = new PaymentStatusCallbackListener();
        SharedPreferences retryPref = mContext.getSharedPreferences("lookupprefs", Context.MODE_PRIVATE);
        final String token = mContext.getSharedPreferences("lookupprefs", Context.MODE_PRIVATE).getString("token", "");

        String balStr = mContext.getSharedPreferences("lookupprefs", Context.MODE_PRIVATE).getString("balance", "");
        // An empty stored balance counts as 0.0, so any positive amount goes to the fallback flow.
        // A non-numeric balance or amount throws NumberFormatException.
        Double balanceValue = 0.0;
        if (!balStr.isEmpty())
            balanceValue = Double.valueOf(balStr);


        // Example: balance "150.0" and amount "120" pass this test, while balance "100" with the
        // same amount falls through to payTMWithdraw.
        if (!token.isEmpty() && balanceValue >= Double.valueOf(amount)) {

            showProcessingDialog(amount);

            PaymentUIController.withdrawMoney(mContext, new WithdrawMoneyResponsePayment(),
                    token, mid, checkoutReq, retryPref.getString("mobile", ""),
                    amount, "1",
                    new PaymentIResultListener<WithdrawMoneyResponsePayment>() {
                        @Override
                        public void onResult(WithdrawMoneyResponsePayment response) {
                            try {
                                // The sheet is dismissed before the reply is examined, so it
                                // closes on success and failure alike.
                                if (sheetDialog != null && sheetDialog.isShowing()) {
                                    sheetDialog.dismiss();
                                }
                                if (response.responseContent != null) {
                                    JSONObject jsonObject = new JSONObject(response.responseContent);
                                    // A reply with no message key throws JSONException here, and
                                    // the catch below treats it like an unknown message.
                                    if (jsonObject.getString("message").equals("SUCCESS")
                                            || jsonObject.getString("message").equals("INITIATED")) {
                                        paymentStatusCallbackListener.paymentDone(mContext, chatId, 4);
                                    } else {
                                        updateFailure(paymentStatusCallbackListener);
                                    }
                                } else {
                                    updateFailure(paymentStatusCallbackListener);
                                }
                            } catch (JSONException e) {
                                updateFailure(paymentStatusCallbackListener);
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            PaymentFlowManager.payTMWithdraw((Activity) mContext, checkoutReq, amount, chatId,
                    new JSONObject(), paymentStatusCallbackListener, mid);
        }
    }


    private void showProcessingDialog(String amount) {
        // Once the sheet exists it is never rebuilt or shown again, so a second payment on the
        // same instance shows no sheet.
        if (sheetDialog == null) {
            final Activity mActivity = (Activity) mContext;

            sheetDialog = new BottomSheetDialog(mContext);
            sheetDialog.setCancelable(false);
            final View sheetView = mActivity.getLayoutInflater().inflate(R.layout.processing_payment, null);
            final TextView tvAmount = sheetView.findViewById(R.id.tv_amount);
            String amtStr = "Payment of \u20b9 " + amount + " processing ...";
            tvAmount.setText(amtStr);
            sheetDialog.setContentView(sheetView);
            sheetDialog.setCanceledOnTouchOutside(false);
            sheetDialog.show();
        }
    }


    private void updateFailure(PaymentStatusCallbackListener paymentStatusCallbackListener) {
        Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
        // 50 is neither 100 nor 4, so PaymentStatusCallbackListener takes its failure branch and
        // stores status 2.
        paymentStatusCallbackListener.paymentDone(mContext, chatId, 50);
    }

}
