// Plain stand-in for the Paytm payment gateway (billing): no payment can be made here, so every transaction ends unpaid; only a test's own call to setPaysForTest(true) makes it pay.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The payment gateway. A transaction answers on the main thread: failed (unpaid) unless a test
 * asked for payments to succeed.
 */
public class PaytmPGService {

    private static boolean sPaysForTest;

    private PaytmOrder mOrder;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /**
     * For tests only: whether the next transactions are paid.
     */
    public static void setPaysForTest(boolean pays) {
        sPaysForTest = pays;
    }

    /**
     * Ignores the merchant and certificate, which the real gateway uses for checksums.
     */
    public void initialize(PaytmOrder order, PaytmMerchant merchant, PaytmClientCertificate certificate) {
        mOrder = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final boolean paid = sPaysForTest;
        final Bundle response = new Bundle();
        response.putString("ORDERID", mOrder.mParams.get("ORDER_ID"));
        response.putString("TXNAMOUNT", mOrder.mParams.get("TXN_AMOUNT"));
        response.putString("STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE");
        // Shows no payment page and answers at once; the real SDK first opens its own checkout
        // screen.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onTransactionSuccess(response);
                } else {
                    callback.onTransactionFailure("Payment could not be made", response);
                }
            }
        });
    }
}
