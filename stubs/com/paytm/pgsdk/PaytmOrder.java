// Plain stand-in for the Paytm payment SDK (billing): the order's request parameters.
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one order (ORDER_ID, TXN_AMOUNT, ...).
 */
public class PaytmOrder {

    final Map<String, String> mParams;

    public PaytmOrder(Map<String, String> params) {
        mParams = new HashMap<>(params);
    }
}
