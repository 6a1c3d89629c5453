/*
 * Builds a static registry of path pieces that turn a recording into parts of a file-transfer
 * path: a constant, a directory delimiter, and variables keyed by RecordingPathMatterId. Each
 * variable's fetch reads the recording in recContext.object, the call session or CRM record, or a
 * name looked up through context.dbBridge. The static block fills the set once, and the name and
 * id maps are built from it on the first lookup. Date and time pieces format the creation
 * timestamp in the path pattern's zone through getFormattedTimestamp, which holds the lock of one
 * shared Calendar while formatting.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.interfaces.RecordingFileNameItem;
import com.syratec.cc.interfaces.RecordingPathMatterId;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.jboss.logging.Logger;

public class RecordingPathVariables {
	/**
	 * Every registered piece; the two maps below and getMatterByUI all read from this set.
	 */
	private static final Set<RecordingPathMatter> availableInstances = new HashSet<>();
	/**
	 * Empty until the first lookup, then keyed by the id's enum name, with one piece per id.
	 */
	private static final Map<String, RecordingPathMatter> matterByName = new HashMap<>();
	private static final Map<RecordingPathMatterId, RecordingPathMatter> matterById = new HashMap<>();
	private static final Logger log = Logger.getLogger(RecordingPathVariables.class);

    /**
     * Month and day without leading zeros and a four-digit year, joined by underscores.
     */
    public static final SimpleDateFormat dayOfUploadFmt = new SimpleDateFormat("M_d_yyyy");
	/**
	 * Clock time with colons and an AM/PM marker.
	 */
	public static final SimpleDateFormat timeOfUploadFmt = new SimpleDateFormat("h:mm:ss aa");
    /**
     * Same clock time as above but with underscores in place of colons.
     */
    public static final SimpleDateFormat timeOfCreateFmt = new SimpleDateFormat("h_mm_ss aa");
    /**
     * Shared by every date and time piece; getFormattedTimestamp sets its zone only while holding
     * its lock.
     */
    private static final Calendar calendar = Calendar.getInstance();

	static {
		// Registers a constant and the directory delimiter so that lookups by id can find them.
		availableInstances.add(new PathMatterConstant(""));
		availableInstances.add(new PathDirectoryDelimiter());

		availableInstances.add(new RecordingVariable(RecordingPathMatterId.Recording_Length) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
				// The recording length as a decimal string.
				return Long.toString(recContext.object.getLength());
			}
		});

		availableInstances.add(new RecordingVariable(RecordingPathMatterId.Recording__IVRModule) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
				// Puts "_" before a non-empty module name, so "Menu" gives "_Menu", and gives an
				// empty string for a null or empty name, so no stray separator appears.
				return recContext.object.getName() != null && recContext.object.getName().length() != 0 ? "_" + recContext.object.getName() : "";
			}
		});

		availableInstances.add(new RecordingVariable(RecordingPathMatterId.Recording_IVRModule) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
				// Null becomes an empty string so that concatenating the path never yields "null".
				return recContext.object.getName() == null ? "" : recContext.object.getName();
			}
		});

		// Registered with the default zone for lookups by id; the zone used when formatting comes
		// from the path pattern at fetch time.
		availableInstances.add(createRecordingTime(TimeZone.getDefault()));
		availableInstances.add(createRecordingDate(TimeZone.getDefault()));

		availableInstances.add(new PathMatterCalculable(RecordingPathMatterId.Recording_AgentName, SystemCAVGroup.AGENT_USER_NAME.getId()) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
                // Resolves the recording's user id to a name through the database bridge.
                return context.dbBridge.getUserNameById(recContext.object.getUserId());
			}
		});

		availableInstances.add(new RecordingVariable(RecordingPathMatterId.Recording_Number) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
				return recContext.object.getNumber();
			}
		});

		// A second piece under Recording_Number, built as a calculable with the call-number group
		// id; it returns the same number.
		availableInstances.add(new PathMatterCalculable(RecordingPathMatterId.Recording_Number, SystemCAVGroup.CALL_NUMBER.getId()) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
				return recContext.object.getNumber();
			}
		});

		availableInstances.add(new CallVariable(RecordingPathMatterId.Recording_SkillName) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
				// Takes the skill id from the recording's call session and resolves it to a name.
				return context.dbBridge.getSkillNameById(getCDRSession(recContext).getSkillId());
			}
		});

		availableInstances.add(new PathMatterCalculable(RecordingPathMatterId.Recording_CampaignName, SystemCAVGroup.CALL_CAMPAIGN_NAME.getId()) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
				// A null or zero campaign id gives an empty string without a database lookup.
				if (recContext.object.getCampaignId() == null || recContext.object.getCampaignId() == 0)
					return "";
				return context.dbBridge.getCampaignNameById(recContext.object.getCampaignId());
			}
		});

		availableInstances.add(new CRMVariable(RecordingPathMatterId.CRM_FirstName) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
				// Reads the named field from the CRM record linked to the recording.
				return getCRM(recContext).getField("first_name");
			}
		});

		availableInstances.add(new CRMVariable(RecordingPathMatterId.CRM_LastName) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
                return getCRM(recContext).getField("last_name");
			}
		});

		availableInstances.add(new CRMVariable(RecordingPathMatterId.CRM_Number1) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
                return getCRM(recContext).getField("number1");
			}
		});

		availableInstances.add(new CRMVariable(RecordingPathMatterId.CRM_Number2) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
                return getCRM(recContext).getField("number2");
			}
		});

		availableInstances.add(new CRMVariable(RecordingPathMatterId.CRM_Number3) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
                return getCRM(recContext).getField("number3");
			}
		});

		availableInstances.add(new RecordingVariable(RecordingPathMatterId.Recording_SessionId) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
				// The call session foreign key as a decimal string.
				return Long.toString(recContext.object.getCallSessionFk());
			}
		});

		availableInstances.add(new CallVariable(RecordingPathMatterId.Call_GUID) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
				// The GUID of the recording's call session.
				return getCDRSession(recContext).getGUID();
			}
		});

		availableInstances.add(new CallVariable(RecordingPathMatterId.Call_DispositionName) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
				// Resolves the call session's disposition id to a name.
				return context.dbBridge.getDispositionNameById(getCDRSession(recContext).getDispositionId());
			}
		});

		availableInstances.add(new PathMatterCalculable(RecordingPathMatterId.Recording_Owner) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
				// A null, zero or negative campaign id falls back to the customer's domain name;
				// any positive id returns the campaign name.
				if(recContext.object.getCampaignId() == null || recContext.object.getCampaignId() <= 0) {
					return context.customerInfo.getDomainName();
				}
				return context.dbBridge.getCampaignNameById(recContext.object.getCampaignId());
			}
		});
	}

	/**
	 * Formats a millisecond timestamp in the zone of the recording's path pattern: that pattern's
	 * zone when it is a RecordingPathPattern with a non-null zone, otherwise the JVM default.
	 */
	protected static final String getFormattedTimestamp(DateFormat df
			, long date
			, PathContext<Long, RecordingValue, FTRemoteFile> recContext
	) {
		TimeZone tz = TimeZone.getDefault();
		if(recContext.pathPattern instanceof RecordingPathPattern) {
			if(((RecordingPathPattern) recContext.pathPattern).getTimeZone() != null)
				tz = ((RecordingPathPattern) recContext.pathPattern).getTimeZone();
		} else {
			log.info("oops, isn't a RecordingPathPattern: " + recContext.pathPattern);
		}
		log.trace("getFormattedTimestamp(dateFormat=" + df.toString() + ", timezone=" + tz.getID() + ", date=" + date);
		// The calendar and the formats are static and shared, so setting the zone and formatting
		// stay under one lock; without it, another thread could change the zone between these
		// steps.
		synchronized (calendar) {
			calendar.setTimeZone(tz);
			// Binds the shared format to the calendar, so the format keeps the zone set here until
			// the next call.
			df.setCalendar(calendar);
			return df.format(new Date(date));
		}
	}

	/**
	 * Builds a fresh creation-time piece; at fetch time it takes its zone from the path pattern
	 * through getFormattedTimestamp.
	 */
	public static RecordingPathMatter createRecordingTime(final TimeZone tz) {
		return new RecordingVariable(RecordingPathMatterId.Recording_Created_Time) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
                return getFormattedTimestamp(timeOfCreateFmt, recContext.object.getCreated(), recContext);
			}
		};
	}

	/**
	 * Builds a fresh creation-date piece in M_d_yyyy form, zoned the same way as the time piece.
	 */
	public static RecordingPathMatter createRecordingDate(final TimeZone tz) {
		return new RecordingVariable(RecordingPathMatterId.Recording_Created_Date) {
			@Override
			public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context, PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
                return getFormattedTimestamp(dayOfUploadFmt, recContext.object.getCreated(), recContext);
			}
		};
	}

	/**
	 * Called only from the lookups below, which hold the class lock while filling and reading.
	 */
	private static void initMaps() {
		// A later piece with the same id replaces an earlier one in both maps.
		for (RecordingPathMatter brick: availableInstances) {
			matterByName.put(brick.getId().name(), brick);
			matterById.put(brick.getId(), brick);
		}
	}

	public static synchronized RecordingPathMatter getBrickByName(String name) {
		// Fills the maps on the first call; an unknown name returns null.
		if(matterByName.size() == 0) initMaps();
		return matterByName.get(name);
	}

	public static synchronized RecordingPathMatter getMatterById(RecordingPathMatterId matterId) {
		// Same lazy fill as by name; an unknown id returns null.
		if(matterById.size() == 0) initMaps();
		return matterById.get(matterId);
	}

	/**
	 * Turns a UI item into a piece: a Constant gets a new constant holding the item's text, date
	 * and time get fresh pieces built with the item's zone, and any other type is found by a
	 * linear scan of the registered set.
	 */
	public static RecordingPathMatter getMatterByUI(RecordingFileNameItem part) throws Exception {
		if (part.getType() == RecordingPathMatterId.Constant)
			return new PathMatterConstant(part.getConstantValue());

		if (part.getType() == RecordingPathMatterId.Recording_Created_Date)
			return createRecordingDate(part.getTimeZone());
		if (part.getType() == RecordingPathMatterId.Recording_Created_Time)
			return createRecordingTime(part.getTimeZone());

		for (RecordingPathMatter pathMatter : availableInstances) {
			if (pathMatter.getId() == part.getType()) {
				// Returns the first registered piece with a matching id, in the set's iteration
				// order.
				return pathMatter;
			}
		}
		// An unmatched type is logged and gives null, so callers must handle a missing piece.
		log.warn("part unknown:" + part);
		return null;
	}
}
