/*
 * Collects WFM statistics in one holder per export and writes each export to its sink when its
 * interval ends. Event methods route calls, agent states, list stats and skill snapshots into the
 * current Holders; agent state changes also refresh the staffing of both inbound holders. start
 * aligns every holder to its interval and schedules exportAll at each whole minute on one daemon
 * thread. setWFMState swaps the whole volatile Holders set and keeps the running interval starts.
 */
package com.syratec.inf.wfm;

import com.syratec.inf.stats.CampaignStatsOptions;
import com.syratec.inf.wfm.interfaces.QueueNameResolver;
import com.syratec.inf.wfm.interfaces.Settings;
import com.syratec.inf.wfm.interfaces.StatsSink;
import com.syratec.inf.wfm.interfaces.WfmIntegration;
import com.syratec.inf.wfm.verint.value.AgentStateValueHolder;
import com.syratec.inf.wfm.verint.value.AgentStatsValue;
import com.syratec.inf.wfm.verint.value.CallValue;
import com.syratec.inf.wfm.verint.value.InboundStatsValueHolder;
import com.syratec.inf.wfm.verint.value.ListStatsValueHolder;
import com.syratec.inf.wfm.verint.value.OutboundStatsValue;
import com.syratec.inf.wfm.verint.value.OutboundStatsValueHolder;
import com.syratec.inf.wfm.verint.value.QueueType;
import com.syratec.inf.wfm.verint.value.ScorecardStatsValueHolder;
import com.syratec.inf.wfm.verint.value.SkillSnapshotValue;
import com.syratec.inf.wfm.verint.value.ValueHolderBase;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

/**
 * Verint WFM integration of one domain. Call, agent state, list and skill events are accumulated
 * in one holder per export; once a minute every export whose period ended is written to its sink
 * and its holder starts the next interval. Intervals are aligned to their period (e.g. 15 minute
 * periods start at :00, :15, :30 and :45 UTC).
 */
public class VerintWfm implements WfmIntegration {

	private static final Logger LOG = Logger.getLogger(VerintWfm.class);
	/**
	 * One minute in milliseconds: the tick of the export task and the unit every period is
	 * multiplied by.
	 */
	private static final long MINUTE_MS = TimeUnit.MINUTES.toMillis(1);

	private final Settings settings;
	private final CampaignStatsOptions campOptions;
	private final ZoneId zoneId;

	/**
	 * The Holders lambdas read these fields on each lookup, so a resolver set after construction
	 * still applies; while one is null, the id itself is used as the name.
	 */
	private volatile QueueNameResolver campaignNameResolver;
	private volatile QueueNameResolver skillNameResolver;

	/**
	 * A sink may stay unset; export then still moves the holder to the new interval, so that
	 * interval's values are dropped.
	 */
	private volatile StatsSink agentStatsSink;
	private volatile StatsSink inboundStatsSink;
	private volatile StatsSink outboundStatsSink;
	private volatile StatsSink listStatsSink;
	private volatile StatsSink scorecardStatsSink;

	/**
	 * Methods that touch several holders read this once into a local, so one call works on one set
	 * even if setWFMState swaps it meanwhile.
	 */
	private volatile Holders holders;

	private final ScheduledExecutorService scheduler;
	/**
	 * Guarded by this object's monitor; non-null only while the export is scheduled.
	 */
	private ScheduledFuture<?> exportTask;
	/**
	 * Set by close; start refuses afterwards because the scheduler is shut down.
	 */
	private boolean closed;

	/** The holders of all exports; replaced as a whole when a state is restored. */
	private final class Holders {
		final InboundStatsValueHolder inboundSkill;
		final InboundStatsValueHolder inboundCampaign;
		final OutboundStatsValueHolder outbound;
		final ListStatsValueHolder list;
		final AgentStateValueHolder agentStates;
		final ScorecardStatsValueHolder scorecard;

