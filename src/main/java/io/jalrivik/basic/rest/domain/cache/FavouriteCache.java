/*
 * A store's favourite product in the Realm cache; the empty constructor is there because Realm
 * needs one to build its objects.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;

public class FavouriteCache extends RealmObject {

    private int favouriteId;
    private String productId;
    private String businessStore;

    public FavouriteCache() {
    }

    public FavouriteCache(int favouriteId, String productId, String businessStore) {
        this.favouriteId = favouriteId;
        this.productId = productId;
        this.businessStore = businessStore;
    }

    public int getFavouriteId() {
        return favouriteId;
    }
}
