/*
 * Assembles report mail with JavaMail and sends it, leaving recipients, names, history and the
 * choice of parts to subclasses. The two static factories return either the on-demand or the
 * scheduled delivery subclass. setMultiPaged returns the same instance, so the flag can be set in
 * the same expression as the factory call. send resolves recipients, records a history line, opens
 * the mail session, builds the message through the subclass's getContent and sends it, recording
 * success only after Transport.send returns. The helpers here build the error, list-update and
 * attachment body parts that a subclass's getContent picks from.
 */
package com.syratec.inf.report;

import com.syratec.inf.interfaces.MailUtil;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.scheduler.ReportScheduleValue;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.ReportLocalizer;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.jboss.logging.Logger;

public abstract class RepMailDelivery {
	private static final Logger log = Logger.getLogger(RepMailDelivery.class);
	static final String mtype="text/html; charset=UTF-8";

    /**
     * Read once at class load from a system property, with a built-in default. getEmailText uses
     * it for the report portal link in the footer.
     */
    protected static final String five9Url = System.getProperty("five9.reports.web.url", "http://www.vendor.example/for_customers/login.htm");
	
	public RepMailDelivery setMultiPaged(boolean b) {multiPagedResult = b;return this;}
	
    public static RepMailDelivery getMailDeliveryBoy(ReportDefinitionValue rdv,
                                                     ReportFormats format, 
                                                     String email, 
                                                     boolean isAttachmentRequied, 
                                                     String URL) {
		return (RepMailDelivery) new OrdinaryRepMailDeliveryBoy(rdv, format, email, isAttachmentRequied, URL);
	}

	public static RepMailDelivery getMailDeliveryBoy(ReportScheduleValue rsv) {
		return (RepMailDelivery) new ScheduledRepMailDeliveryBoy(rsv);
	}
	
	/**
	 * This function is used to generate the HTML text of the email.
	 */
	public abstract String getEmailText(ReportFormats format, boolean isError, String extraMsg, ReportLocalizer localizer);
	abstract String getAttachmentName();
	abstract String getAttachmentName(final boolean zipHtmlForExport);
    abstract ArrayList<String> emailAddress();
	abstract boolean mailsTransferEnabled();
	abstract void addHistoryLine(final String msg);
	abstract ReportFormats getReportFormat();

	/**
	 * This function is used to generated an email content when sending URL to a report.
	 */
	abstract MimeBodyPart getURLContent(ReportFormats format, long size, ReportLocalizer localizer) throws Exception;
	
	abstract MimeMultipart getContent(final InputStream stream, 
                                   ReportFormats format, 
                                   String filename, 
                                   long size, 
                                   String extraMessage, 
                                   final boolean zipHtmlForExport, 
                                   ReportLocalizer localizer) 
                                   throws ReportException;

	// Flag which forces results to be via link not attachment
	boolean multiPagedResult = false;

	/**
	 * Below 10000 the raw byte count is printed. Larger values are truncated to one decimal by
	 * integer division before dividing by 10.0: for 20000, 200000/1024 is 195, shown as 19.5 Kb;
	 * for 5000000, 50000000/1024/1024 is 47, shown as 4.7 Mb. Sizes from 10000 up to 1048575 use
	 * Kb, so 10000 shows as 9.7 Kb.
	 */
	public String formatSize(long size, ReportLocalizer localizer) {
		if (size < 10000) {
			return size + " "+localizer.getValue(ReportKeys.SCHEDULER_BYTES);
		} else if (size < (1024 * 1024)) {
			return (((size * 10) / 1024) / 10.) + " Kb";
		} else {
			return (((size * 10) / 1024 / 1024) / 10.) + " Mb";
		}
	}
	
	/**
	 * Any lookup failure is logged and replaced by a ReportException with a localized message; the
	 * cause is not attached to it.
	 */
	static Session getMailConnection(ReportLocalizer localizer) throws ReportException {
        Session mailConnection = null;
        try {
            mailConnection = MailUtil.getJavamailSession();
            return mailConnection;
        } catch (final Exception ex) {
            log.error("Exception while looking for mail service", ex);
            throw new ReportException("Cannot access mail service",localizer.getValue(ReportKeys.ERROR_CANNOT_ACCESS_MAIL_SERVICE));
        }
    }

	MimeBodyPart getErrorContent(ReportFormats format, String errorMessage, ReportLocalizer localizer) throws Exception {
        MimeBodyPart body = new MimeBodyPart();
		body.setContent(getEmailText(format, true, errorMessage, localizer), mtype);
		// The error text is also recorded in the subclass's history.
		addHistoryLine(errorMessage);
        return body;
    }

