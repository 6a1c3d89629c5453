/*
 * Builds and sends an HTML email telling a domain's configured recipients that one of its users
 * was impersonated by a system user. The static send looks up the system user and reads recipients
 * from the domain's access settings. When notification is on and an address is set, it chains the
 * builder methods, localization and recipients, then calls send. localized swaps the default
 * subject and body template for translated ones and keeps the defaults if the lookup fails. At
 * send time preSend fills in missing parameters and substitutes them into the template's %(name)
 * placeholders.
 */
package com.syratec.cc.utils.notification;

import com.syratec.cc.email.EmailSender;
import com.syratec.cc.interfaces.Five9AccessSettings;
import com.syratec.cc.utils.MessagesLocalizer;
import com.syratec.i18n.ApplicationTranslationsGetException;
import com.syratec.i18n.LocalizationUtils;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.UserMainLocal;
import com.google.common.annotations.VisibleForTesting;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyUserEmailNotification extends HtmlEmailNotification {
    
    private static final Logger LOG = LoggerFactory.getLogger(ProxyUserEmailNotification.class);
    
    static final String BODY = ".body";
    static final String FROM = "\"Five9 VCC Notification\" <noreply@vendor.example>";
    static final String SUBJECT = ".subject";
    
    static final String DEFAULT_SUBJECT = "Five9 Support Notification";
    
    /**
     * Prefix of the localization keys; the subject and body resources are looked up as this plus
     * ".subject" and ".body".
     */
    static final String LOCALIZATION_ID = "proxy_user_login_notification";
    
    // Template params
    private static final String DOMAIN_NAME = "domain_name";
    private static final String DOMAIN_USER_ID = "domain_user_id";
    private static final String FIVE_9_USER_ID = "five9_user_id";
    private static final String FIVE_9_USER_EMAIL = "five9_user_email";
    private static final String CASE_FIVE_9 = "case_five9";
    
    private static final String CASE_FIVE_9_COM = "cases@vendor.example";
    
    private static final String NONE = "None";
    
    /**
     * Placeholders in templates look like %(domain_name); with domain_name set to d1, the text
     * "%(domain_name)" becomes "d1".
     */
    private static final String SUBST_PREFIX = "%(";
    private static final String SUBST_SUFFIX = ")";
    
    private static final String DEFAULT_BODY_TEMPLATE =
            "<style>th {text-align: left;}</style>"
            + "The following <b>%(" + DOMAIN_NAME + ")</b> user has been impersonated to support your environment or to resolve a case.\n<br>"
            + "<br>"
            + "<table style=\"width:100%;\">"
            + "  <tr>"
            + "    <th>Impersonated Domain Name:</th>"
            + "    <th>%(" + DOMAIN_NAME + ")</th>"
            + "  </tr>"
            + "  <tr>"
            + "    <th>Impersonated User ID:</th>"
            + "    <th>%(" + DOMAIN_USER_ID + ")</th>"
            + "  </tr>"
            + "  <tr>"
            + "    <th>Five9 User ID:</th>"
            + "    <th>%(" + FIVE_9_USER_ID + ")</th>"
            + "  </tr>"
            + "  <tr>"
            + "    <th>Five9 User Email Address:</th>"
            + "    <th>%(" + FIVE_9_USER_EMAIL + ")</th>"
            + "  </tr>"
            + "</table>"
            + "<br>If you have concerns about the Five9 ID mentioned above, contact your representative, or open a case at <a href=\"mailto:%(" + CASE_FIVE_9 + ")\">%(" + CASE_FIVE_9 + ")</a>";
    
    /**
     * Template values keyed by placeholder name; the constructor adds the domain name, the builder
     * methods add the user fields, and preSend fills defaults for the email and case address.
     */
    private final Map<String, String> notificationParams = new HashMap<>();
    
    /**
     * Shadows the base class subject; preSend copies it into the base field through setSubject,
     * and the overridden getSubject returns this one.
     */
    private String subject = DEFAULT_SUBJECT;
    private String bodyTemplate = DEFAULT_BODY_TEMPLATE;
    
    private ProxyUserEmailNotification(String domainName) {
        setFrom(FROM);
        notificationParams.put(DOMAIN_NAME, domainName);
    }
    
    /**
     * Resolves a locale for the partition and user, falling back to the default locale when none
     * is found, then loads the translated subject and body. On ObjectNotFoundException or a
     * translation failure it logs and keeps the subject and template already set. It must run
     * before send for the translated text to be used.
     */
    public ProxyUserEmailNotification localized(Long domainId, Long partitionId, Long domainUserId) {
        LOG.debug("Localization for domain {}, partition {}, domain user id: {}", domainId, partitionId, domainUserId);
        Locale locale = getLocaleByPartitionIdUserId(partitionId, domainUserId);
        if(locale == null) {
            locale = LocalizationUtils.getDefaultLocale();
        }
        try {
            final MessagesLocalizer localizer = getMessagesLocalizer(domainId, partitionId, locale);
            subject = localizer.getResource(LOCALIZATION_ID + SUBJECT);
            bodyTemplate = localizer.getResource(LOCALIZATION_ID + BODY);
        } catch (ObjectNotFoundException | ApplicationTranslationsGetException e) {
            LOG.error("Could not get MessagesLocalizer for domain " + domainId
                            + ", partition " + partitionId
                            + ", locale " + locale.toLanguageTag()
                            + ". Will be used default email messages.", e);
        }
        return this;
    }
    
    public ProxyUserEmailNotification domainUserId(String domainUserId) {
        notificationParams.put(DOMAIN_USER_ID, domainUserId);
        return this;
    }
    
    public ProxyUserEmailNotification five9UserId(String five9UserId) {
        notificationParams.put(FIVE_9_USER_ID, five9UserId);
        return this;
    }
    
    public ProxyUserEmailNotification five9UserEmail(String five9UserEmail) {
        notificationParams.put(FIVE_9_USER_EMAIL, five9UserEmail);
        return this;
    }
    
    @Override
    public void preSend() {
        defaultNotificationParams();
        final String body = constructBody();
        setBody(body);
    }
    
    /**
     * Package-visible so tests can override the static locale lookup.
     */
    @VisibleForTesting
    Locale getLocaleByPartitionIdUserId(Long partitionId, Long domainUserId) {
        return LocalizationUtils.getLocaleByPartitionIdUserId(partitionId, domainUserId);
    }
    
    @VisibleForTesting
    MessagesLocalizer getMessagesLocalizer(Long domainId, Long partitionId, Locale locale) throws ObjectNotFoundException, ApplicationTranslationsGetException {
        return MessagesLocalizer.getMessagesLocalizer(domainId, partitionId, locale);
    }
    
    private void defaultNotificationParams() {
        // Pushes this class's subject into the base field that the sender reads.
        setSubject(subject);
        // HashMap.putIfAbsent treats a null value as absent, so the static send, which passes null
        // for the email, ends up showing "None" in the table.
        notificationParams.putIfAbsent(FIVE_9_USER_EMAIL, NONE);
        notificationParams.putIfAbsent(CASE_FIVE_9, CASE_FIVE_9_COM);
    }
    
    private String constructBody() {
        // StrSubstitutor leaves a placeholder with no value in the map unchanged in the output.
        StrSubstitutor substitutor = new StrSubstitutor(notificationParams, SUBST_PREFIX, SUBST_SUFFIX);
        return substitutor.replace(bodyTemplate);
    }
    
    public static ProxyUserEmailNotification notifyWith(String domainName) {
        return new ProxyUserEmailNotification(domainName);
    }
    
    /**
     * Gives the address string only when email notification is enabled and the address is not
     * blank, otherwise empty; Optional.of throws on null settings.
     */
    public static Optional<String> extractRecipients(Five9AccessSettings accessSettings) {
        return Optional.of(accessSettings)
                .filter(Five9AccessSettings::isNotifyByEmail)
                .map(Five9AccessSettings::getEmail)
                .filter(StringUtils::isNotBlank);
    }

    /**
     * The system user lookup by suId comes first, so a FinderException there is logged and no
     * email is sent; other exceptions are not caught here.
     */
    public static void send(EmailSender sender, DomainLocal domain, String proxyUserName, Long proxyUserId, Long suId) {
        try {
            final UserMainLocal systemUser = LocalHomes.getUserMainHome(false).findByPrimaryKey(suId);
            Optional<String> recipients = extractRecipients(domain.getDomainSettings().getFive9AccessSettings());
            
            if (recipients.isPresent()) {
                String recipientEmails = recipients.get();
                
                // proxyUserId only selects the locale, while the user shown in the email is
                // proxyUserName; the recipient string may hold several addresses separated by
                // commas or semicolons.
                ProxyUserEmailNotification.notifyWith(domain.getName())
                        .domainUserId(proxyUserName)
                        .five9UserId(systemUser.getName())
                        .five9UserEmail(null)
                        .localized(domain.getId(), domain.getPartition().getId(), proxyUserId)
                        .sendTo(recipientEmails)
                        .send(sender);
            } else {
                LOG.debug("No users to notify about proxy users");
            }
        } catch (FinderException fe) {
            LOG.error("Can not send proxy user email notification", fe);
        }
    }

    public Map<String, String> getNotificationParams() {
        return notificationParams;
    }

    @Override
    public String getSubject() {
        return subject;
    }
    
    public String getBodyTemplate() {
        return bodyTemplate;
    }
    
}
