/*
 * Plain data holder for one cart or order line: id, texts, whole-number price, quantity, totals,
 * discount, extra charge and payment options.
 */
package to.lookup.lookupto.utils;

import java.util.ArrayList;
import java.util.List;

public class ItemCart {
    public long mId;
    public String mName;
    public String mDescription;
    public String mBusinessImage;
    public int mPrice;
    public int mQuantity;
    public int mTotalAmount;
    public int mItemsCount;
    public int mDiscount;
    public String mCategoryIconUrl;
    public int mExtraCharge;
    public List<String> paymentOptions = new ArrayList<>();

}
