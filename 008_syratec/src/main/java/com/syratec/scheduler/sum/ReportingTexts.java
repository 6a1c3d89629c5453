/*
 * Holds the fixed English texts and java.util.Formatter patterns from which import reports are
 * built: process names, result titles and lines, count phrases, and section headers and item lines
 * for errors, duplicates and warnings. Patterns use positional arguments such as %2$s, so a caller
 * can pass one fixed argument order to several patterns and each pattern picks the arguments it
 * needs. Constants that differ by ONE or MANY in their names are singular and plural forms, and
 * callers choose between them by count. The class is abstract and holds only constants.
 */
package com.syratec.scheduler.sum;

public abstract class ReportingTexts
{
	public static final String CRM_LOCAL_UPDATE					= "Contacts update";
	/**
	 * Only argument 1 is used; callers may still pass the schedule title as argument 2, which
	 * Formatter ignores, so the local and scheduled variants can share one argument list.
	 */
	public static final String LIST_LOCAL_UPDATE					= "Update for list %1$s";
	public static final String DISP_LOCAL_UPDATE					= "Dispositions update for campaign %1$s";
	public static final String DISPS_LOCAL_UPDATE					= "Dispositions update for campaigns %1$s";
	public static final String CRM_SCHED_UPDATE				= "Scheduled contacts update \"%1$s\"";
	/**
	 * Argument 2 (schedule title) appears before argument 1 (object names), e.g. "Daily" and
	 * "Leads" give: Scheduled list update "Daily" for list Leads.
	 */
	public static final String LIST_SCHED_UPDATE				= "Scheduled list update \"%2$s\" for list %1$s";
	public static final String DISP_SCHED_UPDATE				= "Scheduled disposition update \"%2$s\" for campaign %1$s";
	public static final String DISPS_SCHED_UPDATE			= "Scheduled dispositions update \"%2$s\" for campaigns %1$s";
	public static final String DNC_LOCAL_UPDATE				= "DNC update";
	public static final String DNC_SCHED_UPDATE				= "Scheduled DNC update \"%1$s\"";

	public static final String TITLE_RESULT_SUCCESS_FMT			= "%1$s has been successfully completed";
	public static final String TITLE_RESULT_FAIL_FMT				= "%1$s has been FAILED";
	public static final String RESULT_SUCCESS_FMT					= "%1$s has been successfully completed.\n";
	public static final String RESULT_FAIL_FMT						= "%1$s has been FAILED.\nThe reason is %2$s\n";
	/**
	 * Arguments are file name, server, object caption and message; the success form skips argument
	 * 3, while the failure form uses arguments 3 and 4.
	 */
	public static final String RESULT_TASK_SUCCESS_FMT			= "\nFile %1$s from server %2$s: %4$s.\n";
	public static final String RESULT_TASK_FAIL_FMT				= "\nFile %1$s from server %2$s: %3$s import FAILED due to %4$s\n";
	public static final String RESULT_NO_ADDITIONAL_INFO			= "\nNo additional information available.\n";

	public static final String CRM_ENTRY							= "Contact Record";
	public static final String CRM_ENTRIES							= "Contact Records";
	public static final String LIST_ENTRY							= "Call List record";
	public static final String LIST_ENTRIES							= "Call List records";
	public static final String DISP_ENTRY							= "Disposition";
	public static final String DISP_ENTRIES						= "Dispositions";
	public static final String DNC_ENTRY							= "DNC number";
	public static final String DNC_ENTRIES							= "DNC numbers";
	/**
	 * Argument 1 goes to %d and must be integral; argument 2 is the singular or plural entity
	 * name, e.g. 3 and "DNC numbers" give "3 DNC numbers inserted".
	 */
	public static final String SOMETHING_INSERTED					= "%1$d %2$s inserted";
	public static final String SOMETHING_UPDATED					= "%1$d %2$s updated";
	public static final String SOMETHING_DELETED					= "%1$d %2$s deleted";
	public static final String LIST_CLEANED_UP					= "List has been cleaned up before update.\n";
	public static final String DISP_CLEANED_UP					= "";
	public static final String CRM_CLEANED_UP						= "";
	public static final String DNC_CLEANED_UP						= "";

	public static final String KEY_FIELDS_FMT						= "\nKey fields: %1$s.\n";

	/**
	 * Appended after a section header when fewer items are listed than exist; the unlimited form
	 * only ends the line.
	 */
	public static final String LIST_LIMITED_FMT					= " Listing the first %1$s of them.\n";
	public static final String LIST_UNLIMITED_FMT				= "\n";

