/*
 * Config update event naming one domain and the set of its attributes that changed, so listeners
 * can check whether the parts they care about were affected.
 */
package com.syratec.inf;

import java.util.Set;

public class DomainUpdateMessage extends ConfigUpdateMessage {

    private static final String RCSID = "$Id$";

    /**
     * The attribute kinds a listener can test with isAttributeChanged.
     */
    public enum DomainAttribute {
        NAME, NASes, NICE_RECORDING_ENABLED, NICE_CTI_HOST, BACKUP_NICE_CTI_HOST, NICE_LINK_VIA_SIP_PROXY, FARM,
        FTP_HOST, FTP_SCHEDULE, GLOBAL, FTP_CUSTOMIZATION, NUMBER_FORMAT, CLOUD_ENVIRONMENT
    }

    private final long domainId;
    private final Set<DomainAttribute> changedAttributes;

    public DomainUpdateMessage(Object source, long domainId, Set<DomainAttribute> changedAttributes) {
        super(source);
        this.domainId = domainId;
        // The set is stored as passed, so later changes the caller makes to it show through
        // isAttributeChanged.
        this.changedAttributes = changedAttributes;
    }

    /**
     * The primitive id is boxed, so the result is never null.
     */
    public Long getDomainId() {
        return domainId;
    }

    public boolean isAttributeChanged(DomainAttribute part) {
        return changedAttributes.contains(part);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[source=" + getSource() + ", domainId=" + domainId +
               ", changedAttributes=" + changedAttributes + "]";
    }
}
