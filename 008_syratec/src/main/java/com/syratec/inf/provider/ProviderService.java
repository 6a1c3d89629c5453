/*
 * Exposes provider-tier maintenance, reporting, email and session operations as JMX operations. At
 * startup, startService runs initSystem. Within one joinable transaction, initSystem looks up each
 * role in UserRole.ROLES and creates any account category from AcctLog.CATEGORIES that is missing.
 * The report methods walk partitions or providers through LocalHomes and return plain, HTML or CSV
 * text instead of throwing. The email methods build one HTML SMTP message from partition contact
 * addresses. The session methods add a sessionType entry to the caller's property table and hand
 * it to ProviderSessionUtils with an allowed role name.
 */
package com.syratec.inf.provider;

import com.syratec.cc.interfaces.ByteArrayDataSource;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.CCExtendedAgentSession;
import com.syratec.cc.interfaces.DuplicateLoginException;
import com.syratec.cc.interfaces.ISupervisorPlusSession;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.InvalidVersionException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserLockedOutException;
import com.syratec.cc.interfaces.UserSessionType;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.acct.interfaces.AcctLog;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.ContactLocal;
import com.syratec.inf.interfaces.DomainUserSession;
import com.syratec.cc.interfaces.UserRole;
import com.syratec.inf.interfaces.MailUtil;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.PwdExpairedException;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.util.CastUtils;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.FlagsUtil;
import com.google.common.annotations.VisibleForTesting;
import com.sun.mail.smtp.SMTPMessage;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.inject.Inject;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;

import org.jboss.logging.Logger;

@VccService(name=ProviderService.SERVICE_NAME, roles={"provider", "web-service", "web"}, dependsOn="EJB")
@MBean(
        objectName=ProviderService.OBJECT_NAME,
        description="Provider Service.")
public class ProviderService {

    @Inject
    private Logger log;

    public static final String SERVICE_NAME = "Provider";
    public static final String OBJECT_NAME = "five9.inf:service=" + SERVICE_NAME;

    // Only checks roles and never creates them. A role that neither lookup finds is logged as an
    // error, and the loop goes on to the next role.
    private void initRoles() {
        log.debug("initRoles()");
        for (String role : UserRole.ROLES) {
            try {
                LocalHomes.getRoleHome(false).findByName(role);
            } catch (FinderException e) {
                try {
                    // The lookup is repeated through getRoleHome(true) only after
                    // getRoleHome(false) throws FinderException.
                    LocalHomes.getRoleHome(true).findByName(role);
                } catch (FinderException e1) {
                    log.error(String.format("There is no role named '%1$s'", role));
                }
            }
        }
    }

    // Unlike initRoles, a category missing from both lookups is created through
    // getAccountCategoryHome(true). Only ObjectNotFoundException is caught here. Any other finder
    // or create failure propagates to initSystem and stops the loop, leaving later categories
    // unchecked.
    private static void initAccountCategories() throws Exception {
        for (String catName : AcctLog.CATEGORIES) {
            try {
                LocalHomes.getAccountCategoryHome(false).findByName(catName);
            } catch (ObjectNotFoundException e) {
                try {
                    LocalHomes.getAccountCategoryHome(true).findByName(catName);
                } catch (ObjectNotFoundException e1) {
                    LocalHomes.getAccountCategoryHome(true).create(catName);
                }
            }
        }
    }

