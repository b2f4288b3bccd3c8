/*
 * Callbacks to scroll a given position to the top and to show payment options for a chat's
 * shopping list.
 */
package to.lookup.lookupto.utils;

import java.util.List;

import to.lookup.lookupto.views.model.ShoppingList;

public interface ScrollChangeListener {
    void showGivenPositionOnTop(int position);

    void showPaymentOptions(String chatId, ShoppingList shoppingList, Double deliveryCharges, Boolean isRetry, List<String> paymentOptions);
}
