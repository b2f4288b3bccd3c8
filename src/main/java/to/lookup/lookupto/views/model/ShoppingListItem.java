package to.lookup.lookupto.views.model;

import java.io.Serializable;

/**
 * Serializable because Recommendations holds a list of these in a Serializable field.
 */
public class ShoppingListItem implements Serializable {
    public String item;
    /**
     * Price and total are whole ints, unlike the Double prices in Item.
     */
    public int price;
    public int total;
    public long id;
    public int quantity;
}
