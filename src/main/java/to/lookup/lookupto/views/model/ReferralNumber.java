/*
 * Serializable pair of a phone number and its country code, kept as separate strings.
 */
package to.lookup.lookupto.views.model;

import java.io.Serializable;

public class ReferralNumber implements Serializable {

    public String mPhoneNumber;
    public String mCountryCode;
}
