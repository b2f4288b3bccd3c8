/*
 * Gson wrapper that reads the object under the JSON key "ItemConfirmation" into an
 * ItemConfirmation_; unlike most models here, it is not Serializable.
 */
package to.lookup.lookupto.views.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemConfirmation {

   @SerializedName("ItemConfirmation")
   @Expose
   private ItemConfirmation_ itemConfirmation;

   public ItemConfirmation_ getItemConfirmation() {
      return itemConfirmation;
   }

   public void setItemConfirmation(ItemConfirmation_ itemConfirmation) {
      this.itemConfirmation = itemConfirmation;
   }


}
