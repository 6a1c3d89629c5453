package com.syratec.cc.conf.auth.oauth2;

import java.io.Serializable;

/**
 * One OAuth 2 flow configuration; the implementation is chosen by its flow type.
 */
public interface OAuth2Flow extends Serializable {

    /**
     * Each implementation returns one fixed type, which selects it when reading.
     */
    OAuth2FlowType getFlowType();
}
