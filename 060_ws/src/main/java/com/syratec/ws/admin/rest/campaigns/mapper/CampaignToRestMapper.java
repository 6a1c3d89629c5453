/*
 * Converts one stored campaign value into the REST model for an inbound, outbound or autodial
 * campaign. A static factory builds a single-use mapper that holds the campaign, the session, the
 * URI service and the disposition mapper. The matching instance method then fills the object info
 * and the common data. The dialing types also fill shared dialing data and their own fields.
 * Packed flag bits become booleans and enums, linked objects become URI references looked up
 * through the admin session, and the stored IVR schedule and strategy XML are unmarshalled and
 * mapped. Read failures become RestAdminException values.
 */
package com.syratec.ws.admin.rest.campaigns.mapper;

import com.syratec.cc.acd.SkillTransferAlgorithmTimeWindow;
import com.syratec.cc.acd.SkillTransferAlgorithmType;
import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.campaign.dialer.DialerOptions;
import com.syratec.cc.campaign.dialer.DialerOptionsBasedOnAgentAvailability;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.CampaignStrategies;
import com.syratec.cc.interfaces.CampaignStrategy;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.ObjectsNotFoundException;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributeValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.SkillGroupValue;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.helper.VisitorResult;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.CampaignFlagsUtil;
import com.syratec.inf.interfaces.DNISValue;
import com.syratec.inf.interfaces.NameNotFoundException;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ivr.scheduler.DateRange;
import com.syratec.ivr.scheduler.DaysOfWeek;
import com.syratec.ivr.scheduler.IvrSchedule;
import com.syratec.ivr.scheduler.ScheduleEntry;
import com.syratec.ivr.scheduler.ScheduleSerializer;
import com.syratec.ivr.scheduler.SpecificDate;
import com.syratec.ivr.scheduler.TimeInterval;
import com.syratec.ivr.variables.CurrencyEuroValue;
import com.syratec.ivr.variables.CurrencyPoundValue;
import com.syratec.ivr.variables.CurrencyValue;
import com.syratec.ivr.variables.DateValue;
import com.syratec.ivr.variables.ErrorCodeValue;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.KVListValue;
import com.syratec.ivr.variables.NumericValue;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.TimeValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.ValueVisitor;
import com.syratec.util.CastUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;
import com.syratec.ws.admin.rest.api.dispositions.model.RDispositionList;
import com.syratec.ws.admin.rest.api.dispositions.model.types.RDisposition;
import com.syratec.ws.admin.rest.api.export.common.model.RStandardFTCredentialsMapper;
import com.syratec.ws.admin.rest.campaigns.model.RActionOnAnswerMachine;
import com.syratec.ws.admin.rest.campaigns.model.RActionOnQueueExpiration;
import com.syratec.ws.admin.rest.campaigns.model.RAgentAvailability;
import com.syratec.ws.admin.rest.campaigns.model.RAutodialCampaign;
import com.syratec.ws.admin.rest.campaigns.model.RCallAnalysisMode;
import com.syratec.ws.admin.rest.campaigns.model.RCallWrapup;
import com.syratec.ws.admin.rest.campaigns.model.RCampaignCommonData;
import com.syratec.ws.admin.rest.campaigns.model.RCampaignDialingMode;
import com.syratec.ws.admin.rest.campaigns.model.RCampaignMode;
import com.syratec.ws.admin.rest.campaigns.model.RCampaignState;
import com.syratec.ws.admin.rest.campaigns.model.RCampaignStrategy;
import com.syratec.ws.admin.rest.campaigns.model.RCampaignTimeZoneAssignment;
import com.syratec.ws.admin.rest.campaigns.model.RCampaignType;
import com.syratec.ws.admin.rest.campaigns.model.RDialingCampaign;
import com.syratec.ws.admin.rest.campaigns.model.RDispositionAttr;
import com.syratec.ws.admin.rest.campaigns.model.RDistributionAlgorithm;
import com.syratec.ws.admin.rest.campaigns.model.RDistributionTimeFrame;
import com.syratec.ws.admin.rest.campaigns.model.RInboundCampaign;
import com.syratec.ws.admin.rest.campaigns.model.RListDialingMode;
import com.syratec.ws.admin.rest.campaigns.model.RListState;
import com.syratec.ws.admin.rest.campaigns.model.RListStateList;
import com.syratec.ws.admin.rest.campaigns.model.ROutboundCampaign;
import com.syratec.ws.admin.rest.campaigns.model.RRecording;
import com.syratec.ws.admin.rest.campaigns.model.RRegionLookupMethod;
import com.syratec.ws.admin.rest.campaigns.model.RTranscripts;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RAutodialIvrSchedule;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RBaseCustomIvrScheduleEntry;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RBaseDefaultIvrScheduleEntry;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RCustomIvrScheduleEntry;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RDateRangeScheduleInterval;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RDayOfWeek;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RDaysOfWeekScheduleInterval;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RDefaultIvrScheduleEntry;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RInboundIvrSchedule;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RScheduleInterval;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RScriptParameter;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RSpecificDateScheduleInterval;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RVisualChannelSettings;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RCurrencyType;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RCurrencyValue;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RDateValue;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RDecimalValue;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RErrorCodeValue;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RIntegerValue;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RKeyValueList;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RParameterValue;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RStringValue;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RTimeValue;
import com.syratec.ws.admin.rest.common.api.mapper.RMapperUtils;
import com.syratec.ws.admin.rest.common.api.model.RObjectInfo;
import com.syratec.ws.admin.rest.common.api.model.RTimer;
import com.syratec.ws.admin.rest.common.api.model.UriReference;
import com.syratec.ws.admin.rest.common.exception.ApiErrorTemplate;
import com.syratec.ws.admin.rest.common.exception.RestAdminException;
import com.syratec.ws.admin.rest.common.services.ResourceId;
import com.syratec.ws.admin.rest.common.services.UriService;
import com.syratec.ws.admin.rest.common.services.VccHelperFunc;
import com.syratec.ws.admin.rest.resources.crud.domain.ModelMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.xml.bind.JAXBException;

import lombok.AllArgsConstructor;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok generates the constructor from the non-static fields in declaration order: campaign,
 * disposition mapper, session, URI service. This order differs from the static factories'
 * parameter order, so a new field or a reordered one changes every constructor call below.
 */
@AllArgsConstructor
public class CampaignToRestMapper {
    private static final Logger log = LoggerFactory.getLogger(CampaignToRestMapper.class);

    /**
     * The campaign that the instance helpers (common attributes, recording, survey, dispositions,
     * dial profile) read directly, rather than taking it as a parameter.
     */
    private final PDCampaignValue domainValue;
    /**
     * Maps each full disposition attached to the campaign into its REST form while the common data
     * is built.
     */
    private final ModelMapper<RDisposition, PDDispositionFullValue> dispositionMapper;
    /**
     * Remote session used for every lookup by id or name: skills, dial profiles, survey objects,
     * dispositions, campaign lists, script and domain schedule names.
     */
    private final CCExtendedAdminSession adminSession;
    /**
     * Builds the UriReference values that point from the campaign to its linked resources.
     */
    private final UriService uriService;

