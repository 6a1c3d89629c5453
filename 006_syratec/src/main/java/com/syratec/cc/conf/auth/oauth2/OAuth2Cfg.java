/*
 * Wraps one OAuth2 flow, of any OAuth2Flow implementation, as an authentication configuration; the
 * flow is set through the builder, the constructor or the setter.
 */
package com.syratec.cc.conf.auth.oauth2;

import com.syratec.cc.conf.auth.AuthCfg;
import com.syratec.cc.conf.auth.AuthType;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class OAuth2Cfg implements AuthCfg {

    private static final long serialVersionUID = -7750712059561202780L;

    /**
     * Final and initialized inline, so both constructors and the builder leave it at OAUTH2.
     */
    @Getter
    private final AuthType authType = AuthType.OAUTH2;

    @Getter
    @Setter
    private OAuth2Flow oAuth2Flow;


    @Builder(toBuilder = true)
    public OAuth2Cfg(OAuth2Flow oAuth2Flow) {
        super();
        this.oAuth2Flow = oAuth2Flow;
    }


}
