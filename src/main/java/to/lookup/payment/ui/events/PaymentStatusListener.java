package to.lookup.payment.ui.events;

import android.content.Context;

import java.io.Serializable;

/**
 * Notified when a payment has finished.
 */

public interface PaymentStatusListener extends Serializable {

    /**
     * Implementations inherit Serializable; serializing one fails if it holds non-serializable
     * fields.
     */
    void paymentDone(Context context, String chatId, int status);
}
