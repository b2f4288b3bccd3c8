/*
 * Serializable record of one checkout: amount, user, delivery address, payment type and status,
 * the order ids it covers and the payment methods offered. It holds values only; nothing here
 * computes the amount or checks the status, and each setter replaces its field exactly as given.
 * ShoppingList carries one of these.
 */
package to.lookup.lookupto.views.model;

import java.io.Serializable;
import java.util.List;

public class Checkout implements Serializable {

   private String id;
   /**
    * Boxed, so it stays null until set; unboxing a null amount into a double throws
    * NullPointerException.
    */
   private Double amount;
   private String user_id;
   private String delivery_address;
   private String payment_type;
   private String payment_status;
   /**
    * Lists are stored by reference, not copied, so later changes to the caller's list show through
    * the getters.
    */
   private List<String> order_ids;
   private List<String> payment_methods;

   /**
    * Leaves every field null, for building the object step by step with the setters.
    */
   public Checkout() {
   }

   public Checkout(String id, Double amount, String user_id, String delivery_address,
                   String payment_type, String payment_status, List<String> order_ids,
                   List<String> payment_methods) {
      this.id = id;
      this.amount = amount;
      this.user_id = user_id;
      this.delivery_address = delivery_address;
      this.payment_type = payment_type;
      this.payment_status = payment_status;
      this.order_ids = order_ids;
      this.payment_methods = payment_methods;
   }

   public String getId() {
      return id;
   }

   public Double getAmount() {
      return amount;
   }

   public String getUser_id() {
      return user_id;
   }

   public String getDelivery_address() {
      return delivery_address;
   }

   public String getPayment_type() {
      return payment_type;
   }

   public String getPayment_status() {
      return payment_status;
   }

   public List<String> getOrder_ids() {
      return order_ids;
   }

   public List<String> getPayment_methods() {
      return payment_methods;
   }

   public void setAmount(Double amount) {
      this.amount = amount;
   }

   public void setDelivery_address(String delivery_address) {
      this.delivery_address = delivery_address;
   }

   public void setId(String id) {
      this.id = id;
   }

   public void setOrder_ids(List<String> order_ids) {
      this.order_ids = order_ids;
   }

   public void setPayment_methods(List<String> payment_methods) {
      this.payment_methods = payment_methods;
   }

   public void setPayment_status(String payment_status) {
      this.payment_status = payment_status;
   }

   public void setPayment_type(String payment_type) {
      this.payment_type = payment_type;
   }

   public void setUser_id(String user_id) {
      this.user_id = user_id;
   }
}
