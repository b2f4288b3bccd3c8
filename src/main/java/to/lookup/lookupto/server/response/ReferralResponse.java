/*
 * Carries referrals as a string plus a list of ReferralNumber entries.
 */
package to.lookup.lookupto.server.response;

import java.util.ArrayList;

import to.lookup.lookupto.views.model.ReferralNumber;

public class ReferralResponse extends BasicResponse {

    public String mReferrals;
    public ArrayList<ReferralNumber> mNumberList;
}
