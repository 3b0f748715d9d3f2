/*
 * Shared base for the registration step fragments. Subclasses call initServices to fetch the
 * session and preferences singletons, then override bindViews to look up their views and attach
 * watchers with addTextWatcher. Each watcher routes every text change, with the view's ID, to the
 * overridable onFieldChanged hook. The validate helpers set or clear an error and return whether
 * the input passed. showProgress and hideProgress manage a single non-cancellable progress dialog,
 * and showAlert shows a dialog with only an OK button.
 */
package com.zalmelio.maashakti.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.zalmelio.maashakti.R;
import com.zalmelio.maashakti.data.AppSession;
import com.zalmelio.maashakti.utils.AppPreferences;
import com.zalmelio.maashakti.utils.AppUtils;

public class BaseRegistrationFragment extends Fragment {

    protected AppSession sessionManager;
    protected AppPreferences preferences;
    protected View rootView;

    /**
     * Holds at most one dialog; showProgress dismisses any showing one before replacing it.
     */
    private ProgressDialog progressDialog;

    protected void initServices(){
        sessionManager = AppSession.getInstance(getActivity());
        preferences = AppPreferences.getInstance(getActivity());
    }



    /**
     * Does nothing by default; subclasses override it to validate the field whose ID is passed.
     */
    protected void onFieldChanged(int viewId){

    }
    protected void bindViews(){}

    protected void addTextWatcher(final EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke, so validation runs live as the user types, not only on
                // submit.
                onFieldChanged(editText.getId());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    protected void showProgress(String title, String message){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    protected void hideProgress(){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    protected void showAlert(String title, String message){

        // Skipped when the fragment has no Context, since the dialog builder needs one.
        if (getContext() != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.MyAlertDialogStyle);

            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

    }

    /**
     * Length is counted after trimming. With minLen 10, "  12345 " counts as 5 and fails.
     */
    protected boolean validateMinLength(int minLen, EditText editText, TextInputLayout inputLayout, String errorMessage){
        String inputValue = editText.getText().toString().trim();
        if (inputValue.length()<minLen){
            inputLayout.setError(errorMessage);
            return false;
        }
        // Success clears the message and also turns the error view off.
        inputLayout.setError("");
        inputLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Passes only when currentKey, once trimmed, is non-empty and differs from passkey ignoring
     * case, and existingLength is non-zero. A failure goes to a snackbar, not to the layout's
     * error line. For example, passkey "abc" with currentKey " ABC " fails.
     */
    protected boolean validateDistinct(int existingLength, String passkey, String currentKey, TextInputLayout inputLayout, String errorMessage){

        if (!passkey.equalsIgnoreCase(currentKey.trim()) && !currentKey.trim().isEmpty() && existingLength != 0){
            return true;
        }
        AppUtils.showErrorSnackbar(inputLayout, errorMessage);
        return false;
    }

    /**
     * Because the text is trimmed first, input made only of spaces counts as empty.
     */
    protected boolean validateNotEmpty(EditText editText, TextInputLayout inputLayout, String errorMessage){
        String inputValue = editText.getText().toString().trim();
        if (inputValue.isEmpty()){
            inputLayout.setError(errorMessage);
            return false;
        }
        inputLayout.setError("");
        inputLayout.setErrorEnabled(false);
        return true;
    }

}
