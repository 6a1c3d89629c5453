/*
 * Turns a campaign value into an Avro Campaign record, choosing an inbound, outbound or unknown
 * configuration from the campaign's type. Inbound campaigns carry their DNIS values directly and
 * are mapped without any lookup. Outbound campaigns hold only an SMS DNIS id, which is resolved
 * through the injected DNIS home before the same mapping runs. Missing or unresolvable DNIS
 * entries become null rather than failing the conversion.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.campaign.Campaign;
import com.syratec.avro.config.campaign.InboundCampaignConfiguration;
import com.syratec.avro.config.campaign.OutboundCampaignConfiguration;
import com.syratec.avro.config.dnis.Dnis;
import com.syratec.avro.config.dnis.SmsOptions;
import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.dataservices.DataservicesUtils;
import com.syratec.inf.interfaces.DNISLocal;
import com.syratec.inf.interfaces.DNISLocalHome;
import com.syratec.inf.interfaces.DNISValue;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ejb.FinderException;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
class CampaignsConverter {

    private final DNISLocalHome dnisLocalHome;

    /**
     * Throws if the campaign or its id is null. The inbound check runs first, so a campaign that
     * both helpers accept gets the inbound configuration.
     */
    public Campaign convert(@NonNull PDCampaignValue campaign) {
        Objects.requireNonNull(campaign.getId(), "campaign.id is null");

        final Campaign.Builder campaignBuilder = Campaign.newBuilder()
                                                         .setId(campaign.getId())
                                                         .setName(campaign.getName());

        if (CampaignUtils.isInbound(campaign)) {
            campaignBuilder.setConfiguration(convertInboundCampaign(campaign));
        } else if (CampaignUtils.isOutbound(campaign)) {
            campaignBuilder.setConfiguration(convertOutboundCampaign(campaign));
        } else {
            campaignBuilder.setConfiguration(DataservicesUtils.UNKNOWN);
        }

        return campaignBuilder.build();
    }

    private static InboundCampaignConfiguration convertInboundCampaign(PDCampaignValue campaign) {
        final InboundCampaignConfiguration.Builder cfgBuilder = InboundCampaignConfiguration.newBuilder();

        // Each DNIS maps one-to-one, so a null entry stays a null element in the list.
        cfgBuilder.setDnises(Arrays.stream(campaign.getDNISs())
                                   .map(CampaignsConverter::convertDnis)
                                   .collect(Collectors.toList()));

        return cfgBuilder.build();
    }

    private OutboundCampaignConfiguration convertOutboundCampaign(PDCampaignValue campaign) {
        final OutboundCampaignConfiguration.Builder cfgBuilder = OutboundCampaignConfiguration.newBuilder();

        cfgBuilder.setSmsDnis(convertDnis(campaign.getSmsDnisId()));

        return cfgBuilder.build();
    }

    /**
     * A null id means there is no SMS DNIS and yields null without a lookup. The check also keeps
     * the unboxing into the long parameter from failing.
     */
    private Dnis convertDnis(Long dnisId) {
        return dnisId != null
                ? convertDnis(findDnisValueById(dnisId))
                : null;
    }

    /**
     * A FinderException is logged with the id and turned into null, which the DNIS mapping then
     * passes through as null.
     */
    private DNISValue findDnisValueById(long dnisId) {
        try {
            final DNISLocal dnisLocal = dnisLocalHome.findById(dnisId);
            return dnisLocal.getDNISValue();
        } catch (FinderException e) {
            log.error("Failed to find DNIS for id={}", dnisId, e);
            return null;
        }
    }

    private static Dnis convertDnis(DNISValue dnisValue) {
        if (dnisValue == null) {
            return null;
        }

        // The DNIS name becomes the record's number.
        final Dnis.Builder dnisBuilder = Dnis.newBuilder()
                                             .setId(dnisValue.getId())
                                             .setNumber(dnisValue.getName());

        // Only an explicit TRUE sets SMS options; false or null leaves them unset.
        if (Boolean.TRUE.equals(dnisValue.isSMSEnabled())) {
            dnisBuilder.setSmsOptions(new SmsOptions(Boolean.TRUE));
        }

        return dnisBuilder.build();
    }

    public CampaignsConverter(DNISLocalHome dnisLocalHome) {
        this.dnisLocalHome = dnisLocalHome;
    }
}
