/*
 * Serializable group of Items from one Store with its Delivery and money totals; ShoppingList
 * holds a list of these. Totals are stored, not derived: nothing here computes total from subTotal
 * and extraCharges, so whoever builds a Shipment must keep them consistent.
 */
package to.lookup.lookupto.views.model;

import java.io.Serializable;
import java.util.List;

public class Shipment implements Serializable {

   public Integer id;
   /**
    * The null default is always overwritten by the constructor's argument, which may itself be
    * null.
    */
   public List<Item> items = null;
   public Store store;
   public Delivery delivery;
   public Double total;
   public Double subTotal;
   public Double extraCharges;

   /**
    * The only constructor, so every field is supplied at creation; each field also has a setter
    * for later changes.
    */
   public Shipment(Integer id, List<Item> items, Store store, Delivery delivery, Double total,
                   Double subTotal, Double extraCharges) {
      this.id = id;
      this.items = items;
      this.store = store;
      this.delivery = delivery;
      this.total = total;
      this.subTotal = subTotal;
      this.extraCharges = extraCharges;
   }

   public Integer getId() {
      return id;
   }

   public List<Item> getItems() {
      return items;
   }

   public Store getStore() {
      return store;
   }

   public Delivery getDelivery() {
      return delivery;
   }

   public Double getTotal() {
      return total;
   }

   public Double getSubTotal() {
      return subTotal;
   }

   public Double getExtraCharges() {
      return extraCharges;
   }

   public void setDelivery(Delivery delivery) {
      this.delivery = delivery;
   }

   public void setExtraCharges(Double extraCharges) {
      this.extraCharges = extraCharges;
   }

   public void setId(Integer id) {
      this.id = id;
   }

   public void setItems(List<Item> items) {
      this.items = items;
   }

   public void setStore(Store store) {
      this.store = store;
   }

   public void setSubTotal(Double subTotal) {
      this.subTotal = subTotal;
   }

   public void setTotal(Double total) {
      this.total = total;
   }
}
