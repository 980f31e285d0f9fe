/*
 * Wraps one Realm instance to read and write the app's offline catalogue, favourites and postal
 * codes. addBusinessCacheData replaces the catalogue tables in one background transaction and
 * reports the outcome through a saved status, a broadcast and a CallbackListener. Every other
 * method runs synchronously on the field's Realm, so it must be called on that Realm's thread.
 * Most lookups return live managed results that follow later changes, and getUnmanagedCopy
 * detaches them. The two search methods cap their lists at PRODUCT_SEARCH_LIMIT, and a favourite
 * gets its integer key from getNextKey inside the same write transaction that stores it.
 */
package io.jalrivik.basic.util.cache;

import android.content.Context;
import android.util.Log;

import io.jalrivik.basic.rest.domain.cache.BusinessCategoryAll;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.CategoryCache;
import io.jalrivik.basic.rest.domain.cache.FavouriteCache;
import io.jalrivik.basic.rest.domain.cache.PostalCodeCache;
import io.jalrivik.basic.rest.domain.cache.PriceSummaryCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.rest.domain.cache.ProductFullDetailsCache;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.jalrivik.basic.rest.domain.cache.RealmString;
import io.jalrivik.basic.util.ContextHelper;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusinessCacheHelper {

    private static String LOG_ACTIVITY = "BusinessCacheHelper";
    /**
     * Used for every query and write here. A Realm instance is tied to the thread that opened it,
     * and this helper never closes it, so the caller owns its lifetime.
     */
    private Realm realm;

    public BusinessCacheHelper(Realm realm){
        this.realm = realm;
    }

    /**
     * Returns at once, and the result arrives later through callbackListener on the calling
     * thread, which for Realm's async transactions needs a Looper. PENDING is saved and the update
     * broadcast is sent before the transaction is queued, so listeners see PENDING even when the
     * write then fails.
     */
    public void addBusinessCacheData(BusinessCategoryAll businessCategoryAll, Context context,CallbackListener callbackListener) throws Exception {

        Log.d(LOG_ACTIVITY, "Start Insert Data ");
        ContextHelper.saveRealmDbUpdateStatus(context,RealmDbUpdateStatus.PENDING.name());
        ContextHelper.broadcastIntent(context,"io.jalrivik.realm.db.update");
        // This runs on a background thread with its own Realm; the lambda parameter shadows the
        // field. The catalogue's tables are emptied before the copy; favourites and postal codes
        // stay. Both steps share one transaction, so a failure rolls back the delete as well.
        realm.executeTransactionAsync(realm -> {

            // remove old data
            for (Class<? extends RealmObject> table : Arrays.asList(BusinessCategoryAll.class, BusinessCategoryCache.class,
                    CategoryCache.class, ProductFullDetailsCache.class, ProductCache.class, RealmString.class,
                    ProductSummaryCache.class, PriceSummaryCache.class)) {
                // Deleting a class clears its whole table, including rows the new data no longer
                // reaches. The new graph is then copied with copyToRealmOrUpdate, which needs a
                // primary key on BusinessCategoryAll, or the transaction fails and the error
                // branch runs.
                realm.delete(table);
            }
            // add new data
            realm.copyToRealmOrUpdate(businessCategoryAll);

        },() -> {
//            executed after the transaction succeeds.
            ContextHelper.saveRealmDbUpdateStatus(context,RealmDbUpdateStatus.SUCCESS.name());
            // In both branches the status is saved before the broadcast and the callback, the same
            // order used for PENDING.
            ContextHelper.broadcastIntent(context,"io.jalrivik.realm.db.complete");
            Log.d(LOG_ACTIVITY,"Realm update success");
            callbackListener.onSuccess();
        },e -> {
//            executed after the transaction fails.
            ContextHelper.saveRealmDbUpdateStatus(context,RealmDbUpdateStatus.FAILED.name());
            ContextHelper.broadcastIntent(context,"io.jalrivik.realm.db.failed");
            Log.d(LOG_ACTIVITY,"Realm update Failed "+e.getMessage());
            // The exception is only logged, so onError reaches the caller without any detail.
            callbackListener.onError();
        });
    }
    // Get All Category
    public RealmResults<BusinessCategoryCache> getAllCategory(){
        // Live results, so after addBusinessCacheData commits they show the new rows without
        // another query.
        RealmResults<BusinessCategoryCache> businessCategoryCaches = realm
                .where(BusinessCategoryCache.class)
                .findAll();
        Log.d(LOG_ACTIVITY,"Category Size :"+businessCategoryCaches.size());
        return businessCategoryCaches;
    }

//     Get Unmanaged RealmObject from Managed RealmResults
    public <T extends RealmObject> List<T> getUnmanagedCopy(RealmResults<T> managedResults) {
        // copyFromRealm detaches the objects from the database, so the list stays usable after the
        // Realm closes or on another thread, and edits to it are not saved.
        return realm.copyFromRealm(managedResults);
    }


    public RealmResults<BusinessCategoryCache> getProducts(String categoryId){
        // Matches through the category link, and only the first matching row is counted in the
        // log.
        RealmResults<BusinessCategoryCache> businessCategoryCaches = realm
                .where(BusinessCategoryCache.class)
                .equalTo("category.categoryId", categoryId)
                .findAll();
        if(businessCategoryCaches.size()>0){
            Log.d(LOG_ACTIVITY,"Products Size : "+businessCategoryCaches.get(0).getProductsFullDetails().size()+" in Category : "+categoryId);
        }
        return businessCategoryCaches;
    }
    public RealmResults<BusinessCategoryCache> getSubCategories(String parentCategoryId){
        // Selects categories whose parent is the given id. The log counts the products of the
        // first match only.
        RealmResults<BusinessCategoryCache> businessCategoryCaches = realm
                .where(BusinessCategoryCache.class)
                .equalTo("category.parentCategoryId", parentCategoryId)
                .findAll();
        if(businessCategoryCaches.size()>0){
            Log.d(LOG_ACTIVITY,"Sub Category Size : "+businessCategoryCaches.get(0).getProductsFullDetails().size()+" in Parent Category : "+parentCategoryId);
        }
        return businessCategoryCaches;
    }

    /**
     * Maximum size of the lists returned by both search methods.
     */
    private static int PRODUCT_SEARCH_LIMIT = 25;
    /**
     * An empty searchContext returns an empty list without a query, and a null one throws because
     * isEmpty is called on it. Only the first category row with that id is scanned, the name test
     * is a case-insensitive substring match done in Java, and results keep the category's product
     * order. Example: "mil" matching 30 of 40 products returns the first 25 of those 30.
     */
    public List<ProductSummaryCache> getProducts(String categoryId, String searchContext){
        List<ProductSummaryCache> productSummaryCaches = new ArrayList<>();
        if(!searchContext.isEmpty()) {
            RealmResults<BusinessCategoryCache> businessCategoryCaches = realm
                    .where(BusinessCategoryCache.class)
                    .equalTo("category.categoryId", categoryId)
                    .findAll();
            if(businessCategoryCaches.size()>0) {
                for (ProductFullDetailsCache productFullDetailsCache : businessCategoryCaches.get(0).getProductsFullDetails()) {
                    if (productFullDetailsCache.getProduct().getName().toLowerCase().contains(searchContext.toLowerCase())) {
                        productSummaryCaches.add(productFullDetailsCache.getProductSummary());
                    }
                }
            }
            if(businessCategoryCaches.size()>0){
                Log.d(LOG_ACTIVITY,"Products Size : "+businessCategoryCaches.get(0).getProductsFullDetails().size()+" in Category : "+categoryId);
            }
        }
        // subList returns a view backed by the list, not a copy.
        if(productSummaryCaches.size()>PRODUCT_SEARCH_LIMIT){
            return productSummaryCaches.subList(0,PRODUCT_SEARCH_LIMIT);
        }else{
            return productSummaryCaches;
        }
    }

    /**
     * "categories.val" matches when any of the product's category strings equals categoryId.
     * findFirst gives null when nothing matches.
     */
    public ProductCache getProductDetails(String categoryId,String productId){
        ProductCache productCache = realm
                .where(ProductCache.class)
                .equalTo("productId" , productId)
                .equalTo("categories.val" , categoryId)
                .findFirst();
        Log.d(LOG_ACTIVITY,"Requested Product ID :"+productId + " Category Id : "+categoryId);
        return productCache;

    }

    /**
     * Null when no cached product has this id.
     */
    public ProductCache getProductDetails(String productId){
        ProductCache productCache = realm
                .where(ProductCache.class)
                .equalTo("productId" , productId)
                .findFirst();
        Log.d(LOG_ACTIVITY,"Requested Product ID :"+productId);
        return productCache;
    }
    /**
     * Writes synchronously on this Realm's thread and returns the same managed object, which now
     * holds the new description.
     */
    public ProductCache updateProductDescription(String productId, String description){
        ProductCache productCache = realm
                .where(ProductCache.class)
                .equalTo("productId" , productId)
                .findFirst();
        // An id with no cached row changes nothing and gives null.
        if (productCache == null) {
            return null;
        }
        // beginTransaction blocks while another thread holds a write transaction on the same Realm
        // file.
        realm.beginTransaction();
        productCache.setDescription(description);
        realm.commitTransaction();
        Log.d(LOG_ACTIVITY,"Requested to Update Product Description :"+productId);
        return productCache;
    }

    /**
     * Returns one row per id found, however often an id repeats in the array. Ids with no cached
     * product are absent, so the result can be shorter than the array.
     */
    public RealmResults<ProductCache> getCartProducts(String[] productIdArray){
        Log.d(LOG_ACTIVITY,"Requested get Product Cache list  for : "+productIdArray.length+" Items");
        return realm
                .where(ProductCache.class)
                .in("productId" , productIdArray)
                .distinct("productId")
                .findAll();
    }


    public RealmResults<ProductSummaryCache> getAllProducts(){
        RealmResults<ProductSummaryCache> productSummaryCaches = realm
                .where(ProductSummaryCache.class)
                .findAll();
        if(productSummaryCaches.size()>0) {
            Log.d(LOG_ACTIVITY, "All Products Size : " + productSummaryCaches.size());
        }
        return productSummaryCaches;
    }

    /**
     * Unlike the category search, the name filter and the sort by name run in the query across all
     * product summaries, so the cap keeps the first 25 alphabetically. Example: "tea" matching 40
     * summaries returns the 25 whose names sort first. The rows are copied into an ArrayList only
     * to allow subList, and the elements stay managed.
     */
    public List<ProductSummaryCache> getLimitedProducts(String searchContext){
        List<ProductSummaryCache> productSummaryCaches = new ArrayList<>();
        if(!searchContext.isEmpty()) {
            RealmResults<ProductSummaryCache> results = realm
                    .where(ProductSummaryCache.class)
                    .contains("name", searchContext, Case.INSENSITIVE)
                    .sort("name")
                    .findAll();
            for(ProductSummaryCache productSummaryCache : results){
                productSummaryCaches.add(productSummaryCache);
            }
            if(productSummaryCaches.size()>0) {
                Log.d(LOG_ACTIVITY, "Search Products Size : " + productSummaryCaches.size()+" for :"+searchContext);
            }
        }
        if(productSummaryCaches.size()>PRODUCT_SEARCH_LIMIT){
            return productSummaryCaches.subList(0,PRODUCT_SEARCH_LIMIT);
        }else{
            return productSummaryCaches;
        }

    }

    public ProductSummaryCache getProductSummaryCacheByProductId(String productId){
        ProductSummaryCache productSummaryCache = realm
                .where(ProductSummaryCache.class)
                .equalTo("productId",productId)
                .findFirst();
        Log.d(LOG_ACTIVITY, "Requested Product Summary Cache Of  :" + productId);
        return productSummaryCache;
    }

    /**
     * Follows two links to find the first category whose product list holds a summary with this
     * product id, or null when none does.
     */
    public BusinessCategoryCache getBusinessCategoryFromProductId(String productId){
        return realm.where(BusinessCategoryCache.class)
                .equalTo("productsFullDetails.productSummary.productId", productId)
                .findFirst();
    }


    /**
     * Empties every table, favourites and postal codes included. Realm requires an open write
     * transaction for this and the method starts none, so the caller must begin one.
     */
    public void clearData(){
        realm.deleteAll();
    }

    // Favourites
    public RealmResults<FavouriteCache> getAllFavourites(String businessStoreId){
        RealmResults<FavouriteCache> favouriteCaches = realm
                .where(FavouriteCache.class)
                .equalTo("businessStore", businessStoreId)
                .findAll();
        Log.d(LOG_ACTIVITY, "All Favorites Size:"+favouriteCaches.size());
        return favouriteCaches;
    }

    public boolean isFavourited(String productId,String businessStoreId){
        FavouriteCache favouriteCache = realm
                .where(FavouriteCache.class)
                .equalTo("productId", productId)
                .equalTo("businessStore", businessStoreId)
                .findFirst();
        // True when at least one row matches, so duplicate rows make no difference.
        return favouriteCache != null;
    }


    // Postal Code
    public boolean isPostalCodeCacheEmpty(){
        PostalCodeCache postalCodeCache;
        // Any exception from the query is treated the same as an empty cache.
        try{
             postalCodeCache = realm
                    .where(PostalCodeCache.class)
                    .findFirst();
        }catch(Exception e){
            e.printStackTrace();
            return true;
        }
        return postalCodeCache == null;

    }

    /**
     * The result can hold several rows; the overload below keeps the first that also matches
     * suburbName.
     */
    public RealmResults<PostalCodeCache> getPostalCodeCacheByPostalCode(long postalCode, String countryCode){
        RealmResults<PostalCodeCache> postalCodeCachesList = realm
                .where(PostalCodeCache.class)
                .equalTo("postalCode", postalCode)
                .equalTo("country", countryCode)
                .findAll();
        return  postalCodeCachesList;
    }

    public PostalCodeCache getPostalCodeCacheByPostalCodeAndSuburb(long postalCode, String countryCode, String suburbName){
        PostalCodeCache postalCodeCache = realm
                .where(PostalCodeCache.class)
                .equalTo("postalCode", postalCode)
                .equalTo("country", countryCode)
                .equalTo("suburb", suburbName)
                .findFirst();
        return  postalCodeCache;

    }

    public void removeFavoriteProduct(String productId, String businessStoreId) {
        realm.beginTransaction();
        // Deletes every matching row, so a product saved twice is fully removed. No match leaves
        // the table unchanged.
        realm.where(FavouriteCache.class)
                .equalTo("productId", productId)
                .equalTo("businessStore", businessStoreId)
                .findAll()
                .deleteAllFromRealm();
        realm.commitTransaction();
    }

    public void saveFavoriteProduct(String productId, String businessStoreId) {

        realm.beginTransaction();
        // getNextKey runs inside this write transaction, so no other writer can add a row between
        // reading the maximum and inserting. No check for an existing favourite is made, so saving
        // twice stores two rows.
        FavouriteCache favouriteCache = new FavouriteCache(getNextKey(),productId,businessStoreId);
        realm.copyToRealm(favouriteCache);
        realm.commitTransaction();

    }

    /**
     * Returns one above the largest stored id: with ids 0, 2 and 5 it gives 6. An empty table
     * gives a null max and so 0, and an ArrayIndexOutOfBoundsException from the query also yields
     * 0.
     */
    private int getNextKey() {
        try{
            Number number = realm.where(FavouriteCache.class).max("favouriteId");
            if (number != null) {
                return number.intValue() + 1;
            } else {
                return 0;
            }
        }catch (ArrayIndexOutOfBoundsException e){
            return 0;
        }

    }
}
