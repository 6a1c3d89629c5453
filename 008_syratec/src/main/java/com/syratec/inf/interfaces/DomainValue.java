package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * What a user session tells its client about the domain: its id and name, the short name of its
 * tenant (used in the web application URLs), its settings (the domain configuration as XML) and
 * its contact database, if any.
 */
public class DomainValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * Every field is set once in the constructor and never reassigned; the CRMValue reference is
     * kept as given.
     */
    private final Long id;
    private final String name;
    private final String tenantShortName;
    private final String settings;
    private final CRMValue crm;

    public DomainValue(Long id, String name, String tenantShortName, String settings, CRMValue crm) {
        this.id = id;
        this.name = name;
        this.tenantShortName = tenantShortName;
        this.settings = settings;
        this.crm = crm;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getTenantShortName() {
        return tenantShortName;
    }

    /** The domain configuration as XML; null if it could not be read. */
    public String getSettings() {
        return settings;
    }

    /** The contact database of the domain; null if it has none of its own. */
    public CRMValue getCRM() {
        return crm;
    }

    @Override
    public String toString() {
        // Settings and the contact database are left out, so logging a value does not print the
        // whole configuration XML.
        return "DomainValue[id=" + id + ", name=" + name + ", tenant=" + tenantShortName + "]";
    }
}
