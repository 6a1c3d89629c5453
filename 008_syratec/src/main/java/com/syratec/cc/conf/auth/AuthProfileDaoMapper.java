/*
 * Converts between the auth profile value used by the configuration code and the persisted
 * AuthProfile entity, keeping the auth configuration in the entity as a string produced and parsed
 * by AuthCfgMapper. Writing stamps each entity with the domain id fixed at creation. Reading does
 * not fail on a bad stored configuration: a Gson parse error becomes an UnknownAuthCfg carrying a
 * reason, and any other runtime failure becomes a BasicAuthCfg holding the placeholder text, with
 * a warning logged in both cases.
 */
package com.syratec.cc.conf.auth;

import com.syratec.cc.conf.auth.basic.BasicAuthCfg;
import com.syratec.cc.conf.auth.impl.AuthCfgMapper;
import com.syratec.datamodel.entities.customer.AuthProfile;
import com.syratec.helper.Mapper;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import org.jboss.logging.Logger;

public class AuthProfileDaoMapper implements Mapper<AuthProfileValue, AuthProfile> {
    private static final Logger LOG = Logger.getLogger(AuthProfileDaoMapper.class.getSimpleName());
    /**
     * Fills both fields of the fallback BasicAuthCfg, so a profile whose configuration could not
     * be read still loads and shows this text.
     */
    public static final String UNKNOWN_CONFIG_PLACEHOLDER = "=== UNKNOWN ===";

    private final AuthCfgMapper authCfgMapper = AuthCfgMapper.create();
    /**
     * Written onto every entity built by firstToSecond; secondToFirst does not read it back.
     */
    private final long domainId;

    private AuthProfileDaoMapper(long domainId) {
        this.domainId = domainId;
    }

    public static AuthProfileDaoMapper create(long domainId) {
        return new AuthProfileDaoMapper(domainId);
    }

    @Override
    public AuthProfileValue secondToFirst(AuthProfile entity) {
        AuthCfg authCfg;
        try {
            authCfg = deserializeAuthCfg(entity.getAuthCfg());
        } catch (RuntimeException e) {
            authCfg = new BasicAuthCfg(UNKNOWN_CONFIG_PLACEHOLDER, UNKNOWN_CONFIG_PLACEHOLDER);
            String warning = "Failed to deserialize JSON configuration entity=" + entity + ". Will use dummy authCfg=" + authCfg;
            LOG.warn(warning, e);
        }

        return new AuthProfileValue(entity.getId(), entity.getName(), authCfg, entity.getNotes());
    }

    @Override
    public AuthProfile firstToSecond(AuthProfileValue first) {
        AuthProfile entity = new AuthProfile();
        entity.setId(first.getId());
        entity.setName(first.getName());
        entity.setNotes(first.getNotes());

        entity.setAuthCfg(serializeAuthCfg(first.getAuthConfig()));
        entity.setDomainId(domainId);

        return entity;
    }

    private String serializeAuthCfg(AuthCfg authCfg) {
        return authCfgMapper.firstToSecond(authCfg);
    }

    private AuthCfg deserializeAuthCfg(String serAuthCfg) {
        try {
            return authCfgMapper.secondToFirst(serAuthCfg);
        } catch (JsonParseException e) {
            LOG.warn("Failed to deserialize AuthCfg from JSON: " + serAuthCfg, e);

            Throwable cause = e.getCause();
            // A MalformedJsonException or JsonSyntaxException cause marks the text as unparsable;
            // any other JsonParseException, including one with no cause, is reported as a
            // deserialization error.
            if (cause != null && (cause instanceof MalformedJsonException || cause instanceof JsonSyntaxException)) {
                return AuthCfg.UnknownAuthCfg.builder()
                        .reason(AuthCfg.UnknownAuthCfg.Reason.MALFORMED_JSON)
                        .build();
            } else {
                return AuthCfg.UnknownAuthCfg.builder()
                        .reason(AuthCfg.UnknownAuthCfg.Reason.DESERIALIZATION_ERROR)
                        .build();
            }

        }
    }
}
