/*
 * Local entity view of one blacklisted password entry for a domain, keyed by a Long id and
 * exposing its value.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;
import com.syratec.inf.interfaces.BlacklistedPasswordValue;

public interface DomainBlacklistedPasswordLocal extends EntityLocal<Long> {
    Long getId();

    BlacklistedPasswordValue getValue();
    void setValue(BlacklistedPasswordValue value);
}
