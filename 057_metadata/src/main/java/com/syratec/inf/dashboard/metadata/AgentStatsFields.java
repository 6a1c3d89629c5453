/*
 * Describes agent statistics to the dashboard layer as an entity data type over AgentStatsValue.
 * The constructor registers the field handlers listed in ALL_FIELDS. The type-level methods build
 * empty, copied, sample and aggregated values and write each value's identifying keys. Every field
 * handler is an anonymous EntityDataField whose put writes one value into a JSONObject and whose
 * getFieldValue returns that same value, both read from an AgentStatsValue cast from Object. Two
 * percentage fields sum dispositions through a DashboardContext from getDashboardContext and
 * produce nothing without one. Several count fields read a per-call-type counter map and count an
 * absent type as zero.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.inf.dashboard.data.DashboardContext;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.util.IntIntMap;
import com.syratec.util.LongIntMap;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Agent stats data definition
 *
 */
public class AgentStatsFields extends EntityDataType<AgentStatsValue>
{
	/**
	 * Passes ALL_FIELDS to the superclass as this type's field set. The array is a static
	 * constant, so it is already built when any instance is constructed. A new handler belongs to
	 * this type only once it is added to that array.
	 */
	public AgentStatsFields()
	{
		super("agentStatistics",
			  "AGENT STATISTICS",
			  "Agent statistics data",
			  EntityType.AGENT,
			  ALL_FIELDS);
	}
	
	/**
	 * Returning true marks the data as tied to a time window, which is why putId writes range and
	 * tz keys next to the id.
	 */
	@Override
	public boolean isRanged()
	{
		return true;
	}
	
	/**
	 * Builds a repeatable fake value for one agent. The Random is seeded with the agent id, so the
	 * same id yields the same numbers on every call, and a different id gives a different but
	 * equally repeatable set.
	 */
	@Override
	protected AgentStatsValue getSampleData(Long agentId)
	{
		// A null id falls back to a fixed seed of 13, so callers without an agent still get a
		// stable sample.
		if (agentId == null) {
			agentId = 13L;
		}
		Random r = new Random(agentId.longValue());
		AgentStatsValue value = new AgentStatsValue();
		value.setWindowType(1);
		value.setHourOffset(-8);
		// The sample's id is the seed itself, so the id written by putId matches the agent asked
		// for, or 13 for a null request.
		value.setId(agentId);
		// nextInt(50) returns 0 to 49, so calls lies in 2 to 51 and is never zero; the totals
		// below are scaled from it.
		int calls = r.nextInt(50) + 2;
		// Breaks are calls times a draw of 0 to 129, divided by 100 in integer math, so they range
		// from 0 to about 1.29 times calls. For example, calls 20 and a draw of 65 give 1300 / 100
		// = 13.
		value.setNumBreaks(calls * r.nextInt(130) / 100);
		value.setTotalCalls(calls);
		// Each total is calls times one draw, so call time lies in 0 to calls * 79 and hold time,
		// on the next line, in 0 to calls * 29. All draws come from one seeded sequence, so
		// reordering these lines changes every later value for a given id.
		value.setSumCallTime(calls * r.nextInt(80));
		value.setSumHoldTime(calls * r.nextInt(30));
		// Dispositions 1, 2 and 3 get counts 1, 2 and 3 whatever the seed, so the sample always
		// carries a non-empty disposition map for the percentage fields to sum.
		LongIntMap disps = new LongIntMap();
		disps.put(1L, 1);
		disps.put(2L, 2);
		disps.put(3L, 3);
		value.setDispositionCounter(disps);
		// The value returned is a copy built by the copy constructor from the one filled in above,
		// not that object itself.
		AgentStatsValue adsv = new AgentStatsValue(value);
		EntityDataField.setEmptyDashboardContext();
		return adsv;
	}
	
	/**
	 * Identifies a value by getUserId, the same accessor ID_FIELD reads, whereas putId writes
	 * getId. data must be an AgentStatsValue, or the cast throws ClassCastException.
	 */
	@Override
	public Long getObjectId(Object data)
	{
		return ((AgentStatsValue)data).getUserId();
	}

	/**
	 * Each call returns a new object, so no two callers share the same empty value.
	 */
	@Override
	public AgentStatsValue getEmptyData()
	{
		return new AgentStatsValue();
	}
	
	/**
	 * Copies through the AgentStatsValue copy constructor; a source of any other type fails at the
	 * cast with ClassCastException.
	 */
	@Override
	public Object cloneData(Object source)
	{
		return new AgentStatsValue((AgentStatsValue)source);
	}
	
