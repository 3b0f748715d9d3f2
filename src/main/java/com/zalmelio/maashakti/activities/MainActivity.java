/*
 * Puts the registration fragment into the activity's root content view only on first creation, so
 * a rotation or restore never stacks a second copy.
 */
package com.zalmelio.maashakti.activities;

import android.os.Bundle;

import com.zalmelio.maashakti.fragments.RegistrationFragment;

/**
 * Launcher screen: shows the registration steps.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null) {
            // replace on android.R.id.content clears anything already there, so the fragment fills
            // the whole screen.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new RegistrationFragment())
                    .commit();
        }
    }
}
