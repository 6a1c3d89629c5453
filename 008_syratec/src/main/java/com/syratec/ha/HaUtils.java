/*
 * Static helpers for the HA layer. They convert between domain ids and AMF service and CSI names
 * such as "domain/42", build CSI descriptors and typed operands for HA operations, and read
 * timeouts and start times back from those operations. They also send state-machine events and
 * cross-datacenter messages. Most of the code maps this host to domains: getConfigForDomain
 * decides whether the host serves a domain as primary, backup or neither by checking each of its
 * roles against the domain's primary and backup-datacenter domain hosts, and
 * getDomainIdsByThisHost gathers the domains reachable through its roles. Some finder failures are
 * logged and turned into null or empty results, while others are rethrown or wrapped in
 * HaConfigException.
 */
package com.syratec.ha;

import com.syratec.ha.interfaces.HAOperandFullValue;
import com.syratec.ha.interfaces.HAOperandLocal;
import com.syratec.ha.interfaces.HAOperationLocal;
import com.syratec.ha.interfaces.HAOperationReadValue;
import com.syratec.ha.interfaces.HAOperationWriteValue;
import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.DBServerRole;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.AudioEncoderHostRankLocal;
import com.syratec.inf.interfaces.BackupGroupBeanPK;
import com.syratec.inf.interfaces.BackupGroupLocal;
import com.syratec.inf.interfaces.BackupGroupLocalHome;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.FtpLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.interfaces.SumHostRankLocal;
import com.syratec.sm.SMHolder;
import com.syratec.util.CollectionDecorator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;
import org.saforum.ais.amf.CsiActiveDescriptor;
import org.saforum.ais.amf.CsiDescriptor;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated.
 */
public final class HaUtils {

	private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/ha/HaUtils.java#1 $";

	protected static final Logger log = Logger.getLogger(HaUtils.class);

	/**
	 * Returned by errs2str when the error map is empty, so callers get a readable result for the
	 * success case.
	 */
	public static final String OPERATION_COMPLETED = "Operation completed successfully";

	private HaUtils() {}

	/**
	 * Takes the text after the last '/' and parses it as a long, so "domain/42" yields 42 and a
	 * name with no slash, such as "42", is parsed whole. Null, "domain/" and "domain/x" all end in
	 * IllegalArgumentException, and a parse failure is rewrapped without its cause.
	 */
	public static long getDomainIdFromCsiName(String csiName) throws IllegalArgumentException, HaRuntimeException {
		if (csiName == null) {
			throw new IllegalArgumentException("Bad csiName: null");
		}

		try {
			int pos = csiName.lastIndexOf('/');
			return Long.parseLong(pos >= 0 ? csiName.substring(pos + 1) : csiName);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Failed get domain id from " + csiName);
		}
	}

	/**
	 * Service instance names share the CSI naming pattern, so the same last-segment parse applies;
	 * getServiceInstanceFromDomainId builds the matching "domain/<id>" form.
	 */
	public static long getDomainIdFromSiName(String siName) throws IllegalArgumentException, HaRuntimeException {
		return getDomainIdFromCsiName(siName);
	}


	/**
	 * Create active CsiDescriptor
	 * @param csiName
	 * @return
	 */
	static CsiDescriptor newActiveCsiDescriptor(String csiName, CsiDescriptor.CsiFlags flags, CsiActiveDescriptor.TransitionDescriptor td) {
		// Wraps an active-state descriptor carrying the given transition descriptor inside a CSI
		// descriptor with the given name and flags.
		CsiDescriptor descr = new CsiDescriptor();
		CsiActiveDescriptor inner = new CsiActiveDescriptor();
		inner.transitionDescriptor = td;
		inner.activeComponentName = null; // do not set active component explicitly
		descr.csiStateDescriptor = inner;
		descr.csiFlags = flags;
		descr.csiName = csiName;
		return descr;
	}

	/**
	 * Inverse of getDomainIdFromSiName: 42 becomes "domain/42", which parses back to 42.
	 */
	public static String getServiceInstanceFromDomainId(long domainId) {
		return "domain/" + domainId;
	}

	/**
	 * A false return from onEvent is turned into an HaIllegalEventException. Any Exception raised
	 * inside the try is rewrapped as an HaRuntimeException that names the event and state machine
	 * and keeps the original as its cause.
	 */
	static void sendEvent(SMHolder sm, String eventName, Object appData) {
		try {
			if (! sm.onEvent(eventName, appData)) {
				throw new HaIllegalEventException(sm, eventName, appData);
			}
		} catch (Exception e) {
			throw new HaRuntimeException("Event " + eventName + " to sm " + sm + " thrown exception.", e);
		}
	}

