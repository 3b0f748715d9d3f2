/*
 * Resolves the launcher activity from the manifest, starts it with its launch intent and prints
 * the application class and screen title. It then walks the view tree depth-first into a flat list
 * of visible hints, labels and buttons, and the final assertion pins that list to the first
 * registration step.
 */
package com.zalmelio.maashakti;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The README's start command: launches the app as Android does and prints what the first screen
 * shows. Not part of the test suite (its name is not a test name); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager reads the launch intent from the manifest, so changing the launcher
        // activity there changes what starts here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named launcher is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through resume, so its fragments and pager pages exist before
        // the tree is read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Application: " + context.getClass().getName() + ", screen: " + activity.getTitle());
        List<String> shown = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), shown);
        for (String line : shown) {
            System.out.println("  " + line);
        }
        // Step two's fields are absent because its page lies outside the visible area, which the
        // visibility check in collect filters out.
        assertEquals("[hint: First name, hint: Last name, Male (checked), Female, hint: Mobile number, "
                + "hint: Email, hint: Date of birth, button: Next]", shown.toString());
    }

    /**
     * Hints, labels and buttons of the views that are shown on screen, in layout order.
     */
    private static void collect(View view, List<String> out) {
        // A hidden view, or one with no on-screen area, ends the walk for its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // The order matters. CompoundButton is a Button, and buttons and EditTexts are TextViews,
        // so the more specific checks come first. A still-empty EditText inside a TextInputLayout
        // adds nothing, because only non-empty TextViews become labels.
        if (view instanceof TextInputLayout) {
            out.add("hint: " + ((TextInputLayout) view).getHint());
        } else if (view instanceof CompoundButton) {
            out.add(((CompoundButton) view).getText() + (((CompoundButton) view).isChecked() ? " (checked)" : ""));
        } else if (view instanceof Button) {
            out.add("button: " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add("label: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
