/*
 * First page of the registration flow: collects name, gender, mobile number, email and date of
 * birth into the session's user profile. onActivityCreated runs initServices, bindViews and
 * loadEmailSuggestions in that order, because the view callbacks use sessionManager and the
 * suggestions need emailInput. Text watchers revalidate each field as it changes. The date pickers
 * write the birth date to the profile directly. Next runs validateAndSave before asking the parent
 * RegistrationFragment to show page 1. Email suggestions come from a CursorLoader over the device
 * owner's profile contact, gated by the READ_CONTACTS permission flow.
 */
package com.zalmelio.maashakti.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zalmelio.maashakti.R;
import com.zalmelio.maashakti.activities.BaseActivity;
import com.zalmelio.maashakti.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RegistrationStep1Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegistrationStep1Fragment extends BaseRegistrationFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param";
    /**
     * Shared by both date-picker callbacks. set(year, month, day) keeps the time of day from
     * construction, which the dd/MM/yyyy format ignores.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Display format of the birth date; day and month are zero-padded to two digits and the year
     * has four.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");


    private TextInputLayout firstNameLayout, lastNameLayout, phoneLayout, emailLayout, dobLayout;
    private EditText firstNameInput, lastNameInput, phoneInput;
    private TextInputEditText dobInput;
    private RadioButton maleRadio, femaleRadio;

    /**
     * An AutoCompleteTextView, so the email field can offer addresses from the contacts loader.
     */
    private AutoCompleteTextView emailInput;


    public RegistrationStep1Fragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment RegistrationStep1Fragment.
     */
    public static RegistrationStep1Fragment newInstance(String param1) {
        RegistrationStep1Fragment fragment = new RegistrationStep1Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each address is shown on one dropdown line; an empty list simply offers nothing.
     */
    private void setEmailSuggestions(List<String> emailAddressCollection){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, emailAddressCollection);

        emailInput.setAdapter(adapter);
    }

    /**
     * Called on each keystroke through onFieldChanged; it only sets errors and saves nothing.
     * Phone length and email format are checked only once their field is non-empty, so one message
     * shows at a time. An ID not listed here does nothing.
     */
    private void validateField(int viewId){
        switch (viewId){
            case R.id.etFirstName:
                validateNotEmpty(firstNameInput,firstNameLayout, "What's your first name ?");
                break;
            case R.id.etLastName:
                validateNotEmpty(lastNameInput,lastNameLayout, "What's your last name ?");
                break;
            case R.id.etPhoneNo:
                if (validateNotEmpty(phoneInput, phoneLayout, "What's your mobile number ?")){
                    validateMinLength(10, phoneInput, phoneLayout, "Enter at least 10 digits mobile number.");
                }
                break;
            case R.id.etEmail:
                if (validateNotEmpty(emailInput, emailLayout, "What's your email address?")){
                    validateEmail();
                }
                break;
            case R.id.etDob:
                validateNotEmpty(dobInput, dobLayout, "What's your date of birth ?");
                break;

        }
    }

    /**
     * Checks fields in form order and returns at the first failure, so only that field shows an
     * error. Fields before it have already been written to the profile. For example, valid names
     * with an empty phone save first name, last name and gender, then return false.
     */
    private boolean validateAndSave(){

        if (validateNotEmpty(firstNameInput, firstNameLayout, "What's your first name ?")){
            sessionManager.getUserProfile().setFirstName(firstNameInput.getText().toString());
        }else{
            return false;
        }
        if (validateNotEmpty(lastNameInput, lastNameLayout, "What's your last name ?")){
            sessionManager.getUserProfile().setLastName(lastNameInput.getText().toString());
        }else{
            return false;
        }
        // bindViews checks male by default, so the female label is stored only when male has been
        // unchecked.
        if(maleRadio.isChecked()) {
            sessionManager.getUserProfile().setGender(maleRadio.getText().toString());
        }else {
            sessionManager.getUserProfile().setGender(femaleRadio.getText().toString());
        }
        // && short-circuits, so the length check runs only on non-empty input; "98765" trims to 5
        // characters and fails the minimum of 10.
        if (validateNotEmpty(phoneInput, phoneLayout, "What's your mobile number ?") && validateMinLength(10, phoneInput, phoneLayout, "Enter at least 10 digits mobile number.")){
            sessionManager.getUserProfile().setMobileNo(phoneInput.getText().toString());
        }else{
            return false;
        }
        if (validateNotEmpty(emailInput, emailLayout, "What's your email address?") && validateEmail()){
            sessionManager.getUserProfile().setEmail(emailInput.getText().toString());
        }else{
            return false;
        }

        // The date of birth is stored by the date picker, so it is only checked here
        if (!validateNotEmpty(dobInput, dobLayout, "What's your date of birth ?")){
            return false;
        }

        return true;
    }

    /**
     * Repeats the empty test so it also works when called alone; AppUtils.isValidEmail decides the
     * format. On success it clears the message but, unlike the base helpers, does not turn the
     * error view off.
     */
    private boolean validateEmail(){

        String email = emailInput.getText().toString().trim();

        if (email.isEmpty() || !AppUtils.isValidEmail(email)) {
            emailLayout.setError("Your email address is invalid !");
            return false;
        }
        emailLayout.setError("");

        return true;
    }


    /**
     * Identifies this fragment's contacts-permission request in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_CONTACTS = 0;
    /**
     * Starts the profile-email loader only when the permission is already held. Otherwise
     * hasContactsPermission has started the request, and loading resumes from
     * onRequestPermissionsResult once the permission is granted.
     */
    private void loadEmailSuggestions() {
        if (!hasContactsPermission()) {
            return;
        }
        // Uses the activity's LoaderManager with loader ID 0. If a loader with that ID already
        // exists it is reused, and its current data is delivered to onLoadFinished instead of
        // querying again.
        getActivity().getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Below Android M it returns true without prompting, since permissions are granted at install
     * time. Otherwise, if the permission is missing, it either shows an indefinite snackbar whose
     * OK button requests it (when a rationale should be shown) or requests it at once. It returns
     * false in both of those cases.
     */
    private boolean hasContactsPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }else if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getContext(), Manifest
                .permission.READ_CONTACTS)) {

            return true;
        }else if (shouldShowRequestPermissionRationale(Manifest.permission
                .READ_CONTACTS)) {
            // Provide additional rationale to the user, with an action that requests
            // the contacts permission.
            Snackbar.make(emailInput, R.string.permission_rationale_read_contacts,
                    Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok,
                    new View.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                    REQUEST_READ_CONTACTS);
                        }
                    }).show();
            return false;
        } else {

            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_READ_CONTACTS);
            return false;
        }

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_CONTACTS) {
            // A cancelled request gives an empty array, so loading is retried only for a single
            // granted result.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadEmailSuggestions();
            }
            return;
        }
    }
    @Override
    protected void initServices() {
        super.initServices();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_registration_step1, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so getView() inside bindViews is non-null. initServices comes
        // first so that sessionManager is set before any listener attached in bindViews can fire.
        initServices();
        bindViews();
        loadEmailSuggestions();

    }

    @Override
    protected void onFieldChanged(int viewId) {
        super.onFieldChanged(viewId);
        validateField(viewId);
    }

    /**
     * Column order matters: populateEmails reads index 0, the address.
     */
    private interface ContactsQuery {
        String[] PROJECTION = {

                // The email address
                ContactsContract.CommonDataKinds.Email.DATA,

                // Flag indicating whether this is the primary email address
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
        };

    }

    /**
     * Collects the email addresses from the loaded cursor and offers them as suggestions.
     */

    public void populateEmails(Loader<Cursor> loader, Cursor cursor) {
        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is set. The cursor belongs to the CursorLoader, so it is not closed here.
        List<String> emails = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Rows are copied as returned, so a repeated address is listed twice.
            emails.add(cursor.getString(0));
            cursor.moveToNext();
        }
        setEmailSuggestions(emails);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries only the data rows of the device user's own profile contact, not the whole
        // address book, with the email MIME type bound as a selection argument.
        return new CursorLoader(getContext(),
                // Retrieve data rows for the device user's 'profile' contact.
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY), ContactsQuery.PROJECTION,

                // Select only email addresses.
                ContactsContract.Contacts.Data.MIMETYPE +
                        " = ?", new String[]{ContactsContract.CommonDataKinds.Email
                .CONTENT_ITEM_TYPE},

                // Show primary email addresses first. Note that there won't be
                // a primary email address if the user hasn't specified one.
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Called each time the loader delivers data; every delivery replaces the dropdown adapter
        // with a fresh list.
        populateEmails(loader, cursor);


    }

    /**
     * Nothing is released because the addresses were copied into a list and the adapter holds no
     * cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    @Override
    protected void bindViews() {
        super.bindViews();

        // getView() is valid only after onCreateView, which is why bindViews is called from
        // onActivityCreated.
        firstNameLayout = getView().findViewById(R.id.tilFirstName);
        lastNameLayout = getView().findViewById(R.id.tilLastName);
        phoneLayout = getView().findViewById(R.id.tilPhoneNo);
        emailLayout = getView().findViewById(R.id.tilEmail);
        dobLayout = getView().findViewById(R.id.tilDob);

        firstNameInput = getView().findViewById(R.id.etFirstName);
        lastNameInput = getView().findViewById(R.id.etLastName);
        maleRadio = getView().findViewById(R.id.rbMale);
        femaleRadio = getView().findViewById(R.id.rbFemale);
        phoneInput = getView().findViewById(R.id.etPhoneNo);
        emailInput = getView().findViewById(R.id.etEmail);
        dobInput = getView().findViewById(R.id.etDob);

        addTextWatcher(firstNameInput);
        addTextWatcher(lastNameInput);
        addTextWatcher(phoneInput);
        addTextWatcher(emailInput);
        addTextWatcher(dobInput);
        // Gives validateAndSave a checked gender by default.
        maleRadio.setChecked(true);

        // Tapping the birth-date field opens a picker that starts at today and is limited to the
        // last 100 years. The chosen date's setText also fires the field's watcher, which clears
        // its error.
        dobInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Calendar today = Calendar.getInstance();

                try {
                    com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog
                            .newInstance(
                                    new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                            // The shared calendar feeds both the displayed text
                                            // and the stored value, so both come from the same
                                            // date.
                                            calendar.set(year, monthOfYear, dayOfMonth);
                                            dobInput.setText(dateFormat.format(calendar.getTime()));
                                            sessionManager.getUserProfile().setDob(dateFormat.format(calendar.getTime()));

                                            try {
                                                // Re-parses the dd/MM/yyyy value just stored and
                                                // overwrites it in yy-MM-dd form, so a year such as
                                                // 1990 is stored as 90 while the field still shows
                                                // four digits. If parsing fails, only the stack
                                                // trace is printed and the dd/MM/yyyy value stays.
                                                sessionManager.getUserProfile().setDob(new SimpleDateFormat("yy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(sessionManager.getUserProfile().getDob())));

                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                                    today.get(Calendar.DAY_OF_MONTH));

                    // Only the year moves back, so the lower limit is today's day and month 100
                    // years earlier.
                    Calendar minDate = Calendar.getInstance();
                    minDate.set(Calendar.YEAR, today.get(Calendar.YEAR) - 100);

                    datePickerDialog.setMaxDate(today);
                    datePickerDialog.setMinDate(minDate);

                    // Any exception while building or showing this picker falls through to the
                    // platform dialog below.
                    datePickerDialog.show(getActivity().getFragmentManager(), "DatePickerDialog");
                }catch (Exception e){
                    e.printStackTrace();
                    // Fall back to the platform date picker
                    DatePickerDialog datePickerDialogNew = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                            // Same writes as the library picker: the field shows dd/MM/yyyy and
                            // the profile stores yy-MM-dd.
                            calendar.set(year, month, dayOfMonth);
                            dobInput.setText(dateFormat.format(calendar.getTime()));
                            sessionManager.getUserProfile().setDob(dateFormat.format(calendar.getTime()));
                            try {
                                sessionManager.getUserProfile().setDob(new SimpleDateFormat("yy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(sessionManager.getUserProfile().getDob())));

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                            today.get(Calendar.DAY_OF_MONTH));

                    // One Calendar serves both limits: the max is read in millis before the year
                    // is moved back 100 for the min, so these calls must stay in this order.
                    Calendar maxCalendar = Calendar.getInstance();
                    datePickerDialogNew.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
                    maxCalendar.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR) - 100);
                    datePickerDialogNew.getDatePicker().setMinDate(maxCalendar.getTimeInMillis());
                    // Shows spinners instead of the calendar view.
                    datePickerDialogNew.getDatePicker().setCalendarViewShown(false);
                    datePickerDialogNew.getDatePicker().setSpinnersShown(true);
                    datePickerDialogNew.show();

                }

            }
        });
        // Moves to page 1 only when validateAndSave passes every field. The casts require the host
        // activity to be a BaseActivity and the parent fragment to be a RegistrationFragment.
        getView().findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateAndSave()) {
                    ((BaseActivity)getActivity()).hideKeyboard();
                    ((RegistrationFragment)getParentFragment()).selectPage(1);
                }
            }
        });
    }

}