	/**
	 * False when either argument is null. Otherwise it is true if the two share a primary key, if
	 * newOper names oldOper's id as its cause (both fields must have been set and the cause must
	 * be non-null), or if newOper's timestamp is strictly earlier. Equal timestamps with different
	 * keys and no cause link give false.
	 */
	static boolean isHaOperationSameOrCausedByOrEarlierThen(final HAOperationReadValue newOper, final HAOperationReadValue oldOper) {
		return newOper != null && oldOper != null &&
				(
					newOper.getPrimaryKey().equals(oldOper.getPrimaryKey()) ||
					(newOper.causeOperationIdHasBeenSet() && newOper.getCauseOperationId() != null
						&& oldOper.idHasBeenSet() && newOper.getCauseOperationId().equals(oldOper.getId())) ||
					newOper.getTimestampValue() < oldOper.getTimestampValue()
				);
	}

	/**
	 * Scans the operands in order and decodes the first SWITCHOVER_TIMEOUT one. Long.decode also
	 * accepts hex and leading-zero octal forms and throws NumberFormatException on anything else.
	 * Returns null when no such operand exists.
	 */
	public static Long getTimeoutOperand(final HAOperationReadValue oper) {
		for (final HAOperandFullValue opnd : oper.getOperands()) {
			if (OperandType.SWITCHOVER_TIMEOUT.equals(opnd.getType())) {
				 return Long.decode(opnd.getValue());
			}
		}
		return null;
	}

	/**
	 * Database counterpart of getTimeoutOperand: it looks the operand up by operation id and type
	 * name instead of scanning an in-memory value object.
	 */
	public static Long getSwitchoverTimeout(final HAOperationLocal op) {
		try {
			final HAOperandLocal operand = LocalHomes.getHAOperandHome(false).findByOperationIdType(op.getId(), OperandType.SWITCHOVER_TIMEOUT.name());
			return Long.decode(operand.getValue());
		} catch(ObjectNotFoundException e) {
			log.trace("HAOperand not found:" + op.getId() + "; " + OperandType.SWITCHOVER_TIMEOUT);
			return null;
		} catch (FinderException e) {
			log.error("error while finding HAOperand: " + op.getId() + "; " + OperandType.SWITCHOVER_TIMEOUT, e);
			return null;
		}
	}

	/**
	 * Returns the timestamp of the domain's most recent HA operation, or null when there is none
	 * or the lookup fails.
	 */
	public static Long getStartTime(final Long domainId) {
		try {
			final HAOperationLocal op =LocalHomes.getHAOperationHome(false).findLatestHAOperationByDomainId(domainId);
			return op.getTimestampValue();
		} catch(ObjectNotFoundException e) {
			log.debug("HaOperation is not found for domainid=" + domainId);
			return null;
		} catch (FinderException e) {
			log.error("FinderExeption in HaUtils.getStartTime() domainid=" + domainId, e);
			return null;
		}
	}

	/**
	 * Appends a REASON operand that holds the enum constant's name, at fixed order 0.
	 */
	static void addReasonOperand(HAOperationWriteValue operation, ReasonOperand reason) {
		HAOperandFullValue param = new HAOperandFullValue();
		param.setType(OperandType.REASON);
		param.setValue(reason.name());
		param.setOrder(0L);
		operation.addOperand(param);
	}


	/**
	 * Copies the switchover timeout operand, if present, from src to dest.
	 * @param src
	 * @param dest
	 */
	static void copyTimeoutOperand(final HAOperationReadValue src, final HAOperationWriteValue dest) {
		// Decodes src's timeout and re-encodes it in decimal, so a source value of "0x3C" arrives
		// in dest as "60". Nothing is added when src has no timeout.
		final Long to = getTimeoutOperand(src);
		if(to != null) {
			addTimeoutOperand(dest, to);
		}
	}

	static void addTimeoutOperand(HAOperationWriteValue operation, long timeoutSec) {
		operation.addOperand(createTimeoutOperand(timeoutSec));
	}
	/**
	 * Builds a SWITCHOVER_TIMEOUT operand at fixed order 4 with the seconds written in decimal,
	 * which getTimeoutOperand and getSwitchoverTimeout decode back.
	 */
	static HAOperandFullValue createTimeoutOperand(long timeoutSec) {
		HAOperandFullValue param = new HAOperandFullValue();
		param.setType(OperandType.SWITCHOVER_TIMEOUT);
		param.setValue(String.valueOf(timeoutSec));
		param.setOrder(4L);
		return param;
	}

