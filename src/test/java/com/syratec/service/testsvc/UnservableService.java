/*
 * Declares a VccService named Unservable whose only injected dependency is a Callable of String.
 */
package com.syratec.service.testsvc;

import com.syratec.service.annotations.VccService;

import java.util.concurrent.Callable;

import javax.inject.Inject;

@VccService(name = "Unservable")
public class UnservableService {

	@Inject
	private Callable<String> nothingImplementsThis;
}
