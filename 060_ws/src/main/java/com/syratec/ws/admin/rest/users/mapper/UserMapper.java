/*
 * Converts user records between the REST model RUser and the domain UserValue in both directions,
 * and turns greeting audio between raw bytes, remote block files and Base64 text. Inbound, the
 * create and patch mergers run mapToDomain under a MergeMode that decides how absent request
 * fields are treated. That path copies scalar fields, then sets role membership, then writes each
 * role's permissions into the user's boolean flags array and NiceFeature set. Outbound, toView
 * builds an RUser, and each role section is filled only when the user holds that role. Profile,
 * DNIS, locale, role and federation id handling make remote calls on the admin session and rethrow
 * their checked failures as RestAdminException.
 */
package com.syratec.ws.admin.rest.users.mapper;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.FederationIdAlreadyExistsException;
import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.cc.interfaces.UserProfileKeyValue;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.MasterBackupDNISValue;
import com.syratec.inf.interfaces.MediaType;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.SccUserConfigValue;
import com.syratec.inf.interfaces.UserTimeZone;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.nice.NiceFeature;
import com.syratec.util.Base64;
import com.syratec.util.CastUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.StrUtils;
import com.syratec.ws.admin.rest.common.api.mapper.MergeMode;
import com.syratec.ws.admin.rest.common.api.mapper.RMapperUtils;
import com.syratec.ws.admin.rest.common.api.model.RObjectKind;
import com.syratec.ws.admin.rest.common.api.model.UriReference;
import com.syratec.ws.admin.rest.common.exception.RestAdminException;
import com.syratec.ws.admin.rest.common.services.ResourceId;
import com.syratec.ws.admin.rest.common.services.UriService;
import com.syratec.ws.admin.rest.common.services.crud.templates.TxResult;
import com.syratec.ws.admin.rest.resources.crud.domain.KeyMapper;
import com.syratec.ws.admin.rest.resources.crud.domain.ModelMapper;
import com.syratec.ws.admin.rest.resources.crud.domain.ModelMerger;
import com.syratec.ws.admin.rest.resources.crud.domain.RestfulVccContext;
import com.syratec.ws.admin.rest.resources.crud.domain.VccContext;
import com.syratec.ws.admin.rest.users.model.GreetingDomainModel;
import com.syratec.ws.admin.rest.users.model.RAdminPermissionType;
import com.syratec.ws.admin.rest.users.model.RAdminRole;
import com.syratec.ws.admin.rest.users.model.RAgentPermissionType;
import com.syratec.ws.admin.rest.users.model.RAgentRole;
import com.syratec.ws.admin.rest.users.model.RCRMPermissionType;
import com.syratec.ws.admin.rest.users.model.RCRMRole;
import com.syratec.ws.admin.rest.users.model.RGreeting;
import com.syratec.ws.admin.rest.users.model.RMediaType;
import com.syratec.ws.admin.rest.users.model.RPartitionAdminRole;
import com.syratec.ws.admin.rest.users.model.RReportingPermissionType;
import com.syratec.ws.admin.rest.users.model.RReportingRole;
import com.syratec.ws.admin.rest.users.model.RSccConfigItem;
import com.syratec.ws.admin.rest.users.model.RSupervisorPermissionType;
import com.syratec.ws.admin.rest.users.model.RSupervisorRole;
import com.syratec.ws.admin.rest.users.model.RUser;
import com.syratec.ws.admin.rest.users.model.RUserSkillLevel;
import com.syratec.ws.admin.rest.users.model.RUserTimezone;
import com.syratec.ws.admin.rest.users.model.RUserTimezoneSource;
import com.syratec.ws.admin.rest.users.model.RVerintPackageItem;
import com.syratec.ws.admin.rest.users.services.UserVccEntityCrud;
import com.syratec.ws.admin.rest.users.validation.UserDomainError;
import com.syratec.ws.admin.service.UserRoleType;
import com.syratec.ws.utils.CommonUtils;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.apache.commons.lang.BooleanUtils;

/**
 * Holds no instance state: every member is static, and the mapper and merger factories return
 * lambdas that capture the session, context or URI service they are given.
 */
public class UserMapper implements Serializable {

    private static final long serialVersionUID = 1821808511065257050L;

    /**
     * The returned merger edits the given domainItem in place and returns that same object. In
     * CREATE mode an absent role section is replaced by an empty one, so that role's permissions
     * are cleared, and an absent time zone becomes the default zone.
     */
    public static ModelMerger<RUser, UserValue> mapToDomainForCreate(CCExtendedAdminSession adminSession, VccContext context) {
        return (restItem, domainItem) -> {
            mapToDomain(domainItem, restItem, adminSession, context, MergeMode.CREATE);
            return domainItem;
        };
    }

