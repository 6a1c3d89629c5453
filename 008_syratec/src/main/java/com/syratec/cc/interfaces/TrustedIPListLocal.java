/*
 * Entity view of one trusted IP list: whether it is enabled, its entries, its info object, and a
 * membership test for a single address.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;
import com.syratec.datamodel.entities.customer.TrustedIPListEntry;

import java.net.InetAddress;
import java.util.Set;

public interface TrustedIPListLocal extends EntityLocal<Long> {

    boolean getEnabled();

    TrustedIPInfo getTrustedIPInfo();

    void setTrustedIPInfo(TrustedIPInfo trustedIPInfo);

    boolean contains(InetAddress address);

    Set<TrustedIPListEntry> getEntries();
}
