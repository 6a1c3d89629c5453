/*
 * Binds one partition id at construction and forwards it to the static locale-home lookup, so
 * callers need not repeat it.
 */
package com.syratec.util;

import com.syratec.cc.interfaces.LocaleLocalHome;

public class CustomerLocalHomesFactory {

    private final Long partitionId;

    public CustomerLocalHomesFactory(Long partitionId) {
        this.partitionId = partitionId;
    }

    public LocaleLocalHome getLocaleHome() {
        return CustomerLocalHomes.getLocaleHome(partitionId);
    }
}
