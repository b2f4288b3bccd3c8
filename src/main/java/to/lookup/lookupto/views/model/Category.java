/*
 * Serializable category record whose equality depends only on its id.
 */
package to.lookup.lookupto.views.model;

import android.text.TextUtils;

import java.io.Serializable;

public class Category implements Serializable {
    public String mId, mName, mUrl;

    /**
     * Equal when the mId values match, ignoring name and URL; TextUtils.equals treats two null ids
     * as equal.
     */
    @Override
    public boolean equals(Object obj) {
        return TextUtils.equals(mId, ((Category)obj).mId);
    }
}