    /**
     * A null restUser leaves the domain user untouched. The order matters: names are merged before
     * the full name is rebuilt; the password check runs after the must-change flag; role
     * membership is set before permission bits; and the NiceFeature set is written back only after
     * every role method has edited it.
     */
    private static void mapToDomain(UserValue domainUser, RUser restUser, CCExtendedAdminSession adminSession, VccContext context, MergeMode mergeMode) {
        if (restUser != null) {
            // Flag writes below go into the array returned by getFlags and are never stored back
            // with a setter; the role methods further down call getFlags again.
            boolean[] flags = domainUser.getFlags();

            // Flag 17 holds can-change-password and flag 16 holds must-change-password; toView
            // reads the same indexes back.
            mergeMode.getFrom(restUser::getCanChangePassword)
                    .set(isSet -> FlagsUtil.set(flags, 17, isSet));
            mergeMode.getFrom(restUser::getMustChangePassword)
                    .set(isSet -> FlagsUtil.set(flags, 16, isSet));
            // The extension always follows PATCH's getFrom rules, whatever mode the caller passed
            // in.
            MergeMode.PATCH.getFrom(restUser::getExtension)
                    .set(domainUser::setExtension);
            mergeMode.getFrom(restUser::getEmail)
                    .set(domainUser::setEMail);
            mergeMode.getFrom(restUser::getVmCcEmail)
                    .set(domainUser::setVmCcEmail);
            mergeMode.getFrom(restUser::getFirstName)
                    .set(domainUser::setFirstName);
            mergeMode.getFrom(restUser::getLastName)
                    .set(domainUser::setLastName);
            // The full name is rebuilt on every merge from the already merged names, even when the
            // request carried neither of them. For example, "Ann" and "Lee" give "Ann Lee", and
            // "Ann" with a null last name gives "Ann" with no trailing space.
            String firstName = domainUser.getFirstName() != null ? domainUser.getFirstName() : "";
            String lastName = domainUser.getLastName() != null ? domainUser.getLastName() : "";
            String separator = lastName.isEmpty() ? "" : " ";
            domainUser.setFullName(firstName + separator + lastName);

            mergeMode.getFrom(restUser::getUserName)
                    .set(domainUser::setName);
            mergeMode.getFrom(restUser::getStartDate)
                    .set(domainUser::setStartDate);
            // An empty profile reference clears the profile. Otherwise the REST id is turned into
            // a long key and the profile is fetched remotely. Because profileId is assigned before
            // the lookup, a not-found error reports the converted key. Failures inside toVccKey
            // are not caught here.
            mergeMode.getFrom(restUser::getUserProfile)
                    .set(profile -> {
                        if (profile != null && !StrUtils.isEmpty(profile.getId())) {
                            Long profileId = 0L;
                            try {
                                profileId = KeyMapper.longKeyMapper().toVccKey(profile.getId(), RObjectKind.USER_PROFILE);
                                domainUser.setUserProfileKey((UserProfileKeyValue) CastUtils.cast(adminSession.getObjectById(ObjectType.USER_PROFILE,
                                        profileId)));
                            } catch (RemoteException e) {
                                throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ,
                                        ObjectType.USER_PROFILE);
                            } catch (ObjectNotFoundException e) {
                                throw RestAdminException.objectNotFoundById(ObjectType.USER_PROFILE, profileId);
                            }

                        } else {
                            domainUser.setUserProfileKey(null);
                        }
                    });
            // A DNIS is accepted only if its converted id matches the master DNIS of one of the
            // master/backup pairs the session returns. For example, with master ids 10 and 12, the
            // id "12" sets 12 and the id "11" throws not found. A null converted id also reaches
            // the not-found branch.
            mergeMode.getFrom(restUser::getDnis)
                    .set(dnis -> {
                        if (dnis != null && !StrUtils.isEmpty(dnis.getId())) {
                            Collection<MasterBackupDNISValue> dnises;
                            Long dnisId = null;
                            try {
                                dnises = adminSession.getMasterBackupDNISs();

                                dnisId = KeyMapper.longKeyMapper().toVccKey(restUser.getDnis().getId(), RObjectKind.DNIS);
                                boolean exists = false;
                                if (dnisId != null) {
                                    for (MasterBackupDNISValue value : dnises) {
                                        if (value.getMasterDNIS().getId() == dnisId.longValue()) {
                                            exists = true;
                                            break;
                                        }
                                    }
                                }
                                if (exists) {
                                    domainUser.setDnisId(dnisId);
                                } else {
                                    throw RestAdminException.objectNotFoundById("DNIS", dnisId);
                                }
                            } catch (RemoteException e) {
                                throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ,
                                        "DNIS");
                            }
                        } else {
                            domainUser.setDnisId(null);
                        }
                    });

            // The time zone is not wrapped in getFrom. mapUserTimeZoneToDomain itself decides
            // whether to keep the current zone, use the default zone or build a new one.
            domainUser.setUserTimeZone(
                    mapUserTimeZoneToDomain(domainUser.getUserTimeZone(), restUser.getUserTimezone(), mergeMode));

            // The password is applied in every mode whenever it is non-null, and it is handed over
            // only as the "NewPassword" attribute. If it equals the user name, flag 16 (must
            // change password) is forced on, overriding any value merged above because this step
            // runs later.
            String pass = restUser.getPassword();
            if (pass != null) {
                if (pass.equals(restUser.getUserName())) {
                    FlagsUtil.set(flags, 16, true);
                }
                domainUser.setAttribute("NewPassword", pass);
            }

            mergeMode.getFrom(restUser::getOsLogin)
                    .set(domainUser::setOsLogin);

            // This one set collects the IEX scheduling change and every role's NiceFeature changes
            // before setNiceFeatures stores it, so role calls must stay between this line and the
            // write-back.
            EnumSet<NiceFeature> niceFeatures = domainUser.getNiceFeatures();
            mergeMode.getFrom(restUser::getIsIEXScheduled)
                    .set(value -> {
                        if (value != null && value) {
                            niceFeatures.add(NiceFeature.NICE_AGENT_SCHEDULED_BY_IEX);
                        } else {
                            niceFeatures.remove(NiceFeature.NICE_AGENT_SCHEDULED_BY_IEX);
                        }
                    });

            // Role membership is settled first; the per-role methods that follow then write
            // permission bits and NiceFeature entries, each skipping its work in PATCH mode when
            // its section is absent.
            mapToDomainRoles(domainUser, restUser, adminSession, mergeMode);
            adminRoleToDomain(domainUser.getFlags(), niceFeatures, restUser.getAdminRole(), mergeMode);
            supervisorRoleToDomain(domainUser.getFlags(), niceFeatures, restUser.getSupervisorRole(), mergeMode);
            agentRoleToDomain(domainUser.getFlags(), niceFeatures, restUser.getAgentRole(), mergeMode);
            reportingRoleToDomain(domainUser.getFlags(), niceFeatures, restUser.getReportingRole(), mergeMode);
            // The CRM role maps only to flags, so it takes no NiceFeature set.
            crmRoleToDomain(domainUser.getFlags(), restUser.getCrmRole(), mergeMode);
            domainUser.setNiceFeatures(niceFeatures);

            mergeMode.getFrom(restUser::getPhoneNumber)
                    .set(domainUser::setPhoneNumber);
            mergeMode.getFrom(restUser::getUnifiedCommunicationId)
                    .set(domainUser::setUnifiedId);
            // The lambda ignores its argument and re-reads getLocale, resolving it through a
            // remote lookup; a null reference or id yields a null locale id.
            mergeMode.getFrom(restUser::getLocale)
                    .set(value -> domainUser.setLocaleId(getDomainLocaleId(restUser.getLocale(), adminSession)));
            // The media list replaces the whole SCC config, and media types missing from the list
            // take the defaults of a fresh config; if the lambda receives null, the config becomes
            // null.
            mergeMode.getFrom(restUser::getMediaTypes)
                    .set(value -> domainUser.setSccConfig(mapSccConfigToDomain(value)));
            // The federation id is written straight through the admin session as a remote call
            // during mapping, not onto domainUser, and only when the request carries an id. A
            // non-numeric id makes Long.parseLong throw NumberFormatException.
            if (restUser.getId() != null) {
                mergeMode.getFrom(restUser::getFederationId)
                        .set(value -> setSAMLFederationId(Long.parseLong(restUser.getId()), restUser.getFederationId(), adminSession, context));
            }

