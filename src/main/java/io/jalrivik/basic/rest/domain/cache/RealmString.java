package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;

/**
 * A string in a RealmList.
 */
public class RealmString extends RealmObject {

    private String val;

}
