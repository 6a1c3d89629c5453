/*
 * Defines the contract between the user interface and a running client application. It covers the
 * server session and password policy, the main frame, chat, and JMS topic messaging. Listeners are
 * registered with addListener and told by applicationReady. As the declarations state,
 * createSubscriptions is called when a connection is made and destroySubscriptions when it closes.
 * The subscribe and publish methods return the JMS subscriber or publisher they create, so the
 * caller holds it and can close it.
 */
package com.syratec.cc.ui;

import com.syratec.cc.interfaces.CCUserSession;
import com.syratec.cc.interfaces.InvalidVersionException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserLockedOutException;
import com.syratec.cc.jms.ChatDisplayMessagePolicy;
import com.syratec.cc.ui.login.LoginException;
import com.syratec.inf.interfaces.PwdExpairedException;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.interfaces.UserFormat;

import java.rmi.RemoteException;
import java.util.prefs.Preferences;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSubscriber;
import javax.naming.NamingException;
import javax.swing.JFrame;

/**
 * A client application of a user (the supervisor's): its session, its messaging topics and chat,
 * and the subscriptions it makes once connected.
 */
public interface UserApplication {

    void addListener(UserApplicationListener listener);

    void removeListener(UserApplicationListener listener);

    CCUserSession getSession() throws RemoteException;

    PwdPolicy getPasswordPolicy() throws RemoteException;

    JFrame getClientFrame();

    /**
     * Takes a JMS message selector string and the listener that receives matching messages; the
     * other overload takes a Topic object in place of a name.
     */
    TopicSubscriber subscribeToTopic(String topicName, String selector, MessageListener listener)
            throws NamingException, JMSException, RemoteException;

    TopicSubscriber subscribeToTopic(Topic topic, String selector, MessageListener listener)
            throws JMSException, RemoteException, NamingException;

    TopicPublisher createTopicPublisher(String topicName) throws JMSException, NamingException, RemoteException;

    /**
     * Declares only JMSException, unlike the by-name overload, which also declares NamingException
     * and RemoteException.
     */
    TopicPublisher createTopicPublisher(Topic topic) throws JMSException;

    ObjectMessage createTopicSessionMessage() throws JMSException;

    /**
     * The caller passes the preferences, the user name format, the two flags and the display
     * policy; this method does not choose them itself.
     */
    void createChatSubscription(Preferences userPrefs, UserFormat userFormat, boolean broadcasts,
            boolean helpRequests, ChatDisplayMessagePolicy policy) throws RemoteException, NamingException,
            JMSException;

    /**
     * Each failure kind has its own checked exception, so a caller can tell these apart from a
     * general LoginException: an expired password, a locked-out user, a refused client version and
     * an unavailable server.
     */
    void login(int stepCount) throws PwdExpairedException, UserLockedOutException, InvalidVersionException,
            ServerUnavailableException, LoginException;

    /**
     * Varargs: sendMessage("hi", a, b) addresses two users; the broadcast form below takes no
     * recipients at all.
     */
    void sendMessage(String msg, RoledId... users);

    void sendBroadcastMessage(String msg);

    void createChatSession(RoledId initialParticipant);

    long getTimeAdjustment();

    /** Tells the listeners that the application is ready. */
    void applicationReady();

    boolean isInMaintenanceMode();

    /** Subscribes to the application's topics (when the connection is made). */
    void createSubscriptions() throws RemoteException, JMSException, NamingException;

    /** Closes the application's subscriptions (when the connection closes). */
    void destroySubscriptions() throws JMSException;
}
