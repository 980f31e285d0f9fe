/*
 * Hosts every screen as a fragment in the content view. The category list is added only on first
 * creation, and the pre-order and category product screens replace it on a new back-stack entry.
 */
package io.jalrivik.basic.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import io.jalrivik.basic.fragment.main.CategoryListFragment;
import io.jalrivik.basic.fragment.main.CategoryProductsFragment;
import io.jalrivik.basic.fragment.main.PreOrderFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragments itself, so adding one here
        // would put a second list on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CategoryListFragment())
                    .commit();
        }
    }

    public void openPreOrderFragment() {
        openFragment(new PreOrderFragment());
    }

    public void openCategoryProducts(String categoryId) {
        openFragment(CategoryProductsFragment.newInstance(categoryId));
    }

    // Back returns to the home screen.
    private void openFragment(Fragment fragment) {
        // Each call pushes one entry, so two screens opened in a row need two Back presses to
        // reach the list.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }
}
