/*
 * Hands out instances by class: a bound provider comes first, then a cached @Singleton, then a
 * fresh object built by reflection whose constructor parameters are resolved recursively through
 * getInstance. The two maps are the shared state, filled by bind and by the first request for each
 * singleton.
 */
package com.syratec.ws.admin.rest.common.di.locator;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Dependency injection of the REST admin web services: hands out the instance of a class, made
 * through its {@link Inject @Inject} constructor (else its no-argument one) with each parameter
 * resolved the same way; a {@link Provider Provider&lt;T&gt;} parameter gets a provider of T. Classes
 * marked {@link Singleton @Singleton} are made once. Types that cannot be made so (interfaces,
 * outside objects) are bound to a provider with {@link #bind}.
 */
public class ServiceLocator {

    /**
     * Explicit bindings are looked up before any reflection; binding the same class again replaces
     * the earlier provider.
     */
    private final Map<Class<?>, Provider<?>> bindings = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> singletons = new ConcurrentHashMap<>();

    public <T> ServiceLocator bind(Class<T> type, Provider<? extends T> provider) {
        bindings.put(type, provider);
        return this;
    }

    public <T> T getInstance(Class<T> type) {
        Provider<?> bound = bindings.get(type);
        if (bound != null) {
            // A bound provider is called on every request, so whether its result is shared is up
            // to that provider.
            return type.cast(bound.get());
        }
        if (type.isAnnotationPresent(Singleton.class)) {
            Object existing = singletons.get(type);
            if (existing == null) {
                // Double-checked creation: the lock keeps two threads from both building the same
                // singleton, and the second lookup returns the instance the first thread stored.
                synchronized (singletons) {
                    existing = singletons.get(type);
                    if (existing == null) {
                        existing = create(type);
                        singletons.put(type, existing);
                    }
                }
            }
            return type.cast(existing);
        }
        return create(type);
    }

    public <T> Provider<T> getProvider(Class<T> type) {
        // The provider calls getInstance on each get, so it follows the bindings and singleton
        // rule at that moment, not at injection time.
        return () -> getInstance(type);
    }

    private <T> T create(Class<T> type) {
        Constructor<?> constructor = findConstructor(type);
        Type[] parameterTypes = constructor.getGenericParameterTypes();
        Object[] args = new Object[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            args[i] = resolve(parameterTypes[i], type);
        }
        try {
            constructor.setAccessible(true);
            return type.cast(constructor.newInstance(args));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    private Object resolve(Type parameterType, Class<?> owner) {
        if (parameterType instanceof Class) {
            return getInstance((Class<?>) parameterType);
        }
        if (parameterType instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) parameterType;
            Type[] arguments = parameterized.getActualTypeArguments();
            // Only Provider<X> with a plain class X becomes a provider; any other parameterized
            // type is resolved by its raw type, so List<String> is looked up as List.class.
            if (parameterized.getRawType() == Provider.class && arguments[0] instanceof Class) {
                return getProvider((Class<?>) arguments[0]);
            }
            return getInstance((Class<?>) parameterized.getRawType());
        }
        throw new IllegalStateException("Cannot inject " + parameterType + " into " + owner.getName());
    }

    private static Constructor<?> findConstructor(Class<?> type) {
        Constructor<?> noArgs = null;
        // An @Inject constructor is returned as soon as it is met; with several, whichever
        // getDeclaredConstructors lists first wins, and the no-argument one is only the fallback.
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (constructor.isAnnotationPresent(Inject.class)) {
                return constructor;
            }
            if (constructor.getParameterCount() == 0) {
                noArgs = constructor;
            }
        }
        if (noArgs == null) {
            throw new IllegalStateException(type.getName() + " has neither an @Inject nor a no-argument constructor");
        }
        return noArgs;
    }
}
