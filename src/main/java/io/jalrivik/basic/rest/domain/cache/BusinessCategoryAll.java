package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A store's whole catalogue, as the backend sends it.
 */
public class BusinessCategoryAll extends RealmObject {

    @PrimaryKey
    private String businessStore;
    private RealmList<BusinessCategoryCache> categories;

}