	static void addGracefulSheduleRequestIdOperand(HAOperationWriteValue operation, String requestId) {
		operation.addOperand(createGracefulSheduleRequestIdOperand(requestId));
	}
	/**
	 * Builds a GRACEFUL_SCHEDULE_REQUEST_ID operand at fixed order 5 that carries the request id
	 * unchanged.
	 */
	static HAOperandFullValue createGracefulSheduleRequestIdOperand(String requestId) {
		HAOperandFullValue param = new HAOperandFullValue();
		param.setType(OperandType.GRACEFUL_SCHEDULE_REQUEST_ID);
		param.setValue(requestId);
		param.setOrder(5L);
		return param;
	}


	/**
	 * Sends J2EE message between two hosts using DcComProvider service.
	 *
	 * @param log - logger instance
	 * @param dataCenter - data center name
	 * @param host - target host name
	 * @param message - message payload, must be <code>Serializable</code>
	 * @param executor - not used. Message will be sent with blocking call.
	 * @return true if the message was sent, false if sending failed
	 */
	public static boolean sendDCComMessage(Logger log, String dataCenter, String host, Serializable message, ExecutorService executor) {
		// The log parameter shadows the class logger, so these messages go to the caller's logger.
		// Any Exception from the provider lookup or the send is logged as a warning and reported
		// as false instead of propagating.
		try {
            if (log.isDebugEnabled()) {
                log.debug("Sending DcCom message " + message + " to datacenter " + dataCenter + ", host " + host);
            }
            ServiceUtil.getDCComProvider().sendMessage(dataCenter, host, message);
			return true;
		} catch (Exception e) {
			log.warn("Failed to send notification to DC " + dataCenter + ", host " + host + ", message " + message, e);
			return false;
		}
	}

	/**
	 * Renders one line per failed domain: {7="not found", 9="timeout"} becomes "Domain with Id=7
	 * not found\nDomain with Id=9 timeout\n", in the map's iteration order. An empty map yields
	 * OPERATION_COMPLETED.
	 */
	static String errs2str(Map<Long, String> errors) {
		if(errors.size() != 0) {
			final StringBuilder b = new StringBuilder();
			for(final Map.Entry<Long, String> entry : errors.entrySet()) {
				b.append("Domain with Id=").append(entry.getKey()).
				  append(" ").append(entry.getValue()).append("\n");
			}
			return b.toString();
		} else {
			return OPERATION_COMPLETED;
		}
	}

	/**
	 * Collects the primary keys of the host's backup groups in finder order.
	 */
	static ArrayList<BackupGroupBeanPK> getBgListFromDbByHost(BackupGroupLocalHome backupGroupHome, HostLocal host) throws HaConfigException {
		ArrayList<BackupGroupBeanPK> dbBgList = new ArrayList<BackupGroupBeanPK>();
		try {
			for (BackupGroupLocal bg: CollectionDecorator.<Collection<BackupGroupLocal>>genericsCast(backupGroupHome.findByHost(host))) {
				DBServerRole dbRole = bg.getPrimaryDBServer().getRole();
				// Unless domains in the main database are allowed, groups whose primary DB server
				// is a main master or main slave are left out of the result.
				if (!PropUtil.allowDomainsInMainDb() && (DBServerRole.MAIN_MASTER.equals(dbRole) || DBServerRole.MAIN_SLAVE.equals(dbRole))) {
					log.info("Skipped BG and domains in Main DB " + bg.getPrimaryKey() + " because such mode is not enabled.");
					continue;
				}
				dbBgList.add(bg.getPrimaryKey());
			}
			return dbBgList;
		} catch (FinderException e) {
			// A finder failure aborts the whole list rather than returning a partial one.
			throw new HaConfigException("Failed to getBgListFromDbByHost ID " + host.getPrimaryKey(), e);
		}
	}

