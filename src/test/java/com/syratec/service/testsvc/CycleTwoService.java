/*
 * Closes the cycle with CycleOne; its dependency on Base can be met, so only the cycle makes it
 * fail.
 */
package com.syratec.service.testsvc;

import com.syratec.service.annotations.VccService;

import javax.annotation.PostConstruct;

@VccService(name = "CycleTwo", dependsOn = {"Base", "CycleOne"})
public class CycleTwoService {

	@PostConstruct
	void start() {
		StartLog.add("start CycleTwo");
	}
}
