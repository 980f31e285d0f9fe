/*
 * Picks the category list's layout manager and divider from the type string, and builds the
 * adapter for the given fragment. configure must run before getLayoutManager or getItemDecoration,
 * which take their context from the stored view. deinit drops the fragment and view, so only
 * getLayoutResource works after it.
 */
package io.jalrivik.basic.fragment.layoutHandler.categoryListFragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.jalrivik.basic.R;
import io.jalrivik.basic.adapter.category.GeneralCategoryAdapter;

/**
 * The home screen's layout for a theme: "grid" shows two columns, any other a list; "list" adds
 * dividers.
 */
public class CategoryListFragmentLayoutModel {

    private final String type;
    private Fragment fragment;
    private View view;

    public CategoryListFragmentLayoutModel(String type, Fragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    public int getLayoutResource() {
        return R.layout.fragment_category_list;
    }

    public void configure(View view) {
        this.view = view;
    }

    /**
     * For example "grid" gives a two-column GridLayoutManager; "list", any other string or null
     * gives a vertical LinearLayoutManager.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return "grid".equals(type) ? new GridLayoutManager(view.getContext(), 2)
                : new LinearLayoutManager(view.getContext());
    }

    /**
     * Null for every type but "list", so callers must check before adding it.
     */
    public RecyclerView.ItemDecoration getItemDecoration() {
        return "list".equals(type) ? new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL) : null;
    }

    public GeneralCategoryAdapter getAdapter() {
        return new GeneralCategoryAdapter(fragment);
    }

    public void deinit() {
        fragment = null;
        view = null;
    }
}
