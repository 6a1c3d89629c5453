/*
 * Depends on a service that is not in the build, so it must fail while Base still starts.
 */
package com.syratec.service.testsvc;

import com.syratec.service.annotations.VccService;

import javax.annotation.PostConstruct;

@VccService(name = "NeedsUnbuilt", dependsOn = {"Base", "NotInBuild"})
public class NeedsUnbuiltService {

	@PostConstruct
	void start() {
		StartLog.add("start NeedsUnbuilt");
	}
}
