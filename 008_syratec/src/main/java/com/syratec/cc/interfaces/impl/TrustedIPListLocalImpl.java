/*
 * Wraps a TrustedIPList entity behind the TrustedIPListLocal interface. Every method fetches the
 * entity through getEntity and delegates to it, including the address membership check.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.TrustedIPInfo;
import com.syratec.cc.interfaces.TrustedIPListLocal;
import com.syratec.datamodel.entities.customer.TrustedIPList;
import com.syratec.datamodel.entities.customer.TrustedIPListEntry;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

public class TrustedIPListLocalImpl
extends EntityLocalObject<TrustedIPList, TrustedIPListLocal, Long>
implements TrustedIPListLocal {

	public TrustedIPListLocalImpl() {
	}

	// TrustedIPListLocal implementation
	public boolean getEnabled() {
		return getEntity().getEnabled();
	}

	public TrustedIPInfo getTrustedIPInfo() {
		return getEntity().getTrustedIPInfo();
	}

	public void setTrustedIPInfo(TrustedIPInfo o) {
		getEntity().setTrustedIPInfo(o);
	}

	public boolean contains(InetAddress addr) {
		return getEntity().contains(addr);
	}

	public Set<TrustedIPListEntry> getEntries() {
		// The entries are copied into a new HashSet, so a caller that changes the returned set
		// does not touch the entity's own collection.
		return new HashSet<TrustedIPListEntry>(getEntity().getEntries());
	}
}
