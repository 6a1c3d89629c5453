package com.syratec.service;

import com.syratec.service.annotations.VccService;
import com.syratec.service.annotations.VccServiceName;

import java.lang.reflect.Constructor;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.inject.spi.ProcessAnnotatedType;
import javax.enterprise.inject.spi.WithAnnotations;
import javax.enterprise.util.AnnotationLiteral;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.jboss.logging.Logger;

/**
 * CDI extension of the VccServiceManager's container: puts the {@code @VccService} classes in the
 * VccServiceContext, and serves what the services inject besides each other: their logger, the
 * service manager, and the name and object name of the service being created.
 */
public class VccServiceExtension implements Extension {

	/** The logger class of the project's own logging, served when it is in the build. */
	static final String PROJECT_LOGGER = "com.syratec.util.Logger";

	private final VccServiceManager manager;

	VccServiceExtension(VccServiceManager manager) {
		this.manager = manager;
	}

	<T> void scopeServices(@Observes @WithAnnotations(VccService.class) ProcessAnnotatedType<T> event) {
		// @WithAnnotations also matches types having the annotation only on a member, so the class
		// itself is checked.
		if (event.getAnnotatedType().isAnnotationPresent(VccService.class)) {
			event.configureAnnotatedType().add(VccServiceScoped.Literal.INSTANCE);
		}
	}

	void addBeans(@Observes AfterBeanDiscovery event) {
		event.addContext(new VccServiceContext(manager));
		event.addBean().types(VccServiceManager.class).createWith(c -> manager);
		// Beans added here are dependent, so each injection reads the name of the service this
		// thread creates; null outside a creation.
		event.addBean().types(String.class).qualifiers(new VccServiceNameLiteral()).createWith(c -> manager.getCreatingServiceName());
		// Not qualified: every ObjectName injection point gets the creating service's object name,
		// or null when it has none.
		event.addBean().types(ObjectName.class).createWith(c -> {
			String name = manager.getServiceObjectName(manager.getCreatingServiceName());
			try {
				return name == null ? null : new ObjectName(name);
			} catch (MalformedObjectNameException e) {
				throw new VccServiceException("Bad object name " + name, e);
			}
		});
		// The logger is named after the class declaring the injected member, e.g. a superclass for
		// an inherited field.
		event.addBean().types(Logger.class).produceWith(i -> Logger.getLogger(injectingClass(i)));
		event.addBean().types(org.slf4j.Logger.class)
				.produceWith(i -> org.slf4j.LoggerFactory.getLogger(injectingClass(i)));
		// Looked up by reflection so this module builds without it; it needs a public constructor
		// taking a Class.
		try {
			Class<?> projectLogger = Class.forName(PROJECT_LOGGER);
			Constructor<?> newLogger = projectLogger.getConstructor(Class.class);
			event.addBean().types(projectLogger).produceWith(i -> {
				try {
					return newLogger.newInstance(injectingClass(i));
				} catch (ReflectiveOperationException e) {
					throw new VccServiceException("Cannot create a " + PROJECT_LOGGER, e);
				}
			});
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			// not in the build: nothing injects it then
		}
	}

	private static Class<?> injectingClass(Instance<Object> instance) {
		InjectionPoint point = instance.select(InjectionPoint.class).get();
		return point.getMember().getDeclaringClass();
	}

	/**
	 * The qualifier instance for the String bean added above.
	 */
	@SuppressWarnings("all")
	static final class VccServiceNameLiteral extends AnnotationLiteral<VccServiceName> implements VccServiceName {
		private static final long serialVersionUID = 1L;
	}
}
