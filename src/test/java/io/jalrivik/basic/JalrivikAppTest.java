/*
 * Starts a backend process from stubs/backend/CatalogueServer.java before the tests and destroys
 * it after them. The test checks that the application's start-up download ends in SUCCESS and
 * leaves three categories in the cache.
 */
package io.jalrivik.basic;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.jalrivik.basic.util.cache.RealmDbUpdateStatus;
import io.realm.Realm;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class JalrivikAppTest {

    private static Process backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs the source file with the test JVM's own java binary. Error output is merged into
        // standard output, so the readLine below takes the first line of either.
        backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/backend/CatalogueServer.java").redirectErrorStream(true).start();
        // It prints its first line once it listens.
        new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopBackend() {
        backend.destroy();
    }

    @Test
    public void startDownloadsTheCatalogueIntoTheCache() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // awaitStatus keeps running the main looper, where the downloaded catalogue is posted for
        // saving, until the status leaves PENDING.
        assertEquals(RealmDbUpdateStatus.SUCCESS.name(), TestData.awaitStatus(app));
        Realm realm = RealmDbConfiguration.getRealm(app);
        assertEquals(3, new BusinessCacheHelper(realm).getAllCategory().size());
        realm.close();
    }
}
