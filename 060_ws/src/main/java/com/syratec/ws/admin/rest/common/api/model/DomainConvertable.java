package com.syratec.ws.admin.rest.common.api.model;

/**
 * A REST value that has a server (domain) counterpart.
 *
 * @param <T> type of the domain counterpart
 */
public interface DomainConvertable<T> {

    /**
     * RMapperUtils.getFromDomainValue matches constants by this value with equals.
     */
    T toDomain();
}