	public static final String RESULT_LAST_IMPORTED_LINES_FMT	= "\nYour first %1$s records were successfully uploaded, but the remaining records were not uploaded due to errors.";
	public static final String RESULT_LAST_IMPORTED_LINE_NUMBER_AND_KEY_FMT	= "\nLast imported record: line number: %1$s; key: (%2$s).";

	public static final String RESULT_UPLOAD_ERRORS_LINES_ONE_FMT				= "\n%1$s line with parse errors found.";
	public static final String RESULT_UPLOAD_ERRORS_LINES_MANY_FMT				= "\n%1$s lines with parse errors found.";
	public static final String RESULT_UPLOAD_ERRORS_LINE_FMT					= "(%1$s)";
	public static final String RESULT_UPLOAD_ERRORS_LINE_NEW_FMT				= "Line %d (%s): %s";

	/**
	 * Argument 1 counts lines and argument 2 counts distinct names, so 7 lines holding 2 names
	 * read "2 unknown disposition names found in 7 lines."
	 */
	public static final String RESULT_UNKNOWN_DISP_NAMES_ONE_ONE_FMT				= "\n%2$s unknown disposition name found in %1$s line.";
	public static final String RESULT_UNKNOWN_DISP_NAMES_ONE_MANY_FMT				= "\n%2$s unknown disposition name found in %1$s lines.";
	public static final String RESULT_UNKNOWN_DISP_NAMES_MANY_MANY_FMT			= "\n%2$s unknown disposition names found in %1$s lines.";
	public static final String RESULT_UNKNOWN_DISP_NAME_ONE_FMT					= "'%1$s' (%2$d match)";
	public static final String RESULT_UNKNOWN_DISP_NAME_MANY_FMT				= "'%1$s' (%2$d matches)";

	public static final String RESULT_DUPLICATE_KEY_LINES_ONE_ONE_FMT			= "\n%1$s line with the same key found.";
	public static final String RESULT_DUPLICATE_KEY_LINES_ONE_MANY_FMT			= "\n%1$s lines with the same key found.";
	/**
	 * Argument 2 is the number of distinct keys among the duplicate lines counted by argument 1.
	 */
	public static final String RESULT_DUPLICATE_KEY_LINES_MANY_MANY_FMT			= "\n%1$s lines with duplicate keys found (%2$s different keys).";
	public static final String RESULT_DUPLICATE_KEY_LINE_FMT					= "%1$s duplicates with a key (%2$s).";

	/**
	 * Meant to be formatted twice: the first pass puts the warning text into %1$s and turns %%1$s
	 * into a literal %1$s, e.g. "Bad phone" gives "Bad phone for %1$s input line.", which a second
	 * pass fills with the line count.
	 */
	public static final String RESULT_WARNING_LINES_ONE_FMT_FMT					= "\n%1$s for %%1$s input line.";
	public static final String RESULT_WARNING_LINES_MANY_FMT_FMT				= "\n%1$s for %%1$s input lines.";
	public static final String RESULT_WARNING_KEY_FMT							= "(%1$s)";

	public static final String RESULT_FAST_WARNINGS_LINES_ONE_FMT				= "\n%1$s line with import warning found.";
	public static final String RESULT_FAST_WARNINGS_LINES_MANY_FMT				= "\n%1$s lines with import warnings found.";
	public static final String RESULT_FAST_WARNINGS_LINE_NEW_FMT				= "Line %d (%s): %s";

	public static final String RESULT_HAS_WARNING_FMT				= "\n%1$s WARNING FOUND\n";
	public static final String RESULT_HAS_WARNINGS_FMT				= "\n%1$s WARNINGS FOUND\n";
	public static final String RESULT_NO_WARNINGS					= "\nNo warnings found.\n";
	public static final String RESULT_HAS_ERROR_FMT					= "\n%1$s ERROR FOUND\n";
	public static final String RESULT_HAS_ERRORS_FMT				= "\n%1$s ERRORS FOUND\n";
	public static final String RESULT_NO_ERRORS						= "\nNo errors found.\n";

	public static final String IMPORT_STATS						= "%1$s.\n";
	public static final String DATA_NOT_CHANGED					= "Nothing was changed during the update.\n";

	public static final String FIELDS_SEPARATOR					= ", ";
	public static final String LIST_SEPARATOR						= "\n";
	/**
	 * VALUE_FMT, FIELDS_SEPARATOR and EMPTY_VALUE are passed together to SumUtils.listStrings
	 * whenever key values are printed.
	 */
	public static final String VALUE_FMT							= "'%s'";
	public static final String EMPTY_VALUE						= "<empty>";
}
