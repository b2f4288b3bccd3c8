/*
 * Gson fills it from the keys named in @SerializedName. It has no setters, so deserialization is
 * the only way in, and items stays null when the JSON has no "items" key. The amount is kept as
 * text and not parsed.
 */
package to.lookup.lookupto.views.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The body of an item-list card: the items a shop offers and their total amount as text.
 */
public class ItemConfirmation_ {

    @SerializedName("items")
    @Expose
    private List<Item> items = null;
    @SerializedName("amount")
    @Expose
    private String amount;

    public List<Item> getItems() {
        return items;
    }

    public String getAmount() {
        return amount;
    }
}
