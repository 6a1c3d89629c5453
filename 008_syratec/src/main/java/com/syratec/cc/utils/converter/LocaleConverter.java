/*
 * Turns a locale id into a named reference by looking the locale up within one domain, through a
 * locale home chosen by partition.
 */
package com.syratec.cc.utils.converter;

import com.syratec.avro.event.common.NamedReference;
import com.syratec.cc.interfaces.LocaleLocalHome;
import com.syratec.util.CustomerLocalHomes;

public class LocaleConverter extends ConfigChangeConverter<Long, NamedReference> {

    private final Long domainId;
    private final LocaleLocalHome localeHome;

    public LocaleConverter(Long domainId, Long partitionId) {
        this.domainId = domainId;
        localeHome = CustomerLocalHomes.getLocaleHome(partitionId);
    }

    @Override
    public NamedReference convert(Long localeId) {
        // A null id gives null, and so does a lookup returning null; a lookup that throws is
        // rethrown unchecked by mute.
        return toNamedReference(onNotNull(localeId, locale -> mute(() -> localeHome.findByDomainIdLocaleId(domainId, locale)), null));
    }
}
