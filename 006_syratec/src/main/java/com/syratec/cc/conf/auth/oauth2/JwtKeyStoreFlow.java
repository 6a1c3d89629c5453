package com.syratec.cc.conf.auth.oauth2;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * JWT flow parameters:
 *  * keystore filename
 *  * keystore password
 *  * cert alias
 *  * cert password
 *  * other info based on the keystore type
 */
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class JwtKeyStoreFlow implements OAuth2Flow {

    private static final long serialVersionUID = -2706824196083017792L;

    @Getter
    @Setter
    private JwtFlow jwtFlow;

    @Getter
    @Setter
    private KeyStoreParameters keyStoreParameters;

    /**
     * Fixed by the initializer in both constructors, so every instance reports JWT_KEYSTORE and
     * equals/hashCode never differ on it.
     */
    @Getter
    private final OAuth2FlowType flowType = OAuth2FlowType.JWT_KEYSTORE;


    /**
     * Both references are stored unchecked, so null is accepted for either.
     */
    @Builder(toBuilder = true)
    public JwtKeyStoreFlow(JwtFlow jwtFlow, KeyStoreParameters keyStoreParameters) {
        super();
        this.jwtFlow = jwtFlow;
        this.keyStoreParameters = keyStoreParameters;
    }
}
