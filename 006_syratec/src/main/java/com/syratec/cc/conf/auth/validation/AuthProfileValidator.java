/*
 * Checks an auth profile before it is accepted: the profile name first, then settings chosen by
 * the profile's auth type. The entry method runs a name check and then looks up a per-type
 * validator in a static EnumMap. The OAuth2 validator looks up a second map keyed by flow type,
 * and the flow validators share URL, JWT and claim checks with each other. Each failure is
 * reported by throwing a specific validation exception built by factory methods, and the first
 * failing check stops the run.
 */
package com.syratec.cc.conf.auth.validation;

import com.syratec.cc.conf.auth.AuthCfg;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.conf.auth.AuthType;
import com.syratec.cc.conf.auth.basic.BasicAuthCfg;
import com.syratec.cc.conf.auth.oauth2.ClientCredentialsFlow;
import com.syratec.cc.conf.auth.oauth2.JwtFlow;
import com.syratec.cc.conf.auth.oauth2.JwtKeyStoreFlow;
import com.syratec.cc.conf.auth.oauth2.KeyStoreParameters;
import com.syratec.cc.conf.auth.oauth2.OAuth2Cfg;
import com.syratec.cc.conf.auth.oauth2.OAuth2Flow;
import com.syratec.cc.conf.auth.oauth2.OAuth2FlowType;
import com.syratec.cc.conf.auth.oauth2.ResourceOwnerPasswordCredentialsFlow;
import com.syratec.cc.conf.auth.validation.error.AuthProfileValidationException;
import com.syratec.helper.Validator;
import com.syratec.util.Base64;
import com.syratec.util.StrUtils;
import com.syratec.validators.ObjectNameValidator;
import com.syratec.validators.exceptions.EmptyValueException;
import com.syratec.validators.exceptions.InvalidCharactersException;
import com.syratec.validators.exceptions.InvalidValueLengthException;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Builder;
import org.apache.commons.lang.Validate;
import org.apache.commons.validator.routines.UrlValidator;

@Builder
public class AuthProfileValidator implements Validator<AuthProfileValue, AuthProfileValidationException> {
    /**
     * Passed to the name validator on each call, so one builder setting decides whether non-ASCII
     * names pass.
     */
    private final boolean isUnicodeAllowed;

    /**
     * Filled once when the class loads and never changed after, so one map serves every validator
     * instance.
     */
    private static final Map<AuthType, Validator<AuthProfileValue, AuthProfileValidationException>>
            authTypeValidators = initAuthTypeValidators();

    private static Map<AuthType, Validator<AuthProfileValue, AuthProfileValidationException>>
    initAuthTypeValidators() {
        // Every enum constant first gets the no-op validator, so a lookup never returns null. Only
        // BASIC, OAUTH2 and UNKNOWN are then overridden, and any other auth type passes with no
        // further checks.
        Map<AuthType, Validator<AuthProfileValue, AuthProfileValidationException>> result = new EnumMap<>(AuthType.class);
        for (AuthType authType : AuthType.values()) {
            result.put(authType, NoOpValidator.INSTANCE);
        }
        result.put(AuthType.BASIC, BasicTypeValidator.INSTANCE);
        result.put(AuthType.OAUTH2, OAuth2TypeValidator.INSTANCE);
        result.put(AuthType.UNKNOWN, UnknownTypeValidator.INSTANCE);
        return result;
    }

    @Override
    public void validate(AuthProfileValue authProfileValue) throws AuthProfileValidationException {
        // Rejects a null profile at once with an IllegalArgumentException instead of failing later
        // inside a nested validator.
        Validate.notNull(authProfileValue, "authProfileValue");
        // A name validator is built on each call because it depends on this instance's unicode
        // flag, while the type validators are shared singletons.
        AuthProfileNameValidator authProfileNameValidator = AuthProfileNameValidator.create(isUnicodeAllowed);
        // The name is checked before the config, so a profile with both a bad name and a bad
        // config reports the name error.
        authProfileNameValidator.validate(authProfileValue);

        AuthCfg authConfig = authProfileValue.getAuthConfig();
        AuthType authType = authConfig.getAuthType();
        // Type-specific checks assume the config object matches its declared type, for example a
        // BasicAuthCfg under BASIC, because each validator casts it.
        authTypeValidators.get(authType).validate(authProfileValue);
    }

