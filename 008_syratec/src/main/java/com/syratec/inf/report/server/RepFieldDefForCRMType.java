/*
 * Describes one report field backed by a CRM field data type: it turns that type into SQL, a
 * display format and readable cell values. Restriction strings passed to the constructor or to
 * addRestriction set the field's state: the set/multiset id-to-label map, precision, scale, the
 * date and time patterns and the currency type. getDBFieldWithLookup casts the raw column to match
 * the CRM type, and getDateFieldSQLExpression shifts date and time columns into the report time
 * zone. getFormat and getCrmTypeValue then use the same state to render values. A set or multiset
 * restriction changes the reported type to STRING until an aggregate is applied.
 */
package com.syratec.inf.report.server;

import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CurrencyType;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.report.interfaces.FieldAction;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.TotalRowFunction;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.jboss.logging.Logger;

public class RepFieldDefForCRMType extends RepFieldDefImpl implements Cloneable
{
	private static final Logger log = Logger.getLogger(RepFieldDefForCRMType.class);
	private static final long serialVersionUID = 1L;


	/**
	 * Fixed at construction; drives casting in getDBFieldWithLookup, pattern choice in getFormat
	 * and value rendering in getFormattedMultiSetValue.
	 */
	private final CRMFieldDataType crmFieldDataType;
	private boolean isMultiset = false;
	/**
	 * Maps an option id to its label, filled from set/multiset restrictions and read by
	 * getCrmTypeValue.
	 */
	private Map<Long, String> restrictions = new HashMap<>();
	private int precision = 0;
	/**
	 * Fraction digits used by getFormat; zero means no restriction was given, and getFormat may
	 * raise it to 2 itself.
	 */
	private int scale = 0;
	private String timeFormat = "HH:mm:ss.SSS";
	private String dateFormat = "yyyy-MM-dd";
	private String timePeriodFormat = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String PERCENT_FORMAT = "0.##%";
	private int currencyType = 0;

	public RepFieldDefForCRMType(
			RepFieldGroup fieldCategory,
			String fname,  //field name
			String sql,
			CRMFieldDataType crmFieldDataType, 
			String display,
			String description)
	{
		super(fieldCategory, fname, sql, RepFieldTypeUtil.getByCRMFieldType(crmFieldDataType), display, description);
		this.crmFieldDataType = crmFieldDataType;
	}

	RepFieldDefForCRMType(
			RepFieldGroup fieldCategory,
			String fname, 
			String fieldGroup, 
			String sql,
			CRMFieldDataType crmFieldDataType,
			String display,
			String description)
	{
		super(fieldCategory, fname, fieldGroup, sql, RepFieldTypeUtil.getByCRMFieldType(crmFieldDataType), display,
				description);
		this.crmFieldDataType = crmFieldDataType;
	}

	RepFieldDefForCRMType(
			RepFieldGroup fieldCategory,
			String fname, //field name
			String fieldGroup, //fieldGroup - column group
			String sql, //field definition
			CRMFieldDataType crmFieldDataType, //CRM data type
			int restriction_type,
			String restriction_value, 
			String display, //display name
			String description)
	{		
		super(fieldCategory, fname, fieldGroup , sql, RepFieldTypeUtil.getByCRMFieldType(crmFieldDataType), display, description);
		this.crmFieldDataType = crmFieldDataType;
		// Restrictions are applied only when a value is given, so fields without one keep the
		// default patterns and scale.
		if(restriction_value != null){
			// it's used for the fields based on customer fields which can be calculated 
			// from the customer tables
			addRestriction(restriction_type, restriction_value);
		}
		
	}	

	public void compact()
	{
		super.compact();
		// Drops the restriction map together with the superclass's compaction, so the id-to-label
		// data is not kept afterwards.
		restrictions=null;
	}

	private void setMultiset()
	{
		isMultiset = true;
		// Narrows the allowed actions because values then hold joined option ids rather than a
		// single scalar.
		setAllowedActions(FieldAction.SEL_GROUP_ORDER_PIVOT);
	}

