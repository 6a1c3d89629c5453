/*
 * Maps the call-center dial-profile value objects onto Avro campaign-profile records, one field at
 * a time. The public convert entry copies the scalar fields and hands each nested part to an
 * overload of convert. Those parts are the two ANI settings blocks, the field-view mode, and every
 * field view with its related field and type. The compiler picks each overload from the argument's
 * declared type. Each overload returns null for null input, builds a fresh Avro object through its
 * builder, and matches enums by constant name. No instance state is kept, so one converter can
 * serve any number of calls.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.campaign.profile.CampaignProfile;
import com.syratec.avro.config.campaign.profile.DialProfileAniSettingsForOutboundValue;
import com.syratec.avro.config.campaign.profile.DialProfileAniSettingsForTransfConfValue;
import com.syratec.avro.config.campaign.profile.DialProfileFieldViewMode;
import com.syratec.avro.config.campaign.profile.FieldViewFullValue;
import com.syratec.avro.config.campaign.profile.RelatedField;
import com.syratec.avro.config.campaign.profile.RelatedFieldType;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.utils.converter.ConfigChangeConverter;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Plugs into the generic config-change converter with the interface profile as the source type and
 * the Avro record as the target type.
 */
public class CampaignProfileConverter extends ConfigChangeConverter<DialProfileFullValue, CampaignProfile> {

    @Override
    public CampaignProfile convert(DialProfileFullValue p) {
        // A null profile yields null rather than an empty record, so callers must be ready for a
        // missing result.
        if (p == null) {
            return null;
        }

        // Scalars are copied unchanged, while nested getters go through the overloads below. Field
        // views are taken from their container's values list and mapped one by one in list order,
        // so an empty list gives an empty Avro list.
        return CampaignProfile.newBuilder()
                .setId(p.getId())
                .setName(p.getName())
                .setDescription(p.getDescription())
                .setFlags(p.getFlags())
                .setMaxQueueTime(p.getMaxQueueTime())
                .setCallPriority(p.getCallPriority())
                .setMaxRequeues(p.getMaxRequeues())
                .setMaxCharges(p.getMaxCharges())
                .setMaxRedials(p.getMaxRedials())
                .setStartHour(p.getStartHour())
                .setStartMinute(p.getStartMinute())
                .setStopHour(p.getStopHour())
                .setStopMinute(p.getStopMinute())
                .setStartTime1(p.getStartTime1())
                .setStartTime2(p.getStartTime2())
                .setStartTime3(p.getStartTime3())
                .setStopTime1(p.getStopTime1())
                .setStopTime2(p.getStopTime2())
                .setStopTime3(p.getStopTime3())
                .setMaxDialTime(p.getMaxDialTime())
                .setMaxAsapTime(p.getMaxAsapTime())
                .setAsapMaxDialAttemps(p.getAsapMaxDialAttemps())
                .setAnisForOutbound(convert(p.getAnisForOutbound()))
                .setAnisForTransConf(convert(p.getAnisForTransConf()))
                .setCrmCriteria(p.getCRMCriteria())
                .setDispositionCriteria(p.getDispositionCriteria())
                .setDialProfileFieldViewMode(convert(p.getDialProfileFieldViewMode()))
                .setFieldViews((List) p.getFieldViews().getValues().stream().map(this::convert).collect(Collectors.toList()))
                .setCtiForceToViewCavs(p.getCtiForceToViewCavs())
                .setDispositionsUILayout(p.getDispositionsUILayout())
                .build();
    }

    /**
     * Builds one entry of the profile's fieldViews list, converting its related field on the way.
     */
    protected FieldViewFullValue convert(com.syratec.cc.interfaces.FieldViewFullValue i) {
        if (i == null) {
            return null;
        }
        return FieldViewFullValue.newBuilder()
                .setId(i.getId())
                .setName(i.getName())
                .setOrder(i.getOrder())
                .setWidth(i.getWidth())
                .setEditable(i.getEditable())
                .setRelatedField(convert(i.getRelatedField()))
                .build();
    }

    /**
     * A null related field stays null; otherwise its type goes through the enum overload below.
     */
    protected RelatedField convert(com.syratec.cc.interfaces.RelatedField f) {
        if (f == null) {
            return null;
        }
        return RelatedField.newBuilder()
                .setId(f.getId())
                .setType(convert(f.getType()))
                .build();
    }

    protected RelatedFieldType convert(com.syratec.cc.interfaces.RelatedFieldType type) {
        if (type == null) {
            return null;
        }
        // Maps by constant name, so the Avro enum must declare every name the interface enum has.
        // Otherwise Enum.valueOf throws IllegalArgumentException and the whole profile conversion
        // fails.
        return RelatedFieldType.valueOf(type.name());
    }

    protected DialProfileFieldViewMode convert(com.syratec.cc.interfaces.DialProfileFieldViewMode e) {
        if (e == null) {
            return null;
        }
        // Same name-based mapping as for the related field type: a name the Avro enum lacks throws
        // IllegalArgumentException.
        return DialProfileFieldViewMode.valueOf(e.name());
    }

    protected DialProfileAniSettingsForTransfConfValue convert(com.syratec.cc.interfaces.DialProfileAniSettingsForTransfConfValue o) {
        if (o == null) {
            return null;
        }
        // Copies the ANI choices for transfers and conferences as they are; no field is derived.
        return DialProfileAniSettingsForTransfConfValue.newBuilder()
                .setContactFieldForANI(o.getContactFieldForANI())
                .setAniGroup(o.getAniGroup())
                .setDefaultANITransfers(o.getDefaultANITransfers())
                .setDefaultANIConferences(o.getDefaultANIConferences())
                .build();
    }

    protected DialProfileAniSettingsForOutboundValue convert(com.syratec.cc.interfaces.DialProfileAniSettingsForOutboundValue o) {
        if (o == null) {
            return null;
        }
        // The two apply-to-manual flags and the agent DID flag are read through their boolean
        // accessors and stored under the builder's setter names.
        return DialProfileAniSettingsForOutboundValue.newBuilder()
                .setContactFieldForANI(o.getContactFieldForANI())
                .setApplyMappingToManual(o.applyMappingToManual())
                .setAniGroup(o.getAniGroup())
                .setApplyAniGroupToManual(o.applyAniGroupToManual())
                .setDefaultAni(o.getDefaultANI())
                .setUseAgentDIDNumberForOutbANI(o.isUseAgentDIDNumberForOutbANI())
                .build();
    }
}