    /**
     * Each factory passes the same campaign to the constructor and to the instance method. Helpers
     * that read the field and code that reads the parameter therefore see one object.
     */
    public static RInboundCampaign toRestInboundCampaign(PDCampaignValue domainCampaign,
                                                         UriService uriService,
                                                         CCExtendedAdminSession adminSession,
                                                         ModelMapper<RDisposition, PDDispositionFullValue> dispositionMapper) {
        // A fresh mapper per call, so no state carries over between campaigns.
        CampaignToRestMapper mapperVisitor = new CampaignToRestMapper(domainCampaign, dispositionMapper, adminSession, uriService);
        return mapperVisitor.toRestInbound(domainCampaign);
    }

    public static ROutboundCampaign toRestOutboundCampaign(PDCampaignValue domainCampaign,
                                                           UriService uriService,
                                                           CCExtendedAdminSession adminSession,
                                                           ModelMapper<RDisposition, PDDispositionFullValue> dispositionMapper) {
        CampaignToRestMapper mapperVisitor = new CampaignToRestMapper(domainCampaign, dispositionMapper, adminSession, uriService);
        return mapperVisitor.toRestOutbound(domainCampaign);
    }

    public static RAutodialCampaign toRestAutodialCampaign(PDCampaignValue domainCampaign,
                                                           UriService uriService,
                                                           CCExtendedAdminSession adminSession,
                                                           ModelMapper<RDisposition, PDDispositionFullValue> dispositionMapper) {
        CampaignToRestMapper mapperVisitor = new CampaignToRestMapper(domainCampaign, dispositionMapper, adminSession, uriService);
        return mapperVisitor.toRestAutodial(domainCampaign);
    }

    /**
     * The parameter shadows the field. Callers other than the static factory must pass the same
     * campaign the mapper was built with, or the common attributes and the inbound fields will
     * come from different objects.
     */
    public RInboundCampaign toRestInbound(PDCampaignValue domainValue) {
        RInboundCampaign restCampaign = RInboundCampaign.builder().build();
        setObjectInfo(restCampaign);
        // The builder's common-data object is filled in place, so it must already exist after
        // build().
        setCommonCampaignAttributesTo(restCampaign.getCommonCampaignData());

        // For inbound campaigns the line count from the domain value is exposed as the maximum
        // number of lines.
        restCampaign.setMaxNumOfLines(domainValue.getNumLines());
        // Null when the campaign has no stored schedule. An unreadable schedule aborts the whole
        // mapping with a bad-request error.
        restCampaign.setIvrSchedule(toRestInboundIvrSchedule(domainValue, adminSession, uriService));

        restCampaign.setExtension(domainValue.getExtension());

        // Each DNIS becomes a reference built from its id and name, kept in the order the domain
        // value returns them.
        List<UriReference> dnisUriList = new ArrayList<>();
        for (DNISValue dnisValue : domainValue.getDNISs()) {
            dnisUriList.add(uriService.getRefTo(ResourceId.DNIS, dnisValue.getId(), dnisValue.getName()));
        }
        restCampaign.setDnises(dnisUriList);

        restCampaign.setInboundLineUtilizationThreshold(domainValue.getInboundLineUtilizationThreshold());
        restCampaign.setInboundLineUtilizationEmails(domainValue.getInboundLineUtilizationEmails());

        restCampaign.setMaxNumUniversalWfSessions(domainValue.getMaxNumUniversalWfSessions());
        restCampaign.setMaxNumVivrSessions(domainValue.getMaxNumVivrSessions());

        return restCampaign;
    }

    /**
     * Derives the campaign type from the domain flags and compares it with the type the caller
     * asked for. A mismatch is reported as "not found" for this campaign id, not as a type error,
     * so a typed endpoint never reveals a campaign of another type.
     */
    private void checkType(final RCampaignType type, final PDCampaignValue domainValue) {
        // Common behaviour here is to return not found whenever you call
        // something on a type which doesnt fit data
        if (!RCampaignType.fromDomainFlags(domainValue.getFlags()).equals(type)) {
            // The error carries the campaign's own id. A campaign without an id is passed on as
            // null.
            throw RestAdminException.objectNotFoundById(ObjectType.CAMPAIGN, domainValue.getId());
        }
    }