	@Override
	public RepFieldType getType()
	{
		// With a real aggregate the result keeps the underlying type, so a multiset field that is
		// counted or summed is still treated as numeric.
		if (aggregate != null && aggregate != TotalRowFunction.NO_FUNCTION) {
			return super.getType();
		}

		if (isMultiset){
			return RepFieldType.STRING;
		}
		return super.getType();
	}	

	public void addRestriction(int type, String data)
	{
		if (data == null)
			return;

		if (type == CRMFieldRestrictionType.SET.getRestrictionTypeInternal() ||
				type == CRMFieldRestrictionType.MULTISET.getRestrictionTypeInternal())
		{
			if (!isMultiset)
			{
				setMultiset();
			}

			int valueIndex;
			Long id = null;
			// The regex matches one backslash, so "5\Red" splits into ["5","Red"], which gives id
			// 5 and label "Red". With three parts the last one is the label; one part, or four or
			// more, is ignored.
			List<String> idValue = Arrays.asList(data.split("\\\\" ));

			valueIndex = idValue.size()-1;
			if(valueIndex==1 || valueIndex==2){
				try{
					id = Long.valueOf(idValue.get(0));
				}
				catch (NumberFormatException ex){
					// An id that is not a number is logged and leaves id null, so nothing is
					// stored for that entry.
					log.error("Exception while adding of restriction: " + data);
				}
												
				String value = idValue.get(valueIndex);
				if (value!=null && id!=null){
					restrictions.put(id, value);
				}
			}
		}		
		else if (type == CRMFieldRestrictionType.PRECISION.getRestrictionTypeInternal())
		{
			try {
				// Bad numbers are only logged, and the previous value, 0 by default, stays in
				// force.
				precision = Integer.valueOf(data);
			} catch (NumberFormatException e) {
				log.warn("Incorrect precision value " + data); 
			}
		}else if (type == CRMFieldRestrictionType.SCALE.getRestrictionTypeInternal())
		{
			try {
				scale = Integer.valueOf(data);
			} catch (NumberFormatException e) {
				log.warn("Incorrect scale value " + data); 
			}
		}else if (type == CRMFieldRestrictionType.TIME_FORMAT.getRestrictionTypeInternal()) {
			timeFormat = data;
		}
		else if (type == CRMFieldRestrictionType.DATE_FORMAT.getRestrictionTypeInternal()) {
			dateFormat = data;
		}
		else if (type == CRMFieldRestrictionType.TIME_PERIOD_FORMAT.getRestrictionTypeInternal()) {
			timePeriodFormat = data;
		}
		else if (type == CRMFieldRestrictionType.CURRENCY_TYPE.getRestrictionTypeInternal()) {
			try {
				currencyType = Integer.valueOf(data);
			} catch (NumberFormatException e) {
				log.warn("Incorrect currencyType value " + data); 
			}
		}
	}

	@Override
	public String getDateFieldSQLExpression(TimeZone timeZone, String ts, RepFieldType type, boolean isCustomFilter){
		String destTimeZone = timeZone.getID();
		switch (type) {
		case DATE: //separate "microseconds" cutoff to disable rounding
			return "str_to_date("+ts+", \'%Y-%m-%d\')";

		case TIME:  //separate "microseconds" cutoff to disable rounding

			// A time-only value needs a date before convert_tz can apply it, and today's UTC date
			// gives the offset that is valid now.
			String date = new SimpleDateFormat("yyyy-MM-dd").
			format(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());  //converting to UTC TZ is important here!

			//WARNING! db field should exactly be in the form 12:30:40.xxxx!!! maybe with different DB it will lead to an error
			String dbFieldTime = "substring(time(" +
					"convert_tz(str_to_date(concat('"+ date +
					" \'" +
					","+ ts +
					"), \'%Y-%m-%d %H:%i:%s.%f\'),'UTC','"+ destTimeZone + "'))" +
							",1,8)";  //even DB cutoff is not required here as we are selecting 8 symbols only 00:00:00 -> 23:59:59, not 23:59:59.999999
			if(isCustomFilter){
				return dbFieldTime;
			}
			else{ //need to add micro/nano seconds to report right, not for custom filter
				// SQL substring is 1-based, so in a value shaped "12:30:40.123456" positions 9 to
				// 12 are ".123". The converted "HH:MM:SS" then gets the original fraction appended
				// without rounding.
				return "concat("+ dbFieldTime +
						", substring("+ts+", 9, 4))"; // we cut off milliseconds only, add 4 digits (microseconds are not rounded)
			}

		case DATETIME:
			String format = "";
			if(isCustomFilter){
				// Custom filters compare against minute-precision strings, so seconds are dropped
				// here.
				format = "'%Y-%m-%d %H:%i'";
			}
			else{ //report
				format = "'%Y-%m-%d %H:%i:%s'"; //milliseconds excluded!
			}			
			String dbFieldDateTime = "convert_tz(str_to_date("+ ts +", "+ format +")," +
					"'UTC','"+ destTimeZone + "')";

			if(isCustomFilter){
				return dbFieldDateTime; //because the compared value has the form 'yyyy-MM-dd HH:mm'
			}
			else{
				// Position 20 of a "yyyy-mm-dd hh:mm:ss.ffffff" value is the dot, so the dot and
				// three fraction digits are appended after the zone conversion.
				return "concat(" + dbFieldDateTime + ", substring(" + ts +", 20, 4))"; //doesn't round microseconds and nanoseconds
			}
		}

		return super.getDateFieldSQLExpression(timeZone, ts, type, isCustomFilter);
	}

