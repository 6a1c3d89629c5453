package com.syratec.service;

import java.lang.annotation.Annotation;

import javax.enterprise.context.spi.Context;
import javax.enterprise.context.spi.Contextual;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;

/**
 * The context of {@code @VccServiceScoped} beans: the running instance of a service class, as the
 * VccServiceManager created it. A service is injected into another only while it runs; the manager
 * starts the services named in dependsOn first, and a service that is injected but not named there
 * when it is injected.
 */
class VccServiceContext implements Context {

	private final VccServiceManager manager;

	VccServiceContext(VccServiceManager manager) {
		this.manager = manager;
	}

	@Override
	public Class<? extends Annotation> getScope() {
		return VccServiceScoped.class;
	}

	/**
	 * A miss here is an injection into the service being created, so the injected service starts
	 * as its dependency; with no start on this thread it stays null and the injection fails.
	 */
	@Override
	public <T> T get(Contextual<T> contextual, CreationalContext<T> creationalContext) {
		T instance = get(contextual);
		if (instance == null) {
			instance = (T) manager.startInjected(((Bean<T>) contextual).getBeanClass());
		}
		if (instance == null) {
			throw new VccServiceException("No running VCC service of " + ((Bean<T>) contextual).getBeanClass().getName()
					+ " to inject: a service injects only services that it depends on");
		}
		return instance;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(Contextual<T> contextual) {
		return (T) manager.getRunningInstance(((Bean<T>) contextual).getBeanClass());
	}

	/**
	 * Always active: a service that does not run is reported by get, not by an inactive scope.
	 */
	@Override
	public boolean isActive() {
		return true;
	}
}
