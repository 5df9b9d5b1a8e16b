/*
 * Central source of the endpoint URLs, header names and values, form field keys and request tag
 * used by AccountManager. Every value is produced fresh on each call by passing an encoded literal
 * through DeviceUtils.decodeBase64; nothing is cached. URLs are formed by plain concatenation of
 * apiBase and a decoded suffix, with no separator inserted.
 */
package de.blinkt.openvpn.api;

import com.altetia.app.util.DeviceUtils;

public class ApiStrings {
    public static String apiBase() {
        // Uses the JVM system property api.base when it is set, otherwise the decoded default; an
        // override must end the way the suffixes expect, because they are appended directly.
        return System.getProperty("api.base", DeviceUtils.decodeBase64("aHR0cDovL2xvY2FsaG9zdDo4MDgwLw=="));
    }

    public static String apiPath() {
        // A second base built on apiBase; flagsPath extends it further.
        return apiBase() + DeviceUtils.decodeBase64("c3RvcmFnZS8=");
    }

    public static String registerUrl() {
        return apiBase() + DeviceUtils.decodeBase64("YXBpL3JlZ2lzdGVy");
    }

    public static String changePasswordUrl() {
        return apiBase() + DeviceUtils.decodeBase64("YXBpL3Bhc3N3b3Jk");
    }

    public static String logoutUrl() {
        return apiBase() + DeviceUtils.decodeBase64("YXBpL2xvZ291dA==");
    }

    public static String verifyUrl() {
        return apiBase() + DeviceUtils.decodeBase64("YXBpL3ZlcmlmeQ==");
    }

    public static String loginUrl() {
        return apiBase() + DeviceUtils.decodeBase64("b2F1dGgvdG9rZW4=");
    }
    public static String headerName() {
        // Together with headerValue, forms the one header pair that every request in
        // AccountManager sends.
        return DeviceUtils.decodeBase64("QWNjZXB0");
    }
    public static String headerValue() {
        return DeviceUtils.decodeBase64("YXBwbGljYXRpb24vanNvbg==");
    }
    public static String authHeaderName() {
        return DeviceUtils.decodeBase64("QXV0aG9yaXphdGlvbg==");
    }
    public static String emailKey() {
        return DeviceUtils.decodeBase64("ZW1haWw=");
    }
    public static String newPasswordKey() {
        return DeviceUtils.decodeBase64("bmV3X3Bhc3N3b3Jk");
    }
    public static String oldPasswordKey() {
        return DeviceUtils.decodeBase64("b2xkX3Bhc3N3b3Jk");
    }
    public static String apiVersionKey() {
        return DeviceUtils.decodeBase64("YXBpX3ZlcnNpb24=");
    }
    public static String nameKey() {
        return DeviceUtils.decodeBase64("bmFtZQ==");
    }
    public static String credentialKey() {
        // Used both as the password field key and, in login, as the value of the grant type field.
        return DeviceUtils.decodeBase64("cGFzc3dvcmQ=");
    }
    public static String passwordConfirmationKey() {
        return DeviceUtils.decodeBase64("cGFzc3dvcmRfY29uZmlybWF0aW9u");
    }
    public static String grantTypeKey() {
        return DeviceUtils.decodeBase64("Z3JhbnRfdHlwZQ==");
    }
    public static String clientIdKey() {
        return DeviceUtils.decodeBase64("Y2xpZW50X2lk");
    }
    public static String clientSecretKey() {
        return DeviceUtils.decodeBase64("Y2xpZW50X3NlY3JldA==");
    }
    public static String clientSecretValue() {
        // Sent as the value of the client secret field in the login form.
        return DeviceUtils.decodeBase64("YXBwLWNsaWVudC1zZWNyZXQ=");
    }
    public static String loginNameKey() {
        return DeviceUtils.decodeBase64("dXNlcm5hbWU=");
    }
    public static String tokenTypeKey() {
        return DeviceUtils.decodeBase64("dG9rZW5fdHlwZQ==");
    }
    public static String expiresInKey() {
        return DeviceUtils.decodeBase64("ZXhwaXJlc19pbg==");
    }
    public static String accessTokenKey() {
        return DeviceUtils.decodeBase64("YWNjZXNzX3Rva2Vu");
    }
    public static String refreshTokenKey() {
        return DeviceUtils.decodeBase64("cmVmcmVzaF90b2tlbg==");
    }
    public static String requestTag() {
        // Passed with every request that AccountManager adds to App's queue.
        return DeviceUtils.decodeBase64("YXBp");
    }
    public static String flagsPath() {
        // Chains three pieces: apiBase, then the apiPath suffix, then its own suffix.
        return apiPath() + DeviceUtils.decodeBase64("ZmxhZ3Mv");
    }

    public static String deviceIdKey() {
        return DeviceUtils.decodeBase64("ZGV2aWNlX2lk");
    }
    public static String userUrl() {
        return apiBase() + DeviceUtils.decodeBase64("YXBpL3VzZXI=");
    }

    public static String subscriptionUrl() {
        return apiBase() + DeviceUtils.decodeBase64("YXBpL3N1YnNjcmlwdGlvbg==");
    }

    public static String cancelSubscriptionUrl() {
        return apiBase() + DeviceUtils.decodeBase64("YXBpL3N1YnNjcmlwdGlvbi9jYW5jZWw=");
    }

    public static String couponUrl() {
        return apiBase() + DeviceUtils.decodeBase64("YXBpL2NvdXBvbg==");
    }

    public static String skuKey() {
        return DeviceUtils.decodeBase64("c2t1");
    }

    public static String purchaseTokenKey() {
        return DeviceUtils.decodeBase64("cHVyY2hhc2VfdG9rZW4=");
    }

    public static String couponKey() {
        return DeviceUtils.decodeBase64("Y291cG9u");
    }
}
