/*
 * Callbacks a cart uses to report a new item total, an updated or removed item in a shipment, and
 * a removed shipment.
 */
package to.lookup.lookupto.utils;

import to.lookup.lookupto.views.model.Item;
import to.lookup.lookupto.views.model.Shipment;

public interface ShoppingCartItemChangeListener {

    void onTotalItemsUpdate(Integer totalItems);

    void onItemUpdate(int shipmentPosition, Item itemAfterUpdate, int originalPostion);

    void onItemRemove(int shipmentPosition, Item item);

    void onShipmentRemove(Shipment shipment);
}
