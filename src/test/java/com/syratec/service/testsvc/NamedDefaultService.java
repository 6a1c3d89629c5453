package com.syratec.service.testsvc;

import com.syratec.service.annotations.VccService;

import javax.inject.Inject;
import javax.inject.Named;

/** Injects by a @Named without value, which names the field's own name. */
@VccService(name = "NamedDefault")
public class NamedDefaultService {

	@Inject
	@Named
	private NamedPart namedPart;
}
