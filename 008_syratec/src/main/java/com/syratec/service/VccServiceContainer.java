/*
 * Chooses which classes go into a Weld SE container and creates service instances through it step
 * by step. beanClasses starts from the root classes, finds each class's injection points by
 * reflection and their candidate classes in the ClassIndex, follows those candidates, then prunes
 * until every injection of a kept class is served by exactly one kept class; each class left out
 * keeps a reason. open starts Weld with the kept classes; produce, postConstruct, preDestroy and
 * dispose then take an instance through its life in that order, sharing one cached InjectionTarget
 * per class.
 */
package com.syratec.service;

import com.syratec.service.annotations.VccServiceName;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionTarget;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Qualifier;

import org.jboss.logging.Logger;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * The CDI container (Weld SE) in which the VCC services are created. It holds the service classes
 * and the classes they inject, found in the ClassIndex; a class whose injections cannot all be
 * served by the build stays out, with the reason, and its service cannot start.
 */
class VccServiceContainer {

	private static final Logger log = Logger.getLogger(VccServiceContainer.class);

	/** Types that the container or the VccServiceExtension serves. */
	private static final Set<String> SERVED = new HashSet<>(Arrays.asList(
			"org.jboss.logging.Logger", "org.slf4j.Logger", VccServiceExtension.PROJECT_LOGGER,
			VccServiceManager.class.getName(), "javax.management.ObjectName",
			"javax.enterprise.inject.spi.InjectionPoint", "javax.enterprise.inject.spi.BeanManager",
			"javax.enterprise.event.Event", "javax.enterprise.inject.Instance", "javax.inject.Provider"));

	private final ClassIndex index;
	private final ClassLoader loader;
	private final Map<Class<?>, String> problems = new HashMap<>();
	/**
	 * Created on the first produce of a class; the later steps look it up by the instance's exact
	 * class, so they only work on instances that produce made.
	 */
	private final Map<Class<?>, InjectionTarget<?>> targets = new HashMap<>();
	private WeldContainer weld;
	private BeanManager beanManager;

	VccServiceContainer(ClassIndex index, ClassLoader loader) {
		this.index = index;
		this.loader = loader;
	}

	/** Starts the container with the given classes and the classes they inject. */
	void open(VccServiceManager manager, Collection<Class<?>> roots) {
		Set<Class<?>> beans = beanClasses(roots);
		// Discovery is off so that only the computed classes become beans; no JVM shutdown hook is
		// registered, so the container stops through close.
		Weld w = new Weld("vcc-" + UUID.randomUUID()).disableDiscovery().skipShutdownHook()
				.addExtension(new VccServiceExtension(manager)).addBeanClasses(beans.toArray(new Class<?>[0]));
		weld = w.initialize();
		beanManager = weld.getBeanManager();
	}

	void close() {
		if (weld != null) {
			// Nulling the field makes a second close do nothing.
			weld.shutdown();
			weld = null;
		}
	}

	/** @return why instances of the class cannot be created, or null */
	String getProblem(Class<?> type) {
		return problems.get(type);
	}

	<T> T select(Class<T> type) {
		// Needs open to have run; weld is null before it and after close.
		return weld.select(type).get();
	}

	void fire(Object event) {
		beanManager.getEvent().fire(event);
	}

