/*
 * Drives MainActivity and ProductDetailActivity under Robolectric against a cache filled from
 * stubs/backend/catalogue.json. setUp waits for the application's own start-up download to fail,
 * then loads the sample through TestData.load. launch creates the activity and idles the main
 * looper so posted work and broadcasts are handled. The tests cover the home list's layout and
 * refresh, the update overlay and retry, search suggestions and opening a product, the product
 * screen and cart, and the screens opened from the home list.
 */
package io.jalrivik.basic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.TestData;
import io.jalrivik.basic.fragment.main.CategoryProductsFragment;
import io.jalrivik.basic.fragment.main.PreOrderFragment;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;
import io.jalrivik.basic.util.cache.RealmDbUpdateStatus;
import io.jalrivik.basic.util.helper.CartHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private MainActivity activity;
    private RecyclerView categories;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // No backend runs for these tests, so the app's own download fails first.
        assertEquals(RealmDbUpdateStatus.FAILED.name(), TestData.awaitStatus(app));
        // Loaded only after the download's FAILED status is in, so that failed save cannot land
        // after the sample and broadcast FAILED into a test.
        TestData.load(app, TestData.sample());
    }

    private void launch() {
        activity = Robolectric.setupActivity(MainActivity.class);
        categories = activity.findViewById(R.id.categories);
        settle();
    }

    private static void settle() {
        // idleFor moves the paused main looper's clock on by two seconds and runs every task due
        // in that span, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void homeListsRootCategoriesAndRefreshes() throws Exception {
        launch();
        // Two spans means the home list's layout model was built with the "grid" type.
        assertEquals(2, ((GridLayoutManager) categories.getLayoutManager()).getSpanCount());
        // The rows must be exactly Fruit and Drinks, in this order.
        assertEquals(Arrays.asList("Fruit", "Drinks"), texts(categories));

        // Loading a one-category catalogue must refresh the list already shown, without a
        // relaunch. Gson's fromJson(String) is lenient, so single quotes and unquoted names parse.
        TestData.load(app, TestData.catalogue("{businessStore: 's', categories: [{category: {categoryId: 'n', name: 'New'}}]}"));
        settle();
        assertEquals(Arrays.asList("New"), texts(categories));
    }

    @Test
    public void updateOverlayLocksTheListUntilComplete() {
        launch();
        View overlay = activity.findViewById(R.id.db_update_progress);
        // Sending UPDATE by hand exercises the listener the home screen registered, which must
        // show the overlay and lock the list.
        ContextHelper.broadcastIntent(app, RealmDbUpdateReceiver.UPDATE);
        settle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(listLocked());
        // While locked, a click on the first row must not open its products.
        categories.getChildAt(0).performClick();
        settle();
        assertFalse(shown() instanceof CategoryProductsFragment);

        ContextHelper.broadcastIntent(app, RealmDbUpdateReceiver.COMPLETE);
        settle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(listLocked());

        // A COMPLETE that arrives after the home screen was replaced must be handled without an
        // exception; nothing more is asserted.
        activity.openPreOrderFragment();
        settle();
        ContextHelper.broadcastIntent(app, RealmDbUpdateReceiver.COMPLETE);
        settle();
    }

    @Test
    public void failedUpdateShowsRetryWhichChecksTheCacheAgain() throws Exception {
        // A catalogue with a store and no categories is loaded first, and launch is expected to
        // show the overlay.
        TestData.load(app, TestData.catalogue("{businessStore: 's'}"));
        launch();
        View overlay = activity.findViewById(R.id.db_update_progress);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        ContextHelper.broadcastIntent(app, RealmDbUpdateReceiver.FAILED);
        settle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(activity.findViewById(R.id.retryBtn).isShown());

        // Retry must show the overlay again at once, before the looper is settled.
        activity.findViewById(R.id.retryBtn).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void typingShowsMatchingProducts() {
        launch();
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        // The query is upper case and still matches two products, so matching must ignore case.
        search.setQuery("APPLE", false);
        Cursor cursor = search.getSuggestionsAdapter().getCursor();
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Apple", cursor.getString(cursor.getColumnIndex("productName")));
        assertEquals("apple.png", cursor.getString(cursor.getColumnIndex("productImage")));
        assertEquals("apple", cursor.getString(cursor.getColumnIndex("productID")));
    }

    @Test
    public void suggestionOrExactNameOpensTheProduct() throws Exception {
        launch();
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        AutoCompleteTextView searchText = search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        search.setQuery("lemon", false);
        // Calls the listener for the first suggestion directly, with null for the parent and view.
        searchText.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("lemon", intent.getStringExtra("PRODUCT_ID_INTENT"));
        assertEquals("Lemon", intent.getStringExtra("PRODUCT_NAME_INTENT"));
        assertEquals("Fruit", intent.getStringExtra("CATEGORY_NAME_INTENT"));
        assertEquals("$0.50", intent.getStringExtra("PRICE_SUMMARY_INTENT"));

        // Submitting a full product name opens that product without picking a suggestion.
        search.setQuery("apple juice", true);
        assertEquals("juice", shadowOf(activity).getNextStartedActivity().getStringExtra("PRODUCT_ID_INTENT"));

        search.setQuery("orange", false);
        // Emptying the cache after the suggestions are built means the click finds no product. It
        // must then show the not-available toast instead of starting an activity.
        TestData.load(app, TestData.catalogue("{businessStore: 's'}"));
        searchText.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.realm_db_product_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productScreenShowsItsExtrasAndAddsToTheCart() {
        // The extras are set by hand, so the product screen is tested apart from the cache.
        Intent intent = new Intent(app, ProductDetailActivity.class).putExtra("PRODUCT_ID_INTENT", "pear")
                .putExtra("PRODUCT_NAME_INTENT", "Pear").putExtra("CATEGORY_NAME_INTENT", "Fruit")
                .putExtra("PRICE_SUMMARY_INTENT", "$0.80");
        ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // The parent of productName must hold exactly these four text views, with the button's
        // label last.
        assertEquals(Arrays.asList("Pear", "Fruit", "$0.80", "Add to cart"), texts(product.findViewById(R.id.productName).getParent()));

        product.findViewById(R.id.addToCartBtn).performClick();
        // The cart is expected to be empty before the click, so one click gives a count of 1.
        assertEquals(1, CartHelper.getItemCount(app));
    }

    @Test
    public void cartButtonShowsTheCountAndOpensThePreOrderList() {
        launch();
        // With an empty cart the cart button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.cartActionFab).getVisibility());
        CartHelper.addProduct(app, "lemon");
        CartHelper.addProduct(app, "lemon");
        CartHelper.addProduct(app, "apple");

        // A second launch picks up the three ids added since the first.
        launch();
        // Three ids, two of them the same product, count as 3.
        assertEquals("3", ((TextView) activity.findViewById(R.id.cartItemCount)).getText().toString());
        activity.findViewById(R.id.cartActionFab).performClick();
        settle();
        // Two names for three ids: getCartProducts must return each product once, and
        // PreOrderFragment lists one name per product.
        assertEquals(Arrays.asList("Apple", "Lemon"), items((PreOrderFragment) shown()));
    }

    @Test
    public void categoryClickOpensItsProducts() {
        launch();
        // The first row is Fruit, whose products in the sample are Apple and Lemon.
        categories.getChildAt(0).performClick();
        settle();
        assertEquals(Arrays.asList("Apple", "Lemon"), items((CategoryProductsFragment) shown()));
    }

    /**
     * Replays an ACTION_MOVE through the touch listener set on the list; true means it consumed
     * the event, which is how a locked list shows.
     */
    private boolean listLocked() {
        return shadowOf(categories).getOnTouchListener()
                .onTouch(categories, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
    }

    /**
     * Every screen replaces android.R.id.content, so the fragment there is the one on top.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Reads the adapter's items rather than views, so rows need not be laid out.
     */
    private static List<String> items(ListFragment fragment) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < fragment.getListAdapter().getCount(); i++) {
            items.add(fragment.getListAdapter().getItem(i).toString());
        }
        return items;
    }

    /**
     * Every child must be a TextView, or the cast throws.
     */
    private static List<String> texts(Object group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
            texts.add(((TextView) ((ViewGroup) group).getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Searches children before the view itself, so a match nested inside another match is returned
     * first.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }
}
