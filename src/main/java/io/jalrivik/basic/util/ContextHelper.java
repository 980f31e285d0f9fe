/*
 * Static helpers that need a Context: they record the cache update status in the default shared
 * preferences, send local broadcasts, format prices and show short toasts.
 */
package io.jalrivik.basic.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import io.jalrivik.basic.R;
import io.jalrivik.basic.util.helper.CommonHelper;

public class ContextHelper {

    /**
     * TestData.awaitStatus polls this key; its value is a RealmDbUpdateStatus name.
     */
    public static final String REALM_DB_UPDATE_STATUS = "realm_db_update_status";

    public static void saveRealmDbUpdateStatus(Context context, String status) {
        // apply writes to disk later, but the in-memory preferences change at once, so a read
        // right after sees the new status.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(REALM_DB_UPDATE_STATUS, status).apply();
    }

    public static void broadcastIntent(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    public static String formatPrice(String price) {
        // Double.valueOf throws NumberFormatException for text that is not a number.
        return CommonHelper.formatPrice(Double.valueOf(price));
    }

    public static String formatPriceWithCurrency(Context context, String price) {
        return context.getString(R.string.price_with_currency, price);
    }

    public static void displayToast(String message, Activity activity) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