	/*
	 * @param haContext
	 * @param domainId
	 * @return
	 */
	public static HaDomainConfig getConfigForDomain(HaContext haContext, Long domainId) throws HaConfigException {
		// Loads the domain entity and delegates to the DomainLocal overload. An unknown id or
		// finder error becomes HaConfigException, and the debug log reports elapsed milliseconds,
		// including the delegated work.
		final long time = System.currentTimeMillis();
		DomainLocal domainLocal;
		try {
			domainLocal = haContext.domainHome.findById(domainId);
		} catch (FinderException e) {
			throw new HaConfigException("Cannot find domain: " + e.getMessage(), e);
		}

		final HaDomainConfig haDomainConfig = getConfigForDomain(haContext, domainLocal);
		log.debug("getConfigForDomain by Domain ID: " + domainId + " took " + (System.currentTimeMillis() - time));
		return haDomainConfig;
	}

    /**
     * Does not throw on finder errors: a failed latest-operation lookup is logged, and the config
     * is then built with a null operation.
     */
    public static HaDomainConfig getConfigForDomain(HaContext haContext, DomainLocal domainLocal) {
        final long time = System.currentTimeMillis();

        final Long domainId = domainLocal.getId();
        final Set<HostRole> hostRoles = haContext.thisHostRoles;
        final Long hostId = haContext.thisHostId;

        HAOperationReadValue latestOperation = null;
        try {
            latestOperation = haContext.operationHome.getLatestHAOperationByDomainId(domainId);
        } catch (FinderException fex) {
            log.debug(fex);
        }

        // The domain may have a primary domain host, a backup-datacenter domain host, both or
        // neither, and each one present is checked for roles this host plays on it.
        DomainHostLocal dDomainHostLocal = domainLocal.getDomainHost();
        DomainHostLocal dBackupDomainHostLocal = domainLocal.getBackupDCDomainHost();

        Collection<String> primaryHostRoleNames = null;
        Collection<String> backupHostRoleNames = null;
        if (dDomainHostLocal != null) {
            HostLocal dHostLocal = dDomainHostLocal.getHost();
            // The FTP master or backup is passed as a supplier, so it is only read when the FTP
            // role is actually checked.
            primaryHostRoleNames = getHostRoleNamesForDomain(hostId, hostRoles, domainLocal, dDomainHostLocal, dHostLocal.getProvider().getId(),
                    () -> domainLocal.getFtpMaster());
        }

        if (dBackupDomainHostLocal != null) {
            HostLocal dBackupHostLocal = dBackupDomainHostLocal.getHost();
            backupHostRoleNames = getHostRoleNamesForDomain(hostId, hostRoles, domainLocal, dBackupDomainHostLocal, dBackupHostLocal.getProvider().getId(),
                    () -> domainLocal.getFtpBackup());
        }
        
        boolean hasRolesAsPrimary = (primaryHostRoleNames != null && !primaryHostRoleNames.isEmpty());
        boolean hasRolesAsBackup = (backupHostRoleNames != null && !backupHostRoleNames.isEmpty());

        log.debug("getConfigForDomain by DomainLocal: " + domainId + " took " + (System.currentTimeMillis() - time));

        // Participation follows which side yielded roles: primary only gives PRIMARY with those
        // role names, and backup only gives BACKUP. Roles on both sides are logged as an error
        // and, like no roles at all, fall through to NONE with null role names.
        if (hasRolesAsPrimary && !hasRolesAsBackup) {
            return new HaDomainConfig(domainId, domainLocal.isBdcConfigured(), HaParticipation.PRIMARY, primaryHostRoleNames, latestOperation);
        } else if (hasRolesAsBackup && !hasRolesAsPrimary) {
            return new HaDomainConfig(domainId, domainLocal.isBdcConfigured(), HaParticipation.BACKUP, backupHostRoleNames, latestOperation);
        } else if (hasRolesAsPrimary && hasRolesAsBackup) {
            log.error("HA participations do not match! Domain ID:" + domainId);
        }

        return new HaDomainConfig(domainId, domainLocal.isBdcConfigured(), HaParticipation.NONE, null, latestOperation);
    }

