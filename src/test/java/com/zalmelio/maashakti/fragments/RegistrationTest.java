/*
 * Drives the two registration steps through their real views under Robolectric. Each test launches
 * MainActivity and finds the pager and both step views. It then clicks and types, and checks field
 * errors, the current page and the values saved in the shared AppSession profile, read by
 * reflection on private field names. OwnerProfile stands in for the contacts provider in the
 * suggestion test.
 */
package com.zalmelio.maashakti.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zalmelio.maashakti.R;
import com.zalmelio.maashakti.activities.MainActivity;
import com.zalmelio.maashakti.data.AppSession;
import com.zalmelio.maashakti.utils.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private MainActivity activity;
    private CustomViewPager pager;
    private View step1;
    private View step2;

    @Before
    public void launch() {
        // Both steps have views right after setup, because the pager also builds the page next to
        // the current one; steps.get(1) relies on that.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = activity.findViewById(R.id.viewPager);
        // The activity's first fragment is RegistrationFragment, and its child manager holds the
        // pages in creation order.
        List<Fragment> steps = activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments();
        step1 = steps.get(0).getView();
        step2 = steps.get(1).getView();
    }

    @Test
    public void mainScreenShowsStepOneAndIgnoresSwipes() {
        assertEquals(0, pager.getCurrentItem());
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. This drag
        // moves 290 px left over 120 ms, which would normally turn the page.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 150, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 10, 200, 0));
        // Idling lets any scroll the pager posted finish before the page is checked; it stays at 0
        // because paging is off.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void stepOneChecksEachFieldThenSavesAndShowsStepTwo() throws Exception {
        // With an empty form, the first error is on the first name and the page does not move.
        click(step1, R.id.btnNext);
        assertEquals("What's your first name ?", error(step1, R.id.tilFirstName));
        assertEquals(0, pager.getCurrentItem());

        type(step1, R.id.etFirstName, "Asha");
        type(step1, R.id.etLastName, "Patel");
        // Nine digits trip the length check as the text changes, before Next is pressed.
        type(step1, R.id.etPhoneNo, "987654321");
        assertEquals("Enter at least 10 digits mobile number.", error(step1, R.id.tilPhoneNo));
        type(step1, R.id.etEmail, "asha.example.com");
        assertEquals("Your email address is invalid !", error(step1, R.id.tilEmail));
        // With the email still invalid, Next must not move the page.
        click(step1, R.id.btnNext);
        assertEquals(0, pager.getCurrentItem());

        // Male is checked by default, and the two radio buttons exclude each other.
        RadioButton male = step1.findViewById(R.id.rbMale);
        assertTrue(male.isChecked());
        ((RadioButton) step1.findViewById(R.id.rbFemale)).performClick();
        assertFalse(male.isChecked());

        click(step1, R.id.etDob);
        shadowOf(getMainLooper()).idle();
        // The date picker is a platform dialog fragment, so it is looked up by tag in
        // getFragmentManager, not in the support manager.
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        // The picker's month is zero-based, so the month argument 2 shows as 03 in both the field
        // and the stored value.
        picker.onDayOfMonthSelected(1990, 2, 5);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals("05/03/1990", text(step1, R.id.etDob));
        assertEquals("90-03-05", profile("dob"));

        type(step1, R.id.etPhoneNo, "9876543210");
        // Ten digits clear the phone error.
        assertNull(error(step1, R.id.tilPhoneNo));
        type(step1, R.id.etEmail, "asha@mail.example");
        click(step1, R.id.btnNext);
        shadowOf(getMainLooper()).idle();
        // A valid Next moves the pager to page 1, and the step-one answers are now in the shared
        // profile.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Asha Patel Female 9876543210 asha@mail.example", profile("firstName") + " " + profile("lastName")
                + " " + profile("gender") + " " + profile("mobileNo") + " " + profile("email"));
    }

    @Test
    public void ownerEmailsBecomeSuggestionsOnceContactsPermissionIsGranted() throws Exception {
        // Step one asks for contacts permission on launch, and the email field has no suggestions
        // until it is granted.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        AutoCompleteTextView email = step1.findViewById(R.id.etEmail);
        assertNull(email.getAdapter());

        // Registers OwnerProfile under the contacts authority, so the step's profile query returns
        // its two rows.
        Robolectric.setupContentProvider(OwnerProfile.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant is delivered by calling step one's onRequestPermissionsResult directly.
        activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0)
                .onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS},
                        new int[]{PackageManager.PERMISSION_GRANTED});
        // The suggestions arrive asynchronously, so the loop polls up to 100 times at 20 ms each
        // (about 2 s), idling the main looper each time to deliver the result.
        for (int i = 0; i < 100 && email.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Both rows become suggestions, with the first row's address at position 0.
        assertEquals(2, email.getAdapter().getCount());
        assertEquals("owner@mail.example", email.getAdapter().getItem(0));
    }

    /**
     * When a rationale is due, launch shows a snackbar with the rationale instead of requesting,
     * and tapping its action makes the request.
     */
    @Test
    public void contactsRationaleIsShownOnceDeniedAndItsOkAsksAgain() {
        // Set on the package manager shadow before relaunching, so the new activity sees it at
        // start.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the snackbar be added before it is looked up.
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        TextView rationale = activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.permission_rationale_read_contacts), rationale.getText().toString());
        activity.findViewById(R.id.snackbar_action).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Covers the area spinner and the area list dialog that opens from the area field. It also
     * checks the one-at-a-time errors for house, street and city, the optional landmark, and the
     * pincode taken from the area's last word. Back returns to page 0 without saving.
     */
    @Test
    public void stepTwoPicksAreaChecksFieldsSavesPincodeAndGoesBack() throws Exception {
        ((RegistrationFragment) activity.getSupportFragmentManager().getFragments().get(0)).selectPage(1);
        AppCompatSpinner areas = step2.findViewById(R.id.selArea);
        // Six entries: a prompt at position 0, then five area names from resources.
        assertEquals(6, areas.getCount());
        assertEquals("Select Area", areas.getItemAtPosition(0));
        assertEquals("Alkapuri 390007", areas.getItemAtPosition(1));

        // Both a click and gaining focus open the area list, each time as a new dialog.
        click(step2, R.id.etArea);
        Dialog areaList = ShadowDialog.getLatestDialog();
        assertTrue(areaList.isShowing());
        areaList.dismiss();
        step2.findViewById(R.id.etArea).requestFocus();
        assertTrue(ShadowDialog.getLatestDialog() != areaList && ShadowDialog.getLatestDialog().isShowing());
        areas.setSelection(2);
        shadowOf(getMainLooper()).idle();
        assertEquals("Akota 390020", text(step2, R.id.etArea));
        // Position 0 is the prompt, so choosing it keeps the area text already there.
        areas.setSelection(0);
        shadowOf(getMainLooper()).idle();
        assertEquals("Akota 390020", text(step2, R.id.etArea));

        // Errors come one at a time in field order, so each Next reveals only the next missing
        // field.
        click(step2, R.id.btnNext);
        assertEquals("What's your flat no./house no. ?", error(step2, R.id.tilHouseNo));
        type(step2, R.id.etFlatHouseOfficeNo, "12");
        click(step2, R.id.btnNext);
        assertEquals("What's your street/society name ?", error(step2, R.id.tilStreetName));
        type(step2, R.id.etStreetSocietyOfficeName, "Race Course Road");
        click(step2, R.id.btnNext);
        assertEquals("What's your city ?", error(step2, R.id.tilCity));
        type(step2, R.id.etCity, "Vadodara");
        click(step2, R.id.btnNext);
        shadowOf(getMainLooper()).idle();
        // A valid step two leaves the pager on page 1. The landmark may stay empty, and the
        // pincode is split from the area text.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("12|Race Course Road||Akota 390020|390020|Vadodara", profile("houseNo") + "|" + profile("streetName")
                + "|" + profile("landmark") + "|" + profile("area") + "|" + profile("pincode") + "|" + profile("city"));

        // A one-word area keeps the pincode; a missing area is an error.
        type(step2, R.id.etArea, "Sayajigunj");
        click(step2, R.id.btnNext);
        assertEquals("390020", profile("pincode"));
        type(step2, R.id.etArea, "");
        click(step2, R.id.btnNext);
        assertEquals("What's your area name ?", error(step2, R.id.tilArea));

        // Back moves to page 0 without saving, so the house number typed just before it is not
        // stored.
        type(step2, R.id.etFlatHouseOfficeNo, "99");
        click(step2, R.id.btnBack);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("12", profile("houseNo"));
    }

    /**
     * The device owner's profile contact with two email addresses.
     */
    public static class OwnerProfile extends ContentProvider {
        /**
         * Ignores the URI, selection and sort order and returns the same two rows for any query.
         * Each row holds an address and a flag, so the caller's projection must name exactly two
         * columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"owner@mail.example", 1});
            cursor.addRow(new Object[]{"owner@work.example", 0});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static void click(View page, int id) {
        page.findViewById(id).performClick();
    }

    /**
     * setText fires the field's text watchers, which is how errors appear without a click.
     */
    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String text(View page, int id) {
        return ((EditText) page.findViewById(id)).getText().toString();
    }

    private static String error(View page, int id) {
        CharSequence error = ((TextInputLayout) page.findViewById(id)).getError();
        // An error that was cleared may be left as empty text, so both null and empty come back as
        // null for assertNull.
        return error == null || error.length() == 0 ? null : error.toString();
    }

    /**
     * Reads private fields by name because UserProfile has no getters for most of them; a renamed
     * field makes getDeclaredField throw.
     */
    private static Object profile(String name) throws Exception {
        Object profile = AppSession.getInstance(RuntimeEnvironment.getApplication()).getUserProfile();
        Field field = profile.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(profile);
    }
}
