/*
 * Converts AuthCfg objects to and from JSON through one shared Gson instance, which has interface
 * adapters registered for the AuthCfg and OAuth2Flow types. The two Mapper methods only delegate
 * to private helpers that serialize or deserialize against AuthCfg.class.
 */
package com.syratec.cc.conf.auth.impl;

import com.syratec.cc.conf.auth.AuthCfg;
import com.syratec.cc.conf.auth.oauth2.OAuth2Flow;
import com.syratec.cc.geo.dataset.GsonUtils;
import com.syratec.helper.Mapper;
import com.google.gson.Gson;

public class AuthCfgMapper implements Mapper<AuthCfg, String> {

    private AuthCfgMapper() {
    }

    public static AuthCfgMapper create() {
        return new AuthCfgMapper();
    }

    /**
     * Built once for the class. Both conversions lock on this instance, so calls from many threads
     * run one at a time.
     */
    private static final Gson GSON = GsonUtils.getGsonBuilder()
            .registerTypeAdapter(AuthCfg.class, new GsonUtils.InterfaceAdapter<AuthCfg>())
            .registerTypeAdapter(OAuth2Flow.class, new GsonUtils.InterfaceAdapter<OAuth2Flow>())
            .create();

    @Override
    public AuthCfg secondToFirst(String serAuthCfg) {
        return deserializeAuthCfg(serAuthCfg);
    }

    @Override
    public String firstToSecond(AuthCfg authCfg) {
        return serializeAuthCfg(authCfg);
    }

    private String serializeAuthCfg(AuthCfg authCfg) {
        synchronized (GSON) {
            return GSON.toJson(authCfg, AuthCfg.class);
        }
    }

    private AuthCfg deserializeAuthCfg(String serAuthCfg) {
        synchronized (GSON) {
            return GSON.fromJson(serAuthCfg, AuthCfg.class);
        }
    }

}
