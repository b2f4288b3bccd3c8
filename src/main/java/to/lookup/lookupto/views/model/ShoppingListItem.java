package to.lookup.lookupto.views.model;

public class ShoppingListItem {
    public String item;
    /**
     * Price and total are whole ints, unlike the Double prices in Item.
     */
    public int price;
    public int total;
    public long id;
    public int quantity;
}