	/**
	 * Writes the three keys that identify one ranged value: the id as a decimal string, the
	 * encoded window type and the encoded hour offset.
	 */
	@Override
	public void putId(JSONObject json, Object dashboardData)
		throws JSONException
	{
		checkObjectType(dashboardData);
		// getId().longValue() unboxes, so a value with a null id throws NullPointerException here.
		// The id is written as a string such as "42" rather than as a number.
		json.put("id", String.valueOf(((AgentStatsValue)dashboardData).getId().longValue()));
		// Window type and hour offset go through the DashboardUtils encoders, so the JSON holds
		// their encoded forms rather than the raw ints stored in the value.
		json.put("range", DashboardUtils.encodeWindowType(((AgentStatsValue)dashboardData).getWindowType()));
		json.put("tz", DashboardUtils.encodeHourOffset(((AgentStatsValue)dashboardData).getHourOffset()));
	}
	
	/**
	 * Returning true declares that values of this type can be combined; aggregate below does the
	 * combining.
	 */
	@Override
	public boolean supportsAggregation()
	{
		return true;
	}
	
	/**
	 * Combines by calling addStats on target with source, so the result lands in the target
	 * object. Both arguments must be AgentStatsValue instances for the casts to succeed.
	 */
	@Override
	public void aggregate(Object target, Object source)
	{
		((AgentStatsValue)target).addStats((AgentStatsValue)source);
	}


	/* ------------------------------------------------
	 * 					Field handlers
	 * ------------------------------------------------
	 */

	public static final EntityDataField ID_FIELD = new EntityDataField("id",
												 	 				   "Entity Id",
												 	 				   "Id of entity",
												 	 				   FieldType.STRING,
												 	 				   Aggregation.NONE,
												 	 				   null)
													{
														// Every handler below follows one pattern: put
														// passes the value with json to the inherited put
														// overload, and getFieldValue returns the same
														// value. A change to one of the pair must be
														// mirrored in the other.
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															put(json, ((AgentStatsValue)data).getUserId());
														}