	public Object getCrmTypeValue(Object value)
	{
		if (value == null)
			return null;

		// The value must be a String of backslash-joined ids. For example, "3\5" with labels
		// 3→"Red" and 5→"Blue" becomes "Red;Blue".
		if (isMultiset && !restrictions.isEmpty())
		{
			List<Long> indexes = new LinkedList<>();

			List<String> strIndexes = Arrays.asList(((String) value).split("\\\\" ));
			for (String strIndex : strIndexes)
			{
				try
				{
					indexes.add(Long.valueOf(strIndex));
				}
				catch (NumberFormatException e)
				{
					log.warn("Incorrect restrictions value: " + value);
					// Any part that is not a number makes the whole raw value come back unchanged.
					return value;
				}
			}

			StringBuilder buf = new StringBuilder();
			for (Long v : indexes)
			{
				if (buf.length() > 0)
				{
					buf.append(";");
				}

				if (restrictions.containsKey(v))
				{
					buf.append(getFormattedMultiSetValue(restrictions.get(v)));
				}else{
					// One id without a label also returns the raw value, so partly mapped output
					// is never produced.
					return value;
				}	
			}
			return buf.toString();
		}

		return value;
	}

	private String getCurrencyFormat(){
		// The fraction digits of this pattern are later overridden by scale in getFormat.
		return CurrencyType.getCurrencyTypeById(currencyType).getCurrencySign() + "0.00"; //use same digits after decimal point as in plain number
	}

	@Override
	public String getFormat()
	{
		String format = null;
		// Uses getType, so a multiset field reaches the STRING branch unless it is aggregated.
		switch (this.getType())
		{
		case DATE:
			return dateFormat;
		case TIME:
			return timeFormat;
		case DATETIME:
			return dateFormat + " " + timeFormat;
		case DURATION:
			if (crmFieldDataType == CRMFieldDataType.TIME_PERIOD)
			{
				return timePeriodFormat;
			}
			break;
		case DOUBLE:
			format = "0.##";
			if(crmFieldDataType == CRMFieldDataType.CURRENCY){
				format = getCurrencyFormat();
			}
			if(getAggregate() == TotalRowFunction.AVG && crmFieldDataType == CRMFieldDataType.NUMBER && scale==0){
				// This assignment persists in the field, so every later getFormat or multiset
				// rendering also uses 2 digits.
				scale = 2; // set 2 digits after decimal point anyway (if there is no custom restriction)
			}
			break;
		case PERCENT:
		case PERCENT_OF_GROUP:
		case PERCENT_OF_REPORT:
			format = PERCENT_FORMAT;
			if(crmFieldDataType == CRMFieldDataType.NUMBER && scale==0){
				scale = 2; // set 2 digits after decimal point anyway  (if there is no custom restriction)
			}
			break;
		case STRING:
			if(crmFieldDataType == CRMFieldDataType.CURRENCY){
				format = getCurrencyFormat();
			}else{
				if(crmFieldDataType == CRMFieldDataType.PERCENT){
					format = PERCENT_FORMAT;
				}else{
					return "";
				}
			}
			break;
		default:
			return "";
		}

		DecimalFormat decimalFormat = new DecimalFormat(format);
		// Setting both the minimum and maximum pins the output to exactly scale digits. With the
		// scale of 2 set just above, a value of 1.5 shows as 1.50.
		decimalFormat.setMinimumFractionDigits(this.scale);
		decimalFormat.setMaximumFractionDigits(this.scale);

		return decimalFormat.toPattern();
	}

