// Plain stand-in for the Paytm payment SDK (billing): the merchant's checksum URLs.
package com.paytm.pgsdk;

/**
 * Where the merchant's checksums are made and checked. No gateway calls them here.
 */
public class PaytmMerchant {

    /**
     * Drops both URLs; the real SDK keeps them and calls them to make and check checksums.
     */
    public PaytmMerchant(String checksumGenerationUrl, String checksumValidationUrl) {
    }
}