    /**
     * The type check runs first, so a non-outbound campaign fails before any remote lookup is
     * made.
     */
    public ROutboundCampaign toRestOutbound(PDCampaignValue domainValue) {
        checkType(RCampaignType.OUTBOUND, domainValue);
        ROutboundCampaign restCampaign = ROutboundCampaign.builder().build();
        setObjectInfo(restCampaign);
        setCommonCampaignAttributesTo(restCampaign.getCommonCampaignData());
        setCommonRestDialingCampaignAttributesTo(restCampaign.getDialingCampaignData(), domainValue);

        // The flags word is read once and every boolean and enum below is derived from its bits.
        final Long flags = domainValue.getFlags();

        restCampaign.setDialingMode(RCampaignDialingMode.fromDomainFlags(flags));
        restCampaign.setMonitorDroppedCalls(FlagsUtil.isSet(flags, 17));
        restCampaign.setDialNumberOnTimeout(FlagsUtil.isSet(flags, 35));
        // This field is inverted: limitPreviewTime is true when bit 37 is clear and false when it
        // is set.
        restCampaign.setLimitPreviewTime(FlagsUtil.isNotSet(flags, 37));
        restCampaign.setPreviewDialImmediately(FlagsUtil.isSet(flags, CampaignUtils.PREVIEW_DIAL_IMMEDIATELY_FLAG));
        // This bit is read through CampaignFlagsUtil on the whole campaign rather than from the
        // single flags word read above.
        restCampaign.setUseTelemarketingMaxQueTimeEq1(CampaignFlagsUtil.isSet(domainValue, 67));
        restCampaign.setTrainingMode(FlagsUtil.isSet(flags, CampaignUtils.TRAINING_MODE_FLAG));

        // Set the various flag based answer machine, fax, etc. properties.
        if (FlagsUtil.isNotSet(flags, CampaignUtils.CALL_ANALYSIS_FLAG)) {
            restCampaign.setCallAnalysisMode(RCallAnalysisMode.NO_ANALYSIS);
        }
        // analyzeLevel = 1 fax only
        else if (domainValue.getAnalyzeLevel() == 1) {
            restCampaign.setCallAnalysisMode(RCallAnalysisMode.FAX_ONLY);
        }
        // any other analyzeLevel: fax and AM
        else {
            restCampaign.setCallAnalysisMode(RCallAnalysisMode.FAX_AND_ANSWERING_MACHINE);
        }
        // Actions on Answering Machine / Queue expiration are for dialers/autodial
        // dialing modes
        if (restCampaign.getDialingMode() != RCampaignDialingMode.PREVIEW) {
            RActionOnAnswerMachine actionOnAnsweringMachine = new RActionOnAnswerMachine();
            actionOnAnsweringMachine.setActionType(RActionOnAnswerMachine.ActionTypeOnAnswerMachine
                    .fromDomainFlags(flags));

            // Only PLAY_PROMPT fills prompt and wait time, and only START_IVR_SCRIPT fills the IVR
            // reference. Any other action type leaves both empty.
            if (RActionOnAnswerMachine.ActionTypeOnAnswerMachine.PLAY_PROMPT.equals(actionOnAnsweringMachine
                    .getActionType())) {
                actionOnAnsweringMachine.setPrompt(uriService.getRefTo(ResourceId.PROMPT,
                        domainValue.getPromptForAnswerMachine()));
                // The answer-machine wait time is stored in seconds, while the preview time below
                // is stored in milliseconds. Each uses the matching RTimer factory.
                actionOnAnsweringMachine.setMaxWaitTime(RTimer.fromSeconds(domainValue.getAnswMachineWaitTime()));
            } else if (RActionOnAnswerMachine.ActionTypeOnAnswerMachine.START_IVR_SCRIPT.equals(actionOnAnsweringMachine
                    .getActionType())) {
                actionOnAnsweringMachine.setIvr(uriService.getRefTo(ResourceId.SCRIPT,
                        domainValue.getIvrScriptForAnswerMachine()));
            }

            restCampaign.setActionOnAnswerMachine(actionOnAnsweringMachine);

            RActionOnQueueExpiration queueExpirationAction = new RActionOnQueueExpiration();
            queueExpirationAction
                    .setActionType(RActionOnQueueExpiration.ActionTypeOnQueueExpiration.fromDomainFlags(flags));

            // Unlike the answer-machine branch, the queue-expiration prompt and script are
            // null-guarded, so a missing id gives a null reference instead of calling the URI
            // service.
            if (RActionOnQueueExpiration.ActionTypeOnQueueExpiration.PLAY_PROMPT.equals(queueExpirationAction
                    .getActionType())) {
                queueExpirationAction.setPrompt(domainValue.getPromptForQueueTimeout() == null ? null : uriService
                        .getRefTo(ResourceId.PROMPT, domainValue.getPromptForQueueTimeout()));
            } else if (RActionOnQueueExpiration.ActionTypeOnQueueExpiration.START_IVR_SCRIPT
                    .equals(queueExpirationAction.getActionType())) {
                queueExpirationAction.setIvr(domainValue.getIvrScriptForQueueTimeout() == null ? null : uriService
                        .getRefTo(ResourceId.SCRIPT, domainValue.getIvrScriptForQueueTimeout()));
            }

            restCampaign.setActionOnQueueExpiration(queueExpirationAction);
        }

        // The queue timeout is in seconds. These four values are set in every dialing mode,
        // preview included.
        restCampaign.setMaxQueueTime(RTimer.fromSeconds(domainValue.getQueueTimeout()));
        restCampaign.setMaxDroppedCallsPercentage(domainValue.getMonitorLevel());
        restCampaign.setCallsAgentRatio(domainValue.getLine2Agent());
        // The maximum preview time is in milliseconds, unlike the queue timeout above.
        restCampaign.setMaxPreviewTime(RTimer.fromMillis(domainValue.getMaxPreviewTime()));

        // The algorithm and the time frame are mapped by enum value only when present. Otherwise
        // the REST fields keep their builder defaults.
        SkillTransferAlgorithmType algorithm = domainValue.getDistributionAlgorithm();
        if (algorithm != null) {
            restCampaign.setDistributionAlgorithm(RMapperUtils.getFromDomainValue(algorithm, RDistributionAlgorithm.class));
        }

        SkillTransferAlgorithmTimeWindow timeFrame = domainValue.getTimeFrame();
        if (timeFrame != null) {
            restCampaign
                    .setDistributionTimeFrame(RMapperUtils.getFromDomainValue(timeFrame, RDistributionTimeFrame.class));
        }

        restCampaign.setDialingPriority(domainValue.getDialingPriority());
        restCampaign.setDialingRatio(domainValue.getDialingRatio());

        return restCampaign;

    }

    /**
     * Runs the autodial type check, then the common, dialing and autodial-specific mapping in
     * sequence. Any step can throw and abort the whole result.
     */
    public RAutodialCampaign toRestAutodial(PDCampaignValue domainValue) {
        checkType(RCampaignType.AUTODIAL, domainValue);

        RAutodialCampaign restCampaign = RAutodialCampaign.builder().build();
        setObjectInfo(restCampaign);
        setCommonCampaignAttributesTo(restCampaign.getCommonCampaignData());
        setCommonRestDialingCampaignAttributesTo(restCampaign.getDialingCampaignData(), domainValue);
        restCampaign.setMaxNumOfLines(domainValue.getNumLines());
        // Unmarshals the dialer options and may look up a skill through the session.
        setAutodialCampaignDialingOptionsTo(restCampaign, domainValue, adminSession, uriService);
        restCampaign.setIvrSchedule(toRestAutodialIvrSchedule(domainValue, adminSession, uriService));
        return restCampaign;
    }

    /**
     * Returns null when the stored schedule is blank, when it has no entries, or when its first
     * entry has no script. The first entry is the default entry. Custom entries are emitted only
     * when that default exists, unlike the inbound variant.
     */
    static RAutodialIvrSchedule toRestAutodialIvrSchedule(PDCampaignValue domainValue,
                                                          CCExtendedAdminSession adminSession,
                                                          UriService uriService) {
        // A blank (whitespace-only) schedule string counts as no schedule here, whereas the
        // inbound variant only checks for null.
        if (!StringUtils.isBlank(domainValue.getIvrSchedule())) {
            IvrSchedule ivrSchedule;
            try {
                ivrSchedule = ScheduleSerializer.getInstance().unmarshall(domainValue.getIvrSchedule());
            } catch (JAXBException e) {
                throw RestAdminException.fromErrorTemplate(ApiErrorTemplate.badRequest().errorDetails(e, "Cannot read IVR schedule"));
            }

            // Entry 0 is the default entry. If it carries no script id, no autodial schedule is
            // reported at all.
            ScheduleEntry defaultDomainSchedule = getDefaultScheduleEntry(ivrSchedule);
            if (defaultDomainSchedule != null && defaultDomainSchedule.getScriptId() != null) {
                RAutodialIvrSchedule restSchedule = RAutodialIvrSchedule.builder()
                        .timeZoneId(ivrSchedule.getTimeZone().getID())
                        .defaultScheduleEntry(RBaseDefaultIvrScheduleEntry.builder()
                                .script(toRestScript(defaultDomainSchedule.getScriptId(), adminSession, uriService))
                                .scriptParameters(toRestScriptParams(defaultDomainSchedule.getParameters()))
                                .build())
                        .build();

                // Entries after the first are custom entries. For example, a schedule of size 3
                // gives entry 0 as the default and entries 1 and 2 as two custom entries, in
                // stored order.
                if (ivrSchedule.getSize() > 1) {

                    // Autodial custom entries carry only the base data (script, parameters,
                    // interval, domain schedule), without the channel flags and visual settings of
                    // inbound entries.
                    restSchedule.setCustomScheduleEntries(ivrSchedule.getEntries().stream().skip(1)
                            .map(domainSchedule -> toRestBaseCustomScheduleEntry(domainSchedule, adminSession, uriService))
                            .collect(Collectors.toList()));
                }
                return restSchedule;
            }
        }
        return null;
    }

