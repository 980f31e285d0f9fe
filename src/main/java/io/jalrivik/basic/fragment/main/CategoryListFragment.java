/*
 * Shows the top-level categories from the local Realm cache in a RecyclerView and offers a product
 * search in the action bar. The RecyclerView's layout, layout manager, decoration and adapter come
 * from a layout model picked by a theme string resource. onCreateView opens a Realm, builds the
 * cache helper on it and attaches change listeners to the category and product results;
 * onDestroyView removes the category listeners, unregisters from the app and closes that Realm.
 * While resumed, the fragment receives database update callbacks that lock, refresh or unlock the
 * list. Search suggestions are cursors built from matching products, and picking one opens the
 * product detail screen.
 */
package io.jalrivik.basic.fragment.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.adapter.ItemSearchAdapter;
import io.jalrivik.basic.adapter.category.GeneralCategoryAdapter;
import io.jalrivik.basic.fragment.layoutHandler.categoryListFragment.CategoryListFragmentLayoutModel;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.CategoryCache;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.jalrivik.basic.util.helper.CartHelper;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class CategoryListFragment extends Fragment implements RealmDbUpdateReceiver.RealmDbUpdateListener {

    private static final String TAG = "CategoryListFragment";
    /**
     * Passed to setItemViewCacheSize: the number of off-screen item views the list keeps before
     * recycling them.
     */
    private int cachingItemSize = 10;

    private FloatingActionButton cartFab;
    private TextView itemCountText;

    private RecyclerView categoryRecyclerView;
    private GeneralCategoryAdapter categoryGridAdapter;
    private LinearLayout loadingView;
    private Realm realm;
    private RealmResults<BusinessCategoryCache> allBusinessCacheData;
    private BusinessCacheHelper businessCacheHelper;
    private FrameLayout dbUpdateLayout;
    private CategoryListFragmentLayoutModel layoutModel;
    private Button retryBtn;
    private LinearLayout failedLoadingCategoriesView;

    private SimpleCursorAdapter searchAdapter;
    /**
     * Column names of the suggestion cursor built in onQueryTextChange and read back in
     * onSuggestionClick.
     */
    private static final String COLUMN_PRODUCT_IMAGE = "productImage";
    private static final String COLUMN_PRODUCT_NAME = "productName";
    private static final String COLUMN_PRODUCT_ID = "productID";
    /**
     * Filled with the product results by updateProducts; the product change listener replaces its
     * contents.
     */
    private ArrayList<ProductSummaryCache> productSummaryCacheArrayList = null;
    /**
     * Replaces the list's contents only when the new results are non-empty, so an empty result
     * keeps the previous entries.
     */
    private RealmChangeListener<RealmResults<ProductSummaryCache>> productUpdateChangeListener;
    private RealmResults<ProductSummaryCache> productSummaryCaches;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme string decides which layout resource, layout manager, decoration and adapter
        // the layout model hands out; configure runs on the inflated view before any view lookups.
        String type = getResources().getString(R.string.category_view_theme);
        layoutModel = new CategoryListFragmentLayoutModel(type, this);
        View view = inflater.inflate(layoutModel.getLayoutResource(), container, false);
        // Needed for onCreateOptionsMenu to be called, which installs the search view.
        setHasOptionsMenu(true);
        layoutModel.configure(view);

        // The Realm must be open before the helper is built and before
        // setupCategoryChangeListener, because updateCategories queries through it at once.
        realm = RealmDbConfiguration.getRealm(getContext());
        businessCacheHelper = new BusinessCacheHelper(realm);

        cartFab = view.findViewById(R.id.cartActionFab);
        itemCountText = view.findViewById(R.id.cartItemCount);
        retryBtn = view.findViewById(R.id.retryBtn);
        categoryRecyclerView = view.findViewById(R.id.categories);
        loadingView = view.findViewById(R.id.categoryLoadingView);
        dbUpdateLayout = view.findViewById(R.id.db_update_progress);
        failedLoadingCategoriesView = view.findViewById(R.id.categoryLayoutMessage);

        // Must run before setupCategoryChangeListener, since updateCategories writes into
        // categoryGridAdapter, which is created here.
        initCategoryView();
        // Retry shows the loading view and re-reads the cached results; if they are still empty,
        // updateCategories shows the update overlay and leaves the loading view visible.
        retryBtn.setOnClickListener(v -> {
            loadingView.setVisibility(View.VISIBLE);
            updateCategories();
        });

        setupCategoryChangeListener();

        cartFab.setOnClickListener(v -> {
            // Assumes the host activity is MainActivity; any other host makes this cast throw.
            MainActivity activity = (MainActivity) getActivity();
            activity.openPreOrderFragment();
        });

        productSummaryCacheArrayList = new ArrayList<>();
        // Assigned before updateProducts, which registers this listener on the product results.
        productUpdateChangeListener = results -> {
            if (results.size() > 0) {
                productSummaryCacheArrayList.clear();
                for (ProductSummaryCache productSummaryCache : results) {
                    productSummaryCacheArrayList.add(productSummaryCache);
                }
            }
        };

        updateProducts();

        // link search view
        String[] from = {COLUMN_PRODUCT_NAME, COLUMN_PRODUCT_IMAGE, COLUMN_PRODUCT_ID};
        // Only two target views are given for the three source columns, so the product id has no
        // view; onSuggestionClick reads it back from the cursor.
        int[] to = {R.id.productName, R.id.productImage};
        // Starts with no cursor; onQueryTextChange supplies one through changeCursor on each text
        // change.
        searchAdapter = new ItemSearchAdapter(getActivity(), R.layout.product_search_item_results,
                null, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The layout model is released in onDestroy, after onDestroyView has already torn down the
        // view and closed the Realm.
        layoutModel.deinit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The category listeners and the update listener are removed before the Realm they use is
        // closed; onResume registers the update listener again.
        removeCategoryChangeListener();
        JalrivikApp.getInstance().setRealmDbListener(null);
        realm.close();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on every resume; onDestroyView clears it, so callbacks arrive only
        // while this fragment's views exist.
        getActivity().setTitle(R.string.title_home);

        JalrivikApp.getInstance().setRealmDbListener(this); // register to get database loading feedback

        // The cart button is hidden when the cart is empty; for example, an item count of 3 shows
        // the button with the label "3".
        if (cartFab != null) {
            int itemCount = CartHelper.getItemCount(getContext());
            if (itemCount == 0) {
                cartFab.setVisibility(View.GONE);
                itemCountText.setVisibility(View.INVISIBLE);
            } else {
                cartFab.setVisibility(View.VISIBLE);
                itemCountText.setText(String.valueOf(itemCount));
                itemCountText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps the query result in a field so removeCategoryChangeListener can detach from it later.
     * updateCategories is also called once directly, so the list is filled from data already in
     * the cache and not only on a later change.
     */
    private void setupCategoryChangeListener() {
        Log.i(TAG, "Added change listener to category results");
        allBusinessCacheData = businessCacheHelper.getAllCategory();

        // Attach a listener to the category results in the realm db which will
        // update the category view every time the categories change
        allBusinessCacheData.addChangeListener(results -> {
            Log.i(TAG, "Received a realm change event for BusinessCategoryCache data");
            updateCategories();
        });
        updateCategories();
    }

    /**
     * Removes every listener on the category results; the null check covers a teardown before the
     * query ran.
     */
    private void removeCategoryChangeListener() {
        if (allBusinessCacheData != null) {
            allBusinessCacheData.removeAllChangeListeners();
        }
    }

    /**
     * Keeps 10 item views cached and takes the layout manager, optional decoration and adapter
     * from the layout model.
     */
    private void initCategoryView() {
        categoryRecyclerView.setItemViewCacheSize(cachingItemSize);
        categoryRecyclerView.setDrawingCacheEnabled(true);
        categoryRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        categoryRecyclerView.setLayoutManager(layoutModel.getLayoutManager());
        RecyclerView.ItemDecoration itemDecoration = layoutModel.getItemDecoration();
        if (itemDecoration != null) {
            categoryRecyclerView.addItemDecoration(itemDecoration);
        }
        categoryGridAdapter = layoutModel.getAdapter();
        categoryRecyclerView.setAdapter(categoryGridAdapter);
    }

    /**
     * Converts density-independent pixels to pixels using the display density and rounds the
     * result; at density 2.0, 8 dp gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * With cached categories, hides all overlays and shows the top-level categories. With none, it
     * only shows the update overlay and leaves the other views as they are.
     */
    private void updateCategories() {
        Log.i(TAG, "Attempting to load categories from realm data");
        if (!allBusinessCacheData.isEmpty()) {
            Log.i(TAG, "Business cache data found. Populating category list");
            dbUpdateLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            failedLoadingCategoriesView.setVisibility(View.GONE);
            categoryRecyclerView.setVisibility(View.VISIBLE);

            // pass to view
            ArrayList<CategoryCache> categories = checkParentCategories();
            updateView(categories);
        } else {
            Log.i(TAG, "Business cache data not found.");
            dbUpdateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks the copy returned by getUnmanagedCopy and keeps only categories with a null parent id,
     * in result order; for example, from A (no parent) and B (parent A), only A is kept.
     */
    private ArrayList<CategoryCache> checkParentCategories() {
        ArrayList<CategoryCache> categories = new ArrayList<>();
        for (BusinessCategoryCache businessCategoryCache : businessCacheHelper.getUnmanagedCopy(allBusinessCacheData)) {
            CategoryCache categoryCache = businessCategoryCache.getCategory();
            if (categoryCache.getParentCategoryId() == null) {
                categories.add(categoryCache);
            }
        }

        return categories;
    }

    /**
     * Hands the whole new list to the adapter and redraws every item.
     */
    private void updateView(ArrayList<CategoryCache> categories) {
        categoryRecyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        categoryGridAdapter.setCategories(categories);
        categoryGridAdapter.notifyDataSetChanged();

    }

    /**
     * Keeps categories whose item count is above zero, in order; counts 0, 3, 1 keep the second
     * and third.
     */
    private ArrayList<CategoryCache> getNonEmptyProductCategories(ArrayList<CategoryCache> categories) {
        ArrayList<CategoryCache> categoryCacheArrayList = new ArrayList<>();
        for (CategoryCache category : categories) {
            if (category.getItemCount() > 0) {
                categoryCacheArrayList.add(category);
            }
        }
        return categoryCacheArrayList;
    }

    /**
     * Appends the current products to the list; after that, the change listener rewrites the list
     * whenever the results change and are non-empty.
     */
    private void updateProducts() {
        productSummaryCaches = businessCacheHelper.getAllProducts();
        productSummaryCaches.addChangeListener(productUpdateChangeListener);
        if (productSummaryCaches != null && productSummaryCaches.isValid()) {
            for (ProductSummaryCache productSummaryCache : productSummaryCaches) {
                productSummaryCacheArrayList.add(productSummaryCache);
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.actionabar_action_search, menu);
        searchMenuHandle(menu);
    }

    private void searchMenuHandle(Menu menu) {
        // Handle Menu Item
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconified(true);
        searchView.setQueryHint(getResources().getString(R.string.product_search_hint));

        // handle suggestions
        AutoCompleteTextView searchAutoText = searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchAutoText.setThreshold(0);
        // The suggestion drop-down uses a transparent background drawable.
        searchAutoText.setDropDownBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.transparent_background));

        // Set adapter
        searchView.setSuggestionsAdapter(searchAdapter);

        // Getting selected (clicked) item suggestion
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionClick(int position) {
                // This is the cursor last passed to changeCursor by onQueryTextChange; position
                // indexes its rows.
                Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                cursor.moveToPosition(position);
                String suggestion = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_NAME));

                // pass to product detailed activity
                searchView.setQuery(suggestion, false);
                String productID = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID));
                startProductDetailActivity(productID, searchView);
                return true;
            }

            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning true marks the selection as handled, so the search view does not copy
                // the suggestion into the query.
                return true;
            }
        });

        // On submit, open the product whose name matches the query
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Opens the detail screen for each product whose name equals the query, ignoring
                // case, so two products with the same name each start an activity. Returning false
                // leaves the search view's default action in place.
                List<ProductSummaryCache> products = businessCacheHelper.getLimitedProducts(query);
                for (int j = 0; j < products.size(); j++) {
                    if (products.get(j).getName().toLowerCase().equals(query.toLowerCase())) {
                        // start product detailed activity
                        startProductDetailActivity(products.get(j).getProductId(), searchView);
                    }
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // A new cursor is built on every text change; each row's _id is its index in the
                // product list, which the cursor adapter needs as a row id.
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", COLUMN_PRODUCT_NAME, COLUMN_PRODUCT_IMAGE, COLUMN_PRODUCT_ID});
                List<ProductSummaryCache> products = businessCacheHelper.getLimitedProducts(query);
                for (int i = 0; i < products.size(); i++) {
                    cursor.addRow(new Object[]{i, products.get(i).getName(), products.get(i).getThumbImage(), products.get(i).getProductId()});
                }
                searchAdapter.changeCursor(cursor);
                return false;
            }
        });
    }

    private void startProductDetailActivity(String productId, SearchView searchView) {
        // A missing or invalid summary falls through to a toast instead of opening the screen.
        ProductSummaryCache productSummaryCache = businessCacheHelper.getProductSummaryCacheByProductId(productId);
        if (productSummaryCache != null && productSummaryCache.isValid()) {
            // The lowest price is formatted twice: first as a number, then with the currency for
            // the display extra. The raw lowest and highest prices are also passed.
            String priceSummaryInString = String.valueOf(productSummaryCache.getPrice().getLowest());
            String priceSummary = ContextHelper.formatPrice(priceSummaryInString);
            // Get category name from the product's business category
            BusinessCategoryCache businessCategoryCache = businessCacheHelper.getBusinessCategoryFromProductId(productId);
            // The category name shown on the detail screen comes from the business category found
            // for this product id.
            String categoryLabel = businessCategoryCache.getCategory().getName();

            // construct new Intent
            Intent passProductAttributes = new Intent(getContext(), ProductDetailActivity.class);
            passProductAttributes.putExtra("PRODUCT_ID_INTENT", productSummaryCache.getProductId());
            passProductAttributes.putExtra("PRODUCT_NAME_INTENT", productSummaryCache.getName());
            passProductAttributes.putExtra("PRODUCT_THUMBNAIL_INTENT", productSummaryCache.getThumbImage());
            passProductAttributes.putExtra("CATEGORY_NAME_INTENT", categoryLabel);
            passProductAttributes.putExtra("PRICE_SUMMARY_INTENT", ContextHelper.formatPriceWithCurrency(getContext(), priceSummary));
            passProductAttributes.putExtra("PRODUCT_SUMMARY_PRICE_LOW_INTENT", productSummaryCache.getPrice().getLowest());
            passProductAttributes.putExtra("PRODUCT_SUMMARY_PRICE_HIGH_INTENT", productSummaryCache.getPrice().getHighest());
            passProductAttributes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // perform action handlers on properties
            searchView.setQuery("", false);
            searchView.setIconified(true);
            searchView.clearFocus();
            getContext().startActivity(passProductAttributes);
        } else {
            String message = getString(R.string.realm_db_product_not_available);
            ContextHelper.displayToast(message, getActivity());
        }
    }

    /**
     * The null check skips calls that arrive before onCreateView has looked up the overlay. While
     * it shows, category clicks are off and touches on the list are consumed.
     */
    @Override
    public void updateProgress() {
        Log.d(TAG, "Realm Db Update Progress");
        if (dbUpdateLayout != null) {
            dbUpdateLayout.setVisibility(View.VISIBLE);
            categoryGridAdapter.setClickable(false);
            handleViewScroll(true);
        }
    }

    /**
     * The adapter gets fresh top-level categories at once, but redraws only when the one-second
     * animation ends. At that point the overlay hides and clicks and scrolling come back.
     */
    @Override
    public void updateComplete() {
        Log.d(TAG, "Realm Db Update Complete");

        ArrayList<CategoryCache> categories = getCategories();
        categoryGridAdapter.setCategories(categories);
        if (dbUpdateLayout != null) {
            dbUpdateLayout.animate().translationY(0).alpha(1).setDuration(1000).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dbUpdateLayout.setVisibility(View.GONE);
                    categoryGridAdapter.setClickable(true);
                    handleViewScroll(false);
                    categoryGridAdapter.notifyDataSetChanged(); // Update category collection
                }
            });
        }
    }

    /**
     * Unlike the other callbacks, this one uses the views without a null check, so it needs
     * onCreateView to have run. It unlocks the list and shows the failure message with its retry
     * button.
     */
    @Override
    public void updateFailed() {
        Log.d(TAG, "Realm Db Update Failed");
        dbUpdateLayout.setVisibility(View.GONE);
        categoryGridAdapter.setClickable(true);
        handleViewScroll(false);
        failedLoadingCategoriesView.setVisibility(View.VISIBLE);
    }

    // Consumes touch events on the category list while the flag is true
    private void handleViewScroll(final boolean lockScroll) {
        categoryRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return lockScroll;
            }
        });
    }

    /**
     * Runs a fresh category query instead of reusing the stored results, then keeps only the
     * categories with a null parent id, as checkParentCategories does.
     */
    private ArrayList<CategoryCache> getCategories() {
        ArrayList<CategoryCache> parentCategories = new ArrayList<>();
        RealmResults<BusinessCategoryCache> businessCategoryCaches = businessCacheHelper.getAllCategory();
        List<BusinessCategoryCache> unManagedCategories =
                businessCacheHelper.getUnmanagedCopy(businessCategoryCaches);
        for (BusinessCategoryCache businessCategoryCache : unManagedCategories) {
            CategoryCache categoryCache = businessCategoryCache.getCategory();
            if (categoryCache.getParentCategoryId() == null) {
                parentCategories.add(categoryCache);
            }
        }
        return parentCategories;
    }

}
