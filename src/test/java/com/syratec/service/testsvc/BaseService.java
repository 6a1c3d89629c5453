/*
 * The base of the test dependency chain. It logs its start and stop to the start log and offers a
 * greeting as a management operation.
 */
package com.syratec.service.testsvc;

import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

/**
 * "Base" is the name that other services list in dependsOn and that getService looks up.
 */
@VccService(name = "Base")
@MBean(objectName = "five9.test:service=Base", description = "Test base service")
public class BaseService {

	@PostConstruct
	void start() {
		StartLog.add("start Base");
	}

	@PreDestroy
	void stop() {
		StartLog.add("stop Base");
	}

	@MBeanOperation(description = "Greets", impactType = MBeanOperation.ImpactType.INFO)
	public String greet(@MBeanParameter(name = "who", description = "Who to greet") String who) {
		// For "world" this returns "Hello world".
		return "Hello " + who;
	}
}
