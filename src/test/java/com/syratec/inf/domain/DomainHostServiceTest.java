/*
 * Checks that DeployDomainRequest answers the AMF callback with a failure, and never with OK, for
 * a domain whose partition reports flags 1. The service is built with new, so its private log
 * field and its two app maps are set by reflection. The AMF handle is a mock assigned directly,
 * and the request runs on the test thread.
 */
package com.syratec.inf.domain;

import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;
import org.saforum.ais.AisStatus;
import org.saforum.ais.amf.AmfHandle;

class DomainHostServiceTest {

	/**
	 * Sets a field declared on DomainHostService itself; getDeclaredField does not find fields of
	 * a superclass.
	 */
	private static void set(Object target, String name, Object value) throws Exception {
		Field f = DomainHostService.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	@Test
	void aDomainThatCannotBeDeployedIsNotReportedActive() throws Exception {
		DomainHostService service = new DomainHostService();
		set(service, "log", Logger.getLogger(DomainHostService.class));
		set(service, "deployedDomainApps", new ConcurrentHashMap<>());
		set(service, "underConstructionApps", new ConcurrentHashMap<>());
		AmfHandle amf = mock(AmfHandle.class);
		service.amfHandle = amf;
		PartitionLocal partition = mock(PartitionLocal.class);
		when(partition.getFlags()).thenReturn(1L); // the account is disabled
		DomainLocal domain = mock(DomainLocal.class);
		when(domain.getId()).thenReturn(5L);
		when(domain.getName()).thenReturn("d5");
		when(domain.getPartition()).thenReturn(partition);

		// The request is an inner class bound to this service; 11 is the invocation id the
		// response must carry.
		service.new DeployDomainRequest(domain, 11L).run();

		verify(amf).response(11L, AisStatus.ERR_FAILED_OPERATION);
		// Guards against answering the same request both as failed and as OK.
		verify(amf, never()).response(anyLong(), eq(AisStatus.OK));
	}
}
