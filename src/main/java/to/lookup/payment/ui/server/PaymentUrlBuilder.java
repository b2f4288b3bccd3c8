/*
 * Holds the API type and response that getUrl reads to pick a path.
 */
package to.lookup.payment.ui.server;

import to.lookup.payment.ui.server.response.PaymentBasicResponse;

public class PaymentUrlBuilder {

    public int mUrlType;
    public PaymentBasicResponse mResponse;



}
