/*
 * Describes a skill-targeted ACD address built from a collection of (skill ID, skill name) pairs.
 * The call leg address, display text, single skill ID and skill name all come from whichever pair
 * the collection's iterator returns first. getSkillsID exposes every ID. A null or empty
 * collection gives a null ID and name and the display "skill:Unknown".
 */
package com.syratec.cc.app.addr;

import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class AppSkillAddr extends AppACDAddr {
	private final Collection<Pair<Long /*skillID*/, String /*skillName*/>> skills;

	public AppSkillAddr(Collection<Pair<Long /*skillID*/, String /*skillName*/>> skills, String ani) {
		// A static helper is used because the super call must come before any field is assigned,
		// so the instance field cannot be read yet; a null or empty collection passes a null ID to
		// createSkillAddress.
		super(AppType.SKILL, CallLegAddress.createSkillAddress(getSkillID(skills)), ani);
		this.skills = skills;
	}
	
	private static Long getSkillID(Collection<Pair<Long, String>> skills) {
		if (skills != null) {
			Iterator<Pair<Long, String>> it = skills.iterator();
			if (it.hasNext()) {
				return it.next().first;
			}
		}
		return null;
	}
	
	private Pair<Long /*skillID*/, String /*skillName*/> getFirstSkill() {
		if (skills == null)
			return null;
		
		Iterator<Pair<Long, String>> it = skills.iterator();
		if (it.hasNext()) {
			return it.next();
		}
		return null;
	}

	@Override
	public boolean isSkill() {
		return true;
	}
	
	@Override
	public String getDisplay() {
		Pair<Long /*skillID*/, String /*skillName*/> skill = getFirstSkill();
		if (skill != null) {
			return "skill:" + skill.second;
		} else
			return "skill:Unknown";
	}
	
	@Override
	public Long getSkillID() {
		Pair<Long /*skillID*/, String /*skillName*/> skill = getFirstSkill();
		if (skill != null)
			return skill.first;
		else
			return null;
	}
	
	@Override
	public String getSkillName() {
		Pair<Long /*skillID*/, String /*skillName*/> skill = getFirstSkill();
		if (skill != null)
			return skill.second;
		else
			return null;
	}
	
	@Override
	public Collection<Long> getSkillsID() {
		if (skills == null)
			return null;
		
		// A new list is built on each call in iteration order, and duplicate IDs are kept.
		Collection<Long> sks = new ArrayList<Long>();
		for(Pair<Long, String> skillID: skills) {
			sks.add(skillID.first);
		}
		return sks;
	}
	
	@Override
	public String toString() {
		// When skills is null, the concatenation prints "(null)".
		return super.toString()+"("+getSkillsID()+")";
	}
}
