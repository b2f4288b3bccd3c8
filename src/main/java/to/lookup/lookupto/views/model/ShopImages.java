/*
 * Serializable image record: a URL plus a tag and the tag's type.
 */
package to.lookup.lookupto.views.model;

import java.io.Serializable;

public class ShopImages implements Serializable {
    public String mImageUrl = null;
    public String mImageTagType;
    public String mImageTag;
}
