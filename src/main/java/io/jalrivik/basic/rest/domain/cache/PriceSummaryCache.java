/*
 * A product's price range in the cache, from lowest to highest.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;

public class PriceSummaryCache extends RealmObject {

    private double lowest;
    private double highest;

    public double getLowest() {
        return lowest;
    }

    public double getHighest() {
        return highest;
    }
}
