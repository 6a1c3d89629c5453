package com.syratec.inf.wfm;

import com.syratec.cc.interfaces.WfmQueueType;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.acct.interfaces.VerintWfmFlags;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.VerintEnvLocal;
import com.syratec.inf.wfm.interfaces.Settings;
import com.syratec.util.FlagsUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.jboss.logging.Logger;

/**
 * Verint WFM settings read from the domain. The values are cached for a short time, since they
 * are asked on every call event; if the domain cannot be read, the last values stay in use.
 * <p>
 * The export directories are on the WFM storage (NAS) of the domain's Verint environment: the one
 * of this provider's data center (primary or backup), under a directory of the organization code
 * and one directory per export.
 */
public class SettingsImpl implements Settings {

	/**
	 * Logs read failures of the domain settings; the last values stay in use.
	 */
	private static final Logger LOG = Logger.getLogger(SettingsImpl.class);

	/** How long the domain settings are cached, in milliseconds. */
	private static final long REFRESH_PERIOD_MS = PropUtil.getSystemPropertyLong("vcc.wfm.settings.refresh", 60000L);
	/** Default export period, in minutes, when the domain has none. */
	static final int DEFAULT_PERIOD = 15;

	static final String AGENT_STATE_DIR = "AgentState";
	static final String INBOUND_STATS_DIR = "InboundStats";
	static final String OUTBOUND_STATS_DIR = "OutboundStats";
	static final String LIST_STATS_DIR = "ListStats";
	static final String SCORECARD_STATS_DIR = "Scorecard";

	private final Long partitionId;
	private final Long domainId;
	private final Long providerId;

	/**
	 * There is no lock: concurrent callers may each load at the same time, and the last write
	 * wins.
	 */
	private volatile Snapshot snapshot;
	private volatile long snapshotTime;

	/** Domain values the settings are built from. */
	private static final class Snapshot {
		long flags;
		Integer queueType;
		String verintCode;
		int outboundPeriod;
		int inboundPeriod;
		int agentStatePeriod;
		int listPeriod;
		String wfmRoot;
	}

	public SettingsImpl(Long partitionId, Long domainId, Long providerId) {
		this.partitionId = partitionId;
		this.domainId = domainId;
		this.providerId = providerId;
	}

	private Snapshot get() {
		Snapshot s = snapshot;
		long now = System.currentTimeMillis();
		// A failed load leaves snapshotTime as it was, so the next call tries again at once.
		if (s == null || now - snapshotTime > REFRESH_PERIOD_MS) {
			try {
				s = load();
				snapshot = s;
				snapshotTime = now;
			} catch (Exception e) {
				LOG.error("Cannot read Verint WFM settings of domain " + domainId, e);
				// The first load failed. The empty snapshot is returned but not stored. It has
				// flags 0, so every export is disabled, its periods fall back to DEFAULT_PERIOD,
				// and its paths are null.
				if (s == null) {
					s = new Snapshot();
				}
			}
		}
		return s;
	}

