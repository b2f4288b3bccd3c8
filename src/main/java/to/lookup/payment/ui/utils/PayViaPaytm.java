/*
 * Runs one Paytm gateway payment for a checkout and reports the outcome twice: at once to the
 * caller's PaymentStatusListener, and then to the server through updatePaymentStatus. The
 * constructor stores the context, the listener and an id that is echoed back to the listener.
 * onStartTransaction records the checkout id and amount in fields before it opens the gateway, so
 * they are set before any callback reads them. Every callback except onTransactionSuccess reports
 * WITHDRAW_FAILURE to the listener and FAILED to the server.
 */
package to.lookup.payment.ui.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;

import to.lookup.payment.ui.events.PaymentStatusListener;
import to.lookup.payment.ui.server.PaymentIResultListener;
import to.lookup.payment.ui.server.PaymentUIController;
import to.lookup.payment.ui.server.response.UpdatePaymentStatusResponsePayment;
import to.lookup.payment.ui.server.response.UpdatePaymentTypeResponsePayment;

public class PayViaPaytm {

    /**
     * Passed back as the second argument of every paymentDone call; it is set from the
     * constructor's merchantOrderId.
     */
    private String chatid = "";

    /**
     * Set by onStartTransaction and read later inside the asynchronous server calls, so starting a
     * second transaction on the same instance changes what an earlier one reports.
     */
    private String checkoutId = "";

    private String amount = "";

    /**
     * Used to launch the gateway screen, to show toasts and to make the server calls from the
     * callbacks.
     */
    private Context mContext = null;

    private PaymentStatusListener paymentStatusListener;

    /**
     * Stores the context, the listener and the id that the listener gets back; no payment starts
     * until onStartTransaction is called.
     */
    public PayViaPaytm(Context fragmentContext, String merchantOrderId, PaymentStatusListener
                       paymentStatusListener) {
        chatid = merchantOrderId;
        this.mContext = fragmentContext;
        this.paymentStatusListener = paymentStatusListener;
    }

    // Starts a Paytm production transaction for the given checkout
    public void onStartTransaction(String checkoutid, String payableAmount, String customId) {

        this.checkoutId = checkoutid;
        this.amount = payableAmount;

        // The checkout id doubles as the gateway ORDER_ID, so each checkout maps to exactly one
        // gateway order.
        String orderId = checkoutid;
        Map<String, String> paramMap = new HashMap<String, String>();

        //ID used to create your orders at your end
        paramMap.put("ORDER_ID", orderId);

        paramMap.put("CHANNEL_ID", "WAP");

        //amount which you want to charge your customer
        paramMap.put("TXN_AMOUNT", payableAmount);
        paramMap.put("THEME", "merchant");

        //unique id that belongs to your customer
        paramMap.put("CUST_ID", customId);

        PaytmPGService Service = PaytmPGService.getProductionService();

        paramMap.put("WEBSITE", "YOUR_PAYTM_WEBSITE");
        paramMap.put("INDUSTRY_TYPE_ID", "Retail109");

        paramMap.put("MID", "YOUR_PAYTM_MID");

        // The gateway calls these server endpoints to generate a checksum over paramMap before
        // payment and to validate the response after it.
        PaytmMerchant Merchant = new PaytmMerchant(
                Constants.SERVER_STAGING + "/pub/payments/generateChecksum",
                Constants.SERVER_STAGING + "/pub/payments/validateChecksum");

        PaytmOrder Order = new PaytmOrder(paramMap);

        // initialize binds the order and merchant to the service and has to run before
        // startPaymentTransaction.
        Service.initialize(Order,Merchant, null);

        // The callback methods run later, when the gateway reports back. Each one notifies the
        // listener first and then starts the server update.
        Service.startPaymentTransaction(mContext, true, true,
                new PaytmPaymentTransactionCallback() {

            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                // Some UI error occurred in the payment gateway activity.
                paymentStatusListener.paymentDone(mContext, chatid, PaymentFlowManager
                        .WITHDRAW_FAILURE);
                updatePaymentStatus("FAILED");
            }

            @Override
            public void onTransactionSuccess(Bundle inResponse) {
                // After successful transaction this method gets called.
                Log.d("LOG", "Payment Transaction is successful " + inResponse);
                Toast.makeText(mContext.getApplicationContext(), "Payment Transaction is successful " +
                        "", Toast
                        .LENGTH_LONG).show();
                // Success is the only path that reports WITHDRAW_SUCCESS (100) to the listener and
                // SUCCESS to the server.
                paymentStatusListener.paymentDone(mContext, chatid, PaymentFlowManager.WITHDRAW_SUCCESS);
                updatePaymentStatus("SUCCESS");

            }

            @Override
            public void onTransactionFailure(String inErrorMessage,
                                             Bundle inResponse) {
                // This method gets called if the transaction completed with a failure.
                paymentStatusListener.paymentDone(mContext, chatid, PaymentFlowManager.WITHDRAW_FAILURE);
                updatePaymentStatus("FAILED");
                Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                // This toast shows after both reports have started, because the server update is
                // asynchronous.
                Toast.makeText(mContext, "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
            }

            @Override
            public void networkNotAvailable() { // If network is not
                // available, then this
                // method gets called.
                paymentStatusListener.paymentDone(mContext, chatid, PaymentFlowManager.WITHDRAW_FAILURE);
                // A missing network is treated like any other failure: the listener gets
                // WITHDRAW_FAILURE and the server gets FAILED.
                updatePaymentStatus("FAILED");
            }

            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
                // This method gets called if client authentication failed.

                paymentStatusListener.paymentDone(mContext, chatid, PaymentFlowManager.WITHDRAW_FAILURE);
                updatePaymentStatus("FAILED");

            }

            @Override
            public void onErrorLoadingWebPage(int iniErrorCode,
                                              String inErrorMessage, String inFailingUrl) {
                // Called when the payment page fails to load in the webview.
                paymentStatusListener.paymentDone(mContext, chatid, PaymentFlowManager.WITHDRAW_FAILURE);
                updatePaymentStatus("FAILED");

            }

            @Override
            public void onBackPressedCancelTransaction() { // This
                // method
                // gets
                // called
                // if
                // transaction
                // is
                // cancelled
                // by
                // back
                // pressed
                paymentStatusListener.paymentDone(mContext, chatid, PaymentFlowManager.WITHDRAW_FAILURE);
                // Backing out of the gateway screen counts as a failure, not as a separate cancel
                // state.
                updatePaymentStatus("FAILED");
            }
        });
    }

    /**
     * Makes two chained server calls. The first sets the checkout's payment type to ONLINE. Only
     * when its onResult runs, whatever result it carries, does the second post the given status
     * with the stored amount and a fixed "1". The status call's own result is ignored.
     */
    private void updatePaymentStatus(String status) {

        PaymentUIController.updatePaymentType(mContext, new UpdatePaymentTypeResponsePayment(),
                checkoutId, "ONLINE", new PaymentIResultListener<UpdatePaymentTypeResponsePayment>() {
            @Override
            public void onResult(UpdatePaymentTypeResponsePayment result) {

                UpdatePaymentStatusResponsePayment updatePaymentStatusResponsePayment = new UpdatePaymentStatusResponsePayment();

                PaymentUIController.updatePaymentStatus(mContext, updatePaymentStatusResponsePayment,
                        checkoutId, amount, "1", status, new PaymentIResultListener<UpdatePaymentStatusResponsePayment>() {
                    @Override
                    public void onResult(UpdatePaymentStatusResponsePayment result) {

                    }
                });

            }
        });

    }

}
