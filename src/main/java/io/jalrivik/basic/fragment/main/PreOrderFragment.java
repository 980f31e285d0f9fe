/*
 * Builds its list once, in onCreate: it opens a Realm, asks getProductNames for the names, closes
 * the Realm and sets an ArrayAdapter over them. Subclasses override only getProductNames.
 */
package io.jalrivik.basic.fragment.main;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.jalrivik.basic.util.helper.CartHelper;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the names of the products in the cart.
 */
public class PreOrderFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Realm realm = RealmDbConfiguration.getRealm(getContext());
        List<String> names = getProductNames(new BusinessCacheHelper(realm));
        // Closing before the adapter is set works because names holds plain Strings, not Realm
        // objects tied to this Realm.
        realm.close();
        setListAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    protected List<String> getProductNames(BusinessCacheHelper businessCacheHelper) {
        List<String> names = new ArrayList<>();
        // Passes the raw cart ids, repeats included, to getCartProducts, and lists one name per
        // product it returns.
        for (ProductCache product : businessCacheHelper.getCartProducts(CartHelper.getProductIds(getContext()))) {
            names.add(product.getName());
        }
        return names;
    }
}
