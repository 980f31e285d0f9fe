/*
 * Reads and appends the cart's comma-joined ids in the default shared preferences. The item count
 * is the number of ids, so units of one product each count.
 */
package io.jalrivik.basic.util.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The cart: product ids, comma separated, in the shared preferences. An id repeats once per unit.
 */
public class CartHelper {

    private static final String CART_PRODUCT_IDS = "cart_product_ids";

    public static String[] getProductIds(Context context) {
        String ids = PreferenceManager.getDefaultSharedPreferences(context).getString(CART_PRODUCT_IDS, "");
        // The empty check matters: "".split(",") yields one empty string, which would count as one
        // item.
        return ids.isEmpty() ? new String[0] : ids.split(",");
    }

    public static int getItemCount(Context context) {
        return getProductIds(context).length;
    }

    public static void addProduct(Context context, String productId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String ids = preferences.getString(CART_PRODUCT_IDS, "");
        // For example, adding apple to "lemon,lemon" stores "lemon,lemon,apple", and getItemCount
        // then returns 3.
        preferences.edit().putString(CART_PRODUCT_IDS, ids.isEmpty() ? productId : ids + "," + productId).apply();
    }
}
