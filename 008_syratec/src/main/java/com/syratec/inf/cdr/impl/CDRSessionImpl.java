/*
 * Collects the call-detail-record state of one call session and turns it into DBValue records:
 * participants, two-party segments with their events, comments, worksheets, custom call fields,
 * the disposition and a survey result. Records go into a pending set through post and are handed
 * to the logger's DBWritingManager on flush; after setDisposition marks the session closed, each
 * further post flushes the whole set again. The create*Participant methods share campaign-id
 * propagation, main-participant selection and per-type count limits. Segments are opened,
 * annotated and closed through segmentCreated, segmentEvent and segmentClosed, which find them
 * through the participants. setDisposition is the finishing step: it closes disconnected
 * participants and segments, saves everything held here, flushes, and updates participant and
 * queue-callback statistics, the latter built from the CallProps given to setQCBProps.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.cc.cav.SystemCAVAccessor;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributeValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.inf.SecureValue;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.cdr.db.CallSurveyDBValue;
import com.syratec.inf.cdr.db.CustomCallFieldDBValue;
import com.syratec.inf.cdr.db.DBValue;
import com.syratec.inf.cdr.db.DBWritingManager;
import com.syratec.inf.cdr.db.DispositionInfoDBValue;
import com.syratec.inf.cdr.db.SegmentDBValue;
import com.syratec.inf.cdr.db.SegmentEventDBValue;
import com.syratec.inf.cdr.db.SessionDBValue;
import com.syratec.inf.cdr.db.ValueKind;
import com.syratec.inf.cdr.interfaces.ACDParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentVoicemailParticipant;
import com.syratec.inf.cdr.interfaces.CDRAccountException;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CRMSessionValueCallback;
import com.syratec.inf.cdr.interfaces.CallAttachedData;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.CommentsInfo;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipantParams;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.inf.cdr.interfaces.PSTNParticipantParams;
import com.syratec.inf.cdr.interfaces.ParticipantParamsBase;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.RecordingKind;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.SegmentEventOrigin;
import com.syratec.inf.cdr.interfaces.SessionParams;
import com.syratec.inf.cdr.interfaces.SkillVoicemailParticipant;
import com.syratec.inf.cdr.interfaces.TaskCreationParams;
import com.syratec.inf.cdr.interfaces.TextParticipantParams;
import com.syratec.inf.cdr.interfaces.WorksheetInfo;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.stats.CallProps;
import com.syratec.util.FlagsUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jboss.logging.Logger;

public class CDRSessionImpl implements CDRSession {
    /**
     * Pending records. This is a set, so posting an equal record again keeps one entry, and
     * nothing is removed on flush, so each flush hands every record collected so far to the writer
     * again.
     */
    private Set<DBValue> dbvalues = new HashSet<DBValue>();
    /**
     * Session row; setDisposition fills in disposition, user, CRM, skill and parent-session data,
     * and saveSession closes and posts it.
     */
    protected SessionDBValue value;
    /**
     * Keyed by comment id, so setComments with an id already present replaces the stored entry.
     */
    private HashMap<Long,CommentsInfo> comments = new HashMap<Long,CommentsInfo>();	
    private HashMap<Long,WorksheetInfo> worksheets = new HashMap<Long,WorksheetInfo>();
    /**
     * Per-type creation counters, raised before each check against the thresholds below and never
     * lowered.
     */
    int ivrParticipantCount = 0;
    int agentParticipantCount = 0;
    int acdParticipantCount = 0;
    /**
     * Holds the preview task id of the most recent ACD participant whose params carried one.
     */
    private String previewTaskId = null;
    
    
    private long id;
    protected long createTime;
    private String uuid;
    private CallType type;
    protected long crmId = 0;
    private long listId;
    protected Long skillId;
    private long campaignId = 0;
    /**
     * Main participant: the first PSTN or agent participant created, unless setMainParticipant
     * replaced it.
     */
    CDRParticipant firstParticipant = null;
    /**
     * All participants in creation order; several loops walk it from the end to reach the newest
     * ones first.
     */
    ArrayList<CDRParticipantImpl> participants = new ArrayList<CDRParticipantImpl>();
    /**
     * Participants created and not yet reported closed through participantClosed.
     */
    HashSet<CDRParticipant> activeParticipants = new HashSet<CDRParticipant>();
    /**
     * Custom call fields buffered until setDisposition saves and clears them.
     */
    HashMap<Long, String> customCallFields = new HashMap<Long, String>();
    /**
     * First agent participant created; it alone receives the main-agent flag.
     */
    AgentParticipantImpl firstAgent = null;
    /**
     * Set at the end of setDisposition; from then on post flushes immediately.
     */
    boolean closed = false;
    CDRParticipant dispositionParticipant = null;
    long dispositionUserId = 0;
    /**
     * A nonzero dispositionTime means a disposition is already recorded, which blocks another
     * setDisposition unless allowDuplicateSetDisposition is set.
     */
    long dispositionTime = 0;
    long dispositionId = 0;
   
    long preliminaryDispositionTimeStamp = 0;
    
    /**
     * Survey fields are written once, by the first successful setSurveyResult.
     */
    private long surveyResultSetTime = 0;   
    private CDRParticipant surveyResultParticipant = null;   
    private CallSurveyDBValue surveyValue = null;
   
    /**
     * Parent link; copied into the session row only when both the id is nonzero and the relation
     * is not null.
     */
    private long parentSessionId;
    private CDRSession.Relation parentSessionRelation;
    
    /**
     * Makes only the first IVR participant of the session receive flag 40.
     */
    private boolean ivrCreated = false;
    
    private PDDispositionFullValue dispositionValue;
    /**
     * Filled by collectDataAboutAgentParticipants and not reset between calls.
     */
    private AgentParticipantImpl lastDisconnectedAgentParticipant = null;
    private boolean areAllAgentParticipantsDisconnected = false;
	/**
	 * Stays true until autoStartEvent has run once, so only the first segment can get a derived
	 * start event.
	 */
	boolean firstSegment = true;
	private PSTNParticipantImpl.SkillTransferTracker queueCallbackSkillTransferTracker;  
	
	/**
	 * Queue-callback call properties; updateStatisticsForQCB combines them and clears both once it
	 * has reported them.
	 */
	protected CallProps qcbRegisteredCallProps;
	protected CallProps qcbProcessingCallProps;

	PSTNParticipantImpl.SkillTransferTracker getQueueCallbackSkillTransferTracker() {
		return queueCallbackSkillTransferTracker;
	}
	void setQueueCallbackSkillTransferTracker(PSTNParticipantImpl.SkillTransferTracker queueCallbackSkillTransferTracker) {
		this.queueCallbackSkillTransferTracker = queueCallbackSkillTransferTracker;
	}
	
    @Override
    public CDRParticipant getMainParticipant() {
        return firstParticipant;
    }
    
	@Override
	public CDRParticipant setMainParticipant(CDRParticipant p) {
		CDRParticipant old = firstParticipant;
		firstParticipant = p;
		return old;
	}
    
	/**
	 * Read once when the class loads; defaults are 50 to start warning and 150 to stop saving new
	 * participants of that type.
	 */
	static final int MAX_IVR_PARTICIPANTS_WARN_THRESHOLD = PropUtil.getSystemPropertyInt("five9.cdr.max.ivr.warn", 50);
	static final int MAX_IVR_PARTICIPANTS_SKIP_THRESHOLD = PropUtil.getSystemPropertyInt("five9.cdr.max.ivr.skip", 150);
	static final int MAX_AGENT_PARTICIPANTS_WARN_THRESHOLD = PropUtil.getSystemPropertyInt("five9.cdr.max.agent.warn", 50);
	static final int MAX_AGENT_PARTICIPANTS_SKIP_THRESHOLD = PropUtil.getSystemPropertyInt("five9.cdr.max.agent.skip", 150);
	static final int MAX_ACD_PARTICIPANTS_WARN_THRESHOLD = PropUtil.getSystemPropertyInt("five9.cdr.max.acd.warn", 50);
	static final int MAX_ACD_PARTICIPANTS_SKIP_THRESHOLD = PropUtil.getSystemPropertyInt("five9.cdr.max.acd.skip", 150);
	
    /**
     * The owning logger supplies ids, campaign and disposition lookups, the writer and the stats
     * manager.
     */
    private final CDRLoggerBase logger;
    final Logger log;
    /**
     * Used only to answer getSessionResultFlags.
     */
    private final CDRSessionProxy proxy;
    
	/**
	 * Both comparisons are strict. With the defaults, a count of 50 returns false silently, 51 to
	 * 150 log a warning and return false, and 151 or more log an error and return true, which the
	 * caller stores as the participant's doNotSave.
	 */
	private boolean checkLimit(int count, String type, int warnThreshold, int skipThreshold) {
		if(count > warnThreshold) {
			if(count > skipThreshold) {
				log.error("Too many " + type + " participants in session " + getUUID() + " (" + count +") : new participants will not be saved!");
				return true;
			}
			log.warn("Too many " + type + " participants in session " + getUUID() + " (" + count +")");
		}
		return false;
	}

	/**
	 * The pre-increment makes the count include the participant being created, so the first IVR
	 * participant is checked with 1.
	 */
	private boolean checkIvrParticipantLimit() {
		return checkLimit(++ivrParticipantCount, "IVR", MAX_IVR_PARTICIPANTS_WARN_THRESHOLD, MAX_IVR_PARTICIPANTS_SKIP_THRESHOLD);
	}
	
	private boolean checkAgentParticipantLimit() {
		return checkLimit(++agentParticipantCount, "Agent", MAX_AGENT_PARTICIPANTS_WARN_THRESHOLD, MAX_AGENT_PARTICIPANTS_SKIP_THRESHOLD);
	}

	private boolean checkACDParticipantLimit() {
		return checkLimit(++acdParticipantCount, "ACD", MAX_ACD_PARTICIPANTS_WARN_THRESHOLD, MAX_ACD_PARTICIPANTS_SKIP_THRESHOLD);
	}
	
    /**
     * True once setSurveyResult has accepted a result.
     */
    public boolean isSurvey() {
    	return surveyValue != null;
    }
	
    /**
     * Duplicate detection relies on DBValue equality; before the session closes, records only
     * accumulate here.
     */
    public void post(DBValue value) {
        if (!dbvalues.contains(value)) 
            dbvalues.add(value);
        if (closed) {
            flush();
        }
    }

    public void flush() {
    	flush(false);
    }
    
	/**
	 * With highPriorityOnly true, records whose kind is not high priority are skipped; with false
	 * every pending record is posted. The trace text is built only when trace logging is on.
	 */
	public void flush(boolean highPriorityOnly) {
        StringBuilder buf = new StringBuilder();
        Iterator<DBValue> iter = dbvalues.iterator();
        while (iter.hasNext()) {
            DBValue v = iter.next();
            if (!(highPriorityOnly && !v.getKind().isHighPriority())) {
            	if(log.isTraceEnabled()) {
            		buf.append("    " + v + "\n");
            	}
            	getWriter().post(v);
            }
        }
        if (log.isTraceEnabled() && (buf.length() > 0))
            log.trace("Saving DBValues:\n" + buf.toString());
    }
    
	
	/**
	 * Returns copies made by the CommentsInfo copy constructor, filtered by type, or all comments
	 * for a null type; order follows HashMap iteration, not insertion.
	 */
	@Override
	public ArrayList<CommentsInfo> getComments(CommentsInfo.CommentsType type) {
		ArrayList<CommentsInfo> list = new ArrayList<CommentsInfo>();
		for (CommentsInfo item : comments.values()) {
			if (type == null || item.getType() == type) {
				list.add(new CommentsInfo(item));
			}
		}
		return list;
	}

	/**
	 * First agent comment in map iteration order, or null when there is none.
	 */
	public CommentsInfo getAgentComments() {
		ArrayList<CommentsInfo> list = getComments(CommentsInfo.CommentsType.AGENT); 
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public WorksheetInfo getAgentWorksheet() {
		ArrayList<WorksheetInfo> list = getWorksheets(WorksheetInfo.WorksheetType.AGENT); 
		return list == null || list.isEmpty() ? null : list.get(0);
	}
	
	@Override
	public ArrayList<WorksheetInfo> getWorksheets(WorksheetInfo.WorksheetType type) {
		ArrayList<WorksheetInfo> list = new ArrayList<WorksheetInfo>();
		for (WorksheetInfo item : worksheets.values()) {
			if (type == null || item.getType() == type) {
				list.add(new WorksheetInfo(item));
			}
		}
		return list;
	}

	/**
	 * Fills only fields left at zero: the timestamp through CDRUtil.fillTimeStamp, the id from the
	 * logger's comment sequence, and campaign and CRM ids from this session. The caller's object
	 * itself is changed and stored, not a copy.
	 */
	@Override
	public void setComments(CommentsInfo commentInfo) {
		if (commentInfo.getTimeStamp() == 0) {
			commentInfo.setTimeStamp(CDRUtil.fillTimeStamp(commentInfo.getTimeStamp())); 
		}
		if (commentInfo.getId() == 0) {
			commentInfo.setId(logger.nextCommentsId());
		}
		if (commentInfo.getCampaignId() == 0) {
			commentInfo.setCampaignId(campaignId);
		}
		if (commentInfo.getCrmId() == 0) {
			commentInfo.setCrmId(crmId);
		}
		comments.put(commentInfo.getId(), commentInfo);		
	}

	/**
	 * Works like setComments, except that no CRM id is filled in.
	 */
	@Override
	public void setWorksheet(WorksheetInfo worksheetInfo) {
		if (worksheetInfo.getStartTimestamp() == 0) {
			worksheetInfo.setStartTimestamp(CDRUtil.fillTimeStamp(worksheetInfo.getStartTimestamp())); 
		}
		if (worksheetInfo.getId() == 0) {
			worksheetInfo.setId(logger.nextWorksheetId());
		}
		if (worksheetInfo.getCampaignId() == 0) {
			worksheetInfo.setCampaignId(campaignId);
		}
		worksheets.put(worksheetInfo.getId(), worksheetInfo);
		
	}
	
    @Override
    public Long getDispositionId() {
    	return dispositionId;
    }

    @Override
    public CDRParticipant getDispositionSetBy() {
        return dispositionParticipant;
    }
    
    public CDRParticipant getSurveyResultSetBy() {
        return surveyResultParticipant;
    }

    public long getSurveyResultSetTime() {
        return surveyResultSetTime;
    }
    
    /**
     * A link between two participants, with an id from the logger's segment sequence. Events are
     * buffered until close posts them after the segment record; events added after close are
     * posted directly to the session.
     */
    public class SessionSegment {
        /**
         * Marks an event with no end time of its own.
         */
        private static final long EMPTY_END_TS = 0;
		public SessionSegment(long id, long timeStamp, CDRParticipantImpl participant1, CDRParticipantImpl participant2, SegmentEvent reason, long flags) {
            this.id = id;
            this.participant1 = participant1;
            this.participant2 = participant2;
            this.startTime = timeStamp;
            // A NONE or UNKNOWN reason is dropped by addEvent, so such a segment has no start
            // event record.
            addEvent(timeStamp, EMPTY_END_TS, reason, SegmentEventOrigin.START_EVENT, flags);
        }
    	private boolean closed = false;
        private long id; 
        private long startTime;
        private CDRParticipantImpl participant1;
        private CDRParticipantImpl participant2;
        
        /**
         * Trace of event changes for child segments 
         */
        private ArrayList<SegmentEventDBValue> events = new ArrayList<SegmentEventDBValue>();
        
        public long getStartTime() {
        	return this.startTime;
        }
        
		public boolean isClosed() {
			return closed;
		}
        
		/**
         * add segment event to trace for child segments
         * @param endTimeStamp - event end time, 0 for standalone events (like DTMF) 
         */
		private void addEvent(long startTimeStamp, long endTimeStamp, SegmentEvent event, SegmentEventOrigin origin, long flags) {
			// NONE and UNKNOWN never produce a record.
			if (event == SegmentEvent.NONE || event == SegmentEvent.UNKNOWN) {
				return;
			}
				
			// No event data is attached in any shown path.
			String eventData = null;
			
			// The cast keeps only the low 32 bits of flags; callers in this class pass 0 or 4.
			SegmentEventDBValue value = new SegmentEventDBValue(id, event.getId(), startTimeStamp, eventData, origin.ordinal(), (int)flags);
			
			// With endTimeStamp 0 the record keeps no end time.
			if (endTimeStamp != EMPTY_END_TS) {
				// events with endTimeStamp are immediately closed (like DTMF)
				value.setEndTime(endTimeStamp);
			}
			
			// Each event record is closed before it is stored or posted.
			value.close();
			// While the segment is open, events wait here so they reach the writer after the
			// segment record; afterwards they go straight to the session.
			if (!closed) {
				this.events.add(value);
			} else 
				CDRSessionImpl.this.post(value);
		}

		/**
		 * Repeated calls do nothing. The end event is added while closed is still false, so it is
		 * buffered and posted with the others right after the segment record; closed is set only
		 * at the end.
		 */
		public void close(long timeStamp, SegmentEvent reason, long flags) {
			if (closed) 
				return;

			addEvent(timeStamp, EMPTY_END_TS, reason, SegmentEventOrigin.END_EVENT, flags);
			
            SegmentDBValue value = new SegmentDBValue(id, participant1.getId(), participant2.getId(), startTime, timeStamp);
            value.close();
            post(value);
            
            for(SegmentEventDBValue item : events) {
            	post(item);
            }
            
            closed = true;
        }
        public CDRParticipantImpl getFirst() {
            return participant1;
        }
        public CDRParticipantImpl getSecond() {
            return participant2;
        }
		/**
		 * Compares by identity, not equals.
		 */
		public boolean hasParticipant(CDRParticipantImpl p) {
			return p == participant1 || p == participant2;
		}
		/**
		 * Returns participant1 only when p is participant2; any other argument, even one not in
		 * the segment, yields participant2.
		 */
		public CDRParticipantImpl getOther(CDRParticipantImpl p) {
			return p == participant2 ? participant1 : participant2;
		}
		public boolean isFirst(CDRParticipantImpl p) {
			return participant1 == p;
		}
		public boolean isSecond(CDRParticipantImpl p) {
			return participant2 == p;
		}
		/**
		 * Events added from outside are tagged OTHER_EVENT, unlike the start and end events.
		 */
		public void addEvent(long startTimeStamp, long endTimeStamp, SegmentEvent event, long flags) {
			addEvent(startTimeStamp, endTimeStamp, event, SegmentEventOrigin.OTHER_EVENT, flags);
		}
    }

    @Override
	public long getCrmId() {
		return crmId;
	}
    
    @Override
	public CallType getType() {
		return type;
	}
	public Long getSkillId() {
        return skillId;
    }

    @Override
    public long getListId() {
        return listId;
    }
    
	public void setSkillId(long skillId) {
	    this.skillId = skillId; 
	}

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getCampaignId() {
        return campaignId;
    }
    
    /**
     * Same value as getCampaignId; the session keeps only the most recent campaign id.
     */
    @Override
    public long getLastCampaignId() {
        return campaignId;
    }

    /**
     * Never returns null: a zero id or a campaign the logger cannot find gives an empty array.
     */
    public PDCampaignDispositionAttributeValue[] getPDCampaignDispositionAttributes(long campaignId) {
    	if(campaignId != 0) {
    		PDCampaignValue v = logger.findCampaign(campaignId);
    		if(v != null) {
    			return v.getPDCampaignDispositionAttributes();
    		}
    	}
    	return new PDCampaignDispositionAttributeValue[0];
    }
    
	@Override
	public void setCrmId(long crmId) {
		this.crmId = crmId;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getUUID() {
		return uuid;
	}

    public CDRLoggerBase getLogger() {
        return logger;
    }

	private DBWritingManager getWriter() {
		return getLogger().getWriter();
	}

    /**
     * Unknown dispositions give false.
     */
    public boolean getNoPartyContactFlag(long dispositionId) {
		PDDispositionFullValue disposition = getLogger().findDisposition(dispositionId);
		if(disposition != null) {
			// flag 37: no party contact
			return FlagsUtil.isSet(disposition.getFlags(), 37);
		} else
			return false;
	}
    
    /**
     * Copies the session identity from params and builds the session row from id, create time,
     * uuid, type id and list id; disposition data is added to the row later.
     */
    CDRSessionImpl(CDRLoggerBase logger, CDRSessionProxy proxy, SessionParams params) {
		this.logger = logger;
		this.proxy = proxy;
		log = this.logger.getImplLog();
		type = params.getType();
		id = params.getId();
        uuid = params.getUUID();
        createTime = params.getCreateTime();
        listId = params.getListId();
        campaignId  = params.getCampaignId();
        crmId = params.getCrmId();
        value = new SessionDBValue(id, createTime, uuid, type.getId(), listId);
        parentSessionId = params.getParentSessionId();
        parentSessionRelation = params.getParentSessionRelation();
	}
	
	/**
	 * Identity check against the current main participant.
	 */
	boolean isMainPSTN(CDRParticipant part) {
		return part instanceof PSTNParticipant && part == getMainParticipant();
	}

	boolean isMainChannel(CDRParticipant part) {
		return part instanceof ChannelParticipant && part == getMainParticipant();
	}
	
    /**
     * An explicit event is returned unchanged. Only on the first call, with NONE or UNKNOWN and
     * the main channel participant on either side, is the event derived from the call type. For
     * example, an INBOUND session whose first segment involves the main PSTN and ev NONE gets
     * INCOMING_CALL, while a MANUAL one gets ORIGINATING_CALL; other types keep ev. firstSegment
     * is cleared on every call.
     */
    SegmentEvent autoStartEvent(SegmentEvent ev, CDRParticipantImpl part1, CDRParticipantImpl part2) {
    	
    	if (ev != SegmentEvent.NONE && ev != SegmentEvent.UNKNOWN)
    	{
    		firstSegment = false;
    		return ev;
    	}
    	
    	if (firstSegment && (isMainChannel(part1) || isMainChannel(part2))) {
    		
    		switch (type) {
    		case MANUAL:
    		case OUTBOUND:
    		case AUTODIAL:   			
    		case PREVIEW:
    		case TEST_MANUAL:
    		case TEST_OUTBOUND:
    		case TEST_AUTODIAL:   			
    		case TEST_PREVIEW:
    		case INTERNAL:
    		case INTERNAL_SKILL:
    		case QUEUE_CALLBACK:
    			ev = SegmentEvent.ORIGINATING_CALL;
    			break;

    		case INBOUND:
    		case INTERNAL_IVR:
    		case INTERNAL_CAMPAIGN:
    			ev = SegmentEvent.INCOMING_CALL;
    			break;
    			
    		default:
    			break;
    		}
    	}
    	
    	firstSegment = false;
    	return ev;
    }
    
    /**
     * Returns the event unchanged in every case.
     */
    SegmentEvent autoEndEvent(SegmentEvent ev, CDRParticipantImpl part1, CDRParticipantImpl part2) {
        return  ev;
    }

	@Override
	public String getPreviewTaskId() {
		return previewTaskId;
	}
	
	/**
	 * Campaign id flows both ways: a nonzero params id becomes the session's, a zero one is filled
	 * from the session. For a session on campaign 12, params with 0 get 12; params with 30 move
	 * the session to 30.
	 */
	private void beforeParticipantCreation(String methodName, ParticipantParamsBase params) {
		log.debug("CDRSessionImpl(" + id + ")." + methodName + " (" + params + ")");
		if(params.getCampaignId() != 0) {
			campaignId = params.getCampaignId();
		} else {
			params.setCampaignId(campaignId);
		}
	}
	
	/**
	 * Only PSTN or agent participants can become the main participant, and only while none is set.
	 */
	private void afterParticipantCreation(CDRParticipantImpl part) {
		if (firstParticipant == null && (part instanceof PSTNParticipantImpl || part instanceof AgentParticipantImpl)) {
			firstParticipant = part;
		}
	}
	
	/**
	 * Steps run in a fixed order: campaign resolution, construction, main selection, preview and
	 * voicemail flags, the limit check, registration, and last the IVR params' campaign id, which
	 * changes the session's campaign only after this participant has taken the earlier one.
	 */
	@Override
	public ACDParticipantImpl createACDParticipant(ACDParticipantParams params) {
		beforeParticipantCreation("createACDParticipant", params);
		ACDParticipantImpl res = new ACDParticipantImpl(this, params);
		afterParticipantCreation(res);
		if(params.getPreviewTaskId() != null) {
			previewTaskId  = params.getPreviewTaskId();
			// flag 3: preview task
			res.setFlag(3);
        }
		if(params.getVoicemailId() != null) {
			res.setVoicemailId(params.getVoicemailId());
			// flag 7: skill voicemail
			res.setFlag(7);
		}
		// A participant over the skip threshold is still created and registered; only doNotSave is
		// set.
		res.doNotSave = checkACDParticipantLimit();
		participantCreated(res);
		if(params.getIvr() != null) {
			setCampaignId(params.getIvr().getCampaignId());
		}
    	return res;
	}

	/**
	 * Text participants never become main and are not counted against any limit.
	 */
	@Override
	public TextParticipantImpl createTextParticipant(TextParticipantParams params) {
		beforeParticipantCreation("createTextParticipant", params);
		TextParticipantImpl res = new TextParticipantImpl(this, params);
		participantCreated(res);
		return res;
	}

	
	void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}
    
    /**
     * IVR participants are counted against the IVR limit; only the first receives flag 40.
     */
    @Override
    public IVRParticipant createIVRParticipant(IVRParticipantParams params) {
		beforeParticipantCreation("createIVRParticipant", params);
        IVRParticipantImpl res = new IVRParticipantImpl(this, params);
		afterParticipantCreation(res);
		res.doNotSave = checkIvrParticipantLimit();
		if(!ivrCreated) {
			// flag 40: main IVR
    		res.setFlag(40);
    		ivrCreated = true;
    	}
		participantCreated(res);
    	return res;
    }

	/**
	 * Agent participants are counted against the agent limit; the first one becomes firstAgent and
	 * receives flag 23.
	 */
	@Override
	public AgentParticipant createAgentParticipant(AgentParticipantParams params) {
		beforeParticipantCreation("createAgentParticipant", params);
		AgentParticipantImpl res = new AgentParticipantImpl(this, params);
		afterParticipantCreation(res);
		res.doNotSave = checkAgentParticipantLimit();
		if(firstAgent == null) {
        	firstAgent = res;
        	// flag 23: main agent
        	firstAgent.setFlag(23);
        }
		participantCreated(res);
    	return res;
	}


	/**
	 * Always returns null here after logging an error; this path must go through CDRSessionProxy.
	 */
	@Override
	public SkillVoicemailParticipant createSkillVMParticipant(ACDParticipantParams params) {
		log.error("CDRSessionImpl.createSkillVMParticipant should not be called directly; use CDRSessionProxy instead");
		return null;
	}

	@Override
	public AgentVoicemailParticipant createAgentVMParticipant(long createTime, long userId) {
		log.error("CDRSessionImpl.createAgentVMParticipant should not be called directly; use CDRSessionProxy instead)");
		return null;
	}

    /**
     * PSTN participants are not counted against any limit, and the first one can become the main
     * participant.
     */
    @Override
    public PSTNParticipant createPSTNParticipant(PSTNParticipantParams params) throws CDRAccountException {
		beforeParticipantCreation("createPSTNParticipant", params);
        PSTNParticipantImpl res = new PSTNParticipantImpl(this, params);
		afterParticipantCreation(res);
		participantCreated(res);
        return res;
    }

	/**
	 * Only logs: for each channel participant with a disconnect time, every segment it still holds
	 * is reported; nothing is closed here.
	 */
	private void lookForOrphanSegments() {
		for(CDRParticipant p : participants) {
			if(p instanceof ChannelParticipantImpl) {
				ChannelParticipantImpl participant = (ChannelParticipantImpl) p;
				if(participant.disconnectTime != 0) {
					for(SessionSegment seg : participant.segments.values()) {
						log.warn("CDRSessionImpl.closeDisconnectedParticipants: Found unclosed segment for disconnected participant " + participant + " and "  + seg.getOther(participant));
					}
				}
			}
		}
	}
	
	/**
	 * Segments are gathered before any is closed, and the set keeps a segment once although both
	 * its participants list it. Only segments whose two participants are both closed are closed,
	 * with reason DISCONNECTED.
	 */
	private void removeSegmentsWithClosedParts(long timeStamp) {
		final Set<SessionSegment> segmentsToClose = new HashSet<CDRSessionImpl.SessionSegment>();
		for(CDRParticipant p : participants) {
			if(p instanceof ChannelParticipantImpl) {
				ChannelParticipantImpl participant = (ChannelParticipantImpl) p;
				if(participant.isClosed()) {
					for(CDRSessionImpl.SessionSegment seg : participant.segments.values()) {
						if(seg.participant1.isClosed() && seg.participant2.isClosed()) {
							segmentsToClose.add(seg);
						}
					}
				}
			}
		}
		for(SessionSegment seg : segmentsToClose) {
			closeSegment(timeStamp, seg.participant1, seg.participant2, SegmentEvent.DISCONNECTED);
		}
	}
	
	/**
	 * Returns how many channel participants are neither closed nor disconnected. Those with a
	 * disconnect time but not yet closed are closed at timeStamp; the still-alive ones are logged
	 * only when dumpAliveParticipants is true. Statistics are updated afterwards in every case.
	 */
	int closeDisconnectedParticipants(long timeStamp, boolean dumpAliveParticipants) {
		int res = 0;
		int participantsDisconnected = 0;
		
		log.debug("CDRSessionImpl.closeDisconnectedParticipants: session " + this);
		
        for(CDRParticipant p : participants) {
            if(p instanceof ChannelParticipantImpl) {
                ChannelParticipantImpl participant = (ChannelParticipantImpl) p;
                if(!participant.isClosed()) {
                	if(participant.disconnectTime == 0) {
                		if(dumpAliveParticipants) {
                			log.warn("CDRSession " + id + ": participant is still alive on setDisposition(" + dispositionId + ") : " + participant);
                		}
                		res++;
                	} else {
        				log.debug("Closing disconnected participant " + participant);
        				participant.closed(timeStamp);
        				++participantsDisconnected;
                	}
                }
            }
        }
        
		if (participantsDisconnected > 0) {
			log.debug("Participants closed: " + participantsDisconnected + ", alive participants left: " + res);
		}
		
		updateStatisticsForParticipants(timeStamp);
		
		return res;
	}

	/**
	 * Has no effect in this class; getSurveyCampaignId correspondingly returns 0.
	 */
	@Override
    public void startSurveyCampaign(long timeStamp, long campaignId, CDRParticipant surveyParticipant) {
        //not supported
	}

    @Override
    public long getSurveyCampaignId() {
        return 0;
    }
	
    /** 
     * Sets the survey result and closes CallSurveyDBValue; after that no more results for that session 
     * can be set with this method.
     */
	@Override
	public boolean setSurveyResult(long timeStamp, long dispositionId, CDRParticipant setBy) {

		// Only the first call records a result; later calls return false and change nothing.
		// Ending the survey closes the main PSTN's skill-transfer talk: the whole talk when no
		// setter is given, otherwise only the setter's part.
		timeStamp = CDRUtil.fillTimeStamp(timeStamp);

		log.debug("CDRSessionImpl.setSurveyResult(sessionId=" + id + ", timeStamp=" + timeStamp  + ", dispositionId=" + dispositionId + ")");

		if (surveyValue != null)
			return false;

		this.surveyResultSetTime = timeStamp;
		this.surveyResultParticipant = setBy;

		surveyValue = new CallSurveyDBValue(getId());
		surveyValue.setResult(dispositionId);
		surveyValue.close();
		post(surveyValue);
		
		if(getMainParticipant() instanceof PSTNParticipantImpl) {
			PSTNParticipantImpl mainParticipant = (PSTNParticipantImpl) getMainParticipant(); 
			if(setBy == null) {
				mainParticipant.getSkillTransferTracker().endTalk(timeStamp);
			} else {
				mainParticipant.getSkillTransferTracker().endParticipant(timeStamp, setBy.getId());
			}
		}
		
		updateStatisticsForParticipants(timeStamp);
		
		return true;
	}
	
	public PDDispositionFullValue dispositionValue() { 
		return dispositionValue;
	}
	
	/**
	 * Forces setDisposition past the already-dispositioned guard, with no setter, so the session
	 * is saved again with the given id and timestamp.
	 */
	@Override
	public void flush(long dispositionId, long dispositionTs) {
		
		log.debug("CDRSessionImpl.flush(dispositionId=" + dispositionId + ", ts=" + dispositionTs + ")");

		allowDuplicateSetDisposition = true;
		setDisposition(dispositionTs, dispositionId, null);
		allowDuplicateSetDisposition = true;
	}
	
	/**
	 * Marks all agents disconnected unless one is not. Among disconnected, unclosed agents with a
	 * disconnect time and none of the voicemail bits, keeps the latest; with A disconnected at
	 * 1000 and B at 2000, B is kept. An earlier result is replaced only by a later disconnect
	 * time.
	 */
	private void collectDataAboutAgentParticipants() {
		areAllAgentParticipantsDisconnected = true;
		
		for(CDRParticipant participant : participants) {
			if(participant instanceof AgentParticipantImpl) {
				AgentParticipantImpl agentParticipant = (AgentParticipantImpl) participant;
				if(!agentParticipant.isDisconnected()){
					areAllAgentParticipantsDisconnected = false;
				} else {
					// 0x1000007000L: voicemail flag mask
					if(!agentParticipant.isClosed() &&
					   agentParticipant.disconnectTime != 0 &&
					   (agentParticipant.flags & 0x1000007000L) == 0 &&
					   (lastDisconnectedAgentParticipant == null || 
						agentParticipant.disconnectTime > lastDisconnectedAgentParticipant.disconnectTime)) {
						lastDisconnectedAgentParticipant = agentParticipant;
					}

				}
			}
		}
	}
	
	public AgentParticipantImpl getLastDisconnectedAgent() {
		return lastDisconnectedAgentParticipant;
	}

	public boolean areAllAgentParticipantsDisconnected() {
		return areAllAgentParticipantsDisconnected;
	}

    /**
     * Writes one DispositionInfoDBValue per group, using its index in the array as the position;
     * campaignId is the disposing agent's campaign, or 0 without an agent setter.
     */
    private void saveDispositionGroups(long dispositionId, long campaignId) {
        String[] dispGroups = getLogger().getDispositionGroups(dispositionId, campaignId);
        if(dispGroups != null && dispGroups.length > 0) {
            log.debug("Disposition groups for campaignId=" + campaignId + " and dispositionId=" + dispositionId + " : " + Arrays.toString(dispGroups));
            for(int i = 0; i < dispGroups.length; ++i) {
                DispositionInfoDBValue value = new DispositionInfoDBValue(id, i, dispGroups[i]);
                value.close();
                post(value);
            }
        }
    }

    /**
     * Checks that the disposition of the current session is already set
     * and no further setDisposition call is expected
     */
    public boolean noSetDispositionCallExpected(boolean isAnsweredByAgent) {
    	// Example: dispositionTime 5000, dispositionId 10 and allowDuplicateSetDisposition false
    	// give true whatever isAnsweredByAgent is; with the flag true, an agent-answered call
    	// gives false.
    	return dispositionTime > 0 && dispositionId != -40 && (!allowDuplicateSetDisposition || !isAnsweredByAgent);
    }



	/**
	 * Lets the next setDisposition run even when a disposition is already recorded; setDisposition
	 * clears it once past its guard. It is also read by noSetDispositionCallExpected and
	 * updateStatisticsForParticipants.
	 */
	private boolean allowDuplicateSetDisposition = false;



	boolean isSnapshotRemoved;
    
    /**
     * Records the disposition once and finalises the session: fills the session row, closes
     * disconnected participants and finished segments, saves row, worksheets, comments, custom
     * fields and disposition groups, flushes, marks the session closed and updates statistics.
     * Returns false for a repeat call that the guard rejects.
     */
    @Override
    public boolean setDisposition(long timeStamp, long dispositionId, CDRParticipant setBy) {
        timeStamp = CDRUtil.fillTimeStamp(timeStamp);
        log.debug("CDRSessionImpl.setDisposition(sessionId=" + id + ", timeStamp=" + timeStamp  + ", dispositionId=" + dispositionId + ")");

        // Runs before the guard, so agent data is collected for these ids even on a rejected
        // repeat call.
        if(dispositionParticipant == null && (dispositionId == -15 || dispositionId == -34 || dispositionId == -39)) {
        	collectDataAboutAgentParticipants();
        }

        // A repeat call only reports orphan segments and re-posts pending records; the stored
        // disposition stays unchanged.
        if (dispositionTime > 0 && !allowDuplicateSetDisposition) {
        	lookForOrphanSegments();
            flush();
            return false;
        }
        
        allowDuplicateSetDisposition = false;
        
        dispositionTime = timeStamp;
        this.dispositionId = dispositionId;
        value.setDispositionId(dispositionId);
        
        dispositionValue = logger.findDisposition(dispositionId);
        long dispositionSetByAgentWithCampaignId = 0;
        
        // The skill comes from an agent setter, or from an ACD setter only when it has exactly one
        // skill; otherwise the earlier skillId is kept.
        if (setBy != null) {
            if (setBy instanceof AgentParticipantImpl)   
            {
                skillId = ((AgentParticipantImpl)setBy).getSkillId();
                dispositionSetByAgentWithCampaignId = ((AgentParticipantImpl)setBy).getCampaignId();
            }
            else if (setBy instanceof ACDParticipantImpl && ((ACDParticipantImpl)setBy).skillList.size() == 1) 
                skillId = ((ACDParticipantImpl)setBy).skillList.get(0);
        }
        
        AgentParticipantImpl agent = null;
        
        if (setBy instanceof AgentParticipantImpl) {
        	dispositionUserId = ((AgentParticipantImpl) setBy).getUserId();
        	agent = (AgentParticipantImpl) setBy;
        }
        
        // The main PSTN's after-call-work end is set even when agent is null; for a STATION call
        // the PSTN's user replaces any agent as disposition user.
        if (getMainParticipant() instanceof PSTNParticipantImpl) {
        	PSTNParticipantImpl mainParticipant = (PSTNParticipantImpl) getMainParticipant();
        	mainParticipant.setAcwEndTime(timeStamp, agent);
        	
    		if(mainParticipant.getCallType() == CallType.STATION) {
    			dispositionUserId = mainParticipant.getUserId();
    		}
        }
        
        if(agent != null) {
        	for(CDRParticipant p : participants) {
        		if(p instanceof PSTNParticipantImpl) {
        			// Third-party talk is recorded when the PSTN left more than 500 after the
        			// agent or is still connected. With the agent disconnected at 10000, a PSTN at
        			// 10400 is skipped, one at 10600 or 0 is updated.
        			PSTNParticipantImpl pstnPart = (PSTNParticipantImpl) p;
        			
        			//for the forwarded PSTN agent's thirdpart talk duration
        			if(pstnPart.disconnectTime > (agent.disconnectTime + 500) || pstnPart.disconnectTime == 0) {
        				pstnPart.setThirdPartyTalkStart(agent.disconnectTime);
        				pstnPart.updateThirdPartyTalkDuration();
        			}
        			
        			// flag 45: main media agent
        			if(pstnPart.getFlag(45)) {
        				pstnPart.setAcwEndTime(timeStamp, agent);
        			}
        		}
        	}
        }

        dispositionParticipant = setBy;
        value.setDispositionUserId(dispositionUserId);
        value.setCrmId(crmId);
        value.setSkillId(skillId);
        if(parentSessionId != 0 && parentSessionRelation != null) {
        	value.setParentSessionId(parentSessionId);
        	value.setParentSessionRelation(parentSessionRelation.getDbId());
        }
        
        // The segment work follows the row update: orphan segments are reported, disconnected
        // participants closed, and then segments whose both sides are closed are closed.
        lookForOrphanSegments();
        int connectedCount = closeDisconnectedParticipants(timeStamp, true);
        if(connectedCount > 0) {
        	log.debug("CDRSession.setDisposition() : " + connectedCount + " channel participants are still connected!");
        }

    	removeSegmentsWithClosedParts(timeStamp);
        
        saveSession();
        
		for (WorksheetInfo item : worksheets.values()) {
			getLogger().saveWorksheet(this.getId(), item, false);
		}

		for (CommentsInfo item : comments.values()) {
			getLogger().saveComments(this.getId(), item, false);
		}

        // Cleared after saving, so a later forced setDisposition saves only fields set since.
        saveCCF(customCallFields);        
        customCallFields.clear();

        saveDispositionGroups(dispositionId, dispositionSetByAgentWithCampaignId);
        
        // Pending records are posted to the writer first, and then the writer itself is flushed.
        flush();
        
        getWriter().flush(true, false);
        
        // Set only after the flush, so posts made during finalisation are buffered and anything
        // posted later is flushed at once.
        closed = true;
        
        updateStatisticsForParticipants(timeStamp);
        
        return true;
    }

	/**
	 * Walks participants newest first and returns true as soon as any PSTN reports a connected
	 * queue-callback processing call.
	 */
	private boolean hasQCBProcessingPSTNConnected() {
		for(int i = participants.size() - 1; i >= 0; --i) {
			CDRParticipantImpl p = participants.get(i);
			if (p instanceof PSTNParticipantImpl) {
				PSTNParticipantImpl pstn = (PSTNParticipantImpl) p;
				if(pstn.isQueueCallbackProcessingConnected())
					return true;
			}
		}
		return false;
	}

	@Override
	public CDRParticipant getACWParticipant() {
		return null;
	}



	@Override
	public Long getPreliminaryDispositionId() {
		return preliminaryDispositionId;
	}

	Long preliminaryDispositionId;
	CDRParticipant preliminaryDispositionSetBy;
	
	/**
	 * Stores the preliminary disposition unconditionally. Only when the setter is an
	 * AgentParticipantProxy and the main participant is a PSTN is that agent's entry closed in the
	 * PSTN's skill-transfer tracker.
	 */
	@Override
	public void setPreliminaryDispositionId(long timeStamp, Long preliminaryDispositionId, CDRParticipant setBy) {
		preliminaryDispositionTimeStamp  = timeStamp;
		this.preliminaryDispositionId = preliminaryDispositionId;
		this.preliminaryDispositionSetBy = setBy; 
		if (setBy instanceof AgentParticipantProxy) {
			// close the agent's talk in the skill transfer tracker of the main PSTN participant
			if (firstParticipant instanceof PSTNParticipantImpl) {
				PSTNParticipantImpl pstn = (PSTNParticipantImpl) firstParticipant;
				pstn.getSkillTransferTracker().closeParticipant(timeStamp, setBy.getId());
			}	
		}
	}

	private void setQCBFlags() {
	}

	/**
	 * Closes the row and posts it; once the session is closed this also flushes.
	 */
	protected void saveSession() {
		value.close();
		post(value);
	}

	@Override
	public String toString() {
		return "CDRSessionImpl [id=" + id + ", type=" + type + ", uuid=" + uuid
				+ "]";
	}

	@Override
	public Object getCallAttachedData(CallAttachedData key) {
		return null;
	}

	@Override
	public Object setCallAttachedData(CallAttachedData key, Object data) {
		return null;
	}

	/**
	 * Participants are added to both collections; only participantClosed later shrinks the active
	 * set.
	 */
	private void participantCreated(CDRParticipantImpl participant) {
		participants.add(participant);
		activeParticipants.add(participant);
	}
	
	/**
	 * The participant stays in participants, so saving and statistics still see it.
	 */
	void participantClosed(CDRParticipant participant) {
		activeParticipants.remove(participant);
	}

	/**
	 * If the pair already has a segment, the reason becomes an event on that segment and a short
	 * stack trace is logged instead of opening a second one. Otherwise the new segment is
	 * registered on both participants, each keyed by the other, and each side pulls the other's
	 * campaign id.
	 */
	void segmentCreated(long timeStamp, CDRParticipant p1, CDRParticipant p2, SegmentEvent reason) {
        CDRParticipantImpl participant1 = (CDRParticipantImpl)p1;
        CDRParticipantImpl participant2 = (CDRParticipantImpl)p2;

        SessionSegment segment = findSegment(participant1, participant2);
        if(segment != null) {
        	log.debug("CDRSessionImpl.segmentCreated: Segment already exists for " + participant1 + " and " + participant2 + " - adding internal event " + reason);
			
			CDRUtil.shortStackTrace(log);
        	
			segmentEvent(timeStamp, participant1, participant2, reason);
			
			return;
        }
        
		int flags = 0;

        segment = new SessionSegment(logger.nextSegmentId(), timeStamp, participant1, participant2, reason, flags);
        participant1.addSegment(participant2, segment);
        participant2.addSegment(participant1, segment);
        
        // pull the campaign id in both directions
        participant1.pullCampaignIdFrom(participant2);
        participant2.pullCampaignIdFrom(participant1);
	}
	
	/**
	 * An unknown pair is ignored. When either side is an agent transferring to the other, that
	 * agent closes the segment through closeSegmentAfterTransfer and nothing else happens here.
	 * Otherwise the segment is closed with flag 4 if either agent side has a voicemail bit, then
	 * removed from both participants.
	 */
	void segmentClosed(long timeStamp, CDRParticipant participant1, CDRParticipant participant2, SegmentEvent reason) {
        SessionSegment segment = findSegment(participant1, participant2);
        if(segment == null) {
        	log.trace("CDRSessionImpl.segmentClosed: Existing segment not found for " + participant1 + " and " + participant2 + " - ignoring event " + reason);
        	return;
        }
       
        CDRParticipantImpl p1 = (CDRParticipantImpl)participant1;
        CDRParticipantImpl p2 = (CDRParticipantImpl)participant2;
        
        if(p1.getType() == ParticipantType.AGENT && p1.isTransferInProgress() && p1.getLastTransferObject() == p2) {
        	// segment is being transferred from p1 to p2 and will be closed/reopened
        	p1.closeSegmentAfterTransfer(segment, timeStamp, reason);
        	return;
        }
        
        if(p2.getType() == ParticipantType.AGENT && p2.isTransferInProgress() && p2.getLastTransferObject() == p1) {
        	// segment is being transferred from p2 to p1 and will be closed/reopened
        	p2.closeSegmentAfterTransfer(segment, timeStamp, reason);
        	return;
        }

        
		int flags = 0;
		// 0x1000007000L: voicemail flag mask; 4: agent voicemail segment flag
		if((participant1.getType() == ParticipantType.AGENT && (p1.flags & 0x1000007000L) != 0) || 
				(participant2.getType() == ParticipantType.AGENT && (p2.flags & 0x1000007000L) != 0)) {
			flags |= 4;
		}
		
        segment.close(timeStamp, reason, flags);
        p1.removeSegment(participant2, timeStamp);
        p2.removeSegment(participant1, timeStamp);
	}
	
	
	/**
	 * Same as segmentClosed without the transfer checks; removeSegmentsWithClosedParts uses it to
	 * close segments whose two sides are both closed.
	 */
	void closeSegment(long timeStamp, CDRParticipant participant1, CDRParticipant participant2, SegmentEvent reason) {
        SessionSegment segment = findSegment(participant1, participant2);
        if(segment == null) {
        	log.trace("CDRSessionImpl.segmentClosed: Existing segment not found for " + participant1 + " and " + participant2 + " - ignoring event " + reason);
        	return;
        }
       
        CDRParticipantImpl p1 = (CDRParticipantImpl)participant1;
        CDRParticipantImpl p2 = (CDRParticipantImpl)participant2;
          
		int flags = 0;
		if((participant1.getType() == ParticipantType.AGENT && (p1.flags & 0x1000007000L) != 0) || 
				(participant2.getType() == ParticipantType.AGENT && (p2.flags & 0x1000007000L) != 0)) {
			flags |= 4;
		}
		
        segment.close(timeStamp, reason, flags);
        p1.removeSegment(p2, timeStamp);
        p2.removeSegment(p1, timeStamp);
	}

	
	/**
	 * An end time of 0 makes the event standalone, with no end time recorded.
	 */
	void segmentEvent(long startTimeStamp, CDRParticipant participant1, CDRParticipant participant2, SegmentEvent reason) {
		segmentEvent(startTimeStamp, 0, participant1, participant2, reason);
	}

	/**
	 * Events for a pair without an open segment are logged at debug level and dropped.
	 */
	void segmentEvent(long startTimeStamp, long endTimeStamp, CDRParticipant participant1, CDRParticipant participant2, SegmentEvent reason) {
        SessionSegment segment = findSegment(participant1, participant2);
        if(segment == null) {
        	log.debug("CDRSessionImpl.segmentEvent: Existing segment not found for " + participant1 + " and " + participant2 + " - ignoring event " + reason);
        	return;
        }
        
		int flags = 0;
		
		segment.addEvent(startTimeStamp, endTimeStamp, reason, flags);
	}

	/**
	 * Looks the segment up on participant1 only; the argument must be a CDRParticipantImpl.
	 */
	SessionSegment findSegment(CDRParticipant participant1, CDRParticipant participant2) {
        return ((CDRParticipantImpl)participant1).findSegment(participant2);
	}

	
	public CDRParticipant getFirstParticipant() {
    	return firstParticipant;
    }

	@Override
	public Map<Long, SecureValue> getCallAttachedVariables() {
		return null;
	}

	@Override
	public void setCallAttachedVariables(Map<Long, SecureValue> changedItems) {
		
	}

	@Override
	public String getCallAttachedText() {
		return null;
	}

	@Override
	public void setCallAttachedText(String customerData) {
	}

	@Override
	public SecureValue getCallAttachedVariable(Long cav) {
		return null;
	}

	@Override
	public void setCallAttachedVariable(Long cav, SecureValue data) {
	}

	@Override
	public SystemCAVAccessor getSystemCAVAccessor(boolean readOnly) {
		return null;
	}

	/**
	 * Buffered until setDisposition; a later value for the same field id replaces the earlier one.
	 */
	@Override
	public void setCustomCallField(long fieldId, String value) {
		customCallFields.put(fieldId, value);
	}

	/**
	 * Saves immediately, independent of the buffered fields.
	 */
	@Override
	public void saveCustomCallFields(Map<Long, String> fieldMap) {
		saveCCF(fieldMap);
	}
	
	/**
	 * Maximum stored length of a custom call field value, in characters.
	 */
	public final static int CCF_LENGTH_LIMIT = 255;
	
	/**
	 * Does nothing for a null or empty map. Values longer than the limit are cut to their first
	 * 255 characters, so a 300-character value keeps 255, and the warning logs the full value;
	 * null values are saved as null.
	 */
	private void saveCCF(Map<Long, String> fieldMap) {
		
		if(fieldMap == null || fieldMap.size() == 0)
			return;

        for(Map.Entry<Long, String> entry: fieldMap.entrySet()){
        	String strValue = entry.getValue();
        	if (strValue != null && strValue.length() > CCF_LENGTH_LIMIT)
        	{
                log.warn("Truncation while saving CCF in session " + id + " ccfId=" + entry.getKey() + " length=" + strValue.length() + " lengthLimit=" + CCF_LENGTH_LIMIT + " string=" + strValue);
        		strValue = strValue.substring(0, CCF_LENGTH_LIMIT);
        	}
        	CustomCallFieldDBValue value = new CustomCallFieldDBValue(id, entry.getKey(), strValue);
        	value.close();
        	post(value);
        }
	}

	/**
	 * Builds the CRM attribute map on the caller's thread, then runs the callback on the logger's
	 * background executor, logging any exception it throws. Keys for ids and numbers are put only
	 * when the value is nonzero or not null.
	 */
	@Override
	public void getCRMSessionAttributes(final CRMSessionValueCallback callback) {
		
		WorksheetInfo worksheetInfo = getAgentWorksheet();
		CommentsInfo commentsInfo = getAgentComments();
		
		// Only a PSTN main participant supplies the call timing and number fields below.
		PSTNParticipantImpl pstnPart = firstParticipant instanceof PSTNParticipantImpl ? (PSTNParticipantImpl)firstParticipant : null; 

		final HashMap<String, Object> crmSV = new HashMap<String, Object>();
		if (commentsInfo != null)
			crmSV.put("id", commentsInfo.getId());
		// The modification time is the current wall-clock time, not a session timestamp.
		crmSV.put("modified", new Long(System.currentTimeMillis()));
		if (crmId != 0) 
			crmSV.put("crm_fk", crmId); 
		crmSV.put("session_id", id);
		
		// User precedence: worksheet user over comments user over disposition user, each only if
		// nonzero.
		long userId = dispositionUserId;
		if (commentsInfo != null && commentsInfo.getUserId() != 0) 
			userId = commentsInfo.getUserId();
		if (worksheetInfo != null && worksheetInfo.getUserId() != 0) 
			userId = worksheetInfo.getUserId();
		
		if (userId != 0)
			crmSV.put("user_fk", userId); 

		// Campaign precedence, later wins if nonzero: session, main PSTN, comments, worksheet.
		// With session 5, PSTN 7, comments 0 and worksheet 9 the result is 9.
		long campaign = campaignId;
		
		if (pstnPart != null) { 
			campaign = pstnPart.getCampaignId();
			// Talk time is computed by ReportUtil from the PSTN's talk, hold, park and consult
			// durations.
			crmSV.put("talk_time", ReportUtil.getTalkTime(pstnPart.getTalkTime(), pstnPart.getTotalHoldTime(), pstnPart.getTotalParkTime(), pstnPart.getTotalConsultDuration()));
			crmSV.put("hold_time", pstnPart.getTotalHoldTime());
			crmSV.put("park_time", pstnPart.getTotalParkTime());
			crmSV.put("consult_time", pstnPart.getTotalConsultDuration());
			crmSV.put("number", pstnPart.getNumber());
			crmSV.put("ani", pstnPart.getANI());
			crmSV.put("dnis", pstnPart.getDNIS());
		}
		
		
		if (commentsInfo != null && commentsInfo.getCampaignId() != 0) {
			campaign = commentsInfo.getCampaignId();
		}
		
		if (worksheetInfo != null && worksheetInfo.getCampaignId() != 0) {
			campaign = worksheetInfo.getCampaignId();
		}
		
		if (campaign != 0)
			crmSV.put("campaign_fk", campaign);

		if (commentsInfo != null) {
			crmSV.put("comments", commentsInfo.getComments());
		}

		// Only marks that an agent worksheet exists; no worksheet id is included.
		if (worksheetInfo != null) 
				crmSV.put("worksheet_fk", true);

		if (uuid != null) 
			crmSV.put("session_guid", uuid);

		if (dispositionId != 0) 
			crmSV.put("disposition_fk", dispositionId);
		
        logger.executeBackground(new Runnable() {
				@Override
				public void run() {
					try {
						callback.onCRMSessionValue(crmSV);
					} catch(Exception e) {
						log.error("Exception while calling CRMSessionValueCallback", e);
					}
				}
		});
	}
	
	@Override
	public long getDispositionTime() {
		return dispositionTime;
		
	}
	

	@Override
	public long getFirstAnswerTime() {
		return 0;
	}

	@Override
	public long getDispositionUserId() {
		return dispositionUserId;
	}

	@Override
	public boolean isDispositioned() {
		return dispositionTime != 0;
	}

	@Override
	public long getFlags() {
		return 0;
	}


	@Override
	public String getNumber() {
		return null;
	}

	
	/**
	 * Returns the newest still-active ACD participant holding the skill, or null.
	 */
	protected ACDParticipantImpl findLastACDBySkill(long findSkillId) {
		for(int i = participants.size() - 1; i >= 0; --i) {
			CDRParticipant p = participants.get(i);
			if(activeParticipants.contains(p) &&  p.getType() == ParticipantType.ACD) {
				if(((ACDParticipantImpl) p).hasSkill(findSkillId))
					return (ACDParticipantImpl) p;
			}
		}
		return null;
	}
	
	/**
	 * Updates each participant newest first. Queue-callback statistics are then reported unless
	 * the flag-and-id condition holds or a PSTN is still connected on queue-callback processing.
	 */
	private void updateStatisticsForParticipants(long timeStamp) {
		for(int i = participants.size() - 1; i >= 0; --i) {
			CDRParticipantImpl p = participants.get(i);
			p.updateStatistics();
		}
		
		boolean isQCBAssigned = allowDuplicateSetDisposition && dispositionId == -40;		
		if(!isQCBAssigned) {
			if (!hasQCBProcessingPSTNConnected()) {
				log.debug("Calling updateStatisticsForQCB on setDisposition");
				updateStatisticsForQCB(timeStamp);
			}
		} else
			log.debug("Skipping updateStatisticsForQCB : setDisposition() called for qcb assigned / flush");
	}
	
	@Override
	public SessionResultFlags getSessionResultFlags() {
		return proxy.getSessionResultFlags();
	}
	
	/**
	 * Both casts run before the event is examined, so the pair must contain an
	 * AgentParticipantImpl and a PSTNParticipantImpl. Video start and stop are tracked on the
	 * PSTN; any other event is recorded on the pair's segment.
	 */
	@Override
	public void logVideoEvent(CDRParticipant p1, CDRParticipant p2, long timeStamp, SegmentEvent event) {

		AgentParticipantImpl agentParticipant = (AgentParticipantImpl) (p1 instanceof AgentParticipantImpl ? p1 : p2);
		PSTNParticipantImpl pstnParticipant = (PSTNParticipantImpl) (p1 instanceof PSTNParticipantImpl ? p1 : p2);
		if(event == SegmentEvent.START_VIDEO_SESSION) {
	    	 pstnParticipant.videoStarted(timeStamp, agentParticipant);
	     }else if(event == SegmentEvent.STOP_VIDEO_SESSION) {
	    	 pstnParticipant.videoStopped(timeStamp, agentParticipant);
		} else {
			segmentEvent(timeStamp, p1, p2, event);
		}

	}

	/**
	 * Works only with a CDRLoggerImpl, otherwise null. Opens a customer connection, reads the
	 * record of the given kind by id, and returns it only when exactly one row comes back; errors
	 * are logged and give null, and the connection is closed in every case.
	 */
	public <T extends DBValue> T loadDBValue(ValueKind kind, long id) {
		if(!(logger instanceof CDRLoggerImpl)) {
			return null;
		}
		CDRLoggerImpl loggerImpl = (CDRLoggerImpl) logger;

		Connection connection = null;
		try {
			Long accountId = loggerImpl.getAccountId();
			connection = DBCon.getCustomerConnection(loggerImpl.getDBInfo());
			ArrayList<Long> ids = new ArrayList<Long>(1);
			ids.add(id);
			// The unchecked cast assumes the caller's T matches the record type of kind.
			List<T> cdrSessions = (List<T>) DBValue.readFromDB(connection, accountId, kind, ids);
			if(cdrSessions.size() == 1) {
				return cdrSessions.get(0);
			} else {
				log.error("loadDBValue : " + kind + " is not found in db by id=" + id);
				return null;
			}
		} catch(Exception e) {
			log.error("loadDBValue : error while trying to read object", e);
			return null;
		} finally {
			SqlUtil.close(connection);
		}
	}

	/**
	 * True if any PSTN participant is not yet closed.
	 */
	private boolean hasLivePSTNs() {
		for(CDRParticipantImpl p : participants) {
			if(p instanceof PSTNParticipantImpl && !p.closed) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Linear search in creation order; the first match wins, null when none.
	 */
	CDRParticipantImpl getParticipantById(long id) {
		for(CDRParticipantImpl part : participants) {
			if(part.getId() == id) {
				return part;
			}
		}
		return null;
	}

	/**
	 * Records nothing here and returns the sequential id unchanged.
	 */
	@Override
	public long recordingStarted(long timeStamp, long sequentialId, RecordingKind recordingKind, Collection<CDRParticipant> recordedParticipants, CDRParticipant initiatedBy) {
		return sequentialId;
		
	}


	@Override
	public void recordingStopped(long timeStamp, long sequentialId, CDRParticipant stoppedBy, Collection<CDRParticipant> recordedParticipants) {
	}


	@Override
	public void recordingRetained(long timeStamp, long sequentialId, long duration, String filename) {
	}


	@Override
	public void recordingDiscarded(long timeStamp, long sequentialId) {
	}

	@Override
	public void taskEnteredAcd(TaskCreationParams params) {
	}

	@Override
	public void taskLeftAcd(long serial, String taskId, long timestamp) {
	}

	public Logger getLog() {
		return log;
	}

	public long getPreliminaryDispositionTimeStamp() {
		return preliminaryDispositionTimeStamp;
	}

	public CDRParticipant getPreliminaryDispositionSetBy() {
		return preliminaryDispositionSetBy;
	}
	
	/**
	 * Registered props take precedence when both flags are set. Processing props with positive
	 * talk duration are reported at once; otherwise reporting waits for
	 * updateStatisticsForParticipants.
	 */
	public void setQCBProps(CallProps props, long timeStamp) {
		log.debug("setQCBProps(call=" + props + ", ts=" + timeStamp + ")");
		
		if(props.isQueueCallbackRegistered)  {
			qcbRegisteredCallProps = props;
		}else if(props.isQueueCallbackProcessing) {
			qcbProcessingCallProps = props;
			if(props.talkDuration > 0) {
				log.debug("Calling updateStatisticsForQCB for isQueueCallbackProcessing and talkTime>0");
				updateStatisticsForQCB(timeStamp);
			}
		}
	}

	/**
	 * Does nothing until registered props exist. The report copies processing props if present,
	 * otherwise registered ones, marks them finished and keeps the registered queue time as
	 * timeInQueueQCBAssigned.
	 */
	protected void updateStatisticsForQCB(long timeStamp) {

		if(qcbRegisteredCallProps == null) {
			return;
		}
		
		CallProps qcbProps = qcbProcessingCallProps != null ? qcbProcessingCallProps : qcbRegisteredCallProps; 
		CallProps cp = new CallProps(qcbProps);
		cp.isQueueCallbackFinished = true;
		cp.timeInQueueQCBAssigned = qcbRegisteredCallProps.timeInQueue;
		
		// Total queue time adds the wait after registration: registered timeInQueue 30, endTime
		// 1000 and processing createTime 1600 give 630; without processing, timeStamp 2000 gives
		// 1030.
		if(qcbProcessingCallProps != null) {
			cp.createTime = qcbRegisteredCallProps.createTime;
			cp.timeInQueue = qcbRegisteredCallProps.timeInQueue + (qcbProcessingCallProps.createTime - qcbRegisteredCallProps.endTime);	
		} else {
			cp.timeInQueue = qcbRegisteredCallProps.timeInQueue + (timeStamp - qcbRegisteredCallProps.endTime);	
		}

		// Without a stats manager the props are kept, so a later call can still report them.
		final StatsManager sm = getLogger().getStatsManager();
		
		if(sm == null) {
			return;
		}	

		log.debug("CDRSessionImpl.updateStatisticsForQCB(): calling updateCampaignStatistics() : " + cp);

		// update campaign stats
		sm.onCampaignCallHandled(cp);
		
		// Cleared after reporting so each queue callback is counted once.
		qcbRegisteredCallProps = null;
		qcbProcessingCallProps = null;
	}
}
