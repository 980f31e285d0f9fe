/*
 * Registers one receiver for the three cache update actions with the local broadcast manager, then
 * fetches the catalogue JSON from the catalogue_url string on a background thread and parses it
 * with Gson. The result, or null if any step threw, is posted to the main thread. There
 * saveCatalogue either records FAILED and broadcasts FAILED, or passes the catalogue to
 * BusinessCacheHelper.addBusinessCacheData with a Realm that the callbacks close.
 * setRealmDbListener replaces whichever listener was set before, because there is one receiver.
 */
package io.jalrivik.basic;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;

import io.jalrivik.basic.rest.domain.cache.BusinessCategoryAll;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.CallbackListener;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.jalrivik.basic.util.cache.RealmDbUpdateStatus;
import io.realm.Realm;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads the catalogue into the Realm cache at start and hands the cache update broadcasts to
 * the listener set with setRealmDbListener.
 */
public class JalrivikApp extends Application {

    private static final String TAG = "JalrivikApp";
    /**
     * Set in onCreate; getInstance returns null before then.
     */
    private static JalrivikApp instance;
    private final RealmDbUpdateReceiver realmDbUpdateReceiver = new RealmDbUpdateReceiver();

    public static JalrivikApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered before downloadCatalogue starts, so a quick FAILED broadcast already has a
        // receiver.
        IntentFilter filter = new IntentFilter(RealmDbUpdateReceiver.UPDATE);
        filter.addAction(RealmDbUpdateReceiver.COMPLETE);
        filter.addAction(RealmDbUpdateReceiver.FAILED);
        LocalBroadcastManager.getInstance(this).registerReceiver(realmDbUpdateReceiver, filter);
        downloadCatalogue();
    }

    public void setRealmDbListener(RealmDbUpdateReceiver.RealmDbUpdateListener listener) {
        realmDbUpdateReceiver.setListener(listener);
    }

    private void downloadCatalogue() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        String url = getString(R.string.catalogue_url);
        // Network I/O runs on its own thread, since Android does not allow it on the main thread.
        new Thread(() -> {
            BusinessCategoryAll catalogue = null;
            try (Reader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
                catalogue = new Gson().fromJson(reader, BusinessCategoryAll.class);
            } catch (Exception e) {
                Log.e(TAG, "Catalogue download failed", e);
            }
            // catalogue is assigned twice, so the lambda below needs this effectively final copy.
            BusinessCategoryAll downloaded = catalogue;
            // Posting moves the save, and the Realm it opens, onto the main thread.
            mainHandler.post(() -> saveCatalogue(downloaded));
        }).start();
    }

    private void saveCatalogue(BusinessCategoryAll catalogue) {
        if (catalogue == null) {
            ContextHelper.saveRealmDbUpdateStatus(this, RealmDbUpdateStatus.FAILED.name());
            ContextHelper.broadcastIntent(this, RealmDbUpdateReceiver.FAILED);
            return;
        }
        // The Realm must stay open until addBusinessCacheData reports back, so each callback
        // closes it instead of this method.
        Realm realm = RealmDbConfiguration.getRealm(this);
        try {
            new BusinessCacheHelper(realm).addBusinessCacheData(catalogue, this, new CallbackListener() {
                @Override
                public void onSuccess() {
                    realm.close();
                }

                @Override
                public void onError() {
                    realm.close();
                }
            });
        } catch (Exception e) {
            // When the call throws, the callbacks may not run, so the Realm is closed here.
            Log.e(TAG, "Catalogue not saved", e);
            realm.close();
        }
    }
}
