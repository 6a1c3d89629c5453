/*
 * Local EJB view of a RIS pair. It holds a primary and a secondary endpoint, each with a URL, a
 * secure flag, a SIPREC port and a transport, plus an OTG id and the owning Verint environment.
 * The id, name, entity version, environment and domains can only be read here, while the endpoint
 * properties and the OTG id have setters.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface RisPairLocal extends EJBLocalObject, NamedObject {
    Long getId();

    @Override
    String getName();

    String getEntityVersion();

    String getPrimaryUrl();

    void setPrimaryUrl(String primaryUrl);

    /**
     * A primitive type, matching the setter, so the value cannot be null.
     */
    boolean getSecurePrimaryUrl();

    void setSecurePrimaryUrl(boolean securePrimaryUrl);

    Integer getPrimarySipRecPort();

    void setPrimarySipRecPort(Integer primarySipRecPort);

    /**
     * The primary transport is a primitive int, whereas the secondary transport, port and secure
     * flag use wrappers that may be null.
     */
    int getPrimarySipRecTransport();

    void setPrimarySipRecTransport(int primarySipRecTransport);

    String getSecondaryUrl();

    void setSecondaryUrl(String secondaryUrl);

    Boolean getSecureSecondaryUrl();

    void setSecureSecondaryUrl(Boolean secureSecondaryUrl);

    Integer getSecondarySipRecPort();

    void setSecondarySipRecPort(Integer secondarySipRecPort);

    Integer getSecondarySipRecTransport();

    void setSecondarySipRecTransport(Integer secondarySipRecTransport);

    String getOtgId();

    void setOtgId(String otgId);

    VerintEnvLocal getVerintEnv();

    Long getVerintEnvId();

    Collection getDomains();
}