	private Snapshot load() throws Exception {
		// A joinable transaction is used; it is committed only when every value was read.
		try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
			DomainLocal domain = LocalHomes.getDomainHome(false).findById(domainId);
			Snapshot s = new Snapshot();
			s.flags = domain.getWfmVerintFlags();
			s.queueType = domain.getWfmQueueType();
			s.verintCode = domain.getWfmVerintCode();
			s.outboundPeriod = domain.getWfmOutboundStatsPeriod();
			s.inboundPeriod = domain.getWfmInboundStatsPeriod();
			s.agentStatePeriod = domain.getWfmAgentStatePeriod();
			s.listPeriod = domain.getWfmListStatsPeriod();
			NASLocal nas = findWfmNas(domain.getVerintEnv());
			// With no storage, wfmRoot stays null and every export path is null.
			s.wfmRoot = nas == null ? null : nas.getMountPoint();
			tx.commit();
			return s;
		}
	}

	/**
	 * The backup data center's storage is used when this provider is in that data center,
	 * otherwise the primary one.
	 */
	private NASLocal findWfmNas(VerintEnvLocal env) throws Exception {
		if (env == null) {
			return null;
		}
		NASLocal pdc = env.getPdcWfmNas();
		NASLocal bdc = env.getBdcWfmNas();
		// The backup storage is taken only when this provider's data center matches the backup's.
		if (bdc != null && providerId != null) {
			ProviderLocal provider = LocalHomes.getProviderHome(false).findByPrimaryKey(providerId);
			Long dataCenterId = provider.getDataCenter() == null ? null : provider.getDataCenter().getId();
			if (dataCenterId != null && Objects.equals(dataCenterId, bdc.getDataCenterId())) {
				return bdc;
			}
		}
		// If there is no primary storage, the backup one is used even when the provider is in
		// another data center.
		return pdc != null ? pdc : bdc;
	}

	private boolean isSet(int flag) {
		return FlagsUtil.isSet(get().flags, flag);
	}

	@Override
	public boolean isVerintWfmEnabled() {
		// Scorecard is not counted, so a domain with only the scorecard export reports as not
		// enabled.
		return isOutboundStatsEnabled() || isInboundStatsEnabled() || isAgentStateEnabled() || isListStatsEnabled();
	}

	@Override
	public boolean isScorecardEnabled() {
		return isSet(VerintWfmFlags.WFM_SCORECARD);
	}

	@Override
	public boolean isOutboundStatsEnabled() {
		return isSet(VerintWfmFlags.WFM_OUTBOUND_STATS);
	}

	@Override
	public boolean isInboundStatsEnabled() {
		return isSet(VerintWfmFlags.WFM_INBOUND_STATS);
	}

	@Override
	public boolean isAgentStateEnabled() {
		return isSet(VerintWfmFlags.WFM_AGENT_STATE);
	}

	@Override
	public boolean isListStatsEnabled() {
		return isSet(VerintWfmFlags.WFM_LIST_STATS);
	}

	/** Skill queues unless the domain asks for campaign queues. */
	@Override
	public boolean isQueueTypeSkill() {
		// Every value that does not map to CAMPAIGN means skill. For one snapshot, exactly one of
		// the two queue-type methods is true.
		return WfmQueueType.fromDbValue(get().queueType) != WfmQueueType.CAMPAIGN;
	}

	@Override
	public boolean isQueueTypeCampaign() {
		return WfmQueueType.fromDbValue(get().queueType) == WfmQueueType.CAMPAIGN;
	}

	@Override
	public String getVerintCode() {
		return get().verintCode;
	}

	/**
	 * Zero or negative minutes mean the default, e.g. 0 gives 15.
	 */
	private static int period(int minutes) {
		return minutes > 0 ? minutes : DEFAULT_PERIOD;
	}

	@Override
	public int getOutboundStatsPeriod() {
		return period(get().outboundPeriod);
	}

	@Override
	public int getInboundStatsPeriod() {
		return period(get().inboundPeriod);
	}

	@Override
	public int getAgentStatePeriod() {
		return period(get().agentStatePeriod);
	}

	@Override
	public int getListStatsPeriod() {
		return period(get().listPeriod);
	}

	/**
	 * In the directory of property vcc.wfm.backup.dir (default: the temporary directory), one file
	 * per tenant and domain.
	 */
	@Override
	public Path getVerintDomainBackup() {
		String dir = PropUtil.getSystemPropertyString("vcc.wfm.backup.dir", System.getProperty("java.io.tmpdir"));
		// Example: tenant 3, domain 7 gives verint-wfm-T3-D7.json. A null id is written as "null".
		return Paths.get(dir, "verint-wfm-T" + partitionId + "-D" + domainId + ".json");
	}

	private Path exportPath(String subDir) {
		Snapshot s = get();
		// Without storage or an organization code there is no export directory.
		if (s.wfmRoot == null || s.verintCode == null || s.verintCode.isEmpty()) {
			return null;
		}
		// Example: root /mnt/wfm and code ABC give /mnt/wfm/ABC/AgentState.
		return Paths.get(s.wfmRoot, s.verintCode, subDir);
	}

	@Override
	public Path getAgentStatePath() {
		return exportPath(AGENT_STATE_DIR);
	}

	@Override
	public Path getInboundStatsPath() {
		return exportPath(INBOUND_STATS_DIR);
	}

	@Override
	public Path getOutboundStatsPath() {
		return exportPath(OUTBOUND_STATS_DIR);
	}

	@Override
	public Path getListStatsPath() {
		return exportPath(LIST_STATS_DIR);
	}

	@Override
	public Path getScorecardStatsPath() {
		return exportPath(SCORECARD_STATS_DIR);
	}
}