    public String initSystem() {
        StringBuilder sb = new StringBuilder();
        String err = null;
        // Roles and categories share one transaction. commit runs only after both steps finish,
        // and tx.end in finally runs whether or not commit was reached.
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            initRoles();
            initAccountCategories();
            tx.commit();
        } catch (Exception exc) {
            log.error("exception during system initialization", exc);
            err = "Exception: " + exc.getMessage();
        } finally {
            tx.end();
        }
        if (err == null) {
            sb.append("System initialized successfully.");
        } else {
            sb.append("Exception during system initialization: ").append(err);
        }
        return sb.toString();
    }

    @MBeanOperation
    public String printDisabledPartitions() {
        if (log.isDebugEnabled()) {
            log.debug("Attempting printDisabledPartitions");
        }
        StringBuilder buf = new StringBuilder();
        String err = null;
        try {
            Collection<PartitionLocal> partitions = CollectionDecorator.genericsCast(LocalHomes.getPartitionHome(false).findAll());
            for (PartitionLocal partition : partitions) {
                if (log.isDebugEnabled()) {
                    log.debug("checking partition " + partition.getName() + " for disabled status");
                }
                buf.append("\npartition ").append(partition.getName()).append(" - ").append(FlagsUtil.isSet(partition.getFlags(), 0) ? "DISABLED" : "ENABLED");
            }
        } catch (Throwable e) {
            log.error("error while removing disabled partitions", e);
            err = "Exception: " + e.getMessage();
        }
        if (err != null) {
            buf.append("\n").append(err);
        }
        return buf.toString();
    }

    @MBeanOperation
    public String showProviders() {
        StringBuilder sb = new StringBuilder();
        String err = null;
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            // The HTML list is built inside a transaction that is committed only after every
            // provider name has been read.
            sb.append("<h2>Providers</h2>");
            sb.append("<ul>");
            Collection<ProviderLocal> providers = CollectionDecorator.genericsCast(LocalHomes.getProviderHome(false).findAll());
            for (ProviderLocal prov : providers) {
                sb.append("<li>").append(prov.getName()).append("</li>\n");
            }
            sb.append("</ul>");
            // The empty notice comes after the closing ul, so no providers gives an empty list
            // followed by "No providers defined.".
            if (providers.isEmpty()) {
                sb.append("No providers defined.");
            }
            tx.commit();
        } catch (Exception exc) {
            log.error("exception on create provider", exc);
            err = "Exception: " + exc.getMessage();
        } finally {
            tx.end();
        }
        // On failure only the error text is returned, and the partial HTML is dropped.
        return err != null ? err : sb.toString();
    }

    @MBeanOperation
    public void setUserExpiration(String username, int expirationInDays) {
        try {
            // An unknown username throws from findByName and ends up in the catch below. Because
            // nothing is rethrown, the JMX caller gets no signal of failure.
            UserLocal userF = LocalHomes.getUserMainHome(false).findByName(username).getUser();
            // A value of -1 clears the expiration. A value of 0 or more sets it to now plus that
            // many calendar days, so 0 means the current moment and 30 means thirty days ahead.
            // Any other negative value, such as -5, changes nothing and logs nothing.
            if (expirationInDays == -1) {
                userF.setExpiration(null);
                log.info("Expiration of " + username + " removed");
            } else if (expirationInDays >= 0) {
                Calendar exp = Calendar.getInstance();
                exp.add(Calendar.DATE, expirationInDays);
                // The date is stored as epoch milliseconds in a Long, the same type that accepts
                // null when clearing.
                userF.setExpiration(new Long(exp.getTime().getTime()));
                log.info("Expiration of " + username + " set to " + exp.getTime());
            }
        } catch (Exception e) {
            log.error("Exception setting expiration", e);
        }
    }

    /**
     * Clean user password flags - must change, temp password, failed login count, lockout expiration,
     * forced password expiration.
     *
     * @param username username to clean password flags for
     * @return result
     */
    @MBeanOperation(description = "Clean user password flags - must change, temp password, failed login count, " +
                                  "lockout expiration, forced password expiration",
                    impactType = MBeanOperation.ImpactType.ACTION)
    public String cleanUserPasswordFlags(@MBeanParameter(name = "username", description = "username to clean password flags for") String username) {
        // Only FinderException from the user lookup is caught and returned as text. An exception
        // from any of the setters below propagates to the JMX caller.
        try {
            log.infof("cleanUserPasswordFlags: user=%s", username);
            UserLocal userF = LocalHomes.getUserMainHome(false).findByName(username).getUser();

            // Flags at indexes 16 and 18 are cleared in the array, and the whole array is written
            // back through setFlags, so every other flag keeps its value.
            boolean[] flags = userF.getFlags();
            FlagsUtil.setFlags(flags, false, new int[]{16, 18});
            userF.setFlags(flags);

            userF.setFailedLoginCount(0);
            // Resetting the failed-login count and clearing the lockout expiration happen as a
            // pair here.
            userF.setLockoutExpirationTimestamp(null);

            userF.setFailedSecurityQuestionAnswerCount(0);

            // This timestamp is reset with 0L, whereas the lockout and forced-expiration
            // timestamps are cleared with null.
            userF.setPasswordResetLockTimestamp(0L);

            userF.setForcedPasswordExpirationTimestamp(null);

            return "Done";
        } catch (FinderException e) {
            log.warn("Failed to clean user password flags", e);
            return e.toString();
        }
    }

    @MBeanOperation
    public String sendEmailToCustomers(String subject, String contents, String replyTo, String cc) {
        StringBuilder buf = new StringBuilder();
        try {
            Session session = MailUtil.getJavamailSession();
            SMTPMessage msg = new SMTPMessage(session);
            InternetAddress ia = new InternetAddress("\"Contact Center Notification\" <noreply@notify.example>");
            msg.setFrom(ia);
            msg.setReplyTo(new Address[]{new InternetAddress(replyTo)});
            msg.setEnvelopeFrom(replyTo);
            StringBuilder recipients = new StringBuilder();
            Collection<PartitionLocal> partitions = CollectionDecorator.genericsCast(LocalHomes.getPartitionHome(false).findAll());
            // A partition whose contact has no email is skipped silently. An exception while
            // reading any partition's account or contact aborts the whole send and returns only
            // that message, so nobody is mailed.
            for (PartitionLocal part : partitions) {
                // skip disabled partitions
                if (FlagsUtil.isSet(part.getFlags(), 0)) {
                    continue;
                }
                try {
                    ContactLocal contact = part.getAccount().getContact();
                    String contactEmail = contact.getEmail();
                    if (contactEmail == null) {
                        continue;
                    }
                    // Addresses are joined with commas, which InternetAddress.parse splits back
                    // apart, with strict set to false for lenient parsing. If no partition
                    // qualifies, the string stays empty and no BCC addresses are added.
                    if (recipients.length() > 0) {
                        recipients.append(",");
                    }
                    recipients.append(contactEmail);
                } catch (Exception e) {
                    buf.append("Could not add recipient email address for partition with id=" + part.getId() + " - " + e.getMessage());
                    return buf.toString();
                }
            }
            msg.addRecipients(Message.RecipientType.BCC, InternetAddress.parse(recipients.toString(), false));
            msg.addRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
            msg.setSubject(subject);
            msg.setHeader("X-Mailer", "Contact Center Mailer");
            msg.setSentDate(new Date());
            // The body is the contents string sent with MIME type text/html.
            ByteArrayDataSource ds = new ByteArrayDataSource(contents, "text/html");
            msg.setDataHandler(new DataHandler(ds));
            Transport.send(msg);
            buf.append("Sent email to customers successfully");
        } catch (Exception e) {
            log.warn("Error while sending email to customer", e);
            buf.append("Error while sending email - [").append(e).append("]");
        }
        return buf.toString();
    }

    @MBeanOperation
    public String sendEmailToCustomer(String partitionName, String subject, String contents, String replyTo, String cc) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting sendEmailToCustomer - partitionName=" + partitionName + ", contents=" + contents + ", replyTo=" + replyTo + ", cc=" + cc);
        }
        if (partitionName == null) {
            return "No partition specified";
        }
        StringBuilder buf = new StringBuilder();
        try {
            Session session = MailUtil.getJavamailSession();
            SMTPMessage msg = new SMTPMessage(session);
            InternetAddress ia = new InternetAddress("\"Contact Center Notification\" <noreply@notify.example>");
            msg.setFrom(ia);
            msg.setReplyTo(new Address[]{new InternetAddress(replyTo)});
            msg.setEnvelopeFrom(replyTo);
            try {
                ContactLocal contact = LocalHomes.getPartitionHome(false).findByName(partitionName).getAccount().getContact();
                String contactEmail = contact.getEmail();
                if (contactEmail == null) {
                    return "No email address in database";
                }
                msg.addRecipients(Message.RecipientType.TO, InternetAddress.parse(contactEmail, false));
                msg.addRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
            } catch (Exception e) {
                buf.append("Could not add recipient email address for ").append(partitionName).append(" - ").append(e.getMessage());
                return buf.toString();
            }
            msg.setSubject(subject);
            msg.setHeader("X-Mailer", "Contact Center Mailer");
            msg.setSentDate(new Date());
            ByteArrayDataSource ds = new ByteArrayDataSource(contents, "text/html");
            msg.setDataHandler(new DataHandler(ds));
            Transport.send(msg);
            // The success text is the same string sendEmailToCustomers returns, even though there
            // is only one customer.
            buf.append("Sent email to customers successfully");
        } catch (Exception e) {
            log.warn("Error while sending email to customer", e);
            buf.append("Error while sending email - [").append(e).append("]");
        }
        return buf.toString();
    }

    /**
     * Creates the freedom agent session. Never use it directly from JMX console.
     *
     * @param props of the agent session
     * @return returns the freedom agent session
     * @throws DuplicateLoginException if another user is already signed in
     * @throws InvalidAccountException if the account number is not valid
     * @throws ServerUnavailableException if the server is temporarily unavailable
     * @throws PwdExpairedException if the password has expired
     * @throws UserLockedOutException if the account is locked out
     * @throws InvalidVersionException if the agent version is to low
     * @throws RemoteException in case of remote error
     */
    @MBeanOperation(description = "Create user session for freedom agent. Do not use it directly from JMX console.")
    public CCExtendedAgentSession getCCExtendedAgentSession(Hashtable<String, Object> props) throws DuplicateLoginException, InvalidAccountException, ServerUnavailableException, PwdExpairedException, UserLockedOutException, InvalidVersionException, RemoteException {
        // sessionType is written into the caller's own Hashtable before delegating, so the caller
        // sees the added entry too. "Agent" is passed on as the allowed role.
        props.put("sessionType", UserSessionType.EXTENDED_AGENT_SESSION.getTitle());
        return (CCExtendedAgentSession) ProviderSessionUtils.getCCUserSession(props, "Agent");
    }

    /**
     * Creates the freedom supervisor session. Never use it directly from JMX console.
     *
     * @param props of the supervisor session
     * @return returns the freedom supervisor session
     * @throws DuplicateLoginException if another user is already signed in
     * @throws InvalidAccountException if the account number is not valid
     * @throws ServerUnavailableException if the server is temporarily unavailable
     * @throws PwdExpairedException if the password has expired
     * @throws UserLockedOutException if the account is locked out
     * @throws InvalidVersionException if the agent version is to low
     * @throws RemoteException in case of remote error
     */
    @MBeanOperation(description = "Create user session for freedom supervisor. Do not use it directly from JMX console.")
    public ISupervisorPlusSession getSupervisorPlusSession(Hashtable<String, Object> props) throws DuplicateLoginException, InvalidAccountException, ServerUnavailableException, PwdExpairedException, UserLockedOutException, InvalidVersionException, RemoteException {
        // This follows the same pattern as the agent session, but with the supervisor-plus session
        // type and the "DomainSupervisor" role.
        props.put("sessionType", UserSessionType.SUPERVISOR_PLUS_SESSION.getTitle());
        return (ISupervisorPlusSession) ProviderSessionUtils.getCCUserSession(props, "DomainSupervisor");
    }

    /**
     * Creates the extended admin session. Never use it directly from JMX console.
     *
     * @param props of the extended admin session
     * @return returns the extended admin session
     * @throws DuplicateLoginException if another user is already signed in
     * @throws InvalidAccountException if the account number is not valid
     * @throws ServerUnavailableException if the server is temporarily unavailable
     * @throws PwdExpairedException if the password has expired
     * @throws UserLockedOutException if the account is locked out
     * @throws InvalidVersionException if the agent version is to low
     * @throws RemoteException in case of remote error
     */
    @MBeanOperation(description = "Create admin session for REST API. Do not use it directly from JMX console.")
    public CCExtendedAdminSession getExtendedAdminSession(Hashtable<String, Object> props) throws DuplicateLoginException, InvalidAccountException, ServerUnavailableException, PwdExpairedException, UserLockedOutException, InvalidVersionException, RemoteException {
        // Unlike the two methods above, this goes through getUserSessionForRole with
        // "DomainAdmin". The resulting DomainUserSession is then cast to CCExtendedAdminSession
        // via CastUtils.
        props.put("sessionType", UserSessionType.EXTENDED_ADMIN_SESSION.getTitle());
        return (CCExtendedAdminSession) CastUtils.cast(getUserSessionForRole("DomainAdmin", props));
    }

    /**
     * Create user session with specified allowed role.
     * @param allowedRole allowed role
     * @param props session properties
     * @return user session
     * @throws DuplicateLoginException if another user is already signed in
     * @throws InvalidAccountException if the account number is not valid
     * @throws ServerUnavailableException if the server is temporarily unavailable
     * @throws PwdExpairedException if the password has expired
     * @throws UserLockedOutException if the account is locked out
     * @throws InvalidVersionException if the agent version is to low
     */
    @VisibleForTesting
    DomainUserSession getUserSessionForRole(String allowedRole, Hashtable<String, Object> props) throws DuplicateLoginException, InvalidAccountException, ServerUnavailableException, PwdExpairedException, UserLockedOutException, InvalidVersionException {
        // Package-private so tests can call or replace this single step between
        // getExtendedAdminSession and ProviderSessionUtils.
        return ProviderSessionUtils.getCCUserSession(props, allowedRole);
    }

    @PostConstruct
    private void startService() throws Exception {
        try {
            // Runs once after construction. initSystem reports its failures in a returned string,
            // which is discarded here, so a failed role or category setup does not stop the
            // service from starting.
            initSystem();
        } catch (Exception e) {
            log.debug("exception during initialization", e);
            throw e;
        }
    }

    @PreDestroy
    private void stopService() {
    }


    @MBeanOperation
    public String printAccountSummary(String partitionNames, String dateFrom, String dateTo) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting printAccountSummary - partitionNames=" + partitionNames + ", dateFrom=" + dateFrom + ", dateTo=" + dateTo);
        }
        StringBuilder buf = new StringBuilder();
        buf.append("Customer,Begin Date,End Date,Number Of Calls,Total Call Time,Total Charges,Avg Charge,Avg Rate,Avg Call Time,Longest Call");
        buf.append("\n");

        try {
            // Both dates must match MM/dd/yy h:mm aa, meaning two-digit month, day and year, then
            // a 12-hour hour, minutes and an AM/PM marker. A parse failure skips every row and
            // appends the exception right after the header.
            SimpleDateFormat dFmt = new SimpleDateFormat("MM/dd/yy h:mm aa");
            Date from = dFmt.parse(dateFrom);
            Date to = dFmt.parse(dateTo);
            Collection<PartitionLocal> partitions;
            if (partitionNames.equals("*")) {
                partitions = CollectionDecorator.genericsCast(LocalHomes.getPartitionHome(false).findAll());
            } else {
                partitions = new ArrayList<PartitionLocal>();
                StringTokenizer toker = new StringTokenizer(partitionNames, ",");
                while (toker.hasMoreTokens()) {
                    String partitionName = toker.nextToken().trim();
                    try {
                        PartitionLocal partL = LocalHomes.getPartitionHome(false).findByName(partitionName);
                        partitions.add(partL);
                    } catch (Throwable e) {
                        log.error("error while finding partition for " + partitionName, e);
                    }
                }
            }
            for (PartitionLocal part : partitions) {
                if (log.isDebugEnabled()) {
                    log.debug("going to get account summary for " + part);
                }
                // A fresh UserFormat and read-only call log are made for each partition, and the
                // summary text for the period is taken from that log.
                UserFormat uf = new UserFormat();
                CallLog cl = part.createReadOnlyCallLog();
                // The partition name is quoted so a comma in it stays in one CSV field. dateFrom
                // and dateTo are copied exactly as passed, not reformatted from the parsed dates.
                StringBuilder entry = new StringBuilder("\"" + part.getName() + "\"," + dateFrom + "," + dateTo + ",");
                try {
                    entry.append(cl.getSummary(uf, from, to));
                    if (log.isDebugEnabled()) {
                        log.debug("got account summary for " + part);
                    }
                } catch (Throwable e) {
                    log.error("error while getting account summary for " + part, e);
                    // A failure for one partition is written as "error - " plus the exception in
                    // that partition's row, and the loop continues with the next partition.
                    entry.append("error - " + e);
                }
                buf.append(entry);
                buf.append("\n");
            }
        } catch (Throwable e) {
            log.error("error while printing account summary", e);
            buf.append(e);
        }
        return buf.toString();
    }
}
