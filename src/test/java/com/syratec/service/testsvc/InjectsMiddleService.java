package com.syratec.service.testsvc;

import com.syratec.service.annotations.VccService;

import javax.inject.Inject;

/** Injects a service that it does not name in dependsOn. */
@VccService(name = "InjectsMiddle")
public class InjectsMiddleService {

	/**
	 * This injection is the only link to Middle, yet Middle must start first.
	 */
	@Inject
	private MiddleService middle;
}
