package io.jalrivik.basic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import io.jalrivik.basic.rest.domain.cache.BusinessCategoryAll;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.CallbackListener;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.jalrivik.basic.util.cache.RealmDbUpdateStatus;
import io.realm.Realm;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Catalogues for the tests, read with Gson as the app reads the backend's, and waits on the
 * cache's update status.
 */
public class TestData {

    public static BusinessCategoryAll catalogue(String json) {
        return new Gson().fromJson(json, BusinessCategoryAll.class);
    }

    public static BusinessCategoryAll sample() throws Exception {
        return catalogue(new String(Files.readAllBytes(Paths.get("stubs/backend/catalogue.json")), "UTF-8"));
    }

    /** Puts the catalogue in the cache with addBusinessCacheData; returns the callback it called. */
    public static String load(Context context, BusinessCategoryAll catalogue) throws Exception {
        String[] called = {null};
        Realm realm = RealmDbConfiguration.getRealm(context);
        new BusinessCacheHelper(realm).addBusinessCacheData(catalogue, context, new CallbackListener() {
            @Override
            public void onSuccess() {
                called[0] = "onSuccess";
            }

            @Override
            public void onError() {
                called[0] = "onError";
            }
        });
        awaitStatus(context);
        realm.close();
        return called[0];
    }

    /** Runs the main looper until the last cache update has succeeded or failed. */
    public static String awaitStatus(Context context) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String status = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(ContextHelper.REALM_DB_UPDATE_STATUS, RealmDbUpdateStatus.PENDING.name());
            if (!status.equals(RealmDbUpdateStatus.PENDING.name())) {
                return status;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("The cache update did not end");
    }
}
