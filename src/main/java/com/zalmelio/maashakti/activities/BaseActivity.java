/*
 * Gives screens two empty hooks to override plus a helper that closes the soft keyboard. Nothing
 * here calls the hooks, so each subclass calls them itself from its own lifecycle.
 */
package com.zalmelio.maashakti.activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shared base for the app's screens: subclasses read their extras in initDependencies and bind
 * their views in setupViews.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Must run before setContentView.
     */
    protected void applyWindowFeature(int featureId) {
        supportRequestWindowFeature(featureId);
    }

    protected void initDependencies() {
    }

    protected void setupViews() {
    }

    public void hideKeyboard() {
        // Closing the keyboard needs a window token, which comes from the focused view, so with no
        // focus the method does nothing.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
