/*
 * Plain data holder for one address: display text, locality parts, tag, phone number, coordinates,
 * and whether and where it came from a shopping list.
 */
package to.lookup.lookupto.utils;

public class Address {
    public int mId;
    public String mTitleText;
    public String mLocality;
    public String mLandMark;
    public String mAddress;
    public String mCity;
    public String mStreet;
    public String mPin;
    public String mTag;
    public String mPhoneNo;
    public double mLatitude, mLongitude;
    public Boolean isFromShoppingList = false;
    public int listPosition = 0;
}
