/*
 * Serializable holder pairing a business id with its name, embedded in Recommendations.
 */
package to.lookup.lookupto.views.model;

import java.io.Serializable;

public class Business implements Serializable {

    public String id, name;
}
