/*
 * Builds and sends notification emails through an EmailSender: HTML credential emails for new
 * users, plain-text password-changed notices, service error alerts to domain admins, and PSTN
 * login and logout notices. The password-changed overloads gather user and domain data in
 * different ways and all end in the variant taking a user id. That variant picks subject and body
 * from localized resources, platform configuration or built-in defaults. Role checks scan a user's
 * VCC role names.
 */
package com.syratec.cc.utils;

import com.syratec.cc.email.EmailSender;
import com.syratec.i18n.ApplicationTranslationsGetException;
import com.syratec.i18n.LocalizationUtils;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.LoadResourceException;
import com.syratec.util.ResourceLoaderUtil;
import com.syratec.util.XMLConfig;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EmailSendingUtil {
	private static final Logger log = LoggerFactory.getLogger(EmailSendingUtil.class);
	
	/**
	 * Prefix for password-changed keys in the localized messages; followed either by a full
	 * property name or by the subject or body suffix.
	 */
	public static final String PASSWORD_CHANGED_EMAIL_PREFIX = "password_email_changed.";
	public static final String EMAIL_SUBJECT_SUFFIX = "subject";
	public static final String EMAIL_BODY_SUFFIX = "body";

	private static final String PSTN_USER_LOGIN_EMAIL_BODY = "Hello,\n\n"
			+ "The user %1s has logged into the Agent application using PSTN station type.\n\n"
			+ "Best regards,\n"
			+ "Acme, Inc.\n";

	private static final String PSTN_USER_LOGOUT_EMAIL_BODY = "Hello,\n\n"
			+ "The user %1s has logged out of the Agent application using PSTN station type.\n\n"
			+ "Best regards,\n"
			+ "Acme, Inc.\n";

	private static final String PSTN_USER_LOGIN_EMAIL_SUBJECT = "%1s has logged in using PSTN";

	private static final String PSTN_USER_LOGOUT_EMAIL_SUBJECT = "%1s has logged out using PSTN";


	/**
	 * Fills the credentials template positionally in this order: web URL, domain name, full name,
	 * admin name, login URL, user name, password, phone, account number, each HTML-escaped; the
	 * template's markers must follow that order. If the template cannot be loaded, built-in HTML
	 * with a fixed login link, the user name and the password is used instead.
	 */
	@SuppressWarnings("nls")
	private static String constructCredentialsNotificationBody(ResourceLoaderUtil resourceLoader, String loginURL,
			String phone, String webURL, String domainName, String fullName, String adminName, String userName,
			String passwd, String accountNumber) {
		String body;
		log.debug("Constructing credentials notification body for {}", userName);
		log.debug("Credentials notification login URL = {} phone = {} webURL = {}", loginURL, phone, webURL);
		
		try {
			body = String.format(resourceLoader.loadResourceAsString("resources/templates/credentials_msg.template",
					"UTF-8", 4096), escapeHtml(webURL), escapeHtml(domainName), escapeHtml(fullName),
					escapeHtml(adminName), escapeHtml(loginURL), escapeHtml(userName), escapeHtml(passwd),
					escapeHtml(phone), escapeHtml(accountNumber));
		} catch (LoadResourceException e) {
			log.error("Cannot construct credentials notification body using the template", e);
			body = String.format("Your administrator recently added you as a user in the Acme Virtual Call "
				+ "Center. To access the system, please visit the Acme <a href = %s>login page</a> and "
					+ "enter the login information below:<br><br>User Name: %s<br>"
					+ "Password: %s<br><br>For information on using the Acme system, "
				+ "please view the documentation in the Customer Support Portal or consult your administrator."
				+ "<br>To access documentation, select Customer Support after logging in using the account information above.", 
				"http://www.vendor.example/for_customers/login.htm", escapeHtml(userName), escapeHtml(passwd));
		}

		return body;
	}

	/**
	 * Null passes through, and String.format then renders it as "null". Single quotes become &#39;
	 * so values are also safe inside quoted attributes.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		// Escapes in a single pass, so an ampersand produced by one replacement is never escaped
		// again; for example a<b&c becomes a&lt;b&amp;c.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * The message is HTML and goes to the single userEmail recipient; adminEmail is passed through
	 * as the second sendHTMLMsg argument.
	 */
	public static void sendCredentialsNotificationEmail(ResourceLoaderUtil resourceLoader, EmailSender emailSender, String loginURL,
			String phone, String webURL, String domainName, String fullName, String adminName, String userEmail, String adminEmail, String userName, String passwd, String accountNumber) {
		
		log.debug("Sending credential email to {} to address {}", userName, userEmail);
		String body = constructCredentialsNotificationBody(resourceLoader, loginURL, phone, webURL, domainName, fullName, adminName, userName, passwd, accountNumber);
		emailSender.sendHTMLMsg("Access to the Acme Virtual Contact Center", adminEmail, 
				"\"Acme VCC Notification\" <user-noreply@vendor.example>", 
				Arrays.asList(new String[] {userEmail}), body);
	}

	/**
	 * A null domainConfig means no recipients beyond the user.
	 */
	public static void sendPasswordChangedNotificationEmail(EmailSender emailSender, UserValue userValue, DomainConfig domainConfig, Long domainId, Long partitionId) {
		sendPasswordChangedNotificationEmail(emailSender,
											 userValue.getId(),
											 userValue.getEMail(),
											 userValue.getFullName(),
											 (domainConfig == null) ? null : domainConfig.getPasswordChangedNotificationEmails(),
											 domainId, partitionId);
	}
	
	/**
	 * Recipients are the user's address plus, if set, the configured notification string added as
	 * one entry, not split into separate addresses.
	 */
	@SuppressWarnings("nls")
	public static void sendPasswordChangedNotificationEmail(EmailSender emailSender, long userId, String userEmail, String userFullName, String passwordChangedNotificationEmails, Long domainId, Long partitionId) {
		LinkedList<String> emailAddresses = new LinkedList<String>();
		emailAddresses.add(userEmail);
		if (passwordChangedNotificationEmails != null) {
			emailAddresses.add(passwordChangedNotificationEmails);
		}

		// Falls back to the default locale when the partition and user give none.
		Locale locale = LocalizationUtils.getLocaleByPartitionIdUserId(partitionId, userId);
		if (locale == null) {
			locale = LocalizationUtils.getDefaultLocale();
		}

		MessagesLocalizer messagesLocalizer = null;
		// A localizer lookup failure is only logged; messagesLocalizer stays null and the
		// localized steps below are skipped.
		try {
			messagesLocalizer = MessagesLocalizer.getMessagesLocalizer(domainId, partitionId, locale);
		} catch (ObjectNotFoundException | ApplicationTranslationsGetException e) {
			log.error("Could not get MessagesLocalizer for domain " + domainId +
					", partition " + partitionId +
					", locale " + locale.toLanguageTag() +
					". Will be used default email messages.",
					e);
		}

		String subject = null;

		// Subject lookup order: localized text under the full property key, then the platform
		// config property of that name, then the localized generic subject key, then the built-in
		// English text. The body uses the same four-step order.
		if (messagesLocalizer != null) {
			subject = messagesLocalizer.getResource(EmailSendingUtil.PASSWORD_CHANGED_EMAIL_PREFIX +
					"com.syratec.cc.spi.CallCenterService.PasswordChangedEmailSubject");
		}

		if (subject == null) {
			subject = LocalHomes.getVccConfigHome(false).getPropertyValue(
					"com.syratec.cc.spi.CallCenterService.PasswordChangedEmailSubject");
		}

		if (subject == null && messagesLocalizer != null) {
			subject = messagesLocalizer.getResource(EmailSendingUtil.PASSWORD_CHANGED_EMAIL_PREFIX +
					EmailSendingUtil.EMAIL_SUBJECT_SUFFIX);
		}

		if (subject == null) {
			subject = "Your Acme password has been changed";
		}

		String body = null;
		
		if (messagesLocalizer != null) {
			body = messagesLocalizer.getResource(EmailSendingUtil.PASSWORD_CHANGED_EMAIL_PREFIX +
					"com.syratec.cc.spi.CallCenterService.PasswordChangedEmailBody");
		}
		
		if (body == null) {
			body = LocalHomes.getVccConfigHome(false).getPropertyValue(
					"com.syratec.cc.spi.CallCenterService.PasswordChangedEmailBody");
		}

		if (body == null && messagesLocalizer != null) {
			body = messagesLocalizer.getResource(EmailSendingUtil.PASSWORD_CHANGED_EMAIL_PREFIX +
					EmailSendingUtil.EMAIL_BODY_SUFFIX);
		}
		
		if (body == null) {
			body = "Dear %1$s,\n\n"
					+ "You have successfully changed your password to the Acme applications. "
					+ "If it was not you that requested the change, please contact your Acme administrator.\n\n"
					+ "Best regards,\n"
					+ "Acme, Inc.\n";
		}
		
		// %1$s in whichever body was chosen receives the user's full name; a body with no format
		// markers is sent unchanged.
		body = String.format(body, userFullName);

		emailSender.sendTextMsg(subject, null, "\"Acme VCC Notification\" <noreply@vendor.example>", emailAddresses, body);
	}
	
	/**
	 * Any exception while finding the domain or reading its configuration is logged, and the email
	 * is still sent with no domain settings, ids or extra recipients.
	 */
	public static void sendPasswordChangedNotificationEmail(EmailSender emailSender, Long domainId, Long partitionId, boolean useEjbReadWrite, UserValue userValue) {
		try {
			sendPasswordChangedNotificationEmail(emailSender, 
					userValue,
					LocalHomes.getDomainHome(useEjbReadWrite).findById(domainId).getDomainConfig(),
					domainId, partitionId);
		}
		catch (Exception e) {
			log.error("Problem getting configuration of domain " + domainId, e);
			sendPasswordChangedNotificationEmail(emailSender, userValue, (DomainConfig)null, null, null);
		}
	}
	
	/**
	 * Loads the user by primary key; if the user has no UserLocal no email is sent, and an unknown
	 * id is only logged.
	 */
	public static void sendPasswordChangedNotificationEmail(EmailSender emailSender, Long userId, boolean useEjbReadWrite) {
		try {
			UserMainLocal userMainL = LocalHomes.getUserMainHome(useEjbReadWrite).findByPrimaryKey(userId);
			UserLocal userL = userMainL.getUser();
			
			if (userL != null) {
				UserValue userValue = userL.getUserValue(useEjbReadWrite);
				
				try {
					DomainLocal domainL = userMainL.getDomain();
					// Without a domain, or when its configuration cannot be parsed, the email
					// still goes out with no domain settings.
					if (domainL != null) {
						sendPasswordChangedNotificationEmail(emailSender, userValue, domainL.getDomainConfig(), domainL.getId(), domainL.getPartition().getId());
					}
					else {
						sendPasswordChangedNotificationEmail(emailSender, userValue, (DomainConfig)null, null, null);
					}
				}
				catch (XMLConfig.XMLConfigException e) {
					log.error("Problem getting configuration of user domain, userId  " + userId, e);
					sendPasswordChangedNotificationEmail(emailSender, userValue, (DomainConfig)null, null, null);
				}
			}
		}
		catch (FinderException e) {
			log.error("Could not find userId " + userId, e);
		}
	}
	
	/**
	 * Recipients are the addresses of every user in the domain holding the DomainAdmin role; if
	 * none do, the empty list is still handed to sendTextMsg.
	 */
	public static void sendServiceErrorNotificationEmail(EmailSender emailSender, Long partitionId, Long domainId, String subject, String body) {
		LinkedList<String> emailAddresses = new LinkedList<String>();

		for (UserValue userVal : CustomerLocalHomes.getUserHome(partitionId).getValuesByDomainId(domainId)) {
			if (userHasDomainAdminRole(userVal)) {
				emailAddresses.add(userVal.getEMail());
			}
		}

		emailSender.sendTextMsg(subject, null, "\"Acme VCC Notification\" <noreply@vendor.example>", emailAddresses, body);
	}
	
	/**
	 * Any failure reading the configuration is logged and yields null.
	 */
	public static String getDomainPasswordChangedNotificationAddresses(DomainLocal domain) {
		try {
			return domain.getDomainConfig().getPasswordChangedNotificationEmails();
		}
		catch (Exception e) {
			log.error("Problem getting configuration of domain " + domain, e);
			return null;
		}
	}

	/**
	 * Matches the role name exactly and case-sensitively, stopping at the first match; an empty
	 * role collection gives false.
	 */
	public static boolean userHasSupportRole(UserValue userVal) {
		boolean supportUser = false;
		
		for (RoleValue role : userVal.getVccRoles()) {
			if ("Support".equals(role.getName())) {
				supportUser = true;
				break;
			}
		}
		
		return supportUser;
	}
	
	/**
	 * Same exact-name scan for DomainAdmin; decides the service error recipients.
	 */
	public static boolean userHasDomainAdminRole(UserValue userVal) {
		boolean domainAdminUser = false;
		
		for (RoleValue role : userVal.getVccRoles()) {
			if ("DomainAdmin".equals(role.getName())) {
				domainAdminUser = true;
				break;
			}
		}
		
		return domainAdminUser;
	}

	/**
	 * %1s is a plain string conversion with minimum width one, so for user agent7 the login
	 * subject reads 'agent7 has logged in using PSTN'.
	 */
	public static void sendPstnUserNotificationEmail(EmailSender emailSender, String username, String emailAddresses, boolean login) {
		String body = login ? String.format(PSTN_USER_LOGIN_EMAIL_BODY, username) : String.format(PSTN_USER_LOGOUT_EMAIL_BODY, username);

		String subject = login ? String.format(PSTN_USER_LOGIN_EMAIL_SUBJECT, username)
				: String.format(PSTN_USER_LOGOUT_EMAIL_SUBJECT, username);

		LinkedList<String> addresses = new LinkedList<String>();
		// The emailAddresses string is sent as one recipient entry, not split.
		addresses.add(emailAddresses);

		emailSender.sendTextMsg(subject, null, "\"Acme VCC Notification\" <noreply@vendor.example>", addresses, body);
	}

}