	MimeBodyPart getListUpdateContent(String errorMessage, ReportLocalizer localizer) throws Exception {
        MimeBodyPart body = new MimeBodyPart();
		// A non-null message makes this an error mail; a null one gives the normal text.
		body.setContent(getEmailText(ReportFormats.HTML, errorMessage != null, errorMessage, localizer),mtype);
		return body;
    }

	/**
	 * Returns a list of two MimeBodyParts: the message text and the attachment.
	 */
	List<MimeBodyPart> getAttachmentContent(InputStream stream, 
                                         ReportFormats format, 
                                         String filename, 
                                         final boolean zipHtmlForExport, 
                                         ReportLocalizer localizer) 
                                         throws Exception {
	    List<MimeBodyPart> result = new ArrayList<MimeBodyPart>(2);

        MimeBodyPart messageText = new MimeBodyPart();
		// extraMsg is null here, so the text uses the wording that says the report is attached.
		messageText.setContent(getEmailText(format, false, null, localizer), mtype);
	    result.add(messageText);

        MimeBodyPart attachment = new MimeBodyPart();
        attachment.setDisposition("attachment");
        // ByteArrayDataSource reads the whole stream into memory here. The MIME type depends on
        // whether HTML is zipped for export.
        ByteArrayDataSource source = new ByteArrayDataSource(stream, format.getMimeType(zipHtmlForExport));
        source.setName(filename);
        attachment.setDataHandler(new DataHandler(source));
        // encodeText encodes a non-ASCII file name for the header and leaves a plain ASCII name
        // unchanged.
        attachment.setFileName(MimeUtility.encodeText(filename));
        attachment.addHeader("Content-Transfer-Encoding", "base64");

        result.add(attachment);

        return result;
    }

	public void send(InputStream mailStream, 
                  long size, 
                  final boolean zipHtmlForExport, 
                  String subject, 
                  String extraMessage, 
                  ReportLocalizer localizer) 
                  throws Exception{
		
		// Recipients are resolved first, so a failure here stops the send before any history line
		// is written.
		ArrayList<String> emails = emailAddress();
		// The history line records the formatted size and either the format description or a
		// no-attachment note when the stream is null.
		addHistoryLine(localizer.getValue(ReportKeys.SCHEDULER_SENDING_RESULTS_TO) + " " + emails + "(" + formatSize(size, localizer) + ", " +
			( mailStream == null ? localizer.getValue(ReportKeys.SCHEDULER_NO_ATTACHMENT) : localizer.getValue("scheduler."+getReportFormat().getExtension()+"_description") ) +")");
            
        Session mailConnection = getMailConnection(localizer);

		// An address that InternetAddress cannot parse throws here, outside both try blocks, so
		// its exception reaches the caller unwrapped.
		InternetAddress[] emailAddress =  new InternetAddress[emails.size()];
		for(int i= 0; i < emails.size(); i++)
			emailAddress[i] = new InternetAddress(emails.get(i));
		
		Message msg = null;
		try {
			msg = new MimeMessage(mailConnection);
			msg.setFrom(new InternetAddress("reports-noreply@vendor.example"));
			msg.addRecipients(Message.RecipientType.TO, emailAddress);
			msg.setSubject(subject);
			// getContent receives the zip-dependent attachment name. Any failure while building
			// the message is replaced by the Cannot create message exception below.
			msg.setContent(getContent(mailStream, getReportFormat(), getAttachmentName(zipHtmlForExport), size, extraMessage, zipHtmlForExport, localizer));
		}
		catch (Exception e) {
			log.error("Exception creating message", e);
            throw new ReportException("Cannot create message",localizer.getValue(ReportKeys.ERROR_CANNOT_CREATE_MESSAGE));
        }
        // Sending has its own try so that a transport failure reports the recipient list, which a
        // message-building failure does not.
        try {
            Transport.send(msg);
        }
        catch (Exception ex) {
        	log.error("Exception creating message", ex);
            throw new ReportException("Cannot send mail to " + emails, MessageFormat.format(localizer.getValue(ReportKeys.ERROR_CANNOT_SEND_MAIL_TO), emails));
        }
        
        // Reached only if Transport.send returned without throwing.
        addHistoryLine(localizer.getValue(ReportKeys.SCHEDULER_SENT_EMAILS_SUCCESSFULLY));
        log.info("Successfully sent report results to " + emails);
	}

    /**
     * Splits on a comma or semicolon plus any whitespace after it, so "a, b;c" gives three
     * entries. Spaces before the first entry are kept, String.split drops trailing empty entries,
     * and a null argument throws NullPointerException.
     */
    protected static ArrayList<String> parseEmails(String destEmails) {
        return new ArrayList<String>(Arrays.asList(destEmails.split(",\\s*|;\\s*")));
    }

}
