/*
 * Serializable recommendation whose scalar values, amount and times included, are all kept as
 * strings.
 */
package to.lookup.lookupto.views.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Recommendations implements Serializable {

    public String address_id, recommendation_id, delivery_time, order_type, payment_type, amount, start_time,
    end_time, content, content_url;
    public Business business = null;
    /**
     * Starts as an empty list, so items can be added without a null check.
     */
    public ArrayList<ShoppingListItem> items = new ArrayList<>();

}
