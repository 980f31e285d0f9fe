/*
 * Keeps PreOrderFragment's onCreate, which opens a Realm, collects names, closes the Realm and
 * sets the list adapter. It only changes where the names come from: the category id that
 * newInstance stores in the arguments. It must be built with newInstance, because getProductNames
 * reads that argument.
 */
package io.jalrivik.basic.fragment.main;

import android.os.Bundle;

import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.ProductFullDetailsCache;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the names of one category's products, like PreOrderFragment does for the cart.
 */
public class CategoryProductsFragment extends PreOrderFragment {

    private static final String CATEGORY_ID = "CATEGORY_ID";

    public static CategoryProductsFragment newInstance(String categoryId) {
        CategoryProductsFragment fragment = new CategoryProductsFragment();
        Bundle arguments = new Bundle();
        arguments.putString(CATEGORY_ID, categoryId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected List<String> getProductNames(BusinessCacheHelper businessCacheHelper) {
        List<String> names = new ArrayList<>();
        // Names are flattened group by group, in the order getProducts returns them, and repeats
        // are kept.
        for (BusinessCategoryCache category : businessCacheHelper.getProducts(getArguments().getString(CATEGORY_ID))) {
            for (ProductFullDetailsCache productFullDetails : category.getProductsFullDetails()) {
                names.add(productFullDetails.getProduct().getName());
            }
        }
        return names;
    }
}
