/*
 * Supplies the default time zone of the domain that owns a given partition, read from that
 * domain's settings configuration.
 */
package com.syratec.cc.utils;

import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.DomainSettingsUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.util.XMLConfig;

import java.util.TimeZone;

import javax.ejb.FinderException;

public final class DefaultDomainTimeZoneHolder extends AbstractValueHolder<TimeZone> {
    private final DomainSettingsLocal domainSettingsLocal;
    private static final long DB_ACCESS_TIMEOUT = 60000L;

    /**
     * Resolves partition to domain to domain settings once, so a missing partition or settings
     * entity fails construction with FinderException.
     */
    public DefaultDomainTimeZoneHolder(long partitionId) throws FinderException {
        super(DB_ACCESS_TIMEOUT);
        PartitionLocal partLocal = LocalHomes.getPartitionHome(false).findById(partitionId);
        Long domainId = (Long) partLocal.getDomain().getPrimaryKey();
        domainSettingsLocal = DomainSettingsUtil.getLocalHome(partitionId).findByDomainId(domainId);
    }

    @Override
    protected TimeZone getNewValue() {
        // Each call reads the current domain configuration; a configuration failure surfaces as an
        // unchecked RuntimeException.
        try {
            DomainConfig domainConfig = domainSettingsLocal.getDomainConfig();

            return domainConfig.getDefaultTimeZone();
        } catch (XMLConfig.XMLConfigException e) {
            throw new RuntimeException("Could not obtain domain default time zone.", e);
        }
    }
}
