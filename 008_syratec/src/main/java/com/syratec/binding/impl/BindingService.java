/*
 * Keeps a thread-safe registry of names to objects in a HashMap guarded by one read-write lock,
 * and exposes it as a service and as an MBean for listing and lookup. The writers bind and unbind
 * take the write lock. The readers showBindings and lookup share the read lock, so lookups can run
 * at the same time but never see a half-finished put or remove.
 */
package com.syratec.binding.impl;

import com.syratec.binding.BindingNotFoundException;
import com.syratec.binding.BindingProvider;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@VccService(name = BindingProvider.SERVICE_NAME)
@MBean(objectName = BindingService.OBJECT_NAME, description = "Binding Service.")
public class BindingService implements BindingProvider {
    public static final String OBJECT_NAME = "five9:service=" + SERVICE_NAME;

    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    /**
     * HashMap is not thread-safe, so each method here reaches it only while holding rwLock.
     */
    private final Map<String, Object> map = new HashMap<>();

    @MBeanOperation(description = "Show all bindings")
    public String showBindings() {
        StringBuilder out = new StringBuilder(1024);
        rwLock.readLock().lock();
        try {
            out.append("Number of bindings: ").append(map.size()).append("\n\n");
            for (Map.Entry<String, Object> entry : map.entrySet())
                out.append('"').append(entry.getKey()).append("\" => ").append(entry.getValue()).append("\n");
        } finally {
            rwLock.readLock().unlock();
        }
        return out.toString();
    }

    @Override
    public Object bind(String name, Object value) {
        rwLock.writeLock().lock();
        try {
            // Returns the value previously bound to the name, or null if there was none, so
            // callers can tell when a binding was replaced.
            return map.put(name, value);
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    @Override
    public Object unbind(String name) {
        rwLock.writeLock().lock();
        try {
            return map.remove(name);
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    @MBeanOperation(description = "Lookup object by name")
    public <T> T lookup(@MBeanParameter(name = "name", description = "A name to lookup") String name) throws BindingNotFoundException {
        rwLock.readLock().lock();
        try {
            Object obj = map.get(name);
            // A name bound to null is reported as missing, the same as a name that was never
            // bound.
            if (obj == null) {
                throw new BindingNotFoundException("Unable to find binding by name \"" + name + "\"");
            }
            // The cast is unchecked because of erasure, so a wrong T fails with ClassCastException
            // where the caller assigns the result, not here.
            return (T)obj;
        } finally {
            rwLock.readLock().unlock();
        }
    }
}
