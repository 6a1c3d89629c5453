/*
 * Decides which skills and agent groups one user may see. update rebuilds the user's skill and
 * group membership sets and two view-all flags from the customer caches, at most once per refresh
 * interval, and the verify methods answer from that saved state.
 */
package com.syratec.inf.dashboard;

import com.syratec.inf.dashboard.data.AgentEntityValue;
import com.syratec.inf.dashboard.data.AgentGroupEntityValue;
import com.syratec.inf.dashboard.data.SkillEntityValue;
import com.syratec.util.FlagsUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jboss.logging.Logger;

public class Filter {
	static final Logger log = Logger.getLogger(Filter.class);
	
	/**
	 * Throttle for update: after a refresh at 1,000,000 ms, calls before 1,010,000 ms return
	 * without changes.
	 */
	public final long REFRESH_INTERVAL_SECONDS = 10;
	
	/**
	 * Starts at zero, so the first update call always rebuilds the filter.
	 */
	private long lastRefreshTs;

	private final long myUserId;
	private final Set<Long> mySkills = new HashSet<Long>();
	private final Set<Long> myGroups = new HashSet<Long>();
	private boolean canViewAllSkills = false;
	private boolean canViewAllGroups = false;
	
	public Filter(long myUserId) {
		this.myUserId = myUserId;
	}
	
	public void update(AgentEntityValue user, CustomerController.SkillCache skillCache, CustomerController.AgentGroupCache groupCache) {
		
		// Skip if the filter was refreshed recently
		if( lastRefreshTs + REFRESH_INTERVAL_SECONDS*1000 > System.currentTimeMillis() )
			return;
		
		log.debug("Updating filter for user with id=" + myUserId 
				+ ": skills: " + arrayToString(skillCache.getMap().keySet())
				+ "; agentGroups: " + arrayToString(groupCache.getMap().keySet())
				);
		
		// User flag 147: may view all skills
		if (FlagsUtil.isSet(user.getFlags(), 147))
			canViewAllSkills = true;
		else
			canViewAllSkills = false;
		
		// User flag 148: may view all agent groups
		if (FlagsUtil.isSet(user.getFlags(), 148))
			canViewAllGroups = true;
		else
			canViewAllGroups = false;
		
		// A skill is kept when its agent list contains this user's id; the same rule applies to
		// groups below.
		mySkills.clear();
		for (Map.Entry<Long, SkillEntityValue> entry : skillCache.getMap().entrySet()) {
			if (entry.getValue().getAgents().contains(myUserId)) {
				mySkills.add(entry.getKey());
			}
		}
		
		myGroups.clear();
		for (Map.Entry<Long, AgentGroupEntityValue> entry : groupCache.getMap().entrySet()) {
			if (entry.getValue().getAgents().contains(myUserId)) {
				myGroups.add(entry.getKey());
			}
		}		
		
		log.debug(this);
		
		// Set only after a full rebuild, so if an exception interrupts the update, the next call
		// tries again.
		lastRefreshTs = System.currentTimeMillis();
	}
	
	public long getUserId() {
		return myUserId;
	}
	
	public boolean verifySkill(Long skillId) {
		
		if (canViewAllSkills) 
			return true;
		
		// Check for a filter skill
		if (mySkills.contains(skillId)) 
			return true;
		
		return false;
	}
	
	/**
	 * True if any listed skill belongs to the user; an empty list yields false unless all skills
	 * may be viewed.
	 */
	public boolean verifySkills(List<Long> skills) {
		
		if (canViewAllSkills) 
			return true;

		// Check for a filter skill
		for (Long skill : skills) {
			if (mySkills.contains(skill)) 
				return true;
		}
		
		return false;
	}
	
	public boolean verifyGroup(Long groupId) {
		
		if (canViewAllGroups) 
			return true;
		
		// Check for a filter group
		if (myGroups.contains(groupId)) 
			return true;
		
		return false;
	}
	
	/**
	 * True if any listed group belongs to the user; an empty list yields false unless all groups
	 * may be viewed.
	 */
	public boolean verifyGroups(List<Long> groups) {
		
		if (canViewAllGroups) 
			return true;

		// Check for a filter group
		for (Long group : groups) {
			if (myGroups.contains(group)) 
				return true;
		}
		
		return false;
	}


	
	/**
	 * Joins ids with commas and no spaces, for example 3,7,9.
	 */
	public static String arrayToString(Iterable<Long> array ) {
		StringBuffer buf = new StringBuffer();
		boolean firstValue = true;
		for (Long id : array) {
			if (!firstValue)	buf.append(",");
			buf.append(id);
			firstValue = false;
		}
		return buf.toString();
	}
	
	@Override
	public String toString() {
		return "Filter for user with id=" + myUserId 
				+ " was updated: canViewAllSkills=" + canViewAllSkills 
				+ "; canViewAllGroups=" + canViewAllGroups 
				+ "; skills: " + arrayToString(mySkills)
				+ "; agentGroups: " + arrayToString(myGroups)
				;
	}

}
