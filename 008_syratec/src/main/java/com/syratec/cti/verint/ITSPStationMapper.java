/*
 * Rewrites a station ID according to its station type. VoIP addresses lose everything from the
 * first "@". PSTN numbers may be rewritten by the first matching pattern of a SIP provider group,
 * found through the call center's bill rates. Any other type, and any PSTN number for which no
 * group or pattern applies, comes back unchanged. The call center service is required, but the SIP
 * provider storage may be null, which turns PSTN rewriting off.
 */
package com.syratec.cti.verint;

import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.SipProviderPatternsValue;
import com.syratec.inf.station.PstnStation;
import com.syratec.inf.station.StationType;
import com.syratec.telecom.PstnAllocations;
import com.syratec.telecom.sipproviders.SipProviderStorage;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ITSPStationMapper implements StationMapper {

    private final CallCenterService ccs;
    private final SipProviderStorage sipProviderStorage;

    public ITSPStationMapper(CallCenterService ccs, SipProviderStorage sipProviderStorage) {
        this.ccs = Preconditions.checkNotNull(ccs);
        this.sipProviderStorage = sipProviderStorage;
    }

    @Override
    public String convert(String input, String stationType) {
        // Null or empty input throws IllegalArgumentException before any type check.
        Preconditions.checkArgument(input != null && !input.isEmpty());

        // For example "1001@host" gives "1001"; input without "@" comes back whole.
        if (StationType.VOIP.getName().equals(stationType))
            return input.split("@")[0];

        if (StationType.PSTN.getName().equals(stationType)) {
            if (sipProviderStorage == null) {
                LOG.debug("SIP provider storage is null. Use PSTN number {}", input);
                return input;
            }
            // The bill rate is looked up with the domain's ANI as caller and the input as the
            // dialled number. Its group string is split into a mutable list so the next call can
            // prune it in place.
            final CallLog callLog = ccs.getCallLog();
            final String ani = ccs.getDomainSettingsLocal().getAni();
            final String dnis = input;
            final CallBillRate rate = callLog.getBillRateForNumber(ani, dnis, CallType.STATION.getLegacyTypeId());
            final Collection<String> originalGroups = Lists.newArrayList(PstnAllocations.splitGroups(rate.getGroup()));
            // keeps only the groups that belong to SIP carriers
            PstnStation.retainSIPCarrierGroups(originalGroups, sipProviderStorage.getGroupList());
            if (!originalGroups.isEmpty()) {
                // Only the first remaining SIP carrier group is used.
                final String group = originalGroups.iterator().next();
                final SipProviderPatternsValue[] patterns = sipProviderStorage.getValue(group).getSipProviderPatternss();
                if (patterns != null && patterns.length > 0) {
                    // Sorts the patterns in place into their natural order, which decides which
                    // pattern is tried first.
                    Arrays.sort(patterns);

                    for (SipProviderPatternsValue pattern : patterns) {
                        // The first matching pattern decides: its non-empty output is returned,
                        // while an empty or null output is logged and the input is returned
                        // without trying later patterns.
                        if (pattern!= null && pattern.patternMatch(input)) {
                            String output = pattern.transform(input);

                            if (output != null && !output.isEmpty()) {
                                LOG.debug("PSTN number '{}' transformed to '{}' using group '{}' pattern [{},{}]", input, output, group, pattern.getPattern(), pattern.getOutput());
                                return output;
                            }

                            LOG.error("Group '{}' pattern [{},{}] returned empty", group, pattern.getPattern(), pattern.getOutput());
                            return input;
                        }
                    }
                }
            }
        }

        return input;
    }


    private static final Logger LOG = LoggerFactory.getLogger(ITSPStationMapper.class);
}
