package io.jalrivik.basic.util.cache;

import android.content.Context;

import io.realm.Realm;

public class RealmDbConfiguration {

    /**
     * Opens the default Realm; the caller closes it.
     */
    public static Realm getRealm(Context context) {
        Realm.init(context);
        return Realm.getDefaultInstance();
    }
}
