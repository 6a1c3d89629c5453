/*
 * Contract for a registry that maps names to objects, with bind, unbind and lookup.
 */
package com.syratec.binding;

public interface BindingProvider {
    final String SERVICE_NAME = "Binding";
    
    Object bind(String name, Object object);
    Object unbind(String name);
    <T> T lookup(String name) throws BindingNotFoundException;
}
