package to.lookup.lookupto.views.model;

import java.io.Serializable;

/**
 * The shop a shipment comes from, as the shopping list JSON names it under "store".
 */
public class Store implements Serializable {
}
