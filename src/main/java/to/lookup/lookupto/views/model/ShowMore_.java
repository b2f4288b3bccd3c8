/*
 * Gson reads it from the "text" and "items" keys. With no setters the fields are set only by
 * deserialization, and each stays null when its key is absent.
 */
package to.lookup.lookupto.views.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The body of a show-more card: its heading text and the items offered.
 */
public class ShowMore_ {

    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("items")
    @Expose
    private List<Item> items = null;

    public String getText() {
        return text;
    }

    public List<Item> getItems() {
        return items;
    }
}
