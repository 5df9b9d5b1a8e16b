/*
 * Shows a sign-up form and validates the name, the email and both password fields locally. It then
 * registers through AccountManager and, on success, logs straight in with the same email and
 * password. onCreateView gathers the widgets into a RegisterForm that every step shares. A
 * register failure goes to showRegisterError and a login failure to showLoginError; only a full
 * success reaches showRegisterSuccess and the splash screen. Each failure handler dismisses the
 * progress dialog and enables the sign-up button again.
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

public class RegisterFragment extends Fragment
{
    private static final String TAG = "RegisterFragment";

    public static RegisterFragment newInstance() {
        // No arguments bundle is attached, so getArguments() returns null for this fragment.
        return new RegisterFragment();
    }

    /**
     * Holds one inflated view's widgets plus the dialog made for each attempt; the same instance
     * flows through the whole register-then-login chain.
     */
    private class RegisterForm{
        public EditText nameField;
        public EditText emailField;
        public EditText passwordField;
        public EditText confirmField;
        public ProgressDialog progressDialog;
        Button signupButton;
    }

   @Override
    public View onCreateView(LayoutInflater li, ViewGroup vg, Bundle b) {
       View v = li.inflate(R.layout.fragment_register, vg, false);
       final RegisterForm form = new RegisterForm();
       form.nameField = v.findViewById(R.id.input_name);
       form.emailField = v.findViewById(R.id.input_email);
       form.passwordField = v.findViewById(R.id.input_password);
       form.confirmField = v.findViewById(R.id.input_reEnterPassword);
       form.signupButton = v.findViewById(R.id.btn_signup);
       form.signupButton.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               attemptRegister(form);
           }
       });
       return v;
    }

    /**
     * A failed check shows the "Invalid User Info" toast and leaves the field errors it set.
     */
    public void attemptRegister(final RegisterForm form) {
        if (!validateInputs(form)) {
            Toast.makeText(getActivity(), "Invalid User Info", Toast.LENGTH_LONG).show();
        } else {
            // The button stays disabled until one of the failure handlers enables it, so a second
            // tap can't start a parallel registration.
            form.signupButton.setEnabled(false);
            form.progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
            form.progressDialog.setIndeterminate(true);
            form.progressDialog.setMessage("Creating Account...");
            form.progressDialog.setCancelable(false);
            form.progressDialog.show();

            final String name = form.nameField.getText().toString();
            final String email = form.emailField.getText().toString();
            final String password = form.passwordField.getText().toString();
            // The confirmation text is sent to the server as well, although validateInputs has
            // already required it to equal the password.
            final String password2 = form.confirmField.getText().toString();

            AccountManager am = AccountManager.getInstance(getActivity());
            am.register(name, email, password, password2, new AccountManager.Callback(){
                @Override
                public void onSuccess() {
                    // The same email and password go into an immediate login, so a new account
                    // ends up signed in without a second form.
                    loginAfterRegister(form, name, email, password);
                }
                @Override
                public void onError(final int err_code, String str){
                    // Register failures go to showRegisterError, which reads code 422 as an email
                    // that is already taken.
                    showRegisterError(form, err_code);
                }
            });
        }
    }

    /**
     * This is reached only after both register and login succeed, and the dialog is dismissed here
     * before moving on.
     */
    public void showRegisterSuccess(RegisterForm form) {
        if(form.progressDialog != null) {
            form.progressDialog.dismiss();
        }
        Toast.makeText(getActivity(), "Successfully Registered", Toast.LENGTH_LONG).show();
        goToSplash();
    }

    void goToSplash() {
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        // CLEAR_TOP closes the activities above an existing SplashActivity, and finish() keeps
        // Back from returning to this form.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Handles a failed login step after a successful register: 401 gives the credentials toast and
     * any other code a network error. The account already exists at this point, so the user sees a
     * login error rather than a register error.
     */
    public void showLoginError(RegisterForm form, int err_code){
        if(form.progressDialog != null) {
            form.progressDialog.dismiss();
        }
        if(err_code == 401) {
            Toast.makeText(getActivity(), "Invalid Username or Password", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_LONG).show();
        }
        form.signupButton.setEnabled(true);
    }

    public void loginAfterRegister(final RegisterForm form, String name, String email, String password){
        // The dialog made in attemptRegister is still showing; only its text changes for the login
        // step.
        form.progressDialog.setMessage("Login into account");
        AccountManager am = AccountManager.getInstance(getActivity());
        am.login(email, password, new AccountManager.Callback() {
            @Override
            public void onSuccess() {
                showRegisterSuccess(form);
            }
            @Override
            public void onError(final int err_code, String str) {
                showLoginError(form, err_code);
            }
        });
    }

    public void showRegisterError(RegisterForm form, int err_code) {
        if(form.progressDialog != null) {
            form.progressDialog.dismiss();
        }
        // Code 422 marks the email as already taken and puts the error on the email field; every
        // other code is shown as a network error.
        if(err_code == 422) {
            Toast.makeText(getActivity(), "Invalid User Info", Toast.LENGTH_LONG).show();
            form.emailField.setError("Email Already Exists");
        } else {
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_LONG).show();
        }
        form.signupButton.setEnabled(true);
    }

    public boolean validateInputs(RegisterForm form) {
        // All four fields are checked even after one fails, so every field shows its error at
        // once.
        boolean valid = true;
        String name = form.nameField.getText().toString();
        String email = form.emailField.getText().toString();
        String password = form.passwordField.getText().toString();
        String password2 = form.confirmField.getText().toString();

        // A name of 1 or 2 characters fails; 3 passes.
        if (name.isEmpty() || name.length() < 3) {
            form.nameField.setError("at least 3 characters");
            valid = false;
        } else {
            form.nameField.setError(null);
        }

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            form.emailField.setError("enter a valid email address");
            valid = false;
        } else {
            form.emailField.setError(null);
        }

        // The accepted length is 4 through 40 inclusive: "abc" fails and a 40-character password
        // passes.
        if (password.isEmpty() || password.length() < 4 || password.length() > 40) {
            form.passwordField.setError("between 4 and 10 alphanumeric characters");
            valid = false;
        } else {
            form.passwordField.setError(null);
        }

        // The comparison is exact and case-sensitive, and it runs even when the password failed
        // its own check, so both fields may show errors.
        if (!password2.equals(password)) {
            form.confirmField.setError("Password Do not match");
            valid = false;
        } else {
            form.confirmField.setError(null);
        }

        return valid;
    }
}
