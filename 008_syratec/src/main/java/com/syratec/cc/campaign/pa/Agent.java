/*
 * Declares what an agent exposes: an id and its skill ids.
 */
package com.syratec.cc.campaign.pa;

import java.util.Collection;

interface Agent {

	Long getId();

	Collection<Long> getSkills();
}
