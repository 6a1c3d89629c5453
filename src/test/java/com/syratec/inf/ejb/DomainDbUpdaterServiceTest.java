/*
 * Checks that a schema update that throws is still answered to the AMF handle as
 * ERR_FAILED_OPERATION. The service's logger, EJB service, HA handle and executor are private and
 * are set by reflection. setCsiCallback hands the work to the one-thread pool, so the check waits
 * on the mock instead of on the call.
 */
package com.syratec.inf.ejb;

import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.saforum.ais.AisStatus;
import org.saforum.ais.amf.AmfHandle;
import org.saforum.ais.amf.CsiDescriptor;
import org.saforum.ais.amf.HaState;
import org.slf4j.LoggerFactory;

class DomainDbUpdaterServiceTest {

	private static void set(Object target, String name, Object value) throws Exception {
		Field f = DomainDbUpdaterService.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	@Test
	void aFailedSchemaUpdateIsAnsweredAsFailed() throws Exception {
		DomainDbUpdaterService service = new DomainDbUpdaterService();
		EJBService ejb = mock(EJBService.class);
		// The update throws for any domain id and flag, so the result does not depend on how the
		// CSI name is read.
		doThrow(new IllegalStateException("update failed")).when(ejb).updateDBSchemaForDomain(anyLong(), anyBoolean());
		AmfHandle amf = mock(AmfHandle.class);
		// One worker with an unbounded queue: tasks run one at a time, off the test thread.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
		set(service, "log", LoggerFactory.getLogger(DomainDbUpdaterService.class));
		set(service, "m_ejbService", ejb);
		set(service, "m_haHandle", amf);
		set(service, "ejbPool", pool);
		CsiDescriptor csi = new CsiDescriptor();
		csi.csiName = "domain/5";
		try {
			service.setCsiCallback(11L, "DomainDbUpdater", HaState.ACTIVE, csi);

			// timeout(5000) polls for up to five seconds, as the answer comes from the pool thread
			// and may arrive after setCsiCallback has returned.
			verify(amf, timeout(5000)).response(11L, AisStatus.ERR_FAILED_OPERATION);
		} finally {
			// Ends the worker thread even when the verification times out.
			pool.shutdownNow();
		}
	}
}