            // The package map is replaced as a whole, not merged entry by entry.
            mergeMode.getFrom(restUser::getVerintPackages)
                    .set(value -> domainUser.setVerintPackages(mapVerintPackagesToDomain(value)));

            // The mode is passed on so setUserSkillLevel can apply its own empty-list default.
            mergeMode.getFrom(restUser::getUserSkillLevels)
                    .set(list -> setUserSkillLevel(list, mergeMode, domainUser));
        }
    }

    /**
     * Brings the user's skill levels in line with the request by comparing levels keyed by skill
     * (user group) id. For example, existing {5: level 3, 7: level 1} and a request of [5 at level
     * 4, 9 at level 2] give candidates {5, 9}. Entry 5 is the existing object set to level 4, and
     * entry 9 is a new value. The RMapperUtils helpers compare original with candidates, and their
     * results drive the remove, add and update calls, in that order.
     */
    @VisibleForTesting
    static void setUserSkillLevel(List<RUserSkillLevel> restSkillList, MergeMode mergeMode, UserValue domainUser) {
        mergeMode.getFrom(() -> restSkillList)
                .withDefault(Collections::emptyList)
                .set(list -> {
                    // Candidates are keyed by group id, so if the request names one skill twice,
                    // the later entry wins.
                    Map<Long, UserSkillLevelValue> skillLevelCandidates = new HashMap<>();
                    // Collectors.toMap throws IllegalStateException if two existing levels share a
                    // group id.
                    Map<Long, UserSkillLevelValue> original = domainUser.getUserSkillLevels().stream()
                            .collect(Collectors.toMap(UserSkillLevelValue::getUserGroupId, skill -> skill));

                    if (list != null) {
                        for (RUserSkillLevel skillLevel : list) {
                            Long id = KeyMapper.longKeyMapper().toVccKey(skillLevel.getSkill().getId(), RObjectKind.USER_SKILL);

                            // For an id that already exists, the object from original is changed
                            // in place, so original and candidates hold the same instance for that
                            // id.
                            UserSkillLevelValue existLevel = original.get(id);
                            if (existLevel == null) {
                                existLevel = new UserSkillLevelValue();
                                existLevel.setUserGroupId(id);
                            }

                            existLevel.setLevel(skillLevel.getLevel());
                            // Every candidate, new or reused, is stamped with the domain user's
                            // id.
                            existLevel.setUserId(domainUser.getId());
                            skillLevelCandidates.put(existLevel.getUserGroupId(), existLevel);
                        }
                    }

                    // Removals run before additions and updates against the same domain user.
                    Map<Long, UserSkillLevelValue> toRemove = RMapperUtils.getToRemoveMap(original, skillLevelCandidates);
                    toRemove.values().stream().forEach(level -> domainUser.removeUserSkillLevel(level));

                    Map<Long, UserSkillLevelValue> toAdd = RMapperUtils.getToAddMap(original, skillLevelCandidates);
                    toAdd.values().stream().forEach(level -> domainUser.addUserSkillLevel(level));

                    Map<Long, UserSkillLevelValue> toUpdate = RMapperUtils.getToUpdateMap(original, skillLevelCandidates);
                    toUpdate.values().stream().forEach(level -> domainUser.updateUserSkillLevel(level));

                });
    }

    /**
     * Returns null when the reference or its id is null. Otherwise the REST id is converted and
     * the locale is fetched, which confirms that it exists, and the fetched locale's id is
     * returned. A not-found error reports the original REST id string.
     */
    public static Long getDomainLocaleId(UriReference localeRef, CCExtendedAdminSession adminSession) {
        if (localeRef != null && localeRef.getId() != null) {
            try {
                Long id = KeyMapper.longKeyMapper().toVccKey(localeRef.getId(), RObjectKind.LOCALE);
                LocaleValue locale = adminSession.getLocale(id);
                return locale.getId();
            } catch (ObjectNotFoundException e) {
                throw RestAdminException.objectNotFoundById(RObjectKind.LOCALE.getDomainType().getName(), localeRef.getId());
            } catch (RemoteException e) {
                throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ,
                        RObjectKind.LOCALE.getDomainType().getName());
            }
        }
        return null;
    }

    /**
     * Wraps toView so the CRUD layer can map each domain item with the captured session and URI
     * service.
     */
    public static ModelMapper<RUser, UserValue> toRestMapper(CCExtendedAdminSession adminSession, UriService uriService) {
        return domainItem -> toView(domainItem, adminSession, uriService);
    }

    /**
     * Returns null for a null user, and otherwise needs a non-null id because of the toString
     * call. Each role section stays null unless the user holds that role. The federation id costs
     * one remote call per mapped user.
     */
    public static RUser toView(UserValue domainUser, CCExtendedAdminSession adminSession, UriService uriService) {
        if (domainUser == null) {
            return null;
        }
        boolean[] flags = domainUser.getFlags();
        RUser restUser = new RUser();

        restUser.setId(domainUser.getId().toString());
        restUser.setUserName(domainUser.getName());
        restUser.setFirstName(domainUser.getFirstName());
        restUser.setLastName(domainUser.getLastName());
        restUser.setFullName(domainUser.getFullName());

        restUser.setExtension(domainUser.getExtension());
        restUser.setPhoneNumber(domainUser.getPhoneNumber());
        restUser.setEmail(domainUser.getEMail());
        restUser.setVmCcEmail(domainUser.getVmCcEmail());
        restUser.setMustChangePassword(FlagsUtil.isSet(flags, 16));
        restUser.setCanChangePassword(FlagsUtil.isSet(flags, 17));
        // Flag 15 is exposed as active; mapToDomain does not write it.
        restUser.setActive(FlagsUtil.isSet(flags, 15));
        // The profile reference is built only when a profile key is set, and it is cast to
        // NamedIdObject to supply its id and name.
        if (domainUser.getUserProfileKey() != null) {
            restUser.setUserProfile(uriService.getRefTo(ResourceId.USER_PROFILE, (NamedIdObject) domainUser.getUserProfileKey()));
        }
        restUser.setStartDate(domainUser.getStartDate());
        restUser.setOsLogin(domainUser.getOsLogin());

        restUser.setIsIEXScheduled((domainUser.getNiceFeatures().contains(NiceFeature.NICE_AGENT_SCHEDULED_BY_IEX)));
        restUser.setUnifiedCommunicationId(domainUser.getUnifiedId());

        // Locale and DNIS references are built from bare ids with an empty display name.
        restUser.setLocale(uriService.getRefTo(ResourceId.LOCALES, domainUser.getLocaleId(), ""));
        // Media types appear only for users holding the Agent role.
        restUser.setMediaTypes(mapSccConfigToRest(domainUser.getSccConfig(), domainUser.getRolesList()));
        restUser.setFederationId(getSAMLFederationId(domainUser.getId(), adminSession));
        restUser.setAvatarId(CommonUtils.convertId(domainUser.getAvatarResourceId()));
        restUser.setDnis(uriService.getRefTo(ResourceId.DNIS, domainUser.getDnisId(), ""));

        restUser.setUserTimezone(mapUserTimeZoneToRest(domainUser.getUserTimeZone()));

        restUser.setVerintPackages(mapVerintPackagesToRest(domainUser.getVerintPackages()));

        // Skill levels are listed in ascending group id order, whatever order the domain
        // collection has.
        restUser.setUserSkillLevels(mapUserSkillLevelsToRest(domainUser.getUserSkillLevels(), uriService));

        restUser.setSupervisorRole(supervisorRoleToRest(domainUser.getRolesList(), domainUser.getFlags(), domainUser.getNiceFeatures()));
        restUser.setAdminRole(adminRoleToRest(domainUser.getRolesList(), domainUser.getFlags(), domainUser.getNiceFeatures()));
        restUser.setPartitionAdminRole(partitionAdminRoleToRest(domainUser.getRolesList()));
        restUser.setAgentRole(agentRoleToRest(domainUser.getRolesList(), domainUser.getFlags(), domainUser.getNiceFeatures()));
        restUser.setReportingRole(reportingRoleToRest(domainUser.getRolesList(), domainUser.getFlags(), domainUser.getNiceFeatures()));
        restUser.setCrmRole(crmRoleToRest(domainUser.getRolesList(), domainUser.getFlags()));

        return restUser;
    }

    /**
     * Same as the create merger, but in PATCH mode absent role sections leave the stored roles and
     * permissions as they are, and an absent time zone keeps the current one.
     */
    public static ModelMerger<RUser, UserValue> mapToDomainForPatch(CCExtendedAdminSession adminSession, VccContext context) {
        return (restItem, domainItem) -> {
            mapToDomain(domainItem, restItem, adminSession, context, MergeMode.PATCH);
            return domainItem;
        };
    }

    /**
     * A null model or a model without file bytes still yields an RGreeting, with a null file.
     */
    public static RGreeting mapDomainModelToGreetingToRest(GreetingDomainModel fileData) {
        String encodedFile = null;
        if (fileData != null && fileData.getFile() != null) {
            encodedFile = Base64.encode(fileData.getFile());
        }

        RGreeting greeting = new RGreeting();
        greeting.setFile(encodedFile);

        return greeting;
    }

    /**
     * Reads the remote file block by block into one buffer of the reported size. For example, size
     * 10 with blocks of 4, 4 and 2 bytes copies at offsets 0, 4 and 8 and stops at 10. IOException
     * becomes a server error.
     */
    public static GreetingDomainModel mapRemoteFileToModel(RemoteBlockFile remoteFile) {
        long offset = 0L;
        long size = 0L;
        byte[] fileData = null;
        try {
            if (remoteFile != null) {
                size = remoteFile.getFileSize();
                // The long size is cast to int to size the buffer, and each block is copied at the
                // running offset.
                fileData = new byte[(int) size];
                while (offset < size) {
                    byte[] block = remoteFile.getBlock(offset);
                    System.arraycopy(block, 0, fileData, (int) offset, block.length);
                    offset += block.length;
                }
            }
            // A null remote file gives null, while a zero-size file gives a model wrapping an
            // empty array.
            return fileData == null ? null : new GreetingDomainModel(fileData);
        } catch (IOException e) {
            throw RestAdminException.serverError(e, "internal server error occurred while mapping UserGreeting");
        }
    }

    /**
     * Any RuntimeException from decoding is reported as an incorrect argument saying the file is
     * not Base64 encoded.
     */
    public static GreetingDomainModel mapToDomainGreeting(RGreeting rest, GreetingDomainModel exist) {
        byte[] decodedFile = null;
        try {
            decodedFile = Base64.decode(rest.getFile());
        } catch (RuntimeException e) {
            throw RestAdminException.incorrectArgument("Greeting file is not Base64 encoded");
        }
        return new GreetingDomainModel(decodedFile);
    }

    /**
     * The source is bridged by enum constant name, so every domain source name must be accepted by
     * RUserTimezoneSource.fromValue; the TZ id is copied as is.
     */
    public static RUserTimezone mapUserTimeZoneToRest(UserTimeZone userTimeZone) {
        if (userTimeZone == null) {
            return null;
        }

        RUserTimezone rest = new RUserTimezone();
        rest.setUserTimezoneSource(RUserTimezoneSource.fromValue(userTimeZone.getUserTZSource().name()));
        rest.setUserTZID(userTimeZone.getUserTZID());

        return rest;
    }

    /**
     * The domain level is cast to int, and each skill reference carries the group's id and name.
     */
    public static List<RUserSkillLevel> mapUserSkillLevelsToRest(Collection<UserSkillLevelValue> userSkillLevelValues,
            UriService uriService) {
        List<RUserSkillLevel> rest = new ArrayList<>();

        for (UserSkillLevelValue skillLevelValue : userSkillLevelValues.stream()
                .sorted((o1, o2) -> Long.compare(o1.getUserGroupId(), o2.getUserGroupId()))
                .collect(Collectors.toList())) {
            RUserSkillLevel level = new RUserSkillLevel();
            level.setLevel((int) skillLevelValue.getLevel());
            level.setSkill(uriService.getRefTo(ResourceId.SKILL, skillLevelValue.getUserGroupId(),
                    skillLevelValue.getUserGroupName()));
            rest.add(level);
        }

        return rest;
    }

    /**
     * With no time zone or no source in the request, CREATE gives the default zone and any other
     * mode keeps the original. Otherwise a new zone is built from the source: DEFAULT and SYSTEM
     * ignore the TZ id, and CUSTOM uses it.
     */
    public static UserTimeZone mapUserTimeZoneToDomain(UserTimeZone original, RUserTimezone userTimeZone,
            MergeMode mode) {
        if (userTimeZone == null || userTimeZone.getUserTimezoneSource() == null) {
            if (mode.equals(MergeMode.CREATE)) {
                return UserTimeZone.createDefaultTimeZone();
            }
            return original;
        }

        // A source that maps to no domain value falls back to DEFAULT rather than failing.
        UserTimeZone.UserTimeZoneSource source = userTimeZone.getUserTimezoneSource().toDomain();
        if (source == null) {
            source = UserTimeZone.UserTimeZoneSource.DEFAULT;
        }

        switch (source) {
            case DEFAULT:
                return UserTimeZone.createDefaultTimeZone();
            case SYSTEM:
                return UserTimeZone.createSystemTimeZone();
            case CUSTOM:
                return UserTimeZone.createCustomTimeZone(userTimeZone.getUserTZID());
            // Reached only by a source constant with no case above.
            default:
                throw RestAdminException.serverError("Unknown UserTimeZoneSource: " + source.name());
        }
    }

    /**
     * Each map entry becomes one item, with the integer package id turned into a string; the item
     * order follows the map's iteration order. A null map gives null.
     */
    public static List<RVerintPackageItem> mapVerintPackagesToRest(Map<Integer, Boolean> domain) {
        if (domain == null) {
            return null;
        }

        List<RVerintPackageItem> rest = new ArrayList<>();

        for (Map.Entry<Integer, Boolean> entry : domain.entrySet()) {
            RVerintPackageItem item = new RVerintPackageItem();
            item.setPackageId(entry.getKey().toString());
            item.setEnabled(entry.getValue());
            rest.add(item);
        }

        return rest;
    }

    /**
     * Package ids go through the long key mapper under the label "VerintPackageId" and are then
     * narrowed with intValue. If a package id repeats, the last item wins. A null list gives null.
     */
    public static Map<Integer, Boolean> mapVerintPackagesToDomain(List<RVerintPackageItem> rest) {
        if (rest == null) {
            return null;
        }

        Map<Integer, Boolean> domain = new HashMap<>();

        for (RVerintPackageItem item : rest) {
            domain.put(KeyMapper.longKeyMapper().toVccKey(item.getPackageId(), "VerintPackageId").intValue(), item.getEnabled());
        }

        return domain;
    }

    /**
     * Returns null unless the user holds the Agent role. Otherwise it emits one item for every
     * MediaType, using a fresh default config when none is stored, and pairs the enums by constant
     * name.
     */
    public static List<RSccConfigItem> mapSccConfigToRest(SccUserConfigValue sccUserConfigValue,
            Collection<RoleValue> currentRoles) {
        if (!RMapperUtils.hasOneOfRoles(currentRoles, UserRoleType.Agent)) {
            return null;
        }
        if (sccUserConfigValue == null) {
            sccUserConfigValue = new SccUserConfigValue();
        }
        List<RSccConfigItem> rest = new ArrayList<>();
        RSccConfigItem item;
        for (MediaType mt : MediaType.values()) {
            item = new RSccConfigItem();
            item.setEnabled(sccUserConfigValue.isMediaEnabled(mt));
            // The stored byte is read as unsigned, so the reported maximum is in 0..255; a stored
            // byte of -1 is shown as 255.
            item.setMaxAllowed(Byte.toUnsignedInt(sccUserConfigValue.getMaxAllowed(mt)));
            item.setIntelligentRouting(sccUserConfigValue.isMediaInAcdMode(mt));
            item.setMediaType(RMediaType.fromValue(mt.name()));
            rest.add(item);
        }
        return rest;

    }

    /**
     * Builds a fresh config and applies only the listed media types, each with its enabled flag,
     * maximum and ACD mode; a null list gives null.
     */
    public static SccUserConfigValue mapSccConfigToDomain(List<RSccConfigItem> sccConfig) {
        if (sccConfig == null) {
            return null;
        }
        SccUserConfigValue sccUserConfigValue = new SccUserConfigValue();
        MediaType type;
        for (RSccConfigItem configItem : sccConfig) {
            type = configItem.getMediaType().toDomain();
            sccUserConfigValue.setMediaEnabled(type, configItem.getEnabled());
            try {
                // byteValue keeps only the low eight bits, so 300 becomes 44. An
                // IllegalArgumentException from setMaxAllowed is reported as an invalid maximum
                // for that media type.
                sccUserConfigValue.setMaxAllowed(type, configItem.getMaxAllowed().byteValue());
            } catch (IllegalArgumentException exc) {
                throw new RestAdminException.IncorrectArgumentException("Invalid max allowed for type: " + type.name());
            }
            sccUserConfigValue.setMediaAcdMode(type, configItem.getIntelligentRouting());
        }
        return sccUserConfigValue;
    }

    /**
     * Reads the user's SAML federation id remotely; FinderException becomes not found for the
     * user, and RemoteException becomes a remote failure.
     */
    public static String getSAMLFederationId(Long userId, CCExtendedAdminSession adminSession) {
        //fetch federation id
        String federationId;
        try {
            federationId = adminSession.getUserSAMLFederationId(userId);
        } catch (FinderException e) {
            throw RestAdminException.objectNotFoundById(ObjectType.USER, userId);
        } catch (RemoteException e) {
            throw RestAdminException.remoteOperationFailed(e, ObjectType.USER);
        }
        return federationId;
    }

    /**
     * Writes the federation id at once through the session. A duplicate id becomes an incorrect
     * argument error, and a PhoenixDomainConfigException is thrown as the context's validation
     * error.
     */
    public static void setSAMLFederationId(Long id, String federationId, CCExtendedAdminSession adminSession,
            VccContext context) {
        try {
            adminSession.setUserSAMLFederationId(id, federationId);
        } catch (FinderException e) {
            throw RestAdminException.objectNotFoundById(ObjectType.USER, id);
        } catch (RemoteException e) {
            throw RestAdminException.remoteOperationFailed(e, ObjectType.USER);
        } catch (FederationIdAlreadyExistsException e) {
            throw RestAdminException.incorrectArgument("such federationId already exists");
        } catch (PhoenixDomainConfigException e) {
            throw context.validationError(UserDomainError.phoenixDomainError());
        }
    }

    /**
     * Loads the role catalog once, then for each UserRoleType compares the domain user's
     * membership with the request's enabled flag, adding or removing the catalog role only when
     * the two differ. For example, in CREATE with only the agent role enabled, only Agent is
     * added. In PATCH, role types whose section is absent are skipped.
     */
    public static void mapToDomainRoles(UserValue domain, RUser restUser, CCExtendedAdminSession adminSession,
            MergeMode mergeMode) {
        Collection<RoleValue> allRoles;
        try {
            allRoles = adminSession.getRoles();
        } catch (RemoteException | FinderException e) {
            throw RestAdminException.remoteOperationFailed(e, RestAdminException.RemoteOperationType.READ, "ROLE");
        }
        for (UserRoleType type : UserRoleType.values()) {
            // domain.getRoles() is re-read on each pass, so it reflects roles added or removed
            // earlier in the loop.
            boolean domainHasRole = RMapperUtils.hasOneOfRoles(Arrays.asList(domain.getRoles()), type);
            boolean hasRestRole;
            switch (type) {
            case DomainAdmin:
                if (mergeMode.equals(MergeMode.PATCH) && restUser.getAdminRole() == null) {
                    continue;
                }
                // The role counts as wanted only when its section exists and enabled is exactly
                // true; a null enabled counts as not wanted.
                hasRestRole = (restUser.getAdminRole() != null) && BooleanUtils.isTrue(restUser.getAdminRole().getEnabled());
                break;
            case Agent:
                if (mergeMode.equals(MergeMode.PATCH) && restUser.getAgentRole() == null) {
                    continue;
                }
                hasRestRole = (restUser.getAgentRole() != null) && BooleanUtils.isTrue(restUser.getAgentRole().getEnabled());
                break;
            case Supervisor:
                if (mergeMode.equals(MergeMode.PATCH) && restUser.getSupervisorRole() == null) {
                    continue;
                }
                hasRestRole = (restUser.getSupervisorRole() != null) && BooleanUtils.isTrue(restUser.getSupervisorRole().getEnabled());
                break;
            case Reporting:
                if (mergeMode.equals(MergeMode.PATCH) && restUser.getReportingRole() == null) {
                    continue;
                }
                hasRestRole = (restUser.getReportingRole() != null) && BooleanUtils.isTrue(restUser.getReportingRole().getEnabled());
                break;
            case CrmManager:
                if (mergeMode.equals(MergeMode.PATCH) && restUser.getCrmRole() == null) {
                    continue;
                }
                hasRestRole = (restUser.getCrmRole() != null) && BooleanUtils.isTrue(restUser.getCrmRole().getEnabled());
                break;
            // A UserRoleType constant without a case here makes every call throw, so a new
            // constant needs its own case.
            default:
                throw RestAdminException.serverError("Unknown Role type = " + type.getName());
            }

            // A type with no catalog role of the same name is left alone, even if the request asks
            // for it.
            RoleValue role = findRole(allRoles, type);
            if (role != null && domainHasRole && !hasRestRole) {
                domain.removeRole(role);
            } else if (role != null && !domainHasRole && hasRestRole) {
                domain.addRole(role);
            }
        }
    }

    /**
     * Returns the first role whose name equals the type's name, or null when none matches.
     */
    public static RoleValue findRole(Collection<RoleValue> roles, UserRoleType type) {
        for (RoleValue role : roles) {
            if (role.getName().equals(type.getName())) {
                return role;
            }
        }

        return null;
    }

    /**
     * In PATCH a missing section leaves the admin permissions untouched. In CREATE an empty
     * section is used, so with the empty-set default every admin permission flag is cleared and
     * the ADMINISTRATOR feature is removed.
     */
    public static void adminRoleToDomain(boolean[] domainFlags, Set<NiceFeature> niceFeatures,
            RAdminRole adminRole, MergeMode mergeMode) {

        if (adminRole == null) {
            if (mergeMode.equals(MergeMode.PATCH)) {
                return;
            }
            adminRole = new RAdminRole();
        }

        mergeMode.getFrom(adminRole::getPermissions)
                .withDefault(Collections::emptySet)
                .set(value -> adminPermissionToDomain(domainFlags, niceFeatures, value));
    }

    /**
     * The set replaces the stored permissions: each type with a positive flag index is set if
     * present and cleared if absent. For example, {A} sets A's flag and clears every other admin
     * flag. NICE_ENABLED toggles NiceFeature.ADMINISTRATOR, and other types with a non-positive
     * index are ignored.
     */
    public static void adminPermissionToDomain(boolean[] domainFlags, Set<NiceFeature> niceFeatures,
            Set<RAdminPermissionType> permissions) {

        for (RAdminPermissionType type : RAdminPermissionType.values()) {
            if (type.toDomain().intValue() > 0) {
                if (permissions.contains(type)) {
                    FlagsUtil.set(domainFlags, type.toDomain().intValue(), true);
                } else {
                    FlagsUtil.set(domainFlags, type.toDomain().intValue(), false);
                }
            } else if (type.equals(RAdminPermissionType.NICE_ENABLED)) {
                if (permissions.contains(type)) {
                    niceFeatures.add(NiceFeature.ADMINISTRATOR);
                } else {
                    niceFeatures.remove(NiceFeature.ADMINISTRATOR);
                }
            }
        }
    }

    /**
     * Returns null unless the user is a DomainAdmin. NICE_ENABLED is read from the ADMINISTRATOR
     * feature and every other type from its flag.
     */
    public static RAdminRole adminRoleToRest(Collection<RoleValue> currentRoles, boolean[] flags,
                                             Set<NiceFeature> niceFeatures) {
        if (!RMapperUtils.hasOneOfRoles(currentRoles, UserRoleType.DomainAdmin)) {
            return null;
        }
        RAdminRole adminRole = new RAdminRole();
        Set<RAdminPermissionType> types = new HashSet<>();
        adminRole.setPermissions(types);
        for (RAdminPermissionType type : RAdminPermissionType.values()) {
            if (RAdminPermissionType.NICE_ENABLED.equals(type)) {
                if (niceFeatures.contains(NiceFeature.ADMINISTRATOR)) {
                    types.add(type);
                }
            } else if (FlagsUtil.isSet(flags, type.toDomain().intValue())) {
                types.add(type);
            }
        }

        return adminRole;
    }

    /**
     * Checks the role by the literal name "PartitionAdmin" and reports only enabled=true;
     * mapToDomain does not write this role back.
     */
    public static RPartitionAdminRole partitionAdminRoleToRest(Collection<RoleValue> currentRoles) {
        if (!CCUtilsLight.checkRoles(currentRoles, new String[]{"PartitionAdmin"})) {
            return null;
        }

        RPartitionAdminRole partitionAdminRole = new RPartitionAdminRole();
        partitionAdminRole.setEnabled(true);
        return partitionAdminRole;
    }

    /**
     * A missing section is ignored in PATCH and replaced by an empty RCRMRole in CREATE; unlike
     * the other role methods, no empty-set default is given to getFrom.
     */
    public static void crmRoleToDomain(boolean[] domainFlags, RCRMRole crmRole, MergeMode mergeMode) {
        if (crmRole == null) {
            if (mergeMode.equals(MergeMode.PATCH)) {
                return;
            }
            crmRole = new RCRMRole();
        }

        mergeMode.getFrom(crmRole::getPermissions)
                .set(value -> crmPermissionToDomain(domainFlags, value));
    }

    /**
     * Sets each flag-backed CRM permission from set membership and clears every absent one; CRM
     * has no NiceFeature type, so types with a non-positive index are skipped.
     */
    public static void crmPermissionToDomain(boolean[] domainFlags, Set<RCRMPermissionType> permissions) {
        for (RCRMPermissionType type : RCRMPermissionType.values()) {
            if (type.toDomain().intValue() > 0) {
                if (permissions.contains(type)) {
                    FlagsUtil.set(domainFlags, type.toDomain().intValue(), true);
                } else {
                    FlagsUtil.set(domainFlags, type.toDomain().intValue(), false);
                }
            }
        }
    }

    /**
     * Returns null unless the user holds CrmManager, and otherwise lists each CRM type whose flag
     * is set.
     */
    public static RCRMRole crmRoleToRest(Collection<RoleValue> currentRoles, boolean[] flags) {
        if (!RMapperUtils.hasOneOfRoles(currentRoles, UserRoleType.CrmManager)) {
            return null;
        }
        RCRMRole crmRole = new RCRMRole();
        Set<RCRMPermissionType> types = new HashSet<>();
        crmRole.setPermissions(types);

        for (RCRMPermissionType type : RCRMPermissionType.values()) {
            if (FlagsUtil.isSet(flags, type.toDomain().intValue())) {
                types.add(type);
            }
        }

        return crmRole;
    }

    /**
     * A section whose permissions are null is treated like a missing section: it is skipped in
     * PATCH and replaced by an empty role in CREATE.
     */
    public static void supervisorRoleToDomain(boolean[] domainFlags, Set<NiceFeature> niceFeatures,
            RSupervisorRole supervisorRole, MergeMode mergeMode) {
        if (supervisorRole == null || supervisorRole.getPermissions() == null) {
            if (mergeMode.equals(MergeMode.PATCH)) {
                return;
            }
            supervisorRole = new RSupervisorRole();
        }

        mergeMode.getFrom(supervisorRole::getPermissions)
                .withDefault(Collections::emptySet)
                .set(value -> supervisorPermissionsToDomain(domainFlags, niceFeatures, value));
    }

    /**
     * Inverse types store the opposite of membership. A listed inverse type clears its flag and an
     * unlisted one sets it; normal types do the reverse. NICE_ENABLED toggles
     * NiceFeature.SUPERVISOR.
     */
    public static void supervisorPermissionsToDomain(boolean[] domainFlags,
            Set<NiceFeature> niceFeatures, Set<RSupervisorPermissionType> permissions) {
        for (RSupervisorPermissionType type : RSupervisorPermissionType.values()) {
            if (type.toDomain().intValue() > 0) {
                boolean value = !type.isInverse();
                if (permissions.contains(type)) {
                    FlagsUtil.set(domainFlags, type.toDomain().intValue(), value);
                } else {
                    FlagsUtil.set(domainFlags, type.toDomain().intValue(), !value);
                }
            } else if (type.equals(RSupervisorPermissionType.NICE_ENABLED)) {
                if (permissions.contains(type)) {
                    niceFeatures.add(NiceFeature.SUPERVISOR);
                } else {
                    niceFeatures.remove(NiceFeature.SUPERVISOR);
                }
            }
        }
    }

    /**
     * A type is reported when its flag differs from its inverse marker. For example, an inverse
     * type with a cleared flag is reported, which matches how supervisorPermissionsToDomain stores
     * it.
     */
    public static RSupervisorRole supervisorRoleToRest(Collection<RoleValue> currentRoles, boolean[] flags,
            Set<NiceFeature> niceFeatures) {
        if (!RMapperUtils.hasOneOfRoles(currentRoles, UserRoleType.Supervisor)) {
            return null;
        }
        RSupervisorRole supervisorRole = new RSupervisorRole();
        Set<RSupervisorPermissionType> types = new HashSet<>();
        supervisorRole.setPermissions(types);
        for (RSupervisorPermissionType type : RSupervisorPermissionType.values()) {
            if (RSupervisorPermissionType.NICE_ENABLED.equals(type)) {
                if (niceFeatures.contains(NiceFeature.SUPERVISOR)) {
                    types.add(type);
                }
            } else if (FlagsUtil.isSet(flags, type.toDomain().intValue()) ^ type.isInverse()) {
                types.add(type);
            }
        }

        return supervisorRole;
    }

    /**
     * Same rules as the admin role: skipped in PATCH when absent, emptied in CREATE.
     */
    public static void reportingRoleToDomain(boolean[] domainFlags, Set<NiceFeature> niceFeatures,
            RReportingRole reportingRole, MergeMode mergeMode) {
        if (reportingRole == null) {
            if (mergeMode.equals(MergeMode.PATCH)) {
                return;
            }
            reportingRole = new RReportingRole();
        }
        mergeMode.getFrom(reportingRole::getPermissions)
                .withDefault(Collections::emptySet)
                .set(value -> reportingPermissionsToDomain(domainFlags, niceFeatures, value));
    }

    /**
     * Same inverse handling as supervisor permissions, with NICE_ENABLED tied to
     * NiceFeature.REPORT_USER.
     */
    private static void reportingPermissionsToDomain(boolean[] domainFlags, Set<NiceFeature> niceFeatures,
           Set<RReportingPermissionType> permissions) {

        for (RReportingPermissionType type : RReportingPermissionType.values()) {
            if (type.toDomain().intValue() > 0) {
                boolean value = !type.isInverse();
                if (permissions.contains(type)) {
                    FlagsUtil.set(domainFlags, type.toDomain().intValue(), value);
                } else {
                    FlagsUtil.set(domainFlags, type.toDomain().intValue(), !value);
                }
            } else if (type.equals(RReportingPermissionType.NICE_ENABLED)) {
                if (permissions.contains(type)) {
                    niceFeatures.add(NiceFeature.REPORT_USER);
                } else {
                    niceFeatures.remove(NiceFeature.REPORT_USER);
                }
            }
        }
    }

    /**
     * Returns null unless the user holds the Reporting role; the flag-backed types use the same
     * XOR with the inverse marker.
     */
    public static RReportingRole reportingRoleToRest(Collection<RoleValue> currentRoles, boolean[] flags,
            Set<NiceFeature> niceFeatures) {
        if (!RMapperUtils.hasOneOfRoles(currentRoles, UserRoleType.Reporting)) {
            return null;
        }
        RReportingRole reportingRole = new RReportingRole();
        Set<RReportingPermissionType> types = new HashSet<>();
        reportingRole.setPermissions(types);

        for (RReportingPermissionType type : RReportingPermissionType.values()) {
            if (RReportingPermissionType.NICE_ENABLED.equals(type)) {
                if (niceFeatures.contains(NiceFeature.REPORT_USER)) {
                    types.add(type);
                }
            } else if (FlagsUtil.isSet(flags, type.toDomain().intValue()) ^ type.isInverse()) {
                types.add(type);
            }
        }

        return reportingRole;
    }

    /**
     * The null checks give the same PATCH-skip and CREATE-empty rules as the other roles. Beyond
     * permissions, three booleans go straight to flags: 46 for always recorded, 34 for sending
     * email on voicemail and 35 for attaching voicemail to email.
     */
    public static void agentRoleToDomain(boolean[] domainFlags, Set<NiceFeature> niceFeatures,
            RAgentRole agentRole, MergeMode mergeMode) {
        if (mergeMode.equals(MergeMode.CREATE) && agentRole == null) {
            agentRole = new RAgentRole();
        } else if (mergeMode.equals(MergeMode.PATCH) && agentRole == null) {
            return;
        }

        mergeMode.getFrom(agentRole::getPermissions)
                .withDefault(Collections::emptySet)
                .set(value -> agentPermissionToDomain(domainFlags, niceFeatures, value));
        mergeMode.getFrom(agentRole::getAlwaysRecorded)
                .set(value -> FlagsUtil.set(domainFlags, 46, value));
        mergeMode.getFrom(agentRole::getSendEmailOnVm)
                .set(value -> FlagsUtil.set(domainFlags, 34, value));
        mergeMode.getFrom(agentRole::getAttachVmToEmail)
                .set(value -> FlagsUtil.set(domainFlags, 35, value));
    }

    /**
     * Like the other permission writers, but two types map to NiceFeature entries: NICE_ENABLED to
     * NICE_AGENT and SCREEN_RECORDING to SCREEN_RECORDED_NICE_AGENT.
     */
    private static void agentPermissionToDomain(boolean[] domainFlags, Set<NiceFeature> niceFeatures,
            Set<RAgentPermissionType> permissions) {
        for (RAgentPermissionType type : RAgentPermissionType.values()) {
            if (type.toDomain().intValue() > 0) {
                boolean value = !type.isInverse();
                if (permissions.contains(type)) {
                    FlagsUtil.set(domainFlags, type.toDomain().intValue(), value);
                } else {
                    FlagsUtil.set(domainFlags, type.toDomain().intValue(), !value);
                }
            } else if (type.equals(RAgentPermissionType.NICE_ENABLED)) {
                if (permissions.contains(type)) {
                    niceFeatures.add(NiceFeature.NICE_AGENT);
                } else {
                    niceFeatures.remove(NiceFeature.NICE_AGENT);
                }
            } else if (type.equals(RAgentPermissionType.SCREEN_RECORDING)) {
                if (permissions.contains(type)) {
                    niceFeatures.add(NiceFeature.SCREEN_RECORDED_NICE_AGENT);
                } else {
                    niceFeatures.remove(NiceFeature.SCREEN_RECORDED_NICE_AGENT);
                }
            }
        }
    }

    /**
     * Returns null unless the user is an Agent. The two feature-backed types come from the
     * NiceFeature set, and the rest come from flag XOR inverse marker.
     */
    public static RAgentRole agentRoleToRest(Collection<RoleValue> currentRoles, boolean[] flags,
            Set<NiceFeature> niceFeatures) {
        if (!RMapperUtils.hasOneOfRoles(currentRoles, UserRoleType.Agent)) {
            return null;
        }
        RAgentRole agentRole = new RAgentRole();
        Set<RAgentPermissionType> types = new HashSet<>();
        agentRole.setPermissions(types);

        for (RAgentPermissionType type : RAgentPermissionType.values()) {
            if (RAgentPermissionType.NICE_ENABLED.equals(type)) {
                if (niceFeatures.contains(NiceFeature.NICE_AGENT)) {
                    types.add(type);
                }
            } else if (RAgentPermissionType.SCREEN_RECORDING.equals(type)) {
                if (niceFeatures.contains(NiceFeature.SCREEN_RECORDED_NICE_AGENT)) {
                    types.add(type);
                }
            } else {
                boolean isSet = FlagsUtil.isSet(flags, type.toDomain().intValue());
                boolean isInverse = type.isInverse();
                if (isSet ^ isInverse) {
                    types.add(type);
                }
            }
        }
        // These read flags 46, 34 and 35, the same indexes agentRoleToDomain writes.
        agentRole.setAlwaysRecorded(FlagsUtil.isSet(flags, 46));
        agentRole.setSendEmailOnVm(FlagsUtil.isSet(flags, 34));
        agentRole.setAttachVmToEmail(FlagsUtil.isSet(flags, 35));

        return agentRole;
    }

    /**
     * Delegates to the CRUD service with the request's user name and a fresh context from the
     * default builder, returning its transaction result.
     */
    public static TxResult<UserValue> prepareDefaultItem(RUser restItem,
            CCExtendedAdminSession adminSession, UserVccEntityCrud userVccEntityCrud) {
        return userVccEntityCrud.prepareDefaultDomainItem(restItem.getUserName(),
                adminSession, RestfulVccContext.builder().build());
    }


}
