/*
 * Checks that ejbPostCreate of MaintenanceGroupBean does not treat the new group as conflicting
 * with itself when it looks up its own core hosts. The bean runs its real methods, but its two
 * core host setters record the assigned host ids in a set, and the mock home's findByCoreHost
 * finds the bean only for those ids. So once ejbPostCreate has assigned hosts 1 and 2, a lookup of
 * either returns the bean being created.
 */
package com.syratec.inf.maintenance.ejb;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.HostRole;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocalHome;

import java.util.HashSet;
import java.util.Set;

import javax.ejb.EntityContext;
import javax.ejb.FinderException;

import org.junit.jupiter.api.Test;

class MaintenanceGroupBeanTest {

	/**
	 * Builds a domain host with the given id whose host has the CORE role, as ejbPostCreate
	 * expects of core hosts.
	 */
	private static DomainHostLocal coreHost(long id) {
		DomainHostLocal domainHost = mock(DomainHostLocal.class);
		HostLocal host = mock(HostLocal.class);
		when(domainHost.getId()).thenReturn(id);
		when(domainHost.getHost()).thenReturn(host);
		when(host.hasRole(HostRole.CORE)).thenReturn(true);
		return domainHost;
	}

	@Test
	void aNewGroupIsNotFoundAsItsOwnConflict() throws Exception {
		// CALLS_REAL_METHODS runs ejbPostCreate and setEntityContext as written; only the setters
		// are replaced below.
		MaintenanceGroupBean bean = mock(MaintenanceGroupBean.class, CALLS_REAL_METHODS);
		// The container's finder sees the core hosts this group has been given so far.
		Set<Long> assigned = new HashSet<>();
		// Recording the id on each set lets the mock finder see hosts as soon as the bean assigns
		// them.
		doAnswer(i -> assigned.add(((DomainHostLocal) i.getArgument(0)).getId())).when(bean).setPrimaryCoreHost(any());
		doAnswer(i -> assigned.add(((DomainHostLocal) i.getArgument(0)).getId())).when(bean).setMaintenanceCoreHost(any());
		MaintenanceGroupLocalHome home = mock(MaintenanceGroupLocalHome.class);
		// An unassigned id throws FinderException, as a finder does when it finds nothing; an
		// assigned one returns this same bean.
		when(home.findByCoreHost(anyLong())).thenAnswer(i -> {
			if (assigned.contains(i.getArgument(0)))
				return bean;
			throw new FinderException();
		});
		EntityContext ctx = mock(EntityContext.class);
		when(ctx.getEJBLocalHome()).thenReturn(home);
		// The context is how the bean reaches its home, and so the mock finder.
		bean.setEntityContext(ctx);

		// Hosts 1 and 2 become this group's own core hosts, so the only group the finder can
		// return for them is the bean itself.
		assertDoesNotThrow(() -> bean.ejbPostCreate(coreHost(1L), coreHost(2L), null, null));
	}
}
