/*
 * Gson wrapper that reads the object under the JSON key "show_more" into a ShowMore_; it is not
 * Serializable.
 */
package to.lookup.lookupto.views.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShowMore {

   @SerializedName("show_more")
   @Expose
   private ShowMore_ showMore;

   public ShowMore_ getShowMore() {
      return showMore;
   }

   public void setShowMore(ShowMore_ showMore) {
      this.showMore = showMore;
   }


}
