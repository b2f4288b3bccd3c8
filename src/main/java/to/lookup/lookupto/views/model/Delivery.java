/*
 * Serializable description of how a shipment is delivered: partner name and id, a charge and a
 * time, set through the constructor or the setters.
 */
package to.lookup.lookupto.views.model;

import java.io.Serializable;

public class Delivery implements Serializable {

   public String partner;
   public String partnerId;
   /**
    * Boxed, so the charge can be null, while time is a primitive long and defaults to zero rather
    * than null.
    */
   public Double charge;
   public long time;

   public Delivery(String partner, String partnerId, Double charge, long time) {
      this.partner = partner;
      this.partnerId = partnerId;
      this.charge = charge;
      this.time = time;
   }

   public String getPartner() {
      return partner;
   }

   public String getPartnerId() {
      return partnerId;
   }

   public Double getCharge() {
      return charge;
   }

   public long getTime() {
      return time;
   }

   public void setCharge(Double charge) {
      this.charge = charge;
   }

   public void setPartner(String partner) {
      this.partner = partner;
   }

   public void setPartnerId(String partnerId) {
      this.partnerId = partnerId;
   }

   public void setTime(long time) {
      this.time = time;
   }
}
