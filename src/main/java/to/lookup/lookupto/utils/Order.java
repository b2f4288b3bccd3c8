/*
 * Holds one order's amounts, status, date, address and tag, payment type, delivery partner and
 * line items, which extractItems fills from a JSON array.
 */
package to.lookup.lookupto.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    public String mOrderDate;
    public String mOrderStatus;
    public double mAmount;
    public double mTotalAmount;
    public double mExtraCharges;
    public double mDiscountAmount;
    public double mDeliveryCharge;
    public String mAddress, mAddressTag;
    public ArrayList<ItemCart> items = new ArrayList<>();
    public String mPaymentType;
    public String mDeliveryPartner;

    /**
     * Appends without clearing, so a second call duplicates lines. A missing id, item, price,
     * quantity or total throws JSONException and leaves the earlier items in the list. A missing
     * extra_charge or discount_amount becomes 0.
     */
    public void extractItems(JSONArray itemsJson) throws JSONException {
        for (int index = 0; index < itemsJson.length(); index++) {
            final JSONObject itemObj = itemsJson.getJSONObject(index);
            final ItemCart item = new ItemCart();
            item.mId = itemObj.getLong("id");
            item.mName = itemObj.getString("item");
            item.mPrice = itemObj.getInt("price");
            item.mQuantity = itemObj.getInt("quantity");
            item.mTotalAmount = itemObj.getInt("total");
            item.mExtraCharge = itemObj.optInt("extra_charge");
            item.mDiscount = itemObj.optInt("discount_amount");
            items.add(item);
        }
    }
}
