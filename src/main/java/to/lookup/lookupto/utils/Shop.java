/*
 * Plain data holder for a shop: ids, name, address, description, phone numbers, coordinates, image
 * URL and distance.
 */
package to.lookup.lookupto.utils;

import java.util.ArrayList;

public class Shop {
    public String mShopId;
    public String mPlaceId;
    public String mName;
    public String mAddress;
    public String mDesciption;
    public ArrayList<String> mPhoneNumbers = new ArrayList<>();
    public double mLatitude, mLongitude;
    public String mImageUrl;
    public float mDistance;

}