		Holders(WFMStateDTO state) {
			QueueNameResolver skills = id -> resolve(skillNameResolver, id);
			QueueNameResolver campaigns = id -> resolve(campaignNameResolver, id);
			// Each holder reads its own part from the same state; the two inbound holders differ
			// only by queue type and name resolver.
			inboundSkill = new InboundStatsValueHolder(campOptions, zoneId, settings, QueueType.SKILL, skills, state);
			inboundCampaign = new InboundStatsValueHolder(campOptions, zoneId, settings, QueueType.CAMPAIGN,
					campaigns, state);
			outbound = new OutboundStatsValueHolder(zoneId, settings, state);
			list = new ListStatsValueHolder(zoneId, settings, state);
			agentStates = new AgentStateValueHolder(zoneId, settings, state);
			scorecard = new ScorecardStatsValueHolder(zoneId, settings, state);
		}

		WFMStateDTO toState() {
			WFMStateDTO dto = new WFMStateDTO();
			dto.setInboundStatsSkill(inboundSkill.toJSONString());
			dto.setInboundStatsCampaign(inboundCampaign.toJSONString());
			dto.setOutboundStats(outbound.toJSONString());
			dto.setListStats(list.toJSONString());
			dto.setAgentStates(agentStates.toJSONString());
			dto.setScorecardStats(scorecard.toJSONString());
			return dto;
		}
	}

