// Plain stand-in for the Paytm payment SDK (billing): a client certificate; callers pass none.
package com.paytm.pgsdk;

/**
 * A client certificate for the payment gateway.
 */
public class PaytmClientCertificate {
}
