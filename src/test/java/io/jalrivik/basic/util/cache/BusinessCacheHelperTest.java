/*
 * Runs BusinessCacheHelper against a Realm under Robolectric and checks catalogue lookups, name
 * search, clearing, favourites and postal codes by what the helper returns. Before each test,
 * TestData loads the sample catalogue. Only after that load reports success is the Realm opened
 * and wrapped in a new helper, and tearDown closes it again. Some tests load a different catalogue
 * through TestData partway through and then read the outcome through the same helper, so the
 * helper's reads are expected to reflect writes made outside it. Results and objects that a test
 * holds across a write are expected to stay live.
 */
package io.jalrivik.basic.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;

import io.jalrivik.basic.TestData;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.FavouriteCache;
import io.jalrivik.basic.rest.domain.cache.PostalCodeCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;
import io.realm.Realm;
import io.realm.RealmResults;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusinessCacheHelperTest {

    private Context context;
    private Realm realm;
    private BusinessCacheHelper helper;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A load that does not report onSuccess fails setUp here, before any lookup runs on the
        // wrong data.
        assertEquals("onSuccess", TestData.load(context, TestData.sample()));
        realm = RealmDbConfiguration.getRealm(context);
        helper = new BusinessCacheHelper(realm);
    }

    @After
    public void tearDown() {
        realm.close();
    }

    @Test
    public void addBusinessCacheDataReportsAndRollsBackAFailedWrite() throws Exception {
        // Collects the action of each broadcast in the order it arrives, so the assertions below
        // check both which statuses were sent and in what sequence.
        List<String> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // The receiver is registered for all three actions before the write starts, so the UPDATE
        // broadcast that comes first is caught as well.
        IntentFilter filter = new IntentFilter(RealmDbUpdateReceiver.UPDATE);
        filter.addAction(RealmDbUpdateReceiver.COMPLETE);
        filter.addAction(RealmDbUpdateReceiver.FAILED);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        // A catalogue of one category, with id new and no products, which is expected to replace
        // the sample: afterwards there is exactly one category and no product at all.
        assertEquals("onSuccess", TestData.load(context, TestData.catalogue(
                "{businessStore: 's', categories: [{category: {categoryId: 'new', name: 'New'}}]}")));
        // awaitStatus is compared with the name of the final RealmDbUpdateStatus, here SUCCESS.
        assertEquals(RealmDbUpdateStatus.SUCCESS.name(), TestData.awaitStatus(context));
        // Exactly UPDATE then COMPLETE: a successful write sends no FAILED.
        assertEquals(Arrays.asList(RealmDbUpdateReceiver.UPDATE, RealmDbUpdateReceiver.COMPLETE), broadcasts);
        assertEquals("New", helper.getAllCategory().get(0).getCategory().getName());
        assertEquals(1, helper.getAllCategory().size());
        assertTrue(helper.getAllProducts().isEmpty());

        // Emptied so that the next check sees only what the failing load sends.
        broadcasts.clear();
        // A null catalogue makes the load report onError.
        assertEquals("onError", TestData.load(context, null));
        // The list below must still hold UPDATE and FAILED although the receiver is removed here,
        // and an unregistered receiver gets no more broadcasts, so both are expected to arrive
        // while the load runs.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        assertEquals(RealmDbUpdateStatus.FAILED.name(), TestData.awaitStatus(context));
        assertEquals(Arrays.asList(RealmDbUpdateReceiver.UPDATE, RealmDbUpdateReceiver.FAILED), broadcasts);
        // The failed write leaves the store as the previous load left it: still the single
        // category new.
        assertEquals(1, helper.getAllCategory().size());
    }

    @Test
    public void looksUpProductsAndCategories() {
        // The sample's fruit category is expected to hold two products in its productsFullDetails.
        assertEquals(2, helper.getProducts("fruit").get(0).getProductsFullDetails().size());
        assertEquals("Citrus", helper.getSubCategories("fruit").get(0).getCategory().getName());
        // The text is matched within the citrus category regardless of case, so LEM finds only
        // Lemon, and an empty text finds nothing.
        assertEquals(Arrays.asList("Lemon"), names(helper.getProducts("citrus", "LEM")));
        assertTrue(helper.getProducts("citrus", "").isEmpty());
        // Product lookup by category and id: lemon is found under citrus but gives null under
        // drinks.
        assertEquals("Lemon", helper.getProductDetails("citrus", "lemon").getName());
        assertNull(helper.getProductDetails("drinks", "lemon"));
        assertEquals("Orange", helper.getProductDetails("orange").getName());
        // lemon was found under citrus above, yet its category here is expected to be Fruit, while
        // orange resolves to Citrus.
        assertEquals("Citrus", helper.getBusinessCategoryFromProductId("orange").getCategory().getName());
        assertEquals("Fruit", helper.getBusinessCategoryFromProductId("lemon").getCategory().getName());
        // Of the four ids, the repeated lemon counts once and none matches no product, which
        // leaves lemon and apple: 2.
        assertEquals(2, helper.getCartProducts(new String[]{"lemon", "lemon", "apple", "none"}).size());
        // The sample is expected to hold five products in total.
        assertEquals(5, helper.getAllProducts().size());
        assertEquals("Apple Juice", helper.getProductSummaryCacheByProductId("juice").getName());

        // The new description is read back through a fresh lookup; updating an id that matches no
        // product returns null.
        helper.updateProductDescription("apple", "Crisp");
        assertEquals("Crisp", helper.getProductDetails("apple").getDescription());
        assertNull(helper.updateProductDescription("none", "Crisp"));
    }

    @Test
    public void limitedSearchSortsIgnoresCaseAndKeepsTheFirst25() throws Exception {
        // aPPle matches regardless of case and the results come sorted by name, Apple before Apple
        // Juice; an empty query returns an empty list.
        assertEquals(Arrays.asList("Apple", "Apple Juice"), names(helper.getLimitedProducts("aPPle")));
        assertTrue(helper.getLimitedProducts("").isEmpty());

        // Builds thirty products in reverse order, ids 30 down to 1 and names Item 30 down to Item
        // 01. The zero padding makes name order match number order, so Item 09 sorts before Item
        // 10, where Item 9 would sort after it.
        StringBuilder products = new StringBuilder();
        for (int i = 30; i > 0; i--) {
            products.append(String.format("{productSummary: {productId: '%d', name: 'Item %02d'}},", i, i));
        }
        // The new catalogue puts all thirty in one category with id c; the result of this load is
        // not checked.
        TestData.load(context, TestData.catalogue("{businessStore: 's', categories: [{category: {categoryId: 'c'},"
                + " productsFullDetails: [" + products + "]}]}"));
        // Only the first 25 by name come back, Item 01 through Item 25, so Item 26 to Item 30 are
        // cut even though they were added first.
        List<ProductSummaryCache> found = helper.getLimitedProducts("item");
        assertEquals(25, found.size());
        assertEquals("Item 01", found.get(0).getName());
        assertEquals("Item 25", found.get(24).getName());
    }

    @Test
    public void clearDataEmptiesTheLiveResults() {
        // Both are read before clearing, so the test can see what becomes of reads held across the
        // write.
        RealmResults<BusinessCategoryCache> categories = helper.getAllCategory();
        ProductCache apple = helper.getProductDetails("apple");
        // The test opens and commits the write transaction around clearData itself.
        realm.beginTransaction();
        helper.clearData();
        realm.commitTransaction();
        // The results taken earlier now report empty and the product read earlier is no longer
        // valid, though neither was fetched again from the helper.
        assertTrue(categories.isEmpty());
        assertFalse(apple.isValid());
    }

    @Test
    public void favouritesTakeTheNextKeyPerStoreAndOutliveACacheRefresh() throws Exception {
        // Saves two favourites for store-1 and one for store-2; store-1's come back with ids 0 and
        // 1, in that order.
        helper.saveFavoriteProduct("apple", "store-1");
        helper.saveFavoriteProduct("lemon", "store-1");
        helper.saveFavoriteProduct("apple", "store-2");
        RealmResults<FavouriteCache> favourites = helper.getAllFavourites("store-1");
        assertEquals(2, favourites.size());
        assertEquals(0, favourites.get(0).getFavouriteId());
        assertEquals(1, favourites.get(1).getFavouriteId());
        assertTrue(helper.isFavourited("apple", "store-1"));

        // Removing apple from store-1 leaves store-2's apple in place.
        helper.removeFavoriteProduct("apple", "store-1");
        assertFalse(helper.isFavourited("apple", "store-1"));
        assertTrue(helper.isFavourited("apple", "store-2"));
        // store-1 now holds lemon with id 1, and the results read earlier are expected to show
        // orange at index 1 with id 3, not 2: three favourites were saved before across both
        // stores, so the new id counts past store-2's and past the removed one.
        helper.saveFavoriteProduct("orange", "store-1");
        assertEquals(3, favourites.get(1).getFavouriteId());

        // Reloading the sample catalogue is expected to leave favourites untouched.
        TestData.load(context, TestData.sample());
        assertTrue(helper.isFavourited("apple", "store-2"));
    }

    @Test
    public void findsPostalCodesByCountryAndSuburb() {
        // The sample holds no postal codes.
        assertTrue(helper.isPostalCodeCacheEmpty());
        // Three rows share postal code 2000: two in AU with different suburbs and one in NZ. They
        // are written straight into the test's own transaction, not through the helper.
        realm.beginTransaction();
        for (String json : new String[]{"{postalCode: 2000, country: 'AU', suburb: 'Sydney'}",
                "{postalCode: 2000, country: 'AU', suburb: 'Haymarket'}", "{postalCode: 2000, country: 'NZ', suburb: 'Ward'}"}) {
            realm.copyToRealm(new Gson().fromJson(json, PostalCodeCache.class));
        }
        realm.commitTransaction();

        assertFalse(helper.isPostalCodeCacheEmpty());
        // Filtering by country as well as by code keeps the two AU rows of the three.
        assertEquals(2, helper.getPostalCodeCacheByPostalCode(2000, "AU").size());
        assertEquals("Haymarket", helper.getPostalCodeCacheByPostalCodeAndSuburb(2000, "AU", "Haymarket").getSuburb());
        // NZ has only Ward under 2000, so asking for Haymarket there gives null rather than the AU
        // row.
        assertNull(helper.getPostalCodeCacheByPostalCodeAndSuburb(2000, "NZ", "Haymarket"));
    }

    /**
     * Keeps names in list order, so comparing the result with a list also checks the order.
     */
    private static List<String> names(List<ProductSummaryCache> products) {
        List<String> names = new ArrayList<>();
        for (ProductSummaryCache product : products) {
            names.add(product.getName());
        }
        return names;
    }
}
