/*
 * Fills three text views straight from the starting intent's string extras, without looking
 * anything up in the cache. A click appends the PRODUCT_ID_INTENT extra to the cart through
 * CartHelper and shows a toast. A missing extra leaves its view empty.
 */
package io.jalrivik.basic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.helper.CartHelper;

/**
 * Shows the product passed in the extras and adds it to the cart.
 */
public class ProductDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.productName)).setText(intent.getStringExtra("PRODUCT_NAME_INTENT"));
        ((TextView) findViewById(R.id.categoryName)).setText(intent.getStringExtra("CATEGORY_NAME_INTENT"));
        ((TextView) findViewById(R.id.productPrice)).setText(intent.getStringExtra("PRICE_SUMMARY_INTENT"));
        findViewById(R.id.addToCartBtn).setOnClickListener(v -> {
            // Each click adds one more unit of the same id, since the cart repeats an id once per
            // unit.
            CartHelper.addProduct(this, intent.getStringExtra("PRODUCT_ID_INTENT"));
            ContextHelper.displayToast(getString(R.string.added_to_cart), this);
        });
    }
}
