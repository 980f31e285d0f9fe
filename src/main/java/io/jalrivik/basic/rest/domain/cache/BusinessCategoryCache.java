/*
 * One catalogue category together with the full details of each of its products, stored as a Realm
 * object and read through two getters.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;

public class BusinessCategoryCache extends RealmObject {

    private CategoryCache category;
    private RealmList<ProductFullDetailsCache> productsFullDetails;

    public CategoryCache getCategory() {
        return category;
    }

    public RealmList<ProductFullDetailsCache> getProductsFullDetails() {
        return productsFullDetails;
    }
}
