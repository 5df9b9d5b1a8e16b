/*
 * Keeps the account session: tokens and a logged-in flag live in one private SharedPreferences
 * file, and the loaded Account sits in a static field shared by every caller. Each network method
 * queues a Volley StringRequest through App, sends the fixed header pair from ApiStrings, and
 * reports only through a Callback. Authorized calls add a header built from the stored token type
 * and access token, so they depend on login having saved tokens first. loadUser is what fills the
 * shared Account, and clearSession is what wipes local state.
 */
package de.blinkt.openvpn.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.altetia.app.R;
import com.altetia.app.util.Account;
import com.altetia.app.util.DeviceUtils;

import de.blinkt.openvpn.core.App;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountManager {
    /**
     * Context from the first getInstance call; every resource string and preferences lookup goes
     * through it for the life of the singleton.
     */
    private Context context;
    /**
     * Static, so the loaded account is shared by all callers; null until loadUser parses a
     * response, and null again after clearSession.
     */
    private static Account user;
    private static AccountManager instance = null;

    /**
     * Results arrive only through these two methods; anything thrown from either is caught and
     * printed by notifySuccess or notifyError rather than reaching Volley.
     */
    public interface Callback{
        void onSuccess();
        void onError(int code, String message);
    }

    private AccountManager(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the single instance; the context passed on the first call is the one kept,
     * and arguments on later calls are ignored.
     */
    public static AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    /**
     * Preference file and key names all come from string resources, so renaming a resource value
     * changes where data is stored.
     */
    private String getResourceString(int id) {
        return context.getString(id);
    }


    /**
     * Writes all four token fields through one editor and commits synchronously, so a
     * getAccessToken call right after returns the new value; the boolean result of commit is not
     * checked.
     */
    public void saveTokens(String tokenType, long expiresIn, String accessToken, String refreshToken) {
        SharedPreferences.Editor editor = context.getSharedPreferences(getResourceString(R.string.pref_file_user_info), Context.MODE_PRIVATE).edit();
        editor.putString(getResourceString(R.string.pref_api_token_type), tokenType);
        editor.putLong(getResourceString(R.string.pref_api_token_expires_in), expiresIn);
        editor.putString(getResourceString(R.string.pref_api_access_token), accessToken);
        editor.putString(getResourceString(R.string.pref_api_refresh_token), refreshToken);
        editor.commit();
    }

    /**
     * Resets tokens to empty values instead of removing them, so getTokenType and getAccessToken
     * return "" afterward, not null. setLoggedIn commits its own editor first; the two commits
     * write different keys of the same file. The static user is dropped last.
     */
    public void clearSession() {
        SharedPreferences.Editor editor = context.getSharedPreferences(getResourceString(R.string.pref_file_user_info), Context.MODE_PRIVATE).edit();
        editor.putString(getResourceString(R.string.pref_api_token_type), "");
        editor.putLong(getResourceString(R.string.pref_api_token_expires_in), 0);
        editor.putString(getResourceString(R.string.pref_api_access_token), "");
        editor.putString(getResourceString(R.string.pref_api_refresh_token), "");
        setLoggedIn(false);
        editor.commit();
        user = null;
    }

    public String getUserName() {
        // Falls back to a placeholder resource string when no account has been loaded.
        return (user != null) ? user.getName() : context.getString(R.string.string_user_name);
    }

    public String getTokenType() {
        SharedPreferences sp = context.getSharedPreferences(getResourceString(R.string.pref_file_user_info), Context.MODE_PRIVATE);
        // Returns null when nothing was ever saved, and "" after clearSession.
        return sp.getString(getResourceString(R.string.pref_api_token_type), null);
    }

    public String getAccessToken() {
        SharedPreferences sp = context.getSharedPreferences(getResourceString(R.string.pref_file_user_info), Context.MODE_PRIVATE);
        // Same rule as getTokenType: null if never saved, "" after clearSession.
        return sp.getString(getResourceString(R.string.pref_api_access_token), null);
    }

    public String getUserEmail() {
        // Falls back to a placeholder resource string when no account has been loaded.
        return (user != null) ? user.getEmail() : context.getString(R.string.string_user_email);
    }

    public boolean hasActiveUser() {
        // True only when all three hold: the stored logged-in flag is set, an account is loaded,
        // and that account reports premium; otherwise false.
        return (isLoggedIn() && user != null) ? user.isPremium() : false;
    }

    public boolean isLoggedIn() {
        SharedPreferences sp = context.getSharedPreferences(getResourceString(R.string.pref_file_user_info), Context.MODE_PRIVATE);
        // Defaults to false when the key has never been written.
        return sp.getBoolean(getResourceString(R.string.pref_is_logged_in), false);
    }

    /**
     * Only a successful login sets this true, and only clearSession sets it false.
     */
    private void setLoggedIn(boolean isLoggedIn) {
        SharedPreferences.Editor editor = context.getSharedPreferences(getResourceString(R.string.pref_file_user_info), Context.MODE_PRIVATE).edit();
        editor.putBoolean(getResourceString(R.string.pref_is_logged_in), isLoggedIn);
        editor.commit();
    }

    /**
     * Anything thrown by the callback's onSuccess is printed and dropped, so it cannot escape into
     * the request pipeline.
     */
    private void notifySuccess(AccountManager.Callback callback) {
        try{
            callback.onSuccess();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every error carries the same generic message resource, so callers tell cases apart by
     * statusCode alone: the server's HTTP status, 0 for no response, 422 for an unparsable body,
     * 99 for a body that is not the success text.
     */
    private void notifyError(int statusCode, AccountManager.Callback callback) {
        try{
            callback.onError(statusCode, context.getString(R.string.string_err_msg));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getFormattedDate() {
        // Formats the expiry date with a pattern taken from a resource and returns "" when no
        // account is loaded; a new SimpleDateFormat is built on each call.
        return (user != null) ? new SimpleDateFormat(context.getString(R.string.string_mmm_dd_yyyy)).format(user.getExpiryDate()) : "";
    }


    /**
     * this method logs in user
     * @param username the username needed login
     * @param password the password required for login
     * @param callback the reference of interface which is implemented and defined method performed on success and failed
     */
    public void login(String username, String password, AccountManager.Callback callback) {
        // Sends the credentials as a POST form to the login URL. Only the token fields of the JSON
        // reply are used; the account itself is not fetched here, so loadUser must follow to
        // populate user.
        App.getInstance().addToRequestQueue(
                new StringRequest(Request.Method.POST, ApiStrings.loginUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // getString and getLong throw if the body is not JSON or a key is
                                // missing; that is reported as 422 and the flag stays unset.
                                // Tokens are saved before the flag is set, so once isLoggedIn is
                                // true the tokens are already stored.
                                try {
                                    JSONObject resObj = new JSONObject(response);
                                    saveTokens(resObj.getString(ApiStrings.tokenTypeKey()), resObj.getLong(ApiStrings.expiresInKey()),
                                            resObj.getString(ApiStrings.accessTokenKey()), resObj.getString(ApiStrings.refreshTokenKey()));
                                    setLoggedIn(true);
                                    notifySuccess(callback);
                                } catch (Exception e) {
                                    notifyError(422,callback);
                                }

                            }
                        },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // networkResponse is null when no HTTP reply arrived, such as a
                            // timeout or no connection; reading statusCode then throws and the
                            // catch reports code 0. A server reply such as 401 passes through as
                            // its status.
                            notifyError(error.networkResponse.statusCode,callback);
                        } catch (Exception e) {
                            notifyError(0,callback);
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Login sends no authorization header, since no token exists yet.
                        Map<String, String> headers = new HashMap<>();
                        headers.put(ApiStrings.headerName(), ApiStrings.headerValue());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Volley encodes this map as the form body of the POST; the device id from
                        // DeviceUtils goes along with the credentials and client fields.
                        Map<String, String> params = new HashMap<>();
                        params.put(ApiStrings.grantTypeKey(), ApiStrings.credentialKey());
                        params.put(ApiStrings.clientIdKey(), context.getString(R.string.string_client_id));
                        params.put(ApiStrings.clientSecretKey(), ApiStrings.clientSecretValue());
                        params.put(ApiStrings.loginNameKey(), username);
                        params.put(ApiStrings.credentialKey(), password);
                        params.put(ApiStrings.deviceIdKey(), DeviceUtils.getDeviceId());
                        return params;
                    }
                }, ApiStrings.requestTag());
    }

    /**
     * this method registers user
     * @param name name of the user
     * @param email  email of the user
     * @param password password of the user
     * @param passwordConfirmation  the password typed a second time
     * @param callback the reference of interface which is implemented and defined method performed on success and failed
     */
    public void register(String name, String email, String password, String passwordConfirmation, AccountManager.Callback callback) {
        // Any successful HTTP response counts as success and the body is ignored; registering
        // neither stores tokens nor sets the logged-in flag, so login is still needed afterwards.
        App.getInstance().addToRequestQueue(
                new StringRequest(Request.Method.POST, ApiStrings.registerUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                notifySuccess(callback);
                            }
                        },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            notifyError(error.networkResponse.statusCode,callback);
                        }catch (Exception e){
                            notifyError(0,callback);
                        }

                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put(ApiStrings.headerName(), ApiStrings.headerValue());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put(ApiStrings.nameKey(), name);
                        params.put(ApiStrings.emailKey(), email);
                        params.put(ApiStrings.credentialKey(), password);
                        // Sent as given; no local comparison of password and confirmation is made
                        // here.
                        params.put(ApiStrings.passwordConfirmationKey(), passwordConfirmation);
                        params.put(ApiStrings.deviceIdKey(), DeviceUtils.getDeviceId());
                        return params;
                    }
                }, ApiStrings.requestTag());
    }


    /**
     * this method verifies the email of user
     * @param email the email to check
     * @param callback the reference of interface which is implemented and defined method performed on success and failed
     */
    public void verifyAccount(String email, AccountManager.Callback callback) {
        // Posts the email with the stored token in the authorization header.
        App.getInstance().addToRequestQueue(
                new StringRequest(Request.Method.POST, ApiStrings.verifyUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Success only when the raw body equals the success resource
                                // string exactly, case and whitespace included; any other 2xx body
                                // becomes error 99.
                                if (context.getString(R.string.string_success).equals(response)) {
                                    notifySuccess(callback);
                                } else {
                                    notifyError(99,callback);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            notifyError(error.networkResponse.statusCode,callback);
                        }catch (Exception e){
                            notifyError(0,callback);
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put(ApiStrings.headerName(), ApiStrings.headerValue());
                        // Read from preferences when Volley asks for headers; if nothing was ever
                        // stored, Java concatenation of two nulls gives the text "null null".
                        headers.put(ApiStrings.authHeaderName(), getTokenType() + " " + getAccessToken());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put(ApiStrings.emailKey(), email);
                        return params;
                    }
                }, ApiStrings.requestTag());
    }


    /**
     * this method changes password of the current user
     * @param oldPass the old password of the user
     * @param newPass the new password for that user
     * @param callback the reference of interface which is implemented and defined method performed on success and failed
     */
    public void changePassword(String oldPass, String newPass, AccountManager.Callback callback) {
        // Any successful response is success; the stored tokens are left unchanged by a password
        // change.
        App.getInstance().addToRequestQueue(
                new StringRequest(Request.Method.POST, ApiStrings.changePasswordUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                notifySuccess(callback);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            notifyError(error.networkResponse.statusCode,callback);
                        }catch (Exception e){
                            notifyError(0,callback);
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put(ApiStrings.headerName(), ApiStrings.headerValue());
                        headers.put(ApiStrings.authHeaderName(), getTokenType() + " " + getAccessToken());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put(ApiStrings.newPasswordKey(), newPass);
                        params.put(ApiStrings.oldPasswordKey(), oldPass);
                        return params;
                    }
                }, ApiStrings.requestTag());
    }


    /**
     * this method logs out the user
     * @param callback the reference of interface which is implemented and defined method performed on success and failed
     */
    public void logout(AccountManager.Callback callback) {
        // Server-side logout only: success does not touch the stored tokens, the logged-in flag or
        // user; clearSession is the method that resets them.
        App.getInstance().addToRequestQueue(
                new StringRequest(Request.Method.POST, ApiStrings.logoutUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                notifySuccess(callback);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            notifyError(error.networkResponse.statusCode,callback);
                        }catch (Exception e){
                            notifyError(0,callback);
                        }
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put(ApiStrings.headerName(), ApiStrings.headerValue());
                        headers.put(ApiStrings.authHeaderName(), getTokenType() + " " + getAccessToken());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // An empty map gives an empty form body.
                        return new HashMap<>();
                    }
                }, ApiStrings.requestTag());
    }

    /**
     * Reads the signed-in account (name, email, plan type and expiry date) into user.
     */
    public void loadUser(AccountManager.Callback callback) {
        // Authorized GET whose JSON body replaces the shared user only when parsing succeeds.
        App.getInstance().addToRequestQueue(
                new StringRequest(Request.Method.GET, ApiStrings.userUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Gson throws on malformed JSON or on a date that does not
                                    // match year-month-day, which lands in the 422 branch and
                                    // leaves the previous user in place.
                                    user = new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(response, Account.class);
                                    notifySuccess(callback);
                                } catch (Exception e) {
                                    notifyError(422, callback);
                                }
                            }
                        }, errorListener(callback)) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return authorizedHeaders();
                    }
                }, ApiStrings.requestTag());
    }

    public void syncSubscription(String sku, String token, AccountManager.Callback callback) {
        // The SKU and purchase token go as form fields; postForSuccess accepts only the exact
        // success body.
        Map<String, String> params = new HashMap<>();
        params.put(ApiStrings.skuKey(), sku);
        params.put(ApiStrings.purchaseTokenKey(), token);
        postForSuccess(ApiStrings.subscriptionUrl(), params, callback);
    }

    public void cancelSubscription(AccountManager.Callback callback) {
        // No form fields, just the authorized POST.
        postForSuccess(ApiStrings.cancelSubscriptionUrl(), new HashMap<String, String>(), callback);
    }

    public void purchaseCoupon(String coupon, AccountManager.Callback callback) {
        // The coupon code is the only form field.
        Map<String, String> params = new HashMap<>();
        params.put(ApiStrings.couponKey(), coupon);
        postForSuccess(ApiStrings.couponUrl(), params, callback);
    }

    /**
     * Like verifyAccount: only a string_success body is a success, any other body is error 99.
     */
    private void postForSuccess(String url, Map<String, String> params, AccountManager.Callback callback) {
        // Same success rule as verifyAccount, with authorized headers. The caller's map is
        // returned as is from getParams, not copied, so edits made before Volley sends the request
        // are included.
        App.getInstance().addToRequestQueue(
                new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (context.getString(R.string.string_success).equals(response)) {
                                    notifySuccess(callback);
                                } else {
                                    notifyError(99, callback);
                                }
                            }
                        }, errorListener(callback)) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return authorizedHeaders();
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return params;
                    }
                }, ApiStrings.requestTag());
    }

    /**
     * Shared form of the inline error listeners above: the HTTP status when a reply exists, 0
     * otherwise.
     */
    private Response.ErrorListener errorListener(AccountManager.Callback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    notifyError(error.networkResponse.statusCode, callback);
                } catch (Exception e) {
                    notifyError(0, callback);
                }
            }
        };
    }

    /**
     * Reads both token parts from preferences on each call, so a token saved after a request is
     * queued is still used if it is stored before the headers are requested.
     */
    private Map<String, String> authorizedHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put(ApiStrings.headerName(), ApiStrings.headerValue());
        headers.put(ApiStrings.authHeaderName(), getTokenType() + " " + getAccessToken());
        return headers;
    }

}
