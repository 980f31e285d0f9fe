/*
 * A product in the Realm cache with id, name, description and category ids; only the description
 * can be changed.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;

public class ProductCache extends RealmObject {

    private String productId;
    private String name;
    private String description;
    /** The ids of the categories the product is in. */
    private RealmList<RealmString> categories;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
