/*
 * Turns a reported payment code into a stored payment status for the chat. 100 stores 1. 4 stores
 * 4 and starts the listener that updates pending payments. Any other code stores 2.
 */
package to.lookup.lookupto.utils;

import android.content.Context;

import to.lookup.lookupto.provider.DbHelper;
import to.lookup.payment.ui.events.PaymentStatusListener;

public class PaymentStatusCallbackListener implements PaymentStatusListener {
    @Override
    public void paymentDone(Context mContext, String chatId, int status) {
        if (status == 100) {
            L.d("Payment succes ::::::::::::::::");
            DbHelper.paymentStatusUpdate(mContext, chatId, 1);
        } else if (status == 4) {
            DbHelper.paymentStatusUpdate(mContext, chatId, 4);
            DbHelper.startPaymentStatusListenerToUpdatePendingPaymentStatus(mContext.getApplicationContext());
        } else {
            L.d("Payment FAILED ::::::::::::::::");
            DbHelper.paymentStatusUpdate(mContext, chatId, 2);
        }
    }
}
