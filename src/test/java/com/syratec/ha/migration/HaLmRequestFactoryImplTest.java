/*
 * Checks that HaLmRequestFactoryImpl still builds a request when the new backup host is null,
 * leaving the new back data-center recording NAS id empty instead of failing. Mocked domain hosts
 * have no NAS entries, and the domain supplies the active host and an old backup recording NAS
 * with id 5.
 */
package com.syratec.ha.migration;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.NASLocal;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class HaLmRequestFactoryImplTest {

	/**
	 * Each mocked domain host has the given id and name and a host whose NAS list is empty, so no
	 * NAS id can come from the host itself.
	 */
	private static DomainHostLocal domainHost(long id, String name) {
		DomainHostLocal dh = mock(DomainHostLocal.class);
		when(dh.getId()).thenReturn(id);
		when(dh.getHostName()).thenReturn(name);
		HostLocal host = mock(HostLocal.class);
		when(host.getNases()).thenReturn(Collections.emptyList());
		when(dh.getHost()).thenReturn(host);
		return dh;
	}

	@Test
	void nullNewBackupHostGivesNullNasIdsInsteadOfFailing() {
		TransactionUtils tx = mock(TransactionUtils.class);
		// Stubbed so any joinable transaction the factory starts through it is a mock rather than
		// null.
		when(tx.beginJoinableTransactionThis()).thenReturn(mock(Transaction.class));
		DomainHostLocal active = domainHost(100L, "old-prim");
		DomainLocal domain = mock(DomainLocal.class);
		when(domain.getId()).thenReturn(7L);
		when(domain.getDomainHost()).thenReturn(active);
		NASLocal oldBackupNas = mock(NASLocal.class);
		when(oldBackupNas.getId()).thenReturn(5L);
		when(domain.getBackupDataCenterRecordingsNas()).thenReturn(oldBackupNas);

		// Only the domain, the active host and a new host with id 200 are given; the other
		// reference arguments are null, among them the new backup host the test name refers to.
		HaLmRequest request = new HaLmRequestFactoryImpl(tx).create(domain, active, domainHost(200L, "new-prim"), null,
				null, null, null, 15, 60, 30, null);

		assertFalse(request.getNasHostId(HaLmRequest.Time.NEW, HaLmRequest.DC.BACK, HaLmRequest.Nas.RECORDING).isPresent());
	}
}
