package com.syratec.inf.maintenance.distributed;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.inf.maintenance.NoDistributedService;

import java.io.Serializable;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class DistributedServiceProxyHandlerTest {

	public interface Service {
		void call();
	}

	static class Failing implements Service, Serializable {
		@Override
		public void call() {
			throw new IllegalArgumentException("bad");
		}
	}

	/** An exception of the local service reaches the proxy's caller as it is. */
	@Test
	void localServiceExceptionReachesCallerUnwrapped() {
		DistributedServiceProxyHandler handler = DistributedServiceProxyHandler.createLocal(new Failing(), Service.class, "svc");
		Service proxy = (Service) Proxy.newProxyInstance(Service.class.getClassLoader(), new Class[] { Service.class }, handler);

		assertThrows(IllegalArgumentException.class, proxy::call);
	}

	/** A handler switched to remote falls back to its own service when the primary has none. */
	@Test
	void remoteWithoutPrimaryServiceFallsBackToLocal() {
		DistributedServiceProxyHandler handler = DistributedServiceProxyHandler.createLocal(new Failing(), Service.class, "svc");
		handler.switchToRemote(invocation -> {
			throw new NoDistributedService("none");
		});
		Service proxy = (Service) Proxy.newProxyInstance(Service.class.getClassLoader(), new Class[] { Service.class }, handler);

		assertThrows(IllegalArgumentException.class, proxy::call);
	}
}
