/*
 * Carries the response whose user id and token getHeaders reads; build stores it and returns this
 * for chaining.
 */
package to.lookup.payment.ui.server;

import android.content.Context;

import to.lookup.payment.ui.server.response.PaymentBasicResponse;

public class PaymentParamsBuilder {

    public int mApiType;

    public PaymentBasicResponse mResponse = null;
    public Context mContext;

    public PaymentParamsBuilder build(PaymentBasicResponse resp) {
       mResponse = resp;
        return this;
    }

}
