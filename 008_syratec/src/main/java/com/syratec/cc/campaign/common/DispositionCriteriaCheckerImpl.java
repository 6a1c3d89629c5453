/*
 * Decides whether a campaign should stop because enough calls ended with selected dispositions.
 * update parses the dial profile's criteria XML into entries, each pairing a threshold count with
 * a set of disposition ids. check then sums the campaign's per-disposition counters for each entry
 * and reports the first entry whose sum meets its threshold. The parsed criteria are kept between
 * calls, so check reports nothing until update has run. Descriptions turn disposition ids into
 * names through the disposition manager.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DispoCriteriaReachedException;
import com.syratec.cc.interfaces.DispositionCriteria;
import com.syratec.cc.interfaces.DispositionInfo;
import com.syratec.cc.interfaces.DispositionManager;
import com.syratec.util.LongIntMap;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;

class DispositionCriteriaCheckerImpl implements ProfileCriteriaChecker {
    private final DispositionManager dispositionManager;
    private DispositionCriteria dispositionCriteria;

    DispositionCriteriaCheckerImpl(DispositionManager dispositionManager) {
        this.dispositionManager = dispositionManager;
    }

    public ReachedCriterion check(CampaignStatsValue statsValue) {
        ReachedCriterion reachedCriterion = null;

        // Returns null when no criteria are loaded or no entry is reached; when several entries
        // are met, only the first in list order is reported.
        if ((dispositionCriteria != null) && (dispositionCriteria.getEntries() != null)) {
            Map<Long, Integer> activeDispoCounts = getDispoCount(statsValue);

            for (DispositionCriteria.Entry criterion : dispositionCriteria.getEntries()) {
                int currentDispositionCount = calculateDispositionCountForCriterion(criterion, activeDispoCounts);
                // Equality counts as reached: with count 5 and two dispositions counted 3 and 2,
                // the sum 5 stops the campaign.
                if (criterion.count <= currentDispositionCount) {
                    reachedCriterion = new ReachedCriterionImpl(formatDescription(criterion));
                    break;
                }
            }
        }

        return reachedCriterion;
    }

    public void update(DialProfileFullValue dialProfile) throws CampaignException {
        // A fresh object is built on every update, so an empty XML string leaves no entries and
        // clears any criteria loaded earlier.
        dispositionCriteria = new DispositionCriteria();

        String dispositionCriteriaXml = dialProfile.getDispositionCriteria();
        if (!StringUtils.isEmpty(dispositionCriteriaXml)) {
            try {
                dispositionCriteria.unmarshall(dispositionCriteriaXml);
            }
            catch (JAXBException e) {
                // The parse failure becomes a CampaignException that carries only the JAXB message
                // text.
                throw new CampaignException(e.getMessage());
            }
        }

    }

    private Map<Long, Integer> getDispoCount(final CampaignStatsValue statsValue) {
        LongIntMap dispositionCounter = statsValue == null ? null : statsValue.getDispositionCounter();
        // A null stats value or counter gives an empty map, so every entry sums to zero and none
        // is reached unless its count is zero or less.
        return dispositionCounter == null ? Collections.<Long, Integer>emptyMap() : dispositionCounter.toHashMap();
    }

    private int calculateDispositionCountForCriterion(final DispositionCriteria.Entry criterion, final Map<Long, Integer> activeDispoCounts) {
        int totalCount = 0;
        for (Long disposition : criterion.dispositions) {
            // Ids that have no counter entry add nothing to the total.
            Integer count = activeDispoCounts.get(disposition);
            if (count != null) {
                totalCount += count;
            }
        }
        return totalCount;
    }

    /**
     * Result of a met criterion that maps to the disposition-criteria stop reason and can rethrow
     * itself as a DispoCriteriaReachedException.
     */
    private static class ReachedCriterionImpl implements ReachedCriterion {
        private final String description;

        ReachedCriterionImpl(String description) {
            this.description = description;
        }

        public CampaignMgr.CampaignStopReason getCampaignStopReason() {
            return CampaignMgr.CampaignStopReason.DISPOSITION_CRITERIA_REACHED;
        }

        public String getDescription() {
            return description;
        }

        public void throwException() throws CampaignException {
            throw new DispoCriteriaReachedException(description);
        }
    }

    private String formatDescription(final DispositionCriteria.Entry criterion) {
        StringBuilder sb = new StringBuilder();
        sb.append("Disposition criteria [count=");
        sb.append(criterion.count);
        sb.append(", dispositions=[");

        sb.append(Joiner.on(",").join(Iterables.transform(criterion.dispositions, new Function<Long, String>() {
            public String apply(Long dispoId) {
                DispositionInfo dispositionInfo = dispositionManager.getDispositionInfo(dispoId);
                // Ids with no disposition info appear as "Deleted", e.g. "Disposition criteria
                // [count=5, dispositions=[Deleted,Deleted]] met".
                return dispositionInfo == null ? "Deleted" : dispositionInfo.getName();
            }
        })));
        sb.append("]] met");
        return sb.toString();
    }
}
