package de.blinkt.openvpn.api;

import com.altetia.app.util.DeviceUtils;

public class ApiStrings {
    public static String apiBase() {
        return DeviceUtils.decodeBase64("");
    }

    public static String apiPath() {
        return DeviceUtils.decodeBase64("");
    }

    public static String registerUrl() {
        return apiBase() + DeviceUtils.decodeBase64("");
    }

    public static String changePasswordUrl() {
        return apiBase() + DeviceUtils.decodeBase64("");
    }

    public static String logoutUrl() {
        return apiBase() + DeviceUtils.decodeBase64("");
    }

    public static String verifyUrl() {
        return apiBase() + DeviceUtils.decodeBase64("");
    }

    public static String loginUrl() {
        return apiBase() + DeviceUtils.decodeBase64("");
    }
    public static String headerName() {
        return DeviceUtils.decodeBase64("");
    }
    public static String headerValue() {
        return DeviceUtils.decodeBase64("");
    }
    public static String authHeaderName() {
        return DeviceUtils.decodeBase64("");
    }
    public static String emailKey() {
        return DeviceUtils.decodeBase64("");
    }
    public static String usernameKey() {
        return DeviceUtils.decodeBase64("");
    }
    public static String loginPasswordKey() {
        return DeviceUtils.decodeBase64("");
    }
    public static String apiVersionKey() {
        return DeviceUtils.decodeBase64("");
    }
    public static String nameKey() {
        return DeviceUtils.decodeBase64("");
    }
    public static String surnameKey() {
        return DeviceUtils.decodeBase64("");
    }
    public static String credentialKey() {
        return DeviceUtils.decodeBase64("");
    }
    public static String phoneKey() {
        return DeviceUtils.decodeBase64("");
    }
    public static String grantTypeKey() {
        return DeviceUtils.decodeBase64("");
    }
    public static String clientIdKey() {
        return DeviceUtils.decodeBase64("");
    }
    public static String clientSecretKey() {
        return DeviceUtils.decodeBase64("");
    }
    public static String clientSecretValue() {
        return DeviceUtils.decodeBase64("");
    }
    public static String loginNameKey() {
        return DeviceUtils.decodeBase64("");
    }
    public static String tokenTypeKey() {
        return DeviceUtils.decodeBase64("");
    }
    public static String expiresInKey() {
        return DeviceUtils.decodeBase64("");
    }
    public static String accessTokenKey() {
        return DeviceUtils.decodeBase64("");
    }
    public static String refreshTokenKey() {
        return DeviceUtils.decodeBase64("");
    }
    public static String requestTag() {
        return DeviceUtils.decodeBase64("");
    }
    public static String fullApiPath() {
        return apiPath() + DeviceUtils.decodeBase64("");
    }

    public static String deviceIdKey() {
        return DeviceUtils.decodeBase64("");
    }
}
