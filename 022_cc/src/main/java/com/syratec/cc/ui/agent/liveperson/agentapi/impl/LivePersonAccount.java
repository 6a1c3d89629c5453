/*
 * Immutable account settings and credentials, the input that LivePersonAgentSessionFactory.create
 * takes. appSecret and tokenSecret carry the FieldAppender.Ignore marker, unlike the other four
 * fields, and toString is built by FieldAppender from the whole object.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.impl;

import com.syratec.util.FieldAppender;

public final class LivePersonAccount {

    private final String accountId;

    private final String apiVersion;

    private final String appKey;

    /**
     * Any secret field added later should carry the same marker, because toString passes every
     * field of this object to FieldAppender; the getters still return secrets unchanged.
     */
    @FieldAppender.Ignore
    private final String appSecret;

    private final String token;

    @FieldAppender.Ignore
    private final String tokenSecret;

    public LivePersonAccount(String accountId, String apiVersion, String appKey, String appSecret, String token, String tokenSecret) {
        this.accountId = accountId;
        this.apiVersion = apiVersion;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }
}
