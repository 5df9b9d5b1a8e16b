/*
 * Shows an email and password login form, checks the inputs locally, then asks AccountManager from
 * de.blinkt.openvpn.api to log in and reacts to its callback. onCreateView gathers the widgets
 * into a LoginForm that the click handler and every later step share. attemptLogin validates,
 * disables the button and shows a blocking progress dialog before calling performLogin. A success
 * goes on to the splash screen. A validation or server failure goes to showLoginError, which
 * dismisses the dialog and enables the button again.
 */
package com.altetia.app.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.altetia.app.R;
import com.altetia.app.ui.SplashActivity;

import de.blinkt.openvpn.api.AccountManager;

public class LoginFragment extends Fragment
{
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        // An empty arguments bundle is attached, and nothing here reads it.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup vg, Bundle b) {
        View v = li.inflate(R.layout.fragment_login, vg, false);
        // There is one form object per inflated view, captured by the click listener, so each
        // later step works on the same widgets.
        final LoginForm form = new LoginForm();

        form.emailField = v.findViewById(R.id.input_email);
        form.passwordField = v.findViewById(R.id.input_password);
        form.loginButton = v.findViewById(R.id.btn_login);
        form.loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attemptLogin(form);
            }
        });

        return v;
    }

    public void attemptLogin(final LoginForm form) {
        if (!validateInputs(form)) {
            // Local validation failures reuse code 401, so the user sees the same
            // invalid-credentials toast as for a server rejection, alongside the field errors that
            // validateInputs set.
            showLoginError(form, 401);
        } else {
            // Disabling the button first stops a second tap from sending another login while this
            // one is pending; only showLoginError enables it again.
            form.loginButton.setEnabled(false);
            final String email = form.emailField.getText().toString();
            final String password = form.passwordField.getText().toString();
            form.progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
            form.progressDialog.setIndeterminate(true);
            form.progressDialog.setMessage("Authenticating...");
            // Not cancelable: the dialog stays until showLoginError dismisses it or the activity
            // finishes.
            form.progressDialog.setCancelable(false);
            form.progressDialog.show();
            performLogin(form, email, password);
        }
    }

    private void performLogin(final LoginForm form, final String email, final String password){
        AccountManager am = AccountManager.getInstance(getActivity());
        // onSuccess leads to the success path. onError passes err_code on to showLoginError.
        am.login(email, password, new AccountManager.Callback(){
            @Override
            public void onSuccess() {
                Toast.makeText(getActivity(), "Login Successful", Toast.LENGTH_LONG).show();
                showLoginSuccess(form);
            }

            @Override
            public void onError(final int err_code, String str) {
                Toast.makeText(getActivity(), "Login Failed", Toast.LENGTH_LONG).show();
                showLoginError(form, err_code);
            }
        });
    }

    public boolean validateInputs(final LoginForm form) {
        // Both fields are checked even after one fails, so every bad field shows its error at
        // once.
        boolean valid = true;
        String email = form.emailField.getText().toString();
        String password = form.passwordField.getText().toString();

        // matches() requires the entire text to fit the pattern, not just a part of it.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            form.emailField.setError("enter a valid email address");
            valid = false;
        } else {
            form.emailField.setError(null);
        }

        // The accepted length is 4 through 30 inclusive: 3 characters fail and 30 pass.
        if (password.isEmpty() || password.length() < 4 || password.length() > 30) {
            form.passwordField.setError("between 4 and 30 alphanumeric characters");
            valid = false;
        } else {
            form.passwordField.setError(null);
        }

        return valid;
    }

    public void showLoginSuccess(final LoginForm form) {
        // The dialog is retitled rather than dismissed before the screen changes.
        form.progressDialog.setTitle("Login Successful");
        form.progressDialog.setMessage("Updating User Info");
        goToSplash();
    }

    void goToSplash() {
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        // If a SplashActivity is already in the task, CLEAR_TOP closes the activities above it and
        // brings it forward. finish() removes this screen, so Back does not return to the login
        // form.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    public void showLoginError(final LoginForm form, int err_code) {
        // The dialog is null on a validation failure when no request has been made yet.
        if (form.progressDialog != null) {
            form.progressDialog.dismiss();
        }
        // Code 401 covers both local validation failures and a server rejection; any other code is
        // reported as a network error.
        if (err_code == 401) {
            Toast.makeText(getActivity(), "Invalid Username or Password", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_LONG).show();
        }
        form.loginButton.setEnabled(true);
    }

    /**
     * Holds one inflated view's widgets plus the dialog created for each attempt; each
     * attemptLogin replaces progressDialog.
     */
    private class LoginForm{
        public EditText emailField;
        public EditText passwordField;
        public Button loginButton;
        public ProgressDialog progressDialog;
    }
}
