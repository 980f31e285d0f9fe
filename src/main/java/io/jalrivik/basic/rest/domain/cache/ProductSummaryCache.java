/*
 * The short form of a cached product: id, name, thumbnail image and price range, all read-only.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;

public class ProductSummaryCache extends RealmObject {

    private String productId;
    private String name;
    private String thumbImage;
    private PriceSummaryCache price;

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public PriceSummaryCache getPrice() {
        return price;
    }
}
