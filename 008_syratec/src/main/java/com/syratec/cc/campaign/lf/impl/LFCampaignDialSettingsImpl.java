/*
 * Adapts a ListFilteringConfig to CampaignDialSettings. The constructor copies the list id, the
 * enabled-number flags, the timezone assignment, the max dial attempts, the ASAP query order, the
 * DNC flag and the CRM criteria, and it maps the list dial mode to a campaign dial mode. Settings
 * the config does not carry either throw IllegalStateException or return fixed defaults (0, null,
 * false, empty or DISABLED), so callers may use only the supported subset.
 */
package com.syratec.cc.campaign.lf.impl;

import com.syratec.cc.campaign.interfaces.AsapQueryOrder;
import com.syratec.cc.campaign.interfaces.CampaignDialMode;
import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.interfaces.CampaignStrategiesInf;
import com.syratec.cc.campaign.interfaces.DialingRulesCfg;
import com.syratec.cc.campaign.interfaces.DialingTimezoneCfg;
import com.syratec.cc.campaign.lf.ListFilteringConfig;
import com.syratec.cc.crm.CrmCriteriaImpl;
import com.syratec.cc.interfaces.CampaignListDialingMode;
import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import lombok.ToString;

@ToString
public class LFCampaignDialSettingsImpl implements CampaignDialSettings {

	/**
	 * Rank -1 makes Lombok print the dial mode after the other toString parts.
	 */
	@ToString.Include(rank = -1)
	private final CampaignDialMode dialingMode;

	/**
	 * A list state that carries only the list id. Every other getter and the setter throw
	 * IllegalStateException.
	 */
	private static class LFCampaignListState implements CampaignListState {

		private final long listId;

		@Override
		public long getListId() {
			return listId;
		}

		@Override
		public int getListPriority() {
			throw new IllegalStateException();
		}

		@Override
		public int getRatio() {
			throw new IllegalStateException();
		}

		@Override
		public long getCycleTime() {
			throw new IllegalStateException();
		}

		@Override
		public void setCycleTime(final long cycleTime) {
			throw new IllegalStateException();
		}

		@Override
		public long getOrderId() {
			throw new IllegalStateException();
		}

		public LFCampaignListState(final long listId) {

			this.listId = listId;
		}
	}

	private final List<CampaignListState> dialingListsList;

	/**
	 * Per-number enable flags, indexed by number position in isNumberEnabled.
	 */
	private final List<Boolean> enabledNumbers;

	/**
	 * The field is excluded and the getter included, so toString shows the value by calling this
	 * getter under the field's name.
	 */
	@ToString.Include(name = "crmCriteria")
	@Override public CrmCriteria getCRMCriteria() {
		return crmCriteria;
	}

	@ToString.Exclude
	private final CrmCriteria crmCriteria;

	@ToString.Include(name = "maxDialAttempts")
	@Override public int getMaxDialAttempts() {
		return maxDialAttempts;
	}

	@ToString.Exclude
	private final int maxDialAttempts;

	@ToString.Include(name = "asapQueryOrder")
	@Override public AsapQueryOrder getAsapQueryOrder() {
		return asapQueryOrder;
	}

	@ToString.Exclude
	private final AsapQueryOrder asapQueryOrder;

	@ToString.Include
	private final boolean checkDncList;

	@ToString.Include(name = "dialingTimezoneCfg")
	@Override public DialingTimezoneCfg getDialingTimezoneCfg() {
		return dialingTimezoneCfg;
	}

	@ToString.Exclude
	private final DialingTimezoneCfg dialingTimezoneCfg;

	public LFCampaignDialSettingsImpl(final ListFilteringConfig request) {

		// Holds exactly one list, the request's, as an immutable single-element list.
		dialingListsList = ImmutableList.of(new LFCampaignListState(request.getListId()));
		enabledNumbers = request.getNumberEnabled();
		dialingTimezoneCfg = new DialingTimezoneCfg(request.getTimeZoneAssignment());
		maxDialAttempts = request.getMaxDialAttempts();
		asapQueryOrder = request.getAsapQueryOrder();
		checkDncList = request.isCheckDncList();

		// A new CrmCriteriaImpl is built from the conditions, grouping type and filter expression
		// only for EXTENDED_STRATEGY with criteria present. Otherwise the request's criteria
		// object, possibly null, is used directly.
		if (request.getDialMode() == CampaignListDialingMode.EXTENDED_STRATEGY && request.getCrmCriteria() != null) {
			CrmCriteriaImpl newCrmCriteria = new CrmCriteriaImpl();
			newCrmCriteria.setFilterParams(request.getCrmCriteria().getConditions(),
					request.getCrmCriteria().getGroupingType(), request.getCrmCriteria().getFilterExpression());
			crmCriteria = newCrmCriteria;
		} else {
			crmCriteria = request.getCrmCriteria();
		}

		// LIST_PENESTRATION maps to LIST_PENETRATION, EXTENDED_STRATEGY maps to itself, and any
		// other mode maps to VERTICAL_DIALING. A null dial mode throws NullPointerException here.
		switch (request.getDialMode()) {
		case EXTENDED_STRATEGY:

			dialingMode = CampaignDialMode.EXTENDED_STRATEGY;
			break;

		case LIST_PENESTRATION:

			dialingMode = CampaignDialMode.LIST_PENETRATION;
			break;

		default:

			dialingMode = CampaignDialMode.VERTICAL_DIALING;
		}
	}

	@Override
	public CampaignDialMode getDialMode() {

		return dialingMode;
	}

	/**
	 * Training mode is never on for these settings.
	 */
	@Override
	public boolean isTrainingMode() {

		return false;
	}

	@Override
	public long getMinimumDurationTimeout() {

		throw new IllegalStateException();
	}

	@Override
	public List<CampaignListState> getCampaignLists() {

		return dialingListsList;
	}

	@Override
	public boolean useListsRatios() {

		throw new IllegalStateException();
	}

	@Override
	public boolean isNumberEnabled(final int idx) {

		// Out-of-range indexes count as disabled. For example, with flags [true, false], index 0
		// is enabled while 1, 2 and -1 are not.
		return idx >= 0 && idx < enabledNumbers.size() && enabledNumbers.get(idx);
	}

	@Override
	public int getNextNumberIndex(final int idx) {

		throw new IllegalStateException();
	}

	@Override
	public long getStartDialTime(final int idx) {

		// No per-number dial window: every index gets 0.
		return 0;
	}

	@Override
	public long getStopDialTime(final int idx) {

		return 0;
	}

	@Override
	public DialingRulesCfg getDialingRulesCfg() {

		// Dialing rules are reported as DISABLED whatever the request holds.
		return DialingRulesCfg.DISABLED;
	}

	@Override
	public boolean checkDncList() {

		return checkDncList;
	}

	@Override
	public long getMaxAsapTime() {

		throw new IllegalStateException();
	}

	@Override
	public byte getAsapMaxDialAttemps() {

		throw new IllegalStateException();
	}

	@Override
	public CRMFieldInfo getMappedToAniField() {
		return null;
	}

	@Override
	public long getSettingsVersion() {
		throw new IllegalStateException();
	}

	@Override
	public boolean isCrmModificationTimeRequired() {
		return false;
	}

    @Override
    public CampaignStrategiesInf getDialingStrategies() {
        return null;
    }

	@Override
	public Set<CRMFieldInfo> getAmpCrmFields() {
		return Collections.emptySet();
	}
}
