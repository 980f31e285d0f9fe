/*
 * A postal code with its country and suburb; only the suburb can be read.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;

public class PostalCodeCache extends RealmObject {

    private long postalCode;
    private String country;
    private String suburb;

    public String getSuburb() {
        return suburb;
    }
}