    /**
     * Stands in for types and flows that have no rules of their own, so map lookups can call
     * validate without a null check.
     */
    private enum NoOpValidator implements Validator<AuthProfileValue, AuthProfileValidationException> {
        INSTANCE;

        @Override
        public void validate(AuthProfileValue authProfileValue) {
        }
    }

    private enum BasicTypeValidator implements Validator<AuthProfileValue, AuthProfileValidationException> {
        INSTANCE;

        @Override
        public void validate(AuthProfileValue authProfileValue) throws AuthProfileValidationException {
            BasicAuthCfg basicAuthCfg = (BasicAuthCfg) authProfileValue.getAuthConfig();
            String charsetName = basicAuthCfg.getCharset();
            // Any exception from the charset lookup is turned into invalidCharsetName with the raw
            // name. This covers a null or illegal name as well as an unsupported one, so "UTF-8"
            // passes and "no-such-set" fails.
            try {
                Charset.forName(charsetName);
            } catch (Exception ignored) {
                throw AuthProfileValidationException.Basic.invalidCharsetName(charsetName);
            }
        }
    }

    private enum UnknownTypeValidator implements Validator<AuthProfileValue, AuthProfileValidationException> {
        INSTANCE;

        @Override
        public void validate(AuthProfileValue authProfileValue) throws AuthProfileValidationException {
            // Throws an unchecked IllegalArgumentException rather than an
            // AuthProfileValidationException, so callers that only catch the checked type will not
            // catch it.
            throw new IllegalArgumentException("Unknown profiles are not supported");
        }
    }

    private enum OAuth2TypeValidator implements Validator<AuthProfileValue, AuthProfileValidationException> {
        INSTANCE;

        /**
         * Built the same way as the auth-type map. Flow types without a dedicated entry fall back
         * to the no-op validator.
         */
        private static final Map<OAuth2FlowType, Validator<AuthProfileValue, AuthProfileValidationException>>
                flowTypeValidators = initFlowTypeValidators();

        private static Map<OAuth2FlowType, Validator<AuthProfileValue, AuthProfileValidationException>>
            initFlowTypeValidators() {
            // An EnumMap keeps the lookup keyed by enum constant and filled for every constant
            // before the specific validators are put in.
            Map<OAuth2FlowType, Validator<AuthProfileValue, AuthProfileValidationException>> result = new EnumMap<>(OAuth2FlowType.class);
            for (OAuth2FlowType flowType : OAuth2FlowType.values()) {
                result.put(flowType, NoOpValidator.INSTANCE);
            }
            result.put(OAuth2FlowType.CLIENT_CREDENTIALS, ClientCredentialsFlowValidator.INSTANCE);
            result.put(OAuth2FlowType.RESOURCE_OWNER_PASSWORD_CREDENTIALS, ResourceOwnerPasswordCredentialsValidator.INSTANCE);
            result.put(OAuth2FlowType.JWT, JwtFlowValidator.INSTANCE);
            result.put(OAuth2FlowType.JWT_KEYSTORE, JwtKeyStoreFlowValidator.INSTANCE);
            return result;
        }

        @Override
        public void validate(AuthProfileValue authProfileValue)
                throws AuthProfileValidationException {
            OAuth2Cfg oAuth2Cfg = (OAuth2Cfg) authProfileValue.getAuthConfig();
            OAuth2Flow oAuth2Flow = oAuth2Cfg.getOAuth2Flow();
            OAuth2FlowType flowType = oAuth2Flow.getFlowType();
            flowTypeValidators.get(flowType).validate(authProfileValue);
        }
    }

    private enum ClientCredentialsFlowValidator implements Validator<AuthProfileValue, AuthProfileValidationException> {
        INSTANCE;

        private static final String[] schemes = {"http", "https"};

        @Override
        public void validate(AuthProfileValue authProfileValue)
                throws AuthProfileValidationException {
            OAuth2Cfg oAuth2Cfg = (OAuth2Cfg) authProfileValue.getAuthConfig();
            ClientCredentialsFlow flow = (ClientCredentialsFlow) oAuth2Cfg.getOAuth2Flow();
            validateFlow(flow);
        }

