/*
 * Binds each CategoryCache name into a one-line row, and a click asks the hosting MainActivity to
 * open that category's products. setCategories only stores the list, so the caller must notify the
 * adapter before rows change.
 */
package io.jalrivik.basic.adapter.category;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.domain.cache.CategoryCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the category names; while clickable, a click opens the category's products.
 */
public class GeneralCategoryAdapter extends RecyclerView.Adapter<GeneralCategoryAdapter.ViewHolder> {

    private final Fragment fragment;
    /**
     * Starts empty, so getItemCount returns zero before setCategories is called.
     */
    private List<CategoryCache> categories = new ArrayList<>();
    private boolean clickable = true;

    public GeneralCategoryAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setCategories(List<CategoryCache> categories) {
        this.categories = categories;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CategoryCache category = categories.get(position);
        ((TextView) holder.itemView).setText(category.getName());
        // clickable is read when the click happens, not when the row is bound, so setClickable
        // also affects rows already shown.
        holder.itemView.setOnClickListener(v -> {
            // The fragment's activity must be a MainActivity, or the cast throws.
            if (clickable) {
                ((MainActivity) fragment.getActivity()).openCategoryProducts(category.getCategoryId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
