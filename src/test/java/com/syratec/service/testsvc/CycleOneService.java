/*
 * One half of a two-service dependency cycle with CycleTwo, so the manager must refuse to start
 * it.
 */
package com.syratec.service.testsvc;

import com.syratec.service.annotations.VccService;

import javax.annotation.PostConstruct;

@VccService(name = "CycleOne", dependsOn = "CycleTwo")
public class CycleOneService {

	@PostConstruct
	void start() {
		StartLog.add("start CycleOne");
	}
}
