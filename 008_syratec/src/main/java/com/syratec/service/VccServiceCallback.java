package com.syratec.service;

/**
 * Given to VccServiceManager.registerService: called with the new service instance after its
 * injection and before its {@code @PostConstruct}, so that the registrar can hand it what it needs.
 */
@FunctionalInterface
public interface VccServiceCallback<T> {

	void call(Object service) throws Exception;
}
