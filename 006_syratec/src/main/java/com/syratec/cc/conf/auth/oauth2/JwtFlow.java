package com.syratec.cc.conf.auth.oauth2;

import java.util.Collections;
import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Configuration for generating a JWT token.
 */
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class JwtFlow implements OAuth2Flow {

    private static final long serialVersionUID = -4046046593093479065L;

    private String issuer;

    private String audience;

    private String subject;

    private int expiration;

    private String key;

    private SignatureType signatureType;

    /**
     * The field is final and initialized, so the builder and constructors never set it.
     */
    private final OAuth2FlowType flowType = OAuth2FlowType.JWT;

    private Map<String, String> customClaims;

    /**
     * Applies defaultable logic into customClaims variable.
     *
     * @return always returns a map of entries but never null.
     */
    public Map<String, String> getCustomClaims() {
        // Callers get a read-only view, never null; a null field yields an empty map, and later
        // changes to the stored map show through the view.
        return customClaims != null ? Collections.unmodifiableMap(customClaims) : Collections.emptyMap();
    }
}
