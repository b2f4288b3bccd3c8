/*
 * Extends a shop with social profiles, timings, services, category, subcategories, images and
 * known-for entries, with extractCategory filling the category from JSON.
 */
package to.lookup.lookupto.utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.views.model.Category;
import to.lookup.lookupto.views.model.ShopImages;

public class ShopDetails extends Shop {

    public String mFaceBookProfile, mTwitterProfile;
    public ArrayList<ShopTime> mShopTimings = new ArrayList<>();
    public ArrayList<String> mServices = new ArrayList<>();
    public Category mCategory;
    public ArrayList<String> mSubCategories = new ArrayList<>();

    public ArrayList<ShopImages> mImages = new ArrayList<>();
    public ArrayList<String> mKnownFor = new ArrayList<>();

    /**
     * Replaces any earlier category. A missing id or name becomes an empty string, and a missing
     * icon_url stays null.
     */
    public void extractCategory(JSONObject catobj) throws JSONException {
        // shop category
        mCategory = new Category();
        mCategory.mId = catobj.optString("id");
        mCategory.mName = catobj.optString("name");
        mCategory.mUrl = catobj.optString("icon_url", null);
    }

}