        /**
         * Also called by the resource-owner and (indirectly) other validators, so any change here
         * applies to those flows too. A blank URL gets its own emptyUrl error before the URL
         * syntax is checked.
         */
        private void validateFlow(ClientCredentialsFlow clientCredentialsFlow)
                throws AuthProfileValidationException.ClientCredentials.EmptyUrlException, AuthProfileValidationException.ClientCredentials.BadUrlException {
            String authUrl = clientCredentialsFlow.getAuthUrl();
            if (StrUtils.isBlank(authUrl)) {
                throw AuthProfileValidationException.ClientCredentials.emptyUrl();
            }
            // A new validator is created per call with only the two allowed schemes.
            UrlValidator urlValidator = new UrlValidator(schemes);
            if (!urlValidator.isValid(authUrl)) {
                throw AuthProfileValidationException.ClientCredentials.badUrl(authUrl);
            }
        }
    }

    private enum ResourceOwnerPasswordCredentialsValidator implements Validator<AuthProfileValue, AuthProfileValidationException> {
        INSTANCE;


        @Override
        public void validate(AuthProfileValue authProfileValue)
                throws AuthProfileValidationException {
            OAuth2Cfg oAuth2Cfg = (OAuth2Cfg) authProfileValue.getAuthConfig();
            ResourceOwnerPasswordCredentialsFlow flow = (ResourceOwnerPasswordCredentialsFlow) oAuth2Cfg.getOAuth2Flow();
            // This flow carries its own client-credentials part, and its token URL is checked by
            // the same rules as a plain client-credentials flow.
            ClientCredentialsFlowValidator.INSTANCE.validateFlow(flow.getClientCredentials());
        }
    }

    public enum JwtFlowValidator implements Validator<AuthProfileValue, AuthProfileValidationException> {
        INSTANCE;


        @Override
        public void validate(AuthProfileValue authProfileValue)
                throws AuthProfileValidationException {
            OAuth2Cfg oAuth2Cfg = (OAuth2Cfg) authProfileValue.getAuthConfig();
            JwtFlow jwtFlow = (JwtFlow) oAuth2Cfg.getOAuth2Flow();
            validateFlow(jwtFlow);
        }

        /**
         * Also used for the JWT part of a keystore flow. The audience must be non-blank and a URL
         * valid under the library's default schemes, which are broader than the http/https-only
         * rule for token URLs. Custom claims are checked after the audience.
         */
        private void validateFlow(JwtFlow jwtFlow)
                throws AuthProfileValidationException.Jwt.JwtFlowValidationException {
            String audience = jwtFlow.getAudience();
            if (StrUtils.isBlank(audience)) {
                throw AuthProfileValidationException.Jwt.emptyAudience();
            }
            UrlValidator urlValidator = new UrlValidator();
            if (!urlValidator.isValid(audience)) {
                throw AuthProfileValidationException.Jwt.badAudienceUrl(audience);
            }

            JwtCustomClaimsValidator.INSTANCE.validate(jwtFlow.getCustomClaims());
        }
    }

    public enum JwtCustomClaimsValidator implements Validator<Map<String, String>, AuthProfileValidationException> {
        INSTANCE;

        /**
         * The seven names below are kept out of custom claims so user-defined entries cannot reuse
         * them.
         */
        private static final String ISSUER_CLAIM = "iss";
        private static final String SUBJECT_CLAIM = "sub";
        private static final String AUDIENCE_CLAIM = "aud";
        private static final String EXPIRATION_TIME_CLAIM = "exp";
        private static final String NOT_BEFORE_CLAIM = "nbf";
        private static final String ISSUED_AT_CLAIM = "iat";
        private static final String JWT_ID_CLAIM = "jti";

        private static final Set<String> REGISTERED_CLAIM_TYPES;

        static {
            Set<String> n = new HashSet<>();
            n.add(ISSUER_CLAIM);
            n.add(SUBJECT_CLAIM);
            n.add(AUDIENCE_CLAIM);
            n.add(EXPIRATION_TIME_CLAIM);
            n.add(NOT_BEFORE_CLAIM);
            n.add(ISSUED_AT_CLAIM);
            n.add(JWT_ID_CLAIM);
            // Wrapped as unmodifiable so the shared static set cannot be changed after class
            // initialisation.
            REGISTERED_CLAIM_TYPES = Collections.unmodifiableSet(n);
        }

