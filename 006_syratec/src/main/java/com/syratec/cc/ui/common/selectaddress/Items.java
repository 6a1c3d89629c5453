/*
 * Groups the four Storage sources for users, speed dials, campaigns and skills, so they can be
 * passed around as one argument and read back through getters.
 */
package com.syratec.cc.ui.common.selectaddress;

import com.syratec.cc.ui.common.Storage;
import com.syratec.inf.interfaces.NamedIdObject;

public final class Items {
	public Items(Storage<UserItem> users, Storage<SpeedDialItem> speedDials,
			Storage<CampaignItem> campaigns,
			Storage<? extends NamedIdObject<Long>> skills) {
		this.users = users;
		this.speedDials = speedDials;
		this.campaigns = campaigns;
		this.skills = skills;
	}

	public Storage<UserItem> getUsers() {
		return users;
	}

	public Storage<SpeedDialItem> getSpeedDials() {
		return speedDials;
	}

	public Storage<CampaignItem> getCampaigns() {
		return campaigns;
	}

	/**
	 * The wildcard lets any Storage of a NamedIdObject<Long> subtype be supplied; callers read its
	 * elements only as NamedIdObject<Long>.
	 */
	public Storage<? extends NamedIdObject<Long>> getSkills() {
		return skills;
	}

	private final Storage<UserItem> users;
	private final Storage<SpeedDialItem> speedDials;
	private final Storage<CampaignItem> campaigns;
	private final Storage<? extends NamedIdObject<Long>> skills;	
}
