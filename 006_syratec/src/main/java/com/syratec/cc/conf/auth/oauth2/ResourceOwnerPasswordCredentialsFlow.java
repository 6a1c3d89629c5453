package com.syratec.cc.conf.auth.oauth2;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The resource owner password credentials (i.e., username and password) can be used directly
 * as an authorization grant to obtain an access token. The credentials should only be used when
 * there is a high degree of trust between the resource owner and the client.
 */
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class ResourceOwnerPasswordCredentialsFlow implements OAuth2Flow {

    private static final long serialVersionUID = 3867088417729919115L;

    /**
     * toBuilder copies share this nested flow reference rather than cloning it, so changing it
     * through one copy shows in the other.
     */
    @Getter
    @Setter
    private ClientCredentialsFlow clientCredentials;

    @Getter
    @Setter
    private String username;

    @Getter
    @Setter
    private String password;

    /**
     * Constant for the class, so no constructor or setter can change it from
     * RESOURCE_OWNER_PASSWORD_CREDENTIALS.
     */
    @Getter
    private final OAuth2FlowType flowType = OAuth2FlowType.RESOURCE_OWNER_PASSWORD_CREDENTIALS;


    @Builder(toBuilder = true)
    public ResourceOwnerPasswordCredentialsFlow(ClientCredentialsFlow clientCredentials, String username, String password) {
        super();
        this.clientCredentials = clientCredentials;
        this.username = username;
        this.password = password;
    }


}