    /**
     * Returns the first stored entry, which both schedule mappers treat as the default. Returns
     * null for a null or empty entry list.
     */
    private static ScheduleEntry getDefaultScheduleEntry(IvrSchedule ivrSchedule) {
        List<ScheduleEntry> scheduleEntries = ivrSchedule.getEntries();
        return CollectionUtils.isEmpty(scheduleEntries) ? null : scheduleEntries.get(0);
    }

    /**
     * Fills the autodial options that depend on agent availability from the serialized dialer
     * options. The REST fields are left at their defaults except those set here.
     */
    static void setAutodialCampaignDialingOptionsTo(RAutodialCampaign restCampaign,
                                                    PDCampaignValue domainValue,
                                                    CCExtendedAdminSession adminSession,
                                                    UriService uriService) {
        DialerOptionsBasedOnAgentAvailability dialOptions;
        try {
            // Any failure here is reported as a server error, including a stored options object of
            // another DialerOptions subtype, which fails the cast.
            dialOptions = (DialerOptionsBasedOnAgentAvailability) DialerOptions.unmarshall(domainValue
                    .getDialerOpts());
        } catch (Exception ex) {
            throw RestAdminException.serverError(ex, "Failed to read dialing options");
        }

        // No dialer options set
        if (dialOptions == null) {
            restCampaign.setDialIfAgentsAvailable(false);
            return;
        }

        restCampaign.setDialIfAgentsAvailable(dialOptions.isEnabled());
        if (dialOptions.isEnabled()) {
            restCampaign.setAgentAvailability(RMapperUtils.getFromDomainValue(dialOptions.getAgentStatusForCalls(),
                    RAgentAvailability.class));

            // A skill id of 0 means no skill is linked, so the reference is cleared without a
            // session call. Any other id must resolve: FinderException becomes "skill not found"
            // and RemoteException becomes a remote read failure.
            if (dialOptions.getSkillId() == 0) {
                restCampaign.setAgentSkill(null);
            } else {
                try {
                    UserGroupFullValue skill = adminSession.getSkillAttributes(dialOptions.getSkillId());
                    restCampaign.setAgentSkill(uriService.getRefTo(ResourceId.SKILL, skill));
                } catch (FinderException ex) {
                    throw RestAdminException.objectNotFoundById(ObjectType.SKILL, dialOptions.getSkillId());
                } catch (RemoteException e) {
                    throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.SKILL);
                }
            }
        }
    }

    /**
     * Fills the data shared by all three campaign types from the field campaign, making several
     * remote calls in order: dial profile, survey objects, disposition attributes. The first
     * failure aborts with a RestAdminException.
     */
    void setCommonCampaignAttributesTo(RCampaignCommonData restCampaign) {
        restCampaign.setMode(RMapperUtils.getFromDomainValue(domainValue.getMode(), RCampaignMode.class));
        restCampaign.setState(RMapperUtils.getFromDomainValue(domainValue.getState(), RCampaignState.class));
        setDialProfileTo(

                restCampaign);
        setToRestRecording(restCampaign);
        setToRestTranscripts(restCampaign);

        final RCallWrapup.RCallWrapupBuilder restCallWrapup = RCallWrapup.builder();
        final PDDispositionValue callWrapupDisposition = domainValue.getCallWrapupDisposition();
        // Call wrap-up is enabled exactly when a wrap-up disposition is set. In that case the
        // reason code, timeout and agent-not-ready flag are filled. Otherwise only enabled=false
        // is reported.
        if (callWrapupDisposition != null) {
            restCallWrapup.enabled(true);
            restCallWrapup.disposition(uriService.getRefTo(ResourceId.DISPOSITION, callWrapupDisposition));

            final ReasonCodeLightValue reasonCode = domainValue.getCallWrapupReasonCode();
            if (reasonCode != null) {
                restCallWrapup.reasonCodeName(reasonCode.getName());
            }

            // The wrap-up timeout is stored in milliseconds. Agent-not-ready comes from bit 49 of
            // the main flags.
            restCallWrapup.timeout(RTimer.fromMillis(domainValue.getCallWrapupTimeout()));
            boolean isAgentNotReady = FlagsUtil.isSet(domainValue.getFlags(), 49);
            restCallWrapup.agentNotReady(isAgentNotReady);
        } else {
            restCallWrapup.enabled(false);
        }
        restCampaign.setCallWrapup(restCallWrapup.build());

        List<UriReference> connectorsUris = new ArrayList<>();
        // Connectors and skills are sorted by ascending id so the REST lists come out in a stable
        // order whatever order the domain collections use.
        for (ConnectorLightValue lightValue : domainValue.getConnectors().getValues().stream().sorted((o1, o2) ->
                Long.compare(o1.getId(), o2.getId())).collect(Collectors.toList())) {
            connectorsUris.add(uriService.getRefTo(ResourceId.CONNECTOR, lightValue));
        }
        restCampaign.setConnectors(connectorsUris);

        List<UriReference> skills = new ArrayList<>();
        // The reference points to the skill group's user group, not the skill group value itself.
        for (SkillGroupValue skillGroupValue : Arrays.stream(domainValue.getSkillGroups()).sorted((o1, o2) ->
                Long.compare(o1.getId(), o2.getId())).collect(Collectors.toList())) {
            skills.add(uriService.getRefTo(ResourceId.SKILL, skillGroupValue.getUserGroup()));
        }
        restCampaign.setSkills(skills);

        restCampaign.setSysMsgTime(domainValue.getSysMsgTime());
        restCampaign.setSysMsg(domainValue.getSysMsg());
        restCampaign.setStateSinceTime(domainValue.getStateSinceTime());

        setDispositionAttributes(restCampaign);

        // Full dispositions are mapped one by one through the injected mapper and kept in domain
        // order, separate from the disposition attributes set just above.
        List<RDisposition> restDispositions = new ArrayList<>();
        for (PDDispositionFullValue value : domainValue.getPDDispositions()) {
            RDisposition restDisposition = dispositionMapper.mapToRest(value);
            restDispositions.add(restDisposition);
        }

        restCampaign.setDispositions(RDispositionList.of(restDispositions));

        setSurvey(restCampaign);
        restCampaign.setNoticeEmail(domainValue.getNoticeEmails());
        // The prompt and whisper prompt references are set only when their ids are present.
        // Otherwise the REST fields keep their defaults.
        if (domainValue.getPrompt() != null) {
            restCampaign.setPrompt(uriService.getRefTo(ResourceId.PROMPT, domainValue.getPrompt()));
        }

        if (domainValue.getPromptForWhispering() != null) {
            restCampaign.setPromptForWhispering(uriService.getRefTo(ResourceId.PROMPT, domainValue.getPromptForWhispering()));
        }
    }

    /**
     * A transcripts object is always attached, even when the campaign has no transcript
     * credentials, so clients always get the five export flags.
     */
    private void setToRestTranscripts(final RCampaignCommonData restCampaign) {
        final RTranscripts transcripts = new RTranscripts();
        restCampaign.setTranscripts(transcripts);

        FTCredentials domainCredentials = domainValue.getTranscriptsCredentials();
        if (domainCredentials != null) {
            transcripts.setTranscriptsCredentials(RStandardFTCredentialsMapper.mapToRest(domainCredentials));
        }

        // The export flags come from the second flags word via isSet2 (bits 68 to 72), not from
        // the main flags word.
        long flags2 = domainValue.getFlags2();

        transcripts.setExportTranscript(FlagsUtil.isSet2(flags2, 68));
        transcripts.setExportChat(FlagsUtil.isSet2(flags2, 69));
        transcripts.setExportEmail(FlagsUtil.isSet2(flags2, 70));
        transcripts.setExportSocial(FlagsUtil.isSet2(flags2, 71));
        transcripts.setExportAsAID(FlagsUtil.isSet2(flags2, 72));
    }

    /**
     * A recording object is always attached. Its booleans come from bits of the main flags word,
     * and one of them is read from the whole campaign.
     */
    private void setToRestRecording(final RCampaignCommonData restCampaign) {
        final RRecording recording = new RRecording();
        restCampaign.setRecording(recording);

        Long flags = domainValue.getFlags();

        recording.setAutoRecord(FlagsUtil.isSet(flags, 24));
        recording.setUserCanControlRecording(FlagsUtil.isSet(flags, 56));
        // The record-queue-callbacks bit is read through CampaignFlagsUtil on the campaign, like
        // the outbound bit 67.
        recording.setRecordQueueCallbacks(CampaignFlagsUtil.isSet(domainValue, 66));
        recording.setContinueRecordTo3rdParty(FlagsUtil.isSet(flags, 53));

        recording.setRecordingNameAsSid(FlagsUtil.isSet(flags, 25));
        recording.setContinueRecordOnHold(FlagsUtil.isSet(flags, 58));
        recording.setContinueRecordOnHoldAgent(FlagsUtil.isSet(flags, 59));

        // FTP credentials are exposed only when bit 23 is set and credentials are stored. Either
        // condition alone leaves the field empty.
        Boolean isFtCredential = FlagsUtil.isSet(flags, 23);
        if (isFtCredential) {
            FTCredentials cred = domainValue.getFtCredentials();
            if (cred != null) {
                recording.setFtpCredentials(RStandardFTCredentialsMapper.mapToRest(cred));
            }
        }
    }

    /**
     * Resolves the optional survey campaign and survey CAV by id through the session, so the
     * references carry the names returned for those ids.
     */
    private void setSurvey(RCampaignCommonData restCampaign) {
        final Long surveyCampaignId = domainValue.getSurveyCampaignId();
        final Long surveyCavId = domainValue.getSurveyCavId();

        // A null id skips the lookup. A stored id that no longer resolves fails the whole mapping
        // as not found for that id.
        if (surveyCampaignId != null) {
            try {
                NamedIdObject<Long> surveyCampaign = adminSession.getObjectById(ObjectType.CAMPAIGN, surveyCampaignId);
                restCampaign.setSurveyCampaign(uriService.getRefTo(ResourceId.CAMPAIGN, surveyCampaign));
            } catch (RemoteException e) {
                throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.CAMPAIGN);
            } catch (ObjectNotFoundException e) {
                throw RestAdminException.objectNotFoundById(ObjectType.CAMPAIGN, surveyCampaignId);
            }
        }

        if (surveyCavId != null) {
            try {
                NamedIdObject<Long> surveyCav = adminSession.getObjectById(ObjectType.CAV, surveyCavId);
                restCampaign.setSurveyCav(uriService.getRefTo(ResourceId.CAV, surveyCav));
            } catch (RemoteException e) {
                throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.CAV);
            } catch (ObjectNotFoundException e) {
                throw RestAdminException.objectNotFoundById(ObjectType.CAV, surveyCavId);
            }
        }

        restCampaign.setSurveyName(domainValue.getSurveyName());
        restCampaign.setSurveyDescription(domainValue.getSurveyDescription());
        // The enabled flag comes from the survey flag bit alone, independent of whether a survey
        // campaign or CAV id is stored.
        restCampaign.setSurveyEnabled(FlagsUtil.isSet(domainValue.getFlags(), CampaignUtils.SURVEY_FLAG));
    }

    /**
     * Builds one REST attribute entry per campaign disposition attribute, sorted by id. The
     * referenced dispositions are fetched in a single bulk call instead of one call per attribute.
     */
    private void setDispositionAttributes(RCampaignCommonData restCampaign) {
        List<PDCampaignDispositionAttributeValue> domainDispAttrs =
                Arrays.stream(domainValue.getPDCampaignDispositionAttributes())
                        .sorted((o1, o2) -> Long.compare(o1.getId(), o2.getId())).collect(Collectors.toList());
        List<RDispositionAttr> attrs = new ArrayList<>();

        Collection<PDDispositionFullValue> disps;
        try {
            // The ids passed are the attribute ids, so this relies on each attribute sharing its
            // id with its disposition. Missing ids are reported together in one not-found error.
            disps = CastUtils.cast(adminSession.getObjectsByIds(ObjectType.DISPOSITION,
                    domainDispAttrs.stream().map(pdCampaignDispositionAttributeValue ->
                            pdCampaignDispositionAttributeValue.getId()).collect(Collectors.toList())));
        } catch (RemoteException e) {
            throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ,
                    ObjectType.DISPOSITION);
        } catch (ObjectsNotFoundException e) {
            throw RestAdminException.objectNotFoundById(ObjectType.DISPOSITION, e.getIds());
        }
        // Indexes the fetched dispositions by id. Collectors.toMap throws IllegalStateException if
        // the returned collection holds two dispositions with the same id.
        Map<Long, PDDispositionFullValue> mapDispositions = disps.stream().collect(
                Collectors.toMap(PDDispositionValue::getId, obj -> obj));

        for (PDCampaignDispositionAttributeValue dispAttr : domainDispAttrs) {
            // The attribute's own flags word holds three booleans: bit 0 regular call, bit 1
            // preview call, bit 2 skip preview task.
            PDDispositionFullValue value = mapDispositions.get(dispAttr.getId());
            RDispositionAttr restDispAttr = RDispositionAttr.builder()
                    .disposition(uriService.getRefTo(ResourceId.DISPOSITION, value))
                    .previewCall(FlagsUtil.isSet(dispAttr.getFlags(), 1))
                    .regularCall(FlagsUtil.isSet(dispAttr.getFlags(), 0))
                    .skipPreviewTask(FlagsUtil.isSet(dispAttr.getFlags(), 2))
                    .build();

            attrs.add(restDispAttr);
        }

        restCampaign.setDispositionAttributes(attrs);
    }

    /**
     * The id is converted to a string only when present, so an unsaved campaign keeps a null id.
     * Name and description are copied as they are.
     */
    private void setObjectInfo(RObjectInfo restCampaign) {
        if (domainValue.getId() != null) {
            restCampaign.setId(String.valueOf(domainValue.getId()));
        }
        restCampaign.setName(domainValue.getName());
        restCampaign.setDescription(domainValue.getDescription());
    }

    /**
     * Links the dial profile only when a profile id is stored and the campaign mode equals 1. In
     * all other cases the profile reference stays unset.
     */
    private void setDialProfileTo(RCampaignCommonData restCampaign) {
        try {
            // Every exception, from the session call or from building the URI, is rethrown as a
            // server error.
            if (domainValue.getProfileId() != null && domainValue.getMode() == 1) {
                DialProfileValue domainDialProfile = adminSession.getDialProfile(domainValue.getProfileId());
                UriReference restProfileRef = uriService.getRefTo(ResourceId.CAMPAIGN_PROFILE, domainDialProfile);
                restCampaign.setProfile(restProfileRef);
            }
        } catch (Exception ex) {
            throw RestAdminException.serverError(ex, "Failed to read dial profile");
        }
    }

    /**
     * Builds the inbound schedule from the serialized schedule. Unlike the autodial variant, it
     * returns a schedule with its time zone even when the default entry is missing or has no
     * script, and it maps custom entries in that case too.
     */
    @VisibleForTesting
    static RInboundIvrSchedule toRestInboundIvrSchedule(PDCampaignValue domainCampaign,
                                                        CCExtendedAdminSession session,
                                                        UriService uriService) {
        // Only null is treated as absent. An empty or blank string goes on to the unmarshaller and
        // would fail there as a bad request.
        if (domainCampaign.getIvrSchedule() == null) {
            return null;
        }
        IvrSchedule ivrSchedule;
        try {
            ivrSchedule = ScheduleSerializer.getInstance().unmarshall(domainCampaign.getIvrSchedule());
        } catch (JAXBException e) {
            throw RestAdminException.fromErrorTemplate(ApiErrorTemplate.badRequest().errorDetails(e, "Cannot read IVR schedule"));
        }

        RInboundIvrSchedule restSchedule = new RInboundIvrSchedule();
        // The schedule's time zone id is exposed as-is. Each entry's interval is converted using
        // the entry's own time zone.
        restSchedule.setTimeZoneId(ivrSchedule.getTimeZone().getID());
        ScheduleEntry defaultSchedule = getDefaultScheduleEntry(ivrSchedule);
        // The default entry gets base data plus visual channel settings, but no interval and no
        // channel-enabled flags.
        if (defaultSchedule != null && defaultSchedule.getScriptId() != null) {
            restSchedule.setDefaultScheduleEntry(RDefaultIvrScheduleEntry.builder()
                    .generalData(toRestBaseDefaultScheduleEntry(defaultSchedule, session, uriService))
                    .visualChannelSettings(toRestVisualChannelSettings(domainCampaign.getId(), defaultSchedule, uriService))
                    .build());
        }

        // Custom entries are entries 1 and onward, in stored order. A one-entry schedule has none.
        if (ivrSchedule.getSize() > 1) {

            restSchedule.setCustomScheduleEntries(ivrSchedule.getEntries().stream().skip(1)
                    .map(domainSchedule -> toRestScheduleEntry(domainCampaign.getId(), domainSchedule, session, uriService))
                    .collect(Collectors.toList()));
        }

        return restSchedule;
    }

    /**
     * Combines the base custom data with the per-channel enabled flags and the entry's visual
     * channel settings. The campaign id is passed so the CSS reference can be scoped to the
     * campaign.
     */
    private static RCustomIvrScheduleEntry toRestScheduleEntry(Long campaignId,
                                                               ScheduleEntry domainEntry,
                                                               CCExtendedAdminSession session,
                                                               UriService uriService) {
        return RCustomIvrScheduleEntry.builder()
                .generalData(toRestBaseCustomScheduleEntry(domainEntry, session, uriService))
                .visualChannelEnabled(domainEntry.isVisualChannelEnabled())
                .visualChannelSettings(toRestVisualChannelSettings(campaignId, domainEntry, uriService))
                .voiceChannelEnabled(domainEntry.isVoiceChannelEnabled())
                .caseChannelEnabled(domainEntry.isCaseChannelEnabled())
                .chatChannelEnabled(domainEntry.isChatChannelEnabled())
                .chatOnline3rdPartyEnabled(domainEntry.isChatOnline3rdPartyEnabled())
                .emailChannelEnabled(domainEntry.isEmailChannelEnabled())
                .emailOffline3rdPartyEnabled(domainEntry.isEmailOffline3rdPartyEnabled())
                .smsChannelEnabled(domainEntry.isSmsChannelEnabled())
                .build();
    }

    /**
     * Shared by the inbound and autodial mappers. The script and domain schedule references each
     * cost a name lookup through the session when their id is present.
     */
    private static RBaseCustomIvrScheduleEntry toRestBaseCustomScheduleEntry(ScheduleEntry domainEntry,
                                                                             CCExtendedAdminSession session,
                                                                             UriService uriService) {
        return RBaseCustomIvrScheduleEntry.builder()
                .name(domainEntry.getName())
                .script(toRestScript(domainEntry.getScriptId(), session, uriService))
                .scriptParameters(toRestScriptParams(domainEntry.getParameters()))
                .interval(toRestInterval(domainEntry.getInterval(), domainEntry.getTimeZone()))
                .domainSchedule(toDomainSchedule(domainEntry.getDomainScheduleId(), session, uriService))
                .build();
    }

    /**
     * The default entry carries script, parameters and name only, with no interval and no domain
     * schedule.
     */
    private static RBaseDefaultIvrScheduleEntry toRestBaseDefaultScheduleEntry(ScheduleEntry domainEntry,
                                                                               CCExtendedAdminSession session,
                                                                               UriService uriService) {
        return RBaseDefaultIvrScheduleEntry.builder()
                .script(toRestScript(domainEntry.getScriptId(), session, uriService))
                .scriptParameters(toRestScriptParams(domainEntry.getParameters()))
                .name(domainEntry.getName())
                .build();
    }

    /**
     * A null script id gives a null reference with no lookup. Otherwise the reference is built
     * from the id and the name found through the session.
     */
    private static UriReference toRestScript(Long scriptId, CCExtendedAdminSession adminSession, UriService uriService) {
        if (scriptId == null) {
            return null;
        }
        return uriService.getRefTo(ResourceId.SCRIPT, scriptId, getIvrScriptName(scriptId, adminSession));
    }

    /**
     * A null domain schedule id gives a null reference. Otherwise the name is looked up through
     * the session for the reference.
     */
    private static UriReference toDomainSchedule(Long scheduleId, CCExtendedAdminSession adminSession, UriService uriService) {
        if (scheduleId == null) {
            return null;
        }
        return uriService.getRefTo(ResourceId.DOMAIN_SCHEDULE, scheduleId,
                getDomainScheduleName(scheduleId, adminSession));
    }

    /**
     * One REST parameter per map entry, in the map's iteration order. Each value is converted by
     * the visitor below.
     */
    private static List<RScriptParameter> toRestScriptParams(Map<String, Value> domainScriptParams) {
        return domainScriptParams.entrySet().stream()
                .map(entry -> RScriptParameter
                        .builder()
                        .name(entry.getKey())
                        .value(toRestParamValue(entry))
                        .build())
                .collect(Collectors.toList());
    }

    /**
     * Creates a fresh visitor per value. The value's accept call picks the matching visit
     * overload, which stores the result, and getResult returns it.
     */
    private static RParameterValue toRestParamValue(Map.Entry<String, Value> domainParam) {
        Value domainValue = domainParam.getValue();
        ToRestParameterValueVisitor visitor = new ToRestParameterValueVisitor();
        domainValue.accept(visitor);
        return visitor.getResult();
    }

    /**
     * Each visit method builds the REST value for one domain value type and stores it as the
     * visitor's result, keeping the secure flag on every type.
     */
    private static class ToRestParameterValueVisitor extends VisitorResult<RParameterValue> implements ValueVisitor {

        @Override
        public void visit(DateValue value) {
            setResult(RDateValue.builder()
                    .secure(value.isSecure())
                    .year(value.getYear())
                    .month(value.getMonth())
                    .day(value.getDay())
                    .build());
        }

        /**
         * Only hours and minutes are passed to the timer, so any seconds in the domain time are
         * dropped before the value is given in milliseconds.
         */
        @Override
        public void visit(TimeValue domainValue) {
            final TimeValue domainTimeValue = CastUtils.cast(domainValue);
            setResult(RTimeValue.builder()
                    .secure(domainValue.isSecure())
                    .value(RTimer.builder()
                            .hours(domainTimeValue.getHours())
                            .minutes(domainTimeValue.getMinute())
                            .build().toMillis())
                    .build());
        }

        @Override
        public void visit(ErrorCodeValue domainValue) {
            setResult(RErrorCodeValue.builder()
                    .secure(domainValue.isSecure())
                    .value(domainValue.getValue())
                    .build());
        }

        @Override
        public void visit(IntegerValue domainValue) {
            setResult(RIntegerValue.builder()
                    .secure(domainValue.isSecure())
                    .value(domainValue.getValue())
                    .build());
        }

        /**
         * The three currency types differ only in the currency tag: this base type maps to DOLLAR,
         * and the euro and pound types to EURO and POUND. The amount is kept as the domain value's
         * string form, not as a number.
         */
        @Override
        public void visit(CurrencyValue domainValue) {
            setResult(RCurrencyValue.builder()
                    .currencyType(RCurrencyType.DOLLAR)
                    .secure(domainValue.isSecure())
                    .value(domainValue.convertToString())
                    .build());
        }

        @Override
        public void visit(CurrencyEuroValue domainValue) {
            setResult(RCurrencyValue.builder()
                    .currencyType(RCurrencyType.EURO)
                    .secure(domainValue.isSecure())
                    .value(domainValue.convertToString())
                    .build());
        }

        @Override
        public void visit(CurrencyPoundValue domainValue) {
            setResult(RCurrencyValue.builder()
                    .currencyType(RCurrencyType.POUND)
                    .secure(domainValue.isSecure())
                    .value(domainValue.convertToString())
                    .build());
        }

        @Override
        public void visit(NumericValue domainValue) {
            setResult(RDecimalValue.builder()
                    .secure(domainValue.isSecure())
                    .value(domainValue.convertToString())
                    .build());
        }

        @Override
        public void visit(StringValue domainValue) {
            setResult(RStringValue.builder()
                    .secure(domainValue.isSecure())
                    .value(domainValue.convertToString())
                    .build());
        }

        /**
         * Keys are kept and each value becomes its toString() form, copied into a new HashMap.
         * Keys come from a map, so toMap sees no duplicate keys.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void visit(KVListValue domainValue) {
            KVListValue domainKVList = CastUtils.cast(domainValue);
            // A null value in the list would fail in toString() while the entries are collected.
            setResult(RKeyValueList.builder()
                    .secure(domainValue.isSecure())
                    .entries(Maps.newHashMap(KVListValue.getMap(domainKVList).entrySet().stream().collect(
                            Collectors.toMap(e -> e.getKey(), e -> e.getValue().toString()))))
                    .build());
        }
    }

    /**
     * Converts a schedule interval into one of three REST interval types. Start and end become
     * minutes since midnight in the given time zone, so the same instant can give different
     * minutes for different zones.
     */
    public static RScheduleInterval toRestInterval(TimeInterval domainEntryInterval, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);

        calendar.setTime(domainEntryInterval.getBeginTime());
        // Only hour and minute are used. For example, a begin time of 09:30 in the given zone
        // gives 9*60+30 = 570, and an end time of 17:45 gives 17*60+45 = 1065.
        int startMinuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        calendar.setTime(domainEntryInterval.getEndTime());
        int untilMinuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        // The subtype decides which dates are added: one date, a begin and end date, or a list of
        // weekdays mapped by value to RDayOfWeek. The minute values and the all-day flag are
        // shared by all three.
        if (domainEntryInterval instanceof SpecificDate) {
            @SuppressWarnings("unchecked")
            SpecificDate specificDate = CastUtils.cast(domainEntryInterval);
            return RSpecificDateScheduleInterval
                    .builder()
                    .allDay(domainEntryInterval.isAllDay())
                    .startMinuteOfDay(startMinuteOfDay)
                    .untilMinuteOfDay(untilMinuteOfDay)
                    .date(RDateValue.fromDomainValue(specificDate.getDate()))
                    .build();
        } else if (domainEntryInterval instanceof DateRange) {
            @SuppressWarnings("unchecked")
            DateRange dateRange = CastUtils.cast(domainEntryInterval);
            return RDateRangeScheduleInterval
                    .builder()
                    .allDay(domainEntryInterval.isAllDay())
                    .startMinuteOfDay(startMinuteOfDay)
                    .untilMinuteOfDay(untilMinuteOfDay)
                    .startDate(RDateValue.fromDomainValue(dateRange.getBeginDate()))
                    .untilDate(RDateValue.fromDomainValue(dateRange.getEndDate()))
                    .build();
        } else if (domainEntryInterval instanceof DaysOfWeek) {
            @SuppressWarnings("unchecked")
            DaysOfWeek daysOfWeek = CastUtils.cast(domainEntryInterval);
            return RDaysOfWeekScheduleInterval
                    .builder()
                    .allDay(domainEntryInterval.isAllDay())
                    .startMinuteOfDay(startMinuteOfDay)
                    .untilMinuteOfDay(untilMinuteOfDay)
                    .days(daysOfWeek.getDays().stream().map(code -> RMapperUtils.getFromDomainValue(code,
                            RDayOfWeek.class)).collect(Collectors.toList()))
                    .build();
        }
        // Any other interval subtype fails the mapping with a server error naming the class.
        throw RestAdminException.serverError("Unknown type of schedule entry time interval: %s",
                domainEntryInterval.getClass().getSimpleName());

    }

    /**
     * The CSS theme reference is built from the entry's CSS id and theme name, scoped by campaign
     * id. The X-Frame option is mapped by value, and the other flags are copied.
     */
    private static RVisualChannelSettings toRestVisualChannelSettings(Long campaignId, ScheduleEntry domainEntry,
                                                                      UriService uriService) {
        // The CSS id is wrapped in a Long for the reference, and the reference is built even when
        // the campaign id is null.
        final UriReference cssThemeRef = uriService.getRefTo(ResourceId.CAMPAIGN_SCHEDULE_CSS,
                Long.valueOf(domainEntry.getCssId()), domainEntry.getCssTheme(), campaignId);

        return RVisualChannelSettings.builder()
                .callbackEnabled(domainEntry.isCallbackEnabled())
                .chatEnabled(domainEntry.isChatEnabled())
                .videoEnabled(domainEntry.isVideoEnabled())
                .sentimentFeedbackEnabled(domainEntry.isSentimentFeedbackEnabled())
                .emailEnabled(domainEntry.isEmailEnabled())
                .ccsTheme(cssThemeRef)
                .xFrameOption(RVisualChannelSettings.RXFrameOption.fromDomainValue(domainEntry.getxFrameOption()))
                .xFrameOptionsEnabled(domainEntry.isxFrameOptions())
                .xFrameOptionUrl(domainEntry.getxFrameOptionUrl())
                .build();
    }

    /**
     * Keeps the order in which the session returns the campaign's lists. Each pair holds the list
     * first and its per-campaign state second.
     */
    private RListStateList toRestListState(PDCampaignValue campaignValue) {
        ArrayList<RListState> restListStates = new ArrayList<>();
        final Collection<Pair<PDListValue, PDListStateValue>> campaignLists = getCampaignLists(campaignValue);
        for (Pair<PDListValue, PDListStateValue> pair: campaignLists) {
            restListStates.add(toRestListState(pair.second, pair.first));
        }

        return new RListStateList(restListStates);
    }

    /**
     * Unmarshals the campaign's strategies XML and maps each strategy through the session. A null
     * strategy list gives an empty REST list, and unreadable XML fails as a bad request.
     */
    private List<RCampaignStrategy> toRestStrategies(PDCampaignValue campaignValue) {
        ArrayList<RCampaignStrategy> restCampaignStrategies = new ArrayList<>();

        // parse the strategies XML
        CampaignStrategies strategies = new CampaignStrategies();
        try {
            final String xmlStrategies = campaignValue.getStrategies();
            strategies.unmarshall(xmlStrategies);
            // The unmarshalled container may hold no list, which is treated the same as zero
            // strategies.
            if (strategies.getCampaignStrategies() != null) {
                for (CampaignStrategy strategy: strategies.getCampaignStrategies()) {
                    restCampaignStrategies.add(CampaignStrategyMapper.toRest(strategy, adminSession));
                }
            }
        }  catch (JAXBException e) {
            throw RestAdminException.fromErrorTemplate(ApiErrorTemplate.badRequest()
                    .errorDetails(e, "Cannot read CampaignStrategies"));
        }

        return restCampaignStrategies;
    }

    /**
     * Lists are looked up by campaign name, not id. An unknown name is reported as "campaign not
     * found" with the campaign's id.
     */
    private Collection<Pair<PDListValue, PDListStateValue>> getCampaignLists(PDCampaignValue campaignValue) {
        try {
            return adminSession.getCampaignLists(campaignValue.getName());
        } catch (RemoteException e) {
            throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.SKILL);
        } catch (NameNotFoundException e) {
            throw RestAdminException.objectNotFoundById(ObjectType.CAMPAIGN, campaignValue.getId());
        }
    }

    /**
     * Exposes the list as a reference plus the three per-campaign numbers stored in its state.
     */
    private RListState toRestListState(PDListStateValue domainListState, PDListValue domainList) {
        return RListState.builder()
                .list(uriService.getRefTo(ResourceId.CALL_LIST, domainList))
                .dialingPriority(domainListState.getDialingPriority())
                .priority(domainListState.getPriority())
                .dialingRatio(domainListState.getDialingRatio())
                .build();
    }

    /**
     * One session lookup per call. A schedule with several scripted entries makes one such lookup
     * per entry.
     */
    @VisibleForTesting
    static String getIvrScriptName(Long id, CCExtendedAdminSession session) {
        return VccHelperFunc.getNameById(ObjectType.IVRSCRIPT, id, session);
    }

    /**
     * Like the script-name lookup, this makes one session call per referenced domain schedule.
     */
    @VisibleForTesting
    static String getDomainScheduleName(Long id, CCExtendedAdminSession session) {
        return VccHelperFunc.getNameById(ObjectType.IVR_DOMAIN_SCHEDULE, id, session);
    }

    /**
     * Fills the data shared by outbound and autodial campaigns. It reads the campaign passed in,
     * not the field, and makes the session calls for list states and strategies last.
     */
    @VisibleForTesting
    void setCommonRestDialingCampaignAttributesTo(RDialingCampaign restCampaign, PDCampaignValue domainValue) {
        // Both fields are cleared first, so a stateLookupMethod left over from earlier never
        // survives when state-rule dialing is off.
        restCampaign.setTimeZoneAssignment(null);
        restCampaign.setStateLookupMethod(null);
        restCampaign.setCrmRedialTimeout(RTimer.fromMillis(domainValue.getCRRT()));
        restCampaign.setAnalyzeLevel(domainValue.getAnalyzeLevel());

        final Long flags = domainValue.getFlags();

        restCampaign.setDnisAsAni(FlagsUtil.isSet(flags, 46));
        restCampaign.setNoOutOfNumbersAlert(FlagsUtil.isSet(flags, 36));

        // The list dialing mode is derived from the main flags word, while the lookup method and
        // time zone assignment combine the second flags word with a stored value.
        restCampaign.setListDialingMode(RListDialingMode.fromDomainFlags(flags));
        restCampaign.setEnableListDialingRatios(FlagsUtil.isSet(flags, 44));
        restCampaign.setUseDialingByStateRules(FlagsUtil.isSet(flags, 33));
        final Long flag2 = domainValue.getFlags2();

        // The state lookup method is set only when state-rule dialing is on. The time zone
        // assignment below is always computed.
        if (restCampaign.getUseDialingByStateRules()) {
            restCampaign.setStateLookupMethod(RRegionLookupMethod.fromDomainValue(flag2,
                    domainValue.getStateDialingRule()));
        }
        // Always recomputed from the second flags word and the stored assignment value, whatever
        // the state-rule setting.
        restCampaign.setTimeZoneAssignment(RCampaignTimeZoneAssignment.fromDomainValue(flag2,
                domainValue.getTimeZoneAssignment()));

        // List states are read before strategies, so a list lookup failure aborts before the
        // strategies XML is parsed.
        restCampaign.setListStates(toRestListState(domainValue));
        restCampaign.setStrategies(toRestStrategies(domainValue));
    }


}
