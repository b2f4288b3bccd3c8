/*
 * Gson-mapped line item: each field is bound to the JSON key in its @SerializedName, so Java names
 * can differ from wire names, as deliveryTime maps to "delivery_time". Shipment holds a list of
 * these. Delivery time and charge are strings while price and total are numbers; nothing here
 * converts between them or checks that total equals price times quantity.
 */
package to.lookup.lookupto.views.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Item implements Serializable {

   @SerializedName("id")
   @Expose
   private Integer id;
   @SerializedName("item")
   @Expose
   private String item;
   @SerializedName("delivery_time")
   @Expose
   private String deliveryTime;
   @SerializedName("delivery_charge")
   @Expose
   private String deliveryCharge;
   @SerializedName("delivery_partner")
   @Expose
   private String deliveryPartner;
   @SerializedName("price")
   @Expose
   private Double price;
   @SerializedName("quantity")
   @Expose
   private Integer quantity;
   /**
    * Stays null when the JSON has no images key, so readers must allow for null rather than an
    * empty list.
    */
   @SerializedName("images")
   @Expose
   private List<String> images = null;
   @SerializedName("total")
   @Expose
   private Double total;

   public Item(Integer id, String item, String deliveryTime, String deliveryCharge,
               String deliveryPartner, Double price, Integer quantity, List<String> images,
               Double total) {
      this.id = id;
      this.item = item;
      this.deliveryTime = deliveryTime;
      this.deliveryCharge = deliveryCharge;
      this.deliveryPartner = deliveryPartner;
      this.price = price;
      this.quantity = quantity;
      this.images = images;
      this.total = total;
   }

   /**
    * The no-arg constructor gives Gson a normal way to create the object before filling fields by
    * reflection.
    */
   public Item() {
   }

   public Integer getId() {
      return id;
   }

   public String getItem() {
      return item;
   }

   public String getDeliveryTime() {
      return deliveryTime;
   }

   public String getDeliveryCharge() {
      return deliveryCharge;
   }

   public String getDeliveryPartner() {
      return deliveryPartner;
   }

   public Double getPrice() {
      return price;
   }

   public Integer getQuantity() {
      return quantity;
   }

   public List<String> getImages() {
      return images;
   }

   public Double getTotal() {
      return total;
   }

   public void setDeliveryCharge(String deliveryCharge) {
      this.deliveryCharge = deliveryCharge;
   }

   public void setDeliveryPartner(String deliveryPartner) {
      this.deliveryPartner = deliveryPartner;
   }

   public void setDeliveryTime(String deliveryTime) {
      this.deliveryTime = deliveryTime;
   }

   public void setId(Integer id) {
      this.id = id;
   }

   public void setImages(List<String> images) {
      this.images = images;
   }

   public void setItem(String item) {
      this.item = item;
   }

   public void setPrice(Double price) {
      this.price = price;
   }

   public void setQuantity(Integer quantity) {
      this.quantity = quantity;
   }

   public void setTotal(Double total) {
      this.total = total;
   }
}
