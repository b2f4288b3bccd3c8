/*
 * Carries an Order and whether it was read from cache.
 */
package to.lookup.lookupto.server.response;

import to.lookup.lookupto.utils.Order;

public class OrderResponse extends BasicResponse {

  public Order mOrder;
  public boolean mFromCache;
}