    /**
     * Returns the database names of this host's roles that apply to the given domain host.
     * Collecting into a set means each name appears at most once.
     */
    private static Collection<String> getHostRoleNamesForDomain(Long hostId, Set<HostRole> hostRoles, DomainLocal domainLocal,
            DomainHostLocal dDomainHostLocal, Long dProviderId, Supplier<FtpLocal> getDFtpLocal) {
        Set<String> hostRoleNames = new HashSet<>();
        // for disabled domains only billing and data cleanup roles are checked
        boolean domainEnabled = domainLocal.isEnabled();
        for (HostRole role : hostRoles) {
            if (!domainEnabled && role != HostRole.BILLING && role != HostRole.DATA_CLEANUP) {
                continue;
            }

            try {
                switch (role) {
                // CORE applies when the domain host sits on this host.
                case CORE:
                    Long dHostId = dDomainHostLocal.getHost().getId();
                    if (dHostId != null && dHostId.equals(hostId)) {
                        hostRoleNames.add(role.getDbName());
                    }
                    break;
                // ENCODER applies when any audio-encoder rank of the domain host points at this
                // host.
                case ENCODER:
                    CollectionDecorator.<Collection<AudioEncoderHostRankLocal>> genericsCast(
                            LocalHomes.getAudioEncoderHostRankHome(false).findByDomainHostId(dDomainHostLocal.getId()))
                            .stream()
                            .filter(rank -> hostId.equals(rank.getAudioEncoderHost().getId()))
                            .findAny()
                            .ifPresent(rank -> hostRoleNames.add(role.getDbName()));
                    break;
                // SUM applies in the same way through the SUM host ranks.
                case SUM:
                    CollectionDecorator.<Collection<SumHostRankLocal>> genericsCast(
                            LocalHomes.getSumHostRankHome(false).findByDomainHostId(dDomainHostLocal.getId())).stream()
                            .filter(rank -> hostId.equals(rank.getSumHost().getId())).findAny()
                            .ifPresent(rank -> hostRoleNames.add(role.getDbName()));
                    break;
                // These four provider-wide roles apply when this host is among the provider's
                // hosts registered for the same role.
                case BILLING:
                case REPORT_SCHEDULER:
                case DATA_CLEANUP:
                case PROVIDER:
                    CollectionDecorator
                            .<Collection<HostLocal>> genericsCast(LocalHomes.getHostHome(false)
                                    .findByProviderIdAndRoleId(dProviderId, role.getDbPK()))
                            .stream().filter(h -> hostId.equals(h.getId())).findAny()
                            .ifPresent(h -> hostRoleNames.add(role.getDbName()));
                    break;
                // FTP applies when the supplied FTP record exists and runs on this host.
                case FTP:
                    FtpLocal ftpLocal = getDFtpLocal.get();
                    if (ftpLocal != null) {
                        HostLocal ftpHostLocal = ftpLocal.getHost();
                        if (ftpHostLocal != null && hostId.equals(ftpHostLocal.getId())) {
                            hostRoleNames.add(role.getDbName());
                        }
                    }
                    break;
                // Roles with no domain binding contribute nothing, and a role missing from both
                // lists reaches default and is logged as unexpected.
                case TELEPHONY:
                case MEDIA:
                case REPORTING:
                case WEB:
                case WEB_SAT:
                case WEB_SERVICE:
                case TTS:
                case TELEPHONY_ASTERISK:
                case TESTING:
                case REPLICATOR:
                case TZ_CORRECTOR:
                case GEO_IMPORTER:
                case MESSAGING:
                case SINGLETON:
                case DASHBOARD:
                case FREEDOM_DASHBOARD:
                case FTP_CHIEF:
                case WS_PROVIDER:
                case CONTENT_PROVIDER:
                case EW_BACK_END:
                case EW_FRONT_END:
                case VERINT_PROXY:
                case VCC_COORDINATOR:
                    break;
                default:
                    log.error("Unexpected host role " + role);
                    break;
                }
            } catch (Exception e) {
                log.error("Error reading configuraton for domain " + domainLocal.getId() + ", host " + hostId + ", role " + role, e);
            }
        }
        return hostRoleNames;
    }

    /**
     * Unions the domain ids reached through each of this host's roles, and the set drops domains
     * reached by more than one role. A finder failure for any role is logged and rethrown, so no
     * partial result is returned.
     */
    public static Set<Long> getDomainIdsByThisHost(HaContext haContext) throws FinderException {
        Long hostId = haContext.thisHostId;
        String hostName = haContext.thisHostName;
        ProviderLocal providerLocal = haContext.thisProvider;
        Set<Long> domainIds = new HashSet<>();
        for (HostRole hostRole : haContext.thisHostRoles) {
            try {
                domainIds.addAll(getDomainIdsByHost(hostId, hostName, providerLocal, hostRole));
            } catch (FinderException e) {
                log.error("Failed to find domains; Host ID: " + hostId + ", Host Role: " + hostRole, e);
                throw e;
            }
        }
        return domainIds;
    }

