/*
 * Copies a REST campaign description onto an existing PDCampaignValue, changing that domain object
 * in place and handing it back as the visitor result. mergeWithDomain builds a visitor over the
 * domain campaign, the admin session, a disposition merger and a MergeMode, then lets the REST
 * object dispatch to the inbound, outbound or autodial visit method. Each visit fills name and
 * description, then the common attributes, then the type-specific fields, routing almost every
 * value through mergeMode.getFrom(...).withDefault(...).set(...) so the merge mode governs whether
 * and with what each setter runs. Referenced objects are checked or loaded through the admin
 * session, collections are merged by id into remove, add and update steps, and flag words, dialer
 * options and IVR schedule XML are read, changed and written back. Failed lookups and failed
 * remote calls surface as RestAdminException.
 */
package com.syratec.ws.admin.rest.campaigns.mapper;

import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.campaign.dialer.DialerOptions;
import com.syratec.cc.campaign.dialer.DialerOptionsBasedOnAgentAvailability;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.ObjectsNotFoundException;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributeValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.SkillGroupValue;
import com.syratec.cc.interfaces.StateDialingRule;
import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.helper.VisitorResult;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.CampaignFlagsUtil;
import com.syratec.inf.interfaces.DNISValue;
import com.syratec.inf.interfaces.MasterBackupDNISValue;
import com.syratec.inf.interfaces.NameNotFoundException;
import com.syratec.inf.interfaces.ReasonCodeType;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.scheduler.IvrSchedule;
import com.syratec.ivr.scheduler.ScheduleEntry;
import com.syratec.ivr.scheduler.ScheduleSerializer;
import com.syratec.ivr.scheduler.TimeInterval;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.Variable;
import com.syratec.util.CastUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.StrUtils;
import com.syratec.ws.admin.management.TypesConverter;
import com.syratec.ws.admin.rest.api.dispositions.model.RDispositionList;
import com.syratec.ws.admin.rest.api.dispositions.model.types.RDisposition;
import com.syratec.ws.admin.rest.api.export.common.model.RStandardFTCredentialsMapper;
import com.syratec.ws.admin.rest.campaigns.model.RActionOnAnswerMachine;
import com.syratec.ws.admin.rest.campaigns.model.RActionOnQueueExpiration;
import com.syratec.ws.admin.rest.campaigns.model.RAgentAvailability;
import com.syratec.ws.admin.rest.campaigns.model.RAutodialCampaign;
import com.syratec.ws.admin.rest.campaigns.model.RCallWrapup;
import com.syratec.ws.admin.rest.campaigns.model.RCampaignCommonData;
import com.syratec.ws.admin.rest.campaigns.model.RCampaignInfo;
import com.syratec.ws.admin.rest.campaigns.model.RCampaignTimeZoneAssignment;
import com.syratec.ws.admin.rest.campaigns.model.RCampaignVisitor;
import com.syratec.ws.admin.rest.campaigns.model.RDialingCampaign;
import com.syratec.ws.admin.rest.campaigns.model.RDispositionAttr;
import com.syratec.ws.admin.rest.campaigns.model.RDistributionAlgorithm;
import com.syratec.ws.admin.rest.campaigns.model.RDistributionTimeFrame;
import com.syratec.ws.admin.rest.campaigns.model.RInboundCampaign;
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
import com.syratec.ws.admin.rest.campaigns.model.schedule.RDefaultIvrScheduleEntry;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RInboundIvrSchedule;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RScriptParameter;
import com.syratec.ws.admin.rest.campaigns.model.schedule.RVisualChannelSettings;
import com.syratec.ws.admin.rest.common.api.mapper.MergeMode;
import com.syratec.ws.admin.rest.common.api.mapper.RMapperUtils;
import com.syratec.ws.admin.rest.common.api.model.RObjectInfo;
import com.syratec.ws.admin.rest.common.api.model.RObjectKind;
import com.syratec.ws.admin.rest.common.api.model.RTimer;
import com.syratec.ws.admin.rest.common.api.model.UriReference;
import com.syratec.ws.admin.rest.common.api.util.NullSafe;
import com.syratec.ws.admin.rest.common.exception.RestAdminException;
import com.syratec.ws.admin.rest.common.services.VccHelperFunc;
import com.syratec.ws.admin.rest.resources.crud.domain.KeyMapper;
import com.syratec.ws.admin.rest.resources.crud.domain.ModelMerger;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.ejb.FinderException;
import javax.xml.bind.JAXBException;

/**
 * Each instance is bound to a single domain campaign through its final fields. Every visit method
 * changes that object and passes it to setResult, so the result is the very instance given to the
 * constructor, not a copy.
 */
class ToDomainMapperVisitor extends VisitorResult<PDCampaignValue> implements RCampaignVisitor {

   /**
    * Reason code name used for call wrap-up when mergeMode calls for the default.
    * setCommonLinkedObjectsTo looks it up as a NOT_READY reason code, so a missing code of that
    * name fails the request with a not-found error.
    */
   private static final String DEFAULT_CALL_WRAPUP_REASON_CODE = "Break";

   /**
    * Target object changed by all visit and helper methods; it is also the value handed back by
    * getResult.
    */
   private final PDCampaignValue domainCampaign;
   /**
    * Merges each REST disposition into an existing or freshly built domain disposition inside
    * setDisposition.
    */
   private final ModelMerger<RDisposition, PDDispositionFullValue> dispositionMapper;
   /**
    * Remote admin session used to check or load referenced prompts, scripts, skills, lists,
    * connectors, DNISes, dispositions and reason codes; every RemoteException caught here is
    * rethrown as RestAdminException.
    */
   private final CCExtendedAdminSession adminSession;
   /**
    * Governs, per property, whether a REST value is applied and when the withDefault supplier is
    * used instead; every getFrom chain in this class goes through it.
    */
   private final MergeMode mergeMode;

   /**
    * Static entry point: creates a visitor for one domain campaign and lets accept pick the visit
    * overload for the concrete REST type. Because each visit ends with setResult(domainCampaign),
    * the returned value is the same object that was passed in, already changed, so callers that
    * need the old state must copy it first.
    */
   public static PDCampaignValue mergeWithDomain(
         RCampaignInfo restCampaign,
         PDCampaignValue domainCampaign,
         CCExtendedAdminSession adminSession,
         ModelMerger<RDisposition, PDDispositionFullValue> dispositionMapper,
         MergeMode mergeMode
   ) {
      ToDomainMapperVisitor mapperVisitor = new ToDomainMapperVisitor(domainCampaign, dispositionMapper, adminSession, mergeMode);

      // Double dispatch: accept calls back the visit overload matching the runtime REST type,
      // which fills domainCampaign and sets the result read on the next line.
      restCampaign.accept(mapperVisitor);

      return mapperVisitor.getResult();
   }

   @Override
   public void visit(RInboundCampaign restCampaign) {
      // Name and description go first. The common attributes may rewrite the flag word, and the
      // inbound bit below is set on top of whatever they leave.
      fillObjectInfoData(restCampaign);

      fillCommonAttributes(restCampaign.getCommonCampaignData());

      // The maximum number of lines is only applied when mergeMode passes it; no default is
      // supplied for it.
      mergeMode.getFrom(restCampaign::getMaxNumOfLines)
            .set(domainCampaign::setNumLines);

      //get current flags value
      Long flags = domainCampaign.getFlags();
      // The flag word is read only after fillCommonAttributes has written its own bits, so setting
      // the inbound bit here keeps them. The inbound bit is set whatever mergeMode says.
      domainCampaign.setFlags(FlagsUtil.set(flags, CampaignUtils.INBOUND_FLAG));

      mergeMode.getFrom(restCampaign::getIvrSchedule)
            .set(_ignored -> domainCampaign.setIvrSchedule(toDomainInboundIvrSchedule(restCampaign.getIvrSchedule())));

      // An empty extension string is stored as null, so an empty string and null both clear the
      // extension on the domain side.
      mergeMode.getFrom(restCampaign::getExtension)
            .set(extension -> domainCampaign.setExtension(!StrUtils.isEmpty(extension) ? extension : null));

      // DNIS assignment is not set directly: setDnises records added and removed DNISes on the
      // campaign as a diff against the current ones.
      setDnises(restCampaign.getDnises());

      //Set Inbound line utilization alert fileds
      mergeMode.getFrom(restCampaign::getInboundLineUtilizationThreshold)
            .set(domainCampaign::setInboundLineUtilizationThreshold);
      mergeMode.getFrom(restCampaign::getInboundLineUtilizationEmails)
            .set(domainCampaign::setInboundLineUtilizationEmails);

      mergeMode.getFrom(restCampaign::getMaxNumUniversalWfSessions)
            .set(domainCampaign::setMaxNumUniversalWfSessions);
      mergeMode.getFrom(restCampaign::getMaxNumVivrSessions)
            .set(domainCampaign::setMaxNumVivrSessions);

      // Publishes the changed campaign as the visitor result that mergeWithDomain returns.
      setResult(domainCampaign);
   }