	@Override
	public boolean needToRoundDuration()
	{
		return false;
	}

	private String getFormattedMultiSetValue(String value)
	{
		switch (crmFieldDataType)
		{
		case NUMBER:
		case CURRENCY:
			DecimalFormat doubleFormat = new DecimalFormat(getFormat());
			// A label that is not numeric makes Double.valueOf throw NumberFormatException.
			return doubleFormat.format((Double.valueOf(value)));
		case PERCENT:
			DecimalFormat percentFormat = new DecimalFormat(getFormat());
			// Stored labels are whole percents, so "25" becomes 0.25, which the percent pattern
			// shows as 25%.
			return percentFormat.format((Double.valueOf(value) / 100));
		default:
			return value;			
		}
	}

	public CRMFieldDataType getCRMFieldDataType()
	{
		return crmFieldDataType;
	}

	@Override
	public String getDBFieldWithLookup(boolean isEnUSLocale, Boolean useSecondDbField)
	{
		// nullif turns empty strings into SQL NULL before any cast, so blanks are not read as
		// zero.
		String dbf = "nullif(" + super.getDBFieldWithLookup(isEnUSLocale, useSecondDbField) + ",'')";
		switch (crmFieldDataType)
		{
		case NUMBER:
		case CURRENCY:{
			// Multiset columns stay strings because they hold backslash-joined ids that
			// getCrmTypeValue maps later.
			dbf = isMultiset ? dbf : "cast("+dbf +" as decimal(32,15))"; 
			// 32 digits in total (MySQL allows up to 65), 15 of them after the decimal point
				break;
		}
		case PERCENT:
			// Dividing by 100 gives fractions, such as 25 → 0.25, which matches the percent
			// pattern that multiplies by 100 again.
			dbf = isMultiset ? dbf : "cast("+dbf +" as decimal(32,15))/100"; 
			break;
		case BOOLEAN:
			// Anything other than the exact text 'true', including NULL, yields 0.
			dbf = "if(" + dbf + "='true',1,0)";
			break;
		case TIME_PERIOD:
			dbf = "cast(" + dbf+" as unsigned)";
			break;
		default:
		}
		
		return dbf;
	}
	
	protected String durationFieldOverride(String sqlDuration)
	{
		return sqlDuration;
	}

	@Override
	public Object clone()
	{
		return super.clone();
	}

	@Override
	public Object getValueFromResultSet(ResultSet rs, int i) throws SQLException{

		if(getType() == RepFieldType.TIME){

			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS"); /* adding .SSS to read milliseconds if any */
			String timeStr = rs.getString(i);
			try {
				// SQL NULL is passed through as null. Text that does not parse is logged and also
				// yields null, so one bad cell does not stop the report.
				return timeStr == null ? null : df.parse(timeStr);
			} catch (ParseException e) {
				log.error("Couldn't parse the time: " + timeStr, e);
				return null;
			}
		}
		if(getType() == RepFieldType.DATETIME){

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");  /* adding .SSS to read milliseconds if any */
			String dateTimeStr = rs.getString(i);
			try {
				return dateTimeStr == null ? null : df.parse(dateTimeStr);
			} catch (ParseException e) {
				log.error("Couldn't parse the datetime: " + dateTimeStr, e);
				return null;
			}
		}
		return super.getValueFromResultSet(rs, i); //in the rest of the cases (like number, date) we don't convert the value
	}
}