    /**
     * Finds the domain ids tied to one role on the given host; roles with no domain binding return
     * an empty set.
     */
    private static Set<Long> getDomainIdsByHost(Long hostId, String hostName, ProviderLocal providerLocal, HostRole hostRole) throws FinderException {
        Set<Long> domainIds = new HashSet<>();
        switch (hostRole) {
        // CORE takes the enabled domains of the domain host placed on this host.
        case CORE:
            collectDomainHostDomains(domainIds, LocalHomes.getDomainHostHome(false).findByHostId(hostId), true);
            break;
        // ENCODER and SUM take the enabled domains of each domain host that has a rank pointing at
        // this host.
        case ENCODER:
            CollectionDecorator
                    .<Collection<AudioEncoderHostRankLocal>> genericsCast(
                            LocalHomes.getAudioEncoderHostRankHome(false).findByAudioEncoderHostId(hostId))
                    .forEach(aehr -> collectDomainHostDomains(domainIds, aehr.getDomainHost(), true));
            break;
        case SUM:
            CollectionDecorator
                    .<Collection<SumHostRankLocal>> genericsCast(
                            LocalHomes.getSumHostRankHome(false).findBySumHostId(hostId))
                    .forEach(aehr -> collectDomainHostDomains(domainIds, aehr.getDomainHost(), true));
            break;
        case REPORT_SCHEDULER:
        case PROVIDER:
            // enabled domains of all the provider's Core hosts
            CollectionDecorator
                    .<Collection<DomainHostLocal>> genericsCast(
                            providerLocal.getHostsByRoleId(HostRole.CORE.getDbPK()))
                    .forEach(dhl -> collectDomainHostDomains(domainIds, dhl, true));
            break;
        case BILLING:
        case DATA_CLEANUP:
            // all domains of the provider's Core hosts, disabled ones included
            CollectionDecorator
                    .<Collection<DomainHostLocal>> genericsCast(
                            providerLocal.getHostsByRoleId(HostRole.CORE.getDbPK()))
                    .forEach(dhl -> collectDomainHostDomains(domainIds, dhl, false));
            break;
        // FTP takes the enabled domains whose batch FTP host or backup batch FTP host matches this
        // host by name, not by id.
        case FTP:
            DomainLocalHome domainLocalHome = LocalHomes.getDomainHome(false);
            domainIds.addAll(
                    CollectionDecorator.<Collection<DomainLocal>> genericsCast(
                            domainLocalHome.findAllByBatchFTPHost(hostName))
                    .stream().filter(d -> d.isEnabled()).map(d -> d.getId()).collect(Collectors.toSet()));
            domainIds.addAll(
                    CollectionDecorator.<Collection<DomainLocal>> genericsCast(
                            domainLocalHome.findAllByBackupBatchFTPHost(hostName))
                    .stream().filter(d -> d.isEnabled()).map(d -> d.getId()).collect(Collectors.toSet()));
            break;
        case TELEPHONY:
        case MEDIA:
        case REPORTING:
        case WEB:
        case WEB_SAT:
        case WEB_SERVICE:
        case TTS:
        case TELEPHONY_ASTERISK:
        case TESTING:
        case REPLICATOR:
        case TZ_CORRECTOR:
        case MESSAGING:
        case SINGLETON:
        case DASHBOARD:
        case FREEDOM_DASHBOARD:
        case FTP_CHIEF:
        case WS_PROVIDER:
        case CONTENT_PROVIDER:
        case EW_BACK_END:
        case EW_FRONT_END:
        case VERINT_PROXY:
        case VCC_COORDINATOR:
            break;
        default:
            log.error("Unexpected host role " + hostRole);
            break;
        }
        return domainIds;
    }

    /**
     * A null domain host adds nothing. Ids are merged into the caller's set, so repeats across
     * calls collapse.
     */
    private static void collectDomainHostDomains(Set<Long> domainIds, DomainHostLocal domainHostLocal, boolean enabledOnly) {
        // collect primary and backup domains, only enabled ones if enabledOnly is set
        if (domainHostLocal != null) {
            domainIds.addAll(
                    CollectionDecorator.<Collection<DomainLocal>>genericsCast(domainHostLocal.getDomains()).stream()
                            .filter(d -> !enabledOnly || d.isEnabled()).map(d -> d.getId()).collect(Collectors.toSet()));
            domainIds.addAll(
                    CollectionDecorator.<Collection<DomainLocal>>genericsCast(domainHostLocal.getDomainsBackup()).stream()
                            .filter(d -> !enabledOnly || d.isEnabled()).map(d -> d.getId()).collect(Collectors.toSet()));
        }
    }
}
