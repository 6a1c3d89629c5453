/*
 * Builds the mail for a scheduled report from its schedule settings: the HTML body text, the MIME
 * parts, the recipients and the attachment name. getContent picks one of four bodies in a fixed
 * order: a list update result, an error, a too-large notice, or the attachments. The error and
 * too-large paths both render their text through getEmailText. The too-large path also writes its
 * message to the schedule history.
 */
package com.syratec.inf.report;

import com.syratec.inf.report.interfaces.ListUpdateParameters;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.scheduler.ReportScheduleValue;
import com.syratec.inf.report.scheduler.ReportSchedulerService;
import com.syratec.inf.report.scheduler.SchedulerUtils;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.ReportLocalizer;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringEscapeUtils;
import org.jboss.logging.Logger;

class ScheduledRepMailDeliveryBoy extends RepMailDelivery {

    final ReportScheduleValue rsv;
    private static final Logger log = Logger.getLogger(ScheduledRepMailDeliveryBoy.class);

    ScheduledRepMailDeliveryBoy(ReportScheduleValue rsv) {
        this.rsv = rsv;
    }

    /**
     * With isError, the heading is extraMsg or a generic error text. Without an error and without
     * list update parameters, the report description is looked up under the key "scheduler." plus
     * the format extension plus "_description". A list update that has no error gets neither.
     */
    public String getEmailText(ReportFormats format, boolean isError, String extraMsg, ReportLocalizer localizer) {
        StringBuilder buf = new StringBuilder();

        buf.append("<p>" + localizer.getValue(ReportKeys.SCHEDULER_THIS_MESSAGE_WAS_SENT_FROM) + " <br>" +
                localizer.getValue(ReportKeys.SCHEDULER_PLEASE_DO_NOT_REPLY_TO) +
                " " + localizer.getValue(ReportKeys.SCHEDULER_IF_YOU_HAVE_ANY_QUESTIONS) +
                " <A href=\"http://www.vendor.example/for_customers/support_options.htm\">" + localizer.getValue(ReportKeys.SCHEDULER_FIVE9_SUPPORT_OPTION) +
                "</A>");

        buf.append("<hr>");

        ListUpdateParameters lup = rsv.getListUpdateParameters();
        if (isError) {
            if (extraMsg == null) {
                buf.append("<h2>" + localizer.getValue(ReportKeys.SCHEDULER_ERROR_OCCURED) + "</h2>");
            } else {
                buf.append("<h2>" + extraMsg + "</h2>");
            }
        } else if (lup == null) {
            buf.append("<p>" + localizer.getValue(ReportKeys.SCHEDULER_YOUR_SCHEDULED_FIVE9_REPORT_IS_ATTACHED_TO)
                    + " " + localizer.getValue("scheduler." + format.getExtension() + "_description"
            ));
        }

        buf.append("<h3>" + localizer.getValue(ReportKeys.SCHEDULER_REPORT_DETAILS) + "</h3>");
        buf.append("<ul>");
        // Schedule values that users enter are HTML-escaped before going into the markup.
        buf.append("<li>" + localizer.getValue(ReportKeys.SCHEDULER_REPORT_NAME) + " " + StringEscapeUtils.escapeHtml(rsv.getReportDef().getName()));
        buf.append("<li>" + localizer.getValue(ReportKeys.SCHEDULER_REPORT_DESCRIPTION) + " " + StringEscapeUtils.escapeHtml(rsv.getReportDef().getDescription()));
        buf.append("<li>" + localizer.getValue(ReportKeys.SCHEDULER_SCHEDULED_TO_RUN) + " " +
                rsv.getScheduleDetailsDescription(localizer));
        buf.append("<li>" + localizer.getValue(ReportKeys.SCHEDULER_SCHEDULED_BY) + " " + StringEscapeUtils.escapeHtml(rsv.getUser().getName()));

        // List updates show their result line among the report details, not in the heading.
        if (lup != null) {
            buf.append("<li>" + localizer.getValue(ReportKeys.SCHEDULER_UPDATED_LIST) + " " + StringEscapeUtils.escapeHtml(lup.getListUpdateResultDescription()));
        }

        buf.append("</ul>");

        buf.append("<hr>");

        // Instructions for opening the file appear only when a report is attached, that is, with
        // no error and no list update.
        if (!isError && lup == null) {
            buf.append("<p>" + localizer.getValue(ReportKeys.SCHEDULER_OPEN_YOUR_REPORT) + " ");
            buf.append(localizer.getValue(ReportKeys.SCEHDULER_OPEN_YOUR_REPORT_FILE));

            buf.append("<hr>");
        }

        buf.append("<p>" + localizer.getValue(ReportKeys.SCHEDULER_RUN_NEW_REPORT) + " ");
        // five9Url is a field of the base class.
        buf.append("<a href=\"" + five9Url + "\">" + localizer.getValue(ReportKeys.SCHEDULER_FIVE9_REPORT_PORTAL) + "</a>");

        buf.append("<p>" + localizer.getValue(ReportKeys.SCHEDULER_NEED_TO_LOG));

        buf.append("<p>");

        buf.append("<p>" + localizer.getValue(ReportKeys.SCHEDULER_SINCERELY));
        buf.append("<br>" + localizer.getValue(ReportKeys.SCHEDULER_THE_FIVE9_TEAM));

        return buf.toString();
    }

