/*
 * A category in the Realm cache, with its id, display name, its parent category's id and an item
 * count, all read-only.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;

public class CategoryCache extends RealmObject {

    private String categoryId;
    private String name;
    private String parentCategoryId;
    private int itemCount;

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getParentCategoryId() {
        return parentCategoryId;
    }

    public int getItemCount() {
        return itemCount;
    }
}
