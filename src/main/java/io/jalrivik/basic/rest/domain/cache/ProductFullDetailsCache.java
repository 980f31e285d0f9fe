/*
 * Pairs a cached product with its summary; BusinessCategoryCache holds its products in this form.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;

public class ProductFullDetailsCache extends RealmObject {

    private ProductCache product;
    private ProductSummaryCache productSummary;

    public ProductCache getProduct() {
        return product;
    }

    public ProductSummaryCache getProductSummary() {
        return productSummary;
    }
}