    /**
     * Logs the message and also stores it in the schedule's history.
     */
    void addHistoryLine(String msg) {
        log.info(msg);
        SchedulerUtils.updateHistoryLine(rsv, msg);
    }

    /**
     * List update parameters take precedence even when a stream is present. Then a null stream
     * means error content, a size above the limit means a size notice, and otherwise one or more
     * attachment parts are added. Any Throwable is wrapped in a ReportException with a localized
     * message.
     */
    MimeMultipart getContent(InputStream stream, ReportFormats format, String filename, long size, String errorMessage, boolean zipHtmlForExport, ReportLocalizer localizer) throws ReportException {

        MimeMultipart parts = new MimeMultipart();

        try {
            if (rsv.getListUpdateParameters() != null) {
                parts.addBodyPart(getListUpdateContent(errorMessage, localizer));
            } else {
                if (stream == null) {
                    parts.addBodyPart(getErrorContent(format, errorMessage, localizer));
                } else {
                    // The comparison is strict, so a report exactly at MAX_ATTACHMENT_SIZE is
                    // still attached.
                    if (size > ReportSchedulerService.MAX_ATTACHMENT_SIZE) {
                        parts.addBodyPart(getURLContent(format, size, localizer));
                    } else {
                        for (MimeBodyPart body : getAttachmentContent(stream, format, filename, zipHtmlForExport, localizer)) {
                            parts.addBodyPart(body);
                        }
                    }
                }
            }

            return parts;
        } catch (Throwable ex) {
            throw new ReportException("Error getting message parts", localizer.getValue(ReportKeys.ERROR_GETTING_MESSAGE_PARTS), ex);
        }

    }

    @Override
    ArrayList<String> emailAddress() {
        return parseEmails(rsv.getDestinationEmail());
    }

    boolean mailsTransferEnabled() {
        // A null setting counts as disabled.
        return rsv.getMailsTransferEnabled() == Boolean.TRUE;
    }

    @Override
    String getAttachmentName() {
        return rsv.getReportDef().getName() + "." + rsv.getReportFormat().getExtension();
    }

    @Override
    String getAttachmentName(boolean zipHtmlForExport) {
        // Unlike the no-argument version, the extension can depend on zipHtmlForExport, and
        // symbols outside Latin-1 are removed from the name.
        return ReportUtil.removeNotLatin1Symbols(rsv.getReportDef().getName() + "." + rsv.getReportFormat().getExtension(zipHtmlForExport));
    }

    ReportFormats getReportFormat() {
        return rsv.getReportFormat();
    }

    @Override
    MimeBodyPart getURLContent(ReportFormats format, long size, ReportLocalizer localizer) throws Exception {
        MimeBodyPart body = new MimeBodyPart();
        String error = MessageFormat.format(localizer.getValue(ReportKeys.SCHEDULER_RESULTS_ARE_TOO_LARGE),
                formatSize(size, localizer), formatSize(ReportSchedulerService.MAX_ATTACHMENT_SIZE, localizer));

        body.setContent(getEmailText(format, true, error, localizer), "text/html; charset=UTF-8");

        addHistoryLine(error);

        return body;
    }

}
