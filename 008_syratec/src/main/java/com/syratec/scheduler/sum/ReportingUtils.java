/*
 * Turns a finished import schedule into a report and can mail such reports. generateReport reads
 * the schedule's status, task, schedule settings and optional ImportResult and writes everything
 * into one TwoStringsBuffer, whose first string becomes the short report and whose second string
 * becomes the full report; the per-line listings of parse errors, unknown disposition names,
 * duplicate keys and warnings are written with the add2 calls. Private helpers pick the process
 * name, cleanup line, count phrases and section headers from ReportingTexts. sendEmailNotification
 * stands apart: it sends given text as a plain-text mail and only logs failures.
 */
package com.syratec.scheduler.sum;

import static java.lang.String.format;

import com.syratec.cc.interfaces.ByteArrayDataSource;
import com.syratec.inf.interfaces.MailUtil;
import com.syratec.scheduler.sum.service.ImportTrouble;
import com.syratec.util.StrUtils;
import com.syratec.util.TwoStringsBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public abstract class ReportingUtils
{
	/**
	 * Immutable result of generateReport: a title plus a short and a full report text.
	 */
	public static class Report
	{
		public Report (String title, String shortReport, String fullReport)
		{
			this.title			= title;
			this.shortReport	= shortReport;
			this.fullReport	= fullReport;
		}

		public final String title;
		public final String shortReport;
		public final String fullReport;
	}

	/**
	 * Builds the process name used in the report title and first line from the import type and
	 * whether the run is manual, meaning its schedule type is not scheduled; it returns null for
	 * any import type other than the four handled. Object names and schedule title are always
	 * passed in that order, and each pattern picks the arguments it needs.
	 */
	private static String getProcessName (ScheduleInfo scheduleInfo)
	{
		final String			objectsNames	= scheduleInfo.getObjectName (false);
		final String			scheduleTitle	= scheduleInfo.schedule.getName ();
		final boolean			manual			= !scheduleInfo.schedule.getType().isScheduled();
		final SumAppClasses.SumImportType	importType		= scheduleInfo.task.getType ();

		switch (importType)
		{
		case CRM:
			return manual ? ReportingTexts.CRM_LOCAL_UPDATE : String.format(ReportingTexts.CRM_SCHED_UPDATE, scheduleTitle);

		case CALL_LIST:
			return format(manual ? ReportingTexts.LIST_LOCAL_UPDATE : ReportingTexts.LIST_SCHED_UPDATE, objectsNames, scheduleTitle);

		case DISPOSITIONS:
		{
			// More than one campaign id selects the plural "campaigns" wording.
			final boolean multiple = scheduleInfo.task.getCampaignsIds().size() > 1;
			String strFmt;
			if (manual)
				strFmt = multiple ? ReportingTexts.DISPS_LOCAL_UPDATE : ReportingTexts.DISP_LOCAL_UPDATE;
			else
				strFmt = multiple ? ReportingTexts.DISPS_SCHED_UPDATE : ReportingTexts.DISP_SCHED_UPDATE;
			return format(strFmt, objectsNames, scheduleTitle);
		}

		case DNC:
			return manual ? ReportingTexts.DNC_LOCAL_UPDATE : String.format(ReportingTexts.DNC_SCHED_UPDATE, scheduleTitle);

		default:
			break;
		}
		return null;
	}

	/**
	 * Gives the line written when the task cleans data before import; an import type other than
	 * the four handled raises IllegalArgumentException.
	 */
	private static String getCleanupLine (final SumAppClasses.SumImportType whatsIt)
	{
		switch (whatsIt)
		{
		case CRM:			return ReportingTexts.CRM_CLEANED_UP;
		case CALL_LIST:	return ReportingTexts.LIST_CLEANED_UP;
		case DISPOSITIONS:return ReportingTexts.DISP_CLEANED_UP;
		case DNC:			return ReportingTexts.DNC_CLEANED_UP;

		default:
			throw new IllegalArgumentException (format("Unexpected SumImportType value '%1$s'", whatsIt));
		}
	}

	private enum Operation
	{
		INSERT,
		UPDATE,
		DELETE
	}

	/**
	 * Builds one count phrase, e.g. CALL_LIST, INSERT and 3 give "3 Call List records inserted",
	 * and a count of 1 gives "1 Call List record inserted". A zero count yields an empty string so
	 * that phrase adds no text. An unknown type or operation raises IllegalArgumentException.
	 */
	private static String formatEntries (SumAppClasses.SumImportType whatsIt, Operation whatsHappened, long howMuch)
	{
		if (howMuch == 0L)
			return "";

		final boolean			onlyOne	= (howMuch == 1L);
		String					objectsNameFmt;
		String					operationFmt;

		switch (whatsIt)
		{
		case CRM:			objectsNameFmt	= onlyOne ? ReportingTexts.CRM_ENTRY  : ReportingTexts.CRM_ENTRIES; break;
		case CALL_LIST:	objectsNameFmt	= onlyOne ? ReportingTexts.LIST_ENTRY : ReportingTexts.LIST_ENTRIES; break;
		case DISPOSITIONS:objectsNameFmt	= onlyOne ? ReportingTexts.DISP_ENTRY : ReportingTexts.DISP_ENTRIES; break;
		case DNC:			objectsNameFmt	= onlyOne ? ReportingTexts.DNC_ENTRY  : ReportingTexts.DNC_ENTRIES; break;

		default:
			throw new IllegalArgumentException (format("Unexpected SumImportType value '%1$s'", whatsIt));
		}

		switch (whatsHappened)
		{
		case INSERT: operationFmt = ReportingTexts.SOMETHING_INSERTED;	break;
		case UPDATE: operationFmt = ReportingTexts.SOMETHING_UPDATED;	break;
		case DELETE: operationFmt = ReportingTexts.SOMETHING_DELETED;	break;

		default:
			throw new IllegalArgumentException (format("Unexpected DataOperation value '%1$s'", whatsHappened));
		}

		return format(operationFmt, howMuch, objectsNameFmt);
	}

	/**
	 * Picks one of three header patterns: a total of 1 uses the one-one form, several lines
	 * sharing a single distinct value use the one-many form, and anything else uses the many-many
	 * form; both counts are passed to the pattern. If more items exist than are listed, the limit
	 * note follows, e.g. 120 lines with 100 listed add " Listing the first 100 of them."
	 */
	private static void sectionHeader (final TwoStringsBuffer buffer, String headerFormatOneOne, String headerFormatOneMany, String headerFormatManyMany, long totalCount, long totalDistinctCount, long limitedCount)
	{
		buffer.add (totalCount == 1 ? headerFormatOneOne : (totalDistinctCount == 1 ? headerFormatOneMany: headerFormatManyMany), totalCount, totalDistinctCount);
		buffer.add2 (totalCount > limitedCount ? ReportingTexts.LIST_LIMITED_FMT : ReportingTexts.LIST_UNLIMITED_FMT, limitedCount);
	}

	/**
	 * Passing totalCount as the distinct count means a total of 1 picks the one pattern and any
	 * larger total picks the many pattern.
	 */
	private static void sectionHeader (final TwoStringsBuffer buffer, String headerFormatOne, String headerFormatMany, long totalCount, long limitedCount)
	{
		sectionHeader (buffer, headerFormatOne, headerFormatMany, headerFormatMany, totalCount, totalCount, limitedCount);
	}

	/**
	 * Writes the key field names, joined by FIELDS_SEPARATOR, into the key-fields line.
	 */
	private static void listKeys (final TwoStringsBuffer buffer, final Collection<?> keys)
	{
		buffer.add2 (ReportingTexts.KEY_FIELDS_FMT, SumUtils.commaString(keys, ReportingTexts.FIELDS_SEPARATOR, false));
	}

	/**
	 * Fills the buffer in a fixed order: result line, task line for scheduled runs, and then, only
	 * when an ImportResult exists, cleanup note, change counts, key fields, partial-import note,
	 * error total, parse errors, unknown disposition names, duplicate keys and warnings. The order
	 * of the calls is the order of the report text, so moving a call moves its section.
	 */
	public static Report generateReport (final ScheduleInfo scheduleInfo)
	{
		final TwoStringsBuffer s = new TwoStringsBuffer();

		String reportTitle;
		ImportResult importResult;

		// The title and first line both follow status.result.ok, and a failure also carries the
		// status result message.
		if (scheduleInfo.status.result.ok)
		{
			reportTitle = format(ReportingTexts.TITLE_RESULT_SUCCESS_FMT, getProcessName(scheduleInfo));
			s.add(ReportingTexts.RESULT_SUCCESS_FMT, getProcessName(scheduleInfo));
		}
		else
		{
			reportTitle = format(ReportingTexts.TITLE_RESULT_FAIL_FMT, getProcessName(scheduleInfo));
			s.add(ReportingTexts.RESULT_FAIL_FMT, getProcessName(scheduleInfo), scheduleInfo.status.resultMessage());
		}

		// Only scheduled runs write the task line with file name, server host, object caption and
		// message.
		if (scheduleInfo.schedule.getType().isScheduled())
		{
			Object[] params =
			{
				scheduleInfo.task.getFileName(),
				scheduleInfo.schedule.getFtCredentials().getHost(),
				scheduleInfo.getObjectCaption(false, false),
				scheduleInfo.status == null ? "" : scheduleInfo.status.resultMessage()
			};

			if (scheduleInfo.status == null || scheduleInfo.status.result.ok)
				s.add(ReportingTexts.RESULT_TASK_SUCCESS_FMT, params);
			else
				s.add(ReportingTexts.RESULT_TASK_FAIL_FMT, params);
		}

		importResult = scheduleInfo.importResult;
		final boolean needDetails = importResult != null;

		if (needDetails)
		{
			final SumAppClasses.SumImportType objectsType = scheduleInfo.task.getType();

			// Written before the change counts so the cleanup note precedes them.
			if (scheduleInfo.task.getCleanBeforeImport())
				s.adds (getCleanupLine(objectsType));

			final ArrayList<String> importStats = new ArrayList<String>();

			// Counts for the task's own type come first, then contact-record counts, which always
			// use the CRM wording whatever the task imports.
			importStats.add (formatEntries(objectsType, Operation.INSERT, importResult.numInserts));
			importStats.add (formatEntries(objectsType, Operation.UPDATE, importResult.numUpdates));
			importStats.add (formatEntries(objectsType, Operation.DELETE, importResult.numDeletes));

			importStats.add (formatEntries(SumAppClasses.SumImportType.CRM, Operation.INSERT, importResult.numCrmInserts));
			importStats.add (formatEntries(SumAppClasses.SumImportType.CRM, Operation.UPDATE, importResult.numCrmUpdates));
			importStats.add (formatEntries(SumAppClasses.SumImportType.CRM, Operation.DELETE, importResult.numCrmDeletes));

			// Zero counts give empty phrases; when the joined text is blank, the "nothing was
			// changed" line takes the place of the statistics.
			String strImportStats = SumUtils.commaString (importStats, ReportingTexts.FIELDS_SEPARATOR, true);
			if (!StrUtils.isBlank(strImportStats))
				s.add (ReportingTexts.IMPORT_STATS, strImportStats);
			else
				s.adds (ReportingTexts.DATA_NOT_CHANGED);

			listKeys (s, importResult.keyNames);
		}

		if (needDetails)
		{
			// A failed import that still stored records reports how many were uploaded and, when a
			// key is known, the last stored record's line number and key values.
			if (importResult.state == ImportResult.ImportState.ERROR && importResult.lastSuccessfullRecordNumber > 0)
			{
				s.add (ReportingTexts.RESULT_LAST_IMPORTED_LINES_FMT, importResult.lastSuccessfullRecordNumber);

				if (!importResult.lastSuccessfullRecordKey.isEmpty())
					s.add2 (ReportingTexts.RESULT_LAST_IMPORTED_LINE_NUMBER_AND_KEY_FMT, importResult.lastSuccessfullRecordNumber,
							SumUtils.listStrings(ReportingTexts.VALUE_FMT, importResult.lastSuccessfullRecordKey, ReportingTexts.FIELDS_SEPARATOR, ReportingTexts.EMPTY_VALUE));

				s.adds ("\n");
			}

			// Only parse errors, unknown disposition names and duplicate lines count as errors;
			// warnings get their own total further down.
			final long totalErrors = importResult.invalidDispNamesCount + importResult.duplicateLinesCount + importResult.parseErrorsCount;

			if (totalErrors > 0L)
				s.add (totalErrors == 1 ? ReportingTexts.RESULT_HAS_ERROR_FMT : ReportingTexts.RESULT_HAS_ERRORS_FMT, totalErrors);
			else
				s.adds (ReportingTexts.RESULT_NO_ERRORS);

			if (importResult.parseErrorsCount > 0)
			{
				// The listed count is the size of parseErrors, which may be below parseErrorsCount
				// and then triggers the limit note.
				sectionHeader (s, ReportingTexts.RESULT_UPLOAD_ERRORS_LINES_ONE_FMT, ReportingTexts.RESULT_UPLOAD_ERRORS_LINES_MANY_FMT, importResult.parseErrorsCount, importResult.parseErrors.size());

				{
					boolean first = true;
					for (ImportTrouble record : importResult.parseErrors)
					{
						// The flag puts a newline between entries but none before the first one.
						if (first) first = false; else s.add2s ("\n");
						s.add2 (ReportingTexts.RESULT_UPLOAD_ERRORS_LINE_NEW_FMT, record.getRowNumber(),
								SumUtils.listStrings(ReportingTexts.VALUE_FMT, record.getKey(), ReportingTexts.FIELDS_SEPARATOR, ReportingTexts.EMPTY_VALUE), record.getTroubleMessage());
					}
				}
				s.adds ("\n");
			}

			if (importResult.invalidDispNamesCount > 0)
			{
				sectionHeader (s, ReportingTexts.RESULT_UNKNOWN_DISP_NAMES_ONE_ONE_FMT, ReportingTexts.RESULT_UNKNOWN_DISP_NAMES_ONE_MANY_FMT, ReportingTexts.RESULT_UNKNOWN_DISP_NAMES_MANY_MANY_FMT,
						importResult.invalidDispNamesCount, importResult.invalidDispNamesDistinctCount, importResult.invalidDispNames.size());

				// Each map entry is a disposition name with its match count, e.g. 'Sale' with 3
				// gives "'Sale' (3 matches)"; entries are joined by newlines and written in one
				// call.
				StringBuilder dispNames = new StringBuilder();

				{
					for (Map.Entry<String, Integer> item : importResult.invalidDispNames.entrySet())
					{
						if (dispNames.length() > 0)
							dispNames.append("\n");

						String dispsFmt = item.getValue() == 1 ? ReportingTexts.RESULT_UNKNOWN_DISP_NAME_ONE_FMT : ReportingTexts.RESULT_UNKNOWN_DISP_NAME_MANY_FMT;
						dispNames.append(String.format(dispsFmt, item.getKey(), item.getValue()));
					}
				}
				s.add2s (dispNames.toString());
				s.adds ("\n");
			}

			if (importResult.duplicateLinesCount > 0L)
			{
				// Total duplicate lines, distinct duplicate keys and listed lines feed the
				// three-way header, so 4 lines sharing one key read "4 lines with the same key
				// found."
				sectionHeader (s, ReportingTexts.RESULT_DUPLICATE_KEY_LINES_ONE_ONE_FMT, ReportingTexts.RESULT_DUPLICATE_KEY_LINES_ONE_MANY_FMT, ReportingTexts.RESULT_DUPLICATE_KEY_LINES_MANY_MANY_FMT,
						importResult.duplicateLinesCount, importResult.duplicateKeysCount, importResult.duplicateRows.linesCount());

				{
					boolean first = true;
					for (ImportResult.RowTrouble rowTrouble : importResult.duplicateRows)
					{
						if (first) first = false; else s.add2s ("\n");
						s.add2 (ReportingTexts.RESULT_DUPLICATE_KEY_LINE_FMT, rowTrouble.linesCount, SumUtils.listStrings(ReportingTexts.VALUE_FMT, rowTrouble.key, ReportingTexts.FIELDS_SEPARATOR, ReportingTexts.EMPTY_VALUE));
					}
				}
				s.adds ("\n");
			}

			if (importResult.warnedRows.isEmpty())
				s.adds (ReportingTexts.RESULT_NO_WARNINGS);
			else
			{
				// The total comes from getWarnedLinesTotalCount rather than from the listed rows,
				// so the header can show the limit note when fewer rows are listed.
				final int warningsTotal = importResult.getWarnedLinesTotalCount();

				s.add (warningsTotal == 1 ? ReportingTexts.RESULT_HAS_WARNING_FMT : ReportingTexts.RESULT_HAS_WARNINGS_FMT, warningsTotal);

				sectionHeader (s, ReportingTexts.RESULT_FAST_WARNINGS_LINES_ONE_FMT, ReportingTexts.RESULT_FAST_WARNINGS_LINES_MANY_FMT,
						warningsTotal, importResult.warnedRows.linesCount());

				{
					// Sorts the rows in place by line number, so the listing follows file order
					// and importResult keeps the sorted order afterwards.
					importResult.warnedRows.sortByLine();

					boolean first = true;
					for (ImportResult.RowTrouble rowTrouble : importResult.warnedRows)
					{
						if (first) first = false; else s.add2s ("\n");
						// warningNames maps each row's kind to the text shown after its line
						// number and key.
						s.add2 (ReportingTexts.RESULT_FAST_WARNINGS_LINE_NEW_FMT, rowTrouble.lineNumber,
								SumUtils.listStrings(ReportingTexts.VALUE_FMT, rowTrouble.key, ReportingTexts.FIELDS_SEPARATOR, ReportingTexts.EMPTY_VALUE),
								importResult.warningNames.get(rowTrouble.kind));
					}
				}
				s.adds ("\n");
			}
		}

		// debug mode: append the full report to the short one
		if (SumProperties.debugAppendFullReportToNotification.get())
			return new Report (reportTitle, s.str1() + "\n     ----------\n" + s.str2(), s.str2());
		else
			return new Report (reportTitle, s.str1(), s.str2());
	}

	/**
	 * Sends body as a UTF-8 plain-text message through the JavaMail session from MailUtil. Blank
	 * recipients only produce an info log. Semicolons are turned into commas so a
	 * semicolon-separated list parses as comma-separated addresses, with non-strict parsing. Any
	 * exception while building or sending is logged and not rethrown, so callers get no sign of
	 * failure.
	 */
	public static void sendEmailNotification (String recipients, String subject, String body)
	{
		if (StrUtils.isBlank(recipients))
		{
			SumUtils.info("e-mail notification: no recipients provided (subject: '%s', recipients: '%s')", subject, recipients);
			return;
		}

		recipients = recipients.replace(';', ',');

		SumUtils.debug("Sending e-mail notification (subject: '%s', recipients: '%s')", subject, recipients);

		// The body is logged only when trace level is on.
		if (SumUtils.isTrace ()) SumUtils.trace (body);

		try
		{
			Session session = MailUtil.getJavamailSession();
			MimeMessage msg = new MimeMessage (session);

			// The sender address comes from SumProperties.emailSender and is wrapped in a fixed
			// display name.
			msg.setFrom (new InternetAddress ("\"Five9 VCC Notification\" <" + SumProperties.emailSender.get() + ">"));

			msg.addRecipients (Message.RecipientType.TO, InternetAddress.parse(recipients, false));
			msg.setSubject (subject);
			msg.setHeader ("X-Mailer", "Five9 Virtual Contact Center");
			msg.setSentDate (new Date ());

			msg.setDataHandler (new DataHandler(new ByteArrayDataSource (body, "text/plain", "UTF-8")));

			Transport.send (msg);
		}
		catch (Exception e)
		{
			SumUtils.error ("Error while sending email notification '" + subject + "'", e);
		}
	}
}
