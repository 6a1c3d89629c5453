/*
 * Shared constants for the call-center service. They cover JMX object names, with operation names
 * and parameter-type signatures for creating topics and adding destinations, and a prefix for
 * configuration keys. They also hold e-mail templates, subjects and headers, the publishers to
 * create with their delivery settings, a role-based security descriptor, and names of resource
 * categories.
 */
package com.syratec.cc.spi;

public interface CallCenterConstants
{
    public static final String DESTINATION_MANAGER_NAME = "jboss.mq:service=DestinationManager";

    public static final String SECURITY_MANAGER_NAME = "jboss.mq:service=SecurityManager";

    public static final String CREATE_TOPIC_OPERATION = "createTopic";

    /**
     * Signature arrays list the parameter type names, in order, for the matching MBean operation;
     * topic creation takes a single String.
     */
    public static final String[] CREATE_TOPIC_SIG =
    {
        "java.lang.String"
    };

    /**
     * Refers to the same array as CREATE_TOPIC_SIG. The array is mutable despite final, so
     * changing an element would alter both signatures.
     */
    public static final String[] DESTROY_TOPIC_SIG = CREATE_TOPIC_SIG;

    public static final String ADD_DEST_OPERATION = "addDestination";

    /**
     * addDestination takes two String parameters, in the order given here.
     */
    public static final String[] ADD_DEST_SIG =
    {
        "java.lang.String", "java.lang.String"
    };

    /**
     * Configuration keys are built by appending a dotted suffix to this prefix, as the
     * password-changed keys below do.
     */
    public static final String VCC_CONFIG_PREFIX = "com.syratec.cc.spi.CallCenterService";

    public static final String CREDENTIALS_EMAIL_BODY_TEMPLATE_RESOURCE_NAME = "resources/templates/credentials_msg.template";

    /**
     * Holds three %s placeholders filled positionally: the link target first, then the user name,
     * then the password, so a format call must pass its arguments in that order.
     */
    public static final String CREDENTIALS_EMAIL_BODY_DEFAULT_TEMPLATE =
        "Your administrator recently added you as a user in the Five9 Virtual Call Center. To access the system, please visit the Five9 <a href = %s>login page</a> and enter the login information below:"
        + "<br><br>"
        + "User Name: %s"
        + "<br>"
        + "Password: %s"
        + "<br><br>"
        + "For information on using the Five9 system, please view the documentation in the Customer Support Portal or consult your administrator."
        + "<br>"
        + "To access documentation, select Customer Support after logging in using the account information above.";

    public static final String CREDENTIALS_EMAIL_SUBJECT = "Access to the Five9 Virtual Contact Center";

    public static final String CREDENTIALS_EMAIL_FROM_ADDR = "\"Five9 VCC Notification\" <user-noreply@vcc.example>";

    /**
     * %1$s names the first format argument explicitly, so it is placed in the greeting even if
     * more arguments are supplied.
     */
    public static final String PASSWORD_CHANGED_EMAIL_BODY_DEFAULT_TEMPLATE =
         "Dear %1$s,\n" +
         "\n" +
         "You have successfully changed your password to the Five9 applications. If it was not you that requested the change, please contact your Five9 administrator.\n" +
         "\n" +
         "Best regards,\n" +
         "Five9, Inc.\n";
         
    public static final String PASSWORD_CHANGED_EMAIL_SUBJECT_DEFAULT_TEMPLATE =
         "Your Five9 password has been changed";
    
    /**
     * Resolves to the prefix followed by ".PasswordChangedEmailSubject"; the body key below is
     * built the same way.
     */
    public static final String VCC_CONFIG_PASSWORD_CHANGED_EMAIL_SUBJECT_TEMPLATE = VCC_CONFIG_PREFIX + ".PasswordChangedEmailSubject";

    public static final String VCC_CONFIG_PASSWORD_CHANGED_EMAIL_BODY_TEMPLATE = VCC_CONFIG_PREFIX + ".PasswordChangedEmailBody";

    public static final String PASSWORD_CHANGED_EMAIL_FROM_ADDR = "\"Five9 VCC Notification\" <noreply@vcc.example>";

    public static final String SERVICE_ERROR_EMAIL_FROM_ADDR = "\"Five9 VCC Notification\" <noreply@vcc.example>";

    public static final String CUSTOMER_LOGIN_URL = "http://www.vcc.example/for_customers/login.htm";

    public static final String EMAIL_TEXT_MESSAGE_HEADER_NAME = "X-Mailer";

    public static final String EMAIL_TEXT_MESSAGE_HEADER_VALUE = "Five9 Virtual Contact Center";

    /**
     * Each entry is built positionally as name, deliveryMode, priority and timeToLive. All five
     * use delivery mode 1 and time-to-live 0, with priorities from 2 for chat up to 8 for agent
     * and user.
     */
    public static final PublisherOptions[] REQUIRED_PUBLISHERS =
    {
        new PublisherOptions("supervisor", 1, 4, 0),
        new PublisherOptions("agent", 1, 8, 0),
        new PublisherOptions("chat", 1, 2, 0),
        new PublisherOptions("administrator", 1, 6, 0),
        new PublisherOptions("user", 1, 8, 0)
    };

    /**
     * Grants read and write to four roles. Three of them carry the role names that matchRole
     * recognises, and the fourth is System.
     */
    public static final String JMS_SECURITY_CONF = "<security>" +
           "<role name=\"DomainAdmin\" read=\"true\" write=\"true\"/>" +
            "<role name=\"DomainSupervisor\" read=\"true\" write=\"true\"/>" +
            "<role name=\"Agent\" read=\"true\" write=\"true\"/>" +
            "<role name=\"System\" read=\"true\" write=\"true\"/>" +
            "</security>";

    public static final String USERS = "users";

    public static final String SKILLS = "skills";

    public static final String LISTS = "lists";

    public static final String CAMPAIGNS = "campaigns";

    public static final String DISPOSITIONS = "dispositions";

    public static final String CONNECTORS = "connectors";

    public static final String PROFILES = "profiles";
    
    /**
     * Immutable holder whose public final fields are set once in the constructor.
     */
    public static class PublisherOptions
    {
        public final String name;
        public final int deliveryMode;
        public final int priority;
        public final int timeToLive;

        public PublisherOptions(String name, int deliveryMode, int priority, int timeToLive)
        {
            this.name = name;
            this.deliveryMode = deliveryMode;
            this.priority = priority;
            this.timeToLive = timeToLive;
        }
    }

    /** Message for the case when no ANI is set for the domain. */
    String INVALID_ANI_MSG = "Cannot make a call until ANI is "
    		+ "set for this domain."
    		+ "Please ask your Five9 Administrator to set this value.";
}