	/** Creates an instance of a bean class: constructed and injected, not yet post-constructed. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	Object produce(Class<?> type, CreationalContext<?>[] context) {
		String problem = problems.get(type);
		if (problem != null) {
			throw new VccServiceException(type.getName() + " cannot be created: " + problem);
		}
		Bean bean = bean(type);
		InjectionTarget target = targets.computeIfAbsent(type,
				t -> beanManager.getInjectionTargetFactory((javax.enterprise.inject.spi.AnnotatedType) beanManager.createAnnotatedType(t))
						.createInjectionTarget(bean));
		CreationalContext cc = beanManager.createCreationalContext(bean);
		// The creational context goes back through the one-slot array; the caller keeps it for
		// dispose, which releases it.
		context[0] = cc;
		Object instance = target.produce(cc);
		// @PostConstruct is left to postConstruct so that the caller can act on the injected
		// instance in between.
		target.inject(instance, cc);
		return instance;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	void postConstruct(Object instance) {
		((InjectionTarget) targets.get(instance.getClass())).postConstruct(instance);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	void preDestroy(Object instance) {
		((InjectionTarget) targets.get(instance.getClass())).preDestroy(instance);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	void dispose(Object instance, CreationalContext<?> context) {
		((InjectionTarget) targets.get(instance.getClass())).dispose(instance);
		context.release();
	}

	private Bean<?> bean(Class<?> type) {
		// getBeans(type) also returns beans of subclasses; only the bean whose class is exactly
		// the type is wanted.
		for (Bean<?> b : beanManager.getBeans(type)) {
			if (b.getBeanClass() == type) {
				return b;
			}
		}
		throw new VccServiceException(type.getName() + " is not a bean of the service container");
	}

	// ---- which classes go into the container

	private Set<Class<?>> beanClasses(Collection<Class<?>> roots) {
		// First pass: a depth-first walk from the roots through the candidates of every injection
		// point; points holds each visited class once, so cycles end.
		Map<Class<?>, List<InjectionPoint>> points = new LinkedHashMap<>();
		List<Class<?>> todo = new ArrayList<>(roots);
		while (!todo.isEmpty()) {
			Class<?> c = todo.remove(todo.size() - 1);
			if (points.containsKey(c)) {
				continue;
			}
			List<InjectionPoint> ips;
			try {
				ips = injectionPoints(c);
			} catch (LinkageError e) {
				// The class is not put into points, so its candidates are not followed.
				problems.put(c, "it needs " + e.getMessage() + ", which is not in the build");
				continue;
			}
			points.put(c, ips);
			for (InjectionPoint ip : ips) {
				if (ip.candidates.isEmpty()) {
					// The class stays in points, but removeAll below takes out every class with a
					// problem.
					problems.put(c, "nothing in the build serves " + ip);
				}
				todo.addAll(ip.candidates);
			}
		}
		Set<Class<?>> beans = new LinkedHashSet<>(points.keySet());
		beans.removeAll(problems.keySet());
		// a class stays only if every injection of it meets exactly one class that stays
		boolean changed = true;
		while (changed) {
			changed = false;
			for (Class<?> c : new ArrayList<>(beans)) {
				for (InjectionPoint ip : points.get(c)) {
					int n = 0;
					for (Class<?> b : beans) {
						if (ip.accepts(b)) {
							n++;
						}
					}
					if (n != 1) {
						// putIfAbsent keeps an earlier reason for the same class.
						problems.putIfAbsent(c, n == 0 ? "it injects " + ip + ", which cannot be created"
								: "it injects " + ip + ", which " + n + " classes of the build serve");
						beans.remove(c);
						changed = true;
						break;
					}
				}
			}
		}
		for (Map.Entry<Class<?>, String> p : problems.entrySet()) {
			log.debugf("%s stays out of the service container: %s", p.getKey().getName(), p.getValue());
		}
		return beans;
	}

	private List<InjectionPoint> injectionPoints(Class<?> type) {
		List<InjectionPoint> result = new ArrayList<>();
		// The container cannot create these classes; the empty list keeps their injections out of
		// the walk.
		if (type.isInterface() || Modifier.isAbstract(type.getModifiers())
				|| (type.isMemberClass() && !Modifier.isStatic(type.getModifiers())) || !hasBeanConstructor(type)) {
			problems.put(type, "it is no bean class (no constructor without parameters or with @Inject)");
			return result;
		}
		// Fields and initializer methods are inherited, so superclasses up to Object are walked;
		// constructors come only from the type itself.
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Inject.class)) {
					add(result, f.getGenericType(), f, f.getDeclaringClass().getSimpleName() + "." + f.getName());
				}
			}
			for (Method m : c.getDeclaredMethods()) {
				if (m.isAnnotationPresent(Inject.class)) {
					addParameters(result, m);
				}
			}
		}
		for (Constructor<?> k : type.getDeclaredConstructors()) {
			if (k.isAnnotationPresent(Inject.class)) {
				addParameters(result, k);
			}
		}
		return result;
	}

	private static boolean hasBeanConstructor(Class<?> type) {
		for (Constructor<?> k : type.getDeclaredConstructors()) {
			if (k.getParameterCount() == 0 || k.isAnnotationPresent(Inject.class)) {
				return true;
			}
		}
		return false;
	}

	private void addParameters(List<InjectionPoint> result, Executable e) {
		for (java.lang.reflect.Parameter p : e.getParameters()) {
			add(result, p.getParameterizedType(), p, e.getDeclaringClass().getSimpleName() + "." + e.getName() + "(" + p.getType().getSimpleName() + ")");
		}
	}

	private void add(List<InjectionPoint> result, Type type, AnnotatedElement element, String where) {
		// A type variable, wildcard or generic array maps to Object.
		Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
				: type instanceof Class ? (Class<?>) type : Object.class;
		// These types need no class of the build, and neither does a String qualified with
		// @VccServiceName.
		if (SERVED.contains(raw.getName()) || (raw == String.class && element.isAnnotationPresent(VccServiceName.class))) {
			return;
		}
		List<Annotation> qualifiers = new ArrayList<>();
		for (Annotation a : element.getAnnotations()) {
			if (a.annotationType().isAnnotationPresent(Qualifier.class)) {
				qualifiers.add(a);
			}
		}
		InjectionPoint ip = new InjectionPoint(raw, qualifiers, where);
		if (element instanceof Field) {
			ip.fieldName = ((Field) element).getName();
		}
		List<Class<?>> services = new ArrayList<>();
		// Candidates are the index's concrete subtypes, loaded without initialization; anonymous
		// and local classes are skipped.
		for (String name : index.subtypesOf(raw.getName())) {
			ClassIndex.Info info = index.get(name);
			if (!info.concrete) {
				continue;
			}
			try {
				Class<?> c = Class.forName(name, false, loader);
				if (!c.isAnonymousClass() && !c.isLocalClass() && ip.accepts(c)) {
					(info.vccService ? services : ip.candidates).add(c);
				}
			} catch (ClassNotFoundException | LinkageError e) {
				// not loadable in this build: no candidate
			}
		}
		// VccService classes win: with one VccService implementation and one plain implementation
		// of an interface, only the service remains a candidate.
		if (!services.isEmpty()) {
			ip.candidates.clear();
			ip.candidates.addAll(services);
		}
		result.add(ip);
	}

	private static final class InjectionPoint {
		final Class<?> type;
		final List<Annotation> qualifiers;
		final String where;
		final List<Class<?>> candidates = new ArrayList<>();
		/** The name of the injected field, the default of a @Named without value; null for parameters. */
		String fieldName;

		InjectionPoint(Class<?> type, List<Annotation> qualifiers, String where) {
			this.type = type;
			this.qualifiers = qualifiers;
			this.where = where;
		}

		boolean accepts(Class<?> c) {
			if (!type.isAssignableFrom(c)) {
				return false;
			}
			for (Annotation q : qualifiers) {
				if (q instanceof Named) {
					Named named = c.getAnnotation(Named.class);
					String value = named == null ? null : named.value().isEmpty()
							? Character.toLowerCase(c.getSimpleName().charAt(0)) + c.getSimpleName().substring(1) : named.value();
					String wanted = ((Named) q).value().isEmpty() ? fieldName : ((Named) q).value();
					if (wanted == null || !wanted.equals(value)) {
						return false;
					}
				} else if (!q.equals(c.getAnnotation(q.annotationType()))) {
					return false;
				}
			}
			return true;
		}

		@Override
		public String toString() {
			return type.getName() + (qualifiers.isEmpty() ? "" : " " + qualifiers) + " (" + where + ")";
		}
	}
}
