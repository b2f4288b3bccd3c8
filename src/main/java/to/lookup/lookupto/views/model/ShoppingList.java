/*
 * Serializable top-level basket holding its Shipments, an overall total, the owning user, payment
 * methods, a card timestamp string and a Checkout. Nothing here sums the shipment totals into
 * total; it is stored as given.
 */
package to.lookup.lookupto.views.model;

import java.io.Serializable;
import java.util.List;

public class ShoppingList implements Serializable {

   public String id;
   public List<Shipment> shipments;
   public Double total;
   public String userId;
   /**
    * Separate from the Checkout's own payment method list; setting one does not update the other.
    */
   public List<String> payment_methods;
   /**
    * Kept as a String, so no time format or parsing is enforced here.
    */
   public String timeStampOfCard;
   public Checkout checkout;

   /**
    * The only constructor; the lists and the Checkout are stored by reference, so later changes
    * made by the caller are visible through this object.
    */
   public ShoppingList(String id, List<Shipment> shipments, Double total,
                       String userId, List<String> payment_methods,
                       String timeStampOfCard, Checkout checkout) {
      this.id = id;
      this.shipments = shipments;
      this.total = total;
      this.userId = userId;
      this.payment_methods = payment_methods;
      this.timeStampOfCard = timeStampOfCard;
      this.checkout = checkout;
   }

   public String getId() {
      return id;
   }

   public List<Shipment> getShipments() {
      return shipments;
   }

   public Double getTotal() {
      return total;
   }

   public String getUserId() {
      return userId;
   }

   public List<String> getPayment_methods() {
      return payment_methods;
   }

   public String getTimeStampOfCard() {
      return timeStampOfCard;
   }

   public Checkout getCheckout() {
      return checkout;
   }

   public void setCheckout(Checkout checkout) {
      this.checkout = checkout;
   }

   public void setId(String id) {
      this.id = id;
   }

   public void setPayment_methods(List<String> payment_methods) {
      this.payment_methods = payment_methods;
   }

   public void setShipments(List<Shipment> shipments) {
      this.shipments = shipments;
   }

   public void setTimeStampOfCard(String timeStampOfCard) {
      this.timeStampOfCard = timeStampOfCard;
   }

   public void setTotal(Double total) {
      this.total = total;
   }

   public void setUserId(String userId) {
      this.userId = userId;
   }
}
