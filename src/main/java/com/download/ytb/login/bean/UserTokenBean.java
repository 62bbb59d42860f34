package com.download.ytb.login.bean;

/**
 * The "data" of user/user/token: the access token sent with requests, the refresh token that renews
 * it, and its lifetime in seconds.
 */
public class UserTokenBean {
    public String access_token;
    public String refresh_token;
    /**
     * Seconds from receipt, not an absolute time; add it to the time of receipt to get the expiry.
     */
    public long expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