        /**
         * Can be called with a single claim being added plus the claims already present. Checks
         * run in order: blank type, blank value, reserved name, then duplicate. For example, type
         * "iss" fails as registered, while "tenant" fails as a duplicate only when
         * existingCustomClaims already holds "tenant". A null set skips the duplicate check.
         */
        public static void validate(String claimType, String claimValue, Set<String> existingCustomClaims)
                throws AuthProfileValidationException.Jwt.JwtFlowValidationException {
            if (StrUtils.isBlank(claimType)) {
                throw AuthProfileValidationException.Jwt.customClaimTypeEmpty();
            } else if (StrUtils.isBlank(claimValue)) {
                throw AuthProfileValidationException.Jwt.customClaimValueEmpty();
            }
            if (REGISTERED_CLAIM_TYPES.contains(claimType)) {
                throw AuthProfileValidationException.Jwt.customClaimTypeNameIsRegistered(claimType);
            }

            if (existingCustomClaims != null && existingCustomClaims.contains(claimType)) {
                throw AuthProfileValidationException.Jwt.customClaimTypeAlreadyExists(claimType);
            }
        }

        @Override
        public void validate(Map<String, String> customClaims)
                throws AuthProfileValidationException.Jwt.JwtFlowValidationException {
            // A missing or empty claim map is valid, since custom claims are optional.
            if(customClaims == null || customClaims.isEmpty()) {
                return;
            }
            for (Map.Entry<String, String> entry : customClaims.entrySet()) {
                String type = entry.getKey();
                String value = entry.getValue();
                // Map keys are already unique, so an empty set is passed and only the blank and
                // reserved-name checks can fail here.
                AuthProfileValidator.JwtCustomClaimsValidator.validate(type, value, Collections.emptySet());
            }
        }

    }

    public enum JwtKeyStoreFlowValidator implements Validator<AuthProfileValue, AuthProfileValidationException> {
        INSTANCE;

        @Override
        public void validate(AuthProfileValue authProfileValue) throws AuthProfileValidationException {
            OAuth2Cfg oAuth2Cfg = (OAuth2Cfg) authProfileValue.getAuthConfig();
            JwtKeyStoreFlow flow = (JwtKeyStoreFlow) oAuth2Cfg.getOAuth2Flow();
            JwtFlow jwtFlow = flow.getJwtFlow();
            // The embedded JWT settings are validated first, so an audience or claim error is
            // reported before any keystore problem.
            JwtFlowValidator.INSTANCE.validateFlow(jwtFlow);
            KeyStoreParameters params = flow.getKeyStoreParameters();
            // A blank keystore gets its own error before decoding is tried, so empty input is
            // never reported as bad Base64.
            if(StrUtils.isBlank(params.getKeyStoreContents())) {
                throw AuthProfileValidationException.JwtKeyStore.keyStoreContentsEmpty();
            }
            try {
                // The decoded bytes are discarded. Any RuntimeException from decoding is reported
                // as contents not in Base64.
                Base64.decode(params.getKeyStoreContents());
            } catch (RuntimeException ignored) {
                throw AuthProfileValidationException.JwtKeyStore.keyStoreContentsNotInBase64();
            }

            // Only fails when both passwords are blank, so either the keystore password or the key
            // password alone is enough.
            if(StrUtils.isBlank(params.getKeyStorePassword()) && StrUtils.isBlank(params.getKeyPassword())){
                throw AuthProfileValidationException.JwtKeyStore.keyStoreAndPrivateKeyPasswordsEmpty();
            }
        }
    }

    /**
     * Converts the generic name checker's exceptions into profile-specific validation errors.
     */
    private static class AuthProfileNameValidator implements Validator<AuthProfileValue, AuthProfileValidationException> {
        private final ObjectNameValidator nameValidator;

        private AuthProfileNameValidator(boolean unicodeAllowed) {
            this.nameValidator = new ObjectNameValidator(unicodeAllowed);
        }

        public static AuthProfileNameValidator create(boolean unicodeAllowed) {
            return new AuthProfileNameValidator(unicodeAllowed);
        }

        @Override
        public void validate(AuthProfileValue authProfileValue) throws AuthProfileValidationException {
            String profileName = authProfileValue.getName();
            try {
                // The checker signals each problem with its own exception type, and each is mapped
                // below to a matching profile error, carrying the bad characters or the maximum
                // length where there is one.
                nameValidator.validate(profileName);
            } catch (EmptyValueException ignored) {
                throw AuthProfileValidationException.emptyAuthProfileName();
            } catch (InvalidCharactersException e) {
                throw AuthProfileValidationException.invalidCharsInProfileName(profileName, e.getInvalidCharsStr());
            } catch (InvalidValueLengthException e) {
                throw AuthProfileValidationException.nameCannotExceed(e.getMaxLength());
            }

        }
    }
}
