/*
 * Carries a shop's details, like status and like count; queued likes are replayed from it.
 */
package to.lookup.lookupto.server.response;

import to.lookup.lookupto.utils.ShopDetails;

public class SearchResponse  extends BasicResponse {

    public ShopDetails mShop;
    public boolean mLikeStatus;
    public int mLikeCount;
}
