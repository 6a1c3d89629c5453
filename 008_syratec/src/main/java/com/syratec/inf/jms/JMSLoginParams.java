package com.syratec.inf.jms;

/**
 * The account the server's own components use with the JMS provider. Both are settings (system
 * properties); the account is refused for user logins.
 */
public final class JMSLoginParams {

    /**
     * Read once, when the class loads; a later change of the property does not affect this value.
     */
    public static final String USER = System.getProperty("vcc.jms.user", "jmsuser");

    /** The account's password (hash), as the JMS provider knows it. */
    public static final String HASH = System.getProperty("vcc.jms.hash", "");

    private JMSLoginParams() {
    }
}