   /**
    * The DNIS list from the request is treated as the complete wanted set. A missing list becomes
    * empty through withDefault, which would remove every current DNIS whenever the merge mode
    * applies that default.
    */
   private void setDnises(List<UriReference> dnisesList) {

      mergeMode.getFrom(() -> dnisesList)
            .withDefault(Collections::emptyList)
            .set(dnises -> {

               Collection<MasterBackupDNISValue> masterDnisList;
               try {
                  // Loads all master/backup DNIS pairs in one remote call and indexes them by
                  // master DNIS id, so each requested id is resolved with a map lookup instead of
                  // one call per entry.
                  masterDnisList = adminSession.getMasterBackupDNISs();
               } catch (RemoteException e) {
                  throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.CAMPAIGN);
               }
               Map<Long, MasterBackupDNISValue> dnisMap = new HashMap<>();
               for(MasterBackupDNISValue value:masterDnisList){
                  dnisMap.put(value.getMasterDNIS().getId(),value);
               }

               Map<Long, DNISValue> allDnissesToSet = new HashMap<>();

               for (UriReference uris : dnises) {
                  // Request ids are converted to numeric keys first. An id that is not the master
                  // of any pair is rejected as an incorrect argument, so a backup DNIS id cannot
                  // be assigned by itself.
                  MasterBackupDNISValue value = dnisMap.get(KeyMapper.longKeyMapper().toVccKey(uris.getId(), RObjectKind.DNIS));
                  if (value == null) {
                     throw RestAdminException.incorrectArgument("DNIS [%s] not found ", uris.getId());
                  }
                  // Keying by master id collapses duplicates: a DNIS listed twice in the request
                  // ends up once in the wanted set.
                  allDnissesToSet.put(value.getMasterDNIS().getId(), value.getMasterDNIS());
               }

               // Current DNISs keyed by id; Collectors.toMap throws IllegalStateException if the
               // campaign already holds two DNISs with the same id.
               Map<Long, DNISValue> original =  Arrays.stream(domainCampaign.getDNISs())
                  .collect(Collectors.toMap(e -> e.getId(), e -> e));
               // The removed and added sets come from comparing the two id-keyed maps in
               // RMapperUtils; the campaign's DNIS array itself is not replaced here.
               domainCampaign.setRemovedDNISs(RMapperUtils.getToRemoveMap(original, allDnissesToSet).values());
               domainCampaign.setAddedDNISs(RMapperUtils.getToAddMap(original, allDnissesToSet).values());
            });
   }

   /**
    * An absent or blank prompt id clears the campaign prompt rather than leaving it unchanged, as
    * long as mergeMode passes the value to the setter.
    */
   private void setPrompts(UriReference promptRef) {

      mergeMode.getFrom(() -> promptRef)
            .set(prompt -> {
               if (prompt != null && !StrUtils.isEmpty(prompt.getId())) {
                  // promptID starts at 0 and is overwritten before the remote read, so the
                  // not-found error below reports the converted id. It stays 0 only if the key
                  // conversion itself throws, and that exception is not caught here.
                  Long promptID = 0L;
                  try {

                     promptID = KeyMapper.longKeyMapper().toVccKey(prompt.getId(), RObjectKind.PROMPT);
                     // The prompt is loaded through the session rather than built from the
                     // reference, so a stale id fails here with a not-found error instead of later
                     // on save.
                     domainCampaign.setPrompt((PromptValue) CastUtils.cast(adminSession.getObjectById(ObjectType.PROMPT, promptID)));

                  } catch (RemoteException e) {
                     throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.PROMPT);
                  } catch (javax.ejb.ObjectNotFoundException e) {
                     throw RestAdminException.objectNotFoundById(ObjectType.PROMPT, promptID);
                  }
               } else {
                  domainCampaign.setPrompt(null);
               }
            });
   }

   /**
    * Same rules as setPrompts but for the whisper prompt: a blank id clears it, an unknown id
    * raises not-found, and a remote failure raises a read error.
    */
   private void setPromptForWhispering(UriReference promptForWhispering) {
      mergeMode.getFrom(() -> promptForWhispering)
            .set(prompt -> {
               if (prompt != null && !StrUtils.isEmpty(prompt.getId())) {
                  Long promptID = 0L;
                  try {

                     promptID = KeyMapper.longKeyMapper().toVccKey(prompt.getId(), RObjectKind.PROMPT);
                     domainCampaign.setPromptForWhispering((PromptValue) CastUtils.cast(adminSession.getObjectById(ObjectType.PROMPT, promptID)));

                  } catch (RemoteException e) {
                     throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.PROMPT);
                  } catch (javax.ejb.ObjectNotFoundException e) {
                     throw RestAdminException.objectNotFoundById(ObjectType.PROMPT, promptID);
                  }
               } else {
                  domainCampaign.setPromptForWhispering(null);
               }
            });
   }

   /**
    * Returns new schedule XML. The campaign's current XML is unmarshalled, or an empty IvrSchedule
    * is used when there is none, then the REST parts the merge mode passes are applied, and the
    * result is marshalled back. Nothing is written to the campaign here; the caller stores the
    * string.
    */
   @VisibleForTesting
   String toDomainInboundIvrSchedule(RInboundIvrSchedule restSchedule) {
      IvrSchedule domainSchedule;
      if (domainCampaign.getIvrSchedule() != null) {
         try {
            // Unmarshalling the existing XML keeps entries and settings that the REST schedule
            // does not mention.
            domainSchedule = ScheduleSerializer.getInstance().unmarshall(domainCampaign.getIvrSchedule());
         } catch (JAXBException e) {
            throw RestAdminException.serverError(e, "Failed to serialize IVR schedule");
         }
      } else {
         domainSchedule = new IvrSchedule();
      }
      // The zone used to convert entry intervals is the requested one when given, otherwise the
      // stored schedule's. For example, with no timeZoneId in the request, custom intervals are
      // read in the zone already on the schedule.
      TimeZone timeZone = restSchedule.getTimeZoneId() != null ? TimeZone.getTimeZone(restSchedule.getTimeZoneId()) :
            domainSchedule.getTimeZone();
      mergeMode
            .getFrom(restSchedule::getDefaultScheduleEntry)
            .set(defaultIvrScheduleEntry -> {
               setDefaultScheduleEntryTo(domainSchedule, timeZone, defaultIvrScheduleEntry);
            });

      mergeMode
            .getFrom(restSchedule::getCustomScheduleEntries)
            .set(customScheduleEntries -> {
               // Element 0 is kept as the default entry and every later entry is replaced by the
               // request's custom entries, so custom entries absent from the request are dropped.
               // An empty entry list makes get(0) throw IndexOutOfBoundsException, so this depends
               // on the default-entry step or the stored schedule having put an entry there.
               ScheduleEntry defaultEntry = domainSchedule.getEntries().get(0);
               domainSchedule.getEntries().clear();
               domainSchedule.getEntries().add(defaultEntry);
               // Custom entries are converted with the zone chosen above and appended after the
               // default entry in request order.
               customScheduleEntries.stream()
                     .map(restEntry -> toCustomDomainScheduleEntry(restEntry, timeZone))
                     .forEach(domainSchedule::addEntry);
            });

      mergeMode
            .getFrom(restSchedule::getTimeZoneId)
            .set(timeZoneId -> {
               // A new zone is pushed to the schedule and to each entry, and each entry is marked
               // non-autodial; entries kept from the stored XML get the new zone too.
               TimeZone newTimeZone = TimeZone.getTimeZone(restSchedule.getTimeZoneId());
               domainSchedule.setTimeZone(newTimeZone);
               domainSchedule.getEntries().forEach(e -> {
                  e.setTimeZone(newTimeZone);
                  e.setAutodial(false);
               });
            });

      // The schedule-level autodial flag is forced off on every call, whatever the stored XML
      // held, since only the inbound visit uses this path.
      domainSchedule.setAutodial(false);

      try {
         return ScheduleSerializer.getInstance().marshall(domainSchedule);
      } catch (JAXBException e) {
         throw RestAdminException.serverError(e, "Failed to serialize IVR schedule");
      }
   }

   String toDomainAutodialIvrSchedule(RAutodialIvrSchedule restSchedule) {
      IvrSchedule domainSchedule;
      if (domainCampaign.getIvrSchedule() != null) {
         try {
            domainSchedule = ScheduleSerializer.getInstance().unmarshall(domainCampaign.getIvrSchedule());
         } catch (JAXBException e) {
            throw RestAdminException.serverError(e, "Failed to serialize IVR schedule");
         }
      } else {
         domainSchedule = new IvrSchedule();
      }
      TimeZone timeZone = restSchedule.getTimeZoneId() != null ? TimeZone.getTimeZone(restSchedule.getTimeZoneId()) :
            domainSchedule.getTimeZone();
      mergeMode
            .getFrom(restSchedule::getDefaultScheduleEntry)
            .set(defaultIvrScheduleEntry -> {
               setBaseDefaultScheduleEntryTo(domainSchedule, timeZone, defaultIvrScheduleEntry);
            });

      mergeMode
            .getFrom(restSchedule::getCustomScheduleEntries)
            .set(customScheduleEntries -> {
               // Same replacement rule as the inbound path: entry 0 survives and all later entries
               // come from the request. Custom entries are built by the static helper with the
               // session, so script parameters are checked against each script's input variables.
               ScheduleEntry defaultEntry = domainSchedule.getEntries().get(0);
               domainSchedule.getEntries().clear();
               domainSchedule.getEntries().add(defaultEntry);
               customScheduleEntries.stream()
                     .map(restEntry -> toBaseCustomDomainScheduleEntry(restEntry, timeZone, adminSession))
                     .forEach(domainSchedule::addEntry);
            });

      mergeMode
            .getFrom(restSchedule::getTimeZoneId)
            .set(timeZoneId -> {
               TimeZone newTimeZone = TimeZone.getTimeZone(restSchedule.getTimeZoneId());
               domainSchedule.setTimeZone(newTimeZone);
               domainSchedule.getEntries().forEach(e -> {
                  e.setTimeZone(newTimeZone);
                  e.setAutodial(true);
               });
            });

      // Forced on for every autodial merge, the reverse of the false set on the inbound path.
      domainSchedule.setAutodial(true);

      try {
         return ScheduleSerializer.getInstance().marshall(domainSchedule);
      } catch (JAXBException e) {
         throw RestAdminException.serverError(e, "Failed to serialize IVR schedule");
      }
   }

   /**
    * Sets the schedule zone even when the request had none, because the caller passes the already
    * resolved zone; then merges general data and visual settings into the default entry.
    */
   @VisibleForTesting
   void setDefaultScheduleEntryTo(IvrSchedule domainSchedule,
                                  TimeZone timeZoneId,
                                  RDefaultIvrScheduleEntry restEntry) {
      domainSchedule.setTimeZone(timeZoneId);

      mergeMode.getFrom(restEntry::getGeneralData)
            .set(generalData -> setBaseDefaultScheduleEntryTo(domainSchedule, timeZoneId, generalData));

      mergeMode.getFrom(restEntry::getVisualChannelSettings)
            .set(visualChannelSettings -> {
               ScheduleEntry defaultDomainEntry;
               try {
                  // The default entry is looked up again here rather than shared with
                  // setBaseDefaultScheduleEntryTo; any exception getDefaultEntry throws becomes a
                  // server error.
                  defaultDomainEntry = domainSchedule.getDefaultEntry();
               } catch (Exception e) {
                  throw RestAdminException.serverError(e, "Failed to get default IVR schedule entry");
               }

               setVisualSettingsTo(defaultDomainEntry, visualChannelSettings);
            });
   }

   /**
    * Merges the script and its parameters into the schedule's default entry and always renames it.
    * The script must be applied before the parameters: the parameter step reads the script id back
    * from the entry, so a script change and its parameters in one request are validated against
    * the new script.
    */
   @VisibleForTesting
   void setBaseDefaultScheduleEntryTo(IvrSchedule domainSchedule,
                                      TimeZone timeZoneId,
                                      RBaseDefaultIvrScheduleEntry restBaseEntry) {
      domainSchedule.setTimeZone(timeZoneId);
      ScheduleEntry defaultDomainEntry;
      try {
         defaultDomainEntry = domainSchedule.getDefaultEntry();
      } catch (Exception e) {
         throw RestAdminException.serverError(e, "Failed to get default IVR schedule entry");
      }

      // The callback receives the referenced name and the converted id and writes both to the
      // default entry, keeping script id and name in step.
      mergeMode.getFrom(restBaseEntry::getScript)
         .set(uriReference -> RMapperUtils.mapNameAndIdIfNotNull(uriReference, RObjectKind.IVR_SCRIPT,
               ((name, id) -> {
                  defaultDomainEntry.setScriptId(id);
                  defaultDomainEntry.setScriptName(name);
               })));

      mergeMode.getFrom(restBaseEntry::getScriptParameters)
         .set(scriptParameterList -> {
            // Parameters are validated against the input variables of the entry's current script.
            // If no script id is set, the lookup is made with null and any error comes from the
            // session.
            Long id = defaultDomainEntry.getScriptId();
            defaultDomainEntry.setParameters(toDomainScriptParams(scriptParameterList, getScriptInputVariables(id, adminSession)));
         });

      // The default entry is renamed on every merge, so a different name stored on it never
      // survives.
      defaultDomainEntry.setName("Default");
   }

   /**
    * Copies each visual channel setting through mergeMode onto the given entry; the CSS reference
    * stores both the theme name and its id on the entry.
    */
   private void setVisualSettingsTo(ScheduleEntry domainEntry,
                                    RVisualChannelSettings restVisualSettings) {

      mergeMode.getFrom(restVisualSettings::getCcsTheme)
            .set(uriReference -> RMapperUtils.mapNameAndIdIfNotNull(uriReference, RObjectKind.CAMPAIGN_SCHEDULE_CSS,
                  ((name, id) -> {
                     domainEntry.setCssTheme(name);
                     domainEntry.setCssId(id);
                  })));
      mergeMode.getFrom(restVisualSettings::getVideoEnabled)
            .set(domainEntry::setVideoEnabled);

      mergeMode.getFrom(restVisualSettings::getCallbackEnabled)
            .set(domainEntry::setCallbackEnabled);

      mergeMode.getFrom(restVisualSettings::getChatEnabled)
            .set(domainEntry::setChatEnabled);

      mergeMode.getFrom(restVisualSettings::getEmailEnabled)
            .set(domainEntry::setEmailEnabled);

      mergeMode.getFrom(restVisualSettings::getXFrameOptionsEnabled)
            .set(domainEntry::setxFrameOptions);

      mergeMode.getFrom(restVisualSettings::getXFrameOption)
            .withDefault(() -> RVisualChannelSettings.RXFrameOption.DENY)
            .set(value -> domainEntry.setxFrameOption(value.toDomain()));

      mergeMode.getFrom(restVisualSettings::getXFrameOptionUrl)
            .set(domainEntry::setxFrameOptionUrl);

      mergeMode
         .getFrom(restVisualSettings::getSentimentFeedbackEnabled)
         .set(domainEntry::setSentimentFeedbackEnabled);
   }

   /**
    * Builds the parameter map keyed by parameter name. A null list yields an empty map; a name
    * that is not an input variable of the script raises not-found; a value whose converted type
    * differs from the variable type raises a server error. Two parameters with the same name make
    * Collectors.toMap throw IllegalStateException.
    */
   static Map<String, Value> toDomainScriptParams(List<RScriptParameter> restParams, Map<String, Variable> scriptInputVariables) {
      return MoreObjects.firstNonNull(restParams, Collections.<RScriptParameter>emptyList()).stream()
         .collect(Collectors.toMap(
            p -> p.getName(),
            p -> {
               String variableName = p.getName();
               Variable scriptVariable = scriptInputVariables.get(variableName);

               if (scriptVariable == null) {
                  throw RestAdminException.objectNotFoundByName(ObjectType.CAV, variableName);
               }

               ToDomainParameterValueMapper visitor = new ToDomainParameterValueMapper();
               p.getValue().accept(visitor);
               Value domainParameterValue = visitor.getResult();

               // Compares the converted value's type with the script variable's type directly, so
               // no conversion between types is ever attempted.
               if (domainParameterValue.getType() != scriptVariable.getType()) {
                  throw RestAdminException.serverError("Converted variable [%s] has type [%s] which is different from the script parameter type [%s]",
                        variableName, domainParameterValue.getType(), scriptVariable.getType());
               }

               return domainParameterValue;
            }
      ));
   }

   /**
    * Builds a full custom entry: base data first, since that step creates the ScheduleEntry, then
    * visual and channel settings on top of it.
    */
   ScheduleEntry toCustomDomainScheduleEntry(RCustomIvrScheduleEntry restEntry, TimeZone timeZone) {
      ScheduleEntry domainEntry = toBaseCustomDomainScheduleEntry(restEntry.getGeneralData(), timeZone, adminSession);

      setVisualSettingsTo(domainEntry, restEntry.getVisualChannelSettings());
      setChannelSettingsTo(domainEntry, restEntry);

      return domainEntry;
   }

   /**
    * Creates a fresh entry each time, so nothing from a stored entry with the same name carries
    * over. The script id is cleared first and is set, together with the name and validated
    * parameters, only when a script reference is mapped; without a script, any parameters in the
    * request are not applied.
    */
   static ScheduleEntry toBaseCustomDomainScheduleEntry(RBaseCustomIvrScheduleEntry restEntry,
                                                        TimeZone timeZone, CCExtendedAdminSession session) {
      ScheduleEntry domainEntry = new ScheduleEntry();

      domainEntry.setScriptId(null);
      RMapperUtils.mapNameAndIdIfNotNull(restEntry.getScript(), RObjectKind.IVR_SCRIPT,
            ((name, id) -> {
               domainEntry.setScriptName(name);
               domainEntry.setScriptId(id);
               domainEntry.setParameters(toDomainScriptParams(restEntry.getScriptParameters(),
                  getScriptInputVariables(id, session)));
            }));
      domainEntry.setName(restEntry.getName());

      // A null interval from the converter leaves the new entry's own interval in place instead of
      // setting null.
      TimeInterval interval = ToDomainScheduleIntervalMapper.toDomainTimeInterval(restEntry.getInterval(), timeZone);
      if (interval != null) {
         domainEntry.setInterval(interval);
      }

      // Only the domain schedule id is kept; the referenced name is not used.
      RMapperUtils.mapNameAndIdIfNotNull(restEntry.getDomainSchedule(), RObjectKind.DOMAIN_SCHEDULE, ((name, id) -> {
         domainEntry.setDomainScheduleId(id);
      }));

      return domainEntry;
   }

   /**
    * Loads the script's variables and indexes them by name. A null result is treated as no
    * variables, so every parameter for that script then fails the lookup, and duplicate variable
    * names make toMap throw IllegalStateException. FinderException maps to not-found and
    * ScriptException to a server error.
    */
   static Map<String, Variable> getScriptInputVariables(Long scriptId, CCExtendedAdminSession session) {
      Collection<Variable> variables = null;
      try {
         // 64 selects the script's input variables
         variables = session.getIvrScriptVariables(scriptId, 64);
      } catch (RemoteException e) {
         throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.IVRSCRIPT);
      } catch (ScriptException e) {
         throw RestAdminException.serverError(e, "Failed to get IVR variables from script with id [%s]", scriptId);
      } catch (FinderException e) {
         throw RestAdminException.objectNotFoundById(ObjectType.IVRSCRIPT, scriptId);
      }

      return MoreObjects.firstNonNull(variables, Collections.<Variable>emptyList()).stream()
         .collect(Collectors.toMap(v -> v.getName(), Function.identity()));
   }

   /**
    * Channel toggles are copied with RMapperUtils.mapPropertyIfNoNull directly, not through
    * mergeMode, so the merge mode has no say over these eight settings.
    */
   private static void setChannelSettingsTo(ScheduleEntry domainEntry,
                                            RCustomIvrScheduleEntry restEntry) {

      RMapperUtils.mapPropertyIfNoNull(restEntry, RCustomIvrScheduleEntry::getCaseChannelEnabled,
            domainEntry::setCaseChannelEnabled);

      RMapperUtils.mapPropertyIfNoNull(restEntry, RCustomIvrScheduleEntry::getVisualChannelEnabled,
            domainEntry::setVisualChannelEnabled);

      RMapperUtils.mapPropertyIfNoNull(restEntry, RCustomIvrScheduleEntry::getVoiceChannelEnabled,
            domainEntry::setVoiceChannelEnabled);

      RMapperUtils.mapPropertyIfNoNull(restEntry, RCustomIvrScheduleEntry::getEmailChannelEnabled,
            domainEntry::setEmailChannelEnabled);

      RMapperUtils.mapPropertyIfNoNull(restEntry, RCustomIvrScheduleEntry::getEmailOffline3rdPartyEnabled,
         domainEntry::setEmailOffline3rdPartyEnabled);

      RMapperUtils.mapPropertyIfNoNull(restEntry, RCustomIvrScheduleEntry::getSmsChannelEnabled,
            domainEntry::setSmsChannelEnabled);

      RMapperUtils.mapPropertyIfNoNull(restEntry, RCustomIvrScheduleEntry::getChatChannelEnabled,
            domainEntry::setChatChannelEnabled);

      RMapperUtils.mapPropertyIfNoNull(restEntry, RCustomIvrScheduleEntry::getChatOnline3rdPartyEnabled,
            domainEntry::setChatOnline3rdPartyEnabled);
   }

   /**
    * Outbound merge order is object info, common attributes, dialing attributes, then the outbound
    * fields. Later steps read the flag word after earlier ones have written it, so each flag
    * change builds on the previous ones.
    */
   @Override
   public void visit(ROutboundCampaign outbound) {
      fillObjectInfoData(outbound);

      fillCommonAttributes(outbound.getCommonCampaignData());

      fillCommonDialingAttributes(outbound.getDialingCampaignData());

      // An absent queue time defaults to an empty RTimer; the value is stored as whole seconds,
      // with intValue narrowing it to int.
      mergeMode.getFrom(outbound::getMaxQueueTime)
            .withDefault(RTimer::new)
            .set(value -> domainCampaign.setQueueTimeout(value.toSeconds().intValue()));

      mergeMode.getFrom(outbound::getUseTelemarketingMaxQueTimeEq1)
            .set(value -> CampaignFlagsUtil.set(domainCampaign, 67, value));

      // The local flag word is read after the CampaignFlagsUtil write above and written back
      // before the direct writes below, so none of those writes is lost when setFlags runs.
      long flags = domainCampaign.getFlags();
      if (outbound.getDialingMode() != null) {
         // The dialing mode folds its own bits into the current word; with no mode the word is
         // kept as it is.
         flags = outbound.getDialingMode().mergeWithDomainFlags(domainCampaign.getFlags());
      }

      flags = FlagsUtil.set(flags, CampaignUtils.OUTBOUND_FLAG);

      // A missing calls-to-agent ratio defaults to 0.0 when defaults apply.
      mergeMode.getFrom(outbound::getCallsAgentRatio)
            .withDefault(() -> 0.0)
            .set(domainCampaign::setLine2Agent);
      // updateFlag gets the raw Boolean, so handling of null is left to RMapperUtils; this bit and
      // the training-mode bit do not go through mergeMode.
      flags = RMapperUtils.updateFlag(flags, 17, outbound.getMonitorDroppedCalls());

      flags = RMapperUtils.updateFlag(flags, CampaignUtils.TRAINING_MODE_FLAG, outbound.getTrainingMode());
      // Single write of the outbound flag word: dialing mode, outbound bit, dropped-call
      // monitoring and training mode all land together.
      domainCampaign.setFlags(flags);

      outbound.setMaxDroppedCallsPercentage(outbound.getMaxDroppedCallsPercentage());
      // The maximum dropped-calls percentage defaults to 0.0f and is stored as the monitor level.
      mergeMode.getFrom(outbound::getMaxDroppedCallsPercentage)
            .withDefault(() -> 0.0f)
            .set(domainCampaign::setMonitorLevel);

      // Only NO_ANALYSIS clears the call analysis bit; both fax variants set it, and any other
      // enum value leaves it unchanged.
      mergeMode.getFrom(outbound::getCallAnalysisMode)
            .set(value -> {
               switch (outbound.getCallAnalysisMode()) {
                  case NO_ANALYSIS:
                     CampaignFlagsUtil.set(domainCampaign, CampaignUtils.CALL_ANALYSIS_FLAG, false);
                     break;
                  case FAX_ONLY:
                  case FAX_AND_ANSWERING_MACHINE:
                     CampaignFlagsUtil.set(domainCampaign, CampaignUtils.CALL_ANALYSIS_FLAG, true);
                     break;
               }
            });

      // The answer-machine and queue-expiration helpers each read and write the flag word
      // themselves, so they run after the setFlags above rather than being overwritten by it.
      setActionOnAnswerMachine(outbound.getActionOnAnswerMachine());

      setActionOnQueueExpiration(outbound.getActionOnQueueExpiration());

      mergeMode.getFrom(outbound::getLimitPreviewTime)
            // inverted logic of domain
            .set(value -> CampaignFlagsUtil.set(domainCampaign, 37, !value));

      // The preview time limit is stored in milliseconds, while the queue time above is stored in
      // seconds.
      mergeMode.getFrom(outbound::getMaxPreviewTime)
            .withDefault(RTimer::new)
            .set(value -> domainCampaign.setMaxPreviewTime(value.toMillis()));

      mergeMode.getFrom(outbound::getDialNumberOnTimeout)
            .set(value -> CampaignFlagsUtil.set(domainCampaign, 35, value));

      mergeMode.getFrom(outbound::getPreviewDialImmediately)
            .set(value -> CampaignFlagsUtil.set(domainCampaign, CampaignUtils.PREVIEW_DIAL_IMMEDIATELY_FLAG, value));

      // Defaults when the merge mode uses them: distribution algorithm LONGEST_READY_TIME, time
      // frame MINUTES_15, dialing priority 3 and dialing ratio 50.
      mergeMode.getFrom(outbound::getDistributionAlgorithm)
            .withDefault(() -> RDistributionAlgorithm.LONGEST_READY_TIME)
            .set(value -> domainCampaign.setDistributionAlgorithm(value.toDomain()));

      mergeMode.getFrom(outbound::getDistributionTimeFrame)
            .withDefault(() -> RDistributionTimeFrame.MINUTES_15)
            .set(value -> domainCampaign.setTimeFrame(value.toDomain()));

      mergeMode.getFrom(outbound::getDialingPriority)
            .withDefault(() -> 3)
            .set(domainCampaign::setDialingPriority);

      mergeMode.getFrom(outbound::getDialingRatio)
            .withDefault(() -> 50)
            .set(domainCampaign::setDialingRatio);

      setResult(domainCampaign);
   }

   /**
    * Autodial merge: the same common and dialing steps as outbound, then line count, dialer
    * options and an autodial IVR schedule. The autodial bit is set last so it survives every
    * earlier flag write.
    */
   @Override
   public void visit(RAutodialCampaign autodial) {
      fillObjectInfoData(autodial);

      fillCommonAttributes(autodial.getCommonCampaignData());

      fillCommonDialingAttributes(autodial.getDialingCampaignData());

      mergeMode.getFrom(autodial::getMaxNumOfLines)
            .set(domainCampaign::setNumLines);

      // Dialer options are kept as XML on the campaign, so one helper unmarshals, changes and
      // marshals them back.
      setAutodialCampaignDialingOptionsTo(autodial);

      mergeMode.getFrom(autodial::getIvrSchedule)
            .set(value -> domainCampaign.setIvrSchedule(toDomainAutodialIvrSchedule(value)));

      //get current flags value
      Long flags = domainCampaign.getFlags();
      // Set after every other step of this visit so no later flag write can undo it.
      domainCampaign.setFlags(FlagsUtil.set(flags, CampaignUtils.AUTODIAL_FLAG));

      setResult(domainCampaign);
   }

   /**
    * Does nothing for a null action. Otherwise the action type merges its bits into the flag word,
    * which is written back before the prompt and IVR lookups; those only link objects and do not
    * touch the flags.
    */
   private void setActionOnAnswerMachine(RActionOnAnswerMachine actionOnAnswerMachine) {
      if (actionOnAnswerMachine == null) {
         return;
      }

      long flags = domainCampaign.getFlags();
      if (actionOnAnswerMachine.getActionType() != null) {
         flags = actionOnAnswerMachine.getActionType().mergeWithDomainFlags(flags);
      }
      domainCampaign.setFlags(flags);

      mergeMode.getFrom(actionOnAnswerMachine::getPrompt)
            .set(uriReference -> RMapperUtils.mapNameAndIdIfNotNull(uriReference, RObjectKind.PROMPT, (((name, id) -> {
               PromptValue prompt = null;
               try {
                  // The prompt is loaded by id; a missing prompt raises not-found with that id,
                  // and a remote failure raises a read error.
                  prompt = (PromptValue) adminSession.getObjectById(ObjectType.PROMPT, id);
                  domainCampaign.setPromptForAnswerMachine(prompt);
               } catch (RemoteException e) {
                  throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.PROMPT);
               } catch (javax.ejb.ObjectNotFoundException e) {
                  throw RestAdminException.objectNotFoundById(ObjectType.PROMPT, id);
               }
            }))));

      // The answer-machine wait time defaults to a timer built with 20 seconds and is stored as
      // whole seconds.
      mergeMode.getFrom(actionOnAnswerMachine::getMaxWaitTime)
            .withDefault(() -> RTimer.builder().seconds(20).build())
            .set(maxTime -> domainCampaign.setAnswMachineWaitTime(maxTime.toSeconds().intValue()));

      mergeMode.getFrom(actionOnAnswerMachine::getIvr)
            .set(uriReference -> RMapperUtils.mapNameAndIdIfNotNull(uriReference, RObjectKind.IVR_SCRIPT, (((name, id) -> {
               IvrScriptLightValue script;
               try {
                  // Only a light script value is fetched to link the script; FinderException maps
                  // to not-found.
                  script = adminSession.getLightIvrScript(id);
                  domainCampaign.setIvrScriptForAnswerMachine(script);
               } catch (RemoteException e) {
                  throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.IVRSCRIPT);
               } catch (FinderException e) {
                  throw RestAdminException.objectNotFoundById(ObjectType.IVRSCRIPT, id);
               }
            }))));
   }

   /**
    * Queue-expiration counterpart of setActionOnAnswerMachine: null leaves everything unchanged,
    * the action type merges its flag bits, then the prompt and IVR script are loaded and linked.
    */
   private void setActionOnQueueExpiration(RActionOnQueueExpiration actionOnQueueExpiration) {
      if (actionOnQueueExpiration == null) {
         return;
      }

      long flags = domainCampaign.getFlags();
      if (actionOnQueueExpiration.getActionType() != null) {
         flags = actionOnQueueExpiration.getActionType().mergeWithDomainFlags(flags);
      }

      domainCampaign.setFlags(flags);

      mergeMode.getFrom(actionOnQueueExpiration::getPrompt)
            .set(uriReference -> RMapperUtils.mapNameAndIdIfNotNull(uriReference, RObjectKind.PROMPT, (((name, id) -> {
               PromptValue prompt;
               try {
                  prompt = (PromptValue) adminSession.getObjectById(ObjectType.PROMPT, id);
                  domainCampaign.setPromptForQueueTimeout(prompt);
               } catch (RemoteException e) {
                  throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.PROMPT);
               } catch (javax.ejb.ObjectNotFoundException e) {
                  throw RestAdminException.objectNotFoundById(ObjectType.PROMPT, id);
               }
            }))));

      mergeMode.getFrom(actionOnQueueExpiration::getIvr)
            .set(uriReference -> RMapperUtils.mapNameAndIdIfNotNull(uriReference, RObjectKind.IVR_SCRIPT, (((name, id) -> {
               IvrScriptLightValue script;
               try {
                  script = adminSession.getLightIvrScript(id);
                  domainCampaign.setIvrScriptForQueueTimeout(script);
               } catch (RemoteException e) {
                  throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.IVRSCRIPT);
               } catch (FinderException e) {
                  throw RestAdminException.objectNotFoundById(ObjectType.IVRSCRIPT, id);
               }
            }))));
   }

   /**
    * Starts from the options already stored on the campaign, so fields the request omits keep
    * their values, then marshals the result back; a marshalling failure becomes a server error.
    */
   private void setAutodialCampaignDialingOptionsTo(RAutodialCampaign restCampaign) {
      DialerOptionsBasedOnAgentAvailability dialOptions = getInitialDialingOptions();

      // Defaults when used: dialing on agent availability disabled, and agent status
      // READY_TO_RECEIVE_CALLS_OR_BUSY.
      mergeMode.getFrom(restCampaign::getDialIfAgentsAvailable)
            .withDefault(() -> false)
            .set(dialOptions::setEnabled);

      mergeMode.getFrom(restCampaign::getAgentAvailability)
            .withDefault(() -> RAgentAvailability.READY_TO_RECEIVE_CALLS_OR_BUSY)
            .set(value -> dialOptions.setAgentStatusForCalls(value.toDomain()));

      mergeMode.getFrom(restCampaign::getAgentSkill)
            .set(uriReference -> {
               RMapperUtils.mapNameAndIdIfNotNull(uriReference, RObjectKind.SKILL, (name, id) -> {
                  // The skill is read only to check that it exists; the value read is discarded
                  // and only its id is stored.
                  VccHelperFunc.readById(id, ObjectType.SKILL, adminSession);
                  dialOptions.setSkillId(id);
               });
            });

      try {
         domainCampaign.setDialerOpts(DialerOptions.marshall(dialOptions));
      } catch (JAXBException e) {
         throw RestAdminException.serverError(e, "Failed to serialize Dialer Option");
      }
   }

   /**
    * Returns the stored options, or a new empty set when unmarshalling yields null. Stored options
    * of another DialerOptions subtype make the cast throw ClassCastException, which is not
    * wrapped.
    */
   private DialerOptionsBasedOnAgentAvailability getInitialDialingOptions() {
      try {
         DialerOptions options = DialerOptions.unmarshall(domainCampaign.getDialerOpts());
         if (options == null) {
            return new DialerOptionsBasedOnAgentAvailability();
         } else {
            return (DialerOptionsBasedOnAgentAvailability) options;
         }
      } catch (JAXBException e) {
         throw RestAdminException.serverError(e, "Failed to deserialize Dialer Option");
      }
   }

   /**
    * Runs only if mergeMode passes the dialing block. The flag updates are written with setFlags
    * before the CampaignFlagsUtil calls and helpers below, which write the campaign directly;
    * writing the local copy after them would overwrite their bits.
    */
   private void fillCommonDialingAttributes(RDialingCampaign restDialingCampaign) {
      mergeMode.getFrom(() -> restDialingCampaign)
            .set(restCampaign -> {
               Long flags = domainCampaign.getFlags();

               flags = RMapperUtils.updateFlag(flags, 36, restCampaign.getNoOutOfNumbersAlert());

               flags = RMapperUtils.updateFlag(flags, 46, restCampaign.getDnisAsAni());

               flags = RMapperUtils.updateFlag(flags, 44, restCampaign.getEnableListDialingRatios());

               if (restCampaign.getListDialingMode() != null) {
                  flags = restCampaign.getListDialingMode().mergeWithDomainFlags(flags);
               }

               domainCampaign.setFlags(flags);

               // The CRM redial timeout defaults to an empty RTimer.
               mergeMode.getFrom(restCampaign::getCrmRedialTimeout)
                     .withDefault(RTimer::new)
                     .set(rTimer -> domainCampaign.setCRRT(rTimer.get()));

               mergeMode.getFrom(restCampaign::getAnalyzeLevel)
                     .set(domainCampaign::setAnalyzeLevel);

               mergeMode.getFrom(restCampaign::getUseDialingByStateRules)
                     .set(value -> CampaignFlagsUtil.set(domainCampaign, 33, value));

               // State rule, time zone assignment, list states and strategies follow in that
               // order, each working on the campaign as left by the previous step.
               setStateDialingRule(restCampaign);

               setTimeZoneAssignment(restCampaign);

               mergeListStates(restCampaign.getListStates(), adminSession);

               CampaignStrategyMapper.setStrategies(domainCampaign, mergeMode,
                  restCampaign.getStrategies(), adminSession);
            });
   }

   /**
    * Bit 65 is cleared first and set again only for USE_INHERIT_DOMAIN_SETTINGS, which is also the
    * default; each CRM lookup value stores its StateDialingRule and leaves the bit clear. For
    * example, USE_CRM_REGION_FIELD gives bit 65 false and rule REGION. An enum value not listed
    * raises a server error after the bit has already been cleared.
    */
   void setStateDialingRule(RDialingCampaign restCampaign) {
      mergeMode.getFrom(restCampaign::getStateLookupMethod)
            .withDefault(() -> RRegionLookupMethod.USE_INHERIT_DOMAIN_SETTINGS)
            .set(value -> {
                  CampaignFlagsUtil.set(domainCampaign, 65, false);

                  switch (value) {
                     case USE_INHERIT_DOMAIN_SETTINGS:
                        CampaignFlagsUtil.set(domainCampaign, 65, true);
                        break;
                     case USE_CRM_REGION_FIELD:
                        domainCampaign.setStateDialingRule(StateDialingRule.REGION);
                        break;
                     case USE_CRM_REGION_THEN_PHONE_NUMBER_FIELD:
                        domainCampaign.setStateDialingRule(StateDialingRule.REGION_THEN_PHONE_NUMBER);
                        break;
                     case USE_CRM_REGION_THEN_POSTCODE_FIELD:
                        domainCampaign.setStateDialingRule(StateDialingRule.REGION_THEN_POSTCODE);
                        break;
                     default:
                        throw RestAdminException.serverError("Unsupported region lookup value");
                  }
               }
            );
   }

   /**
    * Same pattern with bit 64: cleared, then set only for INHERIT_DOMAIN_SETTINGS, the default,
    * while the other three listed values store a TimeZoneAssignment. An enum value not listed
    * leaves the bit cleared and the assignment unchanged.
    */
   void setTimeZoneAssignment(RDialingCampaign restCampaign) {
      mergeMode.getFrom(restCampaign::getTimeZoneAssignment)
            .withDefault(() -> RCampaignTimeZoneAssignment.INHERIT_DOMAIN_SETTINGS)
            .set(campaignTimeZoneAssignment -> {
                  CampaignFlagsUtil.set(domainCampaign, 64, false);
                  switch (campaignTimeZoneAssignment) {
                     case INHERIT_DOMAIN_SETTINGS:
                        CampaignFlagsUtil.set(domainCampaign, 64, true);
                        break;
                     case PHONE_NUMBER:
                        domainCampaign.setTimeZoneAssignment(TimeZoneAssignment.PHONE_NUMBER);
                        break;
                     case POSTCODE_THEN_PHONE_NUMBER:
                        domainCampaign.setTimeZoneAssignment(TimeZoneAssignment.POSTCODE_THEN_PHONE_NUMBER);
                        break;
                     case REGION_THEN_PHONE_NUMBER:
                        domainCampaign.setTimeZoneAssignment(TimeZoneAssignment.REGION_THEN_PHONE_NUMBER);
                        break;
                  }
               }
            );
   }

   /**
    * Treats the request as the full wanted set of list states. Candidates are built first, every
    * referenced list id is checked in one remote call, and then the current states are compared by
    * list id and turned into remove, add and update calls, in that order. ObjectsNotFoundException
    * reports all missing ids together.
    */
   @VisibleForTesting
   void mergeListStates(RListStateList restValue, CCExtendedAdminSession adminSession) {
      mergeMode
            .getFrom(() -> restValue)
            .withDefault(RListStateList::new)
            .set(restListStates -> {
                  // Candidates carry the ids of the campaign's existing list connections, so
                  // update calls can target the existing entries.
                  Map<Long, PDListStateValue> candidateListStates = toDomainListState(restListStates, domainCampaign);

                  // make sure all referenced lists exist
                  try {
                     adminSession.checkObjectExists(ObjectType.LIST, ImmutableSet.copyOf(candidateListStates.keySet()));
                  } catch (RemoteException e) {
                     throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.LIST);
                  } catch (ObjectsNotFoundException e) {
                     throw RestAdminException.objectNotFoundById(ObjectType.LIST, e.getIds());
                  }

                  // Current states keyed by list id to match the candidate keys; toMap throws
                  // IllegalStateException if two current states share a list id.
                  Map<Long, PDListStateValue> original = Arrays.stream(domainCampaign.getPDListStates())
                        .collect(Collectors.toMap(e -> e.getPDListId(), e -> e));

                  // remove extra values
                  Map<Long, PDListStateValue> toRemove = RMapperUtils.getToRemoveMap(original, candidateListStates);
                  toRemove.values().stream().forEach(listStateValue -> domainCampaign.removePDListState(listStateValue));

                  //add values from candidates later called adds
                  Map<Long, PDListStateValue> toAdd = RMapperUtils.getToAddMap(original, candidateListStates);
                  toAdd.values().stream().forEach(listStateValue -> domainCampaign.addPDListState(listStateValue));

                  // update the rest of original values
                  Map<Long, PDListStateValue> toUpdate = RMapperUtils.getToUpdateMap(original, candidateListStates);
                  toUpdate.values().stream().forEach(listStateValue -> domainCampaign.updatePDListState(listStateValue));
               }
            );
   }

   /**
    * Assigns priorities from the iteration order, starting at 1: lists A, B, C become priorities
    * 1, 2, 3. A list repeated later overwrites its earlier map entry but still uses up a number,
    * so A, B, A leaves A at 3 and B at 2.
    */
   private static Map<Long, PDListStateValue> toDomainListState(Iterable<RListState> restListStates, PDCampaignValue domainItem) {
      int priority = 0;
      Map<Long, PDListStateValue> states = new HashMap<>();
      for (RListState state : restListStates) {
         priority++;
         PDListStateValue listStateValue = toDomainListState(state, priority, domainItem);

         states.put(listStateValue.getPDListId(), listStateValue);
      }

      return states;
   }

   private static PDListStateValue toDomainListState(RListState state, int priority, PDCampaignValue domainItem) {
      PDListStateValue value = new PDListStateValue();
      value.setPriority(priority);
      value.setDialingPriority(state.getDialingPriority());
      // The REST list reference is converted to the numeric list id, which is the key used
      // throughout the merge.
      value.setPDListId(KeyMapper.longKeyMapper().toVccKey(state.getList().getId(), RObjectKind.CALL_LIST));
      value.setDialingRatio(state.getDialingRatio());
      value.setCampaignId(domainItem.getId());
      // Reuses the id of the campaign's existing state for the same list, or null for a list not
      // yet on the campaign.
      value.setId(findPDListConnectionIdByListId(value.getPDListId(), domainItem));

      return value;
   }

   /**
    * Returns the id of the first current state whose list id equals the given one, or null when
    * none matches.
    */
   private static Long findPDListConnectionIdByListId(Long listId, PDCampaignValue domainItem) {
      return NullSafe.findFirst(domainItem.getPDListStates(), o -> Objects.equals(listId, o.getPDListId()))
            .map(PDListStateValue::getId)
            .orElse(null);
   }

   /**
    * Returns at once when the request has no transcripts block. The old credentials are captured
    * before any change so RStandardFTCredentialsMapper merges against the stored ones, and a null
    * credentials value clears them.
    */
   @VisibleForTesting
   private void setTranscript(RCampaignCommonData restCampaign) {
      FTCredentials oldTranscript = domainCampaign.getTranscriptsCredentials();

      RTranscripts transcripts = restCampaign.getTranscripts();
      if (transcripts == null) {
         return;
      }

      mergeMode.getFrom(transcripts::getTranscriptsCredentials)
            .set(
                  ftpCredentials -> {
                     if (ftpCredentials == null) {
                        domainCampaign.setTranscriptsCredentials(null);
                     } else {
                        domainCampaign.setTranscriptsCredentials(RStandardFTCredentialsMapper.mergeFor(mergeMode, ftpCredentials, oldTranscript));
                     }
                  }
            );

      long flags2 = domainCampaign.getFlags2();

      // The five export settings go into flags2 without mergeMode; each call passes the raw
      // Boolean and its bit number to FlagsUtil.setFlags2.
      flags2 = FlagsUtil.setFlags2(flags2, transcripts.getExportTranscript(), 68);
      flags2 = FlagsUtil.setFlags2(flags2, transcripts.getExportChat(), 69);
      flags2 = FlagsUtil.setFlags2(flags2, transcripts.getExportEmail(), 70);
      flags2 = FlagsUtil.setFlags2(flags2, transcripts.getExportSocial(), 71);
      flags2 = FlagsUtil.setFlags2(flags2, transcripts.getExportAsAID(), 72);

      domainCampaign.setFlags2(flags2);

   }

   /**
    * Returns for a null block. Recording bits are collected in a local flag word and written once
    * with setFlags. Bit 23 follows whether FTP credentials are present, so sending credentials
    * switches it on and omitting them switches it off.
    */
   @VisibleForTesting
   private void setRecording(RRecording recording) {
      if (recording == null) {
         return;
      }

      long flags = domainCampaign.getFlags();

      flags = RMapperUtils.updateFlag(flags, 24, recording.getAutoRecord());

      flags = RMapperUtils.updateFlag(flags, 56, recording.getUserCanControlRecording());

      // A null record-queue-callbacks value is stored as false, not left unchanged.
      Boolean recordQueueCallback = recording.getRecordQueueCallbacks();
      CampaignFlagsUtil.set(domainCampaign, 66,
            recordQueueCallback != null ? recordQueueCallback : false);

      flags = RMapperUtils.updateFlag(flags, 53, recording.getContinueRecordTo3rdParty());

      flags = RMapperUtils.updateFlag(flags, 25, recording.getRecordingNameAsSid());

      flags = RMapperUtils.updateFlag(flags, 59, recording.getContinueRecordOnHoldAgent());

      flags = RMapperUtils.updateFlag(flags, 58, recording.getContinueRecordOnHold());

      flags = RMapperUtils.updateFlag(flags, 23, recording.getFtpCredentials() != null);

      domainCampaign.setFlags(flags);

      // Credentials are captured before the merge, as in setTranscript, and merged with the
      // request's credentials; a null value clears them.
      FTCredentials oldCred = domainCampaign.getFtCredentials();
      mergeMode.getFrom(recording::getFtpCredentials)
            .set(ftpCredentials -> {
                  if (ftpCredentials == null) {
                     domainCampaign.setFtCredentials(null);
                  } else {
                     domainCampaign.setFtCredentials(
                           RStandardFTCredentialsMapper.mergeFor(mergeMode, recording.getFtpCredentials(), oldCred)
                     );
                  }
               }
            );
   }

   /**
    * Only the profile id is taken from the reference; its name is not used.
    */
   @VisibleForTesting
   void setRestProfileTo(RCampaignCommonData restCampaign) {
      mergeMode.getFrom(restCampaign::getProfile)
            .set(uriReference -> RMapperUtils.mapNameAndIdIfNotNull(uriReference, RObjectKind.CAMPAIGN_PROFILE,
                  (name, id) -> domainCampaign.setProfileId(id)));
   }

   /**
    * Name and description are the only object-info fields merged.
    */
   private void fillObjectInfoData(RObjectInfo restCampaign) {
      mergeMode.getFrom(restCampaign::getName)
            .set(domainCampaign::setName);

      mergeMode.getFrom(restCampaign::getDescription)
            .set(domainCampaign::setDescription);
   }

   /**
    * The whole common block is skipped if mergeMode does not pass it. Steps run in a fixed order:
    * recording and call wrap-up write the flag word, and setSurveyFields reads it again later, so
    * each step sees the previous changes.
    */
   private void fillCommonAttributes(RCampaignCommonData restCampaignData) {
      mergeMode.getFrom(() -> restCampaignData)
            .set(restCampaign -> {

               setPrompts(restCampaign.getPrompt());
               setPromptForWhispering(restCampaign.getPromptForWhispering());

               setRecording(restCampaign.getRecording());

               setTranscript(restCampaign);

               // A null mode leaves the current mode in place; this field does not go through
               // mergeMode.
               if (restCampaign.getMode() != null) {
                  domainCampaign.setMode(restCampaign.getMode().toDomain());
               }

               setCallWrapup(restCampaign.getCallWrapup());

               setRestProfileTo(restCampaign);

               setConnectors(restCampaign.getConnectors());

               setSkillGroups(restCampaign.getSkills());

               setDisposition(restCampaign.getDispositions());

               setDispositionAttr(restCampaign.getDispositionAttributes());

               setSurveyFields(restCampaign);

               mergeMode.getFrom(restCampaign::getNoticeEmail)
                     .set(domainCampaign::setNoticeEmails);
            });
   }

   /**
    * Null input leaves wrap-up untouched. Otherwise bit 49 follows agentNotReady, the timeout
    * defaults to one hour, and the flag word is written before the linked disposition and reason
    * code are resolved.
    */
   void setCallWrapup(RCallWrapup restCallWrapup) {
      Long flags = domainCampaign.getFlags();

      if (restCallWrapup != null) {
         Boolean setAgentNotReady = restCallWrapup.getAgentNotReady();
         flags = RMapperUtils.updateFlag(flags, 49, setAgentNotReady);

         // RTimer.toMillis gives a long that intValue narrows, so values above Integer.MAX_VALUE
         // milliseconds, about 24.8 days, would wrap.
         mergeMode.getFrom(restCallWrapup::getTimeout)
               .withDefault(() -> RTimer.builder().hours(1).build())
               .set(restCallWrapupTimeout -> domainCampaign.setCallWrapupTimeout(RTimer.toMillis(restCallWrapupTimeout).intValue()));

         domainCampaign.setFlags(flags);

         setCommonLinkedObjectsTo(restCallWrapup, adminSession);
      }
   }

   /**
    * Treats the list as the full wanted set. Each reference becomes a light connector value keyed
    * by its numeric id, so duplicates collapse, and all ids are checked in one call before the
    * comparison with the current connectors.
    */
   private void setConnectors(List<UriReference> connectors) {

      mergeMode.getFrom(() -> connectors)
            .withDefault(Collections::emptyList)
            .set(list -> {

               Map<Long, ConnectorLightValue> connectorCandidatesMap = new HashMap<>();

               if (list != null) {
                  for (UriReference connectorsUri : list) {
                     ConnectorLightValue value = new ConnectorLightValue(KeyMapper.longKeyMapper().toVccKey(connectorsUri.getId(), RObjectKind.CONNECTOR),
                           0L, connectorsUri.getName(), null);
                     connectorCandidatesMap.put(value.getId(), value);
                  }
               }

               try {
                  // The key set is copied into a HashSet so the existence check gets its own
                  // collection rather than the map's live key view.
                  adminSession.checkObjectExists(ObjectType.CONNECTOR, new HashSet<Long>(connectorCandidatesMap.keySet()));
               } catch (RemoteException e) {
                  throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.CONNECTOR);
               } catch (ObjectsNotFoundException e) {
                  throw RestAdminException.objectNotFoundById(ObjectType.CONNECTOR, e.getIds());
               }

               Map<Long, ConnectorLightValue> original = domainCampaign.getConnectors().getValues().stream()
                     .collect(Collectors.toMap(obj -> obj.getId(), obj -> obj));

               // remove extra values
               Map<Long, ConnectorLightValue> toRemove = RMapperUtils.getToRemoveMap(original, connectorCandidatesMap);
               toRemove.values().stream().forEach(o -> domainCampaign.removeConnector(o));

               //add values from candidates later called adds
               Map<Long, ConnectorLightValue> toAdd = RMapperUtils.getToAddMap(original, connectorCandidatesMap);
               toAdd.values().stream().forEach(o -> domainCampaign.addConnector(o));

               //update the rest of original values
               Map<Long, ConnectorLightValue> toUpdate = RMapperUtils.getToUpdateMap(original, connectorCandidatesMap);
               toUpdate.values().stream().forEach(o -> domainCampaign.updateConnector(o));
            });
   }


   /**
    * Resolves all skill ids in one remote call. If the session returns a different number of
    * skills than were requested, the ids it did not return are reported as not found; for example,
    * requesting 5, 7 and 9 and receiving 5 and 9 reports 7.
    */
   private void setSkillGroups(List<UriReference> skills) {
      mergeMode
            .getFrom(() -> skills)
            .withDefault(Collections::emptyList)
            .set(list -> {
               Map<Long, SkillGroupValue> skillGroupValues = new HashMap<>();
               if (list != null) {
                  try {
                     List<Long> ids = list.stream()
                           .map(value -> KeyMapper.longKeyMapper().toVccKey(value.getId(), RObjectKind.SKILL))
                           .collect(Collectors.toList());

                     Collection<UserGroupFullValue> userGroups = adminSession.getSkills(ids);

                     if (userGroups.size() != ids.size()) {
                        List<Long> foundUserGroups = userGroups.stream()
                              .map(userGroupFullValue -> userGroupFullValue.getId())
                              .collect(Collectors.toList());
                        throw RestAdminException.objectNotFoundById(ObjectType.SKILL,
                              ids.stream().filter(aLong -> !foundUserGroups.contains(aLong)).collect(Collectors.toList()));
                     }

                     //Parse user groups
                     int priority = 0;
                     // Priorities follow the order of the collection the session returns, starting
                     // at 1, not the order of the request.
                     for (UserGroupFullValue userGroupFullValue : userGroups) {
                        SkillGroupValue skill = new SkillGroupValue();
                        skill.setUserGroup(userGroupFullValue);
                        skill.setName(userGroupFullValue.getName());
                        priority++;
                        skill.setPriority(priority);
                        skillGroupValues.put(userGroupFullValue.getId(), skill);
                     }
                  } catch (RemoteException e) {
                     throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.SKILL);
                  }
               }

               Map<Long, SkillGroupValue> original = Arrays.stream(domainCampaign.getSkillGroups())
                     .collect(Collectors.toMap(e -> e.getId(), e -> e));
               // remove extra values
               Map<Long, SkillGroupValue> toRemove = RMapperUtils.getToRemoveMap(original, skillGroupValues);
               toRemove.values().stream().forEach(skillGroup -> domainCampaign.removeSkillGroup(skillGroup));

               //add values from candidates later called adds
               Map<Long, SkillGroupValue> toAdd = RMapperUtils.getToAddMap(original, skillGroupValues);
               toAdd.values().stream().forEach(skillGroup -> domainCampaign.addSkillGroup(skillGroup));

               //update the rest of original values
               Map<Long, SkillGroupValue> toUpdate = RMapperUtils.getToUpdateMap(original, skillGroupValues);
               toUpdate.values().stream().forEach(skillGroup -> domainCampaign.updateSkillGroup(skillGroup));
            });
   }

   /**
    * Survey campaign and survey CAV are set only when referenced and are never cleared here; name
    * and description go through mergeMode, and the survey bit defaults to off.
    */
   private void setSurveyFields(RCampaignCommonData restCampaign) {
      if (restCampaign.getSurveyCampaign() != null) {
         domainCampaign.setSurveyCampaignId(KeyMapper.longKeyMapper()
               .toVccKey(restCampaign.getSurveyCampaign().getId(), RObjectKind.CAMPAIGN));
      }
      if (restCampaign.getSurveyCav() != null) {
         domainCampaign.setSurveyCavId(KeyMapper.longKeyMapper().toVccKey(restCampaign.getSurveyCav().getId(), RObjectKind.CALL_VARIABLE));
      }
      mergeMode.getFrom(restCampaign::getSurveyName).set(domainCampaign::setSurveyName);
      mergeMode.getFrom(restCampaign::getSurveyDescription).set(domainCampaign::setSurveyDescription);
      mergeMode.getFrom(restCampaign::getSurveyEnabled)
            .withDefault(() -> false)
            .set(value -> {
               Long flags = domainCampaign.getFlags();
               domainCampaign.setFlags(FlagsUtil.set(flags, CampaignUtils.SURVEY_FLAG, value));
            });
   }

   /**
    * Existing dispositions are reused by id so dispositionMapper merges into the stored value,
    * while unknown ids get a new value carrying only the id. A disposition listed twice keeps the
    * result of its last merge.
    */
   private void setDisposition(RDispositionList dispositionList) {
      mergeMode
            .getFrom(() -> dispositionList)
            .withDefault(RDispositionList::new)
            .set(list -> {
               Map<Long, PDDispositionFullValue> dispositionCandidates = new HashMap<>();

               Map<Long, PDDispositionFullValue> original = domainCampaign.getPDDispositions().stream()
                     .collect(Collectors.toMap(object -> object.getId(), object -> object));

               if (list != null) {
                  for (RDisposition restDisposition : list) {
                     Long id = KeyMapper.longKeyMapper().toVccKey(restDisposition.getId(), RObjectKind.DISPOSITION);

                     PDDispositionFullValue existDisposition = original.get(id);

                     if (existDisposition == null) {
                        existDisposition = new PDDispositionFullValue();
                        existDisposition.setId(id);
                     }

                     PDDispositionFullValue value = dispositionMapper.mergeWithDomain(restDisposition, existDisposition);
                     dispositionCandidates.put(value.getId(), value);
                  }
               }
               // remove extra values
               Map<Long, PDDispositionFullValue> toRemove = RMapperUtils.getToRemoveMap(original, dispositionCandidates);
               toRemove.values().stream().forEach(disposition -> domainCampaign.removePDDisposition(disposition));

               //add values from candidates later called adds
               Map<Long, PDDispositionFullValue> toAdd = RMapperUtils.getToAddMap(original, dispositionCandidates);
               toAdd.values().stream().forEach(disposition -> domainCampaign.addPDDisposition(disposition));

               //update the rest of original values
               Map<Long, PDDispositionFullValue> toUpdate = RMapperUtils.getToUpdateMap(original, dispositionCandidates);
               toUpdate.values().stream().forEach(disposition -> domainCampaign.updatePDDisposition(disposition));
            });
   }

   /**
    * Every referenced disposition is checked in one call. Each attribute is then built with a
    * fresh flag word holding bits 0, 1 and 2 from the regular, preview and skip-preview settings,
    * and keyed by the id the value computes.
    */
   private void setDispositionAttr(List<RDispositionAttr> dispositionAttrs) {
      mergeMode.getFrom(() -> dispositionAttrs)
            .withDefault(Collections::emptyList)
            .set(list -> {
               Map<Long, PDCampaignDispositionAttributeValue> dispositionAttrCandidates = new HashMap<>();

               if (list != null) {

                  // make sure all referenced dispositions exist
                  try {
                     adminSession.checkObjectExists(ObjectType.DISPOSITION,
                           list.stream()
                                 .map(rDispositionAttr -> KeyMapper.longKeyMapper().toVccKey(rDispositionAttr.getDisposition().getId(), RObjectKind.DISPOSITION))
                                 .collect(Collectors.toList()));
                  } catch (RemoteException e) {
                     throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.DISPOSITION);
                  } catch (ObjectsNotFoundException e) {
                     throw RestAdminException.objectNotFoundById(ObjectType.DISPOSITION, e.getIds());
                  }

                  for (RDispositionAttr dispAttr : list) {
                     Long campaignId = domainCampaign.getId();
                     Long attrId = KeyMapper.longKeyMapper().toVccKey(dispAttr.getDisposition().getId(), RObjectKind.DISPOSITION);

                     // The word starts at 0 for each attribute, so no other bits from the stored
                     // attribute are carried over.
                     long flags = 0;
                     flags = FlagsUtil.set(flags, 1, dispAttr.getPreviewCall());
                     flags = FlagsUtil.set(flags, 0, dispAttr.getRegularCall());
                     flags = FlagsUtil.set(flags, 2, dispAttr.getSkipPreviewTask());

                     PDCampaignDispositionAttributeValue attributeValue = new PDCampaignDispositionAttributeValue(campaignId, attrId, flags);

                     dispositionAttrCandidates.put(attributeValue.getId(), attributeValue);
                  }
               }

               Map<Long, PDCampaignDispositionAttributeValue> original = Arrays.stream(domainCampaign.getPDCampaignDispositionAttributes())
                     .collect(Collectors.toMap(PDCampaignDispositionAttributeValue::getId, o -> o));

               // remove extra values
               Map<Long, PDCampaignDispositionAttributeValue> toRemove = RMapperUtils.getToRemoveMap(original, dispositionAttrCandidates);
               toRemove.values().forEach(domainCampaign::removePDCampaignDispositionAttribute);

               //add values from candidates later called adds
               Map<Long, PDCampaignDispositionAttributeValue> toAdd = RMapperUtils.getToAddMap(original, dispositionAttrCandidates);
               toAdd.values().forEach(domainCampaign::addPDCampaignDispositionAttribute);

               //update the rest of original values
               Map<Long, PDCampaignDispositionAttributeValue> toUpdate = RMapperUtils.getToUpdateMap(original, dispositionAttrCandidates);
               toUpdate.values().forEach(domainCampaign::updatePDCampaignDispositionAttribute);
            });
   }


   /**
    * Resolves the wrap-up disposition and reason code through the session. When defaults apply,
    * the disposition reference is the id "0" and the reason code name is the class default.
    */
   private void setCommonLinkedObjectsTo(RCallWrapup callWrapup, CCExtendedAdminSession session) {
      mergeMode.getFrom(callWrapup::getDisposition)
            .withDefault(() -> UriReference.withId(Integer.toString(0)))
            .set(uriReference -> RMapperUtils.mapNameAndIdIfNotNull(callWrapup.getDisposition(), RObjectKind.DISPOSITION, (name, id) -> {
                  PDDispositionFullValue disposition;
                  try {
                     disposition = session.getDispositionAttributes(id);
                  } catch (FinderException e) {
                     throw RestAdminException.objectNotFoundById(ObjectType.DISPOSITION, id);
                  } catch (RemoteException e) {
                     throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.DISPOSITION);
                  }

                  // The full disposition loaded from the session is converted to the plain
                  // disposition value type that the campaign stores.
                  PDDispositionValue dispositionValue = TypesConverter.toDispositionValue(new PDDispositionValue(), disposition);
                  domainCampaign.setCallWrapupDisposition(dispositionValue);
               }
            ));

      mergeMode.getFrom(callWrapup::getReasonCodeName)
            .withDefault(() -> DEFAULT_CALL_WRAPUP_REASON_CODE)
            .set(reasonCodeName -> {
                  ReasonCodeLightValue reasonCode;
                  try {
                     reasonCode = session.getReasonCode(reasonCodeName, ReasonCodeType.NOT_READY);
                  } catch (NameNotFoundException ex) {
                     throw RestAdminException.objectNotFoundByName(ObjectType.REASONCODE, reasonCodeName);
                  } catch (RemoteException e) {
                     throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, ObjectType.REASONCODE);
                  }

                  // The session is asked for a NOT_READY code, and the returned type is checked
                  // again; any other type is rejected as an incorrect argument.
                  if (!reasonCode.getType().equals(ReasonCodeType.NOT_READY)) {
                     throw RestAdminException.incorrectArgument("Only \"Not Ready\" reason codes are allowed");
                  }

                  domainCampaign.setCallWrapupReasonCode(reasonCode);
               }
            );
   }

   /**
    * Stores the collaborators only; no work is done until a visit method runs.
    */
   public ToDomainMapperVisitor(PDCampaignValue domainCampaign,
                                ModelMerger<RDisposition, PDDispositionFullValue> dispositionMapper,
                                CCExtendedAdminSession adminSession,
                                MergeMode mergeMode) {
      this.domainCampaign = domainCampaign;
      this.dispositionMapper = dispositionMapper;
      this.adminSession = adminSession;
      this.mergeMode = mergeMode;
   }
}
