/*
 * Carries the profile fields to update, each null or -1 until set; queued profile updates are
 * rebuilt from this class on retry.
 */
package to.lookup.lookupto.server.response;

public class UpdateProfileResponse extends BasicResponse {

    public String mEmailId = null;
    public String mPhoneNumber = null;
    public String mNickName = null;
    public String mImage = null;
    public String mAddress = null;
    public String mAddressId = null;
    public int mPrimary = -1;
}
