/*
 * Holds a domain's LivePerson account id with its app key and secret and its access token and
 * secret. All of them are fixed at construction and read through getters.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * The LivePerson account of a domain and the credentials its agents use there.
 */
public class LivePersonAccountConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String accountId;
    private final String appKey;
    private final String appSecret;
    private final String accessToken;
    private final String accessTokenSecret;

    /**
     * Takes the five values as given; no argument is checked, so any of them may be null.
     */
    public LivePersonAccountConfig(String accountId, String appKey, String appSecret, String accessToken, String accessTokenSecret) {
        this.accountId = accountId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccessTokenSecret() {
        return accessTokenSecret;
    }

    @Override
    public String toString() {
        // Prints only the account id; the key, secret and token fields are left out of the string.
        return "LivePersonAccountConfig[accountId=" + accountId + "]";
    }
}
