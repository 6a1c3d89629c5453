/*
 * Runs only on hosts with the sum role and depends on Base; it stays stopped unless that role is
 * given.
 */
package com.syratec.service.testsvc;

import com.syratec.service.annotations.VccService;

import javax.annotation.PostConstruct;

@VccService(name = "SumOnly", roles = "sum", dependsOn = "Base")
public class SumOnlyService {

	@PostConstruct
	void start() {
		StartLog.add("start SumOnly");
	}
}