														// Reads getUserId, the same accessor getObjectId
														// uses, so both report the same id for a value.
														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getUserId();
														}

													};

	public static final EntityDataField TOTAL_CALLS = new EntityDataField("totalCalls",
														 	 			  "Total Calls",
														 	 			  "Total calls made by agent", 											
														 	 			  FieldType.INTEGER,
														 	 			  Aggregation.COUNT,
														 	 			  null)
													{
														// Total calls are read from getCallsHandled, the
														// same count that the two percentage fields below
														// divide by.
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															put(json, ((AgentStatsValue)data).getCallsHandled());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getCallsHandled();
														}

													};
	public static final EntityDataField CALL_CHARGES = new EntityDataField("callCharges",
														 	 			   "Call Charges",
														 	 			   "Total charges of all calls made by agent", 											
														 	 			   FieldType.FLOAT,
														 	 			   Aggregation.SUM,
														 	 			   null)
													{
														// The value comes from getTotalCallCharges as
														// stored; this handler does no rounding or scaling.
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															put(json, ((AgentStatsValue)data).getTotalCallCharges());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getTotalCallCharges();
														}

													};
	public static final EntityDataField AVG_NOT_READY_TIME = new EntityDataField("averageNotReadyTime",
														   		  			 	 "Average Not Ready Time",
														   		  			 	 "Average agent ready state time before call.",
														   		  			 	 FieldType.DURATION,
														   		  			 	 Aggregation.AVG,
														   		  			 	 null)
													{
														// The not-ready field reads getAvgBreakTime, so its
														// key and label differ from the accessor it reports.
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															put(json, ((AgentStatsValue)data).getAvgBreakTime());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getAvgBreakTime();
														}

													};
	public static final EntityDataField AVG_IDLE_TIME = new EntityDataField("averageIdleTime",
														   		  			"Average Idle Time",
														   		  			"Average agent idle state time",
														   		  			FieldType.DURATION,
														   		  			Aggregation.AVG,
														   		  			null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															put(json, ((AgentStatsValue)data).getAvgIdleTime());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getAvgIdleTime();
														}

													};
	public static final EntityDataField AVG_CALL_TIME = new EntityDataField("averageCallTime",
														   		  			"Average Call Time",
														   		  			"Average Call Time for Agent",
														   		  			FieldType.DURATION,
														   		  			Aggregation.AVG,
														   		  			null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															put(json, ((AgentStatsValue)data).getAvgCallTime());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getAvgCallTime();
														}

													};
	public static final EntityDataField AVG_WRAP_TIME = new EntityDataField("averageWrapTime",
														   		  			"Average Wrap Time",
														   		  			"Average Wrap-up Time for Agent",
														   		  			FieldType.DURATION,
														   		  			Aggregation.AVG,
														   		  			null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															put(json, ((AgentStatsValue)data).getAvgWrapTime());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getAvgWrapTime();
														}

													};
	public static final EntityDataField AVG_HANDLE_TIME = new EntityDataField("averageHandleTime",
														   		  			 "Average Handle Time",
														   		  			 "Average Handle Time (average Session Time) for Agent",
														   		  			 FieldType.DURATION,
														   		  			 Aggregation.AVG,
														   		  			 null)
													{
														// Handle time is taken from getAvgSessionTime, not
														// computed from the talk, hold or wrap averages
														// around it.
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															put(json, ((AgentStatsValue)data).getAvgSessionTime());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getAvgSessionTime();
														}

													};
	public static final EntityDataField AVG_TALK_TIME = new EntityDataField("averageTalkTime",
														   		  			"Average Talk Time",
														   		  			"Average Talk Time for Agent",
														   		  			FieldType.DURATION,
														   		  			Aggregation.AVG,
														   		  			null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															put(json, ((AgentStatsValue)data).getAvgTalkTime());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getAvgTalkTime();
														}

													};
	public static final EntityDataField AVG_INTERNAL_CALL_TIME = new EntityDataField("averageInternalCallTime",
														   		  			 		 "Average Internal Call Time",
														   		  			 		 "Average Internal Time for Agent",
														   		  			 		 FieldType.DURATION,
														   		  			 		 Aggregation.AVG,
														   		  			 		 null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															// Average internal call time comes from its own
															// accessor, separate from the internal call counts
															// further down.
															put(json, ((AgentStatsValue)data).getAvgInternalCallTime());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getAvgInternalCallTime();
														}

													};
	public static final EntityDataField AVG_HOLD_TIME = new EntityDataField("averageHoldTime",
														   		  			"Average Hold Time",
														   		  			"Average on-hold time for Agent",
														   		  			FieldType.DURATION,
														   		  			Aggregation.AVG,
														   		  			null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															put(json, ((AgentStatsValue)data).getAvgHoldTime());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getAvgHoldTime();
														}

													};
	public static final EntityDataField OCCUPANCY = new EntityDataField("occupancy",
														   		  			"Occupancy",
														   		  			"Occupancy of Agent",
														   		  			FieldType.FLOAT,
														   		  			Aggregation.NONE,
														   		  			null)
													{
														// Occupancy, utilization and first call resolution
														// are declared with Aggregation.NONE, unlike the AVG
														// duration fields above them.
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															put(json, ((AgentStatsValue)data).getOccupancy());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getOccupancy();
														}

													};
	public static final EntityDataField UTILIZATION = new EntityDataField("utilization",
														   		  			"Utilization",
														   		  			"Utilization for Agent",
														   		  			FieldType.FLOAT,
														   		  			Aggregation.NONE,
														   		  			null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															put(json, ((AgentStatsValue)data).getUtilization());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getUtilization();
														}

													};
	public static final EntityDataField FIRST_CALL_RESOLUTION = new EntityDataField("firstCallResolution",
														   		  			"First Call Resolution",
														   		  			"Percentage of issues resolved by 1st call",
														   		  			FieldType.FLOAT,
														   		  			Aggregation.NONE,
														   		  			null)
													{
														// Writes the share of handled calls whose
														// dispositions carry the resolved flag, as a
														// percentage. With no dashboard context nothing is
														// put, so the key is left out of json entirely.
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															AgentStatsValue asdv = (AgentStatsValue)data;
															DashboardContext sc = getDashboardContext();
															if (sc != null)
															{
																// 22 is the disposition flag counted as resolved
																int res = sc.sumUpDispositionsByFlag(asdv.getDispositionCounter(), 22);
																int totalCalls = asdv.getCallsHandled();
																// 100 * res is computed in int before the cast and
																// then divided as a double. For example, res 3 of 12
																// calls gives 300 / 12 = 25.0. Zero handled calls
																// gives 0.0 instead of dividing by zero.
																double percent = totalCalls > 0 ? (double)(100 * res) / totalCalls : 0.0;
																put(json, percent);
															}
														}

														@Override
														public Object getFieldValue(Object data)
														{
															AgentStatsValue asdv = (AgentStatsValue)data;
															DashboardContext sc = getDashboardContext();
															// Same percentage as put; without a context there is
															// no value.
															if (sc == null)
																return null;
															// Uses the same flag and formula as put; keep the
															// two in step so the JSON and the field value agree.
															int res = sc.sumUpDispositionsByFlag(asdv.getDispositionCounter(), 22);
															int totalCalls = asdv.getCallsHandled();
															return totalCalls > 0 ? (double)(100 * res) / totalCalls : 0.0;
														}

													};
													
	public static final EntityDataField INTERNAL_CALLS = new EntityDataField("internalCalls",
												 	 						"Internal Calls",
												 	 						"Number of Internal Calls for Agent",
												 	 		 	  			FieldType.INTEGER,
												 	 		 	  			Aggregation.COUNT,
												 	 		 	  			null)
													{
	
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															// Reads getIntCalls directly, unlike
															// TOTAL_INTERNAL_CALLS below, which sums call-type
															// counters 6 and 3 from the map.
															put(json, ((AgentStatsValue)data).getIntCalls());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getIntCalls();
														}

													};
													
	public static final EntityDataField TOTAL_MANUAL_CALLS = new EntityDataField("totalManualCalls",
														 	 			  "Total Manual Calls",
														 	 			  "Total Manual Calls", 											
														 	 			  FieldType.INTEGER,
														 	 			  Aggregation.NONE,
														 	 			  null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															// With no call-type map the count is written as the
															// long 0L; otherwise the type-4 counter is written
															// as an int.
															IntIntMap callCounters = ((AgentStatsValue)data).getCallTypeCounter();
															if (callCounters == null)
																put(json, 0L);
															else
															{
																// call type 4: manual calls
																int res = callCounters.get(4);
																// Integer.MIN_VALUE marks a missing counter
																if (res == Integer.MIN_VALUE)
																	res = 0;
																put(json, res);
															}
														}

														@Override
														public Object getFieldValue(Object data)
														{
															IntIntMap callCounters = ((AgentStatsValue)data).getCallTypeCounter();
															if (callCounters == null)
																return 0;
															else
															{
																// Same lookup and zero default as put, returned
																// boxed as an Integer.
																int res = callCounters.get(4);
																if (res == Integer.MIN_VALUE)
																	res = 0;
																return res;
															}
														}

													};
													
	public static final EntityDataField TOTAL_INBOUND_CALLS = new EntityDataField("totalInboundCalls",
														 	 			  "Total Inbound Calls",
														 	 			  "Total Inbound Calls", 											
														 	 			  FieldType.INTEGER,
														 	 			  Aggregation.NONE,
														 	 			  null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															// Same shape as the manual count but for call type
															// 2, so a map holding only other types yields 0.
															IntIntMap callCounters = ((AgentStatsValue)data).getCallTypeCounter();
															if (callCounters == null)
																put(json, 0L);
															else
															{
																// call type 2: inbound calls
																int res = callCounters.get(2);
																if (res == Integer.MIN_VALUE)
																	res = 0;
																put(json, res);
															}
														}

														@Override
														public Object getFieldValue(Object data)
														{
															IntIntMap callCounters = ((AgentStatsValue)data).getCallTypeCounter();
															if (callCounters == null)
																return 0;
															else
															{
																int res = callCounters.get(2);
																if (res == Integer.MIN_VALUE)
																	res = 0;
																return res;
															}
														}

													};
													
	public static final EntityDataField TOTAL_OUTBOUND_CALLS = new EntityDataField("totalOutboundCalls",
														 	 			  "Total Outbound Calls",
														 	 			  "Total Outbound Calls", 											
														 	 			  FieldType.INTEGER,
														 	 			  Aggregation.NONE,
														 	 			  null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															// The outbound total adds three sources: counters 1
															// and 5 from the map, plus getPreviewCallCount,
															// which is read only when the map exists. For
															// example, counter 1 at 4, counter 5 absent and 3
															// previews give 4 + 0 + 3 = 7.
															IntIntMap callCounters = ((AgentStatsValue)data).getCallTypeCounter();
															if (callCounters == null)
																put(json, 0L);
															else
															{
																// call types 1 and 5: outbound and autodial calls
																int outboundCalls = callCounters.get(1);
																if (outboundCalls == Integer.MIN_VALUE)
																	outboundCalls = 0;
																int autodialCalls = callCounters.get(5);
																if (autodialCalls == Integer.MIN_VALUE)
																	autodialCalls = 0;
																int previewCalls = ((AgentStatsValue)data).getPreviewCallCount();
																put(json, outboundCalls + autodialCalls + previewCalls);
															}
														}

														@Override
														public Object getFieldValue(Object data)
														{
															IntIntMap callCounters = ((AgentStatsValue)data).getCallTypeCounter();
															if (callCounters == null)
																return 0;
															else
															{
																// Must stay identical to put. A null map returns 0
																// without reading the preview count.
																int outboundCalls = callCounters.get(1);
																if (outboundCalls == Integer.MIN_VALUE)
																	outboundCalls = 0;
																int autodialCalls = callCounters.get(5);
																if (autodialCalls == Integer.MIN_VALUE)
																	autodialCalls = 0;
																int previewCalls = ((AgentStatsValue)data).getPreviewCallCount();
																return outboundCalls + autodialCalls + previewCalls;
															}
														}

													};

	public static final EntityDataField AVG_PREVIEW_TIME = new EntityDataField("averagePreviewTime",
														   		  			"Average Preview Time",
														   		  			"Average Preview Time for agent",
														   		  			FieldType.DURATION,
														   		  			Aggregation.AVG,
														   		  			null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															put(json, ((AgentStatsValue)data).getAvgPreviewTime());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getAvgPreviewTime();
														}

													};
													
	public static final EntityDataField TOTAL_INTERNAL_CALLS = new EntityDataField("totalInternalCalls",
														 	 			  "Total Internal Calls",
														 	 			  "Total Internal Calls", 											
														 	 			  FieldType.INTEGER,
														 	 			  Aggregation.COUNT,
														 	 			  null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															// Sums counters 6 and 3, with each absent entry
															// counting 0. For example, counter 6 at 2 and no
															// counter 3 give 2. A null map gives 0.
															IntIntMap callCounters = ((AgentStatsValue)data).getCallTypeCounter();
															if (callCounters == null)
																put(json, 0L);
															else
															{
																// call types 6 and 3: internal and test calls
																int internalCalls = callCounters.get(6);
																if (internalCalls == Integer.MIN_VALUE)
																	internalCalls = 0;
																int testCalls = callCounters.get(3);
																if (testCalls == Integer.MIN_VALUE)
																	testCalls = 0;
																put(json, internalCalls + testCalls);
															}
														}

														@Override
														public Object getFieldValue(Object data)
														{
															IntIntMap callCounters = ((AgentStatsValue)data).getCallTypeCounter();
															if (callCounters == null)
																return 0;
															else
															{
																int internalCalls = callCounters.get(6);
																if (internalCalls == Integer.MIN_VALUE)
																	internalCalls = 0;
																int testCalls = callCounters.get(3);
																if (testCalls == Integer.MIN_VALUE)
																	testCalls = 0;
																return internalCalls + testCalls;
															}
														}

													};
													
	public static final EntityDataField SKIPPED_IN_PREVIEW = new EntityDataField("skippedInPreview",
														 	 			  "Skipped in Preview",
														 	 			  "Number of Calls Skipped in Preview", 											
														 	 			  FieldType.INTEGER,
														 	 			  Aggregation.COUNT,
														 	 			  null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															// The skipped count comes straight from
															// getCallsSkippedInPreview and is declared with
															// COUNT aggregation.
															put(json, ((AgentStatsValue)data).getCallsSkippedInPreview());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getCallsSkippedInPreview();
														}

													};
	public static final EntityDataField PREVIEW_TIME = new EntityDataField("previewTime",
														 	 			   "Preview Time",
														 	 			   "Total Preview Time for Agent", 											
														 	 			   FieldType.DURATION,
														 	 			   Aggregation.NONE,
														 	 			   null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															// Reports the stored total from getSumPreviewTime,
															// where AVG_PREVIEW_TIME above reports the average,
															// and is declared with Aggregation.NONE.
															put(json, ((AgentStatsValue)data).getSumPreviewTime());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getSumPreviewTime();
														}

													};

	public static final EntityDataField PROCESSED_VOICEMAILS = new EntityDataField("processedVoicemails",
														 	 			   "Processed Voicemails",
														 	 			   "Number of Voicemails processed by Agent", 											
														 	 			   FieldType.INTEGER,
														 	 			   Aggregation.COUNT,
														 	 			   null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															// The count is read as stored from
															// getProcessedVMsCount, with no call-type lookup.
															put(json, ((AgentStatsValue)data).getProcessedVMsCount());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getProcessedVMsCount();
														}

													};
													
	public static final EntityDataField AVG_VM_PROCESSING_TIME = new EntityDataField("averageVoicemailProcessingTime",
														   		  			"Average Voicemail Processing Time",
														   		  			"Average Voicemail Processing Time by Agent",
														   		  			FieldType.DURATION,
														   		  			Aggregation.AVG,
														   		  			null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															// Like the other average durations, this uses
															// Aggregation.AVG and FieldType.DURATION; the value
															// is whatever getAvgVmProcessingTime returns.
															put(json, ((AgentStatsValue)data).getAvgVmProcessingTime());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getAvgVmProcessingTime();
														}

													};
													
	public static final EntityDataField AVG_VM_READY_TIME = new EntityDataField("averageVoicemailReadyTime",
														   		  			"Average Voicemail Ready Time",
														   		  			"Average Voicemail Ready Time",
														   		  			FieldType.DURATION,
														   		  			Aggregation.AVG,
														   		  			null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															put(json, ((AgentStatsValue)data).getAvgVmReadyTime());
														}

														@Override
														public Object getFieldValue(Object data)
														{
															return ((AgentStatsValue)data).getAvgVmReadyTime();
														}

													};

	public static final EntityDataField VOICEMAIL_RETURNED = new EntityDataField("vmReturned",
														   		  			"Voicemail Returned",
														   		  			"Percentage of Voicemails Returned by Agent",
														   		  			FieldType.FLOAT,
														   		  			Aggregation.COUNT,
														   		  			null)
													{
														@Override
														public void put(JSONObject json, Object data)
															throws JSONException
														{
															// Writes the percentage of handled calls whose
															// dispositions carry the returned-voicemail system
															// result, computed like first call resolution. With
															// no context, json gets no key.
															AgentStatsValue asdv = (AgentStatsValue)data;
															DashboardContext sc = getDashboardContext();
															if (sc != null)
															{
																// -30 is the system result of a returned voicemail
																int res = sc.sumUpDispositionsBySysResult(asdv.getDispositionCounter(), -30L);
																int totalCalls = asdv.getCallsHandled();
																// For example, res 2 of 8 handled calls gives 200 /
																// 8 = 25.0, and zero handled calls gives 0.0.
																double percent = totalCalls > 0 ? (double)(100 * res) / totalCalls : 0.0;
																put(json, percent);
															}
														}

														@Override
														public Object getFieldValue(Object data)
														{
															AgentStatsValue asdv = (AgentStatsValue)data;
															DashboardContext sc = getDashboardContext();
															// Returns the same percentage that put writes; without
															// a context there is no value.
															if (sc == null)
																return null;
															// Uses the same system result and formula as put, so
															// both report the same percentage for a value.
															int res = sc.sumUpDispositionsBySysResult(asdv.getDispositionCounter(), -30L);
															int totalCalls = asdv.getCallsHandled();
															return totalCalls > 0 ? (double)(100 * res) / totalCalls : 0.0;
														}

													};

	/**
	 * Definition of all known agent stats fields
	 */
	public static final EntityDataField[] ALL_FIELDS = new EntityDataField[] {
		ID_FIELD,
		TOTAL_CALLS,
		CALL_CHARGES,
		AVG_NOT_READY_TIME,
		AVG_IDLE_TIME,
		AVG_CALL_TIME,
		AVG_WRAP_TIME,
		AVG_HANDLE_TIME,
		AVG_TALK_TIME,
		AVG_INTERNAL_CALL_TIME,
		AVG_HOLD_TIME,
		OCCUPANCY,
		UTILIZATION,
		FIRST_CALL_RESOLUTION,
		INTERNAL_CALLS,
		TOTAL_MANUAL_CALLS,
		TOTAL_INBOUND_CALLS,
		TOTAL_OUTBOUND_CALLS,
		AVG_PREVIEW_TIME,
		TOTAL_INTERNAL_CALLS,
		SKIPPED_IN_PREVIEW,
		PREVIEW_TIME,
		PROCESSED_VOICEMAILS,
		AVG_VM_PROCESSING_TIME,
		AVG_VM_READY_TIME,
		VOICEMAIL_RETURNED
	};
}