	public VerintWfm(Settings settings, CampaignStatsOptions campOptions, ZoneId zoneId, WFMStateDTO state) {
		this.settings = settings;
		this.campOptions = campOptions;
		this.zoneId = zoneId;
		this.holders = new Holders(state);
		// A single thread runs every exportAll, so exports never overlap; daemon, so it does not
		// keep the JVM alive.
		this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "VerintWfm-" + settings.getVerintCode());
			t.setDaemon(true);
			return t;
		});
	}

	private static String resolve(QueueNameResolver resolver, Long id) {
		return resolver == null ? String.valueOf(id) : resolver.getName(id);
	}

	@Override
	public synchronized void start() {
		if (closed) {
			throw new IllegalStateException("Verint WFM integration is closed");
		}
		// A second start while running does nothing and leaves the intervals as they are.
		if (exportTask != null) {
			return;
		}
		// Each holder starts at the aligned start containing now, e.g. 10:07:30 with a 15 minute
		// period starts it at 10:00, so its first export comes at the 10:15 tick.
		long now = System.currentTimeMillis();
		Holders h = holders;
		h.inboundSkill.startInterval(intervalStart(now, settings.getInboundStatsPeriod()));
		h.inboundCampaign.startInterval(intervalStart(now, settings.getInboundStatsPeriod()));
		h.outbound.startInterval(intervalStart(now, settings.getOutboundStatsPeriod()));
		h.list.startInterval(intervalStart(now, settings.getListStatsPeriod()));
		h.agentStates.startInterval(intervalStart(now, settings.getAgentStatePeriod()));
		// The scorecard uses the inbound stats period; the settings give it no period of its own.
		h.scorecard.startInterval(intervalStart(now, settings.getInboundStatsPeriod()));
		// Delay to the next whole minute, e.g. now at 10:07:30.250 gives 29750 ms, so the ticks
		// fall on whole minutes.
		long delay = MINUTE_MS - now % MINUTE_MS;
		exportTask = scheduler.scheduleAtFixedRate(this::exportAll, delay, MINUTE_MS, TimeUnit.MILLISECONDS);
		LOG.info("Verint WFM integration started");
	}

	@Override
	public synchronized void stop() {
		if (exportTask != null) {
			// cancel(false) lets an export already running finish; a later start calls
			// startInterval on every holder again.
			exportTask.cancel(false);
			exportTask = null;
			LOG.info("Verint WFM integration stopped");
		}
	}

	@Override
	public synchronized void close() {
		stop();
		closed = true;
		// No new tasks are accepted after shutdown.
		scheduler.shutdown();
	}

	static long intervalStart(long time, int periodMinutes) {
		// Periods below one minute count as one, so the modulo never divides by zero. Alignment is
		// to the epoch, i.e. UTC: 10:37:12 with a 15 minute period gives 10:30:00.
		long period = Math.max(1, periodMinutes) * MINUTE_MS;
		return time - time % period;
	}

	private void exportAll() {
		try {
			// One now for all exports, so exports with equal periods roll over in the same tick.
			long now = System.currentTimeMillis();
			Holders h = holders;
			boolean inbound = settings.isInboundStatsEnabled();
			export(h.inboundSkill, inbound && settings.isQueueTypeSkill(), inboundStatsSink, now,
					settings.getInboundStatsPeriod());
			export(h.inboundCampaign, inbound && settings.isQueueTypeCampaign(), inboundStatsSink, now,
					settings.getInboundStatsPeriod());
			export(h.outbound, settings.isOutboundStatsEnabled(), outboundStatsSink, now,
					settings.getOutboundStatsPeriod());
			export(h.list, settings.isListStatsEnabled(), listStatsSink, now, settings.getListStatsPeriod());
			export(h.agentStates, settings.isAgentStateEnabled(), agentStatsSink, now,
					settings.getAgentStatePeriod());
			export(h.scorecard, settings.isScorecardEnabled(), scorecardStatsSink, now,
					settings.getInboundStatsPeriod());
		} catch (Throwable e) {
			// the scheduled task must survive any failure
			LOG.error("Verint WFM export failed", e);
		}
	}

	/**
	 * Exports the holder if its interval has ended; the values of a disabled export are dropped.
	 * After the export the staffing of the new interval is taken from the current agent states.
	 */
	private <T> void export(ValueHolderBase<T> holder, boolean enabled, StatsSink sink, long now, int period) {
		long start = intervalStart(now, period);
		// While the aligned start is not after the holder's timestamp the interval is still
		// running. If ticks were missed, one export covers the whole gap and the holder jumps to
		// the current start.
		if (start <= holder.getTimestamp()) {
			return;
		}
		// Read before startInterval moves the holder on, so the file describes the interval that
		// ended.
		String fileName = holder.getFileName();
		Collection<T> values = holder.getValue();
		// Advanced even when the export is disabled, has no sink or later fails to write, so each
		// interval is written at most once.
		holder.startInterval(start);
		if (holder instanceof InboundStatsValueHolder) {
			// Identity with the current skill holder selects the queue type; any other inbound
			// holder is taken as the campaign one.
			QueueType type = holder == holders.inboundSkill ? QueueType.SKILL : QueueType.CAMPAIGN;
			((InboundStatsValueHolder) holder).updateStaffing(holders.agentStates.getQueueAgents(type));
		}
		// An interval without values writes no file.
		if (!enabled || sink == null || values.isEmpty()) {
			return;
		}
		List<List<String>> records = new ArrayList<>(values.size());
		for (T value : values) {
			records.add(holder.getRecord(value));
		}
		// A failed write is only logged; the remaining exports of this tick still run.
		try {
			sink.write(fileName, holder.getHeader(), records);
		} catch (Exception e) {
			LOG.error("Cannot write Verint WFM file " + fileName, e);
		}
	}

	@Override
	public void onSkillCall(CallValue call) {
		holders.inboundSkill.onInboundCall(call);
	}

	@Override
	public void onSkillCallStarted(CallValue call) {
		holders.inboundSkill.onInboundCallStarted(call);
	}

	/**
	 * Skill calls count for the skill queue; inbound campaign calls for the campaign queue, other
	 * campaign calls as outbound; agent calls for the agent's scorecard.
	 */
	@Override
	public void onCampaignCall(CallValue call) {
		Holders h = holders;
		if (call.getQueueType() == QueueType.SKILL) {
			h.inboundSkill.onInboundCall(call);
		} else if (call.getQueueType() == QueueType.AGENT) {
			h.scorecard.onAgentCall(call);
		} else if (Utils.isInboundCall(call)) {
			h.inboundCampaign.onInboundCall(call);
		} else {
			h.outbound.onOutboundCall(call);
		}
	}

	@Override
	public void onCampaignCallStarted(CallValue call) {
		Holders h = holders;
		if (call.getQueueType() == QueueType.SKILL) {
			h.inboundSkill.onInboundCallStarted(call);
		} else if (call.getQueueType() != QueueType.AGENT && Utils.isInboundCall(call)) {
			h.inboundCampaign.onInboundCallStarted(call);
		}
	}

	@Override
	public void onAgentStateChange(AgentStatsValue agentState) {
		Holders h = holders;
		// agentStates is updated first, so the queue agent lists used for staffing below already
		// include this change.
		h.agentStates.onAgentStateChange(agentState);
		h.inboundSkill.onAgentStateChange(agentState);
		h.inboundCampaign.onAgentStateChange(agentState);
		h.inboundSkill.updateStaffing(h.agentStates.getQueueAgents(QueueType.SKILL));
		h.inboundCampaign.updateStaffing(h.agentStates.getQueueAgents(QueueType.CAMPAIGN));
	}

	@Override
	public void onCampaignListStatsChange(Collection<OutboundStatsValue> stats) {
		holders.list.onCampaignListStatsChange(stats);
	}

	@Override
	public void onSkillSnapshot(SkillSnapshotValue snapshot) {
		holders.inboundSkill.onSkillSnapshot(snapshot);
	}

	@Override
	public void setAgentStates(Map<Long, AgentStatsValue> agentStates) {
		Holders h = holders;
		// Staffing of both inbound holders is rebuilt from the full new set of agent states.
		h.agentStates.setAgentStates(agentStates);
		h.inboundSkill.updateStaffing(h.agentStates.getQueueAgents(QueueType.SKILL));
		h.inboundCampaign.updateStaffing(h.agentStates.getQueueAgents(QueueType.CAMPAIGN));
	}

	@Override
	public String getWFMState() {
		// Each holder of the current set serializes its own part into one DTO.
		return holders.toState().toJSON();
	}

	/**
	 * Replaces the accumulated statistics by the given state; the current intervals go on.
	 */
	@Override
	public synchronized void setWFMState(String json) {
		// A null DTO leaves the current holders in place.
		WFMStateDTO dto = WFMStateDTO.fromJSON(json);
		if (dto == null) {
			LOG.warn("Empty or unreadable Verint WFM state ignored");
			return;
		}
		Holders old = holders;
		Holders h = new Holders(dto);
		// The new holders take the old interval starts, so the running intervals and the next
		// export times stay as they were.
		h.inboundSkill.startInterval(old.inboundSkill.getTimestamp());
		h.inboundCampaign.startInterval(old.inboundCampaign.getTimestamp());
		h.outbound.startInterval(old.outbound.getTimestamp());
		h.list.startInterval(old.list.getTimestamp());
		h.agentStates.startInterval(old.agentStates.getTimestamp());
		h.scorecard.startInterval(old.scorecard.getTimestamp());
		// A single volatile write publishes the new set; events handled before it went into the
		// old holders and are discarded with them.
		holders = h;
	}

	@Override
	public void setCampaignNameResolver(QueueNameResolver resolver) {
		// Takes effect at the next name lookup, since the holders' resolvers read this field each
		// time.
		this.campaignNameResolver = resolver;
	}

	@Override
	public void setSkillNameResolver(QueueNameResolver resolver) {
		this.skillNameResolver = resolver;
	}

	@Override
	public void setAgentStatsSink(StatsSink sink) {
		// May be set or replaced while running; exportAll reads the sink field again at every
		// tick.
		this.agentStatsSink = sink;
	}

	@Override
	public void setInboundStatsSink(StatsSink sink) {
		this.inboundStatsSink = sink;
	}

	@Override
	public void setOutboundStatsSink(StatsSink sink) {
		this.outboundStatsSink = sink;
	}

	@Override
	public void setListStatsSink(StatsSink sink) {
		this.listStatsSink = sink;
	}

	@Override
	public void setScorecardStatsSink(StatsSink sink) {
		this.scorecardStatsSink = sink;
	}
}
