/*
 * Static helpers for CDR code: a default for missing timestamps, a short debug stack trace, table
 * names built from fixed per-account or per-partition patterns, and SQL text for billing totals.
 * The SQL builders call the table-name helpers, so changing a name pattern also changes the tables
 * the billing queries read.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.time.SystemTime;

import org.jboss.logging.Logger;

public class CDRUtil {
  /**
   * Treats 0 as no timestamp given and substitutes SystemTime.asMillis(). Any other value,
   * negative ones included, is returned unchanged.
   */
  public static long fillTimeStamp(long timeStamp) {
    if (timeStamp != 0) {
      return timeStamp;
    }

    return SystemTime.asMillis();
  }

  public static void shortStackTrace(Logger log) {
    StackTraceElement stack[] = Thread.currentThread().getStackTrace();
    StringBuilder buf = new StringBuilder();
    // On a typical JVM, frames 0 to 2 are getStackTrace, this method and its direct caller, so
    // starting at 3 logs the caller's callers. The bound of 7 keeps at most four frames, and fewer
    // if the stack is shorter.
    for (int i = 3; i < stack.length && i < 7; i++) {
      buf.append("    ");
      buf.append(stack[i].toString());
      buf.append("\n");
    }
    log.debug("Stack trace:\n" + buf);
  }

  /**
   * Billing reads the PSTN table, so both names resolve to account_<id>_cdr_pstn.
   */
  public static String getBillingTableName(long accountId) {
    return getPSTNTableName(accountId);
  }

  public static String getPSTNTableName(long accountId) {
    return getCDRTableName(accountId, "pstn");
  }

  public static String getIVRTableName(long accountId) {
    return getCDRTableName(accountId, "ivr");
  }

  public static String getIvrBranchTableName(long accountId) {
    return getCDRTableName(accountId, "ivr_branch");
  }

  public static String getIvrModuleTableName(long accountId) {
    return getCDRTableName(accountId, "ivr_module");
  }

  public static String getPartTableName(long accountId) {
    return getCDRTableName(accountId, "participant");
  }

  public static String getAgentTableName(long accountId) {
    return getCDRTableName(accountId, "agent");
  }

  public static String getAcdTableName(long accountId) {
    return getCDRTableName(accountId, "acd");
  }

  public static String getSessionCommentsTableName(long accountId) {
    return "account_" + accountId + "_session_comments";
  }

  public static String getSessionWorksheetTableName(long accountId) {
    return "account_" + accountId + "_session_worksheet";
  }

  public static String getSessionWorksheetItemsTableName(long accountId) {
    return "account_" + accountId + "_session_worksheet_items";
  }

  public static String getSessionTableName(long accountId) {
    return getCDRTableName(accountId, "session");
  }

  public static String getSegmentTableName(long accountId) {
    return getCDRTableName(accountId, "segment");
  }

  public static String getPartVMSTableName(long accountId) {
    return getCDRTableName(accountId, "participant_vms");
  }

  public static String getTextTableName(long accountId) {
    return getCDRTableName(accountId, "text");
  }

  /**
   * Example: accountId 42 with suffix pstn gives account_42_cdr_pstn. The session comments and
   * worksheet names above leave out the cdr part, as in account_42_session_comments.
   */
  private static String getCDRTableName(long accountId, String suffix) {
    return "account_" + accountId + "_cdr_" + suffix;
  }

  public static String getPartitionVoicemailTableName(long partitionId) {
    return "partition_" + partitionId + "_voicemail";
  }

  /**
   * Each PSTN row adds its amount. A row whose participant has is_initial = 1 also adds the
   * session's IVR amount total, and COALESCE turns a session without IVR rows into 0. The window
   * on bill_end_time includes start and excludes end. Example: rows 0.50 (initial) and 0.30, plus
   * IVR rows 0.10 and 0.20 in the same session, give 0.50 + 0.30 + 0.30 = 1.10.
   */
  public static String getBillingAmountSql(
      long accountId, long startTimeStamp, long endTimeStamp) {
    return "select sum(pstn.amount + "
        + "if (part.is_initial = 1, "
        + "    coalesce((select sum(ivr.amount) as amount_sum "
        + "               from "
        + getIVRTableName(accountId)
        + " as ivr "
        + "               where ivr.session_fk = pstn.session_fk), 0), 0))"
        + " from "
        + getBillingTableName(accountId)
        + " pstn"
        + " inner join "
        + getPartTableName(accountId)
        + " part on pstn.participant_fk = part.id"
        + " where pstn.bill_end_time >= "
        + startTimeStamp
        + " AND pstn.bill_end_time < "
        + endTimeStamp;
  }

  /**
   * Adds one WHEN per CallType in declaration order, mapping its id to its legacy id; a type with
   * id 5 and legacy id 2 adds WHEN 5 THEN 2. With no ELSE branch, an unmatched value yields NULL.
   */
  public static String getNewToOldCallTypeConversionSQL(String fieldName) {
    StringBuilder sb = new StringBuilder().append("CASE ").append(fieldName);
    for (CallType ct : CallType.values()) {
      sb.append(" WHEN ").append(ct.getId()).append(" THEN ").append(ct.getLegacyTypeId());
    }
    sb.append(" END");
    return sb.toString();
  }

  /**
   * Uses the same amount rule as getBillingAmountSql, grouped by legacy call type and location.
   * unit_sum is amount / minute_rate when the PSTN amount is positive, so 1.20 at 0.06 gives 20.
   * Otherwise, for an initial participant, it is the session's IVR amount total over its IVR rate
   * total, and else 0.
   */
  public static String getBillingAmountByCallTypesSql(
      long accountId, long startTimeStamp, long endTimeStamp) {
    String newToOldCallTypeConversion = getNewToOldCallTypeConversionSQL("cdr_call_type_fk");
    return "select "
        + newToOldCallTypeConversion
        + " as call_type, pstn.location_fk as location_fk, "
        + "sum(pstn.amount + "
        + "if (part.is_initial=1, "
        + "    coalesce((select sum(ivr.amount) as amount_sum "
        + "               from "
        + getIVRTableName(accountId)
        + " as ivr "
        + "               where ivr.session_fk = pstn.session_fk), 0), 0)) as amount_sum, "
        + "SUM(IF(pstn.amount>0, "
        + "       pstn.amount/pstn.minute_rate, "
        + "       IF(part.is_initial=1, "
        + "          coalesce((select sum(ivr.amount)/sum(ivr.minute_rate) "
        + "                    from "
        + getIVRTableName(accountId)
        + " as ivr "
        + "                    where ivr.session_fk = pstn.session_fk), 0), 0))"
        + ") AS unit_sum"
        + " from "
        + getBillingTableName(accountId)
        + " pstn"
        + " inner join "
        + getPartTableName(accountId)
        + " part on pstn.participant_fk = part.id"
        + " where pstn.bill_end_time >= "
        + startTimeStamp
        + " AND pstn.bill_end_time < "
        + endTimeStamp
        + " group by call_type, location_fk";
  }
}
