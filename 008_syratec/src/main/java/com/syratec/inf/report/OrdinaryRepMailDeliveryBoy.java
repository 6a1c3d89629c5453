/*
 * Builds the HTML mail for an on-demand report run and decides whether the report goes out as an
 * attachment or as a link to reportURL. getContent chooses error text, attachment parts or link
 * text from the stream, the attachment flag, the multi-page flag and the size limit, and each of
 * those paths ends in getEmailText. getContent sets resultTooBigForAttachment before it calls
 * getURLContent, and getEmailText reads that flag, so this order is what makes the size note
 * appear. Recipients come from one string separated by commas or semicolons.
 */
package com.syratec.inf.report;

import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.scheduler.ReportSchedulerService;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.ReportLocalizer;

import java.io.InputStream;
import java.util.ArrayList;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.jboss.logging.Logger;

// Handles regular (non-scheduled) report
class OrdinaryRepMailDeliveryBoy
		extends RepMailDelivery {
	private static final Logger log = Logger.getLogger(OrdinaryRepMailDeliveryBoy.class);
	
	final ReportDefinitionValue rdv;
	final String email;
	final String reportURL;
	final boolean isAttachmentRequired;
	/**
	 * Set only by getContent when a result too large to attach is sent as a link instead. It is
	 * never reset, so an instance reused for another send keeps showing the size note.
	 */
	boolean resultTooBigForAttachment = false;
	final ReportFormats format;
	
	OrdinaryRepMailDeliveryBoy(ReportDefinitionValue rdv, 
                            ReportFormats format, 
                            String emailAddress, 
                            boolean isAttachmentRequired, 
                            String URL) {
		this.rdv = rdv;
		this.email = emailAddress;
		reportURL = URL;
		this.isAttachmentRequired = isAttachmentRequired;
		this.format = format;
	}

	@Override
	public String getEmailText(ReportFormats format, boolean isError, String extraMsg, ReportLocalizer localizer) {
		StringBuilder buf = new StringBuilder();

		buf.append("<p>"+localizer.getValue(ReportKeys.SCHEDULER_THIS_MESSAGE_WAS_SENT_FROM)+" <br>"+
				localizer.getValue(ReportKeys.SCHEDULER_PLEASE_DO_NOT_REPLY_TO)+" "+
				localizer.getValue(ReportKeys.SCHEDULER_IF_YOU_HAVE_ANY_QUESTIONS)+" "+
				"<A href=\"http://www.vendor.example/for_customers/support_options.htm\">"+
				localizer.getValue(ReportKeys.SCHEDULER_FIVE9_SUPPORT_OPTION)+"</A>");

		buf.append("<hr>");
		if (isError) {
			if (extraMsg == null){
				buf.append("<h2>"+localizer.getValue(ReportKeys.SCHEDULER_ERROR_OCCURED)+"</h2>");
			}else{
                // On error, extraMsg is the error text, escaped before it becomes the heading.
                buf.append("<h2>" + escapeHtml(extraMsg) + "</h2>");
			}
		} else {
			if (extraMsg == null){
				// The description key is built from the format's extension, so extension csv reads
				// key scheduler.csv_description.
				buf.append("<p>"+localizer.getValue(ReportKeys.SCHEDULER_YOUR_FIVE9_REPORT_IS_ATTACHED_TO)+" "+
							localizer.getValue("scheduler."+format.getExtension()+"_description"));

			}else{
				// The size note takes priority over the multi-page note, so at most one of them
				// appears before the link.
				if (resultTooBigForAttachment) {
					buf.append("<p><b>"+localizer.getValue(ReportKeys.SCHEDULER_NOTE)+"</b> "+
					localizer.getValue(ReportKeys.SCHEDULER_REPORT_EXCEEDS_SIZE_LIMIT)+" " +
					"("+ReportSchedulerService.MAX_ATTACHMENT_SIZE +" "+localizer.getValue(ReportKeys.SCHEDULER_BYTES)+").</p>");
				}else{
					if(multiPagedResult){
						buf.append("<p><b>"+localizer.getValue(ReportKeys.SCHEDULER_NOTE)+"</b> "+
									localizer.getValue(ReportKeys.SCHEDULER_REPORT_CONTAINS_SEVERAL_PAGES)+
									"</p>");
					}
				}
				// The URL is escaped so that a quote or ampersand in it cannot break the href
				// attribute.
				buf.append("<h2>"+localizer.getValue(ReportKeys.SCHEDULER_REPORT_COULD_BE_ACCESSED_BY) +" <a href=\"" +
						escapeHtml(extraMsg) + "\">"+localizer.getValue(ReportKeys.SCHEDULER_LINK)+"</a></h2>");
			}
		}
		buf.append("<h3>"+localizer.getValue(ReportKeys.SCHEDULER_REPORT_DETAILS)+"</h3>");
		buf.append("<ul>");
		// Name and description come from the report definition and are escaped. A null value
		// prints as the text null.
		buf.append("<li>"+localizer.getValue(ReportKeys.SCHEDULER_REPORT_NAME)+" " + escapeHtml(rdv.getDef().getName()));
		buf.append("<li>"+localizer.getValue(ReportKeys.SCHEDULER_REPORT_DESCRIPTION) + " " + escapeHtml(rdv.getDef().getDescription()));
		buf.append("</ul>");

		buf.append("<hr>");

		if(!isError){
			buf.append("<p>"+localizer.getValue(ReportKeys.SCHEDULER_OPEN_YOUR_REPORT)+" ");
			buf.append(localizer.getValue(ReportKeys.SCEHDULER_OPEN_YOUR_REPORT_FILE));
			buf.append("<hr>");
		}

		buf.append("<p>"+localizer.getValue(ReportKeys.SCHEDULER_RUN_NEW_REPORT)+" ");
		buf.append("<a href=\"" + five9Url + "\">"+localizer.getValue(ReportKeys.SCHEDULER_FIVE9_REPORT_PORTAL)+"</a>");

		buf.append("<p>"+localizer.getValue(ReportKeys.SCHEDULER_NEED_TO_LOG));

		buf.append("<p>");

		buf.append("<p>"+localizer.getValue(ReportKeys.SCHEDULER_SINCERELY));
		buf.append("<br>"+localizer.getValue(ReportKeys.SCHEDULER_THE_FIVE9_TEAM));
		return buf.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities, so a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;. Null input becomes the string null through String.valueOf.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	@Override
	void addHistoryLine(final String msg) {
		// History for on-demand reports goes only to the debug log.
		log.debug(msg);
	}

	@Override
	javax.mail.internet.MimeMultipart getContent(final InputStream stream, 
                                              ReportFormats format, 
                                              String filename, 
                                              long size, 
                                              String extraMessage, 
                                              boolean zipHtmlForExport, 
                                              ReportLocalizer localizer) 
                                              throws ReportException {
		MimeMultipart parts = new MimeMultipart();
		try {

			// A null stream means the run failed, and extraMessage becomes the error heading, or
			// the generic one when it is null.
			if (stream == null) {
				parts.addBodyPart(getErrorContent(format, extraMessage, localizer));
			}else if (isAttachmentRequired){
				// Multi-page results always go by link, whatever their size.
				if(multiPagedResult){
					parts.addBodyPart(getURLContent(format, size, localizer));
				}else{
					// A report of MAX_ATTACHMENT_SIZE bytes or more goes by link. The flag must be
					// set before getURLContent runs so that its text includes the size note.
					if (size < ReportSchedulerService.MAX_ATTACHMENT_SIZE) {
						for (MimeBodyPart body: getAttachmentContent(stream, format, filename, zipHtmlForExport, localizer))
							parts.addBodyPart(body);
					}else{
						resultTooBigForAttachment = true;
						parts.addBodyPart(getURLContent(format, size, localizer));
					}
				}
			} else {
				parts.addBodyPart(getURLContent(format, size, localizer));
			}
			return parts;
		}catch(Throwable ex){
			throw new ReportException("Error getting message parts",localizer.getValue(ReportKeys.ERROR_GETTING_MESSAGE_PARTS), ex);
		}
	}

	@Override
	ArrayList<String> emailAddress() {
		// For example, the string a; b yields the two entries a and b.
		return parseEmails(email);
	}

	@Override
	boolean mailsTransferEnabled() {
		// On-demand deliveries always allow mail to be sent.
		return true;
	}

	@Override
	String getAttachmentName() {
		return rdv.getDef().getName() + "." + format.getExtension();
	}

	@Override
	String getAttachmentName(final boolean zipHtmlForExport) {
		// Same name as above, but the extension depends on the zip flag and the result passes
		// through ReportUtil.removeNotLatin1Symbols.
		return ReportUtil.removeNotLatin1Symbols(rdv.getDef().getName() + "." + format.getExtension(zipHtmlForExport)) ;
	}

	@Override
	ReportFormats getReportFormat() {
		return format;
	}

	@Override
	MimeBodyPart getURLContent(ReportFormats format, 
                            long size, 
                            ReportLocalizer localizer) 
                            throws Exception {
		MimeBodyPart body = new MimeBodyPart();
		// Passes reportURL as extraMsg, so the text takes the link branch. If reportURL is null,
		// the text says the report is attached instead.
		body.setContent(getEmailText(format, false, reportURL, localizer),"text/html; charset=UTF-8");
		return body;
	}
}
