/*
 * Carries sign-up and address data: contact details, a verification code, the previous user id and
 * token, and the street, city, locality, landmark, tag and type of one address.
 */
package to.lookup.lookupto.server.response;

public class SignUpResponse extends BasicResponse {

    public long     mAddressId;
    public String   mAddress;
    public String   mEmail;
    public String   mPhoneNumber;
    public String   mName;
    public String   mCountryCode;
    public String   mVerificationCode;
    public String   mOldUserId;
    public String   mOldToken;
    public String   mStreet;
    public String   mCity;
    public String   mLocality;
    public String   mLandMark;
    public String   mAddressTag;
    public int      mAddressFunctionType;
}
