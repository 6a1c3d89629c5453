/*
 * Checks that SwitchedResources counts how many times each resource was added. Adding one agent
 * description twice and removing it once must leave a count of 1, with the description still
 * listed under AGENT.
 */
package com.syratec.inf.maintenance.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.inf.maintenance.ResourceDesc;

import java.util.Collections;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SwitchedResourcesTest {

	@Test
	void anIdAddedTwiceKeepsItsDescriptionAfterOneRemove() {
		SwitchedResources res = new SwitchedResources();
		ResourceDesc agent = new ResourceDesc(ResourceType.AGENT, 7L, "agent 7");
		res.addAll(Collections.singleton(agent));
		res.addAll(Collections.singleton(agent));

		res.remove(agent);

		assertEquals(1, res.count(agent));
		assertEquals(Set.of("agent 7"), res.describtionsByType(ResourceType.AGENT));
	}
}
